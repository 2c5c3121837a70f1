/*
 * Runs the courses tab of global search: it requests pages of courses through a
 * CourseListViewModel and appends them to the results list that the base class shows. A request at
 * offset 0 clears the list and starts a filter fetch, and the course request itself is sent only
 * from onFiltersLoaded, with the loaded filter values. Later offsets call requestCourses directly
 * with the current filter. The view model's LiveData streams drive the progress bar, the loading
 * footer, the empty message, the error message and result appends. onViewReady wires them and
 * creates both the view model and the first filter, so it has to run before any page load.
 */
package core.schoox.globalSearch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import core.schoox.course_card.Activity_CourseCard;
import core.schoox.utils.AppUtils;
import core.schoox.utils.RecentSearches;

import app.courselist.Course;
import app.courselist.CourseListViewModel;
import app.filter.FetchFiltersTask;
import app.filter.FilterSelection;
import app.filter.FilterState;
import app.filter.FiltersLoadListener;
import app.library.ListItem;
import app.resources2.DrawableRes;

import java.util.ArrayList;
import java.util.List;

public class CourseSearchFragment
  extends ResultsFragment
  implements FiltersLoadListener
{
  /**
   * Filter values sent with every course request. onViewReady starts it as an empty selection, and
   * it is replaced only when a loaded filter response parses with non-null values.
   */
  private FilterSelection filter;
  CourseListViewModel viewModel;
  
  /**
   * Stores the state under the "state" key that ResultsFragment.onCreateView reads back when there
   * is no saved instance state.
   */
  public static CourseSearchFragment newInstance(ResultsFragment.ResultsState state)
  {
    Bundle bundle = new Bundle();
    bundle.putSerializable("state", state);
    CourseSearchFragment fragment = new CourseSearchFragment();
    fragment.setArguments(bundle);
    return fragment;
  }
  
  @Override
  public void loadNextPage(int offset)
  {
    // Offset 0 means a fresh search, so a new list replaces the old one and the adapter is pointed
    // at it before any results arrive.
    if (offset == 0)
    {
      params.results = new ArrayList<>();
      adapter.setItems(params.results);
    }
    // A null or empty query, or one shorter than three characters, never reaches the server and
    // only shows the empty message: "ab" shows it, while "abc" starts a request.
    if ((!TextUtils.isEmpty(params.query)) && (params.query.length() >= 3))
    {
      if (offset == 0)
      {
        // The first page is requested once the filters have been loaded
        new FetchFiltersTask("search_courses", this, "", "").execute(new String[0]);
        // Turns on the first-page spinner now, because the course request waits until the filter
        // fetch completes.
        viewModel.getFirstPageLoading().postValue(Boolean.TRUE);
      }
      else
      {
        // The offset is the current item count passed in by the scroll listener. The query and the
        // current filter values are reused.
        viewModel.requestCourses(params.categoryId, true, offset, params.query, "0", params.userId == 0 ? 0 : params.userId, 0, "", "courses", filter.getValues(), "");
      }
      return;
    }
    updateEmptyState(true);
  }
  
  @Override
  protected int getPrefetchDistance()
  {
    // Asks for the next page once the last visible row is within five positions of the final one.
    return 5;
  }
  
  @Override
  public void onFiltersLoaded(String response)
  {
    // A null or empty response, or one that yields no values, keeps the previous filter, and the
    // first page is requested in either case.
    if ((response != null) && (!"".equalsIgnoreCase(response)))
    {
      FilterState filterState = FilterState.parseForSelection(response);
      if ((filterState != null) && (filterState.getValues() != null)) {
        filter = filterState.getValues();
      }
    }
    viewModel.requestCourses(params.categoryId, true, 0, params.query, "0", params.userId == 0 ? 0 : params.userId, 0, "", "courses", filter.getValues(), "");
  }
  
  @Override
  protected void onResultClicked(ListItem item)
  {
    // Logs the index in the accumulated results list, which is -1 if the item is not found there.
    logResultClick(params.query, params.results.indexOf(item));
    Intent intent = new Intent(getActivity(), Activity_CourseCard.class);
    Bundle bundle = new Bundle();
    bundle.putInt("courseId", (int)item.id);
    bundle.putString("courseTitle", item.description);
    bundle.putString("imageUrl", item.title);
    bundle.putInt("progress", ((Course)item.source).getProgress());
    bundle.putString("coupon", ((Course)item.source).getCouponCode());
    intent.putExtras(bundle);
    startActivity(intent);
  }
  
  @Override
  protected void onViewReady(View view)
  {
    retryButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, DrawableRes.ic_courses_empty, 0, 0);
    viewModel = (new ViewModelProvider(this).get(CourseListViewModel.class));
    viewModel.getFirstPageLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>()
    {
      @Override
      public void onChanged(Boolean loading)
      {
        // Null values are ignored here and in the other observers, so only real updates touch the
        // views.
        if (loading == null) {
          return;
        }
        progressBar.setVisibility(loading.booleanValue() ? View.VISIBLE : View.INVISIBLE);
      }
    });
    viewModel.getLoadingNext().observe(getViewLifecycleOwner(), new Observer<Boolean>()
    {
      @Override
      public void onChanged(Boolean loading)
      {
        if (loading == null) {
          return;
        }
        // The footer row is added or removed as a whole, so the entire data set is refreshed.
        adapter.setFooterVisible(loading);
        adapter.notifyDataSetChanged();
      }
    });
    viewModel.getNoResults().observe(getViewLifecycleOwner(), new Observer<Boolean>()
    {
      @Override
      public void onChanged(Boolean noResults)
      {
        if (noResults == null) {
          return;
        }
        updateEmptyState(noResults);
      }
    });
    viewModel.getLoadError().observe(getViewLifecycleOwner(), new Observer<Boolean>()
    {
      @Override
      public void onChanged(Boolean failed)
      {
        if ((failed != null) && (failed)) {
          AppUtils.showErrorMessage(getHostActivity());
        }
      }
    });
    viewModel.getResults().observe(getViewLifecycleOwner(), new Observer<List>()
    {
      @Override
      public void onChanged(List courses)
      {
        if (courses == null) {
          return;
        }
        // Only a non-empty page counts as a search for analytics and recent history, and "+" in
        // the query is turned back into spaces first.
        if (!courses.isEmpty())
        {
          logSearchEvent(params.query, courses.size());
          RecentSearches.addRecentSearch(params.query.replace("+", " "));
        }
        // Each page is appended, so the list grows across pages until the next offset-0 request
        // replaces it.
        params.results.addAll(ListItem.wrapElements(courses));
        adapter.setItems(params.results);
      }
    });
    // Sets an empty filter and resets the view model only after every observer is attached.
    filter = new FilterSelection();
    viewModel.reset();
  }
  
  protected void updateEmptyState(boolean visible)
  {
    // An empty query shows a prompt, and a query with nothing found shows a "no courses" message;
    // visible decides whether either is shown.
    if (TextUtils.isEmpty(params.query)) {
      retryButton.setText(AppUtils.localize("Results will be shown here"));
    } else {
      retryButton.setText(AppUtils.localize("No courses to show"));
    }
    retryButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }
}

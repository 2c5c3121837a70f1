/*
 * Base fragment for one search-results tab. It restores its ResultsState, builds a grid list with
 * an empty-message button, and turns scrolling near the end into loadNextPage calls whose offset
 * is the current item count. Subclasses add the paging by overriding loadNextPage,
 * getPrefetchDistance, onResultClicked and onViewReady; here these do nothing or return zero.
 * ResultsState holds the tab's query and the list of accumulated results, which subclasses append
 * to and the adapter shows. The state is written in onSaveInstanceState and read in preference to
 * the arguments when the fragment is recreated.
 */
package core.schoox.globalSearch;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.Analytics;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.decoration.SpacingItemDecoration;
import app.library.ListItem;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class ResultsFragment
  extends BaseFragment
{
  protected SearchResultAdapter adapter;
  protected ResultsState params;
  protected ProgressBar progressBar;
  protected Button retryButton;
  protected RecyclerView resultsList;
  
  /**
   * With zero, more results are requested only once the last item itself is on screen.
   */
  protected int getPrefetchDistance()
  {
    return 0;
  }
  
  /**
   * Does nothing here, so a tab that does not override it never loads anything.
   */
  protected void loadNextPage(int offset) {}

  /** The fragment's context, or the application's when a late reply comes after detaching. */
  protected android.content.Context getSafeContext()
  {
    return getContext() != null ? getContext() : core.schoox.utils.Application_Schoox.getInstance();
  }
  
  public void loadFirstPageIfEmpty()
  {
    // A tab that already has results is left alone. Otherwise offset 0 is requested 300 ms later
    // through a Handler on the calling thread's looper.
    if (params.results.isEmpty()) {
      new Handler().postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          loadNextPage(0);
        }
      }, 300L);
    }
  }
  
  public void resetSearch()
  {
    // Clears both the query and the results and rebinds the adapter to the new empty list.
    // onResultsUpdated is a hook that does nothing here.
    params.query = "";
    params.results = new ArrayList<>();
    adapter.setItems(params.results);
    onResultsUpdated();
  }
  
  /**
   * The position and result count go under fixed bundle keys in the "search_result_click" and
   * "search" analytics events.
   */
  protected void logResultClick(String searchTerm, int position)
  {
    Bundle bundle = new Bundle();
    bundle.putString("search_term", searchTerm);
    bundle.putInt("search_result_position", position);
    Analytics.logEvent("search_result_click", bundle);
  }
  
  protected void logSearchEvent(String searchTerm, int resultCount)
  {
    Bundle bundle = new Bundle();
    bundle.putString("search_term", searchTerm);
    bundle.putInt("search_result_count", resultCount);
    Analytics.logEvent("search", bundle);
  }
  
  protected void onResultClicked(ListItem item) {}
  
  protected void onResultsUpdated() {}
  
  protected void onViewReady(View view) {}
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(LayoutIds2.fragment_search_results, null);
    // Saved state takes priority, so the query and results survive recreation. Without it, the
    // arguments must hold a ResultsState under "state", as newInstance in the subclasses provides.
    if (savedInstanceState != null) {
      params = ((ResultsState)savedInstanceState.getSerializable("state"));
    } else {
      params = ((ResultsState)getArguments().getSerializable("state"));
    }
    progressBar = ((ProgressBar)view.findViewById(ViewIds.progress_bar));
    retryButton = ((Button)view.findViewById(ViewIds.empty_message));
    retryButton.setTypeface(AppUtils.defaultTypeface);
    // The empty message doubles as a retry button: tapping it reloads from offset 0.
    retryButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clicked)
      {
        loadNextPage(0);
      }
    });
    resultsList = ((RecyclerView)view.findViewById(ViewIds.results_list));
    adapter = new SearchResultAdapter();
    resultsList.setAdapter(adapter);
    adapter.setListener(new SearchResultAdapter.ItemClickListener()
    {
      @Override
      public void onItemClick(ListItem item)
      {
        onResultClicked(item);
      }
    });
    // May be null if the fragment is not attached; it is used for the layout manager and the dp
    // conversion.
    Context context = getContext();
    // Layouts that contain this view show results in two columns
    View twoColumnMarker = view.findViewById(ViewIds.two_column_marker);
    int spanCount;
    if (twoColumnMarker != null) {
      spanCount = 2;
    } else {
      spanCount = 1;
    }
    GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
    // spanCount is assigned in two branches, so it is not effectively final, and the anonymous
    // lookup needs this copy.
    int fullSpan = spanCount;
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
    {
      @Override
      public int getSpanSize(int position)
      {
        // The loading footer takes the whole row
        if ((adapter.isFooterVisible()) && (position == adapter.getItemCount() - 1)) {
          // With two columns the footer spans 2; every result item takes one cell.
          return fullSpan;
        }
        return 1;
      }
    });
    resultsList.setLayoutManager(layoutManager);
    // One dp of spacing between grid cells, with the column count passed so the decoration can
    // place edges.
    int spacing = AppUtils.dpToPx(context, 1);
    SpacingItemDecoration decoration = new SpacingItemDecoration(spanCount, spacing, true);
    resultsList.addItemDecoration(decoration);
    resultsList.addOnScrollListener(new RecyclerView.OnScrollListener()
    {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy)
      {
        super.onScrolled(recyclerView, dx, dy);
        int itemCount = layoutManager.getItemCount();
        // Requests more when the last visible position plus the prefetch distance reaches the last
        // index; with 20 items and a distance of 5 this fires once position 14 is visible. It can
        // fire on every scroll, so subclasses must tolerate repeated calls.
        if (itemCount - 1 <= layoutManager.findLastVisibleItemPosition() + getPrefetchDistance()) {
          loadNextPage(itemCount);
        }
      }
    });
    return view;
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Saves the same object, so the accumulated results list must hold serializable items.
    outState.putSerializable("state", params);
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Subclass setup runs only after onCreateView has bound the views and loaded params, since
    // overrides use adapter, retryButton and params.
    onViewReady(view);
  }
  
  /**
   * type is the tab code chosen by SearchPagerAdapter: 0 courses, 1 curricula, 2 events, 4
   * library. results is raw and holds whatever the subclass appends.
   */
  public static class ResultsState
    implements Serializable
  {
    public final long categoryId;
    public final long groupId;
    public String query = "";
    public List results = new ArrayList<>();
    public final int type;
    public final int userId;
    
    public ResultsState(int type, int userId, long categoryId, long groupId)
    {
      this.type = type;
      this.userId = userId;
      this.categoryId = categoryId;
      this.groupId = groupId;
    }
  }
}

/*
 * Hosts global search: a text field, a pager of ResultsFragment tabs and a recent-searches panel.
 * Typing updates the query in the static SearchParams and posts a run 1000 ms later. When that run
 * finds no newer input and a query of at least three characters, every tab instantiated so far is
 * reset and given the new query. Only the visible tab loads at once, and the others load when
 * selected through onPageSelected. Shorter input shows the recent-searches panel instead.
 * SearchPagerAdapter creates a tab for each name in params.tabs and records each instance by name,
 * and it reads the static params in getItem, which onCreateView sets before building the pager.
 */
package core.schoox.globalSearch;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.RecentSearches;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class SearchFragment
  extends BaseFragment
  implements ViewPager.OnPageChangeListener
{
  /**
   * Static so that the static nested SearchPagerAdapter can read the user, category and group ids
   * when it creates tabs. Each onCreateView reassigns it from the saved state or the arguments.
   */
  private static SearchParams params;
  private Handler handler;
  // Time after which a pending delayed search may run
  private long lastInputTime;
  private EditText searchInput;
  private ImageView clearButton;
  private SearchPagerAdapter pagerAdapter;
  private RelativeLayout rootLayout;
  private SuggestionAdapter suggestionsAdapter;
  private RelativeLayout suggestionsContainer;
  private RecyclerView recentSearchesList;
  private TabLayout tabLayout;
  private TextView recentSearchesTitle;
  private TextView clearHistoryButton;
  private TextView emptyHistoryText;
  private ViewPager viewPager;
  
  public static SearchFragment newInstance(SearchParams searchParams)
  {
    Bundle bundle = new Bundle();
    SearchFragment fragment = new SearchFragment();
    bundle.putSerializable("state", searchParams);
    fragment.setArguments(bundle);
    return fragment;
  }
  
  /**
   * The stored history is reversed before display. The "no recent searches" text shows only when
   * the list is empty.
   */
  private void showRecentSearches()
  {
    suggestionsContainer.setVisibility(View.VISIBLE);
    List recentSearches = RecentSearches.getRecentSearches();
    Collections.reverse(recentSearches);
    suggestionsAdapter.setItems(recentSearches);
    int visibility;
    if (recentSearches.isEmpty()) {
      visibility = View.VISIBLE;
    } else {
      visibility = View.GONE;
    }
    emptyHistoryText.setVisibility(visibility);
  }
  
  @Override
  public void onPageScrollStateChanged(int state) {}
  
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
  
  /**
   * Looks the fragment up by tab name, since the map's order is the order tabs were first
   * instantiated and need not match tab positions.
   */
  @Override
  public void onPageSelected(int position)
  {
    ((ResultsFragment)pagerAdapter.fragments.get(pagerAdapter.tabs.get(position))).loadFirstPageIfEmpty();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(LayoutIds2.fragment_global_search, null);
    if (savedInstanceState != null) {
      params = (SearchParams)savedInstanceState.getSerializable("state");
    } else {
      params = (SearchParams)getArguments().getSerializable("state");
    }
    handler = new Handler();
    rootLayout = ((RelativeLayout)view.findViewById(ViewIds.search_root));
    clearButton = view.findViewById(ViewIds.clear_search);
    clearButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clicked)
      {
        searchInput.setText("");
      }
    });
    searchInput = ((EditText)view.findViewById(ViewIds.search_input));
    searchInput.setTypeface(AppUtils.defaultTypeface);
    searchInput.setText(params.query);
    searchInput.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void afterTextChanged(Editable editable) {}
      
      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
      
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count)
      {
        // Each keystroke pushes the deadline one second ahead, so only the run posted by the last
        // keystroke can pass the check below. Keys at t=0 and t=400 give a deadline of 1400: the
        // run from t=0 fires at 1000 and skips, and the run from t=400 fires at about 1400 and
        // proceeds.
        lastInputTime = System.currentTimeMillis() + 1000L;
        TransitionManager.beginDelayedTransition(rootLayout);
        int length = text.length();
        // Three or more characters become the query and hide the history panel, then fall through
        // to schedule a search.
        if (length >= 3)
        {
          SearchFragment.params.query = text.toString();
          suggestionsContainer.setVisibility(View.GONE);
        }
        else if (length < 3)
        {
          suggestionsContainer.setVisibility(View.VISIBLE);
          List recentSearches = RecentSearches.getRecentSearches();
          Collections.reverse(recentSearches);
          suggestionsAdapter.setItems(recentSearches);
          int visibility = View.VISIBLE;
          if (!recentSearches.isEmpty()) {
            visibility = View.GONE;
          }
          emptyHistoryText.setVisibility(visibility);
          // One or two characters return without scheduling anything and keep the previous query.
          // Only clearing the field empties the query, and the run it schedules then finds fewer
          // than three characters and does not search.
          if (length != 0) {
            return;
          }
          SearchFragment.params.query = "";
        }
        handler.postDelayed(new Runnable()
        {
          @Override
          public void run()
          {
            // Runs the search only if no further typing happened in the meantime
            if (System.currentTimeMillis() >= lastInputTime) {
              if (SearchFragment.params.query.length() >= 3)
              {
                // Only tabs the pager has instantiated are in the map. A tab created later gets a
                // fresh ResultsState whose query is empty.
                for (ResultsFragment fragment : (Collection<ResultsFragment>)pagerAdapter.fragments.values())
                {
                  // resetSearch empties the tab's query, so the new query has to be copied in
                  // after it.
                  fragment.resetSearch();
                  fragment.params.query = SearchFragment.params.query;
                  // The pager marks only its current page as user-visible, so background tabs wait
                  // for onPageSelected.
                  if (fragment.getUserVisibleHint()) {
                    fragment.loadFirstPageIfEmpty();
                  }
                  TransitionManager.beginDelayedTransition(rootLayout);
                  suggestionsContainer.setVisibility(View.GONE);
                }
              }
            }
          }
        }, 1000L);
      }
    });
    searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public void onFocusChange(View focused, boolean hasFocus)
      {
        TransitionManager.beginDelayedTransition(rootLayout);
        // Focusing a field with three or fewer characters shows history; losing focus or a longer
        // text hides the panel.
        if ((hasFocus) && (searchInput.getText().length() <= 3))
        {
          showRecentSearches();
          return;
        }
        suggestionsContainer.setVisibility(View.GONE);
      }
    });
    viewPager = ((ViewPager)view.findViewById(ViewIds.search_pager));
    tabLayout = ((TabLayout)view.findViewById(ViewIds.search_tabs));
    // Keeps pages within four positions of the current one alive, so their fragments and results
    // survive tab switches.
    viewPager.setOffscreenPageLimit(4);
    pagerAdapter = new SearchPagerAdapter(getChildFragmentManager(), params.tabs);
    viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(this);
    tabLayout.setupWithViewPager(viewPager);
    suggestionsContainer = ((RelativeLayout)view.findViewById(ViewIds.recent_searches_container));
    recentSearchesList = view.findViewById(ViewIds.recent_searches_list);
    suggestionsAdapter = new SuggestionAdapter();
    suggestionsAdapter.setListener(new SuggestionAdapter.OnStringClickListener()
    {
      @Override
      public void onItemClick(String search)
      {
        // Setting the text triggers the text watcher, which runs the delayed search; the cursor is
        // then moved to the end.
        searchInput.setText(search);
        searchInput.setSelection(search.length());
      }
    });
    suggestionsContainer.setVisibility(View.GONE);
    recentSearchesList.setAdapter(suggestionsAdapter);
    recentSearchesList.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
    recentSearchesTitle = view.findViewById(ViewIds.recent_searches_title);
    recentSearchesTitle.setText(AppUtils.localize("Recent Searches"));
    clearHistoryButton = view.findViewById(ViewIds.clear_history);
    clearHistoryButton.setText(AppUtils.localize("Clear history"));
    clearHistoryButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clicked)
      {
        // Reads the history back after clearing so the list and the empty-history text show its
        // current contents.
        RecentSearches.clearRecentSearches();
        List recentSearches = RecentSearches.getRecentSearches();
        Collections.reverse(recentSearches);
        TransitionManager.beginDelayedTransition(rootLayout);
        suggestionsAdapter.setItems(recentSearches);
        int visibility = View.VISIBLE;
        if (!recentSearches.isEmpty()) {
          visibility = View.GONE;
        }
        emptyHistoryText.setVisibility(visibility);
      }
    });
    emptyHistoryText = ((TextView)view.findViewById(ViewIds.no_recent_searches));
    emptyHistoryText.setText(AppUtils.localize("No recent searches"));
    // A positive group id means searching one group's library, so the tab strip is hidden.
    if (params.groupId > 0L)
    {
      searchInput.setHint(AppUtils.localize("Search Group Library"));
      tabLayout.setVisibility(View.GONE);
    }
    else
    {
      searchInput.setHint(AppUtils.localize("Type to search (min 3 characters)"));
      tabLayout.setVisibility(View.VISIBLE);
    }
    searchInput.requestFocus();
    // After 300 ms, selects the tab named by initialTab and opens the history panel.
    new Handler().postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        viewPager.setCurrentItem(pagerAdapter.tabs.indexOf(SearchFragment.params.initialTab));
        showRecentSearches();
      }
    }, 300L);
    return view;
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putSerializable("state", params);
  }
  
  @Override
  public void onDestroyView()
  {
    // Drops pending delayed searches posted on this handler so none of them touch the views after
    // they are destroyed.
    handler.removeCallbacksAndMessages(null);
    super.onDestroyView();
  }
  
  public static class SearchPagerAdapter
    extends FragmentStatePagerAdapter
  {
    /**
     * Maps each tab name to its current fragment instance; instantiateItem fills it.
     */
    private LinkedHashMap fragments = new LinkedHashMap<>();
    final List tabs;
    
    public SearchPagerAdapter(FragmentManager fragmentManager, List tabs)
    {
      super(fragmentManager);
      this.tabs = tabs;
    }
    
    @Override
    public int getCount()
    {
      return tabs.size();
    }
    
    @Override
    public Fragment getItem(int position)
    {
      Application_Schoox.getInstance().getSession();
      String tab = (String)tabs.get(position);
      ResultsFragment fragment;
      // The tab name picks both the subclass and the ResultsState type code; an unknown name
      // yields null.
      switch (tab)
      {
      case "events": 
        fragment = EventsSearchFragment.newInstance(new ResultsFragment.ResultsState(2, SearchFragment.params.userId, SearchFragment.params.categoryId, SearchFragment.params.groupId));
        break;
      case "library": 
        fragment = LibrarySearchFragment.newInstance(new ResultsFragment.ResultsState(4, SearchFragment.params.userId, SearchFragment.params.categoryId, SearchFragment.params.groupId));
        break;
      case "curricula": 
        fragment = CurriculaSearchFragment.newInstance(new ResultsFragment.ResultsState(1, SearchFragment.params.userId, SearchFragment.params.categoryId, SearchFragment.params.groupId));
        break;
      case "courses": 
        fragment = CourseSearchFragment.newInstance(new ResultsFragment.ResultsState(0, SearchFragment.params.userId, SearchFragment.params.categoryId, SearchFragment.params.groupId));
        break;
      default: 
        fragment = null;
        break;
      }
      return fragment;
    }
    
    @Override
    public CharSequence getPageTitle(int position)
    {
      Application_Schoox.getInstance();
      String tab = (String)tabs.get(position);
      String title;
      switch (tab)
      {
      // Titles follow the same names as getItem; an unknown name gets an empty title.
      case "events": 
        title = AppUtils.localize("Events");
        break;
      case "library": 
        title = AppUtils.localize("Library");
        break;
      case "curricula": 
        title = AppUtils.localize("Learning paths");
        break;
      case "courses": 
        title = AppUtils.localize("Courses");
        break;
      default: 
        title = "";
        break;
      }
      return title;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
      ResultsFragment fragment = (ResultsFragment)super.instantiateItem(container, position);
      // A later instantiation of the same tab overwrites the entry, so the map keeps the newest
      // instance for each name.
      fragments.put((String)tabs.get(position), fragment);
      return fragment;
    }
  }
  
  /**
   * tabs lists tab names in pager order, using "events", "library", "curricula" and "courses".
   * initialTab is looked up in that list to choose the starting page.
   */
  public static class SearchParams
    implements Serializable
  {
    String query = "";
    final String initialTab;
    final long categoryId;
    final long groupId;
    final List tabs;
    final int userId;
    
    public SearchParams(int userId, long categoryId, long groupId, List tabs, String initialTab)
    {
      this.userId = userId;
      this.categoryId = categoryId;
      this.groupId = groupId;
      this.tabs = tabs;
      this.initialTab = initialTab;
    }
  }
}

/*
 * Lets the user pick one skill type or one category from a server list that loads page by page and
 * can be searched, then returns the picked option to the caller. onCreate reads the kind of filter
 * and the current choice, then starts the first fetch. The scroll listener and a search box that
 * waits one second after typing both call the same two fetch methods again. Both fetch methods
 * send the shared searchText and nextPage and pass each response to populateFilters, which appends
 * or replaces the list and updates nextPage and hasMore. Tapping an option other than the current
 * one sends it back with RESULT_OK and closes the screen.
 */
package core.schoox.assignments.metrics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import model.FilterOption;
import model.FilterPage;
import model.SearchCategoriesTask;
import model.SkillFiltersRequest;

import java.util.ArrayList;

import org.json.JSONObject;

public class Activity_Filters extends SchooxActivity implements SingleSkillAdapter.OnSingleSkillClickListener{
    /**
     * nextPage holds the next-page URL from the last response. lastPage remembers the page already
     * requested by scrolling, so further scroll events during that request do nothing. onError
     * clears lastPage so the same page can be asked for again.
     */
    private String filterType,searchText,nextPage,lastPage;
    private FilterOption selectedFilter;
    /**
     * Set from the last parsed page. Scroll loading needs it to be true, and after a successful
     * response the footer stays visible only while it is true.
     */
    private boolean hasMore;
    private EditText searchEditText;
    private Handler handler;
    private TextView instructionText;
    private RecyclerView recyclerView;
    private SingleSkillAdapter adapter;
    /**
     * The time after which a queued search may run. Each qualifying keystroke pushes it one second
     * ahead.
     */
    private long lastSearchTime;
    /**
     * The list most recently given to the adapter. populateFilters either extends it or replaces
     * it.
     */
    private ArrayList filtersList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_filters);
        searchText = "";
        hasMore = false;
        // A fresh launch reads from the intent extras. After recreation the values come from the
        // saved bundle, where filterType defaults to an empty string. An empty value matches
        // neither switch case below, so nothing is fetched.
        if (savedInstanceState == null){
            filterType = getIntent().getExtras().getString("filterType");
            selectedFilter = (FilterOption) getIntent().getExtras().getSerializable("selectedFilter");
        } else {
            filterType = savedInstanceState.getString("filterType","");
            selectedFilter= (FilterOption) savedInstanceState.getSerializable("selectedFilter");
        }

        setToolbarTitle(AppUtils.translate("Filters"));
        setupToolbar();

        // The adapter must exist before the first fetch, because the request callbacks show and
        // hide its footer.
        adapter = new SingleSkillAdapter(this);
        instructionText = findViewById(ViewIds.filters_instruction_text);
        // Only "filterType" (load types) and "filterCategory" (load categories) are handled. Any
        // other value leaves the list empty and also disables the scroll and search reloads, which
        // use the same switch.
        switch (filterType){
            case "filterType":
                instructionText.setText(AppUtils.translate("Choose Type"));
                fetchTypes();
                break;
            case "filterCategory":
                instructionText.setText(AppUtils.translate("Choose Category"));
                fetchCategories();
                break;
        }

        recyclerView = findViewById(ViewIds.filters_recycler);
        GridLayoutManager layoutManager = new GridLayoutManager(Activity_Filters.this, 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Returns 1 for every position, the footer included. With a one-column grid, every
                // row spans the full width.
                int span = 1;
                if (adapter.isFooterVisible() && position == adapter.getItemCount()) {
                    span = 1;
                }
                return span;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load the next page when the list is scrolled close to its end
                if ((layoutManager.getItemCount()) <= layoutManager.findLastVisibleItemPosition() + 5 && hasMore) {
                    // Needs a non-empty next URL that differs from the last one requested. For
                    // example, with 30 items and position 25 as the last visible, the end check
                    // above passes (30 <= 25 + 5). lastPage is set before the fetch, so the next
                    // scroll event with the same nextPage is skipped.
                    if (AppUtils.nullIfEmpty(nextPage) != null && !nextPage.equals(lastPage)) {
                        lastPage = nextPage;
                        switch (filterType){
                            case "filterType":
                                fetchTypes();
                                break;
                            case "filterCategory":
                                fetchCategories();
                                break;
                        }
                    }
                }
            }
        });

        handler = new Handler();
        searchEditText = findViewById(ViewIds.search_edit_text);
        searchEditText.setHint(AppUtils.translate("Search"));
        searchEditText.setTypeface(AppUtils.defaultTypeface);
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void onTextChanged(final CharSequence s, int start,
                                      int before, int count) {
                // Searches only when there are more than three characters, or when the box is
                // empty, which reloads the unfiltered list. For example, "abcd" queues a search
                // but "abc" does not.
                if (s.length() > 3 || s.length() == 0) {
                    // Search only once typing has paused for a second
                    lastSearchTime = System.currentTimeMillis() + 1000;
                    // Every qualifying keystroke posts its own runnable but moves the deadline
                    // forward. If keys are typed at 0 ms and 500 ms, the runnable at 1000 ms sees
                    // the deadline of 1500 ms and does nothing; only the one at 1500 ms runs the
                    // search.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (System.currentTimeMillis() >= lastSearchTime) {
                                searchText = s.toString();
                                // Emptying nextPage makes the request start from the first page.
                                // It also makes populateFilters replace the list, because its
                                // append branch needs a non-empty nextPage.
                                nextPage = "";
                                switch (filterType){
                                    case "filterType":
                                        fetchTypes();
                                        break;
                                    case "filterCategory":
                                        fetchCategories();
                                        break;
                                }
                            }
                        }
                    }, 1000);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the kind of filter and the current choice are read back in onCreate, so after
        // recreation the first page is fetched again.
        outState.putString("filterType",filterType);
        outState.putSerializable("selectedFilter", selectedFilter);
        outState.putSerializable("filtersList",filtersList);

    }

    private void fetchTypes(){
        // The request takes the current searchText and nextPage, so this one method serves the
        // first load, later pages and searches.
        SkillFiltersRequest skillTypes = new SkillFiltersRequest(Application_Schoox.getInstance().getSettings().getServerUrl(), searchText, nextPage, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                // The adapter footer serves as the loading indicator while a request runs.
                adapter.setFooterVisible(true);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(String details) {
                adapter.setFooterVisible(false);
                adapter.notifyDataSetChanged();
                // Clearing lastPage lets the next scroll retry the page that failed.
                lastPage = null;
                AppUtils.showErrorMessage(Activity_Filters.this);
            }

            @Override
            public void onSuccess(JSONObject _json) {
                populateFilters(_json);
                // populateFilters has already updated hasMore from this response, so the footer
                // stays visible only when the server reports more pages.
                if (!hasMore){
                    adapter.setFooterVisible(false);
                }
            }
        });
        skillTypes.execute();
    }

    private void fetchCategories(){
        // Same flow as fetchTypes, but it loads categories through the category search task.
        SearchCategoriesTask formFragment = new SearchCategoriesTask(Application_Schoox.getInstance().getSettings().getServerUrl(), searchText, nextPage, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                adapter.setFooterVisible(true);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(String details) {
                adapter.setFooterVisible(false);
                adapter.notifyDataSetChanged();
                lastPage = null;
                AppUtils.showErrorMessage(Activity_Filters.this);
            }

            @Override
            public void onSuccess(JSONObject _json) {
                populateFilters(_json);
                if (!hasMore){
                    adapter.setFooterVisible(false);
                }
            }
        });
        formFragment.execute();
    }

    /**
     * Parses the response for the current kind. It appends a further page only when the previous
     * response reported more, nextPage is non-empty, the adapter already has items and no search
     * is active. Every other case replaces the list. A null response or a page that fails to parse
     * shows the error message and changes nothing.
     */
    private void populateFilters(JSONObject _json){
        if (_json != null) {
            FilterPage filterPage = FilterPage.parseFilterPage(_json,filterType);
            if (filterPage == null) {
                AppUtils.showErrorMessage(this);
                return;
            }

            // Marks the current choice so the adapter can show it as selected in the new data.
            adapter.setSelectedItem(selectedFilter);
            if (hasMore && AppUtils.nullIfEmpty(nextPage) != null && adapter.getItems() != null && searchText.isEmpty()) {
                switch (filterType) {
                    case "filterType":
                        // subList(1, size) drops the first entry of each further page. For
                        // example, a page of 10 types adds 9.
                        filtersList.addAll(filterPage.getTypes().subList(1,filterPage.getTypes().size()));
                        nextPage = filterPage.getTypeNextUrl();
                        break;
                    case "filterCategory":
                        filtersList.addAll(filterPage.getCategories().subList(1,filterPage.getCategories().size()));
                        nextPage = filterPage.getCategoryNextUrl();
                        break;
                }
                adapter.appendItems(filtersList);
            } else {
                switch (filterType) {
                    case "filterType":
                        // Replace branch: the parsed page becomes the whole list, and the adapter
                        // is filled and attached to the RecyclerView here.
                        filtersList = filterPage.getTypes();
                        nextPage = filterPage.getTypeNextUrl();
                        break;
                    case "filterCategory":
                        filtersList = filterPage.getCategories();
                        nextPage = filterPage.getCategoryNextUrl();
                        break;
                }

                adapter.setItems(filtersList);
                recyclerView.setAdapter(adapter);
            }
            // hasMore is updated last, so the branch chosen above depended on the previous
            // response's value.
            hasMore = filterPage.isHasMore();
        } else {
            AppUtils.showErrorMessage(this);
        }
    }

    @Override
    public void onSkillClicked(FilterOption option) {
        // Options are compared by id, so tapping the current choice keeps the screen open. The
        // result keys match what Activity_FiltersSelection reads in onFilterResult.
        if (selectedFilter.getId() != option.getId()) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("filterType", filterType);
            bundle.putSerializable("selectedFilter", option);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}

/*
 * Runs a library search whose results fill a paged list. It can also show a terms banner that must
 * be accepted before items load. Page 0 clears the results, then fetches the "search_library"
 * filters. The view model's load for page 0 runs from onFiltersLoaded, and later pages load
 * directly with the stored filter. When the view model publishes a title and link, the terms
 * container appears. Its Accept button calls reload. When itemsSource then reports done, the
 * banner is hidden and the search restarts from page 0. Published items are appended to
 * params.results, and a click opens the element card for the item's resource id.
 */
package core.schoox.globalSearch;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.catalog.LibraryItem;

import core.schoox.content_library.content_card.Activity_ElementCard;
import core.schoox.utils.AppUtils;
import core.schoox.utils.RecentSearches;

import app.filter.FetchFiltersTask;
import app.filter.FilterSelection;
import app.filter.FilterState;
import app.filter.FiltersLoadListener;

import app.library.LibraryViewModel;
import app.library.ListItem;

import app.resources2.DrawableRes;
import app.resources2.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class LibrarySearchFragment extends ResultsFragment implements FiltersLoadListener {

    LibraryViewModel viewModel;
    private FilterSelection filter;
    private TextView termsTitle, readTermsLink;
    private RelativeLayout termsContainer;
    /**
     * This flag is written by showTerms to mirror whether the terms container is shown.
     */
    private boolean termsVisible;

    @Override
    protected int getPrefetchDistance() {
        return 5;
    }

    /**
     * The search state is stored in the fragment arguments under the "state" key, so it is kept
     * when the framework recreates the fragment.
     */
    public static LibrarySearchFragment newInstance(ResultsState params) {
        Bundle args = new Bundle();
        args.putSerializable("state", params);
        LibrarySearchFragment fragment = new LibrarySearchFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected void onViewReady(View root) {
        termsContainer = root.findViewById(ViewIds.terms_container);
        termsTitle = root.findViewById(ViewIds.terms_title);
        termsTitle.setTypeface(AppUtils.appTypeface);

        readTermsLink = root.findViewById(ViewIds.read_terms);
        readTermsLink.setText(AppUtils.translate("Read Terms"));
        readTermsLink.setTypeface(AppUtils.appTypeface, Typeface.BOLD);
        // The link's URL is not fixed here. showTerms stores it in the view tag, and this listener
        // reads it back.
        readTermsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = (String) view.getTag();
                // With no URL in the tag, for example before any terms message arrives, the click
                // does nothing.
                if (url == null || url.length() == 0) {
                    return;
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });
        Button acceptBtn = root.findViewById(ViewIds.accept_terms);
        acceptBtn.setTypeface(AppUtils.appTypeface);
        acceptBtn.setText(AppUtils.translate("Accept"));
        // This listener uses viewModel, which is assigned further down. It can only run on a click
        // after onViewReady has finished, so the field is set by then.
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModel.reload(params.userId, filter.getValues());
            }
        });

        retryButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, DrawableRes.search_library_empty, 0, 0);

        // A provider scoped to this fragment returns the same view model while it lives. Observers
        // bound to getViewLifecycleOwner are removed with the view.
        viewModel = new ViewModelProvider(this).get(LibraryViewModel.class);

        viewModel.getLoadingData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean downloading) {
                if (downloading == null) return;
                progressBar.setVisibility(downloading ? View.VISIBLE : View.INVISIBLE);
            }
        });
        viewModel.getRefreshingData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean refreshing) {
                if(refreshing == null) return;
                // The footer shows only while the view model reports refreshing. The first page
                // uses the progress bar instead.
                adapter.setFooterVisible(refreshing);
                adapter.notifyDataSetChanged();
            }
        });
        viewModel.getEmptyFlag().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean noData) {
                if (noData == null) return;
                // The empty state needs both the flag and an empty adapter. An empty later page
                // leaves existing items visible.
                showEmptyState(noData && adapter.getItems().size() == 0);
            }
        });
        viewModel.getFailedData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean backupEl) {
                if(backupEl != null && backupEl){//something went wrong
                    AppUtils.showError(getSafeContext());
                }
            }
        });
        viewModel.getMediator().observe(getViewLifecycleOwner(), new Observer<List<LibraryItem>>() {
            @Override
            public void onChanged(List<LibraryItem> posts) {
                if(posts == null) return;
                // Only a non-empty batch is logged and saved to recent searches, with "+" turned
                // back into spaces.
                if(!posts.isEmpty()){
                    logSearchEvent(params.query, posts.size());
                    RecentSearches.addRecentSearch(params.query.replace("+", " "));
                }
                // Items are appended. Only loadNextPage(0) starts a new list.
                params.results.addAll(ListItem.wrapPosts(posts));
                adapter.setItems(params.results);
            }
        });
        viewModel.getMessageData().observe(getViewLifecycleOwner(), new Observer<Pair<String, String>>() {
            @Override
            public void onChanged(Pair<String, String> pair) {
                if (pair == null)
                    return;
                // The pair's first value is the banner title and the second is the URL for the
                // Read Terms link.
                showTerms(true, pair.first, pair.second);
            }
        });
        viewModel.getItemsSource().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean done) {
                if (done == null) return;
                // A done value of true hides the terms and restarts from page 0. That clears the
                // results and fetches the filters again, as a new search would.
                if (done) {
                    showTerms(false, null, null);
                    loadNextPage(0);
                }
            }
        });

        // The selection is created here, so the Accept button and later pages always have an
        // object to call getValues on.
        filter = new FilterSelection();
        viewModel.resetFlags();
    }

    @Override
    public void loadNextPage(int page) {
        //empty the results list if this is the first page
        if(page == 0) {
            // The reset comes before the query check, so a short query still clears previous
            // items.
            params.results = new ArrayList<>();
            adapter.setItems(params.results);
        }
        // verify that there is a query and that it has at least 3 chars
        if(TextUtils.isEmpty(params.query) || params.query.length() < 3){
            showEmptyState(true);
            return;
        }
        if(page == 0){
            //we call to get the filters with the first page of results
            FetchFiltersTask task = new FetchFiltersTask("search_library", this, "","");
            task.execute();
            // The spinner starts while filters are fetched. The page-0 load is issued from
            // onFiltersLoaded.
            viewModel.getLoadingData().postValue(true);
        } else {
            // Unlike the curricula and events searches, the user id is passed as is and the group
            // id is included.
            viewModel.load(params.categoryId, params.userId, params.groupId, page, params.query, filter.getValues());
        }
    }

    @Override
    public void onFiltersLoaded(String returnedFilter) {
        // A null or empty response, or a parse with no values, keeps the current selection.
        if(returnedFilter != null && !"".equalsIgnoreCase(returnedFilter)) {
            FilterState state = FilterState.parseForSelection(returnedFilter);
            if (state != null && state.getValues() != null)
                filter = state.getValues();
        }
        viewModel.load(params.categoryId, params.userId, params.groupId,0, params.query, filter.getValues());
    }

    @Override
    protected void onResultClicked(ListItem item) {
        logResultClick(params.query, params.results.indexOf(item));
        LibraryItem poi = (LibraryItem)item.source;
        Intent i = new Intent(getSafeContext(), Activity_ElementCard.class);
        i.putExtra("element_id", poi.getResourceId());
        // group_content is true only when there is a state and its groupId is above 0.
        i.putExtra("group_content", params != null && params.groupId > 0);
        startActivity(i);
    }

    /**
     * Both the title and the URL are applied before the container is shown. Hiding it ignores
     * them.
     */
    public void showTerms(boolean show, String title, String url) {
        termsVisible = show;
        if (show) {
            termsTitle.setText(title);
            readTermsLink.setTag(url);
            termsContainer.setVisibility(View.VISIBLE);
        } else {
            // GONE also removes the container's layout space, unlike the INVISIBLE used for the
            // empty-state button.
            termsContainer.setVisibility(View.GONE);
        }
    }

    protected void showEmptyState(boolean show){
        if(TextUtils.isEmpty(params.query))
            retryButton.setText(AppUtils.translate("Results will be shown here"));
        else
            retryButton.setText(AppUtils.translate("No items found"));
        // INVISIBLE hides the button while keeping its space in the layout.
        retryButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}

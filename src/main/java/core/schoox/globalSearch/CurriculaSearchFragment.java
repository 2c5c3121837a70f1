/*
 * Runs a curricula search whose results fill a paged list. Page 0 clears the results, then fetches
 * the "search_curricula" filters. The view model is asked for page 0 only when onFiltersLoaded
 * fires, using the parsed filter values. Later pages go straight to the view model with the stored
 * filter. Each batch the view model publishes is appended to params.results and shown by the
 * adapter. Its loading, filter, empty and error flags drive the progress bar, list footer,
 * empty-state button and error message.
 */
package core.schoox.globalSearch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import core.schoox.curricula.Activity_CurriculumCardNew;
import core.schoox.utils.AppUtils;
import core.schoox.utils.RecentSearches;

import curricula.Curriculum;
import curricula.CurriculumViewModel;

import app.filter.FetchFiltersTask;
import app.filter.FilterSelection;
import app.filter.FilterState;
import app.filter.FiltersLoadListener;

import app.library.ListItem;

import app.resources2.DrawableRes;

import java.util.ArrayList;
import java.util.List;

public class CurriculaSearchFragment extends ResultsFragment implements FiltersLoadListener {

    CurriculumViewModel viewModel;
    private FilterSelection filter;

    @Override
    protected int getPrefetchDistance() {
        return 5;
    }

    /**
     * The search state is stored in the fragment arguments under the "state" key, so it is kept
     * when the framework recreates the fragment.
     */
    public static CurriculaSearchFragment newInstance(ResultsState params) {
        Bundle args = new Bundle();
        args.putSerializable("state", params);
        CurriculaSearchFragment fragment = new CurriculaSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected void onViewReady(View root) {
        retryButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, DrawableRes.search_curricula_empty, 0, 0);

        // A provider scoped to this fragment returns the same view model while the fragment lives.
        // Observers bound to getViewLifecycleOwner are removed when the view is destroyed.
        viewModel = new ViewModelProvider(this).get(CurriculumViewModel.class);

        viewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean downloading) {
                if (downloading == null) return;
                progressBar.setVisibility(downloading ? View.VISIBLE : View.INVISIBLE);
            }
        });
        viewModel.getHasFilters().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean hasFilters) {
                if (hasFilters == null) return;
                // The list footer follows the hasFilters flag, not loading progress as in the
                // other search fragments.
                adapter.setFooterVisible(hasFilters);
                adapter.notifyDataSetChanged();
            }
        });
        viewModel.getShowEmpty().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean empty) {
                if (empty == null) return;
                showEmptyState(empty);
            }
        });
        viewModel.getNotFound().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean backupEl) {
                if(backupEl != null && backupEl){//something went wrong
                    AppUtils.showError(getSafeContext());
                }
            }
        });
        viewModel.getResult().observe(getViewLifecycleOwner(), new Observer<List<Curriculum>>() {
            @Override
            public void onChanged(List<Curriculum> packs) {
                if(packs == null) return;
                // Only a non-empty batch is logged and recorded as a recent search. The "+" signs
                // in the query become spaces, so "sales+training" is stored as "sales training".
                if(!packs.isEmpty()){
                    logSearchEvent(params.query, packs.size());
                    RecentSearches.addRecentSearch(params.query.replace("+", " "));
                }
                // Batches are appended, not replaced. Only loadNextPage(0) starts a new list.
                params.results.addAll(ListItem.wrapElements(packs));
                adapter.setItems(params.results);
            }
        });

        // The empty selection is set here, so filter.getValues() has an object to call on before
        // any filters arrive.
        filter = new FilterSelection();
        viewModel.resetFlags();
    }

    @Override
    public void loadNextPage(int page) {
        //empty the results list if this is the first page
        if(page == 0) {
            // The reset happens before the query check, so a too-short query still clears the old
            // results.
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
            FetchFiltersTask task = new FetchFiltersTask("search_curricula",this,"","");
            task.execute();
            // The loading flag is posted now, so the spinner shows while the filters are fetched.
            // The page-0 load itself starts in onFiltersLoaded.
            viewModel.getLoading().postValue(true);
        } else {
            // guestMode is 1 only when userId is 0. The id passed is then 0, otherwise
            // params.userId.
            int guestMode  = params.userId == 0 ? 1 : 0;
            viewModel.load(params.categoryId,true,page,params.query,0,guestMode == 0 ? params.userId : 0,0, "", filter.getValues());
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
        int guestMode  = params.userId == 0 ? 1 : 0;
        // The load is always for page 0, which finishes the first-page flow started in
        // loadNextPage.
        viewModel.load(params.categoryId,true,0,params.query,0,guestMode == 0 ? params.userId : 0,0, "", filter.getValues());
    }

    @Override
    protected void onResultClicked(ListItem item) {
        // The logged position is the item's index in params.results, or -1 if it is not there.
        logResultClick(params.query, params.results.indexOf(item));
        Bundle data = new Bundle();
        data.putLong("id", Long.valueOf(((Curriculum)item.source).getId()).intValue());
        Intent i = new Intent(getActivity(), Activity_CurriculumCardNew.class);
        i.putExtras(data);
        startActivity(i);
    }

    protected void showEmptyState(boolean show){
        if(TextUtils.isEmpty(params.query))
            retryButton.setText(AppUtils.translate("Results will be shown here"));
        else
            retryButton.setText(AppUtils.translate("No learning paths to show"));
        // INVISIBLE hides the button but keeps its layout space.
        retryButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}

/*
 * Runs an events search whose results fill a paged list. Page 0 clears the results, then fetches
 * the "search_events" filters. The view model is asked for page 0 from onFiltersLoaded, using the
 * parsed filter values, and later pages go straight to it with the stored filter. Each published
 * batch of events is appended to params.results and shown by the adapter. Separate first-page and
 * next-page loading flags drive the progress bar and the list footer. An empty flag shows the
 * empty-state button only while the list holds nothing. A click opens either the bundle screen or
 * the single event card, chosen by the event's bundle id.
 */
package core.schoox.globalSearch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import core.schoox.events.eventBundle.Activity_EventBundle;
import core.schoox.events.eventCard.Activity_EventCard;
import core.schoox.utils.AppUtils;
import core.schoox.utils.RecentSearches;

import events.Event;
import events.EventsViewModel;

import app.filter.FetchFiltersTask;
import app.filter.FilterSelection;
import app.filter.FilterState;
import app.filter.FiltersLoadListener;

import app.library.ListItem;

import app.resources2.DrawableRes;

import java.util.ArrayList;
import java.util.List;

public class EventsSearchFragment extends ResultsFragment implements FiltersLoadListener {

    EventsViewModel viewModel;
    private FilterSelection filter;

    /**
     * The search state is stored in the fragment arguments under the "state" key, so it is kept
     * when the framework recreates the fragment.
     */
    public static EventsSearchFragment newInstance(ResultsState params) {
        Bundle args = new Bundle();
        args.putSerializable("state", params);
        EventsSearchFragment fragment = new EventsSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getPrefetchDistance() {
        return 5;
    }

    @Override
    protected void onViewReady(View root) {
        retryButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, DrawableRes.search_events_empty, 0, 0);

        // A provider scoped to this fragment returns the same view model while the fragment lives.
        // Observers bound to getViewLifecycleOwner stop when the view is destroyed.
        viewModel = new ViewModelProvider(this).get(EventsViewModel.class);

        viewModel.getFirstPageLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean downloading) {
                if (downloading == null) return;
                progressBar.setVisibility(downloading ? View.VISIBLE : View.INVISIBLE);
            }
        });
        viewModel.getNextPageLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean downloading) {
                if (downloading == null) return;
                // The footer shows only while a later page loads. The full-screen spinner is
                // reserved for the first page.
                adapter.setFooterVisible(downloading);
                adapter.notifyDataSetChanged();
            }
        });
        viewModel.getNoResults().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean empty) {
                if (empty == null) return;
                // The empty state needs both the flag and an empty adapter. If page 3 returns
                // nothing while 40 events are shown, the value is false and the results stay
                // visible.
                showEmptyState(empty && adapter.getItems().size() == 0);
            }
        });
        viewModel.getError().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean backupEl) {
                if (backupEl != null && backupEl) {//something went wrong
                    AppUtils.showError(getSafeContext());
                }
            }
        });
        viewModel.getEvents().observe(getViewLifecycleOwner(), new Observer<List<Event>>() {
            @Override
            public void onChanged(List<Event> events) {
                if (events == null) return;
                // Only a non-empty batch is logged and recorded. The "+" signs in the query are
                // turned back into spaces first.
                if (!events.isEmpty()) {
                    logSearchEvent(params.query, events.size());
                    RecentSearches.addRecentSearch(params.query.replace("+", " "));
                }
                // Events are appended to the running list, so pages accumulate until
                // loadNextPage(0) replaces it.
                params.results.addAll(ListItem.wrapEnrollments(events));
                adapter.setItems(params.results);
            }
        });

        // Setting the selection here lets later-page loads call filter.getValues() before any
        // filters have been fetched.
        filter = new FilterSelection();
        viewModel.resetLoading();
    }

    @Override
    public void loadNextPage(int page) {
        //empty the results list if this is the first page
        if (page == 0) {
            // The list is reset before the length check, so a short query also leaves the list
            // empty.
            params.results = new ArrayList<>();
            adapter.setItems(params.results);
        }
        // verify that there is a query and that it has at least 3 chars
        if (TextUtils.isEmpty(params.query) || params.query.length() < 3) {
            showEmptyState(true);
            return;
        }
        if (page == 0) {
            //we call to get the filters with the first page of results
            FetchFiltersTask task = new FetchFiltersTask("search_events", this, "", "");
            task.execute();
            // The first-page spinner starts now, while the filters are fetched. loadEvents for
            // page 0 runs in onFiltersLoaded.
            viewModel.getFirstPageLoading().postValue(true);
        } else {
            // guestMode is 1 only for userId 0. The id argument is then 0, otherwise the user's
            // id.
            int guestMode = params.userId == 0 ? 1 : 0;
            viewModel.loadEvents(params.categoryId, true, page, params.query, 0, guestMode == 0 ? params.userId : 0, 0, "", filter.getValues());
        }
    }

    @Override
    public void onFiltersLoaded(String returnedFilter) {
        // A null or empty filter string, or a parse without values, leaves the previous selection
        // in place.
        if (returnedFilter != null && !"".equalsIgnoreCase(returnedFilter)) {
            FilterState state = FilterState.parseForSelection(returnedFilter);
            if (state != null && state.getValues() != null)
                filter = state.getValues();
        }
        int guestMode  = params.userId == 0 ? 1 : 0;
        viewModel.loadEvents(params.categoryId, true, 0, params.query, 0, guestMode == 0 ? params.userId : 0, 0, "", filter.getValues());
    }

    @Override
    protected void onResultClicked(ListItem item) {
        logResultClick(params.query, params.results.indexOf(item));
        Event curEvent = (Event) item.source;
        Intent intent;
        Bundle extras = new Bundle();
        // When bundleId is above 0, the bundle screen gets the event id as master_id with
        // sequential_index 0. Otherwise the event card gets eventId and eventType.
        if (curEvent.getBundleId() > 0) { //for event bundles, the master event is passed
            extras.putLong("master_id", curEvent.getId());
            extras.putInt("sequential_index", 0);
            extras.putInt("type", curEvent.getEventType());
            intent = new Intent(getActivity(), Activity_EventBundle.class);
        } else {
            extras.putLong("eventId", curEvent.getId());
            extras.putInt("eventType", curEvent.getEventType());

            intent = new Intent(getActivity(), Activity_EventCard.class);
        }
        intent.putExtras(extras);
        startActivity(intent);
    }

    protected void showEmptyState(boolean show) {
        if (TextUtils.isEmpty(params.query))
            retryButton.setText(AppUtils.translate("Results will be shown here"));
        else
            retryButton.setText(AppUtils.translate("No events to show"));
        // INVISIBLE keeps the button's layout space while hidden.
        retryButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}

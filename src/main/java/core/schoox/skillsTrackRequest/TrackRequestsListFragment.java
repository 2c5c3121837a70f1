/*
 * Lists request groups by name for one academy, loading them through GroupsLoadTask with the sort
 * order from its filter. The arguments are copied into a serializable FragmentState on first
 * creation, and that state is saved and restored whole, so loaded items survive recreation.
 * onResume loads only when the item list is empty and otherwise redisplays what is held. A new
 * filter clears the items and reloads, and tapping a group opens Activity_TrackRequestsList for
 * that group.
 */
package core.schoox.skillsTrackRequest;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import skills.GroupsCallback;
import skills.GroupsLoadTask;
import skills.RequestItem;
import skills.TrackRequestsFilter;

public class TrackRequestsListFragment extends TrackRequestsBaseFragment implements GroupsCallback, NameListAdapter.ItemClickListener {

    /**
     * Holds filter, academy id, admin flag and loaded items; replaced whole when restored from a
     * saved bundle.
     */
    private FragmentState state;
    private NameListAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private ProgressBar progressBar;

    public static TrackRequestsListFragment newInstance(long academyId, boolean isAdmin, TrackRequestsFilter filter) {
        TrackRequestsListFragment fragment = new TrackRequestsListFragment();
        Bundle args = new Bundle();
        args.putLong("academyId", academyId);
        args.putBoolean("isAdmin", isAdmin);
        args.putSerializable("TrackRequestsFilter", filter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Bundle args = getArguments();
            state = new FragmentState();
            state.setFilter((TrackRequestsFilter) args.getSerializable("TrackRequestsFilter"));
            state.setAcademyId(args.getLong("academyId"));
            state.setAdmin(args.getBoolean("isAdmin"));
            // Starts empty so the first onResume triggers a load.
            state.setItems(new ArrayList<RequestItem>());
        } else {
            // Restores the state written in onSaveInstanceState, including any items already
            // loaded.
            state = (FragmentState) savedInstanceState.getSerializable("viewModel");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.fragment_track_request_groups, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that returned no groups also leaves the list empty, so each resume then loads
        // again.
        if (state.getItems().size() == 0) {
            loadRequests();
        } else {
            showRequests();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("viewModel", state);
    }

    private void initViews(View view) {
        Context context = getContext();
        emptyView = view.findViewById(ViewIds.emptyText);
        emptyView.setText(AppUtils.translate("No requests to show"));

        progressBar = view.findViewById(ViewIds.progressBar);

        recyclerView = view.findViewById(ViewIds.recyclerView);
        adapter = new NameListAdapter(this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration divider = new DividerItemDecoration(context, layoutManager.getOrientation());
        Drawable drawable = ContextCompat.getDrawable(context, DrawableRes.listDivider);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, ColorRes.divider));
        divider.setDrawable(drawable);
        recyclerView.addItemDecoration(divider);
    }

    private void showRequests() {
        progressBar.setVisibility(View.GONE);
        // Hands the state's own list to the adapter and then notifies, since setItems alone does
        // not refresh the rows.
        adapter.setItems(state.getItems());
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(state.getItems().size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void loadRequests() {
        // The empty text stays hidden while loading; the progress bar appears when the task calls
        // onLoadStarted.
        emptyView.setVisibility(View.GONE);
        TrackRequestsFilter filter = state.getFilter();
        // Registers the task with the hosting activity; results come back through onLoadStarted,
        // onCancel and onGroupsLoaded.
        getSchooxActivity().registerTask(new GroupsLoadTask(this, filter.sortBy, filter.sortOrder, state.getAcademyId()).execute(new String[0]));
    }

    @Override
    void applyFilter(TrackRequestsFilter filter) {
        state.setFilter(filter);
        // Clearing first matters because onGroupsLoaded appends instead of replacing; without it
        // old and new groups would mix.
        state.getItems().clear();
        loadRequests();
    }

    @Override
    public void onLoadStarted() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancel() {
        // A cancelled load redisplays whatever items the state already holds.
        showRequests();
    }

    @Override
    public void onGroupsLoaded(String key, List items) {
        // A null list marks a failed load: the spinner is hidden and an error shown, leaving the
        // held items and rows as they were.
        if (items == null) {
            progressBar.setVisibility(View.GONE);
            AppUtils.showError(getSchooxActivity());
        } else {
            state.getItems().addAll(items);
            showRequests();
        }
    }

    @Override
    public void onItemSelected(RequestItem item) {
        Context context = getContext();
        Intent i = new Intent(context, Activity_TrackRequestsList.class);
        i.putExtra("academyId", state.getAcademyId());
        i.putExtra("isAdmin", state.isAdmin());
        // The group's groupBy goes in the filter's sort-by slot with "asc", and its groupId in the
        // third slot, which Activity_TrackRequests leaves empty.
        i.putExtra("TrackRequestsFilter", new TrackRequestsFilter(item.groupBy, "asc", item.groupId));
        context.startActivity(i);
    }

    /**
     * Saved whole in the bundle, so every element in items must also be serializable for saving to
     * succeed.
     */
    static class FragmentState implements Serializable {

        private TrackRequestsFilter filter;
        private long academyId;
        private boolean isAdmin;
        private List items;

        long getAcademyId() {
            return academyId;
        }

        boolean isAdmin() {
            return isAdmin;
        }

        List getItems() {
            return items;
        }

        TrackRequestsFilter getFilter() {
            return filter;
        }

        void setAcademyId(long academyId) {
            this.academyId = academyId;
        }

        public void setAdmin(boolean admin) {
            isAdmin = admin;
        }

        void setItems(List items) {
            this.items = items;
        }

        void setFilter(TrackRequestsFilter filter) {
            this.filter = filter;
        }
    }
}

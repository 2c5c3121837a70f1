/*
 * Shows an academy's skill requests as a paged list, loading each page through a background task
 * and appending it to a serializable view model that is kept in saved instance state.
 * fetchRequests starts a RequestsTask or a GroupRequestsTask, chosen by mode, and uses the current
 * list size as the offset. onRequestsLoaded appends the page, updates hasMore and the adapter's
 * load-more state, then refreshList redraws. Applying a filter, an OK assessment result, or
 * pausing as a non-admin clears the list and resets hasMore, so the next fetch starts again from
 * offset zero.
 */
package core.schoox.skillsTrackRequest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.result.contract.ActivityResultContracts;
import core.schoox.skillsRequestAssessment.Activity_RequestAssessment;
import core.schoox.skillsTrackRequest.selectMember.Activity_SelectMember;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseRecyclerAdapter;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.LoadMoreListView;
import app.skills.model.RequestAdapter;
import app.skills.model.RequestDates;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import skills.GroupRequestsTask;
import skills.RequestsCallback;
import skills.RequestsTask;
import skills.SkillRequest;
import skills.SkillRequestPage;
import skills.TrackRequestsFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TrackRequestsFragment extends TrackRequestsBaseFragment implements RequestsCallback, LoadMoreListView.OnLoadMoreListener, RequestListAdapter.RequestClickListener, RequestAdapter.RequestListener {

    private TrackRequestsViewModel viewModel;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private ProgressBar progressBar;

    /**
     * Registered as a field initializer so the launcher exists before the fragment is created, as
     * the Activity Result API requires; every result is routed to handleActivityResult.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> handleActivityResult(result));

    private void fetchRequests() {
        // Once hasMore is false, this call does nothing, so load-more after the last page is a
        // no-op; any path that wants a fresh load must set hasMore back to true first.
        if (!viewModel.hasMore()) return;

        emptyText.setVisibility(View.GONE);
        TrackRequestsFilter filter = viewModel.getFilter();
        // onCreate defaults mode to "individual" when no mode is given. The offset is the number
        // already loaded: with 20 requests shown, the next task asks for items from 20.
        if (viewModel.getMode().equals("group")){
            getHostActivity().runTask(new GroupRequestsTask(this, filter.sortBy, filter.sortOrder, filter.sortBy, filter.value,
                    viewModel.getAcademyId(), viewModel.getRequests().size()).execute());
        }else {
            getHostActivity().runTask(new RequestsTask(
                    this, filter.sortBy, filter.sortOrder, filter.value,
                    viewModel.getAcademyId(), viewModel.getRequests().size()).execute());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only non-admin lists are dropped here, so onResume finds them empty and reloads from
        // offset zero; the admin list is kept across pauses.
        if (!viewModel.isAdmin()) {
            viewModel.getRequests().clear();
            viewModel.setHasMore(true);
        }
    }

    @Override
    public void onLoadStarted() {
        // The spinner is shown only for the first page, so appending later pages does not cover
        // rows that are already visible.
        if (viewModel.getRequests().size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestsLoaded(SkillRequestPage page) {
        // A null page is treated as a failed load: the progress bar is hidden, an error is shown,
        // and the list and hasMore are left as they were.
        if (page == null) {
            progressBar.setVisibility(View.GONE);
            AppUtils.showErrorMessage(getHostActivity());
            return;
        }
        // Appending grows the list, which raises the offset of the next fetch by the size of this
        // page.
        viewModel.getRequests().addAll(page.requests);
        viewModel.setHasMore(page.hasMore);
        BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) recyclerView.getAdapter();
        // The adapter's load-more state follows page.hasMore, so more scroll-triggered loads are
        // allowed only while the server reports further pages.
        if (page.hasMore) {
            adapter.setLoaded();
        } else {
            adapter.disableLoadMore();
        }
        refreshList();
    }

    private void refreshList() {
        progressBar.setVisibility(View.GONE);
        // Admins get the raw request list and a full rebind. Other users get every request
        // converted again into RequestDates, which replaces the adapter's contents.
        if (viewModel.isAdmin()) {
            RequestListAdapter adapter = (RequestListAdapter) recyclerView.getAdapter();
            adapter.setItems(viewModel.getRequests());
            adapter.notifyDataSetChanged();
        } else {
            ((RequestAdapter) recyclerView.getAdapter()).replaceRequests(RequestDates.convertAll(viewModel.getRequests()));
        }
        // fetchRequests hides this text when a load starts, so it appears only after a redraw that
        // finds nothing loaded.
        emptyText.setVisibility(viewModel.getRequests().size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void initViews(View views) {
        Context context = getContext();
        emptyText = views.findViewById(ViewIds.empty_text);
        emptyText.setText(AppUtils.translate("No requests to show"));
        progressBar = views.findViewById(ViewIds.progress_bar);
        recyclerView = views.findViewById(ViewIds.recycler_view);
        // The adapter type is fixed here from the admin flag, and refreshList and onRequestsLoaded
        // cast the adapter to match it, so the flag must not change once views exist. This
        // fragment is passed twice, as the adapter's two listeners.
        if (viewModel.isAdmin()) {
            RequestListAdapter adapter =new RequestListAdapter(recyclerView, viewModel.requests, this, this);
            recyclerView.setAdapter(adapter);
        } else {
            RequestAdapter adapter = new RequestAdapter(recyclerView, RequestDates.convertAll(viewModel.requests), this, this);
            recyclerView.setAdapter(adapter);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                context, layoutManager.getOrientation() );
        // The divider drawable is tinted with the divider colour before it is given to the
        // decoration.
        Drawable dr = ContextCompat.getDrawable(context, DrawableRes.divider);
        DrawableCompat.setTint(
                dr, ContextCompat.getColor(context, ColorRes.divider_color));
        dividerItemDecoration.setDrawable(dr);

        recyclerView.addItemDecoration(dividerItemDecoration);
    }


    @Override
    public void onRequestSelected(RequestDates request) {
        // Admins ignore this event and act through onRequestClick instead. The member picker is
        // started with the academy id, the date's start millis and its dates id, and no result is
        // awaited.
        if (viewModel.isAdmin()) return;
        Intent intent = new Intent(getHostActivity(), Activity_SelectMember.class);
        intent.putExtra("acadId", viewModel.academyId);
        intent.putExtra("date", request.getStartDateMillis());
        intent.putExtra("id", request.getDatesId());
        startActivity(intent);
    }

    @Override
    public void onRequestClick(SkillRequest request) {
        openAssessment(request);
    }

    public void openAssessment(SkillRequest request) {
        Intent intent = new Intent(getHostActivity(), Activity_RequestAssessment.class);
        intent.putExtra("academyId", viewModel.academyId);
        intent.putExtra("requestId", request.getId());
        // The request's UTC date is converted to millis in the user's calendar. Launching through
        // launcher means an OK result clears the list.
        intent.putExtra("date", DateTimeUtils.parseMillisInUserCalendar(request.getDateUtc()));
        intent.putExtra("frequency", request.getFrequency());
        launcher.launch(intent);
    }

    // Empties the list so that it is loaded again on resume
    private void handleActivityResult(ActivityResult result) {
        // Any other result code leaves the list and hasMore unchanged, so onResume only redraws
        // the current data.
        if (result.getResultCode() == Activity.RESULT_OK) {
            viewModel.getRequests().clear();
            viewModel.setHasMore(true);
        }
    }

    @Override
    public void onCancel() {
        // Cancelling redraws from the data already loaded and starts no fetch.
        refreshList();
    }

    @Override
    void applyFilter(TrackRequestsFilter filter) {
        // hasMore is reset before fetchRequests, because its guard would otherwise skip the load
        // after a final page. The list is cleared so the new filter's first page is fetched at
        // offset zero.
        viewModel.setFilter(filter);
        viewModel.setHasMore(true);
        viewModel.getRequests().clear();
        fetchRequests();
    }

    /**
     * The argument keys are read back in onCreate. A null mode becomes "individual" there, because
     * Bundle.getString returns the default when the value is null.
     */
    public static TrackRequestsFragment newInstance(long academyId, boolean isAdmin, TrackRequestsFilter filter, String mode) {
        TrackRequestsFragment fragment = new TrackRequestsFragment();
        Bundle args = new Bundle();
        args.putLong("academyId", academyId);
        args.putBoolean("isAdmin", isAdmin);
        args.putSerializable("TrackRequestsFilter", filter);
        args.putString("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh fragment builds its model from the arguments, while a recreated one restores the
        // serialized model with its loaded requests, filter and flags intact.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            viewModel = new TrackRequestsViewModel();
            viewModel.setFilter((TrackRequestsFilter) args.getSerializable("TrackRequestsFilter"));
            viewModel.setAcademyId(args.getLong("academyId"));
            viewModel.setRequests(new ArrayList<>());
            viewModel.setHasMore(true);
            viewModel.setAdmin(args.getBoolean("isAdmin"));
            viewModel.setMode(args.getString("mode", "individual"));
        } else {
            viewModel = (TrackRequestsViewModel) savedInstanceState.getSerializable("viewModel");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.fragment_track_requests, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("viewModel", viewModel);
    }

    @Override
    public void onResume() {
        super.onResume();
        // For non-admins whose list was cleared on pause, this first redraw hides the spinner and
        // shows the empty text. fetchRequests then hides that text and loads from offset zero.
        if (!viewModel.isAdmin()) refreshList();

        if (viewModel.getRequests().size() == 0) fetchRequests();
        else refreshList();
    }

    /**
     * Holds all list state in one Serializable object so onSaveInstanceState can store it whole.
     * requests is a raw List filled from page.requests, and initViews reads the requests and
     * academyId fields directly.
     */
    static class TrackRequestsViewModel implements Serializable {
        private boolean hasMore, admin;
        private long academyId;
        private List requests;
        private TrackRequestsFilter filter;
        private String mode;

        void setAcademyId(long academyId) {
            this.academyId = academyId;
        }

        void setRequests(List requests) {
            this.requests = requests;
        }

        public void setAdmin(boolean admin) {
            this.admin = admin;
        }

        void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
        }

        void setFilter(TrackRequestsFilter filter) {
            this.filter = filter;
        }

        public boolean isAdmin() {
            return admin;
        }

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        List getRequests() {
            return requests;
        }

        TrackRequestsFilter getFilter() {
            return filter;
        }

        boolean hasMore() {
            return hasMore;
        }

        long getAcademyId() {
            return academyId;
        }
    }

    @Override
    public void onLoadMore() {
        fetchRequests();
    }
}

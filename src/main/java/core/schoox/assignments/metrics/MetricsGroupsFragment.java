/*
 * Shows a paged, searchable list of skill groups fetched from the server and opens a detail screen
 * for the tapped group. onCreateView wires the views and asks for the first page at offset 0.
 * Scrolling near the end asks for the next page, using the current item count as the offset. Typed
 * search text restarts the list at offset 0 after a one-second pause. Every reply goes through
 * handleResponse, while the adapter footer marks a page request in flight and hasMore stops paging
 * once the server reports no more.
 */
package core.schoox.assignments.metrics;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import model.MetricsGroupsRequest;
import model.MetricsGroupsResponse;
import model.GroupItem;

import java.util.ArrayList;

import org.json.JSONObject;

import app.resources2.ViewIds;
import resources.LayoutIds;

/**
 * Receives group taps from GroupedSkillAdapter through onGroupClicked, which casts the host
 * activity to Activity_SelectMetrics, so the fragment must be hosted by that activity.
 */
public class MetricsGroupsFragment extends BaseFragment implements GroupedSkillAdapter.OnGroupClickListener {

    private RecyclerView recyclerView;
    private GroupedSkillAdapter adapter;
    private RelativeLayout loadingLayout;
    private RelativeLayout emptyLayout;
    /**
     * Groups gathered across pages: the first page of each load replaces the list, and later pages
     * extend it before it is handed to the adapter.
     */
    private ArrayList groups;
    /**
     * Taken from the last response, and forced to false on a null or empty response so that
     * loadMore stops asking for pages.
     */
    private boolean hasMore;
    /**
     * Sent as the selectedMetrics extra when a group is opened; setSelectedMetrics swaps in the
     * caller's list by reference.
     */
    private ArrayList selectedMetrics = new ArrayList();
    private Handler handler;
    /**
     * The search text last sent to the server; later pages reuse it so that appended groups match
     * the list already shown.
     */
    private String searchText = "";
    /**
     * Deadline for the debounced search: each qualifying keystroke moves it one second ahead, and
     * a delayed search runs only once the deadline has passed.
     */
    private long lastSearchTime;
    /**
     * Creates the fragment with an empty arguments bundle; the fragment reads no arguments.
     */
    public static MetricsGroupsFragment newInstance() {
        MetricsGroupsFragment frag = new MetricsGroupsFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.fragmentMetricsGroups, null);
        initViews(view);
        // Must follow initViews, because setLoading and handleResponse use the views that
        // initViews looks up; the first page shows the full-screen loader.
        requestGroups(0, searchText, true);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initViews(View v) {
        loadingLayout = v.findViewById(ViewIds.loadingView);
        emptyLayout = v.findViewById(ViewIds.emptyView);

        TextView emptyLabel = v.findViewById(ViewIds.emptyText);
        emptyLabel.setText(AppUtils.translate("No skill groups to show"));

        TextView  txtInfo2 = v.findViewById(ViewIds.headerText);
        txtInfo2.setText(AppUtils.translate("Select group of skills or a subset of skills from more groups"));

        adapter = new GroupedSkillAdapter( this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = v.findViewById(ViewIds.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Load the next page once the list is scrolled close to its end
                int pos = layoutManager.getItemCount();
                // With 20 items and the last visible row at position 15, 20 <= 15 + 5 holds, so
                // offset 20 is requested. The footer check keeps a second request from starting
                // while one is pending.
                if (pos <= layoutManager.findLastVisibleItemPosition() + 5 && !adapter.isFooterVisible()) {

                    loadMore(pos);
                }
            }
        });
        handler = new Handler();
        EditText etSearch = v.findViewById(ViewIds.searchInput);
        etSearch.setHint(AppUtils.translate("Search"));
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Lengths 1 to 3 post nothing, so short fragments never search. Clearing the box
                // (length 0) does search, which reloads the list with an empty search text.
                if (adapter != null && (s.length() > 3 || s.length() == 0) ) {
                    lastSearchTime = System.currentTimeMillis() + 1000;

                    // Search only when no further typing happened within the delay
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Keystrokes at t=0 and t=400 ms set deadlines of 1000 and 1400. The
                            // first runnable fires at 1000 and is skipped; the second fires at
                            // 1400 and searches with its own text.
                            if (System.currentTimeMillis() >= lastSearchTime) {
                                searchText = s.toString();
                                search(searchText);
                            }
                        }
                    }, 1000);
                }
            }
        });
    }

    private void loadMore(int pos) {
        // The visible footer works as the in-flight flag: showing it before the request stops
        // later scroll events from starting duplicate page loads.
        if (!adapter.isFooterVisible() && hasMore) {
            adapter.setFooterVisible(true);
            adapter.notifyDataSetChanged();
            requestGroups(pos, searchText, false);
        }
    }

    /**
     * Redraws the list only once the view exists; before onCreateView it does nothing.
     */
    public void refreshAdapter() {
        RecyclerView rv = recyclerView;
        if (rv != null && rv.getAdapter() != null) {
            GroupedSkillAdapter adapter = (GroupedSkillAdapter) rv.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }
    private void search(String txt) {
        requestGroups(0, txt, true);
    }
    /**
     * Only onSuccess updates the list. On error the loading view and the footer are reset and an
     * error message is shown, so paging can continue.
     */
    private void requestGroups(final int pos, String search, final boolean loading) {
        // The full-screen loader is shown only for a first page or a search; paging shows only the
        // footer.
        setLoading(loading);
        MetricsGroupsRequest request = new MetricsGroupsRequest(Application_Schoox.getInstance().getSettings().getBaseUrl(),  search, pos, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                MetricsGroupsResponse groupsResponse = MetricsGroupsResponse.fromJson(response);
                handleResponse(groupsResponse, pos);
            }

            @Override
            public void onError(String error) {
                setLoading(false);
                adapter.setFooterVisible(false);
                adapter.notifyDataSetChanged();
                AppUtils.showErrorMessage(getActivity());
            }

            @Override
            public void onFinish() {

            }
        });

        request.execute();
    }

    public void setSelectedMetrics(ArrayList metrics) {
        selectedMetrics = metrics;
    }

    private void setLoading(boolean load) {
        loadingLayout.setVisibility(load ? View.VISIBLE : View.GONE);
    }

    /**
     * Offset 0 replaces the stored groups, and any other offset appends to them.
     */
    private void handleResponse(MetricsGroupsResponse groupsResponse, int pos) {
        setLoading(false);
        // A null reply ends paging. On the first page it switches to the empty view; on a later
        // page the rows already shown stay.
        if (groupsResponse == null) {
            AppUtils.showErrorMessage(getActivity());
            hasMore = false;
            if (pos == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            hasMore = groupsResponse.isHasMore();
            // An empty page also ends paging. On a later page only the footer is hidden, and the
            // rows already shown stay.
            if (groupsResponse.getGroups() == null || groupsResponse.getGroups().isEmpty()) {
                hasMore = false;
                if (pos == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    adapter.setFooterVisible(false);
                    adapter.notifyDataSetChanged();
                }
            } else {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // Hiding the footer before setItems lets loadMore request the next page on a later
                // scroll.
                adapter.setFooterVisible(false);
                if (pos == 0) {
                    groups = groupsResponse.getGroups();
                } else {
                    groups.addAll(groupsResponse.getGroups());
                }
                adapter.setItems(groups);
            }
        }
    }

    @Override
    public void onGroupClicked(model.GroupItem group) {

        Intent i = new Intent(getActivity(), Activity_GroupedSingleMetrics.class);
        Bundle b = new Bundle();
        // The group id, the group name and the current selection travel as extras. The result
        // comes back through the host activity's assignLauncher, not through this fragment.
        b.putSerializable("groupId", group.getGroupId());
        b.putSerializable("groupName", group.getName());
        b.putSerializable("selectedMetrics", selectedMetrics);

        i.putExtras(b);
        Activity_SelectMetrics a = ((Activity_SelectMetrics) getActivity());
        a.assignLauncher.launch(i);

    }
}

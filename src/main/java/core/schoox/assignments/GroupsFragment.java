/*
 * Shows a paged, selectable list of groups and fetches its own pages through GroupsPageRequest.
 * Each request sends the academy id from the application session and a content id from the
 * arguments. The first page is requested as soon as the view is built, and later pages when
 * scrolling nears the end, with the adapter footer marking a request in flight. Each successful
 * page updates groups, the "hasMore" flag and the visible list or empty view. Added and removed
 * groups change the selected list, which is reported whole to the GroupListener.
 */
package core.schoox.assignments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.academy.tasks.AssignmentViewModel;
import app.academy.tasks.GroupsPageRequest;
import app.resources2.Academy;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.groups.Group;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupsFragment extends BaseFragment implements GroupMemberAdapter.GroupMemberListener {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private GroupMemberAdapter adapter;
    private AssignmentViewModel viewModel;
    private GroupListener listener;
    /**
     * Every group loaded so far; replaced when a page with offset 0 succeeds.
     */
    private ArrayList<Group> groups = new ArrayList<>();
    private TextView emptyMessage;
    private LinearLayout emptyLayout;
    private ArrayList<Group> selected = new ArrayList<>();
    private String action, type;
    private boolean hasMore=false;
    /**
     * Read once when the fragment object is constructed; its id is sent as the academy id with
     * every request.
     */
    private Academy userSession = Application_Schoox.getInstance().getAcademy();
    /**
     * Comes from the arguments or the saved state; Bundle.getLong gives 0 when the key is absent.
     */
    private long contentId;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        viewModel = new ViewModelProvider(requireActivity()).get(AssignmentViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.fragmentGroups,null);
        // Restores the same values that onSaveInstanceState writes, selection included.
        if (savedInstanceState!=null){
            action=savedInstanceState.getString("action");
            type=savedInstanceState.getString("type");
            selected=(ArrayList<Group>)savedInstanceState.getSerializable("selected");
            contentId=savedInstanceState.getLong("contentId");
        }else {
            action=getArguments().getString("action");
            type=getArguments().getString("type");
            contentId=getArguments().getLong("contentId");
        }
        initViews(v);
        // Runs on every view creation, recreation included; offset 0 makes onSuccess replace
        // groups instead of appending to them.
        loadGroups(0,userSession.getId(), contentId);
        return v;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        outState.putSerializable("selected", selected);
        outState.putString("action",action);
        outState.putString("type",type);
        outState.putLong("contentId",contentId);

        super.onSaveInstanceState(outState);
    }

    private void initViews(View v){
        progressBar = v.findViewById(ViewIds.progressBar);
        emptyLayout = v.findViewById(ViewIds.groupsEmptyLayout);
        emptyMessage = v.findViewById(ViewIds.groupsEmptyText);
        emptyMessage.setText(AppUtils.translate("No groups to show"));
        recyclerView = v.findViewById(ViewIds.recyclerView);
        // Built after action and type are set; this fragment receives the add and remove events.
        adapter = new GroupMemberAdapter(this, action, type);
        recyclerView.setAdapter(adapter);
        // One-column grid whose span lookup returns 1 for every position.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                boolean isFooter = adapter.isFooterVisible() && position == adapter.getItemCount() - 1;
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int itemCount, lastVisiblePosition;
                itemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // Five positions of lookahead. With 30 items, a last visible position of 25 gives
                // 30 <= 30 and loads more.
                lastVisiblePosition+=5;
                // Loads the next page when close to the end and no page is loading
                if (hasMore && itemCount <= lastVisiblePosition) {
                    // The footer marks a request in flight. It is cleared in onSuccess and in
                    // onError, so a failed page can be requested again.
                    if (!adapter.isFooterVisible()) {
                        adapter.setFooterVisible(true);
                        // The offset passed is the layout manager's item count, not the size of
                        // groups.
                        loadGroups(itemCount, userSession.getId(), contentId);
                    }
                }
            }
        });

    }

    private void loadGroups(int offset,long academyId,long  contentId) {
        // The listener captures offset, which is how onSuccess decides between replacing and
        // appending.
        GroupsPageRequest request = new GroupsPageRequest(offset, academyId, contentId, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String errorMsg) {
                // A request error hides the list and shows the empty text only when no groups
                // were loaded yet.
                adapter.setFooterVisible(false);
                // Redraws so the footer row disappears.
                adapter.notifyDataSetChanged();
                if (groups.isEmpty()) {
                    recyclerView.setVisibility(View.INVISIBLE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyMessage.setText(AppUtils.translate("No groups to show"));
                }
            }

            @Override
            public void onStart() {
                // The progress bar is shown on onStart and hidden on onFinish, bracketing the
                // request.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(JSONObject output) {
                // The response is turned back into text for the parser and for reading hasMore.
                String  primary = String.valueOf(output);

                // A first page replaces groups and a later page is appended to it, so the adapter
                // gets every group loaded so far.
                if (offset == 0) {
                    groups = ApiJsonParser.parseGroups(primary);
                } else {
                    groups.addAll(ApiJsonParser.parseGroups(primary));
                }
                adapter.setFooterVisible(false);
                // When nothing has loaded, the adapter is not given items and the empty layout
                // keeps its current text.
                if (groups.isEmpty()) {

                    recyclerView.setVisibility(View.INVISIBLE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }else {
                    adapter.setItems(groups,selected);
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.INVISIBLE);
                }
                try {
                    JSONObject jsonObject=new JSONObject(primary);
                    // A missing key sets false and stops paging; a parse failure leaves the
                    // previous value.
                    hasMore=jsonObject.optBoolean("hasMore",false);
                } catch (JSONException ex) {
                    AppUtils.logError(ex);
                }
            }
        });
        // Starts the request; the callbacks above run later and update the views.
        request.execute();
    }

    /**
     * The listener is stored on the instance, while action, type and contentId travel in the
     * arguments bundle.
     */
    public static GroupsFragment newInstance(String action, String type,long contentId, GroupListener listener) {
        GroupsFragment  groupFragment =new GroupsFragment();
        groupFragment.listener=listener;

        Bundle bundle = new Bundle();
        bundle.putString("action",action);
        bundle.putString("type",type);
        bundle.putLong("contentId",contentId);

        groupFragment.setArguments(bundle);
        return groupFragment;
    }

    @Override
    public void onMemberRemoved(Group group) {
        // Groups are matched by the id from getGroupData; only the first match is removed and
        // reported.
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).getGroupData().getGroupId() == group.getGroupData().getGroupId()) {
                selected.remove(i);
                listener.onSelectionChanged(selected);
                return;
            }
        }
    }

    @Override
    public void onMemberAdded(Group group) {
        // Added without a duplicate check; the listener gets the same list instance each time.
        selected.add(group);
        listener.onSelectionChanged(selected);
    }

    /**
     * Implemented by the host, which receives the whole current selection after each change.
     */
    public interface GroupListener{
        void onSelectionChanged(ArrayList<Group>  groups);
    }
}

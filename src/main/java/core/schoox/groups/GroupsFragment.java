/*
 * Lists the groups of an academy, or personal groups when academyId is not positive, with search,
 * server-side filters, suggestion chips and endless paging. Startup runs in order:
 * onActivityCreated requests filter definitions, onFiltersLoaded stores the selection and starts
 * the first GroupsListTask, and pages come back through onGroupsRefreshed or onGroupsUpdated,
 * which grow the shared groups list and the offset. Search, filter changes and category selection
 * reset the offset to 0, clear the list and fetch again. Local broadcasts from other screens add,
 * update, remove or recount groups in place without a refetch.
 */
package core.schoox.groups;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.catalog.Category;
import app.catalog.LibraryFile;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.LoadMoreListView;
import app.filter.FetchFiltersTask;
import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.FilterState;
import app.filter.FiltersLoadListener;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.ArrayList;

public class GroupsFragment extends BaseFragment implements GroupsListCallbacks, LoadMoreListView.OnLoadMoreListener, GroupsAdapter.GroupClickListener, SortFilterDialog.ActionListener, FiltersLoadListener {
    private int academyId;
    private EditText searchField;
    private String searchQuery = "";
    private Button emptyButton;
    private FloatingActionButton createButton;
    private RecyclerView groupsView;
    private ProgressBar progressBar;
    /**
     * Paging position sent with each list request; set back to 0 whenever the list restarts, set
     * to the first page's size in onGroupsRefreshed and increased by each later page in
     * onGroupsUpdated.
     */
    private int offset;
    private GroupsAdapter groupsAdapter;
    /**
     * Backing list handed to groupsAdapter at construction and changed in place by the broadcast
     * receivers, the paging callbacks and resetGroupList.
     */
    private ArrayList<Group> groups = new ArrayList<>();
    /**
     * Whether another page may exist; onLoadMore checks it before fetching.
     */
    private boolean hasMore;
    /**
     * When true, onFiltersLoaded forces the type_id filter value to "1".
     */
    private boolean openMyGroups = false;

    private RelativeLayout suggestionsContainer;
    private LinearLayout suggestionsHeader;
    private RecyclerView suggestionsView;
    private SortIconAdapter suggestionAdapter;
    /**
     * Chips shown above the list: the selected filter options, with the academy name prepended
     * when one is known; rebuilt by loadSuggestions and drawn by setupSuggestions.
     */
    private ArrayList suggestedItems;
    /**
     * Filter definitions from the server; handed to the filter dialog and saved across recreation.
     */
    private ArrayList filteredGroups = new ArrayList<>();
    /**
     * Current filter selection; its values map goes with every list request, so fetchGroups needs
     * it set, which both branches of onFiltersLoaded do.
     */
    private FilterSelection filterValues;
    private ImageView filterIcon;
    private Category academyInfo;
    /**
     * Debounces search input; created in onResume and cleared in onPause.
     */
    private Handler searchHandler;

    /**
     * Packs academyId and openMyGroups into the arguments that onCreate reads back; a non-positive
     * academyId makes onActivityCreated request the personal filter set.
     */
    public static GroupsFragment newInstance(int academyId, boolean openMyGroups) {
        GroupsFragment fragment = new GroupsFragment();
        Bundle args = new Bundle();
        args.putInt("academyId", academyId);
        args.putBoolean("openMyGroups", openMyGroups);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Puts a group created elsewhere at the top of the list and shows the list even if the empty
     * state was showing; the offset is left unchanged by this insertion.
     */
    private BroadcastReceiver newGroupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Group newGroup = (Group) intent.getSerializableExtra("newGroup");
            groups.add(0, newGroup);
            groupsAdapter.setGroups(groups);
            emptyButton.setVisibility(View.GONE);
            groupsView.setVisibility(View.VISIBLE);
        }
    };
    private BroadcastReceiver memberNumberReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Integer.MIN_VALUE marks a missing groupId, so only broadcasts carrying an id update
            // a count; a missing size defaults to 0.
            int groupId = intent.getIntExtra("groupId", Integer.MIN_VALUE);
            int members = intent.getIntExtra("size", 0);

            if (groupsAdapter!=null && groupId != Integer.MIN_VALUE)
                groupsAdapter.updateMemberCount(groupId, members);

        }
    };
    private BroadcastReceiver deleteGroupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing groupId defaults to 0 and then matches no listed group unless one has id
            // 0.
            int groupId = intent.getIntExtra("groupId", 0);
            removeGroupById(groupId);
        }
    };
    private BroadcastReceiver leftGroupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Leaving a group removes it from the list only while the type_id filter is "1", the
            // value openMyGroups forces; under any other filter the group stays listed.
            if (filterValues != null && filterValues.getValues() != null && "1".equalsIgnoreCase(filterValues.getValues().get("type_id"))) {
                int groupId = intent.getIntExtra("groupId", 0);
                removeGroupById(groupId);
            }
        }
    };

    private BroadcastReceiver updateGroupReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // This receiver is registered in onAttach for both "updateGroup" and
                    // "deleteGroup", so every other action is handled as a removal by groupId;
                    // deleteGroupReceiver also hears deleteGroup, and whichever runs second finds
                    // nothing left to remove.
                    if (intent.getAction().equals("updateGroup")) {
                        core.schoox.groups.Category changedGroupInfo =
                                (core.schoox.groups.Category) intent.getSerializableExtra("groupData");
                        if (changedGroupInfo != null) {
                            // Every listed group whose id matches receives the new data, then the
                            // whole list is handed to the adapter again.
                            for (Group group : groups) {
                                if (group != null && group.getGroupData().getGroupId() ==
                                        changedGroupInfo.getGroupId()) {
                                    group.setGroupData(changedGroupInfo);
                                }
                            }
                            groupsAdapter.setGroups(groups);
                        }
                    }
                    else{
                        // -1 marks a broadcast without a group id.
                        int resultGroupId = intent.getIntExtra("groupId", -1);
                        if (resultGroupId != -1){
                            removeGroupFromList(resultGroupId);
                        }
                    }
                }
            };

    /**
     * Called from onResume right after searchHandler is recreated, because the watcher posts its
     * delayed search to that handler.
     */
    private void addSearchWatcher() {
        searchField.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable editableText) {
                        // Each keystroke drops the pending search, so only text left unchanged for
                        // two seconds is searched.
                        searchHandler.removeCallbacksAndMessages(null);
                        int textLength = editableText.length();
                        // Search only for cleared text or more than three characters, after a pause in typing
                        if (textLength > 3 || textLength == 0) {
                            searchQuery = editableText.toString().trim();
                            searchHandler.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs on the main thread after 2000 ms and restarts
                                            // paging from the first item with the new query.
                                            offset = 0;
                                            resetGroupList();
                                            fetchGroups();
                                        }
                                    },
                                    2000);
                        }
                    }
                });
    }

    /**
     * Empties the shared list in place and shows the progress bar while a fresh first page is
     * requested.
     */
    private void resetGroupList() {
        groups.clear();
        groupsAdapter.setGroups(groups);
        groupsAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Removes only the first group with the given id and switches to the empty button when the
     * list becomes empty; an id not in the list changes nothing.
     */
    private void removeGroupById(int groupId) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getGroupData().getGroupId() == groupId) {
                groups.remove(i);
                groupsAdapter.setGroups(groups);
                if (groups.size() == 0) {
                    emptyButton.setVisibility(View.VISIBLE);
                    groupsView.setVisibility(View.GONE);
                }
                return;
            }
        }
    }

    /**
     * Requests the page at the current offset with the current search text and filter values,
     * passing this fragment as the result callback; the suggestion strip is redrawn first so it
     * matches the filters of this request.
     */
    private void fetchGroups() {
        setupSuggestions();
        emptyButton.setVisibility(View.GONE);
        new GroupsListTask(
                getActivity(),
                this,
                academyId,
                offset,
                getLibraryCategoryCount(),
                searchQuery,
                filterValues.getValues())
                .execute();
    }

    /**
     * Finds the first group with the id, then removes it and shows the empty button if nothing
     * remains; an unknown id leaves everything as it was.
     */
    private void removeGroupFromList(int resultGroupId){
        int groupIndex = -1;
        for (int i = 0; i < groups.size(); i++){
            if (resultGroupId == groups.get(i).getGroupData().getGroupId()){
                groupIndex = i;
                break;
            }
        }

        if (groupIndex != -1){
            groups.remove(groupIndex);
            groupsAdapter.setGroups(groups);
            if (groups.size() == 0) {
                groupsView.setVisibility(View.GONE);
                emptyButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows a horizontal strip with a new adapter each time there are suggestions, or hides the
     * strip and its header when there are none or the list is null.
     */
    private void setupSuggestions() {
        if (suggestedItems != null && !suggestedItems.isEmpty()) {
            suggestionsView.setVisibility(View.VISIBLE);
            suggestionsHeader.setVisibility(View.VISIBLE);
            suggestionAdapter = new SortIconAdapter();
            LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL,false);
            suggestionsView.setNestedScrollingEnabled(false);
            suggestionsView.setLayoutManager(manager);
            suggestionsView.setAdapter(suggestionAdapter);
            suggestionAdapter.setItems(suggestedItems);
        }
        else{
            suggestionsView.setVisibility(View.GONE);
            suggestionsHeader.setVisibility(View.GONE);
        }
    }

    private void loadSuggestions() {
        // Rebuilds the chips from the selected filter values against the definitions; the academy
        // chip is added only when academyInfo has a non-empty name and a non-zero id.
        suggestedItems = FilterGroup.collectSelected(filterValues.getValues(), filteredGroups);
        if (academyInfo == null || AppUtils.nullIfEmpty(academyInfo.getName()) == null || academyInfo.getId() == 0)
            return;

        // The selected academy is shown as the first suggestion
        FilterOption option = new FilterOption();
        option.setName(academyInfo.getName());
        suggestedItems.add(0,option);


    }

    @Override
    public void onFiltersLoaded(String response) {
        // On success, stores the definitions and selection, applies openMyGroups, rebuilds the
        // suggestions and requests the first page from offset 0.
        FilterState filterState = FilterState.parseForSelection(response);
        if (filterState != null){
            filterIcon.setClickable(true);
            filteredGroups = filterState.getItems();
            // A missing selection falls back to a new FilterSelection, so filterValues is not left
            // null here.
            this.filterValues = filterState.getValues() != null ? filterState.getValues() : new FilterSelection();
            if (openMyGroups) {
                // Overrides whatever type_id the server preselected with "1" when the fragment was
                // opened with openMyGroups.
                filterValues.getValues().remove("type_id");
                filterValues.getValues().put("type_id", "1");
            }
            loadSuggestions();
            offset = 0;
            fetchGroups();
        }
        else {
            AppUtils.showGenericError(getActivity());
            // On failure, an empty selection is still set and the filter icon is disabled, and no
            // list request is made, so only the empty button shows.
            filterValues = new FilterSelection();
            filterIcon.setClickable(false);
            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCategorySelected(LibraryFile file, Category c, int tabPosition) {
        super.onCategorySelected(file, c, tabPosition);
        this.academyInfo = c;
        loadSuggestions();
        offset = 0;
        resetGroupList();
        fetchGroups();
    }

    /**
     * Handles a first page. A null page ends paging and shows the empty button. A non-empty page
     * is appended and sets offset to its size, so 20 groups give offset 20 with hasMore true and
     * the next scroll asks from 20. An empty page ends paging.
     */
    @Override
    public void onGroupsRefreshed(ArrayList newGroups) {
        progressBar.setVisibility(View.GONE);

        if (newGroups == null) {
            setHasMore(false);
            emptyButton.setVisibility(View.VISIBLE);
            return;
        }

        if (newGroups.size() > 0) {
            setHasMore(true);
            groups.addAll(newGroups);
            groupsAdapter.setGroups(newGroups);
            groupsView.setVisibility(View.VISIBLE);
            emptyButton.setVisibility(View.GONE);
            offset = newGroups.size();
        }
        else{
            setHasMore(false);
            emptyButton.setVisibility(View.VISIBLE);
        }

        // The adapter's load-more trigger is resumed only while more pages may exist.
        if (groupsAdapter != null)
            if (hasMore) groupsAdapter.resume();
            else groupsAdapter.disableLoadMore();
    }

    @Override
    public void onGroupClick(Group group) {
        Intent intent = new Intent(getActivity(), Activity_GroupCard.class);
        intent.putExtra("group", group);
        intent.putExtra("acadId", academyId);
        startActivity(intent);
    }

    @Override
    public void onLoadingChanged(boolean showCreateButton) {
        if (showCreateButton) createButton.setVisibility(View.VISIBLE);
        else createButton.setVisibility(View.GONE);
    }

    /**
     * Handles later pages: a null page stops paging; otherwise offset grows by the page size, so
     * offset 20 plus 20 items gives 40 with paging still on, while an empty page leaves 20 and
     * disables load-more.
     */
    @Override
    public void onGroupsUpdated(ArrayList page) {
        if (page == null) setHasMore(false);
        else if (groupsAdapter != null) {
            setHasMore(page.size() != 0);
            offset += page.size();
            groups.addAll(page);
            groupsAdapter.resume();
            groupsAdapter.setGroups(groups);
            if (!hasMore)
                groupsAdapter.disableLoadMore();
        }
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public void onFiltersApplied(FilterSelection filterValues, ArrayList list) {
        // Marks the filter icon as selected and reloads from offset 0 with the new selection and
        // rebuilt suggestions.
        this.filterValues = filterValues;
        filterIcon.setSelected(true);
        offset = 0;
        loadSuggestions();
        resetGroupList();
        fetchGroups();
    }

    @Override
    public String getScreenName() {
        // Guest users report an empty screen name.
        return Application_Schoox.getInstance() != null && Application_Schoox.getInstance().getUser().isGuest() ? "" : "groups";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Filter definitions are requested under "groupsList" for a positive academyId and
        // "groupsPersonal" otherwise; the answer arrives in onFiltersLoaded, which starts the
        // list.
        new FetchFiltersTask(academyId > 0 ? "groupsList" : "groupsPersonal", GroupsFragment.this, "", "").execute();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // updateGroupReceiver is registered here, while the other four receivers are registered in
        // onCreateView; onDetach unregisters all five.
        IntentFilter intFilt = new IntentFilter();
        intFilt.addAction("updateGroup");
        intFilt.addAction("deleteGroup");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateGroupReceiver, intFilt);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            academyId = getArguments().getInt("academyId");
            openMyGroups = getArguments().getBoolean("openMyGroups");
        }
        // The search text survives recreation. Paging restarts at offset 0 once the filters load.
        // Filter state is restored in onCreateView.
        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString("search", "");
            offset = savedInstanceState.getInt("offset", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.groupsFragment, null);
        progressBar = view.findViewById(ViewIds.progressBar);
        emptyButton = view.findViewById(ViewIds.emptyButton);
        emptyButton.setText(AppUtils.translate("No groups to show"));
        createButton = view.findViewById(ViewIds.createButton);
        createButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        emptyButton.setVisibility(View.GONE);
        // Opens the edit screen in create mode.
        createButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Application_Schoox.getInstance().getUser();

                        Intent newGroup = new Intent(getActivity(), Activity_EditGroup.class);
                        newGroup.putExtra("isCreate", true);
                        startActivity(newGroup);
                    }
                });

        // These receivers are registered each time the view is created and are removed only in
        // onDetach.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newGroupReceiver, new IntentFilter("newGroup"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deleteGroupReceiver, new IntentFilter("deleteGroup"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(leftGroupReceiver, new IntentFilter("leftGroup"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(memberNumberReceiver, new IntentFilter("updateMemberNumber"));

        searchField = view.findViewById(ViewIds.searchField);
        searchField.setHint(AppUtils.translate("Search"));
        searchField.setTypeface(AppUtils.typeface);

        groupsView = view.findViewById(ViewIds.groupsList);
        groupsView.setLayoutManager(new LinearLayoutManager(getContext()));
        groupsView.setHasFixedSize(false);
        groupsView.setVisibility(View.GONE);
        // The adapter is built around the same groups list object that the rest of the fragment
        // changes in place.
        groupsAdapter = new GroupsAdapter(groupsView, groups, this, getActivity(), GroupsFragment.this);
        groupsView.setAdapter(groupsAdapter);
        // Restored filter state lets the filter dialog open before a new filter response arrives;
        // onFiltersLoaded replaces both values once it does.
        if (savedInstanceState != null) {
            filteredGroups = (ArrayList) savedInstanceState.getSerializable("filteringSortingList");
            filterValues = (FilterSelection) savedInstanceState.getSerializable("preSetValuesGoals");
        }


        suggestionsHeader = view.findViewById(ViewIds.suggestionsHeader);
        suggestionsView = view.findViewById(ViewIds.suggestionsList);
        suggestionsContainer = view.findViewById(ViewIds.suggestionsContainer);

        filterIcon = view.findViewById(ViewIds.filterIcon);
        boolean canFilter = Application_Schoox.getInstance().getUser().canUseFilters();
        AppUtils.setupFilterIcon(filterIcon, canFilter);
        filterIcon.setVisibility(View.VISIBLE);
        if (filterIcon != null) {
            filterIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is offered only once both the selection and the definitions
                    // exist, which is never the case after a failed filter load followed by no
                    // saved state.
                    if (filterValues != null && filteredGroups != null) {
                        SortFilterDialog dialog = SortFilterDialog.newInstance(filterValues.copy(), new ArrayList(filteredGroups), "", "", "");
                        showDialog(dialog);
                    }
                }
            });
        }
        // academyInfo supplies the academy chip that loadSuggestions prepends.
        academyInfo = getLibraryCategory();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateGroupReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(memberNumberReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newGroupReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deleteGroupReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(leftGroupReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a pending debounced search so it cannot fire while the fragment is paused.
        searchHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh handler and text watcher are installed on each resume.
        searchHandler = new Handler();
        addSearchWatcher();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreate and onCreateView.
        outState.putString("search", searchQuery);
        outState.putInt("offset", offset);
        outState.putSerializable("filteringSortingList", filteredGroups);
        outState.putSerializable("preSetValuesGoals", filterValues);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLoadMore() {
        if (hasMore) fetchGroups();
        else groupsAdapter.disableLoadMore();
    }
}

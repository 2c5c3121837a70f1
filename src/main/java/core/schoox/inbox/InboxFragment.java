/*
 * Shows one message list (chosen by the action string, such as inbox or archived) for an academy,
 * loaded a page at a time from the API, with a date sort that can be switched between ascending
 * and descending. When the view is created, it reads its arguments, builds the views and the
 * default sort, then calls refresh, which loads the list from offset zero. Further pages load as
 * the user scrolls near the end. Row actions (open, archive, delete, mark read, report) are sent
 * to the server and then applied to the local list in place. The message list and the adapter's
 * select-mode flag are shared by the loading, scrolling and action paths.
 */
package core.schoox.inbox;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.result.contract.ActivityResultContracts;

import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.OptionItem;

import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.FilterState;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;

import app.autoresponse.Message2;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class InboxFragment extends BaseFragment
        implements MessageListAdapter.MessageActionListener,
        SortFilterDialog.ActionListener,
        ActionSheetFragment.ActionCallback {

    /**
     * Set in onAttach and used for drawables and the divider, so the view setup must run after
     * attach.
     */
    private Context              context;
    private View                 rootView;
    private RelativeLayout       emptyLayout;
    private RecyclerView         recyclerView;
    private Button               emptyButton;
    private ProgressBar          progressBar;
    private ImageView            sortIcon;
    private ImageView            filterButton;
    private TextView             emptyText;

    /**
     * Both values come from the arguments or the saved state in onCreateView, and they are written
     * back in onSaveInstanceState under the same keys.
     */
    private long   academyId;
    private String action;
    private MessageListAdapter   adapter;
    /**
     * Holds the rows in display order and is handed to the adapter when the first page arrives.
     * Appends and removals here are followed by notifyDataSetChanged so the rows match.
     */
    private ArrayList            messages;
    /**
     * Set to true by refresh and cleared only when a later page comes back empty, which stops the
     * scroll listener from asking for more.
     */
    private boolean              hasMore;
    private SortIconAdapter      filterManager;
    private ArrayList            filters        = new ArrayList<>();
    /**
     * The current sort choice, whose values map holds "sort" (ASC or DESC) and "sortBy". loadPage
     * and updateSortIcon both read it.
     */
    private FilterSelection      query;
    private ArrayList            activeFilters  = new ArrayList<>();
    /**
     * The adapter position recorded by onItemAction and read back later by onActionSelected,
     * possibly after an action sheet, to find the message id.
     */
    private int selectedIndex;

    /**
     * Opens a single thread for a result. Only result code 100 reloads the list from the start;
     * any other code keeps the current rows and scroll position.
     */
    androidx.activity.result.ActivityResultLauncher threadLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new androidx.activity.result.ActivityResultCallback() {
                        @Override public void onActivityResult(Object o) { onResult((ActivityResult)o); }
                        public void onResult(ActivityResult result) {
                            if (result.getResultCode() == 100) refresh();
                        }
                    });

    // -------------------------------------------------------
    // Query handling
    // -------------------------------------------------------

    /** Load a page of messages from the API */
    private void loadPage(final int index) {
        // The index passed in is an item offset, not a page number: refresh passes 0 and the
        // scroll listener passes the number of items already loaded. The sort direction is read
        // from the query each time, so a new sort applies to the next load.
        new MessagesTask(action, index, academyId,
                query.getValues().get("sort"),
                new ApiService.ApiTaskListener() {
                    @Override public void onStart() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    @Override public void onFinish() {
                        progressBar.setVisibility(View.GONE);
                    }
                    @Override public void onError(String err) {
                        // The empty state is shown only when nothing has loaded yet. A failed
                        // later page keeps the rows already on screen.
                        if (messages == null || messages.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            emptyButton.setVisibility(View.VISIBLE);
                        }
                        // Clearing select mode lets the scroll listener try the same page again on
                        // the next scroll.
                        if (adapter != null) adapter.setSelectMode(false);
                        AppUtils.showError(getActivity());
                    }
                    @Override public void onSuccess(JSONObject json) {
                        if (json != null) {
                            showMessages(json, index);
                        } else {
                            AppUtils.showError(getActivity());
                        }
                    }
                }).execute();
    }

    /**
     * Builds the only filter group, "Sorting", with two date options that differ only by ASC and
     * DESC. It selects DESC by default, so the first load shows the newest first.
     */
    private void initFilters() {
        FilterState     data            = new FilterState();
        ArrayList       groups          = new ArrayList<>();
        ArrayList       sortingOptions  = new ArrayList<>();
        FilterSelection data2           = new FilterSelection();
        FilterGroup     sortingGroup    = new FilterGroup();
        FilterOption    sortingOption1  = new FilterOption();
        FilterOption    sortingOption2  = new FilterOption();

        sortingGroup.setName("Sorting");
        sortingGroup.setId("sort");
        sortingGroup.setType("sorting");

        sortingOption1.setId("date");
        sortingOption1.setName(AppUtils.translate("Date"));
        sortingOption1.setType("date");
        sortingOption1.setSubTypeId("");
        sortingOption1.setOrder("ASC");
        sortingOptions.add(sortingOption1);

        sortingOption2.setId("date");
        sortingOption2.setName(AppUtils.translate("Date"));
        sortingOption2.setType("date");
        sortingOption2.setSubTypeId("");
        sortingOption2.setOrder("DESC");
        sortingOptions.add(sortingOption2);

        sortingGroup.setOptions(sortingOptions);
        groups.add(sortingGroup);
        data.setItems(groups);

        // The "sort" key in this map is what loadPage sends and what updateSortIcon checks, so it
        // must agree with setSort.
        HashMap items = new HashMap();
        items.put("sortBy", "date");
        items.put("sort", "DESC");
        data2.setSort("DESC");
        data2.setSortBy("date");
        data2.setValues(items);
        data.setValues(data2);

        filters = data.getItems();
        query = data.getValues();
        // Rebuilds the active-filter list from the new default selection and the sorting group.
        applyFilters();
    }

    private void setupFilterButton() {
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The dialog gets a copy of the query and a new list of filters, so edits made in
                // the dialog do not change this fragment until onFiltersApplied hands back a
                // selection.
                InboxFragment.this.showDialog(
                        SortFilterDialog.newInstance(
                                InboxFragment.this.query.copy(),
                                new ArrayList(filters),
                                "", "", ""));
            }
        });
    }

    // -------------------------------------------------------
    // View initialization
    // -------------------------------------------------------
    private void initViews() {
        emptyLayout  = rootView.findViewById(ViewIds.emptyLayout);
        recyclerView = rootView.findViewById(ViewIds.recyclerView);

        // The layout manager is declared final so the scroll listener below can ask it for the
        // item count and the last visible position.
        final LinearLayoutManager layoutManager =
                new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Divider between inbox rows
        androidx.recyclerview.widget.DividerItemDecoration dividerItemDecoration =
                new androidx.recyclerview.widget.DividerItemDecoration(context, layoutManager.getOrientation());
        Drawable divider = androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.divider);
        if (divider != null) dividerItemDecoration.setDrawable(divider);
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Pages ahead once the last visible row is within five of the end. For example,
                // with 20 items loaded and row 15 visible, 20 <= 15 + 5, so the page at offset 20
                // is requested. Select mode is set before the request and cleared when it ends, so
                // no second request starts while one is running.
                if (InboxFragment.this.hasMore) {
                    int visible = layoutManager.getItemCount();
                    if (visible <= layoutManager.findLastVisibleItemPosition() + 5
                            && !adapter.getSelectMode()) {
                        adapter.setSelectMode(true);
                        loadPage(visible);
                    }
                }
            }
        });

        emptyButton = rootView.findViewById(ViewIds.emptyButton);

        emptyButton.setVisibility(View.GONE);
        progressBar = rootView.findViewById(ViewIds.progressBar);
        sortIcon    = rootView.findViewById(ViewIds.sortIcon);
        filterButton= rootView.findViewById(ViewIds.filterButton);
        AppUtils.applyTint(filterButton, Application_Schoox.getInstance().getSettings().getAccentColor());
        emptyText   = rootView.findViewById(ViewIds.sortLabel);

        // The list starts hidden and becomes visible only when the first page brings at least one
        // message.
        ViewCompat.setNestedScrollingEnabled(recyclerView, true);
        recyclerView.setVisibility(View.GONE);
        emptyText.setText(AppUtils.translate("Date"));
        emptyButton.setText(AppUtils.translate("No Messages to show"));
    }

    /**
     * The arguments bundle carries academyId and action through recreation. The messages list made
     * here exists only on this instance, which is why onCreateView also checks it for null.
     */
    public static InboxFragment newInstance(final long academyId, String action) {
        final Bundle bundle = new Bundle();
        bundle.putLong("academyId", academyId);
        bundle.putString("action", action);
        final InboxFragment fragment = new InboxFragment();
        fragment.setArguments(bundle);
        fragment.messages = new ArrayList();
        return fragment;
    }

    /**
     * A null parse, or an empty first page, shows the empty state. Offset 0 replaces the list with
     * a new adapter. Later offsets either append rows or, when empty, set hasMore to false so
     * paging stops.
     */
    private void showMessages(JSONObject json, int index) {
        ArrayList parsed = Message2.listFromJson(json);
        if (parsed == null || (parsed.size() == 0 && index == 0)) {
            recyclerView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
            return;
        }
        if (index == 0) {
            messages = parsed;
            adapter = new MessageListAdapter(getActivity(), action, messages, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
        } else {
            if (parsed.size() > 0) {
                messages.addAll(parsed);
                adapter.notifyDataSetChanged();
            } else {
                hasMore = false;
            }
        }
        // Ends the loading guard that the scroll listener set, so the next scroll can request
        // another page.
        adapter.setSelectMode(false);
    }

    /**
     * Collects the options chosen in the query from the filter groups and builds a new
     * SortIconAdapter from them each time the selection changes.
     */
    private void applyFilters() {
        activeFilters = FilterGroup.collectSelected(query.getValues(), filters);
        filterManager = new SortIconAdapter();
        filterManager.setItems(activeFilters);
    }

    /**
     * Any value other than ASC, compared without case, shows the descending icon. A missing value
     * leaves the current icon as it is.
     */
    private void updateSortIcon() {
        String sortValue = query.getValues().get("sort");
        if (sortValue == null) return;
        if (sortValue.equalsIgnoreCase("ASC")) {
            sortIcon.setImageDrawable(
                    androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.sortAscending));
        } else {
            sortIcon.setImageDrawable(
                    androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.sortDescending));
        }
    }

    // -------------------------------------------------------
    // MessageActionListener
    // -------------------------------------------------------

    @Override
    public void onItemOpen(Message2 message) {
        // The read state is captured before the time is stamped below, so the thread screen
        // receives whether the message had already been read. The time is in seconds since the
        // epoch.
        boolean wasRead = message.getTimeRead() != 0L;
        message.setTimeRead(System.currentTimeMillis() / 1000L);

        Intent intent = new Intent(getActivity(), Activity_SingleThread.class);
        Bundle bundle = new Bundle();
        bundle.putInt("messageId",   message.getMessageId());
        bundle.putBoolean("read",    wasRead);
        bundle.putString("subject",    message.getSubject());
        bundle.putString("senderName", message.getSenderName());
        bundle.putString("action",     action);
        // canReply is a boxed Boolean, so it is added only when present and the thread screen
        // falls back to its own default otherwise.
        if (message.getCanReply() != null) {
            bundle.putBoolean("canReply", message.getCanReply());
        }
        intent.putExtras(bundle);
        threadLauncher.launch(intent);
    }

    @Override
    public void onItemAction(int index, String actionId) {
        // Stored first, because the action sheet reports its choice later through
        // onActionSelected, which has no index of its own.
        selectedIndex = index;
        // The delete action opens a menu instead of deleting. Archived lists get Unarchive and
        // Delete. Other lists get Archive and Delete, and only the inbox adds Report.
        if (actionId.equalsIgnoreCase("delete_message")) {
            ArrayList items = new ArrayList();
            if (action.equalsIgnoreCase("get_archived_messages")) {
                items.add(new OptionItem(AppUtils.translate("Unarchive"), "unarchive_message"));
                items.add(new OptionItem(AppUtils.translate("Delete"),    "delete_message"));
            } else {
                items.add(new OptionItem(AppUtils.translate("Archive"), "archive_message"));
                items.add(new OptionItem(AppUtils.translate("Delete"),  "delete_message"));
                if (action.equalsIgnoreCase("get_inbox")) {
                    items.add(new OptionItem(AppUtils.translate("Report"), "report"));
                }
            }
            showDialog(ActionSheetFragment.newInstance(items));
        } else {
            // Any other action id, such as mark_read, runs at once without a menu.
            onActionSelected(actionId, null, null);
        }
    }

    // -------------------------------------------------------
    // ActionSheetFragment.ActionCallback
    // -------------------------------------------------------

    @Override
    public void onActionSelected(String actionId, String label, Serializable data) {
        // The id is taken now from selectedIndex and captured by the listeners, so the result is
        // applied to the right message even if the list changes before the server replies.
        final int messageId = ((Message2) messages.get(selectedIndex)).getMessageId();
        switch (actionId) {
            case "unarchive_message":
            case "recover_message":
            case "archive_message":
            case "delete_message":
            case "mark_read":
            case "mark_unread":
                new MarkReadTask(actionId, messageId, new ApiService.ApiTaskListener() {
                    @Override public void onStart()  {}
                    @Override public void onFinish() {}
                    @Override public void onError(String err) {
                        AppUtils.showError(getActivity());
                    }
                    @Override public void onSuccess(JSONObject json) {
                        // A reply without a "success" key counts as a failure, and the local list
                        // is left unchanged.
                        if (json.has("success")) {
                            InboxFragment.this.applyActionResult(messageId, actionId);
                        } else {
                            AppUtils.showError(getActivity());
                        }
                    }
                }).execute();
                break;

            case "report":
                // Report sends two requests at once: one marks the message read and one files the
                // report. Only the report's success removes the message from the list.
                new MarkReadTask("mark_read", messageId, new ApiService.ApiTaskListener() {
                    @Override public void onStart()  {}
                    @Override public void onFinish() {}
                    @Override public void onError(String err) {
                        AppUtils.showError(getActivity());
                    }
                    @Override public void onSuccess(JSONObject json) {
                        if (json.has("error")) AppUtils.showError(getActivity());
                    }
                }).execute();
                new ReportTask(messageId, new ApiService.ApiTaskListener() {
                    @Override public void onStart()  {}
                    @Override public void onFinish() {}
                    @Override public void onError(String err) {
                        AppUtils.showError(getActivity());
                    }
                    @Override public void onSuccess(JSONObject json) {
                        InboxFragment.this.applyActionResult(messageId, "report");
                    }
                }).execute();
                break;

            default:
                AppUtils.log("Unknown action: " + actionId);
                break;
        }
    }

    /** Apply a completed action to the local list without a full re-fetch */
    public void applyActionResult(int messageId, String actionId) {
        // Each case finds the first message with the matching id. A missing id changes nothing
        // apart from the notify in the read cases.
        switch (actionId) {
            case "unarchive_message":
            case "recover_message":
            case "archive_message":
            case "report":
            case "delete_message":
                for (int i = 0; i < messages.size(); i++) {
                    if (((Message2) messages.get(i)).getMessageId() == messageId) {
                        messages.remove(i);
                        break;
                    }
                }
                // Removing the last row switches to the empty state instead of showing an empty
                // list.
                if (messages.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    emptyButton.setVisibility(View.VISIBLE);
                } else {
                    adapter.notifyDataSetChanged();
                }
                break;

            case "mark_read":
                for (int i = 0; i < messages.size(); i++) {
                    if (((Message2) messages.get(i)).getMessageId() == messageId) {
                        Message2 m = (Message2) messages.get(i);
                        // Uses the same seconds-based time stamp as onItemOpen, with read option 1
                        // for read and 0 for unread below.
                        m.setTimeRead(System.currentTimeMillis() / 1000L);
                        m.setReadOption(1);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                break;

            case "mark_unread":
                for (int i = 0; i < messages.size(); i++) {
                    if (((Message2) messages.get(i)).getMessageId() == messageId) {
                        Message2 m = (Message2) messages.get(i);
                        m.setTimeRead(0L);
                        m.setReadOption(0);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    // -------------------------------------------------------
    // SortFilterDialog.ActionListener
    // -------------------------------------------------------

    @Override
    public void onFiltersApplied(FilterSelection selection, ArrayList appliedFilters) {
        // Takes the dialog's selection as the new query, then rebuilds the active filters and the
        // icon, and reloads from offset 0 so the new sort order applies.
        query = selection;
        applyFilters();
        updateSortIcon();
        refresh();
    }

    // -------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The order below matters. initViews finds filterButton before setupFilterButton uses it.
        // initFilters sets the query before updateSortIcon and refresh read it.
        rootView = inflater.inflate(LayoutIds2.fragmentInbox, container, false);

        long tmpAcademyId;
        // Saved state comes first, then the arguments from newInstance. With neither, an empty
        // action and academy 0 are used.
        if (savedInstanceState != null) {
            action = savedInstanceState.getString("action");
            tmpAcademyId = savedInstanceState.getLong("academyId");
        } else {
            Bundle args = getArguments();
            if (args != null) {
                action = args.getString("action");
                tmpAcademyId = args.getLong("academyId");
            } else {
                action = "";
                tmpAcademyId = 0L;
            }
        }
        academyId = tmpAcademyId;

        initViews();
        setupFilterButton();
        initFilters();
        updateSortIcon();
        // A fragment recreated by the system does not pass through newInstance
        if (messages == null) {
            messages = new ArrayList();
        }
        // Clears rows left over from an earlier view, so the new adapter starts from an empty
        // list.
        messages.clear();
        refresh();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys match the ones onCreateView reads, so a recreated fragment keeps its list
        // type and academy.
        outState.putLong("academyId", academyId);
        outState.putString("action", action);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinds the visible rows when the screen returns, for example to show the read state
        // that onItemOpen set on a message.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Empties the adapter, resets hasMore so paging works again, and loads the first page at
     * offset 0, which replaces the list and adapter in showMessages.
     */
    protected void refresh() {
        if (adapter != null) adapter.clearMessages();
        hasMore = true;
        loadPage(0);
    }

}

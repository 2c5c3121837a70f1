/*
 * Shows the employee list of one training (syraLorId) with sorting, task and due-date filters,
 * organisational filters, a delayed search, a Matrix View launch and two bulk downloads. Each
 * reload goes through onAllMembersRequested, onUnitHeaderRequested or onPageRequested, which pass
 * the current filterState, searchKey and sort order to TrainingViewModel.loadTraining. Results
 * arrive through the static LiveData observed in onViewCreated and end in onMembersLoaded, which
 * fills the single MemberListFragment made by the pager. filterState is the session-wide object
 * from Application_Schoox, so organisational choices outlive this fragment, while initFilterState
 * resets sort and task values on every view creation. onCreateView reads the identifiers and wires
 * the views before onViewCreated attaches the observers, the pager and the header.
 */
package app.dashboard2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import core.schoox.dashboard.employees.job_training.matrix_view.Activity_MatrixView;
import core.schoox.emails.Activity_EmailSyraLor;
import core.schoox.job_training_new.job_training_card.Activity_SyraLor;
import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.CircleImageView;
import core.schoox.utils.OptionItem;

import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.MenuRes;
import app.resources2.ViewIds;

import training.NamedOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Fragment με τη λίστα εργαζομένων ενός On-the-Job Training, με ταξινόμηση, φίλτρα, αναζήτηση,
 * Matrix View και μαζικές λήψεις (Home Assignments, Signatures).
 */
public class SyraLorDetailFragment extends BaseFragment implements ViewPager.OnPageChangeListener, MemberListFragment.Listener, SortFilterDialog.ActionListener, ActionSheetFragment.ActionCallback, AlertDialogFragment.DialogClickListener {
    /**
     * Sent with every load and bulk download; restored from saved state first, otherwise from the
     * arguments written by newInstance.
     */
    private int academyId;

    private int syraLorId;
    private String syraLorPhoto;
    private String syraLorName;
    private long courseId;
    /**
     * Training type; a value of 1 drops the due-date group from buildSortOptions, and the value is
     * passed on to every load, download and launched activity.
     */
    private int jtType;
    /**
     * Passed unchanged to each loadTraining call; this class does not change it.
     */
    private int tasksCount;
    private View rootView;

    private boolean openFromHomePage;

    /**
     * Set only from the server response in onMembersLoaded: hasBulkPermission gates the options
     * menu, disableMatrixView hides the Matrix View button, and showMessage and hasMoreMembers go
     * to the member list.
     */
    private boolean showMessage, hasMoreMembers, hasBulkPermission, disableMatrixView;
    /**
     * Empty list handed to MemberListFragment.newInstance when the pager creates the page; members
     * arrive later through showMembers.
     */
    private List memberList;
    private MemberListFragment membersFragment;
    /**
     * Wall-clock milliseconds of the most recent keystroke in the search field, read by the
     * delayed refreshSearch to drop superseded searches.
     */
    public double lastSearchTime;
    private ImageView filterIcon;
    private LinearLayout filterContainer;
    private RecyclerView recyclerView;
    /**
     * Same object as the session's filter state, so changes made here are seen by anything else
     * that reads the session and survive re-creation of this fragment.
     */
    private FilterSelection filterState;
    private SortIconAdapter adapter;
    private String searchKey;
    /**
     * Start-up choice for the tasks filter, 2 to 5; any other value leaves the filter at "all"
     * (see initFilterState).
     */
    private int selectedFilter;
    /**
     * Last parsed page of members; replaced, not appended, on every response.
     */
    private List employees = new ArrayList<>();
    /**
     * Despite its name, this view is the sort button: it opens the sort and filter dialog and
     * stays disabled until the first response arrives.
     */
    private ImageView matrixViewIcon;
    private TextView matrixViewButton;
    private boolean tabletMode;

    private boolean openMembersTab;
    private boolean showReport;
    private ViewPager viewPager;

    /**
     * Registered as a field initializer so it exists before the fragment is created, as
     * registerForActivityResult requires; results go to onOrgFilterResult.
     */
    ActivityResultLauncher orgFilterLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onOrgFilterResult(result));

    private View.OnClickListener filterClickListener = view -> onSortClick(view);

    /**
     * Builds the option groups for the sort dialog and the chips row. The sort group holds three
     * keys, each listed twice as ASC and DESC, giving six options; the tasks group holds five ids;
     * the due-date group with ids "1" to "4" is added only when jtType is not 1. A new list is
     * built on every call, so it can be handed to the dialog without sharing objects.
     */
    private ArrayList buildSortOptions() {
        ArrayList groups = new ArrayList();

        FilterGroup sortGroup = new FilterGroup();
        sortGroup.setId("sort");
        sortGroup.setType("sorting");

        FilterOption nameAsc = new FilterOption();
        nameAsc.setId("name");
        nameAsc.setName(AppUtils.translate("Name"));
        nameAsc.setOrder("ASC");

        FilterOption nameDesc = new FilterOption();
        nameDesc.setId("name");
        nameDesc.setName(AppUtils.translate("Name"));
        nameDesc.setOrder("DESC");

        FilterOption learnersAsc = new FilterOption();
        learnersAsc.setId("completedByTrainee");
        learnersAsc.setName(AppUtils.translate("Learners' Open Tasks"));
        learnersAsc.setOrder("ASC");

        FilterOption learnersDesc = new FilterOption();
        learnersDesc.setId("completedByTrainee");
        learnersDesc.setName(AppUtils.translate("Learners' Open Tasks"));
        learnersDesc.setOrder("DESC");

        FilterOption trainersAsc = new FilterOption();
        trainersAsc.setId("completedByTrainer");
        trainersAsc.setName(AppUtils.translate("Trainers' Open Tasks"));
        trainersAsc.setOrder("ASC");

        FilterOption trainersDesc = new FilterOption();
        trainersDesc.setId("completedByTrainer");
        trainersDesc.setName(AppUtils.translate("Trainers' Open Tasks"));
        trainersDesc.setOrder("DESC");

        ArrayList sortOptions = new ArrayList();
        sortOptions.add(nameAsc);
        sortOptions.add(nameDesc);
        sortOptions.add(learnersAsc);
        sortOptions.add(learnersDesc);
        sortOptions.add(trainersAsc);
        sortOptions.add(trainersDesc);
        sortGroup.setOptions(sortOptions);
        groups.add(sortGroup);

        FilterGroup tasksFilterGroup = new FilterGroup();
        tasksFilterGroup.setId("tasksFiltering");

        ArrayList tasksFilterOptions = new ArrayList();
        FilterOption allTasks = new FilterOption();
        allTasks.setId("all");
        allTasks.setName(AppUtils.translate("All"));
        tasksFilterOptions.add(allTasks);
        FilterOption trainerOff = new FilterOption();
        trainerOff.setId("completedByTrainer");
        trainerOff.setName(AppUtils.translate("Signed off by Trainer"));
        tasksFilterOptions.add(trainerOff);
        FilterOption learnerOff = new FilterOption();
        learnerOff.setId("completedByTrainee");
        learnerOff.setName(AppUtils.translate("Signed off by Learner"));
        tasksFilterOptions.add(learnerOff);
        FilterOption trainerPending = new FilterOption();
        trainerPending.setId("pendingByTrainer");
        trainerPending.setName(AppUtils.translate("Trainer's Pending Tasks"));
        tasksFilterOptions.add(trainerPending);
        FilterOption learnerPending = new FilterOption();
        learnerPending.setId("pendingByTrainee");
        learnerPending.setName(AppUtils.translate("Learner's Pending Tasks"));
        tasksFilterOptions.add(learnerPending);
        tasksFilterGroup.setOptions(tasksFilterOptions);
        groups.add(tasksFilterGroup);

        // For jtType 1 the list has two groups, so no due-date option can be chosen in the dialog,
        // although the default "filtering" value of "1" is still sent with each request.
        if (jtType != 1) {
            FilterGroup dueDateFilterGroup = new FilterGroup();
            dueDateFilterGroup.setId("filtering");

            ArrayList dueDateFilterOptions = new ArrayList();
            FilterOption all = new FilterOption();
            all.setId("1");
            all.setName(AppUtils.translate("All"));
            dueDateFilterOptions.add(all);
            FilterOption overdue = new FilterOption();
            overdue.setId("2");
            overdue.setName(AppUtils.translate("Overdue"));
            dueDateFilterOptions.add(overdue);
            FilterOption overdueCompleted = new FilterOption();
            overdueCompleted.setId("3");
            overdueCompleted.setName(AppUtils.translate("Completed Overdue"));
            dueDateFilterOptions.add(overdueCompleted);
            FilterOption onTime = new FilterOption();
            onTime.setId("4");
            onTime.setName(AppUtils.translate("On Time"));
            dueDateFilterOptions.add(onTime);
            dueDateFilterGroup.setOptions(dueDateFilterOptions);
            groups.add(dueDateFilterGroup);
        }

        return groups;
    }

    /* Κατασκευάζει την αρχική κατάσταση φίλτρου:
     * από το selectedFilter [2,5] αποφασίζει ποιο φίλτρο tasks θα ενεργοποιηθεί, αλλιώς "all". */
    private void initFilterState() {

        // Example: selectedFilter 4 yields sortBy=name, sort=ASC, filtering=1,
        // tasksFiltering=pendingByTrainer; selectedFilter 0 or 7 leaves tasksFiltering at "all".
        HashMap<String, String> defaults = new HashMap<String, String>();

        String sortBy = "name";
        defaults.put("sortBy", sortBy);

        String sort = "ASC";
        defaults.put("sort", sort);

        String filterOption = "1";
        defaults.put("filtering", filterOption);

        String tasksFilterOption = "all";
        if (selectedFilter == 2) {
            tasksFilterOption = "completedByTrainer";
        } else if (selectedFilter == 3) {
            tasksFilterOption = "completedByTrainee";
        } else if (selectedFilter == 4) {
            tasksFilterOption = "pendingByTrainer";
        } else if (selectedFilter == 5) {
            tasksFilterOption = "pendingByTrainee";
        }
        defaults.put("tasksFiltering", tasksFilterOption);

        // Overwrites the four keys on the shared state each time the view is created, so earlier
        // sort and task choices are lost while the organisational ids set in onOrgFilterResult
        // remain.
        filterState.setValues(defaults);
    }

    /** Μετατρέπει το τρέχον sort + sortBy σε κατεύθυνση ASC/DESC για το API.
     * Για κάθε sortBy εκτός από name η κατεύθυνση αντιστρέφεται. */
    private String currentSortOrder() {
        // Example: sort=ASC with sortBy=completedByTrainer returns "DESC", and sort=DESC with
        // sortBy=name returns "DESC"; if either key is absent, an empty string is sent instead.
        String sort = filterState.getValues().get("sort");
        String sortBy = filterState.getValues().get("sortBy");

        if (sort == null || sortBy == null) {
            return "";
        }

        if (sort.equalsIgnoreCase("DESC")) {
            return "name".equalsIgnoreCase(sortBy) ? "DESC" : "ASC";
        }

        return "name".equalsIgnoreCase(sortBy) ? "ASC" : "DESC";
    }

    /**
     * The dialog gets a copy of the state, so changes made inside it touch filterState only when
     * onFiltersApplied copies them back.
     */
    private void onSortClick(View view) {
        SortFilterDialog dialog = SortFilterDialog.newInstance(
                this.filterState.copy(),
                new ArrayList<>(this.buildSortOptions()),
                "",
                "",
                ""
        );
        showDialog(dialog);
    }

    /*
     * Αποθηκεύει στο global state κάθε επιλεγμένο field από το Activity_OrganizeFilters.
     * Κάθε τιμή (ID + title) μπαίνει στο GlobalState ώστε να αποστέλλεται στο API σε κάθε επόμενο request.
     */
    private void onOrgFilterResult(ActivityResult result) {
        // A cancelled picker or a result without extras leaves the current organisational filter
        // and the list unchanged.
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null || result.getData().getExtras() == null) {
            return;
        }

        Bundle bundle = result.getData().getExtras();

        // Persist all selected IDs and titles into the global state.
        this.filterState.setStyleType(bundle.getString("org_filter_type_id", ""));
        this.filterState.setAboveUnit(bundle.getString("org_filter_above_unit_id", ""));
        this.filterState.setUnit(bundle.getString("org_filter_unit_id", ""));
        this.filterState.setJob(bundle.getString("org_filter_job_id", ""));
        this.filterState.setTypeLabel(bundle.getString("org_filter_type_title", ""));
        this.filterState.setAboveUnitLabel(bundle.getString("org_filter_above_unit_title", ""));
        this.filterState.setUnitLabel(bundle.getString("org_filter_unit_title", ""));
        this.filterState.setJobLabel(bundle.getString("org_filter_job_title", ""));

        // Mark the filter icon as "active" when at least one of the 4 organisational dimensions has been narrowed
        if (this.filterState.getStyleType().equalsIgnoreCase("0") && this.filterState.getUnit().equalsIgnoreCase("0") && this.filterState.getAboveUnit().equalsIgnoreCase("0") && this.filterState.getJob().equalsIgnoreCase("0")) {
            this.filterIcon.setSelected(false);
            this.filterIcon.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorRes.filterIconDefault)));
        } else {
            this.filterIcon.setSelected(true);
            AppUtils.tintView(this.filterIcon, Application_Schoox.getInstance().getSession().getThemeColor());
        }
        // Reloads from the first page so the list matches the new organisational filter.
        onAllMembersRequested(membersFragment);
    }

    /**
     * Εκκινεί το Activity_OrganizeFilters μέσω του launcher, με τα επιλεγμένα fields
     */
    private void openOrgFilter(View view) {
        // Only the four ids are sent; the titles are filled in again by the picker's result.
        Intent intent = new Intent(getActivity(), Activity_OrganizeFilters.class);
        Bundle bundle = new Bundle();
        bundle.putString("page_type", "dashboard");

        // ID των επιλεγμένων fields
        bundle.putString("org_filter_type_id", this.filterState.getStyleType());
        bundle.putString("org_filter_above_unit_id", this.filterState.getAboveUnit());
        bundle.putString("org_filter_unit_id", this.filterState.getUnit());
        bundle.putString("org_filter_job_id", this.filterState.getJob());
        intent.putExtras(bundle);
        this.orgFilterLauncher.launch(intent);
    }

    /**
     * Passes the same filters, search text and training id that the list uses, so the matrix opens
     * on the same subset of learners.
     */
    private void openMatrixView(View view) {
        Intent intent = new Intent(getContext(), Activity_MatrixView.class);
        Bundle bundle = new Bundle();
        bundle.putString("org_filter_type_id", this.filterState.getStyleType());
        bundle.putString("org_filter_above_unit_id", this.filterState.getAboveUnit());
        bundle.putString("org_filter_unit_id", this.filterState.getUnit());
        bundle.putString("org_filter_job_id", this.filterState.getJob());
        bundle.putString("title", syraLorName);
        bundle.putLong("jt_id", syraLorId);
        // The "filtering" value must be a numeric string here; it is "1" by default or one of the
        // due-date ids "1" to "4" chosen in the dialog.
        bundle.putInt("due_date", Integer.parseInt(this.filterState.getValues().get("filtering")));
        bundle.putString("filter_by", this.filterState.getValues().get("tasksFiltering"));
        bundle.putString("key_search", searchKey);
        bundle.putInt("jtType", jtType);

        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * The requestId is used as the dialog's request id and fragment tag, and onDialogClick matches
     * it against the same two ids to start the download; any other id gives an empty message.
     */
    private void showDownloadConfirm(String requestId) {
        String message = "";
        switch (requestId) {
            case "downloadHomeAssignments":
                message = AppUtils.translate("All Home Assignments will be downloaded. Continue?");
                break;

            case "downloadSignatures":
                message = AppUtils.translate("All Signatures will be downloaded. Continue?");
                break;
        }
        AlertDialogFragment f = new AlertDialogFragment.Builder().setRequestId(requestId).setMessage(AppUtils.translate(message)).setOkText(AppUtils.translate("OK")).setCancelText(AppUtils.translate("Cancel")).build();
        f.show(getChildFragmentManager(), requestId);
    }

    /**
     * Loads the page the list asks for, used when scrolling past the last item; every other load
     * path sends page 0.
     */
    @Override
    public void onPageRequested(MemberListFragment fragment, NamedOption section, int position, int page) {
        if (fragment == null) {
            return;
        }

        viewModel.loadTraining(fragment, academyId, syraLorId,
                this.filterState.getStyleType(),
                this.filterState.getAboveUnit(),
                this.filterState.getUnit(),
                this.filterState.getJob(),
                page,
                searchKey,
                this.filterState.getValues().get("sortBy"),
                currentSortOrder(),
                this.filterState.getValues().get("tasksFiltering"),
                this.filterState.getValues().get("filtering"),
                true,
                tasksCount,
                jtType
        );
    }

    /**
     * Forwards the requestId to the confirmation dialog; optionId and data are not used.
     */
    @Override
    public void onActionSelected(String requestId, String optionId, Serializable data) {
        showDownloadConfirm(requestId);
    }

    /**
     * Only the OK answer starts a download, and only for the two known dialog ids; any other id is
     * ignored.
     */
    @Override
    public void onDialogClick(String dialogId, boolean positive, Serializable data) {
        if (positive) {
            switch (dialogId) {
                case "downloadSignatures":
                    downloadSignatures();
                    break;
                case "downloadHomeAssignments":
                    downloadHomeAssignments();
                    break;

            }
        }
    }

    /**
     * Copies the four keys from the dialog's selection into the shared state; the organisational
     * ids are left as they were. The group list argument is not used, because updateMemberList
     * rebuilds the chips from the state after the reload.
     */
    @Override
    public void onFiltersApplied(FilterSelection selection, ArrayList fg) {
        // Apply the latest filter selection to the visible list.
        this.filterState.getValues().remove("sort");
        this.filterState.getValues().put("sort", selection.getValues().get("sort"));

        this.filterState.getValues().remove("sortBy");
        this.filterState.getValues().put("sortBy", selection.getValues().get("sortBy"));

        this.filterState.getValues().remove("tasksFiltering");
        this.filterState.getValues().put("tasksFiltering", selection.getValues().get("tasksFiltering"));

        this.filterState.getValues().remove("filtering");
        this.filterState.getValues().put("filtering", selection.getValues().get("filtering"));
        // Reloads from page 0 so the list is sorted and filtered again from its start.
        onAllMembersRequested(membersFragment);
    }

    @Override
    public void onItemSelected(TrainingItem item) {
        /*
         * Κάθε user λειτουργεί ως entry point στο Activity_SyraLor:
         * το trainee_id είναι ο επιλεγμένος user.
         */
        Intent intent = new Intent(getActivity(), Activity_SyraLor.class);

        Bundle extras = new Bundle();
        // The training id is stored with putLong, and jt_type too, although both are ints here, so
        // readers must use getLong for them.
        extras.putLong("id", syraLorId);
        extras.putLong("trainee_id", item.getId());
        extras.putLong("jt_type", jtType);
        // Number of past home assignments taken from the list item.
        extras.putInt("pastCompletions", item.getPastHomeAssignments());

        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Κλήση μέσω του MemberListFragment.Listener. Φορτώνει εκ νέου την πρώτη σελίδα μελών.
     */
    @Override
    public void onUnitHeaderRequested(MemberListFragment fragment, NamedOption section, int position) {

        if (fragment == null) {
            return;
        }

        // Same request as onAllMembersRequested, including page 0; the section and position are
        // not used.
        viewModel.loadTraining(fragment, academyId, syraLorId,
                this.filterState.getStyleType(),
                this.filterState.getAboveUnit(),
                this.filterState.getUnit(),
                this.filterState.getJob(),
                0,
                searchKey,
                this.filterState.getValues().get("sortBy"),
                currentSortOrder(),
                this.filterState.getValues().get("tasksFiltering"),
                this.filterState.getValues().get("filtering"),
                true,
                tasksCount,
                jtType
        );
    }

    @Override
    public void onHeaderPressed(MemberListFragment fragment, int optionId) {
        // Every optionId, 2 or any other, takes the same branch: the child back-stack state is
        // only logged and the list fragment is then closed.
        switch (optionId) {
            case 2:
            default:
                if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                    AppUtils.log("has");
                } else {
                    AppUtils.log("has not");
                }
                fragment.close();
                break;
        }
    }

    @Override
    public void onAllMembersRequested(MemberListFragment fragment) {
        if (fragment == null) {
            return;
        }

        // Central reload: the first page with the current org ids, search text, sort key, sort
        // direction from currentSortOrder, tasks filter and due-date filter. A null fragment, as
        // before the pager has made its page, skips the load.
        viewModel.loadTraining(fragment, academyId, syraLorId,
                this.filterState.getStyleType(),
                this.filterState.getAboveUnit(),
                this.filterState.getUnit(),
                this.filterState.getJob(),
                0,
                searchKey,
                this.filterState.getValues().get("sortBy"),
                currentSortOrder(),
                this.filterState.getValues().get("tasksFiltering"),
                this.filterState.getValues().get("filtering"),
                true,
                tasksCount,
                jtType
        );

    }

    /**
     * Static handler for resultState; later pages are loaded without the spinner, and a response
     * without a fragment is ignored.
     */
    private static void showLoadingState(MemberPage membersResponse) {
        if (membersResponse.getPage() > 0) { // only show loading on first load
            return;
        }
        if (membersResponse.getMembersFragment() != null) {
            membersResponse.getMembersFragment().showLoading(true);
        }
    }

    /**
     * Reads data.users.data as the member array and data.users.showMessage and more as required
     * flags. A body that fails to parse, or lacks any of these, leaves responseString empty and
     * resets showMessage, hasMoreMembers and disableMatrixView to false, while hasBulkPermission
     * and showReport keep their earlier values.
     */
    private void onMembersLoaded(MemberPage membersResponse) {
        String responseString = "";

        try {
            JSONObject response = new JSONObject(membersResponse.getBody());
            response = response.getJSONObject("data");
            responseString = response.getJSONObject("users").getJSONArray("data").toString();
            showMessage = response.getJSONObject("users").getBoolean("showMessage");
            hasMoreMembers = response.getJSONObject("users").getBoolean("more");
            // optBoolean gives false when the key is absent, so the options menu stays inactive
            // unless the server grants bulk permission.
            hasBulkPermission = response.optBoolean("hasBulkPermission");
            disableMatrixView = response.optBoolean("disableMatrixView", false);
            showReport = response.optBoolean("showReport");

        } catch (Exception e) {
            showMessage = false;
            hasMoreMembers = false;
            disableMatrixView = false;
        }
        // INVISIBLE keeps the button's space in the layout; the text is cleared as well.
        matrixViewButton.setVisibility(disableMatrixView ? View.INVISIBLE : View.VISIBLE);
        matrixViewButton.setText(disableMatrixView ? "" : AppUtils.translate("Matrix\nView"));
        // The sort button becomes usable only after the first response, parsed or not.
        matrixViewIcon.setClickable(true);

        // The page number tells the list whether to replace or append; employees holds only this
        // page.
        employees = TrainingItem.parseList(responseString, membersResponse.getSourceType());
        membersResponse.getMembersFragment().showMembers(employees, hasMoreMembers, showMessage, membersResponse.getPage());
        membersResponse.getMembersFragment().showLoading(false);
        // Refreshes the chips row and the filter icon from the state used for this load.
        updateMemberList();

    }

    private void openEmailSyraLor(View view) {
        Intent intent = new Intent(getActivity(), Activity_EmailSyraLor.class);
        Bundle bundle = new Bundle();
        // The academy id comes from the session here, not from academyId as other calls use.
        bundle.putInt("acadId", Application_Schoox.getInstance().getSession().getAcademyId());
        bundle.putInt("jid", syraLorId);
        bundle.putInt("jtType", jtType);

        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Builds the argument bundle read by onCreateView. selectedTab is read only from the
     * arguments: "members" makes the pager show its first page, and any other value or null leaves
     * it alone.
     */
    public static SyraLorDetailFragment newInstance(String selectedTab, int acadId, int syraLorId, int tasksCount, String syraLorName, String syraLorPhoto, long courseId, boolean openFromHomePage, int jtType, int selectedFilter, boolean tabletMode) {
        Bundle args = new Bundle();

        SyraLorDetailFragment frg = new SyraLorDetailFragment();
        args.putString("selectedTab", selectedTab);
        args.putInt("academyId", acadId);
        args.putInt("syraLorId", syraLorId);
        args.putString("syraLorPhoto", syraLorPhoto);
        args.putString("syraLorName", syraLorName);
        args.putLong("courseId", courseId);
        args.putInt("tasks", tasksCount);
        args.putBoolean("openFromHomePage", openFromHomePage);
        args.putInt("jtType", jtType);
        args.putBoolean("tabletMode", tabletMode);
        args.putInt("selectedFilter", selectedFilter);

        frg.setArguments(args);
        return frg;
    }

    /**
     * Turns the current state values into the selected options of buildSortOptions and shows them
     * as horizontal chips; when nothing is selected, the whole container is hidden.
     */
    private void updateMemberList() {
        ArrayList fg = FilterGroup.collectSelected(this.filterState.getValues(), this.buildSortOptions());

        if (this.filterState != null) {
            this.filterState.bindFilterView(fg, this.filterIcon);
        }

        if (!fg.isEmpty()) {
            // The adapter and layout manager are set up once; later calls only replace the items.
            if (adapter == null) {
                adapter = new SortIconAdapter();
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
            }
            adapter.setItems(fg);
            filterContainer.setVisibility(View.VISIBLE);
        } else {
            filterContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Pager with a single page; getItem is called by the FragmentPagerAdapter when the page is
     * needed, not on each swipe.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return AppUtils.translate("Employees");


                default:
                    return "";
            }
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Keeps the created page in membersFragment, which every load targets, and
                    // passes self as the listener; self is set in onCreateView, before
                    // onViewCreated builds this adapter.
                    membersFragment = MemberListFragment.newInstance(1, false, null, -1, memberList, false, self);
                    return membersFragment;
                default:
                    // Unreachable while getCount returns 1.
                    return null;
            }

        }
    }

    /**
     * Fills the header from the fields read in onCreateView, so it must run after it.
     */
    private void bindHeader() {
        View rootView = this.rootView;

        CircleImageView img = rootView.findViewById(ViewIds.syraLorImage);
        // An empty photo string becomes null, which Picasso treats as no image and shows the
        // placeholder instead of rejecting an empty path.
        Picasso.get().load(AppUtils.nullIfEmpty(syraLorPhoto)).placeholder(DrawableRes.syraLorPlaceholder).error(DrawableRes.syraLorPlaceholder).into(img);

        ((TextView) rootView.findViewById(ViewIds.syraLorTitle)).setText(syraLorName);

        Button addBtn = rootView.findViewById(ViewIds.goToTrainingButton);
        addBtn.setText(AppUtils.translate("Go to On-the-Job Training"));


        // The button opens Activity_EmailSyraLor with the session academy id, this training's id
        // and jtType.
        addBtn.setOnClickListener((v) -> openEmailSyraLor(v));

    }



    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Selecting the only page asks the member list to refresh itself; there is no page-specific
     * logic for other positions.
     */
    @Override
    public void onPageSelected(int position) {

        AppUtils.log("onPageSelected");
        switch (position) {
            case 0:
                if (membersFragment != null) {
                    membersFragment.refresh();
                }

            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from earlier inflations out of the menu before this
        // fragment's own menu is added.
        menu.clear();

        inflater.inflate(MenuRes.syraLorMenu, menu);

        MenuItem fab = menu.findItem(ViewIds.optionsMenuItem);
        // The options icon is tinted with the app's tint colour so it matches the toolbar.
        fab.setIcon(AppUtils.tintIcon(Application_Schoox.getInstance(), DrawableRes.menuOptions, AppUtils.getTintColor()));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered on attach and removed in onDetach, so the receiver is active only while the
        // fragment is attached.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter("update-ojt-members-list"));

    }


    /**
     * Created in onCreateView from this fragment's ViewModelProvider; only its loadTraining is
     * called here.
     */
    private TrainingViewModel viewModel;
    /**
     * Reference to this fragment, handed to MemberListFragment as its listener from inside the
     * pager adapter.
     */
    private SyraLorDetailFragment self;
    /**
     * Any "update-ojt-members-list" broadcast reloads the first page with the current filters; the
     * intent's extras are not read.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onAllMembersRequested(membersFragment);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // hasBulkPermission is false until a response grants it, so before the first load the menu
        // does nothing here.
        if (!hasBulkPermission) {
            return super.onOptionsItemSelected(item);
        }
        // With permission, any menu item opens the action sheet with the two download choices; the
        // chosen id then goes through onActionSelected and the confirmation dialog.
        ArrayList<OptionItem> items = new ArrayList<>();

        items.add(new OptionItem(DrawableRes.homeAssignmentsIcon, AppUtils.translate("Download all Home Assignments"), "downloadHomeAssignments"));
        items.add(new OptionItem(DrawableRes.signaturesIcon, AppUtils.translate("Download all Signatures"), "downloadSignatures"));

        ActionSheetFragment f = ActionSheetFragment.newInstance(items);
        this.showDialog(f);

        return super.onOptionsItemSelected(item);
    }


    /**
     * Starts the bulk home-assignment request with the same filters and search text the list uses;
     * the "filtering" value is parsed as an int, so it must be numeric.
     */
    public void downloadHomeAssignments() {
        BulkDownloadHomeTask task = new BulkDownloadHomeTask(academyId, Integer.parseInt(filterState.getValues().get("filtering")),
                filterState.getValues().get("tasksFiltering"), syraLorId, jtType,
                searchKey, filterState.getAboveUnit(), filterState.getJob(),
                filterState.getStyleType(), filterState.getUnit(), new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                String msg = "";
                if (response != null) {
                    msg = response.optString("message");
                }

                // A toast appears only when the response carries a non-empty message; errors are
                // only logged and never shown to the user.
                if (AppUtils.nullIfEmpty(msg) != null) {
                    AppUtils.showToast(getActivity(), msg);
                }
            }

            @Override
            public void onError(String errorMessage) {
                AppUtils.log(errorMessage);
            }

            @Override
            public void onFinish() {

            }
        });

        task.execute();

    }

    /**
     * Same flow as downloadHomeAssignments, but for signatures, with the same filters, toast and
     * logging.
     */
    public void downloadSignatures() {
        BulkDownloadSignaturesTask task = new BulkDownloadSignaturesTask(academyId, Integer.parseInt(filterState.getValues().get("filtering")),
                filterState.getValues().get("tasksFiltering"), syraLorId, jtType,
                searchKey, filterState.getAboveUnit(), filterState.getJob(),
                filterState.getStyleType(), filterState.getUnit(), new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                String msg = "";
                if (response != null) {
                    msg = response.optString("message");
                }

                if (AppUtils.nullIfEmpty(msg) != null) {
                    AppUtils.showToast(getActivity(), msg);
                }
            }

            @Override
            public void onError(String errorMessage) {
                AppUtils.log(errorMessage);
            }

            @Override
            public void onFinish() {

            }
        });

        task.execute();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onAttach.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The pager position and the keys read back in onCreateView are saved here.
        int curItem = viewPager.getCurrentItem();
        outState.putInt("selected", curItem);
        outState.putInt("academyId", academyId);
        outState.putInt("syraLorId", syraLorId);
        outState.putString("syraLorPhoto", syraLorPhoto);
        outState.putString("syraLorName", syraLorName);
        outState.putLong("courseId", courseId);
        outState.putInt("tasks", tasksCount);
        outState.putBoolean("openFromHomePage", openFromHomePage);
        outState.putInt("jtType", jtType);
        outState.putBoolean("tabletMode", tabletMode);
        outState.putInt("selectedFilter", selectedFilter);
    }

    @Override
    public void onViewCreated(View v, Bundle s) {
        super.onViewCreated(v, s);

        // Both LiveData objects are static on TrainingViewModel; binding them to the view
        // lifecycle drops the observers when the view is destroyed, and only page-0 responses show
        // the spinner.
        TrainingViewModel.resultState.observe(getViewLifecycleOwner(), membersResponse -> showLoadingState(membersResponse));

        TrainingViewModel.trainingLiveData.observe(getViewLifecycleOwner(), (membersResponse) -> {
            onMembersLoaded(membersResponse);
        });

        TabPagerAdapter tabAdapter = new TabPagerAdapter(getChildFragmentManager());
        // With one page, the offscreen limit of 1 has no effect beyond keeping that page.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(tabAdapter);


        if (openMembersTab) {
            viewPager.setCurrentItem(0);
        }

        // In tablet mode no options menu is added, so the bulk downloads cannot be reached from
        // this fragment.
        if (!tabletMode) {
            setHasOptionsMenu(true);
        }
        bindHeader(); // binds name, photo and the "Go to On-the-Job Training" button

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Saved state wins over the arguments, so values restored after re-creation are the ones
        // saved in onSaveInstanceState.
        this.rootView = inflater.inflate(LayoutIds2.syraLorDetail, container, false);
        viewModel = new ViewModelProvider(this).get(TrainingViewModel.class);

        if (savedInstanceState != null) {
            int selected = savedInstanceState.getInt("selected");
            if (selected != 0) {
                viewPager.setCurrentItem(selected);
            }

            this.academyId = savedInstanceState.getInt("academyId", 0);
            this.syraLorId = savedInstanceState.getInt("syraLorId", 0);
            this.syraLorPhoto = savedInstanceState.getString("syraLorPhoto", "");
            this.syraLorName = savedInstanceState.getString("syraLorName");
            this.courseId = savedInstanceState.getLong("courseId");
            this.tasksCount = savedInstanceState.getInt("tasks", 0);
            this.openFromHomePage = savedInstanceState.getBoolean("openFromHomePage", false);
            this.jtType = savedInstanceState.getInt("jtType", 0);
            this.tabletMode = savedInstanceState.getBoolean("tabletMode", false);
            this.selectedFilter = savedInstanceState.getInt("selectedFilter", 0);

        } else if (getArguments() != null) {
            this.academyId = getArguments().getInt("academyId", 0);
            this.syraLorId = getArguments().getInt("syraLorId", 0);
            this.syraLorPhoto = getArguments().getString("syraLorPhoto", "");
            this.syraLorName = getArguments().getString("syraLorName");
            this.courseId = getArguments().getLong("courseId");
            this.tasksCount = getArguments().getInt("tasks", 0);
            this.jtType = getArguments().getInt("jtType", 0);
            this.openFromHomePage = getArguments().getBoolean("openFromHomePage", false);
            // The tab choice is only read from the arguments; after a restore this field keeps its
            // default false.
            this.openMembersTab = getArguments().getString("selectedTab") != null && getArguments().getString("selectedTab").equals("members");
            this.tabletMode = getArguments().getBoolean("tabletMode", false);
            this.selectedFilter = getArguments().getInt("selectedFilter", 0);


        }

        this.viewPager = rootView.findViewById(ViewIds.viewPager);
        this.viewPager.addOnPageChangeListener(this);

        // The view with id sortIcon opens the sort dialog through filterClickListener and is kept
        // unclickable until onMembersLoaded enables it.
        this.matrixViewIcon = this.rootView.findViewById(ViewIds.sortIcon);
        this.matrixViewIcon.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.iconButtonBackground));
        this.matrixViewIcon.setOnClickListener(filterClickListener);
        this.matrixViewIcon.setClickable(false);

        this.self = this;
        memberList = new ArrayList();

        this.filterIcon = this.rootView.findViewById(ViewIds.orgFilterIcon);
        this.filterIcon.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.iconButtonBackground));
        this.filterIcon.setOnClickListener((view) -> openOrgFilter(view));

        this.filterContainer = this.rootView.findViewById(ViewIds.filterContainer);
        this.recyclerView = this.rootView.findViewById(ViewIds.filterRecycler);

        // Takes the session's shared state object and then writes the default sort and task values
        // into it.
        this.filterState = Application_Schoox.getInstance().getSession().getFilterState();
        this.initFilterState();

        this.matrixViewButton = this.rootView.findViewById(ViewIds.matrixViewButton);
        this.matrixViewButton.setOnClickListener((view) -> openMatrixView(view));

        EditText search = this.rootView.findViewById(ViewIds.searchField);
        search.setHint(AppUtils.translate("Search"));
        search.clearFocus();


        // Each keystroke records its time and schedules a check 2000 ms later. The check runs the
        // search only if no newer keystroke has been recorded since, so typing "abc" quickly
        // schedules three checks and only the last one loads.
        search.addTextChangedListener(new TextWatcher() {

            // Runs the search only if no newer keystroke happened in the last 2 seconds
            private void refreshSearch(CharSequence target) {
                // Example: a keystroke at t=10000 and another at t=11500; the first check at
                // t=12000 sees lastSearchTime 11500 > 10000 and returns, and the second at t=13500
                // sees 11500 > 11500 fail, so it runs.
                if (lastSearchTime > (System.currentTimeMillis() - 2000))
                    return;

                // Uses the text as it was at the scheduled keystroke; an empty text clears the
                // search and reloads the whole list.
                searchKey = target.toString();
                onAllMembersRequested(membersFragment);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence target, int start, int before, int count) {

                lastSearchTime = System.currentTimeMillis();

                // new Handler() binds to the looper of the thread that runs this callback, so
                // refreshSearch and the reload run on that thread.
                new Handler().postDelayed(() -> refreshSearch(target) ,2000);
            }
        });
        // Each view creation starts with no search text, even if the field later shows restored
        // text.
        searchKey = "";




        return rootView;
    }

}

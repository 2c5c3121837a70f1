/*
 * Shows one member's learning-path curriculum: a header with photo, name and totals, a paged list
 * that can be searched, sorted and filtered, and a mark-as-completed action for viewers with
 * permission. Each refresh goes through loadLearningPaths. Its task fills the header, seeds
 * filterParams on the first success, fetches mark permissions for admin results and then asks the
 * ReportViewModel for page 0. Pages, loading state, errors and mark responses return through the
 * observers registered in onViewCreated. Scrolling near the end asks for more pages, and the
 * adapter footer marks a request in flight. Sort, progress-filter and search input update
 * filterParams, filterType or searchText before reloading, and fetchPage reads all three, so
 * filterParams must be set by resetFilterParams before any page is fetched.
 */
package app.member.dashboard;

import app.profile.ProfileLauncher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.picasso.Picasso;

import androidx.activity.result.contract.ActivityResultContracts;

import core.schoox.dashboard.employees.tools.curriculum.Activity_DashboardCurriculumTools;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.RoundedImageView;

import app.dashboard3.DashboardTasks;
import app.dashboard3.MarkCompleteSheet;
import app.dashboard3.ProgressFilterDialog;
import app.dashboard3.SettingsResponse;

import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the callback target for list item clicks, the sort dialog, the confirm alert, the
 * mark-complete sheet and the progress filter dialog, so each of them reports back into this
 * instance.
 */
public class MemberCurriculumFragment extends BaseFragment implements  CourseProgressAdapter.ItemClickListener, SortFilterDialog.ActionListener, AlertDialogFragment.DialogClickListener, MarkCompleteSheet.OnOptionSelectedListener, ProgressFilterDialog.OnSelectionListener {

    private RecyclerView listRecycler;
    private LinearLayout sortChipsLayout;
    private RecyclerView chipsRecycler;
    private RoundedImageView avatar;
    private TextView nameText;
    private TextView totalPathsValue;
    private TextView totalPathsLabel;
    private TextView timeSpentValue;
    private TextView timeSpentLabel;
    private TextView rateValue;
    private TextView rateLabel;
    private RelativeLayout markCompletedLayout;
    private RelativeLayout loadingLayout;
    private RelativeLayout errorLayout;
    private RelativeLayout emptyLayout;
    /**
     * True when the dashboard is the viewing user's own; then the mark-completed option stays
     * hidden and the adapter is built in that mode.
     */
    private boolean isMyDashboard;

    private ImageView sortButton;
    private ImageView filterButton;

    private SortIconAdapter chipsAdapter;
    private CourseProgressAdapter adapter;
    private long memberId;
    /**
     * Switches the default filtering to 5, picks the compliance rate for the header, and drops the
     * learning-path filter group from the sort dialog.
     */
    private boolean isCompliance;

    /**
     * Rows currently shown; a first page replaces this with the result's list and later pages
     * append into it.
     */
    private List<CurriculumItem> items = new ArrayList<>();
    /**
     * Taken from each page result and cleared on a null or empty page; the scroll listener asks
     * for more only while it is true.
     */
    private boolean hasMore;
    /**
     * Label from the progress filter dialog, shown as the leading chip while filterType is
     * non-zero.
     */
    private String filterLabel;

    /**
     * Progress filter chosen in ProgressFilterDialog, 0 meaning none; passed to the person task
     * and to every page request.
     */
    private int filterType = 0;
    /**
     * Becomes true once resetFilterParams has run, so later reloads keep the user's sort and
     * filter choices instead of reseeding them from the server status.
     */
    private boolean hasLoaded = false;
    /**
     * Search term sent with every page request; changed only after the one-second debounce in the
     * search watcher.
     */
    private String searchText = "";

    private Application_Schoox app;
    private ReportViewModel viewModel;

    /**
     * Only onItemsLoaded sets this, so the first report delivered installs a new adapter in place
     * of the one built in onCreateView; later reports reuse it.
     */
    private boolean adapterCreated = false;
    /**
     * Deadline for the pending search: each accepted keystroke moves it one second ahead, and a
     * delayed search runs only once the clock has reached it.
     */
    private long lastSearchTime;

    /**
     * Built with the no-argument constructor, so delayed searches run on the looper of the thread
     * that creates the fragment.
     */
    private Handler handler = new Handler();

    /**
     * Self-reference handed to the sheet and filter dialog as their callback; assigned at the end
     * of onCreateView, before any tap can reach the listeners that read it.
     */
    private MemberCurriculumFragment fragment;
    /**
     * Mark permissions from the settings task or a mark response; both are passed to
     * MarkCompleteSheet along with the mode string.
     */
    private boolean canMark;
    private boolean canMarkRequired;

    /**
     * Current values under the keys sortBy, sort, eventsFiltering and filtering; null until the
     * first person task succeeds, which is why the sort and filter listeners return early before
     * then.
     */
    private FilterSelection filterParams;

    /**
     * Attached only in updateMarkCompleted; it shows the sheet under the tag that onOptionSelected
     * later looks up to dismiss it.
     */
    private View.OnClickListener optionsClickListener = (v) -> {
        MarkCompleteSheet.newInstance(fragment, "curriculum", canMark, canMarkRequired).show(getActivity().getSupportFragmentManager(), "Dialog_MemberDashboardOptions");
    };

    private View.OnClickListener sortClickListener = (v) -> {
        showSortDialog(v);
    };

    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (filterParams == null) {
                return;
            }
            // The dialog receives the current filterType so it can show the active choice, and it
            // reports back through onSelected.
            ProgressFilterDialog.newInstance("curricula", filterType, fragment).show(getActivity().getSupportFragmentManager(), "Dialog_MemberDashboardCategories");
        }
    };

    /**
     * Seeds the selection with name ascending and eventsFiltering 1, and picks filtering by role:
     * roles 6, 11 and 3 get 1, compliance mode gets 5, and anyone else gets the server status, so
     * a non-compliance member with status 2 starts at "2". Values are strings because fetchPage
     * parses them back with Integer.parseInt.
     */
    private void resetFilterParams(int status) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sortBy", "name");
        params.put("sort", "ASC");
        params.put("eventsFiltering", "1");
        if (AppUtils.getUserRole(app) == 6 || AppUtils.getUserRole(app) == 11 || AppUtils.getUserRole(app) == 3) {
            params.put("filtering", "1");
        } else {
            if (isCompliance) {
                params.put("filtering", "5");
            } else {
                String filtering = String.valueOf(status);
                params.put("filtering", filtering);
            }
        }
        filterParams = new FilterSelection();
        filterParams.setValues(params);
        this.hasLoaded = true;
    }

    private void showSortDialog(View anchor) {
        if (filterParams == null) {
            return;
        }
        // The same groups later let setupSortChips find which options are selected; the result
        // goes to onFiltersApplied.
        ArrayList<FilterGroup> sortOptions = this.buildSortAndFilterOptions();
        SortFilterDialog dialog = SortFilterDialog.newInstance(filterParams.copy(), new ArrayList<>(sortOptions), "", "", "");
        showDialog(dialog);
    }

    private void handleActivityResult(ActivityResult result) {
        // A 200 from the curriculum tools screen reloads the list with status 0; any other code,
        // including a cancel, leaves the screen unchanged.
        if (result.getResultCode() == 200) {
            loadLearningPaths(0);
        }
    }

    private void onErrorCode(Integer resultCode) {
        AppUtils.showError(this.getActivity());
    }

    private void updateLoadingState(Boolean loading) {
        // Showing the spinner also hides the list and the empty view; hiding it removes only the
        // spinner and leaves the list or empty view to applyPage.
        loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            emptyLayout.setVisibility(View.GONE);
            listRecycler.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void onItemsLoaded(PagedResult result) {
        if (!this.adapterCreated) {
            this.adapter = new CourseProgressAdapter(getContext(), this, isMyDashboard);
            listRecycler.setAdapter(this.adapter);
            this.adapterCreated = true;
        }
        loadingLayout.setVisibility(View.GONE);
        // The page number comes from the view model and not from the request, so 0 here means the
        // list is replaced rather than extended.
        applyPage(result, viewModel.getCurrentPage());
        this.setupSortChips();
    }

    private void showLoadError(AbstractRecord error) {
        // Handles the extras observer; the empty view is hidden so the error message is not shown
        // over an empty-list notice.
        emptyLayout.setVisibility(View.GONE);
        if (adapter != null) {
            // With the list adapter in place the loading footer is removed before the error shows
            adapter.setFooterVisible(false);
            adapter.notifyDataSetChanged();
        }
        AppUtils.showError(getActivity());
    }

    /**
     * Handles the mark-as-completed response. Status 0 means success: other local receivers get
     * the settings under updateSettingsCurriculum, the permission flags and option visibility are
     * refreshed, and the list reloads with status 0. Any other status shows the error layout
     * instead.
     */
    private void onSettingsLoaded(SettingsResponse settings) {
        int status = settings.getStatus();
        if (status == 0) {
            this.emptyLayout.setVisibility(View.GONE);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("updateSettingsCurriculum").putExtra("userSettingsResult", settings));
            this.canMark = settings.isCanMark();
            this.canMarkRequired = settings.isCanMarkRequired();
            // The option never shows on the user's own dashboard and otherwise needs at least one
            // of the two permissions; unlike updateMarkCompleted, this leaves the click listener
            // as it was.
            boolean visible = !this.isMyDashboard && (this.canMark || this.canMarkRequired);
            this.markCompletedLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            this.loadLearningPaths(0);
        } else {
            this.loadingLayout.setVisibility(View.GONE);
            this.errorLayout.setVisibility(View.VISIBLE);
            AppUtils.showError(getActivity());
        }
    }

    private void openMemberProfile(View v) {
        ProfileLauncher.openProfile(getContext(), memberId);
    }

    private void loadMoreIfNeeded(int lastNeededPosition) {
        // The footer doubles as the in-flight marker. It is shown before the request and hidden by
        // applyPage or showLoadError, so a further scroll event cannot start a duplicate request
        // while one is pending.
        if (!adapter.isFooterVisible() && hasMore) {
            adapter.setFooterVisible(true);
            adapter.notifyDataSetChanged();
            fetchPage(lastNeededPosition, filterType, false);
        }
    }

    public static MemberCurriculumFragment newInstance(Long memberId, boolean isCompliance, boolean isMyDashboard) {
        // memberId is unboxed into the bundle, so it must not be null; onCreateView reads all
        // three values back under the same keys.
        MemberCurriculumFragment fragment = new MemberCurriculumFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("member", memberId);
        bundle.putBoolean("isCompliance", isCompliance);
        bundle.putBoolean("isMyDashboard", isMyDashboard);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("NotifyDataSetChanged")
    private void setupSortChips() {
        // Reads filterParams without a null check, so it must run after resetFilterParams;
        // onItemsLoaded calls it only once pages arrive.
        HashMap<String, String> params = filterParams.getValues();
        ArrayList<FilterGroup> configSorting = buildSortAndFilterOptions();
        ArrayList<FilterOption> selected = FilterGroup.collectSelected(params, configSorting);

        // A non-zero progress filter is shown as an extra chip ahead of the selected sort and
        // filter chips.
        if (this.filterType != 0) {
            FilterOption currentFilter = new FilterOption();
            currentFilter.setName(this.filterLabel);
            selected.add(0, currentFilter);
        }

        if (!selected.isEmpty()) {
            // The chip adapter and its horizontal layout are built once and reused on later
            // refreshes.
            if (chipsAdapter == null) {
                chipsAdapter = new SortIconAdapter();
                LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                chipsRecycler.setNestedScrollingEnabled(false);
                chipsRecycler.setLayoutManager(manager);
                chipsRecycler.setAdapter(chipsAdapter);
            }
            chipsAdapter.setItems(selected);
            this.sortChipsLayout.setVisibility(View.VISIBLE);
        } else {
            this.sortChipsLayout.setVisibility(View.GONE);
        }
    }

    private void showConfirmDialog(String mode, CurriculumItem item) {
        // The mode serves as both the request id and the tag, and onDialogClick switches on it to
        // choose which mark request to send.
        AlertDialogFragment dialog = new AlertDialogFragment.Builder()
                .setRequestId(mode)
                .setMessage(AppUtils.localize("This cannot be undone. Continue?"))
                .setOkText(AppUtils.localize("OK"))
                .setCancelText(AppUtils.localize("Cancel"))
                .setData(item)
                .build();
        dialog.show(this.getChildFragmentManager(), mode);
    }

    private void resetStats() {
        // Placeholders shown while the person task runs; bindHeader replaces them on success.
        totalPathsValue.setText("-");
        timeSpentValue.setText("-");
        rateValue.setText("-");
    }

    private void updateMarkCompleted(boolean canMark, boolean canMarkRequired) {
        // This is the only place the sheet's click listener is attached, so the option does
        // nothing until the settings task succeeds.
        boolean shouldShow = !this.isMyDashboard && (canMark || canMarkRequired);
        markCompletedLayout.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        markCompletedLayout.setOnClickListener(optionsClickListener);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void applyPage(PagedResult result, int page) {
        if (result == null) {
            AppUtils.showError(this.getActivity());
            hasMore = false;
            if (page == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                listRecycler.setVisibility(View.GONE);
            }
            return;
        }
        // Overridden to false just below when the page has no items, so an empty page ends paging
        // whatever the server reported.
        hasMore = result.hasMore();
        if (result.getItems() == null || result.getItems().isEmpty()) {
            hasMore = false;
            if (page == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                listRecycler.setVisibility(View.GONE);
            } else {
                adapter.setFooterVisible(false);
                adapter.notifyDataSetChanged();
            }
            return;
        }
        emptyLayout.setVisibility(View.GONE);
        listRecycler.setVisibility(View.VISIBLE);
        adapter.setFooterVisible(false);
        // On a first page the result's list becomes items itself, and later pages are appended
        // into that same list object.
        if (page == 0) {
            items = result.getItems();
        } else {
            items.addAll(result.getItems());
        }
        adapter.setItems(items);
    }

    private void bindHeader(UserSummary item) {
        // Picasso shows the placeholder drawable when the photo fails to load.
        Picasso.get().load(item.getPhoto()).error(DrawableRes.avatar_placeholder).into(avatar);
        avatar.setOnClickListener((v) -> {
            // Tapping the avatar opens the profile for the memberId given in the arguments.
            openMemberProfile(v);
        });
        String fullName = item.getName() + " " + item.getSurname();
        nameText.setText(fullName);
        totalPathsValue.setText(String.valueOf(item.getTotalTps()));
        totalPathsLabel.setText(AppUtils.localize("Total Learning paths"));
        timeSpentValue.setText(item.getTotalHours());
        timeSpentLabel.setText(AppUtils.localize("Time Spent"));
        String rate;
        // Compliance mode shows the compliance rate and otherwise the path completion rate, each
        // with "%" appended, so a value of 80 shows as 80%.
        if (this.isCompliance) {
            rate = item.getCompliantRate() + "%";
            rateLabel.setText(AppUtils.localize("Average Compliance Rate"));
        } else {
            rate = item.getCompletionRateTps() + "%";
            rateLabel.setText(AppUtils.localize("Average Completion Rate"));
        }
        rateValue.setText(rate);
    }

    private void setSortFilterEnabled(boolean enabled) {
        // Despite the name, true detaches both listeners and false attaches them.
        // loadLearningPaths passes true on start and false on finish, so sort and filter taps are
        // ignored while the person task runs.
        this.sortButton.setOnClickListener(enabled ? null : this.sortClickListener);
        this.filterButton.setOnClickListener(!enabled ? this.filterClickListener : null);
    }

    /**
     * The refresh entry point: status goes to the person task along with filterType, member and
     * mode. Errors only show a message, and onFinish reattaches the sort and filter listeners.
     */
    private void loadLearningPaths(int status) {
        new DashboardTasks.PersonTask(Application_Schoox.getInstance().getConfig().getBaseUrl(), this.filterType, status, isMyDashboard, memberId, "curriculum", isCompliance, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String errorMessage) {
                AppUtils.showError(getActivity());
            }

            @Override
            public void onStart() {
                setSortFilterEnabled(true);
                resetStats();
            }

            @Override
            public void onFinish() {
                setSortFilterEnabled(false);
            }

            @Override
            public void onSuccess(JSONObject result) {
                UserSummary item = UserSummary.parse(result);
                bindHeader(item);
                // Only the first success seeds filterParams from the server status; fetchStats and
                // fetchPage below parse its values, so this must come before them.
                if (!hasLoaded) {
                    resetFilterParams(item.getStatus());
                }
                // Mark permissions are fetched only when the parsed result reports admin.
                if (item.isAdmin()) {
                    fetchStats();
                }
                // original is true only on this path; paging and search pass false.
                fetchPage(0, filterType, true);
            }
        }).execute();
    }

    /**
     * Builds the groups for the sort dialog and the chip row: "sort" with six fields in both
     * directions for twelve options, and "eventsFiltering" with ids 1 and 2. Outside compliance
     * mode it adds "filtering" with ids 0, 1, 2, 6 and 7, so in compliance mode the default
     * filtering value 5 has no option here.
     */
    private ArrayList buildSortAndFilterOptions() {
        ArrayList groups = new ArrayList();
        FilterGroup sorting = new FilterGroup();
        sorting.setId("sort");
        sorting.setType("sorting");

        // Each option id is a sortBy value and its order is the sort direction, matching the keys
        // resetFilterParams seeds, where name with ASC is the default.
        ArrayList<FilterOption> sortOptions = new ArrayList<>();
        FilterOption sortByNameASC = new FilterOption();
        sortByNameASC.setId("name");
        sortByNameASC.setName(AppUtils.localize("Name"));
        sortByNameASC.setOrder("ASC");
        FilterOption sortByNameDesc = new FilterOption();
        sortByNameDesc.setId("name");
        sortByNameDesc.setName(AppUtils.localize("Name"));
        sortByNameDesc.setOrder("DESC");
        FilterOption sortByEnrollASC = new FilterOption();
        sortByEnrollASC.setId("date_enrollment_timestamp");
        sortByEnrollASC.setName(AppUtils.localize("Enrollment Date"));
        sortByEnrollASC.setOrder("ASC");
        FilterOption sortByEnrollDesc = new FilterOption();
        sortByEnrollDesc.setId("date_enrollment_timestamp");
        sortByEnrollDesc.setName(AppUtils.localize("Enrollment Date"));
        sortByEnrollDesc.setOrder("DESC");
        FilterOption sortByCompletionASC = new FilterOption();
        sortByCompletionASC.setId("completed_timestamp");
        sortByCompletionASC.setName(AppUtils.localize("Completion Date"));
        sortByCompletionASC.setOrder("ASC");
        FilterOption sortByCompletionDesc = new FilterOption();
        sortByCompletionDesc.setId("completed_timestamp");
        sortByCompletionDesc.setName(AppUtils.localize("Completion Date"));
        sortByCompletionDesc.setOrder("DESC");
        FilterOption sortByDueDateASC = new FilterOption();
        sortByDueDateASC.setId("date_due_timestamp");
        sortByDueDateASC.setName(AppUtils.localize("Due Date"));
        sortByDueDateASC.setOrder("ASC");
        FilterOption sortByDueDateDesc = new FilterOption();
        sortByDueDateDesc.setId("date_due_timestamp");
        sortByDueDateDesc.setName(AppUtils.localize("Due Date"));
        sortByDueDateDesc.setOrder("DESC");
        FilterOption sortByProgressDASC = new FilterOption();
        sortByProgressDASC.setId("progress");
        sortByProgressDASC.setName(AppUtils.localize("Progress"));
        sortByProgressDASC.setOrder("ASC");
        FilterOption sortByProgressDesc = new FilterOption();
        sortByProgressDesc.setId("progress");
        sortByProgressDesc.setName(AppUtils.localize("Progress"));
        sortByProgressDesc.setOrder("DESC");
        FilterOption sortByTimeASC = new FilterOption();
        sortByTimeASC.setId("time_progress");
        sortByTimeASC.setName(AppUtils.localize("Time"));
        sortByTimeASC.setOrder("ASC");
        FilterOption sortByTimeDesc = new FilterOption();
        sortByTimeDesc.setId("time_progress");
        sortByTimeDesc.setName(AppUtils.localize("Time"));
        sortByTimeDesc.setOrder("DESC");

        sortOptions.add(sortByNameASC);
        sortOptions.add(sortByNameDesc);
        sortOptions.add(sortByEnrollASC);
        sortOptions.add(sortByEnrollDesc);
        sortOptions.add(sortByCompletionASC);
        sortOptions.add(sortByCompletionDesc);
        sortOptions.add(sortByDueDateASC);
        sortOptions.add(sortByDueDateDesc);
        sortOptions.add(sortByProgressDASC);
        sortOptions.add(sortByProgressDesc);
        sortOptions.add(sortByTimeASC);
        sortOptions.add(sortByTimeDesc);
        sorting.setOptions(sortOptions);

        groups.add(sorting);

        FilterGroup eventsFiltering = new FilterGroup();
        // Ids 1 and 2 are the values stored under eventsFiltering, which fetchPage parses as an
        // integer.
        eventsFiltering.setId("eventsFiltering");

        ArrayList<FilterOption> eventsFilterOptions = new ArrayList<>();
        FilterOption userRegistered = new FilterOption();
        userRegistered.setId("1");
        userRegistered.setName(AppUtils.localize("Events that users are registered in"));
        eventsFilterOptions.add(userRegistered);
        FilterOption allEvents = new FilterOption();
        allEvents.setId("2");
        allEvents.setName(AppUtils.localize("All available events"));
        eventsFilterOptions.add(allEvents);
        eventsFiltering.setOptions(eventsFilterOptions);

        groups.add(eventsFiltering);

        if (!this.isCompliance) {
            FilterGroup filtering = new FilterGroup();
            filtering.setId("filtering");
            ArrayList<FilterOption> filterOptions = new ArrayList<>();
            FilterOption allLearningPaths = new FilterOption();
            allLearningPaths.setId("0");
            allLearningPaths.setName(AppUtils.localize("All Learning paths"));
            filterOptions.add(allLearningPaths);
            FilterOption activeLearningPaths = new FilterOption();
            activeLearningPaths.setId("1");
            activeLearningPaths.setName(AppUtils.localize("Active Learning paths"));
            filterOptions.add(activeLearningPaths);
            FilterOption archivedLearningPaths = new FilterOption();
            archivedLearningPaths.setId("2");
            archivedLearningPaths.setName(AppUtils.localize("Archived Learning paths"));
            filterOptions.add(archivedLearningPaths);
            FilterOption completedLearningPaths = new FilterOption();
            completedLearningPaths.setId("6");
            completedLearningPaths.setName(AppUtils.localize("Completed Learning paths"));
            filterOptions.add(completedLearningPaths);
            FilterOption notCompletedLearningPaths = new FilterOption();
            notCompletedLearningPaths.setId("7");
            notCompletedLearningPaths.setName(AppUtils.localize("Not Completed Learning paths"));
            filterOptions.add(notCompletedLearningPaths);

            filtering.setOptions(filterOptions);

            groups.add(filtering);
        }
        return groups;
    }

    private void fetchPage(int status, int filterType, boolean original) {
        // Requests one page. The first argument, named status, is 0 for a fresh list and the
        // current item count when paging. filtering and eventsFiltering are parsed from
        // filterParams, so both must hold integer strings. The result arrives through the report
        // observer.
        this.viewModel.loadReport(app.getConfig().getBaseUrl(), filterType, this.memberId, Integer.parseInt(filterParams.getValues().get("filtering")), Integer.parseInt(filterParams.getValues().get("eventsFiltering")), filterParams.getValues().get("sort"), filterParams.getValues().get("sortBy"), this.searchText, status, 3, false, this.isMyDashboard, original);
    }

    private void fetchStats() {
        // Fetches mark permissions, passing the current filtering value. Only success has an
        // effect, and failures leave the option and flags as they were.
        new DashboardTasks.UserSettingsTask(Application_Schoox.getInstance().getConfig().getBaseUrl(), this.filterType, Integer.parseInt(filterParams.getValues().get("filtering")), isMyDashboard, memberId, "curriculum", new ApiService.ApiTaskListener() {
            @Override
            public void onError(String errorMessage) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject result) {
                // Missing keys count as false, so the option shows only if the other flag is set.
                canMark = result.optBoolean("canMark", false);
                canMarkRequired = result.optBoolean("canMarkRequired", false);
                updateMarkCompleted(canMark, canMarkRequired);
            }
        }).execute();
    }

    // Progress filter selection
    @Override
    public void onSelected(int type, String label) {
        // Stores the choice for fetchPage and setupSortChips, then reloads with the current
        // filtering value as status. Type 0 restores the grey tint, and any other type tints the
        // button with the theme colour.
        this.filterType = type;
        this.filterLabel = label;
        this.filterButton.setSelected(type != 0);
        loadLearningPaths(Integer.parseInt(filterParams.getValues().get("filtering")));
        if (type == 0) {
            this.filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorRes.grey)));
        } else {
            AppUtils.applyTint(this.filterButton, Application_Schoox.getInstance().getConfig().getThemeColor());
        }
    }

    @Override
    public void onDialogClick(String mode, boolean accepted, Serializable data) {
        // Only accepted confirmations act, and the two modes differ only in the sixth argument,
        // true for all and false for required. Declines and other modes do nothing, and the
        // response arrives through the detail observer in onSettingsLoaded.
        if (accepted) {
            switch (mode) {
                case "markAll":
                    viewModel.loadDetail(app.getConfig().getBaseUrl(), 3, this.memberId, "curriculum", this.isCompliance ? 5 : 0, true, true, true);
                    break;
                case "markRequired":
                    viewModel.loadDetail(app.getConfig().getBaseUrl(), 3, this.memberId, "curriculum", this.isCompliance ? 5 : 0, false, true, true);
                    break;
            }
        }
    }

    @Override
    public void onFiltersApplied(FilterSelection logsSelection, ArrayList filters) {
        // Copies the four keys from the dialog's selection into the existing map. hasLoaded is
        // already true, so the reload below keeps these choices and sends the new filtering as
        // status.
        filterParams.getValues().remove("sort");
        filterParams.getValues().put("sort", logsSelection.getValues().get("sort"));
        filterParams.getValues().remove("sortBy");
        filterParams.getValues().put("sortBy", logsSelection.getValues().get("sortBy"));
        filterParams.getValues().remove("eventsFiltering");
        filterParams.getValues().put("eventsFiltering", logsSelection.getValues().get("eventsFiltering"));
        filterParams.getValues().remove("filtering");
        filterParams.getValues().put("filtering", logsSelection.getValues().get("filtering"));
        loadLearningPaths(Integer.parseInt(filterParams.getValues().get("filtering")));
    }

    @Override
    public void onItemClick(CurriculumItem item) {
        // The item id is parsed as a long, so it must be numeric. Launching through resultLauncher
        // lets a 200 result reload the list.
        AppUtils.log("onShowStepsListener");
        Intent intent = new Intent(getActivity(), Activity_DashboardCurriculumTools.class);
        Bundle bundle = new Bundle();
        bundle.putLong("curriculumId", Long.parseLong(item.getItemId()));
        bundle.putLong("userId", memberId);
        intent.putExtras(bundle);
        resultLauncher.launch(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppUtils.log("onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the arguments and binds every view before any load, then sets up the adapter,
        // layout manager, scroll paging, view model and search debounce. The first load uses
        // status 5 in compliance mode and 0 otherwise.
        View rootView = inflater.inflate(LayoutIds2.fragment_member_curriculum, container, false);
        memberId = getArguments().getLong("member");
        isCompliance = getArguments().getBoolean("isCompliance");
        isMyDashboard = getArguments().getBoolean("isMyDashboard");
        listRecycler = rootView.findViewById(ViewIds.curriculum_list);
        loadingLayout = rootView.findViewById(ViewIds.loading_layout);
        errorLayout = rootView.findViewById(ViewIds.error_layout);
        emptyLayout = rootView.findViewById(ViewIds.empty_layout);
        Button empty = rootView.findViewById(ViewIds.empty_message);
        empty.setText(AppUtils.localize("No learning paths to show"));
        avatar = rootView.findViewById(ViewIds.member_avatar);
        nameText = rootView.findViewById(ViewIds.member_name);
        EditText searchFilter = rootView.findViewById(ViewIds.search_input);
        searchFilter.setHint(AppUtils.localize("Search"));
        sortButton = rootView.findViewById(ViewIds.sort_button);
        sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.button_background));
        filterButton = rootView.findViewById(ViewIds.filter_button);
        filterButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.button_background));
        sortChipsLayout = rootView.findViewById(ViewIds.sort_chips_layout);
        chipsRecycler = rootView.findViewById(ViewIds.sort_chips_list);
        // Leaves sort and filter taps detached until the first person task finishes.
        setSortFilterEnabled(true);
        markCompletedLayout = rootView.findViewById(ViewIds.mark_completed_layout);
        TextView markAll = rootView.findViewById(ViewIds.mark_completed_text);
        markAll.setText(AppUtils.localize("Mark as completed"));
        totalPathsValue = rootView.findViewById(ViewIds.total_paths_value);
        totalPathsLabel = rootView.findViewById(ViewIds.total_paths_label);
        timeSpentValue = rootView.findViewById(ViewIds.time_spent_value);
        timeSpentLabel = rootView.findViewById(ViewIds.time_spent_label);
        rateValue = rootView.findViewById(ViewIds.rate_value);
        rateLabel = rootView.findViewById(ViewIds.rate_label);
        this.adapter = new CourseProgressAdapter(getContext(), this, isMyDashboard);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        listRecycler.setLayoutManager(layoutManager);
        listRecycler.setAdapter(adapter);
        listRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Despite its name, this holds the total item count. Paging starts when the last
                // visible position is within five of it: with 20 items, position 15 gives 20 >= 20
                // and loads, while position 14 gives 19 and does not.
                int firstVisible = layoutManager.getItemCount();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                if (hasMore && lastVisible + 5 >= firstVisible && !adapter.isFooterVisible()) {
                    loadMoreIfNeeded(firstVisible);
                }
            }
        });
        // Both must be set before the first load below, because fetchPage reads app and viewModel.
        app = (Application_Schoox) getActivity().getApplication();
        viewModel = new ViewModelProvider(this).get(ReportViewModel.class);
        searchFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Searches only for empty text or more than three characters, so one to three
                // characters keep the previous results. Each accepted change moves the deadline a
                // second ahead and schedules applySearch a second later.
                if (adapter != null && (s.length() > 3 || s.length() == 0)) {
                    lastSearchTime = System.currentTimeMillis() + 1000;
                    listRecycler.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    handler.postDelayed(() -> applySearch(s), 1000);
                }
            }

            @SuppressLint("NotifyDataSetChanged")
            private void applySearch(CharSequence s) {
                // Only the last scheduled run gets through. Keystrokes at 0 ms and 400 ms set
                // deadlines 1000 and 1400; the first runnable fires near 1000, is before 1400 and
                // skips, and the second fires at 1400 and fetches page 0.
                if (System.currentTimeMillis() >= lastSearchTime) {
                    searchText = s.toString();
                    fetchPage(0, filterType, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Starts the first load; the observers that receive its pages are registered afterwards in
        // onViewCreated.
        loadLearningPaths(this.isCompliance ? 5 : 0);
        this.fragment = this;
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // If the activity holds a fragment under this tag when this fragment pauses, it is
        // dismissed; the cast requires it to be a BottomSheetDialogFragment.
        if (getActivity().getSupportFragmentManager().findFragmentByTag("Dialog_MemberDashboardCurriculumOptions") != null) {
            ((BottomSheetDialogFragment) getActivity().getSupportFragmentManager()
                    .findFragmentByTag("Dialog_MemberDashboardCurriculumOptions")).dismiss();
        }
    }

    /**
     * Registered in a field initializer, that is while the fragment is constructed, which meets
     * the AndroidX rule that registration happen before the fragment is created.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handleActivityResult
    );

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observers are bound to the view lifecycle, so they stop when the view is destroyed.
        // resultCode and extras show errors, loading toggles the spinner, report feeds pages into
        // the list, and detail handles mark responses.
        viewModel.resultCode.observe(getViewLifecycleOwner(), (resultCode) -> {
            onErrorCode(resultCode);
        });

        viewModel.loading.observe(getViewLifecycleOwner(), (loading) -> {
            updateLoadingState(loading);
        });

        viewModel.report.observe(getViewLifecycleOwner(), (result) -> {
            onItemsLoaded(result);
        });
        viewModel.extras.observe(getViewLifecycleOwner(), (error) -> {
            showLoadError(error);
        });
        viewModel.detail.observe(getViewLifecycleOwner(), (result) -> {
            onSettingsLoaded(result);
        });
    }

    @Override
    public void onOptionSelected(String mode, String reason) {
        ((BottomSheetDialogFragment) this.getActivity().getSupportFragmentManager().findFragmentByTag("Dialog_MemberDashboardOptions")).dismiss();
        // With the options sheet dismissed above, this asks for confirmation; the mode becomes the
        // request id that onDialogClick switches on, reason is not used and no item is attached.
        showConfirmDialog(mode, null);
    }
}

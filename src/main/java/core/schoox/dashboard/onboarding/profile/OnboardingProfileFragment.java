/*
 * Shows onboarding statistics for one team profile: a horizontal strip of days or weeks, a summary
 * strip, an activity chain, and training and skill percentages. The query lives in a serializable
 * ProfileState that travels in the arguments and in saved instance state. Period taps, filter
 * choices, activity taps and "resetView" broadcasts each update that state and ask
 * MembersViewModel for new data. The view model's periodMembers results go to applyProfile, which
 * redraws everything through bindStatistics. Its allMembers results go to applySelection, which
 * opens the employee list. State must be restored in onCreate before onCreateView binds views, and
 * observers are attached in onViewCreated before the first request.
 */
package core.schoox.dashboard.onboarding.profile;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.profile.BadgeDetailDialog;
import app.dashboard.model.ChainActivity;
import app.dashboard.model.Member;
import app.dashboard.model.MemberResult;
import app.dashboard.model.TeamReport;
import app.members.MemberDetailDialog;
import app.members.MembersViewModel;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.dashboard.onboarding.employee.Activity_Employees;
import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.OptionItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Receives the callbacks from the filter action sheet, the summary strip, the period strip and the
 * activity list. Every callback except the activity detail dialog ends by asking the view model
 * for fresh data.
 */
public class OnboardingProfileFragment extends BaseFragment implements ActionSheetFragment.ActionCallback, SectionListAdapter.SectionListListener, DayWeekAdapter.DayListener, LevelAdapter.LevelListener {

    private MembersViewModel viewModel;
    /**
     * Holds the fixed query parameters plus the user's current period, period type and member
     * status. It is written back into saved instance state, so these choices survive recreation.
     */
    private ProfileState state;
    private View rootView;

    private RelativeLayout contentLayout;
    private TextView employeesTitleText;
    private TextView filterText;
    private TextView statisticsTitleText;
    private TextView selectPeriodText;
    private ProgressBar loadingProgress;
    private ProgressBar trainingProgressTrack;
    private ProgressBar trainingProgress;
    private ProgressBar skillProgressTrack;
    private ProgressBar skillProgress;

    private LinearLayout filterLayout;
    /**
     * Filled by initFilters in the order of status codes "1", "2" and "4". setFilter indexes into
     * it by position, so the order must stay aligned with those codes.
     */
    private ArrayList filterItems;
    /**
     * The last non-null report received. openEmployees writes the group id into it, and
     * applySelection writes the members into it, before it is serialized into the intent.
     */
    private TeamReport profile;
    private SectionListAdapter periodAdapter;
    private RecyclerView employeeList;
    private DayWeekAdapter employeeAdapter;
    private LevelAdapter stepsAdapter;
    private Button periodButton;
    private RecyclerView periodList;
    private RecyclerView stepsList;
    private LinearLayout stepsContainer;
    private TextView countText;
    private TextView timeFlowText;
    private TextView activityFlowText;
    /**
     * True when the member list is scoped to a chain activity instead of a period. In that case
     * openEmployees sends period 0 together with selectedActivity.
     */
    private boolean activitySelected;
    private ChainActivity selectedActivity;
    private RelativeLayout performanceLayout;
    private TextView trainingText;
    private TextView trainingOnTimeText;
    private TextView trainingDelayedText;
    private TextView skillText;
    private TextView skillOnTimeText;
    private TextView skillDelayedText;

    /**
     * Listens for local "resetView" broadcasts. The "resetActivity" extra defaults to true, so a
     * broadcast without that extra also clears the activity and reloads the current period.
     */
    private BroadcastReceiver resetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("resetActivity", true)) {
                selectedActivity = null;
                activitySelected = false;
                // Passes false as the last flag, unlike the first request in onViewCreated, which
                // passes true.
                viewModel.requestPeriodMembers(state.profileId, state.enabled, state.title, state.subtitle, state.filterKey, state.sortKey, state.groupId, state.memberStatus, state.typeKey, state.activityCount, state.selectedPeriod, false);
            }
        }
    };

    /**
     * Used only for the activity types that selectActivity routes away from member filtering.
     */
    private void showActivityDialog(ChainActivity activity) {
        MemberDetailDialog dialog = MemberDetailDialog.newInstance(activity);
        dialog.show(getActivity().getSupportFragmentManager(), BadgeDetailDialog.TAG);
    }

    // Appends the activities of one chain in parent-to-child order, starting at the given level.
    private void collectChildren(List activities, ArrayList<ChainActivity> result, int chain, int level, String parentId) {
        // Works depth-first, so each match is followed directly by its own descendants. Example: A
        // (level 1, parent "0") and B (level 2, parent A's id) yield [A, B]. The parent match
        // ignores case, and any activity not reachable from a root with parent "0" is left out.
        for (int i = 0; i < activities.size(); i++) {
            if (((ChainActivity) activities.get(i)).getChainNumber() == chain && ((ChainActivity) activities.get(i)).getLevel() == level && parentId.equalsIgnoreCase(((ChainActivity) activities.get(i)).getParentId())) {
                result.add(((ChainActivity) activities.get(i)));
                collectChildren(activities, result, chain, level + 1, ((ChainActivity) activities.get(i)).getActivityId());
            }
        }
    }

    /**
     * Keeps only activities whose assignment type is 2 and records the highest chain number among
     * them. It then walks chains 1 through that maximum, starting from the root parent "0". If
     * chains 1 and 3 exist, the pass for chain 2 adds nothing. Chains numbered 0 or below are
     * never walked. An empty input gives an empty list, which hides the steps section.
     */
    private List collectRootActivities(List activities) {
        List rootFiltered = new ArrayList();
        int maxChain = 0;
        for (int i = 0; i < activities.size(); i++) {
            if (((ChainActivity) activities.get(i)).getAssignmentType() == 2) {
                if (((ChainActivity) activities.get(i)).getChainNumber() > maxChain) {
                    maxChain = ((ChainActivity) activities.get(i)).getChainNumber();
                }
                rootFiltered.add(((ChainActivity) activities.get(i)));
            }
        }

        ArrayList finalActivities = new ArrayList();
        for (int j = 1; j <= maxChain; j++) {
            collectChildren(rootFiltered, finalActivities, j, 1, "0");
        }
        return finalActivities;
    }

    /**
     * Returns only a format fragment that the caller appends after "%s ", and the fragment is
     * chosen per value. For example, 40.0 yields " 40%" and 12.5 yields " 12.50%".
     */
    private String percentFormat(double value) {
        return value % 1 == 0 ? " %.0f%%" : " %.2f%%";
    }

    /**
     * Period 0 means all periods. Type 2 is worded as weeks and any other type as days. For
     * example, period 3 with type 2 formats the translated "View Employees for week %d" with 3, so
     * the number appears only if the translation keeps the %d.
     */
    private String periodTitle(int selectedPeriod, int selectedPeriodType) {
        if (selectedPeriod == 0) {
            String employeesText = AppUtils.translate("Employees");
            return selectedPeriodType == 2 ? String.format(Locale.getDefault(), "%s \u2022 %s", employeesText, AppUtils.translate("All weeks")) : String.format(Locale.getDefault(), "%s \u2022 %s", employeesText, AppUtils.translate("All days"));
        }
        return selectedPeriodType == 2 ? String.format(Locale.getDefault(), AppUtils.translate("View Employees for week %d"), selectedPeriod) : String.format(Locale.getDefault(), AppUtils.translate("View Employees for day %d"), selectedPeriod);
    }

    /**
     * Account type 5 switches the wording from onboarding to transitioned. The option values "1",
     * "2" and "4" are the member status codes that setFilter parses.
     */
    private void initFilters() {
        filterItems = new ArrayList();
        filterItems.add(new OptionItem(AppUtils.getAccountType(Application_Schoox.getInstance()) == 5 ? AppUtils.translate("Active transitioned employees") : AppUtils.translate("Active onboarding employees"), "1"));
        filterItems.add(new OptionItem(AppUtils.getAccountType(Application_Schoox.getInstance()) == 5 ? AppUtils.translate("Past transitioned employees") : AppUtils.translate("Past onboarded employees"), "2"));
        filterItems.add(new OptionItem(AppUtils.translate("Past employees"), "4"));
    }

    /**
     * Must run after bindViews, because both listeners go on views that bindViews looks up.
     */
    private void setClickListeners() {
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterClick(v);
            }
        });
        periodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEmployees(v);
            }
        });
    }

    /**
     * Keeps the content hidden and the spinner visible until applyProfile receives a report that
     * is no longer loading.
     */
    private void bindViews() {
        contentLayout = rootView.findViewById(ViewIds.content_layout);
        contentLayout.setVisibility(View.GONE);
        loadingProgress = rootView.findViewById(ViewIds.loading_progress);
        loadingProgress.setVisibility(View.VISIBLE);
        performanceLayout = rootView.findViewById(ViewIds.performance_layout);
        filterLayout = rootView.findViewById(ViewIds.filter_layout);
        filterText = rootView.findViewById(ViewIds.filter_text);
        statisticsTitleText = rootView.findViewById(ViewIds.statistics_title);
        selectPeriodText = rootView.findViewById(ViewIds.select_period_text);
        trainingText = rootView.findViewById(ViewIds.training_completion_text);
        trainingOnTimeText = rootView.findViewById(ViewIds.training_on_time_text);
        trainingDelayedText = rootView.findViewById(ViewIds.training_delayed_text);
        skillText = rootView.findViewById(ViewIds.skill_assessment_text);
        skillOnTimeText = rootView.findViewById(ViewIds.skill_on_time_text);
        skillDelayedText = rootView.findViewById(ViewIds.skill_delayed_text);
        employeesTitleText = rootView.findViewById(ViewIds.employees_title);
        countText = rootView.findViewById(ViewIds.employees_count);
        timeFlowText = rootView.findViewById(ViewIds.time_flow_title);
        activityFlowText = rootView.findViewById(ViewIds.activity_flow_title);
        trainingProgressTrack = rootView.findViewById(ViewIds.training_progress_track);
        trainingProgress = rootView.findViewById(ViewIds.training_progress);
        skillProgressTrack = rootView.findViewById(ViewIds.skill_progress_track);
        skillProgress = rootView.findViewById(ViewIds.skill_progress);
        employeeList = rootView.findViewById(ViewIds.periods_list);
        periodButton = rootView.findViewById(ViewIds.view_employees_button);
        periodList = rootView.findViewById(ViewIds.summary_list);
        stepsList = rootView.findViewById(ViewIds.activities_list);
        stepsContainer = rootView.findViewById(ViewIds.activities_container);
        // initFilters must come before setFilter, which reads the label from filterItems.
        initFilters();
        setFilter(String.valueOf(state.memberStatus));
        timeFlowText.setText(AppUtils.translate("Time based flow"));
        activityFlowText.setText(AppUtils.translate("Activity based flow"));
        employeesTitleText.setText(AppUtils.getAccountType(Application_Schoox.getInstance()) == 5 ? AppUtils.translate("Transitioned Employees") : AppUtils.translate("Onboarding Employees"));
        // Needs periodButton bound above. The period type here is still the saved one until a
        // report's settings override it.
        updatePeriodLabel();
    }

    /**
     * The action sheet's choice comes back through onActionSelected, which this fragment
     * implements.
     */
    private void onFilterClick(View view) {
        showDialog(ActionSheetFragment.newInstance(filterItems));
    }

    /**
     * Reached both by a real tap and by applySelection's performClick. Whenever an activity is
     * selected it sends period 0, so the employees screen scopes the list by the activity.
     */
    private void openEmployees(View view) {
        Intent intent = new Intent(getActivity(), Activity_Employees.class);
        Bundle b = new Bundle();
        profile.setId(state.groupId);
        b.putSerializable("profile", profile);
        b.putString("profileName", "");
        b.putInt("memberStatus", state.memberStatus);
        b.putInt("selectedPeriod", activitySelected ? 0 : state.selectedPeriod);
        b.putInt("selectedPeriodType", state.selectedPeriodType);
        b.putBoolean("isActivitySelected", activitySelected);
        b.putSerializable("activity", selectedActivity);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * A null report shows an error. While the report is loading, only the spinner changes. Once
     * loading ends, the content is shown even when the error code is non-zero, in which case the
     * error is shown too. When settings are present, their time unit overrides the period type and
     * the button label is redrawn.
     */
    private void applyProfile(TeamReport data) {
        if (data == null) {
            AppUtils.showError(getActivity());
        } else {
            profile = data;
            loadingProgress.setVisibility(data.isLoading() ? View.VISIBLE : View.GONE);
            if (!data.isLoading()) {
                contentLayout.setVisibility(View.VISIBLE);
                if (profile.getErrorCode() == 0) {
                    if (data.getSettings() != null) {
                        state.selectedPeriodType = data.getSettings().getTimeUnit();
                        updatePeriodLabel();
                    }
                    bindStatistics();
                } else {
                    AppUtils.showError(getActivity());
                }
            }
        }
    }

    /**
     * Ignores null results and results flagged to show a message. Otherwise it attaches the
     * members to the report, marks an activity as selected and simulates a tap that opens
     * Activity_Employees.
     */
    private void applySelection(MemberResult data) {
        if (data != null && !data.isShowMessage()) {
            profile.setEmployees(data);
            activitySelected = true;
            periodButton.performClick();
        }
    }

    /**
     * The final fields form the fixed query. The four mutable fields change as the user interacts.
     * The constructor does not set selectedPeriod or selectedPeriodType, so both start at 0, which
     * means all periods.
     */
    public static class ProfileState implements Serializable {
        final long profileId;
        final boolean enabled;
        final String title;
        final String subtitle;
        final String filterKey;
        final String sortKey;
        final String groupId;
        final String typeKey;
        final int activityCount;
        long updatedAt;
        int selectedPeriod;
        int selectedPeriodType;
        int memberStatus;

        public ProfileState(long profileId, boolean enabled, String title, String subtitle, String filterKey, String sortKey, String groupId, int memberStatus, String typeKey, int activityCount, long updatedAt) {
            this.profileId = profileId;
            this.enabled = enabled;
            this.title = title;
            this.subtitle = subtitle;
            this.filterKey = filterKey;
            this.sortKey = sortKey;
            this.groupId = groupId;
            this.memberStatus = memberStatus;
            this.typeKey = typeKey;
            this.activityCount = activityCount;
            this.updatedAt = updatedAt;
        }
    }

    /**
     * Stores the state under "state", which onCreate reads back when there is no saved instance
     * state.
     */
    public static OnboardingProfileFragment newInstance(ProfileState state) {
        OnboardingProfileFragment fragment = new OnboardingProfileFragment();
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        fragment.setArguments(args);
        return fragment;
    }

    // Activities of type 3, 6 and 7 open a detail dialog instead of filtering the members.
    private void selectActivity(ChainActivity activity) {
        if (activity.getType() == 3 || activity.getType() == 6 || activity.getType() == 7) {
            showActivityDialog(activity);
        } else {
            // Remembered so that openEmployees can pass the activity along once members arrive.
            selectedActivity = activity;
            activitySelected = true;
            viewModel.requestActivityMembers(state.profileId, state.enabled, state.title, state.subtitle, state.filterKey, state.sortKey, state.groupId, state.memberStatus, state.typeKey, state.activityCount, activity.getActivityId(), selectedActivity.getType());
        }
    }

    /**
     * The status is parsed first, so non-numeric input throws before the label changes. A numeric
     * code other than 1, 2 or 4 updates memberStatus but leaves the label as it was.
     */
    private void setFilter(String status) {
        state.memberStatus = Integer.parseInt(status);
        switch (status) {
            case "1":
                filterText.setText(((OptionItem) filterItems.get(0)).title);
                break;
            case "2":
                filterText.setText(((OptionItem) filterItems.get(1)).title);
                break;
            case "4":
                filterText.setText(((OptionItem) filterItems.get(2)).title);
                break;
        }
    }

    /**
     * Period 0 gets the "all" background, and any specific period gets the selected background.
     */
    private void updatePeriodLabel() {
        periodButton.setText(periodTitle(state.selectedPeriod, state.selectedPeriodType));
        if (state.selectedPeriod == 0) {
            periodButton.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance().getApplicationContext(), DrawableRes.bg_period_all));
        } else {
            periodButton.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance().getApplicationContext(), DrawableRes.bg_period_selected));
        }
    }

    private void bindStatistics() {
        // Time unit 2 switches both headings to week wording, and any other unit uses day wording.
        if (profile.getSettings() != null) {
            selectPeriodText.setText(profile.getSettings().getTimeUnit() == 2 ? AppUtils.translate("Select Week to view details") : AppUtils.translate("Select Day to view details"));
            statisticsTitleText.setText(profile.getSettings().getTimeUnit() == 2 ? AppUtils.translate("Statistics per Week") : AppUtils.translate("Statistics per Day"));
        }
        // The period strip adapter is rebuilt with each reload's periods and the chosen period is
        // marked again; swapping it in keeps the strip's scroll position. The decoration is added
        // only once, since adding it again would stack the left padding.
        if (employeeAdapter == null) {
            employeeList.addItemDecoration(new LeftSpaceDecoration(AppUtils.dpToPx(getActivity(), 10)));
            employeeList.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        }
        employeeAdapter = new DayWeekAdapter(getActivity(), profile.getPeriods(), this);
        if (state.selectedPeriod != 0) {
            employeeAdapter.selectDay(state.selectedPeriod);
        }
        employeeList.swapAdapter(employeeAdapter, false);
        // The summary strip receives a one-element list holding the whole report, plus the current
        // period.
        periodAdapter = new SectionListAdapter(getActivity(), Arrays.asList(profile), state.selectedPeriod, this);
        periodList.setAdapter(periodAdapter);
        periodList.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        periodList.setNestedScrollingEnabled(true);
        // The activity chain is rebuilt on every reload. When it is empty, both the container and
        // the list are hidden.
        List finalActivities = collectRootActivities(profile.getActivities());
        if (finalActivities.isEmpty()) {
            stepsContainer.setVisibility(View.GONE);
            stepsList.setVisibility(View.GONE);
        } else {
            stepsAdapter = new LevelAdapter(getActivity(), finalActivities, this);
            stepsList.setAdapter(stepsAdapter);
            stepsList.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
            stepsList.setNestedScrollingEnabled(true);
            stepsContainer.setVisibility(View.VISIBLE);
            stepsList.setVisibility(View.VISIBLE);
        }
        if (profile.getStats() != null) {
            // The count and the training bar are set only when stats exist. The percentage
            // branches below check for the stats on their own.
            countText.setText(String.format(Locale.getDefault(), "%d", profile.getStats().getEmployeeCount()));
            trainingProgress.setProgress((int) profile.getStats().getTraining().getCompleted());
        }
        // Percentages need both an active activity and stats. Otherwise the line shows "---" and
        // the on-time and delayed lines are hidden.
        if (profile.hasActiveActivity() && profile.getStats() != null) {
            trainingText.setText(String.format(Locale.getDefault(), "%s " + percentFormat(profile.getStats().getTraining().getCompleted()), AppUtils.translate("Training Completion"), profile.getStats().getTraining().getCompleted()));
            trainingOnTimeText.setText(String.format(Locale.getDefault(), "%s " + percentFormat(profile.getStats().getTraining().getInTime()), AppUtils.translate("On time:"), profile.getStats().getTraining().getInTime()));
            trainingDelayedText.setText(String.format(Locale.getDefault(), "%s " + percentFormat(profile.getStats().getTraining().getDelayed()), AppUtils.translate("Delayed:"), profile.getStats().getTraining().getDelayed()));
            trainingOnTimeText.setVisibility(View.VISIBLE);
            trainingDelayedText.setVisibility(View.VISIBLE);
        } else {
            trainingText.setText(String.format(Locale.getDefault(), "%s ---", AppUtils.translate("Training Completion")));
            trainingOnTimeText.setVisibility(View.GONE);
            trainingDelayedText.setVisibility(View.GONE);
        }
        // Skill figures appear only when the stats ask for assessments. Otherwise the same "---"
        // form is used.
        if (profile.getStats() != null && profile.getStats().isShowAssessments()) {
            skillText.setText(String.format(Locale.getDefault(), "%s " + percentFormat(profile.getStats().getAssessment().getCompleted()), AppUtils.translate("Skill Assessment"), profile.getStats().getAssessment().getCompleted()));
            skillOnTimeText.setText(String.format(Locale.getDefault(), "%s " + percentFormat(profile.getStats().getAssessment().getInTime()), AppUtils.translate("On time:"), profile.getStats().getAssessment().getInTime()));
            skillDelayedText.setText(String.format(Locale.getDefault(), "%s " + percentFormat(profile.getStats().getAssessment().getDelayed()), AppUtils.translate("Delayed:"), profile.getStats().getAssessment().getDelayed()));
            skillOnTimeText.setVisibility(View.VISIBLE);
            skillDelayedText.setVisibility(View.VISIBLE);
        } else {
            skillText.setText(String.format(Locale.getDefault(), "%s ---", AppUtils.translate("Skill Assessment")));
            skillOnTimeText.setVisibility(View.GONE);
            skillDelayedText.setVisibility(View.GONE);
        }
        // The performance section and the skill bar follow isShowPerformance. The bar's value
        // changes only when stats exist, so otherwise it keeps its previous value.
        performanceLayout.setVisibility(profile.isShowPerformance() ? View.VISIBLE : View.GONE);
        if (profile.isShowPerformance()) {
            skillProgressTrack.setVisibility(View.VISIBLE);
            skillProgress.setVisibility(View.VISIBLE);
            if (profile.getStats() != null) {
                skillProgress.setProgress((int) profile.getStats().getAssessment().getCompleted());
            }
        } else {
            skillProgressTrack.setVisibility(View.GONE);
            skillProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDaySelected(Member member) {
        state.selectedPeriod = member.getId();
        state.selectedPeriodType = member.getUnit();
        employeeAdapter.clearSelection();
        employeeAdapter.selectDay(member.getId());
        selectedActivity = null;
        activitySelected = false;
        viewModel.requestPeriodMembers(state.profileId, state.enabled, state.title, state.subtitle, state.filterKey, state.sortKey, state.groupId, state.memberStatus, state.typeKey, state.activityCount, state.selectedPeriod, false);
    }

    @Override
    public void onSelectionBlocked() {
        state.selectedPeriod = 0;
        selectedActivity = null;
        activitySelected = false;
        employeeAdapter.clearSelection();
        viewModel.requestPeriodMembers(state.profileId, state.enabled, state.title, state.subtitle, state.filterKey, state.sortKey, state.groupId, state.memberStatus, state.typeKey, state.activityCount, state.selectedPeriod, false);
    }

    @Override
    public void onItemSelected(ChainActivity activity) {
        selectActivity(activity);
    }

    @Override
    public void onLockedItemClick() {
        state.selectedPeriod = 0;
        selectedActivity = null;
        activitySelected = false;
        viewModel.requestPeriodMembers(state.profileId, state.enabled, state.title, state.subtitle, state.filterKey, state.sortKey, state.groupId, state.memberStatus, state.typeKey, state.activityCount, 0, false);
    }

    @Override
    public void onActionSelected(String sort, String title, Serializable obj) {
        setFilter(sort);
        viewModel.requestPeriodMembers(state.profileId, state.enabled, state.title, state.subtitle, state.filterKey, state.sortKey, state.groupId, state.memberStatus, state.typeKey, state.activityCount, state.selectedPeriod, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(resetReceiver, new IntentFilter("resetView"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is preferred over the arguments, so a changed period, type or filter
        // survives recreation.
        Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
        state = (ProfileState) args.getSerializable("state");
        viewModel = new ViewModelProvider(this).get(MembersViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound here rather than in onViewCreated so that the fields are ready before
        // any observer fires.
        rootView = inflater.inflate(LayoutIds2.fragment_onboarding_profile, container, false);
        bindViews();
        setClickListeners();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(resetReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the mutated state object, which onCreate reads back first.
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both observers are tied to the view's lifecycle, so they stop when the view is
        // destroyed. The initial request below passes true as its last flag.
        viewModel.periodMembers.observe(getViewLifecycleOwner(), item -> applyProfile((TeamReport) item));
        viewModel.allMembers.observe(getViewLifecycleOwner(), item -> applySelection((MemberResult) item));
        viewModel.requestPeriodMembers(state.profileId, state.enabled, state.title, state.subtitle, state.filterKey, state.sortKey, state.groupId, state.memberStatus, state.typeKey, state.activityCount, state.selectedPeriod, true);
    }

    /**
     * Adds left padding only to the first item of the period strip. bindStatistics creates it
     * once, with 10 dp converted to pixels.
     */
    private class LeftSpaceDecoration extends RecyclerView.ItemDecoration {

        private final int left;

        private LeftSpaceDecoration(int left) {
            this.left = left;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Items with any other adapter position keep zero offsets.
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.left = left;
            }
        }
    }
}

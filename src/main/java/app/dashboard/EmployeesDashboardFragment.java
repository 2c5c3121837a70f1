/*
 * Shows an employees dashboard: a set of cards filled from a MembersDashboard result, plus a
 * horizontal row of items for the active organization filter. On creation it takes the account
 * features and organization filter from the application's academy, inflates and binds every view,
 * then observes the view model's error, loading and result streams and starts a sync with the
 * current filter. Each delivered result is stored in stats, bound into the cards and used to
 * rebuild the filter item row, and the refresh button and card taps read that stored result. The
 * filter button opens a filter screen through a launcher registered in the constructor; an OK
 * result rewrites the filter, restyles the button and syncs again.
 */
package app.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filter.FilterSelection;
import app.filter.SortIconAdapter;
import app.stats.MembersDashboard;
import app.dashboard3.SimpleEvleDorAdapter;
import app.resources2.Academy;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.dashboard.employees.career_path.Activity_CareerPathsDashboard;
import core.schoox.dashboard.employees.course.Activity_CoursesDashboard;
import core.schoox.dashboard.employees.curricula.Activity_CurriculumsDashboard;
import core.schoox.dashboard.employees.event.Activity_EventsDashboard;
import core.schoox.dashboard.employees.exam.Activity_ExamsDashboard;
import core.schoox.dashboard.employees.job_training.Activity_SyraLorDashboard;
import core.schoox.dashboard.employees.member.Activity_MembersDashboard;
import core.schoox.dashboard.employees.vignette.Activity_VignettesDashboard;
import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;

public class EmployeesDashboardFragment extends Fragment {

    private GoalsViewModel viewModel;
    /**
     * Latest result delivered to onStatsLoaded; the refresh handler and the members and courses
     * launchers read it, so they rely on at least one result having arrived.
     */
    private MembersDashboard stats;

    private LinearLayout filterRow, topListContainer;
    private ImageView filterButton;
    private FilterSelection orgFilter;
    private Application_Schoox application;
    /**
     * Raw list rebuilt from scratch on every result by updateTopItems and then handed to
     * topAdapter.
     */
    private ArrayList topItems;
    /**
     * Created on the first non-empty item list and reused afterwards, so the recycler's layout
     * manager and adapter are set up only once.
     */
    private SortIconAdapter topAdapter;

    private View rootView;
    private ScrollView scrollView;
    private TextView employeesTitle, employeesCount, employeesSubtitle, dashboardTitle, totalHoursLabel, totalHoursValue,
            completionRateValue, averageCompletionLabel, averageCoursesLabel, lastUpdateLabel, refreshText, coursesTitle,
            coursesTotalValue, purchasedCoursesLabel, purchasedCoursesValue, privateCoursesLabel, privateCoursesValue,
            totalCoursesLabel, coursesViewMore, syraLorLabel, syraLorValue, checklistsLabel, checklistsValue,
            tasksLabel, syraLorViewMore, learningPathsLabel, learningPathsValue, privateLearningPathsLabel,
            privateLearningPathsValue, pathCoursesLabel, pathCoursesValue, totalLearningPathsLabel, learningPathsViewMore,
            examsLabel, examsValue, totalExamsLabel, examsViewMore, vignettesLabel, vignettesValue, totalVignettesLabel,
            vignettesViewMore, eventsLabel, eventsValue, totalEventsLabel, participantsValue, participantsLabel,
            ictValue, ictLabel, lsValue, lsLabel, careersViewMore, careersLabel, careersMoreLink, membersViewMore;

    private RecyclerView careersList, topRecycler;
    private LinearLayout contentLayout, lastUpdateRow, membersCard, memberStatsContainer, cardDetails, coursesCard, syraLorCard, learningPathsCard, examsCard, vignettesCard, careersRow, attendanceCard;
    private ProgressBar progressBar;
    private RelativeLayout refreshButton, totalHoursRow, extraRow, ictRow, lsRow;

    private static final String ARG_ACADEMY_ID = "academyId";
    private int academyId;
    /**
     * Account feature flags from the academy; bindStats uses them to decide whether the attendance
     * card and each of its rows appear.
     */
    private Academy accountFeatures;

    /**
     * Assigned in the constructor, because AndroidX requires result launchers to be registered
     * before the fragment is created; registering inside the click handler would fail.
     */
    ActivityResultLauncher<Intent> filterLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.log("onCreate");
        // Arguments exist when the fragment is built through newInstance; without them academyId
        // keeps its default of 0.
        if (getArguments() != null) {
            academyId = getArguments().getInt(ARG_ACADEMY_ID, 0);
        }
        // Both values come from the application's academy; orgFilter is the object the filter
        // result later overwrites field by field and the one every sync sends.
        accountFeatures = Application_Schoox.getInstance().getAcademy();
        orgFilter = Application_Schoox.getInstance().getAcademy().getOrgFilter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.log("onCreateView");
        rootView = inflater.inflate(LayoutIds2.fragment_employees_dashboard, container, false);
        // Scoped to this fragment, so the same view model instance and its data outlive
        // configuration changes for as long as the fragment exists.
        viewModel = new ViewModelProvider(this).get(GoalsViewModel.class);

        // Kept for the app type check that decides the careers row visibility in bindStats.
        application = (Application_Schoox) getActivity().getApplication();

        // Must run before onViewCreated attaches the observers, since every callback writes into
        // views looked up here.
        bindViews();

        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Observers are bound to the view lifecycle, so they stop when the view is destroyed and
        // are not stacked up when the view is recreated.
        viewModel.syncErrorCode.observe(getViewLifecycleOwner(), this::dismissBusy);
        viewModel.loading.observe(getViewLifecycleOwner(), this::setLoading);
        viewModel.syncResult.observe(getViewLifecycleOwner(), this::onStatsLoaded);


        // Initial load with the current filter; the outcome comes back through the three observers
        // above rather than a return value.
        viewModel.syncGoals(orgFilter);

    }

    /**
     * Stores the result for later taps, resets scrolling, fills the cards and then rebuilds the
     * filter item row, in that order.
     */
    private void onStatsLoaded(MembersDashboard result) {
        stats = result;
        // Returns to the top so a refreshed or refiltered dashboard is seen from its first card.
        scrollView.scrollTo(0, 0);
        bindStats(result);
        updateTopItems();
    }

    /**
     * Every error notification is passed to the shared request error handler together with the
     * host activity.
     */
    private void dismissBusy(Integer errorCode) {
        AppUtils.handleRequestError(getActivity());

    }

    /**
     * Spinner and content are shown mutually exclusively: true shows only the progress bar, false
     * only the content layout.
     */
    private void setLoading(Boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        contentLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    private void bindViews() {

        filterRow = rootView.findViewById(ViewIds.filter_row);
        filterButton = rootView.findViewById(ViewIds.filter_button);

        filterButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.filter_button_background));
        // The listener field is already initialized here, because field initializers run before
        // any lifecycle callback.
        filterButton.setOnClickListener(filterClickListener);

        topListContainer = rootView.findViewById(ViewIds.top_list_container);
        topRecycler = rootView.findViewById(ViewIds.top_recycler);

        employeesTitle = rootView.findViewById(ViewIds.employees_title);
        employeesCount = rootView.findViewById(ViewIds.employees_count);
        employeesSubtitle = rootView.findViewById(ViewIds.employees_subtitle);
        dashboardTitle = rootView.findViewById(ViewIds.dashboard_title);
        totalHoursLabel = rootView.findViewById(ViewIds.total_hours_label);
        totalHoursValue = rootView.findViewById(ViewIds.total_hours_value);
        averageCoursesLabel = rootView.findViewById(ViewIds.average_courses_label);
        completionRateValue = rootView.findViewById(ViewIds.completion_rate_value);
        averageCompletionLabel = rootView.findViewById(ViewIds.average_completion_label);
        lastUpdateLabel = rootView.findViewById(ViewIds.last_update_label);
        refreshText = rootView.findViewById(ViewIds.refresh_text);
        lastUpdateRow = rootView.findViewById(ViewIds.last_update_row);

        refreshButton = rootView.findViewById(ViewIds.refresh_button);
        // Refresh is gated by isRefreshAllowed inside onRefreshClick, not by disabling the button.
        refreshButton.setOnClickListener(view -> onRefreshClick(view));

        membersCard = rootView.findViewById(ViewIds.members_card);
        memberStatsContainer = rootView.findViewById(ViewIds.member_stats_container);
        cardDetails = rootView.findViewById(ViewIds.card_details);
        totalHoursRow = rootView.findViewById(ViewIds.total_hours_row);
        extraRow = rootView.findViewById(ViewIds.extra_row);
        membersViewMore = rootView.findViewById(ViewIds.members_view_more);

        // Each card gets one of the listener fields declared further down; a tap opens the
        // matching detail screen.
        membersCard.setOnClickListener(membersClickListener);

        coursesTitle = rootView.findViewById(ViewIds.courses_title);
        coursesTotalValue = rootView.findViewById(ViewIds.courses_total_value);
        purchasedCoursesLabel = rootView.findViewById(ViewIds.purchased_courses_label);
        purchasedCoursesValue = rootView.findViewById(ViewIds.purchased_courses_value);
        privateCoursesLabel = rootView.findViewById(ViewIds.private_courses_label);
        privateCoursesValue = rootView.findViewById(ViewIds.private_courses_value);
        totalCoursesLabel = rootView.findViewById(ViewIds.total_courses_label);

        coursesCard = rootView.findViewById(ViewIds.courses_card);
        coursesCard.setOnClickListener(coursesClickListener);
        coursesViewMore = rootView.findViewById(ViewIds.courses_view_more);

        syraLorLabel = rootView.findViewById(ViewIds.job_training_label);
        syraLorValue = rootView.findViewById(ViewIds.job_training_value);
        checklistsLabel = rootView.findViewById(ViewIds.checklists_label);
        checklistsValue = rootView.findViewById(ViewIds.checklists_value);
        tasksLabel = rootView.findViewById(ViewIds.tasks_label);

        syraLorCard = rootView.findViewById(ViewIds.job_training_card);
        syraLorCard.setOnClickListener(syraLorClickListener);

        syraLorViewMore = rootView.findViewById(ViewIds.job_training_view_more);

        learningPathsLabel = rootView.findViewById(ViewIds.learning_paths_label);
        learningPathsValue = rootView.findViewById(ViewIds.learning_paths_value);
        privateLearningPathsLabel = rootView.findViewById(ViewIds.private_learning_paths_label);
        privateLearningPathsValue = rootView.findViewById(ViewIds.private_learning_paths_value);
        pathCoursesLabel = rootView.findViewById(ViewIds.path_courses_label);
        pathCoursesValue = rootView.findViewById(ViewIds.path_courses_value);
        totalLearningPathsLabel = rootView.findViewById(ViewIds.total_learning_paths_label);

        learningPathsCard = rootView.findViewById(ViewIds.learning_paths_card);
        learningPathsCard.setOnClickListener(curriculumsClickListener);
        learningPathsViewMore = rootView.findViewById(ViewIds.learning_paths_view_more);

        examsLabel = rootView.findViewById(ViewIds.exams_label);
        examsValue = rootView.findViewById(ViewIds.exams_value);
        totalExamsLabel = rootView.findViewById(ViewIds.total_exams_label);

        examsCard = rootView.findViewById(ViewIds.exams_card);
        examsCard.setOnClickListener(examsClickListener);
        examsViewMore = rootView.findViewById(ViewIds.exams_view_more);

        vignettesLabel = rootView.findViewById(ViewIds.vignettes_label);
        vignettesValue = rootView.findViewById(ViewIds.vignettes_value);
        totalVignettesLabel = rootView.findViewById(ViewIds.total_vignettes_label);

        vignettesCard = rootView.findViewById(ViewIds.vignettes_card);
        vignettesCard.setOnClickListener(openVignettesListener);
        vignettesViewMore = rootView.findViewById(ViewIds.vignettes_view_more);

        eventsLabel = rootView.findViewById(ViewIds.events_label);
        eventsValue = rootView.findViewById(ViewIds.events_value);
        totalEventsLabel = rootView.findViewById(ViewIds.total_events_label);
        participantsValue = rootView.findViewById(ViewIds.participants_value);
        participantsLabel = rootView.findViewById(ViewIds.participants_label);

        ictRow = rootView.findViewById(ViewIds.ict_row);
        lsRow = rootView.findViewById(ViewIds.ls_row);

        ictValue = rootView.findViewById(ViewIds.ict_value);
        ictLabel = rootView.findViewById(ViewIds.ict_label);
        lsValue = rootView.findViewById(ViewIds.ls_value);
        lsLabel = rootView.findViewById(ViewIds.ls_label);

        attendanceCard = rootView.findViewById(ViewIds.attendance_card);
        attendanceCard.setOnClickListener(eventsClickListener);

        careersViewMore = rootView.findViewById(ViewIds.careers_view_more);
        careersLabel = rootView.findViewById(ViewIds.careers_label);
        careersList = rootView.findViewById(ViewIds.careers_list);
        // Vertical list for the careers items; its adapter is replaced on every bind.
        LinearLayoutManager careerPathsLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        careersList.setLayoutManager(careerPathsLayoutManager);

        careersRow = rootView.findViewById(ViewIds.careers_row);
        careersRow.setOnClickListener(careerPathsClickListener);

        careersMoreLink = rootView.findViewById(ViewIds.careers_more_link);

        progressBar = rootView.findViewById(ViewIds.progress_bar);
        contentLayout = rootView.findViewById(ViewIds.content_layout);
        // Content starts hidden and appears only once the loading observer reports false.
        contentLayout.setVisibility(View.GONE);

        scrollView = rootView.findViewById(ViewIds.scroll_view);

    }

    /**
     * lastUpdate is in epoch seconds, matching the division of currentTimeMillis by 1000. Integer
     * division truncates, so refresh is allowed only after a full hour: 3599 seconds gives 59
     * minutes and 0 hours, returning false, while 3600 seconds gives 60 minutes and 1 hour,
     * returning true. A timestamp in the future gives a non-positive hour count and is refused,
     * and a lastUpdate of 0 passes.
     */
    private boolean isRefreshAllowed(long lastUpdate) {
        long currentTime = System.currentTimeMillis() / 1000L;
        long secondsElapsed = currentTime - lastUpdate;
        long minutesElapsed = secondsElapsed / 60;
        long hoursElapsed = minutesElapsed / 60;

        if (hoursElapsed > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the key and last-update time of the stored stats: past the hour limit it reloads
     * through loadAndSync with the current filter, otherwise it shows the once-per-hour dialog.
     */
    private void onRefreshClick(View view) {
        if (isRefreshAllowed(stats.getLastUpdate())) {
            refreshDashboard(stats.getKey(), orgFilter);
        } else {
            showRefreshLimitDialog();
        }
    }

    /**
     * Card listeners are held as fields so bindViews can attach the same instance; each forwards
     * the tapped view to its open method.
     */
    private View.OnClickListener membersClickListener = view -> openMembers(view);

    private View.OnClickListener coursesClickListener = view -> openCourses(view);

    private View.OnClickListener curriculumsClickListener = view -> openCurriculums(view);

    private View.OnClickListener syraLorClickListener = view -> openSyraLor(view);

    private View.OnClickListener examsClickListener = view -> openExams(view);

    private View.OnClickListener openVignettesListener = view -> openVignettes(view);

    private View.OnClickListener eventsClickListener = view -> openEvents(view);

    /**
     * Opens the events detail screen with an empty extras bundle; the career paths, curricula,
     * SyraLor, exams and vignettes launchers follow the same pattern.
     */
    private void openEvents(View view) {
        Intent intent = new Intent(getActivity(), Activity_EventsDashboard.class);
        Bundle bundle = new Bundle();

        intent.putExtras(bundle);
        startActivity(intent);
    }

    private View.OnClickListener careerPathsClickListener = view -> openCareerPaths(view);

    private void openCareerPaths(View view) {
        Intent intent = new Intent(getActivity(), Activity_CareerPathsDashboard.class);
        Bundle bundle = new Bundle();

        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void showRefreshLimitDialog() {
        // Message and button texts go through AppUtils.translate; the dialog is attached to the
        // child fragment manager under a fixed tag.
        AlertDialogFragment alert = new AlertDialogFragment.Builder()
                .setMessage(AppUtils.translate("Refresh can be pressed only once every hour"))
                .setOkText(AppUtils.translate("OK"))
                .setCancelText(AppUtils.translate("Cancel"))
                .build();

        alert.show(getChildFragmentManager(), "SchooxAlertDialogFragment");
    }

    /**
     * Unlike syncGoals, this passes the key of the current result to loadAndSync along with the
     * filter.
     */
    private void refreshDashboard(String key, FilterSelection orgFilter) {
        viewModel.loadAndSync(key, orgFilter);
    }

    /**
     * Writes every card from one result. Labels are set again on each call, which also resets the
     * last-update label before its timestamp is appended, so repeated binds do not pile up dates.
     */
    private void bindStats(MembersDashboard stats) {
        // hideStats only hides the member statistics block; the rest of the members card stays
        // visible.
        if (stats.getHideStats()) {
            memberStatsContainer.setVisibility(View.GONE);
        } else {
            memberStatsContainer.setVisibility(View.VISIBLE);
        }
        employeesTitle.setText(AppUtils.translate("Employees"));
        // Counts shown with AppUtils.formatNumber, while other values below use a plain %d.
        employeesCount.setText(AppUtils.formatNumber(stats.getEmployeers()));
        employeesSubtitle.setText(AppUtils.translate("Employees"));
        dashboardTitle.setText(stats.getHours());

        totalHoursLabel.setText(AppUtils.translate("Total Hours"));
        totalHoursValue.setText(String.format("%d", stats.getCourses()));

        averageCoursesLabel.setText(AppUtils.translate("Average Courses"));
        // The %d%% pattern prints the integer followed by a literal percent sign, so 85 becomes
        // 85%.
        completionRateValue.setText(String.format("%d%%", stats.getCompletionRate()));
        averageCompletionLabel.setText(AppUtils.translate("Average Completion Rate"));
        lastUpdateLabel.setText(AppUtils.translate("Last update on"));
        refreshText.setText(AppUtils.translate("Refresh"));

        // A lastUpdate of 0 hides the row. Otherwise the epoch seconds are multiplied by 1000 for
        // the millisecond formatter, so 1000 seconds becomes 1000000 ms, and the time is appended
        // after the label set just above.
        if (stats.getLastUpdate() != 0) {
            lastUpdateRow.setVisibility(View.VISIBLE);
            lastUpdateLabel.append(" " + DateTimeUtils.formatTimeOfDayMillis(stats.getLastUpdate() * 1000));
        } else {
            lastUpdateRow.setVisibility(View.GONE);
        }

        membersViewMore.setText(AppUtils.translate("View more"));

        coursesTitle.setText(AppUtils.translate("Courses"));
        coursesTotalValue.setText(String.format("%d", stats.getPurchasedCourses()));
        purchasedCoursesLabel.setText(AppUtils.translate("Purchased Courses"));
        purchasedCoursesValue.setText(String.format("%d", stats.getPrivateCourses()));
        privateCoursesLabel.setText(AppUtils.translate("Private Courses"));
        privateCoursesValue.setText(AppUtils.formatNumber(stats.getTotalCourses()));
        totalCoursesLabel.setText(AppUtils.translate("Total Courses"));
        coursesViewMore.setText(AppUtils.translate("View more"));

        syraLorLabel.setText(AppUtils.translate("On-the-Job Training"));
        syraLorValue.setText(AppUtils.formatNumber(stats.getTrainingsCount()));
        checklistsLabel.setText(AppUtils.translate("Total Checklists"));
        checklistsValue.setText(String.format("%d", stats.getTasksCount()));
        tasksLabel.setText(AppUtils.translate("Total Tasks"));
        syraLorViewMore.setText(AppUtils.translate("View more"));

        learningPathsLabel.setText(AppUtils.translate("Learning paths"));
        learningPathsValue.setText(String.format("%d", stats.getPrivateCurricula()));
        privateLearningPathsLabel.setText(AppUtils.translate("Private Learning paths"));
        privateLearningPathsValue.setText(String.format("%d", stats.getCurriculumCourses()));
        pathCoursesLabel.setText(AppUtils.translate("Total Courses"));
        pathCoursesValue.setText(AppUtils.formatNumber(stats.getTotalCurricula()));
        totalLearningPathsLabel.setText(AppUtils.translate("Total Learning paths"));
        learningPathsViewMore.setText(AppUtils.translate("View more"));

        examsLabel.setText(AppUtils.translate("Exams"));
        examsValue.setText(AppUtils.formatNumber(stats.getTotalExams()));
        totalExamsLabel.setText(AppUtils.translate("Total Exams"));
        examsViewMore.setText(AppUtils.translate("View more"));

        // The vignettes card follows the result's own flag, not the account features.
        if (stats.getVignetteEnabled()) {
            vignettesCard.setVisibility(View.VISIBLE);
        } else {
            vignettesCard.setVisibility(View.GONE);
        }
        vignettesLabel.setText(AppUtils.translate("Vignettes"));
        vignettesValue.setText(AppUtils.formatNumber(stats.getTotalVignettes()));
        totalVignettesLabel.setText(AppUtils.translate("Total vignettes"));
        vignettesViewMore.setText(AppUtils.translate("View more"));

        eventsLabel.setText(AppUtils.translate("Events"));
        eventsValue.setText(AppUtils.formatNumber(stats.getTotalEvents()));
        totalEventsLabel.setText(AppUtils.translate("Total Events"));
        participantsValue.setText(String.format("%d", stats.getTotalAttendeesUnique()));
        participantsLabel.setText(AppUtils.translate("Participants"));

        // The attendance card is hidden when the account has neither events nor my-training
        // events. Otherwise each attendance row is shown or hidden by its own flag, and a hidden
        // row also hides its label and value views.
        if (!accountFeatures.getHasEvents() && !accountFeatures.getHasMyTrainingEvents()) {
            attendanceCard.setVisibility(View.GONE);
        } else {
            if (accountFeatures.getHasIltEvents()) {
                ictRow.setVisibility(View.VISIBLE);
                ictLabel.setText(AppUtils.translate("ICT Attendance"));
                // Same %d%% pattern as the completion rate, so an average of 70 shows as 70%.
                ictValue.setText(String.format("%d%%", stats.getAverageIltAttendance()));
            } else {
                ictRow.setVisibility(View.GONE);
                ictLabel.setVisibility(View.GONE);
                ictValue.setVisibility(View.GONE);
            }

            if (accountFeatures.getHasVcEvents()) {
                lsRow.setVisibility(View.VISIBLE);
                lsLabel.setText(AppUtils.translate("LS Attendance"));
                lsValue.setText(String.format("%d%%", stats.getAverageVcAttendance()));
            } else {
                lsRow.setVisibility(View.GONE);
                lsLabel.setVisibility(View.GONE);
                lsValue.setVisibility(View.GONE);
            }
        }

        careersViewMore.setText(AppUtils.translate("View more"));

        careersLabel.setText(AppUtils.translate("Careers"));
        // A new adapter is built from the careers list on each bind, so the list always mirrors
        // the latest result.
        careersList.setAdapter(new SimpleEvleDorAdapter(getActivity(), stats.getCareers()));
        careersList.setOnClickListener(careerPathsClickListener);

        // the careers row is never shown for app type 6
        if (AppUtils.getAppType(application) == 6) {
            careersRow.setVisibility(View.GONE);
        } else if (stats.getCareersEnabled()) {
            // With careers enabled, the row appears only when the list has at least one entry.
            careersRow.setVisibility(stats.getCareers().isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            careersRow.setVisibility(View.GONE);
        }

        careersMoreLink.setText(AppUtils.translate("View more"));
    }

    /**
     * Rebuilds the horizontal row of active filter items after each result and hides the whole
     * container when there is nothing to show.
     */
    private void updateTopItems() {

        topItems = new ArrayList();

        // With no filter the list stays empty, which hides the container below.
        if (orgFilter != null) {
            // bindFilterView gets the fresh list and the filter button; whatever it adds to the
            // list decides whether the row is shown.
            orgFilter.bindFilterView(topItems, filterButton);
        }

        if (topItems == null || topItems.isEmpty()) {
            topListContainer.setVisibility(View.GONE); // hide whole container
            return;
        }

        if (topAdapter == null) {
            topAdapter = new SortIconAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            // Nested scrolling is off because this horizontal list sits inside the outer
            // ScrollView.
            topRecycler.setNestedScrollingEnabled(false);
            topRecycler.setLayoutManager(layoutManager);
            topRecycler.setAdapter(topAdapter);
        }
        // Items are pushed on every call, both on first creation and when reusing the adapter.
        topAdapter.setItems(topItems);
        topListContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the filter screen with the current filter ids; its answer comes back through
     * filterLauncher to onFilterResult.
     */
    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), Activity_OrganizeFilters.class);
            Bundle bundle = new Bundle();

            // The id keys sent here are the same keys onFilterResult reads back, and the page_type
            // value tells the filter screen it was opened from the dashboard.
            bundle.putString("page_type", "dashboard");
            bundle.putString("org_filter_type_id", orgFilter.getStyleType());
            bundle.putString("org_filter_above_unit_id", orgFilter.getAboveUnit());
            bundle.putString("org_filter_unit_id", orgFilter.getUnit());
            bundle.putString("org_filter_job_id", orgFilter.getJob());

            intent.putExtras(bundle);
            filterLauncher.launch(intent);
        }
    };

    private void onFilterResult(ActivityResult result) {
        // Only an OK result carrying extras is applied; a cancelled or empty result leaves the
        // filter, the button and the data unchanged.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getExtras() != null) {
            Bundle results = result.getData().getExtras();

            // Any missing key becomes an empty string, so the getters used below never return null
            // from this path.
            orgFilter.setStyleType(results.getString("org_filter_type_id", ""));
            orgFilter.setAboveUnit(results.getString("org_filter_above_unit_id", ""));
            orgFilter.setUnit(results.getString("org_filter_unit_id", ""));
            orgFilter.setJob(results.getString("org_filter_job_id", ""));
            orgFilter.setTypeLabel(results.getString("org_filter_type_title", ""));
            orgFilter.setAboveUnitLabel(results.getString("org_filter_above_unit_title", ""));
            orgFilter.setUnitLabel(results.getString("org_filter_unit_title", ""));
            orgFilter.setJobLabel(results.getString("org_filter_job_title", ""));

            // All four ids equal to 0 means no filter: the button is unselected and gets the
            // default tint. Any other value, even an empty string from a missing key, counts as
            // active; for example type 0 with unit 12 selects the button and tints it with the
            // academy's primary colour.
            if (orgFilter.getStyleType().equalsIgnoreCase("0") && orgFilter.getUnit().equalsIgnoreCase("0") && orgFilter.getAboveUnit().equalsIgnoreCase("0") && orgFilter.getJob().equalsIgnoreCase("0")) {
                filterButton.setSelected(false);
                filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorRes.filter_default_tint)));
            } else {
                filterButton.setSelected(true);
                AppUtils.applyTint(filterButton, Application_Schoox.getInstance().getAcademy().getPrimaryColor());
            }

            // Reloads with the updated filter; onStatsLoaded then rebuilds the filter item row
            // from it.
            viewModel.syncGoals(orgFilter);
        }
    }

    /**
     * The launcher is registered here, before the fragment is attached, which AndroidX requires.
     */
    public EmployeesDashboardFragment() {
        filterLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> onFilterResult(result));
    }

    /**
     * Builds the fragment with academyId in its arguments, where onCreate reads it back.
     */
    public static EmployeesDashboardFragment newInstance(int academyId) {
        EmployeesDashboardFragment fragment = new EmployeesDashboardFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ACADEMY_ID, academyId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passes the stored result's filter list, filter id, retired flag and hideStats flag to the
     * members screen, so it depends on a result having been loaded.
     */
    private void openMembers(View view) {
        Intent intent = new Intent(getActivity(), Activity_MembersDashboard.class);
        Bundle bundle = new Bundle();

        bundle.putString("selectedTab", "members");
        bundle.putSerializable("courseStatusList", stats.getFilters());
        bundle.putInt("acadMembersStatus", stats.getFilterId());
        bundle.putBoolean("retiredExternal", stats.getEnableRetired());
        bundle.putBoolean("hideStats", stats.getHideStats());

        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openCourses(View view) {
        Intent intent = new Intent(getActivity(), Activity_CoursesDashboard.class);
        Bundle bundle = new Bundle();

        // The courses screen gets a complianceDashboard value of 0 plus the retired flag from the
        // stored result.
        bundle.putInt("complianceDashboard", 0);
        bundle.putBoolean("retiredExternal", stats.getEnableRetired());

        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openCurriculums(View view) {
        Intent intent = new Intent(getActivity(), Activity_CurriculumsDashboard.class);
        Bundle bundle = new Bundle();

        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openSyraLor(View view) {
        Intent intent = new Intent(getActivity(), Activity_SyraLorDashboard.class);
        Bundle bundle = new Bundle();

        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openExams(View view) {
        Intent intent = new Intent(getActivity(), Activity_ExamsDashboard.class);
        Bundle bundle = new Bundle();

        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openVignettes(View view) {
        Intent intent = new Intent(getActivity(), Activity_VignettesDashboard.class);
        Bundle bundle = new Bundle();

        intent.putExtras(bundle);
        startActivity(intent);
    }
}

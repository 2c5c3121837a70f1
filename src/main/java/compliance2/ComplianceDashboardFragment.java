/*
 * Shows four compliance summary cards: by course, by learning path, and by employees for courses
 * and for learning paths. The user can narrow these cards with an organisation filter. onCreate
 * gets the view model. onCreateView inflates the layout, binds every view and resets the session
 * filter selection. onViewCreated subscribes to viewModel.report and then sends the first request.
 * loadDashboard builds each request from the current filter ids. A result from the filter screen
 * updates the FilterSelection, the filter button and the chip list, then requests again. Tapping a
 * card opens a detail dashboard, with flags passed in the intent extras.
 */
package compliance2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.result.contract.ActivityResultContracts;

import app.filter.FilterSelection;
import app.filter.SortIconAdapter;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.dashboard.employees.course.Activity_CoursesDashboard;
import core.schoox.dashboard.employees.curricula.Activity_CurriculumsDashboard;
import core.schoox.dashboard.employees.member.Activity_MembersDashboard;
import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ComplianceDashboardFragment extends BaseFragment {

    /**
     * Shown or hidden by onDashboardLoaded according to the report's isSelected flag.
     */
    private RelativeLayout contentLayout;
    /**
     * Opens the filter screen. After a filter result, its selected state and tint show whether any
     * filter id differs from "0". showFilterList only draws chips while this button is visible.
     */
    private ImageView filterButton;
    private LinearLayout filterListContainer;
    /**
     * Horizontal list of active filter names. Each showFilterList call gives it a new
     * SortIconAdapter.
     */
    private RecyclerView filterList;
    private ComplianceViewModel viewModel;
    /**
     * Set from the application session in initFilters. Its ids feed both the filter screen extras
     * and the request parameters, so it must be assigned before openFilters or loadDashboard runs.
     */
    private FilterSelection filters;
    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the fragment is created. Registering later, for example inside a click
     * handler, throws an IllegalStateException.
     */
    ActivityResultLauncher<Intent> filterLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onFilterResult(result));
    /**
     * Assigned in onCreateView. bindViews looks up every view through it, so it must be set first.
     */
    private View rootView;

    /**
     * Text views of the course card, filled by bindStatistics from report.getCourses().
     */
    private TextView coursesTitle, coursesScore, coursesScoreLabel, coursesCount, coursesLabel, coursesCompliantRatio,
            coursesCompliantLabel, coursesNonCompliantRatio, coursesNonCompliantLabel, coursesViewMore;

    /**
     * Text views of the learning path card, filled from report.getCurricula().
     */
    private TextView learningPathsTitle, learningPathsScore, learningPathsScoreLabel, learningPathsCount,
            learningPathsLabel, learningPathsCompliantRatio, learningPathsCompliantLabel, learningPathsNonCompliantRatio,
            learningPathsNonCompliantLabel, learningPathsViewMore;

    /**
     * Text views of the employees-by-course card. employeesCoursesAverageHours is bound to the
     * time_spent view and receives the hours string.
     */
    private TextView employeesCoursesTitle, employeesCoursesScore, employeesCoursesScoreLabel,
            employeesCoursesCompliantRatio, employeesCoursesCompliantLabel, employeesCoursesNonCompliantRatio,
            employeesCoursesNonCompliantLabel, employeesCoursesAverageCount, employeesCoursesAverageLabel,
            employeesCoursesAverageHours, employeesCoursesTimeSpentLabel, employeesCoursesViewMore;

    /**
     * Text views of the employees-by-learning-path card. employeesLearningPathsCount is bound to
     * the average_count view id.
     */
    private TextView employeesLearningPathsTitle, employeesLearningPathsScore, employeesLearningPathsScoreLabel,
            employeesLearningPathsCompliantRatio, employeesLearningPathsCompliantLabel,
            employeesLearningPathsNonCompliantRatio, employeesLearningPathsNonCompliantLabel,
            employeesLearningPathsCount, employeesLearningPathsAverageLabel,
            employeesLearningPathsAverageHours, employeesLearningPathsTimeSpentLabel,
            employeesLearningPathsViewMore;

    /**
     * Takes the filter selection from the session, clears its value map, sets its filter to 0 and
     * draws the chip list. It ends in showFilterList, which reads filterButton, so it must run
     * after bindViews.
     */
    private void initFilters() {
        filters = Application_Schoox.getInstance().getSession().getFilterSelection();
        filters.setValues(new HashMap());
        filters.setFilter(0);
        showFilterList(filters);
    }

    /**
     * Looks up every view from rootView and attaches the click handlers. The four card containers
     * are local variables because only their listeners are needed afterwards.
     */
    private void bindViews() {
        contentLayout = rootView.findViewById(ViewIds.content_layout);
        filterButton = rootView.findViewById(ViewIds.filter_button);
        filterButton.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance(), DrawableRes.filter_background));
        filterButton.setOnClickListener(this::openFilters);
        filterList = rootView.findViewById(ViewIds.filter_list);
        filterListContainer = rootView.findViewById(ViewIds.filter_list_container);

        coursesTitle = rootView.findViewById(ViewIds.courses_title);
        coursesScore = rootView.findViewById(ViewIds.courses_score);
        coursesScoreLabel = rootView.findViewById(ViewIds.courses_score_label);
        coursesCount = rootView.findViewById(ViewIds.courses_count);
        coursesLabel = rootView.findViewById(ViewIds.courses_label);
        coursesCompliantRatio = rootView.findViewById(ViewIds.courses_compliant_ratio);
        coursesCompliantLabel = rootView.findViewById(ViewIds.courses_compliant_label);
        coursesNonCompliantRatio = rootView.findViewById(ViewIds.courses_non_compliant_ratio);
        coursesNonCompliantLabel = rootView.findViewById(ViewIds.courses_non_compliant_label);
        coursesViewMore = rootView.findViewById(ViewIds.courses_view_more);
        LinearLayout coursesButton = rootView.findViewById(ViewIds.courses_button);
        coursesButton.setOnClickListener(coursesClickListener);

        learningPathsTitle = rootView.findViewById(ViewIds.learning_paths_title);
        learningPathsScore = rootView.findViewById(ViewIds.learning_paths_score);
        learningPathsScoreLabel = rootView.findViewById(ViewIds.learning_paths_score_label);
        learningPathsCount = rootView.findViewById(ViewIds.learning_paths_count);
        learningPathsLabel = rootView.findViewById(ViewIds.learning_paths_label);
        learningPathsCompliantRatio = rootView.findViewById(ViewIds.learning_paths_compliant_ratio);
        learningPathsCompliantLabel = rootView.findViewById(ViewIds.learning_paths_compliant_label);
        learningPathsNonCompliantRatio = rootView.findViewById(ViewIds.learning_paths_non_compliant_ratio);
        learningPathsNonCompliantLabel = rootView.findViewById(ViewIds.learning_paths_non_compliant_label);
        learningPathsViewMore = rootView.findViewById(ViewIds.learning_paths_view_more);
        LinearLayout learningPathsButton = rootView.findViewById(ViewIds.learning_paths_button);
        learningPathsButton.setOnClickListener(curriculaClickListener);

        employeesCoursesTitle = rootView.findViewById(ViewIds.employees_courses_title);
        employeesCoursesScore = rootView.findViewById(ViewIds.employees_courses_score);
        employeesCoursesScoreLabel = rootView.findViewById(ViewIds.employees_courses_score_label);
        employeesCoursesCompliantRatio = rootView.findViewById(ViewIds.employees_courses_compliant_ratio);
        employeesCoursesCompliantLabel = rootView.findViewById(ViewIds.employees_courses_compliant_label);
        employeesCoursesNonCompliantRatio = rootView.findViewById(ViewIds.employees_courses_non_compliant_ratio);
        employeesCoursesNonCompliantLabel = rootView.findViewById(ViewIds.employees_courses_non_compliant_label);
        employeesCoursesAverageCount = rootView.findViewById(ViewIds.employees_courses_average_count);
        employeesCoursesAverageLabel = rootView.findViewById(ViewIds.employees_courses_average_label);
        employeesCoursesAverageHours = rootView.findViewById(ViewIds.employees_courses_time_spent);
        employeesCoursesTimeSpentLabel = rootView.findViewById(ViewIds.employees_courses_time_spent_label);
        employeesCoursesViewMore = rootView.findViewById(ViewIds.employees_courses_view_more);
        LinearLayout employeesCoursesButton = rootView.findViewById(ViewIds.employees_courses_button);
        employeesCoursesButton.setOnClickListener(membersByCourseClickListener);

        employeesLearningPathsTitle = rootView.findViewById(ViewIds.employees_learning_paths_title);
        employeesLearningPathsScore = rootView.findViewById(ViewIds.employees_learning_paths_score);
        employeesLearningPathsScoreLabel = rootView.findViewById(ViewIds.employees_learning_paths_score_label);
        employeesLearningPathsCompliantRatio = rootView.findViewById(ViewIds.employees_learning_paths_compliant_ratio);
        employeesLearningPathsCompliantLabel = rootView.findViewById(ViewIds.employees_learning_paths_compliant_label);
        employeesLearningPathsNonCompliantRatio = rootView.findViewById(ViewIds.employees_learning_paths_non_compliant_ratio);
        employeesLearningPathsNonCompliantLabel = rootView.findViewById(ViewIds.employees_learning_paths_non_compliant_label);
        employeesLearningPathsCount = rootView.findViewById(ViewIds.employees_learning_paths_average_count);
        employeesLearningPathsAverageLabel = rootView.findViewById(ViewIds.employees_learning_paths_average_label);
        employeesLearningPathsAverageHours = rootView.findViewById(ViewIds.employees_learning_paths_time_spent);
        employeesLearningPathsTimeSpentLabel = rootView.findViewById(ViewIds.employees_learning_paths_time_spent_label);
        employeesLearningPathsViewMore = rootView.findViewById(ViewIds.employees_learning_paths_view_more);
        LinearLayout employeesLearningPathsButton = rootView.findViewById(ViewIds.employees_learning_paths_button);
        employeesLearningPathsButton.setOnClickListener(membersByLearningPathClickListener);
    }

    /**
     * Passes the four current filter ids to the organize filters screen and launches it through
     * filterLauncher, so the answer arrives in onFilterResult. onFilterResult reads these same id
     * keys back, along with matching title keys.
     */
    private void openFilters(View view) {
        Intent filterIntent = new Intent(getActivity(), Activity_OrganizeFilters.class);
        Bundle bundle = new Bundle();
        bundle.putString("page_type", "dashboard");
        bundle.putString("org_filter_type_id", filters.getStyleType());
        bundle.putString("org_filter_above_unit_id", filters.getAboveUnit());
        bundle.putString("org_filter_unit_id", filters.getUnit());
        bundle.putString("org_filter_job_id", filters.getJob());
        filterIntent.putExtras(bundle);
        filterLauncher.launch(filterIntent);
    }

    /**
     * Field initializers run when the fragment is constructed, so these listeners already exist
     * when bindViews attaches them during onCreateView.
     */
    private final View.OnClickListener coursesClickListener = view -> openCoursesDashboard(view);
    private final View.OnClickListener curriculaClickListener = view -> openCurriculaDashboard(view);
    private final View.OnClickListener membersByCourseClickListener = view -> openMembersByCourse(view);
    private final View.OnClickListener membersByLearningPathClickListener = view -> openMembersByLearningPath(view);

    /**
     * Opens the course dashboard with complianceDashboard set to 1. The clicked view is not used.
     */
    private void openCoursesDashboard(View override) {
        Intent i = new Intent(getActivity(), Activity_CoursesDashboard.class);
        Bundle bundle = new Bundle();
        bundle.putInt("complianceDashboard", 1);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Same as openCoursesDashboard but opens the curricula dashboard.
     */
    private void openCurriculaDashboard(View override) {
        Intent i = new Intent(getActivity(), Activity_CurriculumsDashboard.class);
        Bundle bundle = new Bundle();
        bundle.putInt("complianceDashboard", 1);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Opens the members dashboard on its members tab. It differs from openMembersByLearningPath
     * only in complianceByEmployeeType: 1 here, 2 there.
     */
    private void openMembersByCourse(View view) {
        Intent i = new Intent(getActivity(), Activity_MembersDashboard.class);
        Bundle bundle = new Bundle();
        bundle.putString("selectedTab", "members");
        bundle.putInt("acadMembersStatus", 4);
        bundle.putInt("complianceByEmployeeType", 1);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Same extras as openMembersByCourse except that complianceByEmployeeType is 2.
     */
    private void openMembersByLearningPath(View view) {
        Intent i = new Intent(getActivity(), Activity_MembersDashboard.class);
        Bundle bundle = new Bundle();
        bundle.putString("selectedTab", "members");
        bundle.putInt("acadMembersStatus", 4);
        bundle.putInt("complianceByEmployeeType", 2);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Copies the ids and display titles returned by the filter screen into filters. It then
     * updates the filter button's look, redraws the chips and requests a new report. A missing key
     * falls back to an empty string.
     */
    private void onFilterResult(ActivityResult result) {
        // Cancelled results or results without extras leave the filters unchanged.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().getExtras() != null) {
            Bundle filterBundle = result.getData().getExtras();
            filters.setStyleType(filterBundle.getString("org_filter_type_id", ""));
            filters.setAboveUnit(filterBundle.getString("org_filter_above_unit_id", ""));
            filters.setUnit(filterBundle.getString("org_filter_unit_id", ""));
            filters.setJob(filterBundle.getString("org_filter_job_id", ""));
            filters.setTypeLabel(filterBundle.getString("org_filter_type_title", ""));
            filters.setAboveUnitLabel(filterBundle.getString("org_filter_above_unit_title", ""));
            filters.setUnitLabel(filterBundle.getString("org_filter_unit_title", ""));
            filters.setJobLabel(filterBundle.getString("org_filter_job_title", ""));
            // The button counts as inactive only when all four ids are exactly "0". An id left
            // empty because its key was missing is not "0", so it takes the active branch.
            // Example: type, unit and above unit "0" with job "12" also gives the active branch.
            if (filters.getStyleType().equalsIgnoreCase("0")
                    && filters.getUnit().equalsIgnoreCase("0")
                    && filters.getAboveUnit().equalsIgnoreCase("0")
                    && filters.getJob().equalsIgnoreCase("0")) {
                filterButton.setSelected(false);
                filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(Application_Schoox.getInstance(), ColorRes.filter_inactive_tint)));
            } else {
                // The active state is tinted with the session theme color. The inactive branch
                // instead sets a fixed tint list from filter_inactive_tint.
                filterButton.setSelected(true);
                AppUtils.applyTint(filterButton, Application_Schoox.getInstance().getSession().getThemeColor());
            }
            // Both the redraw and the reload happen only for an OK result with extras.
            // loadDashboard reads the ids stored just above.
            showFilterList(filters);
            loadDashboard();
        }
    }

    /**
     * Handles each value emitted by viewModel.report. A null report shows the app's generic error
     * message and leaves the views unchanged. Otherwise isSelected decides the content visibility,
     * and statistics are bound only in the branch that sets the content layout to GONE.
     */
    private void onDashboardLoaded(ComplianceReport report) {
        if (report != null) {
            if (report.isSelected()) {
                contentLayout.setVisibility(View.VISIBLE);
            } else {
                contentLayout.setVisibility(View.GONE);
                bindStatistics(report);
            }
        } else {
            AppUtils.showErrorMessage(getActivity());
        }
    }

    /**
     * Fills all four cards from the report sections and passes each fixed label through
     * AppUtils.translate. No section is null-checked, so each report getter must return an object
     * here.
     */
    private void bindStatistics(ComplianceReport report) {
        // The pattern "0.#" prints at most one decimal and drops a trailing zero. For example,
        // 66.666 shows as 66.7 and 87.0 as 87, and "%" is appended after.
        NumberFormat formatter = new DecimalFormat("0.#");
        CourseComplianceStats coursesStats = report.getCourses();
        coursesTitle.setText(AppUtils.translate("By Course"));
        coursesScore.setText(formatter.format(coursesStats.getProgress()) + "%");
        coursesScoreLabel.setText(AppUtils.translate("Compliance Score"));
        coursesCount.setText(String.valueOf(coursesStats.getCourses()));
        coursesLabel.setText(AppUtils.translate("Compliance Courses"));
        // Ratios are plain count/total text. For example, 12 compliant out of 40 employees shows
        // "12/40", and the non-compliant line uses the same total.
        coursesCompliantRatio.setText(coursesStats.getCompliant() + "/" + coursesStats.getTotalEmployees());
        coursesCompliantLabel.setText(AppUtils.translate("Compliant Employees"));
        coursesNonCompliantRatio.setText(coursesStats.getNonCompliant() + "/" + coursesStats.getTotalEmployees());
        coursesNonCompliantLabel.setText(AppUtils.translate("Non - Compliant Employees"));
        coursesViewMore.setText(AppUtils.translate("View more"));

        CurriculumComplianceStats curriculumStats = report.getCurricula();
        learningPathsTitle.setText(AppUtils.translate("By Learning path"));
        learningPathsScore.setText(formatter.format(curriculumStats.getProgress()) + "%");
        learningPathsScoreLabel.setText(AppUtils.translate("Compliance Score"));
        learningPathsCount.setText(String.valueOf(curriculumStats.getCurricula()));
        learningPathsLabel.setText(AppUtils.translate("Compliance Learning paths"));
        learningPathsCompliantRatio.setText(curriculumStats.getCompliantUsers() + "/" + curriculumStats.getEmployees());
        learningPathsCompliantLabel.setText(AppUtils.translate("Compliant Employees"));
        learningPathsNonCompliantRatio.setText(curriculumStats.getNotCompliantUsers() + "/" + curriculumStats.getEmployees());
        learningPathsNonCompliantLabel.setText(AppUtils.translate("Non - Compliant Employees"));
        learningPathsViewMore.setText(AppUtils.translate("View more"));

        // Courses-by-employees data comes from the nested generalStats object parsed by
        // EmployeeComplianceStats.
        EmployeeComplianceStats coursesByEmployees = report.getCoursesByEmployees();
        employeesCoursesTitle.setText(AppUtils.translate("By Employees - Courses"));
        employeesCoursesScore.setText(formatter.format(coursesByEmployees.getCompliantProgress()) + "%");
        employeesCoursesScoreLabel.setText(AppUtils.translate("Compliance Score"));
        employeesCoursesCompliantRatio.setText(coursesByEmployees.getCompliantUsers() + "/" + coursesByEmployees.getEmployees());
        employeesCoursesCompliantLabel.setText(AppUtils.translate("Compliant Employees"));
        employeesCoursesNonCompliantRatio.setText(coursesByEmployees.getNotCompliantUsers() + "/" + coursesByEmployees.getEmployees());
        employeesCoursesNonCompliantLabel.setText(AppUtils.translate("Non - Compliant Employees"));
        employeesCoursesAverageCount.setText(String.valueOf(coursesByEmployees.getCourses()));
        employeesCoursesAverageLabel.setText(AppUtils.translate("Average Courses"));
        // The hours value is shown exactly as the server string, with no number formatting.
        employeesCoursesAverageHours.setText(coursesByEmployees.getHours());
        employeesCoursesTimeSpentLabel.setText(AppUtils.translate("Time Spent"));
        employeesCoursesViewMore.setText(AppUtils.translate("View more"));

        // This section is read as a ComplianceSummary rather than an EmployeeComplianceStats.
        ComplianceSummary curriculaByEmployees = report.getCurriculaByEmployees();
        employeesLearningPathsTitle.setText(AppUtils.translate("By Employees - Learning paths"));
        employeesLearningPathsScore.setText(formatter.format(curriculaByEmployees.getCompliantProgress()) + "%");
        employeesLearningPathsScoreLabel.setText(AppUtils.translate("Compliance Score"));
        employeesLearningPathsCompliantRatio.setText(curriculaByEmployees.getCompliantUsers() + "/" + curriculaByEmployees.getEmployees());
        employeesLearningPathsCompliantLabel.setText(AppUtils.translate("Compliant Employees"));
        employeesLearningPathsNonCompliantRatio.setText(curriculaByEmployees.getNotCompliantUsers() + "/" + curriculaByEmployees.getEmployees());
        employeesLearningPathsNonCompliantLabel.setText(AppUtils.translate("Non - Compliant Employees"));
        employeesLearningPathsCount.setText(String.valueOf(curriculaByEmployees.getCurricula()));
        employeesLearningPathsAverageLabel.setText(AppUtils.translate("Average Learning paths"));
        employeesLearningPathsAverageHours.setText(curriculaByEmployees.getHours());
        employeesLearningPathsTimeSpentLabel.setText(AppUtils.translate("Time Spent"));
        employeesLearningPathsViewMore.setText(AppUtils.translate("View more"));
    }

    /**
     * Builds the request map from the session academy id and the four current filter ids, under
     * the sDropDowns[...] keys, and hands it to the view model. The result reaches this fragment
     * only through the observer set in onViewCreated.
     */
    private void loadDashboard() {
        HashMap<String, String> params = new HashMap<>();
        // The academy id is converted to text because the map holds only String values.
        params.put("acadId", String.valueOf(Application_Schoox.getInstance().getSession().getAcademyId()));
        params.put("sDropDowns[sType]", filters.getStyleType());
        params.put("sDropDowns[sAboveUnit]", filters.getAboveUnit());
        params.put("sDropDowns[sUnit]", filters.getUnit());
        params.put("sDropDowns[sJob]", filters.getJob());
        params.put("membersType", "3");
        viewModel.setFilter(params);
    }


    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public ComplianceDashboardFragment() {
    }

    /**
     * Rebuilds the horizontal chip list from the given selection, but only while the filter button
     * is visible. Otherwise the container keeps its current visibility. The name list starts empty
     * and is passed to bindFilterView together with the button, so the container is shown only if
     * that call adds names.
     */
    private void showFilterList(FilterSelection filters) {
        if (filterButton.getVisibility() == View.VISIBLE) {
            ArrayList filterNames = new ArrayList();
            filters.bindFilterView(filterNames,
                    filterButton);
            if (!filterNames.isEmpty()) {
                filterListContainer.setVisibility(View.VISIBLE);
                SortIconAdapter filterAdapter = new SortIconAdapter();
                // Orientation 0 is LinearLayoutManager.HORIZONTAL, and false keeps items in normal
                // order.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), 0, false);
                // Turns off nested scrolling so this list does not share scroll gestures with an
                // enclosing scrolling parent.
                filterList.setNestedScrollingEnabled(false);
                filterList.setLayoutManager(layoutManager);
                filterList.setAdapter(filterAdapter);
                filterAdapter.setItems(filterNames);
            } else {
                filterListContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * ViewModelProvider(this) scopes the view model to the fragment. It therefore outlives view
     * recreation and exists before onCreateView and onViewCreated use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(ComplianceViewModel.class);
    }

    /**
     * Order matters here: rootView must be set before bindViews, and bindViews must run before
     * initFilters, because initFilters ends in showFilterList, which reads filterButton.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds2.fragment_compliance_dashboard, container, false);
        bindViews();
        initFilters();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The report observer uses the view lifecycle owner, so it stops when the view is destroyed
     * and is added again with the next view. The first loadDashboard call is made after it is
     * registered.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.report.observe(getViewLifecycleOwner(), value -> onDashboardLoaded((ComplianceReport) value));
        loadDashboard();
    }
}

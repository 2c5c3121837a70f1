package core.schoox.dashboard.employees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static fgu.schoox.FromLauncher.bind;
import static fgu.schoox.FromLauncher.listOf;
import static fgu.schoox.FromLauncher.row;
import static fgu.schoox.FromLauncher.shownText;
import static fgu.schoox.FromLauncher.tap;
import static fgu.schoox.FromLauncher.text;
import static fgu.schoox.FromLauncher.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.garrania.FilterDialog;
import app.resources2.ViewIds;
import app.stats.Career;
import core.schoox.dashboard.employees.career_path.EvleDorDashboardFragment;
import core.schoox.dashboard.employees.exam.Activity_ExamsDashboard;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part team_dash against stubs/server, signed in from the launcher as sam.manager@example.com (academy 501),
 * who opens the Employees Dashboard from home's Administration menu: D1 the general dashboard and the exams
 * dashboard with the takers counted from the attempts; then the rules the career paths dashboard sorts and
 * filters by; D2 one member's dashboard; D3 the course and curriculum tools of a member and the on-the-job matrix.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamDashJobsTest {

    private StubServer server;
    private Application_Schoox app;
    private core.schoox.Activity_Home home;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
        home = fgu.schoox.FromLauncher.signIn("sam.manager@example.com", "Passw0rd!");
        assertTrue(AppUtils.isLoggedIn(app));
    }

    @After
    public void stop() {
        OpenScreens.close();
        server.stop();
    }

    /** Home's Administration entry, then its Employees Dashboard row: the general dashboard, its totals loaded. */
    private android.app.Activity generalDashboard() {
        android.app.Activity screen = fgu.schoox.FromLauncher.start(fgu.schoox.FromLauncher.openAdministration(home, "Employees Dashboard"));
        waitUntil(() -> screen.findViewById(ViewIds.content_layout).getVisibility() == View.VISIBLE
                && !text(screen.findViewById(android.R.id.content), ViewIds.employees_count).isEmpty());
        return screen;
    }

    @Test
    public void examsDashboardCountsTakersFromAttempts() {
        android.app.Activity general = generalDashboard();
        tap(general.findViewById(ViewIds.exams_card));
        android.app.Activity screen = fgu.schoox.FromLauncher.next(general);
        RecyclerView exams = listOf(screen, ViewIds.examsList, 5); // 71, 72, 4201, 4202, 6955; 4203 is another academy's
        // Exam 4201 has three members' finished attempts (Daniel Cole tried twice); 4202 one member's.
        RecyclerView.ViewHolder safety = bind(exams, 2);
        assertEquals("Workplace Safety Exam", text(safety.itemView, ViewIds.examTitle));
        assertTrue(text(safety.itemView, ViewIds.examTakenCount).contains("3"));
        noBlankText(safety.itemView);
        assertTrue(text(bind(exams, 3).itemView, ViewIds.examTakenCount).contains("1"));
        // Its takers, then Daniel Cole: the exam tools list his two attempts.
        tap(row(exams, 2));
        android.app.Activity takers = fgu.schoox.FromLauncher.next(screen);
        fgu.schoox.FromLauncher.tapRow(listOf(takers, ViewIds.employeesList, 3), "Daniel Cole");
        android.app.Activity tools = fgu.schoox.FromLauncher.next(takers);
        com.google.android.material.tabs.TabLayout tabs = tools.findViewById(ViewIds.tabLayout);
        waitUntil(() -> tabs.getTabCount() > 1);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Attempts".contentEquals(tabs.getTabAt(i).getText())) tap(tabs.getTabAt(i).view);
        }
        listOf(tools, ViewIds.attempts_list, 2);
    }

    /** D1 the general dashboard: the academy's totals on their cards; its exams card opens the exams dashboard. */
    @Test
    public void generalDashboardShowsAcademyTotals() {
        android.app.Activity screen = generalDashboard();
        // Academy 501: eleven members, its eight users and three team members, of whom Alex Learner and Maria Brooks
        // have two courses each (one completed, 00:35:00 and 02:15:00 spent in their lectures), Sam Manager one
        // (completed) and Nora Peer one (completed, 00:30:00); four courses, one on-the-job training with three tasks,
        // two learning paths, three events (a bundle as one) and five exams; each figure is the view beside its label.
        assertEquals("11", shownText(screen, ViewIds.employees_count));
        assertEquals("03:20:00", shownText(screen, ViewIds.dashboard_title)); // their hours
        assertEquals("0", shownText(screen, ViewIds.total_hours_value)); // Average Courses, 6 / 11
        assertEquals("27%", shownText(screen, ViewIds.completion_rate_value)); // (50 + 50 + 100 + 100) / 11
        assertEquals("4", shownText(screen, ViewIds.private_courses_value)); // Total Courses
        assertEquals("1", shownText(screen, ViewIds.job_training_value)); // Total Checklists
        assertEquals("3", shownText(screen, ViewIds.checklists_value)); // Total Tasks
        assertEquals("2", shownText(screen, ViewIds.path_courses_value)); // Total Learning paths
        assertEquals("3", shownText(screen, ViewIds.events_value));
        assertEquals("5", shownText(screen, ViewIds.exams_value));
        tap(screen.findViewById(ViewIds.exams_card));
        assertEquals(Activity_ExamsDashboard.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** D1 the events card: the academy's events (a bundle as one), then one event's registered members. */
    @Test
    public void eventsDashboardListsEventsThenAnEventsMembers() {
        android.app.Activity general = generalDashboard();
        tap(general.findViewById(ViewIds.attendance_card));
        android.app.Activity screen = fgu.schoox.FromLauncher.next(general);
        // Academy 501: Welcome Workshop, Customer Service Live Q&A and the Forklift bundle.
        fgu.schoox.FromLauncher.tapRow(listOf(screen, ViewIds.eventList, 3), "Customer Service Live Q&A");
        android.app.Activity members = fgu.schoox.FromLauncher.next(screen);
        assertEquals("Alex Learner", text(bind(listOf(members, ViewIds.recyclerView, 1), 0).itemView, ViewIds.employeeName));
    }

    @Test
    public void careerSortOrderOneIsDescendingAnythingElseAscending() {
        EvleDorDashboardFragment fragment = new EvleDorDashboardFragment();
        List<Career> careers = new ArrayList<>(Arrays.asList(career("Baker"), career("Cashier"), career("Admin")));
        fragment.sortCareers(careers, new S_Sorting(1, "name", 0));
        assertEquals("Cashier", careers.get(0).getName());
        fragment.sortCareers(careers, new S_Sorting(2, "name", 0));
        assertEquals("Admin", careers.get(0).getName());
    }

    @Test
    public void filterDialogDefaultIsNameAscendingNoGroupNoLanguage() {
        FilterDialog dialog = new FilterDialog();
        List<S_Sorting> defaults = Arrays.asList(new S_Sorting(1, "name", 0, "Name"),
                new S_Sorting(0, "Choose Language", 2), new S_Sorting(0, "group", 3));
        assertTrue(dialog.isDefault(defaults));
        assertFalse(dialog.isDefault(Arrays.asList(new S_Sorting(-1, "name", 0, "Name"),
                new S_Sorting(0, "Choose Language", 2), new S_Sorting(0, "group", 3))));
        assertFalse(dialog.isDefault(Arrays.asList(new S_Sorting(1, "name", 0, "Name"),
                new S_Sorting(0, "Choose Language", 2), new S_Sorting(7, "group", 3, "Night shift"))));
    }

    /** The general dashboard's Members card: the screen that lists the members. */
    private android.app.Activity members() {
        android.app.Activity general = generalDashboard();
        tap(general.findViewById(ViewIds.members_card));
        android.app.Activity screen = fgu.schoox.FromLauncher.next(general);
        waitUntil(() -> {
            RecyclerView list = screen.findViewById(ViewIds.membersRecycler);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 2;
        });
        return screen;
    }

    /** The members list, then the member's row: the screen that shows their dashboard. */
    private android.app.Activity memberDashboard(String name) {
        android.app.Activity screen = members();
        fgu.schoox.FromLauncher.tapRow(screen.findViewById(ViewIds.membersRecycler), name);
        return screen;
    }

    /** D2 the manager's own My Dashboard (his one course, completed), then a picked member's: her own figures. */
    @Test
    public void pickedMemberShowsTheirOwnDashboard() {
        fgu.schoox.FromLauncher.openAccountEntries(home);
        fgu.schoox.FromLauncher.openMenu(home, "My Dashboard");
        assertEquals("1 | 100%", courseFigures(listOf(home, ViewIds.dashboardList, 2)));
        android.app.Activity screen = members();
        // By name, Maria Brooks's row is the fifth: her time and completion rate over her two courses.
        View row = bind(screen.findViewById(ViewIds.membersRecycler), 4).itemView;
        assertEquals("Maria Brooks", text(row, ViewIds.memberName));
        String rowFigures = text(row, ViewIds.memberTimeSpent) + " | " + text(row, ViewIds.memberRate);
        assertEquals("Time spent: 02:15:00 | 50%", rowFigures);
        assertEquals("Completion Rate:", text(row, ViewIds.memberRateLabel));
        noBlankText(row);
        // An academy user is listed too: Nora Peer, her one course completed.
        View nora = bind(screen.findViewById(ViewIds.membersRecycler), 7).itemView;
        assertEquals("Nora Peer | Time spent: 00:30:00 | 100%", text(nora, ViewIds.memberName) + " | " + text(nora, ViewIds.memberTimeSpent) + " | " + text(nora, ViewIds.memberRate));
        fgu.schoox.FromLauncher.tapRow(screen.findViewById(ViewIds.membersRecycler), "Maria Brooks");
        RecyclerView cards = listOf(screen, ViewIds.dashboardList, 2); // her courses and her exams
        assertTrue(screen.findViewById(ViewIds.listContainer).findViewById(ViewIds.dashboardList) != null); // one pane on a phone
        assertEquals("Maria Brooks", shownText(screen, ViewIds.memberNameText));
        assertEquals("2 | 50%", courseFigures(cards));
        View courseCard = bind(cards, 0).itemView; // its hours beside the rate label, as the Members row had them
        assertEquals(rowFigures, "Time spent: " + text(courseCard, ViewIds.progress_rate_value) + " | " + text(courseCard, ViewIds.progress_percent));
        // Her exams card: each figure beside its label; her finished exams, 71 (best 8 of 10) and 4201, both passed.
        RecyclerView.ViewHolder examsCard = bind(cards, 1);
        assertEquals("Success Rate", text(examsCard.itemView, ViewIds.progress_rate_label));
        String examFigures = text(examsCard.itemView, ViewIds.progress_time_value) + " | " + text(examsCard.itemView, ViewIds.progress_percent);
        assertEquals("2 | 100%", examFigures);
        tap(row(cards, 1));
        android.app.Activity exams = fgu.schoox.FromLauncher.next(screen);
        assertEquals(core.schoox.dashboard.employees.member.exams.Activity_MemberDashboardExams.class, exams.getClass());
        // Her attempts: exams 71 and 4201, and 72 still open; above them, the card's figures.
        RecyclerView list = listOf(exams, ViewIds.examsList, 3);
        assertEquals("Maria Brooks", shownText(exams, ViewIds.userName));
        assertEquals(examFigures, shownText(exams, ViewIds.totalExamsValue) + " | " + shownText(exams, ViewIds.successRateValue));
        noBlankText(bind(list, 0).itemView);
        tap(row(list, 0));
        Intent tools = shadowOf(exams).getNextStartedActivity();
        assertEquals(core.schoox.dashboard.employees.tools.exam.Activity_DashboardExamTools.class.getName(), tools.getComponent().getClassName());
        assertEquals(71L, tools.getLongExtra("examId", 0));
    }

    /** D3 the On-the-Job Training card: the academy's trainings, one picked, its members, then its Matrix View. */
    @Test
    public void onTheJobMatrixShowsEachLearnersTaskStates() {
        android.app.Activity general = generalDashboard();
        tap(general.findViewById(ViewIds.job_training_card));
        android.app.Activity trainings = fgu.schoox.FromLauncher.next(general);
        RecyclerView list = listOf(trainings, ViewIds.recyclerView, 1); // academy 501's one training
        View row = bind(list, 0).itemView;
        assertEquals("For the course:", text(row, ViewIds.course_label));
        assertEquals("Customer Service Essentials", text(row, ViewIds.course_name));
        noBlankText(row);
        tap(row(list, 0));
        android.app.Activity training = fgu.schoox.FromLauncher.next(trainings);
        waitUntil(() -> training.findViewById(ViewIds.matrixViewButton) != null
                && training.findViewById(ViewIds.matrixViewButton).getVisibility() == View.VISIBLE);
        tap(training.findViewById(ViewIds.matrixViewButton));
        android.app.Activity screen = fgu.schoox.FromLauncher.next(training);
        MatrixRows rows = new MatrixRows(screen);
        waitUntil(() -> rows.list() != null && rows.list().getAdapter().getItemCount() == 2);
        // By name: Alex Learner, Sam Secure; Sam's trainer signed the beans, he alone signed the milk.
        assertEquals("Sam Secure | Completed | Not started | In progress", ((TextView) bind(rows.list(), 1).itemView).getText().toString());
    }

    /** The matrix screen builds its views in code: its one list. */
    private static final class MatrixRows {
        private final android.app.Activity screen;

        MatrixRows(android.app.Activity screen) {
            this.screen = screen;
        }

        RecyclerView list() {
            android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            for (int i = 0; i < root.getChildCount(); i++) {
                if (root.getChildAt(i) instanceof RecyclerView) return (RecyclerView) root.getChildAt(i);
            }
            return null;
        }
    }

    /**
     * D3 a member's course tools: her dashboard's courses card, then one of her courses; the manager, who
     * manages the course, marks it completed from the Actions tab, then changes its completion date.
     */
    @Test
    public void courseToolsShowTheMembersStandingInTheCourse() {
        android.app.Activity members = memberDashboard("Maria Brooks");
        tap(row(listOf(members, ViewIds.dashboardList, 2), 0)); // her courses
        android.app.Activity courses = fgu.schoox.FromLauncher.next(members);
        RecyclerView list = listOf(courses, ViewIds.rA, 2);
        fgu.schoox.FromLauncher.tapRow(list, "Workplace Safety Basics");
        android.app.Activity screen = fgu.schoox.FromLauncher.next(courses);
        waitUntil(() -> "Maria Brooks".equals(text(screen.findViewById(android.R.id.content), ViewIds.nameText))
                && screen.findViewById(ViewIds.progress_text) != null
                && "60%".equals(text(screen.findViewById(android.R.id.content), ViewIds.progress_text)));
        assertEquals("Workplace Safety Basics", shownText(screen, ViewIds.titleText));
        tap(((com.google.android.material.tabs.TabLayout) screen.findViewById(ViewIds.tabLayout)).getTabAt(1).view); // Actions
        waitUntil(() -> screen.findViewById(ViewIds.completeSection) != null && screen.findViewById(ViewIds.completeSection).isShown());
        tap(screen.findViewById(ViewIds.completeSection).findViewById(ViewIds.markCompletedButton));
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null); // "This action cannot be undone"
        tap(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        waitUntil(() -> server.store().byId("teamCourseProgress", 1).optInt("progress") == 100
                && "100%".equals(text(screen.findViewById(android.R.id.content), ViewIds.progress_text)));
        // Completed: its completion info, a date picked and saved once the manager confirms what it changes.
        waitUntil(() -> screen.findViewById(ViewIds.markSection).isShown());
        tap(screen.findViewById(ViewIds.completionDateText));
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.DatePickerDialog);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.updateDate(2025, java.util.Calendar.MARCH, 14);
        tap(picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        String picked = text(screen.findViewById(android.R.id.content), ViewIds.completionDateText);
        tap(screen.findViewById(ViewIds.completionSaveButton));
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("The completion info of Workplace Safety Basics for Maria Brooks will change. Continue?",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        tap(confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        waitUntil(() -> server.store().byId("teamCourseProgress", 1).optLong("completed_timestamp") == 1741910400L // 2025-03-14
                && picked.equals(text(screen.findViewById(android.R.id.content), ViewIds.completionDateText)));
    }

    /** D3 a member's curriculum tools: the learning paths dashboard, a path, then one of its members. */
    @Test
    public void curriculumToolsShowTheMembersProgressInThePath() {
        android.app.Activity general = generalDashboard();
        tap(general.findViewById(ViewIds.learning_paths_card));
        android.app.Activity dashboard = fgu.schoox.FromLauncher.next(general);
        RecyclerView paths = listOf(dashboard, ViewIds.curricula_list, 2); // academy 501's two paths
        fgu.schoox.FromLauncher.tapRow(paths, "New Hire Onboarding Path");
        RecyclerView members = listOf(dashboard, ViewIds.recycler_view, 1); // its one member
        fgu.schoox.FromLauncher.tapRow(members, "Alex Learner");
        android.app.Activity screen = fgu.schoox.FromLauncher.next(dashboard);
        // Its two courses stand at 100% and 50%.
        waitUntil(() -> "Alex Learner".equals(text(screen.findViewById(android.R.id.content), ViewIds.nameText))
                && screen.findViewById(ViewIds.progressText) != null
                && text(screen.findViewById(android.R.id.content), ViewIds.progressText).startsWith("75"));
        assertEquals("New Hire Onboarding Path", text(screen.findViewById(android.R.id.content), ViewIds.curriculumTitle));
    }

    private static Career career(String name) {
        Career career = new Career();
        career.setName(name);
        return career;
    }

    /** The courses card of a dashboard: its number of courses and completion rate. */
    private static String courseFigures(RecyclerView cards) {
        View card = bind(cards, 0).itemView;
        return text(card, ViewIds.progress_time_value) + " | " + text(card, ViewIds.progress_percent);
    }

    /** Each text the row shows holds words: no blank label or value. */
    private static void noBlankText(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) assertFalse(view.getResources().getResourceEntryName(view.getId()) + " is blank", ((TextView) view).getText().length() == 0);
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            noBlankText(((android.view.ViewGroup) view).getChildAt(i));
        }
    }
}

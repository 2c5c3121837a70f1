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

import app.resources2.ViewIds;
import core.schoox.dashboard.employees.exam.Activity_ExamsDashboard;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part team_dash against stubs/server, signed in from the launcher as sam.manager@example.com (academy 501),
 * who opens the Employees Dashboard from home's Administration menu: the general dashboard and the exams
 * dashboard with the takers counted from the attempts, the career paths and vignettes dashboards; one
 * member's dashboard, its cards and marking complete; the course and curriculum tools of a member (a lecture's
 * completion time, past completions) and the on-the-job matrix.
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
        RecyclerView exams = listOf(screen, ViewIds.examsList, 6); // 71, 72, 4201, 4202, 6910, 6955; 4203 is another academy's
        // Exam 4201 has three members' finished attempts (Daniel Cole tried twice); 4202 one member's.
        RecyclerView.ViewHolder safety = bind(exams, 2);
        assertEquals("Workplace Safety Exam", text(safety.itemView, ViewIds.examTitle));
        assertTrue(text(safety.itemView, ViewIds.examTakenCount).contains("3"));
        noBlankText(safety.itemView);
        assertTrue(text(bind(exams, 3).itemView, ViewIds.examTakenCount).contains("1"));
        // The Compliance category: the exams of its courses, 72 and 6955 (Store Walkthrough) and 4201.
        chooseCategory((androidx.fragment.app.FragmentActivity) screen, ViewIds.categoryButton, "Compliance");
        listOf(screen, ViewIds.examsList, 3);
        // Its takers, then Daniel Cole: the exam tools list his two attempts.
        fgu.schoox.FromLauncher.tapRow(exams, "Workplace Safety Exam");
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

    /** The exams dashboard's category dialog open as the phone turns: Compliance, applied on the turned screen, narrows the exams. */
    @Test
    public void examsCategoryAppliedAfterTheDialogTurns() {
        android.app.Activity general = generalDashboard();
        tap(general.findViewById(ViewIds.exams_card));
        android.app.Activity screen = fgu.schoox.FromLauncher.next(general);
        listOf(screen, ViewIds.examsList, 6);
        tap(screen.findViewById(ViewIds.categoryButton));
        androidx.fragment.app.FragmentActivity turned = (androidx.fragment.app.FragmentActivity) fgu.schoox.FromLauncher.turned(screen);
        waitUntil(() -> fgu.schoox.FromLauncher.fragment(turned, app.dashboard3.ProgressFilterDialog.class).getDialog().findViewById(ViewIds.filter_apply).isShown());
        android.app.Dialog dialog = fgu.schoox.FromLauncher.fragment(turned, app.dashboard3.ProgressFilterDialog.class).getDialog();
        fgu.schoox.FromLauncher.tapRow(dialog.findViewById(ViewIds.filter_list), "Compliance");
        tap(dialog.findViewById(ViewIds.filter_apply));
        listOf(turned, ViewIds.examsList, 3);
    }

    /** The general dashboard: the academy's totals on their cards; its exams card opens the exams dashboard. */
    @Test
    public void generalDashboardShowsAcademyTotals() {
        android.app.Activity screen = generalDashboard();
        // Academy 501: eleven members, its eight users and three team members, of whom Alex Learner and Maria Brooks
        // have two courses each (one completed, 00:35:00 and 02:15:00 spent in their lectures), Sam Manager one
        // (completed) and Nora Peer one (completed, 00:30:00); four courses, one on-the-job training with three tasks,
        // two learning paths, three events (a bundle as one) and six exams; each figure is the view beside its label.
        assertEquals("11", shownText(screen, ViewIds.employees_count));
        assertEquals("03:20:00", shownText(screen, ViewIds.dashboard_title)); // their hours
        assertEquals("0", shownText(screen, ViewIds.total_hours_value)); // Average Courses, 6 / 11
        assertEquals("27%", shownText(screen, ViewIds.completion_rate_value)); // (50 + 50 + 100 + 100) / 11
        assertEquals("4", shownText(screen, ViewIds.private_courses_value)); // Total Courses
        assertEquals("1", shownText(screen, ViewIds.job_training_value)); // Total Checklists
        assertEquals("3", shownText(screen, ViewIds.checklists_value)); // Total Tasks
        assertEquals("2", shownText(screen, ViewIds.path_courses_value)); // Total Learning paths
        assertEquals("3", shownText(screen, ViewIds.events_value));
        assertEquals("6", shownText(screen, ViewIds.exams_value));
        tap(screen.findViewById(ViewIds.exams_card));
        assertEquals(Activity_ExamsDashboard.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The events card: the academy's events (a bundle as one), then one event's registered members; the
     * members screen turned (made again from its saved state) is still that event's, by name and by its Go to Event.
     */
    @Test
    public void eventsDashboardListsEventsThenAnEventsMembers() {
        android.app.Activity general = generalDashboard();
        tap(general.findViewById(ViewIds.attendance_card));
        android.app.Activity screen = fgu.schoox.FromLauncher.next(general);
        // Academy 501: Welcome Workshop, Customer Service Live Q&A and the Forklift bundle.
        fgu.schoox.FromLauncher.tapRow(listOf(screen, ViewIds.eventList, 3), "Customer Service Live Q&A");
        android.app.Activity members = fgu.schoox.FromLauncher.next(screen);
        assertEquals("Alex Learner", text(bind(listOf(members, ViewIds.recyclerView, 1), 0).itemView, ViewIds.employeeName));
        android.app.Activity turned = fgu.schoox.FromLauncher.turned(members);
        assertEquals("Customer Service Live Q&A", shownText(turned, ViewIds.eventName));
        tap(turned.findViewById(ViewIds.goToEventButton));
        assertEquals(5102, shadowOf(turned).getNextStartedActivity().getLongExtra("eventId", 0));
        // Back on the events, a category picked: its chip leads the filter row, before the sort's, bundle's and status's.
        turned.finish();
        fgu.schoox.FromLauncher.returnTo(screen);
        chooseCategory((androidx.fragment.app.FragmentActivity) screen, ViewIds.categoryButton, "Compliance");
        assertEquals("Compliance", fgu.schoox.FromLauncher.read(row(listOf(screen, ViewIds.filterList, 4), 0)));
    }

    /**
     * The courses card, then Fire Drill Procedures: its members listed, Daniel Cole, enrolled with no progress
     * recorded yet (null), at 0%.
     */
    @Test
    public void courseMembersShowAMemberWithNoProgressYet() throws Exception {
        server.store().insert("teamCourseProgress", new org.json.JSONObject().put("id", 8150).put("courseId", 3103).put("userId", 1102)
                .put("progress", org.json.JSONObject.NULL).put("completions_count", 0).put("date_enrollment_timestamp", 1764000000).put("isRequired", false));
        android.app.Activity general = generalDashboard();
        tap(general.findViewById(ViewIds.courses_card));
        android.app.Activity courses = fgu.schoox.FromLauncher.next(general);
        fgu.schoox.FromLauncher.tapRow(listOf(courses, ViewIds.courses_list, 4), "Fire Drill Procedures");
        android.app.Activity members = fgu.schoox.FromLauncher.next(courses);
        View daniel = row(listOf(members, ViewIds.employeesList, 2), 0);
        assertEquals("Daniel Cole | 0%", text(daniel, ViewIds.employeeName) + " | " + text(daniel, ViewIds.progressPercent));
    }

    /** The dashboard's category button, then this category in its dialog, applied. */
    private static void chooseCategory(androidx.fragment.app.FragmentActivity screen, int button, String category) {
        tap(screen.findViewById(button));
        waitUntil(() -> fgu.schoox.FromLauncher.fragment(screen, app.dashboard3.ProgressFilterDialog.class) != null
                && fgu.schoox.FromLauncher.fragment(screen, app.dashboard3.ProgressFilterDialog.class).getDialog().findViewById(ViewIds.filter_apply).isShown());
        android.app.Dialog dialog = fgu.schoox.FromLauncher.fragment(screen, app.dashboard3.ProgressFilterDialog.class).getDialog();
        fgu.schoox.FromLauncher.tapRow(dialog.findViewById(ViewIds.filter_list), category);
        tap(dialog.findViewById(ViewIds.filter_apply));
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

    /** The members list turned (made again from its saved state): the same members, and a tapped one opens her dashboard. */
    @Test
    public void membersTurnedOpenAPickedMembersDashboard() {
        android.app.Activity turned = fgu.schoox.FromLauncher.turned(members());
        RecyclerView list = listOf(turned, ViewIds.membersRecycler, 11); // academy 501's eleven members
        fgu.schoox.FromLauncher.tapRow(list, "Maria Brooks");
        listOf(turned, ViewIds.dashboardList, 2);
        assertEquals("Maria Brooks", shownText(turned, ViewIds.memberNameText));
    }

    /** The manager's own My Dashboard (his one course, completed), then a picked member's: her own figures. */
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

    /** The On-the-Job Training card: the academy's trainings, one picked, its members, then its Matrix View. */
    @Test
    public void onTheJobMatrixShowsEachLearnersTaskStates() {
        android.app.Activity general = generalDashboard();
        tap(general.findViewById(ViewIds.job_training_card));
        android.app.Activity trainings = fgu.schoox.FromLauncher.next(general);
        RecyclerView list = trainingsList(trainings); // academy 501's one training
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

    /**
     * Home's "to sign off" block, its Show more: the on-the-job dashboard with All On-the-Job Training; a training
     * picked opens its members with the trainer's pending tasks filter in force.
     */
    @Test
    public void signOffShowMoreOpensMembersWithTrainersPendingTasks() {
        // HomePageFragment gives each block's frame its block type as id: 26, trainings to sign off.
        tap(fgu.schoox.FromLauncher.shown(home, 26).findViewById(ViewIds.showMoreButton));
        android.app.Activity trainings = fgu.schoox.FromLauncher.next(home);
        RecyclerView list = trainingsList(trainings);
        assertEquals("All On-the-Job Training", fgu.schoox.FromLauncher.read(row(listOf(trainings, ViewIds.selectedFiltersList, 2), 1)));
        tap(row(list, 0));
        android.app.Activity members = fgu.schoox.FromLauncher.next(trainings);
        // Its filter row: the sort's chip, the tasks', the due date's and the session's org type.
        assertEquals("Trainer's Pending Tasks", fgu.schoox.FromLauncher.read(row(listOf(members, ViewIds.filterRecycler, 4), 1)));
    }

    /**
     * The on-the-job dashboard's one training, once the screen shows the server's answer: every such screen shares
     * its page and spinner, so a screen opened earlier shows its rows first.
     */
    private RecyclerView trainingsList(android.app.Activity trainings) {
        waitUntil(() -> server.calls().stream().anyMatch(c -> c.contains("/course/training/actions.php?") && c.contains("action=totals")));
        RecyclerView list = listOf(trainings, ViewIds.recyclerView, 1);
        waitUntil(list::isShown);
        return list;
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
     * A member's course tools: her dashboard's courses card, then one of her courses; the manager, who
     * manages the course, marks it completed from the Actions tab, then changes its completion date.
     */
    @Test
    public void courseToolsShowTheMembersStandingInTheCourse() {
        android.app.Activity members = memberDashboard("Maria Brooks");
        tap(row(listOf(members, ViewIds.dashboardList, 2), 0)); // her courses
        android.app.Activity courses = fgu.schoox.FromLauncher.next(members);
        RecyclerView list = listOf(courses, ViewIds.rA, 2);
        // Her courses of one category: the category's chip leads the filter bar.
        chooseCategory((androidx.fragment.app.FragmentActivity) courses, ViewIds.m7, "Compliance");
        waitUntil(() -> {
            RecyclerView chips = courses.findViewById(ViewIds.pk);
            return courses.findViewById(ViewIds.nk).isShown() && chips.getAdapter() != null && chips.getAdapter().getItemCount() > 0
                    && "Compliance".equals(((TextView) bind(chips, 0).itemView).getText().toString());
        });
        list = listOf(courses, ViewIds.rA, 2);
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

    /** A member's curriculum tools: the learning paths dashboard, a path, then one of its members. */
    @Test
    public void curriculumToolsShowTheMembersProgressInThePath() {
        android.app.Activity general = generalDashboard();
        tap(general.findViewById(ViewIds.learning_paths_card));
        android.app.Activity dashboard = fgu.schoox.FromLauncher.next(general);
        listOf(dashboard, ViewIds.curricula_list, 2); // academy 501's two paths
        // Its category filter: Onboarding chosen, the list narrows to that category's one path.
        chooseCategory((androidx.fragment.app.FragmentActivity) dashboard, ViewIds.categories_button, "Onboarding");
        RecyclerView paths = listOf(dashboard, ViewIds.curricula_list, 1);
        fgu.schoox.FromLauncher.tapRow(paths, "New Hire Onboarding Path");
        RecyclerView members = listOf(dashboard, ViewIds.recycler_view, 1); // its one member
        fgu.schoox.FromLauncher.tapRow(members, "Alex Learner");
        android.app.Activity screen = fgu.schoox.FromLauncher.next(dashboard);
        // Its two courses stand at 100% and 50%.
        waitUntil(() -> "Alex Learner".equals(text(screen.findViewById(android.R.id.content), ViewIds.nameText))
                && screen.findViewById(ViewIds.progressText) != null
                && text(screen.findViewById(android.R.id.content), ViewIds.progressText).startsWith("75"));
        assertEquals("New Hire Onboarding Path", text(screen.findViewById(android.R.id.content), ViewIds.curriculumTitle));
        // Its Steps: its courses (the default section), then its poll and its event, each listed once.
        fgu.schoox.FromLauncher.tapTab(screen.findViewById(ViewIds.tabLayout), "Steps");
        waitUntil(() -> fgu.schoox.FromLauncher.fragment((androidx.fragment.app.FragmentActivity) screen, app.progress.ui.CurriculumProgressFragment.class) != null
                && fgu.schoox.FromLauncher.fragment((androidx.fragment.app.FragmentActivity) screen, app.progress.ui.CurriculumProgressFragment.class).getView() != null);
        RecyclerView steps = fgu.schoox.FromLauncher.fragment((androidx.fragment.app.FragmentActivity) screen, app.progress.ui.CurriculumProgressFragment.class)
                .getView().findViewById(ViewIds.recycler_view);
        waitUntil(() -> steps.isShown() && steps.getAdapter() != null && steps.getAdapter().getItemCount() == 3);
        assertEquals("Courses | Polls | Events", text(row(steps, 0), ViewIds.section_name) + " | "
                + text(row(steps, 1), ViewIds.section_name) + " | " + text(row(steps, 2), ViewIds.section_name));
    }

    /** A member's course tools, turned (made again from their saved state): marked completed from the Actions tab, the course shows 100%. */
    @Test
    public void courseMarkedCompletedFromActionsWhenTurned() {
        android.app.Activity members = memberDashboard("Maria Brooks");
        tap(row(listOf(members, ViewIds.dashboardList, 2), 0)); // her courses
        android.app.Activity courses = fgu.schoox.FromLauncher.next(members);
        fgu.schoox.FromLauncher.tapRow(listOf(courses, ViewIds.rA, 2), "Workplace Safety Basics");
        android.app.Activity screen = fgu.schoox.FromLauncher.turned(fgu.schoox.FromLauncher.next(courses));
        com.google.android.material.tabs.TabLayout tabs = screen.findViewById(ViewIds.tabLayout);
        waitUntil(() -> tabs.getTabCount() > 1);
        tap(tabs.getTabAt(1).view); // Actions
        waitUntil(() -> screen.findViewById(ViewIds.completeSection) != null && screen.findViewById(ViewIds.completeSection).isShown());
        tap(screen.findViewById(ViewIds.completeSection).findViewById(ViewIds.markCompletedButton));
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        tap(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        waitUntil(() -> server.store().byId("teamCourseProgress", 1).optInt("progress") == 100
                && "100%".equals(text(screen.findViewById(android.R.id.content), ViewIds.progress_text)));
    }

    /**
     * A member's path tools, turned (made again from their saved state): the manager marks the path completed
     * from the Actions tab, and the tools load again, the completed path's retake on offer.
     */
    @Test
    public void pathMarkedCompletedFromActionsWhenTurned() {
        android.app.Activity dashboard = onboardingPathMembers();
        fgu.schoox.FromLauncher.tapRow(listOf(dashboard, ViewIds.recycler_view, 1), "Alex Learner");
        android.app.Activity screen = fgu.schoox.FromLauncher.turned(fgu.schoox.FromLauncher.next(dashboard));
        com.google.android.material.tabs.TabLayout tabs = screen.findViewById(ViewIds.tabLayout);
        waitUntil(() -> tabs.getTabCount() > 1);
        tap(tabs.getTabAt(1).view); // Actions
        waitUntil(() -> screen.findViewById(ViewIds.markCompletedButton) != null && screen.findViewById(ViewIds.markCompletedButton).isShown());
        tap(screen.findViewById(ViewIds.markCompletedButton));
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null); // "This cannot be undone. Continue?"
        tap(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        waitUntil(() -> server.store().byId("curriculumEnrollments", 1).optBoolean("completeByAdmin")
                && screen.findViewById(ViewIds.obligeRetakeButton) != null && screen.findViewById(ViewIds.obligeRetakeButton).isShown());
    }

    /** The learning paths dashboard (academy 501's two paths), then New Hire Onboarding Path's one member listed. */
    private android.app.Activity onboardingPathMembers() {
        android.app.Activity general = generalDashboard();
        tap(general.findViewById(ViewIds.learning_paths_card));
        android.app.Activity dashboard = fgu.schoox.FromLauncher.next(general);
        RecyclerView paths = listOf(dashboard, ViewIds.curricula_list, 2);
        waitUntil(paths::isShown); // the list shows once its reply is in
        fgu.schoox.FromLauncher.tapRow(paths, "New Hire Onboarding Path");
        listOf(dashboard, ViewIds.recycler_view, 1);
        return dashboard;
    }

    /** A path's members, the learning paths dashboard then turned (made again from its saved state): its one member listed again. */
    @Test
    public void pathMembersListedAgainWhenTurned() {
        android.app.Activity dashboard = onboardingPathMembers();
        listOf(fgu.schoox.FromLauncher.turned(dashboard), ViewIds.recycler_view, 1);
    }

    /** Back from a path's members: the learning paths listed again, with their sort and filter chips. */
    @Test
    public void pathsListedAgainBackFromAPathsMembers() {
        android.app.Activity dashboard = onboardingPathMembers();
        ((androidx.activity.ComponentActivity) dashboard).getOnBackPressedDispatcher().onBackPressed();
        listOf(dashboard, ViewIds.curricula_list, 2);
        listOf(dashboard, ViewIds.filter_recycler_view, 2); // Name, All Active Learning paths
    }

    /** The general and exams dashboards turned (made again from their saved state): one list each. */
    @Test
    public void dashboardsTurnedShowOneList() {
        android.app.Activity general = fgu.schoox.FromLauncher.turned(generalDashboard());
        waitUntil(() -> "11".equals(shownText(general, ViewIds.employees_count)));
        assertEquals(1, ((android.view.ViewGroup) general.findViewById(ViewIds.list_container)).getChildCount());
        tap(general.findViewById(ViewIds.exams_card));
        android.app.Activity exams = fgu.schoox.FromLauncher.turned(fgu.schoox.FromLauncher.next(general));
        listOf(exams, ViewIds.examsList, 6);
        assertEquals(1, ((android.view.ViewGroup) exams.findViewById(ViewIds.listingContainer)).getChildCount());
    }

    /** The careers dashboard turned while its sort dialog is open: Z to A, picked in the dialog it shows again, applies. */
    @Test
    public void careersSortedFromTheDialogTurned() {
        android.app.Activity general = generalDashboard();
        fgu.schoox.FromLauncher.tapRow(listOf(general, ViewIds.careers_list, 3), "Store Manager");
        android.app.Activity dashboard = fgu.schoox.FromLauncher.next(general);
        listOf(dashboard, ViewIds.recycler_view, 3);
        tap(dashboard.findViewById(ViewIds.sort_button));
        android.app.Activity turned = fgu.schoox.FromLauncher.turned(dashboard);
        RecyclerView careers = listOf(turned, ViewIds.recycler_view, 3);
        androidx.appcompat.app.AlertDialog sort = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        fgu.schoox.FromLauncher.clickText(sort.getListView(), "Name (Z-A)");
        tap(sort.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        waitUntil(() -> careers.isShown() && "Visual Merchandiser".equals(text(row(careers, 0), ViewIds.title)));
    }


    /**
     * The careers row of the general dashboard: the academy's three jobs; sorted Z to A through the sort
     * dialog; one job's followers with their strength in it; a follower's courses of that job.
     */
    @Test
    public void careerPathsDashboardListsAJobsFollowers() {
        android.app.Activity general = generalDashboard();
        fgu.schoox.FromLauncher.tapRow(listOf(general, ViewIds.careers_list, 3), "Store Manager");
        android.app.Activity dashboard = fgu.schoox.FromLauncher.next(general);
        RecyclerView careers = listOf(dashboard, ViewIds.recycler_view, 3);
        assertEquals("Sales Associate", fgu.schoox.FromLauncher.read(row(careers, 0).findViewById(ViewIds.title)));
        tap(dashboard.findViewById(ViewIds.sort_button));
        androidx.appcompat.app.AlertDialog sort = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        fgu.schoox.FromLauncher.clickText(sort.getListView(), "Name (Z-A)");
        tap(sort.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        waitUntil(() -> careers.isShown() && "Visual Merchandiser".equals(text(row(careers, 0), ViewIds.title)));
        // Searched by its whole name and a space: that job alone; the search cleared, all three again.
        fgu.schoox.FromLauncher.type(dashboard.findViewById(ViewIds.search_edit_text), "Visual Merchandiser ");
        waitUntil(() -> careers.getAdapter().getItemCount() == 1);
        fgu.schoox.FromLauncher.type(dashboard.findViewById(ViewIds.search_edit_text), "");
        waitUntil(() -> careers.getAdapter().getItemCount() == 3);
        // Sales Associate: followed by Alex Learner (his own job) and Nora Peer.
        fgu.schoox.FromLauncher.tapRow(careers, "Sales Associate");
        android.app.Activity listing = fgu.schoox.FromLauncher.next(dashboard);
        RecyclerView followers = listOf(listing, ViewIds.memberList, 2);
        View alex = row(followers, 0);
        assertEquals("Alex Learner", text(alex, ViewIds.employee_name));
        assertEquals("Nora Peer", text(row(followers, 1), ViewIds.employee_name));
        String strength = text(alex, ViewIds.skill_percent);
        assertTrue(strength, strength.endsWith(" %"));
        // The listing's sort: by name, Z to A, asked of the stand-in.
        tap(listing.findViewById(ViewIds.sort_button));
        waitUntil(() -> fgu.schoox.FromLauncher.fragment((androidx.fragment.app.FragmentActivity) listing, app.garrania.FilterDialog.class) != null);
        android.app.Dialog filter = fgu.schoox.FromLauncher.fragment((androidx.fragment.app.FragmentActivity) listing, app.garrania.FilterDialog.class).getDialog();
        tap(filter.findViewById(ViewIds.nameDescButton));
        tap(filter.findViewById(ViewIds.applyButton));
        waitUntil(() -> "Nora Peer".equals(text(row(followers, 0), ViewIds.employee_name)) && listing.findViewById(ViewIds.sort_button).isSelected());
        // His standing in the job's course, Customer Service Essentials (50%).
        fgu.schoox.FromLauncher.tapRow(followers, "Alex Learner");
        android.app.Activity courses = fgu.schoox.FromLauncher.next(listing);
        View course = row(listOf(courses, ViewIds.courses_list, 1), 0);
        assertEquals("Customer Service Essentials | 50%", text(course, ViewIds.course_title) + " | " + text(course, ViewIds.course_progress_text));
    }

    /** The vignettes card: the academy's two vignettes, then one vignette's members with their best score; each screen turned. */
    @Test
    public void vignettesDashboardListsAVignettesMembers() {
        android.app.Activity general = generalDashboard();
        assertEquals("2", shownText(general, ViewIds.vignettes_value));
        tap(general.findViewById(ViewIds.vignettes_card));
        // The dashboard and its members listing turned (made again from their saved state): one list each.
        android.app.Activity dashboard = fgu.schoox.FromLauncher.turned(fgu.schoox.FromLauncher.next(general));
        RecyclerView vignettes = listOf(dashboard, ViewIds.vignettes_list, 2);
        assertEquals(1, ((android.view.ViewGroup) dashboard.findViewById(ViewIds.list_container)).getChildCount());
        fgu.schoox.FromLauncher.tapRow(vignettes, "Spill in aisle three");
        android.app.Activity listing = fgu.schoox.FromLauncher.turned(fgu.schoox.FromLauncher.next(dashboard));
        assertEquals(1, ((android.view.ViewGroup) listing.findViewById(ViewIds.list_container)).getChildCount());
        // Its finished attempts: Alex Learner passed with 100, Nora Peer failed with 0.
        RecyclerView members = listOf(listing, ViewIds.recyclerView, 2);
        View alex = row(members, 0);
        assertEquals("Alex Learner | " + server.store().byId("vignetteAttempts", 6811).optInt("score"),
                text(alex, ViewIds.employeeName) + " | " + text(alex, ViewIds.employeeScore));
        assertEquals("Nora Peer | 0", text(row(members, 1), ViewIds.employeeName) + " | " + text(row(members, 1), ViewIds.employeeScore));
    }

    /**
     * Alex Learner's dashboard: beside his courses and exams, a card for each kind of his own records (his
     * learning path, the vignette he finished, his on-the-job training, the event he is registered to, the
     * job he follows); each card's figures, then the list that it opens.
     */
    @Test
    public void membersOtherCardsOpenTheirLists() {
        android.app.Activity screen = memberDashboard("Alex Learner");
        RecyclerView cards = listOf(screen, ViewIds.dashboardList, 7);
        // New Hire Onboarding Path, its courses at 100% and 50%: not completed.
        assertEquals("Learning paths | 1 | 0%", cardFigures(cards, 1));
        String pathsTime = text(row(cards, 1), ViewIds.progress_rate_value);
        fgu.schoox.FromLauncher.tapRow(cards, "Learning paths");
        android.app.Activity paths = fgu.schoox.FromLauncher.next(screen);
        rowShows(paths, ViewIds.curriculum_list, "New Hire Onboarding Path");
        // Each list's header: its count, time and rate, as the card has them; his paths as the store enrols him.
        headerShows(paths, server.store().where("curriculumEnrollments", "userId", 1001).size() + " | " + pathsTime + " | 0%",
                ViewIds.total_paths_value, ViewIds.time_spent_value, ViewIds.rate_value);
        // Spill in aisle three, passed with 100 in his attempt's ten minutes, the card's time as the list header's.
        assertEquals("Vignettes | 1 | 100%", cardFigures(cards, 3));
        assertEquals("00:10:00", text(row(cards, 3), ViewIds.progress_rate_value));
        fgu.schoox.FromLauncher.tapRow(cards, "Vignettes");
        android.app.Activity vignettes = fgu.schoox.FromLauncher.next(screen);
        rowShows(vignettes, ViewIds.vignettes_list, "Spill in aisle three");
        headerShows(vignettes, "1 | 00:10:00 | 100%", ViewIds.total_vignettes_value, ViewIds.time_spent_value, ViewIds.success_rate_value);
        // Barista on-the-job training: three tasks, none signed off by his trainer yet.
        assertEquals("On-the-Job Training | 3 | 0%", cardFigures(cards, 4));
        fgu.schoox.FromLauncher.tapRow(cards, "On-the-Job Training");
        android.app.Activity trainings = fgu.schoox.FromLauncher.next(screen);
        rowShows(trainings, ViewIds.recycler_view, "Barista on-the-job training");
        headerShows(trainings, "1 | 3 | 0%", ViewIds.ojt_count_value, ViewIds.total_tasks_value, ViewIds.completion_value);
        // Customer Service Live Q&A, registered, no attendance marked.
        assertEquals("Events | 1 | 0%", cardFigures(cards, 5));
        fgu.schoox.FromLauncher.tapRow(cards, "Events");
        android.app.Activity events = fgu.schoox.FromLauncher.next(screen);
        rowShows(events, ViewIds.recyclerView, "Customer Service Live Q&A");
        headerShows(events, "1 | 00:00:00 | 0%", ViewIds.totalEventsValue, ViewIds.timeSpentValue, ViewIds.completionRateValue);
        // A category picked: its chip shows first, before the sort's.
        chooseCategory((androidx.fragment.app.FragmentActivity) events, ViewIds.categoryButton, "Compliance");
        assertEquals("Compliance", fgu.schoox.FromLauncher.read(row(listOf(events, ViewIds.selectedFiltersRecycler, 2), 0)));
        // The job he follows, Sales Associate: its course and his standing in it.
        fgu.schoox.FromLauncher.tapRow((RecyclerView) row(cards, 6).findViewById(ViewIds.careers_list), "Sales Associate");
        rowShows(fgu.schoox.FromLauncher.next(screen), ViewIds.courses_list, "Customer Service Essentials");
    }

    /** A member's courses screen, from the courses card of their dashboard. */
    private android.app.Activity memberCourses(String name) {
        android.app.Activity members = memberDashboard(name);
        tap(row(listOf(members, ViewIds.dashboardList, name.startsWith("Alex") ? 7 : 2), 0));
        return fgu.schoox.FromLauncher.next(members);
    }

    /** The course tools of the member's course, from their courses screen, once its Info tab shows their progress. */
    private static android.app.Activity courseTools(android.app.Activity courses, String course, String progress) {
        fgu.schoox.FromLauncher.tapRow(listOf(courses, ViewIds.rA, 2), course);
        android.app.Activity screen = fgu.schoox.FromLauncher.next(courses);
        waitUntil(() -> screen.findViewById(ViewIds.progress_text) != null
                && progress.equals(text(screen.findViewById(android.R.id.content), ViewIds.progress_text)));
        return screen;
    }

    /**
     * Marking complete: on Maria Brooks's courses, whom the manager manages, the mark-completed bar offers
     * both options; marking only the required ones completes Workplace Safety Basics, and then nothing is
     * left to mark.
     */
    @Test
    public void managerMarksAMembersRequiredCoursesCompleted() {
        android.app.Activity courses = memberCourses("Maria Brooks");
        listOf(courses, ViewIds.rA, 2);
        tap(fgu.schoox.FromLauncher.shown(courses, ViewIds.Ws));
        waitUntil(() -> fgu.schoox.FromLauncher.fragment((androidx.fragment.app.FragmentActivity) courses, app.dashboard3.MarkCompleteSheet.class) != null);
        android.app.Dialog sheet = fgu.schoox.FromLauncher.fragment((androidx.fragment.app.FragmentActivity) courses, app.dashboard3.MarkCompleteSheet.class).getDialog();
        assertEquals("Mark all as completed", fgu.schoox.FromLauncher.read(sheet.findViewById(ViewIds.mark_all_text)));
        assertEquals("Mark only required as completed", fgu.schoox.FromLauncher.read(sheet.findViewById(ViewIds.mark_required_text)));
        tap(sheet.findViewById(ViewIds.mark_required_layout));
        fgu.schoox.FromLauncher.confirm(fgu.schoox.FromLauncher.fragment((androidx.fragment.app.FragmentActivity) courses, app.course.MemberCoursesFragment.class).getChildFragmentManager(), "markRequired");
        waitUntil(() -> server.store().byId("teamCourseProgress", 1).optInt("progress") == 100
                && courses.findViewById(ViewIds.Ws).getVisibility() == View.GONE);
        assertTrue(server.store().byId("teamCourseProgress", 1).optBoolean("complete_by_admin"));
    }

    /**
     * Completion time: the manager, on Maria Brooks's Workplace Safety Basics, changes the completion time
     * of her completed lecture (Spotting hazards, 00:30:00) from its Steps row, then marks her other one completed.
     */
    @Test
    public void managerChangesACompletedLecturesTime() {
        android.app.Activity screen = courseTools(memberCourses("Maria Brooks"), "Workplace Safety Basics", "60%");
        fgu.schoox.FromLauncher.tapTab(screen.findViewById(ViewIds.tabLayout), "Steps");
        RecyclerView lectures = listOf(screen, ViewIds.lectures_list, 2);
        View done = row(lectures, 0);
        assertEquals("Spotting hazards", text(done, ViewIds.lectureTitle));
        tap(done.findViewById(ViewIds.changeCompletionTimeButton));
        waitUntil(() -> fgu.schoox.FromLauncher.fragment((androidx.fragment.app.FragmentActivity) screen, app.lecture.CompletionTimeDialog.class) != null);
        android.app.Dialog dialog = fgu.schoox.FromLauncher.fragment((androidx.fragment.app.FragmentActivity) screen, app.lecture.CompletionTimeDialog.class).getDialog();
        assertEquals("00:30:00", fgu.schoox.FromLauncher.read(dialog.findViewById(ViewIds.completionTimeInput)));
        fgu.schoox.FromLauncher.type(dialog.findViewById(ViewIds.completionTimeInput), "00:45:00");
        tap(dialog.findViewById(ViewIds.saveButton));
        waitUntil(() -> server.store().byId("lectureProgress", 6101).optLong("seconds") == 2700
                && text(row(lectures, 0), ViewIds.lectureTimeSpent).contains("00:45:00"));
        assertTrue(server.store().byId("lectureProgress", 6101).optBoolean("byAdmin"));
        // Her other lecture, Protective equipment (20%), marked completed: its own row shows it, and the course stands at 100%.
        tap(row(lectures, 1).findViewById(ViewIds.markCompletedButton));
        fgu.schoox.FromLauncher.confirm(fgu.schoox.FromLauncher.fragment((androidx.fragment.app.FragmentActivity) screen, app.quiz.CourseProgressFragment.class).getChildFragmentManager(), "mark");
        waitUntil(() -> server.store().byId("teamCourseProgress", 1).optInt("progress") == 100
                && "100%".equals(text(row(lectures, 1), ViewIds.lectureProgress)));
        assertEquals("Protective equipment | by Admin", text(row(lectures, 1), ViewIds.lectureTitle) + " | " + fgu.schoox.FromLauncher.read(row(lectures, 1).findViewById(ViewIds.lectureByAdmin)));
        // Completed as Mark completed completes it: the Info tab counts one completion, dated.
        fgu.schoox.FromLauncher.tapTab(screen.findViewById(ViewIds.tabLayout), "Info");
        waitUntil(() -> "1".equals(shownText(screen, ViewIds.completed_times_value)) && shownText(screen, ViewIds.completion_date_value) != null
                && !shownText(screen, ViewIds.completion_date_value).isEmpty());
        assertEquals(1, server.store().where("teamCompletions", "userId", 1101).size());
    }

    /**
     * Completion time across a turn of the phone: the manager opens the completion time of Maria Brooks's
     * completed lecture (Spotting hazards), turns the phone, then types 00:50:00 and saves; the dialog closes and
     * the time is saved.
     */
    @Test
    public void completionTimeSavesAfterThePhoneTurns() {
        android.app.Activity screen = courseTools(memberCourses("Maria Brooks"), "Workplace Safety Basics", "60%");
        fgu.schoox.FromLauncher.tapTab(screen.findViewById(ViewIds.tabLayout), "Steps");
        tap(row(listOf(screen, ViewIds.lectures_list, 2), 0).findViewById(ViewIds.changeCompletionTimeButton));
        waitUntil(() -> fgu.schoox.FromLauncher.fragment((androidx.fragment.app.FragmentActivity) screen, app.lecture.CompletionTimeDialog.class) != null);
        android.app.Activity turned = fgu.schoox.FromLauncher.turned(screen);
        waitUntil(() -> fgu.schoox.FromLauncher.fragment((androidx.fragment.app.FragmentActivity) turned, app.lecture.CompletionTimeDialog.class) != null);
        android.app.Dialog dialog = fgu.schoox.FromLauncher.fragment((androidx.fragment.app.FragmentActivity) turned, app.lecture.CompletionTimeDialog.class).getDialog();
        assertEquals("00:30:00", fgu.schoox.FromLauncher.read(dialog.findViewById(ViewIds.completionTimeInput)));
        fgu.schoox.FromLauncher.type(dialog.findViewById(ViewIds.completionTimeInput), "00:50:00");
        tap(dialog.findViewById(ViewIds.saveButton));
        waitUntil(() -> server.store().byId("lectureProgress", 6101).optLong("seconds") == 3000
                && fgu.schoox.FromLauncher.fragment((androidx.fragment.app.FragmentActivity) turned, app.lecture.CompletionTimeDialog.class) == null);
        assertTrue(server.store().byId("lectureProgress", 6101).optBoolean("byAdmin"));
    }

    /**
     * Past completions: Alex Learner completed Workplace Safety Basics and New Hire Onboarding Path twice
     * each; the course's and the path's Info "View more" list each completion with its time.
     */
    @Test
    public void pastCompletionsListEachCompletion() {
        android.app.Activity courses = memberCourses("Alex Learner");
        android.app.Activity tools = courseTools(courses, "Workplace Safety Basics", "100%");
        tap(fgu.schoox.FromLauncher.shown(tools, ViewIds.view_more_layout));
        android.app.Activity past = fgu.schoox.FromLauncher.next(tools);
        RecyclerView list = listOf(past, ViewIds.completionsRecycler, 2); // newest first
        assertEquals("00:40:00 | 00:55:00", text(row(list, 0), ViewIds.completionSubtitle) + " | " + text(row(list, 1), ViewIds.completionSubtitle));
        // The newest one's external ID, typed and saved; the list opened again shows it.
        fgu.schoox.FromLauncher.type(row(list, 0).findViewById(ViewIds.externalIdInput), "WS-2025");
        tap(row(list, 0).findViewById(ViewIds.saveButton));
        waitUntil(() -> "WS-2025".equals(server.store().byId("teamCompletions", 6801).optString("external_id"))
                && fgu.schoox.FromLauncher.findText(past.getWindow().getDecorView(), "External ID saved") != null);
        past.finish();
        fgu.schoox.FromLauncher.returnTo(tools);
        tap(fgu.schoox.FromLauncher.shown(tools, ViewIds.view_more_layout));
        RecyclerView again = listOf(fgu.schoox.FromLauncher.next(tools), ViewIds.completionsRecycler, 2);
        assertEquals("WS-2025 | WS-2024", text(row(again, 0), ViewIds.externalIdInput) + " | " + text(row(again, 1), ViewIds.externalIdInput));
        // His learning paths, from his dashboard's card: the path's tools, then its past completions.
        android.app.Activity members = memberDashboard("Alex Learner");
        fgu.schoox.FromLauncher.tapRow(listOf(members, ViewIds.dashboardList, 7), "Learning paths");
        android.app.Activity paths = fgu.schoox.FromLauncher.next(members);
        fgu.schoox.FromLauncher.tapRow(listOf(paths, ViewIds.curriculum_list, 1), "New Hire Onboarding Path");
        android.app.Activity path = fgu.schoox.FromLauncher.next(paths);
        tap(fgu.schoox.FromLauncher.shown(path, ViewIds.viewMoreLayout));
        android.app.Activity pathPast = fgu.schoox.FromLauncher.next(path);
        RecyclerView pathList = listOf(pathPast, ViewIds.completionsList, 2); // 2025-06-04, then 2024-06-10
        String dates = text(row(pathList, 0), ViewIds.completionText) + " | " + text(row(pathList, 1), ViewIds.completionText);
        assertTrue(dates, dates.matches(".*2025.* \\| .*2024.*"));
    }

    /** A dashboard card's title, figure and rate. */
    private static String cardFigures(RecyclerView cards, int position) {
        View card = row(cards, position);
        return text(card, ViewIds.progress_title) + " | " + text(card, ViewIds.progress_time_value) + " | " + text(card, ViewIds.progress_percent);
    }

    /** The list screen's header, once its member's figures came: the texts of these views. */
    private static void headerShows(android.app.Activity screen, String expected, int... ids) {
        java.util.function.Supplier<String> shown = () -> {
            StringBuilder out = new StringBuilder();
            for (int id : ids) out.append(out.length() == 0 ? "" : " | ").append(shownText(screen, id));
            return out.toString();
        };
        try {
            waitUntil(() -> expected.equals(shown.get()));
        } catch (AssertionError timedOut) {
            assertEquals(expected, shown.get());
        }
    }

    /** The screen's list holds one row, which shows this text. */
    private static void rowShows(android.app.Activity screen, int list, String text) {
        View found = fgu.schoox.FromLauncher.findText(row(listOf(screen, list, 1), 0), text);
        assertTrue("no " + text, found != null);
        assertEquals(text, fgu.schoox.FromLauncher.read(found));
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

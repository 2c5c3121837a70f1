package core.schoox.curricula;

import static fgu.schoox.FromLauncher.bind;
import static fgu.schoox.FromLauncher.find;
import static fgu.schoox.FromLauncher.layOut;
import static fgu.schoox.FromLauncher.row;
import static fgu.schoox.FromLauncher.tap;
import static fgu.schoox.FromLauncher.text;
import static fgu.schoox.FromLauncher.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ViewIds;

import app.courses.CourseDetails;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fgu.schoox.FromLauncher;
import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part curricula against stubs/server, as learner@example.com (user 1001, academy 501): from the
 * launcher's sign-in and home's side menu (Training, Learning paths), the list with the learner's
 * progress, a learning path's card, enrol; a finished path's certificates, section progress and poll;
 * the manager's Manage tab (sam.manager@example.com). Then the rules the card rests on, through its view model.
 */
@RunWith(RobolectricTestRunner.class)
public class CurriculaJobsTest {

    private StubServer server;
    private Application_Schoox app;
    private CurriculumViewModel viewModel;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
    }

    /** For the rules under the card: the learner's session and the card's view model. */
    private void signIn() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        SharedPreferences prefs = AppUtils.getPrefs(app);
        prefs.edit().putString("email", "learner@example.com").putString("password", "Passw0rd!").apply();
        assertTrue(ApiService.INSTANCE.sendLoginRequest(app));
        String academies = ApiService.INSTANCE.doGetRequest(AppUtils.baseUrl + "mobile/login.php?action=get_academies", true);
        prefs.edit().putString("newAcademiesJson", academies)
                .putString("userid", String.valueOf(new JSONObject(academies).getLong("userId"))).apply();
        viewModel = new CurriculumViewModel(app);
    }

    @After
    public void stop() {
        OpenScreens.close();
        server.stop();
    }

    /**
     * Learning paths from home's side menu lists the academy's paths with the learner's progress (a required one with its
     * due date); a path's
     * card opens with its details; Enroll enrols the learner and the card reloads enrolled, its steps with
     * their images.
     */
    @Test
    public void learningPathOpenedAndEnrolled() throws Exception {
        core.schoox.Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        server.store().update("curricula", 4102, new JSONObject().put("dueDate", "2025-06-30")); // its due date passed
        RecyclerView list = learningPaths(home);
        RecyclerView.ViewHolder onboarding = bind(list, 0);
        assertEquals("New Hire Onboarding Path", text(onboarding.itemView, fgu.schoox.R.id.curriculumTitle));
        // The learner's progress: (100 + 50) / 2 over its two courses.
        assertEquals("75%", text(onboarding.itemView, fgu.schoox.R.id.progressPercent));
        // A required path's row shows its due date, as its card does.
        assertEquals("Due date: Jan 31, 2027", FromLauncher.read(row(list, 0).findViewById(fgu.schoox.R.id.dueDate)));
        int dueColour = ((android.widget.TextView) row(list, 0).findViewById(fgu.schoox.R.id.dueDate)).getCurrentTextColor();
        // A passed due date shows in another colour than one still to come.
        android.widget.TextView passed = row(list, 1).findViewById(fgu.schoox.R.id.dueDate);
        assertEquals("Due date: Jun 30, 2025", FromLauncher.read(passed));
        assertNotEquals(dueColour, passed.getCurrentTextColor());
        assertEquals(android.view.View.GONE, home.findViewById(fgu.schoox.R.id.keywordBar).getVisibility());

        FromLauncher.tapRow(list, "Shift Lead Skills");
        Activity_CurriculumCardNew card = (Activity_CurriculumCardNew) FromLauncher.next(home);
        waitUntil(() -> "Shift Lead Skills".equals(text(card.getWindow().getDecorView(), fgu.schoox.R.id.title)));
        android.widget.Button enroll = card.findViewById(fgu.schoox.R.id.enroll_button);
        waitUntil(() -> enroll != null && enroll.isShown() && enroll.isEnabled() && "Enroll".contentEquals(enroll.getText()));
        tap(enroll);
        waitUntil(() -> server.store().where("curriculumEnrollments", "curriculumId", 4102).size() == 1);
        // The card reloads: enrolled, the enrol card goes.
        waitUntil(() -> {
            android.view.View enrollCard = card.findViewById(fgu.schoox.R.id.enroll_card);
            return enrollCard != null && !enrollCard.isShown();
        });
        // The Steps tab lists the path's courses, their pictures among them.
        tab(card, "Steps");
        // One section, Courses, holding its steps.
        RecyclerView courses = find(row(steps(card, 1), 0), RecyclerView.class);
        assertEquals(2, courses.getAdapter().getItemCount());
        assertEquals("Fire Drill Procedures", text(row(courses, 0), ViewIds.ID_LP_TITLE));
    }

    /**
     * A path the learner finished once and retakes: the list shows the time spent in its courses'
     * lectures; the card's details offer the certificate of that completion; the Steps tab shows the
     * courses section at the path's 75 % and the path's poll, which opens. A course opened from the
     * steps has its progress in the path fetched again.
     */
    @Test
    public void learningPathShowsCertificatesAndPoll() {
        core.schoox.Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        RecyclerView list = learningPaths(home);
        // 20 minutes in the safety course's lectures, 15 in the service course's.
        assertEquals("Time spent: 0:35:00", text(bind(list, 0).itemView, fgu.schoox.R.id.timeSpent));
        FromLauncher.tapRow(list, "New Hire Onboarding Path");
        Activity_CurriculumCardNew card = (Activity_CurriculumCardNew) FromLauncher.next(home);

        // The details page is made once the card's tabs have answered, which may come after the card opens.
        waitUntil(() -> card.findViewById(fgu.schoox.R.id.certificates_button) != null && card.findViewById(fgu.schoox.R.id.certificates_button).isShown());
        tap(card.findViewById(fgu.schoox.R.id.certificates_button));
        waitUntil(() -> {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            RecyclerView shown = dialog == null ? null : dialog.findViewById(ViewIds.certificates_list);
            return shown != null && shown.isShown() && shown.getAdapter().getItemCount() == 1;
        });
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        tab(card, "Steps");
        // Courses, Events, Polls.
        RecyclerView steps = steps(card, 3);
        android.view.View courses = row(steps, 0);
        assertEquals("Courses", text(courses, ViewIds.section_title));
        assertEquals("75 %", text(courses, ViewIds.section_percent));
        // The section's bar shows the value.
        android.widget.ProgressBar bar = (android.widget.ProgressBar) FromLauncher.reachable(courses.findViewById(ViewIds.section_progress));
        assertFalse(bar.isIndeterminate());
        assertEquals(75, bar.getProgress());
        android.view.View polls = row(steps, 2);
        assertEquals("Polls", text(polls, ViewIds.section_title));
        tapStep(steps, 2, "First month feedback");
        core.schoox.polls.Activity_Poll poll = (core.schoox.polls.Activity_Poll) FromLauncher.next(card);
        waitUntil(() -> poll.findViewById(ViewIds.start_button) != null && poll.findViewById(ViewIds.start_button).isShown());
        poll.finish();

        long asked = curriculumAsked();
        tapStep(steps, 0, "Customer Service Essentials");
        FromLauncher.next(card);
        // The loaded course card tells the path, which asks for the course's progress in its section.
        waitUntil(() -> curriculumAsked() > asked);
        assertTrue(server.calls().toString(), server.calls().stream().noneMatch(c -> c.endsWith("-> 404")));
    }

    /** On a device west of UTC: a path's card shows its due date as stored, not the day before. */
    @Test
    public void dueDateOnTheCardWestOfUtc() {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        try {
            core.schoox.Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
            FromLauncher.tapRow(learningPaths(home), "New Hire Onboarding Path");
            Activity_CurriculumCardNew card = (Activity_CurriculumCardNew) FromLauncher.next(home);
            waitUntil(() -> card.findViewById(fgu.schoox.R.id.due_date_value) != null && card.findViewById(fgu.schoox.R.id.due_date_value).isShown());
            assertEquals("Jan 31, 2027", text(card.getWindow().getDecorView(), fgu.schoox.R.id.due_date_value));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    /** A path whose courses sit in no section (section id 0): the Steps tab still lists them first. */
    @Test
    public void learningPathStepsOutsideAnySectionAreListed() throws Exception {
        org.json.JSONArray given = server.store().byId("curricula", 4101).getJSONArray("steps");
        for (int i = 0; i < given.length(); i++) given.getJSONObject(i).put("sectionId", 0);
        server.store().update("curricula", 4101, new JSONObject().put("steps", given));
        core.schoox.Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        FromLauncher.tapRow(learningPaths(home), "New Hire Onboarding Path");
        Activity_CurriculumCardNew card = (Activity_CurriculumCardNew) FromLauncher.next(home);
        tab(card, "Steps");
        // The courses, the event and the poll, each kind in its own section.
        RecyclerView courses = find(row(steps(card, 3), 0), RecyclerView.class);
        assertEquals(2, courses.getAdapter().getItemCount());
    }

    /**
     * A path's manager: Shift Lead Skills, which Sam teaches, has a Manage tab; its Send
     * Announcements opens the path's announcement writer with the academy's members.
     */
    @Test
    public void learningPathManagerSendsAnnouncements() {
        core.schoox.Activity_Home home = FromLauncher.signIn("sam.manager@example.com", "Passw0rd!");
        RecyclerView list = learningPaths(home);
        FromLauncher.tapRow(list, "Shift Lead Skills");
        Activity_CurriculumCardNew card = (Activity_CurriculumCardNew) FromLauncher.next(home);
        tab(card, "Manage");
        // The rows follow Sam's rights: no enrolment awaits approval, so no pending requests.
        waitUntil(() -> {
            layOut(card.getWindow().getDecorView());
            android.view.View pending = FromLauncher.findText(card.getWindow().getDecorView(), "Pending Enrollment Requests");
            return pending != null && !pending.isShown();
        });
        android.view.View send = FromLauncher.findText(card.getWindow().getDecorView(), "Send Announcements");
        assertTrue(send.isShown());
        tap((android.view.View) send.getParent());
        core.schoox.assignments.Activity_Assignments writer = (core.schoox.assignments.Activity_Assignments) FromLauncher.next(card);
        assertEquals("tpAnnouncement", writer.getIntent().getStringExtra("type"));
        assertEquals(4102L, writer.getIntent().getLongExtra("curriculumId", 0));
        RecyclerView members = writer.findViewById(ViewIds.recyclerView);
        waitUntil(() -> members != null && members.getAdapter() != null && members.getAdapter().getItemCount() > 1);
    }

    /**
     * A path's other tabs: Shift Lead Skills lists its prerequisites (the learner has done one of two, so
     * the tab stays) with the learner's progress in each, and the skills it builds; the onboarding path's
     * Supplemental Materials lists the materials that its courses share with it.
     */
    @Test
    public void learningPathShowsPrerequisitesSkillsAndMaterials() throws Exception {
        core.schoox.Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        RecyclerView list = learningPaths(home);
        FromLauncher.tapRow(list, "Shift Lead Skills");
        Activity_CurriculumCardNew card = (Activity_CurriculumCardNew) FromLauncher.next(home);

        tab(card, "Prerequisites");
        RecyclerView prerequisites = tabList(card, CurriculumPrerequisitesFragment.class, ViewIds.recyclerView);
        // Both rows on the screen as the tab opens, with no scroll.
        RecyclerView.ViewHolder second = prerequisites.findViewHolderForAdapterPosition(1);
        assertTrue("second prerequisite off the screen", second != null && second.itemView.getBottom() <= prerequisites.getHeight());
        java.util.List<String> expected = new java.util.ArrayList<>();
        for (JSONObject p : server.store().where("curriculumPrerequisites", "curriculumId", 4102)) {
            long course = p.getLong("prerequisiteId");
            int progress = server.store().where("teamCourseProgress", "courseId", course).stream()
                    .filter(c -> c.optLong("userId") == 1001).findFirst().get().optInt("progress");
            expected.add(server.store().byId("courseCards", course).getString("title") + " " + progress + "%");
        }
        assertEquals(java.util.List.of("Workplace Safety Basics 100%", "Customer Service Essentials 50%"), expected);
        assertEquals(expected, rows(prerequisites, ViewIds.ID_CURRICULUM_TITLE, ViewIds.ID_PROGRESS_TEXT));
        assertEquals("Complete the prerequisites to continue", FromLauncher.read(FromLauncher.fragment(card, CurriculumPrerequisitesFragment.class).getView().findViewById(ViewIds.statusText)));

        tab(card, "Skills");
        RecyclerView skills = tabList(card, CurriculumSkillsFragment.class, ViewIds.recyclerView);
        java.util.List<String> names = new java.util.ArrayList<>();
        org.json.JSONArray ids = server.store().byId("curricula", 4102).getJSONArray("skillIds");
        for (int i = 0; i < ids.length(); i++) names.add(server.store().byId("skillItems", ids.getLong(i)).getString("name"));
        assertEquals(java.util.List.of("Customer Service", "Cash Handling"), names);
        assertEquals(names, rows(skills, ViewIds.skillName));
        card.finish();

        FromLauncher.tapRow(list, "New Hire Onboarding Path");
        Activity_CurriculumCardNew onboarding = (Activity_CurriculumCardNew) FromLauncher.next(home);
        tab(onboarding, "Supplemental Materials");
        RecyclerView materials = tabList(onboarding, FormFragment.class, ViewIds.materialsList);
        java.util.List<String> shared = new java.util.ArrayList<>();
        for (JSONObject m : server.store().where("courseMaterials", "courseId", 3101)) shared.add(m.getString("name"));
        assertEquals(2, shared.size());
        assertEquals(shared, rows(materials, ViewIds.download_title));
    }

    /**
     * The learner turns the phone on Shift Lead Skills' Prerequisites, finishes the one left meanwhile
     * and opens Prerequisites again: the card reloads without the tab.
     */
    @Test
    public void prerequisitesDoneAfterTurningReloadTheCard() throws Exception {
        core.schoox.Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        FromLauncher.tapRow(learningPaths(home), "Shift Lead Skills");
        Activity_CurriculumCardNew card = (Activity_CurriculumCardNew) FromLauncher.next(home);
        tab(card, "Prerequisites");
        tabList(card, CurriculumPrerequisitesFragment.class, ViewIds.recyclerView);
        long asked = curriculumAsked();
        Activity_CurriculumCardNew turned = FromLauncher.turned(card);
        // The turned card asks for its tabs and its details again; the prerequisite is done once both are answered.
        waitUntil(() -> curriculumAsked() >= asked + 2);
        JSONObject left = server.store().where("teamCourseProgress", "userId", 1001).stream()
                .filter(p -> p.optLong("courseId") == 3102).findFirst().get();
        server.store().update("teamCourseProgress", left.getLong("id"), new JSONObject().put("progress", 100));
        tab(turned, "Prerequisites");
        com.google.android.material.tabs.TabLayout tabs = turned.findViewById(fgu.schoox.R.id.tab_layout);
        waitUntil(() -> {
            for (int i = 0; i < tabs.getTabCount(); i++) if ("Prerequisites".contentEquals(tabs.getTabAt(i).getText())) return false;
            return tabs.getTabCount() > 0;
        });
    }

    /** How many times the app has posted to the learning path endpoint (its tabs, details and a section's progress). */
    private long curriculumAsked() {
        return server.calls().stream().filter(c -> c.startsWith("POST /mobile/curriculum.php")).count();
    }

    /** The list with this id in the card's page of this kind, once the page shows it with rows. */
    private static RecyclerView tabList(Activity_CurriculumCardNew card, Class<? extends androidx.fragment.app.Fragment> page, int id) {
        RecyclerView[] found = new RecyclerView[1];
        waitUntil(() -> {
            card.getSupportFragmentManager().executePendingTransactions();
            androidx.fragment.app.Fragment f = FromLauncher.fragment(card, page);
            found[0] = f == null || f.getView() == null ? null : f.getView().findViewById(id);
            layOut(card.getWindow().getDecorView());
            return found[0] != null && found[0].isShown() && found[0].getAdapter() != null && found[0].getAdapter().getItemCount() > 0;
        });
        return found[0];
    }

    /** What each row of the list shows in these text views (joined by a space), as the user reads them. */
    private static java.util.List<String> rows(RecyclerView list, int... ids) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            StringBuilder shown = new StringBuilder();
            for (int id : ids) shown.append(shown.length() > 0 ? " " : "").append(FromLauncher.read(row(list, i).findViewById(id)));
            out.add(shown.toString());
        }
        return out;
    }

    /** Home's side menu, Training, Learning paths: the academy's two paths listed. */
    private static RecyclerView learningPaths(core.schoox.Activity_Home home) {
        FromLauncher.openMenu(home, "Training");
        FromLauncher.openMenu(home, "Learning paths");
        return FromLauncher.listOf(home, fgu.schoox.R.id.curriculaList, 2);
    }

    /** The card's Steps list (CurriculumPrerequisitesFragment2) as the card shows it, once it shows this many sections. */
    private static RecyclerView steps(Activity_CurriculumCardNew card, int sections) {
        RecyclerView[] steps = new RecyclerView[1];
        waitUntil(() -> {
            card.getSupportFragmentManager().executePendingTransactions();
            for (androidx.fragment.app.Fragment f : card.getSupportFragmentManager().getFragments()) {
                if (f instanceof CurriculumPrerequisitesFragment2 && f.getView() != null) steps[0] = f.getView().findViewById(fgu.schoox.R.id.steps_recycler);
            }
            layOut(card.getWindow().getDecorView());
            return steps[0] != null && steps[0].isShown() && steps[0].getAdapter() != null && steps[0].getAdapter().getItemCount() == sections;
        });
        return steps[0];
    }

    /**
     * Taps the step with this text in the section at this position of the Steps list, as the list shows
     * it (FromLauncher.tapRow on the section's own list would hold that list while the window lays itself
     * out at its own size, where the section may scroll out and its list be recycled).
     */
    private static void tapStep(RecyclerView steps, int section, String text) {
        RecyclerView items = find(row(steps, section), RecyclerView.class);
        for (int i = 0; i < items.getChildCount(); i++) {
            for (android.view.View v = FromLauncher.findText(items.getChildAt(i), text); v != null && v != items; v = (android.view.View) v.getParent()) {
                if (v.hasOnClickListeners()) {
                    tap(v);
                    return;
                }
            }
        }
        throw new AssertionError("no step " + text);
    }

    /** Taps the card's tab with this title, once the card offers it (the details sit beside the tabs). */
    private static void tab(Activity_CurriculumCardNew card, String title) {
        FromLauncher.tapTab(card.findViewById(fgu.schoox.R.id.tab_layout), title);
    }

    @Test
    public void detailsOfAnUnknownCurriculumCarryTheServersStatus() throws Exception {
        signIn();
        viewModel.setCurriculumId(9999);
        CourseDetails details = load(viewModel.summary, viewModel::loadSummary);
        assertEquals(404, details.getStatusCode());
        assertEquals("Curriculum not found", details.getErrorMessage());
    }

    @Test
    public void primaryInstructorIsTheOneMarkedPrimary() throws Exception {
        signIn();
        viewModel.setCurriculumId(4101);
        CourseDetails details = load(viewModel.summary, viewModel::loadSummary);
        assertNotNull(details.getPrimaryInstructor());
        assertEquals(1501L, details.getPrimaryInstructor().getId());
        assertEquals("Department", ((events2.CustomField) details.getCustomFields().get(0)).getName());
    }

    /** Starts a load and returns the first value that is not the loading placeholder. */
    @SuppressWarnings("unchecked")
    private static <T> T load(LiveData data, Runnable start) {
        final Object[] last = new Object[1];
        Observer observer = value -> last[0] = value;
        data.observeForever(observer);
        last[0] = null;
        start.run();
        waitUntil(() -> last[0] != null && !((core.schoox.utils.ListItem) last[0]).isLoading());
        data.removeObserver(observer);
        return (T) last[0];
    }
}

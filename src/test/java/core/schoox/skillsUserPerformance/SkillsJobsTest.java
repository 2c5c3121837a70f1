package core.schoox.skillsUserPerformance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ViewIds;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.skillsAndJobsPerformance.Activity_SkillsAndJobsPerformance;
import core.schoox.skillsRequestAssessment.Activity_RequestAssessment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import models.Employee;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;
import training.TrainingRecord;

/**
 * Part skills against stubs/server (seed/skills.json), signed in as learner@example.com (user 1001,
 * academy 501): K1 the academy's skills and jobs; K2 a member's performance and its timeline; K4 a
 * new assessment request that the requests list then returns.
 */
@RunWith(RobolectricTestRunner.class)
public class SkillsJobsTest {

    private StubServer server;
    private Application_Schoox app;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        app = Application_Schoox.getInstance();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The manifest's providers start with the app on a device; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        AppUtils.setCustomDomain(server.url());
        AppUtils.getPrefs(app).edit().putString("email", "learner@example.com").putString("password", "Passw0rd!").apply();
        AppUtils.setLoginState(app, 0);
        Activity_LoggingIn signingIn = Robolectric.buildActivity(Activity_LoggingIn.class, new Intent(app, Activity_LoggingIn.class)).setup().get();
        waitUntil(signingIn::isFinishing);
        assertTrue(AppUtils.isLoggedIn(app));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void skillsAndJobsOfTheAcademyAreListed() {
        Intent start = new Intent(app, Activity_SkillsAndJobsPerformance.class);
        start.putExtra("academyId", 501L);
        Activity_SkillsAndJobsPerformance screen = Robolectric.buildActivity(Activity_SkillsAndJobsPerformance.class, start).setup().get();
        RecyclerView skills = listOf(screen, ViewIds.recycler_view, 3);
        assertEquals("Customer Service", text(bind(skills, 0).itemView, ViewIds.item_title));
    }

    @Test
    public void memberPerformanceAndTimelineComeFromTheScores() {
        TrainingRecord maria = new TrainingRecord();
        maria.setId(2001);
        maria.setName("Maria Lopez");
        maria.setCode("https://files.example.com/avatars/2001.jpg"); // the photo, as Activity_SelectMember passes it
        Intent start = new Intent(app, Activity_UserPerformance.class);
        start.putExtra("academyMember", maria);
        Activity_UserPerformance screen = Robolectric.buildActivity(Activity_UserPerformance.class, start).setup().get();
        // Page 0 lists the job scores: Cashier, assessed 75.
        RecyclerView jobs = listOf(screen, ViewIds.performanceRecycler, 1);
        RecyclerView.ViewHolder cashier = bind(jobs, 0);
        assertEquals("Cashier", text(cashier.itemView, ViewIds.itemTitle));
        assertEquals("75", text(cashier.itemView, ViewIds.itemScore));

        cashier.itemView.performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        Activity_UserPerformanceStats stats = Robolectric.buildActivity(Activity_UserPerformanceStats.class, open).setup().get();
        waitUntil(() -> stats.findViewById(ViewIds.progressBar).getVisibility() == View.GONE
                && ((com.github.mikephil.charting.charts.LineChart) stats.findViewById(ViewIds.lineChart)).getLineData() != null);
        assertEquals(1, ((com.github.mikephil.charting.charts.LineChart) stats.findViewById(ViewIds.lineChart)).getLineData().getEntryCount());
        assertEquals("Cashier", text(stats.findViewById(android.R.id.content), ViewIds.performanceTitle));
    }

    @Test
    public void requestedAssessmentIsListedAfterwards() throws Exception {
        Employee wei = new Employee();
        wei.id = 2003;
        wei.name = "Wei Chen";
        ArrayList<Employee> picked = new ArrayList<>();
        picked.add(wei);
        Intent start = new Intent(app, Activity_RequestAssessment.class);
        start.putExtra("employees", picked);
        start.putExtra("academyId", 501L);
        Activity_RequestAssessment screen = Robolectric.buildActivity(Activity_RequestAssessment.class, start).setup().get();
        sendButton(screen).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        List<JSONObject> weis = server.store().where("skillRequests", "userId", 2003);
        assertEquals(1, weis.size());
        assertEquals(0, weis.get(0).optInt("frequency"));
    }

    @Test
    public void requestWithoutMembersIsNotSent() {
        Intent start = new Intent(app, Activity_RequestAssessment.class);
        start.putExtra("employees", new ArrayList<Employee>());
        start.putExtra("academyId", 501L);
        Activity_RequestAssessment screen = Robolectric.buildActivity(Activity_RequestAssessment.class, start).setup().get();
        sendButton(screen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        for (String call : server.calls()) assertFalse(call, call.contains("save_request"));
    }

    /** The screen's one button, found by its text. */
    private static View sendButton(Activity screen) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, AppUtils.translate("Send request"), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static RecyclerView listOf(Activity screen, int id, int count) {
        waitUntil(() -> {
            RecyclerView list = screen.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        });
        return screen.findViewById(id);
    }

    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

package core.schoox.curricula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.courses.ApprovalStatusResponse;
import app.courses.CourseDetails;
import app.courses.CourseItem;
import app.courses.CurriculumResponse;
import app.courses.SessionItem;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part curricula against stubs/server, signed in as learner@example.com (user 1001, academy 501):
 * U1 open a curriculum card (details, steps with progress), enrol in a curriculum, through the
 * card's view model as its screens drive it. Then the rules the card rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class CurriculaJobsTest {

    private StubServer server;
    private Application_Schoox app;
    private CurriculumViewModel viewModel;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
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

    @Test
    public void enrolInCurriculum() {
        viewModel.setCurriculumId(4102);
        CourseDetails before = load(viewModel.summary, viewModel::loadSummary);
        assertEquals(200, before.getStatusCode());
        assertFalse(before.isEnrolled());
        assertEquals(1, before.getTotalCourses());
        assertEquals("Sam", ((app.courses.Participant) before.getInstructors().get(0)).getFirstname());

        ApprovalStatusResponse enrolment = load(viewModel.instance, viewModel::loadInstance);
        assertTrue(enrolment.isSuccessful());
        assertFalse(enrolment.isPendingApproval());

        CourseDetails after = load(viewModel.summary, viewModel::loadSummary);
        assertTrue(after.isEnrolled());
        assertTrue(after.isCanDropout());
        assertEquals(1, server.store().where("curriculumEnrollments", "curriculumId", 4102).size());
    }

    @Test
    public void stepsShowTheLearnersProgress() {
        viewModel.setCurriculumId(4101);
        CurriculumResponse steps = load(viewModel.listResults, () -> viewModel.loadList(0, false, 0));
        assertEquals(3, steps.getSteps().size());
        CourseItem first = (CourseItem) steps.getSteps().get(0);
        assertEquals("Workplace Safety Basics", first.getTitle());
        assertEquals(100, first.getProgress());
        assertEquals(3, first.getStepsNum());
        assertTrue(steps.getSteps().get(2) instanceof SessionItem);
        // The curriculum's progress is the mean over its courses: (100 + 50) / 2.
        assertEquals(75, steps.getTpProgress());
    }

    @Test
    public void detailsOfAnUnknownCurriculumCarryTheServersStatus() {
        viewModel.setCurriculumId(9999);
        CourseDetails details = load(viewModel.summary, viewModel::loadSummary);
        assertEquals(404, details.getStatusCode());
        assertEquals("Curriculum not found", details.getErrorMessage());
    }

    @Test
    public void primaryInstructorIsTheOneMarkedPrimary() {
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

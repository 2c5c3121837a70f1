package compliance2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dashboard.model.OnboardingReport;
import app.resources2.NavigationTarget;
import app.resources2.ViewIds;
import app.dashboard.model.TeamReport;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import onboarding.OnBoardingViewModel;

import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part onboard_comp against stubs/server, signed in as learner@example.com (academy 501): M1 the
 * onboarding dashboard's profiles, M2 my onboarding (list, then one with its statistics) and M3 the
 * compliance dashboard's numbers, computed from seed/onboard_comp.json.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardCompJobsTest {

    private StubServer server;
    private Application_Schoox app;

    @Before
    public void signIn() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        server = StubServer.start(0);
        OpenScreens.track();
        // The system creates the manifest's providers at process start; Picasso takes its context from its own.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
        AppUtils.getPrefs(app).edit().putString("email", "learner@example.com").putString("password", "Passw0rd!").apply();
        AppUtils.setLoginState(app, 0);
        Activity_LoggingIn signingIn = Robolectric.buildActivity(Activity_LoggingIn.class, new Intent(app, Activity_LoggingIn.class)).setup().get();
        waitUntil(signingIn::isFinishing);
        assertTrue(AppUtils.isLoggedIn(app));
    }

    @After
    public void stop() {
        OpenScreens.close();
        server.stop();
    }

    @Test
    public void complianceDashboardCountsCompliantEmployees() {
        ComplianceViewModel viewModel = new ComplianceViewModel(app);
        final Object[] last = new Object[1];
        viewModel.report.observeForever(value -> last[0] = value);
        HashMap<String, String> params = new HashMap<>();
        params.put("acadId", String.valueOf(app.getSession().getAcademyId()));
        params.put("membersType", "3");
        viewModel.setFilter(params);
        // The placeholder emitted at the start is marked selected; the answer is not.
        waitUntil(() -> last[0] instanceof ComplianceReport && !((ComplianceReport) last[0]).isSelected());
        ComplianceReport report = (ComplianceReport) last[0];
        // Courses: 1001 compliant in both, 1002 not in "Fire drill"; the path: only 1002.
        assertEquals(2, report.getCourses().getCourses());
        assertEquals(1, report.getCourses().getCompliant());
        assertEquals(2, report.getCourses().getTotalEmployees());
        assertEquals(50.0, report.getCourses().getProgress(), 0.01);
        assertEquals(1, report.getCurricula().getCompliantUsers());
        assertEquals("5:00", report.getCurriculaByEmployees().getHours());
    }

    @Test
    public void onboardingDashboardAveragesEachProfile() {
        OnBoardingViewModel viewModel = new OnBoardingViewModel(app);
        final Object[] last = new Object[1];
        viewModel.getInfographics().observeForever(value -> last[0] = value);
        viewModel.load(app.getSession().getAcademyId(), "0", "0", "0", "0");
        waitUntil(() -> last[0] != null);
        OnboardingReport report = (OnboardingReport) last[0];
        assertEquals(2, report.getDetails().getObs().size());
        TeamReport barista = report.getDetails().getObs().get(0);
        assertEquals("New barista onboarding", barista.getName());
        assertEquals(2, barista.getStats().getEmployeeCount());
        // Training 100 and 50 done, one of the two on time.
        assertEquals(75.0, barista.getStats().getTraining().getCompleted(), 0.01);
        assertEquals(50.0, barista.getStats().getTraining().getDelayed(), 0.01);
    }

    /** M2: My Onboarding lists the user's onboardings; one opens with its schedule and statistics. */
    @Test
    public void myOnboardingOpensWithItsProgress() {
        // As the menu's My Onboarding item opens it.
        Intent start = new Intent(app, core.schoox.Activity_Home.class);
        start.putExtra("initialScreen", NavigationTarget.MY_ONBOARDING.value);
        core.schoox.Activity_Home home = Robolectric.buildActivity(core.schoox.Activity_Home.class, start).setup().get();
        waitUntil(() -> {
            RecyclerView list = profilesList(home);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
        RecyclerView list = profilesList(home);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("New barista onboarding", ((TextView) row.itemView.findViewById(ViewIds.profileTitle)).getText().toString());
        row.itemView.findViewById(ViewIds.profileContainer).performClick();

        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("op1", open.getStringExtra("onBoardingId"));
        core.schoox.my_onboarding.Activity_MyOnBoardingProfile profile =
                Robolectric.buildActivity(core.schoox.my_onboarding.Activity_MyOnBoardingProfile.class, open).setup().get();
        app.binding.DashboardBinding views = androidx.databinding.DataBindingUtil.getBinding(
                ((ViewGroup) profile.findViewById(android.R.id.content)).getChildAt(0));
        waitUntil(() -> views.toolbarLayout.getVisibility() == View.VISIBLE);
        // Training 100 %, on time; the skills check at 80 %.
        assertEquals("Training Completion: 100%", views.statusText.getText().toString());
        assertEquals("On time: 100%", views.dateText.getText().toString());
        assertEquals("Skill assessment: 80%", views.actionText.getText().toString());
        assertEquals("Assignment date:", views.secondText.getText().toString());
        assertEquals(1, views.recyclerView.getAdapter().getItemCount());
    }

    /** The list of OnboardingProfilesFragment, the fragment Activity_Home shows for My Onboarding. */
    private static RecyclerView profilesList(core.schoox.Activity_Home home) {
        home.getSupportFragmentManager().executePendingTransactions();
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof onboarding2.OnboardingProfilesFragment && f.getView() != null) {
                app.binding.AbstractListBinding views = androidx.databinding.DataBindingUtil.getBinding(f.getView());
                return views.recyclerList;
            }
        }
        return null;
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

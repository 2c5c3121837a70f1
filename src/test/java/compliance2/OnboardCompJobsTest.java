package compliance2;

import static fgu.schoox.FromLauncher.shownText;
import static fgu.schoox.FromLauncher.tap;
import static fgu.schoox.FromLauncher.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import fgu.schoox.FromLauncher;
import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * Part onboard_comp against stubs/server, from the launcher's sign-in (academy 501): the onboarding
 * dashboard's profiles and a profile's employees and the compliance dashboard's numbers, each under
 * the academy's default organisation filter (seed/start.json, over seed/profile.json's units), as
 * sam.manager@example.com, opened from home's Administration menu; my
 * onboarding from home's side menu as learner@example.com (list, then one with its statistics); all
 * computed from seed/onboard_comp.json.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardCompJobsTest {

    private StubServer server;
    private Application_Schoox app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        app = Application_Schoox.getInstance();
        AppUtils.setCustomDomain(server.url());
    }

    @After
    public void stop() {
        OpenScreens.close();
        server.stop();
    }

    /**
     * The compliance dashboard, opened from home's Administration menu, shows the compliance of the
     * academy's default organisation filter (Retail: Alex, compliant in both courses, not in the learning
     * path); the filter screen's answer, Human Resources, counts Sam Secure instead.
     */
    @Test
    public void complianceDashboardCountsCompliantEmployees() {
        core.schoox.Activity_Home home = FromLauncher.signIn("sam.manager@example.com", "Passw0rd!");
        android.app.Activity dashboard = FromLauncher.start(FromLauncher.openAdministration(home, "Compliance Dashboard"));
        waitUntil(() -> "0%".equals(shownText(dashboard, ViewIds.employees_learning_paths_score)));
        assertEquals("2", shownText(dashboard, ViewIds.courses_count));
        assertEquals("1/1", shownText(dashboard, ViewIds.courses_compliant_ratio));
        assertEquals("0/1", shownText(dashboard, ViewIds.employees_learning_paths_compliant_ratio));
        assertEquals("2:00", shownText(dashboard, ViewIds.employees_learning_paths_time_spent));

        tap(dashboard.findViewById(ViewIds.filter_button));
        Intent picker = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(core.schoox.organize_filters.Activity_OrganizeFilters.class.getName(), picker.getComponent().getClassName());
        shadowOf(dashboard).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putExtra("org_filter_type_id", "11")
                .putExtra("org_filter_above_unit_id", "21").putExtra("org_filter_unit_id", "32").putExtra("org_filter_job_id", "0")
                .putExtra("org_filter_unit_title", "Human Resources"));
        waitUntil(() -> "100%".equals(shownText(dashboard, ViewIds.employees_learning_paths_score)));
        assertEquals("0/1", shownText(dashboard, ViewIds.courses_compliant_ratio));
        assertEquals("1/1", shownText(dashboard, ViewIds.courses_non_compliant_ratio));
        assertEquals("1/1", shownText(dashboard, ViewIds.employees_learning_paths_compliant_ratio));
        assertEquals("3:00", shownText(dashboard, ViewIds.employees_learning_paths_time_spent));
    }

    /**
     * The onboarding dashboard, the Administration menu's Onboarding section, counts the
     * academy's profiles and their mean length; a profile opens with its statistics, and its employees,
     * whom the list's own organisation filter narrows to the dashboard's.
     */
    @Test
    public void onboardingDashboardAveragesEachProfile() {
        core.schoox.Activity_Home home = FromLauncher.signIn("sam.manager@example.com", "Passw0rd!");
        android.app.Activity dashboard = FromLauncher.start(FromLauncher.openAdministration(home, "Onboarding Dashboard"));
        // Two profiles: 4 weeks and 10 days, 19 days on average.
        waitUntil(() -> FromLauncher.findShown(dashboard.getWindow().getDecorView(), "Days: 19") != null
                && FromLauncher.findShown(dashboard.getWindow().getDecorView(), "New barista onboarding") != null);
        android.view.View barista = fgu.schoox.FromLauncher.findText(dashboard.getWindow().getDecorView(), "New barista onboarding");
        while (!barista.hasOnClickListeners()) barista = (android.view.View) barista.getParent();
        // The academy's default filter, Retail, counts Alex (training 100 %) and leaves out Sam Secure.
        assertEquals("1", text(barista.findViewById(ViewIds.employee_count)));
        assertEquals("100%", text(barista.findViewById(ViewIds.completion_percent)));
        tap(barista);
        android.app.Activity profile = FromLauncher.next(dashboard);
        // The profile counts all its employees: training 100 and 50 done, 75 %, one of the two on time.
        waitUntil(() -> "Training Completion  75%".equals(shownText(profile, ViewIds.training_completion_text)));
        assertEquals("2", shownText(profile, ViewIds.employees_count));
        tap(profile.findViewById(ViewIds.view_employees_button));
        android.app.Activity employees = FromLauncher.next(profile);
        RecyclerView list = employees.findViewById(ViewIds.employees_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0);
        assertEquals("Alex Learner", text(list.getChildAt(0).findViewById(ViewIds.employee_name)));
        assertEquals(View.GONE, employees.findViewById(ViewIds.empty_layout).getVisibility());

        // Type: Retail picked in the list's filter: Alex only, the dashboard's one; Sam Secure is Corporate.
        tap(employees.findViewById(ViewIds.filter_button));
        android.app.Activity filters = FromLauncher.next(employees);
        View loading = filters.findViewById(ViewIds.progressBar);
        waitUntil(() -> loading.getVisibility() != View.VISIBLE);
        android.widget.Spinner types = filters.findViewById(ViewIds.typeSpinner);
        int retail = -1;
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if ("Retail".equals(types.getAdapter().getItem(i))) retail = i;
        }
        types.setSelection(retail);
        types.getOnItemSelectedListener().onItemSelected(types, null, retail, retail);
        waitUntil(() -> loading.getVisibility() != View.VISIBLE);
        tap(filters.findViewById(ViewIds.applyButton));
        shadowOf(employees).receiveResult(filters.getIntent(), shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("Alex Learner", text(list.getChildAt(0).findViewById(ViewIds.employee_name)));
    }

    /** The text this view shows; null while it is not shown. */
    private static String text(View view) {
        return view == null || !view.isShown() ? null : ((TextView) view).getText().toString();
    }

    /** My Onboarding, under the member's row of home's side menu, lists the user's onboardings; one opens with its schedule and statistics. */
    @Test
    public void myOnboardingOpensWithItsProgress() {
        core.schoox.Activity_Home home = FromLauncher.signIn("learner@example.com", "Passw0rd!");
        FromLauncher.openAccountEntries(home);
        FromLauncher.openMenu(home, "My Onboarding");
        waitUntil(() -> {
            RecyclerView list = profilesList(home);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() > 0;
        });
        View row = profilesList(home).getChildAt(0);
        assertEquals("New barista onboarding", text(row.findViewById(ViewIds.profileTitle)));
        tap(row.findViewById(ViewIds.profileContainer));

        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("op1", open.getStringExtra("onBoardingId"));
        core.schoox.my_onboarding.Activity_MyOnBoardingProfile profile =
                Robolectric.buildActivity(core.schoox.my_onboarding.Activity_MyOnBoardingProfile.class, open).setup().get();
        app.binding.DashboardBinding views = androidx.databinding.DataBindingUtil.getBinding(
                ((ViewGroup) profile.findViewById(android.R.id.content)).getChildAt(0));
        waitUntil(() -> views.toolbarLayout.getVisibility() == View.VISIBLE);
        // Training 100 %, on time; the skills check at 80 %.
        assertEquals("Training Completion: 100%", text(views.statusText));
        assertEquals("On time: 100%", text(views.dateText));
        assertEquals("Skill assessment: 80%", text(views.actionText));
        assertEquals("Assignment date:", text(views.secondText));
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
}

package core.schoox.organize_filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;

import app.resources2.ViewIds;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * The organisation filter against stubs/server (seed/filters.json), opened as the dashboards open
 * it, signed in as the app's sign-in leaves the user (token pair and academies data kept).
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizeFiltersTest {

    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Context app = RuntimeEnvironment.getApplication();
        AppUtils.setCustomDomain(server.url());
        AppUtils.getPrefs(app).edit().putString("email", "learner@example.com").putString("password", "Passw0rd!").apply();
        assertTrue(ApiService.INSTANCE.sendLoginRequest(app));
        String academies = ApiService.INSTANCE.doGetRequest(AppUtils.baseUrl + "mobile/login.php?action=get_academies", true);
        AppUtils.getPrefs(app).edit().putString("newAcademiesJson", academies).apply();
    }

    @After
    public void stop() {
        OpenScreens.close();
        server.stop();
    }

    /** The extras a dashboard puts (ComplianceDashboardFragment.openFilters). */
    private static Intent dashboardIntent(String type, String aboveUnit, String unit, String job) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_OrganizeFilters.class);
        Bundle bundle = new Bundle();
        bundle.putString("page_type", "dashboard");
        bundle.putString("org_filter_type_id", type);
        bundle.putString("org_filter_above_unit_id", aboveUnit);
        bundle.putString("org_filter_unit_id", unit);
        bundle.putString("org_filter_job_id", job);
        intent.putExtras(bundle);
        return intent;
    }

    /** Runs the main looper until the dropdown call in flight has been answered. */
    private static void awaitLoaded(Activity activity) throws InterruptedException {
        View progress = activity.findViewById(ViewIds.progressBar);
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (progress.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end);
        assertEquals(View.GONE, progress.getVisibility());
    }

    private static List<String> names(Spinner spinner) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            out.add((String) spinner.getAdapter().getItem(i));
        }
        return out;
    }

    /** Picks the row with this name, as a tap in the open dropdown does, and waits for any reload. */
    private static void pick(Activity activity, int spinnerId, String name) throws InterruptedException {
        Spinner spinner = activity.findViewById(spinnerId);
        int position = names(spinner).indexOf(name);
        assertTrue(name + " not in " + names(spinner), position >= 0);
        spinner.setSelection(position);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        awaitLoaded(activity);
    }

    @Test
    public void pickingNarrowsTheDropdownsAndApplyReturnsIdsAndTitles() throws Exception {
        ActivityController<Activity_OrganizeFilters> controller =
                Robolectric.buildActivity(Activity_OrganizeFilters.class, dashboardIntent("0", "0", "0", "0")).setup();
        Activity_OrganizeFilters activity = controller.get();
        awaitLoaded(activity);

        // Only the signed-in academy's types, after the "no filter" row.
        assertEquals(List.of("All Types", "Corporate", "Retail"), names(activity.findViewById(ViewIds.typeSpinner)));

        pick(activity, ViewIds.typeSpinner, "Retail");
        assertEquals(List.of("All Above Units", "North Region", "South Region"), names(activity.findViewById(ViewIds.aboveUnitSpinner)));
        pick(activity, ViewIds.aboveUnitSpinner, "North Region");
        assertEquals(List.of("All Units", "Store 101"), names(activity.findViewById(ViewIds.unitSpinner)));
        pick(activity, ViewIds.unitSpinner, "Store 101");
        assertEquals(List.of("All Jobs", "Store Manager", "Sales Associate"), names(activity.findViewById(ViewIds.jobSpinner)));
        pick(activity, ViewIds.jobSpinner, "Store Manager");

        activity.findViewById(ViewIds.applyButton).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle result = shadowOf(activity).getResultIntent().getExtras();
        assertEquals("12", result.getString("org_filter_type_id"));
        assertEquals("Retail", result.getString("org_filter_type_title"));
        assertEquals("22", result.getString("org_filter_above_unit_id"));
        assertEquals("North Region", result.getString("org_filter_above_unit_title"));
        assertEquals("33", result.getString("org_filter_unit_id"));
        assertEquals("Store 101", result.getString("org_filter_unit_title"));
        assertEquals("43", result.getString("org_filter_job_id"));
        assertEquals("Store Manager", result.getString("org_filter_job_title"));
    }

    @Test
    public void anotherTypeStartsThePicksAfterItOver() throws Exception {
        // Headquarters, Finance and Accountant all belong to Corporate.
        Activity_OrganizeFilters activity =
                Robolectric.buildActivity(Activity_OrganizeFilters.class, dashboardIntent("11", "21", "31", "41")).setup().get();
        awaitLoaded(activity);
        assertEquals("Finance", ((Spinner) activity.findViewById(ViewIds.unitSpinner)).getSelectedItem());

        pick(activity, ViewIds.typeSpinner, "Retail");

        assertEquals(List.of("All Units", "Store 101", "Store 205"), names(activity.findViewById(ViewIds.unitSpinner)));
        activity.findViewById(ViewIds.applyButton).performClick();
        Bundle result = shadowOf(activity).getResultIntent().getExtras();
        assertEquals("12", result.getString("org_filter_type_id"));
        assertEquals("0", result.getString("org_filter_above_unit_id"));
        assertEquals("0", result.getString("org_filter_unit_id"));
        assertEquals("0", result.getString("org_filter_job_id"));
    }

    @Test
    public void clearReturnsNoFilterOnAllFour() throws Exception {
        Activity_OrganizeFilters activity =
                Robolectric.buildActivity(Activity_OrganizeFilters.class, dashboardIntent("12", "22", "33", "43")).setup().get();
        awaitLoaded(activity);

        activity.findViewById(ViewIds.clearButton).performClick();
        awaitLoaded(activity);
        activity.findViewById(ViewIds.applyButton).performClick();

        Bundle result = shadowOf(activity).getResultIntent().getExtras();
        for (String key : new String[]{"org_filter_type_id", "org_filter_above_unit_id", "org_filter_unit_id", "org_filter_job_id"}) {
            assertEquals(key, "0", result.getString(key));
        }
        assertEquals("All Types", result.getString("org_filter_type_title"));
    }
}

package core.schoox.organize_filters;

import static fgu.schoox.FromLauncher.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fgu.schoox.FromLauncher;
import fgu.schoox.OpenScreens;
import server.StubServer;

/**
 * The organisation filter against stubs/server (seed/filters.json), as the manager opens it from
 * the Compliance Dashboard (home's Administration menu) under the academy's default filter, Retail.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizeFiltersTest {

    private StubServer server;
    private Activity dashboard;

    @Before
    public void signIn() throws Exception {
        server = StubServer.start(0);
        OpenScreens.track();
        AppUtils.setCustomDomain(server.url());
        core.schoox.Activity_Home home = FromLauncher.signIn("sam.manager@example.com", "Passw0rd!");
        dashboard = FromLauncher.start(FromLauncher.openAdministration(home, "Compliance Dashboard"));
    }

    @After
    public void stop() {
        OpenScreens.close();
        server.stop();
    }

    /** The dashboard's filter button tapped: the filter screen it opens, its dropdowns loaded. */
    private Activity_OrganizeFilters openFilters() {
        waitUntil(() -> dashboard.findViewById(ViewIds.filter_button) != null && dashboard.findViewById(ViewIds.filter_button).isShown());
        FromLauncher.tap(dashboard.findViewById(ViewIds.filter_button));
        Activity_OrganizeFilters activity = (Activity_OrganizeFilters) FromLauncher.next(dashboard);
        awaitLoaded(activity);
        return activity;
    }

    /** Taps Apply; the filter screen's answer goes back to the dashboard. */
    private Bundle apply(Activity_OrganizeFilters activity) {
        FromLauncher.tap(activity.findViewById(ViewIds.applyButton));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(dashboard).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        return shadowOf(activity).getResultIntent().getExtras();
    }

    /** Runs the main looper until the dropdown call in flight has been answered. */
    private static void awaitLoaded(Activity activity) {
        View progress = activity.findViewById(ViewIds.progressBar);
        waitUntil(() -> progress.getVisibility() != View.VISIBLE);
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
    private static void pick(Activity activity, int spinnerId, String name) {
        Spinner spinner = activity.findViewById(spinnerId);
        int position = names(spinner).indexOf(name);
        assertTrue(name + " not in " + names(spinner), position >= 0);
        spinner.setSelection(position);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        awaitLoaded(activity);
    }

    /**
     * Each pick narrows the dropdowns below it; Apply answers the ids and titles. Opened again, the
     * screen shows the dashboard's filter; Clear answers no filter on all four.
     */
    @Test
    public void pickingNarrowsTheDropdownsAndApplyReturnsIdsAndTitles() throws Exception {
        Activity_OrganizeFilters activity = openFilters();

        // Only the signed-in academy's types, after the "no filter" row.
        assertEquals(List.of("All Types", "Corporate", "Retail"), names(activity.findViewById(ViewIds.typeSpinner)));

        pick(activity, ViewIds.typeSpinner, "Retail");
        assertEquals(List.of("All Above Units", "North Region", "South Region"), names(activity.findViewById(ViewIds.aboveUnitSpinner)));
        pick(activity, ViewIds.aboveUnitSpinner, "North Region");
        assertEquals(List.of("All Units", "Store 101"), names(activity.findViewById(ViewIds.unitSpinner)));
        pick(activity, ViewIds.unitSpinner, "Store 101");
        assertEquals(List.of("All Jobs", "Store Manager", "Sales Associate"), names(activity.findViewById(ViewIds.jobSpinner)));
        pick(activity, ViewIds.jobSpinner, "Store Manager");

        Bundle result = apply(activity);
        assertEquals("12", result.getString("org_filter_type_id"));
        assertEquals("Retail", result.getString("org_filter_type_title"));
        assertEquals("22", result.getString("org_filter_above_unit_id"));
        assertEquals("North Region", result.getString("org_filter_above_unit_title"));
        assertEquals("33", result.getString("org_filter_unit_id"));
        assertEquals("Store 101", result.getString("org_filter_unit_title"));
        assertEquals("43", result.getString("org_filter_job_id"));
        assertEquals("Store Manager", result.getString("org_filter_job_title"));

        Activity_OrganizeFilters again = openFilters();
        assertEquals("Store 101", ((Spinner) again.findViewById(ViewIds.unitSpinner)).getSelectedItem());
        FromLauncher.tap(again.findViewById(ViewIds.clearButton));
        awaitLoaded(again);
        result = apply(again);
        for (String key : new String[]{"org_filter_type_id", "org_filter_above_unit_id", "org_filter_unit_id", "org_filter_job_id"}) {
            assertEquals(key, "0", result.getString(key));
        }
        assertEquals("All Types", result.getString("org_filter_type_title"));
    }

    /** Another type picked after a unit and a job starts the picks below it over. */
    @Test
    public void anotherTypeStartsThePicksAfterItOver() throws Exception {
        // Headquarters, Finance and Accountant all belong to Corporate.
        Activity_OrganizeFilters activity = openFilters();
        pick(activity, ViewIds.typeSpinner, "Corporate");
        pick(activity, ViewIds.aboveUnitSpinner, "Headquarters");
        pick(activity, ViewIds.unitSpinner, "Finance");
        pick(activity, ViewIds.jobSpinner, "Accountant");
        assertEquals("Finance", ((Spinner) activity.findViewById(ViewIds.unitSpinner)).getSelectedItem());

        pick(activity, ViewIds.typeSpinner, "Retail");

        assertEquals(List.of("All Units", "Store 101", "Store 205"), names(activity.findViewById(ViewIds.unitSpinner)));
        Bundle result = apply(activity);
        assertEquals("12", result.getString("org_filter_type_id"));
        assertEquals("0", result.getString("org_filter_above_unit_id"));
        assertEquals("0", result.getString("org_filter_unit_id"));
        assertEquals("0", result.getString("org_filter_job_id"));
    }
}

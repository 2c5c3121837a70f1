/*
 * Shows the employees of one team profile. The selection state comes from the saved bundle on
 * recreation or from the intent extras on a first start. It is passed into the OnboardingState of
 * an OnboardingEmployeesFragment, which is added once under a tag, and it is written back on save.
 * The back handler sends a local "resetView" broadcast when an activity is set, then lets normal
 * back handling run.
 */
package core.schoox.dashboard.onboarding.employee;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import app.dashboard.model.ChainActivity;
import app.dashboard.model.TeamReport;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_Employees extends SchooxActivity {

    private int selectedPeriodType;
    private int selectedPeriod;
    private TeamReport profile;
    private String profileName;
    private int memberStatus;
    private boolean isActivitySelected;
    private ChainActivity activity;

    private void restoreState(Bundle savedInstance) {
        profile = (TeamReport) savedInstance.getSerializable("profile");
        profileName = savedInstance.getString("profileName");
        memberStatus = savedInstance.getInt("memberStatus");
        selectedPeriod = savedInstance.getInt("selectedPeriod");
        isActivitySelected = savedInstance.getBoolean("isActivitySelected");
        activity = (ChainActivity) savedInstance.getSerializable("activity");
        selectedPeriodType = savedInstance.getInt("selectedPeriodType");
        // For type 4 the activity's name is replaced by the skills value of the profile's
        // employees, so profile must be present in the same bundle.
        if (activity != null && activity.getType() == 4) {
            activity.setName(profile.getEmployees().getSkills());
        }
    }

    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // Ask the previous screen to reset its selected activity
            if (activity != null) {
                Intent intent = new Intent("resetView");
                intent.putExtra("resetActivity", true);
                LocalBroadcastManager.getInstance(Activity_Employees.this).sendBroadcast(intent);
            }
            // Disabling first makes the re-dispatched back press skip this callback and reach the
            // default handling; left enabled, the callback would be called again.
            setEnabled(false);
            getOnBackPressedDispatcher().onBackPressed();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must hold "profile", because getId and getName are called on it below.
        restoreState(savedInstanceState != null ? savedInstanceState : getIntent().getExtras());
        setContentView(LayoutIds2.activity_container);
        getOnBackPressedDispatcher().addCallback(this, backCallback);
        FragmentManager fm = getSupportFragmentManager();
        // Looking up by tag avoids adding a second fragment after recreation, when the manager has
        // already restored one.
        if (fm.findFragmentByTag("onboarding-employees") == null) {
            OnboardingEmployeesFragment fragment = OnboardingEmployeesFragment.newInstance(new OnboardingEmployeesFragment.OnboardingState(Application_Schoox.getInstance().getSession().getReportingId(), true, 0, 0, 0, 0, profile.getId(), memberStatus, "", 0, selectedPeriod, "members", profile, isActivitySelected, activity, selectedPeriodType));
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(ViewIds.fragment_container, fragment, "onboarding-employees");
            ft.commitNow();
        }
        setActivityTitle(profile.getName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("profileId", profileName);
        outState.putSerializable("profile", profile);
        // Stored as boxed ints through putSerializable; getInt in restoreState still returns their
        // int values.
        outState.putSerializable("memberStatus", memberStatus);
        outState.putSerializable("selectedPeriod", selectedPeriod);
        outState.putBoolean("isActivitySelected", isActivitySelected);
        outState.putSerializable("activity", activity);
        outState.putInt("selectedPeriodType", selectedPeriodType);
        super.onSaveInstanceState(outState);
    }
}

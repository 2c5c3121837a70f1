/*
 * Hosts a single onboarding profile screen. It reads the profile id, name and last-update time
 * from saved state or launch extras, attaches an OnboardingProfileFragment built from them, and
 * uses the name as the toolbar title. The same three keys are written back in onSaveInstanceState,
 * so a recreated activity reloads the same values.
 */
package core.schoox.dashboard.onboarding.profile;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_OnBoardingProfile extends SchooxActivity {

    private String profileName;
    private String profileId;
    private Long lastUpdate;

    /**
     * Reads the three keys that onSaveInstanceState writes and that the launch intent is expected
     * to carry; getLong yields 0 when the key is absent.
     */
    private void loadFromBundle(Bundle bundle) {

        profileId = bundle.getString("profileId");
        profileName= bundle.getString("profileName");
        lastUpdate = bundle.getLong("lastUpdate");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority on recreation; on first launch the values come from the
        // intent extras.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        loadFromBundle(bundle);

        setContentView(LayoutIds2.activityOnboardingProfile);

        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the fragment under this tag, so it is
        // added only when missing, which avoids a second copy.
        if (fragmentManager.findFragmentByTag("onboarding-profile") == null) {
            OnboardingProfileFragment onboardingFragment = OnboardingProfileFragment.newInstance(
                    new OnboardingProfileFragment.ProfileState(
                            Application_Schoox.getInstance().getAcademy().getId(),
                            true,
                            "0",
                            "0",
                            "0",
                            "0",
                            profileId,
                            1,
                            "",
                            0,
                            lastUpdate
                    )
            );
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(ViewIds.fragmentContainer, onboardingFragment, "onboarding-profile");
            // commitNow attaches the fragment before onCreate returns rather than on a later
            // frame.
            transaction.commitNow();
        }

        setToolbarTitle(profileName);
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {

        state.putString("profileName", profileName);
        state.putString("profileId", profileId);
        state.putLong("lastUpdate", lastUpdate);

        super.onSaveInstanceState(state);
    }
}

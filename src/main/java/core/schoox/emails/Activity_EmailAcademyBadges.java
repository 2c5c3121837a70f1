/*
 * Opens the system badges screen for an academy named in an email link or in launch extras. The
 * base class reads the academy id through the read hooks and calls onRetry once the session is
 * valid. onRetry checks the academy before openTarget starts the badges screen with the signed-in
 * user's id.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import core.schoox.profile.Activity_SystemBadges;
import core.schoox.utils.AppUtils;

public class Activity_EmailAcademyBadges extends Activity_EmailBase {
    private int academyId;

    @Override
    protected Bundle buildArguments() {
        Bundle arguments = super.buildArguments();
        arguments.putInt("acadId", academyId);
        return arguments;
    }

    @Override
    protected void stashArguments(Bundle arguments) {
        AppUtils.storeBadgesArguments(arguments);
    }

    @Override
    protected void onRetry() {
        if (!checkAcademy(academyId)) {
            return;
        }

        openTarget();
    }

    @Override
    protected void openTarget() {
        super.openTarget();

        Intent profileIntent = new Intent(this, Activity_SystemBadges.class);
        Bundle bundle = new Bundle();
        bundle.putLong("userId", AppUtils.getUserId());
        // The academy id is widened to a long here, even though this class keeps it as an int.
        bundle.putLong("acadId", academyId);
        bundle.putBoolean("games", true);
        profileIntent.putExtras(bundle);

        // When this screen was launched with retry set, these flags make the badges screen start a
        // fresh task instead of stacking on the old one.
        if (super.buildArguments().getBoolean("retry")) {
            profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        startActivity(profileIntent);
        finish();
    }

    @Override
    protected void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        academyId = arguments.getInt("acadId");
    }

    @Override
    protected void readUriArguments(Uri data) {
        super.readUriArguments(data);

        try {
            academyId = Integer.parseInt(data.getQueryParameter("acadId"));
        } catch (Exception e) {
            academyId = -1;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("acadId", academyId);
    }

}

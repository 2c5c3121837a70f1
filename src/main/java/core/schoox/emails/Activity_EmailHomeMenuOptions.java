/*
 * Keeps the academy id and the initial screen in step across the three ways the base class may
 * supply them (intent arguments, a link query and saved state), using the same keys each time.
 * Once the academy check passes, it starts the home screen with the screen name.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import core.schoox.Activity_Home;

/**
 * Opens the home screen of the academy named in a push or e-mail link at one of its side-menu
 * screens (initialScreen, such as "coaching"), after the base activity has checked the login
 * session.
 */
public class Activity_EmailHomeMenuOptions extends Activity_EmailBase {
    private int academyId;
    private String initialScreen;

    @Override
    protected Bundle buildArguments() {
        Bundle arguments = super.buildArguments();
        arguments.putInt("acadId", academyId);
        arguments.putString("initialScreen", initialScreen);
        return arguments;
    }

    @Override
    protected void onRetry() {
        // When the academy check fails, nothing is opened here.
        if (!checkAcademy(academyId)) {
            return;
        }
        openTarget();
    }

    @Override
    protected void openTarget() {
        super.openTarget();

        Intent intent = new Intent(this, Activity_Home.class);
        intent.putExtra("initialScreen", initialScreen);
        // Clearing the task makes the home screen the only activity left, so back does not return
        // to screens opened before it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        academyId = arguments.getInt("acadId");
        initialScreen = arguments.getString("initialScreen");
    }

    @Override
    protected void readUriArguments(Uri data) {
        super.readUriArguments(data);
        // Passes -1 as the fallback value for acadId.
        academyId = getIntParam(data, "acadId", -1);
        initialScreen = data.getQueryParameter("initialScreen");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("acadId", academyId);
        outState.putString("initialScreen", initialScreen);
    }
}

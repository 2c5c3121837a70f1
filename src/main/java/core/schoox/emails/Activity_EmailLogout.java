/*
 * Logs the user out when created, then starts the app's launch intent from
 * NotificationHelper.IntentFactory and finishes itself.
 */
package core.schoox.emails;

import android.content.Intent;
import android.os.Bundle;

import core.schoox.NotificationHelper;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import app.resources2.LayoutIds2;

public class Activity_EmailLogout extends SchooxActivity {

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(LayoutIds2.activity_email_logout);

        AppUtils.logout(this);

        Intent i = NotificationHelper.IntentFactory.createLaunchIntent(this);
        startActivity(i);
        finish();
    }
}

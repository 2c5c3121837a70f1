/*
 * Logs the user out on creation, opens the login screen from NotificationHelper's registered
 * intent factory, then finishes so this screen leaves no back-stack entry.
 */
package fgu.schoox;

import android.os.Bundle;

import core.schoox.NotificationHelper;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.AppUtils;

public class Activity_Logout extends SchooxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_no_action_bar);
        AppUtils.logout(this);
        startActivity(NotificationHelper.intentFactory.getLoginIntent(this));
        finish();
    }
}

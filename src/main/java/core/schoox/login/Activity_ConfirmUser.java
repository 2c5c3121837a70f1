package core.schoox.login;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.NotificationHelper;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

/**
 * Opened by Activity_EmailConfirm once the server has confirmed the user's e-mail from the link:
 * says so and leads on to the app's start screen.
 */
public class Activity_ConfirmUser extends SchooxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_confirm_user);

        ((TextView) findViewById(ViewIds.messageText)).setText(AppUtils.translate("Your e-mail address has been confirmed"));
        Button login = findViewById(ViewIds.login);
        login.setText(AppUtils.translate("Continue"));
        login.setOnClickListener(v -> {
            startActivity(NotificationHelper.IntentFactory.createLaunchIntent(this));
            finish();
        });
    }
}

package ok;

import android.content.Context;
import android.content.Intent;

import core.schoox.NotificationHelper;

/**
 * Intent factory of this flavour: its login screen is also the screen the app starts on. The
 * screens are named by class name, so the shared code that holds the factory does not depend on
 * them.
 */
public class OkIntentFactory extends NotificationHelper.IntentFactory {

    private static final String LOGIN_SCREEN = "fgu.schoox.Activity_FGULogin";
    private static final String HOME_SCREEN = "core.schoox.Activity_Home";

    @Override
    public Intent getLoginIntent(Context context) {
        return new Intent().setClassName(context, LOGIN_SCREEN);
    }

    @Override
    public Intent getStartIntent(Context context) {
        return new Intent().setClassName(context, LOGIN_SCREEN);
    }

    @Override
    public Intent getHomeIntent(Context context) {
        return new Intent().setClassName(context, HOME_SCREEN);
    }
}

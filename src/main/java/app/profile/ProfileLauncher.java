/*
 * Opens the profile screen for a user id from any context, but only when the current session has
 * the profile enabled; otherwise the call does nothing. The id travels as the "userId" extra.
 */
package app.profile;

import android.content.Context;
import android.content.Intent;

import core.schoox.profile.Activity_Profile;
import core.schoox.utils.Application_Schoox;

public abstract class ProfileLauncher {

    public static void openProfile(Context context, long userId) {
        if (Application_Schoox.getInstance().getSession().isProfileEnabled()) {
            Intent intent = new Intent(context, Activity_Profile.class);
            intent.putExtra("userId", userId);
            context.startActivity(intent);
        }
    }
}

// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here); only the members this app calls.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Ends the Facebook sign-in: the stand-in never holds a Facebook session, so none is left. */
    public void logOut() {
    }
}

/*
 * Reads an academy id, a server environment number and a username and password from a deep-link
 * URI or from a Bundle, then signs in with them. onCreate picks the source, and resetSession logs
 * out any current session before signIn. signIn selects the server environment, saves the
 * credentials under the "schooxAuth" preferences and hands off to Activity_LoggingIn.
 * onSaveInstanceState writes the same four keys that readBundle reads, so a recreated activity
 * resumes with the same values.
 */
package core.schoox.emails;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import core.schoox.login.Activity_LoggingIn;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

import app.server.ServerEnvironment;

public class Activity_EmailLoginForTesting extends SchooxActivity {

    /**
     * -1 stays when the URI has no parseable academy id; signIn casts it to int, so the login
     * screen receives -1.
     */
    private long acadId = -1;
    private int staging = 0;
    private String username;
    private String password;

    protected void resetSession() {
        if (AppUtils.isLoggedIn(this))
            AppUtils.logout(this);
        signIn();
    }

    protected void signIn() {
        // The environment is set before the username check, so it is applied even when sign-in
        // stops early.
        AppUtils.setServerEnvironment(ServerEnvironment.findByNumber(staging));

        // A URI without a username yields null from getQueryParameter, not an exception, so this
        // guard is what stops that case.
        if(username == null || username.equals(""))
            return;

        if(username.contains("@"))
            AppUtils.trackEvent(Application_Schoox.getInstance(), "login", "email", "");
        else
            AppUtils.trackEvent(Application_Schoox.getInstance(), "login", "username", "");

        // These keys are staged here, but nothing is written until apply() runs after the selected
        // action is saved.
        SharedPreferences.Editor editor = getSharedPreferences("schooxAuth", MODE_PRIVATE).edit();
        editor.putString("email", username);
        editor.putString("password", password);

        AppUtils.saveSelectedAction(Activity_EmailLoginForTesting.this, 10);

        editor.apply();


        Intent intent = new Intent(this, Activity_LoggingIn.class);
        Bundle bundle = new Bundle();
        // The long id is narrowed to int because the key is read as an int; values beyond the int
        // range would wrap.
        bundle.putInt("academyId", (int)acadId);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    protected void readBundle(Bundle b) {
        acadId = b.getLong("acadId");
        staging = b.getInt("staging");
        username = b.getString("username");
        password = b.getString("password");
    }

    /**
     * A missing or non-numeric acadId or staging makes the parse throw, which falls back to -1 or
     * 0.
     */
    protected void readUri(Uri uri) {
        try {
            acadId = Long.parseLong(uri.getQueryParameter("acadId"));
        } catch (Exception e) {
            acadId = -1;
        }

        try {
            staging = Integer.parseInt(uri.getQueryParameter("staging"));
        } catch (Exception e) {
            staging = 0;
        }

        try{
            username = uri.getQueryParameter("username");
        }catch (Exception e){
            username = "";
        }

        try{
            password = uri.getQueryParameter("password");
        }catch (Exception e){
            password = "";
        }
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        try {
            Intent i = getIntent();
            if(i.getData() != null) {
                readUri(i.getData());
            } else {
                // With no data URI, saved state wins over the launch extras, so a recreated
                // activity keeps what onSaveInstanceState wrote.
                readBundle(b == null ? i.getExtras() : b);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        // Runs even if reading failed, so signIn then sees the defaults and a null username.
        resetSession();
    }

    @Override
    protected void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);

        b.putLong("acadId", acadId);
        b.putInt("staging", staging);
        b.putString("username", username);
        b.putString("password", password);
    }
}

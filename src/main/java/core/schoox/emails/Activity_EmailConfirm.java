/*
 * Confirms a user account from an email link that carries a hash, an email, a user id and an
 * academy id. After the base class validates the session, onRetry checks the academy and sends the
 * confirm request through ConfirmUserTask. A successful response opens the confirm-user screen,
 * and a failed one shows the shared confirm error. The values pass through stashed arguments,
 * saved state and the link query under the same keys.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.schoox.login.Activity_ConfirmUser;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import org.json.JSONObject;

public class Activity_EmailConfirm extends Activity_EmailBase {

    /**
     * Raw link values, URL-encoded only when the confirm URL is built.
     */
    private String hash, email, userId;
    private int acadId;

    @Override
    protected Bundle buildArguments() {
        Bundle arguments = super.buildArguments();
        arguments.putString("hash", hash);
        arguments.putString("email", email);
        arguments.putString("userId", userId);
        arguments.putInt("acadId", acadId);
        return arguments;
    }

    @Override
    protected void stashArguments(Bundle arguments) {
        AppUtils.storeConfirmArguments(arguments);
    }

    @Override
    protected void onRetry() {
        if (!checkAcademy(acadId)) {
            return;
        }
        // Parameters are encoded so characters such as "+" or "&" in the email keep the query intact.
        String url = AppUtils.baseUrl + "mobile/confirm.php?hash=" + Uri.encode(hash) + "&email=" + Uri.encode(email) + "&userId=" + Uri.encode(userId) + "&acadId=" + acadId + "&action=confirm_user";
        new ConfirmUserTask(url).execute();
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        // The confirm screen gets no extras; only the clear flags differ on retry launches.
        Intent intent = new Intent(getApplicationContext(), Activity_ConfirmUser.class);
        if (super.buildArguments().getBoolean("retry")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        hash = arguments.getString("hash");
        email = arguments.getString("email");
        userId = arguments.getString("userId");
        acadId = arguments.getInt("acadId", -1);
        // A missing acadId in the extras falls back to the selected academy, so the academy check
        // compares it with itself and passes.
        if (acadId == -1) acadId = ((Application_Schoox) getApplicationContext()).getAcademy().getAcademyId();

    }

    @Override
    protected void readUriArguments(Uri data) {
        super.readUriArguments(data);

        hash = data.getQueryParameter("hash");
        email = data.getQueryParameter("email");
        userId = data.getQueryParameter("userId");

        try {
            acadId = Integer.parseInt(data.getQueryParameter("acadId"));
        } catch (Exception e) {
            // A missing or bad id from the link gives -1, which checkAcademy lets through, and the
            // request then carries acadId=-1.
            acadId = -1;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("acadId", acadId);
        outState.putString("hash", hash);
        outState.putString("email", email);
        outState.putString("userId", userId);
    }

    private class ConfirmUserTask extends AsyncTask<String, Integer, Boolean> {

        private String confirmUrl;

        public ConfirmUserTask(String url) {
            confirmUrl = url;
        }

        protected Boolean doInBackground(String... params) {
            try {
                String result = ApiService.INSTANCE.doGetRequest(confirmUrl, false);
                if (result != null) {
                    JSONObject json = new JSONObject(result);
                    // A message containing "error" in any letter case counts as failure, and a
                    // response without a message counts as success. Invalid JSON, a null result or
                    // a thrown request all fail.
                    if (json.has("message")) {
                        if (json.getString("message").toLowerCase().contains("error")) return false;
                    }
                    return true;
                } else return false;
            } catch (Exception e) {
                return false;
            }
        }

        protected void onPostExecute(final Boolean result) {
            final Activity_EmailConfirm activity = Activity_EmailConfirm.this;
            // Any exception from opening the target or showing the error becomes a generic
            // message.
            try {
                if (result) {
                    openTarget();
                } else {
                    AppUtils.showConfirmError(activity);
                }
            } catch (Exception e) {
                AppUtils.showMessage(activity, AppUtils.translate("Something unexpected happened"));
            }

        }

    }

}

/*
 * Handles links to an academy's pending credit requests. It reads the academy id from the bundle
 * or the link, checks it, and fetches the academy administration menu in a background task. If the
 * menu reports pending credit requests, it opens the member selection screen for that academy. Any
 * other outcome shows a not-available message.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import compliance.AdminMenuData;

import core.schoox.credits.admin_user_list_requests.Activity_SelectMember;
import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_EmailCreditsPendingRequests extends Activity_EmailBase {


    private int acadId;

    @Override
    protected Bundle buildArguments() {
        Bundle args = super.buildArguments();
        args.putInt("acadId", acadId);
        return args;
    }

    @Override
    protected void stashArguments(Bundle args) {
        AppUtils.saveCreditsRequestsArguments(args);
    }

    @Override
    protected void onRetry() {
        if (!checkAcademy(acadId)) return;

        MenuTask task = new MenuTask(acadId);
        task.execute();
    }

    @Override
    protected void openTarget() {
        super.openTarget();
        Intent i = new Intent(this, Activity_SelectMember.class);
        Bundle b = new Bundle();
        // The id is widened to a long and stored as a Serializable under acadId, rather than as an
        // int.
        b.putSerializable("acadId",(long)acadId);


        i.putExtras(b);
        Bundle buildArgs = super.buildArguments();
        if (buildArgs.getBoolean("retry")) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(i);
        finish();
    }


    @Override
    protected void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        // getInt gives 0 when acadId is absent, while link parsing uses -1 for a missing or bad
        // value.
        acadId = bundle.getInt("acadId");
    }

    @Override
    protected void readUriArguments(Uri uri) {
        super.readUriArguments(uri);
        try {
            acadId = Integer.parseInt(uri.getQueryParameter("acadId"));
        } catch (Exception e) {
            acadId = -1;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("acadId", acadId);
    }

    private class MenuTask extends AsyncTask<Void, Void, AdminMenuData> {
        private long academyId;

        /**
         * The url ends at acadId=, and doInBackground appends the academy id.
         */
        private String url = AppUtils.baseUrl + "mobile/login.php?action=get_academy_administration_menu&acadId=";

        public MenuTask(long academyId) {
            this.academyId = academyId;
        }

        @Override
        protected AdminMenuData doInBackground(Void... params) {
            String response = HttpClient.INSTANCE.doGetRequest(url + academyId, true);
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Only status 1 is accepted. A missing status defaults to 0 and, like any
                    // other value, returns null.
                    if (json.optInt("status", 0) == 1) {
                        return AdminMenuData.fromJson(json);
                    }
                } catch (JSONException e) {
                    AppUtils.logException(e);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(AdminMenuData result) {
            super.onPostExecute(result);
            // A null result (failed request, bad JSON or wrong status) and a menu without pending
            // credit requests both end in the same message.
            if (result != null && result.isHasPendingRequestsCredits()) {
                openTarget();
            } else {
                showError(AppUtils.translate("This page is not available to you. You will be directed to the home page"));
            }
        }
    }

}

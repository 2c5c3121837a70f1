/*
 * Opens a poll from an email link by filling the hooks of Activity_EmailBase. The arguments come
 * from a URI or a Bundle, and onRetry checks the academy and fetches the poll summary on a
 * background task. The result is stored in poller before openTarget uses it to choose between an
 * error and Activity_Poll.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.schoox.polls.Activity_Poll;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import core.schoox.polls2.PollSummary;

public class Activity_EmailPoll extends Activity_EmailBase {

    private int pollId;
    private int acadId;
    /**
     * Set only in onPollReceived, so openTarget must not run before a successful fetch.
     */
    private PollSummary poller;

    @Override
    protected Bundle buildArguments(){
        Bundle b = super.buildArguments();
        // Assumes the base arguments carry a non-null "from" value; "fromEmail" is true only when
        // it equals "email".
        b.putBoolean("fromEmail", b.getString("from").contentEquals("email"));
        b.putInt("pollId", pollId);
        return b;
    }

    @Override
    protected void stashArguments(Bundle args){
        AppUtils.storePollArguments(args);
    }

    @Override
    protected void onRetry(){
        if(!checkAcademy(acadId))
            return;

        // Stops when checkAcademy returns false, otherwise fetches the poll summary for pollId.
        new PollInfoTask().execute(AppUtils.baseUrl + "mobile/polls.php?action=getPollInfo&pollId=" + pollId);
    }

    private class PollInfoTask extends AsyncTask<String, Void, PollSummary> {

        @Override
        protected PollSummary doInBackground(String... urls) {
            PollSummary summary = null;

            String reqUrl = urls[0];
            String result = HttpClient.INSTANCE.doGetRequest(reqUrl, true);

            try {
                if (result != null) {
                    AppUtils.log(result);
                    JSONObject jPoll = new JSONObject(result);

                    // A "deleted" error becomes an empty summary whose canViewAnswers flag is set,
                    // and openTarget treats that flag as the deleted marker. For example,
                    // {"error":"deleted"} shows "Poll has been deleted".
                    if (jPoll.has("error") && jPoll.optString("error").equals("deleted")) {
                        summary = new PollSummary();
                        summary.setCanViewAnswers(true);
                    }else
                        summary = ApiJsonParser.parsePoll(jPoll);
                }
            } catch (JSONException e) {
                AppUtils.logException(e);
            }

            return summary;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(PollSummary result) {
            onPollReceived(result);
        }

        protected void onPollReceived(PollSummary poll){
            // A null summary covers both no response and a JSON parse failure; offline gets a
            // retry dialog, online a generic error.
            if(poll == null){
                if (!AppUtils.isOnline(Application_Schoox.getInstance()))
                    showRetryDialog();
                else
                    AppUtils.showGenericError(Activity_EmailPoll.this);
            } else {
                poller = poll;
                openTarget();
            }
        }
    }

    @Override
    protected void openTarget(){
        super.openTarget();

        // Checked first because deleted polls are marked this way; otherwise taking the poll or
        // viewing its stats opens the poll, and if neither is allowed the user sees the
        // already-completed message.
        if (poller.isCanViewAnswers())
            showError(AppUtils.translate("Poll has been deleted"));
        else if (poller.isCanTakePoll() || poller.isCanViewStats()) {
            Intent i = new Intent(this, Activity_Poll.class);
            Bundle b = new Bundle();
            b.putSerializable("poll", poller);
            b.putBoolean("fromFeeds", true);
            i.putExtras(b);

            // On a retry the poll screen starts as a fresh task that clears the existing back
            // stack.
            if(super.buildArguments().getBoolean("retry"))
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(i);
            finish();
        } else
            showError(AppUtils.translate("You have already completed this poll"));
    }

    @Override
    protected void readArguments(Bundle b){
        super.readArguments(b);

        pollId = b.getInt("pollId");
        acadId = b.getInt("acadId", -1);

        // Without an academy in the arguments, the current user's academy is used.
        if(acadId == -1)
            acadId = ((Application_Schoox)getApplicationContext()).getCurrentUser().getAcademyId();

    }

    @Override
    protected void readUriArguments(Uri uri){
        super.readUriArguments(uri);

        pollId = Integer.parseInt(uri.getQueryParameter("pollId"));

        try {
            acadId = Integer.parseInt(uri.getQueryParameter("acadId"));
        } catch (Exception e) {
            acadId = -1;
        }
    }
}

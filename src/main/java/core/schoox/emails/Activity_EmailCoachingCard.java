/*
 * Opens a coaching session card from an email link or from extras. readUriArguments pulls an
 * academy domain and a session id out of the link's /academy/ and /card/ path segments. When a
 * domain was found, onRetry first resolves it to an academy id with AcademyLookupTask, then runs
 * the academy check and openTarget. Without a domain, the stored academy id is checked directly.
 * openTarget starts the coaching card screen with only the session id.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import core.schoox.coaching.coaching_card.Activity_CoachingCard;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_EmailCoachingCard extends Activity_EmailBase {

    private int academyId;
    private long sessionId;
    // set when the link contains an academy domain
    private String academyDomain;


    @Override
    protected Bundle buildArguments() {
        Bundle arguments = super.buildArguments();
        arguments.putInt("acadId", academyId);
        arguments.putLong("sessionId", sessionId);
        return arguments;
    }

    @Override
    protected void stashArguments(Bundle arguments) {
        AppUtils.storeCoachingCardArguments(arguments);
    }

    @Override
    protected void onRetry() {

        // A domain from the link takes precedence, since the academy id is then replaced by the
        // lookup result.
        if (academyDomain != null) {
            new AcademyLookupTask(academyDomain, new ApiService.ApiTaskListener() {
                @Override
                public void onError(String msg) {
                    ListItem li = new ListItem();
                    li.setSelected(false);
                    li.setPosition(-1000);
                    li.setLabel("Communication with server failed");
                    // A failed lookup offers Retry, which calls onRetry and repeats the lookup.
                    showRetryDialog();
                }

                @Override
                public void onStart() {
                    ListItem headerListItem = new ListItem();
                    headerListItem.setSelected(true);
                }

                @Override
                public void onFinish() {
                    ListItem headerListItem = new ListItem();
                    headerListItem.setSelected(true);
                }

                @Override
                public void onSuccess(JSONObject response) {
                    // The body must carry an _embedded object with an academies array. Each
                    // missing level ends in the same no-access message, and the screen stays open.
                    if (response != null && response.has("_embedded")) {

                        JSONObject embedded = response.optJSONObject("_embedded");

                        if(embedded == null){
                            AppUtils.showMessage(Activity_EmailCoachingCard.this, "You have no access to this session");
                            return;
                        }
                        JSONArray academies = embedded.optJSONArray("academies");
                        if (academies == null || academies.length() == 0)
                        {
                            AppUtils.showMessage(Activity_EmailCoachingCard.this, "You have no access to this session");
                            return;
                        }

                        // Only the first returned academy is used. A missing id gives -1, which
                        // checkAcademy lets through.
                        JSONObject academy = academies.optJSONObject(0);
                        if (academy == null){
                            AppUtils.showMessage(Activity_EmailCoachingCard.this, "You have no access to this session");
                            return;
                        }

                        academyId = academy.optInt("id", -1);

                        if (checkAcademy(academyId)) {
                            openTarget();
                        }
                        return;
                    }
                    AppUtils.showMessage(Activity_EmailCoachingCard.this, "You have no access to this session");
                }
            }).execute();

        } else {
            if (!checkAcademy(academyId)) {
                return;
            }

            openTarget();
        }
    }

    @Override
    protected void openTarget() {
        super.openTarget();

        Intent intent = new Intent(this, Activity_CoachingCard.class);
        intent.putExtra("sessionId", sessionId);

        if (super.buildArguments().getBoolean("retry")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        startActivity(intent);
        finish();
    }

    @Override
    protected void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        academyId = arguments.getInt("acadId");
        sessionId = arguments.getLong("sessionId");
    }

    @Override
    protected void readUriArguments(Uri data) {
        super.readUriArguments(data);
        // Matches the whole URI and captures the letters, digits and hyphens after /academy/. For
        // example, .../academy/north-branch/card/42 gives the domain north-branch.
        Pattern pattern = Pattern.compile(".*\\/academy\\/([a-zA-Z0-9-]+)(\\/?).*");
        Matcher m = pattern.matcher(data.toString());
        if (m.matches()){
            academyDomain = m.group(1);
        }

        // Same shape for the /card/ segment; the example above gives session 42, and without a
        // match the session id keeps its previous value.
        Pattern patternCard = Pattern.compile(".*\\/card\\/([a-zA-Z0-9-]+)(\\/?).*");
        Matcher m2 = patternCard.matcher(data.toString());
        if (m2.matches()) {
            String sessionStr = m2.group(1) != null ? m2.group(1) : "0";
            sessionId = Long.parseLong(sessionStr);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("acadId", academyId);
        outState.putString("academyDomain", academyDomain);
        outState.putLong("sessionId", sessionId);
    }

    /*
    This class get api academy object based on academy domain.
     */
    public static class AcademyLookupTask extends ApiService.ApiTask {

        private String domain;

        public AcademyLookupTask(String domain, ApiService.ApiTaskListener listener) {
            super(listener);
            this.domain = domain;
        }

        @Override
        public String doInBackground(Void... params) {
            // Asks the academies API for the id and domain fields of the academy with this domain.
            String url = AppUtils.baseUrl + "api/v2/academies?domain=" + domain + "&fields=id,domain";
            return ApiService.INSTANCE.doGetRequest(url, true);
        }
    }

}

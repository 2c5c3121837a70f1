/*
 * Opens a single announcement linked from an email or notification. The academy and announcement
 * ids come from extras or from the link's query. The base class calls onRetry when the session is
 * valid and stashArguments otherwise; both check the academy and start AnnouncementLoadTask. That
 * task fetches the announcement in the background. Its onPostExecute parses the result, selects
 * the academy and calls openTarget, which hands the parsed object to the announcement screen.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import announcements.Announcement;

import core.schoox.announcements.Activity_Announcement;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

public class Activity_EmailAnnouncements extends Activity_EmailBase {

    private int academyId;
    private long announcementId;
    /**
     * Set only by a successful load, and openTarget sends it as the announcement extra, so
     * openTarget must run after the load.
     */
    private Announcement announcement;

    @Override
    protected Bundle buildArguments() {
        Bundle arguments = super.buildArguments();
        arguments.putInt("acadId", academyId);
        arguments.putLong("announcementId", announcementId);
        return arguments;
    }

    @Override
    protected void stashArguments(Bundle arguments) {
        // Unlike the other email screens, stashing here runs the same academy check and load as
        // onRetry instead of saving the arguments.
        if (!checkAcademy(academyId)) {
            return;
        }

        new AnnouncementLoadTask(academyId, announcementId).execute();
    }

    @Override
    protected void onRetry() {
        if (!checkAcademy(academyId)) {
            return;
        }

        new AnnouncementLoadTask(academyId, announcementId).execute();
    }

    @Override
    protected void openTarget() {
        super.openTarget();

        Intent profileIntent = new Intent(this, Activity_Announcement.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("announcement", announcement);
        bundle.putInt("tab", 1);

        if (super.buildArguments().getBoolean("retry")) {
            profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        profileIntent.putExtras(bundle);
        startActivity(profileIntent);
        finish();
    }

    @Override
    protected void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        academyId = arguments.getInt("acadId");
        announcementId = arguments.getLong("announcementId");
    }

    @Override
    protected void readUriArguments(Uri data) {
        super.readUriArguments(data);

        academyId = Integer.parseInt(data.getQueryParameter("acadId"));
        // Both ids are parsed as int, and the announcement id is then widened into the long field.
        announcementId = Integer.parseInt(data.getQueryParameter("announcementId"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("acadId", academyId);
        outState.putLong("announcementId", announcementId);
    }

    /**
     * Fetches one announcement's JSON. The ids are copied into the task when it is created, so
     * later changes to the activity's fields don't affect a running request.
     */
    private class AnnouncementLoadTask extends AsyncTask<String, Integer, String> {

        private final int academyId;
        private final long announcementId;

        public AnnouncementLoadTask(int academyId, long announcementId) {
            this.academyId = academyId;
            this.announcementId = announcementId;
        }

        protected String doInBackground(String... args) {
            try {
                String url = AppUtils.baseUrl
                        + "mobile/announcements.php?action=getAnnouncement&acadId="
                        + academyId + "&announcementId=" + announcementId;

                return ApiService.INSTANCE.doGetRequest(url, true);
            } catch (NullPointerException e) {
                AppUtils.logError(e);
                // A null result skips the access check in onPostExecute and goes straight to
                // parsing.
                return null;
            }
        }

        protected void onPostExecute(String result) {
            final Activity_EmailAnnouncements activity = Activity_EmailAnnouncements.this;
            // A response containing "error", or an empty JSON array, means the user can't see this
            // announcement; OK on the error dialog then leads to the home screen.
            if (result != null && (result.trim().contains("error") ||
                    result.trim().equalsIgnoreCase("[]"))) {
                activity.showError(AppUtils.translate("You have no access to this announcement"));
                return;
            }
            Announcement parsedAnnouncement = ApiJsonParser.parseAnnouncement(result, new Announcement());
            if (parsedAnnouncement != null) {
                // The announcement's academy becomes the current one before its screen opens.
                Application_Schoox.getInstance().selectAcademy(academyId);
                announcement = parsedAnnouncement;
                activity.openTarget();
            } else {
                // A failed parse while offline offers Retry, which calls onRetry and so reruns
                // this task. While online it only shows a message and stays on this screen.
                if (!AppUtils.isConnected(activity)) {
                    showRetryDialog();
                } else {
                    AppUtils.showMessage(activity, AppUtils.translate("Something unexpected happened"));
                }
            }
        }
    }

}

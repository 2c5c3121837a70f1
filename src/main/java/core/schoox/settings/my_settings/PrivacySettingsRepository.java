/*
 * Runs the privacy settings network calls in AsyncTasks and hands results back through LiveData.
 * The static fetch and save methods create an empty MutableLiveData, start the task, and return
 * the LiveData at once. The task later posts the parsed settings or a Boolean into it, with null
 * marking a failure. Fetch and both saves post to the same settings actions endpoint and differ
 * only in the "action" parameter. Account deletion instead runs as an ApiService task reporting to
 * a listener.
 */
package core.schoox.settings.my_settings;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONObject;

import dashboard.DashboardSettings;

public abstract class PrivacySettingsRepository {
    /**
     * The returned LiveData stays empty until the task finishes, then holds the settings or null.
     */
    public static LiveData fetchPrivacySettings(long academyId) {
        MutableLiveData liveData = new MutableLiveData();
        new FetchPrivacySettingsTask(academyId, liveData)
                .execute();
        return liveData;
    }

    /**
     * saveLeaderboard and saveAnonymous differ only in the action name sent with the value.
     */
    public static LiveData saveLeaderboard(long acadId, String value) {
        MutableLiveData liveData = new MutableLiveData();
        new SavePrivacySettingTask(acadId, value, "saveLeaderboard", liveData)
                .execute();
        return liveData;
    }

    public static LiveData saveAnonymous(long acadId, String value) {
        MutableLiveData liveData = new MutableLiveData();
        new SavePrivacySettingTask(acadId, value, "saveAnonymous", liveData)
                .execute();
        return liveData;
    }

    public static class DeleteAccountTask extends ApiService.ApiTask {
        public DeleteAccountTask(ApiService.ApiTaskListener listener) {
            super(listener);
        }

        @Override
        protected String doInBackground(Void... paramVarArgs) {
            try {
                String url = AppUtils.baseUrl + "mobile/account.php?action=delete_account";
                return ApiService.INSTANCE.doPostRequest(url, true);
            } catch (NullPointerException e) {
                AppUtils.logException(e);
                return null;
            }
        }

    }

    static class FetchPrivacySettingsTask extends AsyncTask<String, Void, DashboardSettings> {
        private final long academyId;
        String url = AppUtils.baseUrl + "user/settings/ajax/actions.php";
        private final MutableLiveData liveData;

        FetchPrivacySettingsTask(long acadId, MutableLiveData liveData) {
            this.academyId = acadId;
            this.liveData = liveData;
        }

        @Override
        protected DashboardSettings doInBackground(String... strings) {
            HashMap<String, Object> params = new HashMap<>();
            // acadId is left out of the request entirely when the academy id is 0.
            if (academyId != 0) params.put("acadId", String.valueOf(academyId));
            params.put("action", "getPrivacySettings");
            try {
                String response = ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);
                // A null or malformed response throws here and is caught below, so observers
                // receive null.
                JSONObject jsonObject = new JSONObject(response);
                return DashboardSettings.fromJson(jsonObject);
            } catch (Exception e) {
                AppUtils.logException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(DashboardSettings answer) {
            deliverResult(answer);
        }

        private void deliverResult(DashboardSettings answer) {
            liveData.postValue(answer);
        }
    }

    static class SavePrivacySettingTask extends AsyncTask<String, Void, Boolean> {
        String url = AppUtils.baseUrl + "user/settings/ajax/actions.php";
        private final long academyId;
        private final String value;
        private final String action;
        private final MutableLiveData liveData;

        SavePrivacySettingTask(long acadId, String value, String action, MutableLiveData liveData) {
            this.academyId = acadId;
            this.value = value;
            this.action = action;
            this.liveData = liveData;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            HashMap<String, Object> params = new HashMap<>();
            if (academyId != 0) params.put("acadId", String.valueOf(academyId));
            params.put("action", action);
            params.put("val", value);
            try {
                ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);
                // The result is the value that was sent, parsed as a boolean: "true" gives true
                // and anything else false. The server's reply is not read.
                return Boolean.parseBoolean(value);
            } catch (Exception e) {
                AppUtils.logException(e);
                // Null tells observers the request failed.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean answer) {
            deliverResult(answer);
        }

        private void deliverResult(Boolean answer) {
            liveData.postValue(answer);
        }
    }
}

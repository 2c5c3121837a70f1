/*
 * Sends one privacy-setting change to the server off the main thread and reports the outcome on
 * the main thread. saveSetting starts a SaveSettingTask: its background step posts the form and
 * reads the reply's success flag, and its main-thread step broadcasts the change only when that
 * flag is true, then publishes the result through saveResult for the screen to observe.
 */
package viewmodels;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the visibility option of one privacy setting for Activity_PermissionList. A saved value is
 * announced with the "settingUpdated" broadcast (settingId, value) that the settings screens
 * listen to; saveResult is true after a save, false after a failure.
 */
public class PermissionViewModel extends AndroidViewModel {

    /**
     * Holds the outcome of the latest finished save; it stays empty until the first save ends.
     */
    private final MutableLiveData<Boolean> saveResult = new MutableLiveData<>();

    public PermissionViewModel(Application application) {
        super(application);
    }

    public LiveData<Boolean> getSaveResult() {
        return saveResult;
    }

    /**
     * Each call starts a new task; AsyncTask.execute runs tasks one after another on its default
     * serial executor, so results arrive in call order.
     */
    public void saveSetting(long academyId, long settingId, String value) {
        new SaveSettingTask(academyId, settingId, value).execute();
    }

    private class SaveSettingTask extends AsyncTask<Void, Void, Boolean> {
        private final long academyId;
        private final long settingId;
        private final String value;

        SaveSettingTask(long academyId, long settingId, String value) {
            this.academyId = academyId;
            this.settingId = settingId;
            this.value = value;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            HashMap<String, Object> params = new HashMap<>();
            // An academy id of 0 leaves acadId out of the request rather than sending 0.
            if (academyId != 0) params.put("acadId", String.valueOf(academyId));
            params.put("action", "savePrivacySetting");
            params.put("settingId", String.valueOf(settingId));
            params.put("val", value);
            String response = ApiService.INSTANCE.doPostRequest(AppUtils.baseUrl + "user/settings/ajax/actions.php", 1, params, null, true);
            try {
                // A null reply, a reply without a true success field, or text that is not JSON all
                // count as a failed save.
                return response != null && new JSONObject(response).optBoolean("success");
            } catch (JSONException e) {
                AppUtils.logException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            if (saved) {
                Intent intent = new Intent("settingUpdated");
                intent.putExtra("settingId", settingId);
                intent.putExtra("value", value);
                LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(intent);
            }
            // Set after the broadcast, so listeners already have the new value when the screen
            // sees true; onPostExecute runs on the main thread, as setValue requires.
            saveResult.setValue(saved);
        }
    }
}

/*
 * Runs two profile credit requests off the main thread and returns their outcome as LiveData. Each
 * public method creates an empty MutableLiveData and starts an AsyncTask. The task fills its POST
 * parameters in onPreExecute, sends them to the profile actions endpoint in doInBackground, and
 * posts the result, or null on cancel, to that LiveData. Callers observe the returned LiveData;
 * each task posts one value, later.
 */
package app.credits;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CreditActions {
    /**
     * The value is a CreditConfig on success. It is null when the status is not 0, the response is
     * not JSON, or the task is cancelled.
     */
    public static LiveData getCredits(long acadId, int cycle, long userId) {
        MutableLiveData liveData = new MutableLiveData();
        new GetCreditsTask(acadId, cycle, userId, liveData).execute();
        return liveData;
    }

    /**
     * The value is true only when the server status is 0, false otherwise, and null if the task is
     * cancelled.
     */
    public static LiveData cancelPendingCredit(long acadId, long userId, long sourceId) {
        MutableLiveData liveData = new MutableLiveData();
        new CancelCreditTask(acadId, userId, sourceId, liveData).execute();
        return liveData;
    }

    private static class GetCreditsTask extends AsyncTask<Void, Integer, CreditConfig> {
        public static String getCreditsAction = "getCredits";

        /**
         * Both tasks post to this endpoint and are told apart by the action parameter.
         */
        private String url = AppUtils.baseUrl + "profile/ajax/actions.php";
        private final HashMap<String, String> params = new HashMap<>();

        private final long acadId;
        private final int cycle;
        private final long userId;
        private final MutableLiveData liveData;

        GetCreditsTask(long acadId, int cycle, long userId, MutableLiveData liveData) {
            this.acadId = acadId;
            this.cycle = cycle;
            this.userId = userId;
            this.liveData = liveData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // All values are sent as strings.
            params.put("acadId", String.valueOf(acadId));
            params.put("action", getCreditsAction);
            params.put("cycle", String.valueOf(cycle));
            params.put("userId", String.valueOf(userId));
        }

        @Override
        protected CreditConfig doInBackground(Void... voids) {
            String result = HttpClient.INSTANCE.doPostRequest(url, 1, params, null, true);

            try {
                JSONObject json = new JSONObject(result);
                // A missing status counts as -1 and fails. Only status 0 parses the data object;
                // if that is absent, the result is an empty CreditConfig.
                if (json.optInt("status", -1) == 0)
                    return CreditConfig.fromJson(json.optJSONObject("data"));

                return null;

            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(CreditConfig result) {
            super.onPostExecute(result);
            liveData.postValue(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            //a cancelled task still reports a result to the observers, null.
            liveData.postValue(null);
        }

    }

    private static class CancelCreditTask extends AsyncTask<Void, Integer, Boolean> {
        public static String cancelAction = "cancelPendingCredit";

        private String url = AppUtils.baseUrl + "profile/ajax/actions.php";
        private final HashMap<String, String> params = new HashMap<>();

        private final long acadId;
        private final long userId;
        private final long sourceId;

        private final MutableLiveData liveData;

        CancelCreditTask(long acadId, long userId, long sourceId, MutableLiveData liveData) {
            this.acadId = acadId;
            this.userId = userId;
            this.sourceId = sourceId;
            this.liveData = liveData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("acadId", String.valueOf(acadId));
            params.put("action", cancelAction);
            params.put("userId", String.valueOf(userId));
            params.put("sourceId", String.valueOf(sourceId));
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            String result = HttpClient.INSTANCE.doPostRequest(url, 1, params, null, true);

            try {
                JSONObject json = new JSONObject(result);
                // A missing status defaults to -1, and JSON errors give false, so false covers
                // both a refused request and an unreadable response.
                if (json.optInt("status", -1) == 0)
                    return true;

                return false;

            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            liveData.postValue(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancellation posts null, which observers can tell apart from false.
            liveData.postValue(null);
        }

    }
}

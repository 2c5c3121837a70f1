/*
 * Loads onboarding statistics for the current account's academy off the main thread and publishes
 * them to a MutableLiveData. doInBackground posts the academy id to the onboarding actions
 * endpoint and parses the reply with OnBoardingStats.parse. Completion and cancellation both post
 * to the same LiveData, so observers receive null for a failed request, an empty reply or a
 * cancellation.
 */
package onboarding2;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

class FetchAllProfilesTask extends AsyncTask<String, Void, OnBoardingStats> {
    private MutableLiveData<OnBoardingStats> callback;
    /**
     * Built once per task from AppUtils.baseUrl, with the action fixed in the query string.
     */
    private String                            url = AppUtils.baseUrl + "academies/panel/onboarding/actions.php?action=getAllUserOnBoardings";

    FetchAllProfilesTask(MutableLiveData<OnBoardingStats> observer) {
        this.callback = observer;
    }

    @Override
    protected OnBoardingStats doInBackground(String... strings) {
        try {
            int accountId = Application_Schoox.getInstance().getAccount().getAcademyId();

            HashMap<String, Object> params = new HashMap<>();
            params.put("academy_id", String.valueOf(accountId));

            String result = ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);

            // An empty or missing reply is reported as null, not passed to the parser.
            if (result == null || result.equalsIgnoreCase("")) {
                return null;
            }
            return OnBoardingStats.parse(result);
        } catch (NullPointerException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(OnBoardingStats stats) {
        deliverResult(stats);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback.postValue(null);
    }

    protected void deliverResult(OnBoardingStats stats) {
        super.onPostExecute(stats);
        // postValue is safe to call from any thread and delivers the value to observers on the
        // main thread.
        callback.postValue(stats);
    }
}

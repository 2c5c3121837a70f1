/*
 * Fetches onboarding progress for one onboarding id in the current account's academy off the main
 * thread and publishes it to a MutableLiveData. doInBackground posts the academy id and the id
 * given at construction, then parses the reply with OnBoardingProgress.parse. Completion and
 * cancellation both post to the same LiveData, so null marks a failed request, an empty reply or a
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

class FetchProfileTask extends AsyncTask<String, Void, OnBoardingProgress> {
    private MutableLiveData<OnBoardingProgress> callback;
    /**
     * Set once by the constructor and sent unchanged as the onboarding_id parameter.
     */
    private String                               onboardingId;
    private String                               url = AppUtils.baseUrl + "academies/panel/onboarding/actions.php?action=getOneUserOnBoarding";

    FetchProfileTask(MutableLiveData<OnBoardingProgress> observer, String id) {
        this.callback = observer;
        this.onboardingId = id;
    }

    @Override
    protected OnBoardingProgress doInBackground(String... strings) {
        try {
            int accountId = Application_Schoox.getInstance().getAccount().getAcademyId();

            HashMap<String, Object> params = new HashMap<>();
            params.put("academy_id", String.valueOf(accountId));
            params.put("onboarding_id", onboardingId);

            String result = ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);

            // An empty or missing reply becomes null without calling the parser.
            if (result == null || result.equalsIgnoreCase("")) {
                return null;
            }
            return OnBoardingProgress.parse(result);
        } catch (NullPointerException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(OnBoardingProgress stats) {
        deliverResult(stats);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback.postValue(null);
    }

    protected void deliverResult(OnBoardingProgress stats) {
        super.onPostExecute(stats);
        // postValue may be called from any thread, and observers receive the value on the main
        // thread.
        callback.postValue(stats);
    }
}

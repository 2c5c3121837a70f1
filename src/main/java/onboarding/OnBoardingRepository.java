/*
 * Sends onboarding dashboard POST requests to the academy panel actions endpoint.
 * fetchInfographics starts an InfographicsTask and returns its LiveData at once. The task builds
 * filter parameters in onPreExecute, posts them in the background and parses the reply into an
 * OnboardingReport, or null when no reply comes back. It then posts that report to the LiveData.
 * The two ApiService.ApiTask subclasses copy the caller's parameters and post them to the activity
 * and profile dashboard actions, returning the raw response string.
 */
package onboarding;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

import app.dashboard.model.OnboardingReport;

public abstract class OnBoardingRepository {

    /**
     * The returned LiveData has no value until the task posts its report, so observers see nothing
     * before then.
     */
    public static LiveData fetchInfographics(long academyId, String type, String aboveUnit, String unit, String job) {
        MutableLiveData result = new MutableLiveData();
        new InfographicsTask(academyId, type, aboveUnit, unit, job, result).execute(new String[0]);
        return result;
    }


    public static class InfographicsTask extends AsyncTask<String, Object, OnboardingReport> {

        private long academyId;
        private String type;
        private String aboveUnit;
        private String unit;
        private String job;

        private MutableLiveData output;
        /**
         * Filled on the main thread in onPreExecute. AsyncTask runs that step before
         * doInBackground, which reads the map.
         */
        private HashMap params = new HashMap();

        /**
         * Built from AppUtils.baseUrl as it stands when the task is constructed.
         */
        String url = AppUtils.baseUrl + "academies/panel/onboarding/actions.php?action=getOnBoardingsInfographics";

        public InfographicsTask(long academyId, String type, String aboveUnit, String unit, String job, MutableLiveData result) {
            this.academyId = academyId;
            this.type = type;
            this.aboveUnit = aboveUnit;
            this.unit = unit;
            this.job = job;
            this.output = result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // HashMap accepts nulls, so a null filter is stored as a null value, not left out.
            params.put("academy_id", Long.toString(academyId));
            params.put("filters[sType]", type);
            params.put("filters[sAboveUnit]", aboveUnit);
            params.put("filters[sUnit]", unit);
            params.put("filters[sJob]", job);
        }

        protected OnboardingReport requestInfographics(String... params) {
            String s = ApiService.INSTANCE.doPostRequest(url, 1, this.params, null, true);

            // A null response skips parsing and yields a null report, which is still posted to the
            // LiveData.
            if(s != null) {
                return OnboardingReport.parse(s);
            }
            return null;
        }

        @Override
        protected OnboardingReport doInBackground(String... strings) {
            return requestInfographics(strings);
        }

        protected void postResult(OnboardingReport report) {
            // Runs on the main thread after the background step; postValue hands the report to
            // observers on a later main-loop pass.
            output.postValue(report);
        }

        @Override
        protected void onPostExecute(OnboardingReport report) {
            postResult(report);
        }
    }

    public static class ActivityDashboardTask extends ApiService.ApiTask {

        /**
         * putAll copies the caller's entries at construction, so later changes to that map don't
         * reach the request.
         */
        private final HashMap params = new HashMap();

        public ActivityDashboardTask(HashMap params, ApiService.ApiTaskListener listener) {
            super(listener);
            this.params.putAll(params);
        }

        @Override
        public String performRequest(Void... voids) {
            return ApiService.INSTANCE.doPostRequest(AppUtils.baseUrl + "academies/panel/onboarding/actions.php?action=getOnBoardingActivityDashboard", 1, this.params, null, true);
        }

        @Override
        public String doInBackground(Void... objects) {
            // The Void arguments are passed on unchanged; performRequest ignores them.
            return performRequest(objects);
        }
    }

    public static class ProfileDashboardTask extends ApiService.ApiTask {

        private final HashMap params = new HashMap();

        public ProfileDashboardTask(HashMap params, ApiService.ApiTaskListener listener) {
            super(listener);
            this.params.putAll(params);
        }

        @Override
        public String performRequest(Void... voids) {
            return ApiService.INSTANCE.doPostRequest(AppUtils.baseUrl + "academies/panel/onboarding/actions.php?action=getOnBoardingProfileDashboard", 1, this.params, null, true);
        }

        @Override
        public String doInBackground(Void... objects) {
            return performRequest(objects);
        }
    }
}

/*
 * Requests a credits export in the background with one GET. Its query carries the current academy
 * id, the cycle and the four filter values. The raw response text is passed to the caller's
 * MutableLiveData. A null or empty response, a caught NullPointerException or cancellation all
 * post null, so observers treat null as a failed request.
 */
package credits;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

class CreditsExportTask extends AsyncTask<String,Void,String> {

    private MutableLiveData callback;
    private String sType;
    private String aboveUnit;
    private String unit;
    private String job;
    private int cycle;

    CreditsExportTask(MutableLiveData callback, String sType, String aboveUnit, String unit, String job, int cycle) {
        this.callback = callback;
        this.unit = unit;
        this.aboveUnit = aboveUnit;
        this.sType = sType;
        this.job = job;
        this.cycle = cycle;
    }

    protected String loadCredits(String... params) {
        try {

            // The academy is read from the application singleton at run time. If no academy is
            // set, the resulting NullPointerException is caught below and null is posted.
            int academyId = Application_Schoox.getInstance().getAcademy().getId();

            // Filter values are concatenated without encoding, so they are sent exactly as given.
            // A null filter appears as the text null.
            String url = AppUtils.baseUrl + "common/exports/exportsHandler.php?" +
                    "action=getCredits" +
                    "&page=dashboard" +
                    "&background=1" +
                    "&membersType=3" +
                    "&academyId=" + academyId +
                    "&cycle=" + cycle +
                    "&sType=" + sType +
                    "&sAboveUnit=" + aboveUnit +
                    "&sUnit=" + unit +
                    "&sJob=" + job;

            String responseStr = null;

            ApiService api = ApiService.INSTANCE;
            responseStr = api.doGetRequest(url, true);

            if (responseStr != null && !responseStr.equalsIgnoreCase(""))
                return responseStr;

            return null;

        } catch (NullPointerException e) {
            AppUtils.logException(e);

        }
        return null;
    }

    /**
     * postValue rather than setValue, which LiveData allows from any thread.
     */
    protected void deliverResult(String result) {
        super.onPostExecute(result);
        callback.postValue(result);
    }

    @Override
    protected String doInBackground(String[] objects) {
        return loadCredits(objects);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback.postValue(null);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }
}

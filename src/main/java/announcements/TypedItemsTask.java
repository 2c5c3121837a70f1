/*
 * Sends an announcement unsend or delete request to the server on a background thread and posts
 * the outcome to a MutableLiveData. doInBackground builds the form fields, with the action chosen
 * by the unsend flag, and returns the raw response only if validation accepts it. onPostExecute
 * posts that result and onCancelled posts null, so an observer gets a value whether the task
 * finishes or is cancelled.
 */
package announcements;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

class TypedItemsTask extends AsyncTask<String, Void, String> {

    private MutableLiveData listener;
    private int tab;
    private long announcementId;
    private boolean unsend;

    TypedItemsTask(MutableLiveData listener, int tab, long announcementId, boolean unsend) {
        this.listener = listener;
        this.tab = tab;
        this.announcementId = announcementId;
        this.unsend = unsend;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            String url = AppUtils.baseUrl + "academies/ajax/actions.php?";
            int acadId = Application_Schoox.getInstance().getAcademy().getId();

            HashMap<String, Object> map = new HashMap();

            if (unsend) {
                map.put("action", "unsendAnnouncements");
            } else {
                map.put("action", "deleteAnnouncement");
            }

            map.put("page", "announcements");
            map.put("acadId", String.valueOf(acadId));
            map.put("tab", String.valueOf(tab));
            map.put("announcementId", String.valueOf(announcementId));

            String response = ApiService.INSTANCE.doPostRequest(url, 1, map, null, true);
            String validated = AppUtils.validateResponse(response);
            // The full response is returned, not the validated value. A rejected response becomes
            // null, as does a caught NullPointerException below, so observers see the same null
            // for both.
            return validated == null ? null : response;
        } catch (NullPointerException e) {
            AppUtils.logError(e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        listener.postValue(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        listener.postValue(null);
    }

}

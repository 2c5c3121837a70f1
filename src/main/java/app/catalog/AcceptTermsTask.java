/*
 * Posts the accept_library_terms action for the current academy on a background thread, then hands
 * the raw response string to a TextCallback on the main thread. doInBackground delegates to
 * postAcceptTerms, which reads the academy id from the Application_Schoox singleton. onPostExecute
 * forwards the result through notifyResult.
 */
package app.catalog;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

/**
 * Background task that accepts the library terms for the current academy.
 */
public class AcceptTermsTask extends AsyncTask<String, Void, String> {

    private TextCallback listener;

    public AcceptTermsTask(TextCallback listener) {
        this.listener = listener;
    }

    protected String postAcceptTerms(String... urls) {
        String url = AppUtils.baseUrl + "academies/ajax/actions.php";
        HashMap<String, Object> params = new HashMap<>();
        Application_Schoox app = Application_Schoox.getInstance();
        params.put("acadId", Integer.toString(app.getAcademy().getId()));
        params.put("action", "accept_library_terms");

        return ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);

    }

    // Push the result into the listener
    protected void notifyResult(String message) {
        super.onPostExecute(message);
        // With no listener the result is simply dropped; the response string itself is passed on
        // unchanged for the listener to judge.
        if (listener != null) {
            listener.onTextReceived(message);
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        return postAcceptTerms(strings);
    }

    @Override
    protected void onPostExecute(String s) {
        notifyResult(s);
    }

}

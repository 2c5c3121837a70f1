/*
 * Sends a GET to the terms-acceptance endpoint in the background. The outcome is then reported on
 * the UI thread to an optional TermsListener.
 */
package session;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

/**
 * Async task to accept the terms and conditions.
 * */
public class TermsAcceptTask extends AsyncTask<String, Void, String>
{
    private final TermsListener listener;


    public TermsAcceptTask(TermsListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... args)
    {
        String acceptUrl = AppUtils.baseUrl + "mobile/login.php?action=accept_myschoox_terms";

        return ApiService.INSTANCE.doGetRequest(acceptUrl, true);

    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);

        if (listener == null)
            return;

        // Any non-null response counts as success, whatever it contains, and the listener always
        // receives the fixed codes 0 and 0.
        if (result != null)
            listener.onTermsAccepted(0, 0);
        else
            listener.onTermsError();
    }
}

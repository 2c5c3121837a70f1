/*
 * Runs one GET request off the main thread for the URL given as the first parameter, then passes
 * the response, the stored type and the stored item to the callback's onOptionSelected on the main
 * thread.
 */
package app.catalog;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;

public class CallbackRequestTask extends AsyncTask<String, Void, String> {
    private LibraryItem listener;
    private final int type;
    private ResultCallback viewModel;

    public CallbackRequestTask(LibraryItem listener, int type, ResultCallback viewModel) {
        this.listener = listener;
        this.type = type;
        this.viewModel = viewModel;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            return HttpClient.INSTANCE.doGetRequest(params[0], true);
        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if (viewModel != null) {
            viewModel.onOptionSelected(result, type, listener);
        }
    }
}

/*
 * Performs a GET for the URL in the first parameter on a background thread and passes the response
 * string to the callback's onRequestError on the main thread whenever a callback is set.
 */
package app.catalog;

import android.os.AsyncTask;

import core.schoox.utils.HttpClient;

class SimpleRequestTask extends AsyncTask<String, Void, String> {

    private ResultCallback viewModel;

    SimpleRequestTask(ResultCallback viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    protected String doInBackground(String... params) {
        return HttpClient.INSTANCE.doGetRequest(params[0], true);
    }

    @Override
    protected void onPostExecute(String result) {
        if (viewModel != null) {
            viewModel.onRequestError(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}

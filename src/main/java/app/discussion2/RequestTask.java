/*
 * Runs a GET request off the main thread and queues its URL in OfflineRequestQueue when ApiService
 * returns no response.
 */
package app.discussion2;

import android.content.Context;
import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.OfflineRequestQueue;

public class RequestTask extends AsyncTask {
    private Context context;
    String url;

    public RequestTask(Context c) {
        this.context = c;

    }

    protected Void requestInBackground(String... strings) {
        // One argument is the full URL; with two or more, the first two are joined and any further
        // ones are ignored, so at least one must be given.
        if (strings.length == 1) {
            url = strings[0];
        } else {
            url = strings[0] + strings[1];
        }
        // a failed request is kept for a later retry
        if (ApiService.INSTANCE.doGetRequest(url, true) == null) {
            OfflineRequestQueue.saveUrl(url, false);
        }
        return null;
    }


    @Override
    protected Object doInBackground(Object[] o) {
        // Every execute argument must be a String, since the copy into a String array rejects
        // other types.
        return requestInBackground(java.util.Arrays.copyOf(o, o.length, String[].class));
    }
}

/*
 * Calls the removeRating action for courseId and reports the reply to the listener's
 * onReviewError. An empty reply, a NullPointerException and cancellation all reach the listener as
 * null. A null result therefore means no usable reply from the server.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import app.discussion2.SaveReviewListener;

class RemoveRatingTask extends AsyncTask {
    private long courseId;
    private SaveReviewListener listener;

    RemoveRatingTask(SaveReviewListener l, long courseId) {
        this.courseId = courseId;
        listener = l;
    }

    protected String removeRating(String... urls) {
        try {

            // The request depends only on courseId; arguments given to execute are not part of the
            // URL.
            String url = AppUtils.baseUrl + "course/panel/actions/actions.php?action=removeRating&cid=" + String.valueOf(courseId);
            ApiService api = ApiService.INSTANCE;
            String res = api.doGetRequest(url, true);
            // An empty body is normalised to null, so the listener never sees an empty string.
            if (res == null || res.equalsIgnoreCase(""))
                return null;
            return res;
        } catch (NullPointerException ex) {
            AppUtils.logError(ex);
        }
        return null;
    }

    protected void notifyResult(String result) {
        super.onPostExecute(result);
        if (listener != null)
            listener.onReviewError(result);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return removeRating(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        // When the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so the
        // listener still gets exactly one callback, with null.
        super.onCancelled();
        if (listener != null)
            listener.onReviewError(null);
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((String) result);
    }
}

/*
 * Posts a reply to a course review as form data, including the academy id read from the app
 * session when the request is sent. The reply text, or null, goes to onReviewSaved on the UI
 * thread. Empty replies, a NullPointerException and cancellation are all reported as null. The
 * text passed to the constructor is the reply sent; the arguments given to execute do not affect
 * the request.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

import app.discussion2.SaveReviewListener;

class SaveReplyTask extends AsyncTask {
    private long reviewId;
    private long courseId;
    private String reply;
    private SaveReviewListener listener;

    SaveReplyTask(SaveReviewListener l, long reviewId, String reply, long courseId) {
        this.reviewId = reviewId;
        this.reply = reply;
        this.courseId = courseId;
        listener = l;

    }

    protected String saveReply(String... urls) {
        try {
            String url = AppUtils.baseUrl + "mobile/course_card.php";
            Application_Schoox session = Application_Schoox.getInstance();
            // The academy id is read on the background thread at send time, not at construction. A
            // NullPointerException from this session lookup is caught below and gives null.
            int academyId = session.getSession().getAcademyId();
            HashMap<String, Object> params = new HashMap<String, Object>();
            // The action is sent as a form field rather than in the URL query.
            params.put("action", "save_reply");
            params.put("acadId", String.valueOf(academyId));
            params.put("reviewId", String.valueOf(reviewId));
            params.put("courseId", String.valueOf(courseId));
            params.put("reply", reply);

            ApiService api = ApiService.INSTANCE;
            String res = api.doPostRequest(url, ApiService.TYPE_FORM, params, null, true);
            // An empty body is normalised to null, so onReviewSaved receives either real content
            // or null.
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
            listener.onReviewSaved(result);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return saveReply(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        // Cancellation replaces onPostExecute, so reporting null keeps the listener to one
        // callback per task.
        super.onCancelled();
        if (listener != null)
            listener.onReviewSaved(null);
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((String) result);
    }
}

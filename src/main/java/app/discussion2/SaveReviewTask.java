/*
 * Posts a review and rating in the background and hands the server's response to a
 * SaveReviewListener on the main thread through onPostExecute.
 */
package app.discussion2;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class SaveReviewTask extends AsyncTask {

    private SaveReviewListener listener;
    private long courseId;
    private String review;
    private int rating;

    public SaveReviewTask(SaveReviewListener listener, long courseId, String review, int rating) {

        this.listener = listener;
        this.courseId = courseId;
        this.review = review;
        this.rating = rating;

    }

    protected String requestInBackground(String... strings) {
        try {

            // Only action and courseId are always sent; review is added when not empty and rating
            // only when above 0, so a rating of 0 sends no rating field.
            String url = AppUtils.baseUrl + "mobile/course_card.php?";
            HashMap<String, Object> params = new HashMap<>();
            params.put("action", "save_review");
            params.put("courseId", String.valueOf(courseId));

            if (!"".equalsIgnoreCase(review)) {
                params.put("review", String.valueOf(review));
            }
            if (rating > 0) {
                params.put("rating", String.valueOf(rating));
            }

            String response = ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);

            // An empty reply is treated like no reply, and both reach the listener as null.
            if (response == null || response.equalsIgnoreCase("")) {
                return null;
            } else {
                return response;
            }

        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }
        return null;
    }

    /**
     * Success and failure both arrive through onReviewSaved; this task never calls onReviewError.
     */
    protected void notifyResult(String response) {
        if (listener != null) {
            listener.onReviewSaved(response);
        }
    }


    @Override
    protected Object doInBackground(Object[] o) {
        return requestInBackground(java.util.Arrays.copyOf(o, o.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyResult((String) o);
    }

}

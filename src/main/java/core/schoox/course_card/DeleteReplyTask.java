/*
 * Background task that asks the server to delete one reply, identified by review id and course id
 * within the current academy. It reports the response text to a SaveReviewListener. onPostExecute
 * passes that text to onReviewSaved, or null for an empty or failed response, and cancellation
 * also reports null.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import app.discussion2.SaveReviewListener;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

class DeleteReplyTask extends AsyncTask<String, Void, String> {
	private SaveReviewListener callback;
	private long reviewId;
	private long courseId;

	DeleteReplyTask(SaveReviewListener callback, long reviewId, long courseId) {
		this.reviewId = reviewId;
		this.courseId = courseId;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... params) {
		return deleteReply(params);
	}

	@Override
	protected void onPostExecute(String resultString) {
		notifyResult(resultString);

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (this.callback != null) {
			this.callback.onReviewSaved(null);
		}
	}

	protected String deleteReply(String... params) {
		try {
			int academyId = Application_Schoox.getInstance().getSession().getAcademyId();
			// The query carries the academy, course and review ids; the arguments passed to
			// execute are not used.
			String url = AppUtils.serverUrl + "mobile/course_card.php?action=delete_reply&acadId=" + String.valueOf(academyId)
					+ "&courseId=" + String.valueOf(courseId) + "&reviewId=" + String.valueOf(reviewId);
			String resultString = ApiService.INSTANCE.doGetRequest(url, true);
			// An empty response is treated like no response and yields null.
			if (resultString != null && !resultString.equalsIgnoreCase("")) {
				return resultString;
			}
		} catch (NullPointerException e1) {
			AppUtils.logException(e1);
		}
		return null;
	}

	protected void notifyResult(String result) {
		// Runs on the main thread: it calls the base onPostExecute, then the callback if one was
		// given.
		super.onPostExecute(result);
		if (callback != null) {
			callback.onReviewSaved(result);
		}
	}

}

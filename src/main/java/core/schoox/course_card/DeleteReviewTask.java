/*
 * Background task that asks the server to delete one review, identified by review id and course id
 * within the current academy. It reports the response text to a SaveReviewListener. A non-empty
 * response reaches onReviewSaved, while an empty one, a caught NullPointerException or a
 * cancellation reports null.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import app.discussion2.SaveReviewListener;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

class DeleteReviewTask extends AsyncTask<String, Void, String> {
	private SaveReviewListener callback;
	private long reviewId;
	private long courseId;

	DeleteReviewTask(SaveReviewListener callback, long reviewId, long courseId) {
		this.reviewId = reviewId;
		this.courseId = courseId;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... params) {
		return deleteReview(params);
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

	protected String deleteReview(String... params) {
		try {
			int academyId = Application_Schoox.getInstance().getSession().getAcademyId();
			// The academy id is read from the session at run time; the execute arguments play no
			// part in the request.
			String url = AppUtils.serverUrl + "mobile/course_card.php?action=delete_review&acadId=" + String.valueOf(academyId)
					+ "&courseId=" + String.valueOf(courseId) + "&reviewId=" + String.valueOf(reviewId);
			String resultString = ApiService.INSTANCE.doGetRequest(url, true);
			// An empty body counts as failure, so it returns null like a missing one.
			if (resultString != null && !resultString.equalsIgnoreCase("")) {
				return resultString;
			}
		} catch (NullPointerException e1) {
			AppUtils.logException(e1);
		}
		return null;
	}

	protected void notifyResult(String result) {
		// Called from onPostExecute on the main thread; the callback is skipped when none was
		// supplied.
		super.onPostExecute(result);
		if (callback != null) {
			callback.onReviewSaved(result);
		}
	}

}

/*
 * Handles a link or intent that points to one course: it reads the course id and academy id,
 * fetches that course's card from the server in a background task, and opens the course card
 * screen when the user may see it. readArguments and readUriArguments fill courseId and acadId.
 * onRetry checks the academy and starts CourseCardTask. On success the task stores the result in
 * the shared course field and then calls openTarget, which reads that field. openTarget therefore
 * has to run only after a successful load. buildArguments and onSaveInstanceState write the same
 * keys that readArguments reads back.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import core.schoox.course_card.Activity_CourseCard;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.HttpClient;

import org.json.JSONObject;

import app.resources2.Course;

/**
 * This Activity is for email links directing to specific course
 */
public class Activity_EmailCourseCard extends Activity_EmailBase {
	private Course course;
	private int courseId;
	private int acadId;

	@Override
	protected Bundle buildArguments() {
		Bundle args = super.buildArguments();
		args.putInt("courseid", courseId);
		args.putInt("acadId", acadId);
		return args;
	}

	@Override
	protected void stashArguments(Bundle args) {
		// Only the course id is stashed in the static AppUtils field; the academy id is not kept
		// there.
		AppUtils.pendingCourseId = courseId;
	}

	@Override
	protected void onRetry() {
		// If checkAcademy rejects the academy id, nothing is requested and the flow stops here.
		if (!checkAcademy(acadId)) return;
		String url = AppUtils.baseUrl + "mobile/course_card.php?action=get_course_card&version=2&courseId=" + courseId + "&acadId=" + acadId;
		CourseCardTask task = new CourseCardTask(url);
		task.execute();
	}

	@Override
	protected void openTarget() {
		super.openTarget();
		Intent i = new Intent(this, Activity_CourseCard.class);
		Bundle b = new Bundle();

		// The extras take their values from Course getters under different key names: getParentKey
		// goes in as courseId, getCategoryID as courseAcademyId, getRating cut to an int as
		// progress, and getThumbnailValue as coupon.
		b.putInt("courseId", course.getParentKey());
		b.putLong("courseAcademyId", course.getCategoryID());
		b.putString("courseTitle", course.getTitle());
		b.putString("imageUrl", course.getImageUrl());
		b.putInt("progress", (int) course.getRating());
		// isLoaded is checked first, so a loaded course gets mode 4 even when it is enrolled.
		// Otherwise an enrolled course gets 1 and an unenrolled one gets 2.
		int mode = course.isLoaded() ? 4 : (course.isEnrolledFlag() ? 1 : 2);
		b.putInt("mode", mode);
		b.putString("coupon", course.getThumbnailValue());

		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtras(b);
		Bundle buildArgs = super.buildArguments();
		// The retry flag from the base arguments also clears the existing task, on top of the
		// NEW_TASK and CLEAR_TOP flags that are always set.
		if (buildArgs.getBoolean("retry")) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		startActivity(i);
		finish();
	}

	@Override
	protected void readArguments(Bundle bundle) {
		super.readArguments(bundle);
		courseId = bundle.getInt("courseid");
		// -1 is the marker for an absent academy id, and it is replaced by the logged-in user's
		// academy.
		acadId = bundle.getInt("acadId", -1);
		if (acadId == -1) acadId = ((Application_Schoox) getApplicationContext()).getCurrentUser().getAcademyId();
	}

	@Override
	protected void readUriArguments(Uri uri) {
		super.readUriArguments(uri);
		courseId = Integer.parseInt(uri.getQueryParameter("cid"));

		try {
			acadId = Integer.parseInt(uri.getQueryParameter("acadId"));
		} catch (Exception e) {
			// A missing or non-numeric acadId becomes the same -1 marker that readArguments uses.
			acadId = -1;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("courseid", courseId);
		outState.putInt("acadId", acadId);
	}

	private class CourseCardTask extends AsyncTask<String, String, Course> {
		private String url;

		private boolean notFound = false;

		public CourseCardTask(String url) {
			this.url = url;
		}

		@Override
		protected Course doInBackground(String... params) {
			try {
				String response = HttpClient.INSTANCE.doGetRequest(url, true);
				if (response != null) {
					// An error text that contains "not found", in any letter case, sets notFound.
					// onPostExecute then shows the deleted-course message instead of the generic
					// failure.
					if (new JSONObject(response).has("error") && new JSONObject(response).getString("error").toLowerCase().contains("not found")) {
						notFound = true;
						return null;
					}
					return ApiJsonParser.parseCourseCard(response);
				} else {
					return null;
				}
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Course result) {
			try {
				if (result != null) {
					course = result;
					// The not-enrolled message appears only when all three conditions hold: the
					// user is not enrolled, is not the instructor (matched against the userid
					// preference parsed as a long), and the price is nonzero. For example, an
					// unenrolled user still opens a free course. An empty userid makes parseLong
					// throw, which the catch below turns into the generic message.
					if (!course.isEnrolledFlag() && course.getInstructorID() != Long.parseLong(getPreferences().getString("userid", "")) && course.getPrice() != 0) {
						showError(AppUtils.translate("You are not currently enrolled in this course"));
						return;
					}
					course = course;
					openTarget();
				} else if (notFound) {
					showError(AppUtils.translate("This course has been deleted by the instructor"));
				} else {
					// A null result that is not a not-found case offers a retry when offline and
					// shows a generic message otherwise.
					if (!AppUtils.isNetworkAvailable(Activity_EmailCourseCard.this)) showRetryDialog();
					else AppUtils.showMessage(Activity_EmailCourseCard.this, AppUtils.translate("Something unexpected happened"));
				}
			} catch (Exception e) {
				AppUtils.showMessage(Activity_EmailCourseCard.this, AppUtils.translate("Something unexpected happened"));
			}
		}
	}

}

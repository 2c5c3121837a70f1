/*
 * Handles links to an academy's courses screen. An academy domain may be taken from the link path.
 * In that case onRetry looks up the academy by domain through the v2 API, takes the first match's
 * id and checks it. Without a domain, onRetry checks the acadId it already holds. openTarget opens
 * the home screen with courses as the initial screen, adding task-clearing flags only on retry.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import core.schoox.Activity_Home;
import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;
import core.schoox.utils.ListItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.resources2.NavigationTarget;

public class Activity_EmailCourses extends Activity_EmailBase {
	private long acadId;
	private String academyDomain;

	@Override
	protected Bundle buildArguments() {
		Bundle args = super.buildArguments();
		args.putLong("acadId", acadId);
		args.putString("academyDomain", academyDomain);
		return args;
	}

	@Override
	protected void stashArguments(Bundle args) {
		AppUtils.saveCoursesArguments(args);
	}

	@Override
	protected void onRetry() {
		// With no domain, the acadId from the bundle is used directly; getLong gives 0 when it is
		// absent.
		if (academyDomain != null) {
			AcademyLookupTask task = new AcademyLookupTask(academyDomain, new HttpClient.ApiCallback() {

				@Override
				public void onError(String message) {
					ListItem lastSchooxItem = new ListItem();
					lastSchooxItem.setSelected(false);
					lastSchooxItem.setPosition(-1000);
					lastSchooxItem.setLabel("Communication with server failed");
					// A failed lookup offers the retry dialog.
					showRetryDialog();
				}

				@Override
				public void onStart() {
					ListItem lastSchooxItem = new ListItem();
					lastSchooxItem.setSelected(true);
				}

				@Override
				public void onFinish() {
					ListItem lastSchooxItem = new ListItem();
					lastSchooxItem.setSelected(true);
				}

				@Override
				public void onSuccess(JSONObject response) {
					// The id is read from _embedded.academies[0].id. If any level is missing or
					// the array is empty, the no-access message is shown.
					if (response != null && response.has("_embedded")) {
						JSONObject embedded = response.optJSONObject("_embedded");
						if (embedded != null) {
							JSONArray academies = embedded.optJSONArray("academies");
							if (academies != null && academies.length() != 0) {
								JSONObject academy = academies.optJSONObject(0);
								if (academy != null) {
									// A missing id becomes -1, and that value still goes through
									// checkAcademy.
									acadId = academy.optLong("id", -1);
									if (!checkAcademy(acadId)) return;
									openTarget();
									return;
								}
							}
						}
					}
					AppUtils.showMessage(Activity_EmailCourses.this, AppUtils.translate("You do not have access to these courses"));
				}
			});
			task.execute();
		} else {
			if (!checkAcademy(acadId)) return;
			openTarget();
		}
	}

	@Override
	protected void openTarget() {
		super.openTarget();
		Intent i = new Intent(this, Activity_Home.class);
		Bundle b = new Bundle();
		b.putString("initialScreen", NavigationTarget.COURSES.value);
		i.putExtras(b);
		Bundle buildArgs = super.buildArguments();
		if (buildArgs.getBoolean("retry")) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		startActivity(i);
		finish();
	}

	@Override
	protected void readArguments(Bundle bundle) {
		super.readArguments(bundle);
		acadId = bundle.getLong("acadId");
		academyDomain = bundle.getString("academyDomain");
	}

	@Override
	protected void readUriArguments(Uri uri) {
		super.readUriArguments(uri);
		// The whole link must match, and the domain is letters, digits and hyphens after
		// /academy/. For example, a path containing /academy/sales-team/courses gives sales-team.
		Pattern p = Pattern.compile(".*\\/academy\\/([a-zA-Z0-9-]+)(\\/?).*");
		Matcher m = p.matcher(uri.toString());
		// With no match, academyDomain keeps its earlier value, so onRetry falls back to acadId
		// when it is null.
		if (m.matches()) academyDomain = m.group(1);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("acadId", acadId);
		outState.putString("academyDomain", academyDomain);
	}

	public static class AcademyLookupTask extends HttpClient.ApiTask {

		private String domain;

		public AcademyLookupTask(String domain, HttpClient.ApiCallback callback) {

			super(callback);
			this.domain = domain;
		}

		@Override
		public String doInBackground(Void... params) {
			// The domain goes straight into the query, and the response is limited to the id and
			// domain fields.
			String url = AppUtils.baseUrl + "api/v2/academies?domain=" + domain + "&fields=id,domain";
			String response = HttpClient.INSTANCE.doGetRequest(url, true);

			return response;
		}

	}
}

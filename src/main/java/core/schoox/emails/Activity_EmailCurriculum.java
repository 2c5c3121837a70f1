/*
 * Routes an email link to a learning path card once the user's academy checks out. The ids and an
 * optional academy domain come from the argument Bundle or from the link's path and query. onRetry
 * gets the academy id one of two ways: a server lookup by domain when a domain is known, otherwise
 * the stored id. That id must pass checkAcademy before openTarget starts the curriculum card
 * screen and closes this one. buildArguments, readArguments and onSaveInstanceState all use the
 * same four keys, so the state survives a round trip.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import core.schoox.curricula.Activity_CurriculumCardNew;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_EmailCurriculum extends Activity_EmailBase
{
	private long acadId, tpId, invId;
	/**
	 * Non-null only when the link path had an /academy/<domain> segment or the arguments carried
	 * one; a non-null value makes onRetry ask the server for the academy id.
	 */
	private String academyDomain;

	@Override
	protected Bundle buildArguments()
	{
		// These keys must match the ones readArguments reads back, or ids are lost when the Bundle
		// is restored.
		Bundle args = super.buildArguments();
		args.putLong("acadId", acadId);
		args.putLong("tpId", tpId);
		args.putLong("invId", invId);
		args.putString("academyDomain", academyDomain);
		return args;
	}

	@Override
	protected void stashArguments(Bundle args)
	{
		AppUtils.stashCurriculumArgs(args);
	}

	@Override
	protected void onRetry()
	{
		// With a known domain, the academy id from the server replaces any acadId read from
		// arguments or the link.
		if (academyDomain != null)
		{
			ApiService.ApiTaskListener listener = new ApiService.ApiTaskListener() {
				@Override
				public void onError(String message) {
					ListItem error = new ListItem();
					error.setSelected(false);
					error.setPosition(-1000);
					error.setLabel("Communication with server failed");
					showRetryDialog();
				}

				@Override
				public void onStart() {
					ListItem error = new ListItem();
					error.setSelected(true);
				}

				@Override
				public void onFinish() {
					ListItem error = new ListItem();
					error.setSelected(true);
				}

				@Override
				public void onSuccess(JSONObject payload) {
					// Each missing level (payload, _embedded, an empty academies array, a
					// non-object first entry) ends with the same no-access message and no
					// navigation.
					if (payload == null || !payload.has("_embedded")) {
						AppUtils.showMessage(Activity_EmailCurriculum.this, AppUtils.localize("You have no access to this learning path"));
						return;
					}

					JSONObject json = payload.optJSONObject("_embedded");
					if (json == null) {
						AppUtils.showMessage(Activity_EmailCurriculum.this, AppUtils.localize("You have no access to this learning path"));
						return;
					}

					JSONArray array = json.optJSONArray("academies");
					if (array == null || array.length() == 0) {
						AppUtils.showMessage(Activity_EmailCurriculum.this, AppUtils.localize("You have no access to this learning path"));
						return;
					}

					json = array.optJSONObject(0);
					if (json == null) {
						AppUtils.showMessage(Activity_EmailCurriculum.this, AppUtils.localize("You have no access to this learning path"));
						return;
					}
					// A first academy without a numeric id gives -1, and checkAcademy decides what
					// happens then.
					acadId = json.optLong("id", -1);
					if (!checkAcademy(acadId))
					{
						return;
					}
					openTarget();
				}
			};

			// The lookup runs asynchronously, and the result arrives through the listener above.
			new AcademyLookupTask(academyDomain, listener).execute();
		}
		else
		{
			// Without a domain, the academy id read from arguments or the link is checked as it
			// stands.
			if (!checkAcademy(acadId))
			{
				return;
			}
			openTarget();
		}
	}

	@Override
	protected void openTarget()
	{
		super.openTarget();

		Intent intent = new Intent(this, Activity_CurriculumCardNew.class);
		Bundle extras = new Bundle();
		extras.putLong("id", tpId);
		extras.putLong("invId", invId);
		// On a retry, the card screen starts a fresh task and clears the existing activities, so
		// Back does not return to stale screens.
		if (super.buildArguments().getBoolean("retry"))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtras(extras);
		startActivity(intent);
		// Closing this routing screen keeps it off the back stack.
		finish();
	}

	@Override
	protected void readArguments(Bundle args)
	{
		super.readArguments(args);
		acadId = args.getLong("acadId");
		tpId = args.getLong("tpId");
		invId = args.getLong("invId");
		academyDomain = args.getString("academyDomain");
	}

	@Override
	protected void readUriArguments(Uri uri)
	{
		super.readUriArguments(uri);

		// matches() needs the whole string to match, so the leading and trailing .* take the rest
		// of the link; for example ".../academy/acme-1/card/55" gives academyDomain "acme-1".
		Matcher matcher = Pattern.compile(".*\\/academy\\/([a-zA-Z0-9-]+)(\\/?).*")
				.matcher(uri.toString());
		if (matcher.matches())
			academyDomain = matcher.group(1);

		// For the same example link, the card segment gives "55", which becomes tpId 55.
		matcher = Pattern.compile(".*\\/card\\/([a-zA-Z0-9-]+)(\\/?).*")
				.matcher(uri.toString());

		if (matcher.matches())
		{
			String id = matcher.group(1) != null ? matcher.group(1) : "0";
			tpId = Long.parseLong(id);
		}
		else if ("email".equalsIgnoreCase(uri.getQueryParameter("source")))
		{
			// Only when the path has no card segment and source=email are both ids taken from the
			// acadId and tpId query parameters.
			acadId = Integer.parseInt(uri.getQueryParameter("acadId"));
			tpId = Integer.parseInt(uri.getQueryParameter("tpId"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle saved)
	{
		super.onSaveInstanceState(saved);
		saved.putLong("acadId", acadId);
		saved.putLong("tpId", tpId);
		saved.putLong("invId", invId);
		saved.putString("academyDomain", academyDomain);
	}

	/**
	 * Static, so it holds no reference to the activity; results go back through the listener it
	 * was given.
	 */
	public static class AcademyLookupTask extends ApiService.ApiTask {

		private String domain;

		public AcademyLookupTask(String domain, ApiService.ApiTaskListener listener) {
			super(listener);
			this.domain = domain;
		}

		/**
		 * Requests only the id and domain fields of academies that match the domain and returns
		 * the raw response string as the task result.
		 */
		@Override
		public String doInBackground(Void... p) {
			// Build the API path.
			String path = AppUtils.baseUrl + "api/v2/academies?domain=" + domain +
					"&fields=id,domain";

			// Do the actual request.
			return ApiService.INSTANCE.doGetRequest(path, true);
		}
	}
}

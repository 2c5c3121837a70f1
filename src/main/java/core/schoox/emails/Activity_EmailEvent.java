/*
 * Routes an email link to either a single event card or an event bundle landing page. The link
 * path decides the kind: "virtual" gives type 1 (else 0), and "bundle.php" marks a bundle. onRetry
 * checks the academy, then fetches the bundle landing data or the event's basic info, and the
 * event reply can correct eventType. Either success calls openTarget, which launches the bundle or
 * card screen with its own extras and closes this one.
 */
package core.schoox.emails;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import courses.EventBundleDetails;
import core.schoox.events.eventBundle.Activity_EventBundle;
import core.schoox.events.eventCard.Activity_EventCard;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ListItem;

import events2.EventBasicInfoTask;
import events2.EventDetails2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_EmailEvent extends Activity_EmailBase
{
	/**
	 * acadId is -1 when the link had no parseable academy id; readArguments then swaps in the
	 * session's academy.
	 */
	private long eventId, acadId;
	private int eventType;
	private String alert;
	private boolean isBundle;

	@Override
	protected Bundle buildArguments()
	{
		Bundle args = super.buildArguments();
		args.putLong("id", eventId);
		args.putInt("event_type", eventType);
		args.putString("alert", alert);
		args.putBoolean("is_bundle", isBundle);
		return args;
	}

	@Override
	protected void stashArguments(Bundle args)
	{
		AppUtils.stashEventArgs(args);
	}

	@Override
	protected void onRetry()
	{
		if (!checkAcademy(acadId))
			return;

		// Type 0 maps to "ilt_event"; any other value maps to "vc_event".
		String type = eventType == 0 ? "ilt_event" : "vc_event";
		if (isBundle)
		{
			String url = AppUtils.baseUrl +
					"mobile/events.php?action=get_bundle_landing_page&type=" + type +
					"&masterId=" + eventId;
			// The bundle reply is parsed with the event type taken from the link.
			new BundleLandingTask(url, eventType).execute();
		}
		else
		{
			HashMap<String, String> params = new HashMap<>();
			params.put("eventId", String.valueOf(eventId));
			params.put("eventType", eventType == 0 ? "ilt_event" : "vc_event");

			ApiService.ApiTask apiTask = new EventBasicInfoTask(params,
					new ApiService.ApiTaskListener() {
						@Override
						public void onError(String message) {
							ListItem error = new EventDetails2();
							error.setSelected(false);
							error.setPosition(-1000);
							error.setLabel("Communication with server failed");
							showRetryDialog();
						}

						@Override
						public void onStart() {

						}

						@Override
						public void onFinish() {

						}

						@Override
						public void onSuccess(JSONObject payload) {
							// Parse the response.
							EventDetails2 ed = EventDetails2.fromJson(payload);
							if (ed != null) {
								// The type reported by the server overrides the one guessed from
								// the link path.
								eventType = ed.getEventType();
								openTarget();
							}
						}
					});

			apiTask.execute();
		}
	}

	@Override
	protected void openTarget()
	{
		super.openTarget();

		Intent intent;
		Bundle extras = new Bundle();
		if (isBundle)
		{
			// The bundle screen opens at sequential index 0 of the master event.
			intent = new Intent(this, Activity_EventBundle.class);
			extras.putLong("master_id", eventId);
			extras.putInt("sequential_index", 0);
			extras.putInt("type", eventType);

		}
		else
		{
			intent = new Intent(this, Activity_EventCard.class);
			extras.putLong("eventId", eventId);
			extras.putInt("eventType", eventType);
		}
		extras.putBoolean("is_bundle", isBundle);
		intent.putExtras(extras);
		if (super.buildArguments().getBoolean("retry"))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	protected void readArguments(Bundle args)
	{
		super.readArguments(args);
		eventId = args.getLong("id");
		eventType = args.getInt("event_type");
		alert = args.getString("alert");
		isBundle = args.getBoolean("is_bundle");
		// Bundle.getLong returns 0 for an absent key, so only an explicitly stored -1 triggers the
		// session fallback.
		acadId = args.getLong("acadId");
		if(acadId == -1){
			Application_Schoox appCs = (Application_Schoox) getApplicationContext();
			acadId =  appCs.getUserSession().getAcademyId();
		}
	}

	@Override
	protected void readUriArguments(Uri uri)
	{
		super.readUriArguments(uri);
		String path = uri.getPath();
		// eventId has no fallback, so the link must carry a numeric eventId query parameter.
		eventId = Long.parseLong( uri.getQueryParameter("eventId"));
		// For example a path ".../virtual/bundle.php" gives eventType 1 and isBundle true.
		eventType = path.contains("virtual") ? 1 : 0;
		alert = uri.getQueryParameter("alert");
		isBundle = path.contains("bundle.php");
		try {
			// A missing or non-numeric acadId is caught and becomes -1.
			acadId = Long.parseLong( uri.getQueryParameter("acadId"));
		}catch (Exception e){
			acadId = -1;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle saved)
	{
		super.onSaveInstanceState(saved);
		saved.putLong("id", eventId);
		saved.putInt("event_type", eventType);
		saved.putString("alert", alert);
		saved.putBoolean("is_bundle", isBundle);
	}

	private class BundleLandingTask extends AsyncTask<String, Void, String> {
		private String url;
		private int eventType;

		BundleLandingTask(String url, int eventType) {
			this.url = url;
			this.eventType = eventType;
		}

		@Override
		protected String doInBackground(String... params) {

			// Do the actual request.
			String response = ApiService.INSTANCE.doGetRequest(url, true);

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// Any reply containing "error", or an empty "[]", counts as no access; a null result
			// skips this check and reaches the else branch with json left null.
			if (result != null && (result.trim().equalsIgnoreCase("error") ||
					result.trim().contains("error") || result.trim().equalsIgnoreCase("[]"))) {
				showError(AppUtils.localize("You have no access to this event"));
			} else {
				JSONObject json = null;
				try {
					// A reply that is not a JSON object also leaves json null.
					json = result != null ? new JSONObject(result) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				EventBundleDetails egb = EventBundleDetails.fromJson(json, eventType);

				// Without bundle details, an offline device gets the retry dialog and an online
				// one gets the no-access message.
				if (egb != null) {
					openTarget();
				} else if (!AppUtils.isConnected(Activity_EmailEvent.this)) {
					showRetryDialog();
				} else {
					AppUtils.showMessage(Activity_EmailEvent.this,
							AppUtils.localize("You have no access to this event"));
				}
			}
		}
	}
}

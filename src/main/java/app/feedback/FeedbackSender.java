/*
 * Posts a user's feedback to the support upload endpoint off the main thread and reports success
 * through LiveData. sendFeedback creates an empty MutableLiveData, starts a SendFeedbackTask with
 * it and returns it at once. The task builds form parameters and posts them in doInBackground,
 * then publishes true or false to that LiveData in onPostExecute, so each call yields one value.
 */
package app.feedback;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FeedbackSender {
	public static LiveData sendFeedback(long accountId, String comment, boolean shouldContact, String email, String deviceInfo) {
		MutableLiveData liveData = new MutableLiveData();
		new SendFeedbackTask(accountId, comment, shouldContact, email, deviceInfo, liveData).execute();

		return liveData;
	}

	private static class SendFeedbackTask extends AsyncTask<Void, Void, Boolean> {
		private final long accountId;
		private final String comment;
		private final String email;
		private final boolean shouldContact;
		private final MutableLiveData resultLiveData;
		private final String deviceInfo;
		private String uploadUrl = AppUtils.baseUrl + "mobile/upl_support.php";

		public SendFeedbackTask(long accountId, String comment, boolean shouldContact, String email, String deviceInfo, MutableLiveData liveData) {
			this.accountId = accountId;
			this.comment = comment;
			this.shouldContact = shouldContact;
			this.email = email;
			this.deviceInfo = deviceInfo;
			this.resultLiveData = liveData;
		}

		/**
		 * Runs on the background thread. Returns true only when the response is JSON whose status
		 * field equals success, ignoring case. A null response, any other status, a missing status
		 * field or malformed JSON all give false.
		 */
		protected Boolean send(Void... voids) {
			HashMap<String, Object> params = new HashMap<>();
			params.put("action", "send_feedback");
			params.put("acadId", String.valueOf(accountId));
			params.put("deviceInfo", deviceInfo);
			params.put("comment", comment);
			// The flag is sent as text, for example true becomes "1" and false becomes "0".
			params.put("shouldContact", String.valueOf(shouldContact ? 1 : 0));
			// The email key is left out entirely when the email is null or empty, rather than sent
			// blank.
			if (!TextUtils.isEmpty(email))
				params.put("email", email);
			String postResponse = ApiService.INSTANCE.doPostRequest(uploadUrl, 1, params, null, true);
			if (postResponse == null)
				return false;
			try {
				JSONObject json = new JSONObject(postResponse);
				String status = json.getString("status");
				if ("success".equalsIgnoreCase(status))
					return true;
				else
					return false;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			// Delivers the outcome to observers of the LiveData returned by sendFeedback.
			resultLiveData.postValue(aBoolean);
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			return send(voids);
		}
	}
}

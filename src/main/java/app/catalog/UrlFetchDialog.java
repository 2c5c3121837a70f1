/*
 * Shows a dialog where the user types or pastes a web address, asks the server to fetch that page,
 * and opens the save screen prefilled with the page's title, description, URL, images and
 * categories. onClick builds the fetch query, adding either the group id or the academy id, and
 * starts FetchUrlTask, which disables the fetch button while it runs. The task's result handler
 * restores the button, parses the JSON, and then either launches the save screen and dismisses the
 * dialog or shows a message. groupId comes from the arguments set by newInstance and is read in
 * onCreate. Cancelling the dialog also cancels a running fetch.
 */
package app.catalog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.content_library.save.Activity_Save;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.HttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class UrlFetchDialog extends AppCompatDialogFragment implements android.view.View.OnClickListener, DialogInterface {
	private Button fetchButton;
	private EditText urlInput;
	private Button pasteButton;
	private Application_Schoox app;
	private int groupId;
	private FetchUrlTask fetchTask;
	public static final String TAG = "j";
	private TextView hintView;
	
	/**
	 * Cancels a fetch that was started, allowing its thread to be interrupted; before any fetch
	 * has started it does nothing.
	 */
	public void cancel() {
		if (fetchTask != null){
			fetchTask.cancel(true);
		}
				}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		cancel();
	}

	public static UrlFetchDialog newInstance(int groupId) {
		UrlFetchDialog f = new UrlFetchDialog();
		Bundle args = new Bundle();
	    args.putInt("groupId", groupId);
	    f.setArguments(args);
	    return f;
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == ViewIds.fetchButton) {
			// Detaching the listener stops repeated taps from starting a second fetch;
			// handleFetchResult attaches it again.
			fetchButton.setOnClickListener(null);
			String theQuery = "";
			// The typed text is URL-encoded as UTF-8 so it can sit inside the query string.
			try {
				theQuery = AppUtils.baseUrl+ "mobile/library.php?action=fetchUrl&url="
						+ URLEncoder.encode(urlInput.getText().toString(),"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				theQuery = AppUtils.baseUrl+ "mobile/library.php?action=fetchUrl&url="
						+ urlInput.getText().toString();
			}

			// A positive group id sends acadId=0 together with the group; otherwise only the
			// academy id is sent, or 0 for the main academy. For example, groupId 7 appends
			// "&acadId=0&groupId=7".
			if (groupId > 0){
				theQuery = theQuery + "&acadId=0" + "&groupId=" + groupId;
			} else {
				theQuery += "&acadId=" + (app.getSession().isMainAcademy() ? 0 : app.getSession().getAcademyId());
			}
			
			fetchTask = new FetchUrlTask();
			fetchTask.execute(new String[]{theQuery});
		} else {
			urlInput.setText(AppUtils.getClipboardText(this.getContext(), pasteButton));
		}

	}

	/**
	 * groupId stays 0 when no arguments were set, which sends onClick down the academy branch.
	 */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		if (getArguments() != null){
			groupId = getArguments().getInt("groupId");
		}

	}

	public Dialog onCreateDialog(Bundle icicle) {
		Context context = this.getContext();
		LayoutInflater factory = LayoutInflater
				.from(context);
		View v = factory.inflate(
				LayoutIds2.fetchUrlDialog, null);
		AlertDialog dialog = new AlertDialog.Builder(context).setView(v).create();
		// The app is stored here for onClick to read the session from.
		app = (Application_Schoox) context.getApplicationContext();

		fetchButton = v.findViewById(ViewIds.fetchButton);
		fetchButton.setText(AppUtils
				.translate("Fetch"));
		fetchButton.setTypeface(AppUtils.typeface);
		pasteButton = v.findViewById(ViewIds.pasteButton);
		pasteButton.setText(AppUtils.translate("Paste"));
		pasteButton.setTypeface(AppUtils.typeface);
		urlInput = v.findViewById(ViewIds.urlInput);
		urlInput.setTypeface(AppUtils.typeface);
		urlInput.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Enables fetch only for text longer than 3 characters, and an empty field
						// skips the update. Typing "abcd" enables the button and deleting back to
						// "abc" disables it. Clearing "abcd" in one step leaves the button
						// enabled.
						if (!TextUtils.isEmpty(s))
							getFetchButton(UrlFetchDialog.this)
									.setEnabled(s.toString().length() > 3 ? true
											: false);
					}

				});
		urlInput.setHint("http://");
		
		// Starts disabled until the watcher sees enough text.
		fetchButton.setEnabled(false);
		fetchButton.setOnClickListener(this);
		pasteButton.setOnClickListener(this);

		hintView = (TextView) v
				.findViewById(ViewIds.fetchHint);
		hintView.setText(AppUtils
				.translate("Found something interesting? Add it to the Library"));
		hintView.setTypeface(AppUtils.typeface);
	    setCancelable(true);
	    onCancel(this);
		return dialog;
	}

	private class FetchUrlTask extends AsyncTask {

		private ArrayList categories;

		/**
		 * Runs off the main thread and GETs the built query. Only a NullPointerException is turned
		 * into null, which handleFetchResult reports as nothing to retrieve.
		 */
		protected String requestInBackground(String... urls) {
			String url = urls[0];
			try {
				String result = HttpClient.INSTANCE.doGetRequest(url, true);
				categories = ApiJsonParser.parseCategories(result);
				  AppUtils.logDebug("RESPONSE:" + result);
				return result;
			} catch (NullPointerException e) {
				  AppUtils.logException(e);
				return null;
			}
		}

		/**
		 * The fetch button is restored before anything else, so the user can retry whatever the
		 * outcome.
		 */
		protected void handleFetchResult(String result) {
			Context activity = UrlFetchDialog.this.getActivity();
			UrlFetchDialog.getFetchButton(UrlFetchDialog.this).setEnabled(true);
			UrlFetchDialog.getFetchButton(UrlFetchDialog.this).setPressed(false);
			UrlFetchDialog.getFetchButton(UrlFetchDialog.this).setOnClickListener(
					UrlFetchDialog.this);
			try {
				// Expects info.fetch to hold url, title, description and an images array. A
				// missing key throws JSONException and shows the generic error instead.
				if (result != null) {
					String title, description, url;
					ArrayList images = new ArrayList();
					ArrayList categories = new ArrayList();
					JSONObject theData = new JSONObject(result);
					url = theData.getJSONObject("info")
							.getJSONObject("fetch").getString("url");
					title = theData.getJSONObject("info")
							.getJSONObject("fetch").getString("title");
					description = theData.getJSONObject("info")
							.getJSONObject("fetch").getString("description");
					categories = ApiJsonParser.parseCategories(result);

					for (int i = 0; i < theData.getJSONObject("info")
							.getJSONObject("fetch").getJSONArray("images")
							.length(); i++) {

						images.add(theData.getJSONObject("info")
								.getJSONObject("fetch").getJSONArray("images")
								.getString(i));
					}

					Bundle b = new Bundle();
					b.putString("title", title);
					b.putString("description", description);
					b.putString("url", url);
					b.putSerializable("images", images);
					b.putSerializable("categories", categories);
					// The dialog's group id is passed on to the save screen unchanged.
					b.putInt("groupId", UrlFetchDialog.getGroupId(UrlFetchDialog.this));
					AppUtils.logDebug(title);
					Intent i = new Intent(activity,	Activity_Save.class);
					i.putExtras(b);
					// If the dialog was detached while the request ran, getActivity() gave null,
					// this call throws, and the catch shows the error.
					activity.startActivity(i);
					// Dismissed only after the save screen has been started.
					UrlFetchDialog.this.dismiss();
				} else {
					AppUtils.showToast(UrlFetchDialog.this
							.getActivity(),
							AppUtils.translate("Nothing to retrieve from this URL"));
				}
			} catch (Exception e) {
				  AppUtils.logException(e);
				AppUtils.showGenericError(UrlFetchDialog.this
						.getActivity());
			}
		}
		@Override
		protected Object doInBackground(Object[] params) {
			return requestInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
		}
		
		@Override
		protected void onPostExecute(Object result) {
			handleFetchResult((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			UrlFetchDialog.getFetchButton(UrlFetchDialog.this).setEnabled(false);
			UrlFetchDialog.getFetchButton(UrlFetchDialog.this).setPressed(true);
		}

	}
	
	

	/**
	 * Used by the inner task and the text watcher to reach the dialog's fetch button and group id.
	 */
	static Button getFetchButton(UrlFetchDialog b) {
		return b.fetchButton;
		}
	static int getGroupId(UrlFetchDialog b) {
		return b.groupId;
		}
}

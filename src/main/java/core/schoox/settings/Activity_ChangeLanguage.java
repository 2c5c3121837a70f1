/*
 * Lists the languages available for the user's academy and saves the one the user picks.
 * LoadLanguagesTask fetches the list from the language endpoint and passes it to
 * onLanguagesLoaded, which fills the adapter and reveals Save. Tapping a row marks it selected and
 * stores its code in selectedLanguageCode. Save starts SetLanguageTask, whose result goes to
 * onLanguageSaved: a null result restores the button, while a code resets the session and replaces
 * this screen with Activity_LoggingIn.
 */
package core.schoox.settings;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import core.schoox.login.Activity_LoggingIn;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;
import core.schoox.utils.SchooxActivity;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.settings.LanguageOption;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class displays a list of languages that a user can use in order for the
 * app to be translated.
 */
public class Activity_ChangeLanguage extends SchooxActivity
		 {

	private Application_Schoox app;

	private ListView listView;

	private ArrayList languages;
	private LanguageAdapter adapter;
	/**
	 * Starts as the app's current language code, so saving without tapping a row sends the
	 * language already in use.
	 */
	private String selectedLanguageCode = "";
	private Button saveButton;
	private ProgressBar progressBar;
	/**
	 * Same object as this; the inner listeners and tasks use it as the Context for errors and
	 * adapters.
	 */
	private Activity_ChangeLanguage activity;

	private View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The busy background signals that a request is under way; onLanguageSaved switches
			// back to the idle background only when saving fails.
			saveButton.setBackgroundResource(DrawableRes.save_button_busy);

			saveLanguage();

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(LayoutIds2.activity_change_language);
		setToolbarTitle(AppUtils.translate("Change Language"));
		listView = findViewById(ViewIds.language_list);
		saveButton = findViewById(ViewIds.save_button);
		saveButton.setTypeface(AppUtils.defaultTypeface);
		saveButton.setText(AppUtils.translate("Save"));
		saveButton.setOnClickListener(saveClickListener);
		// Kept hidden until the language list has loaded, so nothing can be saved before a list
		// exists.
		saveButton.setVisibility(View.INVISIBLE);
		progressBar = findViewById(ViewIds.progress_bar);
		app = (Application_Schoox) activity.getApplication();
		selectedLanguageCode = app.getLanguageCode(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {


				// Exactly one option stays selected: the tapped position is set and all others are
				// cleared.
				for (int i = 0; i < languages.size(); i++) {
					if (i == position) {
						((LanguageOption) languages.get(i)).setSelected(true);
						selectedLanguageCode = ((LanguageOption) languages
								.get(i)).getCode();
					} else {
						((LanguageOption) languages.get(i)).setSelected(false);
					}
				}
				adapter.notifyDataSetChanged();
			}

		});

		loadLanguages();

	}

	private void loadLanguages() {
		// The academy id in the query limits the list to that academy's languages.
		new LoadLanguagesTask()
				.execute(AppUtils.baseUrl
						+ "mobile/language.php?action=get_languages&acadId="
						+ app.getAcademy().getId());
	}

	private class LoadLanguagesTask extends AsyncTask<String, Void, ArrayList> {

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList doInBackground(String... urls) {
			if (!isCancelled()) {
				String response = HttpClient.INSTANCE.doGetRequest(urls[0], true);
				// The raw response is handed straight to the parser; a null result is treated as a
				// load failure in onLanguagesLoaded.
				return ApiJsonParser.parseLanguages(response);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList result) {
			onLanguagesLoaded(result);

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

	}
	private void onLanguagesLoaded(ArrayList languages){
		progressBar.setVisibility(View.GONE);

		// On failure the Save button stays invisible and no adapter is set, so the screen shows
		// only the error.
		if (languages == null) {
			AppUtils.showGenericError(activity);

		} else {
			this.languages = languages;
			saveButton.setVisibility(View.VISIBLE);
			adapter = new LanguageAdapter(activity, this.languages);
			listView.setAdapter(adapter);

		}
	}
	private void saveLanguage() {

		new SetLanguageTask()
				.execute(AppUtils.baseUrl
						+ "mobile/language.php?action=set_language&language_code="
						+ selectedLanguageCode);
	}

	private class SetLanguageTask extends AsyncTask<String, Void, String> {

		String languageCode = null;

		@Override
		protected void onPreExecute() {

			// The click listener is removed before the request runs, so further taps are ignored
			// until onLanguageSaved puts it back after a failure.
			saveButton.setOnClickListener(null);
		}

		@Override
		protected String doInBackground(String... urls) {
			if (isCancelled())
				return null;
			String response = HttpClient.INSTANCE.doGetRequest(urls[0], true);
			try {
				JSONObject root = new JSONObject(response);

				// An "already selected language" error counts as success and returns the current
				// selection; any other error returns null.
				if (root.has("error")) {

					if (root.getString("error").equalsIgnoreCase(
							"already selected language")) {
						return selectedLanguageCode;
					}
					return null;
				}

				// On success the server's language_code is returned; any non-null value means the
				// change took effect.
				return root.getString("language_code");

			} catch (JSONException e) {
				AppUtils.logException(e);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected void onPostExecute(String result) {
			onLanguageSaved(result, languageCode);

		}
	}
	private void onLanguageSaved(String result, String languageCode){

		progressBar.setVisibility(View.GONE);

		// On failure the idle background and the click listener are restored, so the user can try
		// again.
		if (result == null) {
			AppUtils.showGenericError(activity);
			saveButton.setBackgroundResource(DrawableRes.save_button_idle);
			saveButton.setOnClickListener(saveClickListener);

		} else {

			// The session is reset before Activity_LoggingIn starts, and the bundle asks it to
			// skip quick login; this screen then finishes.
			app.resetSession();

			Intent intent = new Intent(getApplicationContext(),
					Activity_LoggingIn.class);
			Bundle b = new Bundle();
			b.putBoolean("light", true);
			b.putBoolean("skipQuickLogin", true);
			intent.putExtras(b);
			startActivity(intent);
			finish();

		}
	}

}

/*
 * Handles text shared into the app from another app, expecting a web link. onCreate checks for a
 * stored user id and the current academy's upload permission, and then shows the academy picker.
 * Once an academy is picked, text starting with "http" is sent to the server's fetchUrl action by
 * FetchUrlTask. Its JSON reply supplies the title, description, canonical URL, image URLs and
 * categories passed to Activity_Save, and this activity then closes. Other text shows "Invalid
 * URL" and closes the screen after 1.5 seconds.
 */
package core.schoox.content_library;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.catalog.Category;
import core.schoox.content_library.save.Activity_Save;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.HttpClient;
import core.schoox.utils.SchooxActivity;
import app.resources2.Academy;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.StringIds;
import app.resources2.ViewIds;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class Activity_ExternalShareUrl extends SchooxActivity implements AcademyListFragment.FragmentListener {
    private Application_Schoox app;
    private Intent i;
    private FrameLayout container;
    private ProgressBar progressBar;
    private TextView statusText;
    private ImageView previewImage;
    private Activity_ExternalShareUrl self;
    private Academy academy;
    String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (AppUtils.getSdkVersion() < Build.VERSION_CODES.O) {
            // Below API level O the orientation is left unspecified, not locked.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        super.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.setContentView(LayoutIds2.externalShare);
        this.i = this.getIntent();
        this.app = (Application_Schoox) this.getApplication();
        this.self = this;
        this.setTitle(this.getString(StringIds.shareTitle));
        this.getWindow().setBackgroundDrawableResource(DrawableRes.shareBackground);
        this.container = this.findViewById(ViewIds.fragmentContainer);
        this.container.setVisibility(View.GONE);
        this.statusText = this.findViewById(ViewIds.statusText);
        this.statusText.setTypeface(AppUtils.typeface);
        this.statusText.setVisibility(View.GONE);
        this.progressBar = this.findViewById(ViewIds.progressBar);
        this.progressBar.setVisibility(View.VISIBLE);
        this.previewImage = this.findViewById(ViewIds.statusImage);
        // An empty stored "userid" preference is treated as not logged in.
        String userId = AppUtils.getPreferences(this).getString("userid", "");
        if (userId.equals("")) {
            this.statusText.setText(this.getString(StringIds.notLoggedIn));
            this.previewImage.setImageResource(DrawableRes.notLoggedIn);
            this.setTitle("");
            this.statusText.setVisibility(View.VISIBLE);
            this.container.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
        } else {
            Academy acad = this.app.getAcademy();
            // A null academy still opens the picker, and registerFragment then gives it no
            // academies.
            if (acad == null || acad.getCanUpload()) {
                this.getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, AcademyListFragment.newInstance(false), "academies").commit();
                this.statusText.setVisibility(View.GONE);
                this.container.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);
            } else {
                this.setTitle("");
                this.statusText.setText(this.getString(StringIds.noUploadPermission));
                this.statusText.setVisibility(View.VISIBLE);
                this.previewImage.setImageResource(DrawableRes.noUploadPermission);
                this.container.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void registerFragment(AcademyListFragment fmt) {
        ArrayList academies = new ArrayList();
        Academy acad = this.app.getAcademy();
        // Same rule as the file-share screen: only the current academy, and only if it can upload.
        if (acad != null && acad.getCanUpload()) {
            academies.add(acad);
        }

        fmt.setItems(academies, new ArrayList());
    }

    @Override
    public void onSelectionChanged(int type, final ArrayList items) {
        if (type == 1) {
            this.academy = (Academy) items.get(0);
            this.container.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.VISIBLE);
            this.statusText.setVisibility(View.GONE);
            String sharedText = this.i.getStringExtra("android.intent.extra.TEXT");
            // Only a prefix test: http and https links pass, and so does any other text beginning
            // with those four letters.
            if (sharedText != null && (sharedText.startsWith("http"))) {
                this.fetchUrl(sharedText, (Academy) items.get(0));
                this.container.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.VISIBLE);
                this.statusText.setVisibility(View.GONE);
            } else {
                this.container.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.GONE);
                this.statusText.setVisibility(View.VISIBLE);
                this.statusText.setText(AppUtils.translate("Invalid URL"));
                // The message stays visible for 1500 ms, and then the activity finishes.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Activity_ExternalShareUrl.this.finish();
                    }
                }, 1500L);
            }

            // The title is cleared in both branches.
            this.setTitle("");
        }

    }

    /**
     * The shared URL is percent-encoded so that its own "?", "&" and "=" become %3F, %26 and %3D
     * and stay inside the single url parameter. An academy for which isNoId() is true is sent as
     * acadId=0.
     */
    private void fetchUrl(String url, Academy academy) {
        String loadurl = AppUtils.baseUrl + "mobile/library.php?action=" + "fetchUrl&url=";

        try {
            loadurl = loadurl + URLEncoder.encode(url, "UTF-8") + "&acadId=" + (academy.isNoId() ? 0 : academy.getId());
        } catch (UnsupportedEncodingException e) {
            // Fallback that appends the URL unencoded.
            loadurl = loadurl + url + "&acadId=" + (academy.isNoId() ? 0 : academy.getId());
        }

        new Activity_ExternalShareUrl.FetchUrlTask().execute(new String[]{loadurl});
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("currentAcademy", this.academy);
    }

    private class FetchUrlTask extends AsyncTask {

        private ArrayList categories;

        @Override
        protected Object doInBackground(Object[] params) {
            return requestUrl(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String) result);
        }

        protected String requestUrl(String... urls) {
            try {
                String response = HttpClient.INSTANCE.doGetRequest(urls[0], true);
                // A null body is passed on too, so what a null body does here depends on
                // parseCategories.
                this.categories = ApiJsonParser.parseCategories(response);
                AppUtils.log("RESPONSE:" + response);
                return response;
            } catch (NullPointerException e) {
                AppUtils.logException(e);
                return null;
            }
        }

        /**
         * Expects info.fetch to contain url, title, description and an images array; a missing key
         * or a malformed body throws and falls through to the catch, which logs it and shows the
         * error. Categories are parsed from the whole response, not from info.fetch.
         */
        protected void handleResponse(String response) {
            try {
                if (response != null) {
                    ArrayList<String> imagesUrls = new ArrayList<>();
                    ArrayList<Category> categories = new ArrayList<>();
                    JSONObject responseJSON = new JSONObject(response);
                    String url = responseJSON.getJSONObject("info").getJSONObject("fetch").getString("url");
                    String title = responseJSON.getJSONObject("info").getJSONObject("fetch").getString("title");
                    String description = responseJSON.getJSONObject("info").getJSONObject("fetch").getString("description");
                    categories = ApiJsonParser.parseCategories(response);
                    for (int i = 0; i < responseJSON.getJSONObject("info").getJSONObject("fetch").getJSONArray("images").length(); i++) {
                        imagesUrls.add(responseJSON.getJSONObject("info").getJSONObject("fetch").getJSONArray("images").getString(i));
                    }
                    Bundle extras = new Bundle();
                    extras.putString("title", title);
                    extras.putString("description", description);
                    extras.putString("url", url);
                    extras.putSerializable("images", imagesUrls);
                    extras.putSerializable("categories", categories);
                    AppUtils.log(title);
                    Intent saveIntent = new Intent(Activity_ExternalShareUrl.this.self, Activity_Save.class);
                    saveIntent.putExtras(extras);
                    // Activity_Save is started before this activity finishes, so the user lands on
                    // the save screen.
                    Activity_ExternalShareUrl.this.self.startActivity(saveIntent);
                    Activity_ExternalShareUrl.this.finish();
                } else {
                    // A null response shows the error, and this screen stays open.
                    AppUtils.showErrorMessage(Activity_ExternalShareUrl.this.self);
                }
            } catch (Exception e) {
                AppUtils.logException(e);
                AppUtils.showErrorMessage(Activity_ExternalShareUrl.this.self);
            }
        }
    }

}

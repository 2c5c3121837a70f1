/*
 * Hosts a lecture or web page in a WebView and adapts navigation, pausing and layout to the
 * lecture type passed in the launching intent. onCreate reads the extras or saved state,
 * configures the main WebView and loads the start URL with API headers plus a cookie header built
 * from shared preferences. PageClient routes later navigations: it adds that header for portal
 * URLs, sends other portal links to a Custom Tab and detects PDFs, while ChromeClient keeps a
 * stack of popup WebViews and handles fullscreen video. PDFs are fetched by PdfDownloadTask and
 * shown in a PDFView over the WebView. The back callback unwinds an open PDF, then popups, then
 * history. Lifecycle callbacks pause the page through mobilePause(), report time via SyncTask and
 * close the step with EndStepSyncTask.
 */
package core.schoox.players;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;
import com.github.barteksc.pdfviewer.PDFView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.activity.result.contract.ActivityResultContracts;
import org.apache.commons.lang3.RandomStringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import app.discussion2.DelayedProgress;
import app.discussion2.EndStepSyncTask;
import app.discussion2.LectureProgress;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.MenuRes;
import app.resources2.ViewIds;

/**
 * Implements DialogClickListener so that the "errorDialog" shown for denied library content can
 * close the screen once the user acknowledges it.
 */
public class WebsiteViewLollipop extends SchooxActivity implements AlertDialogFragment.DialogClickListener {
    /**
     * Registered enabled in onCreate. Before handing a press back to the dispatcher, each branch
     * calls setEnabled(false), so the dispatcher's onBackPressed reaches the next handler instead
     * of re-entering this one. The checks run in this order: visible PDF, popup stack,
     * scorm-engine, document, WebView history, then the default.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // Close an open PDF first
            if (pdfView != null && pdfView.getVisibility() == View.VISIBLE) {
                // Hides the PDF and shows the WebView again, undoing onPdfDownloaded. Clearing
                // pdfOpened lets shouldOverrideUrlLoading send portal links to a Custom Tab again.
                pdfOpened = false;
                pdfView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

                // Once disabled, the next system back press skips this callback.
                // shouldOverrideUrlLoading enables it again when another PDF link is followed.
                setEnabled(false);

                // Restore the SCORM state
                if (popupWebViews != null && lectureType != null && (lectureType.equals("scorm-engine") || lectureType.equals("scorm"))) {
                    getSupportActionBar().setDisplayShowHomeEnabled(false);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);

                    // With more than one popup, only the top one is detached and popped. With
                    // exactly one, the callback runs again; because the PDF is now hidden, that
                    // second call goes through the popup branch, which stops, removes and destroys
                    // it and sets the list back to null.
                    if (popupWebViews.size() > 1) {
                        container.removeView((View) popupWebViews.get(popupWebViews.size() - 1));
                        popupWebViews.remove(popupWebViews.size() - 1);
                    } else {
                        backCallback.handleOnBackPressed();
                    }

                    // UI for SCORM
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        toolbar.setVisibility(View.GONE);
                        backButton.setVisibility(View.VISIBLE);
                    } else {
                        toolbar.setVisibility(View.VISIBLE);
                        closeButton.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.VISIBLE);
                    }
                }

                // Returning here means a press that closes the PDF never also closes a popup or
                // navigates the page.
                return;
            }

            // 1. Handle popup windows
            if (popupWebViews != null) {
                AppUtils.logDebug("close pop up");

                WebView top = (WebView) popupWebViews.get(popupWebViews.size() - 1);
                top.stopLoading();
                container.removeView(top);
                popupWebViews.remove(popupWebViews.size() - 1);

                if (popupWebViews.isEmpty()) {
                    popupWebViews = null;
                    getSupportActionBar().setTitle(lectureTitle);
                }

                // The popup is destroyed only after it has been detached from the container and
                // removed from the stack.
                top.destroy();
            }
            // 2. SCORM Engine case
            else if (lectureType != null && lectureType.equals("scorm-engine")) {
                // For scorm-engine with no popup open, back leaves only while sessionFinished is
                // false. Once onCloseWindow has set it, presses are consumed and do nothing.
                if (!sessionFinished) {
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
            // 3. Document case
            else if (lectureType != null && lectureType.equals("document")) {
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();

            }
            // 4. WebView history navigation
            else if (webView != null && webView.canGoBack()) {
                webView.goBack();
            }

            // 5. Default fallback: let Android handle
            else {
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        }
    };
    private SharedPreferences prefs;
    private WebView webView;
    private String url;
    private RelativeLayout container;
    private int courseId;
    private int lectureId;
    /**
     * Latest request URL to the matched partner host, recorded for account type 23 in
     * shouldInterceptRequest. ChromeClient.onConsoleMessage reloads it.
     */
    private String lastGrantUrl;
    private String path;
    /**
     * Drives back handling, pausing, rotation layouts and the menu tint. On a fresh launch with
     * extras it defaults to the empty string, which the library-content checks in PageClient look
     * for.
     */
    private String lectureType;
    private Activity activity;
    private boolean wall;
    /**
     * True from onPreExecute of PdfDownloadTask until onPdfDownloaded.
     */
    private boolean downloading = false;
    /**
     * When true, onStart forces full screen brightness, as it does for image lectures.
     */
    private boolean fullBrightness = false;
    private boolean noAuth = false;
    private String gaLabel;
    private String lectureTitle;
    private RelativeLayout resumeOverlay;
    private TextView pausedText, resumeText;
    private LinearLayout pausedOverlay;
    /**
     * Window brightness read in onStart just before it is forced to full. Image lectures write it
     * back in onPause. It starts at 1 on a fresh launch.
     */
    private float brightness;
    private ProgressBar progressBar;
    private TextView statusText;
    private Button closeButton, backButton;
    /**
     * Set when a PDF link is followed and cleared when back closes the PDF. While set, portal
     * links are not diverted to a Custom Tab, SCORM layouts keep the up arrow on rotation, and
     * non-portal SCORM popup links load in the main WebView.
     */
    private boolean pdfOpened;
    /**
     * Set when ChromeClient.onCloseWindow closes a popup and cleared when the SCORM engine
     * postback URL is seen. While it is true, back on a scorm-engine lecture does nothing.
     */
    private boolean sessionFinished;
    /**
     * Start of the current attendance interval in milliseconds. reportLectureProgress consumes it
     * and resets it to 0; onCreate and onResumeClick start a new interval.
     */
    private long lastResumeTime;
    private Toolbar toolbar;
    /**
     * Stack of WebViews created for window.open requests, newest last. It is null rather than
     * empty when no popup is open, which the title logic and the routing in PageClient test for.
     */
    private ArrayList popupWebViews;
    private PDFView pdfView;
    /**
     * Last PDF URL seen by isPdfUrl. The download menu item shows only while it is non-empty.
     */
    private String pdfUrl;
    private ActivityResultLauncher activityResultLauncher;
    private CookieManager cookieManager;
    /**
     * True when the start URL contains "library". Only then do the 403 and 404 pages raise the
     * no-access dialog.
     */
    private boolean libraryLecture = false;
    private TextView loadingText;

    {
        // Registered in an instance initializer so the launcher exists before the activity starts,
        // as the Activity Result API requires. The result is delivered to onPdfPermissionResult.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), this::onPdfPermissionResult);
    }

    /**
     * Gives the main WebView and every popup the same settings, including the download listener
     * and fresh clients. As a result, links and downloads inside popups are routed the same way as
     * in the main view.
     */
    private void configureWebView(WebView w, boolean isPopup) {

        w.getSettings().setNeedInitialFocus(true);
        // With a wide viewport and overview mode, desktop-width pages load fitted to the screen
        // width.
        w.setInitialScale(100);
        w.getSettings().setUseWideViewPort(true);
        w.getSettings().setLoadWithOverviewMode(true);
        w.getSettings().setJavaScriptEnabled(true);
        w.getSettings().setDomStorageEnabled(true);
        w.getSettings().setAllowFileAccess(true);
        w.getSettings().setAllowContentAccess(true);
        w.setDownloadListener(this::onDownloadStart);

        try {
            // Multiple windows must be supported for window.open calls to reach
            // ChromeClient.onCreateWindow, which builds the popup stack.
            w.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            w.getSettings().setSupportMultipleWindows(true);
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        // The zoom setters are wrapped so that a missing method only gets logged and the rest of
        // setup still runs.
        try {
            w.getSettings().setSupportZoom(true);
            w.getSettings().setBuiltInZoomControls(true);
            w.getSettings().setDisplayZoomControls(false);
        } catch (NoSuchMethodError e) {
            AppUtils.logDebug(e.toString());
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        w.setWebChromeClient(new ChromeClient());
        w.setWebViewClient(new PageClient());

        // Pages served over HTTPS may not load HTTP subresources.
        w.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookie acceptance is a per-WebView setting, so each popup gets it too.
        CookieManager.getInstance().setAcceptThirdPartyCookies(w, true);

        try {
            // Media needs a user tap before it plays. The Error catch covers a setter that is
            // missing at runtime.
            w.getSettings().setMediaPlaybackRequiresUserGesture(true);
        } catch (Exception e) {
            AppUtils.logException(e);
        } catch (Error e) {
            AppUtils.logDebug(e.toString());
        }
    }

    private void downloadPdf() {
        // Gives each system download a random id such as PDF_download_a3Fz. AppUtils.downloadFile
        // performs the transfer; this path is separate from PdfDownloadTask, which fetches the
        // file for in-app viewing.
        String downloadId = "PDF_download_" + RandomStringUtils.randomAlphanumeric(4);
        AppUtils.downloadFile(Application_Schoox.getAppContext(), pdfUrl, downloadId, "pdf", false);
    }

    /**
     * Build cookie headers for webview requests
     */
    private HashMap buildCookieHeaders() {

        // Joins every entry in the app's shared preferences into one header value of name=value
        // pairs. For example, {A: x, B: y} becomes "A=x; B=y; " in map order. These are the auth
        // cookies that onPageFinished stores from collectCookies. Every stored value must be a
        // String, or the cast throws.
        String cookies = "";
        // Cookies stored by the app
        SharedPreferences pref = AppUtils.getSharedPrefs(activity);
        Map m = pref.getAll();

        if (m != null && m.size() > 0) {
            for (String key : (Set<String>) m.keySet()) {
                cookies += key + "=" + (String) m.get(key) + "; ";
            }
        }

        HashMap myMap = new HashMap();
        myMap.put("Cookie", cookies);

        return myMap;
    }

    /**
     * Returns TRUE if the passed url is a pdf, false if not
     */
    private boolean isPdfUrl(String url) {
        // A URL counts as a PDF only if it ends exactly in lowercase ".pdf", so "a.pdf?x=1" or
        // "a.PDF" do not match. URLs on the portal's login host are excluded.
        boolean isPdf = url.endsWith(".pdf") && !url.toLowerCase().startsWith("https://login.clientportal.example");
        AppUtils.logDebug("url:" + url + " ->" + isPdf);
        // Each call also updates pdfUrl and rebuilds the options menu, so the download item
        // follows the last URL checked. A non-PDF URL blanks pdfUrl only after one has been set.
        if (isPdf) {
            pdfUrl = url;
            invalidateOptionsMenu();
        } else if (pdfUrl != null) {
            pdfUrl = "";
            invalidateOptionsMenu();
        }
        return isPdf;
    }

    /**
     * implement file downloads
     */
    private void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // A download starts the in-app PDF fetch when either the URL or the Content-Disposition
        // names a .pdf; other downloads are not handled. The isPdfUrl call also records the URL
        // for the menu's download item.
        if (isPdfUrl(url) || contentDisposition.contains(".pdf")) {
            PdfDownloadTask downloadTask = new PdfDownloadTask();
            downloadTask.execute(url);
        }
    }

    /**
     * Downloads the pdf once the requested permission is granted
     */
    private void onPdfPermissionResult(Boolean isGranted) {
        if (isGranted) {
            downloadPdf();
        }
    }

    /**
     * Both on-screen SCORM buttons go through the back callback, so closing runs the same PDF,
     * popup and SCORM unwinding as the system back key.
     */
    private void onCloseClick(View view) {
        backCallback.handleOnBackPressed();
    }

    private void onBackClick(View view) {
        backCallback.handleOnBackPressed();
    }

    /**
     * Tells the page to resume and hides the overlay. It then starts a new attendance interval
     * that the next reportLectureProgress measures from, and resumes the WebView that onStop may
     * have paused.
     */
    private void onResumeClick(View view) {
        evaluateJs("mobileResume();", new JsCallback());
        setPausedOverlayVisible(false);
        lastResumeTime = System.currentTimeMillis();

        webView.onResume();
    }

    /**
     * Evaluates javascript in the main webview.
     */
    private void evaluateJs(String code, ValueCallback callback) {
        // The call runs asynchronously. The callback receives the script's result as a
        // JSON-encoded string on the UI thread.
        webView.evaluateJavascript(code, callback);
    }

    /**
     * Shows or hides the paused overlay.
     */
    private void setPausedOverlayVisible(boolean isVisible) {
        // Toggles the outer overlay. Its tap target is the inner pausedOverlay, which is wired to
        // onResumeClick in onCreate.
        resumeOverlay.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDialogClick(String id, boolean accepted, Serializable arg) {
        // Only an accepted "errorDialog" acts. It leaves the screen through the back dispatcher,
        // so backCallback runs first if it is still enabled.
        if (accepted)
            switch (id) {
                case "errorDialog":
                    getOnBackPressedDispatcher().onBackPressed();
                    break;
            }
    }

    /**
     * Collects the OAM auth cookies from the cookie manager
     */
    public HashMap collectCookies() {

        AppUtils.logDebug("GET COOKIES");

        HashMap result = new HashMap();
        // Concatenates the cookie strings for the portal's bare, login, www and m hosts, with and
        // without the https scheme, separated by ";". A host with no cookies contributes the text
        // "null", which the contains("=") test below skips.
        String cks = cookieManager.getCookie("clientportal.example") + ";" + cookieManager.getCookie("login.clientportal.example") + ";" + cookieManager.getCookie("www.clientportal.example") +
                ";" + cookieManager.getCookie("https://login.clientportal.example") + ";" + cookieManager.getCookie("https://www.clientportal.example") + ";" + cookieManager.getCookie("https://m.clientportal.example") + ";" + cookieManager.getCookie("m.clientportal.example");

        if (cks == null)
            return result;

        String cookies[] = cks.split(";");
        int i;

        for (i = 0; i < cookies.length; i++) {
            if (!cookies[i].contains("=")) continue;
            // Splitting at the first "=" keeps values that contain "=" intact; for example, "
            // OAMAuthn=ab=" yields key OAMAuthn and value ab=. Names match case-insensitively on
            // oamauth or oam_id, and a later duplicate name overwrites an earlier one.
            String cook[] = cookies[i].trim().split("=", 2);
            if (cook[0].toLowerCase().contains("oamauth") || cook[0].toLowerCase().contains("oam_id"))
                result.put(cook[0], cook[1]);
        }

        // PageClient.onPageFinished writes this map into the shared preferences that
        // buildCookieHeaders reads back.
        return result;
    }

    /**
     * Reports lecture progress to the server.
     */
    public void reportLectureProgress(boolean trackTimeOnly) {
        // Measures the time since lastResumeTime. For example, resumed at 1,700,000,000,000 ms and
        // reported 90,500 ms later gives startTime=1700000000 and progTime=90.5. With no interval
        // open (0), both startTime and progTime are 0.
        long startTime = lastResumeTime;
        long progressTime = System.currentTimeMillis() - lastResumeTime;
        if (lastResumeTime == 0)
            progressTime = 0;
        // Resetting to 0 makes a second report before the next resume send zero time instead of
        // counting the same interval twice.
        lastResumeTime = 0;
        String url = null;

        // The time-only action is used when onPause reports a scorm lecture. The full progress
        // action covers website, document and image lectures.
        if (trackTimeOnly) {
            url = "?action=set_lecture_time_only&lectureId=" + this.lectureId + "&courseId=" + this.courseId + "&startTime=" + (int) (startTime / 1000d) +
                    "&progTime=" + progressTime / 1000d;
        } else {
            String action = "set_lecture_progress";
            url = "?action=" + action + "&lectureId=" + this.lectureId + "&courseId=" + this.courseId + "&startTime=" + (int) (startTime / 1000d) +
                    "&progTime=" + progressTime / 1000d;
        }

        // The base URL and the query string travel as separate params and are joined in
        // SyncTask.syncLecture.
        new WebsiteViewLollipop.SyncTask().execute(AppUtils.baseUrl + "mobile/course_card.php", url);
    }

    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape SCORM: with a PDF open, the toolbar keeps its up arrow and the SCORM
            // buttons and title hide. Otherwise the toolbar hides and only the floating back
            // button remains.
            if (lectureType.equals("scorm-engine") || lectureType.equals("scorm")) {
                if (pdfOpened) {
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                    backButton.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);

                } else {
                    toolbar.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                }

            } else {

                // if orientation is landscape then completely hide the action bar
                toolbar.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // if orientation is portrait show the action bar
            toolbar.setVisibility(View.VISIBLE);
            // Portrait SCORM: a PDF keeps the up arrow and hides the close button and title.
            // Otherwise the close button and title return, and the back button and up arrow go
            // away.
            if (lectureType.equals("scorm-engine") || lectureType.equals("scorm")) {
                if (pdfOpened) {
                    closeButton.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);

                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                } else {
                    backButton.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.VISIBLE);

                    getSupportActionBar().setDisplayShowHomeEnabled(false);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        prefs = getSharedPreferences("schooxAuth", MODE_PRIVATE);
        setContentView(LayoutIds2.activity_website_view);
        // Setup back key

        getOnBackPressedDispatcher().addCallback(this, backCallback);

        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Get Extras
        Bundle extras = getIntent().getExtras();

        // Handle Extras
        if (savedInstanceState == null) {
            // On a fresh launch every value comes from the extras. lecture_type and sendGA default
            // to the empty string when absent.
            if (extras != null) {
                wall = extras.getBoolean("wall");
                url = extras.getString("url");
                lectureType = extras.getString("lecture_type", "");
                path = extras.getString("path");
                courseId = extras.getInt("course_id");
                lectureId = extras.getInt("lecture_id");
                gaLabel = extras.getString("sendGA", "");
                fullBrightness = extras.getBoolean("fullBrightness", false);
                lectureTitle = extras.getString("nolecture");
                noAuth = extras.getBoolean("noAuth", false);
            }
            // 1 is the assumed earlier brightness until onStart reads the real value.
            brightness = 1;
        } else {
            // After recreation the values come from onSaveInstanceState. noAuth is not saved
            // there, so it is read from the intent again.
            wall = savedInstanceState.getBoolean("wall");
            url = savedInstanceState.getString("url");
            lectureType = savedInstanceState.getString("lecture_type");
            path = savedInstanceState.getString("path");
            gaLabel = savedInstanceState.getString("sendGA");
            courseId = savedInstanceState.getInt("course_id");
            lectureId = savedInstanceState.getInt("lecture_id");
            lectureTitle = savedInstanceState.getString("nolecture");
            fullBrightness = savedInstanceState.getBoolean("makeItBright");
            brightness = savedInstanceState.getFloat("brightness", 1);

            if (extras != null)
                noAuth = extras.getBoolean("noAuth", false);
        }

        // Starts the first attendance interval at creation. The first pause measures from here.
        lastResumeTime = System.currentTimeMillis();

        toolbar = findViewById(ViewIds.toolbar);
        setupToolbar(lectureTitle);


        if (gaLabel != null) {
            AppUtils.logDebug("lecture_type is null");
            if (gaLabel.equals("content")) {
                AppUtils.logDebug("library playing");
            }
        }

        container = findViewById(ViewIds.container);
        progressBar = findViewById(ViewIds.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        closeButton = findViewById(ViewIds.close_button);
        backButton = findViewById(ViewIds.back_button);
        statusText = findViewById(ViewIds.title_text);

        // scorm-engine always gets the custom close and back controls; scorm gets them only when
        // an action bar exists. Both buttons run the back callback, and the close button is
        // labelled "Close & save".
        if (lectureType.equals("scorm-engine") || (lectureType.equals("scorm") && getSupportActionBar() != null)) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);

            closeButton.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(lectureTitle);
            closeButton.setText(AppUtils.translate("Close & save"));
            closeButton.setOnClickListener(this::onCloseClick);
            backButton.setOnClickListener(this::onBackClick);

        }

        pdfView = findViewById(ViewIds.pdf_view);
        webView = findViewById(ViewIds.web_view);
        cookieManager = CookieManager.getInstance();
        loadingText = findViewById(ViewIds.loading_text);
        loadingText.setVisibility(View.GONE);

        AppUtils.logDebug(url);
        configureWebView(webView, false);

        // For account type 6, a start URL on the matched external document host is sent only a
        // Referer header. Any other start URL gets the API's WebView headers plus the stored
        // cookie header, which replaces any Cookie entry already in that map.
        if (AppUtils.getAccountType(Application_Schoox.getAppContext()) == 6 && url.contains("bravais.com")) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Referer", "https://www.learnhub.example");
            webView.loadUrl(url, headers);
        } else {
            HashMap myMap = ApiService.getWebViewHeaders(activity, noAuth);
            myMap.putAll(buildCookieHeaders());
            webView.loadUrl(url, myMap);
        }

        libraryLecture = url.contains("library");

        resumeOverlay = findViewById(ViewIds.resume_overlay);
        pausedOverlay = findViewById(ViewIds.paused_overlay);
        pausedText = findViewById(ViewIds.paused_text);
        pausedText.setText(AppUtils.translate("The lecture was paused"));
        resumeText = findViewById(ViewIds.resume_text);
        resumeText.setText(AppUtils.translate("Tap to resume attendance"));
        // The tap target is the inner paused overlay. onResumeClick hides the outer resumeOverlay
        // that onPause shows.
        pausedOverlay.setOnClickListener(this::onResumeClick);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The download item's visibility depends on pdfUrl, and isPdfUrl calls
        // invalidateOptionsMenu so this method reruns whenever pdfUrl changes. scorm-engine
        // lectures tint the icon with their own color instead of the accent color.
        getMenuInflater().inflate(
                MenuRes.website_view, menu);
        int color = AppUtils.getAccentColor();
        if (lectureType.equals("scorm-engine")) {
            color = getColor(ColorRes.scorm_icon);
        }

        menu.findItem(ViewIds.download).setIcon(AppUtils.tintDrawable(Application_Schoox.getAppContext(), DrawableRes.ic_download, color)).setVisible(pdfUrl != null && !pdfUrl.isEmpty());
        return true;
    }

    @Override
    public void onDestroy() {
        AppUtils.logDebug("WebsiteViewLollipop: onDestroy");
        // Views are detached from the container before destruction. Popups are stopped and
        // destroyed first, then the main WebView.
        container.removeAllViews();
        if (popupWebViews != null) {
            for (Object p : popupWebViews) {
                ((WebView) p).stopLoading();
                ((WebView) p).destroy();
            }
            popupWebViews = null;
        }
        if (webView != null) {


            AppUtils.logDebug("Cleaning up webView");
            // The page is stopped, its timers paused and its cache cleared, then replaced by
            // about:blank before destroy. pauseTimers affects all WebViews in the process, and
            // onResume calls resumeTimers to restart them.
            webView.stopLoading();
            webView.pauseTimers();

            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
            AppUtils.logDebug("Done");
        }
        super.onDestroy();
        if (lectureType != null && lectureType.equals("scorm-engine")) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // When requestPermission returns true, the PDF downloads right away. The launcher it
        // receives delivers a later grant to onPdfPermissionResult, which then downloads.
        if (itemId == ViewIds.download) {
            if (PermissionHelper.requestPermission(this, activityResultLauncher, 1)) {
                downloadPdf();
                return true;
            }
            return true;
        } else if (itemId == android.R.id.home) {
            backCallback.handleOnBackPressed();
            return true;
        } else if (itemId == ViewIds.close_button) {
            backCallback.handleOnBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        AppUtils.logDebug("WebsiteViewLollipop: onPause");
        // Wall content keeps running on pause: no script, report or overlay.
        if (wall) {
            AppUtils.logDebug("wall");
        } else if (lectureType.equals("youtube") || lectureType.equals("vimeo")) {
            evaluateJs("mobilePause();", new JsCallback());
            setPausedOverlayVisible(true);
        } else if (lectureType.equals("website") || lectureType.equals("document")) {
            evaluateJs("mobilePause();", new JsCallback());
            reportLectureProgress(false);
            setPausedOverlayVisible(true);
        } else if (lectureType.equals("scorm")) {
            evaluateJs("mobilePause();", new JsCallback());
            reportLectureProgress(true);
            setPausedOverlayVisible(true);
        } else if (lectureType.equals("schooxvideo")) {

            // schooxvideo only pauses the page, with no overlay and no report.
            evaluateJs("mobilePause();", new JsCallback());
        } else if (lectureType.equals("limelight")) {
            // The script defines check() and calls mobilePause(). No overlay is shown for this
            // type, and the course id is passed to DelayedProgress once evaluation returns.
            evaluateJs("function check(){if(ajax_finished) return 'true'; setTimeout(check,1000);} mobilePause();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    DelayedProgress.setProgressDelayed(courseId);


                }
            });
        } else if (lectureType.equals("brightcove")) {
            // brightcove pauses and shows the overlay but reports nothing.
            evaluateJs("mobilePause();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String returnValue) {
                }
            });
            setPausedOverlayVisible(true);
        } else if (lectureType.equals("image")) {

            // Image lectures also restore the brightness that onStart saved before forcing full
            // brightness.
            evaluateJs("mobilePause();", new JsCallback());
            reportLectureProgress(false);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = brightness;
            getWindow().setAttributes(lp);
            setPausedOverlayVisible(true);

        } else if (lectureType.equals("scorm-engine")) {

            // scorm-engine lectures close as soon as the activity pauses.
            finish();


        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the WebView and its timers after onStop or onPause. The paused overlay stays
        // until the user taps it. webView is null after onDestroy.
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
        outState.putString("url", url);
        outState.putInt("lecture_id", lectureId);
        outState.putInt("course_id", courseId);
        outState.putString("lecture_type", lectureType);
        outState.putBoolean("wall", wall);
        outState.putString("nolecture", lectureTitle);
        outState.putString("sendGA", gaLabel);
        // Saving brightness lets a recreated activity still restore the value from before full
        // brightness was forced.
        outState.putFloat("brightness", brightness);
        outState.putBoolean("makeItBright", fullBrightness);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full brightness is forced on every start for image lectures or when fullBrightness is
        // set. The previous value, which may be -1 for the system default, is kept in brightness.
        if (lectureType.equals("image") || fullBrightness) {
            // Save current brightness and then go full bright...
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            brightness = lp.screenBrightness;
            lp.screenBrightness = 1.0f;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onStop() {
        AppUtils.logDebug("WebsiteViewLollipop: onStop");
        try {
            // While the progress bar is visible a load is in progress, and it is stopped;
            // otherwise the page is paused. A null view only gets logged.
            if (progressBar.getVisibility() == View.VISIBLE) {
                webView.stopLoading();
            } else {
                webView.onPause();
            }
        } catch (NullPointerException ex) {
            AppUtils.logException(ex);
        }

        super.onStop();

        // EndStepSyncTask runs on every stop once both ids are non-zero. getInt yields 0 when the
        // extras lacked them.
        if (lectureId != 0 && courseId != 0)
            new EndStepSyncTask(this, courseId, lectureId).execute();

    }

    /**
     * One instance is created per WebView by configureWebView, so the custom-view fields and the
     * sign-in flag belong to that WebView.
     */
    private class ChromeClient extends WebChromeClient {
        private View customView;
        private CustomViewCallback customViewCallback;
        private int savedUiVisibility;
        private int savedOrientation;
        /**
         * Set on first use, so the sign-in reload in onConsoleMessage happens at most once per
         * WebView.
         */
        boolean microsoftLoginHandled = false;

        @Override
        public android.graphics.Bitmap getDefaultVideoPoster() {
            // A blank 10x10 bitmap replaces the default poster shown before a video starts.
            return android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888);
        }

        @Override
        public void onCloseWindow(WebView window) {
            AppUtils.logDebug("on close window");
            super.onCloseWindow(window);

            // Removes the newest popup, whichever window asked to close. It then sets
            // sessionFinished, which blocks back for scorm-engine lectures.
            if (popupWebViews != null) {
                AppUtils.logDebug("close pop up auto");

                try {
                    WebView top = (WebView) popupWebViews.get(popupWebViews.size() - 1);
                    top.stopLoading();
                    container.removeView(top);
                    popupWebViews.remove(popupWebViews.size() - 1);
                    if (popupWebViews.isEmpty()) {
                        popupWebViews = null;
                        getSupportActionBar().setTitle(lectureTitle);
                    }
                    top.destroy();
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
                sessionFinished = true;
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // For account type 23, the first console message mentioning the external sign-in host
            // hides the main view and reloads lastGrantUrl. restoreWebView shows the view again
            // one second later.
            if (AppUtils.getAccountType(activity) == 23 && consoleMessage.message().contains("login.microsoftonline.com") && !microsoftLoginHandled) {
                microsoftLoginHandled = true;
                webView.setVisibility(View.GONE);
                webView.loadUrl(lastGrantUrl);
                new Handler().postDelayed(() -> restoreWebView(), 1000);
            }
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean is_dialog, boolean is_gesture, Message msg) {
            AppUtils.logDebug("on create window");

            // The list is created on the first popup. Each new WebView is configured like the main
            // one, stacked below the toolbar container and handed to the opener through
            // WebViewTransport. Returning true tells WebView that a window was created.
            if (popupWebViews == null) {
                popupWebViews = new ArrayList();
            }
            WebView newWebView = new WebView(WebsiteViewLollipop.this.activity);
            configureWebView(newWebView, true);
            popupWebViews.add(newWebView);

            RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            par.addRule(RelativeLayout.BELOW, ViewIds.toolbar_container);

            newWebView.setLayoutParams(par);
            newWebView.bringToFront();
            container.addView(newWebView);
            // Raises the progress bar so it stays above the newly added popup.
            progressBar.bringToFront();

            WebView.WebViewTransport transport = (WebView.WebViewTransport) msg.obj;

            transport.setWebView(newWebView);
            msg.sendToTarget();

            return true;
        }

        private void restoreWebView() {
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            // Remove the custom view
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
            // Undoes onShowCustomView: removes the view, restores the saved UI flags and
            // orientation, then tells WebView. The final request replaces the restored orientation
            // with SCREEN_ORIENTATION_USER.
            decorView.removeView(customView);
            customView = null;

            // Restore the original decor view
            getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);

            // Restore back to the original orientation
            setRequestedOrientation(savedOrientation);

            // Invoke the callback, and clean up state
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AppUtils.logDebug("js alert:" + message + " result:" + result.toString());
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            AppUtils.logDebug("WebsiteViewLollipop: onJsBeforeUnload");
            return super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            AppUtils.logDebug("WebsiteViewLollipop: onJsConfirm");
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            AppUtils.logDebug("WebsiteViewLollipop: onJsPrompt");
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Switches the bar to determinate so that page progress from 0 to 100 shows.
            progressBar.setIndeterminate(false);
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A show request while a custom view is already up hides the current one and ignores
            // the new one.
            if (customView != null) {
                onHideCustomView();
                return;
            }
            customView = view;
            // The UI flags and requested orientation are saved so onHideCustomView can restore
            // them.
            savedUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            savedOrientation = getRequestedOrientation();
            customViewCallback = callback;
            ((FrameLayout) getWindow().getDecorView()).addView(customView,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            // When the system bars come back, for example after a swipe clears the immersive
            // flags, the fullscreen layout and flags are applied again.
            customView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    applyFullscreenLayout();

                }
            });
        }

        /**
         * Stretches the custom view over the whole screen and re-applies the immersive flags.
         */
        void applyFullscreenLayout() {
            // Zeroes the margins and uses MATCH_PARENT so the custom view covers the whole decor
            // view.
            FrameLayout.LayoutParams par = (FrameLayout.LayoutParams) customView.getLayoutParams();
            par.bottomMargin = 0;
            par.topMargin = 0;
            par.leftMargin = 0;
            par.rightMargin = 0;
            par.height = ViewGroup.LayoutParams.MATCH_PARENT;
            par.width = ViewGroup.LayoutParams.MATCH_PARENT;


            customView.setLayoutParams(par);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    /**
     * Logs the value returned by mobilePause() and mobileResume(). The value is a JSON string, and
     * it is "null" when the script returns nothing.
     */
    private class JsCallback implements ValueCallback {
        @Override
        public void onReceiveValue(Object value) {
            logJsResponse((String) value);
        }

        public void logJsResponse(String s) {
            AppUtils.logDebug("js response received!" + s);
        }
    }

    /**
     * Routes navigations and page events for the main WebView and for every popup.
     */
    private class PageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each finished page stores the matched auth cookies in shared preferences.
            // buildCookieHeaders reads them for later requests and for the next start load.
            progressBar.setVisibility(View.GONE);

            HashMap theOne = collectCookies();

            if (theOne != null) {
                Set set = theOne.keySet();
                for (String key : (Set<String>) set) {
                    AppUtils.getSharedPrefs(activity).edit().putString(key, (String) theOne.get(key)).apply();
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);

            if (popupWebViews != null) {
                getSupportActionBar().setTitle(url);
            } else {
                getSupportActionBar().setTitle(lectureTitle);
            }

            // Library content opened from the wall with an empty lecture type: reaching a 403.php
            // page hides the view and shows a non-cancelable dialog whose OK leaves through
            // onDialogClick.
            if (libraryLecture) {
                if (lectureType.equals("")) {
                    if (wall && url.contains("403.php")) {
                        view.setVisibility(View.GONE);
                        DialogFragment f = new AlertDialogFragment.Builder().setRequestId("errorDialog").setData(null).setOkText(AppUtils.translate("OK")).setMessage(AppUtils.translate("You have no access to this content")).build();
                        f.show(getSupportFragmentManager(), "errorDialog");
                        f.setCancelable(false);
                    }
                }
            }


        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler hah, String host, String realm) {
            // A page that asks for HTTP authentication only gets a toast telling the user.
            AppUtils.logDebug("challenge accepted!!");
            AppUtils.showToast(activity, AppUtils.translate("This page requires authentication"));
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Any HTTP error hides the progress bar, including errors on subresources. The 404
            // dialog follows the same library, empty-type and wall conditions as the 403 case.
            progressBar.setVisibility(View.GONE);
            if (libraryLecture) {
                if (lectureType.equals("")) {
                    if (wall) {
                        if (request.getUrl().toString().contains("404.php")) {
                            view.setVisibility(View.GONE);
                            DialogFragment f = new AlertDialogFragment.Builder().setRequestId("errorDialog").setData("404").setOkText(AppUtils.translate("OK")).setMessage(AppUtils.translate("You have no access to this content")).build();
                            f.show(getSupportFragmentManager(), "errorDialog");
                            f.setCancelable(false);
                        }

                    }
                }
            }

        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {


            // For portal URLs, the stored cookie header is put into the request's header map
            // before default handling continues.
            if (request.getUrl().toString().contains("clientportal")) {

                HashMap myMap = buildCookieHeaders();
                request.getRequestHeaders().putAll(myMap);
            }

            // For account type 23, this remembers the latest request URL to the matched partner
            // host so that ChromeClient.onConsoleMessage can reload it.
            if (AppUtils.getAccountType(activity) == 23 && request.getUrl().toString().contains("partnerfirm")) {
                lastGrantUrl = request.getUrl().toString();
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            super.shouldOverrideUrlLoading(view, request);

            String url;
            AppUtils.logDebug("url:" + request.getUrl());
            if (request.getUrl().toString().startsWith("intent://")) {

                try {
                    Context context = view.getContext();
                    Intent intent = Intent.parseUri(request.getUrl().toString(), Intent.URI_INTENT_SCHEME);

                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        view.stopLoading();

                        PackageManager packageManager = context.getPackageManager();
                        ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (info != null) {
                            context.startActivity(intent);
                        } else {
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            view.loadUrl(fallbackUrl);
                        }

                        return true;
                    }
                } catch (URISyntaxException e) {
                    AppUtils.logException(e);
                }
            }
            // The SCORM engine posted back its results
            if (request.getUrl().toString().contains("scormEngine/postback.php")) {
                sessionFinished = false;
                finish();
                return false;
            }
            url = request.getUrl().toString();
            // Non-PDF portal links open in a Custom Tab while no PDF is open. isPdfUrl runs here
            // and again below, and each call updates pdfUrl.
            if (!isPdfUrl(url) && !pdfOpened && url.contains("clientportal.example")) {
                Uri uri = Uri.parse(url);
                new CustomTabsIntent.Builder().build().launchUrl(activity, uri);
                return true;
            }

            // Following a PDF link enables the back callback again, so back closes the viewer
            // first.
            if (isPdfUrl(url)) {
                pdfOpened = true;
                backCallback.setEnabled(true);
            }
            HashMap myMap = buildCookieHeaders();

            // With popups open, loads go into the newest popup rather than the view that asked.
            // Portal URLs get the cookie header and the matched external host gets a Referer.
            // Other URLs load there only for scorm lectures, and while a PDF is open they load in
            // the main WebView. For other lecture types, false lets the requesting view load them.
            if (popupWebViews != null) {

                getSupportActionBar().setTitle(request.getUrl().toString());

                AppUtils.logDebug("Load url in popup");

                if (url.contains("clientportal.example")) {
                    AppUtils.logDebug("SEND COOKIES");
                    AppUtils.logDebug("url popup:" + url);
                    WebView v = (WebView) popupWebViews.get(popupWebViews.size() - 1);
                    v.loadUrl(url, myMap);
                } else if (AppUtils.getAccountType(Application_Schoox.getAppContext()) == 6 && url.contains("bravais.com")) {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Referer", "https://www.learnhub.example");
                    WebView v = (WebView) popupWebViews.get(popupWebViews.size() - 1);
                    v.loadUrl(url, headers);


                } else {

                    AppUtils.logDebug("NOT SEND COOKIES");

                    if (lectureType != null && lectureType.equals("scorm")) {
                        if (pdfOpened) {
                            webView.loadUrl(url);
                            return true;
                        }
                        WebView v = (WebView) popupWebViews.get(popupWebViews.size() - 1);
                        v.loadUrl(url);
                    } else
                        return false;
                }
            } else {
                // Without popups, every URL is reloaded by hand with the header set chosen as
                // above, and true cancels the original navigation.
                AppUtils.logDebug("Load url in webview");
                if (url.contains("clientportal.example")) {
                    AppUtils.logDebug("SEND COOKIES");
                    view.loadUrl(url, myMap);
                } else if (AppUtils.getAccountType(Application_Schoox.getAppContext()) == 6 && url.contains("bravais.com")) {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Referer", "https://www.learnhub.example");
                    view.loadUrl(url, headers);
                } else {

                    AppUtils.logDebug("NOT SEND COOKIES");
                    view.loadUrl(url);
                }
                return true;
            }

            // The popup branches that issued their own load end here. Returning false lets WebView
            // continue the original navigation as well.
            return false;
        }
    }

    /**
     * Sends one progress report on a background thread. params[0] is the endpoint and params[1]
     * the query string.
     */
    private class SyncTask extends AsyncTask<String, Integer, LectureProgress> {
        @Override
        protected LectureProgress doInBackground(String... params) {
            return syncLecture(params);
        }

        protected LectureProgress syncLecture(String... param) {
            // "start-sync" is broadcast before the request. "end-sync" and "update-lecture",
            // carrying the parsed LectureProgress, are sent only on success; a null result shows
            // an error instead.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("start-sync"));
            try {
                String url = param[0] + param[1];
                AppUtils.logDebug(url);
                String result = ApiService.INSTANCE.doGetRequest(url, true);
                AppUtils.logDebug("RESPONSE:" + result);
                // Only a NullPointerException is caught. Its null return reaches onSyncComplete as
                // a failure.
                return LectureProgress.parse(result);
            } catch (NullPointerException ex) {
                AppUtils.logException(ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(LectureProgress result) {
            onSyncComplete(result);
        }

        protected void onSyncComplete(LectureProgress result) {
            if (result == null) {
                AppUtils.showError(activity);
            } else {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("end-sync"));
                Intent in = new Intent("update-lecture");
                in.putExtra("progressObject", result);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(in);
            }
        }
    }

    /**
     * Fetches a PDF into app-specific external storage on a worker thread and posts size updates
     * to loadingText on the main thread. onPostExecute then shows the file in pdfView over the
     * WebView.
     */
    private class PdfDownloadTask extends AsyncTask<String, Integer, String> {

        private int downloadedKb = 0;
        private int previousKb = 0;
        private String downloadUrl;

        @Override
        protected String doInBackground(String... sUrl) {
            return downloadFile(sUrl);
        }

        protected String downloadFile(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            String fileName = null;
            try {
                downloadUrl = sUrl[0];

                URL url = new URL(downloadUrl);
                // The connection is wrapped by Firebase Performance Monitoring before headers are
                // set.
                HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                HashMap c = WebsiteViewLollipop.this.buildCookieHeaders();

                String host = url.getHost();
                // Stored cookies are sent only to the portal host or its subdomains. For example,
                // m.<portal host> matches, but a host that merely contains the name does not.
                if (host.equals("clientportal.example") || host.endsWith(".clientportal.example")) {
                    for (String key : (Set<String>) c.keySet()) {
                        connection.setRequestProperty(key, (String) c.get(key));
                    }
                }

                connection.connect();

                // this will be useful so that you can show a tipical 0-100% progress bar
                int contentLength = connection.getContentLength();


                // The name is PDF_ plus a seeded random int modulo 1000 under
                // getExternalFilesDir(null). Java's % keeps the sign, so names range from
                // PDF_-999.pdf to PDF_999.pdf.
                fileName = WebsiteViewLollipop.this.getExternalFilesDir(null) + "/PDF_" + (new Random(System.currentTimeMillis()).nextInt() % 1000) + ".pdf";

                File f = new File(fileName);


                output = new FileOutputStream(f);

                input = connection.getInputStream();
                byte data[] = new byte[1024];
                downloadedKb = 0;
                previousKb = 0;

                int count;

                final Handler handler = new Handler(getMainLooper());
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);

                    // previousKb keeps the old count. Each read adds count/1024 whole KB, so a
                    // full 1024-byte read adds 1 and a shorter read adds 0.
                    downloadedKb = (previousKb = downloadedKb) + (count / 1024);
                    // One UI update is posted per read. The runnable reads downloadedKb when it
                    // runs, so it shows the latest count rather than the count at posting time.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The progress text appears only after more than 100 KB.
                            if (downloadedKb > 100) {
                                loadingText.setVisibility(View.VISIBLE);
                            }

                            // The total comes from Content-Length: 3,500,000 bytes gives 3417 KB,
                            // shown as " / 3.34 MB". At 2 KB or less, or with an unknown length of
                            // -1, no total is shown.
                            int totalKb = contentLength / 1024;

                            String msg = "";
                            if (totalKb > 1024)
                                msg = " / " + String.format("%.2f", (totalKb / 1024d)) + " MB";
                            else if (totalKb > 2)
                                msg = " / " + totalKb + " KB";

                            // Below 1024 KB the count is shown in KB, for example "512 KB". From
                            // 1024 KB it is shown in MB with two decimals, so 1536 KB becomes
                            // "1.50 MB".
                            if (downloadedKb < 1024) {

                                loadingText.setText("Loading file...\n" + downloadedKb + " KB " + msg);
                            } else {

                                loadingText.setText("Loading file...\n" + String.format("%.2f", (downloadedKb / 1024d)) + " MB " + msg);
                            }
                        }
                    });


                }

                AppUtils.logDebug("Total downloaded:" + downloadedKb + "KB");
                output.close();
                input.close();
                return fileName;
            } catch (Exception e) {


                // On any failure, each stream is closed on its own and null is returned.
                // onPdfDownloaded shows null as a failure message over the WebView.
                if (output != null)
                    try {
                        output.close();
                    } catch (Exception ex) {
                        AppUtils.logException(ex);
                    }
                if (input != null)
                    try {
                        input.close();
                    } catch (Exception ex) {
                        AppUtils.logException(ex);
                    }

                AppUtils.logException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            onPdfDownloaded(result);
        }

        protected void onPdfDownloaded(String result) {
            super.onPostExecute(result);
            // A file path shows the PDF over the WebView with the toolbar and up arrow, hiding the
            // SCORM controls. A null result keeps the WebView and shows the failure text.
            downloading = false;
            loadingText.setVisibility(View.GONE);
            if (result != null) {

                AppUtils.logDebug("PDF downloaded and ready to display");

                File pdfFile = new File(result);
                pdfView.setVisibility(View.VISIBLE);
                pdfView.bringToFront();
                webView.setVisibility(View.GONE);


                // The viewer scrolls vertically, supports double-tap zoom, puts 10 units of
                // spacing between pages and opens at page 0.
                pdfView.fromFile(pdfFile)
                        .enableSwipe(true)
                        .swipeHorizontal(false)
                        .enableDoubletap(true)
                        .defaultPage(0)
                        .onLoad(pagesCount -> logTotalPages(pagesCount))
                        .onPageChange((page, pagesCount) -> logPageChange(page, pagesCount)).onError(t -> logError(t))
                        .onPageError((page, t) -> logPageError(page, t)).enableAnnotationRendering(false).password(null).scrollHandle(null).enableAntialiasing(true).spacing(10).load();

                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                toolbar.setVisibility(View.VISIBLE);

                backButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);

            } else {
                AppUtils.logDebug("Download failed. Please try again");
                loadingText.setText(AppUtils.translate("Download failed. Please try again"));
                loadingText.setVisibility(View.VISIBLE);
                pdfView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared again in onPdfDownloaded, whichever way the download ends.
            downloading = true;
            AppUtils.logDebug("Download STARTED!");
            AppUtils.showToast(WebsiteViewLollipop.this, AppUtils.translate("File is loading…"));

        }

        private void logError(Throwable t) {
        }

        private void logPageError(int page, Throwable t) {
        }

        private void logTotalPages(int pagesCount) {
            AppUtils.logDebug("Total pages:" + pagesCount);
        }

        private void logPageChange(int page, int pagesCount) {
            AppUtils.logDebug("Page change:" + page + "/" + pagesCount);
        }
    }
}

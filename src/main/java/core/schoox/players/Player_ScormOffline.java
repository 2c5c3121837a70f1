/*
 * Plays a SCORM package stored on the device inside a WebView and records the learner's result.
 * onCreate reads the lecture's ids and folder from the intent or the saved state. When the device
 * is online and an expiration marker file exists, it first refreshes the player configuration,
 * then loads the package's launch page. Once the page reaches offline-results.html, the runtime
 * XML held in the page's localStorage is either queued in the offline sync store or posted to the
 * server, after which lecture progress is uploaded, broadcast locally and the activity finishes.
 * PDF downloads from popup windows are shown in a PDFView over the WebView, and the back callback,
 * toolbar buttons and orientation changes all keep the toolbar and buttons matched to whichever
 * view is visible.
 */
package core.schoox.players;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import app.data.local.CourseProgress;
import app.data.local.ExamDataSource;
import app.data.local.LectureItem;
import app.data.local.LectureSync;
import app.data.local.OfflineSyncManager;

import app.discussion2.LectureProgress;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.db.offline.Database_Offline;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import com.github.barteksc.pdfviewer.PDFView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import player.PlayerViewModel;

public class Player_ScormOffline extends SchooxActivity {

    private Button           closeButton;
    private Button           exitButton;
    private ProgressBar      progressBar;
    private WebView          webView;
    private Toolbar          toolbar;
    private TextView         titleView;
    /**
     * registrationId, noLecture, fileUrl, lectureId, courseId and openFromDownloads are the launch
     * values; onSaveInstanceState writes them and onCreate restores them, while every other field
     * is rebuilt on creation.
     */
    private String           registrationId;
    private String           noLecture;
    /**
     * Last PDF link seen by checkPdfUrl; once a non-PDF URL follows a PDF one it becomes an empty
     * string rather than null, and each change invalidates the options menu.
     */
    private String           pdfUrl;
    private String           fileUrl;
    private String           playerUrl;
    /**
     * Folder holding configuration.js and the expiration marker file; it ends with a slash, so
     * file names are appended to it directly.
     */
    private String           baseUrl;
    /**
     * True while the PDFView covers the WebView; onConfigurationChanged reads it to choose toolbar
     * and button visibility.
     */
    private boolean          pdfShown;
    private long             lectureId;
    private long             courseId;
    /**
     * When true, results are queued locally even if the device is online, instead of being posted
     * to the server.
     */
    private boolean          openFromDownloads;
    private PDFView          pdfView;
    private PlayerViewModel  viewModel;
    /**
     * Offline DAO, used by ProgressSyncTask on its background thread.
     */
    private ExamDataSource   scormDao;

    /**
     * Single back path for the screen: the close button, the exit button, home/up and the system
     * back all call handleOnBackPressed, so every way out behaves the same.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {

        // Handles the page's answer to TriggerReturnToLMS: a value that AppUtils.getValidResponse
        // accepts closes the activity at once, and anything else falls back to the legacy trigger.
        private void onTriggerResult(final String triggerReturnResult) {
            AppUtils.logMessage("TriggerReturnToLMS: " + triggerReturnResult);
            final String response = AppUtils.getValidResponse(triggerReturnResult);
            if (response != null) {
                finish();
            } else {
                triggerLegacyReturnToLms();
            }
        }

        @Override
        public void handleOnBackPressed() {
            // If there is no WebView, for example because the configuration refresh failed before
            // setupWebView ran, there is no page to ask, so the activity just closes.
            if (webView == null) {
                finish();
                return;
            }
            // With a PDF on screen, back only closes the PDF and brings the SCORM page back
            // instead of leaving.
            if (pdfView != null && pdfView.getVisibility() == View.VISIBLE) {
                pdfShown = false;
                pdfView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                this.setEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                // Removes the WebView's last child, which is the popup window that onCreateWindow
                // added and whose download opened the PDF.
                webView.removeView(webView.getChildAt(webView.getChildCount() - 1));
                // Restores the non-PDF layout that onConfigurationChanged also uses: landscape
                // hides the toolbar and shows the exit button, while portrait shows the toolbar,
                // close button and title.
                if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                    toolbar.setVisibility(View.GONE);
                    exitButton.setVisibility(View.VISIBLE);
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                }
            } else {
                // Asks the SCORM player to return to the LMS; the result string arrives later in
                // onTriggerResult.
                webView.evaluateJavascript("window.Control.TriggerReturnToLMS()", this::onTriggerResult);
            }
        }
    };

    private boolean checkPdfUrl(String url) {
        boolean isPdf = url.endsWith(".pdf") && !url.toLowerCase().startsWith("https://login.client.example");
        AppUtils.logMessage("url:" + url + " ->" + isPdf);
        if (isPdf) {
            pdfUrl = url;
            invalidateOptionsMenu();
        } else if (pdfUrl != null) {
            pdfUrl = "";
            invalidateOptionsMenu();
        }
        return isPdf;
    }

    private void onCloseButtonClick(View v) {
        onBackPressedCallback.handleOnBackPressed();
    }

    private void onExitButtonClick(View v) {
        onBackPressedCallback.handleOnBackPressed();
    }

    /**
     * Configures the main WebView for the local package and loads the launch page; onCreate calls
     * it directly, or the configuration refresh calls it after success. LOAD_CACHE_ONLY keeps the
     * WebView on cached resources instead of the network, and the file-access flags let pages
     * loaded from file URLs read other files in the package while universal access stays off.
     */
    private void setupWebView() {
        webView = findViewById(ViewIds.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setDomStorageEnabled(true);
        // Multiple-window support, together with onCreateWindow below, lets the package open
        // popups, which become child views of the main WebView.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setWebChromeClient(new WebChromeClient() {

            // Shows a download in the PDFView when checkPdfUrl accepts its URL or its
            // Content-Disposition mentions ".pdf"; any other download is ignored.
            private void handleDownload(
                    final String url, String userAgent, String contentDisposition, String mimetype, long contentLength
            ) {
                try {
                    if (checkPdfUrl(url) || contentDisposition.contains(".pdf")) {
                        pdfShown = true;
                        onBackPressedCallback.setEnabled(true);
                        final File file = new File(url.replace("file://", ""));
                        pdfView.setVisibility(View.VISIBLE);
                        pdfView.bringToFront();
                        webView.setVisibility(View.GONE);
                        pdfView.fromFile(file)
                               .enableSwipe(true)
                               .swipeHorizontal(false)
                               .enableDoubletap(true)
                               .defaultPage(0)
                               .onLoad(pages -> AppUtils.logMessage("Total pages:" + pages))
                               .onPageChange((page, pageCount) -> AppUtils.logMessage("Page change:" + page + "/" + pageCount))
                               .onError(e -> AppUtils.showError(Player_ScormOffline.this))
                               .onPageError((page, t) -> {})
                               .enableAnnotationRendering(false)
                               .password(null)
                               .scrollHandle(null)
                               .enableAntialiasing(true)
                               .spacing(10)
                               .load();
                        // PDF mode shows the toolbar with an up arrow and hides the other
                        // controls; the back handler undoes this, and onConfigurationChanged keeps
                        // it while pdfShown is true.
                        getSupportActionBar().setDisplayShowHomeEnabled(true);
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        toolbar.setVisibility(View.VISIBLE);
                        exitButton.setVisibility(View.GONE);
                        closeButton.setVisibility(View.GONE);
                        titleView.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    AppUtils.logException(ex);
                    onBackPressedCallback.handleOnBackPressed();
                }
            }

            // Opens popup windows as child WebViews stacked inside the main WebView instead of new
            // screens. The popup reuses this chrome client, so its own popups nest the same way,
            // and its downloads go through handleDownload. The new view has to be handed back
            // through the WebViewTransport in resultMsg and the message sent; otherwise the page's
            // window request gets no window.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView newWebView = new WebView(Player_ScormOffline.this);
                newWebView.getSettings().setJavaScriptEnabled(true);
                newWebView.getSettings().setAllowFileAccess(true);
                newWebView.setDownloadListener((
                        String url, String userAgent, String contentDisposition, String mimetype, long contentLength) -> {
                    handleDownload(url, userAgent, contentDisposition, mimetype, contentLength);
                });
                newWebView.setWebChromeClient(this);
                newWebView.setWebViewClient(new WebViewClient());
                newWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // These RelativeLayout params replace the LinearLayout params set just above, and
                // the rule positions the popup relative to the toolbar container.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(3, ViewIds.toolbarContainer);
                newWebView.setLayoutParams(params);
                webView.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The first progress event turns the bar from indeterminate, which
                // fetchConfiguration may have set, into a percentage bar.
                progressBar.setIndeterminate(false);
                progressBar.setProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                AppUtils.logMessage("SCORM: onPageFinished url is = " + url);
                // Reaching the results page is the signal that the attempt ended. The player
                // configuration in localStorage is only logged, while the runtime XML is what gets
                // saved.
                if (url.contains("offline-results.html")) {
                    view.evaluateJavascript("window.localStorage.configurationJs", new ValueCallback() {
                        public void handleValue(final String value) {
                            AppUtils.logMessage("PlayerConfig: " + value);
                        }

                        @Override
                        public void onReceiveValue(Object o) {
                            handleValue((String)o);
                        }
                    });
                    view.evaluateJavascript("window.localStorage.runtimeXml", new ValueCallback() {

                        public void handleValue(final String value) {
                            AppUtils.logMessage("RuntimeXml: " + value);
                            // If getValidResponse rejects the value, there is no result to save,
                            // so the activity simply closes.
                            final String response = AppUtils.getValidResponse(value);
                            if (response != null) {
                                progressBar.setIndeterminate(false);
                                // Offline, or online but opened from downloads, queues the result
                                // locally; otherwise it is posted, and the post itself falls back
                                // to the local queue on most failures.
                                if (!AppUtils.isOnline()) {
                                    saveLocalResult(lectureId, courseId, 1, "scorm", registrationId, value);
                                } else {
                                    if (openFromDownloads) {
                                        saveLocalResult(lectureId, courseId, 1, "scorm", registrationId, value);
                                    } else {
                                        postScormResults(registrationId, value);
                                    }
                                }
                            } else {
                                finish();
                            }
                        }

                        @Override
                        public void onReceiveValue(Object o) {
                            handleValue((String)o);
                        }
                    });
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                AppUtils.logMessage("SCORM: onPageStarted url is = " + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only logs the error and hides the progress bar; the page is left as it is.
                AppUtils.logMessage("SCORM: launch error" + failingUrl + " :: " + description);
                super.onReceivedError(view, errorCode, description, failingUrl);
                progressBar.setVisibility(View.GONE);
            }
        });
        // Loads the launch page built in onCreate from fileUrl.
        webView.loadUrl("file:///" + playerUrl);
    }

    /**
     * Downloads a fresh configuration.js into the course folder before the player starts; onCreate
     * calls it only when online and the marker file exists. On success the marker is deleted, so
     * the next online launch skips the download, and only then is the WebView set up. On an error
     * or a null response the WebView is never created, so back just closes the screen.
     */
    private void fetchConfiguration(String baseUrl) {
        new ConfigDownloadTask(new ApiService.ApiTaskListener() {
            @Override
            public void onError(String errorMessage) {
                progressBar.setVisibility(View.GONE);
                AppUtils.showError(Player_ScormOffline.this);
            }

            @Override
            public void onStart() {
                progressBar.setIndeterminate(true);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                if (response != null) {
                    try {
                        // Uses the activity's baseUrl field, which holds the same folder as the
                        // parameter.
                        String expiration = Player_ScormOffline.this.baseUrl + "schooxExpiration.txt";
                        File file = new File(expiration);
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception ex) {
                        AppUtils.logException(ex);
                    }
                    setupWebView();
                } else {
                    AppUtils.showError(Player_ScormOffline.this);
                }
            }
        }, baseUrl).execute();
    }

    /**
     * Uploads the runtime XML. When the reply arrives offline, the result is queued locally. An
     * online error with a message is also queued locally, while an online error with a null
     * message shows an error and closes without saving. A non-null success syncs progress and then
     * calls saveLectureProgress, and every one of these paths ends by finishing the activity.
     */
    private void postScormResults(final String registrationId, final String results) {
        new ResultsUploadTask(new ApiService.ApiTaskListener() {
            @Override
            public void onError(String errorMessage) {
                // Connectivity is checked again when the reply arrives, because the device may
                // have gone offline during the upload.
                if (!AppUtils.isOnline()) {
                    saveLocalResult(lectureId, courseId, 1, "scorm", registrationId, results);
                } else {
                    if (errorMessage == null) {
                        AppUtils.showError(Player_ScormOffline.this);
                        finish();
                    } else {
                        saveLocalResult(lectureId, courseId, 1, "scorm", registrationId, results);
                    }
                }
            }

            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (!AppUtils.isOnline()) {
                    saveLocalResult(lectureId, courseId, 1, "scorm", registrationId, results);
                } else {
                    if (response == null) {
                        AppUtils.showError(Player_ScormOffline.this);
                        finish();
                    } else {
                        try {
                            // The progress object in the reply is optional; when present,
                            // ProgressSyncTask applies it to the local database, and a parse error
                            // is only logged so the flow still continues.
                            if (response.has("progress")) {
                                JSONObject progress = response.getJSONObject("progress");
                                LectureProgress lectureProgress = LectureProgress.fromJson(progress);
                                if (lectureProgress != null) {
                                    new ProgressSyncTask(lectureProgress).execute();
                                }
                            }
                        } catch (Exception ex) {
                            AppUtils.logException(ex);
                        }
                        // Counts one view of type "scorm" for this lecture; that call also closes
                        // the activity.
                        saveLectureProgress(lectureId, courseId, 1, "scorm");
                    }
                }
            }
        }, results).execute();
    }

    /**
     * Posts the view count to the batch progress endpoint. On success it broadcasts the resulting
     * progress as "update-lecture" with the extra "progressObject" and then finishes, even if
     * parsing failed. On error it shows a message and finishes.
     */
    private void saveLectureProgress(long lectureId, long courseId, long additionalViewCount, String type) {
        new ProgressUploadTask(new ApiService.ApiTaskListener() {
            @Override
            public void onError(String errorMessage) {
                AppUtils.showError(Player_ScormOffline.this);
                finish();
            }

            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Creating the marker file makes the next online launch refresh
                    // configuration.js in onCreate.
                    String expiration = baseUrl + "schooxExpiration.txt";
                    File file = new File(expiration);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    List<LectureProgress> progressList = new ArrayList<>();
                    CourseProgress courseProgress = null;
                    JSONObject cp = response.optJSONObject("courseProgress");
                    if (cp != null) {
                        courseProgress = CourseProgress.fromJson(cp);
                    }
                    JSONArray list = response.optJSONArray("lectureProgress");
                    if (list != null) {
                        for (int i = 0; i < list.length(); i++) {
                            progressList.add(LectureProgress.fromJson(list.getJSONObject(i)));
                        }
                    }
                    // The first entry of the server's list is used and synced locally. When the
                    // list is empty, a new progress object carries only the course and lecture
                    // ids, flagged with reloadCourseCard.
                    LectureProgress lectureProgress = new LectureProgress();
                    if (!progressList.isEmpty()) {
                        lectureProgress = progressList.get(0);
                        new ProgressSyncTask(lectureProgress).execute();
                    } else {
                        lectureProgress.setCourseId((int)courseId);
                        lectureProgress.setLectureId((int)lectureId);
                        lectureProgress.setReloadCourseCard(true);
                    }
                    // Course-level progress and total time are copied onto whichever object is
                    // broadcast, with the progress cast to int.
                    if (courseProgress != null) {
                        lectureProgress.setCourseProgress((int)courseProgress.progress);
                        lectureProgress.setCourseTotalTime(courseProgress.totalTime);
                    }
                    Intent intent = new Intent("update-lecture");
                    intent.putExtra("progressObject", lectureProgress);
                    LocalBroadcastManager.getInstance(Player_ScormOffline.this).sendBroadcast(intent);
                } catch (Exception ex) {
                    AppUtils.logException(ex);
                    AppUtils.showError(Player_ScormOffline.this);
                }
                finish();
            }
        }, lectureId, courseId, additionalViewCount, type).execute();
    }

    /**
     * Fallback when TriggerReturnToLMS returns nothing usable: if the legacy call also gives no
     * valid value, the activity closes; otherwise it stays open.
     */
    private void triggerLegacyReturnToLms() {
        webView.evaluateJavascript("window.Control.TriggerLegacyReturnToLMS()", new ValueCallback() {
            public void handleValue(final String value) {
                AppUtils.logMessage("TriggerLegacyReturnToLMS: " + value);
                String response = AppUtils.getValidResponse(value);
                if (response == null) {
                    finish();
                }
            }

            @Override
            public void onReceiveValue(Object o) {
                handleValue((String)o);
            }
        });
    }

    /**
     * Queues the attempt in OfflineSyncManager for later upload and closes the activity. The
     * last-attempt time is the current time in milliseconds. The view count adds
     * additionalViewCount to the fresh record's starting count, so with the 1 that every caller
     * passes, the record holds one view more than its default.
     */
    private void saveLocalResult(long lectureId, long courseId, long additionalViewCount, final String type, final String registrationId, final String results) {
        LectureSync lectureSync = new LectureSync();
        lectureSync.setLectureId(lectureId);
        lectureSync.setCourseId(courseId);
        lectureSync.setUserId(AppUtils.getCurrentUserId());
        lectureSync.setAdditionalViewCount(lectureSync.getAdditionalViewCount() + additionalViewCount);
        lectureSync.setLastAttempt(System.currentTimeMillis());
        lectureSync.setType(type);
        lectureSync.setExtraData(results);
        lectureSync.setRegistrationId(registrationId);
        lectureSync.setScormSynced(0);
        OfflineSyncManager.getInstance().saveLecture(lectureSync);
        finish();
    }

    /**
     * Keeps the toolbar and buttons in step when the orientation changes without the activity
     * being recreated, following the same rules as the back handler's restore and handleDownload's
     * PDF layout. In landscape without a PDF, the exit button replaces the toolbar. Portrait
     * brings back the close button and title unless a PDF is shown, in which case the up arrow is
     * the way back.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            if (pdfShown) {
                toolbar.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                toolbar.setVisibility(View.GONE);
                exitButton.setVisibility(View.VISIBLE);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            toolbar.setVisibility(View.VISIBLE);
            if (pdfShown) {
                closeButton.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                exitButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.playerScormOffline);
        viewModel = new ViewModelProvider(this).get(PlayerViewModel.class);
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        scormDao = Database_Offline.getInstance(Application_Schoox.getInstance()).getOfflineDao();
        // On first launch all six values come from the intent extras, which must be present; after
        // recreation they come from the bundle that onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            registrationId = getIntent().getExtras().getString("registrationId");
            noLecture = getIntent().getExtras().getString("nolecture");
            fileUrl = getIntent().getExtras().getString("fileUrl");
            lectureId = getIntent().getExtras().getLong("lectureId");
            courseId = getIntent().getExtras().getLong("courseId");
            openFromDownloads = getIntent().getExtras().getBoolean("openFromDownloads");
        } else {
            registrationId = savedInstanceState.getString("registrationId");
            noLecture = savedInstanceState.getString("nolecture");
            fileUrl = savedInstanceState.getString("fileUrl");
            lectureId = savedInstanceState.getLong("lectureId");
            courseId = savedInstanceState.getLong("courseId");
            openFromDownloads = savedInstanceState.getBoolean("openFromDownloads");
        }
        // For example, fileUrl "/data/lec" gives baseUrl "/data/lec/course/" and playerUrl
        // "/data/lec/course/modern.html?playerConfUrl=configuration.js". The query parameter names
        // the configuration.js that ConfigDownloadTask writes into that same folder.
        playerUrl = fileUrl + "/course/modern.html?playerConfUrl=configuration.js";
        baseUrl = fileUrl + "/course/";
        setActivityTitle(noLecture);
        toolbar = findViewById(ViewIds.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            closeButton = findViewById(ViewIds.closeButton);
            exitButton = findViewById(ViewIds.exitButton);
            titleView = findViewById(ViewIds.titleText);
            closeButton.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(noLecture);
            closeButton.setText(AppUtils.getTranslation("Close & save"));
            closeButton.setOnClickListener(this::onCloseButtonClick);
            exitButton.setOnClickListener(this::onExitButtonClick);
        }
        pdfView = findViewById(ViewIds.pdfView);
        progressBar = findViewById(ViewIds.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // Configuration is refreshed only when online and the marker file exists; in every other
        // case the player starts with the files already on disk.
        if (AppUtils.isOnline()) {
            String expiration = baseUrl + "schooxExpiration.txt";
            if (new File(expiration).exists()) {
                fetchConfiguration(baseUrl);
            } else {
                setupWebView();
            }
        } else {
            setupWebView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home/up, which is shown in PDF mode, and a menu item carrying the close button's id both
        // take the back path.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressedCallback.handleOnBackPressed();
            return true;
        }
        if (id == ViewIds.closeButton) {
            onBackPressedCallback.handleOnBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the six launch values are saved; the PDF state and the page's own state are not
        // kept across recreation.
        super.onSaveInstanceState(outState);
        outState.putString("registrationId", registrationId);
        outState.putString("nolecture", noLecture);
        outState.putString("fileUrl", fileUrl);
        outState.putLong("lectureId", lectureId);
        outState.putLong("courseId", courseId);
        outState.putBoolean("openFromDownloads", openFromDownloads);
    }

    /**
     * Posts the runtime XML in the background, reading courseId and lectureId from the activity
     * when it runs.
     */
    private class ResultsUploadTask extends ApiService.ApiTask {

        private String resultsJson;

        public ResultsUploadTask(ApiService.ApiTaskListener listener, String results) {
            super(listener);
            this.resultsJson = results;
        }

        @Override
        protected String doInBackground(Void... args) {
            String url = AppUtils.apiBaseUrl + "mobile/course_card.php?action=post_scorm_results&courseId=" + courseId
                + "&lectureId=" + lectureId;
            return ApiService.INSTANCE.postScormResults(url, resultsJson);
        }
    }

    /**
     * Downloads the configuration in the background into basePath as configuration.js; each
     * caller's listener decides what to do with the marker file.
     */
    private class ConfigDownloadTask extends ApiService.ApiTask {

        private String basePath;

        ConfigDownloadTask(ApiService.ApiTaskListener listener, String prefixPath) {
            super(listener);
            this.basePath = prefixPath;
        }

        @Override
        protected String doInBackground(Void... args) {
            String url = AppUtils.apiBaseUrl
                + "mobile/course_card.php?action=get_scorm_configuration&lectureId=" + lectureId
                + "&courseId=" + courseId;
            return ApiService.INSTANCE.downloadBinaryPlayerConfiguration(url, basePath, "configuration.js");
        }
    }

    private class ProgressUploadTask extends ApiService.ApiTask {

        private long   lectureId;
        private long   courseId;
        private long   viewCount;
        private String type;

        public ProgressUploadTask(ApiService.ApiTaskListener listener, long lectureId, long courseId, long viewCount, String type) {
            super(listener);
            this.lectureId = lectureId;
            this.courseId = courseId;
            this.viewCount = viewCount;
            this.type = type;
        }

        @Override
        protected String doInBackground(Void... args) {
            // Builds a one-entry batch body: lectureId 12, type "scorm" and viewCount 1 give
            // {"stats":[{"lectureId":12,"type":"scorm","viewCount":1}]}. A JSON failure is only
            // logged, and the body is posted as it stands.
            String url = AppUtils.apiBaseUrl + "mobile/course_card.php?action=set_lecture_progress_batch&courseId=" + courseId;
            JSONObject body = new JSONObject();
            JSONObject stats = new JSONObject();
            JSONArray list = new JSONArray();
            try {
                stats.put("lectureId", lectureId);
                stats.put("type", type);
                stats.put("viewCount", viewCount);
                list.put(stats);
                body.put("stats", list);
            } catch (JSONException e) {
                AppUtils.logException(e);
            }
            return ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_JSON, null, body.toString(), true);
        }
    }

    /**
     * Applies server progress to the locally stored items on a background thread. When at least
     * one item was updated, it then downloads configuration.js again and deletes the marker file
     * on success, while errors from that download are only logged.
     */
    public class ProgressSyncTask extends AsyncTask<Void, Void, List<LectureItem>> {

        private LectureProgress lecture;
        private boolean         matched;

        public ProgressSyncTask(LectureProgress lecture) {
            this.lecture = lecture;
        }

        @Override
        protected List<LectureItem> doInBackground(Void... voids) {
            // Reads the items stored for this course and the current user; all of them are written
            // back, changed or not.
            List<LectureItem> items = scormDao.getFormOutcomes(courseId, Application_Schoox.getInstance().getUserId());
            if (!items.isEmpty()) {
                List<LectureItem> toSave = new ArrayList<>();
                for (LectureItem item : items) {
                    if (item.getCourseId() == lecture.getLectureId()) {
                        item.setRevision((int)lecture.getLectureProgress());
                        item.setWeight(lecture.getLectureTime());
                        // Scales getSyncedAt by the revision just set, over 100; e.g. a syncedAt
                        // of 600 and a revision of 50 give 300.
                        item.setResumePosition((item.getSyncedAt() * item.getRevision()) / 100);
                        matched = true;
                    }
                    toSave.add(item);
                }
                scormDao.saveTimeAttempts(toSave);
            }
            return items;
        }

        @Override
        protected void onPostExecute(List<LectureItem> items) {
            // matched is set in doInBackground, so the configuration refresh runs only if some
            // item was updated.
            if (!matched) {
                return;
            }
            new ConfigDownloadTask(new ApiService.ApiTaskListener() {
                @Override
                public void onError(String errorMessage) {
                    AppUtils.logMessage("SCORM: configuration refresh error " + errorMessage);
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(JSONObject response) {
                    if (response != null) {
                        new File(baseUrl + "schooxExpiration.txt").delete();
                    }
                }
            }, baseUrl).execute();
        }
    }
}

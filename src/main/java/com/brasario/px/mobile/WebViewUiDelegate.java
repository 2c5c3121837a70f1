/*
 * Connects a page running in a WebView to the SDK in both directions. The delegate injects a
 * bundle.js script into the page, receives page commands through postMessage (registered as
 * "gpxjs"), and answers by evaluating window.gpxSdkToJS with a JSON envelope. attachWebView has to
 * run first: it stores the view weakly, records the display density, and starts script loading on
 * a background handler thread, which prepares a cached bundle copy before the script is posted to
 * the WebView's own handler. Queries from the SDK side keep one pending callback per kind, and the
 * page answers them later through numbered message types. Sizes go to the page divided by density
 * and come back multiplied by it.
 */
package com.brasario.px.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brasario.px.mobile.internal.BrasarioUtils;

/**
 * One instance serves one attached WebView at a time. It is also the engagement callback and
 * exception handler that it passes to SDK calls, so SDK results reach the page as
 * engagement_callback and error_callback messages.
 */
class WebViewUiDelegate implements UIDelegate, BrasarioPX.EngagementCallback, BrasarioPX.ExceptionHandler{
    /**
     * Wraps the view elements and rect that the page reports in CSS pixels, and converts them only
     * when asked. The frame is scaled by the density given at construction to get device pixels.
     */
    private static class ViewTreeBuilder implements TreeBuilder {
        private final String topViewClass;
        private final JSONArray viewElements;
        private final JSONObject rect;
        private final float scale;
        /**
         * Filled on the first getFrame call and reused afterwards, so the rect JSON is read only
         * once.
         */
        private Rect frameCache = null;

        public ViewTreeBuilder(String topViewClass, JSONArray viewElements, JSONObject rect, float scale) {
            this.topViewClass = topViewClass;
            this.viewElements = viewElements;
            this.rect = rect;
            this.scale = scale;
        }

        /**
         * org.json gives back a number as Integer or Double depending on how the page wrote it.
         * Both are turned into int, with a Double truncated (12.7 becomes 12), and anything else,
         * including null for a missing key, becomes -1.
         */
        static int toInt(Object intObj) {
            if (intObj instanceof Integer) {
                return (int)intObj;
            } else if (intObj instanceof Double) {
                return ((Double)intObj).intValue();
            }
            return -1;
        }
        /**
         * Converts the view elements received from the web page into value maps.
         *
         * @return List - view element list
         */
        @Override
        public List build() {
            // Each array entry becomes a ValueMap in order. A null array gives an empty list, and
            // a non-object entry reaches toValueMap as the null returned by optJSONObject.
            List results = new ArrayList();
            if (viewElements != null) {
                for (int i = 0; i < viewElements.length(); i++) {
                    results.add(BrasarioUtils.toValueMap(viewElements.optJSONObject(i)));
                }
            }
            return results;
        }

        @Override
        public Rect getFrame() {
            // Each value is scaled and truncated on its own, and right and bottom are then
            // derived. For example, x=10, y=20, width=100, height=50 at scale 2.5 give x=25, y=50,
            // width=250 and height=125, so Rect(25, 50, 275, 175). With no rect the result stays
            // null.
            if (frameCache == null && rect != null) {
                int x = (int)(toInt(rect.opt("x")) * scale);
                int y = (int)(toInt(rect.opt("y")) * scale);
                int width = (int)(toInt(rect.opt("width")) * scale);
                int height = (int)(toInt(rect.opt("height")) * scale);
                frameCache = new Rect(x, y, x + width, y + height);
            }
            return frameCache;
        }

        @Override
        public String getTopViewClass() {
            return topViewClass;
        }
    }

    /**
     * Seam for building the SDK in the initialize message so that construction can be replaced;
     * the delegate's constructor uses this default when it is given null.
     */
    static class BuilderFactory {
        BrasarioPX.Builder newBuilder(Context context, String apiKey) {
            return new BrasarioPX.Builder(context, apiKey);
        }
    }

    /**
     * Resolved lazily by getSdk from the singleton, replaced by attachSdk and cleared by
     * detachSdk.
     */
    private BrasarioPX sdk;
    /**
     * Silent until attachSdk replaces it with a sub-logger of the SDK's logger.
     */
    private Logger logger;

    /**
     * Runs the file preparation and bundle reading so that disk I/O stays off the UI thread; the
     * results are then posted to the WebView's handler.
     */
    private final HandlerThread webHandlerThread;
    private final Handler webHandler;
    /**
     * Weak, so the delegate does not keep the WebView alive; getWebView drops the reference once
     * the view is collected.
     */
    private WeakReference webViewRef;
    /**
     * Device pixels per CSS pixel (for example 3.0), taken from the attached view's display
     * metrics and used for every conversion to or from the page.
     */
    private float density = 0;
    private final BuilderFactory builderFactory;

    /**
     * Pending answer for getViewAtPosition, completed and cleared by message type 9. A newer
     * request overwrites an older one that is still unanswered.
     */
    private Callback viewStructureCallback;
    /**
     * Pending answer for getViewPosition, completed and cleared by message type 8.
     */
    private Callback frameCallback;
    /**
     * Receiver of DOM structure replies (type 6). Setting it to null is what stops the polling
     * loop in startDomBuilder.
     */
    private Callback responseCallback;

    private HandlerThread domBuilderThread;
    private Handler domBuilderHandler;

    private InteractionReport interactionReport;

    /**
     * The files dir keeps a downloaded bundle between runs, and the cache dir holds the copy that
     * is actually injected; bundleFile points at that cache copy.
     */
    private File cacheDirCache = null;
    private File filesDirCache = null;
    private File bundleFile = null;

    private final boolean ready = true;
    /**
     * Last script state reported by the page in a type 0 message.
     */
    boolean jsStateEnabled = false;
    /**
     * Set when a WebView is attached while a valid singleton exists, or after a page load. It is
     * cleared only once the update_configurations message has been built and sent.
     */
    private boolean configNeedsUpdate = false;
    /**
     * Kept so that detachWebView can remove the same listener instance that attachWebView added.
     */
    private View.OnLayoutChangeListener layoutChangeListener;

    WebViewUiDelegate(BuilderFactory builderFactory) {
        logger = Logger.with(LogLevel.NONE);

        this.builderFactory = (builderFactory != null) ? builderFactory : new BuilderFactory();

        // A new thread to load Web Javascript to
        webHandlerThread = new HandlerThread("web-handler");
        // The thread must be started before getLooper, because getLooper returns null for a thread
        // that has not been started.
        webHandlerThread.start();
        webHandler = new Handler(webHandlerThread.getLooper());
    }

    /**
     * Falls back to the process-wide instance when no SDK has been attached or the attached one
     * was detached.
     */
    private BrasarioPX getSdk() {
        if (sdk == null) {
            sdk = BrasarioPX.with();
        }

        return sdk;
    }

    /**
     * Builds the envelope the page script expects, for example
     * {"action":"create_dom_structure","status":true} when no message or params are given. putOpt
     * leaves out null values. On a JSON failure it returns null, and every caller checks for that
     * before sending.
     */
    private JSONObject createJsMessage(String actionName, boolean isResponse, String errorMessage, JSONObject params) {
        try {
            JSONObject message = new JSONObject();
            message.putOpt("action", actionName);
            message.putOpt("status", isResponse);
            if (errorMessage != null) {
                message.putOpt("message", errorMessage);
            }
            if (params != null) {
                message.putOpt("params", params);
            }
            return message;
        } catch (JSONException e) {
            logger.debug("Creating JS Message failed");
        }
        return null;
    }


    /**
     * Runs three idempotent steps in order: ensure filesDir/gpx, ensure cacheDir/gpx_cache, then
     * ensure cache/bundle.js. Each step is skipped once its field is set, so repeated calls are
     * cheap.
     */
    private void prepareCacheFiles(Context context) {
        if (filesDirCache == null) {
            File filesDir = context.getFilesDir();
            if (filesDir == null) {
                logger.debug("unable to fetch files dir");
            } else {
                // The directory is created only if it is missing. If creation fails the field goes
                // back to null, so a later call tries again.
                filesDirCache = new File(filesDir.getPath(), "gpx");
                if (!filesDirCache.exists() && !filesDirCache.mkdir()) {
                    logger.debug("unable to create Brasario cache dir");
                    filesDirCache = null;
                }
            }
        }
        if (cacheDirCache == null) {
            File cacheDir = context.getCacheDir();
            if (cacheDir == null) {
                logger.debug("unable to fetch cache dir");
            } else {
                cacheDirCache = new File(cacheDir.getPath(), "gpx_cache");
                if (!cacheDirCache.exists() && !cacheDirCache.mkdir()) {
                    logger.debug("unable to create Brasario cache dir");
                    cacheDirCache = null;
                }
            }
        }

        // The existing cached bundle is left as it is. Only when it is missing is it seeded,
        // preferring a previously downloaded files-dir copy over the packaged asset.
        if (bundleFile == null) {
            bundleFile = new File(cacheDirCache, "bundle.js");
            if (!bundleFile.exists()) {
                InputStream in = null;
                try {
                    if (filesDirCache != null) {
                        File file = new File(filesDirCache, "bundle.js");
                        if (file.exists()) {
                            in = new FileInputStream(file);
                        }
                    }
                    if (in == null) {
                        in = context.getAssets().open("bundle.js");
                    }
                    BrasarioUtils.copyToFile(in, bundleFile);
                } catch (IOException ioe) {
                    logger.error(ioe, "Failed to copy asset file: bundle.js");
                    // With bundleFile null, loadDelegateScript skips injection and the next
                    // prepare call retries the copy.
                    bundleFile = null;
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException ioe) {
                        // Ignore exception in close.
                    }
                }
            }
        }
    }

    /**
     * JSONObject.toString yields a valid JavaScript object literal, so the message is embedded
     * directly as the call argument. Evaluation is posted to the view's handler because WebView
     * methods must run on its thread. The result is only logged, and the call does nothing when
     * the view is gone or the message is null.
     */
    private void sendToJs(JSONObject message) {
        final WebView view = getWebView();
        if (view != null && message != null) {
            final String js = "window.gpxSdkToJS(" + message + ");";
            BrasarioUtils.getHandler(view).post(new Runnable() {
                @Override
                public void run() {
                    view.evaluateJavascript(js, new ValueCallback() {
                        public void logResult(String attemptResult) {
                            logger.verbose("onReceiveValue: " + attemptResult);
                        }

                        @Override
                        public void onReceiveValue(Object result) {
                            logResult((String)result);
                        }
                    });
                }
            });
        }
    }

    /**
     * Clears a reference whose view has been garbage-collected, so later checks see null directly.
     */
    private WebView getWebView() {
        if (webViewRef != null && webViewRef.get() != null) {
            return (WebView) webViewRef.get();
        }
        webViewRef = null;
        return null;
    }

    /**
     * Reads the whole cached bundle and makes it safe to embed in a single-quoted JavaScript
     * string. It is URL-encoded with "+" turned into "%20", because decodeURIComponent does not
     * turn "+" back into a space, and then Base64-encoded with NO_WRAP so the literal has no line
     * breaks. For example "a b" becomes "a+b", then "a%20b", then Base64. The page reverses this
     * with atob and decodeURIComponent.
     */
    private void loadBundleIntoWebView() {
        final WebView webView = getWebView();
        if (webView != null && bundleFile != null && bundleFile.exists()) {
            try {
                InputStream in = new FileInputStream(bundleFile);
                byte[] buffer;
                try {
                    int size = in.available();
                    buffer = new byte[size];
                    in.read(buffer);
                } finally {
                    in.close();
                }

                final String encodedCharCode = Base64.encodeToString(URLEncoder.encode(new String(buffer, "UTF-8"),"UTF-8")
                        .replace("+", "%20").getBytes(), Base64.NO_WRAP);
                BrasarioUtils.getHandler(webView).post(new LoggedTask.LoggedRunnable(logger) {
                    @Override
                    protected void perform() {
                        // Removes any earlier element with id gpxjs so that reinjection replaces
                        // the script instead of running two copies. If the document has no head
                        // yet, the script is appended once DOMContentLoaded fires.
                        final String jsCode =
                                "javascript:(function() {" +
                                        "var parent = document.getElementsByTagName('head').item(0);" +
                                        "var script = document.getElementById('gpxjs');" +
                                        "if (script != null) {" +
                                        "parent.removeChild(script);" +
                                        "}" +
                                        "script = document.createElement('script');" +
                                        "script.type = 'text/javascript';" +
                                        "script.id = 'gpxjs';" +
                                        "script.innerHTML = decodeURIComponent(window.atob('" + encodedCharCode + "'));" +
                                        "if (parent == null) {window.addEventListener('DOMContentLoaded', (event) => {\n" +
                                        "document.getElementsByTagName('head').item(0).appendChild(script);});} else {parent.appendChild(script);}})()";

                        webView.loadUrl(jsCode);
                        // Right after injection the page is told its frame and safe area, since
                        // the new script starts without them.
                        updateWebViewFrame();
                    }

                    @Override
                    protected String getDescription() {
                        return "Loading JS into web view";
                    }
                });
            } catch (UnsupportedEncodingException e) {
                logger.debug("Failed to load WebUIDelegate JS: " + e.getMessage());
            } catch (FileNotFoundException e) {
                logger.debug("Failed to load WebUIDelegate JS: " + e.getMessage());
            } catch (IOException e) {
                logger.debug("Failed to load WebUIDelegate JS: " + e.getMessage());
            }
        }
    }

    /**
     * Reports the view's position, size and safe-area insets in CSS pixels. At density 2.0, a
     * location of (0, 96) and a measured size of 1080x1800 give frame x=0, y=48, width=540 and
     * height=900. Frame values are truncated ints, while safe-area values stay fractional because
     * they are int divided by float.
     */
    private void updateWebViewFrame() {
        View webView = getWebView();
        if (webView != null) {
            int[] location = new int[2];
            JSONObject frameObject = new JSONObject();
            JSONObject safeArea = new JSONObject();
            int safeInsetTop = 0;
            int safeInsetLeft = 0;
            int safeInsetBottom = 0;
            int safeInsetRight = 0;
            // Display cutout insets exist only from API 28, and the root insets are null while the
            // view is not attached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowInsets insets = webView.getRootWindowInsets();
                if (insets != null) {
                    DisplayCutout cutout = insets.getDisplayCutout();
                    if (cutout != null) {
                        safeInsetTop = cutout.getSafeInsetTop();
                        safeInsetLeft = cutout.getSafeInsetLeft();
                        safeInsetBottom = cutout.getSafeInsetBottom();
                        safeInsetRight = cutout.getSafeInsetRight();
                    }
                }
            }
            // The fallback applies only when no cutout inset was found and the view has a window.
            // Insets are then taken from the visible display frame: a root height of 2000 with
            // rect.bottom at 1880 gives a bottom inset of 120 device pixels, which is 60.0 at
            // density 2.
            if (safeInsetTop == 0 && safeInsetLeft == 0 &&
                    safeInsetBottom == 0 && safeInsetRight == 0 &&
                    webView.isAttachedToWindow()){
                Rect rect = new Rect();
                webView.getWindowVisibleDisplayFrame(rect);
                safeInsetTop = rect.top;
                safeInsetLeft = rect.left;
                safeInsetBottom = webView.getRootView().getHeight() - rect.bottom;
                safeInsetRight = webView.getRootView().getWidth() - rect.right;
            }
            webView.getLocationOnScreen(location);
            try {
                JSONObject rect = new JSONObject();
                rect.put("x", (int) (location[0] / density));
                rect.put("y", (int) (location[1] / density));
                rect.put("width", (int) (webView.getMeasuredWidth() / density));
                rect.put("height", (int) (webView.getMeasuredHeight() / density));
                frameObject.put("frame", rect);
                safeArea.put("top", safeInsetTop / density);
                safeArea.put("left", safeInsetLeft / density);
                safeArea.put("bottom", safeInsetBottom / density);
                safeArea.put("right", safeInsetRight / density);
                frameObject.put("safeArea", safeArea);
            } catch (JSONException e) {
                // Ignore exceptions creating JSONObject
            }

            if (frameObject.length() > 0) {
                JSONObject update = createJsMessage("update_web_view_frame", true, null, frameObject);
                if (update != null) {
                    sendToJs(update);
                }
            }
        }
    }

    /**
     * Returns the class name of the attached WebView, or of WebView when none is attached.
     *
     * @return String - class name
     */
    @Override
    public String getContainerViewClass() {
        // Falls back to the WebView class itself, so a name is returned even with no view
        // attached.
        WebView webView = getWebView();
        Class<?> viewClass = (webView != null) ? webView.getClass() : WebView.class;
        return  viewClass.getName();
    }

    /**
     * This method is used to get the native class name and rect details of the view at point (x,y).
     *
     * @param point point on the screen coordinate for the element [Point]
     * @param callback callback to pass results [Callback]
     *
     */
    @Override
    public void getViewAtPosition(final Point point, final Callback callback) {
        // The page answers asynchronously with message type 9, which completes the callback stored
        // here. The point arrives in device pixels and is sent in CSS pixels, so (300, 600) at
        // density 3 becomes (100.0, 200.0).
        WebView webView = getWebView();
        // Preset to a released-view error; a JSON failure below replaces it before the callback is
        // told.
        Exception gpsError = webView != null ? null : new Exception("WebView released");
        try {
            if (webView != null) {
                JSONObject positionObj = new JSONObject();
                positionObj.put("x", point.x / density);
                positionObj.put("y", point.y / density);
                JSONObject message = createJsMessage("get_element_at_postion", true, null, positionObj);
                if (message != null) {
                    viewStructureCallback = callback;
                    sendToJs(message);
                }
                return;
            }
        } catch (JSONException e) {
            gpsError = e;
            logger.debug("Error getting view by position");
        }

        callback.onError(gpsError);
    }

    /**
     * This method is used to get the rect details of the element described by cssPath.
     *
     * @param cssPath description of the element to be inspected [JSONObject]
     * @param callback callback to pass results [Callback]
     *
     */
    @Override
    public void getViewPosition(JSONObject cssPath, final Callback callback) {
        // The cssPath object is passed unchanged as the message params. The page's reply, message
        // type 8, is scaled back to device pixels before it reaches the stored callback.
        WebView webView = getWebView();
        if (webView == null) {
            callback.onError(new Exception("WebView released"));
        } else {
            JSONObject message = createJsMessage("get_element_postion", true, null, cssPath);
            if (message != null) {
                frameCallback = callback;
                sendToJs(message);
            }
        }
    }

    /**
     * Preparing files and reading the bundle happen on the web-handler thread; only the final
     * script injection is posted to the WebView's handler. A failed bundle preparation leaves
     * bundleFile null, and nothing is injected.
     */
    void loadDelegateScript(final WebView webView) {
        webHandler.post(new LoggedTask(logger) {
            @Override
            protected void process(Object ctx) {
                Context context = (Context) ctx;
                prepareCacheFiles(context);
                if (bundleFile != null) {
                    loadBundleIntoWebView();
                }
            }

            @Override
            protected Context getInput() {
                return webView.getContext();
            }

            @Override
            protected String getDescription() {
                return "loading Web Delegate JS";
            }
        });
    }

    /**
     * Also switches logging to a sub-log of the SDK's logger, which ends the silent default set in
     * the constructor.
     */
    void attachSdk(BrasarioPX sdk) {
        if (sdk != null) {
            this.sdk = sdk;
            logger = sdk.getLogger().subLog("WebUIDelegate");
        }
    }

    /**
     * Downloads a new bundle only when the config provides both jsBridge.file and jsBridge.version
     * and the stored version is missing or different. The work runs on the SDK executor: download
     * to a temp file, rename it to files/gpx/bundle.js, copy it to the cache, record version and
     * ETag, then reinject.
     */
    void downloadRemoteBundle(final BrasarioPX gpx, ValueMap configMap) {
        if (configMap != null) {
            final String url = configMap.getNestedString("jsBridge", "file");
            final String version = configMap.getNestedString("jsBridge", "version");
            final SharedPreferences sharedPreferences = BrasarioUtils.getSharedPreferences(gpx.application, gpx.productId);
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(version)) {
                if (sharedPreferences == null || TextUtils.isEmpty(sharedPreferences.getString("brasario_webdelegate_js_version", null)) ||
                        !sharedPreferences.getString("brasario_webdelegate_js_version", null).equals(version)) {
                    gpx.executor.submit(new LoggedTask.LoggedRunnable(logger) {
                        public void perform() {
                            if (cacheDirCache == null || filesDirCache == null) {
                                prepareCacheFiles(gpx.application);
                            }

                            boolean downloaded = false;
                            File lastValidFile = null;
                            // retry runs from 0 to 5, so there are at most six attempts, with a
                            // 5-second pause after each failed attempt except the last (at most 25
                            // seconds of waiting).
                            for (int retry = 0; !downloaded && retry <= 5; retry++) {
                                ApiClient.ApiResponse response = null;
                                try {
                                    response = gpx.networkClient.execute(url, ApiClient.ApiResponse.ApiRequestType.DOWNLOAD_REMOTE_VERSION);
                                    if (response.connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                        String etag = response.connection.getHeaderField("ETag");
                                        if (!filesDirCache.setWritable(true)) {
                                            logger.debug("Unable to get write permission on files dir");
                                        }
                                        // Writing to a temp name first means a download that
                                        // throws midway leaves the existing bundle.js untouched.
                                        File downloadedFile = new File(filesDirCache, "bundle.js.tmp");
                                        BrasarioUtils.copyToFile(response.inputStream, downloadedFile);
                                        File savedBundle = new File(filesDirCache, "bundle.js");
                                        if (downloadedFile.renameTo(savedBundle)) {
                                            logger.verbose("Downloaded successfully");
                                        }

                                        // Same path as bundleFile, so loadBundleIntoWebView
                                        // afterwards reads the freshly copied bundle.
                                        lastValidFile = new File(cacheDirCache, "bundle.js");
                                        InputStream in = null;
                                        try {
                                            in = new FileInputStream(savedBundle);
                                            BrasarioUtils.copyToFile(in, lastValidFile);
                                        } catch (IOException e) {
                                            String copyError = "Failed to copy from files: " + e.getMessage();
                                            new IOException(copyError, e);
                                            logger.debug(copyError);
                                            lastValidFile = null;
                                        } finally {
                                            try {
                                                if (in != null) {
                                                    in.close();
                                                }
                                            } catch (IOException ioe) {
                                                // Ignore exception in close.
                                            }
                                        }
                                        downloaded = true;
                                        // Storing the version makes the check at the top skip the
                                        // download next time for the same config version.
                                        if (sharedPreferences != null && !TextUtils.isEmpty(version)) {
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putString("brasario_webdelegate_js_version", version);
                                            editor.putString("brasario_webdelegate_js_etag", etag);
                                            editor.apply();
                                        }
                                        downloaded = true;
                                    } else {
                                        logger.debug("Unable to fetch new version from network");
                                    }
                                } catch (Exception e) {
                                    logger.debug("Unable to fetch new version files. %s", e);
                                } finally {
                                    BrasarioUtils.closeQuietly(response);
                                }

                                // Interruption ends the retries and restores the interrupt flag
                                // for the executor.
                                if (!downloaded && retry < 5) {
                                    logger.debug("retrying to download new version");
                                    try {
                                        TimeUnit.SECONDS.sleep(5);
                                    } catch (InterruptedException ie) {
                                        Thread.currentThread().interrupt();
                                        break;
                                    }
                                }
                            }
                            // Reinjects only when the cache copy was written in this run.
                            if (lastValidFile != null && lastValidFile.exists()) {
                                loadBundleIntoWebView();
                            }
                        }

                        @Override
                        protected String getDescription() {
                            return "Download remote version";
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean onCallback(EngagementMetaData callback) {
        if (callback != null) {
            try {
                ValueMap message = new ValueMap();
                ValueMap model = new ValueMap();
                model.put("actionText", callback.actionText);
                model.put("actionData", callback.actionData);
                model.put("actionType", callback.actionType);
                model.put("engagementName", callback.engagementName);
                model.put("engagementId", callback.engagementId);
                model.put("params", callback.params);
                model.put("scope", callback.scope);
                message.put("model",  model);

                JSONObject jsonMessage = createJsMessage("engagement_callback", true, null, message.toJsonObject());
                if (jsonMessage != null) {
                    sendToJs(jsonMessage);
                }
            } catch (Throwable ignored) {
            }
        }
        return true;
    }

    @Override
    public void onExceptionOccurred(String functionName, ValueMap param, String errorMessage) {
        try {
            ValueMap message = new ValueMap();
            message.put("functionName",  functionName);
            message.put("properties",  param);
            message.put("errorMessage",  errorMessage);

            JSONObject jsonMessage = createJsMessage("error_callback", true, null, message.toJsonObject());
            if (jsonMessage != null) {
                sendToJs(jsonMessage);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Re-attaching the view that is already attached does nothing. JavaScript is switched on
     * because both the gpxjs bridge and the injected script depend on it. The page reaches
     * postMessage through the gpxjs object added here.
     */
    public void attachWebView(final WebView webView) {
        if (getWebView() != webView) {
            webViewRef = new WeakReference(webView);
            DisplayMetrics displayMetrics = webView.getResources().getDisplayMetrics();
            density = displayMetrics.density;
            // With an SDK already configured natively, the page must be sent its configuration
            // when it first reports its state (type 0).
            if (BrasarioPX.singletonInstance != null && BrasarioPX.singletonInstance.isValid) {
                configNeedsUpdate = true;
            }
            if (!webView.getSettings().getJavaScriptEnabled()) {
                webView.getSettings().setJavaScriptEnabled(true);
            }

            webView.addJavascriptInterface(this, "gpxjs");
            loadDelegateScript(webView);
            layoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The update is posted 10 ms later rather than run inside the layout callback,
                    // so it measures the finished layout.
                    BrasarioUtils.getHandler(webView).postDelayed(new LoggedTask.LoggedRunnable(logger) {

                        @Override
                        protected void perform() {
                            updateWebViewFrame();
                        }

                        @Override
                        protected String getDescription() {
                            return null;
                        }
                    }, 10);
                }
            };
            webView.addOnLayoutChangeListener(layoutChangeListener);
            // First frame report after 100 ms, giving the view time to be measured and placed.
            BrasarioUtils.getHandler(webView).postDelayed(new LoggedTask.LoggedRunnable(logger) {

                @Override
                protected void perform() {
                    updateWebViewFrame();
                }

                @Override
                protected String getDescription() {
                    return null;
                }
            }, 100);
        }
    }

    @JavascriptInterface
    public void postMessage(String rawMessage) {
        logger.debug("message received: " + rawMessage);
        try {
            View webView = getWebView();
            if (rawMessage != null && webView != null) {
                JSONObject message = new JSONObject(rawMessage);
                int type = message.optInt("type");
                JSONObject params = message.optJSONObject("params");
                switch (type) {
                    case 0: // Check js State
                    {
                        // Keeps the current state when the page leaves out "state". Configuration
                        // is pushed only when the script is active and an update is pending.
                        jsStateEnabled = params.optBoolean("state", jsStateEnabled);
                        if (jsStateEnabled && configNeedsUpdate) {
                            try {
                                JSONObject sdkConfig = new JSONObject();
                                sdkConfig.put("enableLogs", sdk.logger.logLevel != LogLevel.NONE);
                                sdkConfig.put("shouldTrackPages", sdk.collectDeviceId);
                                sdkConfig.put("shouldTrackTapEvents", sdk.trackTapEvents);
                                sdkConfig.put("trackApplicationLifecycleEvents", sdk.trackAppLifecycleEvents);
                                sdkConfig.put("enabled", sdk.enabled());
                                JSONObject config = createJsMessage("update_configurations", true, null, sdkConfig);
                                if (config != null) {
                                    sendToJs(config);
                                    configNeedsUpdate = false;
                                }
                            } catch (Throwable e) {
                                logger.debug("Unable to update JS config: " + e.getMessage());
                            }
                        }
                    }
                    break;
                    case 1: // initialize
                        // Builds a new SDK from the page's settings. Defaults are a queue of 1000
                        // events, a flush every 20 events or 30000 ms, logs and tap tracking off,
                        // and screen views always off. "enabled" defaults to true when it is
                        // absent.
                        String apiKey = BrasarioUtils.getString(params, "apiKey");
                        if (apiKey != null) {
                            BrasarioPX.Builder builder = builderFactory.newBuilder(webView.getContext(), apiKey);
                            builder.logLevel(params.optBoolean("enableLogs", false) ? LogLevel.DEBUG : LogLevel.NONE);
                            builder.recordScreenViews(false);
                            builder.shouldTrackTapEvents(params.optBoolean("shouldTrackTapEvents", false));
                            builder.trackApplicationLifecycleEvents(params.optBoolean("trackApplicationLifecycleEvents", false));
                            builder.shouldReportIssuesToServer(params.optBoolean("reportTrackingIssues", false));
                            builder.maxQueueSize(params.optInt("maxQueueSize", 1000));
                            builder.flushQueueSize(params.optInt("flushQueueSize", 20));
                            builder.flushInterval(params.optInt("flushInterval", 30000), TimeUnit.MILLISECONDS);
                            if (params.has("proxy")) {
                                builder.proxy(BrasarioUtils.getString(params, "proxy"));
                            }
                            if (params.has("host")) {
                                builder.pxHost(BrasarioUtils.getStringOrDefault(params, "host", "us"));
                            }

                            boolean isEnabled = params.has("enabled") ? params.optBoolean("enabled", true) : true;

                            // Build the SDK and set it as a singleton
                            BrasarioPX brasarioPX = builder.build();
                            brasarioPX.setEnable(isEnabled);
                            // The new instance becomes the process-wide singleton, and attachSdk
                            // makes this delegate and its logger use it.
                            BrasarioPX.setSingletonInstance(brasarioPX);

                            // Apply the same singleton instances to UIDelegate
                            attachSdk(brasarioPX);
                        }
                        break;
                    case 2: // identify
                        // "id" is taken as the lookup key and removed before the rest of the
                        // object becomes traits, so it is not stored twice. If the account cannot
                        // be built, identify still runs without one.
                        JSONObject userObj = params.optJSONObject("user");
                        if (userObj != null) {
                            String userLookupKey = BrasarioUtils.getString(userObj, "id");
                            User user = new User(userLookupKey);
                            userObj.remove("id");
                            user.putAll(BrasarioUtils.toValueMap(userObj));
                            JSONObject accountObj = params.optJSONObject("account");
                            Account account = null;
                            if (accountObj != null) {
                                try {
                                    String accountLookupKey = BrasarioUtils.getString(accountObj, "id");
                                    account = new Account(accountLookupKey);
                                    accountObj.remove("id");
                                    account.putAll(BrasarioUtils.toValueMap(accountObj));
                                } catch (Throwable e) {
                                    // identify without an account if it can't be built
                                    account = null;
                                }
                            }
                            getSdk().identify(user, account, this);
                        }
                        break;
                    case 3: // Screen/trackScreenView
                        String screenName = BrasarioUtils.getString(params, "screenName");
                        if (!TextUtils.isEmpty(screenName)) {
                            ScreenEventData screenEventData = new ScreenEventData(screenName);
                            screenEventData.putScreenClass(BrasarioUtils.getString(params, "screenClass"));

                            // Here properties arrive as a serialized string and go through the SDK
                            // serializer, unlike trackEvent, which takes a JSON object.
                            String extras = BrasarioUtils.getString(params, "properties");
                            if (extras != null) {
                                screenEventData.putProperties(getSdk().serializer.deserialize(extras));
                            }
                            getSdk().screen(screenEventData, this);
                        }
                        break;
                    case 4: // trackEvent
                        String eventName = BrasarioUtils.getString(params, "eventName");
                        if (eventName != null) {
                            JSONObject properties = params.optJSONObject("properties");
                            ValueMap valMap = null;
                            if (properties != null) {
                                valMap = BrasarioUtils.toValueMap(properties);
                            }
                            getSdk().custom(eventName, valMap, this);
                        }
                        break;
                    case 5: // SendMetaTapEvent
                        if (params != null) {
                            JSONArray objViewElements = params.optJSONArray("viewElements");
                            JSONObject rect = params.optJSONObject("rect");
                            if (objViewElements != null) {
                                try {
                                    // A tap counts as one point unless the page says otherwise.
                                    // Failures, including tracking not yet being started, are
                                    // logged and the tap is dropped.
                                    int points = params.optInt("points", 1);
                                    interactionReport.onInteractionHappened("TAP", new ViewTreeBuilder("body", objViewElements, rect, density), points);
                                } catch (Throwable e) {
                                    logger.debug("Failed to build tap event");
                                }
                            }
                        }
                        break;
                    case 6: // SendMetaData/responseReceived
                        // Read once into a local so that a concurrent stopDomBuilder cannot null
                        // the field between the check and the call.
                        Callback domCallback = responseCallback;
                        if (domCallback != null) {
                            domCallback.onResponse(params);
                        }
                        break;
                    case 7: // Log Debug Message
                        String log = BrasarioUtils.getString(params, "message");
                        if (!TextUtils.isEmpty(log)) {
                            getSdk().getLogger().debug(log);
                        }
                        break;
                    case 8: // getFrame
                        // Converts the page rect back to device pixels and finishes the one-shot
                        // request. At density 2, x=10.5, y=20, width=100 and height=40 give left
                        // 21, top 40, right 221 and bottom 120. Missing params yield an empty
                        // Rect(0,0,0,0).
                        if (frameCallback != null) {
                            Rect frame = new Rect();
                            if (params != null) {
                                RectF rect = new RectF();
                                double width = params.optDouble("width", 0) * density;
                                double height = params.optDouble("height", 0) * density;
                                rect.left = ((float) params.optDouble("x", 0)) * density;
                                rect.top = ((float) params.optDouble("y", 0)) * density;
                                rect.right = (float) (rect.left + width);
                                rect.bottom = (float) (rect.top + height);
                                frame.left = (int) rect.left;
                                frame.right = (int) rect.right;
                                frame.top = (int) rect.top;
                                frame.bottom = (int) rect.bottom;
                            }
                            frameCallback.onResponse(frame);
                            frameCallback = null;
                        }
                        break;
                    case 9: // response for getViewAtPosition
                        // A reply carrying viewElements completes the request with a lazily
                        // converted tree. Missing params or elements turn it into an error. Either
                        // way the pending callback is cleared.
                        if (viewStructureCallback != null) {
                            if (params != null) {
                                JSONArray viewElements = params.optJSONArray("viewElements");
                                JSONObject rect = params.optJSONObject("rect");
                                if (viewElements != null) {
                                    viewStructureCallback.onResponse(new ViewTreeBuilder("body", viewElements, rect, density));
                                    viewStructureCallback = null;
                                    break;
                                }
                            }
                            Exception e = new Exception("Failed to build view structure");
                            logger.debug(e.getMessage());
                            viewStructureCallback.onError(e);
                            viewStructureCallback = null;
                        }
                        break;
                    case 10: //enableUIDelegate
                        getSdk().setEnable(true);
                        break;
                    case 11: //disableUIDelegate
                        getSdk().setEnable(false);
                        break;
                    case 12: //enterEditMode
                        // Edit mode receives the page's URL as the data of an Intent, as it would
                        // from a deep link.
                        String url = BrasarioUtils.getString(params, "urlString");
                        if (!TextUtils.isEmpty(url)) {
                            Uri data = Uri.parse(url);
                            Intent intent = new Intent();
                            intent.setData(data);
                            getSdk().enterEditingMode(intent);
                        }
                        break;
                    case 13: //exitEditMode
                        getSdk().exitEditingMode();
                        break;
                    case 14: //flush
                        getSdk().flush();
                        break;
                    case 15: //reset
                        getSdk().reset();
                        break;
                    case 16: // putGlobalContext
                        if (params != null) {
                            // The whole params object is merged into the global context, so every
                            // top-level key becomes a context key.
                            getSdk().getGlobalContext().put(BrasarioUtils.toValueMap(params));
                        }
                        break;
                    case 17: //hasGlobalContextkey
                        // Answers asynchronously with a has_global_context_key message carrying
                        // the key and whether it exists.
                        String hasKey = BrasarioUtils.getString(params, "key");
                        if (!TextUtils.isEmpty(hasKey)) {
                            boolean isExists = getSdk().getGlobalContext().hasKey(hasKey);
                            JSONObject result = new JSONObject();
                            result.put("key", hasKey);
                            result.put("isExists", isExists);

                            JSONObject jsonMessage = createJsMessage("has_global_context_key", true, null, result);
                            if (jsonMessage != null) {
                                sendToJs(jsonMessage);
                            }
                        }
                        break;
                    case 18: //removeGlobalContextKey
                        if (params != null) {
                            JSONArray array = params.optJSONArray("keys");
                            if (array != null && array.length() != 0) {
                                // Array entries are read as strings with optString.
                                String[] keys = new String[array.length()];
                                for(int i = 0; i < array.length(); i++) {
                                    keys[i] = array.optString(i);
                                }
                                getSdk().getGlobalContext().removeKey(keys);
                            }
                        }
                        break;
                    case 19: // Register callback
                        // Registering makes the SDK deliver engagements to onCallback, which
                        // forwards them to the page; type 20 undoes this.
                        getSdk().addEngagementCallback(this);
                        break;
                    case 20: // Un Register callback
                        getSdk().removeEngagementCallback(this);
                        break;
                    default:
                        logger.debug("Unknown command type: " + type);
                }
            }
        } catch (Throwable e) {
            logger.error(e, "Error parsing message");
        }
    }

    void detachSdk(BrasarioPX sdk) {
        // Clears the attached SDK whenever a non-null SDK is passed, without comparing it to the
        // current one.
        if (sdk != null) {
            this.sdk = null;
        }
    }

    @Override
    public void startDomBuilder(Callback responseCallback) {
        this.responseCallback = responseCallback;
        if (domBuilderThread == null) {
            synchronized (this) {
                if (domBuilderThread == null) {
                    domBuilderThread = new HandlerThread("dom-builder");
                    domBuilderThread.start();
                    domBuilderHandler = new Handler(domBuilderThread.getLooper());

                    // Every 2 seconds, asks the page to rebuild its DOM structure; the page
                    // replies through message type 6. The loop reschedules itself while a response
                    // callback exists, and otherwise quits its own thread and clears the fields so
                    // a later start creates a new one.
                    final Runnable poll = new Runnable() {
                        @Override
                        public void run() {
                            JSONObject message = createJsMessage("create_dom_structure", true, null, null);
                            if (message != null) {
                                sendToJs(message);
                            }
                            boolean resume = false;
                            synchronized (this) {
                                if (WebViewUiDelegate.this.responseCallback != null) {
                                    resume = true;
                                }
                            }

                            // Read into a local because stopDomBuilder may null the field; a null
                            // handler ends the loop as well.
                            final Handler handler = domBuilderHandler;
                            if (resume && handler != null) {
                                handler.postDelayed(this, 2000);
                            } else {
                                final HandlerThread thread = domBuilderThread;
                                domBuilderHandler = null;
                                domBuilderThread = null;
                                if (thread != null) {
                                    thread.quitSafely();
                                }
                            }
                        }
                    };

                    domBuilderHandler.post(poll);
                }
            }
        }
    }

    @Override
    public void startScrollListener(Callback scrollListener) {

    }

    @Override
    public void startTrackingUserInteractions(InteractionReport callback, Activity appMainActivity) {
        // Tap messages (type 5) are reported to this receiver.
        interactionReport = callback;
    }

    @Override
    public void stopDomBuilder() {
        // Clearing the callback stops the loop, and quitSafely drops the pending delayed poll
        // while letting a message already due finish.
        responseCallback = null;
        domBuilderHandler = null;
        HandlerThread thread = domBuilderThread;
        if (thread != null) {
            thread.quitSafely();
        }
        domBuilderThread = null;
    }

    @Override
    public void stopScrollListener() {

    }

    public void detachWebView(WebView webView) {
        // Detaches only the currently attached view, so a stale call for another view leaves the
        // current attachment in place.
        if (webView != null && getWebView() == webView) {
            webView.removeOnLayoutChangeListener(layoutChangeListener);
            webViewRef = null;
        }
    }

    /**
     * A new document no longer holds the injected script, so it is injected again and
     * configuration is marked for resending once the page reports its state. The view is looked up
     * when the task runs, so nothing happens if it was released in the meantime.
     */
    public void onPageLoadFinished() {
        webHandler.postDelayed(new LoggedTask(logger) {

            @Override
            protected void process(Object webView) {
                WebView view = (WebView) webView;
                if (view != null) {
                    configNeedsUpdate = true;
                    loadDelegateScript(view);
                }
            }

            @Override
            protected String getDescription() {
                return "post page load finished";
            }

            @Override
            protected WebView getInput() {
                return getWebView();
            }
        }, 1);
    }
}

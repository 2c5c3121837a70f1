/*
 * Drives one in-app engagement shown in a web view. display first checks that no other engagement
 * is showing and that the shared render bundle is unzipped; render then builds a JSON render
 * object and loads the bundle's index page through the presenter. When the page reports ready, the
 * container is detached and re-attached over the activity's content, and a global layout listener
 * keeps it the topmost child. Messages from the page arrive in onMessage and go out to link
 * opening, touch areas, DOM building, host callbacks and tracking. Native scroll, DOM and scope
 * changes go back to the page through postCallback, and most failure paths end in dismiss, which
 * tears the view down on the main thread.
 */
package com.brasario.px.mobile;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.brasario.px.mobile.internal.BrasarioUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the presenter's callback, which receives readiness, back presses and touches, and
 * as the web view client's listener, which receives page messages and load errors.
 */
class EngagementController implements WebViewPresenter.WebViewCallback, EngagementWebViewClient.Listener {

    /**
     * Shared by every controller in the process; once it is set, prepare skips the directory check
     * and the unzip. It is read without a lock first and checked again under the class lock, so
     * only one thread unzips.
     */
    private static boolean renderReady;
    private final WebViewPresenter webViewPresenter;
    private final Logger logger;
    private final JSONObject engagement;
    /**
     * Passed to createTouchAreas to scale the page's areas; the factory passes 0 when no activity
     * was available.
     */
    private final float density;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private final Handler mainHandler;
    private final WebBridge trackListener;
    private final UIDelegate uiDelegate;
    private final ActivityProvider stateProvider;
    private final String renderVersion;
    private final String bridgeType;
    private final BrasarioPX.EngagementCallback engagementCallback;
    /**
     * Handed to the presenter when it is attached to the activity.
     */
    private boolean attachAsOverlay;

    EngagementController(float density,
                         WebBridge trackListener,
                         JSONObject engagement,
                         Logger logger,
                         UIDelegate uiDelegate,
                         Handler mainHandler,
                         Handler scrollHandler,
                         WebViewPresenter webViewPresenter,
                         ActivityProvider stateProvider,
                         String renderVersion,
                         String bridgeType,
                         BrasarioPX.EngagementCallback engagementCallback, boolean attachAsOverlay) {
        this.renderVersion = renderVersion;
        this.stateProvider = stateProvider;
        this.webViewPresenter = webViewPresenter;
        // Registers this controller for onReady, onBackPressed and dispatchTouch before anything
        // can be shown.
        webViewPresenter.setCallback(this);
        this.logger = logger;
        this.engagement = engagement;
        this.trackListener = trackListener;
        this.uiDelegate =  uiDelegate;
        this.mainHandler = mainHandler;
        this.density = density;
        this.bridgeType = bridgeType;
        this.engagementCallback = engagementCallback;
        this.attachAsOverlay = attachAsOverlay;
        // keeps the engagement view as the topmost child of its parent
        layoutListener =  new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (EngagementController.this.webViewPresenter != null && EngagementController.this.webViewPresenter.getContainer() != null) {
                            ViewParent parent =  EngagementController.this.webViewPresenter.getContainer().getParent();
                            if (parent instanceof ViewGroup) {
                                ViewGroup parentViewGroup = (ViewGroup) parent;
                                // This is the index of the last child, which is drawn on top; with
                                // 3 children it is 2. If the container is not at that index, it is
                                // brought to the front.
                                int foundAt = parentViewGroup.getChildCount() - 1;
                                if (parentViewGroup.getChildAt(foundAt) != EngagementController.this.webViewPresenter.getContainer()) {
                                    EngagementController.this.webViewPresenter.getContainer().bringToFront();
                                }
                            }
                        }
                    }
                };

        // Scroll tracking starts when the controller is built, not when it is displayed, and only
        // a dismiss that releases shared state stops it.
        setScrollListener(true);
        logger.debug("EngagementController initialised");
    }

    @Override
    public void onMessage(String payload) {
        logger.debug("HandleJSMessage - started");
        try {
            JSONObject json = new JSONObject(payload);
            String action = json.optString("action");
            if (action == null) {
                throw new Exception("Could not find action on payload");
            }

            WebBridge.BridgeEvent event;
            try {
                // The action is upper-cased with a fixed locale so that a name such as
                // "closeWebView" maps to CLOSEWEBVIEW whatever the device language is. An
                // unmatched name throws and reaches the outer catch, which dismisses.
                event = WebBridge.BridgeEvent.valueOf(action.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                logger.debug("HandleJSMessage - action value is unknown: %s", action);
                throw e;
            }

            // Close needs no properties. Every other event is acted on only when a properties
            // object is present, and is ignored without one.
            JSONObject properties = json.optJSONObject("properties");
            if (event == WebBridge.BridgeEvent.CLOSEWEBVIEW) {
                logger.debug("HandleJSMessage - dismiss engagement from web-view command");
                dismiss();
            } else if (properties != null) {
                switch (event) {
                    case OPENEXTERNALLINK:
                        if (webViewPresenter != null && webViewPresenter.getContainer() != null) {
                            BrasarioUtils.openExternalLink(properties, webViewPresenter.getContainer().getContext());
                        }
                        logger.debug("HandleJSMessage - OPEN_EXTERNAL_LINK event handled");
                        break;
                    case TOUCH_AREA:
                        // From now on dispatchTouch stops taking every touch and checks only the
                        // received areas.
                        hasTouchAreas = true;
                        onTouchAreasChange(properties);
                        logger.debug("HandleJSMessage - TOUCH_AREA event handled");
                        break;
                    case START_DOM_PARSER:
                        setDomBuilder(true);
                        logger.debug("HandleJSMessage - START_DOM_PARSER event handled");
                        break;
                    case STOP_DOM_PARSER:
                        setDomBuilder(false);
                        logger.debug("HandleJSMessage - STOP_DOM_PARSER event handled");
                        break;
                    case ENGAGEMENTCALLBACK:
                        sendEngagementCallback(properties);
                        break;
                    default:
                        break;
                }

                // Tracking does not depend on the switch: any event whose properties carry a
                // non-empty trackingType is forwarded, including events the switch does not
                // handle.
                String trackingType = properties.optString("trackingType");
                if (trackingType != null && !trackingType.isEmpty()) {
                    trackListener.dispatch(engagement, event, properties);
                    logger.debug("HandleJSMessage - trackListener notified on event");
                }
            }
        } catch (Exception e) {
            logger.debug("HandleJSMessage - failed to handle message. %s", e);
            dismiss();
        }
    }

    @Override
    public void onLoadError() {
        logger.debug("OnReceivedError - received error from web-view");
        dismiss();
    }

    /**
     * This is the last step before loading. It checks the index file and the activity, builds the
     * render object, and then hands both to the web view on the UI thread. Any failed check
     * dismisses instead of loading.
     */
    private void render(File indexFile) {
        logger.debug("Render - started");

        Activity activity = stateProvider.getState().getActivity();

        // Disk reads are allowed only around the exists check, and the previous policy is restored
        // right after, so StrictMode still flags other reads on this thread.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        boolean invalidFile = indexFile == null || !indexFile.exists();
        StrictMode.setThreadPolicy(policy);

        if (invalidFile) {
            logger.debug("Render - failed because indexFile not exist");
            dismiss();
        } else if (activity == null || activity.isFinishing()) {
            logger.debug("Render - failed because activity is not valid");
            dismiss();
        } else {
            final JSONObject renderObject = buildRenderObject();
            if (renderObject == null) {
                logger.debug("Render - failed because renderObject is null");
                dismiss();
            } else {
                logger.debug("Render - renderObject and activity is valid");
                View view = activity.getWindow().getDecorView();
                // Posting to the decor view runs the load on the UI thread once the view is
                // attached, and WebView methods must be called on the UI thread.
                view.post(new LoggedTask.LoggedRunnable(logger) {
                    @Override
                    protected String getName() {
                        return "EngagementController - loading render";
                    }

                    @Override
                    public void execute() {
                        logger.debug("Render - root view is now displaying");
                        // The client is given the render object and this controller as its
                        // listener, so page messages and load errors come back to onMessage and
                        // onLoadError.
                        webViewPresenter.setWebViewClient(new EngagementWebViewClient(renderObject, EngagementController.this));
                        webViewPresenter.loadUrl("file:///" + indexFile);
                        logger.debug("Render - web-view started to load url");
                    }
                });
            }
        }
    }

    /**
     * Makes sure the render bundle is unpacked into the render directory and reports whether it
     * can be used. A missing directory is created and the bundle is unzipped into it; that call
     * returns whether any files appeared but does not set renderReady. The next call then finds a
     * non-empty directory and sets it. An existing non-empty directory counts as ready without
     * unzipping.
     */
    private boolean prepare(File engagementsRenderDir, File fileToUnzip) {
        logger.debug("Prepare - started");
        if (!renderReady) {
            logger.debug("Prepare - render files not ready");
            synchronized (EngagementController.class) {
                if (!renderReady) {
                    boolean dirExists = engagementsRenderDir.exists();
                    if (!dirExists) {
                        dirExists = engagementsRenderDir.mkdir();
                    }
                    if (!dirExists) {
                        logger.debug("Prepare - render dir not exist");
                        // renderReady is still false at this point, so this reports failure.
                        return renderReady;
                    }
                    String[] files = engagementsRenderDir.list();
                    if (files == null || files.length == 0) {
                        logger.debug("Prepare - render dir exist but files didn't unzipped yet");
                        try {
                            BrasarioUtils.unzip(fileToUnzip.getAbsolutePath(), engagementsRenderDir.getAbsolutePath());
                        } catch (IOException e) {
                            logger.debug("Prepare - unzip failed. %s", e);
                            return false;
                        }
                        // Lists the directory again after unzipping; an empty or unreadable
                        // directory means the unzip produced nothing.
                        boolean isRenderReady = (files = engagementsRenderDir.list()) != null && files.length > 0;
                        logger.debug(isRenderReady
                                ? "Prepare - files unzipped successfully and render files ready"
                                : "Prepare - unzip failed");
                        return isRenderReady;
                    }
                    renderReady = true;
                }
            }
        }

        logger.debug("Prepare - render files ready");
        return true;
    }

    /**
     * Builds the object given to the page as {content, params}. content is
     * engagementPayload.content unchanged, and params holds platform, notch insets, orientation,
     * editing state, bridge type, screen info and versions. Returns null when the activity or any
     * level of the engagement content is missing, or when JSON building fails; render treats null
     * as a reason to dismiss.
     */
    private JSONObject buildRenderObject() {
        logger.debug("RenderObject - generate started");

        Activity activity = stateProvider.getState().getActivity();
        if (activity == null) {
            logger.debug("RenderObject - failed because activity is null");
            return null;
        } else if (engagement == null) {
            logger.debug("RenderObject - failed because engagement is null");
            return null;
        } else if (engagement.optJSONObject("engagementPayload") == null) {
            logger.debug("RenderObject - failed because engagementPayload is null");
            return null;
        } else if (engagement.optJSONObject("engagementPayload").optJSONObject("content") == null) {
            logger.debug("RenderObject - failed because content is null");
            return null;
        } else {
            logger.debug("RenderObject - engagement content is valid");
            try {
                JSONObject content = engagement.optJSONObject("engagementPayload").optJSONObject("content");

                JSONObject renderUIObject = new JSONObject();

                // Any orientation other than landscape, including undefined, counts as portrait.
                boolean isInitialOrientationPortrait = activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
                int portraitNotchHeight = 0;
                int landscapeNotchHeight = 0;

                // Insets are measured only on API 27 and above; older devices send 0 for both.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    boolean isFullscreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
                    float scale = activity.getResources().getDisplayMetrics().density;
                    Rect rect = new Rect();
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

                    if (isInitialOrientationPortrait) {
                        // The edges of the visible frame become insets in dp; for example, a frame
                        // top of 72 px at density 3 gives 24. The smaller of the two opposing
                        // edges is used on each axis, and the axes swap roles when the activity
                        // starts in landscape.
                        portraitNotchHeight = (int) (Math.min(rect.top, rect.bottom) / scale);
                        landscapeNotchHeight = (int) (Math.min(rect.left, rect.right) / scale);
                    } else {
                        landscapeNotchHeight = (int) (Math.min(rect.top, rect.bottom) / scale);
                        portraitNotchHeight = (int) (Math.min(rect.left, rect.right) / scale);
                    }

                    // A fullscreen window reports no landscape inset; the portrait value is kept.
                    if (isFullscreen) {
                        landscapeNotchHeight = 0;
                    }
                }

                JSONObject renderUIParams = new JSONObject();
                JSONObject versions = new JSONObject();
                renderUIParams.put("platform", "ANDROID");
                renderUIParams.put("portraitNotchHeight", portraitNotchHeight);
                renderUIParams.put("landscapeNotchHeight", landscapeNotchHeight);
                renderUIParams.put("isInitialOrientationPortrait", isInitialOrientationPortrait);
                renderUIParams.put("isEditing", stateProvider.getState().isEditing());
                renderUIParams.put("bridgeType", bridgeType);

                ScreenEventData data = stateProvider.getState().getScreenEventData();

                // screenInfo is added only when the state has screen data.
                if (data != null) {
                    JSONObject scopeInfoJson = new JSONObject();
                    scopeInfoJson.put("screenName", data.screenName());
                    scopeInfoJson.put("screenClass", data.screenClass());
                    renderUIParams.put("screenInfo", scopeInfoJson);
                }

                // If the package is not found nothing is put, so versions is sent as an empty
                // object.
                try {
                    PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    versions.put("sdk", "1.10.1");
                    versions.put("render", renderVersion);
                    versions.put("app", pi.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    logger.debug("RenderObject - failed to get PackageName");
                }
                renderUIParams.put("versions", versions);

                renderUIObject.put("content", content);
                renderUIObject.put("params", renderUIParams);

                return renderUIObject;
            } catch (JSONException e) {
                logger.debug("RenderObject - failed to generate RenderObject. %s", e);
                return null;
            }
        }
    }


    @Override
    public void onReady() {
        stateProvider.setEngagementDisplaying(true);
        logger.debug("OnViewReady - state provider set engagement display to true");
        detachEngagement();
        attachEngagement();
    }

    @Override
    public void onBackPressed() {
        logger.debug("OnDismiss - engagement dismissed from back button");
        dismiss();
    }

    /**
     * Entry point. It refuses if another engagement is displaying, makes sure the render bundle is
     * ready, then renders at once or, when no usable activity exists yet, once after one second.
     * render checks the activity again and dismisses if it is still missing.
     */
    void display(final File renderDir, File renderFile, final File indexFile) {
        logger.debug("Display - started");

        if (stateProvider.getState().isEngagementDisplaying()) {
            logger.debug("Display - failed engagement is already displaying");
            // Only this controller is torn down. Shared release is skipped, so the DOM builder,
            // the scroll listener and the displaying flag of the engagement already on screen are
            // left as they are.
            dismiss(false);
            return;
        }

        // prepare may list files, create a directory and unzip on this thread, so disk access is
        // allowed for that call only.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        boolean ready = prepare(renderDir, renderFile);
        StrictMode.setThreadPolicy(policy);

        if (ready) {
            logger.debug("Display - render code is ready and no engagement is displaying");
            Activity activity = stateProvider.getState().getActivity();
            if (activity == null || activity.isFinishing()) {
                logger.debug("Display - activity is not valid wait for delay to start render");
                mainHandler.postDelayed(new LoggedTask.LoggedRunnable(logger) {
                    @Override
                    protected String getName() {
                        return "EngagementController - Starting render";
                    }

                    @Override
                    public void execute() {
                        logger.debug("Display - start render after delay");
                        render(indexFile);
                    }
                }, 1000);
            } else {
                logger.debug("Display - activity is valid start render");
                render(indexFile);
            }
        } else {
            logger.debug("Display - failed render code not ready");
            dismiss();
        }
    }

    /**
     * Replaces the touch areas with ones built from the payload, offset by the top of the
     * presenter's visible rect and scaled by density. A null payload leaves the old areas in
     * place.
     */
    void onTouchAreasChange(JSONObject payload) {
        logger.debug("OnTouchAreasChange - started");

        if (webViewPresenter != null && payload != null) {
            touchAreas.clear();
            touchAreas = BrasarioUtils.createTouchAreas(payload, webViewPresenter.getVisibleRect().top, density);
            logger.debug("OnTouchAreasChange - touch area created successfully");
        }
    }

    /**
     * Sends {action: NATIVE_SCROLL_CHANGE_LISTENER, params: {scrollState}} to the page; true
     * becomes STARTED and false becomes FINISHED.
     */
    void postScrollChange(boolean didScroll) {
        try {
            logger.debug("PostScrollChange - started");

            JSONObject returnProperties = new JSONObject();
            JSONObject returnObject = new JSONObject();

            String scrollState = didScroll ? "STARTED" : "FINISHED";
            returnProperties.put("scrollState", scrollState);

            logger.debug("PostScrollChange - scroll state is - " + scrollState);

            returnObject.put("action", "NATIVE_SCROLL_CHANGE_LISTENER");
            returnObject.put("params", returnProperties);

            postCallback(returnObject.toString());

            logger.debug("PostScrollChange - object post successfully");
        } catch (JSONException e) {
            logger.debug("PostScrollChange - failed to create object. %s", e);
        }
    }

    /**
     * Delivers a JSON command to the page by calling window.ui.pxGuidePostCallback with it on the
     * main thread. The payload is inserted as raw script text, so it must be valid JavaScript,
     * such as the output of JSONObject.toString. A null presenter dismisses instead.
     */
    void postCallback(final String payload) {
        logger.debug("PostCallback - started");

        if (webViewPresenter != null) {
            mainHandler.post( new LoggedTask(logger) {
                @Override
                public void onValue(Object value) {
                    evaluate((String) value);
                }

                @Override
                protected String getName() {
                    return "EngagementController - post Callback";
                }

                public void evaluate(String script) {
                    if (script != null && webViewPresenter != null) {
                        String callback = "window.ui.pxGuidePostCallback(" + script + ");";
                        webViewPresenter.evaluateJavascript(callback);
                        logger.debug("PostCallback - callback post successfully");
                    }
                }

                @Override
                protected String getValue() {
                    return payload;
                }
            });
        } else {
            logger.debug("PostCallback - failed post callback webViewPresenter is null");
            dismiss();
        }
    }

    /**
     * Rects from createTouchAreas; the list is raw and is read as Rect in dispatchTouch.
     */
    private List touchAreas = new ArrayList<>();
    /**
     * Stays false until the page sends its first TOUCH_AREA message.
     */
    private boolean hasTouchAreas;


    @Override
    public boolean dispatchTouch(int action, float x, float y) {
        if (!stateProvider.getState().isEngagementDisplaying()) {
            logger.debug("ShouldIntercept - there was touch on engagement container and engagement is not displaying");
            dismiss();
            return false;
        } else if (!hasTouchAreas) {
            logger.debug("ShouldIntercept - render version not support touch area return true");
            return true;
        } else {
            boolean interceptResult = false;
            for (Rect rect : (List<Rect>) touchAreas) {
                // An area with all four edges negative stands for the whole screen and takes any
                // touch.
                if (rect.left < 0 && rect.top < 0 && rect.right < 0 && rect.bottom < 0) {
                    logger.debug("ShouldIntercept - touch area is full screen return true");
                    interceptResult = true;
                } else {
                    // The or keeps a match from an earlier area when later areas miss, so the
                    // loop's result is true if any area matched.
                    interceptResult |= rect.contains((int) x, (int) y);

                    logger.debug("ShouldIntercept - touch is " + (interceptResult ? "inside" : "outside") + "touch area");
                }
            }
            return interceptResult;
        }
    }

    /**
     * Turns an ENGAGEMENTCALLBACK message into EngagementMetaData for the host's callback. The id
     * and name come from the engagement payload; the title, raw string, action type, screen data
     * and params come from properties.engagementCallback. If the host's callback or the building
     * of the data throws, the engagement is dismissed; a false return is only logged.
     */
    void sendEngagementCallback(JSONObject properties) {
        try {
            logger.debug("SendEngagementCallback - started");
            if (this.engagementCallback != null) {
                JSONObject engagementCallbackPayload = properties.optJSONObject("engagementCallback");
                if (engagementCallbackPayload != null) {
                    String engagementId = engagement.optJSONObject("engagementPayload").optString("engagementId");
                    String engagementName = engagement.optJSONObject("engagementPayload").optString("engagementName");
                    String title = engagementCallbackPayload.optString("title");
                    String rawString = engagementCallbackPayload.optString("rawString");
                    // The page's key is actionsType, with an s.
                    String actionType = engagementCallbackPayload.optString("actionsType");
                    String screenName = engagementCallbackPayload.optString("screenName");
                    String screenClass = engagementCallbackPayload.optString("screenClass");
                    ScreenEventData screenDataInfo = new ScreenEventData(screenName).putScreenClass(screenClass);
                    JSONObject callbackParams = engagementCallbackPayload.optJSONObject("params");
                    ValueMap params = new ValueMap();
                    // Each params entry is copied as it is, so values may be nested JSON objects
                    // or arrays.
                    if (callbackParams != null) {
                        Iterator<String> keys = callbackParams.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            params.put(key, callbackParams.opt(key));
                        }
                    }

                    EngagementMetaData engagementMetaData = new EngagementMetaData(engagementName, engagementId, screenDataInfo, title, rawString, actionType, params);

                    try {
                        boolean handled = engagementCallback.onCallback(engagementMetaData);

                        if (handled) {
                            logger.debug("SendEngagementCallback - engagement callback handled.");
                        } else {
                            logger.debug("SendEngagementCallback - engagement callback did not handled.");
                        }
                    } catch (Throwable throwable) {
                        logger.debug("SendEngagementCallback - engagement callback sent well but failed while handled. %s", throwable);
                        dismiss();
                    }
                    logger.debug("SendEngagementCallback - callback sent with. %s", engagementMetaData.toString());
                } else {
                    logger.debug("SendEngagementCallback - no engagementCallback in properties");
                }
            } else {
                logger.debug("SendEngagementCallback - no engagement callback handler");
            }
        } catch (Throwable throwable) {
            logger.debug("SendEngagementCallback - failed to send engagement callback. %s", throwable);
            dismiss();
        }
    }

    /**
     * Starts or stops DOM building on the UI delegate. While it runs, each snapshot the delegate
     * reports is forwarded to the page as a CREATE_NATIVE_DOM command. Errors the delegate reports
     * are ignored, and nothing happens without a delegate.
     */
    void setDomBuilder(boolean isStart) {
        if (uiDelegate != null) {
            if (isStart) {
                uiDelegate.startDomBuilder(new UIDelegate.Callback() {
                    public void onDomBuilderResponse(JSONObject simplifiedOutgoingDom) {
                        logger.debug("OnDomBuilderResponse - started");
                        if (simplifiedOutgoingDom != null) {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("action", "CREATE_NATIVE_DOM");
                                object.put("params", simplifiedOutgoingDom);

                                postCallback(object.toString());

                                logger.debug("OnDomBuilderResponse - object post successfully");
                            } catch (JSONException e1) {
                                logger.debug("OnDomBuilderResponse - failed failed to generate object. %s", e1);
                            }
                        } else {
                            logger.debug("OnDomBuilderResponse - failed to post callback response is null");
                        }
                    }

                    @Override
                    public void onError(Exception exception) {

                    }

                    @Override
                    public void onResponse(Object response) {
                        // The delegate's generic response is cast to JSONObject; a null response
                        // is logged and not sent.
                        onDomBuilderResponse((JSONObject) response);
                    }
                });
                logger.debug("SetDomBuilder - dom builder started");
            } else {
                uiDelegate.stopDomBuilder();
                logger.debug("SetDomBuilder - dom builder stopped");
            }
        }
    }

    /**
     * Starts or stops the delegate's scroll listener; each Boolean it reports goes through
     * postScrollChange.
     */
    void setScrollListener(boolean isSetListener) {
        if (uiDelegate != null) {
            if (isSetListener) {
                uiDelegate.startScrollListener(new UIDelegate.Callback() {
                    public void onScrollChange(Boolean didScroll){
                        postScrollChange(didScroll);
                    }

                    @Override
                    public void onError(Exception exception) {

                    }

                    @Override
                    public void onResponse(Object didScroll) {
                        onScrollChange((Boolean) didScroll);
                    }
                });

                logger.debug("SetScrollListener - scroll listener added");
            } else {
                uiDelegate.stopScrollListener();

                logger.debug("SetScrollListener - scroll listener removed");
            }
        }
    }

    /**
     * Attaches the presenter to the current activity and adds its container to a host view group
     * chosen below the decor view. The layout listener is then registered on that host to keep the
     * container on top. A missing presenter, activity or host dismisses.
     */
    void attachEngagement() {
        logger.debug("AttachEngagement - started");

        Activity activity = stateProvider.getState().getActivity();

        if (webViewPresenter != null && activity != null) {
            webViewPresenter.attachToActivity(activity, attachAsOverlay);
            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();

            ViewGroup findRoot = activity.findViewById(android.R.id.content);
            // When the content view is the decor view itself, no walk is done.
            if (findRoot != null && rootView != null && findRoot != rootView) {
                // walk up from the content view to the nearest FrameLayout below the decor view
                ViewGroup parent = (ViewGroup) findRoot.getParent();
                // The walk stops before it reaches a direct child of the decor view. For decor,
                // LinearLayout, FrameLayout, content, the FrameLayout is chosen; if no FrameLayout
                // qualifies, the content view itself is used.
                while (parent != null && parent.getParent() != null && parent.getParent() != rootView) {
                    if (parent instanceof FrameLayout) {
                        findRoot = parent;
                        break;
                    }
                    parent = (ViewGroup) parent.getParent();
                }
            }
            rootView = findRoot;
            if (rootView != null) {
                webViewPresenter.addTo(rootView);
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

                logger.debug("AttachEngagement - attached engagement successfully");
            } else {
                logger.debug("AttachEngagement - failed to attach engagement root view is null");
                dismiss();
            }
        } else {
            logger.debug("AttachEngagement - failed to attach engagement");
            dismiss();
        }
    }

    /**
     * Unregisters the layout listener from the current parent before removing the container,
     * because afterwards the parent can no longer be found. A missing presenter or container
     * dismisses.
     */
    void detachEngagement() {
        logger.debug("DetachEngagement - started");
        if (webViewPresenter != null && webViewPresenter.getContainer() != null) {
            ViewParent parent = webViewPresenter.getContainer().getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup parentViewGroup = (ViewGroup) parent;
                parentViewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
            webViewPresenter.removeFromParent();

            logger.debug("DetachEngagement - detach engagement successfully");
        } else {
            logger.debug("DetachEngagement - failed to detach engagement");
            dismiss();
        }
    }

    /**
     * Full dismissal, which also releases the shared DOM builder, the scroll listener and the
     * displaying flag.
     */
    void dismiss() {
        dismiss(true);
    }

    /**
     * Stops the delegate's listeners at once on the caller's thread. Then, on the main thread, it
     * removes the layout listener, destroys the presenter and notifies trackListener with the
     * engagement's id.
     */
    private void dismiss(final boolean releaseShared) {
        logger.debug("Dismiss - started");

        if (releaseShared) {
            setDomBuilder(false);
            setScrollListener(false);
        }

        mainHandler.post(new LoggedTask.LoggedRunnable(logger) {
            @Override
            protected String getName() {
                return "EngagementController - Dismiss Engagement";
            }

            @Override
            public void execute() {
                if (webViewPresenter != null) {
                    if (webViewPresenter.getContainer() != null && webViewPresenter.getContainer().getParent() instanceof ViewGroup) {
                        ((ViewGroup) webViewPresenter.getContainer().getParent()).getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    }
                    webViewPresenter.destroy();
                    logger.debug("Dismiss - web-view presenter destroyed");
                }

                if (trackListener != null) {
                    // This id is read from the top level of the engagement, not from
                    // engagementPayload, and is null when absent.
                    trackListener.onMessage(engagement.optString("engagementId", null));
                    logger.debug("Dismiss - track listener notified on dismiss");
                }

                // Skipped when display refuses because an engagement is already showing, so the
                // flag stays true for the engagement on screen.
                if (releaseShared) {
                    stateProvider.setEngagementDisplaying(false);
                    logger.debug("Dismiss - state provider set engagement display to false");
                }
            }
        });
    }

    /**
     * Tells the page about the current screen with a SCOPE_CHANGE command carrying screenName and
     * screenClass. Nothing is sent without screen data, and JSON errors are dropped.
     */
    void notifyScopeChange() {
        ScreenEventData scopeInfo = stateProvider.getState().getScreenEventData();
        if (scopeInfo != null) {
            try {
                JSONObject methodObject = new JSONObject();
                methodObject.put("action", "SCOPE_CHANGE");

                JSONObject paramsObject = new JSONObject();
                paramsObject.put("screenName", scopeInfo.screenName());
                paramsObject.put("screenClass", scopeInfo.screenClass());

                methodObject.put("params", paramsObject);
                postCallback(methodObject.toString());
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Builds a controller from the current activity. It prepares the activity, reads its density
     * (0 without an activity) and creates a WebViewPresenter for it, with a handler on the main
     * looper and another on a scroll thread that is quit once the controller is built.
     */
    static class EngagementFactory {
        EngagementController createEngagement(WebBridge trackListener,
                                              JSONObject engagement,
                                              Logger logger,
                                              UIDelegate uiDelegate,
                                              ActivityProvider stateProvider,
                                              String renderVersion,
                                              String bridgeType,
                                              BrasarioPX.EngagementCallback engagementCallback, boolean attachAsOverlay) {
            HandlerThread scrollThread = new HandlerThread("scroll-handler");
            scrollThread.start();
            Activity activity = stateProvider.getState().getActivity();
            float density = 0;
            if (activity != null) {
                BrasarioUtils.prepareActivity(activity);
                density =  activity.getResources().getDisplayMetrics().density;
            }

            EngagementController controller = new EngagementController(
                    density,
                    trackListener,
                    engagement,
                    logger,
                    uiDelegate,
                    new Handler(Looper.getMainLooper()),
                    new Handler(scrollThread.getLooper()),
                    new WebViewPresenter.WebViewPresenterFactory().create(activity, "gpx", logger, WebViewPresenter.WebViewCallback.WebViewType.ENGAGEMENT),
                    stateProvider,
                    renderVersion,
                    bridgeType,
                    engagementCallback,
                    attachAsOverlay);
            scrollThread.quit();
            return controller;
        }
    }
}

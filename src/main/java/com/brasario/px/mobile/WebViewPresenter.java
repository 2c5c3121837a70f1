/*
 * Wraps a PxWebView in a TouchInterceptLayout and registers itself as that layout's touch listener
 * and as the page's JavaScript interface. It forwards page messages, touches and back presses to a
 * WebViewCallback. WebViewPresenterFactory builds it, attachToActivity registers it with
 * ActivityTracker, addTo places the container in a parent, and destroy undoes these steps. The
 * static activeSessions list, shared by all presenters, records their types in opening order so
 * only the newest handles the back key. The web view, activity and callback are held weakly, so
 * each use first checks that the object still exists.
 */
package com.brasario.px.mobile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;

import com.brasario.px.mobile.internal.BrasarioUtils;
import com.brasario.px.mobile.tracker.ActivityTracker;
import com.brasario.px.mobile.tracker.TouchEventHolder;
import com.brasario.px.mobile.tracker.TouchTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class WebViewPresenter implements WebViewListener {

    private final String jsInterfaceName;
    private final Logger logger;
    private TouchInterceptLayout container;
    private WeakReference<PxWebView> webView;
    private WeakReference<Activity> activity;
    /**
     * Holds only this presenter; it is the list handed to ActivityTracker.register.
     */
    private final List<TouchTracker> instances = new ArrayList<>();
    /**
     * Reused by getVisibleRect, so the next call overwrites a rect returned earlier.
     */
    private final Rect visibleRect = new Rect();
    /**
     * Created by the first presenter and never reset. A type can appear more than once, and
     * List.remove drops only its first occurrence.
     */
    static List<WebViewCallback.WebViewType> activeSessions;
    private WeakReference<WebViewCallback> callback;
    private final WebViewCallback.WebViewType type;


    WebViewPresenter(TouchInterceptLayout container, PxWebView webView, String jsInterfaceName, Logger subLog, WebViewCallback.WebViewType webViewType) {
        this.jsInterfaceName = jsInterfaceName;
        this.logger = subLog;
        // With a null context the factory passes nulls here. The presenter still records its type,
        // and the view methods then do nothing.
        if (container != null && webView != null) {
            container.setListener(this);
            webView.bindJavascriptInterface(this, jsInterfaceName);
            container.addView(webView);
            this.container = container;
            this.webView = new WeakReference<>(webView);

        }
        this.type = webViewType;
        if (activeSessions == null) {
            activeSessions = new ArrayList<>();
        }
        // Appended so the last entry is always the most recently created presenter.
        activeSessions.add(type);
        instances.add(this);
    }

    @Override
    public String getTrackerName() {
        return type.name();
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        // Example: with EDITOR then ENGAGEMENT open, activeSessions is [EDITOR, ENGAGEMENT], so
        // only the ENGAGEMENT presenter reacts and the EDITOR one returns false.
        if (webView != null && webView.get() != null) {
            // only the most recently opened web view handles the back key
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN
                    && type == activeSessions.get(activeSessions.size() - 1)) {

                    // Page history is walked first, and the callback handles back only when there
                    // is none. Returning true marks the key as consumed.
                    if(webView.get().canGoBack()){
                        webView.get().goBack();
                        return true;
                    }else if(callback != null && callback.get() != null){
                        callback.get().onBackPressed();
                        return true;
                    }

                }
            }

        return false;
    }

    @Override
    public void onMenuItemSelected(int featureId, MenuItem item) {

    }

    @Override
    public boolean handleTouch(MotionEvent motionEvent) {
        boolean consumed = false;
        if (callback != null && callback.get() != null && motionEvent != null) {
            // The callback decides from the masked action and the screen coordinates.
            // TouchInterceptLayout returns this result instead of its children's.
            consumed = callback.get().dispatchTouch(motionEvent.getActionMasked(),
                    motionEvent.getRawX(), motionEvent.getRawY());
        }

        if(motionEvent != null && webView != null && webView.get() != null && activity != null && activity.get() != null) {
            // Focus is adjusted only when a gesture begins, and only after attachToActivity has
            // supplied an activity.
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                View view = activity.get().getCurrentFocus();
                // When the overlay takes the touch, the keyboard of the view underneath is hidden
                // and focus moves to the web view; otherwise the web view gives up focus so the
                // app keeps typing input.
                // The web view can take focus only while it is consuming touches, so it does not
                // steal focus from the host screen.
                webView.get().setFocusable(consumed);
                webView.get().setFocusableInTouchMode(consumed);
                // The keyboard is hidden only when focus lies elsewhere, so repeated taps inside
                // the web view skip it.
                if (consumed && view != webView.get()) {
                    BrasarioUtils.hideKeyboard(activity.get());
                    webView.get().requestFocus();

                } else if (!consumed) {
                    webView.get().clearFocus();
                }
            }
        }


        return consumed;
    }

    @Override
    public void onTouchEvent(TouchEventHolder eventHolder) {

    }


    /**
     * Called from page JavaScript through the interface name bound in the constructor, on the
     * WebView's JavaScript thread rather than the main thread. Null messages are dropped.
     */
    @Override
    @JavascriptInterface
    public void postMessage(String json) {
        if (callback != null && callback.get() != null && json != null) {
            callback.get().onMessage(json);
        }
    }

    /**
     * The activity is kept for the focus and keyboard handling in handleTouch, and listenToTouch
     * is passed on unchanged.
     */
    void attachToActivity(Activity activity, boolean listenToTouch) {
        this.activity = new WeakReference<>(activity);
        ActivityTracker.register(activity, instances, listenToTouch);
    }

    /**
     * Index 0 places the view beneath the web view inside the container.
     */
    void addBackgroundView(View view) {
        if (container != null && view != null) {
            container.addView(view, 0);
        }
    }

    void addTo(ViewGroup parent) {
        if (container != null && parent != null) {
            parent.addView(container);
        }
    }

    void setWebViewClient(WebViewClient webViewClient) {
        if (webView != null && webView.get() != null && webViewClient != null) {
            webView.get().setWebViewClient(webViewClient);
        }
    }

    /**
     * A null callback is ignored and the previous one stays; clearCallback is what drops it.
     */
    void setCallback(WebViewCallback callback) {
        if (callback != null) {
            this.callback = new WeakReference<>(callback);
        }
    }

    public void evaluateJavascript(String code) {
        if (webView != null && webView.get() != null && code != null) {
            // The script's result is only logged.
            webView.get().evaluateJavascript(code, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    logger.info("onReceiveValue: " + value);
                }
            });
        }
    }

    /**
     * Order matters. First detach the container, then stop forwarding to the callback, drop this
     * type from activeSessions and unregister from the activity. Last, remove the JavaScript
     * interface before destroying the web view.
     */
    void destroy() {
        removeFromParent();
        clearCallback();
        activeSessions.remove(type);
        if (activity != null && activity.get() != null) {
            ActivityTracker.unregister(activity.get(), this);
        }

        if (webView != null && webView.get() != null) {
            webView.get().removeJavascriptInterface(jsInterfaceName);
            webView.get().destroy();
            webView.clear();
        }

        container = null;
    }

    public void loadUrl(String url) {
        if (webView != null && webView.get() != null) {
            webView.get().loadUrl(url);
        }
    }

    void removeFromParent() {
        if (container != null) {
            ViewParent parent = container.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(container);
            }
        }
    }

    /**
     * Returns the shared rect when some part of the web view is visible on screen, otherwise a new
     * empty rect.
     */
    Rect getVisibleRect() {
        if (webView != null && webView.get() != null) {
            if (webView.get().getGlobalVisibleRect(visibleRect)) {
                return visibleRect;
            }
        }
        return new Rect();
    }

    TouchInterceptLayout getContainer() {
        return container != null ? container : null;
    }

    /**
     * Clears the referent, not the field, so callback stays non-null but empty, which every get()
     * check handles.
     */
    void clearCallback() {
        if (callback != null && callback.get() != null) {
            callback.clear();
        }
    }

    static class  WebViewPresenterFactory{
        /**
         * A null context yields a presenter with no views. logger must be non-null because subLog
         * is called on it.
         */
        WebViewPresenter create(Context context,
                                 String jsInterfaceName,
                                 Logger logger,
                                 WebViewCallback.WebViewType type){
            TouchInterceptLayout container = null;
            PxWebView webView = null;
            if (context != null) {
                container = new TouchInterceptLayout(context);
                webView = new PxWebView(context);
            }

            return new WebViewPresenter(container, webView, jsInterfaceName, logger.subLog("webViewController"), type);

        }
    }
    /**
     * The owner of the web view implements this, and dispatchTouch reports whether the overlay
     * takes the touch.
     */
    interface WebViewCallback {
        enum WebViewType{
            EDITOR,
            ENGAGEMENT
        }
        void onMessage(String json);
        boolean dispatchTouch(int actionMasked, float rawX, float rawY);
        void onBackPressed();
    }

}

/*
 * Connects an editor web view and a badge canvas layered beneath it to a host Activity. On first
 * use, attach creates a WebViewPresenter and a BadgeListFragment, registers the canvas as the
 * presenter's background view, and inserts the presenter into the activity's views. Later attach
 * calls remove and re-insert the same presenter. Canvas changes and JavaScript evaluation are
 * posted to a main-looper Handler, so they run on the UI thread whatever thread calls them. Back
 * presses, web messages, touches and load errors go to the CoordinatorListener, which has to be
 * set before attach because attach calls it directly.
 */
package com.brasario.px.mobile;

import android.app.Activity;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.Iterator;
import java.util.Set;

class EditorUICoordinator implements WebViewPresenter.WebViewCallback {
    private final Logger logger;
    /**
     * Passed to attachToActivity on every attach.
     */
    private final boolean overlay;
    /**
     * Bound to the main looper so that every posted canvas or JavaScript task runs on the UI
     * thread.
     */
    private final Handler handler;
    private WebViewPresenter presenter;
    /**
     * Created together with the presenter in attach; null before that and after destroy.
     * prepareCanvas and hideCanvas skip their work while it is null.
     */
    private BadgeListFragment canvas;
    private CoordinatorListener listener;

    private EditorUICoordinator(Logger logger, boolean overlay) {
        this.logger = logger;
        this.overlay = overlay;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Back from the web view tears down the presenter, so the next attach builds a fresh presenter
     * and canvas.
     */
    @Override
    public void onBackPressed() {
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }

    @Override
    public void onMessage(String message) {
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    /**
     * The canvas field is read when the posted task runs, not when it is queued.
     */
    void clearFrames() {
        handler.post(new LoggedTask.LoggedRunnable(logger) {

            @Override
            protected String description() {
                return "EditorUICoordinator - Clear Frames";
            }

            @Override
            public void execute() {
                canvas.clearFrames();
            }
        });
    }

    /**
     * A null activity is ignored. On a repeat call the existing presenter is first removed from
     * its old parent and then re-added, so the canvas is created and onCanvasReady fires once per
     * presenter.
     */
    void attach(Activity activity) {
        if (activity != null) {
            if (presenter == null) {
                presenter = new WebViewPresenter.WebViewPresenterFactory().create(activity, "gpxeditor", logger, WebViewPresenter.WebViewCallback.WebViewType.EDITOR);
                presenter.setCallback(this);
                canvas = new BadgeListFragment(activity);
                presenter.addBackgroundView(canvas);
                listener.onCanvasReady();
            } else {
                detach();
            }

            presenter.attachToActivity(activity, overlay);

            // Walk up from the content view to the nearest FrameLayout below the decor view
            ViewGroup decorView = ((ViewGroup) activity.getWindow().getDecorView());
            ViewGroup parent = activity.findViewById(android.R.id.content);
            if (parent != null && decorView != null && parent != decorView) {
                ViewParent tmp = parent.getParent();
                // The walk stops at the first FrameLayout ancestor, or at the ancestor whose
                // parent is the decor view or null; in that case parent stays the content view.
                // Example: content→A(FrameLayout)→B→decor picks A, while
                // content→A→B(FrameLayout)→decor keeps content, because B's parent is the decor
                // view.
                while (tmp != null && ((ViewGroup)tmp).getParent() != null && ((ViewGroup)tmp).getParent() != decorView) {
                    if (((ViewGroup)tmp) instanceof FrameLayout) {
                        parent = (ViewGroup) tmp;
                        break;
                    } else {
                        tmp = tmp.getParent();
                    }
                }
            }
            // When there is no content view, the presenter stays attached to the activity but is
            // placed in no view, and the listener reports the error.
            if (parent != null) {
                presenter.addTo(parent);
            } else {
                listener.showError("Unable to show editor");
            }
        }
    }

    public void showToast(Activity activity, String message) {
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Frames build up on the canvas until clearFrames, prepareCanvas or hideCanvas clears them.
     */
    void addFrame(final Rect rect, final String name, final int frameOrder, final boolean enabled) {
        handler.post(new LoggedTask.LoggedRunnable(logger) {

            @Override
            protected String description() {
                return "EditorUICoordinator - Add frame";
            }

            @Override
            public void execute() {
                canvas.addFrame(rect, name, frameOrder, enabled);
            }
        });
    }

    void setListener(CoordinatorListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the old frames before showing the canvas, so each prepare starts from an empty
     * canvas.
     */
    void prepareCanvas(final String text, final int color, final boolean pointer) {
        if (canvas != null) {
            handler.post(new LoggedTask.LoggedRunnable(logger) {

                @Override
                protected String description() {
                    return "EditorUICoordinator -  - prepare canvas";
                }

                @Override
                protected void execute() {
                    canvas.clearFrames();
                    canvas.setVisibility(View.VISIBLE);
                    canvas.prepare(text, color, pointer);
                }
            });
        }
    }

    /**
     * The js text is inserted as is as the argument of window.gpxeditorCallBack. For example,
     * "{a:1}" becomes window.gpxeditorCallBack({a:1});, so it must already be a valid JavaScript
     * expression. compute builds that statement, and onResult passes the result it receives to the
     * presenter.
     */
    void evaluateJs(final String js) {
        if (presenter != null) {
            handler.post(new LoggedTask(logger) {

                @Override
                protected void onResult(Object o) {
                    evaluate((String) o);
                }

                @Override
                protected String description() {
                    return "EditorUICoordinator - Evaluate Javascript";
                }

                protected void evaluate(String js) {
                    presenter.evaluateJavascript(js);
                }

                @Override
                protected String compute() {
                    return "window.gpxeditorCallBack(" + js + ");";
                }
            });
        }
    }

    /**
     * Touches from the web view are passed unchanged to the listener, and its boolean is returned.
     */
    @Override
    public boolean dispatchTouch(int action, float x, float y) {
        return listener.dispatchTouch(action, x, y);
    }

    /**
     * Drops the presenter through onBackPressed and then drops the canvas reference; a later
     * attach rebuilds both.
     */
    void destroy() {
        onBackPressed();
        if (canvas != null) {
            canvas = null;
        }
    }

    /**
     * Installs a client tied to this path before loading it, so load errors can be matched against
     * the requested URL. Does nothing without a presenter.
     */
    void loadUrl(String path) {
        if (presenter != null) {
            presenter.setWebViewClient(new EditorWebViewClient(path));
            presenter.loadUrl(path);
        }
    }

    /**
     * Removes only the presenter's view from its parent. The presenter and canvas are kept for
     * reuse by attach.
     */
    void detach() {
        if (presenter != null) {
            presenter.removeFromParent();
        }
    }

    Rect getVisibleRect() {
        if (presenter != null) {
            return presenter.getVisibleRect();
        }
        // An empty Rect when no presenter exists.
        return new Rect();
    }

    void hideCanvas() {
        if (canvas != null) {
            handler.post(new LoggedTask.LoggedRunnable(logger) {

                @Override
                protected String description() {
                    return "EditorUICoordinator - hide canvas";
                }

                @Override
                public void execute() {
                    // GONE takes the canvas out of layout, not just out of sight.
                    canvas.setVisibility(View.GONE);
                    canvas.clearFrames();
                }
            });
        }
    }

    /**
     * Reports load failures only for requests whose query matches the URL it was created with.
     */
    private class EditorWebViewClient extends WebViewClient {
        private final String url;

        EditorWebViewClient(String url) {
            this.url = url;
        }

        /**
         * Compares only query parameters and ignores scheme, host and path. Both URLs must have
         * the same number of parameter names, and the first value of each name must match.
         * Example: a?x=1&y=2 matches b?y=2&x=1, but a?x=1 does not match a?x=2. Null on either
         * side gives false.
         */
        private boolean sameQuery(String firstUrl, String secondUrl) {
            if (firstUrl != null && secondUrl != null) {
                Uri firstUri = Uri.parse(firstUrl);
                Uri secondUri = Uri.parse(secondUrl);
                Set<String> firstParams = firstUri.getQueryParameterNames();
                Set<String> secondParams = secondUri.getQueryParameterNames();
                if (secondParams.size() != firstParams.size()) {
                    return false;
                }
                for (String param : firstParams) {
                    if (!firstUri.getQueryParameter(param).equals(secondUri.getQueryParameter(param))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Failures of other resources with a different query are ignored.
            if (sameQuery(this.url, failingUrl)) {
                listener.showError("Error loading Editor");
            }
        }
    }

    static class CoordinatorFactory {
        public EditorUICoordinator create(Logger logger, boolean overlay) {
            // Gives each coordinator a logger scoped under "coordinator".
            return new EditorUICoordinator(logger.subLog("coordinator"), overlay);
        }
    }

    /**
     * Implemented by the host. It receives errors, forwarded touches, web messages, and one
     * canvas-ready signal per newly created presenter.
     */
    interface CoordinatorListener {

        void showError(String message);

        boolean dispatchTouch(int action, float x, float y);

        void onMessage(String message);

        void onCanvasReady();
    }

}

package com.brasario.px.mobile;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.brasario.px.mobile.tracker.ActivityTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The UI delegate of the app's own (native) views: finds the view at a point or by its id name,
 * reports taps, sends the view tree and tells when the screen scrolls.
 */
class EngagementUIDelegate implements UIDelegate {

    private static final long SCROLL_IDLE_MILLIS = 200;

    private final ActivityProvider activityProvider;
    private final boolean trackTapInAllLayouts;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TapGestureTracker tapTracker;
    private Activity tapActivity;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private View scrollRoot;
    private boolean domBuilding;

    EngagementUIDelegate(ActivityProvider activityProvider, boolean trackTapInAllLayouts) {
        this.activityProvider = activityProvider;
        this.trackTapInAllLayouts = trackTapInAllLayouts;
    }

    /** Describes a native view and its parents up to the window's root. */
    private static final class NativeTreeBuilder implements TreeBuilder {
        private final View view;

        NativeTreeBuilder(View view) {
            this.view = view;
        }

        @Override
        public List<ValueMap> build() {
            List<ValueMap> elements = new ArrayList<>();
            View current = view;
            while (current != null) {
                elements.add(describe(current));
                ViewParent parent = current.getParent();
                current = parent instanceof View ? (View) parent : null;
            }
            Collections.reverse(elements);
            return elements;
        }

        @Override
        public Rect getFrame() {
            return frameOf(view);
        }

        @Override
        public String getTopViewClass() {
            return view.getRootView().getClass().getName();
        }
    }

    private static ValueMap describe(View view) {
        ValueMap element = new ValueMap();
        element.put("class", view.getClass().getName());
        String id = idName(view);
        if (id != null)
            element.put("id", id);
        if (view instanceof TextView)
            element.put("text", String.valueOf(((TextView) view).getText()));
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup)
            element.put("index", ((ViewGroup) parent).indexOfChild(view));
        return element;
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID)
            return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static Rect frameOf(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    private View root() {
        Activity activity = activityProvider.getState().getActivity();
        return activity == null ? null : activity.getWindow().getDecorView();
    }

    private static View find(View view, Point point) {
        if (view.getVisibility() != View.VISIBLE || !frameOf(view).contains(point.x, point.y))
            return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View hit = find(group.getChildAt(i), point);
                if (hit != null)
                    return hit;
            }
        }
        return view;
    }

    private static View findByIdName(View view, String name) {
        if (name.equals(idName(view)))
            return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByIdName(group.getChildAt(i), name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Override
    public String getContainerViewClass() {
        return "native";
    }

    @Override
    public void getViewAtPosition(Point position, Callback callback) {
        View root = root();
        View view = root == null ? null : find(root, position);
        if (view != null)
            callback.onResponse(new NativeTreeBuilder(view));
        else
            callback.onError(new IllegalStateException("No view at " + position));
    }

    /** The selector names the view by its id ("id"). */
    @Override
    public void getViewPosition(JSONObject selector, Callback callback) {
        View root = root();
        String id = selector == null ? null : selector.optString("id", null);
        View view = root == null || id == null ? null : findByIdName(root, id);
        if (view != null)
            callback.onResponse(frameOf(view));
        else
            callback.onError(new IllegalStateException("No view for " + selector));
    }

    /** Sends the view tree of the current screen once. */
    @Override
    public void startDomBuilder(final Callback callback) {
        domBuilding = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                View root = root();
                if (!domBuilding || root == null)
                    return;
                try {
                    callback.onResponse(tree(root));
                } catch (JSONException e) {
                    callback.onError(e);
                }
            }
        });
    }

    private static JSONObject tree(View view) throws JSONException {
        JSONObject node = describe(view).toJsonObject();
        Rect frame = frameOf(view);
        node.put("frame", new JSONObject().put("x", frame.left).put("y", frame.top)
                .put("width", frame.width()).put("height", frame.height()));
        if (view instanceof ViewGroup) {
            JSONArray children = new JSONArray();
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() == View.VISIBLE)
                    children.put(tree(group.getChildAt(i)));
            }
            node.put("children", children);
        }
        return node;
    }

    @Override
    public void stopDomBuilder() {
        domBuilding = false;
    }

    /** Answers true when the screen starts scrolling and false once it stopped. */
    @Override
    public void startScrollListener(final Callback callback) {
        stopScrollListener();
        final View root = root();
        if (root == null)
            return;
        final Runnable idle = new Runnable() {
            @Override
            public void run() {
                callback.onResponse(Boolean.FALSE);
            }
        };
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (!mainHandler.hasCallbacks(idle))
                    callback.onResponse(Boolean.TRUE);
                mainHandler.removeCallbacks(idle);
                mainHandler.postDelayed(idle, SCROLL_IDLE_MILLIS);
            }
        };
        scrollRoot = root;
        root.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    public void stopScrollListener() {
        if (scrollRoot != null && scrollListener != null)
            scrollRoot.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        scrollRoot = null;
        scrollListener = null;
    }

    /**
     * Reports taps on the activity's views: on clickable views, or on every view when tap
     * tracking covers all layouts.
     */
    @Override
    public void startTrackingUserInteractions(final InteractionReport report, Activity activity) {
        if (tapTracker != null && tapActivity != null)
            ActivityTracker.unregister(tapActivity, tapTracker);
        tapActivity = activity;
        tapTracker = new TapGestureTracker(new TapGestureTracker.GestureDetectorFactory(activity), new TapGestureTracker.TapListener() {
            @Override
            public void onTap(Event.EventType eventType, View view, int pointerCount) {
                if (trackTapInAllLayouts || view.isClickable())
                    report.onInteractionHappened(eventType.name(), new NativeTreeBuilder(view), pointerCount);
            }
        });
        ActivityTracker.register(activity, Collections.singletonList(tapTracker), true);
    }
}

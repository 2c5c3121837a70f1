package com.brasario.px.mobile;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

import org.json.JSONObject;

/**
 * A source of views the SDK tracks and points engagements at (native views, web views ...): it
 * finds the view at a point or a selector's position, reports user interactions and streams its
 * view tree and scrolling.
 */
interface UIDelegate {

    /** An answer that arrives later. */
    interface Callback<T> {
        void onResponse(T response);

        void onError(Exception e);
    }

    /** Told of each user interaction on a tracked view. */
    interface InteractionReport {
        void onInteractionHappened(String type, TreeBuilder builder, int pointers);
    }

    /** Describes the views of an interaction: their elements, frame and top view class. */
    interface TreeBuilder {
        List<ValueMap> build();

        Rect getFrame();

        String getTopViewClass();
    }

    String getContainerViewClass();

    void getViewAtPosition(Point position, Callback callback);

    void getViewPosition(JSONObject selector, Callback callback);

    void startDomBuilder(Callback callback);

    void startScrollListener(Callback callback);

    void startTrackingUserInteractions(InteractionReport report, Activity activity);

    void stopDomBuilder();

    void stopScrollListener();
}

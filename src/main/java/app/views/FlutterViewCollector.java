/*
 * Walks a view hierarchy depth first and gathers weak references to every FlutterView and
 * FlutterSurfaceView it finds, returning them in a FlutterViewCollection. Each nested ViewGroup is
 * searched by a recursive call whose two lists are merged into the caller's lists.
 */
package app.views;

import android.view.View;
import android.view.ViewGroup;

import io.flutter.embedding.android.FlutterSurfaceView;
import io.flutter.view.FlutterView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FlutterViewCollector implements ViewCollector {
    @Override
    public final FlutterViewCollection collect(ViewGroup rootView) {
        ArrayList flutterViewList = new ArrayList();
        ArrayList surfaceViewList = new ArrayList();
        int count = rootView.getChildCount();

        for(int i = 0; i < count; ++i) {
            View child = rootView.getChildAt(i);
            // A ViewGroup child is recursed into and then skipped, so only non-group children are
            // tested against the two Flutter types.
            if(child instanceof ViewGroup) {
                FlutterViewCollection childViews = this.collect((ViewGroup) child);
                List surfaceViews = childViews.surfaceViews;
                if (surfaceViews != null) {
                    surfaceViewList.addAll(surfaceViews);
                }
                List flutterViews = childViews.flutterViews;
                if (flutterViews != null) {
                    flutterViewList.addAll(flutterViews);
                }
                continue;
            }

            if (child != null) {
                if (child instanceof FlutterView) {
                    // Weak references let the views be collected once nothing else holds them.
                    flutterViewList.add(new WeakReference(child));
                }

                if (child instanceof FlutterSurfaceView) {
                    surfaceViewList.add(new WeakReference(child));
                }
            }
        }

        return new FlutterViewCollection(flutterViewList, surfaceViewList);
    }
}

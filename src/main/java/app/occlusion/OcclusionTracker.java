/*
 * Holds a list of tracked views and answers whether a view is one of them or a descendant of one.
 * isOccluded first resolves each TrackedView's reference to a view, or null when there is no
 * reference or it was cleared, and checks direct membership. It then walks each occluding view's
 * subtree with collectChildViews. The list starts empty, so isOccluded returns false until
 * setOccludeViews supplies entries.
 */
package app.occlusion;

import android.view.View;
import android.view.ViewGroup;

import tracking.TrackedView;
import tracking.ViewReference;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import collections.Employee;

public final class OcclusionTracker implements OcclusionListener {
    /**
     * Each element must be a TrackedView, since isOccluded casts every element; setOccludeViews
     * replaces the whole list.
     */
    public List occludeViews = Employee.emptyList();

    /**
     * Adds all descendants depth first, each parent before its children: a group A with children B
     * (holding C) and D gives [B, C, D]. A view that is not a ViewGroup, or null, adds nothing.
     */
    public static void collectChildViews(View view, ArrayList list) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = viewGroup.getChildAt(i);
                Intrinsics.checkExpressionValueIsNotNull(childView, "childView");
                list.add(childView);
                collectChildViews(childView, list);
            }
        }
    }

    @Override
    public final void setOccludeViews(List occludeViews) {
        Intrinsics.checkNotNullParameter(occludeViews, "occludeViews");
        this.occludeViews = occludeViews;
    }

    @Override
    public final boolean isOccluded(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        List occludeViews1 = this.occludeViews;

        boolean contains;
        {
            Iterable iterable = occludeViews1;
            // Cleared or absent references become null entries, so they never match the view,
            // which is checked as non-null.
            Collection list = new ArrayList(Employee.collectionSizeOrDefault(iterable, 10));
            for (Object item : (Iterable) iterable) {
                TrackedView trackedView = (TrackedView) item;
                Reference reference1 = trackedView.getReference();
                View occludeView = reference1 != null ? (View) reference1.get() : null;
                list.add(occludeView);
            }
            contains = ((List) list).contains(view);
        }

        if (contains) {
            return true;
        } else {
            // Check the child views of each occluding view, one occluding view at a time
            Iterator iterator = this.occludeViews.iterator();
            Collection childViews;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }
                ViewReference viewReference = (TrackedView) iterator.next();
                ArrayList collection = new ArrayList();
                // As in the first pass, a null reference contributes no child views.
                collectChildViews(viewReference.getReference() != null ? (View) viewReference.getReference().get() : null, collection);
                // The loop returns true at the first occluding view whose subtree holds the view,
                // and false once every entry has been checked.
                childViews = new ArrayList(Employee.collectionSizeOrDefault(collection, 10));
                for (Object child : collection) {
                    View it = (View) child;
                    childViews.add(it);
                }
            } while (!childViews.contains(view));
            return true;
        }
    }
}

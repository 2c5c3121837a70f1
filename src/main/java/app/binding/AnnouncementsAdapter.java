/*
 * Concrete binding for a toolbar-and-list screen. The constructor has the library's mapBindings
 * walk the inflated view tree into a 12-slot array: slot 0 is the root, and the static id map
 * places the other views in slots 1 to 11. The views are cast and handed to ToolbarListBinding.
 * There are no bindable variables, so executeBindings only clears the dirty state and
 * onFieldChange never reports a change. The dirty flag only lets the library see a pending bind
 * after construction.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ViewIds;
import core.schoox.utils.CircleImageView;

public class AnnouncementsAdapter extends ToolbarListBinding {
    @Nullable
    private static final SparseIntArray viewIndexMap = new SparseIntArray();
    /**
     * Starts at -1, with all bits set, so hasPendingBindings is true from the moment the object
     * exists. markDirty then replaces this value.
     */
    private long dirtyFlags = -1L;

    static {
        viewIndexMap.put(ViewIds.toolbar, 1);
        viewIndexMap.put(ViewIds.headerLayout, 2);
        viewIndexMap.put(ViewIds.avatar, 3);
        viewIndexMap.put(ViewIds.nameText, 4);
        viewIndexMap.put(ViewIds.subtitle, 5);
        viewIndexMap.put(ViewIds.progressFrame, 6);
        viewIndexMap.put(ViewIds.secondList, 7);
        viewIndexMap.put(ViewIds.emptyText, 8);
        viewIndexMap.put(ViewIds.contentFrame, 9);
        viewIndexMap.put(ViewIds.list, 10);
        viewIndexMap.put(ViewIds.footerFrame, 11);
    }

    public AnnouncementsAdapter(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 12, null, viewIndexMap));
    }

    private AnnouncementsAdapter(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slot 0 is the root CoordinatorLayout. Each cast must match the view type behind that
        // slot's id in the layout, or construction throws ClassCastException.
        super(bindingComponent, view, 0, (FrameLayout) bindings[9], (RecyclerView) bindings[10], (TextView) bindings[8], (CoordinatorLayout) bindings[0], (RelativeLayout) bindings[2], (CircleImageView) bindings[3], (TextView) bindings[4], (FrameLayout) bindings[6],  (RecyclerView) bindings[7], (TextView) bindings[5], (FrameLayout) bindings[11], (Toolbar) bindings[1]);
        // The root's tag is cleared once it has been mapped, and setRootTag then records this
        // binding on the root view.
        coordinator.setTag(null);
        setRootTag(view);
        markDirty();

    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }


    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    public void markDirty() {
        synchronized (this) {
            // Any non-zero value counts as a pending bind. executeBindings resets it to zero.
            dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}

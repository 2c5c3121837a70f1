/*
 * Connects a list screen layout to its ListScreenBinding fields. The public constructor has the
 * data binding library's mapBindings walk the root view into a five-slot array. The private
 * constructor casts each slot into the superclass, then tags the root and marks everything dirty.
 * No variables are bound, so a rebind only clears the dirty flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import app.resources2.ViewIds;

public class CoordinatorListBindingImpl extends ListScreenBinding  {

    /**
     * Maps layout ids to array slots, with slot 0 kept for the root; for example the id toolbar
     * lands in bindings[2] and reaches the Toolbar parameter.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.topLayout, 1);
        sViewsWithIds.put(ViewIds.toolbar, 2);
        sViewsWithIds.put(ViewIds.recyclerView, 3);
        sViewsWithIds.put(ViewIds.progressBar, 4);
    }
    /**
     * Starts with every bit set, so hasPendingBindings reports true until the first
     * executeBindings zeroes it.
     */
    private long mDirtyFlags = -1L;

    public CoordinatorListBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    private CoordinatorListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (android.widget.ProgressBar) bindings[4]
            , (android.widget.LinearLayout) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            );
        this.coordinatorLayout.setTag(null);
        setRootTag(root);
        markDirty();
    }

    // Flags every binding as stale and schedules a rebind.
    public void markDirty() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}

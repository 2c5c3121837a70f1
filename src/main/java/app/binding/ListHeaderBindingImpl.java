/*
 * Implements ListHeaderBinding for a FrameLayout-rooted layout. mapBindings fills a four-slot
 * array, and the private constructor hands slots 1, 3 and 2 to the superclass as titleView, list
 * and emptyView. The root stays in slot 0 as a private field. There are no variables, so a rebind
 * just clears the dirty flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;

import app.resources2.ViewIds;

public class ListHeaderBindingImpl extends ListHeaderBinding  {

    /**
     * The id title goes to slot 2, which the constructor passes as emptyView, while heading in
     * slot 1 becomes titleView.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.heading, 1);
        sViewsWithIds.put(ViewIds.title, 2);
        sViewsWithIds.put(ViewIds.list, 3);
    }
    private long mDirtyFlags = -1L;
    // views
    private final FrameLayout mboundView0;

    public ListHeaderBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private ListHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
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
        // False tells the library nothing changed. A local field count of 0 was passed up, so
        // there are no field ids to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}

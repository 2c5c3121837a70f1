/*
 * Fills TwoTextBinding's two text views from a FrameLayout-rooted layout. The id heading maps to
 * slot 1 and the id title to slot 2, and the private constructor passes them in that order as the
 * superclass's first and second TextView. The three-slot array covers these two plus the root at
 * slot 0. Rebinding has nothing to set, so it only clears the pending flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;

import app.resources2.ViewIds;

public class FrameTextPairBindingImpl extends TwoTextBinding  {

    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.heading, 1);
        sViewsWithIds.put(ViewIds.title, 2);
    }
    private long mDirtyFlags = -1L;
    // views
    private final FrameLayout mboundView0;

    public FrameTextPairBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The count 3 is the highest mapped slot, 2, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }
    private FrameTextPairBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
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
            // Any nonzero value counts as pending, including the initial -1 from before the first
            // rebind.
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

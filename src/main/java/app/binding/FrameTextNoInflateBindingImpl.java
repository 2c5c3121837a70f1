/*
 * Implements FrameTextNoInflateBinding for a FrameLayout root. mapBindings sizes its array to two:
 * the view with id title goes to slot 1 and becomes textView, and slot 0 is kept as the root. With
 * no variables or observable fields, onFieldChange reports no change and executeBindings only
 * clears mDirtyFlags.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;

import app.resources2.ViewIds;

public class FrameTextNoInflateBindingImpl extends FrameTextNoInflateBinding  {

    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.title, 1);
    }
    /**
     * The value -1 sets every bit. markDirty narrows it to 0x1, and only executeBindings brings it
     * to 0, the value hasPendingBindings tests for.
     */
    private long mDirtyFlags = -1L;
    // views
    private final FrameLayout mboundView0;

    public FrameTextNoInflateBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }
    private FrameTextNoInflateBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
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
        // requestRebind asks the library to schedule executeBindings rather than running it
        // inline.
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

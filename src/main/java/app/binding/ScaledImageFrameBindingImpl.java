/*
 * Implements ScaledImageFrameBinding for a RelativeLayout root. mapBindings fills a five-slot
 * array from sViewsWithIds, and the private constructor passes slot 3 as container, 4 as image, 1
 * as scaledImage and 2 as label. The root in slot 0 is kept privately. Construction tags and
 * dirties the binding; the rebind has no expressions, so it only zeroes the flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;

import app.resources2.ViewIds;

public class ScaledImageFrameBindingImpl extends ScaledImageFrameBinding  {

    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.scaledImage, 1);
        sViewsWithIds.put(ViewIds.title, 2);
        sViewsWithIds.put(ViewIds.imageContainer, 3);
        sViewsWithIds.put(ViewIds.image, 4);
    }
    private long mDirtyFlags = -1L;
    // views
    private final RelativeLayout mboundView0;

    public ScaledImageFrameBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    private ScaledImageFrameBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // ScaledImageView is cast like any other view, so the view with id scaledImage must be
        // that class or a subclass of it.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (core.schoox.utils.ScaledImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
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
        return false;
    }

    @Override
    protected void executeBindings() {
        // The lock pairs with hasPendingBindings, which reads the same field under it.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}

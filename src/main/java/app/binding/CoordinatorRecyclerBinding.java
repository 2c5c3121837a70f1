/*
 * Concrete binding for a layout with a CoordinatorLayout root, a RecyclerView and a ProgressBar.
 * It maps the view tree into a three-slot array and hands the views to BaseBinding. It binds no
 * variables, so executeBindings only clears the dirty flag and onFieldChange always returns false.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ViewIds;

public class CoordinatorRecyclerBinding extends BaseBinding {
    @Nullable
    private static final SparseIntArray viewIndexMap = new SparseIntArray();
    private long dirtyFlags = -1L;

    static {
        viewIndexMap.put(ViewIds.recyclerView, 1);
        viewIndexMap.put(ViewIds.progressBar, 2);
    }

    public CoordinatorRecyclerBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 3, null, viewIndexMap));
    }


    private CoordinatorRecyclerBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // The root is slot 0, the RecyclerView slot 1 and the ProgressBar slot 2. The super
        // parameters take the ProgressBar before the RecyclerView.
        super(bindingComponent, view, 0, (CoordinatorLayout) bindings[0],  (ProgressBar) bindings[2], (RecyclerView) bindings[1]);
        coordinatorLayout.setTag(null);
        setRootTag(view);
        markDirty();

    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }


    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }


    public void markDirty() {
        synchronized (this) {
            // Any non-zero value marks a pending bind, and executeBindings resets it.
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}

/*
 * Maps a seventeen-view layout onto ItemGridBinding. mapBindings fills a seventeen-slot array
 * using sViewsWithIds, and the private constructor casts each slot to the type the superclass
 * expects. The root at slot 0 becomes cardFour. With no variables, the binding marks itself dirty
 * at construction and clears the flag when the rebind runs.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import app.resources2.ViewIds;

public class ItemGridBindingImpl extends ItemGridBinding  {

    /**
     * Slots are not in field order. For example, ViewIds.labelOne maps to 14 and reaches the third
     * constructor argument as labelOne, while gridContainer maps to 4 and becomes container.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.itemList, 1);
        sViewsWithIds.put(ViewIds.cardOne, 2);
        sViewsWithIds.put(ViewIds.dividerTwo, 3);
        sViewsWithIds.put(ViewIds.gridContainer, 4);
        sViewsWithIds.put(ViewIds.cardThree, 5);
        sViewsWithIds.put(ViewIds.thumbnailOne, 6);
        sViewsWithIds.put(ViewIds.overlayOne, 7);
        sViewsWithIds.put(ViewIds.labelThree, 8);
        sViewsWithIds.put(ViewIds.cardFive, 9);
        sViewsWithIds.put(ViewIds.thumbnailTwo, 10);
        sViewsWithIds.put(ViewIds.overlayTwo, 11);
        sViewsWithIds.put(ViewIds.labelFour, 12);
        sViewsWithIds.put(ViewIds.cardTwo, 13);
        sViewsWithIds.put(ViewIds.labelOne, 14);
        sViewsWithIds.put(ViewIds.dividerOne, 15);
        sViewsWithIds.put(ViewIds.labelTwo, 16);
    }
    private long mDirtyFlags = -1L;

    public ItemGridBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 17 is one more than the highest mapped slot, 16, leaving slot 0 for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, null, sViewsWithIds));
    }
    private ItemGridBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view type in the layout. A mismatched view, such as a TextView
        // in a slot cast to RelativeLayout, throws ClassCastException here.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.TextView) bindings[14]
            , (android.view.View) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.view.View) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (android.widget.ImageView) bindings[6]
            , (android.view.View) bindings[7]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ImageView) bindings[10]
            , (android.view.View) bindings[11]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.TextView) bindings[12]
            );
        // The root is exposed as cardFour, so its layout tag is cleared through that field before
        // setRootTag stores this binding on it.
        this.cardFour.setTag(null);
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

/*
 * Binds a Receiver to a card, putting the item's name into the title text and picking one of two
 * icon drawables from its selected state. setItem and markDirty set bits in a dirty mask and
 * request a rebind. executeBindings takes and clears the mask under the lock, and updates both
 * views only when 0x1 or 0x2 was set.
 */
package app.binding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.appcompat.content.res.AppCompatResources;
import app.events.Receiver;
import app.resources2.BindingIds;
import app.resources2.DrawableRes;
import app.resources2.ViewIds;

public class CardBindingImpl extends CardBinding {

    /**
     * Puts the content layout in slot 3 and the container in slot 4 of the bindings array, because
     * these views are found by their ids.
     */
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(ViewIds.cardContent, 3);
        sViewsWithIds.put(ViewIds.cardContainer, 4);
    }

    /**
     * 0x1 marks a new item and 0x2 a full rebind; -1 sets every bit until markDirty replaces it.
     */
    private long mDirtyFlags = -1L;

    public CardBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the view tree into five slots, which the private constructor casts to
        // the typed fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private CardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
              , (TextView) bindings[1]
              , (FrameLayout) bindings[4]
              , (ImageView) bindings[2]
              , (CoordinatorLayout) bindings[0]
              , (RelativeLayout) bindings[3]
            );
        this.titleText.setTag(null);
        this.iconView.setTag(null);
        this.coordinatorLayout.setTag(null);
        setRootTag(root);
        markDirty();
    }

    @Override
    public void setItem(Receiver item) {
        this.mItem = item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BindingIds.receiver);
        super.requestRebind();
    }

    public void markDirty() {
        synchronized(this) {
            // Assigning drops a pending 0x1, but the item is still rebound because executeBindings
            // treats 0x1 and 0x2 alike.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        
        Receiver item = mItem;
        String itemName = null;
        boolean itemSelected = false;
        Drawable iconDrawable = null;
        // Example: after setItem the mask is 0x1, and 0x1 & 0x3 is nonzero, so the title and icon
        // are set; a mask of 0 leaves both views untouched.
        long flags = dirtyFlags & 0x3L;
        if (flags != 0L) {
            if (item != null) {
                itemName = item.getName();
                itemSelected = item.isSelected();
            }
            if (flags != 0L) {
                if ((itemSelected)) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4;
                }
            }
            Context context = this.iconView.getContext();
            // With a null item, itemSelected stays false, so the unselected icon and a null title
            // are bound.
            int iconRes = itemSelected ? DrawableRes.selectedIcon : DrawableRes.unselectedIcon;
            iconDrawable = AppCompatResources.getDrawable(context, iconRes);
        }

        if ((flags != 0L)) {
            TextViewBindingAdapter.setText(this.titleText, itemName);
            ImageViewBindingAdapter.setImageDrawable(iconView, iconDrawable);
        }
    }
}

/*
 * Fills a list row from a CreditRequest: the employee name goes into the title, the owner name
 * into a privately held text view, and a count-and-unit line into the date text, while the closed
 * flag drives the visibility of two text views. setItem and markDirty raise bits in a dirty mask
 * and request a rebind. executeBindings snapshots and clears the mask, rebinds item values when
 * 0x1 or 0x2 is set, and writes the translated label only on 0x2. Views come from mapBindings over
 * eighteen slots, twelve of them resolved through the static id table.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import androidx.databinding.adapters.TextViewBindingAdapter;
import core.schoox.utils.ViewUtils;
import creditrequests.CreditRequest;
import app.resources2.BindingIds;
import app.resources2.ViewIds;

public class CourseItemBindingImpl extends CourseItemBinding  {

    /**
     * Assigns slots 6 to 17 to views that are located by their ids.
     */
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(ViewIds.courseFileContainer, 6);
        sViewsWithIds.put(ViewIds.courseDividerTop, 7);
        sViewsWithIds.put(ViewIds.courseOwnerText, 8);
        sViewsWithIds.put(ViewIds.courseDividerBottom, 9);
        sViewsWithIds.put(ViewIds.courseDownloadButton, 10);
        sViewsWithIds.put(ViewIds.courseContentLayout, 11);
        sViewsWithIds.put(ViewIds.courseRootLayout, 12);
        sViewsWithIds.put(ViewIds.courseStatusText, 13);
        sViewsWithIds.put(ViewIds.courseDetailsLayout, 14);
        sViewsWithIds.put(ViewIds.courseExtraText, 15);
        sViewsWithIds.put(ViewIds.courseActionsLayout, 16);
        sViewsWithIds.put(ViewIds.courseLabelText, 17);
    }

    /**
     * Starts with all bits set so the first pass binds everything; 0x1 marks a new item and 0x2 a
     * full rebind.
     */
    private long mDirtyFlags = -1L;

    /**
     * Slot 0 is the root container. It and fileNameText are kept here because the abstract class
     * has no fields for them.
     */
    private final FrameLayout rootContainer;

    private final TextView fileNameText;

    public CourseItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, null, sViewsWithIds));
    }

    private CourseItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
              , (RelativeLayout) bindings[12]
              , (LinearLayout) bindings[11]
              , (RelativeLayout) bindings[16]
              , (TextView) bindings[3]
              , (RelativeLayout) bindings[14]
              , (FrameLayout) bindings[6]
              , (TextView) bindings[4]
              , (TextView) bindings[5]
              , (TextView) bindings[1]
              , (Button) bindings[10]
              , (View) bindings[7]
              , (View) bindings[9]
              , (TextView) bindings[13]
              , (TextView) bindings[17]
              , (TextView) bindings[8]
              , (TextView) bindings[15]
            );
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.rootContainer = (FrameLayout) bindings[0];
        this.rootContainer.setTag(null);
        this.fileNameText = (TextView) bindings[2];
        this.fileNameText.setTag(null);
        this.sizeText.setTag(null);
        this.dateText.setTag(null);
        setRootTag(root);
        // Schedules the first full pass, which also writes the translated label.
        markDirty();
    }

    @Override
    public void setItem(CreditRequest item) {
        this.mItem = item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BindingIds.creditRequest);
        super.requestRebind();
    }

    public void markDirty() {
        synchronized(this) {
            // Assigning drops any pending 0x1, but the item is still rebound because the 0x3 mask
            // in executeBindings matches 0x2 as well.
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
        
        CreditRequest item = mItem;
        int itemCount = 0;
        String itemUnit = null;
        String itemEmployeeName = null;
        String itemOwnerName = null;
        boolean itemIsClosed = false;
        String countText = null;
        long flags = dirtyFlags & 0x3L;
        if (flags != 0L) {
            // Example: a count of 3 with unit "credits" gives "3 credits". With no item the line
            // becomes "0 null", since string concatenation prints a null unit as null.
            if (item != null) {
                itemCount = item.getCount();
                itemEmployeeName = item.getEmployeeName();
                itemUnit = item.getUnit();
                itemIsClosed = item.isClosed();
                itemOwnerName = item.getOwnerName();
            }
            // count followed by its unit
            countText = itemCount + " " + itemUnit;
        }
        if (flags != 0L) {
            TextViewBindingAdapter.setText(this.titleText, itemEmployeeName);
            // subtitleText gets the closed flag and sizeText its negation, so the two views always
            // receive opposite values.
            ViewUtils.setVisible(this.subtitleText, itemIsClosed);
            TextViewBindingAdapter.setText(this.fileNameText, itemOwnerName);
            ViewUtils.setVisible(this.sizeText, !itemIsClosed);
            TextViewBindingAdapter.setText(this.dateText, countText);
        }
        // The label depends on no item value, so it is written only on the initial pass or after
        // markDirty, not on every setItem.
        if ((dirtyFlags & 0x2L) != 0) {
            ViewUtils.setTranslatedText(this.subtitleText, "Download");
        }
    }
}

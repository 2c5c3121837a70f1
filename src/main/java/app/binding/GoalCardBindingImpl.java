/*
 * Binds a goal-card layout whose only bound value is the fixed "Send" button text. Views come from
 * a 9-slot array built by mapBindings. Slots 2 to 8 are found by id, slot 0 is the root
 * CoordinatorLayout, and slot 1 is the send button. invalidateAll sets bit 0x2, and
 * executeBindings applies the text only in a pass where that bit was set.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ViewIds;
import core.schoox.goalCard.GoalCardViewModel;
import core.schoox.utils.ViewUtils;

@SuppressWarnings("unchecked")
public class GoalCardBindingImpl extends GoalCardBinding2 {

    private static final SparseIntArray viewIdIndexMap;
    static {
        viewIdIndexMap = new SparseIntArray();
        viewIdIndexMap.put(ViewIds.toolbarLayout, 2);
        viewIdIndexMap.put(ViewIds.toolbar, 3);
        viewIdIndexMap.put(ViewIds.messageInput, 4);
        viewIdIndexMap.put(ViewIds.listView, 5);
        viewIdIndexMap.put(ViewIds.mainLayout, 6);
        viewIdIndexMap.put(ViewIds.actionsLayout, 7);
        viewIdIndexMap.put(ViewIds.divider, 8);
    }



    private final CoordinatorLayout coordinatorLayout;
    /**
     * Holds -1 until the constructor's invalidateAll call, which replaces it with 0x2.
     */
    private long dirtyFlags = -1L;

    public GoalCardBindingImpl(androidx.databinding.DataBindingComponent component, View rootView) {
        this(component, rootView, ViewDataBinding.mapBindings(component, rootView, 9, null, viewIdIndexMap));
    }

    private GoalCardBindingImpl(androidx.databinding.DataBindingComponent component, View rootView, Object[] bindings) {
        // The count of zero local fields means this binding observes no LiveData or observable, so
        // onFieldChange has nothing to handle.
        super(component, rootView, 0 , (RelativeLayout) bindings[6]
                , (LinearLayout) bindings[7]
                , (EditText) bindings[4]
                , (RecyclerView) bindings[5]
                , (RelativeLayout) bindings[2]
                , (Button) bindings[1]
                , (View) bindings[8]
                , (Toolbar) bindings[3]
                );
        this.coordinatorLayout = (CoordinatorLayout) bindings[0];
        // Slots 0 and 1 are not in viewIdIndexMap, and their tags are cleared once they have been
        // found.
        this.coordinatorLayout.setTag(null);
        this.sendButton.setTag(null);
        setRootTag(rootView);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
                // An assignment rather than an OR, so only bit 0x2 remains. That bit alone drives
                // the button-text block.
                dirtyFlags = 1 << 1;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(
            final int localFieldId, final Object object, final int fieldId) {
        // No local fields are registered, so every change notification is reported as unhandled.
        return false ;
    }

    @Override
    public void setGoalCard(GoalCardViewModel GoalCard) {
        // No dirty bit is set and no rebind is requested, so setting a model does not schedule a
        // pass on its own.
        this.mGoalCard = GoalCard;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshots and clears the flags under one lock, so an invalidateAll during the pass
            // keeps its bit for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {

            ViewUtils.setButtonText(this.sendButton, "Send");
        }
    }
}

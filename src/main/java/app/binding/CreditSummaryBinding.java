/*
 * Connects a credits summary layout to a CreditsViewModel. The constructor maps 17 views and
 * passes most of them to the superclass, setGoalViewModel stores the model and marks it dirty, and
 * executeBindings reads the model's savingState LiveData to set the content container's
 * visibility. A long of dirty bits, guarded by synchronizing on this, records why a rebind is due:
 * 0x1 for a savingState change, 0x2 for a new model and 0x4 for a full invalidation. Only a full
 * invalidation rewrites the fixed texts, while any of the three bits refreshes the visibility.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import core.schoox.utils.ViewUtils;
import app.credits.CreditsViewModel;

public class CreditSummaryBinding extends GoalDetailBinding {

    /**
     * Filled once in the static block and passed to mapBindings, which places each listed view at
     * the given slot, 7 to 16.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    // view ids mapped to their slot in the bindings array
    static {
        sViewsWithIds.put(app.resources2.ViewIds.toolbar, 7);
        sViewsWithIds.put(app.resources2.ViewIds.credits_layout, 8);
        sViewsWithIds.put(app.resources2.ViewIds.credits_divider, 9);
        sViewsWithIds.put(app.resources2.ViewIds.credits_list_container, 10);
        sViewsWithIds.put(app.resources2.ViewIds.credits_list, 11);
        sViewsWithIds.put(app.resources2.ViewIds.credits_list_divider, 12);
        sViewsWithIds.put(app.resources2.ViewIds.credits_frame, 13);
        sViewsWithIds.put(app.resources2.ViewIds.credits_recycler, 14);
        sViewsWithIds.put(app.resources2.ViewIds.credits_recycler_frame, 15);
        sViewsWithIds.put(app.resources2.ViewIds.credits_fab, 16);
    }
    /**
     * Slot 5 is not passed to the superclass constructor, so this class keeps its own reference;
     * executeBindings sets its visibility from savingState.
     */
    private final FrameLayout contentContainer;
    /**
     * Holds the dirty bits described above; it starts with every bit set, then the constructor's
     * invalidateAll replaces it with 0x4.
     */
    private long dirtyFlags = -1;

    public CreditSummaryBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings returns 17 slots: slots 0 to 6 come from views carrying binding tags in the
        // layout, and 7 to 16 come from sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, null, sViewsWithIds));
    }

    private CreditSummaryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves the single observed slot, used for the savingState
        // LiveData. Each cast must match the view type at its slot, or construction fails with a
        // ClassCastException.
        super(bindingComponent, root, 1, (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[16], (android.widget.Button) bindings[3],
        (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0], (android.widget.TextView) bindings[1], (android.widget.Button) bindings[2], (android.widget.FrameLayout) bindings[13],
        (android.widget.FrameLayout) bindings[15], (androidx.recyclerview.widget.RecyclerView) bindings[14], (android.widget.TextView) bindings[6], (android.widget.LinearLayout) bindings[8],
        (android.widget.FrameLayout) bindings[10], (android.widget.TextView) bindings[4], (androidx.recyclerview.widget.RecyclerView) bindings[11], (android.view.View) bindings[9],
        (android.view.View) bindings[12], (androidx.appcompat.widget.Toolbar) bindings[7]
        );
        // Clears the binding tags that mapBindings used to find these views, leaving those tags
        // free.
        coordinator.setTag(null);
        titleText.setTag(null);
        subtitleText.setTag(null);
        countText.setTag(null);
        contentContainer = (FrameLayout) bindings[5];
        contentContainer.setTag(null);
        emptyContainer.setTag(null);
        footerFrame.setTag(null);
        // Links this binding to the root view so it can be looked up from that view later.
        setRootTag(root);
        // Sets bit 0x4 so the first executeBindings writes the fixed texts and the initial
        // visibility.
        invalidateAll();
    }
    
    /**
     * Replaces the model and marks bit 0x2; at the next executeBindings,
     * updateLiveDataRegistration swaps the old model's LiveData for the new one's.
     */
    @Override
    public void setGoalViewModel(CreditsViewModel goalViewModel) {
        this.goalViewModel = goalViewModel;
        // Locked because executeBindings and hasPendingBindings read and clear the same bits.
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        // Tells property observers of this binding that goalViewModel changed, then schedules a
        // rebind.
        notifyPropertyChanged(app.resources2.BindingIds.goalViewModel);
        super.requestRebind();
    }

    /**
     * Replaces the bits with 0x4, which falls inside both the 0x4 text mask and the 0x7 visibility
     * mask, so the next pass rebinds everything.
     */
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // The bits are copied and cleared in one locked step, so a change that arrives while
        // binding runs sets fresh bits and is handled on the next pass instead of being lost.
        long dirtyFlags = 0;
        Boolean accessGetCreditViewModelGetSavingStateFetchLiveDataValue = null;
        LiveData<java.lang.Boolean> accessGetCreditViewModelGetSavingState =null;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Read once so both blocks below work from the same model, even if setGoalViewModel runs
        // during the pass.
        CreditsViewModel goalViewModel = this.goalViewModel;
        // 0x7 covers all three bits: a new model, a changed savingState and a full invalidation
        // each require the LiveData to be read again.
        if ((dirtyFlags & 0x7L) != 0) {
            if (goalViewModel != null) {
                // read goalViewModel.getSavingState()
                accessGetCreditViewModelGetSavingState = goalViewModel.getSavingState();
            }
            // Registers the LiveData, or null when there is no model, in observed slot 0; later
            // value changes come back through onFieldChange with localFieldId 0. Example: after
            // setGoalViewModel(null) the flags are 0x2, the registration gets null and the value
            // passed to setVisible stays null.
            updateLiveDataRegistration(0, accessGetCreditViewModelGetSavingState);


            // read goalViewModel.getSavingState().getValue()
            accessGetCreditViewModelGetSavingStateFetchLiveDataValue = ((accessGetCreditViewModelGetSavingState != null) ? accessGetCreditViewModelGetSavingState.getValue() : null);
        }
        // Only a full invalidation writes these fixed strings; a new model or a savingState change
        // leaves them untouched. Example: with flags 0x2, 0x2 & 0x4 is 0, so this block is
        // skipped.
        if ((dirtyFlags & 0x4L) != 0) {
            ViewUtils.setTranslatedText(this.subtitleText, "All Time");
            ViewUtils.setTranslatedText(this.countText, "Credit Requirement Rules");
            ViewUtils.setButtonText(this.saveButton, "Current Period");
            ViewUtils.setButtonText(this.cancelButton, "Pending Requests");
            ViewUtils.setTranslatedText(this.titleText, "No Credits to show");
        }
        // Runs for any bit; the value passed can be null when the model or its LiveData is null.
        if ((dirtyFlags & 0x7L) != 0) {
            ViewUtils.setVisible(this.contentContainer, accessGetCreditViewModelGetSavingStateFetchLiveDataValue);
        }
    }

    /**
     * True while any dirty bit is set, that is, from a change or invalidation until the next
     * executeBindings clears the bits.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 0 is the savingState LiveData registered in executeBindings; a report for any other
     * slot is ignored and returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((androidx.lifecycle.MutableLiveData) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(androidx.lifecycle.MutableLiveData ViewModel, int fieldId) {
        // LiveData changes arrive with the all-fields id, which marks bit 0x1; any other field id
        // returns false and causes no rebind.
        if (fieldId == app.resources2.BindingIds._all) {
            synchronized (this) {
                        this.dirtyFlags |= 0x1L;
                    }
            return true;
        }
        return false;
    }
}

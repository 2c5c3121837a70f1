/*
 * Binds a feedback form layout to a FeedbackViewModel: it fills fixed hint, label and button
 * texts, and it shows or hides a frame from the view model's sending-state LiveData. Changes
 * arrive as three bits in dirtyFlags. Bit 0x1 comes from the observed LiveData, bit 0x2 from
 * setting a new view model, and bit 0x4 from a full invalidation. Each path marks its bit and
 * requests a rebind. executeBindings then takes and clears the bits under the same lock and runs
 * only the blocks those bits select.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import app.feedback.FeedbackViewModel;
import app.resources2.BindingIds;
import app.resources2.ViewIds;
import core.schoox.utils.ViewUtils;

@SuppressWarnings("unchecked")
public class FeedbackFormBindingImpl extends AbstractFormBinding {

    /**
     * Maps each view id to its slot in the bindings array, covering slots 6 to 10. Slots 0 to 5
     * are not listed here.
     */
    private static final SparseIntArray viewIdIndexMap;
    static {
        viewIdIndexMap = new SparseIntArray();
        viewIdIndexMap.put(ViewIds.toolbarLayout, 6);
        viewIdIndexMap.put(ViewIds.toolbar, 7);
        viewIdIndexMap.put(ViewIds.headerTitle, 8);
        viewIdIndexMap.put(ViewIds.contactSwitch, 9);
        viewIdIndexMap.put(ViewIds.progressBar, 10);
    }


    private final FrameLayout frameLayout;
    /**
     * Starts at -1, so every bit reads as set. The constructor's invalidateAll call then replaces
     * it with 0x4.
     */
    private long dirtyFlags = -1L;

    public FeedbackFormBindingImpl(androidx.databinding.DataBindingComponent component, View rootView) {
        // mapBindings fills an array of 11 slots, indexes 0 to 10, which the private constructor
        // casts by position. These counts must stay in step with viewIdIndexMap.
        this(component, rootView, ViewDataBinding.mapBindings(component, rootView, 11, null, viewIdIndexMap));
    }

    private FeedbackFormBindingImpl(androidx.databinding.DataBindingComponent component, View rootView, Object[] bindings) {
        // The 1 is the number of observed local fields. Only field id 0 is used, for the
        // sending-state LiveData registered in executeBindings.
        super(component, rootView, 1 , (EditText) bindings[1]
                , (CoordinatorLayout) bindings[0]
                , (EditText) bindings[3]
                , (SwitchCompat) bindings[9]
                , (TextView) bindings[2]
                , (ProgressBar) bindings[10]
                , (TextView) bindings[8]
                , (RelativeLayout) bindings[6]
                , (Button) bindings[4]
                , (Toolbar) bindings[7]
                );
        // The views in slots 0 to 5 have their tags cleared once found. The frame in slot 5 is
        // kept in this class rather than in the parent.
        this.titleInput.setTag(null);
        this.rootLayout.setTag(null);
        this.nameInput.setTag(null);
        this.labelView.setTag(null);
        this.frameLayout = (FrameLayout) bindings[5];
        this.frameLayout.setTag(null);
        this.saveButton.setTag(null);
        setRootTag(rootView);
        // Schedules the first pass, which runs with flag 0x4 alone: it sets the fixed texts and
        // also reads the sending state, since 0x4 falls inside the 0x7 mask.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads under the same lock the writers use. Any nonzero value, including the initial -1,
        // counts as pending.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
                // This is an assignment, not an OR. Bits set before the call are dropped, and 0x4
                // alone still triggers every block in executeBindings().
                dirtyFlags = 1 << 2;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(
            final int localFieldId, final Object object, final int fieldId) {
        // Only local field 0, the sending-state LiveData, is registered. Any other id is reported
        // as unhandled.
        switch (localFieldId) {
            case 0 :
                return onLiveDataChanged((androidx.lifecycle.MutableLiveData) object, fieldId);
        }
        return false;
    }
    private boolean onLiveDataChanged(
            androidx.lifecycle.MutableLiveData SendingStateLiveData, final int fieldId) {
        // Only the catch-all property id marks bit 0x1. For any other field id the method returns
        // false, telling the caller that nothing changed.
        if (fieldId == BindingIds._all) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(FeedbackViewModel ViewModel) {
        // The field is written before the flag is set. The next executeBindings pass reads it
        // after taking the flags, so it sees the new model.
        this.viewModel = ViewModel;
        synchronized (this) {
            // Bit 0x2 lies within 0x7 but not 0x4. The next pass therefore re-reads the sending
            // state and frame visibility but skips the fixed texts.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BindingIds.viewModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copies and clears the flags in one locked step. Bits set while the pass runs are
            // kept for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        FeedbackViewModel viewModel = this.viewModel;
        Boolean sendingState = null;


        // The 0x7 mask covers all three bits, so any change re-resolves the LiveData. For example,
        // flags 0x1 from a value change give 0x1 & 0x7 = 1 and enter this block.
        if ((dirtyFlags & 0x7L) != 0) {

            LiveData sendingStateLiveData = null;

            if (viewModel != null) {
                // read ViewModel.SendingState
                sendingStateLiveData = viewModel.getSendingState();
            }
            // This runs on every entry to the block, even with null, so local field 0 always
            // follows the current model's LiveData. With a null model, the slot is left with no
            // LiveData.
            updateLiveDataRegistration(0, sendingStateLiveData);


            // With no model or no LiveData, sendingState stays null and is still passed to
            // setVisible below.
            if (sendingStateLiveData != null) {
                // read the current value of ViewModel.SendingState
                sendingState = (Boolean) sendingStateLiveData.getValue();
            }
        }
        // Only invalidateAll sets 0x4. These texts are applied on the first pass and after each
        // invalidateAll, but not on view-model or LiveData changes.
        if ((dirtyFlags & 0x4L) != 0) {

            ViewUtils.setTranslatedHint(this.titleInput, "How could we improve?");
            ViewUtils.setTranslatedHint(this.nameInput, "Email");
            ViewUtils.setTranslatedText(this.labelView, "It is ok to contact me about feedback");
            ViewUtils.setButtonText(this.saveButton, "Submit");
        }
        // Uses the same 0x7 test as the read block, so visibility is applied only in a pass where
        // sendingState was just computed.
        if ((dirtyFlags & 0x7L) != 0) {

            ViewUtils.setVisible(this.frameLayout, sendingState);
        }
    }
}

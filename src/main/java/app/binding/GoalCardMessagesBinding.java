/*
 * Binds a GoalCardViewModel into the goal card layout. It sets a translated empty-message text on
 * a full rebind and drives the progress view from the model's save-state LiveData. setGoalCard,
 * markDirty and LiveData change callbacks set dirty bits and request a rebind. executeBindings
 * then snapshots and clears the bits under the lock, moves the observer to the current model's
 * LiveData, and applies only the parts whose bits are set. The save-state LiveData is the only
 * observed field, local field 0.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.BindingIds;
import app.resources2.ViewIds;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.schoox.goalCard.GoalCardViewModel;
import core.schoox.utils.ViewUtils;

public class GoalCardMessagesBinding extends GoalCardBinding {
    @Nullable
    private static final SparseIntArray viewIndexMap = new SparseIntArray();
    // Bit 0: observed LiveData changed, bit 1: goalCard set, bit 2: full rebind
    private long dirtyFlags = -1L;
    @NonNull
    private final RelativeLayout rootPanel;

    static {
        viewIndexMap.put(ViewIds.panel, 3);
        viewIndexMap.put(ViewIds.label, 4);
        viewIndexMap.put(ViewIds.toggle, 5);
        viewIndexMap.put(ViewIds.emptyContainer, 6);
        viewIndexMap.put(ViewIds.recycler, 7);
        viewIndexMap.put(ViewIds.fab, 8);
        viewIndexMap.put(ViewIds.container, 9);
        viewIndexMap.put(ViewIds.icon, 10);
    }


    public GoalCardMessagesBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 11, null, viewIndexMap));
    }


    private GoalCardMessagesBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // localFieldCount is 1 because one LiveData is observed, registered as local field 0 in
        // executeBindings.
        super(bindingComponent, view, 1, (FloatingActionButton) bindings[8], (LinearLayout) bindings[9], (ImageView) bindings[10], (TextView) bindings[1], (LinearLayout) bindings[6],  (ProgressBar) bindings[2], (RecyclerView) bindings[7],  (Switch) bindings[5], (RelativeLayout) bindings[3],  (TextView) bindings[4]);
        this.messageText.setTag(null);
        this.progress.setTag(null);
        rootPanel = (RelativeLayout) bindings[0];
        rootPanel.setTag(null);
        setRootTag(view);
        markDirty();

    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        Boolean saveState;
        synchronized (this) {
            // Copies and zeroes the flags under the lock. A change that arrives during this bind
            // sets fresh bits for the next pass and is not lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        GoalCardViewModel goalCardViewModel = goalCard;
        // Mask 7 covers all three bits, so a LiveData change, a new goalCard or a full rebind all
        // re-read the save state. Example: after only setGoalCard the flags are 2, and 2 & 7 = 2,
        // so this branch runs while the bit 2 text branch is skipped.
        long goalCardFlags = dirtyFlags & 7;
        LiveData<Boolean> liveData = null;
        if (goalCardFlags != 0) {
            if (goalCardViewModel != null) {
                liveData = goalCardViewModel.getSaveState();
            }
            // Runs on every relevant pass so the observer moves from an old model's LiveData to
            // the new one. Passing null removes the registration when there is no model.
            updateLiveDataRegistration(0, liveData);
            if (liveData != null) {
                saveState = liveData.getValue();
            } else {
                saveState = null;
            }
        } else {
            saveState = null;
        }
        // Only a full rebind sets this fixed message, because it does not depend on the model.
        if ((dirtyFlags & 4) != 0) {
            ViewUtils.setTranslatedText(messageText, "No Messages to show");
        }
        if (goalCardFlags != 0) {
            // A null saveState, from a missing model, a missing LiveData or a LiveData with no
            // value yet, is passed through unchanged. ViewUtils.setVisible decides how null is
            // shown.
            ViewUtils.setVisible(progress, saveState);
        }
    }


    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }


    public void markDirty() {
        synchronized (this) {
            // Assigns rather than ORs, so any pending bits are replaced by bit 2 alone. Bit 2
            // still lies inside the mask 7, so the save state is re-read as well. After
            // construction the flags are 4 and the first bind runs both branches.
            dirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 exists, so any other id reports no change.
        if (localFieldId != 0) {
            return false;
        }
        return onLiveDataChanged((MutableLiveData) object, fieldId);
    }

    private boolean onLiveDataChanged(MutableLiveData liveData, int fieldId) {
        // Only the whole-object change id marks bit 0. Returning true tells the library to
        // schedule a rebind.
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setGoalCard(@Nullable GoalCardViewModel goalCardViewModel) {
        this.goalCard = goalCardViewModel;
        synchronized (this) {
            // Sets bit 1 under the lock before notifying goalCard observers, so the rebind
            // requested next reads the new model.
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(BindingIds.goalCard);
        super.requestRebind();
    }
}

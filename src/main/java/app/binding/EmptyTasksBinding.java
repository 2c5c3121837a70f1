/*
 * Binds the empty-state task screen to a GoalCardViewModel by filling the view fields that
 * GoalTasksBinding declares, writing a fixed translated label into emptyText and showing or hiding
 * progressBar from the view model's refresh-state LiveData. setGoalCard, the LiveData observer and
 * markDirty each set a bit in dirtyFlags and request a rebind. executeBindings later takes and
 * clears those bits under the object lock and updates only the views those bits call for. The
 * constructor ends with markDirty, so the first pass writes the label.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.schoox.goalCard.GoalCardViewModel;
import core.schoox.utils.ViewUtils;
import app.resources2.BindingIds;
import app.resources2.ViewIds;

public class EmptyTasksBinding extends GoalTasksBinding {

    /**
     * Maps layout view ids to slots 3–12 of the bindings array; slots 0–2 are not listed and hold
     * the root layout, emptyText and progressBar.
     */
    private static final SparseIntArray sViewsWithIds;

    private final RelativeLayout rootLayout;

    /**
     * Pending-change bits: 0x1 the refresh LiveData changed, 0x2 goalCard was replaced, 0x4 a full
     * rebind from markDirty. Starting at -1 sets every bit until the constructor's markDirty
     * narrows it.
     */
    private long dirtyFlags = -1;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.root, 3);
        sViewsWithIds.put(ViewIds.searchIcon, 4);
        sViewsWithIds.put(ViewIds.filterIcon, 5);
        sViewsWithIds.put(ViewIds.searchInput, 6);
        sViewsWithIds.put(ViewIds.filtersContainer, 7);
        sViewsWithIds.put(ViewIds.taskList, 8);
        sViewsWithIds.put(ViewIds.secondaryList, 9);
        sViewsWithIds.put(ViewIds.fab, 10);
        sViewsWithIds.put(ViewIds.tasksContainer, 11);
        sViewsWithIds.put(ViewIds.emptyIcon, 12);
    }

    public EmptyTasksBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings returns a 13-slot array, indices 0–12, which the private constructor casts
        // to typed views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, null, sViewsWithIds));
    }

    private EmptyTasksBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 1 because one observable, the refresh-state LiveData, is
        // tracked as field 0.
        super(bindingComponent, root, 1,
                (FloatingActionButton) bindings[10],
                (LinearLayout) bindings[11],
                (ImageView) bindings[12],
                (TextView) bindings[1],
                (LinearLayout) bindings[7],
                (ImageView) bindings[5],
                (RecyclerView) bindings[8],
                (ProgressBar) bindings[2],
                (RecyclerView) bindings[9],
                (EditText) bindings[6],
                (ImageView) bindings[4],
                (RelativeLayout) bindings[3]
        );
        // Clears the tags on the two bound views and the root layout before setRootTag ties the
        // root view to this binding.
        this.emptyText.setTag(null);
        this.progressBar.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        markDirty();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: return onLifecycleOwnerChanged((androidx.lifecycle.MutableLiveData) object, fieldId);
        }
        return false;
    }

    private boolean onLifecycleOwnerChanged(androidx.lifecycle.MutableLiveData liveData, int fieldId) {
        // Only a change reported as BindingIds.all marks bit 0x1; returning true tells the base
        // class that a rebind is needed.
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setGoalCard(GoalCardViewModel goalCard) {
        // Bit 0x2 lies inside the 0x7 mask, so the next pass re-reads the refresh LiveData from
        // the new model and moves the observer to it.
        this.goalCard = goalCard;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BindingIds.dataField);
        super.requestRebind();
    }

    public void markDirty() {
        synchronized (this) {
            // Assigns instead of ORing, so any pending bits are replaced by 0x4; that bit is
            // inside every mask executeBindings tests, so the next pass redoes all views.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reading and clearing the bits in one locked step means a change that arrives during
            // this pass sets fresh bits for the next pass and is not lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Data Vars
        GoalCardViewModel goalCard = this.goalCard;
        // LiveData Field Var
        Boolean refreshState = null;

        long mask = 0x7 & dirtyFlags;
        // Observe the refresh state so that its changes trigger a rebind.
        if (mask != 0) {
            // LiveData
            LiveData liveData = goalCard != null ? goalCard.getRefreshState() : null;
            // Points field 0 at the current model's LiveData, which is null when goalCard is null.
            updateLiveDataRegistration(0, liveData);
            // LiveData field var
            refreshState = liveData != null ? (Boolean) liveData.getValue() : null;
        }
        // Copy Strings
        if ((dirtyFlags & 0x4) != 0) {
            // Labels
            ViewUtils.setTranslatedText(this.emptyText, "No Tasks to show");
        }
        // Set Data
        if (mask != 0) {
            // refreshState stays null when goalCard or its LiveData is null and is passed to
            // ViewUtils.setVisible unchanged.
            ViewUtils.setVisible(this.progressBar, refreshState);
        }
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
}

/*
 * Fills a task edit form's view fields from an 18-slot layout map and writes five fixed labels
 * through ViewUtils. No observable fields are registered, so the only dirty bit ever set is 0x2,
 * from markDirty. The constructor calls markDirty, so the first executeBindings writes the labels.
 * After that pass the bits are zero and hasPendingBindings reports false until markDirty runs
 * again.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;

import core.schoox.utils.ViewUtils;
import app.resources2.ViewIds;

public class TaskDetailBinding extends TaskFormBinding {

    /**
     * Maps layout ids to slots 6–17; slots 1–5 hold the five labelled views and slot 0 holds the
     * root coordinator.
     */
    private static final SparseIntArray sViewsWithIds;

    /**
     * Root view of the form, kept here because TaskFormBinding has no field for it.
     */
    private final CoordinatorLayout coordinator;

    /**
     * Starts at -1, every bit set, until the constructor's markDirty replaces it with 0x2.
     */
    private long dirtyFlags = -1;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.footerContainer, 6);
        sViewsWithIds.put(ViewIds.toolbar, 7);
        sViewsWithIds.put(ViewIds.descriptionInput, 8);
        sViewsWithIds.put(ViewIds.nameInput, 9);
        sViewsWithIds.put(ViewIds.completionDateText, 10);
        sViewsWithIds.put(ViewIds.iconRight, 11);
        sViewsWithIds.put(ViewIds.detailsContainer2, 12);
        sViewsWithIds.put(ViewIds.titleText, 13);
        sViewsWithIds.put(ViewIds.iconLeft, 14);
        sViewsWithIds.put(ViewIds.headerContainer, 15);
        sViewsWithIds.put(ViewIds.stepsContainer, 16);
        sViewsWithIds.put(ViewIds.divider, 17);
    }

    public TaskDetailBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings returns an 18-slot array, indices 0–17, cast below in TaskFormBinding's
        // parameter order.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, null, sViewsWithIds));
    }

    private TaskDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0 because the form observes nothing, which matches onFieldChange
        // returning false.
        super(bindingComponent, root, 0,

                (RelativeLayout) bindings[15],
                (ImageView) bindings[14],
                (ImageView) bindings[11],
                (LinearLayout) bindings[16],
                (RelativeLayout) bindings[6],
                (Button) bindings[5],
                (View) bindings[17],
                (TextView) bindings[13],
                (LinearLayout) bindings[12],
                (TextView) bindings[4],
                (EditText) bindings[9],
                (TextView) bindings[2],
                (TextView) bindings[10],
                (TextView) bindings[3],
                (EditText) bindings[8],
                (TextView) bindings[1],
                (Toolbar) bindings[7]
        );
        this.coordinator = (CoordinatorLayout) bindings[0];
        // Clears the tags on the root and the five labelled views before setRootTag ties the root
        // view to this binding.
        this.coordinator.setTag(null);
        this.saveButton.setTag(null);
        this.subtitleText.setTag(null);
        this.dueDateText.setTag(null);
        this.descriptionLabel.setTag(null);
        this.taskNameText.setTag(null);
        setRootTag(root);
        markDirty();
    }

    public void markDirty() {
        synchronized (this) {
            // Assigns 0x2, the single bit that executeBindings tests, so each call rewrites all
            // five labels.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Reading and clearing in one locked step keeps a markDirty that arrives during the
            // pass for the next pass.
            this.dirtyFlags = 0L;
        }

        // Only bit 0x2 triggers work, so a pass with no bit set leaves the views unchanged.
        if ((dirtyFlags & 0x2) != 0) {
            // Labels
            ViewUtils.setButtonText(this.saveButton, "Save");
            ViewUtils.setTranslatedText(this.subtitleText, "Completion Date");
            ViewUtils.setTranslatedText(this.dueDateText, "Task Description");
            ViewUtils.setTranslatedText(this.descriptionLabel, "Due Date");
            ViewUtils.setTranslatedText(this.taskNameText, "Task Name");
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // True from markDirty until the next executeBindings clears the bits.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false because the form registers no observable fields.
        return false;
    }
}

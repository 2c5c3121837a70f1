/*
 * Sets fixed translated captions on the four buttons and the prompt text whenever a pass follows
 * markDirty. The binding has no variables, so 0x1 is its only dirty bit and onFieldChange never
 * reports a change.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import core.schoox.utils.ViewUtils;

public class RatePromptBindingImpl extends RatePromptBinding  {

    /**
     * Null because mapBindings reaches every view through its binding tag, so no view needs an id
     * lookup.
     */
    private static final android.util.SparseIntArray sViewsWithIds = null;

    private long mDirtyFlags = -1L;

    private final LinearLayout rootLayout;
    private final TextView promptText;

    public RatePromptBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Six slots: the root layout at 0, the prompt text at 1, and the buttons at 2 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private RatePromptBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
              , (Button) bindings[2]
              , (Button) bindings[4]
              , (Button) bindings[3]
              , (Button) bindings[5]
            );
        this.noButton.setTag(null);
        this.laterButton.setTag(null);
        this.yesButton.setTag(null);
        rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        promptText = (TextView) bindings[1];
        promptText.setTag(null);
        this.submitButton.setTag(null);
        setRootTag(root);
        markDirty();
    }

    public void markDirty() {
        synchronized(this) {
            // This is the only bit executeBindings checks; several markDirty calls before one pass
            // leave it set just once.
            mDirtyFlags = 1L;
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

        // Runs after the constructor's markDirty or a later one, since apart from the initial -1
        // nothing else sets bit 0x1.
        if ((dirtyFlags & 0x1L) != 0L) {
            ViewUtils.setButtonText(noButton, "No");
            ViewUtils.setButtonText(laterButton, "Later");
            ViewUtils.setButtonText(yesButton, "Yes");
            ViewUtils.setTranslatedText(promptText, "Enjoy using Brightlane?");
            ViewUtils.setButtonText(submitButton, "Submit");
        }
    }
}

/*
 * Maps a radio row of three views, a LinearLayout root, a radio button and its label, into
 * RadioItemBinding and binds no data. invalidateAll sets the single bit 0x1 and executeBindings
 * only clears it, so hasPendingBindings is true until the first pass.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class SettingsRadioBinding extends RadioItemBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    // view ids mapped to their slot in the bindings array
    static {
        // Slots 1 and 2; slot 0 is the root, found by its binding tag.
        sViewsWithIds.put(app.resources2.ViewIds.radio_button, 1);
        sViewsWithIds.put(app.resources2.ViewIds.radio_text, 2);
    }
    /**
     * RadioItemBinding has no field for the root, so this class keeps slot 0 itself.
     */
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1;

    public SettingsRadioBinding(DataBindingComponent bindingComponent, View root) {
        // 3 slots: the root plus the two mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private SettingsRadioBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (RadioButton) bindings[1], (TextView) bindings[2]);
        rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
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

    /**
     * Nothing is observed, so every change report returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}

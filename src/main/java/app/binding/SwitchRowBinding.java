/*
 * Binds a settings row made of a container, a title label and a switch to a SwitchSettingItem.
 * setSettings marks bit 0x1 and markDirty marks bit 0x2, and either one makes executeBindings copy
 * the item's title and enabled flag into the label and the switch. Only the 0x2 pass attaches the
 * click listener, and clicks reach onIndexedClick, which forwards them to the current item through
 * notifyClicked. No observable fields are tracked, so onFieldChange never asks for a rebind.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import core.schoox.settings.SettingItem;
import core.schoox.settings.SwitchSettingItem;
import app.listeners.IndexedClickListener;
import app.resources2.BindingIds;

public class SwitchRowBinding extends SwitchSettingBinding implements IndexedClickListener.OnIndexedClick {
    
    /**
     * Left null, so mapBindings fills slots only from views that carry binding tags.
     */
    private static final SparseIntArray sViewsWithIds;

    // views
    private final RelativeLayout rowContainer;
    /**
     * The label that executeBindings sets from the item's title.
     */
    private final TextView titleLabel;

    // listeners
    private final View.OnClickListener clickListener;

    // dirtyFlags
    private long dirtyFlags = -1;
    
    static {
        sViewsWithIds = null;
    }

    public SwitchRowBinding(DataBindingComponent bindingComponent, View root) {
        // The three slots are 0 the row container, 1 the title label and 2 the switch.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, 
                null, sViewsWithIds));
    }

    private SwitchRowBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0: nothing observable is registered, which is why onFieldChange always
        // returns false.
        super(bindingComponent, root, 0
                , (Switch) bindings[2]
                
        );
        this.toggle.setTag(null);
        this.rowContainer = (RelativeLayout) bindings[0];
        this.rowContainer.setTag(null);
        this.titleLabel = (TextView) bindings[1];
        this.titleLabel.setTag(null);
        setRootTag(root);
        
        // Listener Stuff
        this.clickListener = new IndexedClickListener(this, 1);
        markDirty();
    }

    @Override
    public void setSettings(SwitchSettingItem settings) {
        // Update Data
        this.mSettings = settings;
        synchronized (this) {
            // Bit 0x1 falls in the 0x3 mask, so the next pass refreshes the title and the checked
            // state but leaves the listener alone.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BindingIds.settings);
        super.requestRebind();
    }

    public void markDirty() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void onIndexedClick(int viewId, View view) {
        // Reads the item at click time, so a click goes to whichever item was set last, and a
        // click with no item does nothing.
        SettingItem settingItem = this.mSettings;
        if (settingItem != null) {
            settingItem.notifyClicked();
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        SwitchSettingItem settings = this.mSettings;

        String title = null;
        boolean toggleEnabled = false;
        // 0x3 is bits 0x1 and 0x2, so either a new item or markDirty rewrites both views.
        long dirtyBits = 3 & dirtyFlags;

        // Get Data
        if (dirtyBits != 0) {
            // With no item the title is null and the switch is unchecked.
            if (settings != null) {
                title = settings.title;
                toggleEnabled = settings.enabled;
            }
        }
        // Set Data
        if (dirtyBits != 0) {
            CompoundButtonBindingAdapter.setChecked(this.toggle, toggleEnabled);

            TextViewBindingAdapter.setText(this.titleLabel, title);
        }
        // Set Listeners
        if ((dirtyFlags & 0x2) != 0) {
            // Attached only on the markDirty pass, so the constructor's markDirty sets it once and
            // later setSettings calls do not repeat it.
            this.toggle.setOnClickListener(clickListener);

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

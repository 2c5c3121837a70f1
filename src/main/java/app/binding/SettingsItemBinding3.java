/*
 * Shows a settings header row: setSettings stores a HeaderSettingItem and marks it dirty, and
 * executeBindings copies its title and subtitle into two text views. The subtitle view's
 * visibility depends on whether AppUtils.textOrNull returns a value for the subtitle. Bit 0x1
 * marks a new item and 0x2 a full invalidation, and either bit rebinds all three values.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import core.schoox.settings.HeaderSettingItem;
import core.schoox.settings.SettingItem;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ViewUtils;

public class SettingsItemBinding3 extends SettingsRowBinding {

    /**
     * With a null map, mapBindings finds all three views by their binding tags alone, with the
     * FrameLayout container in slot 0.
     */
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * These three views are held here because the superclass receives only the component, the root
     * and a local field count of 0.
     */
    private final FrameLayout containerLayout;
    private final TextView titleText;
    private final TextView subtitleText;
    private long dirtyFlags = -1;

    public SettingsItemBinding3(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private SettingsItemBinding3(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        containerLayout = (FrameLayout) bindings[0];
        containerLayout.setTag(null);
        titleText = (TextView) bindings[1];
        titleText.setTag(null);
        subtitleText = (TextView) bindings[2];
        subtitleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    
    @Override
    public void setSettings(HeaderSettingItem settings) {
        // The item is stored in the inherited settingsModel field, and executeBindings reads it
        // back typed as SettingItem.
        this.settingsModel = settings;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(app.resources2.BindingIds.settings);
        super.requestRebind();
    }

    /**
     * Replaces the bits with 0x2, which falls inside the 0x3 mask, so the next pass rebinds
     * everything.
     */
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        
        SettingItem settings = this.settingsModel;
        String settingsSubtitle = null;
        String androidTextSettingsSubtitle = null;
        String settingsTitle = null;
        boolean subtitleTextvtag = false;

        // With no item, title and subtitle both stay null and are bound as null.
        if ((dirtyFlags & 0x3L) != 0) {
            if (settings != null) {
                // read settings.title
                settingsTitle = settings.title;
                // read settings.subtitle
                settingsSubtitle = settings.subtitle;
            }
        
            androidTextSettingsSubtitle = settingsSubtitle;
        
            // the subtitle is shown only when AppUtils.textOrNull(settings.subtitle) yields a value
            subtitleTextvtag = AppUtils.textOrNull(settingsSubtitle) != null;
        }
        // Uses the same mask as above, so the title, the subtitle text and the subtitle visibility
        // are always written together.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, settingsTitle);
            TextViewBindingAdapter.setText(this.subtitleText, androidTextSettingsSubtitle);
            ViewUtils.setVisible(this.subtitleText, subtitleTextvtag);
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

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}

/*
 * Concrete settings row binding: it shows a StringSettingItem's title, subtitle and value in three
 * text views and forwards clicks on the container to the item. setSettings marks bit 1 and
 * invalidateAll marks bit 2. executeBindings copies the item's fields into the views, sets the
 * subtitle's visibility from AppUtils.nullIfEmpty, and attaches the click listener only on a full
 * invalidation. No LiveData is observed, so changes made inside the item reach the views only when
 * setSettings or invalidateAll is called again.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.listeners.IndexedClickListener;
import core.schoox.settings.SettingItem;
import core.schoox.settings.StringSettingItem;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ViewUtils;
import app.resources2.BindingIds;

public class SettingsItemBinding2 extends SettingsFragmentBinding implements IndexedClickListener.OnIndexedClick {

    /**
     * With a null id map, mapBindings locates all four views through their tags.
     */
    private static final SparseIntArray emptyIdMap = null;
    private final FrameLayout container;
    private final View.OnClickListener clickListener;
    private long dirtyFlags = -1L;
    private final TextView subtitleText;
    private final TextView titleText;
    private final TextView valueText;

    public SettingsItemBinding2(androidx.databinding.DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 4, null, emptyIdMap));
    }

    private SettingsItemBinding2(androidx.databinding.DataBindingComponent component, View view, Object[] bindings) {
        // Zero observable slots, which is why onFieldChange can always return false.
        super(component, view, 0);
        this.container = (FrameLayout) bindings[0];
        this.container.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.subtitleText = (TextView) bindings[2];
        this.subtitleText.setTag(null);
        this.valueText = (TextView) bindings[3];
        this.valueText.setTag(null);
        setRootTag(view);
        // Created with this binding as callback and index 1; the container receives it on the
        // first full bind.
        this.clickListener = new IndexedClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void setSettings(StringSettingItem stringSettingItem) {
        this.settings = stringSettingItem;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(BindingIds.settings);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigning 2 clears bit 1, but the mask 3 used in executeBindings still rebinds every
            // text field.
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public final void onIndexedClick(int index, View view) {
        SettingItem settingItem = this.settings;
        // Clicks that arrive before any item is set are ignored.
        if (settingItem != null) {
            settingItem.notifyClicked();
        }
    }

    @Override
    protected void executeBindings() {
        String subtitle;
        String value;
        String title;
        boolean showSubtitle;
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Example: a subtitle for which AppUtils.nullIfEmpty returns null leaves hasSubtitle
        // false, so the subtitle view is given visibility false while its text is still set.
        boolean hasSubtitle = false;
        StringSettingItem stringSettingItem = this.settings;
        long settingsFlags = dirtyFlags & 3;
        if (settingsFlags != 0) {
            // A null item binds null into all three views, so text left from an earlier item is
            // replaced.
            if (stringSettingItem != null) {
                title = stringSettingItem.title;
                subtitle = stringSettingItem.subtitle;
                value = stringSettingItem.value;
            } else {
                subtitle = null;
                title = null;
                value = null;
            }
            if (AppUtils.nullIfEmpty(subtitle) != null) {
                hasSubtitle = true;
            }
            showSubtitle = hasSubtitle;
        } else {
            subtitle = null;
            title = null;
            showSubtitle = false;
            value = null;
        }
        // Only bit 2, which only invalidateAll sets, attaches the listener; setSettings alone
        // leaves the listener as it was.
        if ((dirtyFlags & 2) != 0) {
            this.container.setOnClickListener(this.clickListener);
        }
        if (settingsFlags != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, title);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, subtitle);
            ViewUtils.setVisible(this.subtitleText, showSubtitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.valueText, value);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}

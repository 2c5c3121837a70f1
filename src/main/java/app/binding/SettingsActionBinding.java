/*
 * Binds a MapSettingItem into a clickable settings row. Three text views get the item's extra,
 * title and subtitle, and the subtitle view's visibility follows whether its text is non-empty. A
 * click on the root reaches the item's notifyClicked through an IndexedClickListener that targets
 * this binding, with onIndexedClick as the entry point. setSettings sets bit 0 and markDirty sets
 * bit 1. executeBindings snapshots and clears the bits under the lock and writes only the parts
 * whose bits are set.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import app.listeners.IndexedClickListener;
import app.resources2.BindingIds;
import core.schoox.settings.MapSettingItem;
import core.schoox.settings.SettingItem;
import core.schoox.utils.Utils;
import core.schoox.utils.ViewUtils;

public class SettingsActionBinding extends SettingsItemBinding implements IndexedClickListener.OnIndexedClick {
    @Nullable
    private static final SparseIntArray emptyMap = null;
    private long dirtyFlags = -1L;
    @NonNull
    private final View.OnClickListener clickListener;
    @NonNull
    private final TextView subtitleText;
    @NonNull
    private final TextView titleText;
    @NonNull
    private final RelativeLayout root;


    public SettingsActionBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 4, null, emptyMap));
    }


    private SettingsActionBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slot 3 is the inherited title. Slots 0 to 2 are the root and the two private text views.
        super(bindingComponent, view, 0, (TextView) bindings[3]);
        this.title.setTag(null);
        root = (RelativeLayout) bindings[0];
        root.setTag(null);
        titleText = (TextView) bindings[1];
        titleText.setTag(null);
        subtitleText = (TextView) bindings[2];
        subtitleText.setTag(null);
        setRootTag(view);
        // Created before markDirty, so the first bind has a listener to attach. The index 1 comes
        // back to onIndexedClick, which does not use it.
        this.clickListener = new IndexedClickListener(this, 1);
        markDirty();

    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        String titleValue;
        String subtitleValue;
        String extraValue;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        MapSettingItem mapSettingItem = settings;
        // Mask 3 covers bit 0 (item set) and bit 1 (full rebind). Example: after only setSettings
        // the flags are 1, and 1 & 3 = 1, so the texts update but the listener is not reattached.
        long settingsFlags = dirtyFlags & 3;
        if (settingsFlags == 0 || mapSettingItem == null) {
            extraValue = null;
            subtitleValue = null;
            titleValue = null;
        } else {
            titleValue = mapSettingItem.title;
            extraValue = mapSettingItem.extra;
            subtitleValue = mapSettingItem.subtitle;
        }
        // The settingsFlags check keeps this false when the row is not being rebound. Otherwise it
        // is true when Utils.nullIfEmpty gives a non-null result for the subtitle.
        boolean showSubtitle = settingsFlags != 0 && Utils.nullIfEmpty(subtitleValue) != null;
        if ((dirtyFlags & 2) != 0) {
            this.root.setOnClickListener(clickListener);
        }
        if (settingsFlags != 0) {
            // The inherited title shows the item's extra value, while titleText shows its title.
            TextViewBindingAdapter.setText(this.title, extraValue);
            TextViewBindingAdapter.setText(this.titleText, titleValue);
            TextViewBindingAdapter.setText(this.subtitleText, subtitleValue);
            ViewUtils.setVisible(this.subtitleText, showSubtitle);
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
            // Assigns rather than ORs, replacing a pending bit 0. Bit 1 is inside mask 3, so the
            // next bind still reads the item.
            dirtyFlags = 2;
        }
        requestRebind();
    }


    @Override
    public final void onIndexedClick(int index, View view) {
        // Reads settings at click time, so the current item gets the click and a null item makes
        // the click do nothing.
        SettingItem settingItem = settings;
        if (settingItem != null) {
            settingItem.notifyClicked();
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setSettings(@Nullable MapSettingItem mapSettingItem) {
        this.settings = mapSettingItem;
        synchronized (this) {
            // Set under the lock before the notify and rebind request, so the scheduled bind reads
            // the new item.
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(BindingIds.settings);
        super.requestRebind();
    }
}

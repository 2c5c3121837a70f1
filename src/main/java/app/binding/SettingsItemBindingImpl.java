/*
 * Binds one settings row to an ActionSettingItem. It shows the item's title and subtitle, hides
 * the subtitle when AppUtils.nullIfEmpty returns null for it, and forwards row clicks to the item.
 * setSettings marks bit 0x1 and invalidateAll marks bit 0x2. executeBindings refreshes the texts
 * for either bit but attaches the click listener only for 0x2. Clicks reach this binding through
 * IndexedClickListener, which calls onIndexedClick.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import app.listeners.IndexedClickListener;
import app.resources2.BindingIds;
import app.resources2.ViewIds;
import core.schoox.settings.ActionSettingItem;
import core.schoox.settings.SettingItem;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ViewUtils;

@SuppressWarnings("unchecked")
public class SettingsItemBindingImpl extends ImageItemBinding implements IndexedClickListener.OnIndexedClick {

    private static final SparseIntArray viewIdIndexMap;
    static {
        viewIdIndexMap = new SparseIntArray();
        // Only the icon in slot 3 is found through this map. Slots 0 to 2, the root and the two
        // text views, are not listed and have their tags cleared in the constructor.
        viewIdIndexMap.put(ViewIds.itemIcon, 3);
    }


    private final RelativeLayout rootLayout;
    private final TextView titleText;
    private final TextView subtitleText;
    /**
     * Created once in the constructor and reused. It is attached to the root layout during any
     * pass that carries bit 0x2.
     */
    private final View.OnClickListener clickCallback;
    private long dirtyFlags = -1L;

    public SettingsItemBindingImpl(androidx.databinding.DataBindingComponent component, View rootView) {
        this(component, rootView, ViewDataBinding.mapBindings(component, rootView, 4, null, viewIdIndexMap));
    }

    private SettingsItemBindingImpl(androidx.databinding.DataBindingComponent component, View rootView, Object[] bindings) {
        super(component, rootView, 0 , (ImageView) bindings[3]
                );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.subtitleText = (TextView) bindings[2];
        this.subtitleText.setTag(null);
        setRootTag(rootView);
        // listeners
        clickCallback = new IndexedClickListener(this, 1);
        // clickCallback must exist before this call, because the pass it schedules with bit 0x2
        // attaches that listener to the row. The index 1 given to IndexedClickListener comes back
        // in onIndexedClick, which ignores it.
        invalidateAll();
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

    public void invalidateAll() {
        synchronized (this) {
                // Sets exactly 0x2, which drives both the text block (mask 0x3) and the listener
                // block (mask 0x2).
                dirtyFlags = 1 << 1;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(
            final int localFieldId, final Object object, final int fieldId) {
        return false ;
    }

    @Override
    public void setSettings(ActionSettingItem Settings) {
        this.mSettings = Settings;
        synchronized (this) {
            // 0x1 & 0x3 is nonzero but 0x1 & 0x2 is zero. A new item therefore refreshes the texts
            // and subtitle visibility without reattaching the click listener.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BindingIds.settings);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String settingsSubtitle = null;
        java.lang.String settingsTitle = null;
        // The field is an ActionSettingItem but is read through a SettingItem variable. This class
        // uses only title, subtitle and notifyClicked.
        SettingItem settings = this.mSettings;
        boolean settingsSubtitleNonBlank = false;

        if ((dirtyFlags & 0x3L) != 0) {


            // With a null item both strings stay null. The text views are given null, and
            // setVisible receives false for the subtitle.
            if (settings != null) {
                // read SettingItem.title
                settingsTitle = settings.title;
                // read SettingItem.subtitle
                settingsSubtitle = settings.subtitle;
            }


            // Computed inside the 0x3 block because the visibility call below runs under the same
            // mask. Outside that block it would keep its initial false.
            settingsSubtitleNonBlank = AppUtils.nullIfEmpty(settingsSubtitle) != null;
        }
        if ((dirtyFlags & 0x2L) != 0) {

            this.rootLayout.setOnClickListener(clickCallback);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.titleText, settingsTitle);
            TextViewBindingAdapter.setText(this.subtitleText, settingsSubtitle);
            ViewUtils.setVisible(this.subtitleText, settingsSubtitleNonBlank);
        }
    }

    @Override
    public final void onIndexedClick(int index, View view) {
        SettingItem settings = mSettings;
        // The item is read at click time, so a click after a later setSettings notifies the newer
        // item. With no item set, the click does nothing.
        if (settings != null) {
            settings.notifyClicked();
        }
    }
}

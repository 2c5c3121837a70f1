/*
 * Abstract binding base for a settings row, holding the title view and a bindable MapSettingItem
 * plus static inflate helpers. Both inflate overloads reach ViewDataBinding.inflateInternal on the
 * row layout and cast the result to this type. Subclasses implement setSettings to store the item
 * and schedule a rebind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.resources2.LayoutIds2;
import core.schoox.settings.MapSettingItem;

public abstract class SettingsItemBinding extends ViewDataBinding {
    /**
     * Written by a subclass's setSettings and read at bind and click time.
     */
    @Bindable
    protected MapSettingItem settings;
    @NonNull
    public final TextView title;

    protected SettingsItemBinding(Object bindingComponent, View view, int localFieldCount, TextView title) {
        super(bindingComponent, view, localFieldCount);
        this.title = title;
    }

    /**
     * Delegates to the four-argument overload with a null binding component.
     */
    @NonNull
    public static SettingsItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        return inflate(layoutInflater, viewGroup, attachToRoot, null);
    }

    @NonNull
    public static SettingsItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast relies on res.LayoutIds.row_settings_choice being generated as a subclass of this type.
        return (SettingsItemBinding) ViewDataBinding.inflateInternal(layoutInflater, res.LayoutIds.row_settings_choice, viewGroup, attachToRoot, bindingComponent);
    }

    /**
     * Sets the item shown in the row. The argument may be null.
     */
    public abstract void setSettings(@Nullable MapSettingItem settings);
}

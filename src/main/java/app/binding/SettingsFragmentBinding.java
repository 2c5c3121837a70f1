/*
 * Abstract binding for a settings row that holds a StringSettingItem. Its static inflate methods
 * inflate the row layout and cast the result to this type, and a concrete subclass supplies
 * setSettings.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import core.schoox.settings.StringSettingItem;
import app.resources2.LayoutIds2;

/**
 * Base type for the settings item binding. The layout is always res.LayoutIds.row_settings_info.
 */
public abstract class SettingsFragmentBinding extends ViewDataBinding {

    /**
     * This class never sets it; setSettings in a subclass is expected to assign it.
     */
    protected StringSettingItem settings;

    protected SettingsFragmentBinding(Object bindingComponent, View view, int localFieldCount) {
        super(bindingComponent, view, localFieldCount);
    }

    public static SettingsFragmentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToRoot) {
        // The default component's return value is not used; a null component is always passed on.
        androidx.databinding.DataBindingUtil.getDefaultComponent();
        return inflateWithComponent(layoutInflater, viewGroup, attachToRoot, null);
    }

    public static SettingsFragmentBinding inflateWithComponent(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToRoot, Object bindingComponent) {
        return (SettingsFragmentBinding) ViewDataBinding.inflateInternal(layoutInflater, res.LayoutIds.row_settings_info, viewGroup, attachToRoot, bindingComponent);
    }

    public abstract void setSettings(StringSettingItem settingItem);
}

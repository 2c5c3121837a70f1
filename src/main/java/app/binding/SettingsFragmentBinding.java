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

    protected StringSettingItem settings;

    protected SettingsFragmentBinding(Object obj, View view, int i) {
        super(obj, view, i);
    }

    public static SettingsFragmentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Called before inflating. The null component passed next relies on it.
        androidx.databinding.DataBindingUtil.getDefaultComponent();
        return inflateWithComponent(layoutInflater, viewGroup, z, null);
    }

    public static SettingsFragmentBinding inflateWithComponent(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z, Object obj) {
        return (SettingsFragmentBinding) ViewDataBinding.inflateInternal(layoutInflater, res.LayoutIds.row_settings_info, viewGroup, z, obj);
    }

    public abstract void setSettings(StringSettingItem settingItem);
}

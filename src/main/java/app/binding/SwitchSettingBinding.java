/*
 * Abstract binding for a settings row with one Switch and a SwitchSettingItem. Its static
 * factories inflate the switch row layout and return the resulting binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.databinding.ViewDataBinding;

import app.resources2.LayoutIds2;
import core.schoox.settings.SwitchSettingItem;

public abstract class SwitchSettingBinding extends ViewDataBinding {

    protected SwitchSettingItem mSettings;
    public final Switch toggle;

    protected SwitchSettingBinding(Object _bindingComponent, View _root, int _localFieldCount
            , Switch toggle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toggle = toggle;
    }


    public abstract void setSettings(SwitchSettingItem Settings);

    public static SwitchSettingBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // The default component is fetched and its value dropped. Inflation then proceeds with a
        // null binding component.
        androidx.databinding.DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }


    public static SwitchSettingBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object _bindingComponent) {
        // It always inflates res.LayoutIds.row_settings_new_switch, so the cast holds only if that layout
        // generates this binding type.
        return (SwitchSettingBinding) ViewDataBinding.inflateInternal(inflater, res.LayoutIds.row_settings_new_switch, root, attachToRoot, _bindingComponent);
    }

}

/*
 * Abstract binding for a settings section row that holds a HeaderSettingItem model. Its static
 * inflate methods build the row from the row_settings_section layout through
 * ViewDataBinding.inflateInternal and cast the result to this type.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import core.schoox.settings.HeaderSettingItem;
import app.resources2.LayoutIds2;

public abstract class SettingsRowBinding extends ViewDataBinding {
    
    /**
     * The model for this binding.
     */
    protected HeaderSettingItem settingsModel;

    /**
     * Updates the binding model.
     */
    public abstract void setSettings(HeaderSettingItem settings);

    // Constructor
    protected SettingsRowBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    /**
     * Inflates with a null binding component.
     */
    public static SettingsRowBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        return inflateInternal(inflater, root, attachToRoot, null);
    }

    public static SettingsRowBinding inflateInternal(LayoutInflater inflater, ViewGroup root,
                                                     boolean attachToRoot, Object bindingComponent) {
        // The cast holds only when the layout's binding class extends SettingsRowBinding;
        // otherwise it throws ClassCastException.
        return (SettingsRowBinding) ViewDataBinding.inflateInternal(inflater, res.LayoutIds.row_settings_section, root, attachToRoot, bindingComponent);
    }
}

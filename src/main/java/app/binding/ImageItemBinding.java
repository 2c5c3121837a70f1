/*
 * Abstract binding for a settings row with one ImageView and an ActionSettingItem. Its static
 * factories inflate the row layout and return the resulting binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import app.resources2.LayoutIds2;
import core.schoox.settings.ActionSettingItem;

public abstract class ImageItemBinding extends ViewDataBinding {

    protected ActionSettingItem mSettings;
    public final ImageView imageView;

    protected ImageItemBinding(Object _bindingComponent, View _root, int _localFieldCount
            , ImageView imageView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageView = imageView;
    }


    public abstract void setSettings(ActionSettingItem Settings);

    public static ImageItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // The default component is fetched and its value dropped. Inflation then goes ahead with a
        // null binding component.
        androidx.databinding.DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }


    public static ImageItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object _bindingComponent) {
        // It always inflates res.LayoutIds.row_settings_new_page, so the cast holds only if that layout
        // generates this binding type.
        return (ImageItemBinding) ViewDataBinding.inflateInternal(inflater, res.LayoutIds.row_settings_new_page, root, attachToRoot, _bindingComponent);
    }
}

package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import app.resources2.LayoutIds2;
import core.schoox.settings.ActionSettingItem;

/**
 * Base binding for an item showing an ActionSettingItem with one image view. Subclasses supply the
 * actual binding.
 */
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

    /**
     * This overload passes a null binding component to the four-argument form.
     */
    public static ImageItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        androidx.databinding.DataBindingUtil.d();
        return inflate(inflater, root, attachToRoot, null);
    }


    public static ImageItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object _bindingComponent) {
        // It always inflates LayoutIds2.settingsActionItem, so the cast holds only if that layout
        // generates this binding type.
        return (ImageItemBinding) ViewDataBinding.u(inflater, LayoutIds2.settingsActionItem, root, attachToRoot, _bindingComponent);
    }
}

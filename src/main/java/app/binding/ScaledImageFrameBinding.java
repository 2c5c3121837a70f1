/*
 * Abstract binding for a layout with a FrameLayout container, an ImageView, a ScaledImageView and
 * a TextView label. Its static factories inflate row_admin_section. The four-argument factory
 * hands the layout id, parent, attach flag and component to ViewDataBinding.inflateInternal and
 * casts the result.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import core.schoox.utils.ScaledImageView;
import app.resources2.LayoutIds2;

public abstract class ScaledImageFrameBinding extends ViewDataBinding {

    public final FrameLayout container;
    public final ImageView image;
    public final ScaledImageView scaledImage;
    public final TextView label;

    protected ScaledImageFrameBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout container,
        ImageView image, ScaledImageView scaledImage, TextView label) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.image = image;
        this.scaledImage = scaledImage;
        this.label = label;
    }

    public static ScaledImageFrameBinding inflateInternal(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        return inflateInternal(inflater, root, attachToRoot, null);
    }

    public static ScaledImageFrameBinding inflateInternal(LayoutInflater inflater, ViewGroup root,
        boolean attachToRoot, Object component) {
        // When attachToRoot is true the inflated view is added to root. The cast requires the
        // library to return a binding of this type for that layout.
        return (ScaledImageFrameBinding)ViewDataBinding.inflateInternal(inflater, res.LayoutIds.row_admin_section, root, attachToRoot, component);
    }
}

/*
 * Abstract binding exposing one TextView as titleView, with static factories that inflate
 * row_vignette_section_title. The four-argument factory asks ViewDataBinding.inflateInternal for a
 * binding of that layout and casts it to this type. The cast throws ClassCastException if the
 * library returns another binding class.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import app.resources2.LayoutIds2;

public abstract class TextOnlyBinding extends ViewDataBinding {

    public final TextView titleView;

    protected TextOnlyBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView titleView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleView = titleView;
    }

    public static TextOnlyBinding inflateInternal(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        return inflateInternal(inflater, root, attachToRoot, null);
    }

    public static TextOnlyBinding inflateInternal(LayoutInflater inflater, ViewGroup root,
        boolean attachToRoot, Object component) {
        return (TextOnlyBinding)ViewDataBinding.inflateInternal(inflater, res.LayoutIds.row_vignette_section_title, root, attachToRoot, component);
    }
}

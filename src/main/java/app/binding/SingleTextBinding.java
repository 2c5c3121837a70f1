/*
 * Holds one text view for a row and inflates the row_admin_item layout into its binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class SingleTextBinding extends ViewDataBinding {

    public final TextView textView;

    protected SingleTextBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView textView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.textView = textView;
    }
     
    /**
     * Fetches the default component, then delegates with a null component.
     */
    public static SingleTextBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        androidx.databinding.DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }
    /**
     * Returns the binding that inflateInternal creates for the layout, cast to this type; the view
     * is attached to root only when attachToRoot is true.
     */
    public static SingleTextBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (SingleTextBinding)ViewDataBinding.inflateInternal(inflater, res.LayoutIds.row_admin_item, root, attachToRoot, component);
    }
}

/*
 * Holds two text views for a row and inflates the row_vignette_section_answer layout into its
 * binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class TwoTextBinding extends ViewDataBinding {

    public final TextView firstText;
    public final TextView secondText;

    protected TwoTextBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView firstText, TextView secondText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.firstText = firstText;
        this.secondText = secondText;
    }
     
    /**
     * Passes the fetched default component on, where RadioItemBinding and SingleTextBinding pass
     * null.
     */
    public static TwoTextBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Same step before delegating as in the other inflate helpers, done with the default component.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * inflateInternal inflates the layout into root, attaching it only when attachToRoot is true,
     * and returns its binding cast to this type.
     */
    public static TwoTextBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (TwoTextBinding)ViewDataBinding.inflateInternal(inflater, res.LayoutIds.row_vignette_section_answer, root, attachToRoot, component);
    }
}

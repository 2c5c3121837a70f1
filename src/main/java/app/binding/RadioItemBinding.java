/*
 * Holds a radio button and a text view for one answer row, and inflates the
 * row_vignette_question_answer layout into its binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class RadioItemBinding extends ViewDataBinding {

    public final RadioButton radioButton;
    public final TextView textView;

    protected RadioItemBinding(Object _bindingComponent, View _root, int _localFieldCount, RadioButton radioButton, TextView textView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.radioButton = radioButton;
        this.textView = textView;
    }
     
    /**
     * Fetches the default component, then delegates with a null component.
     */
    public static RadioItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        androidx.databinding.DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }
    /**
     * inflateInternal inflates the layout into root, attaching it only when attachToRoot is true,
     * and returns its binding cast to this type; SettingsRadioBinding is one concrete subclass.
     */
    public static RadioItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (RadioItemBinding)ViewDataBinding.inflateInternal(inflater, res.LayoutIds.row_vignette_question_answer, root, attachToRoot, component);
    }
}

/*
 * Abstract binding that exposes four buttons and inflates its layout with no parent, so the caller
 * has to attach the returned root view itself. Subclasses fill in the captions; this class holds
 * no variables.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

import app.resources2.LayoutIds2;

public abstract class RatePromptBinding extends ViewDataBinding {

    public final Button noButton;

    public final Button laterButton;

    public final Button yesButton;

    public final Button submitButton;

    protected RatePromptBinding(Object _bindingComponent, View _root, int _localFieldCount, Button noButton, Button laterButton, Button yesButton, Button submitButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.noButton = noButton;
        this.laterButton = laterButton;
        this.yesButton = yesButton;
        this.submitButton = submitButton;
    }

    public static RatePromptBinding inflate(LayoutInflater inflater) {
        androidx.databinding.DataBindingUtil.getDefaultComponent();
        return inflate(inflater, null);
    }

    public static RatePromptBinding inflate(LayoutInflater inflater, Object component) {
        // Inflates without a parent and without attaching. The cast requires the binding made for
        // this layout to be a RatePromptBinding.
        return (RatePromptBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, res.LayoutIds.dialog_app_rating, null, false, component);
    }
}

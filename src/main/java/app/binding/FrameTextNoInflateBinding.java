/*
 * Abstract binding base that exposes one TextView as a final public field and passes the
 * component, root and field count to ViewDataBinding.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class FrameTextNoInflateBinding extends ViewDataBinding {

    public final TextView textView;

    protected FrameTextNoInflateBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView textView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.textView = textView;
    }
}

/*
 * Abstract binding for a layout with a title text, a RecyclerView and an empty-state text. Its
 * static factories inflate the row_vignette_section_question layout through
 * ViewDataBinding.inflateInternal. The three-argument factory passes the default component to the
 * four-argument one, which casts the library's result to this type.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;

public abstract class ListHeaderBinding extends ViewDataBinding {

    public final TextView titleView;
    public final RecyclerView list;
    public final TextView emptyView;

    protected ListHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView titleView,
        RecyclerView list, TextView emptyView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleView = titleView;
        this.list = list;
        this.emptyView = emptyView;
    }

    public static ListHeaderBinding inflateInternal(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot) {
        // The default component is passed on as the binding component.
        return inflateInternal(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ListHeaderBinding inflateInternal(LayoutInflater inflater, ViewGroup root,
        boolean attachToRoot, Object component) {
        // The cast holds only if the library produces a ListHeaderBinding for that layout id;
        // otherwise it throws ClassCastException.
        return (ListHeaderBinding)ViewDataBinding.inflateInternal(inflater, res.LayoutIds.row_vignette_section_question, root, attachToRoot, component);
    }
}

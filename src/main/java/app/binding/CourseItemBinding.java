/*
 * Abstract binding for a list row that exposes sixteen views of the row layout as public final
 * fields and holds the CreditRequest to show. The static inflate methods inflate that one layout
 * through ViewDataBinding.inflateInternal and cast the result, so the binding created for that
 * layout has to be a CourseItemBinding. setItem is left to subclasses, which store the item and
 * schedule a rebind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import creditrequests.CreditRequest;
import app.resources2.LayoutIds2;

public abstract class CourseItemBinding extends ViewDataBinding {

    public final RelativeLayout rootLayout;

    public final LinearLayout contentLayout;

    public final RelativeLayout actionsLayout;

    public final TextView titleText;

    public final RelativeLayout detailsLayout;

    public final FrameLayout fileContainer;

    public final TextView subtitleText;

    public final TextView sizeText;

    public final TextView dateText;

    public final Button downloadButton;

    public final View dividerTop;

    public final View dividerBottom;

    public final TextView statusText;

    public final TextView labelText;

    public final TextView ownerText;

    public final TextView extraText;

    /**
     * Set by the subclass's setItem. It may be null, in which case the subclass binds empty
     * defaults.
     */
    protected CreditRequest mItem;

    protected CourseItemBinding(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout rootLayout, LinearLayout contentLayout, RelativeLayout actionsLayout, TextView titleText, RelativeLayout detailsLayout, FrameLayout fileContainer, TextView subtitleText, TextView sizeText, TextView dateText, Button downloadButton, View dividerTop, View dividerBottom, TextView statusText, TextView labelText, TextView ownerText, TextView extraText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.contentLayout = contentLayout;
        this.actionsLayout = actionsLayout;
        this.titleText = titleText;
        this.detailsLayout = detailsLayout;
        this.fileContainer = fileContainer;
        this.subtitleText = subtitleText;
        this.sizeText = sizeText;
        this.dateText = dateText;
        this.downloadButton = downloadButton;
        this.dividerTop = dividerTop;
        this.dividerBottom = dividerBottom;
        this.statusText = statusText;
        this.labelText = labelText;
        this.ownerText = ownerText;
        this.extraText = extraText;
    }

    public abstract void setItem(CreditRequest item);

    /**
     * Delegates to the four-argument overload with a null binding component. Following
     * LayoutInflater rules, attachToRoot only takes effect when root is non-null.
     */
    public static CourseItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        androidx.databinding.DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }

    /**
     * The cast fails with a ClassCastException unless the binding made for this layout extends
     * CourseItemBinding; the component object is passed through unchanged.
     */
    public static CourseItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (CourseItemBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, res.LayoutIds.row_credits_pending_requests, root, attachToRoot, component);
    }
}

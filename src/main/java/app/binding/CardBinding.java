/*
 * Abstract binding for a card that exposes its title, icon, container and two layouts as final
 * fields and holds one Receiver item. setItem is left to subclasses, and CardBindingImpl's version
 * stores the item and schedules a rebind. getItem just returns the last stored value, which is
 * null before any item is set.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import app.events.Receiver;

public abstract class CardBinding extends ViewDataBinding {

    public final TextView titleText;

    public final FrameLayout container;

    public final ImageView iconView;

    public final CoordinatorLayout coordinatorLayout;

    public final RelativeLayout contentLayout;

    /**
     * Set by the subclass's setItem and read when the views are rebound.
     */
    protected Receiver mItem;

    protected CardBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView titleText, FrameLayout container, ImageView iconView, CoordinatorLayout coordinatorLayout, RelativeLayout contentLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.container = container;
        this.iconView = iconView;
        this.coordinatorLayout = coordinatorLayout;
        this.contentLayout = contentLayout;
    }

    public abstract void setItem(Receiver item);

    public Receiver getItem() {
        return mItem;
    }
}

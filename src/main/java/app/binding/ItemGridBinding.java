/*
 * Abstract holder for a grid-like layout's views: a LinearLayout container, five RelativeLayout
 * cards, four labels, two thumbnails with overlays, two dividers and a RecyclerView. The protected
 * constructor stores each view reference in a public final field and passes the component, root
 * and field count on to ViewDataBinding. Subclasses decide which view goes into which argument.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemGridBinding extends ViewDataBinding {

    public final LinearLayout container;
    public final RelativeLayout cardOne;
    public final TextView labelOne;
    public final View dividerOne;
    public final TextView labelTwo;
    public final RelativeLayout cardTwo;
    public final View dividerTwo;
    public final RecyclerView itemList;
    public final ImageView thumbnailOne;
    public final View overlayOne;
    public final RelativeLayout cardThree;
    public final TextView labelThree;
    public final RelativeLayout cardFour;
    public final ImageView thumbnailTwo;
    public final View overlayTwo;
    public final RelativeLayout cardFive;
    public final TextView labelFour;

    /**
     * Arguments are stored in parameter order. Several parameters share a type, such as the five
     * RelativeLayouts, so a subclass passing views in another order still compiles but fills the
     * wrong fields.
     */
    protected ItemGridBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout container,
        RelativeLayout cardOne, TextView labelOne, View dividerOne, TextView labelTwo, RelativeLayout cardTwo,
        View dividerTwo, RecyclerView itemList, ImageView thumbnailOne, View overlayOne, RelativeLayout cardThree,
        TextView labelThree, RelativeLayout cardFour, ImageView thumbnailTwo, View overlayTwo, RelativeLayout cardFive,
        TextView labelFour) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.cardOne = cardOne;
        this.labelOne = labelOne;
        this.dividerOne = dividerOne;
        this.labelTwo = labelTwo;
        this.cardTwo = cardTwo;
        this.dividerTwo = dividerTwo;
        this.itemList = itemList;
        this.thumbnailOne = thumbnailOne;
        this.overlayOne = overlayOne;
        this.cardThree = cardThree;
        this.labelThree = labelThree;
        this.cardFour = cardFour;
        this.thumbnailTwo = thumbnailTwo;
        this.overlayTwo = overlayTwo;
        this.cardFive = cardFive;
        this.labelFour = labelFour;
    }
}

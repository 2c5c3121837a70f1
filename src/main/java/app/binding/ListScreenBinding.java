/*
 * Holds public final references to five views of a list screen: a coordinator layout, a progress
 * bar, a list layout, a recycler view and a toolbar. A subclass assigns them once through the
 * protected constructor, and no binding logic is added here.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ListScreenBinding extends ViewDataBinding {

    public final CoordinatorLayout coordinatorLayout;
    public final ProgressBar progressBar;
    public final LinearLayout listLayout;
    public final RecyclerView recyclerView;
    public final Toolbar toolbar;

    /**
     * Each argument is stored in the field of the same name; _localFieldCount sizes the observed
     * slots in the base class.
     */
    protected ListScreenBinding(Object _bindingComponent, View _root, int _localFieldCount, CoordinatorLayout coordinatorLayout, ProgressBar progressBar, 
                                LinearLayout listLayout, RecyclerView recyclerView, Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.coordinatorLayout = coordinatorLayout;
        this.progressBar = progressBar;
        this.listLayout = listLayout;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
    }
     
}

/*
 * Holds the coordinator layout, progress bar and recycler view of one inflated layout as public
 * final fields. It passes the component, root view and observed-field count unchanged to
 * ViewDataBinding, and declares no variables or binding logic of its own.
 */
package app.binding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseBinding extends ViewDataBinding {

    public final CoordinatorLayout coordinatorLayout;

    public final ProgressBar progressBar;

    public final RecyclerView recyclerView;

    protected BaseBinding(Object _bindingComponent, View _root, int _localFieldCount, CoordinatorLayout coordinatorLayout, ProgressBar progressBar, RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.coordinatorLayout = coordinatorLayout;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
    }
}

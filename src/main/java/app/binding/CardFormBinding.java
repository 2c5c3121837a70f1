/*
 * Abstract binding base for a card-style form layout, holding final references to its views and a
 * bindable EventsViewModel. A concrete subclass casts views out of its mapped array and passes
 * them to the constructor in a fixed parameter order. It also implements setModel to store the
 * model and schedule a rebind. Callers reach the views directly through these public fields.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.events.EventsViewModel;

public abstract class CardFormBinding extends ViewDataBinding {
    @NonNull
    public final Button actionButton;
    @NonNull
    public final CardView card;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final CoordinatorLayout coordinator;
    @NonNull
    public final RelativeLayout headerPanel;
    @NonNull
    public final TextView countText;
    @NonNull
    public final ProgressBar loading;
    @NonNull
    public final Button retryButton;
    @NonNull
    public final RecyclerView list;
    @Bindable
    protected EventsViewModel model;
    @NonNull
    public final RelativeLayout footerPanel;
    @NonNull
    public final RelativeLayout rootPanel;
    @NonNull
    public final EditText searchEdit;

    /**
     * The parameter order differs from the field declaration order. Swapping same-typed arguments,
     * such as the two Buttons or the three RelativeLayouts, still compiles but wires the wrong
     * views to the fields.
     */
    protected CardFormBinding(Object bindingComponent, View view, int localFieldCount, EditText searchEdit, LinearLayout container, Button actionButton, CardView card, RelativeLayout headerPanel, TextView countText, ProgressBar loading, Button retryButton, RelativeLayout footerPanel, RecyclerView list, CoordinatorLayout coordinator, RelativeLayout rootPanel) {
        super(bindingComponent, view, localFieldCount);
        this.searchEdit = searchEdit;
        this.container = container;
        this.actionButton = actionButton;
        this.card = card;
        this.headerPanel = headerPanel;
        this.countText = countText;
        this.loading = loading;
        this.retryButton = retryButton;
        this.footerPanel = footerPanel;
        this.list = list;
        this.coordinator = coordinator;
        this.rootPanel = rootPanel;
    }



    /**
     * Sets the view model whose values a subclass binds into these views. The argument may be
     * null.
     */
    public abstract void setModel(@Nullable EventsViewModel eventsViewModel);
}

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

/**
 * Base binding for a card form with a search field, list, loading indicator and buttons, driven by
 * an EventsViewModel.
 */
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
     * The last RelativeLayout is the root panel and the fifth parameter is the header panel; all
     * three RelativeLayouts share a type, so a misordered call still compiles.
     */
    protected CardFormBinding(Object bindingComponent, View view, int i, EditText editText, LinearLayout linearLayout, Button button, CardView cardView, RelativeLayout relativeLayout, TextView textView, ProgressBar progressBar, Button button2, RelativeLayout relativeLayout2, RecyclerView recyclerView, CoordinatorLayout coordinatorLayout, RelativeLayout relativeLayout3) {
        super(bindingComponent, view, i);
        this.searchEdit = editText;
        this.container = linearLayout;
        this.actionButton = button;
        this.card = cardView;
        this.headerPanel = relativeLayout;
        this.countText = textView;
        this.loading = progressBar;
        this.retryButton = button2;
        this.footerPanel = relativeLayout2;
        this.list = recyclerView;
        this.coordinator = coordinatorLayout;
        this.rootPanel = relativeLayout3;
    }



    public abstract void setModel(@Nullable EventsViewModel eventsViewModel);
}

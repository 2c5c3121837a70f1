/*
 * Abstract binding base for a goal card, holding its views and a bindable GoalCardViewModel. A
 * concrete subclass maps the views, passes them to the constructor in its parameter order, and
 * implements setGoalCard to store the model and trigger a rebind. The emptyContainer, progress,
 * recycler and toggle fields are marked @Nullable and need null checks before use.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.schoox.goalCard.GoalCardViewModel;

public abstract class GoalCardBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout container;
    /**
     * Written only through setGoalCard in a subclass, which also sets its dirty bit and notifies
     * property observers.
     */
    @Bindable
    protected GoalCardViewModel goalCard;
    @NonNull
    public final FloatingActionButton fab;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final TextView label;
    @Nullable
    public final LinearLayout emptyContainer;
    @NonNull
    public final TextView messageText;
    @Nullable
    public final ProgressBar progress;
    @Nullable
    public final RecyclerView recycler;
    @NonNull
    public final RelativeLayout panel;
    @Nullable
    public final Switch toggle;

    /**
     * The two LinearLayout and two TextView parameters can be swapped without a compile error, so
     * callers must follow this order exactly.
     */
    protected GoalCardBinding(Object bindingComponent, View view, int localFieldCount, FloatingActionButton fab, LinearLayout container, ImageView icon, TextView messageText, @Nullable LinearLayout emptyContainer, @Nullable ProgressBar progress, @Nullable RecyclerView recycler, @Nullable Switch toggle, RelativeLayout panel, TextView label) {
        super(bindingComponent, view, localFieldCount);
        this.fab = fab;
        this.container = container;
        this.icon = icon;
        this.messageText = messageText;
        this.emptyContainer = emptyContainer;
        this.progress = progress;
        this.recycler = recycler;
        this.toggle = toggle;
        this.panel = panel;
        this.label = label;
    }



    /**
     * Sets the model whose values the subclass binds. The argument may be null.
     */
    public abstract void setGoalCard(@Nullable GoalCardViewModel goalCardViewModel);
}

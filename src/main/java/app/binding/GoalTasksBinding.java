/*
 * Holds typed references to the twelve views of the goal task screen and the GoalCardViewModel
 * they show. A subclass such as EmptyTasksBinding maps the layout, passes the views to this
 * constructor and then fills goalCard through setGoalCard before binding them.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.schoox.goalCard.GoalCardViewModel;

public abstract class GoalTasksBinding extends ViewDataBinding {

    public final FloatingActionButton fab;
    public final LinearLayout tasksContainer;
    public final ImageView emptyIcon;
    public final TextView emptyText;
    public final LinearLayout filtersContainer;
    public final ImageView filterIcon;
    public final RecyclerView taskList;
    public final ProgressBar progressBar;
    public final RecyclerView secondaryList;
    public final EditText searchInput;
    public final ImageView searchIcon;
    /**
     * RelativeLayout from the layout, separate from the binding's root view that ViewDataBinding
     * holds.
     */
    public final RelativeLayout root;

    /**
     * Read by the subclass during executeBindings; it stays null until setGoalCard runs.
     */
    protected GoalCardViewModel goalCard;

    protected GoalTasksBinding(Object _bindingComponent, View _root, int _localFieldCount,
                               FloatingActionButton fab, LinearLayout tasksContainer,
                               ImageView emptyIcon, TextView emptyText, LinearLayout filtersContainer,
                               ImageView filterIcon, RecyclerView taskList, ProgressBar progressBar,
                               RecyclerView secondaryList, EditText searchInput, ImageView searchIcon,
                               RelativeLayout root) {
        // Passes through the number of observable fields the subclass tracks, which is 1 in
        // EmptyTasksBinding.
        super(_bindingComponent, _root, _localFieldCount);
        this.fab = fab;
        this.tasksContainer = tasksContainer;
        this.emptyIcon = emptyIcon;
        this.emptyText = emptyText;
        this.filtersContainer = filtersContainer;
        this.filterIcon = filterIcon;
        this.taskList = taskList;
        this.progressBar = progressBar;
        this.secondaryList = secondaryList;
        this.searchInput = searchInput;
        this.searchIcon = searchIcon;
        this.root = root;
    }

    /**
     * EmptyTasksBinding stores the model, sets its dirty bit and requests a rebind.
     */
    public abstract void setGoalCard(GoalCardViewModel goalCard);
}

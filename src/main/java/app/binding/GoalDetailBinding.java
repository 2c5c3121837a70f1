/*
 * Holds typed references to the sixteen views of a goal detail layout, together with a
 * CreditsViewModel slot that a subclass fills through setGoalViewModel. The constructor hands the
 * binding component, root view and local field count to ViewDataBinding and stores each view as a
 * public final field, so callers reach the views directly without any lookup.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.credits.CreditsViewModel;

public abstract class GoalDetailBinding extends ViewDataBinding {

    public final FloatingActionButton fab;
    public final Button cancelButton;
    public final CoordinatorLayout coordinator;
    public final TextView titleText;
    public final Button saveButton;
    public final FrameLayout headerFrame;
    public final FrameLayout bodyFrame;
    public final RecyclerView itemList;
    public final TextView countText;
    public final LinearLayout emptyContainer;
    public final FrameLayout footerFrame;
    public final TextView subtitleText;
    public final RecyclerView taskList;
    public final View divider;
    public final View spacer;
    public final Toolbar toolbar;

    /**
     * Model for this layout; it is null until setGoalViewModel assigns it.
     */
    protected CreditsViewModel goalViewModel;

    protected GoalDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                FloatingActionButton fab, Button cancelButton,
                                CoordinatorLayout coordinator, TextView titleText, Button saveButton,
                                FrameLayout headerFrame, FrameLayout bodyFrame, RecyclerView itemList,
                                TextView countText, LinearLayout emptyContainer, FrameLayout footerFrame,
                                TextView subtitleText, RecyclerView taskList, View divider, View spacer,
                                Toolbar toolbar) {
        // _localFieldCount tells ViewDataBinding how many observable fields a subclass will
        // register.
        super(_bindingComponent, _root, _localFieldCount);
        this.fab = fab;
        this.cancelButton = cancelButton;
        this.coordinator = coordinator;
        this.titleText = titleText;
        this.saveButton = saveButton;
        this.headerFrame = headerFrame;
        this.bodyFrame = bodyFrame;
        this.itemList = itemList;
        this.countText = countText;
        this.emptyContainer = emptyContainer;
        this.footerFrame = footerFrame;
        this.subtitleText = subtitleText;
        this.taskList = taskList;
        this.divider = divider;
        this.spacer = spacer;
        this.toolbar = toolbar;
    }

    /**
     * A subclass stores the model here and schedules a rebind so the views reflect it.
     */
    public abstract void setGoalViewModel(CreditsViewModel goalViewModel);
}

/*
 * Holds references to eight views of a goal-card layout plus a GoalCardViewModel field. Subclasses
 * supply the views and decide how setGoalCard affects the screen.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.goalCard.GoalCardViewModel;

public abstract class GoalCardBinding2 extends ViewDataBinding {

    /**
     * Not read or written in this class. Subclass implementations of setGoalCard store the model
     * here.
     */
    protected GoalCardViewModel mGoalCard;
    public final RelativeLayout mainLayout;
    public final LinearLayout actionsLayout;
    public final EditText messageInput;
    public final RecyclerView listView;
    public final RelativeLayout footerLayout;
    public final Button sendButton;
    public final View divider;
    public final Toolbar toolbar;

    /**
     * Each view argument is stored as given in the final field of the same name, and
     * _localFieldCount is handed unchanged to ViewDataBinding.
     */
    protected GoalCardBinding2(Object _bindingComponent, View _root, int _localFieldCount
            , RelativeLayout mainLayout
            , LinearLayout actionsLayout
            , EditText messageInput
            , RecyclerView listView
            , RelativeLayout footerLayout
            , Button sendButton
            , View divider
            , Toolbar toolbar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.mainLayout = mainLayout;
        this.actionsLayout = actionsLayout;
        this.messageInput = messageInput;
        this.listView = listView;
        this.footerLayout = footerLayout;
        this.sendButton = sendButton;
        this.divider = divider;
        this.toolbar = toolbar;
    }


    /**
     * Each implementation decides whether setting the model triggers a rebind. GoalCardBindingImpl
     * only stores it.
     */
    public abstract void setGoalCard(GoalCardViewModel GoalCard);

}

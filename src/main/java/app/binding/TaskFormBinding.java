/*
 * Holds typed references to the seventeen views of a task form layout: header and footer
 * containers, icons, labels, name and description inputs, the save button and the toolbar. The
 * constructor passes the binding component, root view and local field count to ViewDataBinding and
 * stores each view as a public final field, so a subclass such as TaskDetailBinding only has to
 * map the layout and bind the labels.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class TaskFormBinding extends ViewDataBinding {

    public final RelativeLayout headerContainer;
    public final ImageView iconLeft;
    public final ImageView iconRight;
    public final LinearLayout stepsContainer;
    public final RelativeLayout footerContainer;
    public final Button saveButton;
    public final View divider;
    public final TextView titleText;
    public final LinearLayout detailsContainer2;
    /**
     * One of the views that TaskDetailBinding labels, along with saveButton, dueDateText,
     * descriptionLabel and taskNameText.
     */
    public final TextView subtitleText;
    public final EditText nameInput;
    public final TextView dueDateText;
    public final TextView completionDateText;
    public final TextView descriptionLabel;
    public final EditText descriptionInput;
    public final TextView taskNameText;
    public final Toolbar toolbar;

    protected TaskFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
                              RelativeLayout headerContainer, ImageView iconLeft, ImageView iconRight,
                              LinearLayout stepsContainer, RelativeLayout footerContainer,
                              Button saveButton, View divider, TextView titleText,
                              LinearLayout detailsContainer2, TextView subtitleText,
                              EditText nameInput, TextView dueDateText, TextView completionDateText,
                              TextView descriptionLabel, EditText descriptionInput,
                              TextView taskNameText, Toolbar toolbar) {
        // _localFieldCount is 0 for TaskDetailBinding, which registers no observables.
        super(_bindingComponent, _root, _localFieldCount);
        this.headerContainer = headerContainer;
        this.iconLeft = iconLeft;
        this.iconRight = iconRight;
        this.stepsContainer = stepsContainer;
        this.footerContainer = footerContainer;
        this.saveButton = saveButton;
        this.divider = divider;
        this.titleText = titleText;
        this.detailsContainer2 = detailsContainer2;
        this.subtitleText = subtitleText;
        this.nameInput = nameInput;
        this.dueDateText = dueDateText;
        this.completionDateText = completionDateText;
        this.descriptionLabel = descriptionLabel;
        this.descriptionInput = descriptionInput;
        this.taskNameText = taskNameText;
        this.toolbar = toolbar;
    }
}

/*
 * Holds, as public final fields, the ten views of a form layout, which a generated data binding
 * subclass resolves and passes in, along with a FeedbackViewModel field that the subclass fills.
 * This base class only stores the references. Reading the model into the views is left to the
 * subclass through setViewModel and the ViewDataBinding rebind cycle.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import app.feedback.FeedbackViewModel;

public abstract class AbstractFormBinding extends ViewDataBinding {

    public final EditText titleInput;

    public final CoordinatorLayout rootLayout;

    /**
     * Protected and not final so the subclass can replace it on each setViewModel call; the
     * constructor does not set it, so it stays null until a subclass assigns it.
     */
    protected FeedbackViewModel viewModel;

    public final EditText nameInput;

    public final SwitchCompat activeSwitch;

    public final TextView labelView;

    public final ProgressBar progressBar;

    public final TextView statusText;

    public final RelativeLayout contentLayout;

    public final Button saveButton;

    public final Toolbar toolbar;

    /**
     * localFieldCount goes unchanged to ViewDataBinding and fixes how many observable slots the
     * subclass may register; each view argument is stored once, exactly as given.
     */
    protected AbstractFormBinding(Object bindingComponent, View view, int localFieldCount, EditText titleInput, CoordinatorLayout rootLayout, EditText nameInput, SwitchCompat activeSwitch, TextView labelView, ProgressBar progressBar, TextView statusText, RelativeLayout contentLayout, Button saveButton, Toolbar toolbar) {
        super(bindingComponent, view, localFieldCount);
        this.titleInput = titleInput;
        this.rootLayout = rootLayout;
        this.nameInput = nameInput;
        this.activeSwitch = activeSwitch;
        this.labelView = labelView;
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.contentLayout = contentLayout;
        this.saveButton = saveButton;
        this.toolbar = toolbar;
    }

    public abstract void setViewModel(FeedbackViewModel feedbackViewModel);
}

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

/**
 * Holds the feedback form views in the order the constructor takes them. It has no binding logic
 * of its own.
 */
public abstract class AbstractFormBinding extends ViewDataBinding {

    public final EditText titleInput;

    public final CoordinatorLayout rootLayout;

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
     * Parameter order must match the argument order used by subclasses. Views of the same type,
     * such as the two EditTexts, are easy to swap by mistake.
     */
    protected AbstractFormBinding(Object obj, View view, int i, EditText editText, CoordinatorLayout coordinatorLayout, EditText editText2, SwitchCompat switchCompat, TextView textView, ProgressBar progressBar2, TextView textView2, RelativeLayout relativeLayout, Button button, Toolbar toolbar2) {
        super(obj, view, i);
        this.titleInput = editText;
        this.rootLayout = coordinatorLayout;
        this.nameInput = editText2;
        this.activeSwitch = switchCompat;
        this.labelView = textView;
        this.progressBar = progressBar2;
        this.statusText = textView2;
        this.contentLayout = relativeLayout;
        this.saveButton = button;
        this.toolbar = toolbar2;
    }

    public abstract void setViewModel(FeedbackViewModel feedbackViewModel);
}

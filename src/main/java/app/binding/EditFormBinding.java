package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import credits2.CreditsViewModel;

/**
 * Base binding for an edit form driven by a CreditsViewModel; views marked Nullable may be missing
 * in some layout variants.
 */
public abstract class EditFormBinding extends ViewDataBinding {
    @NonNull
    public final Button cancelButton;
    @Nullable
    public final Button deleteButton;
    @NonNull
    public final EditText descriptionEdit;
    @Bindable
    protected CreditsViewModel formModel;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final LinearLayout buttonBar;
    @NonNull
    public final CoordinatorLayout coordinator;
    @Nullable
    public final TextView errorText;
    @NonNull
    public final TextView hintText;
    @NonNull
    public final EditText nameEdit;
    @Nullable
    public final Button saveButton;
    /**
     * This field has no nullness annotation, unlike the other views.
     */
    public final Button submitButton;
    @Nullable
    public final Toolbar toolbar;


    /**
     * Parameter order does not follow field order; the first Button is the save button and the
     * fourth is submit, so subclasses must keep this sequence.
     */
    protected EditFormBinding(Object bindingComponent, View view, int i, Button button, EditText editText, CoordinatorLayout coordinatorLayout, TextView textView, TextView textView2, Button button2, EditText editText2, Button button3, Toolbar toolbar2, Button button4, TextView textView3, LinearLayout linearLayout) {
        super(bindingComponent, view, i);
        this.saveButton = button;
        this.nameEdit = editText;
        this.coordinator = coordinatorLayout;
        this.titleText = textView;
        this.hintText = textView2;
        this.cancelButton = button2;
        this.descriptionEdit = editText2;
        this.deleteButton = button3;
        this.toolbar = toolbar2;
        this.submitButton = button4;
        this.errorText = textView3;
        this.buttonBar = linearLayout;
    }


    public abstract void setFormModel(@Nullable CreditsViewModel formModel);
}

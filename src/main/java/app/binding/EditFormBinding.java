/*
 * Abstract binding base for an edit form under a CoordinatorLayout, holding one final reference
 * per view and a bindable CreditsViewModel. A concrete subclass passes the mapped views to the
 * constructor and implements setFormModel. Several view fields are marked @Nullable, so callers
 * must check those for null before using them.
 */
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
    public final Button submitButton;
    @Nullable
    public final Toolbar toolbar;


    /**
     * Views must be passed in this exact order. There are four Button, three TextView and two
     * EditText parameters, and swapping two of the same type compiles but wires the wrong view to
     * a field.
     */
    protected EditFormBinding(Object bindingComponent, View view, int localFieldCount, Button saveButton, EditText nameEdit, CoordinatorLayout coordinator, TextView titleText, TextView hintText, Button cancelButton, EditText descriptionEdit, Button deleteButton, Toolbar toolbar, Button submitButton, TextView errorText, LinearLayout buttonBar) {
        super(bindingComponent, view, localFieldCount);
        this.saveButton = saveButton;
        this.nameEdit = nameEdit;
        this.coordinator = coordinator;
        this.titleText = titleText;
        this.hintText = hintText;
        this.cancelButton = cancelButton;
        this.descriptionEdit = descriptionEdit;
        this.deleteButton = deleteButton;
        this.toolbar = toolbar;
        this.submitButton = submitButton;
        this.errorText = errorText;
        this.buttonBar = buttonBar;
    }


    /**
     * Sets the model a subclass binds into the form. The argument may be null.
     */
    public abstract void setFormModel(@Nullable CreditsViewModel formModel);
}

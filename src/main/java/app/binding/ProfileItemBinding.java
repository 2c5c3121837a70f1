/*
 * Abstract binding base for a credit-rule row, holding the container and title views and a
 * bindable CreditRule, plus static inflate helpers. Both inflate overloads end in
 * ViewDataBinding.inflateInternal on the row layout and cast the result to this type. Whatever
 * concrete subclass the library creates for that layout implements setItem.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.resources2.LayoutIds2;
import core.schoox.profile.CreditSummary.CreditRule;

public abstract class ProfileItemBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout container;
    /**
     * Written by a subclass's setItem, which also marks it dirty and notifies the item property.
     */
    @Bindable
    protected CreditRule item;
    @NonNull
    public final TextView title;

    protected ProfileItemBinding(Object bindingComponent, View view, int localFieldCount, LinearLayout container, TextView title) {
        super(bindingComponent, view, localFieldCount);
        this.container = container;
        this.title = title;
    }

    /**
     * Delegates to the four-argument overload with a null binding component.
     */
    @NonNull
    public static ProfileItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        return inflate(layoutInflater, viewGroup, attachToRoot, null);
    }

    @NonNull
    public static ProfileItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast holds only while the layout behind res.LayoutIds.row_profile_credits is generated with a
        // subclass of this type.
        return (ProfileItemBinding) ViewDataBinding.inflateInternal(layoutInflater, res.LayoutIds.row_profile_credits, viewGroup, attachToRoot, bindingComponent);
    }



    /**
     * Sets the credit rule shown in the row. A null rule clears the bound texts in
     * ProfileDetailBinding.
     */
    public abstract void setItem(@Nullable CreditRule creditRule);
}

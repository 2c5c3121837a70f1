/*
 * Abstract binding for a profile row. It holds six views in public final fields and a protected
 * mProfile of type CreditSummary.CreditCertificate, which subclasses read when binding. The
 * constructor only stores the views and forwards the component, root and field count.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import core.schoox.profile.CreditSummary;

public abstract class ProfileInfoBinding extends ViewDataBinding {

    // variables
    protected CreditSummary.CreditCertificate mProfile;
    public final TextView nameView;
    public final FrameLayout avatarFrame;
    public final TextView emailView;
    public final TextView roleView;
    public final TextView phoneView;
    public final View divider;

    /**
     * Four parameters are TextViews, so arguments passed in the wrong order still compile but land
     * in the wrong fields.
     */
    protected ProfileInfoBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView nameView,
        FrameLayout avatarFrame, TextView emailView, TextView roleView, TextView phoneView, View divider) {
        super(_bindingComponent, _root, _localFieldCount);
        this.nameView = nameView;
        this.avatarFrame = avatarFrame;
        this.emailView = emailView;
        this.roleView = roleView;
        this.phoneView = phoneView;
        this.divider = divider;
    }
}

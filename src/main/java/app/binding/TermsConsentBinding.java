/*
 * Holds public final references to 14 views of a terms-consent screen, plus a LoadingViewModel
 * slot that subclasses fill through setViewModel. OpenCommunityBinding maps the views and passes
 * them to the protected constructor, which assigns each one once.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import app.settings.LoadingViewModel;

public abstract class TermsConsentBinding extends ViewDataBinding {

    public final TextView cancelText;
    public final CheckBox acceptCheckBox;
    public final RelativeLayout contentLayout;
    /**
     * Protected and not final, unlike the view fields, because it is set after construction;
     * OpenCommunityBinding's setViewModel writes it without any rebind.
     */
    protected LoadingViewModel viewModel;
    public final Button continueButton;
    public final CoordinatorLayout rootLayout;
    public final ImageView logoImage;
    public final TextView privacyLink;
    public final LinearLayout bodyLayout;
    public final RelativeLayout footerLayout;
    public final ScrollView scrollView;
    public final TextView termsLink;
    public final TextView descriptionText;
    public final TextView acceptText;
    public final Toolbar toolbar;

    /**
     * Each view argument goes to the field of the same name. Several are TextViews, so a subclass
     * that swaps two of them compiles yet points a field at the wrong view.
     */
    protected TermsConsentBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView cancelText, CheckBox acceptCheckBox,
                                  RelativeLayout contentLayout, Button continueButton, CoordinatorLayout rootLayout, ImageView logoImage,
                                  TextView privacyLink, LinearLayout bodyLayout, RelativeLayout footerLayout, ScrollView scrollView,
                                  TextView termsLink, TextView descriptionText, TextView acceptText, Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelText = cancelText;
        this.acceptCheckBox = acceptCheckBox;
        this.contentLayout = contentLayout;
        this.continueButton = continueButton;
        this.rootLayout = rootLayout;
        this.logoImage = logoImage;
        this.privacyLink = privacyLink;
        this.bodyLayout = bodyLayout;
        this.footerLayout = footerLayout;
        this.scrollView = scrollView;
        this.termsLink = termsLink;
        this.descriptionText = descriptionText;
        this.acceptText = acceptText;
        this.toolbar = toolbar;
    }

    /**
     * Each subclass decides whether storing the model marks anything dirty; OpenCommunityBinding
     * only stores it.
     */
    public abstract void setViewModel(LoadingViewModel ViewModel);
}

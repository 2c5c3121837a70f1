/*
 * Binds a terms-consent screen: it maps 14 views into TermsConsentBinding and, on a full
 * invalidation, fills six of them with fixed texts through ViewUtils. Nothing is observed, since
 * the local field count is 0 and onFieldChange always returns false, so after the first pass only
 * invalidateAll causes new work. setViewModel stores the model without marking dirty bits, so
 * setting it changes no view.
 */
package app.binding;

import android.util.SparseIntArray;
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
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import core.schoox.utils.ViewUtils;
import app.settings.LoadingViewModel;

public class OpenCommunityBinding extends TermsConsentBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces it with 0x2, the only
     * bit used.
     */
    private long dirtyFlags = -1;

    // view ids mapped to their slot in the bindings array
    static {
        sViewsWithIds.put(app.resources2.ViewIds.consent_footer, 7);
        sViewsWithIds.put(app.resources2.ViewIds.toolbar, 8);
        sViewsWithIds.put(app.resources2.ViewIds.consent_scroll, 9);
        sViewsWithIds.put(app.resources2.ViewIds.consent_body, 10);
        sViewsWithIds.put(app.resources2.ViewIds.consent_logo, 11);
        sViewsWithIds.put(app.resources2.ViewIds.consent_content, 12);
        sViewsWithIds.put(app.resources2.ViewIds.consent_checkbox, 13);
    }

    public OpenCommunityBinding(DataBindingComponent bindingComponent, View root) {
        // 14 slots: 0 to 6 come from binding tags in the layout, and 7 to 13 come from
        // sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, null, sViewsWithIds));
    }

    private OpenCommunityBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means this binding registers no observable. Each cast must
        // match the view type at its slot.
        super(bindingComponent, root, 0, (TextView) bindings[6], (CheckBox) bindings[13],
                (RelativeLayout) bindings[12], (Button) bindings[5], (CoordinatorLayout) bindings[0],
                (ImageView) bindings[11], (TextView) bindings[3], (LinearLayout) bindings[10], (RelativeLayout) bindings[7],
                (ScrollView) bindings[9], (TextView) bindings[2], (TextView) bindings[1], (TextView) bindings[4],
                (Toolbar) bindings[8]);
        // Clears the binding tags on the seven views in slots 0 to 6 after mapping, leaving their
        // tags free.
        cancelText.setTag(null);
        continueButton.setTag(null);
        rootLayout.setTag(null);
        privacyLink.setTag(null);
        termsLink.setTag(null);
        descriptionText.setTag(null);
        acceptText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    
    /**
     * Only stores the model: no dirty bit, property notification or rebind follows, and
     * executeBindings never reads it.
     */
    @Override
    public void setViewModel(LoadingViewModel ViewModel) {
        this.viewModel = ViewModel;
    }

    /**
     * Sets bit 0x2 and schedules a pass that rewrites all six texts.
     */
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the bits under the lock, so an invalidation that arrives during the
        // pass is kept for the next one.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            ViewUtils.setTranslatedText(this.cancelText, "Cancel");
            ViewUtils.setButtonText(this.continueButton, "Continue");
            ViewUtils.setTranslatedText(this.privacyLink, "Click here to view Privacy Policy");
            ViewUtils.setTranslatedText(this.termsLink, "Click here to view Terms of Use");
            ViewUtils.setTranslatedText(this.descriptionText, "You are about to leave your corporate Academy environment and enter the Open Community of Learnova. In Learnova’s Open Community you can connect with other team members, curate content, share your knowledge, enroll in courses from Learnova’s Marketplace and build a lifelong portable ePortfolio of qualifications and skills. Your organization does not endorse Learnova’s Open Community. To join you have to accept Learnova’s Terms of Use and Privacy Policy");
            ViewUtils.setTranslatedText(this.acceptText, "I have read and accept Learnova’s Terms of Use and Privacy policy");
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * No observed slots exist, so every change report is ignored.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}

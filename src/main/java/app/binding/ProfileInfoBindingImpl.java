/*
 * Shows a CreditSummary.CreditCertificate in a FrameLayout-rooted row. executeBindings reads
 * mProfile and writes its date, its source, and its points with type into three text views. It
 * also toggles two views by the downloadable flag, one for true and the other for false. The
 * constructor captures eight slots and clears the tags of the views carrying expressions. It then
 * calls markDirty, whose bit 0x2 makes the first rebind also apply the constant label.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import androidx.databinding.adapters.TextViewBindingAdapter;
import core.schoox.profile.CreditSummary;
import core.schoox.utils.ViewUtils;
import app.resources2.ViewIds;

public class ProfileInfoBindingImpl extends ProfileInfoBinding  {

    /**
     * Only the two views without expressions are mapped by id, at slots 6 and 7; mapBindings finds
     * the root and slots 1 to 5 through their layout tags.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.frame, 6);
        sViewsWithIds.put(ViewIds.divider, 7);
    }
    private long mDirtyFlags = -1L;
    // views
    private final FrameLayout rootFrame;
    /**
     * Held at slot 2 and kept private here rather than exposed by the superclass.
     */
    private final TextView sourceText;

    public ProfileInfoBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }
    private ProfileInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.view.View) bindings[7]
            );
        // These views carry binding expressions, so their layout tags are cleared once captured.
        this.nameView.setTag(null);
        this.emailView.setTag(null);
        this.rootFrame = (android.widget.FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        this.sourceText = (android.widget.TextView) bindings[2];
        this.sourceText.setTag(null);
        this.roleView.setTag(null);
        this.phoneView.setTag(null);
        setRootTag(root);
        markDirty();
    }

    // Flags every binding as stale and schedules a rebind.
    public void markDirty() {
        synchronized(this) {
            // 0x2 passes both the 0x3 and the 0x2 test in executeBindings, so one rebind after
            // construction sets every view.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // Bits 0x3 refresh the profile-dependent views; bit 0x2 alone also sets the constant label.
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and reset under the lock. A markDirty arriving during the rest of the
        // method sets a fresh value and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local so every view is set from the same instance.
        CreditSummary.CreditCertificate profile = mProfile;
        if ((dirtyFlags & 0x3L) != 0) {

                boolean profileDownloadableBoolean = false;
                boolean profileNotDownloadable = false;
                java.lang.String profilePointsProfileDateUtcProfileTypeJavaLangStringProfileDownloadableBooleanProfileSource = null;
                java.lang.String profileSource = null;
                java.lang.String profileDateUtc = null;
                java.lang.String profilePoints = null;
                java.lang.String profileType = null;

                // With a null profile the defaults stay: all four strings stay null and
                // downloadable stays false. setVisible then gets false for emailView and true for
                // roleView.
                if (profile != null) {
                    // read profile.points
                    profilePoints = profile.getPoints();
                    // read profile.dateUtc
                    profileDateUtc = profile.getDateUtc();
                    // read profile.type
                    profileType = profile.getType();
                    // read profile.downloadable
                    profileDownloadableBoolean = profile.isDownloadable();
                    // read profile.source
                    profileSource = profile.getSource();
                }

                // read (profile.points) + (" ")
                profilePointsProfileDateUtcProfileTypeJavaLangStringProfileDownloadableBooleanProfileSource = (profilePoints) + (" ");
                // read !profile.downloadable
                profileNotDownloadable = !profileDownloadableBoolean;
                // read ((profile.points) + (" ")) + (profile.type)
                profilePointsProfileDateUtcProfileTypeJavaLangStringProfileDownloadableBooleanProfileSource = (profilePointsProfileDateUtcProfileTypeJavaLangStringProfileDownloadableBooleanProfileSource) + (profileType);

                TextViewBindingAdapter.setText(this.nameView, profileDateUtc);
                // emailView and roleView get opposite flags, so exactly one of them is passed
                // true.
                ViewUtils.setVisible(this.emailView, profileDownloadableBoolean);
                TextViewBindingAdapter.setText(this.sourceText, profileSource);
                ViewUtils.setVisible(this.roleView, profileNotDownloadable);
                // Example: points "12" and type "hours" give "12 hours".
                TextViewBindingAdapter.setText(this.phoneView, profilePointsProfileDateUtcProfileTypeJavaLangStringProfileDownloadableBooleanProfileSource);
        }
        if ((dirtyFlags & 0x2L) != 0) {
                // Runs only when bit 0x2 is in the copied flags. The literal goes through
                // ViewUtils.setTranslatedText rather than TextViewBindingAdapter.
                ViewUtils.setTranslatedText(this.emailView, "Download");
        }
    }
}

/*
 * Binds a CreditRule into a row of six text views. setItem stores the rule, sets bit 0 and
 * requests a rebind, while markDirty sets bit 1 for a full rebind. executeBindings snapshots and
 * clears the flags under the lock. If either bit is set, it reads six string getters from the rule
 * and writes each to a fixed TextView, using null for all six when the rule is null. Only the
 * container is found through the id map. The root and the six text views fill the other slots of
 * the eight-slot array.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import app.resources2.BindingIds;
import app.resources2.ViewIds;
import core.schoox.profile.CreditSummary.CreditRule;

public class ProfileDetailBinding extends ProfileItemBinding {
    @Nullable
    private static final SparseIntArray emptyMap = new SparseIntArray();
    private long dirtyFlags = -1L;
    @NonNull
    private final TextView emailText;
    @NonNull
    private final TextView phoneText;
    @NonNull
    private final TextView roleText;
    @NonNull
    private final TextView departmentText;
    @NonNull
    private final TextView locationText;
    @NonNull
    private final RelativeLayout nameRow;

    static {
        emptyMap.put(ViewIds.detailContainer, 7);
    }


    public ProfileDetailBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 8, null, emptyMap));
    }


    private ProfileDetailBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slot 7 is the container and slot 1 is the title inherited from ProfileItemBinding.
        // localFieldCount is 0 because nothing is observed.
        super(bindingComponent, view, 0, (LinearLayout) bindings[7], (TextView) bindings[1]);
        nameRow = (RelativeLayout) bindings[0];
        nameRow.setTag(null);
        emailText = (TextView) bindings[2];
        emailText.setTag(null);
        phoneText = (TextView) bindings[3];
        phoneText.setTag(null);
        roleText = (TextView) bindings[4];
        roleText.setTag(null);
        departmentText = (TextView) bindings[5];
        departmentText.setTag(null);
        locationText = (TextView) bindings[6];
        locationText.setTag(null);
        this.title.setTag(null);
        setRootTag(view);
        markDirty();

    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        String credits;
        String aboveName;
        String periodName;
        String cycle;
        String completion;
        String jobLabel;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        CreditRule creditRule = this.item;
        // Mask 3 covers bit 0 (item set) and bit 1 (full rebind). Example: after only setItem the
        // flags are 1, and 1 & 3 = 1, so all six views are rewritten.
        long itemFlags = dirtyFlags & 3;
        // A null rule still reaches the writes below with every value null. The views then get
        // null text instead of keeping the previous rule's values.
        if (itemFlags == 0 || creditRule == null) {
            completion = null;
            credits = null;
            aboveName = null;
            periodName = null;
            cycle = null;
            jobLabel = null;
        } else {
            jobLabel = creditRule.getJobLabel();
            cycle = creditRule.getCycle();
            completion = creditRule.getCompletion();
            aboveName = creditRule.getAboveName();
            credits = creditRule.getCredits();
            periodName = creditRule.getPeriodName();
        }
        if (itemFlags != 0) {
            // Each getter goes to a fixed view. Credits go to emailText, periodName to phoneText,
            // aboveName to roleText, completion to departmentText, cycle to locationText and the
            // job label to the inherited title.
            TextViewBindingAdapter.setText(this.emailText, credits);
            TextViewBindingAdapter.setText(this.phoneText, periodName);
            TextViewBindingAdapter.setText(this.roleText, aboveName);
            TextViewBindingAdapter.setText(this.departmentText, completion);
            TextViewBindingAdapter.setText(this.locationText, cycle);
            TextViewBindingAdapter.setText(this.title, jobLabel);
        }
    }


    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    public void markDirty() {
        synchronized (this) {
            // Assigns rather than ORs, replacing a pending bit 0. Bit 1 is still inside mask 3, so
            // the next bind reads the current item anyway.
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public void setItem(@Nullable CreditRule creditRule) {
        this.item = creditRule;
        synchronized (this) {
            // Set under the lock before notifyPropertyChanged and requestRebind, so the scheduled
            // bind sees the new item.
            this.dirtyFlags |= 1L;
        }
        notifyPropertyChanged(BindingIds.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}

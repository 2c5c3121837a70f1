/*
 * Two-way binding for a certificate form backed by a CreditsViewModel: four text views are filled
 * from the model's four MutableLiveData labels, and text typed into them is written back to the
 * same labels. Changes from either side set bits in dirtyFlags and requestRebind schedules
 * executeBindings. executeBindings takes and clears the bits under the lock, re-registers each
 * label in its observable slot and pushes only the affected values into the views. invalidateAll
 * must run before the first bind, as the constructor does, because only its bit installs the text
 * watchers and the fixed hints and labels.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import core.schoox.utils.ViewUtils;
import credits2.CreditsViewModel;
import app.resources2.BindingIds;
import app.resources2.ViewIds;

public class CertificateFormBinding extends EditFormBinding {

    /**
     * Maps three view ids to binding slots 9, 10 and 11, so mapBindings finds toolbar,
     * buttonsLayout and secondaryButton by id; slots 0 to 8 are left to mapBindings' tag lookup.
     */
    private static final SparseIntArray viewIdMap;

    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(ViewIds.toolbar, 9);
        viewIdMap.put(ViewIds.buttonsLayout, 10);
        viewIdMap.put(ViewIds.secondaryButton, 11);
    }

    /**
     * Bit layout: 1 second label, 2 third label, 4 fourth label, 8 first label (LiveData slots 0
     * to 3), 16 model replaced, 32 full invalidation. It starts at -1, but the constructor's
     * invalidateAll overwrites it with 32.
     */
    private long dirtyFlags = -1L;
    /**
     * Runs when nameEdit's text changes and copies that text into getFirstLabel; with no model or
     * no label LiveData the edit is dropped. Once the label is registered, writing it comes back
     * through slot 3 as bit 8, which sets nameEdit again to the same text.
     */
    private androidx.databinding.InverseBindingListener titleListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            String string = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(CertificateFormBinding.this.nameEdit);
            CreditsViewModel creditsViewModel = CertificateFormBinding.this.formModel;
            androidx.lifecycle.MutableLiveData liveData;
            if (creditsViewModel != null && (liveData = creditsViewModel.getFirstLabel()) != null) {
                liveData.setValue(string);
            }
        }
    };
    /**
     * Same pattern for titleText: its text goes into getThirdLabel, which is observed in slot 1.
     */
    private androidx.databinding.InverseBindingListener typeListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            String string = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(CertificateFormBinding.this.titleText);
            CreditsViewModel creditsViewModel = CertificateFormBinding.this.formModel;
            androidx.lifecycle.MutableLiveData liveData;
            if (creditsViewModel != null && (liveData = creditsViewModel.getThirdLabel()) != null) {
                liveData.setValue(string);
            }
        }
    };
    /**
     * Same pattern for hintText, writing into getFourthLabel, which is observed in slot 2.
     */
    private androidx.databinding.InverseBindingListener dateListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            String string = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(CertificateFormBinding.this.hintText);
            CreditsViewModel creditsViewModel = CertificateFormBinding.this.formModel;
            androidx.lifecycle.MutableLiveData liveData;
            if (creditsViewModel != null && (liveData = creditsViewModel.getFourthLabel()) != null) {
                liveData.setValue(string);
            }
        }
    };
    /**
     * Same pattern for descriptionEdit, writing into getSecondLabel, which is observed in slot 0.
     */
    private androidx.databinding.InverseBindingListener creditsListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            String string = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(CertificateFormBinding.this.descriptionEdit);
            CreditsViewModel creditsViewModel = CertificateFormBinding.this.formModel;
            androidx.lifecycle.MutableLiveData liveData;
            if (creditsViewModel != null && (liveData = creditsViewModel.getSecondLabel()) != null) {
                liveData.setValue(string);
            }
        }
    };

    /**
     * mapBindings collects 12 views from the inflated tree into an array indexed by binding slot,
     * which the private constructor unpacks by position.
     */
    public CertificateFormBinding(androidx.databinding.DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 12, null, viewIdMap));
    }

    private CertificateFormBinding(androidx.databinding.DataBindingComponent component, View view, Object[] bindings) {
        // The 4 is the count of observable slots handed to the base class. It must match the 0 to
        // 3 range dispatched in onFieldChange.
        super(component, view, 4, (Button) bindings[3], (EditText) bindings[1], (CoordinatorLayout) bindings[0],
                (TextView) bindings[6], (TextView) bindings[7], (Button) bindings[11], (EditText) bindings[5],
                (Button) bindings[8], (Toolbar) bindings[9], (Button) bindings[4], (TextView) bindings[2],
                (LinearLayout) bindings[10]);
        // mapBindings has already used these tags to locate the views, so they are cleared here;
        // setRootTag then marks the root view as belonging to this binding.
        saveButton.setTag(null);
        nameEdit.setTag(null);
        coordinator.setTag(null);
        titleText.setTag(null);
        hintText.setTag(null);
        descriptionEdit.setTag(null);
        deleteButton.setTag(null);
        submitButton.setTag(null);
        errorText.setTag(null);
        setRootTag(view);
        // Makes the first executeBindings take the full bit-32 path.
        invalidateAll();
    }

    /**
     * Slot 3 handler for the first label: any field id other than BindingIds._all returns false,
     * so nothing is rebound. Otherwise it sets bit 8, which falls only in mask 56 and so refreshes
     * nameEdit.
     */
    private boolean onCreditsChanged(androidx.lifecycle.MutableLiveData liveData, int fieldId) {
        if (fieldId != BindingIds._all) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 8;
        }
        return true;
    }

    /**
     * Slot 1 handler: bit 2 falls in mask 50, so only titleText is re-read from the third label.
     */
    private boolean onTypeChanged(androidx.lifecycle.MutableLiveData liveData, int fieldId) {
        if (fieldId != BindingIds._all) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        return true;
    }

    /**
     * Slot 2 handler: bit 4 falls in mask 52, so only hintText is re-read from the fourth label.
     */
    private boolean onDateChanged(androidx.lifecycle.MutableLiveData liveData, int fieldId) {
        if (fieldId != BindingIds._all) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 4;
        }
        return true;
    }

    /**
     * Slot 0 handler: bit 1 falls in mask 49, so only descriptionEdit is re-read, from the second
     * label.
     */
    private boolean onTitleChanged(androidx.lifecycle.MutableLiveData liveData, int fieldId) {
        if (fieldId != BindingIds._all) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        return true;
    }

    /**
     * Bit 16 is in masks 49, 50, 52 and 56, so the next pass re-reads and re-registers all four
     * labels from the new model. notifyPropertyChanged lets callbacks registered for the viewModel
     * property see the swap.
     */
    @Override
    public void setFormModel(CreditsViewModel creditsViewModel) {
        this.formModel = creditsViewModel;
        synchronized (this) {
            this.dirtyFlags |= 16;
        }
        notifyPropertyChanged(BindingIds.viewModel);
        super.requestRebind();
    }

    /**
     * Assigns rather than ORs, so any pending bits are dropped; 32 lies in every mask checked in
     * executeBindings, so no view misses the refresh.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 32;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        String firstLabelText;
        String fourthLabelText;
        String thirdLabelText;
        String secondLabelText;
        // Copying and clearing under the lock means changes that arrive during binding set fresh
        // bits and schedule another pass instead of being wiped.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        CreditsViewModel creditsViewModel = this.formModel;
        // 63 covers all six bits; when none is set, every label value stays null and none of the
        // later checks touches a view.
        long fieldFlags = dirtyFlags & 63;
        String descriptionText = null;
        if (fieldFlags != 0) {
            if ((dirtyFlags & 49) != 0) {
                androidx.lifecycle.MutableLiveData secondLabel = creditsViewModel != null ? creditsViewModel.getSecondLabel() : null;
                // With no model, this passes null and unregisters slot 0, so a replaced model's
                // old LiveData no longer triggers rebinds.
                updateLiveDataRegistration(0, secondLabel);
                if (secondLabel != null) {
                    secondLabelText = (String) secondLabel.getValue();
                } else {
                    secondLabelText = null;
                }
            } else {
                secondLabelText = null;
            }
            if ((dirtyFlags & 50) != 0) {
                androidx.lifecycle.MutableLiveData thirdLabel = creditsViewModel != null ? creditsViewModel.getThirdLabel() : null;
                updateLiveDataRegistration(1, thirdLabel);
                if (thirdLabel != null) {
                    thirdLabelText = (String) thirdLabel.getValue();
                } else {
                    thirdLabelText = null;
                }
            } else {
                thirdLabelText = null;
            }
            if ((dirtyFlags & 52) != 0) {
                androidx.lifecycle.MutableLiveData fourthLabel = creditsViewModel != null ? creditsViewModel.getFourthLabel() : null;
                updateLiveDataRegistration(2, fourthLabel);
                if (fourthLabel != null) {
                    fourthLabelText = (String) fourthLabel.getValue();
                } else {
                    fourthLabelText = null;
                }
            } else {
                fourthLabelText = null;
            }
            if ((dirtyFlags & 56) != 0) {
                androidx.lifecycle.MutableLiveData firstLabel = creditsViewModel != null ? creditsViewModel.getFirstLabel() : null;
                updateLiveDataRegistration(3, firstLabel);
                if (firstLabel != null) {
                    descriptionText = (String) firstLabel.getValue();
                }
                // descriptionText briefly holds the first label and is then reused for the second
                // label, so nameEdit gets firstLabelText and descriptionEdit gets descriptionText.
                firstLabelText = descriptionText;
            } else {
                firstLabelText = null;
            }
            descriptionText = secondLabelText;
        } else {
            firstLabelText = null;
            thirdLabelText = null;
            fourthLabelText = null;
        }
        // Only on full invalidation are the fixed translated texts set and the four inverse
        // listeners attached, as each view's textAttrChanged handler; they are installed once, not
        // on every model change.
        if ((dirtyFlags & 32) != 0) {
            ViewUtils.setButtonText(saveButton, "Cancel");
            ViewUtils.setTranslatedHint(nameEdit, "Short title of your Certificate");
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(nameEdit, null, null, null, this.titleListener);
            ViewUtils.setTranslatedText(titleText, "Choose Type");
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(titleText, null, null, null, this.typeListener);
            ViewUtils.setTranslatedHint(hintText, "Date earned");
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(hintText, null, null, null, this.dateListener);
            ViewUtils.setTranslatedHint(descriptionEdit, "Number of credits");
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(descriptionEdit, null, null, null, this.creditsListener);
            ViewUtils.setButtonText(deleteButton, "Save");
            ViewUtils.setButtonText(submitButton, "Upload");
            ViewUtils.setTranslatedText(errorText, "No file uploaded");
        }
        // Example: a new model alone gives dirtyFlags 16, which hits masks 56, 50, 52 and 49, so
        // all four views are set. A later edit in descriptionEdit gives only bit 1, mask 49, so
        // only descriptionEdit is reset.
        if ((56 & dirtyFlags) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(nameEdit, firstLabelText);
        }
        if ((dirtyFlags & 50) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(titleText, thirdLabelText);
        }
        if ((dirtyFlags & 52) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(hintText, fourthLabelText);
        }
        if ((dirtyFlags & 49) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(descriptionEdit, descriptionText);
        }
    }

    /**
     * True while any bit is set, including right after construction, because invalidateAll leaves
     * 32.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot index to handler. The order must match the updateLiveDataRegistration(slot, ...)
        // calls in executeBindings.
        if (localFieldId == 0) {
            return onTitleChanged((androidx.lifecycle.MutableLiveData) object, fieldId);
        }
        if (localFieldId == 1) {
            return onTypeChanged((androidx.lifecycle.MutableLiveData) object, fieldId);
        }
        if (localFieldId == 2) {
            return onDateChanged((androidx.lifecycle.MutableLiveData) object, fieldId);
        }
        if (localFieldId != 3) {
            return false;
        }
        return onCreditsChanged((androidx.lifecycle.MutableLiveData) object, fieldId);
    }
}

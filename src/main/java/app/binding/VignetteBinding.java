/*
 * Binds a VignetteViewModel's LiveData values onto a profile-screen layout. The constructor
 * gathers 54 views, setVignette stores the model, and executeBindings reads each LiveData,
 * observes it, and writes text, visibility, progress and enabled state. The state they share is
 * the mDirtyFlags mask, guarded by the instance lock. The slot handlers behind onFieldChange set
 * one bit per LiveData, setVignette sets bit 31 and invalidateAll sets bit 32. executeBindings
 * takes and clears the mask, then updates only the views whose bits are set. Observers are
 * registered only inside executeBindings, so a LiveData is watched only after a pass has read it.
 */
package app.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import app.resources2.BindingIds;
import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ViewUtils;
import core.schoox.vignettes.VignetteViewModel;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class VignetteBinding extends ProfileScreenBinding  {

    /**
     * Maps the ids of nine views, which mapBindings finds by id, to slots 45 to 53 of the bindings
     * array; slots 0 to 44 are filled from the layout's binding tags.
     */
    private static final android.util.SparseIntArray sViewIdIndexes = new android.util.SparseIntArray();

    /**
     * Views held only by this class, each taken from a fixed slot of the bindings array in the
     * constructor. scoreLabel, passingScoreLabel, resultsLabel, prevLabel and nextLabel receive
     * only the fixed labels written on a full rebind, while the others are driven by view-model
     * LiveData in executeBindings.
     */
    private final android.widget.TextView scoreLabel;
    private final android.widget.FrameLayout scoreContainer;
    private final android.widget.TextView passingScoreLabel;
    /**
     * Shows the String from getMaxScore (slot 4), rewritten on each pass where bit 4, 31 or 32 is
     * set.
     */
    private final android.widget.TextView maxScoreLabel;
    private final android.widget.TextView resultsLabel;
    private final android.widget.RelativeLayout passwordLayout;
    /**
     * Gets a fixed label on a full rebind, but its visibility follows hasStartButtonDescription
     * from slot 18, the same flag that drives startDescriptionLabel.
     */
    private final android.widget.TextView assumptionLabel;
    /**
     * finishContainer, backContainer and the inherited itemList share one visibility source,
     * getSectionReady (slot 5).
     */
    private final android.widget.FrameLayout finishContainer;
    private final android.widget.TextView prevLabel;
    /**
     * Receives the negation of getHasPreviousSection (slot 21): a null or false value unboxes to
     * false and is passed on as true.
     */
    private final android.widget.FrameLayout nextContainer;
    /**
     * Toggled together with saveButton from getLastSection (slot 13).
     */
    private final android.widget.FrameLayout doneContainer;
    private final android.widget.FrameLayout backContainer;
    private final android.widget.TextView startDescriptionLabel;
    private final android.widget.TextView nextLabel;
    /**
     * Receives the negation of getHasNextSection (slot 10), so a null or false value gives true.
     */
    private final android.widget.FrameLayout bodyContainer;
    /**
     * Receives the negation of getCanFinish (slot 1).
     */
    private final android.widget.FrameLayout captionContainer;
    /**
     * Displays getErrorMessage (slot 9); its visibility flag is whether AppUtils.nullIfEmpty
     * returns non-null for that text.
     */
    private final android.widget.TextView hintText;
    /**
     * Taken from slot 8 of the bindings array; its visibility follows getIsSubmitting (slot 20).
     */
    private final android.widget.FrameLayout footerContainer;

    /**
     * Bits 0 to 30 mark a changed LiveData slot of the same number, bit 31 (0x80000000) a new view
     * model and bit 32 (0x100000000) a full rebind. Bits 33 and 34 are set only on the local copy
     * inside executeBindings, to record the branch taken for getHasNextSection. The field starts
     * with every bit set, and the constructor's invalidateAll then overwrites it with bit 32
     * alone.
     */
    private long mDirtyFlags = -1L;

    static {
        // Indexes 45 to 53 sit after every tag-located slot, so the array of length 54 holds both
        // groups. The superclass constructor receives these id-located views among its arguments,
        // for example index 49 as a plain View and 51 as an EditText.
        sViewIdIndexes.put(ViewIds.headerBar, 45);
        sViewIdIndexes.put(ViewIds.toolbar, 46);
        sViewIdIndexes.put(ViewIds.menuLayout, 47);
        sViewIdIndexes.put(ViewIds.toolbarImage, 48);
        sViewIdIndexes.put(ViewIds.overlayView, 49);
        sViewIdIndexes.put(ViewIds.inputLayout, 50);
        sViewIdIndexes.put(ViewIds.pin_input, 51);
        sViewIdIndexes.put(ViewIds.buttonLayout, 52);
        sViewIdIndexes.put(ViewIds.progressBar, 53);
    }

    /**
     * mapBindings fills an Object array of length 54 from the root view, using sViewIdIndexes for
     * slots 45 to 53. The private constructor then casts each slot to the type expected at its
     * position, so a layout that puts a view of another type in a slot fails with a
     * ClassCastException.
     */
    public VignetteBinding(androidx.databinding.DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 54, null, sViewIdIndexes));
    }

    /**
     * Passes most views to the superclass together with 31, matching the local field ids 0 to 30
     * handled by onFieldChange, then keeps the remaining views in its own fields. invalidateAll
     * runs last so that the first pass writes every view, including the fixed labels gated on bit
     * 32.
     */
    private VignetteBinding(androidx.databinding.DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 31
                , (androidx.appcompat.widget.AppCompatButton) bindings[27], (android.view.View) bindings[49], (android.widget.LinearLayout) bindings[52], (androidx.appcompat.widget.AppCompatImageView) bindings[22], (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0], (android.widget.TextView) bindings[23], (android.widget.EditText) bindings[51], (androidx.appcompat.widget.AppCompatButton) bindings[37], (android.widget.LinearLayout) bindings[50], (android.widget.Button) bindings[21], (android.widget.FrameLayout) bindings[44], (android.widget.ProgressBar) bindings[53], (android.widget.FrameLayout) bindings[39], (android.widget.FrameLayout) bindings[33], (android.widget.ProgressBar) bindings[24], (androidx.appcompat.widget.AppCompatButton) bindings[31], (android.widget.ImageView) bindings[48], (android.widget.RelativeLayout) bindings[10], (android.widget.TextView) bindings[18], (android.widget.LinearLayout) bindings[47], (androidx.appcompat.widget.AppCompatButton) bindings[30], (androidx.appcompat.widget.AppCompatButton) bindings[28], (android.widget.RelativeLayout) bindings[45], (android.widget.LinearLayout) bindings[11], (android.widget.ScrollView) bindings[1], (androidx.recyclerview.widget.RecyclerView) bindings[9], (android.widget.TextView) bindings[20], (androidx.appcompat.widget.AppCompatButton) bindings[29], (android.widget.LinearLayout) bindings[2], (android.widget.TextView) bindings[7], (android.view.View) bindings[6], (android.widget.TextView) bindings[5], (androidx.appcompat.widget.Toolbar) bindings[46], (android.widget.RelativeLayout) bindings[19], (android.widget.TextView) bindings[26], (android.widget.TextView) bindings[13], null);
        // Views inherited from the superclass are already assigned by the super call, so only
        // their tags are cleared here; this class's own fields get the same clearing right after
        // each assignment.
        this.actionButton.setTag(null);
        this.icon.setTag(null);
        this.coordinatorRoot.setTag(null);
        this.titleText.setTag(null);
        this.saveButton.setTag(null);
        this.cancelButton.setTag(null);
        this.progressContainer.setTag(null);
        this.scoreLabel = (android.widget.TextView) bindings[12];
        this.scoreLabel.setTag(null);
        this.scoreContainer = (android.widget.FrameLayout) bindings[14];
        this.scoreContainer.setTag(null);
        this.passingScoreLabel = (android.widget.TextView) bindings[15];
        this.passingScoreLabel.setTag(null);
        this.maxScoreLabel = (android.widget.TextView) bindings[16];
        this.maxScoreLabel.setTag(null);
        this.resultsLabel = (android.widget.TextView) bindings[17];
        this.resultsLabel.setTag(null);
        this.passwordLayout = (android.widget.RelativeLayout) bindings[25];
        this.passwordLayout.setTag(null);
        this.assumptionLabel = (android.widget.TextView) bindings[3];
        this.assumptionLabel.setTag(null);
        this.finishContainer = (android.widget.FrameLayout) bindings[32];
        this.finishContainer.setTag(null);
        this.prevLabel = (android.widget.TextView) bindings[34];
        this.prevLabel.setTag(null);
        this.nextContainer = (android.widget.FrameLayout) bindings[35];
        this.nextContainer.setTag(null);
        this.doneContainer = (android.widget.FrameLayout) bindings[36];
        this.doneContainer.setTag(null);
        this.backContainer = (android.widget.FrameLayout) bindings[38];
        this.backContainer.setTag(null);
        this.startDescriptionLabel = (android.widget.TextView) bindings[4];
        this.startDescriptionLabel.setTag(null);
        this.nextLabel = (android.widget.TextView) bindings[40];
        this.nextLabel.setTag(null);
        this.bodyContainer = (android.widget.FrameLayout) bindings[41];
        this.bodyContainer.setTag(null);
        this.captionContainer = (android.widget.FrameLayout) bindings[42];
        this.captionContainer.setTag(null);
        this.hintText = (android.widget.TextView) bindings[43];
        this.hintText.setTag(null);
        this.footerContainer = (android.widget.FrameLayout) bindings[8];
        this.footerContainer.setTag(null);
        this.frameTop.setTag(null);
        this.frameBottom.setTag(null);
        this.loadingProgress.setTag(null);
        this.retryButton.setTag(null);
        this.headerLayout.setTag(null);
        this.subtitleText.setTag(null);
        this.editButton.setTag(null);
        this.shareButton.setTag(null);
        this.bodyLayout.setTag(null);
        this.scrollContainer.setTag(null);
        this.itemList.setTag(null);
        this.emptyText.setTag(null);
        this.downloadButton.setTag(null);
        this.actionsLayout.setTag(null);
        this.statusText.setTag(null);
        this.separator.setTag(null);
        this.headerTitle.setTag(null);
        this.overlayLayout.setTag(null);
        this.dateText.setTag(null);
        this.countText.setTag(null);
        // Registers this binding on the root view, which is how the data binding library finds the
        // binding again from that view.
        setRootTag(view);
        // Replaces the initial all-ones mask with bit 32 and schedules a pass; every slot block in
        // executeBindings is gated on a mask containing bit 32, so the first pass reads all 31
        // LiveData slots and applies the fixed labels.
        invalidateAll();
    }

    @Override
    public void setVignette(VignetteViewModel vignette) {
        // Sets the superclass's mViewModel, which executeBindings reads once per pass. The old
        // model's LiveData stay observed until the next pass calls updateLiveDataRegistration for
        // each slot with the new model's values; bit 31 is in every slot mask, so each slot is
        // re-registered.
        this.mViewModel = vignette;
        synchronized (this) {
            // Bit 31 without bit 32 refreshes every LiveData-driven view but skips the fixed
            // labels, which are written only on a full rebind.
            this.mDirtyFlags |= 0x80000000L;
        }
        // Announces the change under BindingIds.vignette to property-change listeners;
        // requestRebind then schedules executeBindings.
        notifyPropertyChanged(BindingIds.vignette);
        super.requestRebind();
    }

    /**
     * Assigns bit 32 instead of OR-ing it, which discards any slot bits already pending. Nothing
     * is lost, because every slot mask in executeBindings also tests bit 32, so the next pass
     * rereads all slots anyway.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x100000000L;
        }
        requestRebind();
    }

    /**
     * Dispatches an observer callback by local field id, the slot number given to
     * updateLiveDataRegistration in executeBindings, to the handler that sets that slot's dirty
     * bit. The numbers must stay aligned in three places: the case here, the registration call,
     * and the bit each handler sets (bit n for slot n). Unknown ids return false, so no rebind is
     * requested.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeHeaderVisible((LiveData) object, fieldId);
            case 1:
                return onChangeSubmitState((androidx.lifecycle.MutableLiveData) object, fieldId);
            case 2:
                return onChangeScoreText((LiveData) object, fieldId);
            case 3:
                return onChangeAssumptionText((LiveData) object, fieldId);
            case 4:
                return onChangePrevLabel((androidx.lifecycle.MutableLiveData) object, fieldId);
            case 5:
                return onChangeBodyFlag((androidx.lifecycle.MutableLiveData) object, fieldId);
            case 6:
                return onChangeFinishLabel((LiveData) object, fieldId);
            case 7:
                return onChangeNextFlag((androidx.lifecycle.MutableLiveData) object, fieldId);
            case 8:
                return onChangeProgress((androidx.lifecycle.MutableLiveData) object, fieldId);
            case 9:
                return onChangeTitle((androidx.lifecycle.MutableLiveData) object, fieldId);
            case 10:
                return onChangeBackFlag((androidx.lifecycle.MutableLiveData) object, fieldId);
            case 11:
                return onChangeLabelFlag((LiveData) object, fieldId);
            case 12:
                return onChangeLabelText((LiveData) object, fieldId);
            case 13:
                return onChangeRetakeFlag((androidx.lifecycle.MutableLiveData) object, fieldId);
            case 14:
                return onChangeStartFlag((androidx.lifecycle.MutableLiveData) object, fieldId);
            case 15:
                return onChangeResumeText((LiveData) object, fieldId);
            case 16:
                return onChangeHintText((LiveData) object, fieldId);
            case 17:
                return onChangeResultsFlag((androidx.lifecycle.MutableLiveData) object, fieldId);
            case 18:
                return onChangePassingFlag((LiveData) object, fieldId);
            case 19:
                return onChangeScoreVisible((LiveData) object, fieldId);
            case 20:
                return onChangeStatusText((androidx.lifecycle.MutableLiveData) object, fieldId);
            case 21:
                return onChangeResultText((androidx.lifecycle.MutableLiveData) object, fieldId);
            case 22:
                return onChangeBannerFlag((androidx.lifecycle.MutableLiveData) object, fieldId);
            case 23:
                return onChangeMenuFlag((LiveData) object, fieldId);
            case 24:
                return onChangeFooterFlag((androidx.lifecycle.MutableLiveData) object, fieldId);
            case 25:
                return onChangeCaptionFlag((LiveData) object, fieldId);
            case 26:
                return onChangeSummaryText((androidx.lifecycle.MutableLiveData) object, fieldId);
            case 27:
                return onChangeDoneFlag((androidx.lifecycle.MutableLiveData) object, fieldId);
            case 28:
                return onChangeHeaderText((LiveData) object, fieldId);
            case 29:
                return onChangeIconFlag((LiveData) object, fieldId);
            case 30:
                return onChangeProgressFlag((LiveData) object, fieldId);
        }
        return false;
    }

    /**
     * Slot 0 handler: sets bit 0x1 and returns true, asking for a rebind, only when fieldId equals
     * BindingIds.all; any other fieldId changes nothing and returns false. Slot 0 holds
     * getIsNavigating, which drives actionButton's visibility, and the handlers below follow the
     * same shape.
     */
    private boolean onChangeHeaderVisible(LiveData headerVisible, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 1, getCanFinish: bit 0x2 drives captionContainer's visibility and, through the
     * 0x180000402 mask, frameTop's enabled state.
     */
    private boolean onChangeSubmitState(androidx.lifecycle.MutableLiveData submitState, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 2, getCanStart: bit 0x4 reruns downloadButton's visibility.
     */
    private boolean onChangeScoreText(LiveData scoreText, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 3, getPasswordPrompt: bit 0x8 rewrites dateText through ViewUtils.setTranslatedText.
     */
    private boolean onChangeAssumptionText(LiveData assumptionText, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 4, getMaxScore: bit 0x10 rewrites maxScoreLabel's text.
     */
    private boolean onChangePrevLabel(androidx.lifecycle.MutableLiveData prevLabel, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 5, getSectionReady: bit 0x20 refreshes the visibility of finishContainer, backContainer
     * and itemList.
     */
    private boolean onChangeBodyFlag(androidx.lifecycle.MutableLiveData bodyFlag, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 6, getHasPasscode: bit 0x40 refreshes the visibility of scrollContainer and
     * actionsLayout.
     */
    private boolean onChangeFinishLabel(LiveData finishLabel, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 7, getIsLoadingSection: bit 0x80 refreshes the visibility of icon and titleText;
     * titleText's text comes from slot 12.
     */
    private boolean onChangeNextFlag(androidx.lifecycle.MutableLiveData nextFlag, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 8, getCanRetake: bit 0x100 refreshes shareButton's visibility.
     */
    private boolean onChangeProgress(androidx.lifecycle.MutableLiveData progress, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 9, getErrorMessage: bit 0x200 rewrites hintText's text and recomputes its visibility.
     */
    private boolean onChangeTitle(androidx.lifecycle.MutableLiveData title, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 10, getHasNextSection: bit 0x400 refreshes bodyContainer and, through the 0x180000402
     * mask, frameTop. In executeBindings it also decides whether getCanFinish is read a second
     * time.
     */
    private boolean onChangeBackFlag(androidx.lifecycle.MutableLiveData backFlag, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 11, getStoryLabel: bit 0x800 rewrites headerTitle's text and visibility.
     */
    private boolean onChangeLabelFlag(LiveData labelFlag, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 12, getRemainingTime: bit 0x1000 rewrites titleText's text.
     */
    private boolean onChangeLabelText(LiveData labelText, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 13, getLastSection: bit 0x2000 refreshes the visibility of saveButton and
     * doneContainer.
     */
    private boolean onChangeRetakeFlag(androidx.lifecycle.MutableLiveData retakeFlag, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 14, getAttemptsLeft: bit 0x4000 rewrites countText.
     */
    private boolean onChangeStartFlag(androidx.lifecycle.MutableLiveData startFlag, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 15, getSectionLabel: bit 0x8000 rewrites emptyText.
     */
    private boolean onChangeResumeText(LiveData resumeText, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 16, getStoryName: bit 0x10000 rewrites statusText and toggles statusText and separator
     * together.
     */
    private boolean onChangeHintText(LiveData hintText, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 17, getChapterTitle: bit 0x20000 rewrites subtitleText through setTranslatedText.
     */
    private boolean onChangeResultsFlag(androidx.lifecycle.MutableLiveData resultsFlag, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 18, getStartStatus: bit 0x40000 rewrites startDescriptionLabel and toggles both it and
     * assumptionLabel.
     */
    private boolean onChangePassingFlag(LiveData passingFlag, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 19, getProgress: bit 0x80000 pushes a new value into loadingProgress.
     */
    private boolean onChangeScoreVisible(LiveData scoreVisible, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 20, getIsSubmitting: bit 0x100000 refreshes footerContainer's visibility.
     */
    private boolean onChangeStatusText(androidx.lifecycle.MutableLiveData statusText, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 21, getHasPreviousSection: bit 0x200000 refreshes nextContainer's visibility and
     * frameBottom's enabled state, which take opposite senses of the same value.
     */
    private boolean onChangeResultText(androidx.lifecycle.MutableLiveData resultText, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 22, getIsFinished: bit 0x400000 refreshes headerLayout's visibility.
     */
    private boolean onChangeBannerFlag(androidx.lifecycle.MutableLiveData bannerFlag, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x400000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 23, getIsLoading: bit 0x800000 refreshes progressContainer's visibility.
     */
    private boolean onChangeMenuFlag(LiveData menuFlag, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x800000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 24, getRetaking: bit 0x1000000 refreshes the visibility of scoreContainer and
     * bodyLayout.
     */
    private boolean onChangeFooterFlag(androidx.lifecycle.MutableLiveData footerFlag, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x1000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 25, getPasswordRequired: bit 0x2000000 refreshes passwordLayout's visibility.
     */
    private boolean onChangeCaptionFlag(LiveData captionFlag, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x2000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 26, getBackLabel: bit 0x4000000 rewrites actionButton's text, while its visibility
     * belongs to slot 0.
     */
    private boolean onChangeSummaryText(androidx.lifecycle.MutableLiveData summaryText, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x4000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 27, getCompleted: bit 0x8000000 sets saveButton's enabled state, while its visibility
     * belongs to slot 13.
     */
    private boolean onChangeDoneFlag(androidx.lifecycle.MutableLiveData doneFlag, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x8000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 28, getCanResume: bit 0x10000000 refreshes editButton's visibility.
     */
    private boolean onChangeHeaderText(LiveData headerText, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x10000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 29, getSectionLoading: bit 0x20000000 refreshes overlayLayout's visibility.
     */
    private boolean onChangeIconFlag(LiveData iconFlag, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x20000000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 30, getCanRestart: bit 0x40000000 refreshes retryButton's visibility; it is the highest
     * slot bit, just below the view-model bit 31.
     */
    private boolean onChangeProgressFlag(LiveData progressFlag, int fieldId) {
        if (fieldId == BindingIds.all) {
            synchronized (this) {
                mDirtyFlags |= 0x40000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs one binding pass. It takes the dirty mask and reads each LiveData slot whose own bit,
     * bit 31 or bit 32 is set, re-registering that slot's observer. It then writes the derived
     * values to views under the same masks; all reads finish before the first view write, and
     * blocks whose bits are clear leave their views untouched.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and zeroing under the lock means a LiveData change during this pass sets a
            // fresh bit in mDirtyFlags for a later pass, instead of being wiped when the pass
            // ends.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // The model is read once. If it is null, every slot block passes null to
        // updateLiveDataRegistration and leaves its value null, false or 0.
        VignetteViewModel vignette = this.mViewModel;
        // The only slot value initialised at declaration, because its block below assigns it only
        // when the LiveData is non-null.
        Boolean canRestart = null;
        androidx.lifecycle.MutableLiveData submitStateData = null;
        Boolean submitStateValue;
        Boolean isLoadingSection;
        boolean hasErrorMessage;
        boolean notLastSectionStatus;
        boolean hasStoryName;
        boolean hasStartButtonDescription;
        boolean notPreviousVisible;
        Boolean showOverlay;
        Boolean canStart;
        String attemptsLabelText;
        Boolean hasRetakePendingResult;
        String errorMessage;
        boolean lastSectionStatus;
        String label;
        Boolean sectionFinished;
        String attemptsLeftText;
        String navigatorTitle;
        String storyName;
        String navigatorMessage;
        Boolean isSubmitting;
        Boolean quizFinished;
        Boolean isLoading;
        Boolean hasRetakeOption;
        Boolean requiresPassword;
        String backLabel;
        boolean timeUp;
        Boolean canResume;
        boolean hasLabel;
        boolean submitState;
        boolean notSubmitState;
        int progressValue;
        boolean previousVisible;
        Boolean isNavigating;
        String maxScoreText;
        String remainingTimeText;
        String startButtonDescription;
        Boolean openSection;
        Boolean hasStoryPlayer;
        // 0x1ffffffffL covers bits 0 to 32. Each slot mask below is 0x180000000L plus the slot's
        // bit, so a slot is reread when its LiveData changed, the model was replaced or everything
        // was invalidated; slot 4, for example, uses 0x180000010L, which is bit 31 plus bit 32
        // plus 0x10.
        if ((dirtyFlags & 0x1ffffffffL) != 0L) {
            if ((dirtyFlags & 0x180000001L) != 0L) {
                // Each slot block repeats one pattern: get the LiveData from the model, register
                // it under the slot number so that a later change calls onFieldChange with that
                // id, then read its current value, which stays null when the model or the LiveData
                // is null.
                LiveData data = vignette != null ? vignette.getIsNavigating() : null;
                updateLiveDataRegistration(0, data);
                // The raw Boolean is kept, so ViewUtils.setVisible may receive null.
                isNavigating = data != null ? (Boolean) data.getValue() : null;
            } else {
                isNavigating = null;
            }
            if ((dirtyFlags & 0x180000002L) != 0L) {
                submitStateData = vignette != null ? vignette.getCanFinish() : null;
                updateLiveDataRegistration(1, submitStateData);
                submitStateValue = submitStateData != null ? (Boolean) submitStateData.getValue() : null;
                // safeUnbox turns a null Boolean into false, so an unset getCanFinish counts as
                // false and notSubmitState as true.
                submitState = safeUnbox(submitStateValue);
                notSubmitState = !submitState;
            } else {
                submitStateData = null;
                submitStateValue = null;
                submitState = false;
                notSubmitState = false;
            }
            if ((dirtyFlags & 0x180000004L) != 0L) {
                LiveData data = vignette != null ? vignette.getCanStart() : null;
                updateLiveDataRegistration(2, data);
                canStart = data != null ? (Boolean) data.getValue() : null;
            } else {
                canStart = null;
            }
            if ((dirtyFlags & 0x180000008L) != 0L) {
                LiveData data = vignette != null ? vignette.getPasswordPrompt() : null;
                updateLiveDataRegistration(3, data);
                attemptsLabelText = data != null ? (String) data.getValue() : null;
            } else {
                attemptsLabelText = null;
            }
            if ((dirtyFlags & 0x180000010L) != 0L) {
                LiveData data = vignette != null ? vignette.getMaxScore() : null;
                updateLiveDataRegistration(4, data);
                maxScoreText = data != null ? (String) data.getValue() : null;
            } else {
                maxScoreText = null;
            }
            if ((dirtyFlags & 0x180000020L) != 0L) {
                LiveData data = vignette != null ? vignette.getSectionReady() : null;
                updateLiveDataRegistration(5, data);
                openSection = data != null ? (Boolean) data.getValue() : null;
            } else {
                openSection = null;
            }
            if ((dirtyFlags & 0x180000040L) != 0L) {
                LiveData data = vignette != null ? vignette.getHasPasscode() : null;
                updateLiveDataRegistration(6, data);
                hasStoryPlayer = data != null ? (Boolean) data.getValue() : null;
            } else {
                hasStoryPlayer = null;
            }
            if ((dirtyFlags & 0x180000080L) != 0L) {
                LiveData data = vignette != null ? vignette.getIsLoadingSection() : null;
                updateLiveDataRegistration(7, data);
                isLoadingSection = data != null ? (Boolean) data.getValue() : null;
            } else {
                isLoadingSection = null;
            }
            if ((dirtyFlags & 0x180000100L) != 0L) {
                LiveData data = vignette != null ? vignette.getCanRetake() : null;
                updateLiveDataRegistration(8, data);
                hasRetakePendingResult = data != null ? (Boolean) data.getValue() : null;
            } else {
                hasRetakePendingResult = null;
            }
            if ((dirtyFlags & 0x180000200L) != 0L) {
                LiveData data = vignette != null ? vignette.getErrorMessage() : null;
                updateLiveDataRegistration(9, data);
                errorMessage = data != null ? (String) data.getValue() : null;
                // True when AppUtils.nullIfEmpty returns non-null for the message; the same test
                // sets hasLabel, hasStoryName and hasStartButtonDescription below.
                hasErrorMessage = AppUtils.nullIfEmpty(errorMessage) != null;
            } else {
                errorMessage = null;
                hasErrorMessage = false;
            }
            // The mask is slot 10 or slot 1 plus bits 31 and 32, the same inputs as nextEnabled
            // later, so getHasNextSection is reread whenever either slot changed.
            long lastSectionFlags = dirtyFlags & 0x180000402L;
            if (lastSectionFlags != 0L) {
                LiveData data = vignette != null ? vignette.getHasNextSection() : null;
                updateLiveDataRegistration(10, data);
                lastSectionStatus = safeUnbox(data != null ? (Boolean) data.getValue() : null);
                if (lastSectionFlags != 0L) {
                    // the submit state only needs to be read again when the last section is reached
                    if (lastSectionStatus) {
                        // Bit 34 makes the block after this one read getCanFinish again. This
                        // matters when only slot 10 changed, because the slot 1 block then took
                        // its else branch and left submitState false. Example: with mask 0x400 and
                        // hasNextSection true, bit 34 is set, submitState is reread and
                        // nextEnabled follows canFinish.
                        dirtyFlags |= 0x400000000L;
                    } else {
                        // On this branch nextEnabled comes out false whatever getCanFinish holds.
                        dirtyFlags |= 0x200000000L;
                    }
                }
                // Computed only when slot 10's own bit or bit 31 or 32 is set, so a change in slot
                // 1 alone leaves bodyContainer untouched.
                if ((dirtyFlags & 0x180000400L) != 0L) {
                    notLastSectionStatus = !lastSectionStatus;
                } else {
                    notLastSectionStatus = false;
                }
            } else {
                lastSectionStatus = false;
                notLastSectionStatus = false;
            }
            if ((dirtyFlags & 0x180000800L) != 0L) {
                LiveData data = vignette != null ? vignette.getStoryLabel() : null;
                updateLiveDataRegistration(11, data);
                label = data != null ? (String) data.getValue() : null;
                hasLabel = AppUtils.nullIfEmpty(label) != null;
            } else {
                label = null;
                hasLabel = false;
            }
            if ((dirtyFlags & 0x180001000L) != 0L) {
                LiveData data = vignette != null ? vignette.getRemainingTime() : null;
                updateLiveDataRegistration(12, data);
                remainingTimeText = data != null ? (String) data.getValue() : null;
            } else {
                remainingTimeText = null;
            }
            if ((dirtyFlags & 0x180002000L) != 0L) {
                LiveData data = vignette != null ? vignette.getLastSection() : null;
                updateLiveDataRegistration(13, data);
                sectionFinished = data != null ? (Boolean) data.getValue() : null;
            } else {
                sectionFinished = null;
            }
            if ((dirtyFlags & 0x180004000L) != 0L) {
                LiveData data = vignette != null ? vignette.getAttemptsLeft() : null;
                updateLiveDataRegistration(14, data);
                attemptsLeftText = data != null ? (String) data.getValue() : null;
            } else {
                attemptsLeftText = null;
            }
            if ((dirtyFlags & 0x180008000L) != 0L) {
                LiveData data = vignette != null ? vignette.getSectionLabel() : null;
                updateLiveDataRegistration(15, data);
                navigatorTitle = data != null ? (String) data.getValue() : null;
            } else {
                navigatorTitle = null;
            }
            if ((dirtyFlags & 0x180010000L) != 0L) {
                LiveData data = vignette != null ? vignette.getStoryName() : null;
                updateLiveDataRegistration(16, data);
                storyName = data != null ? (String) data.getValue() : null;
                hasStoryName = AppUtils.nullIfEmpty(storyName) != null;
            } else {
                storyName = null;
                hasStoryName = false;
            }
            if ((dirtyFlags & 0x180020000L) != 0L) {
                LiveData data = vignette != null ? vignette.getChapterTitle() : null;
                updateLiveDataRegistration(17, data);
                navigatorMessage = data != null ? (String) data.getValue() : null;
            } else {
                navigatorMessage = null;
            }
            if ((dirtyFlags & 0x180040000L) != 0L) {
                LiveData data = vignette != null ? vignette.getStartStatus() : null;
                updateLiveDataRegistration(18, data);
                startButtonDescription = data != null ? (String) data.getValue() : null;
                hasStartButtonDescription = AppUtils.nullIfEmpty(startButtonDescription) != null;
            } else {
                startButtonDescription = null;
                hasStartButtonDescription = false;
            }
            if ((dirtyFlags & 0x180080000L) != 0L) {
                LiveData data = vignette != null ? vignette.getProgress() : null;
                updateLiveDataRegistration(19, data);
                // A null progress becomes 0 through safeUnbox before it reaches setProgress.
                progressValue = safeUnbox(data != null ? (Integer) data.getValue() : null);
            } else {
                progressValue = 0;
            }
            if ((dirtyFlags & 0x180100000L) != 0L) {
                LiveData data = vignette != null ? vignette.getIsSubmitting() : null;
                updateLiveDataRegistration(20, data);
                isSubmitting = data != null ? (Boolean) data.getValue() : null;
            } else {
                isSubmitting = null;
            }
            if ((dirtyFlags & 0x180200000L) != 0L) {
                LiveData data = vignette != null ? vignette.getHasPreviousSection() : null;
                updateLiveDataRegistration(21, data);
                // Both values come from one read, so nextContainer and frameBottom always update
                // together with opposite senses.
                previousVisible = safeUnbox(data != null ? (Boolean) data.getValue() : null);
                notPreviousVisible = !previousVisible;
            } else {
                previousVisible = false;
                notPreviousVisible = false;
            }
            if ((dirtyFlags & 0x180400000L) != 0L) {
                LiveData data = vignette != null ? vignette.getIsFinished() : null;
                updateLiveDataRegistration(22, data);
                quizFinished = data != null ? (Boolean) data.getValue() : null;
            } else {
                quizFinished = null;
            }
            if ((dirtyFlags & 0x180800000L) != 0L) {
                LiveData data = vignette != null ? vignette.getIsLoading() : null;
                updateLiveDataRegistration(23, data);
                isLoading = data != null ? (Boolean) data.getValue() : null;
            } else {
                isLoading = null;
            }
            if ((dirtyFlags & 0x181000000L) != 0L) {
                LiveData data = vignette != null ? vignette.getRetaking() : null;
                updateLiveDataRegistration(24, data);
                hasRetakeOption = data != null ? (Boolean) data.getValue() : null;
            } else {
                hasRetakeOption = null;
            }
            if ((dirtyFlags & 0x182000000L) != 0L) {
                LiveData data = vignette != null ? vignette.getPasswordRequired() : null;
                updateLiveDataRegistration(25, data);
                requiresPassword = data != null ? (Boolean) data.getValue() : null;
            } else {
                requiresPassword = null;
            }
            if ((dirtyFlags & 0x184000000L) != 0L) {
                LiveData data = vignette != null ? vignette.getBackLabel() : null;
                updateLiveDataRegistration(26, data);
                backLabel = data != null ? (String) data.getValue() : null;
            } else {
                backLabel = null;
            }
            if ((dirtyFlags & 0x188000000L) != 0L) {
                LiveData data = vignette != null ? vignette.getCompleted() : null;
                updateLiveDataRegistration(27, data);
                // A null value from getCompleted unboxes to false and later sets saveButton's
                // enabled state.
                timeUp = safeUnbox(data != null ? (Boolean) data.getValue() : null);
            } else {
                timeUp = false;
            }
            if ((dirtyFlags & 0x190000000L) != 0L) {
                LiveData data = vignette != null ? vignette.getCanResume() : null;
                updateLiveDataRegistration(28, data);
                canResume = data != null ? (Boolean) data.getValue() : null;
            } else {
                canResume = null;
            }
            if ((dirtyFlags & 0x1a0000000L) != 0L) {
                LiveData data = vignette != null ? vignette.getSectionLoading() : null;
                updateLiveDataRegistration(29, data);
                showOverlay = data != null ? (Boolean) data.getValue() : null;
            } else {
                showOverlay = null;
            }
            if ((dirtyFlags & 0x1c0000000L) != 0L) {
                LiveData data = vignette != null ? vignette.getCanRestart() : null;
                updateLiveDataRegistration(30, data);
                // When the model or the LiveData is null, canRestart keeps the null from its
                // declaration.
                if (data != null) {
                    canRestart = (Boolean) data.getValue();
                }
            }
        } else {
            // Reached when no bit from 0 to 32 is set, for example on a pass with a clean mask.
            // Every value gets a default to satisfy Java's definite assignment, and every view
            // write below is gated by masks that are also clear, so no view changes.
            startButtonDescription = null;
            requiresPassword = null;
            isNavigating = null;
            backLabel = null;
            remainingTimeText = null;
            sectionFinished = null;
            isLoading = null;
            isLoadingSection = null;
            hasRetakeOption = null;
            maxScoreText = null;
            submitStateValue = null;
            openSection = null;
            errorMessage = null;
            isSubmitting = null;
            canRestart = null;
            quizFinished = null;
            navigatorMessage = null;
            canResume = null;
            hasRetakePendingResult = null;
            hasStoryPlayer = null;
            navigatorTitle = null;
            canStart = null;
            storyName = null;
            label = null;
            showOverlay = null;
            attemptsLabelText = null;
            attemptsLeftText = null;
            lastSectionStatus = false;
            timeUp = false;
            hasLabel = false;
            progressValue = 0;
            previousVisible = false;
            hasErrorMessage = false;
            submitState = false;
            notSubmitState = false;
            notLastSectionStatus = false;
            hasStoryName = false;
            hasStartButtonDescription = false;
            notPreviousVisible = false;
        }
        if ((dirtyFlags & 0x400000000L) != 0L) {
            // With a non-null model this fetches getCanFinish again. A null LiveData falls back to
            // the value read in the slot 1 block, which is null when that block did not run.
            LiveData data = vignette != null ? vignette.getCanFinish() : submitStateData;
            updateLiveDataRegistration(1, data);
            submitState = safeUnbox(data != null ? (Boolean) data.getValue() : submitStateValue);
        }
        long nextEnabledFlags = dirtyFlags & 0x180000402L;
        // A nested conditional: false when none of slot 1, slot 10, bit 31 or bit 32 is set, or
        // when getHasNextSection unboxes to false; otherwise submitState. Example: hasNextSection
        // true and canFinish true give true, while canFinish null gives false.
        boolean nextEnabled = nextEnabledFlags != 0L ? !lastSectionStatus ? false : submitState : false;
        if ((dirtyFlags & 0x184000000L) != 0L) {
            // actionButton takes its text from slot 26 and its visibility from slot 0 under
            // separate masks, so either can change without the other.
            ViewUtils.setButtonText(actionButton, backLabel);
        }
        if ((dirtyFlags & 0x180000001L) != 0L) {
            ViewUtils.setVisible(actionButton, isNavigating);
        }
        if ((dirtyFlags & 0x180000080L) != 0L) {
            ViewUtils.setVisible(icon, isLoadingSection);
            ViewUtils.setVisible(titleText, isLoadingSection);
        }
        if ((0x180001000L & dirtyFlags) != 0L) {
            TextViewBindingAdapter.setText(titleText, remainingTimeText);
        }
        // full rebind: apply the fixed labels
        if ((0x100000000L & dirtyFlags) != 0L) {
            // Bit 32 comes only from invalidateAll, so setVignette's bit 31 never rewrites these
            // labels; cancelButton gets nothing else from this binding.
            ViewUtils.setButtonText(saveButton, "Finish");
            ViewUtils.setButtonText(cancelButton, "Leave");
            ViewUtils.setTranslatedText(scoreLabel, "Your Score");
            ViewUtils.setTranslatedText(passingScoreLabel, "Passing Score");
            ViewUtils.setTranslatedText(resultsLabel, "Results");
            ViewUtils.setTranslatedText(assumptionLabel, "Vignette Assumption");
            ViewUtils.setTranslatedText(prevLabel, "Prev");
            ViewUtils.setTranslatedText(nextLabel, "Next");
            ViewUtils.setButtonText(retryButton, "Restart");
            ViewUtils.setButtonText(editButton, "Resume");
            ViewUtils.setButtonText(shareButton, "Retake");
            ViewUtils.setButtonText(downloadButton, "Start");
        }
        if ((0x180002000L & dirtyFlags) != 0L) {
            // saveButton's visibility (slot 13) and its enabled state (slot 27, below) are driven
            // by different LiveData.
            ViewUtils.setVisible(saveButton, sectionFinished);
            ViewUtils.setVisible(doneContainer, sectionFinished);
        }
        if ((0x188000000L & dirtyFlags) != 0L) {
            saveButton.setEnabled(timeUp);
        }
        if ((0x180800000L & dirtyFlags) != 0L) {
            ViewUtils.setVisible(progressContainer, isLoading);
        }
        if ((0x181000000L & dirtyFlags) != 0L) {
            ViewUtils.setVisible(scoreContainer, hasRetakeOption);
            ViewUtils.setVisible(bodyLayout, hasRetakeOption);
        }
        if ((dirtyFlags & 0x180000010L) != 0L) {
            TextViewBindingAdapter.setText(maxScoreLabel, maxScoreText);
        }
        if ((0x182000000L & dirtyFlags) != 0L) {
            ViewUtils.setVisible(passwordLayout, requiresPassword);
        }
        if ((0x180040000L & dirtyFlags) != 0L) {
            // assumptionLabel and startDescriptionLabel share one visibility flag, taken from
            // whether the start-status text passes the nullIfEmpty test.
            ViewUtils.setVisible(assumptionLabel, hasStartButtonDescription);
            TextViewBindingAdapter.setText(startDescriptionLabel, startButtonDescription);
            ViewUtils.setVisible(startDescriptionLabel, hasStartButtonDescription);
        }
        if ((dirtyFlags & 0x180000020L) != 0L) {
            ViewUtils.setVisible(finishContainer, openSection);
            ViewUtils.setVisible(backContainer, openSection);
            ViewUtils.setVisible(itemList, openSection);
        }
        if ((0x180200000L & dirtyFlags) != 0L) {
            ViewUtils.setVisible(nextContainer, notPreviousVisible);
            // frameBottom is enabled from previousVisible, while nextContainer gets the negation.
            frameBottom.setEnabled(previousVisible);
        }
        if ((dirtyFlags & 0x180000400L) != 0L) {
            ViewUtils.setVisible(bodyContainer, notLastSectionStatus);
        }
        if ((dirtyFlags & 0x180000002L) != 0L) {
            // captionContainer receives the inverse of getCanFinish.
            ViewUtils.setVisible(captionContainer, notSubmitState);
        }
        if ((dirtyFlags & 0x180000200L) != 0L) {
            TextViewBindingAdapter.setText(hintText, errorMessage);
            ViewUtils.setVisible(hintText, hasErrorMessage);
        }
        if ((0x180100000L & dirtyFlags) != 0L) {
            ViewUtils.setVisible(footerContainer, isSubmitting);
        }
        // frameTop's enabled state follows nextEnabled, which is recomputed whenever slot 1, slot
        // 10, bit 31 or bit 32 is set.
        if (nextEnabledFlags != 0L) {
            frameTop.setEnabled(nextEnabled);
        }
        if ((0x180080000L & dirtyFlags) != 0L) {
            // setProgress receives the unboxed int, which is 0 when getProgress is null.
            loadingProgress.setProgress(progressValue);
        }
        if ((0x1c0000000L & dirtyFlags) != 0L) {
            // canRestart may be null here when the model or its LiveData is null.
            ViewUtils.setVisible(retryButton, canRestart);
        }
        if ((0x180400000L & dirtyFlags) != 0L) {
            ViewUtils.setVisible(headerLayout, quizFinished);
        }
        if ((0x180020000L & dirtyFlags) != 0L) {
            // subtitleText and dateText go through setTranslatedText rather than
            // TextViewBindingAdapter.setText.
            ViewUtils.setTranslatedText(subtitleText, navigatorMessage);
        }
        if ((0x190000000L & dirtyFlags) != 0L) {
            ViewUtils.setVisible(editButton, canResume);
        }
        if ((dirtyFlags & 0x180000100L) != 0L) {
            ViewUtils.setVisible(shareButton, hasRetakePendingResult);
        }
        if ((dirtyFlags & 0x180000040L) != 0L) {
            ViewUtils.setVisible(scrollContainer, hasStoryPlayer);
            ViewUtils.setVisible(actionsLayout, hasStoryPlayer);
        }
        if ((0x180008000L & dirtyFlags) != 0L) {
            TextViewBindingAdapter.setText(emptyText, navigatorTitle);
        }
        if ((dirtyFlags & 0x180000004L) != 0L) {
            ViewUtils.setVisible(downloadButton, canStart);
        }
        if ((0x180010000L & dirtyFlags) != 0L) {
            TextViewBindingAdapter.setText(statusText, storyName);
            // statusText and separator share hasStoryName, so they toggle together.
            ViewUtils.setVisible(statusText, hasStoryName);
            ViewUtils.setVisible(separator, hasStoryName);
        }
        if ((0x180000800L & dirtyFlags) != 0L) {
            TextViewBindingAdapter.setText(headerTitle, label);
            ViewUtils.setVisible(headerTitle, hasLabel);
        }
        if ((0x1a0000000L & dirtyFlags) != 0L) {
            ViewUtils.setVisible(overlayLayout, showOverlay);
        }
        if ((dirtyFlags & 0x180000008L) != 0L) {
            ViewUtils.setTranslatedText(dateText, attemptsLabelText);
        }
        if ((dirtyFlags & 0x180004000L) != 0L) {
            TextViewBindingAdapter.setText(countText, attemptsLeftText);
        }
    }

    /**
     * Reports pending work whenever any bit of mDirtyFlags is set, reading it under the same lock
     * the writers use. The mask returns to 0 only at the start of executeBindings, so this stays
     * true from a change until the next pass begins.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

}

/*
 * Binds the vignette screen's views to a VignetteViewModel. Each of the view model's 30 LiveData
 * values is watched under a local field id from 0 to 29, and a change to any of them sets one bit
 * in a long dirty mask. The onChange handlers, setVignette and invalidateAll only set bits and
 * request a rebind. executeBindings then takes and clears the mask, re-reads just the LiveData
 * whose bits are set, re-registers observers, and writes text, visibility and enabled state onto
 * views held by this class and its superclass. The constructor must map the view tree before its
 * invalidateAll asks for the first pass.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import androidx.databinding.adapters.TextViewBindingAdapter;
import app.resources2.BindingIds;
import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ViewUtils;
import core.schoox.vignettes.VignetteViewModel;

public class VignetteScreenBinding extends ProfileScreenBinding {

    /**
     * Shows the getStartStatus text (field 18), and it and mAssumptionTitle are visible only while
     * AppUtils.nullIfEmpty returns non-null for that text.
     */
    private final TextView mScoreValue;
    /**
     * Holds the fixed "Your Score" label, which is written only on a pass that carries the
     * full-invalidate bit 31, as are mPassingScoreLabel and mResultsLabel.
     */
    private final TextView mYourScoreLabel;
    private final TextView mPassingScoreLabel;
    /**
     * Shows the getMaxScore text from local field 4.
     */
    private final TextView mDescriptionText;
    private final TextView mResultsLabel;
    /**
     * Its visibility follows getPasswordRequired (field 24).
     */
    private final RelativeLayout mHeaderLayout;
    /**
     * Its visibility follows getSectionReady (field 5), together with mFooterLayout, mActionLayout
     * and the inherited itemList.
     */
    private final LinearLayout mNavLayout;
    /**
     * Visible when getHasPreviousSection (field 20) is false or null, because it receives the
     * negated unboxed value.
     */
    private final FrameLayout mProgressContainer;
    private final LinearLayout mFooterLayout;
    private final LinearLayout mActionLayout;
    /**
     * Visible when getHasNextSection (field 10) is false or null; it is updated only when bit 10,
     * 30 or 31 is set.
     */
    private final FrameLayout mLoadingContainer;
    /**
     * Visible when getCanFinish (field 1) is false or null.
     */
    private final FrameLayout mStoryContainer;
    /**
     * Shows the getErrorMessage text (field 9) and is visible only when AppUtils.nullIfEmpty
     * returns non-null for it.
     */
    private final TextView mAssumptionText;
    /**
     * Has fixed title text, but its visibility follows the start-status presence flag computed for
     * field 18.
     */
    private final TextView mAssumptionTitle;
    /**
     * This label and mNextButtonText get fixed text only on a full invalidate.
     */
    private final TextView mPrevButtonText;
    private final TextView mNextButtonText;

    /**
     * Maps view ids to slots in the array that mapBindings fills, for the views it finds by id
     * instead of by binding tag. The static block fills it once, before any instance exists.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * Bit i (0 to 29) marks local field i as changed, bit 30 marks a new view model, and bit 31
     * marks a full invalidate. Bits 32 and 33 are set only on the local copy inside
     * executeBindings. The starting value -1 sets every bit, and the constructor's invalidateAll
     * then replaces it with bit 31. All reads and writes go through synchronized(this).
     */
    private long mDirtyFlags = -1L;

    static {
        // Each entry pairs a view id with a fixed slot from 44 to 52 of the 53-slot array. The
        // cast the private constructor applies to that slot must match the view's real type; for
        // example, slot 48 is cast to View and slot 51 to LinearLayout.
        sViewsWithIds.put(ViewIds.uD, 44);
        sViewsWithIds.put(ViewIds.TK, 45);
        sViewsWithIds.put(ViewIds.kC, 46);
        sViewsWithIds.put(ViewIds.jC, 47);
        sViewsWithIds.put(ViewIds.Z3, 48);
        sViewsWithIds.put(ViewIds.Xn, 49);
        sViewsWithIds.put(ViewIds.Vi, 50);
        sViewsWithIds.put(ViewIds.P6, 51);
        sViewsWithIds.put(ViewIds.Bs, 52);
    }

    /**
     * mapBindings walks the tree under root and returns an Object array with slots 0 to 52. It
     * places each view found by binding tag or through sViewsWithIds; the null argument passes no
     * table of included layouts.
     */
    public VignetteScreenBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 53, null, sViewsWithIds));
    }

    private VignetteScreenBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 30 is the local field count, matching ids 0 to 29 in onFieldChange and
        // executeBindings. The remaining arguments give the superclass its views from fixed slots,
        // and a slot holding another view type would fail its cast with ClassCastException.
        super(bindingComponent, root, 30,
                (AppCompatButton) bindings[25],
                (View) bindings[48],
                (LinearLayout) bindings[51],
                (AppCompatImageView) bindings[4],
                (CoordinatorLayout) bindings[0],
                (TextView) bindings[5],
                (EditText) bindings[50],
                (AppCompatButton) bindings[36],
                (LinearLayout) bindings[49],
                (Button) bindings[3],
                (FrameLayout) bindings[43],
                (ProgressBar) bindings[52],
                (FrameLayout) bindings[38],
                (FrameLayout) bindings[31],
                (ProgressBar) bindings[6],
                (AppCompatButton) bindings[29],
                (ImageView) bindings[47],
                (RelativeLayout) bindings[15],
                (TextView) bindings[22],
                (LinearLayout) bindings[46],
                (AppCompatButton) bindings[28],
                (AppCompatButton) bindings[26],
                (RelativeLayout) bindings[44],
                (LinearLayout) bindings[16],
                (ScrollView) bindings[7],
                (RecyclerView) bindings[14],
                (TextView) bindings[2],
                (AppCompatButton) bindings[27],
                (LinearLayout) bindings[8],
                (TextView) bindings[13],
                (View) bindings[12],
                (TextView) bindings[11],
                (Toolbar) bindings[45],
                (RelativeLayout) bindings[1],
                (TextView) bindings[24],
                (TextView) bindings[18],
                (AppCompatButton) bindings[35]);
        // Clears the tag that mapBindings read on each of these views, so no binding tag is left
        // on them after setup.
        this.actionButton.setTag(null);
        this.icon.setTag(null);
        this.coordinatorRoot.setTag(null);
        this.titleText.setTag(null);
        this.saveButton.setTag(null);
        this.cancelButton.setTag(null);
        this.progressContainer.setTag(null);
        // The views only this class updates come from slots the superclass does not take. Because
        // these fields are final, each is assigned here and then has its tag cleared like the
        // inherited views.
        this.mScoreValue = (TextView) bindings[10];
        this.mScoreValue.setTag(null);
        this.mYourScoreLabel = (TextView) bindings[17];
        this.mYourScoreLabel.setTag(null);
        this.mPassingScoreLabel = (TextView) bindings[19];
        this.mPassingScoreLabel.setTag(null);
        this.mDescriptionText = (TextView) bindings[20];
        this.mDescriptionText.setTag(null);
        this.mResultsLabel = (TextView) bindings[21];
        this.mResultsLabel.setTag(null);
        this.mHeaderLayout = (RelativeLayout) bindings[23];
        this.mHeaderLayout.setTag(null);
        this.mNavLayout = (LinearLayout) bindings[30];
        this.mNavLayout.setTag(null);
        this.mPrevButtonText = (TextView) bindings[32];
        this.mPrevButtonText.setTag(null);
        this.mProgressContainer = (FrameLayout) bindings[33];
        this.mProgressContainer.setTag(null);
        this.mFooterLayout = (LinearLayout) bindings[34];
        this.mFooterLayout.setTag(null);
        this.mActionLayout = (LinearLayout) bindings[37];
        this.mActionLayout.setTag(null);
        this.mNextButtonText = (TextView) bindings[39];
        this.mNextButtonText.setTag(null);
        this.mLoadingContainer = (FrameLayout) bindings[40];
        this.mLoadingContainer.setTag(null);
        this.mStoryContainer = (FrameLayout) bindings[41];
        this.mStoryContainer.setTag(null);
        this.mAssumptionText = (TextView) bindings[42];
        this.mAssumptionText.setTag(null);
        this.mAssumptionTitle = (TextView) bindings[9];
        this.mAssumptionTitle.setTag(null);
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
        this.closeButton.setTag(null);
        // Stores this binding on the root view so that it can be found from the view later.
        setRootTag(root);
        // Replaces the all-ones starting mask with bit 31 and schedules the first pass, which
        // writes the fixed labels. Until setVignette supplies a view model, every LiveData read in
        // that pass yields null.
        invalidateAll();
    }

    /**
     * Handles local field 14, which executeBindings registers to getAttemptsLeft. Only
     * BindingIds._all counts as a change: it sets bit 0x4000 (1 << 14) under the lock that
     * executeBindings uses to take the mask, and returns true. Any other field id returns false
     * and sets nothing, so no rebind follows.
     */
    private boolean onChangeStoryTitleLive(MutableLiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 3 (getPasswordPrompt): bit 0x8 makes dateText re-read its text.
     */
    private boolean onChangeTitleLive(LiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 9 (getErrorMessage): bit 0x200 updates mAssumptionText's text and visibility.
     */
    private boolean onChangeNavLive(MutableLiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 18 (getStartStatus): bit 0x40000 updates mScoreValue and the visibility of
     * mAssumptionTitle.
     */
    private boolean onChangePassingLive(LiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 25 (getBackLabel): bit 0x2000000 rewrites actionButton's text.
     */
    private boolean onChangeEnabledLive(MutableLiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x2000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 12 (getRemainingTime): bit 0x1000 rewrites titleText.
     */
    private boolean onChangeProgressLive(LiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 0 (getIsNavigating): bit 0x1 updates actionButton's visibility.
     */
    private boolean onChangeScoreLive(LiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 13 (getLastSection): bit 0x2000 updates saveButton's visibility.
     */
    private boolean onChangeScoreVisibleLive(MutableLiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 26 (getCompleted): bit 0x4000000 updates saveButton's enabled state.
     */
    private boolean onChangeHeaderLive(MutableLiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x4000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 10 (getHasNextSection): bit 0x400 updates mLoadingContainer and frameTop.
     */
    private boolean onChangePrevLive(MutableLiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 1 (getCanFinish): bit 0x2 updates mStoryContainer. Because bit 1 is also inside
     * the frameTop mask 0xc0000402, it re-runs the next-section read as well.
     */
    private boolean onChangeStoryLive(MutableLiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 24 (getPasswordRequired): bit 0x1000000 updates mHeaderLayout's visibility.
     */
    private boolean onChangeMainVisibleLive(LiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x1000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 20 (getHasPreviousSection): bit 0x100000 updates mProgressContainer and
     * frameBottom.
     */
    private boolean onChangeProgressVisibleLive(MutableLiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 29 (getCanRestart): bit 0x20000000 updates retryButton's visibility.
     */
    private boolean onChangeDoneLive(LiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x20000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 27 (getCanResume): bit 0x8000000 updates editButton's visibility.
     */
    private boolean onChangeAssumptionTitleLive(LiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x8000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 8 (getCanRetake): bit 0x100 updates shareButton's visibility.
     */
    private boolean onChangeFinishLive(MutableLiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 2 (getCanStart): bit 0x4 updates downloadButton's visibility.
     */
    private boolean onChangeDescriptionLive(LiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 6 (getIsLoadingSection): bit 0x40 updates the visibility of icon and titleText.
     */
    private boolean onChangeRestartLive(MutableLiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 22 (getIsLoading): bit 0x400000 updates progressContainer's visibility.
     */
    private boolean onChangeStartLive(LiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x400000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 7 (getHasPasscode): bit 0x80 updates scrollContainer and actionsLayout.
     */
    private boolean onChangeNextLive(LiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 4 (getMaxScore): bit 0x10 rewrites mDescriptionText.
     */
    private boolean onChangeStatusLive(MutableLiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 19 (getProgress): bit 0x80000 updates loadingProgress.
     */
    private boolean onChangeRetakeLive(LiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 17 (getChapterTitle): bit 0x20000 rewrites subtitleText.
     */
    private boolean onChangeBannerLive(MutableLiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 21 (getIsFinished): bit 0x200000 updates headerLayout's visibility.
     */
    private boolean onChangeResumeLive(MutableLiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 23 (getRetaking): bit 0x800000 updates bodyLayout's visibility.
     */
    private boolean onChangeSubtitleLive(MutableLiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x800000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 15 (getSectionLabel): bit 0x8000 rewrites emptyText.
     */
    private boolean onChangeBodyLive(LiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 5 (getSectionReady): bit 0x20 updates the four views tied to section readiness.
     */
    private boolean onChangeResultsLive(MutableLiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 16 (getStoryName): bit 0x10000 updates statusText and separator.
     */
    private boolean onChangeLoadingLive(LiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 11 (getStoryLabel): bit 0x800 updates headerTitle's text and visibility.
     */
    private boolean onChangeAssumptionLive(LiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 28 (getSectionLoading): bit 0x10000000 updates overlayLayout's visibility.
     */
    private boolean onChangeBadgeLive(LiveData source, int fieldId) {
        if (fieldId == BindingIds._all) {
            synchronized (this) {
                this.mDirtyFlags |= 0x10000000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 30 is part of every block mask in executeBindings. A new view model therefore makes the
     * next pass fetch all 30 LiveData from it and move each observer registration over, whatever
     * else is pending. notifyPropertyChanged reports the change to listeners on the vignette
     * property.
     */
    @Override
    public void setVignette(VignetteViewModel presenter) {
        this.mViewModel = presenter;
        synchronized (this) {
            this.mDirtyFlags |= 0x40000000L;
        }
        this.notifyPropertyChanged(BindingIds.vignette);
        super.requestRebind();
    }

    /**
     * This assigns rather than ORs, so pending bits are dropped. Nothing is lost, because every
     * block mask includes bit 31. For example, a pending 0x10 becomes 0x80000000, and the field 4
     * block still runs through its 0xc0000010 mask.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 0x80000000L;
        }
        this.requestRebind();
    }

    /**
     * Called with the local field id under which a LiveData was registered. Returning true tells
     * the base class that a bit was set and a rebind is needed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Fields 1, 4, 5, 6, 8, 9, 10, 13, 14, 17, 20, 21, 23, 25 and 26 are cast to MutableLiveData here. The
        // rest are cast to LiveData. The cast must agree with the type actually registered at that
        // index.
        switch (localFieldId) {
            case 0:
                return onChangeScoreLive((LiveData) object, fieldId);
            case 1:
                return onChangeStoryLive((MutableLiveData) object, fieldId);
            case 2:
                return onChangeDescriptionLive((LiveData) object, fieldId);
            case 3:
                return onChangeTitleLive((LiveData) object, fieldId);
            case 4:
                return onChangeStatusLive((MutableLiveData) object, fieldId);
            case 5:
                return onChangeResultsLive((MutableLiveData) object, fieldId);
            case 6:
                return onChangeRestartLive((MutableLiveData) object, fieldId);
            case 7:
                return onChangeNextLive((LiveData) object, fieldId);
            case 8:
                return onChangeFinishLive((MutableLiveData) object, fieldId);
            case 9:
                return onChangeNavLive((MutableLiveData) object, fieldId);
            case 10:
                return onChangePrevLive((MutableLiveData) object, fieldId);
            case 11:
                return onChangeAssumptionLive((LiveData) object, fieldId);
            case 12:
                return onChangeProgressLive((LiveData) object, fieldId);
            case 13:
                return onChangeScoreVisibleLive((MutableLiveData) object, fieldId);
            case 14:
                return onChangeStoryTitleLive((MutableLiveData) object, fieldId);
            case 15:
                return onChangeBodyLive((LiveData) object, fieldId);
            case 16:
                return onChangeLoadingLive((LiveData) object, fieldId);
            case 17:
                return onChangeBannerLive((MutableLiveData) object, fieldId);
            case 18:
                return onChangePassingLive((LiveData) object, fieldId);
            case 19:
                return onChangeRetakeLive((LiveData) object, fieldId);
            case 20:
                return onChangeProgressVisibleLive((MutableLiveData) object, fieldId);
            case 21:
                return onChangeResumeLive((MutableLiveData) object, fieldId);
            case 22:
                return onChangeStartLive((LiveData) object, fieldId);
            case 23:
                return onChangeSubtitleLive((MutableLiveData) object, fieldId);
            case 24:
                return onChangeMainVisibleLive((LiveData) object, fieldId);
            case 25:
                return onChangeEnabledLive((MutableLiveData) object, fieldId);
            case 26:
                return onChangeHeaderLive((MutableLiveData) object, fieldId);
            case 27:
                return onChangeAssumptionTitleLive((LiveData) object, fieldId);
            case 28:
                return onChangeBadgeLive((LiveData) object, fieldId);
            case 29:
                return onChangeDoneLive((LiveData) object, fieldId);
            // Ids outside 0 to 29 were never registered, so they are ignored.
            default:
                return false;
        }
    }

    /**
     * Runs one update pass. Each block re-reads a value only when its own bit, bit 30 or bit 31 is
     * set, and each view write further down is guarded by the same mask as the value it uses.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Takes the mask and zeroes it in one locked step. A change that arrives during the pass
        // sets a fresh bit and is picked up by the next pass instead of being wiped.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        // These defaults stand for "not read this pass". A value is only used under the same mask
        // that read it, so a null left here never reaches a view.
        Boolean isNavigating = null;
        MutableLiveData canFinishLive = null;
        Boolean canFinish = null;
        Boolean canStart = null;
        String passwordPrompt = null;
        String maxScore = null;
        Boolean sectionReady = null;
        Boolean isLoadingSection = null;
        Boolean hasPasscode = null;
        Boolean canRetake = null;
        String errorMessage = null;
        Boolean hasNextSection = null;
        String storyLabel = null;
        String remainingTime = null;
        Boolean isLastSection = null;
        String attemptsLeft = null;
        String sectionLabel = null;
        String storyName = null;
        String sectionSelected = null;
        String startStatus = null;
        int progressValue = 0;
        Boolean canPrev = null;
        Boolean isFinished = null;
        Boolean isLoading = null;
        Boolean isRetaking = null;
        Boolean passwordRequired = null;
        String backLabel = null;
        Boolean headerEnabled = null;
        Boolean resumeEnabled = null;
        Boolean sectionLoading = null;
        Boolean finishEnabled = null;

        // Read once so that every block sees the same view model, even if setVignette runs during
        // the pass.
        VignetteViewModel presenter = this.mViewModel;

        // Bits 32 and 33 are excluded because they are set only further down on the local copy.
        if ((dirtyFlags & 0xffffffffL) != 0L) {
            // Shared by the blocks for fields 0, 10 and 20. Each block reassigns it when presenter
            // is non-null; with a null presenter it stays null throughout.
            LiveData navLive = null;
            if ((dirtyFlags & 0xc0000001L) != 0L) {
                if (presenter != null) {
                    navLive = presenter.getIsNavigating();
                }
                // Moves the slot 0 observer to this LiveData, so a later change reaches
                // onFieldChange as field 0. Passing null leaves the slot with nothing to observe.
                updateLiveDataRegistration(0, navLive);
                if (navLive != null) {
                    isNavigating = (Boolean) navLive.getValue();
                }
            }

            // Both stay false unless the field 1 block runs. A null canFinish unboxes to false,
            // which makes cannotFinish true.
            boolean doneValue = false;
            boolean cannotFinish = false;
            if ((dirtyFlags & 0xc0000002L) != 0L) {
                if (presenter != null) {
                    canFinishLive = presenter.getCanFinish();
                }
                updateLiveDataRegistration(1, canFinishLive);
                if (canFinishLive != null) {
                    canFinish = (Boolean) canFinishLive.getValue();
                }
                // safeUnbox turns a null Boolean into false.
                doneValue = safeUnbox(canFinish);
                cannotFinish = !doneValue;
            }

            if ((dirtyFlags & 0xc0000004L) != 0L) {
                LiveData live = null;
                if (presenter != null) {
                    live = presenter.getCanStart();
                }
                updateLiveDataRegistration(2, live);
                if (live != null) {
                    canStart = (Boolean) live.getValue();
                }
            }

            if ((dirtyFlags & 0xc0000008L) != 0L) {
                LiveData live = null;
                if (presenter != null) {
                    live = presenter.getPasswordPrompt();
                }
                updateLiveDataRegistration(3, live);
                if (live != null) {
                    passwordPrompt = (String) live.getValue();
                }
            }

            if ((dirtyFlags & 0xc0000010L) != 0L) {
                LiveData live = null;
                if (presenter != null) {
                    live = presenter.getMaxScore();
                }
                updateLiveDataRegistration(4, live);
                if (live != null) {
                    maxScore = (String) live.getValue();
                }
            }

            if ((dirtyFlags & 0xc0000020L) != 0L) {
                LiveData live = null;
                if (presenter != null) {
                    live = presenter.getSectionReady();
                }
                updateLiveDataRegistration(5, live);
                if (live != null) {
                    sectionReady = (Boolean) live.getValue();
                }
            }

            if ((dirtyFlags & 0xc0000040L) != 0L) {
                LiveData live = null;
                if (presenter != null) {
                    live = presenter.getIsLoadingSection();
                }
                updateLiveDataRegistration(6, live);
                if (live != null) {
                    isLoadingSection = (Boolean) live.getValue();
                }
            }

            if ((dirtyFlags & 0xc0000080L) != 0L) {
                LiveData live = null;
                if (presenter != null) {
                    live = presenter.getHasPasscode();
                }
                updateLiveDataRegistration(7, live);
                if (live != null) {
                    hasPasscode = (Boolean) live.getValue();
                }
            }

            if ((dirtyFlags & 0xc0000100L) != 0L) {
                LiveData live = null;
                if (presenter != null) {
                    live = presenter.getCanRetake();
                }
                updateLiveDataRegistration(8, live);
                if (live != null) {
                    canRetake = (Boolean) live.getValue();
                }
            }

            boolean hasMessage = false;
            if ((dirtyFlags & 0xc0000200L) != 0L) {
                LiveData live = null;
                if (presenter != null) {
                    live = presenter.getErrorMessage();
                }
                updateLiveDataRegistration(9, live);
                if (live != null) {
                    errorMessage = (String) live.getValue();
                }
                // hasMessage follows whatever AppUtils.nullIfEmpty treats as present, and it
                // drives mAssumptionText's visibility below.
                hasMessage = AppUtils.nullIfEmpty(errorMessage) != null;
            }

            boolean lastEnabled = false;
            boolean lastDisabled = false;
            // The mask also holds bit 1, because frameTop depends on both the next-section value
            // and the finish value. This block runs when either of them changes.
            if ((dirtyFlags & 0xc0000402L) != 0L) {
                if (presenter != null) {
                    navLive = presenter.getHasNextSection();
                }
                updateLiveDataRegistration(10, navLive);
                if (navLive != null) {
                    hasNextSection = (Boolean) navLive.getValue();
                }
                lastEnabled = safeUnbox(hasNextSection);
                // Records the branch in the local mask. Bit 33 (0x200000000) means a next section
                // exists and the finish value must be read for frameTop; bit 32 (0x100000000)
                // records the other branch and is not tested again.
                if (lastEnabled) {
                    dirtyFlags |= 0x200000000L;
                } else {
                    dirtyFlags |= 0x100000000L;
                }
                // Computed only when bit 10, 30 or 31 is set. A change to canFinish alone leaves
                // it false, but mLoadingContainer is then left untouched because it uses the same
                // mask.
                if ((dirtyFlags & 0xc0000400L) != 0L) {
                    lastDisabled = !lastEnabled;
                }
            }

            boolean hasStoryLabel = false;
            if ((dirtyFlags & 0xc0000800L) != 0L) {
                LiveData storyLive = null;
                if (presenter != null) {
                    storyLive = presenter.getStoryLabel();
                }
                updateLiveDataRegistration(11, storyLive);
                if (storyLive != null) {
                    storyLabel = (String) storyLive.getValue();
                }
                // Drives headerTitle's visibility further down.
                hasStoryLabel = AppUtils.nullIfEmpty(storyLabel) != null;
            }

            if ((dirtyFlags & 0xc0001000L) != 0L) {
                LiveData timeLive = null;
                if (presenter != null) {
                    timeLive = presenter.getRemainingTime();
                }
                updateLiveDataRegistration(12, timeLive);
                if (timeLive != null) {
                    remainingTime = (String) timeLive.getValue();
                }
            }

            if ((dirtyFlags & 0xc0002000L) != 0L) {
                LiveData lastLive = null;
                if (presenter != null) {
                    lastLive = presenter.getLastSection();
                }
                updateLiveDataRegistration(13, lastLive);
                if (lastLive != null) {
                    isLastSection = (Boolean) lastLive.getValue();
                }
            }

            if ((dirtyFlags & 0xc0004000L) != 0L) {
                LiveData attemptsLive = null;
                if (presenter != null) {
                    attemptsLive = presenter.getAttemptsLeft();
                }
                updateLiveDataRegistration(14, attemptsLive);
                if (attemptsLive != null) {
                    attemptsLeft = (String) attemptsLive.getValue();
                }
            }

            if ((dirtyFlags & 0xc0008000L) != 0L) {
                LiveData sectionLabelLive = null;
                if (presenter != null) {
                    sectionLabelLive = presenter.getSectionLabel();
                }
                updateLiveDataRegistration(15, sectionLabelLive);
                if (sectionLabelLive != null) {
                    sectionLabel = (String) sectionLabelLive.getValue();
                }
            }

            boolean hasStoryName = false;
            if ((dirtyFlags & 0xc0010000L) != 0L) {
                LiveData storyNameLive = null;
                if (presenter != null) {
                    storyNameLive = presenter.getStoryName();
                }
                updateLiveDataRegistration(16, storyNameLive);
                if (storyNameLive != null) {
                    storyName = (String) storyNameLive.getValue();
                }
                // The same flag controls both statusText and separator, so they appear and hide
                // together.
                hasStoryName = AppUtils.nullIfEmpty(storyName) != null;
            }

            if ((dirtyFlags & 0xc0020000L) != 0L) {
                LiveData sectionSelectedLive = null;
                if (presenter != null) {
                    sectionSelectedLive = presenter.getChapterTitle();
                }
                updateLiveDataRegistration(17, sectionSelectedLive);
                if (sectionSelectedLive != null) {
                    sectionSelected = (String) sectionSelectedLive.getValue();
                }
            }

            boolean hasStartStatus = false;
            if ((dirtyFlags & 0xc0040000L) != 0L) {
                LiveData startLive = null;
                if (presenter != null) {
                    startLive = presenter.getStartStatus();
                }
                updateLiveDataRegistration(18, startLive);
                if (startLive != null) {
                    startStatus = (String) startLive.getValue();
                }
                // Controls both mScoreValue and mAssumptionTitle.
                hasStartStatus = AppUtils.nullIfEmpty(startStatus) != null;
            }

            if ((dirtyFlags & 0xc0080000L) != 0L) {
                LiveData progressLive = null;
                if (presenter != null) {
                    progressLive = presenter.getProgress();
                }
                updateLiveDataRegistration(19, progressLive);
                if (progressLive != null) {
                    // A null progress becomes 0, which is then passed to setProgress.
                    progressValue = ViewDataBinding.safeUnbox((Integer) progressLive.getValue());
                }
            }

            boolean prevDisabled = false;
            if ((dirtyFlags & 0xc0100000L) != 0L) {
                if (presenter != null) {
                    navLive = presenter.getHasPreviousSection();
                }
                updateLiveDataRegistration(20, navLive);
                // The unboxed result is boxed back into canPrev. It is therefore never null where
                // frameBottom.setEnabled unboxes it, and a null source gives canPrev false and
                // prevDisabled true.
                canPrev = safeUnbox(navLive != null ? (Boolean) navLive.getValue() : null);
                prevDisabled = !canPrev;
            }

            if ((dirtyFlags & 0xc0200000L) != 0L) {
                LiveData finishLive = null;
                if (presenter != null) {
                    finishLive = presenter.getIsFinished();
                }
                updateLiveDataRegistration(21, finishLive);
                if (finishLive != null) {
                    isFinished = (Boolean) finishLive.getValue();
                }
            }

            if ((dirtyFlags & 0xc0400000L) != 0L) {
                LiveData loadingLive = null;
                if (presenter != null) {
                    loadingLive = presenter.getIsLoading();
                }
                updateLiveDataRegistration(22, loadingLive);
                if (loadingLive != null) {
                    isLoading = (Boolean) loadingLive.getValue();
                }
            }

            if ((dirtyFlags & 0xc0800000L) != 0L) {
                LiveData retakingLive = null;
                if (presenter != null) {
                    retakingLive = presenter.getRetaking();
                }
                updateLiveDataRegistration(23, retakingLive);
                if (retakingLive != null) {
                    isRetaking = (Boolean) retakingLive.getValue();
                }
            }

            if ((dirtyFlags & 0xc1000000L) != 0L) {
                LiveData passwordRequiredLive = null;
                if (presenter != null) {
                    passwordRequiredLive = presenter.getPasswordRequired();
                }
                updateLiveDataRegistration(24, passwordRequiredLive);
                if (passwordRequiredLive != null) {
                    passwordRequired = (Boolean) passwordRequiredLive.getValue();
                }
            }

            if ((dirtyFlags & 0xc2000000L) != 0L) {
                LiveData backLive = null;
                if (presenter != null) {
                    backLive = presenter.getBackLabel();
                }
                updateLiveDataRegistration(25, backLive);
                if (backLive != null) {
                    backLabel = (String) backLive.getValue();
                }
            }

            if ((dirtyFlags & 0xc4000000L) != 0L) {
                LiveData headerLive = null;
                if (presenter != null) {
                    headerLive = presenter.getCompleted();
                }
                updateLiveDataRegistration(26, headerLive);
                if (headerLive != null) {
                    headerEnabled = (Boolean) headerLive.getValue();
                }
            }

            if ((dirtyFlags & 0xc8000000L) != 0L) {
                LiveData resumeLive = null;
                if (presenter != null) {
                    resumeLive = presenter.getCanResume();
                }
                updateLiveDataRegistration(27, resumeLive);
                if (resumeLive != null) {
                    resumeEnabled = (Boolean) resumeLive.getValue();
                }
            }

            if ((dirtyFlags & 0xd0000000L) != 0L) {
                LiveData sectionLoadingLive = null;
                if (presenter != null) {
                    sectionLoadingLive = presenter.getSectionLoading();
                }
                updateLiveDataRegistration(28, sectionLoadingLive);
                if (sectionLoadingLive != null) {
                    sectionLoading = (Boolean) sectionLoadingLive.getValue();
                }
            }

            if ((dirtyFlags & 0xe0000000L) != 0L) {
                LiveData finishLive = null;
                if (presenter != null) {
                    finishLive = presenter.getCanRestart();
                }
                updateLiveDataRegistration(29, finishLive);
                if (finishLive != null) {
                    finishEnabled = (Boolean) finishLive.getValue();
                }
            }

            // frameTop needs the finish state too, even when only the next-section value changed
            if ((dirtyFlags & 0x200000000L) != 0L) {
                // With a non-null presenter, this fetches getCanFinish again and registers it in
                // slot 1, the same slot the field 1 block uses. doneValue is then correct even
                // when only field 10 changed and that block did not run.
                LiveData finishStateLive = presenter != null ? presenter.getCanFinish() : canFinishLive;
                updateLiveDataRegistration(1, finishStateLive);
                doneValue = safeUnbox(finishStateLive != null ? (Boolean) finishStateLive.getValue() : canFinish);
            }
            // Traced: hasNextSection true with canFinish true gives true; true with false gives
            // false; hasNextSection false or null gives false whatever canFinish is.
            boolean frameTopEnabled = (dirtyFlags & 0xc0000402L) != 0L ? (!lastEnabled ? false : doneValue) : false;

            if ((dirtyFlags & 0xc2000000L) != 0L) {
                // ViewUtils.setButtonText gets backLabel even when it is null, as it is with no
                // view model.
                ViewUtils.setButtonText(this.actionButton, backLabel);
            }
            if ((dirtyFlags & 0xc0000001L) != 0L) {
                ViewUtils.setVisible(this.actionButton, isNavigating);
            }
            if ((dirtyFlags & 0xc0000040L) != 0L) {
                ViewUtils.setVisible(this.icon, isLoadingSection);
                // icon and titleText share one visibility source, getIsLoadingSection.
                ViewUtils.setVisible(this.titleText, isLoadingSection);
            }
            if ((dirtyFlags & 0xc0001000L) != 0L) {
                TextViewBindingAdapter.setText(this.titleText, remainingTime);
            }
            if ((dirtyFlags & 0xc4000000L) != 0L) {
                this.saveButton.setEnabled(safeUnbox(headerEnabled));
            }
            // Bit 31 comes only from invalidateAll, so these fixed labels are written on the first
            // pass and after each full invalidate, and not on ordinary field changes.
            if ((dirtyFlags & 0x80000000L) != 0L) {
                ViewUtils.setButtonText(this.saveButton, "Finish");
                ViewUtils.setButtonText(this.cancelButton, "Leave");
                ViewUtils.setTranslatedText(this.mYourScoreLabel, "Your Score");
                ViewUtils.setTranslatedText(this.mPassingScoreLabel, "Passing Score");
                ViewUtils.setTranslatedText(this.mResultsLabel, "Results");
                ViewUtils.setTranslatedText(this.mPrevButtonText, "Prev");
                ViewUtils.setTranslatedText(this.mNextButtonText, "Next");
                ViewUtils.setTranslatedText(this.mAssumptionTitle, "Vignette Assumption");
                ViewUtils.setButtonText(this.retryButton, "Restart");
                ViewUtils.setButtonText(this.editButton, "Resume");
                ViewUtils.setButtonText(this.shareButton, "Retake");
                ViewUtils.setButtonText(this.downloadButton, "Start");
                ViewUtils.setButtonText(this.closeButton, "View Story");
            }
            if ((dirtyFlags & 0xc0002000L) != 0L) {
                // saveButton's visibility follows field 13, while its enabled state above follows
                // field 26, so the two can change on different passes.
                ViewUtils.setVisible(this.saveButton, isLastSection);
            }
            if ((dirtyFlags & 0xc0400000L) != 0L) {
                ViewUtils.setVisible(this.progressContainer, isLoading);
            }
            if ((dirtyFlags & 0xc0040000L) != 0L) {
                TextViewBindingAdapter.setText(this.mScoreValue, startStatus);
                ViewUtils.setVisible(this.mScoreValue, hasStartStatus);
                // mAssumptionTitle keeps its fixed text, but it is shown or hidden together with
                // the start-status text.
                ViewUtils.setVisible(this.mAssumptionTitle, hasStartStatus);
            }
            if ((dirtyFlags & 0xc0000010L) != 0L) {
                TextViewBindingAdapter.setText(this.mDescriptionText, maxScore);
            }
            if ((dirtyFlags & 0xc1000000L) != 0L) {
                ViewUtils.setVisible(this.mHeaderLayout, passwordRequired);
            }
            if ((dirtyFlags & 0xc0000020L) != 0L) {
                ViewUtils.setVisible(this.mNavLayout, sectionReady);
                ViewUtils.setVisible(this.mFooterLayout, sectionReady);
                ViewUtils.setVisible(this.mActionLayout, sectionReady);
                // All four views share the sectionReady value, so they always show and hide
                // together.
                ViewUtils.setVisible(this.itemList, sectionReady);
            }
            if ((dirtyFlags & 0xc0100000L) != 0L) {
                // mProgressContainer is shown exactly when frameBottom is disabled, since both
                // come from the one canPrev value.
                ViewUtils.setVisible(this.mProgressContainer, prevDisabled);
                this.frameBottom.setEnabled(canPrev);
            }
            if ((dirtyFlags & 0xc0000400L) != 0L) {
                // mLoadingContainer is shown when there is no next section.
                ViewUtils.setVisible(this.mLoadingContainer, lastDisabled);
            }
            if ((dirtyFlags & 0xc0000002L) != 0L) {
                ViewUtils.setVisible(this.mStoryContainer, cannotFinish);
            }
            if ((dirtyFlags & 0xc0000200L) != 0L) {
                TextViewBindingAdapter.setText(this.mAssumptionText, errorMessage);
                ViewUtils.setVisible(this.mAssumptionText, hasMessage);
            }
            if ((dirtyFlags & 0xc0000402L) != 0L) {
                // Uses the combined value traced above, so frameTop is enabled only when a next
                // section exists and canFinish is true.
                this.frameTop.setEnabled(frameTopEnabled);
            }
            if ((dirtyFlags & 0xc0080000L) != 0L) {
                // progressValue is 0 when getProgress yields null or there is no view model.
                this.loadingProgress.setProgress(progressValue);
            }
            if ((dirtyFlags & 0xe0000000L) != 0L) {
                ViewUtils.setVisible(this.retryButton, finishEnabled);
            }
            if ((dirtyFlags & 0xc0200000L) != 0L) {
                ViewUtils.setVisible(this.headerLayout, isFinished);
            }
            if ((dirtyFlags & 0xc0020000L) != 0L) {
                // subtitleText goes through setTranslatedText, unlike the other dynamic texts,
                // which are set directly through TextViewBindingAdapter.
                ViewUtils.setTranslatedText(this.subtitleText, sectionSelected);
            }
            if ((dirtyFlags & 0xc8000000L) != 0L) {
                ViewUtils.setVisible(this.editButton, resumeEnabled);
            }
            if ((dirtyFlags & 0xc0000100L) != 0L) {
                ViewUtils.setVisible(this.shareButton, canRetake);
            }
            if ((dirtyFlags & 0xc0800000L) != 0L) {
                ViewUtils.setVisible(this.bodyLayout, isRetaking);
            }
            if ((dirtyFlags & 0xc0000080L) != 0L) {
                // scrollContainer and actionsLayout share the getHasPasscode value.
                ViewUtils.setVisible(this.scrollContainer, hasPasscode);
                ViewUtils.setVisible(this.actionsLayout, hasPasscode);
            }
            if ((dirtyFlags & 0xc0008000L) != 0L) {
                TextViewBindingAdapter.setText(this.emptyText, sectionLabel);
            }
            if ((dirtyFlags & 0xc0000004L) != 0L) {
                ViewUtils.setVisible(this.downloadButton, canStart);
            }
            if ((dirtyFlags & 0xc0010000L) != 0L) {
                TextViewBindingAdapter.setText(this.statusText, storyName);
                ViewUtils.setVisible(this.statusText, hasStoryName);
                // separator is hidden whenever statusText has no story name to show.
                ViewUtils.setVisible(this.separator, hasStoryName);
            }
            if ((dirtyFlags & 0xc0000800L) != 0L) {
                TextViewBindingAdapter.setText(this.headerTitle, storyLabel);
                ViewUtils.setVisible(this.headerTitle, hasStoryLabel);
            }
            if ((dirtyFlags & 0xd0000000L) != 0L) {
                ViewUtils.setVisible(this.overlayLayout, sectionLoading);
            }
            if ((dirtyFlags & 0xc0000008L) != 0L) {
                // dateText gets the prompt through setTranslatedText, the same helper used for the
                // fixed labels.
                ViewUtils.setTranslatedText(this.dateText, passwordPrompt);
            }
            if ((dirtyFlags & 0xc0004000L) != 0L) {
                // countText shows the getAttemptsLeft string as given, with no presence check.
                TextViewBindingAdapter.setText(this.countText, attemptsLeft);
            }
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means a pass is pending, including the bit 31 set by invalidateAll
            // before its first pass runs. Bits 32 and 33 never reach this field, so they cannot
            // make this return true.
            if (this.mDirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }
}

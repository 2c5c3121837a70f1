/*
 * Binds a goal card view model to a large scrolling layout. It observes the model's progress-state
 * LiveData to drive the loading bar, and on a full pass it writes translated header and label
 * texts and a button caption. setGoalCard, markDirty and LiveData change callbacks set bits 0x2,
 * 0x4 and 0x1. The first two request a rebind themselves; the callback returns true so the base
 * class schedules one. executeBindings takes the mask under the lock, re-registers the LiveData as
 * local field 0, and applies the changes. The constructor maps 52 slots, casts most of them into
 * the PollQuestion fields, and assigns three extra numeric-goal views directly.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;

import core.schoox.goalCard.GoalCardViewModel;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.ViewUtils;
import app.resources2.BindingIds;
import app.resources2.ViewIds;

public class GoalCardBindingImpl2 extends PollQuestion {

    /**
     * Slots 16 to 51 hold views located by id; slots below 16 are filled by mapBindings from the
     * layout's binding tags, with the root at slot 0.
     */
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(ViewIds.goalScrollView, 16);
        sViewsWithIds.put(ViewIds.goalDescriptionLayout, 17);
        sViewsWithIds.put(ViewIds.goalTitleText, 18);
        sViewsWithIds.put(ViewIds.goalStartingValueText, 19);
        sViewsWithIds.put(ViewIds.goalFilesCountText, 20);
        sViewsWithIds.put(ViewIds.goalCascadedTitleText, 21);
        sViewsWithIds.put(ViewIds.goalValueLayout, 22);
        sViewsWithIds.put(ViewIds.goalStatusText, 23);
        sViewsWithIds.put(ViewIds.goalPercentLabel, 24);
        sViewsWithIds.put(ViewIds.goalCourseLayout, 25);
        sViewsWithIds.put(ViewIds.goalTargetDateLabel, 26);
        sViewsWithIds.put(ViewIds.goalCurrentValueText, 27);
        sViewsWithIds.put(ViewIds.goalPercentText, 28);
        sViewsWithIds.put(ViewIds.goalLinksCountText, 29);
        sViewsWithIds.put(ViewIds.goalOwnerText, 30);
        sViewsWithIds.put(ViewIds.goalProgressBar, 31);
        sViewsWithIds.put(ViewIds.goalStartingDateText, 32);
        sViewsWithIds.put(ViewIds.goalNameText, 33);
        sViewsWithIds.put(ViewIds.goalFilesLayout, 34);
        sViewsWithIds.put(ViewIds.goalProgressText, 35);
        sViewsWithIds.put(ViewIds.goalDescriptionText, 36);
        sViewsWithIds.put(ViewIds.goalAssociatedLayout, 37);
        sViewsWithIds.put(ViewIds.goalDueDateText, 38);
        sViewsWithIds.put(ViewIds.goalDueDateLayout, 39);
        sViewsWithIds.put(ViewIds.goalTargetValueText, 40);
        sViewsWithIds.put(ViewIds.goalCascadedLayout, 41);
        sViewsWithIds.put(ViewIds.goalOwnerLayout, 42);
        sViewsWithIds.put(ViewIds.goalImage, 43);
        sViewsWithIds.put(ViewIds.goalCourseCountText, 44);
        sViewsWithIds.put(ViewIds.goalRootLayout, 45);
        sViewsWithIds.put(ViewIds.goalLinksLayout, 46);
        sViewsWithIds.put(ViewIds.goalSecondaryButton, 47);
        sViewsWithIds.put(ViewIds.goalDivider, 48);
        sViewsWithIds.put(ViewIds.goalNumericLayout, 49);
        sViewsWithIds.put(ViewIds.goalMetricLabel, 50);
        sViewsWithIds.put(ViewIds.goalMetricText, 51);
    }

    /**
     * Bit 0x1 means the progress LiveData value changed, 0x2 a new view model, and 0x4 a full
     * rebind. -1 sets every bit until the constructor's markDirty replaces it with 0x4.
     */
    private long mDirtyFlags = -1L;
    /**
     * Slot 0, the root view; the abstract class has no field for it.
     */
    private final RelativeLayout mainLayout;

    public GoalCardBindingImpl2(DataBindingComponent bindingComponent, View root) {
        // Requests 52 slots because the highest index used, 51, belongs to the metric text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 52, null, sViewsWithIds));
    }

    private GoalCardBindingImpl2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 1 because one LiveData is observed, registered as field 0 in
        // executeBindings().
        super(bindingComponent, root, 1
              , (RelativeLayout) bindings[45]
              , (RoundedImageView) bindings[43]
              , (LinearLayout) bindings[42]
              , (LinearLayout) bindings[41]
              , (LinearLayout) bindings[34]
              , (TextView) bindings[18]
              , (LinearLayout) bindings[17]
              , (LinearLayout) bindings[37]
              , (RelativeLayout) bindings[25]
              , (TextView) bindings[21]
              , (ProgressBar) bindings[31]
              , (LinearLayout) bindings[46]
              , (LinearLayout) bindings[39]
              , (ProgressBar) bindings[15]
              , (NestedScrollView) bindings[16]
              , (View) bindings[48]
              , (LinearLayout) bindings[22]
              , (TextView) bindings[33]
              , (TextView) bindings[1]
              , (TextView) bindings[44]
              , (TextView) bindings[12]
              , (TextView) bindings[13]
              , (TextView) bindings[4]
              , (TextView) bindings[27]
              , (TextView) bindings[2]
              , (TextView) bindings[36]
              , (TextView) bindings[7]
              , (TextView) bindings[38]
              , (TextView) bindings[9]
              , (TextView) bindings[8]
              , (TextView) bindings[20]
              , (TextView) bindings[32]
              , (TextView) bindings[19]
              , (TextView) bindings[40]
              , (TextView) bindings[11]
              , (TextView) bindings[10]
              , (TextView) bindings[29]
              , (TextView) bindings[30]
              , (TextView) bindings[35]
              , (TextView) bindings[6]
              , (TextView) bindings[3]
              , (TextView) bindings[26]
              , (TextView) bindings[5]
              , (TextView) bindings[28]
              , (TextView) bindings[24]
              , (TextView) bindings[23]
              , (Button) bindings[14]
              , (Button) bindings[47]
            );

        this.loadingBar.setTag(null);
        this.mainLayout = (RelativeLayout) bindings[0];
        this.mainLayout.setTag(null);
        this.cascadedGoalsHeader.setTag(null);
        this.associatedCoursesHeader.setTag(null);
        this.cascadedViewMore.setTag(null);
        this.currentValueLabel.setTag(null);
        this.descriptionHeader.setTag(null);
        this.dueDateLabel.setTag(null);
        this.filesViewMore.setTag(null);
        this.filesHeader.setTag(null);
        this.linksViewMore.setTag(null);
        this.linksHeader.setTag(null);
        this.startingDateLabel.setTag(null);
        this.startingValueLabel.setTag(null);
        this.targetValueLabel.setTag(null);
        this.updateStatusButton.setTag(null);
        // These three views are not constructor parameters of PollQuestion. That is why its fields
        // for them are non-final and are set here, after super returns.
        this.numericLayout = (LinearLayout) bindings[49];
        this.metricLabel = (TextView) bindings[50];
        this.metricText = (TextView) bindings[51];
        setRootTag(root);
        // Schedules the first pass with bit 0x4, which writes every translated label and also
        // loads the progress state.
        markDirty();
    }

    @Override
    public void setGoalCard(GoalCardViewModel goalCard) {
        this.mGoalCard = goalCard;
        synchronized(this) {
            // Bit 0x2 makes executeBindings fetch the new model's LiveData and move the observer
            // over to it.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BindingIds.goalCard);
        super.requestRebind();
    }

    public void markDirty() {
        synchronized(this) {
            // Replaces the flags, which also clears pending 0x1 and 0x2 bits. All three are
            // covered by the 0x7 mask in executeBindings(), so nothing is lost.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        // Local field 0 is the only field this class registers, through updateLiveDataRegistration
        // in executeBindings; any other id reports no change.
        switch (localFieldId) {
        case 0 :
            return onGoalDataChanged(
                (androidx.lifecycle.MutableLiveData) variable
                , fieldId);
        }
        return false;
    }

    private boolean onGoalDataChanged(
          androidx.lifecycle.MutableLiveData progressState
        , int fieldId) {
        
        // Only the catch-all field id counts as a change. Returning true lets the base class
        // schedule the rebind that reads the new value.
        if (fieldId == BindingIds.all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        
        GoalCardViewModel goalCard = mGoalCard;
        LiveData<Boolean> goalCardProgressState = null;
        Boolean goalCardProgressStateBoolean = null;
        // Any of the three bits reloads the LiveData. For example, after a value change the mask
        // is 0x1, and 0x1 & 0x7 = 1, so visibility is recomputed; 0x4 alone also rewrites the
        // labels.
        long flags = dirtyFlags & 0x7L;
        if (flags != 0L) {
            if (goalCard != null) {
                goalCardProgressState = goalCard.getProgressStateData();
            }
            // Called even when the LiveData is null, which drops the observer left from a previous
            // model. A non-null LiveData is observed as field 0 so its changes reach
            // onGoalDataChanged. ViewDataBinding observes LiveData only once a lifecycle owner has
            // been set on the binding.
            updateLiveDataRegistration(0, goalCardProgressState);
            if (goalCardProgressState != null) {
                // getValue returns null until the LiveData has been given a value; the boxed
                // Boolean is passed on as it is.
                goalCardProgressStateBoolean = goalCardProgressState.getValue();
            }
        }

        if ((flags != 0L)) {
            ViewUtils.setVisible(this.loadingBar, goalCardProgressStateBoolean);
        }
        // The labels are constants, so they are written only on the initial pass or after
        // markDirty, never on a model or LiveData change.
        if ((dirtyFlags & 0x4L) != 0) {
            ViewUtils.setTranslatedText(this.cascadedGoalsHeader, "Cascaded Goals");
            ViewUtils.setTranslatedText(this.associatedCoursesHeader, "Associated Courses");
            ViewUtils.setTranslatedText(this.cascadedViewMore, "View More");
            ViewUtils.setTranslatedText(this.currentValueLabel, "Current value:");
            ViewUtils.setTranslatedText(this.descriptionHeader, "Description");
            ViewUtils.setTranslatedText(this.dueDateLabel, "Due Date:");
            ViewUtils.setTranslatedText(this.filesViewMore, "View More");
            ViewUtils.setTranslatedText(this.filesHeader, "Files");
            ViewUtils.setTranslatedText(this.linksViewMore, "View More");
            ViewUtils.setTranslatedText(this.linksHeader, "Links");
            ViewUtils.setTranslatedText(this.startingDateLabel, "Starting Date:");
            ViewUtils.setTranslatedText(this.startingValueLabel, "Starting value:");
            ViewUtils.setTranslatedText(this.targetValueLabel, "Target value:");
            ViewUtils.setButtonText(this.updateStatusButton, "Update Goal Status");
        }
    }
}

/*
 * Abstract binding for the goal card layout. It holds 48 views as public final fields, plus three
 * numeric-goal views and the GoalCardViewModel being shown. The constructor stores the views
 * strictly by parameter position, so a subclass must pass them in exactly that order. The three
 * numeric views are not parameters and stay null until a subclass assigns them. setGoalCard is
 * left to subclasses, which store the model and schedule a rebind.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import core.schoox.goalCard.GoalCardViewModel;
import core.schoox.utils.RoundedImageView;

public abstract class PollQuestion extends ViewDataBinding {

    public final RelativeLayout rootLayout;

    public final RoundedImageView goalImage;

    public final LinearLayout ownerLayout;

    public final LinearLayout cascadedLayout;

    public final LinearLayout filesLayout;

    public final TextView titleText;

    public final LinearLayout descriptionLayout;

    public final LinearLayout associatedLayout;

    public final RelativeLayout courseLayout;

    public final TextView cascadedTitleText;

    public final ProgressBar progressBar;

    public final LinearLayout linksLayout;

    public final LinearLayout dueDateLayout;

    /**
     * Shown or hidden by the goal card subclass from the view model's progress-state LiveData.
     */
    public final ProgressBar loadingBar;

    public final NestedScrollView scrollView;

    public final View divider;

    public final LinearLayout valueLayout;

    public final TextView goalNameText;

    /**
     * This and the other header, label and view-more texts receive fixed translated strings on
     * full rebind passes, not values from the model.
     */
    public final TextView cascadedGoalsHeader;

    public final TextView courseCountText;

    public final TextView associatedCoursesHeader;

    public final TextView cascadedViewMore;

    public final TextView currentValueLabel;

    public final TextView currentValueText;

    public final TextView descriptionHeader;

    public final TextView descriptionText;

    public final TextView dueDateLabel;

    public final TextView dueDateText;

    public final TextView filesViewMore;

    public final TextView filesHeader;

    public final TextView filesCountText;

    public final TextView startingDateText;

    public final TextView startingValueText;

    public final TextView targetValueText;

    public final TextView linksViewMore;

    public final TextView linksHeader;

    public final TextView linksCountText;

    public final TextView ownerText;

    public final TextView progressText;

    public final TextView startingDateLabel;

    public final TextView startingValueLabel;

    public final TextView targetDateLabel;

    public final TextView targetValueLabel;

    public final TextView percentText;

    public final TextView percentLabel;

    public final TextView statusText;

    /**
     * Its caption is set on full passes through ViewUtils.setButtonText.
     */
    public final Button updateStatusButton;

    public final Button secondaryButton;
    /** The numeric goal's rows and its metric, found by id after the generated views. */
    public LinearLayout numericLayout;
    public TextView metricLabel;
    public TextView metricText;

    /**
     * Read once per binding pass by the subclass. Null leaves the progress LiveData unregistered
     * and the loading bar's value null.
     */
    protected GoalCardViewModel mGoalCard;

    /**
     * Takes the views by position, and most of the 48 are TextView, so two swapped arguments still
     * compile but bind the wrong view. The local field count sets how many observable slots the
     * base class tracks; the goal card subclass passes 1.
     */
    protected PollQuestion(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout rootLayout, RoundedImageView goalImage, LinearLayout ownerLayout, LinearLayout cascadedLayout, LinearLayout filesLayout, TextView titleText, LinearLayout descriptionLayout, LinearLayout associatedLayout, RelativeLayout courseLayout, TextView cascadedTitleText, ProgressBar progressBar, LinearLayout linksLayout, LinearLayout dueDateLayout, ProgressBar loadingBar, NestedScrollView scrollView, View divider, LinearLayout valueLayout, TextView goalNameText, TextView cascadedGoalsHeader, TextView courseCountText, TextView associatedCoursesHeader, TextView cascadedViewMore, TextView currentValueLabel, TextView currentValueText, TextView descriptionHeader, TextView descriptionText, TextView dueDateLabel, TextView dueDateText, TextView filesViewMore, TextView filesHeader, TextView filesCountText, TextView startingDateText, TextView startingValueText, TextView targetValueText, TextView linksViewMore, TextView linksHeader, TextView linksCountText, TextView ownerText, TextView progressText, TextView startingDateLabel, TextView startingValueLabel, TextView targetDateLabel, TextView targetValueLabel, TextView percentText, TextView percentLabel, TextView statusText, Button updateStatusButton, Button secondaryButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.goalImage = goalImage;
        this.ownerLayout = ownerLayout;
        this.cascadedLayout = cascadedLayout;
        this.filesLayout = filesLayout;
        this.titleText = titleText;
        this.descriptionLayout = descriptionLayout;
        this.associatedLayout = associatedLayout;
        this.courseLayout = courseLayout;
        this.cascadedTitleText = cascadedTitleText;
        this.progressBar = progressBar;
        this.linksLayout = linksLayout;
        this.dueDateLayout = dueDateLayout;
        this.loadingBar = loadingBar;
        this.scrollView = scrollView;
        this.divider = divider;
        this.valueLayout = valueLayout;
        this.goalNameText = goalNameText;
        this.cascadedGoalsHeader = cascadedGoalsHeader;
        this.courseCountText = courseCountText;
        this.associatedCoursesHeader = associatedCoursesHeader;
        this.cascadedViewMore = cascadedViewMore;
        this.currentValueLabel = currentValueLabel;
        this.currentValueText = currentValueText;
        this.descriptionHeader = descriptionHeader;
        this.descriptionText = descriptionText;
        this.dueDateLabel = dueDateLabel;
        this.dueDateText = dueDateText;
        this.filesViewMore = filesViewMore;
        this.filesHeader = filesHeader;
        this.filesCountText = filesCountText;
        this.startingDateText = startingDateText;
        this.startingValueText = startingValueText;
        this.targetValueText = targetValueText;
        this.linksViewMore = linksViewMore;
        this.linksHeader = linksHeader;
        this.linksCountText = linksCountText;
        this.ownerText = ownerText;
        this.progressText = progressText;
        this.startingDateLabel = startingDateLabel;
        this.startingValueLabel = startingValueLabel;
        this.targetDateLabel = targetDateLabel;
        this.targetValueLabel = targetValueLabel;
        this.percentText = percentText;
        this.percentLabel = percentLabel;
        this.statusText = statusText;
        this.updateStatusButton = updateStatusButton;
        this.secondaryButton = secondaryButton;
    }

    /**
     * The goal card subclass stores the model, marks bit 0x2 so its LiveData is fetched again, and
     * requests a rebind.
     */
    public abstract void setGoalCard(GoalCardViewModel goalCard);
}

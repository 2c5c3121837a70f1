/*
 * Abstract binding for an onboarding page layout that exposes 42 views as public final fields and
 * keeps an onboarding.OnBoardingViewModel for subclasses. The constructor takes the views in one
 * fixed order and stores each in the field of the same name. A subclass must therefore pass them
 * in exactly that order with matching types. All binding logic, including what setPageData does,
 * belongs to the subclass.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import onboarding.OnBoardingViewModel;

public abstract class PageBinding extends ViewDataBinding {

    /**
     * This model type comes from package onboarding, not the onboarding2 type used by the two
     * list-screen bindings. It is not written in this class; setPageData implementations are where
     * it is set.
     */
    protected OnBoardingViewModel mPageData;
    /**
     * The field order mirrors the constructor's parameter order, which is the order a subclass
     * must follow when passing views.
     */
    public final LinearLayout headerLayout;
    public final CardView summaryCard;
    public final ImageView summaryIcon;
    public final TextView summaryTitle;
    public final RelativeLayout summaryContainer;
    public final TextView summaryValue;
    public final CardView detailsCard;
    public final ImageView detailsIcon;
    public final TextView detailsTitle;
    public final RelativeLayout detailsContainer;
    public final TextView detailsValue;
    public final RelativeLayout progressContainer;
    public final TextView progressTitle;
    public final LinearLayout progressLayout;
    public final TextView progressValue;
    public final RelativeLayout scoreContainer;
    public final TextView scoreTitle;
    public final View scoreDivider;
    public final TextView scoreValue;
    public final RelativeLayout commentContainer;
    public final TextView commentTitle;
    public final View commentDivider;
    public final LinearLayout attachmentsLayout;
    public final LinearLayout actionsLayout;
    public final ProgressBar loadingBar;
    public final CardView noteCard;
    public final ImageView noteIcon;
    public final TextView noteTitle;
    public final RelativeLayout noteContainer;
    public final TextView noteValue;
    public final LinearLayout footerLayout;
    public final RecyclerView itemList;
    /**
     * Declared as a CoordinatorLayout, so the argument for it must be one or a subclass of one.
     */
    public final CoordinatorLayout coordinatorLayout;
    public final RelativeLayout emptyState;
    public final NestedScrollView scrollView;
    public final View bottomDivider;
    public final LinearLayout bottomLayout;
    /**
     * Four separate ProgressBar fields, each stored independently. Code that updates all of them
     * must touch each one in turn.
     */
    public final ProgressBar firstProgress;
    public final ProgressBar secondProgress;
    public final ProgressBar thirdProgress;
    public final ProgressBar fourthProgress;
    public final RelativeLayout overlay;

    /**
     * Java checks only each argument's type. Two TextViews or two RelativeLayouts passed in
     * swapped positions compile fine and land in the wrong fields, so callers must keep this exact
     * order.
     */
    protected PageBinding(Object _bindingComponent, View _root, int _localFieldCount
            , LinearLayout headerLayout
            , CardView summaryCard
            , ImageView summaryIcon
            , TextView summaryTitle
            , RelativeLayout summaryContainer
            , TextView summaryValue
            , CardView detailsCard
            , ImageView detailsIcon
            , TextView detailsTitle
            , RelativeLayout detailsContainer
            , TextView detailsValue
            , RelativeLayout progressContainer
            , TextView progressTitle
            , LinearLayout progressLayout
            , TextView progressValue
            , RelativeLayout scoreContainer
            , TextView scoreTitle
            , View scoreDivider
            , TextView scoreValue
            , RelativeLayout commentContainer
            , TextView commentTitle
            , View commentDivider
            , LinearLayout attachmentsLayout
            , LinearLayout actionsLayout
            , ProgressBar loadingBar
            , CardView noteCard
            , ImageView noteIcon
            , TextView noteTitle
            , RelativeLayout noteContainer
            , TextView noteValue
            , LinearLayout footerLayout
            , RecyclerView itemList
            , CoordinatorLayout coordinatorLayout
            , RelativeLayout emptyState
            , NestedScrollView scrollView
            , View bottomDivider
            , LinearLayout bottomLayout
            , ProgressBar firstProgress
            , ProgressBar secondProgress
            , ProgressBar thirdProgress
            , ProgressBar fourthProgress
            , RelativeLayout overlay
    ) {
        // _localFieldCount goes straight to ViewDataBinding. It is the number of observable fields
        // a subclass registers by local field id, as FeedbackFormBindingImpl does with a count of
        // 1 and id 0.
        super(_bindingComponent, _root, _localFieldCount);
        // Each assignment copies a constructor argument unchanged. None is checked, so a null
        // argument leaves its field null.
        this.headerLayout = headerLayout;
        this.summaryCard = summaryCard;
        this.summaryIcon = summaryIcon;
        this.summaryTitle = summaryTitle;
        this.summaryContainer = summaryContainer;
        this.summaryValue = summaryValue;
        this.detailsCard = detailsCard;
        this.detailsIcon = detailsIcon;
        this.detailsTitle = detailsTitle;
        this.detailsContainer = detailsContainer;
        this.detailsValue = detailsValue;
        this.progressContainer = progressContainer;
        this.progressTitle = progressTitle;
        this.progressLayout = progressLayout;
        this.progressValue = progressValue;
        this.scoreContainer = scoreContainer;
        this.scoreTitle = scoreTitle;
        this.scoreDivider = scoreDivider;
        this.scoreValue = scoreValue;
        this.commentContainer = commentContainer;
        this.commentTitle = commentTitle;
        this.commentDivider = commentDivider;
        this.attachmentsLayout = attachmentsLayout;
        this.actionsLayout = actionsLayout;
        this.loadingBar = loadingBar;
        this.noteCard = noteCard;
        this.noteIcon = noteIcon;
        this.noteTitle = noteTitle;
        this.noteContainer = noteContainer;
        this.noteValue = noteValue;
        this.footerLayout = footerLayout;
        this.itemList = itemList;
        this.coordinatorLayout = coordinatorLayout;
        this.emptyState = emptyState;
        this.scrollView = scrollView;
        this.bottomDivider = bottomDivider;
        this.bottomLayout = bottomLayout;
        this.firstProgress = firstProgress;
        this.secondProgress = secondProgress;
        this.thirdProgress = thirdProgress;
        this.fourthProgress = fourthProgress;
        this.overlay = overlay;
    }


    /**
     * Whether setting page data marks the binding dirty or requests a rebind is left to each
     * subclass.
     */
    public abstract void setPageData(OnBoardingViewModel PageData);

}

/*
 * Keeps typed references to the views of a screen driven by an OnBoardingViewModel. These include
 * certificateCard and badgeCard, summary and count rows, leftPanel and rightPanel, a RecyclerView
 * inside listContainer, an empty state with its own layout and divider, two sections and four
 * progress bars. A generated subclass finds the views and hands them to the protected constructor
 * in a fixed order. That subclass also implements setViewModel. The only state is these final
 * references plus the protected model field, so the class imposes no call order beyond building
 * the binding before it is used.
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

import onboarding2.OnBoardingViewModel;

public abstract class AbstractListBinding extends ViewDataBinding {

    public final LinearLayout headerLayout;

    public final CardView certificateCard;

    public final ImageView iconImage;

    public final TextView titleText;

    public final RelativeLayout infoLayout;

    public final TextView subtitleText;

    public final RelativeLayout detailsLayout;

    public final TextView dateText;

    public final LinearLayout actionsLayout;

    public final TextView actionText;

    public final RelativeLayout footerLayout;

    public final TextView footerText;

    public final View divider;

    public final TextView summaryText;

    public final RelativeLayout summaryLayout;

    public final TextView countText;

    public final View separator;

    public final LinearLayout leftPanel;

    public final LinearLayout rightPanel;

    public final ProgressBar loadingBar;

    public final CardView badgeCard;

    public final ImageView badgeIcon;

    public final TextView badgeText;

    public final RelativeLayout badgeLayout;

    public final TextView badgeLabel;

    public final LinearLayout listContainer;

    /**
     * The list widget itself; this class sets neither an adapter nor a layout manager on it, so
     * whoever owns the binding has to supply them before any items can appear.
     */
    public final RecyclerView recyclerList;

    public final CoordinatorLayout coordinatorLayout;

    public final RelativeLayout emptyLayout;

    public final NestedScrollView scrollView;

    public final View emptyDivider;

    public final LinearLayout sectionOne;

    public final LinearLayout sectionTwo;

    /**
     * The four progress bars are separate fields; nothing in this class links them to each other
     * or sets their progress.
     */
    public final ProgressBar firstProgress;

    public final ProgressBar secondProgress;

    public final ProgressBar thirdProgress;

    public final ProgressBar fourthProgress;

    public final RelativeLayout footerContainer;

    /**
     * This class never reads or writes it after construction and the constructor leaves it alone,
     * so it is null until a subclass assigns it.
     */
    protected OnBoardingViewModel viewModel;

    /**
     * Each of the 38 view parameters is copied into the final field of the same name. A caller
     * that swaps two arguments of the same type, such as two TextViews or two RelativeLayouts,
     * still compiles and would bind the wrong view to that field. localFieldCount is passed to
     * ViewDataBinding unchanged.
     */
    protected AbstractListBinding(Object bindingComponent, View view, int localFieldCount, LinearLayout headerLayout, CardView certificateCard, ImageView iconImage, TextView titleText, RelativeLayout infoLayout, TextView subtitleText, RelativeLayout detailsLayout, TextView dateText, LinearLayout actionsLayout, TextView actionText, RelativeLayout footerLayout, TextView footerText, View divider, TextView summaryText, RelativeLayout summaryLayout, TextView countText, View separator, LinearLayout leftPanel, LinearLayout rightPanel, ProgressBar loadingBar, CardView badgeCard, ImageView badgeIcon, TextView badgeText, RelativeLayout badgeLayout, TextView badgeLabel, LinearLayout listContainer, RecyclerView recyclerList, CoordinatorLayout coordinatorLayout, RelativeLayout emptyLayout, NestedScrollView scrollView, View emptyDivider, LinearLayout sectionOne, LinearLayout sectionTwo, ProgressBar firstProgress, ProgressBar secondProgress, ProgressBar thirdProgress, ProgressBar fourthProgress, RelativeLayout footerContainer) {
        super(bindingComponent, view, localFieldCount);
        this.headerLayout = headerLayout;
        this.certificateCard = certificateCard;
        this.iconImage = iconImage;
        this.titleText = titleText;
        this.infoLayout = infoLayout;
        this.subtitleText = subtitleText;
        this.detailsLayout = detailsLayout;
        this.dateText = dateText;
        this.actionsLayout = actionsLayout;
        this.actionText = actionText;
        this.footerLayout = footerLayout;
        this.footerText = footerText;
        this.divider = divider;
        this.summaryText = summaryText;
        this.summaryLayout = summaryLayout;
        this.countText = countText;
        this.separator = separator;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.loadingBar = loadingBar;
        this.badgeCard = badgeCard;
        this.badgeIcon = badgeIcon;
        this.badgeText = badgeText;
        this.badgeLayout = badgeLayout;
        this.badgeLabel = badgeLabel;
        this.listContainer = listContainer;
        this.recyclerList = recyclerList;
        this.coordinatorLayout = coordinatorLayout;
        this.emptyLayout = emptyLayout;
        this.scrollView = scrollView;
        this.emptyDivider = emptyDivider;
        this.sectionOne = sectionOne;
        this.sectionTwo = sectionTwo;
        this.firstProgress = firstProgress;
        this.secondProgress = secondProgress;
        this.thirdProgress = thirdProgress;
        this.fourthProgress = fourthProgress;
        this.footerContainer = footerContainer;
    }

    /**
     * The only abstract member, so every concrete subclass must supply it; callers holding this
     * base type pass the model through it without knowing the concrete binding class.
     */
    public abstract void setViewModel(OnBoardingViewModel onBoardingViewModel);
}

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

/**
 * Holds the onboarding list screen views. The fields are final and set once in the constructor.
 */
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

    public final RecyclerView recyclerList;

    public final CoordinatorLayout coordinatorLayout;

    public final RelativeLayout emptyLayout;

    public final NestedScrollView scrollView;

    public final View emptyDivider;

    public final LinearLayout sectionOne;

    public final LinearLayout sectionTwo;

    public final ProgressBar firstProgress;

    public final ProgressBar secondProgress;

    public final ProgressBar thirdProgress;

    public final ProgressBar fourthProgress;

    public final RelativeLayout footerContainer;

    protected OnBoardingViewModel viewModel;

    /**
     * Subclasses pass about forty views by position. Many share a type (TextView, LinearLayout,
     * ProgressBar), so a misplaced argument still compiles and binds the wrong view. Keep this
     * order the same as the field assignments below.
     */
    protected AbstractListBinding(Object obj, View view, int i, LinearLayout linearLayout, CardView cardView, ImageView imageView, TextView textView, RelativeLayout relativeLayout, TextView textView2, RelativeLayout relativeLayout2, TextView textView3, LinearLayout linearLayout2, TextView textView4, RelativeLayout relativeLayout3, TextView textView5, View view2, TextView textView6, RelativeLayout relativeLayout4, TextView textView7, View view3, LinearLayout linearLayout3, LinearLayout linearLayout4, ProgressBar progressBar, CardView cardView2, ImageView imageView2, TextView textView8, RelativeLayout relativeLayout5, TextView textView9, LinearLayout linearLayout5, RecyclerView recyclerView, CoordinatorLayout coordinatorLayout2, RelativeLayout relativeLayout6, NestedScrollView nestedScrollView, View view4, LinearLayout linearLayout6, LinearLayout linearLayout7, ProgressBar progressBar2, ProgressBar progressBar3, ProgressBar progressBar4, ProgressBar progressBar5, RelativeLayout relativeLayout7) {
        super(obj, view, i);
        this.headerLayout = linearLayout;
        this.certificateCard = cardView;
        this.iconImage = imageView;
        this.titleText = textView;
        this.infoLayout = relativeLayout;
        this.subtitleText = textView2;
        this.detailsLayout = relativeLayout2;
        this.dateText = textView3;
        this.actionsLayout = linearLayout2;
        this.actionText = textView4;
        this.footerLayout = relativeLayout3;
        this.footerText = textView5;
        this.divider = view2;
        this.summaryText = textView6;
        this.summaryLayout = relativeLayout4;
        this.countText = textView7;
        this.separator = view3;
        this.leftPanel = linearLayout3;
        this.rightPanel = linearLayout4;
        this.loadingBar = progressBar;
        this.badgeCard = cardView2;
        this.badgeIcon = imageView2;
        this.badgeText = textView8;
        this.badgeLayout = relativeLayout5;
        this.badgeLabel = textView9;
        this.listContainer = linearLayout5;
        this.recyclerList = recyclerView;
        this.coordinatorLayout = coordinatorLayout2;
        this.emptyLayout = relativeLayout6;
        this.scrollView = nestedScrollView;
        this.emptyDivider = view4;
        this.sectionOne = linearLayout6;
        this.sectionTwo = linearLayout7;
        this.firstProgress = progressBar2;
        this.secondProgress = progressBar3;
        this.thirdProgress = progressBar4;
        this.fourthProgress = progressBar5;
        this.footerContainer = relativeLayout7;
    }

    public abstract void setViewModel(OnBoardingViewModel onBoardingViewModel);
}

/*
 * Holds public final references to the 37 views of a dashboard-style layout, so screens can reach
 * them without looking them up by id. A subclass constructor, such as the one in
 * ProfileDetailBinding2, maps the views and hands them to the protected constructor. That
 * constructor assigns each argument once to the field of the same name. No binding logic lives
 * here: executeBindings, dirty-flag tracking and change handling are left to subclasses.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class DashboardBinding extends ViewDataBinding {

    /**
     * None of these fields is reassigned after construction, so each view reference holds for the
     * life of the binding; a field is only as correct as the argument the subclass passed for it.
     */
    public final FrameLayout frameContainer;
    public final ImageView imageView;
    public final TextView titleText;
    public final NestedScrollView scrollView;
    public final LinearLayout headerLayout;
    public final LinearLayout contentLayout;
    public final CoordinatorLayout rootLayout;
    public final TextView nameText;
    public final TextView dateText;
    public final RelativeLayout summaryLayout;
    public final TextView statusText;
    public final View divider;
    public final TextView countText;
    public final TextView labelText;
    public final RelativeLayout actionLayout;
    public final TextView actionText;
    public final View separator;
    public final LinearLayout listLayout;
    public final LinearLayout emptyLayout;
    public final ProgressBar progressBar;
    public final RelativeLayout errorLayout;
    public final LinearLayout bottomLayout;
    public final RecyclerView recyclerView;
    public final RelativeLayout toolbarLayout;
    public final FrameLayout overlayContainer;
    public final ImageView closeImage;
    public final TextView headerText;
    public final Toolbar toolbar;
    /**
     * The four text views and four progress bars below each have their own id and slot. The
     * numbering in their names does not follow slot order in ProfileDetailBinding2; for example,
     * first_text is slot 12 and second_text is slot 11.
     */
    public final TextView firstText;
    public final TextView secondText;
    public final TextView thirdText;
    public final TextView fourthText;
    public final ProgressBar firstProgress;
    public final ProgressBar secondProgress;
    public final ProgressBar thirdProgress;
    public final ProgressBar fourthProgress;
    public final RelativeLayout footerLayout;

    /**
     * Arguments arrive in the same order as the field declarations. Many share a type, such as the
     * TextViews and ProgressBars, so a subclass that swaps two of them still compiles but points a
     * field at the wrong view.
     */
    protected DashboardBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout frameContainer, ImageView imageView, TextView titleText,
                               NestedScrollView scrollView, LinearLayout headerLayout, LinearLayout contentLayout, CoordinatorLayout rootLayout,
                               TextView nameText, TextView dateText, RelativeLayout summaryLayout, TextView statusText, View divider, TextView countText,
                               TextView labelText, RelativeLayout actionLayout, TextView actionText, View separator, LinearLayout listLayout,
                               LinearLayout emptyLayout, ProgressBar progressBar, RelativeLayout errorLayout, LinearLayout bottomLayout,
                               RecyclerView recyclerView, RelativeLayout toolbarLayout, FrameLayout overlayContainer, ImageView closeImage,
                               TextView headerText, Toolbar toolbar, TextView firstText, TextView secondText, TextView thirdText,
                               TextView fourthText, ProgressBar firstProgress, ProgressBar secondProgress, ProgressBar thirdProgress,
                               ProgressBar fourthProgress, RelativeLayout footerLayout) {
        // Must run first: it stores the component and root and sizes the observed-field slots from
        // _localFieldCount, which ProfileDetailBinding2 sets to 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.frameContainer = frameContainer;
        this.imageView = imageView;
        this.titleText = titleText;
        this.scrollView = scrollView;
        this.headerLayout = headerLayout;
        this.contentLayout = contentLayout;
        this.rootLayout = rootLayout;
        this.nameText = nameText;
        this.dateText = dateText;
        this.summaryLayout = summaryLayout;
        this.statusText = statusText;
        this.divider = divider;
        this.countText = countText;
        this.labelText = labelText;
        this.actionLayout = actionLayout;
        this.actionText = actionText;
        this.separator = separator;
        this.listLayout = listLayout;
        this.emptyLayout = emptyLayout;
        this.progressBar = progressBar;
        this.errorLayout = errorLayout;
        this.bottomLayout = bottomLayout;
        this.recyclerView = recyclerView;
        this.toolbarLayout = toolbarLayout;
        this.overlayContainer = overlayContainer;
        this.closeImage = closeImage;
        this.headerText = headerText;
        this.toolbar = toolbar;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.firstProgress = firstProgress;
        this.secondProgress = secondProgress;
        this.thirdProgress = thirdProgress;
        this.fourthProgress = fourthProgress;
        this.footerLayout = footerLayout;
    }
     
}

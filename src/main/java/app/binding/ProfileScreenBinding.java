/*
 * Abstract binding for a large screen layout that includes a CoordinatorLayout, a toolbar, a
 * ScrollView, a RecyclerView, two progress bars and many buttons, each held in a public final
 * field. The protected constructor forwards the component, root and field count to
 * ViewDataBinding. It then stores each of its 37 view arguments in the field of the same name.
 * Subclasses must implement setVignette to accept a VignetteViewModel, and mViewModel is a
 * protected field of that type.
 */
package app.binding;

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
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.vignettes.VignetteViewModel;

public abstract class ProfileScreenBinding extends ViewDataBinding {

    // variables
    protected VignetteViewModel mViewModel;
    public final AppCompatButton actionButton;
    public final View divider;
    public final LinearLayout contentLayout;
    public final AppCompatImageView icon;
    public final CoordinatorLayout coordinatorRoot;
    public final TextView titleText;
    public final EditText inputField;
    public final AppCompatButton saveButton;
    public final LinearLayout footerLayout;
    public final Button cancelButton;
    public final FrameLayout progressContainer;
    public final ProgressBar progressSpinner;
    public final FrameLayout frameTop;
    public final FrameLayout frameBottom;
    public final ProgressBar loadingProgress;
    public final AppCompatButton retryButton;
    public final ImageView avatarImage;
    public final RelativeLayout headerLayout;
    public final TextView subtitleText;
    public final LinearLayout infoLayout;
    public final AppCompatButton editButton;
    public final AppCompatButton shareButton;
    public final RelativeLayout buttonBar;
    public final LinearLayout bodyLayout;
    public final ScrollView scrollContainer;
    public final RecyclerView itemList;
    public final TextView emptyText;
    public final AppCompatButton downloadButton;
    public final LinearLayout actionsLayout;
    public final TextView statusText;
    public final View separator;
    public final TextView headerTitle;
    public final Toolbar toolbar;
    public final RelativeLayout overlayLayout;
    public final TextView dateText;
    public final TextView countText;
    public final AppCompatButton closeButton;

    /**
     * Several parameters share a type: seven AppCompatButtons, two ProgressBars and many
     * TextViews. The order of a subclass's super call alone decides which view each field
     * receives, and a misordered call still compiles.
     */
    protected ProfileScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
        AppCompatButton actionButton, View divider, LinearLayout contentLayout, AppCompatImageView icon,
        CoordinatorLayout coordinatorRoot, TextView titleText, EditText inputField, AppCompatButton saveButton,
        LinearLayout footerLayout, Button cancelButton, FrameLayout progressContainer, ProgressBar progressSpinner,
        FrameLayout frameTop, FrameLayout frameBottom, ProgressBar loadingProgress, AppCompatButton retryButton,
        ImageView avatarImage, RelativeLayout headerLayout, TextView subtitleText, LinearLayout infoLayout,
        AppCompatButton editButton, AppCompatButton shareButton, RelativeLayout buttonBar, LinearLayout bodyLayout,
        ScrollView scrollContainer, RecyclerView itemList, TextView emptyText, AppCompatButton downloadButton,
        LinearLayout actionsLayout, TextView statusText, View separator, TextView headerTitle, Toolbar toolbar,
        RelativeLayout overlayLayout, TextView dateText, TextView countText, AppCompatButton closeButton) {
        // The superclass constructor runs before any field here is assigned, so the view fields
        // are still null during it.
        super(_bindingComponent, _root, _localFieldCount);
        this.actionButton = actionButton;
        this.divider = divider;
        this.contentLayout = contentLayout;
        this.icon = icon;
        this.coordinatorRoot = coordinatorRoot;
        this.titleText = titleText;
        this.inputField = inputField;
        this.saveButton = saveButton;
        this.footerLayout = footerLayout;
        this.cancelButton = cancelButton;
        this.progressContainer = progressContainer;
        this.progressSpinner = progressSpinner;
        this.frameTop = frameTop;
        this.frameBottom = frameBottom;
        this.loadingProgress = loadingProgress;
        this.retryButton = retryButton;
        this.avatarImage = avatarImage;
        this.headerLayout = headerLayout;
        this.subtitleText = subtitleText;
        this.infoLayout = infoLayout;
        this.editButton = editButton;
        this.shareButton = shareButton;
        this.buttonBar = buttonBar;
        this.bodyLayout = bodyLayout;
        this.scrollContainer = scrollContainer;
        this.itemList = itemList;
        this.emptyText = emptyText;
        this.downloadButton = downloadButton;
        this.actionsLayout = actionsLayout;
        this.statusText = statusText;
        this.separator = separator;
        this.headerTitle = headerTitle;
        this.toolbar = toolbar;
        this.overlayLayout = overlayLayout;
        this.dateText = dateText;
        this.countText = countText;
        this.closeButton = closeButton;
    }

    /**
     * Declared without a body here; storing the view model and requesting a rebind are left to
     * each subclass.
     */
    public abstract void setVignette(VignetteViewModel vignette);
}

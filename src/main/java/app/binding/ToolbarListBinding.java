package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.CircleImageView;

/**
 * Base binding for a toolbar screen with a header, two lists, and content, progress and footer
 * frames; subclasses supply the views in constructor order.
 */
public abstract class ToolbarListBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout contentFrame;
    @NonNull
    public final CoordinatorLayout coordinator;
    @NonNull
    public final CircleImageView avatar;
    @NonNull
    public final TextView emptyText;
    @NonNull
    public final FrameLayout footerFrame;
    @NonNull
    public final RelativeLayout headerLayout;
    @NonNull
    public final RecyclerView list;
    @NonNull
    public final TextView nameText;
    @NonNull
    public final FrameLayout progressFrame;
    @NonNull
    public final RecyclerView secondList;
    @NonNull
    public final TextView subtitle;
    @NonNull
    public final Toolbar toolbar;

    /**
     * Argument order differs from field order; subclasses must pass views in exactly this sequence
     * or the casts land on the wrong fields.
     */
    protected ToolbarListBinding(Object bindingComponent, View view, int i, FrameLayout frameLayout, RecyclerView recyclerView, TextView textView, CoordinatorLayout coordinatorLayout, RelativeLayout relativeLayout, CircleImageView circleImageView, TextView textView2, FrameLayout frameLayout2, RecyclerView recyclerView2, TextView textView3, FrameLayout frameLayout3, Toolbar toolbar2) {
        super(bindingComponent, view, i);
        this.contentFrame = frameLayout;
        this.list = recyclerView;
        this.emptyText = textView;
        this.coordinator = coordinatorLayout;
        this.headerLayout = relativeLayout;
        this.avatar = circleImageView;
        this.nameText = textView2;
        this.progressFrame = frameLayout2;
        this.secondList = recyclerView2;
        this.subtitle = textView3;
        this.footerFrame = frameLayout3;
        this.toolbar = toolbar2;
    }


}

/*
 * Abstract binding base for a screen under a CoordinatorLayout with a toolbar, a header layout
 * holding an avatar, name and subtitle, two RecyclerViews, an empty-state text, and content,
 * progress and footer frames. It holds one final public reference per view and declares no
 * bindable variable. A subclass therefore only maps the views and passes them to this constructor.
 */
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
     * Views must be passed in this parameter order, which differs from the field order. The three
     * FrameLayout, three TextView and two RecyclerView parameters can be swapped without a compile
     * error.
     */
    protected ToolbarListBinding(Object bindingComponent, View view, int localFieldCount, FrameLayout contentFrame, RecyclerView list, TextView emptyText, CoordinatorLayout coordinator, RelativeLayout headerLayout, CircleImageView avatar, TextView nameText, FrameLayout progressFrame, RecyclerView secondList, TextView subtitle, FrameLayout footerFrame, Toolbar toolbar) {
        super(bindingComponent, view, localFieldCount);
        this.contentFrame = contentFrame;
        this.list = list;
        this.emptyText = emptyText;
        this.coordinator = coordinator;
        this.headerLayout = headerLayout;
        this.avatar = avatar;
        this.nameText = nameText;
        this.progressFrame = progressFrame;
        this.secondList = secondList;
        this.subtitle = subtitle;
        this.footerFrame = footerFrame;
        this.toolbar = toolbar;
    }


}

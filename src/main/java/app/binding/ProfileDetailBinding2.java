/*
 * Maps the 37 views of a dashboard layout into DashboardBinding and binds no data to them. The
 * root sits in slot 0 and every other view is found through the id map in slots 1 to 36; all are
 * then handed to the superclass constructor in DashboardBinding's field order. The dirty bits only
 * track whether a pass is pending: invalidateAll sets 0x2 and requests a rebind, and
 * executeBindings just clears the bits. hasPendingBindings is therefore true only between an
 * invalidation and the next pass.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ProfileDetailBinding2 extends DashboardBinding {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    // view ids mapped to their slot in the bindings array
    static {
        // Each entry pairs a view id with the slot whose cast in the private constructor picks the
        // DashboardBinding field, so moving a slot here requires the matching change there.
        sViewsWithIds.put(app.resources2.ViewIds.error_layout, 1);
        sViewsWithIds.put(app.resources2.ViewIds.toolbar, 2);
        sViewsWithIds.put(app.resources2.ViewIds.toolbar_layout, 3);
        sViewsWithIds.put(app.resources2.ViewIds.scroll_view, 4);
        sViewsWithIds.put(app.resources2.ViewIds.header_layout, 5);
        sViewsWithIds.put(app.resources2.ViewIds.bottom_layout, 6);
        sViewsWithIds.put(app.resources2.ViewIds.overlay_container, 7);
        sViewsWithIds.put(app.resources2.ViewIds.close_image, 8);
        sViewsWithIds.put(app.resources2.ViewIds.header_text, 9);
        sViewsWithIds.put(app.resources2.ViewIds.empty_layout, 10);
        sViewsWithIds.put(app.resources2.ViewIds.second_text, 11);
        sViewsWithIds.put(app.resources2.ViewIds.first_text, 12);
        sViewsWithIds.put(app.resources2.ViewIds.fourth_text, 13);
        sViewsWithIds.put(app.resources2.ViewIds.third_text, 14);
        sViewsWithIds.put(app.resources2.ViewIds.content_layout, 15);
        sViewsWithIds.put(app.resources2.ViewIds.list_layout, 16);
        sViewsWithIds.put(app.resources2.ViewIds.summary_layout, 17);
        sViewsWithIds.put(app.resources2.ViewIds.status_text, 18);
        sViewsWithIds.put(app.resources2.ViewIds.date_text, 19);
        sViewsWithIds.put(app.resources2.ViewIds.name_text, 20);
        sViewsWithIds.put(app.resources2.ViewIds.divider, 21);
        sViewsWithIds.put(app.resources2.ViewIds.action_layout, 22);
        sViewsWithIds.put(app.resources2.ViewIds.action_text, 23);
        sViewsWithIds.put(app.resources2.ViewIds.label_text, 24);
        sViewsWithIds.put(app.resources2.ViewIds.count_text, 25);
        sViewsWithIds.put(app.resources2.ViewIds.separator, 26);
        sViewsWithIds.put(app.resources2.ViewIds.footer_layout, 27);
        sViewsWithIds.put(app.resources2.ViewIds.first_progress, 28);
        sViewsWithIds.put(app.resources2.ViewIds.second_progress, 29);
        sViewsWithIds.put(app.resources2.ViewIds.third_progress, 30);
        sViewsWithIds.put(app.resources2.ViewIds.fourth_progress, 31);
        sViewsWithIds.put(app.resources2.ViewIds.frame_container, 32);
        sViewsWithIds.put(app.resources2.ViewIds.image_view, 33);
        sViewsWithIds.put(app.resources2.ViewIds.title_text, 34);
        sViewsWithIds.put(app.resources2.ViewIds.recycler_view, 35);
        sViewsWithIds.put(app.resources2.ViewIds.progress_bar, 36);
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces it with 0x2.
     */
    private long dirtyFlags = -1;

    public ProfileDetailBinding2(DataBindingComponent bindingComponent, View root) {
        // 37 slots: the root plus the 36 views listed in sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 37, null, sViewsWithIds));
    }

    private ProfileDetailBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows DashboardBinding's fields, not slot order; for example,
        // frameContainer is the first argument but slot 32, and rootLayout is slot 0. A local
        // field count of 0 means nothing is observed.
        super(bindingComponent, root, 0, (android.widget.FrameLayout) bindings[32], (android.widget.ImageView) bindings[33],
        (android.widget.TextView) bindings[34], (androidx.core.widget.NestedScrollView) bindings[4],
        (android.widget.LinearLayout) bindings[5], (android.widget.LinearLayout) bindings[15],
        (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0], (android.widget.TextView) bindings[20],
        (android.widget.TextView) bindings[19], (android.widget.RelativeLayout) bindings[17],
        (android.widget.TextView) bindings[18], (android.view.View) bindings[21], (android.widget.TextView) bindings[25],
        (android.widget.TextView) bindings[24], (android.widget.RelativeLayout) bindings[22],
        (android.widget.TextView) bindings[23], (android.view.View) bindings[26], (android.widget.LinearLayout) bindings[16],
        (android.widget.LinearLayout) bindings[10], (android.widget.ProgressBar) bindings[36], (android.widget.RelativeLayout) bindings[1],
        (android.widget.LinearLayout) bindings[6], (androidx.recyclerview.widget.RecyclerView) bindings[35],
        (android.widget.RelativeLayout) bindings[3], (android.widget.FrameLayout) bindings[7],
        (android.widget.ImageView) bindings[8], (android.widget.TextView) bindings[9], (androidx.appcompat.widget.Toolbar) bindings[2],
        (android.widget.TextView) bindings[12], (android.widget.TextView) bindings[11], (android.widget.TextView) bindings[14],
        (android.widget.TextView) bindings[13], (android.widget.ProgressBar) bindings[28], (android.widget.ProgressBar) bindings[29],
        (android.widget.ProgressBar) bindings[30], (android.widget.ProgressBar) bindings[31], (android.widget.RelativeLayout) bindings[27]
        );
        // The root is the only view not found through the id map, and its binding tag is the only
        // one cleared.
        rootLayout.setTag(null);
        setRootTag(root);
        // Marks bit 0x2, so hasPendingBindings stays true until the first pass runs.
        invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * No data is bound; the pass only clears the bits so that hasPendingBindings turns false.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    /**
     * True from invalidateAll until the next executeBindings.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * No observed slots exist, so every change report returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}

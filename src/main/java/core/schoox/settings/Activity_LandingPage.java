/*
 * Shows the user's academies in a grid so a landing page can be chosen. The column count is the
 * screen width divided by 150dp, and the leftover width is split evenly around items assumed to be
 * 148dp wide. That gap is applied as left padding on the list and, through GridSpacingDecoration,
 * as right and bottom offsets on every item plus a top offset on the first row. The adapter gets
 * the application and this activity along with the academy list.
 */
package core.schoox.settings;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_LandingPage extends SchooxActivity {
    private Activity_LandingPage activity;
    RecyclerView recyclerView;
    Application_Schoox app;
    /**
     * Column count shared by the layout manager and the decoration, which uses it to tell whether
     * an item is in the first row.
     */
    private int spanCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        app = (Application_Schoox) getApplication();
        setContentView(LayoutIds2.activity_landing_page);
        setToolbarTitle(AppUtils.translate("Change Landing Page"));

        recyclerView = findViewById(ViewIds.landing_page_list);
        // Integer division drops any partial column; at 1080px and 3px per dp, 1080 / 450 gives 2.
        spanCount = AppUtils.getScreenWidth(activity) / AppUtils.dpToPx(activity, 150);
        AppUtils.log(spanCount + "spans");
        recyclerView.setLayoutManager(new GridLayoutManager(activity, AppUtils.getScreenWidth(activity) / AppUtils.dpToPx(activity, 150)));
        LandingPageAdapter adapter = new LandingPageAdapter(app.getAcademies(),app,activity);
        recyclerView.setAdapter(adapter);
        // Items are taken as 148dp wide. The leftover width is split into spanCount + 1 gaps: left
        // padding, and a right offset after each item. With 2 columns at 1080px: (1080 - 2*444) /
        // 3 = 64, so 64+444+64+444+64 = 1080.
        int padding = (AppUtils.getScreenWidth(this) - (spanCount * AppUtils.dpToPx(this, 148))) / (spanCount + 1);
        // Only the left edge is padded; the right-hand gaps come from the right offset the
        // decoration gives every item.
        recyclerView.setPadding(padding, 0, 0, 0);
        recyclerView.addItemDecoration(new GridSpacingDecoration(padding, padding));
    }

    /**
     * Inner class so it can read spanCount from the activity; both constructor values are the same
     * computed padding.
     */
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private final int topSpacing;
        private final int rightSpacing;

        GridSpacingDecoration(int topSpacing, int rightSpacing) {
            this.topSpacing = topSpacing;
            this.rightSpacing = rightSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The adapter position makes the first-row test depend on the item's index, not on its
            // on-screen order.
            int position = parent.getChildAdapterPosition(view) ;

            // only the first row gets top spacing
            if (position < spanCount)
                outRect.top = topSpacing;
            // Every item gets the same bottom and right gap, so rows and columns are spaced
            // evenly; with 2 columns only positions 0 and 1 also get the top gap.
            outRect.bottom = topSpacing;
            outRect.right = rightSpacing;
        }
    }
}

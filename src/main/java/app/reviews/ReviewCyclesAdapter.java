/*
 * Shows review items in a RecyclerView, with the row layout chosen by a review type.
 * "reviewByEmployees" fills the category, cycle, period and date rows. "reviewByCycles" fills the
 * period, due date and status rows, and colors the status by the item's status code. When hasMore
 * is set, the last position is reported as view type 1 and inflated as a loading row. Rows whose
 * item can be viewed or reviewed get an action label and icon and forward taps to the listener;
 * the others show a divider and have no click handler.
 */
package app.reviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class ReviewCyclesAdapter extends RecyclerView.Adapter {
    /**
     * Replaced by setItems, not copied. The fragment later appends pages to the same list and
     * passes it back in.
     */
    private ArrayList<ReviewItem> items = new ArrayList<>();
    private ReviewCycleListener listener;

    private boolean hasMore;
    /**
     * Captured from the parent in onCreateViewHolder. onBindViewHolder reads colors through it,
     * which works because a holder is always created before it is bound.
     */
    private Context context;

    /**
     * Picks the row layout in onBindViewHolder. It must be set before the first bind, since a
     * switch on a null String throws NullPointerException.
     */
    private String reviewType;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // While more items are loading, the last row is shown as the loading row
        if (hasMore && position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * notifyDataSetChanged rebinds every row, which is needed even when the same list instance
     * comes back after being appended to.
     */
    public void setItems(ArrayList<ReviewItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(ReviewCycleListener listener) {
        this.listener = listener;
    }

    public void setReviewType(String reviewType) {
        this.reviewType = reviewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows use an EmptyViewHolder and have nothing to bind.
        if (!(holder instanceof ReviewViewHolder)) return;
        ReviewViewHolder vh = (ReviewViewHolder) holder;
        ReviewItem item = items.get(position);

        // Rows are only ever made visible here, never hidden. Any reviewType other than these two
        // binds only the action part below.
        switch (reviewType) {
            case "reviewByEmployees":
                vh.titleView.setText(item.getName());
                vh.categoryRow.setVisibility(View.VISIBLE);
                vh.categoryLabel.setText(AppUtils.localize("Category:"));
                vh.categoryValue.setText(item.getCategory());
                vh.cycleRow.setVisibility(View.VISIBLE);
                vh.cycleLabel.setText(AppUtils.localize("Cycle:"));
                vh.cycleValue.setText(item.getCycle());

                vh.periodRow.setVisibility(View.VISIBLE);
                vh.periodLabel.setText(AppUtils.localize("Review Period:"));
                vh.periodValue.setText(item.getPeriodStart() + " - " + item.getPeriodEnd());

                vh.dateRow.setVisibility(View.VISIBLE);
                vh.dateLabel.setText(AppUtils.localize("Review Date:"));
                vh.dateValue.setText(item.getReviewDate());
                break;
            case "reviewByCycles":
                vh.titleView.setText(item.getName());

                vh.periodRow.setVisibility(View.VISIBLE);
                vh.periodLabel.setText(AppUtils.localize("Review Period:"));
                vh.periodValue.setText(item.getReviewPeriod());

                vh.actionRow.setVisibility(View.VISIBLE);
                vh.dueDateLabel.setText(AppUtils.localize("Due date:"));
                vh.dueDateValue.setText(item.getDueTime());

                vh.statusRow.setVisibility(View.VISIBLE);
                vh.statusLabel.setText(AppUtils.localize("Status:"));
                vh.statusValue.setText(item.getReviewStatus());
                // Status 2 gets the highlight color and every other status the default. Setting
                // the color on each bind keeps a recycled view from holding on to the highlight.
                vh.statusValue.setTextColor(item.getStatus() == 2 ? context.getResources().getColor(ColorRes.statusHighlight) : context.getResources().getColor(ColorRes.statusDefault));
                break;
        }

        // View takes priority over Review Now when both flags are true.
        if (item.isCanView()) {
            vh.actionLabel.setText(AppUtils.localize("View"));
            vh.iconView.setImageResource(DrawableRes.viewIcon);
        } else if (item.isCanReview()) {
            vh.actionLabel.setText(AppUtils.localize("Review Now"));
            vh.iconView.setImageResource(DrawableRes.reviewNowIcon);
        }

        // The listener is cleared on rows that can't be opened, so a recycled holder never keeps a
        // click handler from an earlier item.
        if (item.isCanReview() || item.isCanView()) {
            vh.divider.setVisibility(View.GONE);
            vh.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional, so taps are ignored until one is set.
                    if (listener != null) listener.onReviewClick(item);
                }
            });
        } else {
            vh.divider.setVisibility(View.VISIBLE);
            vh.container.setOnClickListener(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 inflates a review row with a ReviewViewHolder; any other type inflates the
        // loading row with a bare holder.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(viewType == 0 ? LayoutIds2.reviewCycleItem : LayoutIds2.loadingItem, parent, false);
        return viewType == 0 ? new ReviewViewHolder(view) : new EmptyViewHolder(view);
    }

    /**
     * Called with the tapped item, and only for items that can be viewed or reviewed.
     */
    public interface ReviewCycleListener extends Serializable {
        void onReviewClick(ReviewItem item);
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Looks up every sub-view of a review row once per holder, so binding does no findViewById
     * calls.
     */
    public class ReviewViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout container;
        private TextView titleView;

        private LinearLayout categoryRow;
        private TextView categoryLabel;
        private TextView categoryValue;

        private LinearLayout cycleRow;
        private TextView cycleLabel;
        private TextView cycleValue;

        private LinearLayout periodRow;
        private TextView periodLabel;
        private TextView periodValue;

        private LinearLayout dateRow;
        private TextView dateLabel;
        private TextView dateValue;

        private LinearLayout actionRow;
        private TextView dueDateLabel;
        private TextView dueDateValue;

        private LinearLayout statusRow;
        private TextView statusLabel;
        private TextView statusValue;

        private ImageView iconView;
        private TextView actionLabel;
        private View divider;

        public ReviewViewHolder(View view) {
            super(view);

            container = view.findViewById(ViewIds.itemContainer);
            titleView = view.findViewById(ViewIds.itemTitle);

            categoryRow = view.findViewById(ViewIds.categoryRow);
            categoryLabel = view.findViewById(ViewIds.categoryLabel);
            categoryValue = view.findViewById(ViewIds.categoryValue);

            cycleRow = view.findViewById(ViewIds.cycleRow);
            cycleLabel = view.findViewById(ViewIds.cycleLabel);
            cycleValue = view.findViewById(ViewIds.cycleValue);

            periodRow = view.findViewById(ViewIds.periodRow);
            periodLabel = view.findViewById(ViewIds.periodLabel);
            periodValue = view.findViewById(ViewIds.periodValue);

            dateRow = view.findViewById(ViewIds.reviewDateRow);
            dateLabel = view.findViewById(ViewIds.reviewDateLabel);
            dateValue = view.findViewById(ViewIds.reviewDateValue);

            // The due-date row is kept as actionRow; only the cycles layout shows it.
            actionRow = view.findViewById(ViewIds.dueDateRow);
            dueDateLabel = view.findViewById(ViewIds.dueDateLabel);
            dueDateValue = view.findViewById(ViewIds.dueDateValue);

            statusRow = view.findViewById(ViewIds.statusRow);
            statusLabel = view.findViewById(ViewIds.statusLabel);
            statusValue = view.findViewById(ViewIds.statusValue);

            iconView = view.findViewById(ViewIds.actionIcon);
            actionLabel = view.findViewById(ViewIds.actionText);
            divider = view.findViewById(ViewIds.itemDivider);
        }
    }
}

/*
 * Binds CurriculumItem entries from the list handed to setData. That same call also sets the
 * context, listener, rate mode and tablet mode, then refreshes all rows. Row type 0 shows photo,
 * name, enrolled count and one rate; type 1 is the footer, which binds nothing. In tablet mode
 * each item's loaded flag marks the highlighted row, and a tap moves the flag to the tapped item
 * before the listener hears of it.
 */
package core.schoox.dashboard.employees.curricula;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.curriculum.CurriculumItem;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

import java.util.List;

/**
 * Paged list of the academy's curricula on the curricula dashboard, in the dashboard's row
 * layout. When the footer is visible the last position is a loading footer. A tap hands the
 * curriculum to the listener; in tablet mode the row also stays highlighted.
 */
public class CurriculumsAdapter extends RecyclerView.Adapter {

    /**
     * Used to resolve the row background colours, so setData must run before rows are bound.
     */
    private Context context;
    /**
     * Raw list of CurriculumItem entries shared with the caller; the adapter changes their loaded
     * flags in place.
     */
    private List items;
    private CurriculaListFragment.CurriculumSelectionListener listener;
    /** 1 shows compliance rates, anything else completion rates. */
    private int complianceDashboard;
    private boolean tabletMode;
    private boolean footerVisible;

    public void setData(Context context, List items, CurriculaListFragment.CurriculumSelectionListener listener, int complianceDashboard, boolean tabletMode) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.complianceDashboard = complianceDashboard;
        this.tabletMode = tabletMode;
        notifyDataSetChanged();
    }

    public boolean hasFooter() {
        return footerVisible;
    }

    /** Does not notify; callers call notifyDataSetChanged afterwards. */
    public void setFooterVisible(boolean visible) {
        footerVisible = visible;
    }

    @Override
    public int getItemCount() {
        // Before setData the list is null and no rows are reported. The footer adds no position of
        // its own; it takes the place of the last one.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With five items and the footer on, positions 0 to 3 are curricula and position 4 is type
        // 1.
        return footerVisible && position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? LayoutIds2.item_course_dashboard : LayoutIds2.item_list_footer, parent, false);
        // The footer needs no fields, so a bare anonymous holder suffices, and onBindViewHolder
        // skips it.
        return viewType == 0 ? new CurriculumViewHolder(view) : new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof CurriculumViewHolder)) return;
        CurriculumViewHolder h = (CurriculumViewHolder) holder;
        CurriculumItem item = (CurriculumItem) items.get(position);
        // The placeholder shows while the photo loads and the fallback image if loading fails.
        Picasso.get().load(item.getPhoto()).placeholder(DrawableRes.course_image_default).error(DrawableRes.course_image_fallback).into(h.photo);
        h.nameView.setText(item.getName());
        h.countView.setText(String.valueOf(item.getEnrolled()));
        h.enrolledLabel.setText(AppUtils.translate("Enrolled Users"));
        if (complianceDashboard == 1) {
            h.rateLabel.setText(AppUtils.translate("Compliance Rate:"));
            h.valueView.setText(item.getCompliantRate() + "%");
        } else {
            h.rateLabel.setText(AppUtils.translate("Completion Rate:"));
            h.valueView.setText(item.getCompletionRates() + "%");
        }
        // The colour is set on every bind, so a recycled row that was highlighted resets when it
        // shows an item that is not loaded.
        h.container.setBackgroundColor(ContextCompat.getColor(context, item.isLoaded() ? ColorRes.selected_background : ColorRes.default_background));
        holder.itemView.setOnClickListener(v -> onItemClicked(item));
    }

    private void onItemClicked(CurriculumItem item) {
        if (tabletMode) {
            // Clearing every flag first keeps at most one row highlighted; notifyDataSetChanged
            // then repaints all rows. In phone mode the flags stay as they are.
            for (Object o : items) ((CurriculumItem) o).setLoaded(false);
            item.setLoaded(true);
            notifyDataSetChanged();
        }
        if (listener != null) listener.onCurriculumSelected(item);
    }

    static class CurriculumViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout container;
        private final ImageView photo;
        private final TextView nameView;
        private final TextView countView;
        private final TextView enrolledLabel;
        private final TextView rateLabel;
        private final TextView valueView;

        CurriculumViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.course_container);
            photo = itemView.findViewById(ViewIds.course_photo);
            nameView = itemView.findViewById(ViewIds.course_name);
            countView = itemView.findViewById(ViewIds.course_enrolled_count);
            enrolledLabel = itemView.findViewById(ViewIds.course_enrolled_label);
            rateLabel = itemView.findViewById(ViewIds.course_rate_label);
            valueView = itemView.findViewById(ViewIds.course_rate_value);
        }
    }
}

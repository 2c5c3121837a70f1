/*
 * Lists SyraLor items with a name, a progress percentage and bar, and an optional average score,
 * and reports row taps through a ProgressClickListener. bindItem stores each item on its row view
 * as a tag and writes position + 1 into the item's total count. handleClick later reads both back,
 * so a tap delivers the item together with that one-based row number.
 */
package app.quiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.List;
import java.util.Locale;

public class ProgressAdapter extends RecyclerView.Adapter<ProgressAdapter.ProgressViewHolder> {
    private Context context;
    private List<SyraLor> items;
    private ProgressClickListener clickListener;

    public interface ProgressClickListener {
        void onItemClick(SyraLor job, int position);
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView progressLabel;
        private TextView percentView;
        private TextView averageLabel;
        private TextView averageView;
        private ProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);
            titleView = view.findViewById(app.resources2.ViewIds.trainingTitle);
            progressLabel = view.findViewById(app.resources2.ViewIds.trainingProgressLabel);
            percentView = view.findViewById(app.resources2.ViewIds.trainingProgress);
            averageLabel = view.findViewById(app.resources2.ViewIds.trainingAverageLabel);
            averageView = view.findViewById(app.resources2.ViewIds.trainingAverage);
            progressBar = view.findViewById(app.resources2.ViewIds.progressBar);
        }
    }

    public ProgressAdapter(Context context, List<SyraLor> items, ProgressClickListener listener) {
        this.context = context;
        this.items = items;
        this.clickListener = listener;
    }

    /**
     * The item comes from the view tag set in bindItem; the tap is ignored when the tag is missing
     * or no listener was supplied.
     */
    private void handleClick(View view) {
        SyraLor item = (SyraLor) view.getTag();
        if (clickListener != null && item != null) {
            clickListener.onItemClick(item, item.getTotalCount());
        }
    }

    public void bindItem(ProgressViewHolder holder, int position) {
        SyraLor item = items.get(position);
        // Overwrites the item's total count with its one-based row number on every bind, so row 0
        // stores 1.
        item.setTotalCount(position + 1);

        holder.titleView.setText(item.getName());
        holder.progressLabel.setText(AppUtils.localize("Progress") + ":");
        // Progress is an int here, so 45 shows as 45% and sets the bar directly.
        holder.percentView.setText(String.format(Locale.getDefault(), "%d%%", item.getProgress()));
        holder.progressBar.setProgress(item.getProgress());

        // The average shows only when enabled and not -1, which marks no score; a score of 72
        // reads 72 %.
        if (item.isShowAverageScore()) {
            if (item.getAverageScore() != -1) {
                // This branch sets the label and value back to VISIBLE, as a recycled row may have
                // hidden them.
                holder.averageLabel.setVisibility(View.VISIBLE);
                holder.averageView.setVisibility(View.VISIBLE);
                holder.averageLabel.setText(AppUtils.localize("Average Score:"));
                holder.averageView.setText(String.format(Locale.getDefault(), "%d %%", item.getAverageScore()));
            } else {
                holder.averageLabel.setVisibility(View.GONE);
                holder.averageView.setVisibility(View.GONE);
            }
        } else {
            holder.averageLabel.setVisibility(View.GONE);
            holder.averageView.setVisibility(View.GONE);
        }

        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(view -> handleClick(view));
    }

    @Override
    public ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context)
                .inflate(app.resources2.LayoutIds2.trainingProgressItem, parent, false);
        return new ProgressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProgressViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

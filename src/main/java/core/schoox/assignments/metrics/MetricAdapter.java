/*
 * Read-only list for the review screen, with one row per ItemSummary showing its name and type
 * title, a single view type and no click handling.
 */
package core.schoox.assignments.metrics;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import model.ItemSummary;

import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class MetricAdapter extends RecyclerView.Adapter {
    private ArrayList items = new ArrayList();

    MetricAdapter() {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the given list itself; the review screen passes its selectedMetrics list here.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MetricViewHolder) {
            final MetricViewHolder holder = (MetricViewHolder) viewHolder;
            // Every element must be an ItemSummary, or this cast fails.
            final ItemSummary item = (ItemSummary) items.get(position);
            holder.nameView.setText(item.getName());
            holder.descriptionView.setText(item.getTypeTitle());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.itemReviewSkill, null);
        return new MetricViewHolder(itemView);
    }

    public class MetricViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView descriptionView;

        public MetricViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(ViewIds.skillName);
            descriptionView = itemView.findViewById(ViewIds.skillType);
        }
    }
}

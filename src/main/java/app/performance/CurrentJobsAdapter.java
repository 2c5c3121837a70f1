/*
 * Shows a list of Level entries in a RecyclerView, one row per entry with its title and, when it
 * has one, its description. Callers replace the whole list through setItems, which redraws every
 * row. onCreateViewHolder inflates a row into a JobViewHolder, and onBindViewHolder fills it from
 * the entry at that position.
 */
package app.performance;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CurrentJobsAdapter extends RecyclerView.Adapter {
    /**
     * Holds Level objects. It starts empty, so getItemCount returns 0 before setItems is called.
     * setItems replaces the reference rather than copying the list.
     */
    private ArrayList items = new ArrayList();


    public class JobViewHolder extends RecyclerView.ViewHolder {
        private TextView actionText;
        private TextView titleText;
        public JobViewHolder(View itemView) {
            super(itemView);
            // In onBindViewHolder, actionText receives the entry's title and titleText receives
            // its description.
            this.actionText = itemView.findViewById(ViewIds.itemTitle);
            this.titleText = itemView.findViewById(ViewIds.itemSubtitle);

        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // Only JobViewHolder rows are filled, and onCreateViewHolder creates no other type.
        if (holder instanceof JobViewHolder) {
            JobViewHolder jvh = (JobViewHolder) holder;
            Level item = (Level) this.items.get(pos);
            jvh.actionText.setText(item.getTitle());
            // Visibility is set in both branches because rows are recycled and may keep the state
            // of their previous entry. When nullIfEmpty yields null, the subtitle is hidden so the
            // row collapses to the title alone.
            if (AppUtils.nullIfEmpty(item.getDescription()) == null) {
                jvh.titleText.setVisibility(View.GONE);
            } else {
                jvh.titleText.setVisibility(View.VISIBLE);
                jvh.titleText.setText(item.getDescription());
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row's layout params are resolved against it.
        return new JobViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.currentJobItem, parent, false));
    }
}

/*
 * Lists a path's jobs as rows with a title and a primary-job label, and hands the job of a tapped
 * row to a listener. setItems replaces the whole list and redraws every row. The list is kept by
 * reference, so the fragment's in-place swaps show on the next redraw.
 */
package app.evledor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

public class JobRoleAdapter extends RecyclerView.Adapter {
    private OnJobClickListener listener;
    /**
     * Starts empty, so the count is 0 until setItems is called.
     */
    private List<Job> items = new ArrayList<>();

    public void setListener(OnJobClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<Job> items) {
        // The list is stored as given, not copied.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public JobViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new JobViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.itemJob, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JobViewHolder vHolder = (JobViewHolder) holder;
        vHolder.bind(items.get(position));
    }

    class JobViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView primaryLabel;
        Job job;

        JobViewHolder(View itemView) {
            super(itemView);
            // Set once per holder; it reads the job field at click time, so a recycled holder
            // reports the job it was last bound to. The listener must be set before any row is
            // tapped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onJobClick(job);
                }
            });
            titleView = itemView.findViewById(ViewIds.jobItemTitle);
            primaryLabel = itemView.findViewById(ViewIds.jobItemPrimaryLabel);
        }

        public void bind(Job job) {
            this.job = job;
            titleView.setText(job.getName());
            primaryLabel.setText(AppUtils.localize("Primary Job"));
            primaryLabel.setVisibility(job.isMyJob() ? View.VISIBLE : View.GONE);
        }
    }

    public interface OnJobClickListener {
        void onJobClick(Job job);
    }
}

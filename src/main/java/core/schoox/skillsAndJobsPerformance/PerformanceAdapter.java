/*
 * Shows a list of PerformanceItem names in a RecyclerView and reports taps to an
 * ItemClickListener. New lists are compared with the old one through PerformanceDiffCallback, so
 * only the rows that changed are updated or animated.
 */
package core.schoox.skillsAndJobsPerformance;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import skills2.PerformanceDiffCallback;
import skills2.PerformanceItem;

import java.util.ArrayList;
import java.util.List;

public class PerformanceAdapter extends RecyclerView.Adapter<PerformanceAdapter.ItemViewHolder> {
    private List<PerformanceItem> items = new ArrayList<>();
    private ItemClickListener listener;

    interface ItemClickListener {
        void onItemClick(PerformanceItem item);
    }

    public PerformanceAdapter(ItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds2.item_performance, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        // Attached once, when the holder is created, and reads holder.item at click time, so a
        // recycled row reports whichever item was bound to it last.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(holder.item);
            }
        });
        return holder;
    }

    public void setItems(List<PerformanceItem> items) {
        // The diff has to be computed against the old list before the field is replaced, and
        // dispatched after it, so the RecyclerView sees the new contents. The list that is passed
        // in is kept as the adapter's own list.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new PerformanceDiffCallback(this.items, items));
        this.items = items;
        result.dispatchUpdatesTo(this);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        PerformanceItem item;
        TextView titleView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.item_title);
        }

        void bind(PerformanceItem item) {
            this.item = item;
            titleView.setText(item.name);
        }
    }
}

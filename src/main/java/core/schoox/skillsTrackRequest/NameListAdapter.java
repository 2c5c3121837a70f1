/*
 * Binds request groups to rows showing only their name and reports a tapped row to the listener
 * given at construction. The list starts empty, and setItems swaps in the caller's list without
 * notifying, so callers must call notifyDataSetChanged afterwards, as
 * TrackRequestsListFragment.showRequests does.
 */
package core.schoox.skillsTrackRequest;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.ArrayList;
import java.util.List;

import skills.RequestItem;

public class NameListAdapter extends RecyclerView.Adapter<NameListAdapter.NameViewHolder> {

    private ItemClickListener listener;
    private List<RequestItem> items = new ArrayList<>();

    public NameListAdapter(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public NameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_track_request_group, parent, false);
        return new NameViewHolder(v);
    }

    @Override
    public void onBindViewHolder(NameViewHolder holder, int position) {
        final RequestItem item = items.get(position);
        holder.nameView.setText(item.name);
        // The listener captures the item bound now, so a recycled holder reports the item of its
        // latest bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<RequestItem> items) {
        // Keeps the caller's list object itself, so later changes the caller makes show up after
        // the next notify.
        this.items = items;
    }

    protected interface ItemClickListener {
        void onItemSelected(RequestItem item);
    }

    public class NameViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        public NameViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(ViewIds.nameText);
        }
    }
}

/*
 * Shows leaderboard entries as rows of icon and title in a RecyclerView and reports a tapped row
 * to the ItemClickListener given at construction. setItems swaps the whole list and redraws
 * everything. onCreateViewHolder inflates one row layout per holder, ItemViewHolder finds its
 * views once, and onBindViewHolder fills them for a position.
 */
package leaderboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class LeaderboardAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty. setItems replaces the reference, and a null list would make getItemCount
     * throw.
     */
    private ArrayList<LeaderboardEntry> items = new ArrayList<>();
    private ItemClickListener listener;

    LeaderboardAdapter(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList<LeaderboardEntry> items) {
        this.items = items;
        // notifyDataSetChanged rebinds every visible row, since the old and new lists are not
        // compared.
        notifyDataSetChanged();
    }

    public interface ItemClickListener {
        void onItemClick(LeaderboardEntry item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            LeaderboardEntry item = items.get(position);
            Context context = holder.itemView.getContext();
            final ItemViewHolder view = (ItemViewHolder) holder;

            view.avatar.setImageDrawable(ContextCompat.getDrawable(context, item.getIconResId(false)));
            view.score.setText(item.getTitle());

            // The entry travels in the tag, so the click handler reads the entry bound most
            // recently to this recycled row, not the one from its first bind.
            view.container.setTag(item);
            view.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped entry goes to the listener, which for the picker is
                    // LeaderboardPickerSheet.
                    listener.onItemClick((LeaderboardEntry) v.getTag());
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.leaderboardPickerItem, null);
        return new ItemViewHolder(view);
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private ImageView avatar;
        private TextView score;

        public ItemViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.container);
            avatar = itemView.findViewById(ViewIds.icon);
            score = itemView.findViewById(ViewIds.itemTitle);
            // The typeface is applied once per holder, not on each bind.
            score.setTypeface(AppUtils.typeface);
        }
    }
}

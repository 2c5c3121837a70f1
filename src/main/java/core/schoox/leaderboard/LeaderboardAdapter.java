/*
 * Shows a ranked list of leaderboard entries in a RecyclerView, one inflated row per entry.
 * setItems replaces the list and rebinds everything. bindItem derives each rank from the row
 * position, fills the views cached by ItemViewHolder, loads the photo with Picasso and sends row
 * clicks to the listener given at construction.
 */
package core.schoox.leaderboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import com.squareup.picasso.Picasso;

import core.schoox.utils.TextFormatter;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardAdapter extends RecyclerView.Adapter {

    public interface OnItemClickListener {
        void onItemClick(LeaderboardResponse.LeaderEntry entry);
    }

    /**
     * Raw list: every element must be a LeaderboardResponse.LeaderEntry, because bindItem casts
     * each one. It starts empty, so getItemCount returns 0 before setItems.
     */
    private List items = new ArrayList<>();
    private final OnItemClickListener listener;

    public LeaderboardAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List items) {
        // Keeps the caller's list reference rather than a copy, and the list order is the ranking
        // shown.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.leaderboardItem, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(ItemViewHolder holder, int position) {
        Context context = holder.itemView.getContext();

        LeaderboardResponse.LeaderEntry dto = (LeaderboardResponse.LeaderEntry) items.get(position);

        // Rank comes from list position, not from the entry: index 0 shows rank 1, index 4 shows
        // rank 5.
        int ranking = position + 1;

        // A status of -1 selects the none icon; any other value selects the default icon.
        Drawable drawable = ContextCompat.getDrawable(context,
                dto.status == -1 ? DrawableRes.statusIconNone : DrawableRes.statusIconDefault);
        holder.statusIcon.setImageDrawable(drawable);

        holder.rankText.setText(String.valueOf(ranking));
        holder.ordinalText.setText(TextFormatter.ordinalSuffix(ranking));
        holder.nameText.setText(String.valueOf(dto.firstName + " " + dto.lastName));
        holder.pointsText.setText(String.valueOf(dto.points));

        // A non-null blank URL cancels any pending load on this recycled view, so an earlier row's
        // photo cannot land here, then shows the placeholder. Any other URL, null included, goes
        // to Picasso, which keeps the current image until loading finishes and uses the
        // placeholder on error.
        if (dto.imageUrl != null && dto.imageUrl.trim().isEmpty()) {
            Picasso.get().cancelRequest(holder.photoImage);
            holder.photoImage.setImageResource(DrawableRes.avatarPlaceholder);
        } else {
            Picasso.get().load(dto.imageUrl).placeholder(holder.photoImage.getDrawable()).error(DrawableRes.avatarPlaceholder).into(holder.photoImage);
        }

        // Reset on every bind so a recycled row reports its current entry; a null listener makes
        // clicks do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(dto);
            }
        });
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView statusIcon;
        TextView rankText;
        TextView ordinalText;
        ImageView photoImage;
        TextView nameText;
        TextView pointsText;

        /**
         * Looks up each child view once per inflated row, so binding does no view lookups.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            statusIcon = itemView.findViewById(ViewIds.statusIcon);
            rankText = itemView.findViewById(ViewIds.rankText);
            ordinalText = itemView.findViewById(ViewIds.ordinalText);
            photoImage = itemView.findViewById(ViewIds.photoImage);
            nameText = itemView.findViewById(ViewIds.nameText);
            pointsText = itemView.findViewById(ViewIds.pointsText);
        }
    }
}

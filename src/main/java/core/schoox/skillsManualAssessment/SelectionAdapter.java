/*
 * RecyclerView adapter that draws each item's image with a selected or unselected background,
 * according to its FlagHolder flag. selectUpTo sets the flag on a leading run of items. A click
 * reports the tapped position plus one, so passing that value back to selectUpTo flags every item
 * up to and including the tapped one.
 */
package core.schoox.skillsManualAssessment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.skills.model.FlagHolder;

public class SelectionAdapter extends RecyclerView.Adapter {

    /**
     * Every element must be a FlagHolder, because binding and selectUpTo cast to it.
     */
    private ArrayList items = new ArrayList<>();

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList items) {
        // Stores the caller's list itself and redraws all rows.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clears every flag, then sets the first position items. For example, 3 flags indices 0–2 and
     * 0 leaves all cleared. A position above the item count throws from get.
     */
    public void selectUpTo(int position) {
        for (Object item : items) {
            ((FlagHolder) item).setFlag(false);
        }
        if (position != 0) {
            for (int i = 0; i < position; i++) {
                FlagHolder holder = (FlagHolder) items.get(i);
                holder.setFlag(true);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.selection_item, parent, false);
        return new ItemViewHolder(view);
    }

    private void onItemClicked(int position, View view) {
        // The listener must be set before any click. The value it receives is 1-based.
        listener.onItemClick(position + 1);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            if (((FlagHolder) items.get(position)).isFlag()) {
                itemViewHolder.imageView.setBackgroundResource(DrawableRes.selected_background);
            } else {
                itemViewHolder.imageView.setBackgroundResource(DrawableRes.unselected_background);
            }

            // The click handler is set again on every bind and uses the position from that bind.
            itemViewHolder.itemView.setOnClickListener(view -> SelectionAdapter.this.onItemClicked(position, view));
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public ItemViewHolder(View rowView) {
            super(rowView);
            imageView = rowView.findViewById(ViewIds.selection_image);
        }
    }

}

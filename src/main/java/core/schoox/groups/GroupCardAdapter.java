/*
 * Shows group cards in a RecyclerView. Each row gets an image loaded through Picasso, plus a title
 * and a details line taken from a GroupItem. Tapping a row passes that item to the registered
 * ItemClickListener. The items and the listener are both supplied from outside through the two
 * setters.
 */
package core.schoox.groups;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import core.schoox.utils.AppUtils;
import app.groups.GroupItem;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class GroupCardAdapter extends RecyclerView.Adapter<GroupCardAdapter.GroupCardViewHolder> {

    interface ItemClickListener {
        void onItemClick(GroupItem model);
    }

    /**
     * Starts as an empty list, so getItemCount returns zero before setItems is called.
     */
    private List<GroupItem> items = new ArrayList<>();
    private ItemClickListener listener;

    /**
     * Only swaps the reference; rows already on screen are not redrawn until the adapter is
     * notified.
     */
    public void setItems(List<GroupItem> items) {
        this.items = items;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public GroupCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutIds2.groupCardItem, parent, false);
        return new GroupCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupCardViewHolder holder, int position) {
        GroupItem item = items.get(position);

        // The same placeholder covers both the loading time and a failed load, so a card never
        // stays blank.
        Picasso.get().load(item.getUrlImage()).placeholder(DrawableRes.groupCardPlaceholder).error(DrawableRes.groupCardPlaceholder).into(holder.logoImage);
        // Cards flagged by isOpacity are drawn at half opacity and the rest fully opaque, so a
        // recycled row is always reset.
        holder.logoImage.setAlpha(item.isOpacity() ? 0.5f : 1.0f);

        holder.titleText.setText(item.getTitle());
        holder.subtitleText.setText(item.getDetails());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one must be set before a card can be
                // tapped; the item passed is the one bound to this row.
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class GroupCardViewHolder extends RecyclerView.ViewHolder {
        ImageView logoImage;
        TextView titleText;
        TextView subtitleText;

        public GroupCardViewHolder(View itemView) {
            super(itemView);
            logoImage = itemView.findViewById(ViewIds.cardLogo);
            titleText = itemView.findViewById(ViewIds.cardTitle);
            // Typefaces are applied once per holder rather than on every bind.
            titleText.setTypeface(AppUtils.defaultTypeface);
            subtitleText = itemView.findViewById(ViewIds.cardSubtitle);
            subtitleText.setTypeface(AppUtils.defaultTypeface);
        }
    }
}

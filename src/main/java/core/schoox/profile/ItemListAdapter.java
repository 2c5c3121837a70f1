/*
 * Lists ContactInfo entries with their image, name and email, and can append a loading footer row.
 * getItemCount adds one slot for the footer only when the list is non-empty and the footer is
 * enabled, and getItemViewType marks that last slot as type 1. onCreateViewHolder and
 * onBindViewHolder branch on that type. Taps on a row or on its action icon go to the
 * ItemActionListener. The setters only store state, so the caller has to notify the adapter after
 * changing items or flags.
 */
package core.schoox.profile;

import app.profile.ContactInfo;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty so counting works before setItems is called. setItems replaces the reference,
     * and getItems hands out the live list itself.
     */
    private List<ContactInfo> items = new ArrayList<>();

    private boolean showFooter, showActions;

    private ItemActionListener listener;

    interface ItemActionListener {
        void onItemClick(ContactInfo item);
        void onItemActionClick(ContactInfo item);
    }

    ItemListAdapter(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        int count = items.size();
        // For example, 5 contacts with the footer on give 6, while 0 contacts give 0 even with the
        // footer on.
        return (count > 0) && showFooter ? count + 1 : count;
    }

    public List<ContactInfo> getItems() {
        return items;
    }

    public void setShowActions(boolean showActions) {
        this.showActions = showActions;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public boolean hasFooter() {
        return showFooter;
    }

    public void setItems(List<ContactInfo> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        int count = getItemCount();
        // The footer is the last slot: with 5 contacts, position 5 is type 1 and positions 0 to 4
        // are type 0.
        if ((count > 0) && showFooter && (position == count - 1)) return 1;
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows need no binding; only contact rows are filled in.
        if (getItemViewType(position) == 0) {
            final MediaViewHolder mediaViewHolder = (ItemListAdapter.MediaViewHolder) holder;
            ContactInfo item = items.get(position);
            Picasso.get().load(item.getImage()).placeholder(DrawableRes.contact_placeholder).into(mediaViewHolder.image);
            mediaViewHolder.title.setText(item.getName());
            mediaViewHolder.subtitle.setText(item.getEmail());
            // The action icon is hidden unless showActions is set.
            mediaViewHolder.actionIcon.setVisibility(showActions ? View.VISIBLE : View.GONE);
            // Both listeners capture the contact bound now, and each bind replaces them, so a tap
            // reports the contact currently shown in the row.
            mediaViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });

            mediaViewHolder.actionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemActionClick(item);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.contact_item, parent, false);
            return new MediaViewHolder(view);
        } else {
            // Any view type other than 0 gets the loading footer layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.list_loading_footer, parent, false);
            return new FooterViewHolder(view);
        }

    }

    public class MediaViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView image;

        private TextView title, subtitle;

        private ImageView actionIcon;

        MediaViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(ViewIds.contact_image);
            title = itemView.findViewById(ViewIds.contact_name);
            subtitle = itemView.findViewById(ViewIds.contact_subtitle);
            actionIcon = itemView.findViewById(ViewIds.contact_action_icon);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}

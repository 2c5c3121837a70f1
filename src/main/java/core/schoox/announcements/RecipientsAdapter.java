/*
 * Shows recipient names with an optional avatar, one row per RecipientItem. When a photo URL is
 * present, Picasso loads it, with a placeholder on error, and the avatar becomes a tap target. The
 * tap reads the recipient id stored in the view's tag and passes it to the RecipientClickListener.
 * setItems only stores the list, so callers set it before attaching the adapter or notify
 * afterwards, as Activity_Recipients does.
 */
package core.schoox.announcements;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import announcements.RecipientItem;

import com.squareup.picasso.Picasso;

import core.schoox.utils.RoundedImageView;
import core.schoox.utils.AppUtils;

import java.util.List;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class RecipientsAdapter extends RecyclerView.Adapter {

    /**
     * Null until setItems; getItemCount reads its size directly.
     */
    private List items;
    private RecipientClickListener listener;

    public void setItems(List items) {
        this.items = items;
    }

    interface RecipientClickListener {
        void openProfile(long profileId);
    }

    /**
     * The listener may be null; taps are then ignored by the check in the click handler.
     */
    public RecipientsAdapter(RecipientClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecipientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so RecyclerView attaches the row.
        return new RecipientViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.announcementRecipientItem, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RecipientViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class RecipientViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private RoundedImageView avatarView;

        public RecipientViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(ViewIds.nameText);
            avatarView = itemView.findViewById(ViewIds.userImage);
        }
    }

    public void bindItem(final RecipientViewHolder viewHolder, int position) {
        final RecipientItem item = (RecipientItem) items.get(position);

        viewHolder.nameView.setText(item.getName());
        // Without a photo, the avatar is hidden, so it shows nothing and cannot be tapped even if
        // a recycled holder still carries an old listener.
        if (AppUtils.emptyToNull(item.getPhoto()) != null) {
            Picasso.get().load(item.getPhoto()).error(DrawableRes.userPlaceholder).into(viewHolder.avatarView);
            viewHolder.avatarView.setVisibility(View.VISIBLE);
            // The recipient id travels with the view so the click handler can open the profile
            viewHolder.avatarView.setTag(Long.valueOf(item.getId()));
            viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is always a Long, set just above in this same branch, so the
                    // unboxing cast holds.
                    long userId = (Long) v.getTag();
                    if (listener != null) {
                        listener.openProfile(userId);
                    }
                }
            });
        } else {
            viewHolder.avatarView.setVisibility(View.GONE);
        }
    }
}

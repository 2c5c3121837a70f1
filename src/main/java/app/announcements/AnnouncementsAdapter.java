/*
 * Binds Announcement objects to card views in a RecyclerView that has a single view type.
 * onCreateViewHolder inflates the card layout, and onBindViewHolder passes each holder to
 * bindAnnouncement. That method fills in the text, shows or hides parts of the card, and stores
 * the Announcement as the tag on the clickable views. Two shared click listeners read that tag
 * back and forward the tap to the Listener given at construction, so the host decides what a click
 * does.
 */
package app.announcements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ColorRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementsAdapter extends RecyclerView.Adapter {

    /**
     * Implemented by the host; onAttachmentsClick receives the attachments list of the tapped
     * announcement.
     */
    interface Listener {
        void onAnnouncementClick(Announcement entity);

        void onAttachmentsClick(ArrayList attachments);
    }


    private Context ctx;
    /**
     * Held by reference and never copied; each element is cast to Announcement when it is bound.
     */
    private List items;

    private Listener listener;

    public AnnouncementsAdapter(Context ctx, List items, Listener listener) {
        this.ctx = ctx;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Sets every part of the card on each call, because a recycled holder still shows whatever the
     * previous item left in it.
     */
    public void bindAnnouncement(AnnouncementViewHolder holder, int position) {

        Announcement announcement = (Announcement)items.get(position);

        AppUtils.setFormattedText(holder.message, announcement.getMessage());
        // Long messages show a "read more" label
        if (announcement.getMessage().length() > 140) {
            holder.readMore.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so short and long messages leave
            // the same layout below the text.
            holder.readMore.setVisibility(View.INVISIBLE);
        }

        // A null list and an empty list both hide the attachments area.
        if (announcement.getAttachments()!=null && !announcement.getAttachments().isEmpty()) {
            holder.attachmentsLabel.setText(AppUtils.translate("Attachments"));
            holder.attachmentsContainer.setVisibility(View.VISIBLE);
            // The tag is how attachmentsClickListener later finds which announcement's files to
            // pass on.
            holder.attachmentsContainer.setTag(announcement);
            holder.attachmentsContainer.setOnClickListener(attachmentsClickListener);
        } else {
            // INVISIBLE also keeps the space of the attachments area.
            holder.attachmentsContainer.setVisibility(View.INVISIBLE);
        }

        holder.replyButton.setText(AppUtils.translate("Reply"));
        holder.replyButton.setTypeface(AppUtils.defaultTypeface);

        holder.dateText.setTypeface(AppUtils.defaultTypeface);
        // dateUtc is null when the JSON had no date or held a null, and the date line is then
        // removed with GONE.
        if (announcement.getDateUtc() != null) {
            holder.dateText.setText(DateTimeUtils.formatStoredDate(announcement.getDateUtc()));
            holder.dateText.setVisibility(View.VISIBLE);
        } else {
            holder.dateText.setVisibility(View.GONE);
        }

        // The view held in root was found by ViewIds.importantBadge and is shown only for
        // important announcements.
        holder.root.setVisibility(announcement.isImportant() ? View.VISIBLE : View.GONE);

        holder.card.setBackgroundColor(ContextCompat.getColor(ctx, ColorRes.cardBackground));
        holder.dateText.setTextColor(ContextCompat.getColor(ctx, ColorRes.secondaryText));
        holder.message.setTextColor(ContextCompat.getColor(ctx, ColorRes.primaryText));


        holder.clickArea.setOnClickListener(itemClickListener);
        // The listener reads this tag only when a click happens, so setting the tag after
        // attaching the listener is fine.
        holder.clickArea.setTag(announcement);

        // The footer is hidden for every item.
        holder.footer.setVisibility(View.INVISIBLE);
    }



    @Override
    public AnnouncementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        AnnouncementViewHolder holder;
        // Inflates with attachToRoot false, because RecyclerView adds the item view to the parent
        // itself.
        holder = new AnnouncementViewHolder(inflater.inflate(LayoutIds2.announcementItem, parent, false));

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAnnouncement((AnnouncementViewHolder)holder, position);
    }


    /**
     * One instance is shared by all rows; it finds the row from the view's tag rather than from an
     * adapter position, and does nothing when the tag is null.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Announcement clickedEntity = (Announcement)v.getTag();
            if (clickedEntity != null) {
                listener.onAnnouncementClick(clickedEntity);
            }
        }
    };

    /**
     * Reads the same kind of tag from the attachments container and passes on that announcement's
     * attachment list.
     */
    private View.OnClickListener attachmentsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Announcement entity = (Announcement)view.getTag();
            if (entity != null) {
                listener.onAttachmentsClick(entity.getAttachments());
            }
        }
    };


    /**
     * Looks up the child views once when the holder is created, so that binding only sets values
     * on them.
     */
    public class AnnouncementViewHolder extends RecyclerView.ViewHolder {

        View root;
        TextView title;
        TextView message;
        TextView attachmentsLabel;
        LinearLayout attachmentsContainer;
        TextView replyButton;
        RelativeLayout footer;
        TextView dateText;
        FrameLayout clickArea;
        CardView card;
        TextView readMore;

        public AnnouncementViewHolder(View view) {
            super(view);
            root = view.findViewById(ViewIds.importantBadge);
            title = view.findViewById(ViewIds.announcementTitle);
            message = view.findViewById(ViewIds.announcementMessage);
            attachmentsLabel = view.findViewById(ViewIds.attachmentsLabel);
            attachmentsContainer = view.findViewById(ViewIds.attachmentsContainer);
            replyButton = view.findViewById(ViewIds.replyButton);
            footer = view.findViewById(ViewIds.footer);
            dateText = view.findViewById(ViewIds.announcementDate);
            clickArea = view.findViewById(ViewIds.mainContainer);
            card = view.findViewById(ViewIds.announcementCard);
            readMore = view.findViewById(ViewIds.readMore);
        }
    }

}

/*
 * Shows the messages of one conversation, laying out the current user's messages differently from
 * everyone else's. getItemViewType compares each sender with the user id read at construction, and
 * onCreateViewHolder turns that type into a CompactViewHolder (own layout, no avatar) or a
 * DetailViewHolder (other layout, with avatar and name). onBindViewHolder fills either holder with
 * the body, a date formatted one way for same-day messages and another way for older ones, and an
 * attachments row when attachments exist. Tapping that row hands the message's attachments to
 * AttachmentListener.
 */
package core.schoox.inbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.autoresponse.Message2;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ThreadAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Read directly on every call; the adapter never adds to or removes from it.
     */
    private final List items;
    private final AttachmentListener messageAdapter;

    /**
     * Both Calendars are created once and reused: today fixes the same-day reference at
     * construction, and messageDate is overwritten on each bind.
     */
    private Calendar today;
    private Calendar messageDate;
    /**
     * Read once from the application instance, so a later change of user is not seen by this
     * adapter.
     */
    private long currentUserId;

    interface AttachmentListener {
        void onAttachmentsOpen(ArrayList attachments);
    }

    public ThreadAdapter(Context context, List<Message2> items, AttachmentListener messageAdapter) {
        this.context = context;
        this.items = items;
        this.messageAdapter = messageAdapter;

        today = Calendar.getInstance();
        messageDate = Calendar.getInstance();

        currentUserId = Application_Schoox.getInstance().getUserId();
    }

    public int getItemCount() {
        return items.size();
    }

    // Messages sent by the current user use view type 1, all others view type 2
    @Override
    public int getItemViewType(int position) {
        if (currentUserId == ((Message2) items.get(position)).getSender()) {
            return 1;
        } else {
            return 2;
        }
    }

    private void openAttachments(Message2 threadItem, View view) {
        // The tapped view is not used; only the message's attachment list is forwarded.
        messageAdapter.onAttachmentsOpen(threadItem.getAttachments());
    }

    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null for any type other than 1 or 2, but getItemViewType only ever returns those
        // two.
        RecyclerView.ViewHolder viewHolder = null;
        View v;

        switch (viewType) {
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.threadOwnMessage, null, false);
                viewHolder = new CompactViewHolder(v);
                break;
            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.threadOtherMessage, null, false);
                viewHolder = new DetailViewHolder(v);
                break;
        }

        return viewHolder;
    }

    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Message2 message = (Message2) items.get(position);
        // This local shadows the context field for the rest of the method.
        Context context = holder.itemView.getContext();

        // Seconds to milliseconds, e.g. 1,600,000,000 becomes 1,600,000,000,000. isToday requires
        // year, month and day of month to all match today.
        messageDate.setTimeInMillis(message.getTimeCreated() * 1000L);
        boolean isToday = messageDate.get(Calendar.YEAR) == today.get(Calendar.YEAR) && messageDate.get(Calendar.MONTH) == today.get(Calendar.MONTH) && messageDate.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH);

        if (holder instanceof CompactViewHolder) {
            CompactViewHolder viewHolder = (CompactViewHolder) holder;

            AppUtils.setText(viewHolder.senderName, message.getText());

            if (isToday) {
                viewHolder.dateText.setText(DateTimeUtils.formatDateTimeValue(messageDate.getTime()));
            } else {
                viewHolder.dateText.setText(DateTimeUtils.formatTimeOfDay(messageDate.getTime()));
            }

            // The row is shown only for a non-null, non-empty attachment list. Otherwise it is
            // hidden, so a recycled row never shows another message's attachments.
            if (message.getAttachments() != null && !message.getAttachments().isEmpty()) {
                viewHolder.attachmentsLabel.setText(AppUtils.translate("Attachments"));
                viewHolder.attachmentsRow.setVisibility(View.VISIBLE);
                // The lambda captures this bind's message, and each rebind replaces the listener,
                // so a tap opens the attachments of the message currently shown.
                viewHolder.attachmentsRow.setOnClickListener((View view) -> openAttachments(message, view));
            } else {
                viewHolder.attachmentsRow.setVisibility(View.GONE);
            }
        } else if (holder instanceof DetailViewHolder) {
            DetailViewHolder viewHolder = (DetailViewHolder) holder;

            // If the inflated layout has no avatar view, both the image and the sender name are
            // skipped.
            if (viewHolder.avatar != null) {
                Picasso.get().load(message.getSenderProfileImage()).fit().placeholder(DrawableRes.defaultAvatar).error(DrawableRes.defaultAvatar).into(viewHolder.avatar);
                AppUtils.setText(viewHolder.preview, message.getSenderName());
            }

            if (message.getAttachments() != null && !message.getAttachments().isEmpty()) {
                viewHolder.attachmentsLabel.setText(AppUtils.translate("Attachments"));
                viewHolder.attachmentsRow.setVisibility(View.VISIBLE);
                // Does the same as openAttachments: forwards this message's attachment list to the
                // listener.
                viewHolder.attachmentsRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageAdapter.onAttachmentsOpen(message.getAttachments());
                    }
                });
            } else {
                viewHolder.attachmentsRow.setVisibility(View.GONE);
            }

            AppUtils.setText(viewHolder.senderName, message.getText());

            if (isToday) {
                viewHolder.dateText.setText(DateTimeUtils.formatDateTimeValue(messageDate.getTime()));
            } else {
                viewHolder.dateText.setText(DateTimeUtils.formatTimeOfDay(messageDate.getTime()));
            }
        }
    }

    /**
     * Used for the current user's messages (view type 1), with no avatar or sender name.
     */
    public static class CompactViewHolder extends RecyclerView.ViewHolder {
        TextView senderName;
        TextView dateText;
        LinearLayout attachmentsRow;
        TextView attachmentsLabel;

        CompactViewHolder(@NonNull View v) {
            super(v);
            senderName = v.findViewById(ViewIds.messageBody);
            dateText = v.findViewById(ViewIds.threadDate);
            attachmentsRow = v.findViewById(ViewIds.attachmentsRow);
            attachmentsLabel = v.findViewById(ViewIds.attachmentsLabel);
        }
    }

    /**
     * Used for other senders' messages (view type 2), adding an avatar and the sender's name.
     */
    public static class DetailViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView avatar;
        TextView preview;
        TextView senderName;
        TextView dateText;
        LinearLayout attachmentsRow;
        TextView attachmentsLabel;

        DetailViewHolder(@NonNull View v) {
            super(v);
            avatar = v.findViewById(ViewIds.senderImage);
            preview = v.findViewById(ViewIds.senderName);
            senderName = v.findViewById(ViewIds.messageBody);
            dateText = v.findViewById(ViewIds.threadDate);
            attachmentsRow = v.findViewById(ViewIds.attachmentsRow);
            attachmentsLabel = v.findViewById(ViewIds.attachmentsLabel);
        }
    }
}

/*
 * Shows a folder's messages in a RecyclerView list and passes row taps back to the screen through
 * MessageActionListener. onBindViewHolder fills each row from the Message2 at its position and
 * stores that position as the tag on each clickable view. Three shared click listeners (open,
 * delete, read) read the tag back and look the message up in the same list. Read state
 * (getTimeRead() == 0 means unread) drives the view type, the unread dot, the bold subject and the
 * mark label. The delete option sets whether the remove/recover row appears.
 */
package core.schoox.inbox;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.autoresponse.Message2;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.ThumbnailLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MessageListAdapter extends RecyclerView.Adapter {

    private final Activity activity;
    private final String folder;
    /**
     * Holds the caller's own list object, not a copy, so clearMessages and the click listeners act
     * on the list the screen owns.
     */
    private ArrayList messages;
    private final MessageActionListener listener;
    private final ThumbnailLoader helper;
    /**
     * Only stored and returned here; nothing in this adapter reads it while binding rows.
     */
    private boolean selectMode;

    /**
     * Set once in the constructor, so "same day" checks compare against the day the adapter was
     * created, not the day a row is bound.
     */
    private Calendar today;
    private Calendar messageDate;
    private SimpleDateFormat dateKeyFormat;

    /**
     * onItemAction receives the row position and one of "delete_message", "recover_message",
     * "mark_read" or "mark_unread".
     */
    interface MessageActionListener {
        void onItemOpen(Message2 entry);
        void onItemAction(int position, String action);
    }

    public MessageListAdapter(Activity activity, String folder, List<Message2> messages, MessageActionListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.folder = folder;
        // The cast throws ClassCastException unless the caller passes an ArrayList.
        this.messages = (ArrayList<Message2>) messages;
        this.helper = new ThumbnailLoader(activity, false);

        today = Calendar.getInstance();
        messageDate = Calendar.getInstance();
        dateKeyFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    }

    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Unread messages get type 0 and read ones type 1. onCreateViewHolder ignores the type and
        // inflates the same layout for both, so the split only keeps read and unread rows in
        // separate recycling pools.
        Message2 entry = (Message2) messages.get(position);
        if (entry.getTimeRead() == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    public void clearMessages() {
        // No notify method is called, so the caller has to tell the RecyclerView that the data
        // changed.
        messages.clear();
    }

    public boolean getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Message2 message = (Message2) messages.get(position);
        MessageViewHolder viewHolder = (MessageViewHolder) holder;

        // Shows the default avatar while the image loads, and keeps it if loading fails.
        Picasso.get().load(message.getSenderProfileImage()).fit().placeholder(DrawableRes.defaultAvatar).error(DrawableRes.defaultAvatar).into(viewHolder.avatar);

        // The holder's sender view shows the message text, and its preview view, found by the
        // senderName id, shows the sender's name.
        AppUtils.setText(viewHolder.sender, message.getText());
        AppUtils.setText(viewHolder.subject, String.format(AppUtils.translate("Subject: %s"), message.getSubject()));
        AppUtils.setText(viewHolder.preview, message.getSenderName());

        // Creation time is in seconds and Calendar needs milliseconds, e.g. 1,700,000,000 becomes
        // 1,700,000,000,000.
        messageDate.setTimeInMillis(message.getTimeCreated() * 1000L);
        // A message counts as today's only when year, month and day of month all match the
        // adapter's today.
        if (messageDate.get(Calendar.YEAR) == today.get(Calendar.YEAR) && messageDate.get(Calendar.MONTH) == today.get(Calendar.MONTH) && messageDate.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
            viewHolder.dateText.setText(DateTimeUtils.formatDateTimeValue(messageDate.getTime()));
        } else {
            viewHolder.dateText.setText(DateTimeUtils.formatTimeOfDay(messageDate.getTime()));
        }

        // Sent messages have no read state to toggle, so the mark action is removed, the dot
        // hidden and the subject drawn in regular weight.
        if (folder.equalsIgnoreCase("get_sent_messages")) {
            viewHolder.markAction.setVisibility(View.GONE);
            viewHolder.unreadDot.setVisibility(View.INVISIBLE);
            viewHolder.subject.setTypeface(AppUtils.typeface);
        } else {
            if (message.getTimeRead() == 0) {
                viewHolder.markAction.setText(AppUtils.translate("Mark as Read"));
                viewHolder.unreadDot.setVisibility(View.VISIBLE);
                viewHolder.subject.setTypeface(AppUtils.typeface, Typeface.BOLD);
            } else {
                viewHolder.markAction.setText(AppUtils.translate("Mark as Unread"));
                viewHolder.unreadDot.setVisibility(View.INVISIBLE);
                viewHolder.subject.setTypeface(AppUtils.typeface);
            }
            viewHolder.markAction.setVisibility(View.VISIBLE);
            // The position tag is how the shared readListener knows which row was tapped.
            viewHolder.markAction.setTag(position);
            viewHolder.markAction.setOnClickListener(readListener);
        }

        // -1 hides the remove/recover row, 0 offers Remove and 1 offers Recover. Any other value
        // leaves the row's visibility as the recycled view had it.
        switch (message.getDeleteOption()) {
            case -1:
                viewHolder.recoverRow.setVisibility(View.GONE);
                break;
            case 0:
                viewHolder.recoverRow.setVisibility(View.VISIBLE);
                viewHolder.removeAction.setText(AppUtils.translate("Remove"));
                break;
            case 1:
                viewHolder.recoverRow.setVisibility(View.VISIBLE);
                viewHolder.removeAction.setText(AppUtils.translate("Recover"));
                break;
        }

        // The click listener and tag are set only when the row is visible.
        if (viewHolder.recoverRow.getVisibility() == View.VISIBLE) {
            viewHolder.recoverRow.setTag(position);
            viewHolder.recoverRow.setOnClickListener(deleteListener);
        }

        viewHolder.container.setTag(position);
        viewHolder.container.setOnClickListener(openListener);
    }

    private final View.OnClickListener openListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            // Uses the position stored at bind time, which assumes the list has not changed since
            // the row was bound.
            listener.onItemOpen((Message2) messages.get(position));
        }
    };

    private final View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            Message2 message = (Message2) messages.get(position);

            // Option 0 sends a delete, and any other value, including 1 for a "Recover" row, sends
            // a recover.
            if (message.getDeleteOption() == 0) {
                listener.onItemAction(position, "delete_message");
            } else {
                listener.onItemAction(position, "recover_message");
            }
        }
    };

    private final View.OnClickListener readListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            Message2 message = (Message2) messages.get(position);

            // Decides by getTimeRead, as the label set in onBindViewHolder does, so the action
            // sent is the one the row shows, also for a message opened since the list loaded.
            if (message.getTimeRead() == 0) {
                listener.onItemAction(position, "mark_read");
            } else {
                listener.onItemAction(position, "mark_unread");
            }
        }
    };

    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with no parent and ignores viewType, so every row uses the same layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.messageListItem, null, false);
        return new MessageViewHolder(v);
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView avatar;
        TextView sender;
        TextView subject;
        TextView preview;
        TextView dateText;
        TextView markAction;
        TextView removeAction;

        RelativeLayout container;
        LinearLayout recoverRow;

        View unreadDot;

        /**
         * Looks up each child view once, so onBindViewHolder can reuse the references on every
         * bind.
         */
        public MessageViewHolder(View v) {
            super(v);
            avatar = v.findViewById(ViewIds.senderImage);
            preview = v.findViewById(ViewIds.senderName);
            subject = v.findViewById(ViewIds.subject);
            sender = v.findViewById(ViewIds.messageText);
            dateText = v.findViewById(ViewIds.messageDate);
            container = v.findViewById(ViewIds.messageContainer);
            markAction = v.findViewById(ViewIds.markReadAction);
            recoverRow = v.findViewById(ViewIds.removeRow);
            unreadDot = v.findViewById(ViewIds.unreadIndicator);
            removeAction = v.findViewById(ViewIds.removeAction);
        }
    }
}

/*
 * Renders chat messages in a RecyclerView, optionally followed by one loading row. getItemCount
 * and getItemViewType both derive from showFooter, so the footer sits at the index just past the
 * last message. onCreateViewHolder picks a message or footer layout from that view type.
 * onBindViewHolder fills only message rows, using the list given to setItems and styling each one
 * as private or regular.
 */
package goal.tasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class ChatAdapter extends RecyclerView.Adapter {

    private boolean showFooter;

    /**
     * Holds ChatMessage objects; setItems stores the caller's list reference itself, so later
     * changes to that list appear on the next bind.
     */
    private ArrayList items = new ArrayList();

    ChatAdapter(){
    }

    // View type 1 marks the loading footer shown after the last message
    @Override
    public int getItemViewType(int position) {
        if (showFooter) {
            // With the footer on, it takes the last position; e.g. 3 messages give a count of 4,
            // so position 3 is type 1 and positions 0 to 2 are type 0.
            int footerPosition = getItemCount() - 1;
            return position == footerPosition ? 1 : 0;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return showFooter ? items.size() + 1 : items.size();
    }

    public boolean isFooterVisible() {
        return showFooter;
    }

    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setFooterVisible(boolean isVisible) {
        // Only the flag changes here; counts and view types reflect it once the adapter is next
        // refreshed, for example by the notifyDataSetChanged in setItems.
        showFooter = isVisible;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        // Footer holders have nothing to fill and are left as inflated.
        if (viewHolder instanceof MessageViewHolder) {
            ChatMessage item = (ChatMessage) items.get(index);

            Context context = viewHolder.itemView.getContext();

            MessageViewHolder holder = (MessageViewHolder) viewHolder;

            // Both branches set all four style properties because holders are recycled: a row that
            // last showed a private message must be fully reset when reused for a regular one, and
            // the reverse.
            if (item.isPrivate()){
                MessageViewHolder.getContainer(holder)
                        .setBackground(ContextCompat.getDrawable(context, DrawableRes.privateContainerBackground));
                MessageViewHolder.getBodyView(holder)
                        .setBackground(ContextCompat.getDrawable(context, DrawableRes.privateBubbleBackground));
                MessageViewHolder.getNameView(holder)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                                ContextCompat.getDrawable(context, DrawableRes.privateMessageIcon),
                                null, null, null);
                MessageViewHolder.getNameView(holder).setTextColor(ContextCompat.getColor(context, ColorRes.privateNameColor));
            } else {
                MessageViewHolder.getContainer(holder)
                        .setBackground(ContextCompat.getDrawable(context, DrawableRes.containerBackground));
                MessageViewHolder.getBodyView(holder).setBackground(
                        ContextCompat.getDrawable(context, DrawableRes.bubbleBackground));
                MessageViewHolder.getNameView(holder).setTextColor(ContextCompat.getColor(context, ColorRes.nameColor));
                MessageViewHolder.getNameView(holder).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ContextCompat.getDrawable(context, DrawableRes.messageIcon),
                        null, null, null);
            }
            MessageViewHolder.getNameView(holder).setText(item.getTo());

            SimpleDateFormat format = new SimpleDateFormat(
                    Application_Schoox.getInstance().getFormatSettings().getShortDateTimeFormat(), Locale.getDefault());
            // The parsed UTC millis are formatted in GMT, so the clock time shown is the UTC value
            // itself, in the app's short date-time pattern.
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            long date = DateTimeUtils.parseUtcMillis(item.getDateUTC());
            MessageViewHolder.getDateView(holder).setText(format.format(date));

            MessageViewHolder.getBodyView(holder).setText(item.getText());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 0 gets the message layout and any other type the footer; the holder class follows
        // the same test, so layout and holder always match.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(viewType == 0 ? LayoutIds2.chatMessageItem : LayoutIds2.loadingFooter, null);
        return viewType == 0 ? new MessageViewHolder(view) : new LoadingViewHolder(view);
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Finds its four views once at creation so binding does not search the layout for each row;
     * the static accessors hand them to the adapter.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView dateView;
        private TextView bodyView;
        private RelativeLayout container;

        public MessageViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(ViewIds.chatName);
            dateView = itemView.findViewById(ViewIds.chatDate);
            bodyView = itemView.findViewById(ViewIds.chatBody);
            container = itemView.findViewById(ViewIds.chatContainer);
        }

        static RelativeLayout getContainer(MessageViewHolder holder) {
            return holder.container;
        }

        static TextView getDateView(MessageViewHolder holder) {
            return holder.dateView;
        }

        static TextView getBodyView(MessageViewHolder holder) { return holder.bodyView; }

        static TextView getNameView(MessageViewHolder holder) { return holder.nameView; }
    }
}

/*
 * Binds a list of Announcement objects to rows, optionally followed by a single footer row of view
 * type 1. Each announcement row shows the message as HTML, a date converted from seconds, and
 * priority, attachments, recipients and sender labels. The separators between those labels appear
 * only when neighbouring labels are visible. Announcements of type 2 or 3 also get a parent block.
 * Taps are forwarded to the AnnouncementActionListener, which must be set before the user can tap.
 * setShowFooter does not refresh the list, so callers must notify it themselves.
 */
package core.schoox.announcements;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import announcements.Announcement;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class AnnouncementsAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty so getItemCount works before setItems; setItems swaps in the caller's list, and
     * a null list would fail in getItemCount.
     */
    private List items = new ArrayList();

    private AnnouncementActionListener listener;
    private boolean showFooter;

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(AnnouncementActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Example: 5 announcements with the footer on gives 6 rows, and position 5 is the footer.
        return items.size() + (showFooter ? 1 : 0);
    }

    public boolean isShowingFooter() {
        return showFooter;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is type 1 while the footer is shown; all other positions, and
        // every position without the footer, are announcement rows.
        return showFooter && position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0 ? LayoutIds2.announcementRow : LayoutIds2.footerItem, null);
        if (viewType == 0) {
            return new AnnouncementViewHolder(view);
        }
        return new FooterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders get no binding.
        if (holder instanceof AnnouncementViewHolder) {
            final Announcement item = (Announcement) items.get(position);
            final AnnouncementViewHolder vHolder = (AnnouncementViewHolder) holder;

            Context context = vHolder.itemView.getContext();
            AppUtils.setHtmlText(vHolder.nameView, item.getMessage());
            // getDate() is in seconds; multiplying by the long 1000L gives milliseconds without
            // int overflow (1,700,000,000 × 1000 does not fit in an int).
            vHolder.dateView.setText(DateTimeUtils.formatDefaultDate(new Date(item.getDate() * 1000L)));

            // INVISIBLE keeps the layout's space when neither delete flag is set; a tap calls
            // onReplyClick, which throws if no listener was set.
            vHolder.containerLayout.setVisibility(item.canDelete() || item.isDeleteAll() ? View.VISIBLE : View.INVISIBLE);
            vHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onReplyClick(item);
                }
            });

            // Every visibility is set in both branches because recycled holders keep the previous
            // row's state.
            vHolder.priorityLabel.setText(AppUtils.translate("High Priority"));
            if (item.isPriority()) {
                vHolder.priorityLabel.setVisibility(View.VISIBLE);
                vHolder.priorityBadge.setVisibility(View.VISIBLE);
                vHolder.priorityFlagOne.setVisibility(View.VISIBLE);
            } else {
                vHolder.priorityLabel.setVisibility(View.GONE);
                vHolder.priorityBadge.setVisibility(View.GONE);
                vHolder.priorityFlagOne.setVisibility(View.GONE);
            }

            vHolder.attachmentsLabel.setText(AppUtils.translate("Attachments"));
            vHolder.attachmentsLabel.setVisibility(item.canAttachments() ? View.VISIBLE : View.GONE);

            vHolder.recipientsLabel.setText(AppUtils.translate("Recipients"));
            vHolder.recipientsLabel.setVisibility(item.canRecipients() ? View.VISIBLE : View.GONE);

            // Reads the attachments visibility set just above, so this line must stay after it;
            // the separator shows only when both the recipients and attachments labels are
            // visible.
            vHolder.priorityFlagTwo.setVisibility(item.canRecipients() && vHolder.attachmentsLabel.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

            vHolder.sentByLabel.setText(String.format(AppUtils.translate("Sent by %s"), item.getSenderName()));
            vHolder.sentByLabel.setVisibility(AppUtils.emptyToNull(item.getSenderName()) == null ? View.GONE : View.VISIBLE);
            // Shown when a sender name exists and at least one of attachments or recipients is
            // visible. Example: sender present, attachments hidden, recipients visible gives
            // visible.
            vHolder.priorityFlagThree.setVisibility(AppUtils.emptyToNull(item.getSenderName()) != null && (vHolder.attachmentsLabel.getVisibility() == View.VISIBLE || vHolder.recipientsLabel.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);

            vHolder.readMoreButton.setText(AppUtils.translate("Read more"));
            vHolder.readMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onReadMoreClick(item);
                }
            });

            // Only types 2 and 3 get the parent block; it is hidden for any other type, and also
            // for types 2 and 3 when the parent name is empty.
            if (item.getType() == 2 || item.getType() == 3) {
                vHolder.actionContainer.setVisibility(AppUtils.emptyToNull(item.getParentName()) == null ? View.GONE : View.VISIBLE);
                vHolder.actionTypeLabel.setText(getCategoryLabel(item.getType()));
                vHolder.messageView.setText(AppUtils.emptyToNull(item.getParentName()) == null ? "" : item.getParentName());
                vHolder.actionContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Type 2 taps go to onEditClick and type 3 taps to onDeleteClick, judged
                        // from the item captured at bind time.
                        if (item.getType() == 2) {
                            listener.onEditClick(item);
                        } else if (item.getType() == 3) {
                            listener.onDeleteClick(item);
                        }
                    }
                });
            } else {
                vHolder.actionContainer.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Maps types 1, 2 and 3 to translated prefixes; any other value gives an empty string.
     */
    private String getCategoryLabel(int type) {
        if (type == 1) {
            return AppUtils.translate("For the academy:");
        } else if (type == 2) {
            return AppUtils.translate("For the course:");
        } else if (type == 3) {
            return AppUtils.translate("For the learning path:");
        }

        return "";
    }

    public interface AnnouncementActionListener {
        void onEditClick(Announcement announcement);

        void onDeleteClick(Announcement announcement);

        void onReadMoreClick(Announcement announcement);

        void onReplyClick(Announcement announcement);
    }

    /**
     * Looks up every view once per holder; the "Remove" text is set here because it is the same
     * for every row.
     */
    class AnnouncementViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout containerLayout;
        private TextView removeButton;
        private TextView nameView;
        private TextView dateView;
        private TextView priorityLabel;
        private RelativeLayout priorityBadge;
        private TextView priorityFlagOne;
        private TextView attachmentsLabel;

        private TextView priorityFlagTwo;
        private TextView recipientsLabel;

        private TextView priorityFlagThree;
        private TextView sentByLabel;

        private TextView readMoreButton;

        private RelativeLayout actionContainer;
        private TextView actionTypeLabel;
        private TextView messageView;

        public AnnouncementViewHolder(View view) {
            super(view);

            containerLayout = view.findViewById(ViewIds.removeLayout);
            removeButton = view.findViewById(ViewIds.removeText);
            removeButton.setText(AppUtils.translate("Remove"));
            nameView = view.findViewById(ViewIds.messageText);
            dateView = view.findViewById(ViewIds.dateText);
            priorityLabel = view.findViewById(ViewIds.highPriorityText);
            priorityBadge = view.findViewById(ViewIds.highPriorityLayout);

            priorityFlagOne = view.findViewById(ViewIds.highPrioritySeparator);
            priorityFlagTwo = view.findViewById(ViewIds.recipientsSeparator);
            priorityFlagThree = view.findViewById(ViewIds.senderSeparator);

            attachmentsLabel = view.findViewById(ViewIds.attachmentsText);
            recipientsLabel = view.findViewById(ViewIds.recipientsText);
            sentByLabel = view.findViewById(ViewIds.sentByText);
            readMoreButton = view.findViewById(ViewIds.readMoreText);

            actionContainer = view.findViewById(ViewIds.parentLayout);
            actionTypeLabel = view.findViewById(ViewIds.parentTypeText);
            messageView = view.findViewById(ViewIds.parentNameText);
        }

    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Only stores the flag, so getItemCount changes without a notify; callers must refresh the
     * list after calling it.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }
}

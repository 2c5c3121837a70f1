/*
 * Binds discussion topics to a RecyclerView, with an optional loading footer as the last row. Rows
 * of view type 0 use CommentViewHolder and show a topic's counts, dates, an optional section
 * header and moderation controls. Type 1 is the footer and needs no data. Each row's position is
 * stored as a view tag, so click listeners can pass it to ModerationListener, which decides what
 * to do with the item. showFooter and headerPosition change only through their setters, and the
 * caller must notify the adapter afterwards for the list to redraw.
 */
package app.discussion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

/**
 * Adapter for the Discussion Board's topic list
 */
public class DiscussionAdapter extends RecyclerView.Adapter {

    /**
     * Replaced by the constructor with the caller's list, which is cast to ArrayList and must be
     * one. Later changes the caller makes to that list are seen here.
     */
    private ArrayList<Topic> items = new ArrayList<>();
    /**
     * When true, one extra row is appended after the topics for the loading footer.
     */
    private boolean showFooter;
    private Context context;
    private ModerationListener listener;
    /**
     * Index of the first topic whose sourceId is 0, where the General Discussions header is drawn.
     * It stays 0 when no such topic exists or headers are off.
     */
    private int headerPosition;
    private boolean showHeaders;
    /**
     * When true, pending topics get approve and reject controls. When false, those controls are
     * always hidden.
     */
    private boolean canModerate;

    /**
     * View Holder class for the normal items in the list
     */
    protected class CommentViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleView, postsLabel, viewsLabel, postsCount, viewsCount, dateStartView, dateLastInsertView, votesLabel, votesCount, headerLabel, deleteButton, approveButton, rejectButton;
        LinearLayout moderationLayout, lastInsertLayout, pendingLayout, approvedLayout;
        RelativeLayout actionsLayout;

        /**
         * Looks up each child view once per holder so binding does not search the tree again. The
         * item layout must contain every id used here, since typefaces are set on them straight
         * away.
         */
        public CommentViewHolder(View view) {
            super(view);
            this.rootView = view;

            headerLabel = view.findViewById(ViewIds.header);
            titleView = view.findViewById(ViewIds.title);
            postsLabel = view.findViewById(ViewIds.posts_label);
            postsCount = view.findViewById(ViewIds.posts_count);
            viewsLabel = view.findViewById(ViewIds.views_label);
            viewsCount = view.findViewById(ViewIds.views_count);
            dateStartView = view.findViewById(ViewIds.date_start);
            dateLastInsertView = view.findViewById(ViewIds.date_last_insert);
            votesLabel = view.findViewById(ViewIds.votes_label);
            votesCount = view.findViewById(ViewIds.votes_count);
            moderationLayout = view.findViewById(ViewIds.moderation_layout);
            lastInsertLayout = view.findViewById(ViewIds.last_insert_layout);
            pendingLayout = view.findViewById(ViewIds.pending_layout);
            approvedLayout = view.findViewById(ViewIds.approved_layout);

            titleView.setTypeface(AppUtils.defaultTypeface);
            postsLabel.setTypeface(AppUtils.defaultTypeface);
            postsCount.setTypeface(AppUtils.defaultTypeface);
            viewsLabel.setTypeface(AppUtils.defaultTypeface);
            viewsCount.setTypeface(AppUtils.defaultTypeface);
            dateStartView.setTypeface(AppUtils.defaultTypeface);
            dateLastInsertView.setTypeface(AppUtils.defaultTypeface);
            votesCount.setTypeface(AppUtils.defaultTypeface);
            votesLabel.setTypeface(AppUtils.defaultTypeface);

            deleteButton = view.findViewById(ViewIds.delete_button);
            approveButton = view.findViewById(ViewIds.approve_button);
            rejectButton = view.findViewById(ViewIds.reject_button);

            actionsLayout = view.findViewById(ViewIds.actions_layout);
        }
    }

    /**
     * View Holder class for the footer item in the list
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Example: topics with sourceIds 5, 7, 0, 0 give headerPosition 2. Headers then appear at row
     * 0 (Lecture Discussions) and row 2 (General Discussions).
     */
    public DiscussionAdapter(Context context, List topics, ModerationListener listener, boolean showHeaders, boolean canModerate) {
        this.items = (ArrayList) topics;
        this.context = context;
        this.listener = listener;
        this.headerPosition = 0;
        this.showHeaders = showHeaders;
        this.canModerate = canModerate;

        if (this.showHeaders) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getSourceId() == 0) {
                    headerPosition = i;
                    break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: 10 topics with the footer on give 11 rows.
        return items.size() + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row is the footer, and only while showFooter is true. With 10 topics and
        // the footer on, position 10 is type 1 and positions 0 to 9 are type 0.
        return (showFooter && position == getItemCount() - 1) ? 1 : 0;
    }

    public boolean getShowFooter() {
        return this.showFooter;
    }

    /**
     * Does not notify the adapter; call a notify method afterwards so the footer row appears or
     * disappears.
     */
    public void setShowFooter(boolean show) {
        this.showFooter = show;
    }

    /**
     * Overrides the index found by the constructor, for example after the list has been reloaded.
     */
    public void setHeaderPosition(int position) {
        this.headerPosition = position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Footer holders carry no data, so only topic rows are bound.
        if (holder instanceof CommentViewHolder) {
            final CommentViewHolder vh = (CommentViewHolder) holder;
            Topic topic = items.get(position);

            // The position is reset as a tag on every bind because holders are recycled. The
            // shared itemClickListener reads it to know which row was tapped.
            vh.rootView.setTag(position);
            vh.rootView.setOnClickListener(itemClickListener);
            vh.dateStartView.setText(topic.getDateStart());

            // An empty last-insert date hides its whole layout. The value must not be null; for
            // parsed topics optString gives an empty string when the key is missing.
            if (!topic.getDateLastInsert().isEmpty()) {
                vh.lastInsertLayout.setVisibility(View.VISIBLE);
                vh.dateLastInsertView.setText(topic.getDateLastInsert());
            } else {
                vh.lastInsertLayout.setVisibility(View.GONE);
            }

            vh.postsLabel.setText(AppUtils.localize("Posts"));
            vh.viewsLabel.setText(AppUtils.localize("Views"));
            vh.votesLabel.setText(AppUtils.localize("Votes"));
            AppUtils.setText(vh.titleView, topic.getDiscussionTitle());
            vh.postsCount.setText(Integer.toString(topic.getPosts()));
            vh.viewsCount.setText(Integer.toString(topic.getViews()));
            vh.votesCount.setText(Integer.toString(topic.getVotes()));
            vh.deleteButton.setText(AppUtils.localize("Delete"));

            // isDeleted, read from the server's delete key, decides whether the delete button is
            // shown and wired to deleteClickListener.
            if (topic.isDeleted()) {
                vh.deleteButton.setVisibility(View.VISIBLE);
                vh.deleteButton.setTag(position);
                vh.deleteButton.setOnClickListener(deleteClickListener);
            } else {
                vh.deleteButton.setVisibility(View.GONE);
            }

            // The header shows at row 0 and at headerPosition. A positive sourceId gives Lecture
            // Discussions, otherwise General Discussions. When headerPosition is 0, both tests hit
            // the same row.
            if (!showHeaders) {
                vh.headerLabel.setVisibility(View.GONE);
            } else if (position == 0 || position == headerPosition) {
                vh.headerLabel.setVisibility(View.VISIBLE);

                if (topic.getSourceId() > 0)
                    vh.headerLabel.setText(AppUtils.localize("Lecture Discussions"));
                else
                    vh.headerLabel.setText(AppUtils.localize("General Discussions"));

            } else {
                vh.headerLabel.setVisibility(View.GONE);
            }

            vh.approveButton.setText(AppUtils.localize("Approve"));
            vh.approveButton.setTag(position);
            // A new listener is created on each bind. It reads the tag set just above to get the
            // row index passed to onApprove.
            vh.approveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int tag = (int) view.getTag();
                    listener.onApprove(tag);
                }
            });

            vh.rejectButton.setText(AppUtils.localize("Reject and Delete"));
            vh.rejectButton.setTag(position);
            vh.rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int tag = (int) view.getTag();
                    listener.onReject(tag);
                }
            });

            // There are three cases. A moderator viewing an approved topic sees the approved and
            // pending layouts and no approve or reject buttons. A moderator viewing an unapproved
            // topic gets those layouts and the delete button hidden, and approve and reject shown.
            // A user who cannot moderate never sees approve or reject.
            if (canModerate) {
                if (topic.isApproved()) {
                    vh.approvedLayout.setVisibility(View.VISIBLE);
                    vh.moderationLayout.setVisibility(View.VISIBLE);
                    vh.pendingLayout.setVisibility(View.VISIBLE);
                    vh.approveButton.setVisibility(View.GONE);
                    vh.rejectButton.setVisibility(View.GONE);
                    vh.approveButton.setClickable(false);
                    vh.rejectButton.setClickable(false);

                } else {
                    // This branch hides moderationLayout and pendingLayout, and the approved
                    // branch shows them again, so a recycled holder does not keep them hidden.
                    vh.moderationLayout.setVisibility(View.GONE);
                    vh.pendingLayout.setVisibility(View.GONE);
                    // A pending topic shows no delete button to a moderator, even when isDeleted
                    // made it visible above.
                    vh.deleteButton.setVisibility(View.GONE);
                    vh.approveButton.setVisibility(View.VISIBLE);
                    vh.rejectButton.setVisibility(View.VISIBLE);
                    vh.approveButton.setClickable(true);
                    vh.rejectButton.setClickable(true);
                }
            } else {
                vh.approveButton.setVisibility(View.GONE);
                vh.rejectButton.setVisibility(View.GONE);
                vh.approveButton.setClickable(false);
                vh.rejectButton.setClickable(false);
            }

            // The actions container is shown only when one of its actions can be visible: delete,
            // or approve and reject for a moderator viewing a pending topic.
            if (topic.isDeleted() || (!topic.isApproved() && canModerate)) {
                vh.actionsLayout.setVisibility(View.VISIBLE);
            } else {
                vh.actionsLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // Type 0 inflates a topic row, and any other type inflates the footer.
        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.topic_item, null);
            return new CommentViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.footer_item, null);
            return new LoadingViewHolder(v);
        }
    }

    /** Listener that returns the action selected by the user */
    public interface ModerationListener {
        /**
         * Every callback receives the adapter position that was stored in the view tag at bind
         * time.
         */
        void onItemClick(int position);
        void onApprove(int position);
        void onReject(int position);
        void onDelete(int position);
    }

    /**
     * Shared by all rows. It reads the row index from the tag and does nothing when no listener is
     * set.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (int) v.getTag();

            if (listener == null)
                return;

            listener.onDelete(tag);
        }
    };

    /**
     * Same pattern as deleteClickListener, forwarding the tapped row index to onItemClick.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (int) v.getTag();

            if (listener == null)
                return;

            listener.onItemClick(tag);
        }
    };
}

/*
 * Binds discussion replies, held as Comment objects in the list shared with the base recycler
 * adapter, to inflated reply rows and sends taps on them to a ReplyActionListener. Four flags
 * fixed at construction (readOnly, canModerate, isClosed, adminMode) combine with each Comment's
 * own state to decide which controls a row shows: the reply action, the pin icon, the vote buttons
 * and score, and in admin mode the approve/delete moderation bar. Each tappable view stores its
 * row position in its tag. The shared click listeners read that tag back, look the Comment up in
 * items and pass its comment id on, while the approve and delete handlers pass the position
 * itself.
 */
package core.schoox.discussion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.discussion.Comment;

import com.squareup.picasso.Picasso;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseRecyclerAdapter;
import core.schoox.utils.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * The base class receives the same list and load-more listener; row creation and binding come from
 * createItemViewHolder and bindItemViewHolder here.
 */
public class RepliesAdapter extends BaseRecyclerAdapter {

    private Context context;
    /**
     * This is the same list object given to the base adapter, cast to ArrayList, so the
     * constructor throws ClassCastException for any other List type; binding and the click
     * listeners index it by adapter position and expect Comment elements.
     */
    private ArrayList items;
    /**
     * When true, the reply action is hidden and row taps are cleared; on row 0 the pin icon is
     * also hidden.
     */
    private boolean readOnly;
    /**
     * The four shared click listeners return early when this is null.
     */
    private ReplyActionListener listener;
    /**
     * This is overwritten on every bind with the Comment at that position; the click listeners
     * ignore it and look up their own Comment by tag, so a later bind cannot change which item a
     * tap refers to.
     */
    private Comment currentItem;
    /**
     * When false, vote buttons, score and votes label are hidden after the vote logic runs,
     * overriding whatever it chose.
     */
    private boolean canModerate;
    /**
     * When true, this hides the reply container and the pin icon, but the row itself stays
     * clickable unless readOnly.
     */
    private boolean isClosed;
    /**
     * Switches rows to the moderation layout and makes replies that are not approved ignore reply
     * taps.
     */
    private boolean adminMode;

    /**
     * The constructor - gets data
     */
    public RepliesAdapter(RecyclerView recyclerView, List items, LoadMoreListView.OnLoadMoreListener onLoadMoreListener, boolean readOnly, ReplyActionListener listener, boolean canModerate,boolean isClosed, boolean adminMode) {
        super(recyclerView, items, onLoadMoreListener);
        context = recyclerView.getContext();
        this.items = (ArrayList) items;
        this.readOnly = readOnly;
        this.listener = listener;
        this.canModerate = canModerate;
        this.isClosed = isClosed;
        this.adminMode = adminMode;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v;
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout's params are resolved.
        v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.replyItem, parent, false);
        vh = new ReplyViewHolder(v);

        return vh;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Holders of any other type are left untouched.
        if (holder instanceof ReplyViewHolder) {
            if (this.items != null) {
                ReplyViewHolder replyHolder = (ReplyViewHolder) holder;
                currentItem = ((Comment) items.get(position));

                replyHolder.replyLabel.setText(AppUtils.translate("Reply"));
                // With a reply count of 3 the translated pattern yields "3 previous replies". The
                // translated text is used as a format string, so it must keep a specifier that
                // accepts the int count.
                if (currentItem.getReplyCount() > 0) {
                    replyHolder.previousRepliesLayout.setVisibility(View.VISIBLE);
                    replyHolder.previousCountText.setVisibility(View.VISIBLE);
                    replyHolder.previousCountText.setText(String.format(AppUtils.translate("%d previous replies"), currentItem.getReplyCount()));
                    replyHolder.previousAuthor.setText(currentItem.getReplies().getFullName());
                    Picasso.get().load(currentItem.getReplies().getPictureUrl()).placeholder(DrawableRes.avatarPlaceholder).into(replyHolder.previousAvatar);
                    AppUtils.setFormattedText(replyHolder.previousBody, currentItem.getReplies().getComment());
                } else {
                    // Both preview views are hidden explicitly because recycled holders may still
                    // show a preview from an earlier item.
                    replyHolder.previousRepliesLayout.setVisibility(View.GONE);
                    replyHolder.previousCountText.setVisibility(View.GONE);
                }
                AppUtils.setFormattedText(replyHolder.authorName, currentItem.getFullName());
                AppUtils.setFormattedText(replyHolder.bodyText, currentItem.getComment());
                Picasso.get().load(currentItem.getPictureUrl()).placeholder(DrawableRes.avatarPlaceholder).into(replyHolder.avatarImage);

                // Clearing the root click listener matters on recycled rows, which may still carry
                // replyClickListener from a non-read-only bind.
                if (readOnly) {
                    replyHolder.replyContainer.setVisibility(View.GONE);
                    replyHolder.rootView.setOnClickListener(null);
                } else {
                    replyHolder.replyContainer.setVisibility(isClosed? View.GONE: View.VISIBLE);
                    // Tags are refreshed on every bind so the shared listeners resolve the row's
                    // current position, not the one from when the holder was first bound.
                    replyHolder.replyContainer.setTag(position);
                    replyHolder.replyContainer.setOnClickListener(replyClickListener);

                    replyHolder.rootView.setTag(position);
                    replyHolder.rootView.setOnClickListener(replyClickListener);
                }

                // The pin shows only for items where isDeleted is true and the discussion is open.
                // In admin mode the item must also be approved: with isDeleted true, isClosed
                // false, adminMode true and isApproved false, the condition is false and the pin
                // is hidden.
                if (currentItem.isDeleted() && !isClosed && (currentItem.isApproved() || !adminMode)) {
                    replyHolder.pinIcon.setVisibility(View.VISIBLE);
                    replyHolder.pinIcon.setTag(position);
                    replyHolder.pinIcon.setOnClickListener(promoteClickListener);
                } else {
                    replyHolder.pinIcon.setVisibility(View.GONE);
                }
                // This runs after the pin condition, so on the first row of a read-only list it
                // hides the pin even when that condition held.
                if (position == 0 && readOnly) {
                    replyHolder.pinIcon.setVisibility(View.GONE);
                }
                // A vote value of 0 shows both arrows with click handlers unless the reply is the
                // user's own, in which case both are hidden.
                if (currentItem.getUserVote() == 0) {
                    if (currentItem.isMe()) {
                        replyHolder.upvoteButton.setVisibility(View.GONE);
                        replyHolder.downvoteButton.setVisibility(View.GONE);
                    } else {
                        replyHolder.downvoteButton.setImageResource(DrawableRes.downvoteIcon);
                        replyHolder.upvoteButton.setImageResource(DrawableRes.upvoteIcon);
                        replyHolder.upvoteButton.setVisibility(View.VISIBLE);
                        replyHolder.upvoteButton.setTag(position);
                        replyHolder.upvoteButton.setOnClickListener(upvoteClickListener);
                        replyHolder.downvoteButton.setVisibility(View.VISIBLE);
                        replyHolder.downvoteButton.setTag(position);
                        replyHolder.downvoteButton.setOnClickListener(downvoteClickListener);
                    }
                } else if (currentItem.getUserVote() == 1) {
                    replyHolder.upvoteButton.setVisibility(View.GONE);
                    replyHolder.downvoteButton.setVisibility(View.VISIBLE);
                    replyHolder.downvoteButton.setImageResource(DrawableRes.downvoteIconActive);
                    replyHolder.downvoteButton.setOnClickListener(null);
                } else if (currentItem.getUserVote() == -1) {
                    replyHolder.downvoteButton.setVisibility(View.GONE);
                    replyHolder.upvoteButton.setVisibility(View.VISIBLE);
                    replyHolder.upvoteButton.setImageResource(DrawableRes.upvoteIconActive);
                    replyHolder.upvoteButton.setOnClickListener(null);
                } else {
                    replyHolder.downvoteButton.setVisibility(View.GONE);
                    replyHolder.upvoteButton.setVisibility(View.GONE);
                }
                // With getVotes() of 5 this shows "(5)".
                replyHolder.scoreText.setText("(" + currentItem.getVotes() + ")");
                replyHolder.dateText.setText(currentItem.getDateAdded());

                if (!canModerate) {
                    replyHolder.upvoteButton.setVisibility(View.GONE);
                    replyHolder.downvoteButton.setVisibility(View.GONE);
                    replyHolder.scoreText.setVisibility(View.GONE);
                    replyHolder.votesLabel.setVisibility(View.GONE);
                }

                // A new click listener is created on every bind. Like delete below, it passes the
                // row position read from the tag rather than a comment id.
                replyHolder.getApproveText().setText(AppUtils.translate("Approve"));
                replyHolder.getApproveLayout().setTag(position);
                replyHolder.getApproveLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        listener.onApprove(position);
                    }
                });

                replyHolder.getDeleteText().setText(AppUtils.translate("Delete"));
                replyHolder.getDeleteLayout().setTag(position);
                replyHolder.getDeleteLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        listener.onDelete(position);
                    }
                });

                // In admin mode, replies awaiting approval show the moderation controls instead of the reply actions
                if (adminMode) {
                    // Approved replies get the approved header color and body color, hide the
                    // status view and moderation footer, and show the extra actions layout.
                    if (currentItem.isApproved()) {
                        replyHolder.getHeaderBar().setBackgroundColor(Application_Schoox.getInstance().getResources().getColor(ColorRes.headerApproved));
                        replyHolder.getStatusView().setVisibility(View.GONE);
                        replyHolder.getFooterLayout().setVisibility(View.GONE);
                        replyHolder.getExtraLayout().setVisibility(View.VISIBLE);
                        replyHolder.bodyText.setTextColor(Application_Schoox.getInstance().getResources().getColor(ColorRes.bodyTextApproved));
                    } else {
                        // Because this branch runs last, it overrides earlier steps for pending
                        // replies: the pin, the reply container and the previous-replies preview
                        // are hidden regardless of what was set above.
                        replyHolder.pinIcon.setVisibility(View.GONE);
                        replyHolder.getHeaderBar().setBackgroundColor(Application_Schoox.getInstance().getResources().getColor(ColorRes.pendingModeration));
                        replyHolder.getStatusView().setVisibility(View.VISIBLE);
                        replyHolder.getFooterLayout().setVisibility(View.VISIBLE);
                        replyHolder.replyContainer.setVisibility(View.GONE);
                        replyHolder.getExtraLayout().setVisibility(View.GONE);
                        replyHolder.bodyText.setTextColor(Application_Schoox.getInstance().getResources().getColor(ColorRes.pendingModeration));
                        replyHolder.previousCountText.setVisibility(View.GONE);
                        replyHolder.previousRepliesLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * This listener is shared by the row root and the reply container. In admin mode it ignores
     * replies that are not approved and forwards only approved ones.
     */
    private View.OnClickListener replyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            Comment currentItem = ((Comment) items.get(position));
            if (listener == null) {
                return;
            }
            if (!adminMode) {
                listener.onReply(currentItem.getCommentId());
            } else {
                if (!currentItem.isApproved()) {
                    return;
                } else {
                    listener.onReply(currentItem.getCommentId());
                }
            }
        }
    };

    /**
     * Attached only to the pin icon, and only when the pin condition in binding holds.
     */
    private View.OnClickListener promoteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            Comment currentItem = ((Comment) items.get(position));
            if (listener == null) {
                return;
            }
            listener.onPromote(currentItem.getCommentId());
        }
    };

    /**
     * Attached only while the user's vote is 0 and the reply is not their own; it forwards the
     * comment id, not the position.
     */
    private View.OnClickListener downvoteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            Comment currentItem = ((Comment) items.get(position));
            if (listener == null) {
                return;
            }
            listener.onDownvote(currentItem.getCommentId());
        }
    };

    /**
     * Same conditions as the downvote listener, forwarding the comment id to onUpvote.
     */
    private View.OnClickListener upvoteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            Comment currentItem = ((Comment) items.get(position));
            if (listener == null) {
                return;
            }
            listener.onUpvote(currentItem.getCommentId());
        }
    };

    /**
     * Looks up every row view once when the holder is created and applies the default typeface to
     * the text views here, so binding only sets content and visibility.
     */
    public class ReplyViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        protected ImageView avatarImage;
        protected TextView authorName;
        protected TextView bodyText;
        protected ImageView pinIcon;
        protected TextView replyLabel;
        protected LinearLayout replyContainer;
        protected TextView dateText;
        protected ImageView upvoteButton;
        protected ImageView downvoteButton;
        protected TextView votesLabel;
        protected TextView scoreText;
        protected TextView previousCountText;
        protected RelativeLayout previousRepliesLayout;
        protected ImageView previousAvatar;
        protected TextView previousAuthor;
        protected TextView previousBody;

        private View headerBar;
        private TextView approveText;
        private TextView deleteText;
        private RelativeLayout approveLayout;
        private RelativeLayout deleteLayout;
        private LinearLayout footerLayout;
        private LinearLayout extraLayout;
        private View statusView;

        public ReplyViewHolder(View v) {
            super(v);
            rootView = v;
            avatarImage = v.findViewById(ViewIds.replyAvatar);
            authorName = v.findViewById(ViewIds.replyAuthor);
            authorName.setTypeface(AppUtils.defaultTypeface);
            bodyText = v.findViewById(ViewIds.replyBody);
            bodyText.setTypeface(AppUtils.defaultTypeface);
            pinIcon = v.findViewById(ViewIds.replyPin);
            replyLabel = v.findViewById(ViewIds.replyLabel);
            replyLabel.setTypeface(AppUtils.defaultTypeface);
            replyContainer = v.findViewById(ViewIds.replyContainer);
            dateText = v.findViewById(ViewIds.replyDate);
            dateText.setTypeface(AppUtils.defaultTypeface);
            upvoteButton = v.findViewById(ViewIds.replyUpvote);
            downvoteButton = v.findViewById(ViewIds.replyDownvote);
            votesLabel = v.findViewById(ViewIds.replyVotesLabel);
            votesLabel.setTypeface(AppUtils.defaultTypeface);
            scoreText = v.findViewById(ViewIds.replyScore);
            scoreText.setTypeface(AppUtils.defaultTypeface);
            previousCountText = v.findViewById(ViewIds.previousRepliesCount);
            previousCountText.setTypeface(AppUtils.defaultTypeface);
            previousRepliesLayout = v.findViewById(ViewIds.previousRepliesLayout);
            previousAvatar = v.findViewById(ViewIds.previousReplyAvatar);
            previousAuthor = v.findViewById(ViewIds.previousReplyAuthor);
            previousAuthor.setTypeface(AppUtils.defaultTypeface);
            previousBody = v.findViewById(ViewIds.previousReplyBody);
            previousBody.setTypeface(AppUtils.defaultTypeface);

            // itemView is the same view as v after the super call; these moderation views are
            // reached through private getters.
            headerBar = itemView.findViewById(ViewIds.moderationHeader);
            approveText = itemView.findViewById(ViewIds.approveText);
            deleteText = itemView.findViewById(ViewIds.deleteText);
            approveLayout = itemView.findViewById(ViewIds.approveLayout);
            deleteLayout = itemView.findViewById(ViewIds.deleteLayout);
            footerLayout = itemView.findViewById(ViewIds.moderationFooter);
            extraLayout = itemView.findViewById(ViewIds.replyActions);
            statusView = itemView.findViewById(ViewIds.moderationStatus);
        }

        /**
         * These getters are private but usable from the enclosing adapter, because Java grants a
         * nested class's private members to its outer class.
         */
        private RelativeLayout getApproveLayout() {
            return approveLayout;
        }

        private LinearLayout getFooterLayout() {
            return footerLayout;
        }

        private RelativeLayout getDeleteLayout() {
            return deleteLayout;
        }

        private View getHeaderBar() {
            return headerBar;
        }

        private View getStatusView() {
            return statusView;
        }

        private TextView getApproveText() {
            return approveText;
        }

        private TextView getDeleteText() {
            return deleteText;
        }

        private LinearLayout getExtraLayout() {
            return extraLayout;
        }
    }

    /**
     * Reply, upvote, downvote and promote receive a comment id, while approve and delete receive
     * the adapter position read from the view tag.
     */
    protected interface ReplyActionListener {
        void onDelete(int id);

        void onApprove(int id);

        void onReply(int id);

        void onUpvote(int id);

        void onDownvote(int id);

        void onPromote(int id);
    }
}

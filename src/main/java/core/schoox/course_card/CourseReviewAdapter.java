/*
 * Binds a list of Review objects into RecyclerView rows, with an optional loading footer row after
 * the last review. The constructor keeps the caller's list by reference, so addReviews appends
 * into the caller's own list, while setReviews swaps in a new list and refreshes every row. Each
 * review row sets its text, avatar, rating bar and the visibility of its controls from the
 * Review's flags, and sends taps on those controls to the ReviewActionListener given to the
 * constructor. The footer is a separate view type that carries no data and is never bound.
 */
package core.schoox.course_card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.RoundedImageView12;
import app.discussion2.Review;

import java.util.ArrayList;

public class CourseReviewAdapter extends RecyclerView.Adapter {

    private ArrayList reviews;
    private Context context;
    private CourseReviewAdapter self;
    /**
     * Each click handler calls this without a null check, so it must be non-null before any row is
     * tapped.
     */
    private ReviewActionListener listener;

    /**
     * When true, getItemCount adds one row for the footer; it is false until setShowFooter changes
     * it.
     */
    private boolean showFooter;

    public CourseReviewAdapter(Context context, ArrayList reviews, ReviewActionListener reviewActionListener) {
        this.context = context;
        this.reviews = reviews;
        this.self = this;
        listener = reviewActionListener;
    }

    @Override
    public int getItemCount() {
        int showFooterAdd = showFooter ? 1 : 0;
        return reviews.size() + showFooterAdd;
    }

    // The last position is the footer while it is shown
    @Override
    public int getItemViewType(int position) {
        // Type 1 is the footer and 0 a review, matching the layouts chosen in onCreateViewHolder;
        // with 5 reviews and the footer on, the count is 6 and only position 5 gets type 1.
        return showFooter && position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // Footer holders are skipped, because the footer's position is one past the last index
        // of reviews.
        if (viewHolder instanceof ReviewViewHolder) {
            final ReviewViewHolder holder = (ReviewViewHolder) viewHolder;
            // The review is held in a final local so each click handler set below acts on the
            // review bound here, not on whatever the position holds later.
            final Review review = (Review) reviews.get(position);

            holder.authorName.setText(((Review) reviews.get(position)).getUserName());
            holder.authorName.setTypeface(AppUtils.defaultTypeface);

            holder.date.setText(review.getWhen());
            holder.date.setTypeface(AppUtils.defaultTypeface);

            // The default avatar shows as a placeholder until the image has loaded.
            Picasso.get().load(review.getImage()).placeholder(app.resources2.DrawableRes.defaultAvatar).into(holder.photo);

            holder.yourReviewLabel.setText(AppUtils.translate("Your review"));
            // Rating scaled by 20 for the progress bar
            int c = review.getRating() * 20;

            // The user's own review shows the translated label in place of the rating layout. For
            // other users the rating layout stays but is made INVISIBLE, still taking its space,
            // when the scaled rating is 0. For example, a rating of 3 gives c = 60 and a visible
            // layout, while a rating of 0 gives c = 0 and an invisible one.
            if (review.getUserId() == Application_Schoox.getInstance().getUserId()) {
                holder.yourReviewLabel.setVisibility(View.VISIBLE);
                holder.yourReviewLayout.setVisibility(View.GONE);
            } else {
                if(c == 0){
                    holder.yourReviewLayout.setVisibility(View.INVISIBLE);
                }else{
                    holder.yourReviewLayout.setVisibility(View.VISIBLE);
                }
                holder.yourReviewLabel.setVisibility(View.GONE);
            }

            // Set on every bind, so a recycled holder never keeps the previous row's rating.
            holder.ratingBar.setProgress(c);
            AppUtils.setFormattedText(holder.content, review.getText());

            // Each visibility here and below is set both ways because holders are recycled; a GONE
            // left over from one row would otherwise carry over to the next.
            holder.starIcon.setVisibility(review.isCanDelete() ? View.VISIBLE : View.GONE);
            holder.starIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onReportReview(review);
                }
            });

            holder.replyLabel.setText(AppUtils.translate("Reply"));

            holder.replyBlock.setVisibility(review.isCanReply() ? View.VISIBLE : View.GONE);
            holder.replyBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onReplyToReview(review);
                }
            });

            // With a reply, the reply section is filled from review.getReply(), and the reply's
            // text goes into the replyDate view. Without one, both reply containers and replyDate
            // are set GONE; the reply views then keep stale content from an earlier bind, but
            // hidden.
            if (review.hasReply()) {
                holder.container.setVisibility(View.VISIBLE);
                holder.replyContainer.setVisibility(View.VISIBLE);

                holder.replyDate.setVisibility(View.VISIBLE);
                Picasso.get().load(review.getReply().getImage())
                        .placeholder(app.resources2.DrawableRes.defaultAvatar)
                        .into(holder.replierPhoto);
                holder.replierName.setText(review.getReply().getUserName());
                AppUtils.setFormattedText(holder.replyDate, review.getReply().getText());

                // The reply's edit and delete buttons follow the review's isCanEditReply and
                // isCanDeleteReply flags.
                holder.editButton.setVisibility(review.isCanEditReply() ? View.VISIBLE : View.GONE);

                holder.deleteButton.setVisibility(review.isCanDeleteReply() ? View.VISIBLE : View.GONE);

                holder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onLikeReview(review);
                    }
                });

                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDeleteReview(review);
                    }
                });

            } else {
                holder.container.setVisibility(View.GONE);
                holder.replyContainer.setVisibility(View.GONE);
                holder.replyDate.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        // View type 0 inflates the review layout and any other type the footer layout, with no
        // parent passed to inflate.
        View reviewView = LayoutInflater.from(context)
                .inflate(viewType == 0 ? app.resources2.LayoutIds2.itemCourseReview : app.resources2.LayoutIds2.itemLoadingFooter, null);

        // The holder class follows the same type test, which lets onBindViewHolder tell the footer
        // apart with instanceof.
        return viewType == 0 ? new ReviewViewHolder(reviewView) : new FooterViewHolder(reviewView);
    }


    /**
     * Returns the list itself, so changes made through it bypass the adapter's notify calls.
     */
    public ArrayList getReviews() {
        return reviews;
    }

    /**
     * Replaces the reference and refreshes every row; later addReviews calls append to this new
     * list.
     */
    public void setReviews(final ArrayList reviews) {
        this.reviews = reviews;
        this.notifyDataSetChanged();
    }

    /**
     * Only stores the flag and sends no notify call. getItemCount and getItemViewType read it on
     * their next call, so the caller must refresh the list for the footer to appear or vanish.
     */
    public void setShowFooter(final boolean showFooter) {
        this.showFooter = showFooter;
    }

    /**
     * The rows are appended to the shared list. The notify call covers the appended rows, from the
     * old end of the reviews.
     */
    public void addReviews(final ArrayList list) {
        // With the footer shown, the inserted range starts at the footer's old position, so the
        // footer moves down to after the new rows. An empty list notifies a range of zero items.
        int start = reviews.size();
        reviews.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * Callbacks for the row controls; each gets the Review that was bound to the tapped row.
     */
    public interface ReviewActionListener {
        void onLikeReview(Review review);

        void onDeleteReview(Review review);

        void onReportReview(Review review);

        void onReplyToReview(Review review);
    }

    /**
     * Looks up every view of a review row once, when the holder is created, so binding only sets
     * values.
     */
    class ReviewViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private RoundedImageView12 photo;
        private TextView authorName;
        private TextView date;
        private TextView content;
        private View container;

        private ProgressBar ratingBar;
        private RoundedImageView12 replierPhoto;
        private TextView replierName;
        private TextView replyDate;
        private ImageView editButton;
        private ImageView deleteButton;
        private ImageView starIcon;

        private LinearLayout replyBlock;
        private TextView replyLabel;
        private RelativeLayout yourReviewLayout;
        private TextView yourReviewLabel;
        private LinearLayout replyContainer;

        public ReviewViewHolder(View view) {
            super(view);
            rootView = view;

            photo = view.findViewById(app.resources2.ViewIds.reviewPhoto);

            authorName = view.findViewById(app.resources2.ViewIds.reviewAuthorName);
            date = view.findViewById(app.resources2.ViewIds.reviewDate);
            content = view.findViewById(app.resources2.ViewIds.reviewText);
            ratingBar = view.findViewById(app.resources2.ViewIds.reviewRating);

            container = view.findViewById(app.resources2.ViewIds.reviewReplySection);

            replyContainer = view.findViewById(app.resources2.ViewIds.replyContainer);
            replierPhoto = view.findViewById(app.resources2.ViewIds.replyPhoto);
            replierName = view.findViewById(app.resources2.ViewIds.replyAuthorName);
            editButton = view.findViewById(app.resources2.ViewIds.replyEditButton);
            deleteButton = view.findViewById(app.resources2.ViewIds.replyDeleteButton);
            starIcon = view.findViewById(app.resources2.ViewIds.reviewStarIcon);
            // The layout's replyText view is held in the field named replyDate, which
            // onBindViewHolder fills with the reply's text.
            replyDate = view.findViewById(app.resources2.ViewIds.replyText);
            replyBlock = view.findViewById(app.resources2.ViewIds.replyButton);
            replyLabel = view.findViewById(app.resources2.ViewIds.replyLabel);

            yourReviewLayout = view.findViewById(app.resources2.ViewIds.ratingLayout);
            yourReviewLabel = view.findViewById(app.resources2.ViewIds.yourReviewLabel);
        }
    }

    /**
     * Holds the loading footer layout; it has no views to bind.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View view) {
            super(view);
        }
    }
}

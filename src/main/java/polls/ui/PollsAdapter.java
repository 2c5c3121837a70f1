/*
 * Binds a list of Assessment polls to RecyclerView rows, building on BaseRecyclerAdapter, which
 * receives the same list and the load-more listener. Each row shows a thumbnail, title, question
 * count with a singular or plural label, and a status line whose text, colour and icon depend on
 * isCompleted. The row view stores its adapter position as a tag, and the click handler uses that
 * tag to pass the matching Assessment to PollClickListener.
 */
package polls.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.BaseRecyclerAdapter;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.AppUtils;

import java.util.List;

import app.discussion2.Assessment;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class PollsAdapter extends BaseRecyclerAdapter {

    /**
     * Holds the same List reference that PollsFragment appends to, so new pages show up after
     * notifyDataSetChanged without being copied in.
     */
    private List polls;
    private PollClickListener listener;
    private Context context;

    /**
     * activityList is passed to the base adapter and also kept as polls, so both operate on one
     * list instance.
     */
    public PollsAdapter(RecyclerView recyclerView, List activityList, Context context, LoadMoreListView.OnLoadMoreListener onLoadMoreListener, PollClickListener listener) {
        super(recyclerView, activityList, onLoadMoreListener);
        this.listener = listener;
        this.context = context;
        this.polls = activityList;
    }

    /**
     * Implemented by PollsFragment, which decides whether a clicked poll can be opened.
     */
    interface PollClickListener {
        void onPollClicked(Assessment poll);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        PollViewHolder pollViewHolder = (PollViewHolder) holder;

        // The same drawable serves as both the placeholder and the error image, so a failed load
        // looks the same as a pending one.
        Picasso.get().load(((Assessment) polls.get(position)).getImage()).fit().centerCrop().placeholder(DrawableRes.poll_placeholder).error(DrawableRes.poll_placeholder).into(pollViewHolder.thumbnailView);

        // The tag is reset on every bind, so a recycled row view always clicks through to the poll
        // currently shown in it.
        pollViewHolder.itemView.setTag(position);
        StringBuilder builder = new StringBuilder("");
        // A count above 1 selects the plural label. For example, 3 gives "Questions •", while 1 or
        // 0 gives "Question •".
        if (((Assessment) polls.get(position)).getQuestionCount() > 1) {
            builder.append(AppUtils.getLocalizedString("Questions"));
        } else {
            builder.append(AppUtils.getLocalizedString("Question"));
        }
        builder.append(" \u2022 ");
        // Overwrites the plural label that the view holder constructor set as an initial value.
        pollViewHolder.questionsLabelView.setText(builder.toString());
        pollViewHolder.titleView.setText(((Assessment) polls.get(position)).getTitle());
        pollViewHolder.questionCountView.setText(String.valueOf(((Assessment) polls.get(position)).getQuestionCount()));
        pollViewHolder.statusView.setText(((Assessment) polls.get(position)).isCompleted() ? AppUtils.getLocalizedString("Completed") : AppUtils.getLocalizedString("Pending"));
        // The completed or pending colour is chosen by the same isCompleted check as the text
        // above it.
        pollViewHolder.statusView.setTextColor(context.getResources().getColor(((Assessment) polls.get(position)).isCompleted() ? ColorRes.status_completed : ColorRes.status_pending));
        // A completed poll whose stats are viewable gets extra text appended, for example
        // "Completed" becomes "Completed • View Results". Pending polls never get this suffix.
        if (((Assessment) polls.get(position)).isCompleted() && ((Assessment) polls.get(position)).canViewStats()) {
            StringBuilder statusBuilder = new StringBuilder(pollViewHolder.statusView.getText()).append(" \u2022 ").append(AppUtils.getLocalizedString("View Results"));
            pollViewHolder.statusView.setText(statusBuilder.toString());
        }
        pollViewHolder.statusIconView.setImageResource(((Assessment) polls.get(position)).isCompleted() ? DrawableRes.ic_poll_completed : DrawableRes.ic_poll_pending);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(LayoutIds2.poll_list_item, parent, false);

        return new PollViewHolder(view);
    }

    /**
     * Caches the row's child views once at creation and acts as the row's click listener.
     */
    private class PollViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView questionCountView;
        private TextView questionsLabelView;
        private ImageView statusIconView;
        private RoundedImageView thumbnailView;
        private TextView statusView;
        private TextView titleView;

        PollViewHolder(View view) {
            super(view);
            titleView = view.findViewById(ViewIds.poll_title);
            questionCountView = view.findViewById(ViewIds.poll_question_count);
            questionsLabelView = view.findViewById(ViewIds.poll_questions_label);
            // This is only a placeholder: bindItemViewHolder replaces it with the singular or
            // plural label.
            questionsLabelView.setText(AppUtils.getLocalizedString("Questions"));
            questionsLabelView.append(" \u2022");
            statusView = view.findViewById(ViewIds.poll_status);
            statusIconView = view.findViewById(ViewIds.poll_status_icon);
            thumbnailView = view.findViewById(ViewIds.poll_thumbnail);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag holds the position boxed as an Integer by setTag, so the cast unboxes it to
            // index into polls.
            listener.onPollClicked((Assessment) polls.get((int) v.getTag()));
        }
    }
}

/*
 * Renders poll question summaries as rows in a paged RecyclerView, with a click callback that
 * hands back the tapped PollSummary. Rows show a singular or plural label, the question count, and
 * a Completed or Pending status. When the poll is completed and its stats can be viewed, " - View
 * Results" is added to the status. The row's position is stored as the item view's tag during
 * binding, and the click handler reads it back to find the item.
 */
package events2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseRecyclerAdapter;
import core.schoox.utils.LoadMoreListView;

import core.schoox.polls2.PollSummary;

import java.util.List;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class EventQuestionsAdapter extends BaseRecyclerAdapter {

    private List questions;
    private Context context;
    private QuestionClickListener listener;

    public EventQuestionsAdapter(RecyclerView rv, List questions, Context context, LoadMoreListView.OnLoadMoreListener listener, QuestionClickListener clickListener) {
        // The base adapter receives the same list and null as its third argument; the listener
        // parameter is not forwarded.
        super(rv, questions, null);
        this.listener = clickListener;
        this.context = context;
        this.questions = questions;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(LayoutIds2.item_poll_question, viewGroup, false);
        return new QuestionViewHolder(v);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        QuestionViewHolder h = (QuestionViewHolder) holder;
        // The position is saved here because onClick only has the view and reads the item index
        // back from this tag.
        h.itemView.setTag(position);
        StringBuilder q = new StringBuilder("");

        // Only counts above 1 use the plural. For example, 3 gives "Questions •" and 1 or 0 gives
        // "Question •".
        if (((PollSummary) questions.get(position)).getNumOfQuestions() > 1) {
            q.append(AppUtils.translate("Questions"));
        } else {
            q.append(AppUtils.translate("Question"));
        }
        q.append(" •");
        h.labelView.setText(q.toString());
        h.imageView.setImageResource(DrawableRes.ic_question);
        h.titleView.setText(((PollSummary) questions.get(position)).getTitle());
        h.countView.setText(String.valueOf(((PollSummary) questions.get(position)).getNumOfQuestions()));

        if (((PollSummary) questions.get(position)).isCompleted()) {
            h.statusView.setText(AppUtils.translate("Completed"));
        } else {
            h.statusView.setText(AppUtils.translate("Pending"));
        }
        h.statusView.setTextColor(context.getResources().getColor(((PollSummary) questions.get(position)).isCompleted() ? ColorRes.completed_text : ColorRes.secondary_text));
        // The status is extended only when both flags hold, producing, for example, "Completed -
        // View Results" with each part translated.
        if (((PollSummary) questions.get(position)).isCompleted() && ((PollSummary) questions.get(position)).isCanViewStats()) {
            h.statusView.setText(String.format("%s - %s", h.statusView.getText(), AppUtils.translate("View Results")));
        }
    }

    interface QuestionClickListener {
        void onItemClick(PollSummary s);
    }

    private class QuestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView labelView;
        private TextView statusView;
        private TextView countView;
        private ImageView imageView;

        QuestionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.question_title);
            countView = itemView.findViewById(ViewIds.question_count);
            labelView = itemView.findViewById(ViewIds.question_label);
            // This initial label is overwritten by bindItemViewHolder on every bind.
            labelView.setText(AppUtils.translate("Questions"));
            labelView.append("" + "  • ");
            statusView = itemView.findViewById(ViewIds.question_status);
            imageView = itemView.findViewById(ViewIds.question_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag is the position from the last bind, set in bindItemViewHolder.
            int pos = (Integer) v.getTag();
            listener.onItemClick((PollSummary) questions.get(pos));
        }
    }

}

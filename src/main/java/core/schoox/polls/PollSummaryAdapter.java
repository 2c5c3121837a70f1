/*
 * Lists a poll's questions as numbered summary rows. Each row shows the title, whether the
 * question is closed- or open-ended, and a participant count when its answers may be shown.
 * Tapping a row reports the question's id and the row position to the OnAnswerClickListener given
 * at construction. Every row uses the same layout and holder; the view type only steers which
 * texts bindItem writes.
 */
package core.schoox.polls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.polls2.PollQuestion;

import core.schoox.utils.AppUtils;

import java.util.List;
import java.util.Locale;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

class PollSummaryAdapter extends RecyclerView.Adapter {

    /**
     * Raw list whose elements are cast to PollQuestion on every read.
     */
    private List items;
    private OnAnswerClickListener clickListener;

    public interface OnAnswerClickListener {
        void onAnswerClick(int pollId, int position);
    }

    PollSummaryAdapter(List items, OnAnswerClickListener listener) {
        this.items = items;
        this.clickListener = listener;
    }

    /**
     * The poll id comes from the tag set in bindItem, so this works only on views bound there. The
     * tag must hold an Integer for the unboxing cast.
     */
    private void onItemClick(int position, View view) {
        clickListener.onAnswerClick((int) view.getTag(), position);
    }

    @Override
    public int getItemViewType(int position) {
        return ((PollQuestion)this.items.get(position)).isOpenEnded() ? 1 : 0;
    }

    public void bindItem(PollSummaryViewHolder holder, final int position) {

        SummaryViewHolder summaryVH = (SummaryViewHolder) holder;

        // Rows are numbered from one by position, so position 0 shows 1.
        summaryVH.numberText.setText(String.valueOf(position+1));
        AppUtils.setHtmlTextWithOption(summaryVH.questionText, ((PollQuestion)this.items.get(position)).getTitle(), false);

        if (getItemViewType(position) == 0) {

            // The bullet prefix and count appear only when answers may be shown. Otherwise the
            // type is shown bare and the count is cleared, so a recycled row keeps no old count.
            if (((PollQuestion) this.items.get(position)).isShowAnswers()) {
                summaryVH.typeText.setText(String.format(Locale.getDefault(), "\u2022 %s", AppUtils.localize("Closed-ended")));
                int participants = 0;
                // Closed questions take the count from the first answer, falling back to 0 when
                // there are no answers.
                if (((PollQuestion) this.items.get(position)).getAnswers().size() == 0)
                    participants = 0;
                else
                    participants = ((PollQuestion) this.items.get(position)).getAnswers().get(0).getParticipants();

                summaryVH.participantsText.setText(String.format(Locale.getDefault(), "%d %s", participants, (participants == 1 ? AppUtils.localize("participant") : AppUtils.localize("participants"))));
            }
            else {
                summaryVH.typeText.setText(AppUtils.localize("Closed-ended"));
                summaryVH.participantsText.setText("");
            }
        }
        else {
            // Open questions count one participant per written answer.
            int participants = ((PollQuestion) this.items.get(position)).getAnswers().size();

            if (((PollQuestion) this.items.get(position)).isShowAnswers()) {
                summaryVH.typeText.setText(String.format(Locale.getDefault(), "\u2022 %s", AppUtils.localize("Open-ended")));
                summaryVH.participantsText.setText(String.format(Locale.getDefault(), "%d %s", participants, (participants == 1 ? AppUtils.localize("participant") : AppUtils.localize("participants"))));
            }
            else {
                summaryVH.participantsText.setText("");
                summaryVH.typeText.setText(AppUtils.localize("Open-ended"));
            }
        }

        // summaryVH.itemView is the holder's own field pointing at the question_item child, and it
        // hides RecyclerView's itemView. The tag and click listener therefore go on that child
        // rather than on the row root.
        summaryVH.itemView.setTag(((PollQuestion) this.items.get(position)).getId());

        // The position is captured at bind time and sent as is on click.
        summaryVH.itemView.setOnClickListener(v ->
        {
            onItemClick(position, v);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * viewType is ignored because both kinds share one layout.
     */
    @Override
    public PollSummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.poll_summary_item, parent, false);
        return new SummaryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PollSummaryViewHolder) holder, position);
    }

    class SummaryViewHolder extends PollSummaryViewHolder {

        TextView questionText;
        TextView numberText;
        TextView participantsText;
        TextView typeText;
        View itemView;

        public SummaryViewHolder(View view) {
            super(view);
            itemView = view.findViewById(ViewIds.question_item);
            questionText = view.findViewById(ViewIds.question_text);
            participantsText = view.findViewById(ViewIds.participants_text);
            numberText = view.findViewById(ViewIds.question_number);
            typeText = view.findViewById(ViewIds.question_type);
        }
    }

    public abstract class PollSummaryViewHolder extends RecyclerView.ViewHolder {

        public PollSummaryViewHolder(View itemView) {
            super(itemView);
        }
    }
}

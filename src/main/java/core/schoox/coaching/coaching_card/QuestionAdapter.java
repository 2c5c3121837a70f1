/*
 * Lists the questions of one section with a 1-based number, the formatted question text and a type
 * label, and reports taps through QuestionListener. While a row binds, the section's responses are
 * matched to its question and the match is stored with setAnswer, so the FormItem objects in the
 * list gain answers as their rows are shown. setData replaces the section id, the questions and
 * the responses together and rebinds every row. Until then the section id is -1 and both lists are
 * empty.
 */
package core.schoox.coaching.coaching_card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import app.model.FormItemOutcome;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.ArrayList;

public class QuestionAdapter extends RecyclerView.Adapter {
    private QuestionListener listener;
    private ArrayList questions;
    private ArrayList responses;
    /**
     * Passed back unchanged in onQuestionSelected so the listener knows which section the question
     * belongs to.
     */
    private int sectionId;

    QuestionAdapter() {
        this.sectionId = -1;
        this.questions = new ArrayList<>();
        this.responses = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    public void setData(int sectionId, ArrayList questions, ArrayList responses) {
        this.sectionId = sectionId;
        this.questions = questions;
        this.responses = responses;
        notifyDataSetChanged();
    }

    public void setListener(QuestionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof QuestionViewHolder) {
            QuestionViewHolder questionViewHolder = (QuestionViewHolder) holder;
            FormItem question = (FormItem) questions.get(position);
            // Numbering is 1-based, e.g. position 0 shows "1".
            questionViewHolder.numberText.setText(String.valueOf(position + 1));
            AppUtils.setFormattedText(questionViewHolder.questionText, question.getText(), false);
            // Only types 1, 2 and 3 get a label. For any other type the label text is left as it
            // was.
            switch (question.getType()) {
                case 1:
                    questionViewHolder.typeText.setText(AppUtils.translate("Open Ended"));
                    break;
                case 2:
                    questionViewHolder.typeText.setText(AppUtils.translate("Close Ended"));
                    break;
                case 3:
                    questionViewHolder.typeText.setText(AppUtils.translate("Statement"));
                    break;
            }
            // Every response is checked. A response with an outcome matches on the outcome's form
            // item id and shows the status icon. Otherwise it matches on its own id and shows no
            // icon. Each match overwrites the answer, so the last match wins. The icon is hidden
            // first, so a recycled row does not keep it.
            questionViewHolder.statusIcon.setVisibility(View.GONE);
            for (FormItemOutcome response : (ArrayList<FormItemOutcome>) responses) {
                if (response.getOutcome() != null) {
                    if (response.getOutcome().getId() == question.getFormItemId()) {
                        questionViewHolder.statusIcon.setVisibility(View.VISIBLE);
                        question.setAnswer(response);
                    }
                } else {
                    if (response.getId() == question.getFormItemId()) {
                        question.setAnswer(response);
                    }
                }
            }
            // The position is captured at bind time. onItemClicked turns it into the 1-based
            // number, e.g. position 2 is reported as question 3, along with the section id from
            // setData.
            questionViewHolder.itemView.setOnClickListener(v -> onItemClicked(position, question, v));
        }
    }

    private void onItemClicked(int position, FormItem question, View v) {
        int questionNumber = position + 1;
        listener.onQuestionSelected(sectionId, questionNumber, question);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_coaching_card_question, parent, false);
        return new QuestionViewHolder(view);
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder {
        private TextView numberText;
        private TextView typeText;
        private TextView questionText;
        private ImageView statusIcon;

        public QuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            numberText = itemView.findViewById(ViewIds.question_number);
            questionText = itemView.findViewById(ViewIds.question_text);
            typeText = itemView.findViewById(ViewIds.question_type);
            statusIcon = itemView.findViewById(ViewIds.question_status_icon);
        }
    }

    public interface QuestionListener {
        void onQuestionSelected(int sectionId, int questionNumber, FormItem question);
    }
}

/*
 * Lists the questions of an exam attempt in a RecyclerView, one row per question, with its number,
 * text, a type icon, an optional media button and a feedback hint. Row taps and media-button taps
 * are handed to a MediaActionListener. A row tap marks that question as retaken and redraws every
 * row, so the feedback hint's colour changes. Each clickable view carries its adapter position as
 * its tag, and the listeners read the question back from the shared list by that position.
 */
package core.schoox.exams;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import app.course.progress2.ExamAttemptBase;
import app.course.progress2.ListItem;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.ArrayList;

public class QuestionListAdapter extends RecyclerView.Adapter {

    /**
     * Holds ExamAttemptBase items; the caller's list is kept as given, so changes made to it show
     * up on the next redraw.
     */
    private ArrayList questions;
    /**
     * Row taps check it for null before calling it.
     */
    private MediaActionListener listener;
    private int selectedPosition;
    private boolean feedbackEnabled;

    QuestionListAdapter(ArrayList questions, MediaActionListener listener,int selectedPosition,boolean feedbackEnabled) {
        this.questions = questions;
        this.listener = listener;
        this.selectedPosition = selectedPosition;
        this.feedbackEnabled = feedbackEnabled;
    }

    public interface MediaActionListener {

        void onAnswerSelected(ExamAttemptBase eaq,int position);
        void onMediaRequested(String type, String label);
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        QuestionViewHolder normalHolder = (QuestionViewHolder) holder;
        bindQuestion(normalHolder, position);
    }

    View.OnClickListener answerSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Setting retaken before notifying lets both the listener and the redraw see the
            // question as retaken.
            int position = (int) v.getTag();
            ((ExamAttemptBase)questions.get(position)).setRetaken(true);
            if (listener != null) {
                listener.onAnswerSelected(((ExamAttemptBase)questions.get(position)),position);
            }
            selectedPosition = position;
            notifyDataSetChanged();
        }
    };

    View.OnClickListener mediaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            // An image title takes precedence over a video subtitle, matching the label
            // bindQuestion gives the button.
            if(AppUtils.nullIfEmpty(((ExamAttemptBase)questions.get(position)).getTitle())!=null) {
                listener.onMediaRequested("image",((ExamAttemptBase)questions.get(position)).getTitle());
            }else{
                listener.onMediaRequested("video",((ExamAttemptBase)questions.get(position)).getSubtitle());
            }
        }
    };

    public void bindQuestion(QuestionViewHolder holder, int position) {
        // The question text comes from the comment field, trimmed, so leading and trailing blanks
        // never show.
        AppUtils.setTextWithOption(holder.labelText,((ExamAttemptBase)questions.get(position)).getComment().trim(),false);
        int qId=0;
        // a question without a style counts as style 3
        if(((ExamAttemptBase)questions.get(position)).getSection()==null) {
            qId= 3;
        }else {
            // The section's attempt limit selects the style: 1 and 2 have their own icons and any
            // other value gets the generic one. For example a limit of 2 gives the type 2 icon and
            // allows the feedback hint, while style 3 always hides the hint.
            qId=((ExamAttemptBase)questions.get(position)).getSection().getAttemptLimit();
        }
        holder.numberText.setText(String.format(AppUtils.getLocalizedString("Question %d"),((ExamAttemptBase)questions.get(position)).getSequence()));
        if(qId==1){
            holder.typeIcon.setImageResource(DrawableRes.ic_question_type_1);
        }else if(qId==2){
            holder.typeIcon.setImageResource(DrawableRes.ic_question_type_2);
        }else{
            holder.typeIcon.setImageResource(DrawableRes.ic_question_type_other);
        }
        // The button is hidden only when both title and subtitle are empty; otherwise it gets its
        // tag, label and icon from whichever is present, title first.
        if(AppUtils.nullIfEmpty(((ExamAttemptBase)questions.get(position)).getTitle())==null && AppUtils.nullIfEmpty(((ExamAttemptBase)questions.get(position)).getSubtitle())==null){
            holder.mediaButton.setVisibility(View.GONE);
        }else{
            holder.mediaButton.setTag(position);
            holder.mediaButton.setVisibility(View.VISIBLE);
            if(AppUtils.nullIfEmpty(((ExamAttemptBase)questions.get(position)).getTitle())!=null){
                holder.mediaButton.setText(AppUtils.getLocalizedString("Show Image"));
                holder.mediaButton.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.ic_show_image,0,0,0);
            }else{
                holder.mediaButton.setText(AppUtils.getLocalizedString("Show Video"));
                holder.mediaButton.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.ic_show_video,0,0,0);
            }
            holder.mediaButton.setOnClickListener(mediaClickListener);
        }
        // The hint needs a style other than 3 and at least one answer with real text; its colour
        // shows whether the question was retaken.
        if(qId!=3&& hasAnswerText((ExamAttemptBase)questions.get(position))) {
            holder.feedbackText.setVisibility(View.VISIBLE);
            holder.feedbackText.setText(AppUtils.getLocalizedString("Check the feedback for your answer"));
            if (((ExamAttemptBase)questions.get(position)).isRetaken()) {
                holder.feedbackText.setTextColor(Application_Schoox.getInstance().getResources().getColor(ColorRes.feedback_retaken));
            } else {
                holder.feedbackText.setTextColor(Application_Schoox.getInstance().getResources().getColor(ColorRes.feedback_default));
            }
        }else{
            holder.feedbackText.setVisibility(View.GONE);
        }
        // The position tag lets answerSelectListener find this row's question in the list.
        holder.rootLayout.setTag(position);
        holder.rootLayout.setOnClickListener(answerSelectListener);
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with a null parent and not attached; the RecyclerView attaches the view itself.
        View mainView = inflater.inflate(LayoutIds2.exam_question_item, null, false);
        return new QuestionViewHolder(mainView);
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        TextView numberText;
        TextView labelText;
        ImageView typeIcon;
        TextView feedbackText;
        Button mediaButton;

        public QuestionViewHolder(View view) {
            super(view);
            rootLayout = view.findViewById(ViewIds.question_row);
            numberText = view.findViewById(ViewIds.question_number);
            labelText = view.findViewById(ViewIds.question_text);
            feedbackText = view.findViewById(ViewIds.feedback_text);
            typeIcon = view.findViewById(ViewIds.question_type_icon);
            mediaButton = view.findViewById(ViewIds.media_button);
        }
    }

    /**
     * Returns true as soon as one answer has a non-empty label other than the header marker.
     * Labels ["***###HEADER###***", ""] give false, while ["***###HEADER###***", "Yes"] give true;
     * a null or empty answer list gives false.
     */
    private boolean hasAnswerText(ExamAttemptBase question){
        if(question.getAnswers()==null||question.getAnswers().isEmpty())return false;
        for(ListItem answer:(ArrayList<ListItem>)question.getAnswers()){
            String answerLabel = answer.getLabel();
            if(AppUtils.nullIfEmpty(answerLabel)!=null&& !answerLabel.equalsIgnoreCase("***###HEADER###***"))return true;
        }
        return false;
    }
}

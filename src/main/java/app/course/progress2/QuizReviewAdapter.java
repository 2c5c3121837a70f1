/*
 * Renders a RecyclerView review of one quiz attempt, with one row for each element of quizState's
 * answers list. getItemViewType picks the row kind from the row's position,
 * quizState.getMaxScore() and, at row 0, the item's own type. onCreateViewHolder then inflates the
 * matching layout and holder, and onBindViewHolder routes through bindItem to that kind's bind
 * method. Each bind method casts quizState.getSection() to the evaluation type its kind expects
 * and compares it with the row to choose icons, colors and feedback. Media buttons carry a URL in
 * their tag and pass it to the AdapterListener through two shared click listeners.
 */
package app.course.progress2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.TextFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Every bind method reads its row from quizState at bind time, so changes to that object show only
 * after the adapter is told to rebind.
 */
public class QuizReviewAdapter extends RecyclerView.Adapter {
    /**
     * Gives the row list, the evaluation data and the mode values (max score, attempts, graded
     * flag) that every row kind and bind method depends on.
     */
    private ExamAttemptBase quizState;
    /**
     * Used to resolve drawables and colors through ContextCompat, while layouts are inflated from
     * the parent's context.
     */
    private Context context;
    /**
     * May be null, in which case media button taps are ignored.
     */
    private AdapterListener listener;
    /**
     * Set in bindShortAnswer for the row being bound. It is reset at the start of each bind, so
     * only a row that shows "No attempt" hides its wrong-answer feedback.
     */
    private boolean noAttemptSeen = false;

    /**
     * Stores the three references as passed and does no work until RecyclerView asks for counts,
     * types and views.
     */
    public QuizReviewAdapter(Context context, ExamAttemptBase quizState, AdapterListener listener) {
        this.context = context;
        this.quizState = quizState;
        this.listener = listener;
    }

    /**
     * View type ids shared by getItemViewType, onCreateViewHolder and bindItem; any row that fits
     * none of them is given Integer.MIN_VALUE.
     */
    static final int TYPE_ITEM = 1;
    static final int TYPE_HEADER = 0;
    static final int TYPE_TEST_REVIEW = 2;
    static final int TYPE_MULTIPLE_CHOISE = 3;
    static final int TYPE_INSERT_ANSWER = 4;
    static final int TYPE_COMPLETE_ANSWER = 5;
    static final int TYPE_YOUR_ANSWER_COLUMNS = 6;

    /**
     * Receives the URL stored in a media button's tag, split by whether the button was set up for
     * an image or a video.
     */
    public interface AdapterListener {
        public void onImageClicked(String label);
        public void onVideoClicked(String label);
    }

    /**
     * Shared by every row whose media button shows an image. The URL comes from the view tag that
     * bindShowMediaButton or bindFullQuestion set, and a tag that is not a String would fail the
     * cast.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String url = (String) view.getTag();
            if (QuizReviewAdapter.this.listener != null && url != null)
                QuizReviewAdapter.this.listener.onImageClicked(url);
        }
    };

    /**
     * The video counterpart of imageClickListener. It forwards only when both the listener and the
     * tag are non-null.
     */
    private View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String url = (String) view.getTag();
            if (QuizReviewAdapter.this.listener != null && url != null)
                QuizReviewAdapter.this.listener.onVideoClicked(url);
        }
    };

    /**
     * actionButton is assigned only by QuestionRowHolder and FullQuestionHolder, so it stays null
     * in every other holder.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        Button actionButton;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for a selectable option row: the option text, a selected/unselected icon, a
     * correct/wrong verdict icon and a mark shown for enabled options.
     */
    public class QuestionRowHolder extends BaseViewHolder {
        View root;
        TextView numberText, answerText, feedbackText;
        ImageView checkIcon, resultIcon, correctMark;

        public QuestionRowHolder(View view) {
            super(view);
            root = view;
            numberText = view.findViewById(ViewIds.number);
            checkIcon = view.findViewById(ViewIds.checkIcon);
            answerText = view.findViewById(ViewIds.text);
            feedbackText = view.findViewById(ViewIds.feedback);
            resultIcon = view.findViewById(ViewIds.selectionIcon);
            correctMark = view.findViewById(ViewIds.correctMark);
            actionButton = view.findViewById(ViewIds.mediaButton);
        }
    }

    /**
     * Same shape as QuestionRowHolder but without a media button. The option text comes from the
     * optionText id.
     */
    public class ResultRowHolder extends BaseViewHolder {
        View root;
        TextView numberText, answerText, feedbackText;
        ImageView markIcon, statusIcon, correctMark;

        public ResultRowHolder(View view) {
            super(view);
            root = view;
            numberText = view.findViewById(ViewIds.number);
            statusIcon = view.findViewById(ViewIds.selectionIcon);
            markIcon = view.findViewById(ViewIds.checkIcon);
            answerText = view.findViewById(ViewIds.optionText);
            feedbackText = view.findViewById(ViewIds.feedback);
            correctMark = view.findViewById(ViewIds.correctMark);
        }
    }

    /**
     * Holder for the header row at position 0 with item type -1; bindAnswersHeader fills its three
     * column labels.
     */
    public class ColumnsHeaderHolder extends BaseViewHolder {
        View root;
        TextView answersLabel, yoursLabel, correctLabel;

        public ColumnsHeaderHolder(View view) {
            super(view);
            root = view;
            answersLabel = view.findViewById(ViewIds.text);
            yoursLabel = view.findViewById(ViewIds.yoursLabel);
            correctLabel = view.findViewById(ViewIds.correctLabel);
        }
    }

    /**
     * Holder for the header row at position 0 with item type -2. It is inflated from a separate
     * layout but has the same three labels.
     */
    public class SummaryHeaderHolder extends BaseViewHolder {
        View root;
        TextView answersLabel, yoursLabel, correctLabel;

        public SummaryHeaderHolder(View view) {
            super(view);
            root = view;
            answersLabel = view.findViewById(ViewIds.text);
            correctLabel = view.findViewById(ViewIds.correctLabel);
            yoursLabel = view.findViewById(ViewIds.yoursLabel);
        }
    }

    /**
     * correctAnswerText is bound to the feedback view and holds feedback text, while noteText
     * holds the joined list of accepted answers.
     */
    public class ShortAnswerHolder extends BaseViewHolder {
        View root;
        ImageView statusIcon;
        TextView yourAnswerText, correctAnswerText, noteText;

        public ShortAnswerHolder(View view) {
            super(view);
            root = view;
            yourAnswerText = view.findViewById(ViewIds.text);
            correctAnswerText = view.findViewById(ViewIds.feedback);
            statusIcon = view.findViewById(ViewIds.correctMark);
            noteText = view.findViewById(ViewIds.correctAnswers);
        }
    }

    /**
     * Holder for a full question row. yourAnswerText receives the question's key, answerText the
     * chosen answer, and the divider, frame and status icon take the verdict colors.
     */
    public class FullQuestionHolder extends BaseViewHolder {
        View root;
        TextView numberText, yourAnswerText, answerText, yourAnswerLabel, feedbackText, correctLabel, correctAnswerText;
        ImageView statusIcon;
        FrameLayout containerFrame;
        View dividerView;
        RelativeLayout resultLayout, feedbackLayout;

        public FullQuestionHolder(View view) {
            super(view);
            root = view;
            numberText = view.findViewById(ViewIds.number);
            yourAnswerText = view.findViewById(ViewIds.text);
            yourAnswerLabel = view.findViewById(ViewIds.yourAnswerLabel);
            answerText = view.findViewById(ViewIds.givenAnswer);
            dividerView = view.findViewById(ViewIds.divider);
            containerFrame = view.findViewById(ViewIds.answerFrame);
            statusIcon = view.findViewById(ViewIds.statusIcon);
            resultLayout = view.findViewById(ViewIds.resultLayout);
            correctLabel = view.findViewById(ViewIds.correctAnswerLabel);
            correctAnswerText = view.findViewById(ViewIds.correctAnswer);
            feedbackLayout = view.findViewById(ViewIds.feedbackLayout);
            feedbackText = view.findViewById(ViewIds.answerFeedback);
            actionButton = view.findViewById(ViewIds.mediaButton);
        }
    }

    /**
     * Header used at row 0 when max score is 4, in front of the short-answer rows.
     */
    public class YourAnswerHeaderHolder extends BaseViewHolder {
        View root;
        TextView yourAnswerLabel, correctLabel;
        public YourAnswerHeaderHolder(View view) {
            super(view);
            root = view;
            correctLabel = view.findViewById(ViewIds.correctLabel);
            yourAnswerLabel = view.findViewById(ViewIds.yoursLabel);
        }
    }

    /**
     * TYPE_ITEM is only returned for positions of 1 or more, so position - 1 is the zero-based
     * option index compared with the evaluation values. For example, row 3 is option 2. Each
     * (Integer) value is unboxed before ==, so values are compared, and a null element would
     * throw.
     */
    private void bindQuestionRow(BaseViewHolder holder, int position) {
        ExamInfo question = (ExamInfo)quizState.getAnswers().get(position);
        ExamScoreList evalAnswers = (ExamScoreList)quizState.getSection();

        final QuestionRowHolder rowHolder = (QuestionRowHolder)holder;
        rowHolder.answerText.setTypeface(AppUtils.typeface);
        rowHolder.feedbackText.setTypeface(AppUtils.typeface);
        // The button is hidden when the question has neither a code nor a pass label.
        bindShowMediaButton(question, rowHolder);

        // The number label stays visible only while the position still maps to a letter up to Z.
        if (position + 64 < 91)
            rowHolder.numberText.setVisibility(View.VISIBLE);
        else
            rowHolder.numberText.setVisibility(View.INVISIBLE);


        // An ungraded attempt hides the number. A graded one shows it, labeled from position - 1
        // as a column label when attempts is 1 and as a plain number when attempts is 2.
        if (!quizState.isGraded()) {
            rowHolder.numberText.setVisibility(View.INVISIBLE);
        } else {
            rowHolder.numberText.setVisibility(View.VISIBLE);
            // For any other attempts value the text is not set, so the view keeps whatever text it
            // already had.
            switch (quizState.getAttempts()) {
                case 1:
                    rowHolder.numberText.setText(TextFormatter.toColumnLabel(position - 1));
                    break;
                case 2:
                    rowHolder.numberText.setText(String.valueOf(position - 1));
                    break;
            }
        }

        // The isEnabled flag decides both this mark and the correct/wrong verdict below.
        if (question.isEnabled())
            rowHolder.correctMark.setVisibility(View.VISIBLE);
        else
            rowHolder.correctMark.setVisibility(View.INVISIBLE);

        AppUtils.setHtmlText(rowHolder.answerText, question.getName());
        // Feedback starts hidden and is shown again only for a selected option with a non-empty
        // label.
        rowHolder.feedbackText.setVisibility(View.INVISIBLE);

        // With a max score of 1, only the first evaluation value counts as the selection.
        // Otherwise the option counts as selected if any value equals its index.
        if (quizState.getMaxScore() == 1) {
            if (evalAnswers != null && !evalAnswers.getValues().isEmpty() && (Integer) evalAnswers.getValues().get(0) == position - 1) {
                rowHolder.resultIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.optionSelected));
                showQuestionFeedback(question, rowHolder);
            }
            else
                rowHolder.resultIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.optionUnselected));
        } else {
            // A null evaluation means nothing was selected, so every option shows the unselected
            // icon.
            if (evalAnswers != null) {
                boolean found = false;
                for (int i = 0; i < evalAnswers.getValues().size(); i++) {
                    if ((Integer) evalAnswers.getValues().get(i) == position - 1)
                        found = true;
                }
                if (found) {
                    rowHolder.resultIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.optionSelected));
                    showQuestionFeedback(question, rowHolder);
                }
                else
                    rowHolder.resultIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.optionUnselected));
            }
            else
                rowHolder.resultIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.optionUnselected));
        }

        // Verdict for a single selection. If option 1 is selected and enabled, it gets the correct
        // icon. If it is not selected while enabled, or selected while not enabled, it gets the
        // wrong icon. If it is neither selected nor enabled, it gets the correct icon.
        if (quizState.getMaxScore() == 1) {
            if (evalAnswers != null && !evalAnswers.getValues().isEmpty()) {
                // Only the selected option may keep the feedback that the selection block above
                // showed.
                if ((Integer) evalAnswers.getValues().get(0) != position - 1)
                    rowHolder.feedbackText.setVisibility(View.INVISIBLE);
                if ((Integer) evalAnswers.getValues().get(0) == position - 1 && question.isEnabled()) {
                    rowHolder.checkIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.answerCorrect));
                    rowHolder.feedbackText.setTextColor(ContextCompat.getColor(context, ColorRes.correctColor));

                } else if (!evalAnswers.getValues().isEmpty() && (Integer) evalAnswers.getValues().get(0) != position - 1 && question.isEnabled()) {
                    rowHolder.checkIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.answerWrong));
                    rowHolder.feedbackText.setTextColor(ContextCompat.getColor(context, ColorRes.wrongColor));

                } else if (!evalAnswers.getValues().isEmpty() && (Integer) evalAnswers.getValues().get(0) == position - 1 && !question.isEnabled()) {
                    rowHolder.checkIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.answerWrong));
                    rowHolder.feedbackText.setTextColor(ContextCompat.getColor(context, ColorRes.wrongColor));
                } else {
                    rowHolder.checkIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.answerCorrect));
                    rowHolder.feedbackText.setTextColor(ContextCompat.getColor(context, ColorRes.correctColor));
                }
            }
            else
                rowHolder.feedbackText.setVisibility(View.INVISIBLE);
        } else {
            // The multi-selection verdict uses the same four cases as above, but over all values,
            // and it also shows or hides checkIcon.
            if (evalAnswers != null) {
                rowHolder.checkIcon.setVisibility(View.VISIBLE);
                boolean found = false;
                for (int i = 0; i < evalAnswers.getValues().size(); i++) {
                    if ((Integer) evalAnswers.getValues().get(i) == position - 1)
                        found = true;
                }
                if (found && question.isEnabled()) {
                    rowHolder.checkIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.answerCorrect));
                    rowHolder.feedbackText.setTextColor(ContextCompat.getColor(context, ColorRes.correctColor));

                } else if (!found && question.isEnabled()) {
                    rowHolder.checkIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.answerWrong));
                    rowHolder.feedbackText.setTextColor(ContextCompat.getColor(context, ColorRes.wrongColor));

                } else if (found && !question.isEnabled()) {
                    rowHolder.checkIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.answerWrong));
                    rowHolder.feedbackText.setTextColor(ContextCompat.getColor(context, ColorRes.wrongColor));
                    // The selection block above has already called this for a found option, so the
                    // feedback text is simply set again here.
                    showQuestionFeedback(question, rowHolder);
                } else {
                    rowHolder.checkIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.answerCorrect));
                    rowHolder.feedbackText.setTextColor(ContextCompat.getColor(context, ColorRes.correctColor));
                }
            }
            else {
                // With no evaluation, the verdict icon is hidden, but the row's text and selection
                // icon are still shown.
                rowHolder.checkIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The feedback is the translated "Feedback:" in bold, followed directly by the label with no
     * separator. A null or empty label hides the view.
     */
    private void showQuestionFeedback(ExamInfo question, QuestionRowHolder feedbackView) {
        if (question.getLabel() != null && !question.getLabel().isEmpty()) {
            String boldVer = "<b>" + AppUtils.translate("Feedback:") + "</b>";
            String feedback = boldVer + question.getLabel();
            AppUtils.setHtmlText(feedbackView.feedbackText, feedback);
            feedbackView.feedbackText.setVisibility(View.VISIBLE);
        } else
            feedbackView.feedbackText.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets fixed translated labels; position is not used.
     */
    private void bindAnswersHeader(BaseViewHolder holder, int position) {
        ColumnsHeaderHolder headerHolder = (ColumnsHeaderHolder)holder;

        headerHolder.yoursLabel.setText(AppUtils.translate("Yours"));
        headerHolder.correctLabel.setText(AppUtils.translate("Correct"));
        headerHolder.answersLabel.setText(AppUtils.translate("Answers"));
    }

    /**
     * The same three labels as bindAnswersHeader, written into the summary header's views.
     */
    private void bindSummaryHeader(BaseViewHolder holder, int position) {
        SummaryHeaderHolder headerHolder = (SummaryHeaderHolder)holder;

        headerHolder.yoursLabel.setText(AppUtils.translate("Yours"));
        headerHolder.correctLabel.setText(AppUtils.translate("Correct"));
        headerHolder.answersLabel.setText(AppUtils.translate("Answers"));
    }

    /**
     * Follows bindQuestionRow for numbering, the enabled mark and selection, but sets the option
     * text with bindText and has no media button.
     */
    private void bindResultRow(BaseViewHolder holder, int position) {
        ExamInfo question = (ExamInfo)quizState.getAnswers().get(position);
        ExamScoreList evalAnswers = (ExamScoreList)quizState.getSection();

        final ResultRowHolder rowHolder = (ResultRowHolder)holder;

        // Whatever this sets is then set again by the graded check just below.
        if (position + 64 < 91)
            rowHolder.numberText.setVisibility(View.VISIBLE);
        else
            rowHolder.numberText.setVisibility(View.INVISIBLE);


        // As in bindQuestionRow, attempts 1 gives a column label and attempts 2 a number, both
        // from position - 1; any other value leaves the text unchanged.
        if (!quizState.isGraded()) {
            rowHolder.numberText.setVisibility(View.INVISIBLE);
        } else {
            rowHolder.numberText.setVisibility(View.VISIBLE);
            switch (quizState.getAttempts()) {
                case 1:
                    rowHolder.numberText.setText(TextFormatter.toColumnLabel(position - 1));
                    break;
                case 2:
                    rowHolder.numberText.setText(String.valueOf(position - 1));
                    break;
            }
        }

        if (question.isEnabled())
            rowHolder.correctMark.setVisibility(View.VISIBLE);
        else
            rowHolder.correctMark.setVisibility(View.INVISIBLE);

        AppUtils.bindText(rowHolder.answerText, question.getName(), false);

        // With a max score of 1, the first value alone decides the selected icon and the feedback.
        // The verdict further down still looks at all values, whatever the max score.
        if (quizState.getMaxScore() == 1) {
            if (evalAnswers != null && !evalAnswers.getValues().isEmpty() && (Integer) evalAnswers.getValues().get(0) == position - 1) {
                rowHolder.statusIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.optionSelected));
                showResultFeedback(question, rowHolder);
            }
            else
                rowHolder.statusIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.optionUnselected));
        } else {
            if (evalAnswers != null) {
                boolean found = false;
                for (int i = 0; i < evalAnswers.getValues().size(); i++) {
                    if ((Integer) evalAnswers.getValues().get(i) == position - 1)
                        found = true;
                }
                if (found) {
                    rowHolder.statusIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.optionSelected));
                    showResultFeedback(question, rowHolder);
                }
                else
                    rowHolder.statusIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.optionUnselected));
            }
            else
                rowHolder.statusIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.optionUnselected));
        }

        // This verdict checks every selected value. When there is no selection, both the mark icon
        // and the feedback are hidden.
        if (evalAnswers != null && !evalAnswers.getValues().isEmpty()) {
            // For example, with values [0, 2], rows 1 and 3 are found. If row 1 is enabled it gets
            // the correct icon, and if row 2 is enabled and not found it gets the wrong one.
            boolean found = false;
            for (int i = 0; i < evalAnswers.getValues().size(); i++) {
                if ((Integer) evalAnswers.getValues().get(i) == position - 1)
                    found = true;
            }
            if (found && question.isEnabled()) {
                rowHolder.markIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.answerCorrect));
                rowHolder.feedbackText.setTextColor(ContextCompat.getColor(context, ColorRes.correctColor));

            } else if (!found && question.isEnabled()) {
                rowHolder.markIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.answerWrong));
                rowHolder.feedbackText.setTextColor(ContextCompat.getColor(context, ColorRes.wrongColor));

            } else if (found && !question.isEnabled()) {
                rowHolder.markIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.answerWrong));
                rowHolder.feedbackText.setTextColor(ContextCompat.getColor(context, ColorRes.wrongColor));
                // Shows the feedback again for a selected option that is not enabled; the
                // selection block has already shown it once.
                showResultFeedback(question, rowHolder);
            } else {
                rowHolder.markIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.answerCorrect));
                rowHolder.feedbackText.setTextColor(ContextCompat.getColor(context, ColorRes.correctColor));
            }
        }
        else {
            // markIcon is only hidden here, and the branches above never make it visible again.
            rowHolder.markIcon.setVisibility(View.INVISIBLE);
            rowHolder.feedbackText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The label check matches the other feedback helpers, but the text comes from AppUtils.format
     * applied to the bold prefix, the label and the combined string.
     */
    private void showResultFeedback(ExamInfo question, ResultRowHolder feedbackView) {
        if (question.getLabel() != null && !question.getLabel().isEmpty()) {
            String boldVer = "<b>" + AppUtils.translate("Feedback:") + "</b>";
            String feedback = boldVer  + question.getLabel();
            AppUtils.setHtmlText(feedbackView.feedbackText, AppUtils.format(boldVer, question.getLabel(), feedback).toString());
            feedbackView.feedbackText.setVisibility(View.VISIBLE);
        } else
            feedbackView.feedbackText.setVisibility(View.INVISIBLE);
    }

    /**
     * TYPE_INSERT_ANSWER can be returned at position 0, so this method uses position itself as the
     * row index with no offset. It also needs an evaluation value at that same position.
     */
    private void bindFullQuestion(BaseViewHolder holder, int position) {
        MediaResource question = (MediaResource)quizState.getAnswers().get(position);
        FullQuestionHolder rowHolder = (FullQuestionHolder)holder;

        rowHolder.yourAnswerLabel.setText(AppUtils.translate("Your Answer"));
        rowHolder.correctLabel.setText(AppUtils.translate("Correct"));
        rowHolder.yourAnswerText.setTypeface(AppUtils.typeface);
        rowHolder.feedbackText.setTypeface(AppUtils.typeface);

        // The source URL wins over the thumbnail. If both are empty or null, the button is removed
        // from the layout.
        if (AppUtils.nonEmptyOrNull(question.getSourceUrl()) != null) {
            rowHolder.actionButton.setTag(question.getSourceUrl());
            rowHolder.actionButton.setOnClickListener(videoClickListener);
            rowHolder.actionButton.setText(AppUtils.translate("Show Video"));
            rowHolder.actionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.videoIcon, 0, 0, 0);
            rowHolder.actionButton.setVisibility(View.VISIBLE);
        } else if (AppUtils.nonEmptyOrNull(question.getThumbnailUrl()) != null) {
            rowHolder.actionButton.setTag(question.getThumbnailUrl());
            rowHolder.actionButton.setOnClickListener(imageClickListener);
            rowHolder.actionButton.setText(AppUtils.translate("Show Image"));
            rowHolder.actionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.imageIcon, 0, 0, 0);
            rowHolder.actionButton.setVisibility(View.VISIBLE);
        } else
            rowHolder.actionButton.setVisibility(View.GONE);

        // Positions 0 through 24 pass this check, since 24 + 65 = 89. The graded check below then
        // sets the visibility again.
        if (position + 65 < 90)
            rowHolder.numberText.setVisibility(View.VISIBLE);
        else
            rowHolder.numberText.setVisibility(View.INVISIBLE);

        // GONE, unlike the INVISIBLE in the other row kinds, so an ungraded attempt's number takes
        // no space.
        if (!quizState.isGraded()) {
            rowHolder.numberText.setVisibility(View.GONE);
        } else {
            rowHolder.numberText.setVisibility(View.VISIBLE);
            // Attempts 10 and 12 give a column label and attempts 11 and 13 a number, both from
            // position without an offset. Other values leave the text unchanged.
            switch (quizState.getAttempts()) {
                case 10:
                case 12:
                    rowHolder.numberText.setText(TextFormatter.toColumnLabel(position));
                    break;
                case 11:
                case 13:
                    rowHolder.numberText.setText(String.valueOf(position));
                    break;
            }
        }

        ExamScoreList evalAnswers = (ExamScoreList)quizState.getSection();
        if (evalAnswers != null && !evalAnswers.getValues().isEmpty()) {
            // The value at this row's position is the index of the answer chosen for it, and
            // myAnswer is the item at that index. Its label, not the row question's, is used for
            // feedback in all three branches.
            MediaResource myAnswer = (MediaResource)quizState.getAnswers().get((Integer) evalAnswers.getValues().get(position));
            // An attempt limit of 3 takes precedence and shows the row as "No attempt" in wrong
            // colors, whatever was chosen.
            if (evalAnswers.getAttemptLimit() == 3) {
                rowHolder.resultLayout.setVisibility(View.VISIBLE);
                rowHolder.feedbackLayout.setVisibility(View.VISIBLE);
                rowHolder.dividerView.setBackgroundColor(ContextCompat.getColor(context, ColorRes.wrongColor));
                rowHolder.containerFrame.setBackground(ContextCompat.getDrawable(context, DrawableRes.wrongAnswerFrame));
                rowHolder.statusIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.answerWrong));
                rowHolder.answerText.setText(AppUtils.translate("No attempt"));
                rowHolder.feedbackText.setTextColor(ContextCompat.getColor(context, ColorRes.wrongColor));
                showFeedback(myAnswer, rowHolder);
            }
            else if (position == (Integer) evalAnswers.getValues().get(position)) {
                // If the chosen index equals the row's position, the answer is correct. For
                // example, row 2 with value 2 hides the result and feedback layouts and shows the
                // question's own mime type as the answer.
                rowHolder.resultLayout.setVisibility(View.GONE);
                rowHolder.feedbackLayout.setVisibility(View.GONE);
                rowHolder.dividerView.setBackgroundColor(ContextCompat.getColor(context, ColorRes.correctColor));
                rowHolder.containerFrame.setBackground(ContextCompat.getDrawable(context, DrawableRes.correctAnswerFrame));
                rowHolder.statusIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.answerCorrect));
                AppUtils.setHtmlText(rowHolder.answerText, question.getMimeType());
                rowHolder.feedbackText.setTextColor(ContextCompat.getColor(context, ColorRes.correctColor));
                showFeedback(myAnswer, rowHolder);
            } else {
                // If the chosen index differs, the answer is wrong. For example, row 2 with value
                // 4 shows item 4's mime type as the given answer, with both layouts visible.
                rowHolder.resultLayout.setVisibility(View.VISIBLE);
                rowHolder.feedbackLayout.setVisibility(View.VISIBLE);
                rowHolder.dividerView.setBackgroundColor(ContextCompat.getColor(context, ColorRes.wrongColor));
                rowHolder.containerFrame.setBackground(ContextCompat.getDrawable(context, DrawableRes.wrongAnswerFrame));
                rowHolder.statusIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.answerWrong));
                AppUtils.setHtmlText(rowHolder.answerText, ((MediaResource) quizState.getAnswers().get((Integer) evalAnswers.getValues().get(position))).getMimeType());
                rowHolder.feedbackText.setTextColor(ContextCompat.getColor(context, ColorRes.wrongColor));
                showFeedback(myAnswer, rowHolder);
            }
        }
        else {
            // With no evaluation data, showFeedback is not called, so feedbackText keeps its
            // current text and visibility.
            rowHolder.resultLayout.setVisibility(View.VISIBLE);
            rowHolder.feedbackLayout.setVisibility(View.VISIBLE);
            rowHolder.dividerView.setBackgroundColor(ContextCompat.getColor(context, ColorRes.wrongColor));
            rowHolder.containerFrame.setBackground(ContextCompat.getDrawable(context, DrawableRes.wrongAnswerFrame));
            rowHolder.statusIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.answerWrong));
            rowHolder.answerText.setText(AppUtils.translate("No attempt"));
        }

        // These two are set on every path: the correct answer from the question's mime type and
        // the upper text from its key.
        AppUtils.setHtmlText(rowHolder.correctAnswerText, question.getMimeType());
        AppUtils.setHtmlText(rowHolder.yourAnswerText, question.getKey());

    }

    /**
     * Fills the two column labels; position is not used.
     */
    private void bindYourAnswerHeader(BaseViewHolder holder, int position) {
        YourAnswerHeaderHolder headerHolder = (YourAnswerHeaderHolder)holder;

        headerHolder.yourAnswerLabel.setText(AppUtils.translate("Your Answer"));
        headerHolder.correctLabel.setText(AppUtils.translate("Correct"));
    }

    /**
     * The same bold "Feedback:" prefix and label format as showQuestionFeedback, written to a full
     * question row.
     */
    private void showFeedback(MediaResource question, FullQuestionHolder feedbackView) {
        if (question.getLabel() != null && !question.getLabel().isEmpty()) {
            String boldVer = "<b>" + AppUtils.translate("Feedback:") + "</b>";
            String feedback = boldVer + question.getLabel();
            AppUtils.setHtmlText(feedbackView.feedbackText, feedback);
            feedbackView.feedbackText.setVisibility(View.VISIBLE);
        } else
            feedbackView.feedbackText.setVisibility(View.INVISIBLE);
    }

    /**
     * TYPE_COMPLETE_ANSWER is only returned for positions of 1 or more, because row 0 is the
     * header when max score is 4. So tags[position - 1] is always a valid index from 0 up, and row
     * 1 reads tag 0.
     */
    private void bindShortAnswer(BaseViewHolder holder, int position) {
        ResourceGroup question = (ResourceGroup)quizState.getAnswers().get(position);
        AttemptSnapshot evalAnswers = (AttemptSnapshot)quizState.getSection();
        ShortAnswerHolder rowHolder = (ShortAnswerHolder) holder;

        // An empty tag counts as no attempt. It also sets noAttemptSeen, which then hides
        // this row's wrong-answer feedback.
        noAttemptSeen = false;
        if (evalAnswers != null)
            if (!"".equalsIgnoreCase(evalAnswers.getTags()[position - 1]))
                AppUtils.setHtmlText(rowHolder.yourAnswerText, evalAnswers.getTags()[position - 1]);
            else {
                rowHolder.yourAnswerText.setText(AppUtils.translate("No attempt"));
                noAttemptSeen = true;
            }
        else {
            rowHolder.yourAnswerText.setText(AppUtils.translate("No attempt"));
            noAttemptSeen = true;
        }

        // Scans the accepted answers in order with a case-sensitive equals. An item that does not
        // match sets the wrong-answer state; the first match sets the correct state and stops. For
        // example, with items [cat, dog] and tag dog, the first pass sets the wrong state and the
        // second replaces it. An empty list leaves all three views as they were.
        for (String correct : (ArrayList<String>) question.getItems()) {
            // The null check is repeated inside the loop because a null evaluation is handled by
            // the note path, not by matching.
            if (evalAnswers != null && evalAnswers.getTags()[position - 1].equals(correct)) {
                rowHolder.statusIcon.setVisibility(View.VISIBLE);
                rowHolder.noteText.setVisibility(View.INVISIBLE);
                if (question.getLabel() != null && !question.getLabel().isEmpty()) {
                    rowHolder.correctAnswerText.setTextColor(ContextCompat.getColor(context, ColorRes.correctColor));
                    String boldVer = "<b>" + AppUtils.translate("Feedback:") + "</b>";
                    String feedback = boldVer + question.getLabel();
                    AppUtils.setHtmlText(rowHolder.correctAnswerText, feedback);
                    rowHolder.correctAnswerText.setVisibility(View.VISIBLE);
                }
                else
                    rowHolder.correctAnswerText.setVisibility(View.INVISIBLE);
                // Stops at the first match, so later items cannot turn the row back to wrong.
                break;
            }
            else {
                rowHolder.statusIcon.setVisibility(View.INVISIBLE);
                rowHolder.noteText.setVisibility(View.VISIBLE);
                // Lists every accepted answer, not only the ones checked so far.
                AppUtils.setHtmlText(rowHolder.noteText, joinList(question.getItems()));
                // Wrong-answer feedback is shown only when the row had an actual attempt; "No
                // attempt" rows still get the list of accepted answers.
                if (question.getLabel() != null && !question.getLabel().isEmpty() && !noAttemptSeen) {
                    rowHolder.correctAnswerText.setTextColor(ContextCompat.getColor(context, ColorRes.wrongColor));
                    String boldVer = "<b>" + AppUtils.translate("Feedback:") + "</b>";
                    String feedback = boldVer + question.getLabel();
                    AppUtils.setHtmlText(rowHolder.correctAnswerText, feedback);
                    rowHolder.correctAnswerText.setVisibility(View.VISIBLE);
                } else
                    rowHolder.correctAnswerText.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Puts ", " before each item and then removes the first separator. For example, [a, b] gives
     * ", a, b" and then "a, b", and an empty list gives an empty string.
     */
    private String joinList(List<String> list) {
        String joined = "";
        for (String item : list)
            joined += ", " + item;

        // replaceFirst treats its pattern as a regex, but ", " has no special characters, so only
        // the leading separator is removed.
        return joined.replaceFirst(", ", "");
    }

    /**
     * The header at row 0 is counted, because it is also an element of the answers list.
     */
    @Override
    public int getItemCount() {
        return quizState.getAnswers().size();
    }

    /**
     * Position 0 is a header, unless max score is 5 and the item type is neither -1 nor -2, in
     * which case it is a full question row. Other positions map max score 1 or 2 to TYPE_ITEM, 3
     * to TYPE_MULTIPLE_CHOISE, 4 to TYPE_COMPLETE_ANSWER and 5 to TYPE_INSERT_ANSWER.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            // A max score of 4 chooses the header without reading the item, so row 0 need not be a
            // ListItem in that mode.
            if (quizState.getMaxScore() == 4)
                return TYPE_YOUR_ANSWER_COLUMNS;
            else {
                // In every other mode, row 0 must be a ListItem or this cast throws.
                if (((ListItem) quizState.getAnswers().get(position)).getType() == -1)
                    return TYPE_HEADER;
                else if (((ListItem) quizState.getAnswers().get(position)).getType() == -2)
                    return TYPE_TEST_REVIEW;
                else if (quizState.getMaxScore() == 5)
                    return TYPE_INSERT_ANSWER;
                else
                    return Integer.MIN_VALUE;
            }
        } else {
            if (quizState.getMaxScore() == 1 || quizState.getMaxScore() == 2)
                return TYPE_ITEM;
            else if (quizState.getMaxScore() == 3)
                return TYPE_MULTIPLE_CHOISE;
            else if (quizState.getMaxScore() == 5)
                return TYPE_INSERT_ANSWER;
            else if (quizState.getMaxScore() == 4)
                return TYPE_COMPLETE_ANSWER;
        }

        // Reached for positions after 0 when max score is not 1 through 5.
        return Integer.MIN_VALUE;
    }

    /**
     * Works out the view type again for each comparison. A type that matches no constant binds
     * nothing.
     */
    public void bindItem(BaseViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER)
            bindAnswersHeader(holder, position);
        else if (getItemViewType(position) == TYPE_ITEM)
            bindQuestionRow(holder, position);
        else if (getItemViewType(position) == TYPE_TEST_REVIEW)
            bindSummaryHeader(holder, position);
        else if (getItemViewType(position) == TYPE_MULTIPLE_CHOISE)
            bindResultRow(holder, position);
        else if (getItemViewType(position) == TYPE_INSERT_ANSWER)
            bindFullQuestion(holder, position);
        else if (getItemViewType(position) == TYPE_COMPLETE_ANSWER)
            bindShortAnswer(holder, position);
        else if (getItemViewType(position) == TYPE_YOUR_ANSWER_COLUMNS)
            bindYourAnswerHeader(holder, position);
    }

    /**
     * Each view type maps to one layout and holder, inflated without attaching to the parent;
     * RecyclerView adds the view itself.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds2.answersHeader, parent, false);

            return new ColumnsHeaderHolder(itemView);
        }
        else if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds2.questionRow, parent, false);

            return new QuestionRowHolder(itemView);
        } else if (viewType == TYPE_TEST_REVIEW) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds2.summaryHeader, parent, false);

            return new SummaryHeaderHolder(itemView);
        } else if (viewType == TYPE_MULTIPLE_CHOISE) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds2.resultRow, parent, false);

            return new ResultRowHolder(itemView);
        } else if (viewType == TYPE_INSERT_ANSWER) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds2.fullQuestionRow, parent, false);

            return new FullQuestionHolder(itemView);
        } else if (viewType == TYPE_COMPLETE_ANSWER) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds2.shortAnswerRow, parent, false);

            return new ShortAnswerHolder(itemView);
        } else if (viewType == TYPE_YOUR_ANSWER_COLUMNS) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds2.yourAnswerHeader, parent, false);

            return new YourAnswerHeaderHolder(itemView);
        }

        // Integer.MIN_VALUE and any other unknown type fall through to here.
        return null;
    }

    /**
     * Every holder this adapter creates extends BaseViewHolder, which makes the cast valid for
     * views made by onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder)holder, position);
    }

    /**
     * Works like the media button setup in bindFullQuestion but reads the code as the video URL
     * and the pass label as the image URL. The code wins when both are present.
     */
    private void bindShowMediaButton(ExamInfo question, QuestionRowHolder rowHolder) {
        if (AppUtils.nonEmptyOrNull(question.getCode()) != null) {
            rowHolder.actionButton.setTag(question.getCode());
            rowHolder.actionButton.setOnClickListener(videoClickListener);
            rowHolder.actionButton.setText(AppUtils.translate("Show Video"));
            rowHolder.actionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.videoIcon, 0, 0, 0);
            rowHolder.actionButton.setVisibility(View.VISIBLE);
        } else if (AppUtils.nonEmptyOrNull(question.getPassLabel()) != null) {
            rowHolder.actionButton.setTag(question.getPassLabel());
            rowHolder.actionButton.setOnClickListener(imageClickListener);
            rowHolder.actionButton.setText(AppUtils.translate("Show Image"));
            rowHolder.actionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.imageIcon, 0, 0, 0);
            rowHolder.actionButton.setVisibility(View.VISIBLE);
        } else
            rowHolder.actionButton.setVisibility(View.GONE);
    }
}

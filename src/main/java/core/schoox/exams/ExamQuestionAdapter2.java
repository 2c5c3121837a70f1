/*
 * Builds an exam's question list for a RecyclerView, optionally grouped under section headers, and
 * styles each question row from a status code. The constructor flattens sections and questions
 * into one list of ListItem rows. Each row keeps an index into either the sections or the
 * questions list, and a question's index also selects its entry in statuses. Binding picks a
 * header or question layout from the row's object type. A tap on a clickable question reports that
 * question's index to the listener.
 */
package core.schoox.exams;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.course.progress2.ExamAttemptBase;
import app.course.progress2.ExamSection;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.ArrayList;

public class ExamQuestionAdapter2 extends RecyclerView.Adapter {

    private final ArrayList questions;
    private final OnQuestionSelectedListener listener;
    private final Context context;
    private final ArrayList rows;
    private final ArrayList sections;
    /**
     * Status codes read by buildStyle, looked up by question index, so there must be an entry for
     * every question index that has a row.
     */
    private ArrayList statuses;
    private final int mode;

    ExamQuestionAdapter2(ArrayList statuses, int mode, ArrayList questions, ArrayList sections, OnQuestionSelectedListener listener) {
        this.statuses = statuses;
        this.mode = mode;
        this.questions = questions;
        this.sections = sections;
        this.listener = listener;
        // The application context resolves the label colors in buildStyle.
        this.context = Application_Schoox.getInstance().getApplicationContext();

        rows = new ArrayList<>();

        // Sections are walked in order, and each one lists the questions whose getRank() equals
        // its getId(). Example: section ids [5, 7] and ranks [7, 5, 5] give the rows header 0, Q1,
        // Q2, header 1, Q0. A question whose rank matches no section id gets no row.
        if (sections != null && !sections.isEmpty()) {
            for (int sectionIndex = 0; sectionIndex < sections.size(); sectionIndex++) {
                boolean addedSection = false;

                for (int i = 0; i < questions.size(); i++) {
                    ExamAttemptBase question = (ExamAttemptBase) questions.get(i);
                    ExamSection section = (ExamSection) sections.get(sectionIndex);

                    if (question.getRank() == section.getId()) {
                        if (!addedSection) { // Add section only once
                            // The header goes in just before the first matching question, so a
                            // section with no matching questions gets no header row.
                            rows.add(new ListItem(sectionIndex, sections.get(sectionIndex)));
                            addedSection = true;
                        }

                        rows.add(new ListItem(i, questions.get(i)));
                    }
                }
            }
        } else { // If no sections, add all questions
            for (int i = 0; i < questions.size(); i++) {
                rows.add(new ListItem(i, questions.get(i)));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Section rows are type 1 and all others type 0; onCreateViewHolder relies on these same
        // two values.
        if (((ListItem) rows.get(position)).item instanceof ExamSection) {
            return 1;
        }

        return 0;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem item = (ListItem) rows.get(position);

        switch (holder.getItemViewType()) {
            case 0: {
                QuestionViewHolder viewHolder = (QuestionViewHolder) holder;
                QuestionStyle style = buildStyle(position);

                if (style.highlighted) {
                    viewHolder.container.setBackgroundResource(ColorRes.highlightBackground);
                    viewHolder.divider.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.container.setBackgroundResource(ColorRes.rowBackground);
                    viewHolder.divider.setVisibility(View.INVISIBLE);
                }

                // Numbers come from the question's index in the original list, not its row. In the
                // example above, Q0 shows "Question 1" although it comes after Q1 and Q2.
                viewHolder.numberText.setText(String.format(AppUtils.translate("Question %d"), ((ListItem) rows.get(position)).index + 1));

                if (style.showLabel) {
                    viewHolder.statusText.setVisibility(View.VISIBLE);
                    viewHolder.statusText.setText(style.label);
                    viewHolder.statusText.setTextColor(style.labelColor);
                    viewHolder.statusText.setBackgroundResource(style.labelBackground);
                } else {
                    viewHolder.statusText.setVisibility(View.GONE);
                }

                if (style.clickable) {
                    viewHolder.icon.setVisibility(View.VISIBLE);
                    // The row position is stored in the tag, and the click reads the row back from
                    // it when the tap happens.
                    viewHolder.container.setTag(position);
                    viewHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int clickPosition = (int) v.getTag();
                            // Passes the question's index in the original list, with true marking
                            // the selection as a user tap.
                            listener.onQuestionSelected(((ListItem) rows.get(clickPosition)).index, true);
                        }
                    });
                } else {
                    viewHolder.icon.setVisibility(View.GONE);
                    viewHolder.container.setOnClickListener(null);
                    // Android's setOnClickListener marks a view clickable even when given null, so
                    // clickability is cleared after it.
                    viewHolder.container.setClickable(false);
                }
                break;
            }
            case 1: {
                SectionViewHolder viewHolder = (SectionViewHolder) holder;
                // Headers show the section's position in the sections list plus one, followed by
                // its name.
                viewHolder.sectionTitle.setText(String.format(AppUtils.translate("Section %d: %s"), ((ListItem) rows.get(position)).index + 1, ((ExamSection) ((ListItem) rows.get(position)).item).getName()));
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 0: {
                // Inflated with no parent.
                View view = inflater.inflate(LayoutIds2.examQuestionRow, null);
                return new QuestionViewHolder(view);
            }
            case 1: {
                View view = inflater.inflate(LayoutIds2.examSectionRow, null);
                return new SectionViewHolder(view);
            }
        }

        // getItemViewType only returns 0 or 1.
        return null;
    }

    /**
     * Starts with a visible label, a clickable row and no highlight, then changes these for the
     * row's status code. A status outside 0 to 6 keeps these defaults and sets no label text.
     */
    private QuestionStyle buildStyle(int position) {
        QuestionStyle style = new QuestionStyle();

        style.showLabel = true;
        style.clickable = true;
        style.highlighted = false;

        // The status is found through the row's question index, not its row position, because
        // header rows shift row positions.
        switch ((int) statuses.get(((ListItem) rows.get(position)).index)) {
            case 0:
                style.highlighted = true;
                style.showLabel = false;
                break;
            case 1: // Correct
                style.label = AppUtils.translate("Correct");
                style.labelColor = ContextCompat.getColor(context, ColorRes.labelText);
                style.labelBackground = DrawableRes.correctLabelBackground;
                break;
            case 2: // Wrong
                style.label = AppUtils.translate("Wrong");
                style.labelColor = ContextCompat.getColor(context, ColorRes.labelText);
                style.labelBackground = DrawableRes.wrongLabelBackground;
                break;
            case 3: // Skipped
                style.label = AppUtils.translate("Skipped");
                style.labelColor = ContextCompat.getColor(context, ColorRes.skippedLabelText);
                style.labelBackground = DrawableRes.skippedLabelBackground;
                break;
            // Status 4 hides the label but keeps the row clickable.
            case 4:
                style.showLabel = false;
                break;
            case 5: // Answered
                style.label = AppUtils.translate("Answered");
                style.labelColor = ContextCompat.getColor(context, ColorRes.labelText);
                style.labelBackground = DrawableRes.answeredLabelBackground;
                break;
            // Status 6 is the only code that hides the label and also makes the row not clickable.
            case 6:
                style.showLabel = false;
                style.clickable = false;
                break;
        }

        return style;
    }

    // Styling holder for each question
    private static class QuestionStyle {
        boolean showLabel;
        boolean highlighted;
        boolean clickable;
        String label;
        /**
         * Drawable resource for the label's background.
         */
        int labelBackground;
        /**
         * Color already resolved from its resource, not a resource ID.
         */
        int labelColor;
    }

    static class QuestionViewHolder extends RecyclerView.ViewHolder {
        protected TextView numberText;
        protected TextView statusText;
        protected RelativeLayout container;
        protected ImageView icon;
        protected View divider;

        protected QuestionViewHolder(View itemView) {
            super(itemView);
            numberText = itemView.findViewById(ViewIds.questionNumber);
            statusText = itemView.findViewById(ViewIds.questionStatus);
            container = itemView.findViewById(ViewIds.questionContainer);
            icon = itemView.findViewById(ViewIds.questionIcon);
            divider = itemView.findViewById(ViewIds.questionDivider);
        }
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        protected TextView sectionTitle;

        protected SectionViewHolder(View itemView) {
            super(itemView);
            sectionTitle = itemView.findViewById(ViewIds.sectionTitle);
        }
    }

    interface OnQuestionSelectedListener {
        /**
         * Receives the question's index in the original list; the adapter always passes true for
         * selectedByUser.
         */
        void onQuestionSelected(int questionIndex, boolean selectedByUser);
    }

    /**
     * A row in the flattened list: item is an ExamSection or a question, and index is its position
     * in the sections or questions list.
     */
    private static class ListItem {
        int index;
        Object item;

        ListItem(int index, Object item) {
            this.index = index;
            this.item = item;
        }
    }
}

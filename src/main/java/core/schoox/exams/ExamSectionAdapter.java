/*
 * Turns an exam's sections and questions into a collapsible list of sections, each with a
 * percentage score and a nested list of its questions. The constructor groups questions under
 * sections once, computes each score and drops sections that have no questions. bindSection then
 * fills a row from that precomputed SectionItem and gives the row its own QuestionListAdapter.
 * Expanded state lives in the SectionItem, so header clicks update it and recycled rows restore
 * it. Media requests and answer choices from the nested lists come back through this adapter and
 * go on to the SectionListener.
 */
package core.schoox.exams;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import app.course.progress2.AttemptBase;
import app.course.progress2.ExamAttemptBase;
import app.course.progress2.ExamSection;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.ArrayList;

public class ExamSectionAdapter extends RecyclerView.Adapter implements QuestionListAdapter.MediaActionListener{

    private SectionListener listener;
    private boolean readOnly;
    private ArrayList displaySections; // list of sections with questions to display
    private ArrayList sections; // sections from exam
    private ArrayList questions; // questions from exam
    /**
     * questionMode and readOnly are passed unchanged to every QuestionListAdapter built in
     * bindSection.
     */
    private int questionMode;

    ExamSectionAdapter(ArrayList sections, ArrayList questions, SectionListener listener, int questionMode, boolean readOnly) {
        this.sections = sections;
        this.questions = questions;
        this.listener = listener;
        this.questionMode = questionMode;
        this.readOnly = readOnly;
        displaySections = new ArrayList();

        // long exams with several sections start collapsed
        boolean expanded = questions.size() <= 20 || sections.size() == 1;

        for (int i=0; i<sections.size(); i++) {

            SectionItem s = new SectionItem();
            s.setSection((ExamSection) sections.get(i));
            s.setExpanded(expanded);
            s.setScore(0);

            int maxScore = 0;
            int totalScore = 0;

            for (int j=0; j<questions.size(); j++) {
                // A question belongs to a section when its getRank() equals the section's getId();
                // a question matching no section is never shown, and each section scans the whole
                // question list.
                if (((ExamAttemptBase) questions.get(j)).getRank() == ((ExamSection) sections.get(i)).getId()) {
                    // Every matched question's getTimeLimit() counts toward the maximum, but only
                    // a non-null attempt whose getAttemptLimit() is neither STATUS_SKIPPED nor 4
                    // adds its getScore(), so skipped questions count as 0 points.
                    maxScore += ((ExamAttemptBase) questions.get(j)).getTimeLimit();
                    AttemptBase attempt = ((ExamAttemptBase) questions.get(j)).getSection();
                    if (attempt != null && attempt.getAttemptLimit() != Activity_ExamView.STATUS_SKIPPED && attempt.getAttemptLimit() != 4)
                        totalScore += attempt.getScore();
                    s.getQuestions().add(((ExamAttemptBase) questions.get(j)));
                }
            }

            // Sections with no matching question are left out, so row positions follow
            // displaySections, not sections. For example, limits of 5, 5 and 10 give a maximum of
            // 20, and scores of 5 and 8 with one skipped give 13 * 100 / 20 = 65.
            if (s.getQuestions().size() > 0) {
                s.setScore((float) ((totalScore * 100.0) / maxScore));
                displaySections.add(s);
            }

        }

    }

    @Override
    public int getItemCount() {
        return displaySections.size();
    }

    /**
     * Visibility and arrow come from the stored SectionItem on every bind, because a holder is
     * reused for other positions.
     */
    public void bindSection(final SectionViewHolder holder, int position) {

        Context mContext = holder.itemView.getContext();

        SectionItem s = ((SectionItem) displaySections.get(position));

        holder.getQuestionList().setVisibility(s.isExpanded() ? View.VISIBLE : View.GONE);
        holder.getArrow().setRotationX(s.isExpanded() ? 180 : 0);
        holder.getTitleText().setText(s.getSection().getTitle());
        // Numbering counts only displayed sections, so the second of three shown sections reads
        // "Section 2 of 3"; the score is cast to int, so 65.9 shows as 65.
        holder.getCountText().setText(String.format(AppUtils.translate("Section %d of %d"), position + 1, displaySections.size()));
        holder.getScoreText().setText(String.format(AppUtils.translate("Score: %d%%"), (int) s.getScore()));


        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        holder.getQuestionList().setLayoutManager(layoutManager);
        // A new layout manager and QuestionListAdapter are built on every bind, with this adapter
        // as the media listener so question events pass on to the SectionListener.
        QuestionListAdapter adapter = new QuestionListAdapter(((SectionItem) displaySections.get(position)).getQuestions(), this, questionMode, readOnly);
        holder.getQuestionList().setAdapter(adapter);

        // The position is saved in the header's tag and read back in the click handler.
        holder.getHeader().setTag(position);
        holder.getHeader().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                if (listener != null) {
                    holder.getQuestionList().getVisibility();
                }

                // The click flips the list's visibility and writes the new state back to the
                // SectionItem so a later bind keeps it; the arrow turns to 180 when open and 0
                // when closed.
                holder.getQuestionList().setVisibility(holder.getQuestionList().getVisibility() == View.VISIBLE ?  View.GONE : View.VISIBLE);
                ((SectionItem) displaySections.get(position)).setExpanded(holder.getQuestionList().getVisibility() == View.VISIBLE);

                if (holder.getQuestionList().getVisibility() == View.VISIBLE) {
                    holder.getArrow().setRotationX(180);
                } else {
                    holder.getArrow().setRotationX(0);
                }
            }
        });

    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutIds2.examSectionItem, null, false);
        return new SectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSection((SectionViewHolder) holder, position);
    }

    /**
     * Both callbacks pass QuestionListAdapter events straight to the SectionListener with no null
     * check, so a listener must be given whenever questions can raise them.
     */
    @Override
    public void onMediaRequested(String mediaUrl, String mediaTitle) {
        listener.onMediaRequested(mediaUrl, mediaTitle);
    }

    @Override
    public void onAnswerSelected(ExamAttemptBase question, int index) {
        listener.onAnswerSelected(question, index);
    }

    /**
     * Caches the row's header, texts, arrow and nested question list, found once for each inflated
     * view.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout header;
        private TextView scoreText;
        private TextView titleText;
        private TextView countText;
        private ImageView arrow;
        private RecyclerView questionList;

        public SectionViewHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(ViewIds.sectionHeader);
            titleText = itemView.findViewById(ViewIds.sectionTitle);
            countText = itemView.findViewById(ViewIds.sectionCount);
            scoreText = itemView.findViewById(ViewIds.sectionScore);
            arrow = itemView.findViewById(ViewIds.sectionArrow);
            questionList = itemView.findViewById(ViewIds.sectionQuestionList);
        }

        public RelativeLayout getHeader() {
            return header;
        }

        public TextView getTitleText() {
            return titleText;
        }

        public TextView getScoreText() {
            return scoreText;
        }

        public TextView getCountText() {
            return countText;
        }

        public ImageView getArrow() {
            return arrow;
        }

        public RecyclerView getQuestionList() {
            return questionList;
        }
    }

    /**
     * Per-section state kept outside the holders: the section, its questions, its percentage score
     * and whether it is expanded.
     */
    private class SectionItem {
        private ExamSection section;
        private boolean expanded;
        private float score;
        private ArrayList questions;

        public  SectionItem() {
            questions = new ArrayList();
        }

        public ExamSection getSection() {
            return section;
        }

        public void setSection(ExamSection s) {
            section = s;
        }

        public float getScore() {
            return score;
        }

        public void setScore(float score) {
            this.score = score;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        public ArrayList getQuestions() {
            return questions;
        }

    }

    /**
     * Receives the media requests and answer choices forwarded from every section's question list.
     */
    public interface SectionListener {
        void onMediaRequested(String url, String title);
        void onAnswerSelected(ExamAttemptBase question, int index);
    }

}

/*
 * Shows a list of assessments as rows and reports delete taps back to a DeleteListener, which the
 * details activity implements. The adapter holds whatever list setItems receives; getItems and
 * removeItem work on that same list, and every change refreshes all rows. Each row shows the
 * title, date, source, author, optional comment and a score whose format depends on the rating
 * type.
 */
package core.schoox.skillsManualAssessment.metricsAssessments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.performance.Assessment;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;

public class AssessmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Raw list whose elements are cast to Assessment on read, so it must hold only Assessment
     * objects.
     */
    private ArrayList items = new ArrayList();
    private DeleteListener listener;

    public AssessmentsAdapter(DeleteListener listener) {
        this.listener = listener;
    }

    public int getItemCount() {
        return items.size();
    }

    public Assessment getItem(int pos) {
        return (Assessment) items.get(pos);
    }

    /**
     * Returns the live list, not a copy, so removals made here are seen by the caller.
     */
    public ArrayList getItems() {
        return items;
    }

    /**
     * Refreshes every row instead of notifying one removal, so no row animation is played.
     */
    public void removeItem(int pos) {
        items.remove(pos);
        this.notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list by reference; later changes to either side affect both.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public interface DeleteListener {
        void deleteAssessment(long assessmentId);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AssessmentViewHolder) {

            final AssessmentViewHolder itemHolder = (AssessmentViewHolder) holder;

            Assessment assessment = (Assessment) items.get(position);
            itemHolder.titleText.setText(assessment.getName());
            // The stored date is multiplied by 1000 because the formatter takes milliseconds; for
            // example, 90 becomes 90000.
            itemHolder.dateText.setText(DateTimeUtils.formatDateMillis(assessment.getDate() * 1000L));
            itemHolder.descriptionText.setText(assessment.getFromLabel());
            // The source item is added only when non-empty, giving "label: item"; otherwise just
            // the label is shown.
            if (AppUtils.nullIfEmpty(assessment.getFromItem()) != null)
                itemHolder.descriptionText.append(String.format(": %s", assessment.getFromItem()));
            // The author is appended after a bullet only when present, so an empty name leaves no
            // stray separator.
            if (AppUtils.nullIfEmpty(assessment.getByName()) != null) {
                itemHolder.descriptionText.append(" \u2022 ");
                itemHolder.descriptionText.append(String.format(AppUtils.translate("by %s"), assessment.getByName()));
            }

            // Because views are recycled, the comment block must be hidden explicitly when there
            // is no comment.
            if (AppUtils.nullIfEmpty(assessment.getComment()) == null) {
                itemHolder.commentLayout.setVisibility(View.GONE);
            } else {
                itemHolder.commentLayout.setVisibility(View.VISIBLE);
                itemHolder.commentLabel.setText(AppUtils.translate("Comment:"));
                AppUtils.setFormattedText(itemHolder.commentText, assessment.getComment());
            }

            // Any rating type other than 1, 2 or 3 leaves the score text empty; for example, a
            // score of 80 with type 1 shows "80%", and 4 with type 2 shows "4 ★".
            String text = "";
            // rating type: 1 = percentage, 2 = stars, 3 = labelled choice
            switch (assessment.getRatingType()) {
                case 1:
                    text = String.format("%s%s", assessment.getScore(), "%");
                    break;
                case 2:
                    text = String.format("%s \u2605", assessment.getScore());
                    break;
                case 3:
                    text = assessment.getLabel();
                    break;
            }
            itemHolder.scoreText.setText(text);

            if (assessment.isShowDelete()) {
                itemHolder.deleteText.setText(AppUtils.translate("Delete"));

                itemHolder.deleteLayout.setVisibility(View.VISIBLE);
                // The click handler reads the assessment from the tag, so a recycled row always
                // deletes the assessment it was last bound to.
                itemHolder.deleteLayout.setTag(assessment);
                itemHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Assessment tag = (Assessment) v.getTag();
                        listener.deleteAssessment(tag.getId());
                    }
                });
            } else {
                // Hidden explicitly so a recycled row does not keep the delete control of a
                // previous assessment.
                itemHolder.deleteLayout.setVisibility(View.GONE);
            }
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, whatever the view type; it is inflated without attaching
        // so the RecyclerView can add it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.itemMetricAssessment, parent, false);
        return new AssessmentViewHolder(view);
    }

    /**
     * Looks up each child view once per row, so binding does not search the view tree again.
     */
    public class AssessmentViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText, dateText, descriptionText, scoreText, commentLabel, commentText;
        private LinearLayout commentLayout, deleteLayout;
        private TextView deleteText;

        public AssessmentViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(ViewIds.assessmentTitle);
            dateText = itemView.findViewById(ViewIds.assessmentDate);
            descriptionText = itemView.findViewById(ViewIds.assessmentDescription);
            scoreText = itemView.findViewById(ViewIds.assessmentScore);
            commentLayout = itemView.findViewById(ViewIds.commentLayout);
            commentLabel = itemView.findViewById(ViewIds.commentLabel);
            commentText = itemView.findViewById(ViewIds.commentText);
            deleteLayout = itemView.findViewById(ViewIds.deleteLayout);
            deleteText = itemView.findViewById(ViewIds.deleteText);
        }

    }
}

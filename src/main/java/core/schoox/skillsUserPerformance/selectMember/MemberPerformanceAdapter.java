/*
 * Feeds a RecyclerView with one row per TrainingRecord, plus an optional loading row at the end.
 * getItemCount and getItemViewType agree that the footer, when showFooter is set, sits just past
 * the last record. onCreateViewHolder therefore inflates the footer layout only there, and
 * onBindViewHolder fills only member rows. Each member row shows a name, an avatar and two rank
 * and average-score pairs, taken from the trainer and trainee evaluations and formatted by the
 * displayType given at construction. Callers swap the list with setItems and toggle paging with
 * setShowFooter, and both redraw the whole list.
 */
package core.schoox.skillsUserPerformance.selectMember;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import training.TrainingRecord;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.PagingCursor;
import app.resources2.ViewIds;

public class MemberPerformanceAdapter extends RecyclerView.Adapter {
    /**
     * Raw list whose elements onBindViewHolder casts to TrainingRecord; the caller's list object
     * itself is held, so changes to it appear after the next notify.
     */
    private ArrayList items;
    /**
     * a flag that indicates if loading view should be shown
     */
    private boolean showFooter;
    /**
     * Receives the record of a tapped member row; the footer row gets no click handler.
     */
    public interface OnItemClickListener {
        void onItemClick(TrainingRecord record);
    }

    /**
     * listener for user selection
     */
    private OnItemClickListener listener;
    /**
     * Score style: STARS shows the plain average with a star icon, and any other value appends a
     * percent sign instead.
     */
    private PagingCursor displayType;
    public MemberPerformanceAdapter(ArrayList items, OnItemClickListener listener, PagingCursor displayType) {
        this.items = items;
        this.listener = listener;
        this.displayType = displayType;
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView bestJobLabel;
        TextView bestJobValue;
        TextView avgJobLabel;
        TextView avgJobValue;
        ImageView avgJobStars;
        TextView bestSkillLabel;
        TextView bestSkillValue;
        TextView avgSkillLabel;
        TextView avgSkillValue;
        ImageView avgSkillStars;
        ImageView avatarImage;

        public MemberViewHolder(View view) {
            super(view);
            nameView = view.findViewById(ViewIds.member_name);
            bestJobLabel = view.findViewById(ViewIds.best_job_label);
            bestJobValue = view.findViewById(ViewIds.best_job_value);
            avgJobLabel = view.findViewById(ViewIds.avg_job_label);
            avgJobValue = view.findViewById(ViewIds.avg_job_value);
            avgJobStars = view.findViewById(ViewIds.avg_job_stars);
            bestSkillLabel = view.findViewById(ViewIds.best_skill_label);
            bestSkillValue = view.findViewById(ViewIds.best_skill_value);
            avgSkillLabel = view.findViewById(ViewIds.avg_skill_label);
            avgSkillValue = view.findViewById(ViewIds.avg_skill_value);
            avgSkillStars = view.findViewById(ViewIds.avg_skill_stars);
            avatarImage = view.findViewById(ViewIds.member_avatar);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(final View view) {
            super(view);
        }
    }

    @Override
    public int getItemCount() {
        // With 3 records and the footer shown this returns 4, and position 3 is the footer.
        return items.size() +(showFooter? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // the last row is the loading footer while it is shown
        if (showFooter && position == getItemCount()-1) {
            // These values pick the layout in onCreateViewHolder: 1 for the footer, 0 for a member
            // row.
            return 1;
        }
        return 0;
    }

    public boolean getShowFooter(){
        return showFooter;
    }

    public void setItems(ArrayList items) {
        this.items = items;
        // Redraws every row, since no finer change notification is sent.
        notifyDataSetChanged();

    }

    public void setShowFooter(boolean value) {
        showFooter = value;
        // Toggling the flag changes the item count by one, so the whole list is redrawn to add or
        // drop the footer.
        notifyDataSetChanged();

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        // Footer holders are skipped because they have nothing to bind; member positions always
        // stay below items.size() because the footer comes after them.
        if (holder instanceof MemberViewHolder) {
            final TrainingRecord item = (TrainingRecord) items.get(pos);
            MemberViewHolder publicationViewHolder = (MemberViewHolder) holder;
            publicationViewHolder.nameView.setText(item.getName());
            // The listener captures this position's record, and a recycled holder gets a new
            // listener on each bind.
            publicationViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
            // "-1" marks a missing value
            boolean isVisible = !((TrainingRecord) items.get(pos)).getTrainerEvaluation().getRank().equalsIgnoreCase("-1");
            // The label is set on every bind while only the value hides for a missing rank, so the
            // label stays visible with no value after it.
            publicationViewHolder.bestJobLabel.setText(AppUtils.localize("Best Job Ranking:"));
            publicationViewHolder.bestJobValue.setText(((TrainingRecord) items.get(pos)).getTrainerEvaluation().getRankText());
            publicationViewHolder.bestJobValue.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            publicationViewHolder.avgJobLabel.setText(AppUtils.localize("Average Job Score:"));
            // In STARS mode a score of "85" shows as "85" with the star icon, and a missing score
            // shows "-" with the icon gone.
            if (displayType == PagingCursor.STARS) {
                publicationViewHolder.avgJobValue.setText(((TrainingRecord) items.get(pos)).getTrainerEvaluation().getAverageScore().equalsIgnoreCase("-1") ? "-" : ((TrainingRecord) items.get(pos)).getTrainerEvaluation().getAverageScore());
                publicationViewHolder.avgJobStars.setVisibility(((TrainingRecord) items.get(pos)).getTrainerEvaluation().getAverageScore().equalsIgnoreCase("-1") ? View.GONE : View.VISIBLE);
            } else {
                // Percent mode turns "85" into "85%" and a missing score into "-"; the star icon's
                // visibility is not touched on this path.
                publicationViewHolder.avgJobValue.setText(((TrainingRecord) items.get(pos)).getTrainerEvaluation().getAverageScore().equalsIgnoreCase("-1") ? "-" : ((TrainingRecord) items.get(pos)).getTrainerEvaluation().getAverageScore() + "%");
            }
            // The skill rows repeat the job-row logic, reading the trainee evaluation instead of
            // the trainer one and reusing isVisible.
            isVisible = !((TrainingRecord) items.get(pos)).getTraineeEvaluation().getRank().equalsIgnoreCase("-1");
            publicationViewHolder.bestSkillLabel.setText(AppUtils.localize("Best skill ranking:"));
            publicationViewHolder.bestSkillValue.setText(((TrainingRecord) items.get(pos)).getTraineeEvaluation().getRankText());
            publicationViewHolder.bestSkillValue.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            publicationViewHolder.avgSkillLabel.setText(AppUtils.localize("Average Skill Score:"));
            if (displayType == PagingCursor.STARS) {
                publicationViewHolder.avgSkillValue.setText(!((TrainingRecord) items.get(pos)).getTraineeEvaluation().getAverageScore().equalsIgnoreCase("-1") ? ((TrainingRecord) items.get(pos)).getTraineeEvaluation().getAverageScore() : "-");
                publicationViewHolder.avgSkillStars.setVisibility(!((TrainingRecord) items.get(pos)).getTraineeEvaluation().getAverageScore().equalsIgnoreCase("-1") ? View.VISIBLE : View.GONE);
            } else {
                publicationViewHolder.avgSkillValue.setText(!((TrainingRecord) items.get(pos)).getTraineeEvaluation().getAverageScore().equalsIgnoreCase("-1") ? ((TrainingRecord) items.get(pos)).getTraineeEvaluation().getAverageScore() + "%" : "-");
            }
            // Loads the image from the record's getCode() value; the placeholder shows while
            // loading and also if the load fails.
            Picasso.get().load(((TrainingRecord) items.get(pos)).getCode()).placeholder(DrawableRes.avatar_placeholder).error(DrawableRes.avatar_placeholder).into(publicationViewHolder.avatarImage);

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder vh;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any type other than 0 inflates the footer layout, matching the two values
        // getItemViewType returns.
        v = inflater.inflate(viewType == 0 ? LayoutIds2.item_member_performance : LayoutIds2.item_loading_footer, null);
        vh = (viewType == 0) ? new MemberViewHolder(v) : new LoadingViewHolder(v);
        return vh;
    }
}

/*
 * Renders the steps of a path in a RecyclerView, one StepViewHolder per Step. Each holder
 * remembers the Step it last bound and passes it to the owner's StepListener on expand or
 * open-course taps. setItems swaps in the whole list and redraws every row. The owner changes Step
 * objects and calls setItems again to show the change. A completed step is drawn expanded, with a
 * spinner until its skills list is non-null and then a nested skills list.
 */
package core.schoox.career_path.preview_path;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import career.SkillsAdapter;
import career.Step;

import app.resources2.DrawableRes;
import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

import core.schoox.utils.AppUtils;
import core.schoox.utils.CircleProgress;

import java.util.ArrayList;
import java.util.List;

public class PreviewStepAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty, so the count is zero before setItems is called.
     */
    private List items = new ArrayList();
    private StepListener listener;

    /**
     * Keeps the caller's list reference rather than a copy. It must not be null, since
     * getItemCount calls size on it.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Must be set before any row can be tapped, because the holders call the listener without
     * checking for null.
     */
    public void setListener(StepListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates StepViewHolder.
        bindItem((StepViewHolder) holder, position);
    }

    @NonNull
    @Override
    public StepViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent, the row root's layout attributes are not resolved against the
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.itemPreviewPathStep, null);
        return new StepViewHolder(view);
    }

    public void bindItem(StepViewHolder holder, int position) {
        Step step = (Step) items.get(position);
        holder.bind(step);
    }

    class StepViewHolder extends RecyclerView.ViewHolder {
        TextView title, description, stepText;
        AppCompatTextView progressText;
        ImageView image, expandIcon;
        ProgressBar progressBar, loadingBar;
        CircleProgress circleProgress;
        RelativeLayout expandButton, openCourseButton;
        RecyclerView suggestionList;
        LinearLayout suggestionsContainer, detailsLayout;
        /**
         * Replaced on every bind, so a recycled holder's click handlers act on the step it
         * currently shows.
         */
        Step item;
        TextView managersLabel, trainingLabel, impactLabel, averageLabel, jobStrengthLabel, percentText, metricsLabel;

        StepViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();

            image = itemView.findViewById(ViewIds.stepImage);
            title = itemView.findViewById(ViewIds.stepTitle);
            progressBar = itemView.findViewById(ViewIds.stepProgressBar);
            progressText = itemView.findViewById(ViewIds.stepTimeText);
            impactLabel = itemView.findViewById(ViewIds.impactFactorLabel);
            description = itemView.findViewById(ViewIds.impactFactorText);
            circleProgress = itemView.findViewById(ViewIds.skillCircleProgress);
            percentText = itemView.findViewById(ViewIds.skillPercentText);
            jobStrengthLabel = itemView.findViewById(ViewIds.jobStrengthLabel);
            stepText = itemView.findViewById(ViewIds.stepNumberText);
            metricsLabel = itemView.findViewById(ViewIds.metricsLabel);
            expandButton = itemView.findViewById(ViewIds.expandLayout);
            detailsLayout = itemView.findViewById(ViewIds.detailsLayout);
            loadingBar = itemView.findViewById(ViewIds.skillsProgressBar);
            averageLabel = itemView.findViewById(ViewIds.averageLabel);
            managersLabel = itemView.findViewById(ViewIds.managersLabel);
            trainingLabel = itemView.findViewById(ViewIds.trainingLabel);
            suggestionList = itemView.findViewById(ViewIds.recyclerView);
            expandIcon = itemView.findViewById(ViewIds.expandIcon);
            suggestionsContainer = itemView.findViewById(ViewIds.skillsContainer);
            openCourseButton = itemView.findViewById(ViewIds.courseLayout);

            impactLabel.setText(AppUtils.translate("Impact Factor"));
            jobStrengthLabel.setText(AppUtils.translate("Your Course Job Strength"));
            averageLabel.setText(AppUtils.translate("Average"));
            managersLabel.setText(AppUtils.translate("From My Managers"));
            trainingLabel.setText(AppUtils.translate("From Online Training"));
            metricsLabel.setText(AppUtils.translate("To improve following metrics:"));

            // Each handler is created once per holder and reads item only when clicked.
            expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onToggleExpand(item);
                }
            });

            openCourseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOpenCourse(item);
                }
            });
        }

        void bind(Step item) {
            this.item = item;
            Context context = itemView.getContext();

            // fit() waits until the image view is measured. The placeholder shows while loading
            // and again if loading fails.
            Picasso.get().load(item.getPhoto()).fit().centerCrop().placeholder(DrawableRes.stepPlaceholder).error(DrawableRes.stepPlaceholder).into(image);
            title.setText(item.getName());

            // An empty or null time hides both the bar and the text, and INVISIBLE keeps their
            // space in the row.
            if (TextUtils.isEmpty(item.getTime())) {
                progressBar.setVisibility(View.INVISIBLE);
                progressText.setVisibility(View.INVISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                progressBar.setProgress(item.getProgress());
                progressText.setText(item.getTime());
            }

            int yourSkill = item.getYourSkill();
            circleProgress.setProgress(yourSkill);
            // For a skill of 75, the circle is set to 75 and the text reads "75%".
            percentText.setText(yourSkill + "%");
            description.setText(item.getImpactFactor());
            // The translated pattern is filled with the step's position, so position 3 gives "Step
            // 3" when the translation keeps %d.
            stepText.setText(String.format(AppUtils.translate("Step %d"), item.getPosition()));

            // The fragment toggles this flag on expand taps, so here it decides whether the row is
            // expanded.
            if (item.isCompleted()) {
                expandIcon.setBackgroundResource(DrawableRes.expandedIndicator);
                detailsLayout.setVisibility(View.VISIBLE);

                // Skills are loaded on demand; show a spinner until they arrive
                if (item.getSkills() == null) {
                    loadingBar.setVisibility(View.VISIBLE);
                    suggestionsContainer.setVisibility(View.GONE);
                } else {
                    loadingBar.setVisibility(View.GONE);
                    suggestionsContainer.setVisibility(View.VISIBLE);

                    // Each bind of an expanded step that has skills builds a fresh nested adapter
                    // and layout manager.
                    SkillsAdapter suggestionAdapter = new SkillsAdapter();
                    suggestionList.setAdapter(suggestionAdapter);
                    suggestionList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                    suggestionAdapter.setItems(item.getSkills());
                }
            } else {
                expandIcon.setBackgroundResource(DrawableRes.collapsedIndicator);
                detailsLayout.setVisibility(View.GONE);
            }

            // Asks for a redraw of the row after its visibilities and texts have changed.
            itemView.invalidate();
        }
    }

    /**
     * Implemented by the owner to react to row taps; each method receives the Step bound to the
     * tapped row.
     */
    public interface StepListener {
        void onToggleExpand(Step step);

        void onOpenCourse(Step step);
    }
}

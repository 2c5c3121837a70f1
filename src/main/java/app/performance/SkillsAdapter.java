/*
 * Renders Ranking entries as assessment rows showing a rank, a date or label, a score and an
 * optional Assess button. setData stores the list together with the rating type, grouping value
 * and source tab, then redraws. onBindViewHolder reads these settings to decide which views are
 * visible and how the score is formatted. Taps on a row or its button reach ActionListener, with
 * the entry found through the position stored in the view's tag. The context used for colors is
 * captured in onCreateViewHolder, so binding relies on a row having been created first.
 */
package app.performance;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.TextFormatter;

import java.util.List;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class SkillsAdapter extends RecyclerView.Adapter {

    private ActionListener listener;
    /**
     * Set from the parent in onCreateViewHolder. onBindViewHolder uses it to resolve colors.
     */
    private android.content.Context context;

    private String filterType;
    private String filterTab;
    /**
     * Holds Ranking objects and is replaced as a whole by setData.
     */
    private List items;
    /**
     * Selects the score format in onBindViewHolder: 1 is a percentage, 2 is stars, 3 is the plain
     * value, and any other value gives empty text.
     */
    private int ratingType;
    /**
     * One listener serves every Assess button. It resolves the entry from the Integer position in
     * the button's tag and passes the entry's rank as the second argument, metricName.
     */
    private View.OnClickListener assessClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Ranking ranking = (Ranking) items.get(((Integer) v.getTag()).intValue());
            if (listener != null) {
                listener.onAssessClick(ranking.getId(), ranking.getRank());
            }
        }
    };

    public interface ActionListener {
        void onMetricClick(long metricId, String metricName);

        void onAssessClick(long metricId, String metricName);
    }

    public class AssessmentViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView;
        private Button assessButton;
        private TextView labelView;
        private TextView scoreView;
        private AppCompatTextView ratingView;

        public AssessmentViewHolder(View itemView) {
            super(itemView);
            this.scoreView = itemView.findViewById(ViewIds.rankText);
            this.dateView = itemView.findViewById(ViewIds.dateText);
            this.labelView = itemView.findViewById(ViewIds.scoreLabel);
            this.ratingView = itemView.findViewById(ViewIds.scoreValue);
            this.assessButton = itemView.findViewById(ViewIds.assessButton);

        }
    }

    public SkillsAdapter(ActionListener listener2) {
        this.listener = listener2;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void setData(List items, int ratingType, String filterType, String tab) {
        this.ratingType = ratingType;
        this.filterType = filterType;
        this.filterTab = tab;
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        if (holder instanceof AssessmentViewHolder) {
            AssessmentViewHolder tvh = (AssessmentViewHolder) holder;
            Ranking tile = (Ranking) this.items.get(pos);
            // The rank column shows only when the source is COMBINED and the grouping is not DATE.
            // For example, a COMBINED tab with JOB grouping shows it, while any other tab hides it
            // whatever the grouping.
            if (AssessmentSource.findBy(this.filterTab) != AssessmentSource.COMBINED || GroupMode.findBy(this.filterType) == GroupMode.DATE) {
                tvh.scoreView.setVisibility(View.GONE);
            } else {
                tvh.scoreView.setVisibility(View.VISIBLE);
                if (AppUtils.nullIfEmpty(tile.getName()) == null) {
                    tvh.scoreView.setText("-");
                } else {
                    // The name is parsed as an int to choose the ordinal suffix. A non-numeric
                    // name throws NumberFormatException here. For example, "2" is shown as "2"
                    // followed by ordinalSuffix(2).
                    tvh.scoreView.setText(tile.getName() + TextFormatter.ordinalSuffix(Integer.parseInt(((Ranking) this.items.get(pos)).getName())));
                }
            }
            // A date of 0 means there is no date, so the rank text is shown instead. Other values
            // are treated as seconds and multiplied by 1000 for the millisecond formatter. For
            // example, 1000 becomes 1000000 ms.
            if (tile.getDate() == 0) {
                tvh.dateView.setText(tile.getRank());
            } else {
                tvh.dateView.setText(DateTimeUtils.formatDefaultDateMillis(tile.getDate() * 1000));
            }
            // Only JOB grouping labels the score as job skill strength. Every other grouping shows
            // the average-score label.
            if (GroupMode.findBy(this.filterType) == GroupMode.JOB) {
                tvh.labelView.setText(AppUtils.translate("My job skill strength:"));
            } else {
                tvh.labelView.setText(AppUtils.translate("My average score:"));
            }
            // This stays "-" when the score is missing or "0" and the rating type is not stars.
            String scoreText = "-";
            // A null, empty or "0" score counts as no score. Under star rating (2) it still shows
            // a highlighted "0 ★", while other types show a plain "-" with default colors.
            if (AppUtils.nullIfEmpty(tile.getScore()) == null || tile.getScore().equalsIgnoreCase("0")) {
                if (this.ratingType == 2) {
                    tvh.ratingView.setTextColor(ContextCompat.getColor(this.context, ColorRes.highlightText));
                    tvh.ratingView.setBackgroundResource(DrawableRes.highlightBackground);
                    scoreText = "0 ★";
                } else {
                    tvh.ratingView.setTextColor(ContextCompat.getColor(this.context, ColorRes.defaultText));
                    tvh.ratingView.setBackgroundResource(DrawableRes.defaultBackground);
                }
            } else {
                tvh.ratingView.setTextColor(ContextCompat.getColor(this.context, ColorRes.highlightText));
                tvh.ratingView.setBackgroundResource(DrawableRes.highlightBackground);
                // For example, a score of "75" shows as "75%" for type 1, "75 ★" for type 2, "75"
                // for type 3, and empty text for any other type.
                switch (this.ratingType) {
                    case 1:
                        scoreText = tile.getScore() + "%";
                        break;
                    case 2:
                        scoreText = tile.getScore() + " ★";
                        break;
                    case 3:
                        scoreText = tile.getScore();
                        break;
                    default:
                        scoreText = "";
                        break;
                }
            }
            tvh.ratingView.setText(scoreText);
            // The button's visibility is set both ways because a recycled row may have shown the
            // button for its previous entry.
            if (!tile.isShowAssessButton()) {
                tvh.assessButton.setVisibility(View.GONE);
            } else {
                tvh.assessButton.setVisibility(View.VISIBLE);
                tvh.assessButton.setText(AppUtils.translate("Assess"));
                // The tag records the current position for assessClickListener, and each bind
                // overwrites it.
                tvh.assessButton.setTag(Integer.valueOf(pos));
                tvh.assessButton.setOnClickListener(this.assessClickListener);
            }
            // The row's click handler reads the entry through this tag. It sends the date view's
            // text as the name, which is either the formatted date or the rank.
            tvh.itemView.setTag(Integer.valueOf(pos));
            // A new listener is created on each bind. Because it reads tvh at click time, it sends
            // the text shown at that moment.
            tvh.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Ranking tile = (Ranking) items.get(((Integer) v.getTag()).intValue());
                    if (listener != null) {
                        listener.onMetricClick(tile.getId(), tvh.dateView.getText().toString());
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This context is kept for the color lookups in onBindViewHolder.
        context = parent.getContext();
        return new AssessmentViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.skillPerformanceItem, parent, false));
    }
}

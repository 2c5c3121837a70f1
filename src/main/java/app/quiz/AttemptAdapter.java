/*
 * Shows one row per QuizResult in a RecyclerView: a title, the best attempt, the best score, the
 * attempt count and a passed, failed or pending result. onCreateViewHolder inflates the row
 * layout, and the holder looks up its child views once. onBindViewHolder then hands each position
 * to bindAttempt, which fills and toggles those views from the item at that index. The adapter
 * keeps a reference to the list passed to its constructor, so that list's current size drives
 * getItemCount.
 */
package app.quiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.List;

public class AttemptAdapter extends RecyclerView.Adapter<AttemptAdapter.AttemptViewHolder> {
    private Context context;
    private List<QuizResult> items;

    /**
     * Caches the row's child views so binding does not search the layout again; position records
     * the index last bound into this holder.
     */
    public class AttemptViewHolder extends RecyclerView.ViewHolder {
        int position;
        TextView titleView;
        TextView bestAttemptLabel;
        TextView bestAttemptView;
        ImageView resultIcon;
        TextView resultView;
        TextView attemptCountView;
        ImageView statusIcon;
        TextView bestScoreLabel;
        TextView bestScoreView;
        LinearLayout containerLayout;
        LinearLayout dividerLayout;

        public AttemptViewHolder(View view) {
            super(view);
            titleView = view.findViewById(app.resources2.ViewIds.quizTitle);
            bestAttemptLabel = view.findViewById(app.resources2.ViewIds.bestAttemptLabel);
            bestAttemptView = view.findViewById(app.resources2.ViewIds.bestAttempt);
            resultIcon = view.findViewById(app.resources2.ViewIds.resultIcon);
            resultView = view.findViewById(app.resources2.ViewIds.resultText);
            attemptCountView = view.findViewById(app.resources2.ViewIds.attemptCount);
            statusIcon = view.findViewById(app.resources2.ViewIds.attemptIcon);
            bestScoreLabel = view.findViewById(app.resources2.ViewIds.bestScoreLabel);
            bestScoreView = view.findViewById(app.resources2.ViewIds.bestScore);
            containerLayout = view.findViewById(app.resources2.ViewIds.quizContainer);
            dividerLayout = view.findViewById(app.resources2.ViewIds.bottomLayout);
        }
    }

    public AttemptAdapter(Context context, List<QuizResult> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Each call sets every visibility in both branches because a recycled holder keeps whatever
     * the previous item left. Without this, an item with attempts bound after one with none would
     * keep its detail views hidden.
     */
    public void bindAttempt(AttemptViewHolder holder, int position) {
        QuizResult item = items.get(position);

        // The divider is reset to VISIBLE first and then hidden only for the last index: with 3
        // items, positions 0 and 1 show it and position 2 does not.
        holder.dividerLayout.setVisibility(View.VISIBLE);
        if (position == items.size() - 1) {
            holder.dividerLayout.setVisibility(View.GONE);
        }

        holder.position = position;
        holder.titleView.setTypeface(AppUtils.defaultTypeface);
        holder.titleView.setText(item.getName());

        // Zero attempts turns the label into a no-attempts message and hides every other detail
        // view.
        if (item.getAttempts() == 0) {
            holder.bestAttemptLabel.setTypeface(AppUtils.defaultTypeface);
            String noAttemptsText = AppUtils.localize("No attempts");
            holder.bestAttemptLabel.setText(noAttemptsText);

            holder.bestAttemptView.setVisibility(View.GONE);
            holder.bestScoreLabel.setVisibility(View.GONE);
            holder.bestScoreView.setVisibility(View.GONE);
            holder.resultIcon.setVisibility(View.GONE);
            holder.resultView.setVisibility(View.GONE);
            holder.attemptCountView.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.GONE);
        } else {
            holder.bestAttemptView.setVisibility(View.VISIBLE);
            holder.bestScoreLabel.setVisibility(View.VISIBLE);
            holder.bestScoreView.setVisibility(View.VISIBLE);
            holder.resultIcon.setVisibility(View.VISIBLE);
            holder.resultView.setVisibility(View.VISIBLE);
            holder.attemptCountView.setVisibility(View.VISIBLE);
            holder.statusIcon.setVisibility(View.VISIBLE);

            holder.bestAttemptLabel.setTypeface(AppUtils.defaultTypeface);
            String bestAttemptLabelText = AppUtils.localize("Best Attempt:");
            holder.bestAttemptLabel.setText(bestAttemptLabelText);

            holder.bestAttemptView.setTypeface(AppUtils.defaultTypeface);
            // Falls back to a dash when AppUtils.nullIfEmpty yields null for the best-attempt
            // text.
            String bestAttemptValue = AppUtils.nullIfEmpty(item.getBestAttempt()) == null ? "-" : item.getBestAttempt();
            holder.bestAttemptView.setText(bestAttemptValue);

            holder.bestScoreLabel.setTypeface(AppUtils.defaultTypeface);
            String bestScoreLabelText = AppUtils.localize("Best Score:");
            holder.bestScoreLabel.setText(bestScoreLabelText);

            holder.bestScoreView.setTypeface(AppUtils.defaultTypeface);
            holder.bestScoreView.setText(item.getScore());

            // These two lines override the VISIBLE set above, so the score label and value appear
            // only when the item allows the score to be shown.
            holder.bestScoreLabel.setVisibility(item.isShowScore() ? View.VISIBLE : View.GONE);
            holder.bestScoreView.setVisibility(item.isShowScore() ? View.VISIBLE : View.GONE);

            holder.attemptCountView.setText(String.valueOf(item.getAttempts()));

            // Passed needs both pass and completed. Completed without pass reads Failed, and
            // anything not completed reads Pending, also in the failure color. An item with pass
            // set but not completed therefore shows Pending.
            if (item.isPass() && item.isCompleted()) {
                holder.resultIcon.setImageDrawable(ContextCompat.getDrawable(this.context, app.resources2.DrawableRes.passedIcon));
                holder.resultView.setText(AppUtils.localize("Passed"));
                holder.resultView.setTextColor(ContextCompat.getColor(this.context, app.resources2.ColorRes.success));
            } else if (item.isCompleted()) {
                holder.resultIcon.setImageDrawable(ContextCompat.getDrawable(this.context, app.resources2.DrawableRes.failedIcon));
                holder.resultView.setText(AppUtils.localize("Failed"));
                holder.resultView.setTextColor(ContextCompat.getColor(this.context, app.resources2.ColorRes.failure));
            } else {
                holder.resultIcon.setImageDrawable(ContextCompat.getDrawable(this.context, app.resources2.DrawableRes.pendingIcon));
                holder.resultView.setText(AppUtils.localize("Pending"));
                holder.resultView.setTextColor(ContextCompat.getColor(this.context, app.resources2.ColorRes.failure));
            }
        }
    }

    @Override
    public AttemptViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context)
                .inflate(app.resources2.LayoutIds2.quizAttemptItem, parent, false);
        return new AttemptViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AttemptViewHolder holder, int position) {
        bindAttempt(holder, position);
    }

    /**
     * Follows the current size of the list given to the constructor.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }
}

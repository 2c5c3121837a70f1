package core.schoox.dashboard.performance_reviews.reviewCard.review.goals;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.goals.model.Goal;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.review.RatingBlock;
import app.review.RatingOption;
import core.schoox.utils.AppUtils;

/**
 * One row a goal of the review: its title, the picked rating (tapping it asks the listener to open
 * the rating picker), the review comment and a send button that saves rating and comment.
 */
public class GoalReviewAdapter extends RecyclerView.Adapter<GoalReviewAdapter.GoalViewHolder> {

    public interface GoalActionListener {
        void saveRatingValue(int goalId, String selectedOption, String comment, Button send);

        void saveComment(int goalId, String rating, String comment);

        void pickRating(int goalId, TextView textSelected, String comment, Button send);

        void saveSelectedRating(int goalId, int selectedOption, String comment);
    }

    private RatingBlock settings;
    private List<Goal> goals = new ArrayList<>();
    private GoalActionListener listener;

    public void setSettings(RatingBlock settings) {
        this.settings = settings;
    }

    public void setGoals(List<Goal> goals) {
        this.goals = goals != null ? goals : new ArrayList<Goal>();
        notifyDataSetChanged();
    }

    public void setListener(GoalActionListener listener) {
        this.listener = listener;
    }

    @Override
    public GoalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GoalViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.review_rating_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final GoalViewHolder holder, int position) {
        final Goal goal = goals.get(position);
        holder.title.setText(goal.getTitle());
        holder.selected.setText(ratingName(goal.getRating()));
        if (holder.watcher != null) {
            holder.comment.removeTextChangedListener(holder.watcher);
        }
        holder.comment.setText(goal.getReview());
        holder.send.setText(AppUtils.localize("Save"));
        holder.send.setEnabled(false);
        holder.dropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.pickRating(goal.getId(), holder.selected, holder.comment.getText().toString(), holder.send);
                }
            }
        });
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null && !s.toString().equals(goal.getReview())) {
                    listener.saveRatingValue(goal.getId(), goal.getRating() == -1 ? "" : String.valueOf(goal.getRating()), s.toString(), holder.send);
                }
            }
        };
        holder.comment.addTextChangedListener(holder.watcher);
        holder.send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.saveComment(goal.getId(), String.valueOf(goal.getRating()), holder.comment.getText().toString());
                }
            }
        });
    }

    /**
     * Name of the scale option whose id is the rating, "" when the goal is not rated yet.
     */
    private String ratingName(int rating) {
        if (settings != null && settings.getRating() != null && settings.getRating().getList() != null) {
            for (Object o : settings.getRating().getList()) {
                RatingOption option = (RatingOption) o;
                if (option != null && option.getId() == rating) {
                    return option.getName();
                }
            }
        }
        return "";
    }

    @Override
    public int getItemCount() {
        return goals.size();
    }

    static class GoalViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final View dropdown;
        final TextView selected;
        final EditText comment;
        final Button send;
        TextWatcher watcher;

        GoalViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(ViewIds.rating_title);
            dropdown = itemView.findViewById(ViewIds.option_dropdown);
            selected = itemView.findViewById(ViewIds.option_selected);
            comment = itemView.findViewById(ViewIds.comment_input);
            send = itemView.findViewById(ViewIds.rating_save_button);
        }
    }
}

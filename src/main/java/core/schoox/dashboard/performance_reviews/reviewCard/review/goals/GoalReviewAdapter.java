/*
 * Turns a list of goals into shared RatingRowHolder rows, all of them editable, and passes each
 * row's three actions to a GoalActionListener keyed by goal id. The rating scale in settings
 * supplies the name of each goal's rating. The listener does the picking and saving and receives
 * the row's views so it can update them.
 */
package core.schoox.dashboard.performance_reviews.reviewCard.review.goals;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.goals.model.Goal;
import app.review.RatingBlock;
import core.schoox.dashboard.performance_reviews.reviewCard.review.RatingRowHolder;

/**
 * One row a goal of the review: its title, the picked rating (tapping it asks the listener to open
 * the rating picker), the review comment and a send button that saves rating and comment.
 */
public class GoalReviewAdapter extends RecyclerView.Adapter<RatingRowHolder> {

    /**
     * Callbacks keyed by goal id. Ratings travel as text, and an unrated goal sends "" when its
     * comment changes.
     */
    public interface GoalActionListener {
        void saveRatingValue(int goalId, String selectedOption, String comment, Button send);

        void saveComment(int goalId, String rating, String comment);

        void pickRating(int goalId, TextView textSelected, String comment, Button send);

        void saveSelectedRating(int goalId, int selectedOption, String comment);
    }

    /**
     * Scale used to name each goal's rating; while it is null every rating shows as "".
     * setSettings does not refresh the rows, so it should come before setGoals.
     */
    private RatingBlock settings;
    private List<Goal> goals = new ArrayList<>();
    private GoalActionListener listener;

    public void setSettings(RatingBlock settings) {
        this.settings = settings;
    }

    public void setGoals(List<Goal> goals) {
        // A null list becomes an empty one. The given list is kept as it is, not copied.
        this.goals = goals != null ? goals : new ArrayList<Goal>();
        notifyDataSetChanged();
    }

    public void setListener(GoalActionListener listener) {
        this.listener = listener;
    }

    @Override
    public RatingRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RatingRowHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RatingRowHolder holder, int position) {
        final Goal goal = goals.get(position);
        // Goals are always editable here. The goal is captured at each bind, so the callbacks act
        // on the goal the row shows now.
        holder.bind(goal.getTitle(), goal.getRating(), goal.getReview(), settings, true, new RatingRowHolder.Actions() {
            @Override
            public void onPickRating(RatingRowHolder row) {
                // With no listener set, taps, edits and saves do nothing.
                if (listener != null) {
                    // Passes the row's selected-option text and send button so the listener can
                    // show the pick and enable saving; the comment goes as it is typed.
                    listener.pickRating(goal.getId(), row.selected, row.comment.getText().toString(), row.send);
                }
            }

            @Override
            public void onCommentChanged(RatingRowHolder row, String comment) {
                if (listener != null) {
                    // A rating of -1 means unrated and is sent as "", while 3 goes as "3". This
                    // runs only when the text differs from the stored review.
                    listener.saveRatingValue(goal.getId(), goal.getRating() == -1 ? "" : String.valueOf(goal.getRating()), comment, row.send);
                }
            }

            @Override
            public void onSave(RatingRowHolder row) {
                if (listener != null) {
                    // Sends the current comment text, with the rating as its plain number.
                    listener.saveComment(goal.getId(), String.valueOf(goal.getRating()), row.comment.getText().toString());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return goals.size();
    }
}

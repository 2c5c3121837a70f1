/*
 * Turns a list of performance areas into shared RatingRowHolder rows and passes each row's three
 * actions to an ActionListener keyed by area id. Each row is editable only when its area can be
 * rated by this reviewer. The rating scale in settings names each area's rating, and the listener
 * does the picking and saving, receiving the row's views to update them.
 */
package core.schoox.dashboard.performance_reviews.reviewCard.review.performanceAreas;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.review.RatingBlock;
import areas.Area;
import core.schoox.dashboard.performance_reviews.reviewCard.review.RatingRowHolder;

/**
 * One row a performance area of the review: its name, the picked rating (tapping it asks the
 * listener to open the rating picker), the review comment and a save button. Areas the reviewer
 * cannot rate show their values without the picker, comment edits and button.
 */
public class PerformanceAreasAdapter extends RecyclerView.Adapter<RatingRowHolder> {

    /**
     * Callbacks keyed by area id. Ratings travel as text, and an unrated area sends "" when its
     * comment changes.
     */
    public interface ActionListener {
        void saveValue(int skillID, String rating, String review);

        void onDropdownClick(int skillID, TextView textView, String review, Button b);

        void onValueChanged(int skillID, String rating, String review, Button b);

        void onOptionSelected(int skillID, int option, String r);
    }

    /**
     * Scale used to name each area's rating; while it is null every rating shows as "".
     * setSettings does not refresh the rows, so it should come before setItems.
     */
    private RatingBlock settings;
    private List<Area> items = new ArrayList<>();
    private ActionListener listener;

    public void setSettings(RatingBlock settings) {
        this.settings = settings;
    }

    public void setItems(List<Area> items) {
        // A null list becomes an empty one. The given list is kept as it is, not copied.
        this.items = items != null ? items : new ArrayList<Area>();
        notifyDataSetChanged();
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public RatingRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RatingRowHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RatingRowHolder holder, int position) {
        final Area area = items.get(position);
        // isCanRate decides editability: a row that cannot be rated hides the button and locks its
        // picker and comment. The area is captured at each bind, so the callbacks act on the area
        // the row shows now.
        holder.bind(area.getName(), area.getRating(), area.getReview(), settings, area.isCanRate(), new RatingRowHolder.Actions() {
            @Override
            public void onPickRating(RatingRowHolder row) {
                // With no listener set, taps, edits and saves do nothing.
                if (listener != null) {
                    // Passes the row's selected-option text and save button so the listener can
                    // show the pick and enable saving.
                    listener.onDropdownClick(area.getId(), row.selected, row.comment.getText().toString(), row.send);
                }
            }

            @Override
            public void onCommentChanged(RatingRowHolder row, String comment) {
                if (listener != null) {
                    // A rating of -1 means unrated and is sent as "", while 4 goes as "4". This
                    // runs only when the text differs from the stored review.
                    listener.onValueChanged(area.getId(), area.getRating() == -1 ? "" : String.valueOf(area.getRating()), comment, row.send);
                }
            }

            @Override
            public void onSave(RatingRowHolder row) {
                if (listener != null) {
                    // Sends the current comment text, with the rating as its plain number.
                    listener.saveValue(area.getId(), String.valueOf(area.getRating()), row.comment.getText().toString());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

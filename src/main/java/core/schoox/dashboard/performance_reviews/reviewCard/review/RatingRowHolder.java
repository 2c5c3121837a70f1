package core.schoox.dashboard.performance_reviews.reviewCard.review;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.review.RatingBlock;
import app.review.RatingOption;
import core.schoox.utils.AppUtils;

/**
 * A row of one rated part of a review (a goal, a performance area or a skill): its name, the
 * picked rating of the review's scale (tapping it asks for the picker), the review comment and a
 * save button. The comment starts as the stored review; the save button starts disabled.
 */
public class RatingRowHolder extends RecyclerView.ViewHolder {

    /** What a row asks of its screen. */
    public interface Actions {
        void onPickRating(RatingRowHolder row);

        void onCommentChanged(RatingRowHolder row, String comment);

        void onSave(RatingRowHolder row);
    }

    public final TextView title;
    public final View dropdown;
    public final TextView selected;
    public final EditText comment;
    public final Button send;
    private TextWatcher watcher;

    public RatingRowHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(ViewIds.rating_title);
        dropdown = itemView.findViewById(ViewIds.option_dropdown);
        selected = itemView.findViewById(ViewIds.option_selected);
        comment = itemView.findViewById(ViewIds.comment_input);
        send = itemView.findViewById(ViewIds.rating_save_button);
    }

    public static RatingRowHolder create(ViewGroup parent) {
        return new RatingRowHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.review_rating_row, parent, false));
    }

    /**
     * Shows one item; a row that is not editable shows its values without picker, comment edits or
     * save button.
     */
    public void bind(String name, int rating, final String review, RatingBlock settings, final boolean editable, final Actions actions) {
        title.setText(name);
        selected.setText(ratingName(settings, rating));
        if (watcher != null) {
            comment.removeTextChangedListener(watcher);
        }
        comment.setText(review);
        comment.setEnabled(editable);
        dropdown.setEnabled(editable);
        send.setText(AppUtils.localize("Save"));
        send.setEnabled(false);
        send.setVisibility(editable ? View.VISIBLE : View.GONE);
        dropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editable) {
                    actions.onPickRating(RatingRowHolder.this);
                }
            }
        });
        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(review)) {
                    actions.onCommentChanged(RatingRowHolder.this, s.toString());
                }
            }
        };
        comment.addTextChangedListener(watcher);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actions.onSave(RatingRowHolder.this);
            }
        });
    }

    /**
     * Name of the scale option whose id is the rating, "" when the item is not rated yet.
     */
    public static String ratingName(RatingBlock settings, int rating) {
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
}

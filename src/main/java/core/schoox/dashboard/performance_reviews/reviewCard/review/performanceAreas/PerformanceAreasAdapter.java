package core.schoox.dashboard.performance_reviews.reviewCard.review.performanceAreas;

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

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.review.RatingBlock;
import app.review.RatingOption;
import areas.Area;
import core.schoox.utils.AppUtils;

/**
 * One row a performance area of the review: its name, the picked rating (tapping it asks the
 * listener to open the rating picker), the review comment and a save button. Areas the reviewer
 * cannot rate show their values without the picker, comment and button.
 */
public class PerformanceAreasAdapter extends RecyclerView.Adapter<PerformanceAreasAdapter.AreaViewHolder> {

    public interface ActionListener {
        void saveValue(int skillID, String rating, String review);

        void onDropdownClick(int skillID, TextView textView, String review, Button b);

        void onValueChanged(int skillID, String rating, String review, Button b);

        void onOptionSelected(int skillID, int option, String r);
    }

    private RatingBlock settings;
    private List<Area> items = new ArrayList<>();
    private ActionListener listener;

    public void setSettings(RatingBlock settings) {
        this.settings = settings;
    }

    public void setItems(List<Area> items) {
        this.items = items != null ? items : new ArrayList<Area>();
        notifyDataSetChanged();
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public AreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AreaViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.review_rating_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final AreaViewHolder holder, int position) {
        final Area area = items.get(position);
        holder.title.setText(area.getName());
        holder.selected.setText(ratingName(area.getRating()));
        if (holder.watcher != null) {
            holder.comment.removeTextChangedListener(holder.watcher);
        }
        holder.comment.setText(area.getReview());
        holder.comment.setEnabled(area.isCanRate());
        holder.dropdown.setEnabled(area.isCanRate());
        holder.send.setText(AppUtils.localize("Save"));
        holder.send.setEnabled(false);
        holder.send.setVisibility(area.isCanRate() ? View.VISIBLE : View.GONE);
        holder.dropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && area.isCanRate()) {
                    listener.onDropdownClick(area.getId(), holder.selected, holder.comment.getText().toString(), holder.send);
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
                if (listener != null && !s.toString().equals(area.getReview())) {
                    listener.onValueChanged(area.getId(), area.getRating() == -1 ? "" : String.valueOf(area.getRating()), s.toString(), holder.send);
                }
            }
        };
        holder.comment.addTextChangedListener(holder.watcher);
        holder.send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.saveValue(area.getId(), String.valueOf(area.getRating()), holder.comment.getText().toString());
                }
            }
        });
    }

    /**
     * Name of the scale option whose id is the rating, "" when the area is not rated yet.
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
        return items.size();
    }

    static class AreaViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final View dropdown;
        final TextView selected;
        final EditText comment;
        final Button send;
        TextWatcher watcher;

        AreaViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(ViewIds.rating_title);
            dropdown = itemView.findViewById(ViewIds.option_dropdown);
            selected = itemView.findViewById(ViewIds.option_selected);
            comment = itemView.findViewById(ViewIds.comment_input);
            send = itemView.findViewById(ViewIds.rating_save_button);
        }
    }
}

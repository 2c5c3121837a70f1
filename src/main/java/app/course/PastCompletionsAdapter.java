/*
 * Shows CourseEnrollment items as rows with a Picasso-loaded image, the name, a progress bar, a
 * percentage and the time spent, and reports row taps to a CompletionClickListener. setItems
 * replaces the list and redraws it, while updateProgress changes one item's progress in place.
 * When hasFooter is set, the last entry of items is drawn with the footer layout instead of a
 * course row, so that entry is not shown as a course.
 */
package app.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class PastCompletionsAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Starts empty so getItemCount is 0 before setItems; setItems stores the caller's list itself
     * rather than a copy.
     */
    private List items = new ArrayList<>();
    private boolean hasFooter;
    private CompletionClickListener listener;
    private boolean compact;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the position set in onBindViewHolder.
            int index = (Integer) v.getTag();
            if (listener != null) {
                listener.onCompletionClicked((CourseEnrollment) items.get(index));
            }
        }
    };

    public PastCompletionsAdapter(Context context, CompletionClickListener listener, boolean compact) {
        this.context = context;
        this.listener = listener;
        this.compact = compact;
    }

    @Override
    public int getItemViewType(int position) {
        // the last row is shown as a footer when enabled
        boolean isFooter = hasFooter && position == getItemCount() - 1;
        // Type 1 selects the footer layout and holder and 0 selects a course row; for example,
        // with 5 items and a footer, position 4 gets type 1.
        return isFooter ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean hasFooter() {
        return hasFooter;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setHasFooter(boolean hasFooter) {
        // Does not notify the adapter, so the footer changes only on the next redraw, such as the
        // one setItems triggers.
        this.hasFooter = hasFooter;
    }

    public void updateProgress(int courseId, String percentage) {
        // Scans every item and compares its ID with the course ID as text; if several match, the
        // last one wins, and the percentage is truncated, so "87.6" becomes 87.
        int temp = -1;
        for (int i = 0; i < items.size(); i++) {
            if (((CourseEnrollment) items.get(i)).getId().equals(String.valueOf(courseId))) {
                temp = i;
            }
        }
        if (temp != -1) {
            ((CourseEnrollment) items.get(temp)).setProgress((int)Double.parseDouble(percentage));
        }
        // Redraws even when no item matched.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(viewType == 0 ? LayoutIds2.courseProgressItem : LayoutIds2.footerItem, viewGroup, false);
        return viewType == 0 ? new CompletionViewHolder(view) : new FooterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders bind nothing.
        if (holder instanceof CompletionViewHolder) {
            CompletionViewHolder completionViewHolder = (CompletionViewHolder) holder;
            CourseEnrollment item = (CourseEnrollment) items.get(position);
            // Picasso shows the placeholder while the photo loads and the error drawable if
            // loading fails.
            Picasso.get()
                    .load(item.getPhoto())
                    .placeholder(DrawableRes.imagePlaceholder)
                    .error(DrawableRes.imageError)
                    .into(completionViewHolder.avatar);

            completionViewHolder.title.setText(item.getName());

            completionViewHolder.progressBar.setProgress(item.getProgress());
            completionViewHolder.percent.setText(item.getProgress() + "%");

            completionViewHolder.spentLabel.setText(AppUtils.localize("Spent time:"));
            completionViewHolder.timeText.setText(item.getTimeProgress());

            // The click listener is shared across rows, and the tag tells it which item was
            // tapped.
            completionViewHolder.itemView.setOnClickListener(itemClickListener);
            completionViewHolder.itemView.setTag(position);
        }
    }

    public class CompletionViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private CircleImageView avatar;
        private TextView title;
        private ProgressBar progressBar;
        private TextView percent;
        private TextView spentLabel;
        private TextView timeText;

        public CompletionViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatar = itemView.findViewById(ViewIds.courseImage);
            title = itemView.findViewById(ViewIds.courseName);
            progressBar = itemView.findViewById(ViewIds.courseProgressBar);
            percent = itemView.findViewById(ViewIds.coursePercentText);
            spentLabel = itemView.findViewById(ViewIds.spentTimeLabel);
            timeText = itemView.findViewById(ViewIds.spentTimeText);
        }

    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

    }

    public interface CompletionClickListener {
        void onCompletionClicked(CourseEnrollment item);
    }

}

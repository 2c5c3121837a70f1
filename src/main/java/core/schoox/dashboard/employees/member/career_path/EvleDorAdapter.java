/*
 * Binds a list of CourseProgress rows into a RecyclerView and offers a loading-footer view type
 * for paging. Each row shows a title, a percentage bar, and either an enrolment time or a "Not
 * enrolled" label. The owning fragment supplies the list through setItems, toggles the footer with
 * setShowFooter and then refreshes the view. Taps reach OnCourseClickListener through one shared
 * click handler that reads the course from the row's tag; in read-only mode rows get no tag or
 * handler.
 */
package core.schoox.dashboard.employees.member.career_path;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.List;

import app.courses3.CourseProgress;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class EvleDorAdapter extends RecyclerView.Adapter {
    private Context context;
    private List items;
    private boolean showFooter, readOnly;
    private OnCourseClickListener listener;

    /**
     * One instance serves every row, and the course comes from the view tag set in
     * onBindViewHolder. A null listener or a null tag makes the tap a no-op.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CourseProgress course = (CourseProgress) v.getTag();
            if (listener != null && course != null) {
                listener.onCourseClick(course);
            }
        }
    };

    /**
     * Implemented by EvleDorFragment to open course tools for the tapped course.
     */
    interface OnCourseClickListener {
        void onCourseClick(CourseProgress course);
    }

    public EvleDorAdapter(Context context, boolean readOnly, OnCourseClickListener listener) {
        super();
        this.context = context;
        this.readOnly = readOnly;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Counts only the items; the footer does not add a row of its own.
        return items.size();
    }

    // While a further page loads, the last row is the loading footer
    @Override
    public int getItemViewType(int position) {
        if (!showFooter) return 0;
        // The footer takes over the last existing position: with 11 items and the footer on,
        // position 10 gets type 1 and positions 0 to 9 get type 0.
        return (position == getItemCount() - 1) ? 1 : 0;
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the RecyclerView, so callers follow it with notifyDataSetChanged or setItems
     * before the change shows.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CourseViewHolder) {
            CourseViewHolder courseHolder = (CourseViewHolder) holder;

            courseHolder.titleText.setText(((CourseProgress) items.get(position)).getName());
            courseHolder.titleText.setTypeface(AppUtils.defaultTypeface);

            // A null progress hides the bar and text with INVISIBLE, so the row keeps their space.
            if (((CourseProgress) items.get(position)).getProgress() != null) {
                courseHolder.progressBar.setVisibility(View.VISIBLE);
                courseHolder.percentText.setVisibility(View.VISIBLE);
                courseHolder.progressBar.setProgress(((CourseProgress) items.get(position)).getProgress());
                courseHolder.percentText.setText(((CourseProgress) items.get(position)).getProgress() + "%");
            }else{
                courseHolder.progressBar.setVisibility(View.INVISIBLE);
                courseHolder.percentText.setVisibility(View.INVISIBLE);
            }

            // This check runs after the progress check. A course without a time is therefore shown
            // as not enrolled, and its progress views are set to GONE even when a progress value
            // exists.
            if (((CourseProgress) items.get(position)).getTime() != null) {
                courseHolder.notEnrolledLabel.setVisibility(View.GONE);
                courseHolder.enrolledLabel.setVisibility(View.VISIBLE);
                courseHolder.enrolledLabel.setText(((CourseProgress) items.get(position)).getTime());
            }else{
                courseHolder.notEnrolledLabel.setVisibility(View.VISIBLE);
                courseHolder.progressBar.setVisibility(View.GONE);
                courseHolder.percentText.setVisibility(View.GONE);
                courseHolder.enrolledLabel.setVisibility(View.GONE);
                courseHolder.notEnrolledLabel.setText(AppUtils.localize("Not enrolled"));
            }

            // readOnly is fixed per adapter, so no row is given a handler in read-only mode and
            // recycled views need no reset.
            if (!readOnly) {
                courseHolder.itemView.setTag(items.get(position));
                courseHolder.itemView.setOnClickListener(onItemClickListener);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates a course row and any other type inflates the loading footer; the holder
        // created below matches the same test.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType == 0
                ? LayoutIds2.item_career_path_course : LayoutIds2.item_loading_footer, parent, false);
        return viewType == 0
                ? new CourseViewHolder(v)
                : new FooterViewHolder(v);
    }

    public class CourseViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView avatar;
        TextView titleText, percentText, enrolledLabel, notEnrolledLabel;
        ProgressBar progressBar;

        public CourseViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            avatar = itemView.findViewById(ViewIds.course_image);
            titleText = itemView.findViewById(ViewIds.course_title);
            percentText = itemView.findViewById(ViewIds.course_progress_text);
            progressBar = itemView.findViewById(ViewIds.course_progress_bar);
            enrolledLabel = itemView.findViewById(ViewIds.course_time);
            notEnrolledLabel = itemView.findViewById(ViewIds.not_enrolled_label);
        }
    }

    /**
     * Holds only the footer view; onBindViewHolder leaves it untouched because it is not a
     * CourseViewHolder.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}

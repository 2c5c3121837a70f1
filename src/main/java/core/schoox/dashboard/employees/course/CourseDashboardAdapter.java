/*
 * Binds CourseSummary rows, plus an optional trailing footer row, for a RecyclerView of courses.
 * setData supplies the list, listener, mode and selection flag, and it must run before the adapter
 * is asked for its item count. In selection mode a tap highlights one course and reports it to the
 * listener; otherwise a tap opens that course's members listing. Each CourseSummary's loaded flag
 * doubles as the selection marker that onBindViewHolder reads for the row background.
 */
package core.schoox.dashboard.employees.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.courses2.CourseSummary;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;

import java.util.List;

public class CourseDashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Raw list whose entries are cast to CourseSummary when read.
     */
    private List courses;
    private CourseDashboardFragment.CourseDashboardListener listener;
    private boolean selectionMode;
    /**
     * Mode 1 shows compliance rates and any other value shows completion rates; the value is also
     * passed on as complianceDashboard.
     */
    private int mode;
    private boolean footerVisible;
    private Context context;

    CourseDashboardAdapter() {
    }

    public void setFooterVisible(boolean visible) {
        this.footerVisible = visible;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    /**
     * Replaces all data and redraws every row. The list is stored as given rather than copied, so
     * the caller's later changes to it appear on the next redraw.
     */
    public void setData(Context context, List courses, CourseDashboardFragment.CourseDashboardListener listener, int mode, boolean selectionMode) {
        this.context = context;
        this.courses = courses;
        this.listener = listener;
        this.selectionMode = selectionMode;
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * Scans every course and keeps the last one whose id matches. The percent text is parsed as a
     * double and truncated, so "87.9" stores 87, and text that is not a number throws
     * NumberFormatException. The list is redrawn even when no course matches.
     */
    public void updatePercent(int courseId, String percent) {
        int idx = -1;
        for (int i = 0; i < courses.size(); i++) {
            if (((CourseSummary)courses.get(i)).getId() == courseId) {
                idx = i;
            }
        }

        if (idx != -1)
            ((CourseSummary)courses.get(idx)).setAverageProgress((int) Double.parseDouble(percent));

        notifyDataSetChanged();
    }

    private void clearSelection() {
        for (CourseSummary c : (List<CourseSummary>)courses)
            c.setLoaded(false);
    }

    private void markSelected(int position) {
        ((CourseSummary)courses.get(position)).setLoaded(true);
    }

    /**
     * Clears the mark on every course before marking one, so at most one row shows as selected.
     */
    public void selectCourse(int position) {
        clearSelection();
        markSelected(position);
        notifyDataSetChanged();
    }

    private void onCourseClicked(int position, CourseSummary clickedCourse, View view) {
        if (selectionMode) {
            selectCourse(position);
            listener.onCourseAction(clickedCourse);
        } else {
            // Reads the course from the row's tag, which onBindViewHolder set to the same course.
            CourseSummary course = (CourseSummary) view.getTag();

            Intent intent = new Intent(context, Activity_CourseDashboardMembersListing.class);

            Bundle bundle = new Bundle();
            bundle.putInt("courseId", course.getId());
            bundle.putString("coursePhoto", course.getPhoto());
            bundle.putString("courseName", course.getName());
            // Passes the adapter's mode on under the complianceDashboard key.
            bundle.putInt("complianceDashboard", mode);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        // The footer slot counts as an entry of courses, and setData must have run first, since
        // courses is unset before then.
        return courses.size();
    }

    // The last row is the footer when the footer is enabled
    @Override
    public int getItemViewType(int position) {
         // The footer takes the last slot of courses: with five entries and the footer on,
         // positions 0 to 3 bind as courses and position 4 as the footer.
         return (footerVisible && position == getItemCount() - 1 ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Type 0 inflates a course row and type 1 the footer layout.
        View view = inflater.inflate(viewType == 0 ? LayoutIds2.item_course_dashboard : LayoutIds2.item_list_footer, parent, false);
        return viewType == 0 ? new CourseViewHolder(view) : new FooterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CourseViewHolder) {
            CourseViewHolder courseViewHolder = (CourseViewHolder) holder;
            CourseSummary course = (CourseSummary) courses.get(position);
            // Picasso shows a default image while the photo loads and a fallback image if loading
            // fails.
            Picasso.get().load(course.getPhoto()).placeholder(DrawableRes.course_image_default).error(DrawableRes.course_image_fallback).into(courseViewHolder.photo);
            courseViewHolder.nameView.setText(course.getName());
            courseViewHolder.countView.setText(String.valueOf(course.getEnrolled()));
            courseViewHolder.enrolledLabel.setText(AppUtils.translate("Enrolled Users"));

            String rate = "";
            if (mode == 1) {
                courseViewHolder.rateLabel.setText(AppUtils.translate("Compliance Rate:"));
                // The rate is shown with a percent sign appended, so 75 displays as "75%".
                rate = course.getCompliantRate() + "%";
            } else {
                courseViewHolder.rateLabel.setText(AppUtils.translate("Completion Rate:"));
                rate = course.getCompletionRates() + "%";
            }
            courseViewHolder.valueView.setText(rate);

            // Selected rows get the highlight colour and all others are set back to the default,
            // so a recycled view does not keep an old highlight.
            if (course.isLoaded())
                courseViewHolder.container.setBackgroundColor(ContextCompat.getColor(context, ColorRes.selected_background));
            else
                courseViewHolder.container.setBackgroundColor(ContextCompat.getColor(context, ColorRes.default_background));

            holder.itemView.setTag(course);
            // The click handler captures this binding's position and course.
            holder.itemView.setOnClickListener(v -> onCourseClicked(position, course, v));
        }
    }

    public class CourseViewHolder extends RecyclerView.ViewHolder {

        private ImageView photo;
        private TextView nameView;
        private TextView enrolledLabel;
        private TextView rateLabel;
        private TextView valueView;
        private TextView countView;
        private RelativeLayout container;

        public CourseViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(ViewIds.course_container);
            photo = itemView.findViewById(ViewIds.course_photo);
            nameView = itemView.findViewById(ViewIds.course_name);
            countView = itemView.findViewById(ViewIds.course_enrolled_count);
            enrolledLabel = itemView.findViewById(ViewIds.course_enrolled_label);
            rateLabel = itemView.findViewById(ViewIds.course_rate_label);
            valueView = itemView.findViewById(ViewIds.course_rate_value);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        /**
         * Footer rows bind no data.
         */
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}

/*
 * Feeds a RecyclerView with one card per course of a CourseSection. When the section's showMore
 * flag is set, it adds one trailing item that shows the section's show-more title. View type 1
 * marks that last position and type 0 marks a course; onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder passes the work to bindItem. bindItem gives the holder the
 * adapter's listener and binds either the section or the course at that index. Taps go back
 * through the CourseListener: a course card reports the Course stored in its view tag, and the
 * trailing item reports the section.
 */
package course.list;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.List;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CourseAdapter extends RecyclerView.Adapter {

    /**
     * A raw list, which the course holder casts element by element to Course.
     */
    private List courses;
    private CourseSection section;
    private CourseListener listener;
    /**
     * One instance is shared by every course card. It finds the Course through the view tag set in
     * bindCourse, so a view with no Course tag ignores the tap.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Course course = (Course) view.getTag();
            if (course != null) {
                listener.onCourseClick(course);
            }
        }
    };

    /**
     * Implemented by CourseListFragment, which passes itself in as the listener.
     */
    interface CourseListener {
        void onShowMoreClick(CourseSection section);

        void onCourseClick(Course course);
    }

    public CourseAdapter(List courses, CourseSection section, CourseListener listener) {

        this.courses = courses;
        this.section = section;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // For example, 5 courses with showMore set give 6 items, and index 5 is the show-more
        // item.
        return courses.size() + ((section.isShowMore()) ? 1 : 0);
    }

    // type 1 is the trailing "show more" item
    @Override
    public int getItemViewType(int position) {
        if (section.isShowMore() && position == getItemCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Uses the same test as getItemViewType, so the object bound always matches the holder's type.
     * A course position is always below courses.size().
     */
    public void bindItem(BaseViewHolder viewHolder, int pos) {
        // Set again on each bind, because ShowMoreViewHolder's click handler reads this field and
        // not the adapter's.
        viewHolder.listener = listener;
        if (section.isShowMore() && pos == getItemCount() - 1) {
            viewHolder.bind(section);
        } else {
            viewHolder.bind(courses.get(pos));
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // With a null root, the layout_* attributes on the inflated root are not applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.course_show_more_item, null);
            return new ShowMoreViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.course_item, null);
            return new CourseViewHolder(view);
        }
    }

    /**
     * Lets bindItem bind either holder type through bind(Object), and each subclass casts to the
     * type it expects.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        CourseListener listener;

        BaseViewHolder(View view) {
            super(view);
        }

        public abstract void bind(Object o);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    class CourseViewHolder extends BaseViewHolder {

        ImageView thumbnail;
        TextView titleView;
        ProgressBar progressBar;
        ImageView statusIcon;
        TextView dueView;
        LinearLayout dueLayout;

        public CourseViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(ViewIds.thumbnail);
            titleView = view.findViewById(ViewIds.title);
            progressBar = view.findViewById(ViewIds.progress_bar);
            statusIcon = view.findViewById(ViewIds.due_icon);
            dueView = view.findViewById(ViewIds.due_date);
            dueLayout = view.findViewById(ViewIds.due_layout);
        }

        @Override
        public void bind(Object o) {
            bindCourse((Course) o);
        }

        public void bindCourse(Course course) {

            titleView.setTypeface(AppUtils.typeface, Typeface.BOLD);
            titleView.setText(course.getName());

            // fit() waits until the thumbnail has been measured, then scales the image to fill it,
            // and centerCrop crops the overflow.
            Picasso.get()
                    .load(course.getPhoto()).fit().centerCrop()
                    .into(thumbnail);

            // The fraction is cut off, so "67.9" becomes 67.
            int percent = (int) Double.parseDouble(course.getProgress());

            // Holders are recycled, so the tag is reset on every bind to keep the click pointing
            // at the course now shown.
            itemView.setTag(course);
            itemView.setOnClickListener(itemClickListener);

            // When progress is hidden, the due row is hidden too, whatever the due date is.
            if (!course.isHideProgress()) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(percent);
                // 0 is the value Course.parse stores when "dueDate" is missing.
                if (course.getDueDate() != 0) {
                    dueLayout.setVisibility(View.VISIBLE);
                    dueView.setText(DateTimeUtils.formatDefaultDateMillis(course.getDueDate()));
                    statusIcon.setImageDrawable((course.isOverdue()) ?
                            ContextCompat.getDrawable(itemView.getContext(), DrawableRes.ic_due_overdue) : ContextCompat.getDrawable(itemView.getContext(), DrawableRes.ic_due_date));
                } else {
                    // INVISIBLE, unlike GONE, keeps the row's space in the layout.
                    dueLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                dueLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    class ShowMoreViewHolder extends BaseViewHolder {

        TextView titleView;

        ShowMoreViewHolder(View view) {
            super(view);
            titleView = view.findViewById(ViewIds.title);
        }

        @Override
        public void bind(Object o) {
            bindSection((CourseSection) o);
        }

        /**
         * Builds a new click handler on every bind. It calls the holder's listener field, which
         * bindItem has already set.
         */
        public void bindSection(final CourseSection section) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onShowMoreClick(section);
                }
            });

            titleView.setText(section.getShowMoreTitle());
            titleView.setGravity(Gravity.CENTER);
        }
    }
}

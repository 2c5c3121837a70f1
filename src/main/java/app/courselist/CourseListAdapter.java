/*
 * Holds a private copy of the course list plus a loading flag, and reports one extra row whenever
 * the flag is set; getItemViewType makes every position past the courses the loading row.
 * updateItems replaces the copy and the search keyword and refreshes the whole list. Each
 * CourseHolder bind redraws a row from one Course. Clicks on the row or on a tag go to whatever
 * Listener is set at the moment of the click, if any.
 */
package app.courselist;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * The course catalogue rows of CourseListFragment: picture, title, progress for enrolled courses,
 * due date and tags; a loading row at the end while the next page is on its way.
 */
public class CourseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_COURSE = 0;
    private static final int TYPE_LOADING = 1;

    public interface Listener {
        void onCourseClick(Course course);

        void onTagClick(String keyword);
    }

    /**
     * Owned by the adapter: updateItems copies into it, so later changes to the caller's list are
     * not seen.
     */
    private final List<Course> items = new ArrayList<>();
    /**
     * Never null; a row's tag is shown bold when this equals "tag:" plus the tag, ignoring case.
     */
    private String keyword = "";
    private long academyId;
    private boolean loading;
    private Listener listener;

    public void setAcademyId(long academyId) {
        this.academyId = academyId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Replaces the rows; a null list empties them. */
    public void updateItems(List courses, String keyword) {
        items.clear();
        if (courses != null)
            items.addAll((List<Course>) courses);
        this.keyword = keyword == null ? "" : keyword;
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /** The loading row shows below the courses. */
    public boolean isFooterVisible() {
        return loading;
    }

    @Override
    public int getItemCount() {
        // With 3 courses and loading on, the count is 4, and position 3 is the loading row.
        return items.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_COURSE : TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass for the loading
        // row, which has no fields to bind.
        if (viewType == TYPE_LOADING)
            return new RecyclerView.ViewHolder(inflater.inflate(LayoutIds2.loadingItem, parent, false)) {
            };
        return new CourseHolder(inflater.inflate(LayoutIds2.course_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows are skipped, as their layout takes no data.
        if (holder instanceof CourseHolder)
            ((CourseHolder) holder).bind(items.get(position));
    }

    class CourseHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;
        final ProgressBar progressBar;
        final LinearLayout dueLayout;
        final TextView dueDate;
        final LinearLayout tagsLayout;

        CourseHolder(View view) {
            super(view);
            thumbnail = view.findViewById(ViewIds.thumbnail);
            title = view.findViewById(ViewIds.title);
            progressBar = view.findViewById(ViewIds.progress_bar);
            dueLayout = view.findViewById(ViewIds.due_layout);
            dueDate = view.findViewById(ViewIds.due_date);
            tagsLayout = view.findViewById(ViewIds.tagsLayout);
        }

        void bind(final Course course) {
            title.setTypeface(AppUtils.typeface, Typeface.BOLD);
            title.setText(course.getTitle());
            // The picture is requested only when emptyToNull gives a non-null value; otherwise the
            // placeholder is set directly, which also replaces any picture left from a recycled
            // row.
            if (AppUtils.emptyToNull(course.getImage()) != null)
                Picasso.get().load(course.getImage()).placeholder(DrawableRes.course_placeholder).into(thumbnail);
            else
                thumbnail.setImageResource(DrawableRes.course_placeholder);

            // Progress only means something once the user is enrolled.
            progressBar.setVisibility(course.isEnrolled() ? View.VISIBLE : View.GONE);
            progressBar.setProgress(course.getProgress());

            if (course.getDueDate() > 0) {
                dueLayout.setVisibility(View.VISIBLE);
                // The due date is taken as seconds and multiplied by 1000 for the formatter, so 90
                // becomes 90000 ms; zero or a negative value hides the row.
                dueDate.setText(DateTimeUtils.formatDefaultDateMillis(course.getDueDate() * 1000L));
            } else {
                dueLayout.setVisibility(View.GONE);
            }

            // Holders are reused, so the previous course's tags must be removed before these are
            // added, or they would pile up.
            tagsLayout.removeAllViews();
            if (course.getTags() != null) {
                for (final String tag : course.getTags()) {
                    TextView tagView = new TextView(itemView.getContext());
                    tagView.setText(tag);
                    tagView.setPadding(0, 0, 16, 0);
                    // Example: with keyword "TAG:Safety", the tag "safety" is drawn bold.
                    if (keyword.equalsIgnoreCase("tag:" + tag))
                        tagView.setTypeface(AppUtils.typeface, Typeface.BOLD);
                    tagView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is read when the tag is tapped, so one set after
                            // binding still receives the click.
                            if (listener != null)
                                listener.onTagClick(tag);
                        }
                    });
                    tagsLayout.addView(tagView);
                }
            }

            // Replaced on every bind, so a recycled row reports the course it shows now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onCourseClick(course);
                }
            });
        }
    }
}

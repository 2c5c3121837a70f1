/*
 * RecyclerView adapter that lists training courses for the job training dashboard, optionally
 * ending with a loading footer row. setData supplies the list, context, callback and selection
 * mode, plus a filter that it reduces to 4 or 0. Binding fills each row with the thumbnail, name,
 * enrolled count, an optional course line and a highlight when the course is flagged. In selection
 * mode a click makes that row the single flagged item and reports it to the callback. Otherwise a
 * click starts the members listing activity with the course's fields as extras.
 */
package core.schoox.dashboard.employees.job_training;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;

import java.util.List;

import app.dashboard2.TrainingCourse;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class SyraLorAdapter extends RecyclerView.Adapter {
    /**
     * Raw list of TrainingCourse. When hasFooter is set, the footer takes the position of the
     * list's last element, which is then never bound as a course.
     */
    private List items;
    private Context context;
    private SyraLorFragment.Callback listener;
    private boolean hasFooter;
    private boolean selectionMode;
    /**
     * Holds 4 or 0 after setData; it is read only when a click opens the members listing.
     */
    private int selectedFilter;

    SyraLorAdapter() {}

    @Override
    public int getItemViewType(int position) {
        // For example, with 11 entries and the footer shown, position 10 is the footer.
        if (hasFooter && position == getItemCount() - 1) {
            //the last one item will be footer view
            return 1;
        }
        return 0; // normal item to be shown
    }

    public void setData(Context c, List items, SyraLorFragment.Callback listener, boolean selectionMode, int filter) {
        this.context = c;
        this.items = items;
        this.listener = listener;
        this.selectionMode = selectionMode;
        // Filter 3 becomes 4 and any other value becomes 0; for example 3 gives 4 and 1 gives 0.
        this.selectedFilter=filter == 3 ? 4 : 0;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter, so the caller must refresh the list for the change to show.
     */
    public void setFooterShown(boolean show) {
        hasFooter = show;
    }


    public boolean isFooterShown() {
        return hasFooter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                viewType == 0 ? LayoutIds2.item_job_training : LayoutIds2.item_loading_footer, parent, false);
        return viewType == 0 ? new SyraLorViewHolder(view) : new FooterViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // setData must have run first, since items is null until then.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders fall through with nothing bound.
        if (holder instanceof SyraLorViewHolder) {
            SyraLorViewHolder syraLorViewHolder = (SyraLorViewHolder) holder;

            TrainingCourse tc = (TrainingCourse) items.get(position);

            // A thumbnail that contains "http" is used as is. Otherwise it is treated as a path
            // and prefixed with the base URL, so "/img/a.png" becomes baseUrl followed by
            // "/img/a.png".
            String imageUrl = tc.getThumb().contains("http")
                    ? tc.getThumb()
                    : AppUtils.baseUrl + tc.getThumb();

            // Picasso shows the placeholder image while loading and also when loading fails.
            Picasso.get()
                    .load(imageUrl)
                    .placeholder(DrawableRes.placeholder_image)
                    .error(DrawableRes.placeholder_image)
                    .into(SyraLorViewHolder.getPhoto(syraLorViewHolder));

            SyraLorViewHolder.getName(syraLorViewHolder).setText(tc.getName());

            // The count comes first, then the translated suffix; for example 12 gives "12"
            // followed by the translated " users".
            String users = String.format("%s", tc.getEnrolledCount()) +
                    AppUtils.translate(" users");
            SyraLorViewHolder.getUsersText(syraLorViewHolder).setText(users);

            // The course line shows only when emptyToNull returns non-null for the course name.
            // Both branches set visibility so a recycled row does not keep an earlier row's course
            // line.
            if (AppUtils.emptyToNull(tc.getCourse()) != null) {
                SyraLorViewHolder.getCourseLabel(syraLorViewHolder).setText(AppUtils.translate("For the course:"));
                SyraLorViewHolder.getCourseName(syraLorViewHolder).setText(tc.getCourse());
                SyraLorViewHolder.getCourseLayout(syraLorViewHolder).setVisibility(View.VISIBLE);
            } else {
                SyraLorViewHolder.getCourseLayout(syraLorViewHolder).setVisibility(View.GONE);
            }

            // Both colors are set explicitly so a recycled view does not keep a previous row's
            // highlight.
            if (tc.isFlagged()) {
                SyraLorViewHolder.getItemLayout(syraLorViewHolder)
                        .setBackgroundColor(ContextCompat.getColor(context, ColorRes.highlighted_background));
            } else {
                SyraLorViewHolder.getItemLayout(syraLorViewHolder)
                        .setBackgroundColor(ContextCompat.getColor(context, ColorRes.item_background));
            }

            // The tag carries the course to the non-selection click path, which reads it back from
            // the view.
            syraLorViewHolder.itemView.setTag(tc);
            // The lambda captures this bind's position and course; a later bind of the same view
            // replaces the listener.
            syraLorViewHolder.itemView.setOnClickListener(view ->
                    onItemClick(position, tc, view));

        }
    }

    /**
     * Clears every flag, flags one row, then redraws all rows, so only the chosen row is
     * highlighted.
     */
    public void selectItem(int position) {
        clearSelection();
        markSelected(position);
        notifyDataSetChanged();
    }

    private void clearSelection() {
        // Every element of the list, including any footer slot, must be a TrainingCourse, or this
        // cast throws ClassCastException.
        for (TrainingCourse tc : (List<TrainingCourse>) items) {
            tc.setFlagged(false);
        }
    }

    private void markSelected(int position) {
        TrainingCourse s = (TrainingCourse) items.get(position);
        s.setFlagged(true);
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View view) {
            super(view);
        }
    }


    public class SyraLorViewHolder extends RecyclerView.ViewHolder {
        private ImageView photo;
        private TextView nameText;
        private RelativeLayout itemLayout;
        private TextView usersText;
        private LinearLayout courseLayout;
        private TextView courseLabel;
        private TextView courseName;

        public SyraLorViewHolder(View v) {
            super(v);
            itemLayout = v.findViewById(ViewIds.item_layout);
            photo = v.findViewById(ViewIds.job_training_photo);
            nameText = v.findViewById(ViewIds.job_training_name);
            usersText = v.findViewById(ViewIds.job_training_users);
            courseLayout = v.findViewById(ViewIds.course_layout);
            courseLabel = v.findViewById(ViewIds.course_label);
            courseName = v.findViewById(ViewIds.course_name);
        }

        static LinearLayout getCourseLayout(SyraLorViewHolder holder) {
            return holder.courseLayout;
        }
        static TextView getCourseLabel(SyraLorViewHolder holder) {
            return holder.courseLabel;
        }
        static TextView getCourseName(SyraLorViewHolder holder) {
            return holder.courseName;
        }
        static ImageView getPhoto(SyraLorViewHolder holder) {
            return holder.photo;
        }
        static TextView getName(SyraLorViewHolder holder) {
            return holder.nameText;
        }
        static RelativeLayout getItemLayout(SyraLorViewHolder holder) {
            return holder.itemLayout;
        }
        static TextView getUsersText(SyraLorViewHolder holder) {
            return holder.usersText;
        }
    }


    private void onItemClick(int position, TrainingCourse tc, View v) {
        // Selection mode highlights the row and hands it to the callback without opening a screen;
        // otherwise the members listing activity is started.
        if (selectionMode) {
            //show details
            selectItem(position);
            listener.onTrainingSelected(tc);
        } else {
            // Reads the course from the tag set during binding, which is the same course the click
            // lambda captured.
            TrainingCourse t = (TrainingCourse) v.getTag();
            Intent intent = new Intent(context, Activity_SyraLorDashboardMembersListing.class);
            Bundle extras = new Bundle();
            extras.putInt("syraLorId", t.getId());
            extras.putString("syraLorName", t.getName());
            extras.putInt("syraLorTasks", t.getTasksCount());
            extras.putLong("courseId", t.getCourseId());
            extras.putInt("jtType", t.getJtType());
            extras.putString("syraLorPhoto", t.getThumb());
            // The target activity derives its filter from "openFromHomePage": true opens it with
            // filter 4, as setData mapped it.
            extras.putBoolean("openFromHomePage", selectedFilter == 4);
            intent.putExtras(extras);
            context.startActivity(intent);
        }
    }

}

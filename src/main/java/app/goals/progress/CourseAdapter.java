/*
 * Binds parsed course items to a vertical list, turning each into a row with a cover image, a name
 * and a best score. The fragment owns the data: it hands a list in through setCourses, which
 * stores that reference and redraws, and it sets the loading flag before asking for another page.
 * While the flag is set, the last position gets the loading view type. onCreateViewHolder then
 * inflates the spinner layout for that position, and onBindViewHolder, which fills only
 * CourseViewHolder rows, leaves it as it is.
 */
package app.goals.progress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CourseAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;

    /**
     * Holds the caller's list itself rather than a copy, so items the fragment appends to that
     * list appear on the next redraw.
     */
    private List courses = new ArrayList();
    private Context context;
    private boolean loading;
    private CourseClickListener listener;

    public CourseAdapter(Context context, CourseClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public int getItemCount() {
        return courses.size();
    }

    public int getItemViewType(int position) {
        // Example with three courses and loading set: positions 0 and 1 are items and position 2
        // is the loading row; with loading unset, all three are items.
        if (!loading || position != getItemCount() - 1) {
            return VIEW_TYPE_ITEM;
        }
        return VIEW_TYPE_LOADING;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setCourses(List courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    /**
     * Does not notify by itself; callers follow it with notifyDataSetChanged or setCourses so the
     * row types are worked out again.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        if (holder instanceof CourseViewHolder) {
            CourseViewHolder h = (CourseViewHolder) holder;
            CourseItem item = (CourseItem) courses.get(pos);

            // The same placeholder is shown while the image downloads and when the download fails.
            Picasso.get().load(item.getImage()).placeholder(DrawableRes.course_placeholder).error(DrawableRes.course_placeholder).into(h.image);

            h.titleView.setText(item.getName());
            h.scoreLabel.setText(AppUtils.localize("Best Score:"));
            // A missing score, or an item without a general block, shows as "-".
            h.scoreValue.setText(item.getGeneral() == null || AppUtils.valueOrNull(item.getGeneral().getScore()) == null ? "-" : item.getGeneral().getScore());
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_ITEM gets the loading layout.
        return viewType == VIEW_TYPE_ITEM ? new CourseViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_vignette, parent, false)) : new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_loading, parent, false));
    }

    public interface CourseClickListener {
    }

    /**
     * Looks its child views up once, when the row is created, so binding only has to set values.
     */
    public class CourseViewHolder extends RecyclerView.ViewHolder {

        private View container;
        private ImageView image;
        private TextView titleView;
        private TextView scoreLabel;
        private TextView scoreValue;
        private TextView detailText;

        public CourseViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.container);
            image = itemView.findViewById(ViewIds.course_image);
            titleView = itemView.findViewById(ViewIds.course_title);
            scoreLabel = itemView.findViewById(ViewIds.score_label);
            scoreValue = itemView.findViewById(ViewIds.score_value);
            detailText = itemView.findViewById(ViewIds.details_text);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}

/*
 * Shows curriculum sections as a vertical list of collapsible header rows, each hosting its own
 * nested list of lessons, with an optional loading row at the end. setItems supplies
 * CurriculumItem2 objects and refreshes the list. onBindViewHolder styles each header by section
 * kind (course, poll or other) and builds a fresh CurriculumSectionsAdapter for its children. A
 * header tap flips the nested list, writes the new state back into the item through setExpanded so
 * a later rebind restores it, and reports expansions to the SectionActionListener.
 */
package core.schoox.curricula;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.courses.CourseItem;
import app.courses.CurriculumItem2;
import app.courses.CurriculumSection;
import app.courses.SessionItem;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;
import java.util.List;

public class CurriculumSectionAdapter extends RecyclerView.Adapter {
    /**
     * Raw list of CurriculumItem2 sections; null until setItems is called, which getItemCount
     * treats as zero rows.
     */
    private ArrayList items;

    private SchooxActivity activity;
    private SectionActionListener listener;
    /**
     * When true, course sections show their progress bar and percentage, and the flag is also
     * passed to every nested adapter.
     */
    private boolean showProgress;
    private boolean showFooter;

    public CurriculumSectionAdapter(SchooxActivity activity, SectionActionListener listener, boolean showProgress) {
        this.activity = activity;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer: 3 sections with the footer on give 4 rows, and position 3
        // becomes the loading row.
        return items != null ? items.size() + (showFooter ? 1 : 0 ) : 0;
    }

    // The last row is the loading footer while it is enabled
    @Override
    public int getItemViewType(int position) {
        if (showFooter && position == getItemCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        // The cast means the caller must pass an ArrayList instance.
        this.items = (ArrayList) items;
        notifyDataSetChanged();
    }

    public void setShowFooter(boolean showFooter) {
        // Only records the flag; the row count and footer position change once the adapter is next
        // notified, for example by setItems.
        this.showFooter = showFooter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SectionHeaderHolder) {
            final Context context = viewHolder.itemView.getContext();
            final SectionHeaderHolder holder = (SectionHeaderHolder) viewHolder;
            CurriculumItem2 item = (CurriculumItem2) items.get(position);
            holder.titleText.setTypeface(AppUtils.defaultTypeface);
            holder.percentText.setTypeface(AppUtils.defaultTypeface);
            // Visibility and arrow rotation come from the stored expanded flag, since a recycled
            // holder may still carry another section's state.
            holder.lessonList.setVisibility(item.isExpanded() ? View.VISIBLE : View.GONE);
            holder.arrowView.setRotationX(item.isExpanded() ? 180 : 0);

            if (item.isCourseSection()) {
                // A course section titled "Default Section" in any letter case is shown with the
                // translated "Courses" label and icon instead of its own title.
                if (item.getTitle().equalsIgnoreCase("Default Section")) {
                    holder.titleText.setText(AppUtils.translate("Courses"));
                    holder.iconView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.ic_courses));
                } else {
                    holder.titleText.setText(item.getTitle());
                    holder.iconView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.ic_section));
                }
                holder.progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
                holder.percentText.setVisibility(showProgress ? View.VISIBLE : View.GONE);
                // Any progress above zero uses the started color; zero or less uses the
                // not-started color.
                holder.percentText.setTextColor(item.getProgress() > 0 ? androidx.core.content.ContextCompat.getColor(context, ColorRes.progress_started) : androidx.core.content.ContextCompat.getColor(context, ColorRes.progress_not_started));
            } else if (item.isPollSection()) {
                holder.titleText.setText(AppUtils.translate("Polls"));
                holder.iconView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.ic_polls));
                holder.progressBar.setVisibility(View.GONE);
                holder.percentText.setVisibility(View.GONE);
            } else {
                holder.titleText.setText(AppUtils.translate("Events"));
                holder.iconView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.ic_events));
                holder.progressBar.setVisibility(View.GONE);
                holder.percentText.setVisibility(View.GONE);
            }

            // Progress is truncated, not rounded: 42.7 shows as "42 %" and sets the bar to 42.
            // Both are set for every kind, though only course sections make them visible.
            holder.percentText.setText(((int) item.getProgress()) + " %");
            holder.progressBar.setProgress((int) item.getProgress());

            // Each bind gives the nested list a new layout manager and a new adapter built from
            // this section's courses, events and polls.
            LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            holder.lessonList.setLayoutManager(manager);
            holder.lessonList.setAdapter(new CurriculumSectionsAdapter(item.getCourses(), item.getEvents(), item.getPolls(), item.isCourseSection(), item.isPollSection(), listener, activity, showProgress));

            // The tag keeps the position from bind time, which the click handler uses to find the
            // item to update.
            holder.headerLayout.setTag(position);
            holder.headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    // Notify only when the section is about to expand
                    if (getListener() != null && holder.lessonList.getVisibility() == View.GONE) {
                        getListener().onSectionToggled(position);
                    }
                    // The current visibility is the toggle source: GONE or INVISIBLE becomes
                    // VISIBLE, and VISIBLE becomes GONE.
                    holder.lessonList.setVisibility(holder.lessonList.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                    ((CurriculumItem2) getItemsOf().get(position)).setExpanded(holder.lessonList.getVisibility() == View.VISIBLE);
                    if (holder.lessonList.getVisibility() == View.VISIBLE) {
                        holder.arrowView.setRotationX(180);
                    } else {
                        holder.arrowView.setRotationX(0);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // View type 0 inflates a section row, any other the loading row; the parent supplies
        // layout params but the view is not attached, as RecyclerView attaches it.
        View view = layoutInflater.inflate(viewType == 0 ? LayoutIds2.item_curriculum_section : LayoutIds2.item_loading, parent, false);
        return viewType == 0 ? new SectionHeaderHolder(view) : new LoadingHolder(view);
    }

    private SectionActionListener getListener() {
        return listener;
    }

    private ArrayList getItemsOf() {
        return items;
    }

    public class SectionHeaderHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private RelativeLayout headerLayout;
        private ImageView iconView;
        private ProgressBar progressBar;
        private TextView titleText;
        private TextView percentText;
        private FrameLayout childContainer;
        private ImageView arrowView;
        private RecyclerView lessonList;

        public SectionHeaderHolder(View view) {
            super(view);
            rootView = view;
            headerLayout = view.findViewById(ViewIds.section_header);
            iconView = view.findViewById(ViewIds.section_icon);
            progressBar = view.findViewById(ViewIds.section_progress);
            titleText = view.findViewById(ViewIds.section_title);
            percentText = view.findViewById(ViewIds.section_percent);
            childContainer = view.findViewById(ViewIds.section_container);
            arrowView = view.findViewById(ViewIds.section_arrow);
            lessonList = view.findViewById(ViewIds.section_items);
        }
    }

    /**
     * Callbacks from section rows and their nested lists; here only onSectionToggled is invoked,
     * while the whole listener is handed to each nested adapter.
     */
    public interface SectionActionListener {
        void onCourseSelected(CurriculumSection curriculumSection);

        void onEventSelected(SessionItem sessionItem);

        void onPollSelected(CourseItem pollItem);

        void onSectionToggled(int position);
    }

    public class LoadingHolder extends RecyclerView.ViewHolder {
        public LoadingHolder(View itemView) {
            super(itemView);
        }
    }
}

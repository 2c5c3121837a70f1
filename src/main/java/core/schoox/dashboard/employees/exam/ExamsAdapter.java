/*
 * Binds a list of ExamSummary objects to exam rows in a RecyclerView, with a loading-footer view
 * type used while another page is requested. The owning fragment passes in the data and the
 * selection flag through setData. It toggles the footer through setFooterVisible and then calls
 * notifyDataSetChanged. In selection mode a tap highlights the row through the ExamSummary loaded
 * flag and reports the exam to the listener; otherwise the tap opens
 * Activity_ExamsDashboardMembersListing for that exam.
 */
package core.schoox.dashboard.employees.exam;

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

import app.dashboard.exam.ExamSummary;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

import java.util.List;

public class ExamsAdapter extends RecyclerView.Adapter {

    /**
     * Raw list of ExamSummary. setData keeps the caller's list object itself, so the caller's
     * later appends show up after a notify.
     */
    private List items;
    private Context context;
    private ExamsListFragment.OnExamSelectedListener listener;
    /**
     * When true, taps select in place and notify the listener; when false, taps start the members
     * listing screen.
     */
    private boolean selectionMode;
    private boolean footerVisible;

    ExamsAdapter() {}

    public void setData(Context context, List items, ExamsListFragment.OnExamSelectedListener listener, boolean selectionMode) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    /**
     * Does not notify; callers follow it with notifyDataSetChanged so the view types are
     * recomputed.
     */
    public void setFooterVisible(boolean visible) {
        footerVisible = visible;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    /**
     * Type 1 (footer) goes to the last position counted by getItemCount while the footer flag is
     * on; every other position is type 0, an exam row.
     */
    @Override
    public int getItemViewType(int position) {
        return footerVisible && position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the exam row for type 0 and the loading footer for any other type, matching the
        // holder class chosen below.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(
                        viewType == 0 ? LayoutIds2.examListItem : LayoutIds2.loadingFooter,
                        parent,
                        false
                );
        return viewType == 0 ? new ExamViewHolder(view) : new FooterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders fail this check and are left unbound.
        if (holder instanceof ExamViewHolder) {
            ExamViewHolder examHolder = (ExamViewHolder) holder;
            ExamSummary item = (ExamSummary) items.get(position);

            // The same placeholder drawable is shown while the photo loads and if loading fails.
            Picasso.get()
                    .load(item.getPhoto())
                    .placeholder(DrawableRes.examPlaceholder)
                    .error(DrawableRes.examPlaceholder)
                    .into(examHolder.icon);

            examHolder.title.setText(item.getName());

            // Only a count of exactly 1 takes the singular phrase: 1 reads Taken by 1 employee,
            // while 0 or 3 read Taken by 0 employees or Taken by 3 employees.
            String countText = item.getTaken() == 1
                    ? String.format(AppUtils.translate("Taken by %s employee"), item.getTaken())
                    : String.format(AppUtils.translate("Taken by %s employees"), item.getTaken());

            examHolder.countText.setText(countText);

            // The course row appears only when nullIfEmpty returns a value for the course name;
            // otherwise GONE removes it from the layout.
            if (AppUtils.nullIfEmpty(item.getCourseName()) != null) {
                examHolder.courseLabel.setText(AppUtils.translate("For the course:"));
                examHolder.courseName.setText(item.getCourseName());
                examHolder.courseLayout.setVisibility(View.VISIBLE);
            } else {
                examHolder.courseLayout.setVisibility(View.GONE);
            }

            // The loaded flag marks the selected exam, which is drawn with the selected
            // background.
            if (item.isLoaded()) {
                examHolder.container.setBackgroundColor(ContextCompat.getColor(context, ColorRes.selectedItemBackground));
            } else {
                examHolder.container.setBackgroundColor(ContextCompat.getColor(context, ColorRes.itemBackground));
            }

            // The tag lets the non-selection click path read the exam back from the view.
            examHolder.itemView.setTag(item);
            // The position captured here is the one in effect at bind time.
            examHolder.itemView.setOnClickListener(v -> {
                onItemClicked(position, item, v);
            });
        }
    }

    /**
     * Clears every loaded flag before setting one, so at most one row is highlighted, then redraws
     * all rows.
     */
    public void selectAndRefresh(int position) {
        clearSelection();
        selectItem(position);
        notifyDataSetChanged();
    }

    private void clearSelection() {
        for (ExamSummary item : (List<ExamSummary>) items) {
            item.setLoaded(false);
        }
    }

    private void selectItem(int position) {
        ((ExamSummary) items.get(position)).setLoaded(true);
    }

    private void onItemClicked(int pos, ExamSummary item, View v) {
        if (selectionMode) {
            selectAndRefresh(pos);
            // The listener is called after the highlight and receives the tapped exam.
            listener.onExamSelected(item);
        } else {
            ExamSummary exam = (ExamSummary) v.getTag();
            // The examId and examName extras are the keys Activity_ExamsDashboardMembersListing
            // reads on a fresh start.
            Intent intent = new Intent(context, Activity_ExamsDashboardMembersListing.class);
            Bundle bundle = new Bundle();
            bundle.putInt("examId", exam.getId());
            bundle.putString("examName", exam.getName());
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Holds the row's views, looked up once per inflated row.
     */
    public class ExamViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout container;
        private ImageView icon;
        private TextView title;
        private TextView countText;
        private LinearLayout courseLayout;
        private TextView courseLabel;
        private TextView courseName;

        public ExamViewHolder(View view) {
            super(view);
            container = view.findViewById(ViewIds.examItemLayout);
            icon = view.findViewById(ViewIds.examIcon);
            title = view.findViewById(ViewIds.examTitle);
            countText = view.findViewById(ViewIds.examTakenCount);
            courseLayout = view.findViewById(ViewIds.courseLayout);
            courseLabel = view.findViewById(ViewIds.courseLabel);
            courseName = view.findViewById(ViewIds.courseName);
        }

    }

    /**
     * Has no views to bind; it only carries the footer layout.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View view) {
            super(view);

        }

    }
}

/*
 * Shows program summaries as list rows, with one optional loading footer row at the end. The item
 * list and the footer flag decide the row count and the view types. onBindViewHolder fills each
 * summary row's image, title, task count, progress and course fields. It also attaches a click
 * handler that reports the row's program to the registered OnJobSelectedListener. setShowFooter
 * changes the footer flag without refreshing the list.
 */
package app.programs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class SyraLorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ProgramSummary> items = new ArrayList<>();
    private Context context;

    interface OnJobSelectedListener {
        void onJobSelected(long id, String title, int jtType, boolean isTrainer);
    }

    private OnJobSelectedListener listener;
    private boolean showFooter;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is captured here and reused when binding for drawables and colors, so
        // binding relies on a holder having been created first.
        this.context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext())
                .inflate(viewType == 0 ? LayoutIds2.syraLorItem : LayoutIds2.loadingItem, null);

        if (viewType == 0) return new ItemHolder(v);
        else return new LoadingHolder(v);
    }

    /**
     * Holds the last summary bound and is overwritten by each bind, so the click handler reads its
     * item from the view tag instead.
     */
    private ProgramSummary selected;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Footer holders carry no data and are left as inflated.
        if (holder instanceof ItemHolder) {
            selected = items.get(position);

            ItemHolder h = (ItemHolder) holder;
            // Without an image URL the default drawable is set directly; with one, the same
            // drawable shows while loading and if loading fails.
            if (selected.getImage() != null)
                Picasso.get().load(selected.getImage())
                        .placeholder(DrawableRes.onTransferCompleted)
                        .error(DrawableRes.onTransferCompleted)
                        .into(h.image);
            else {
                h.image.setImageDrawable(
                        ContextCompat.getDrawable(context, DrawableRes.onTransferCompleted));
            }

            h.title.setText(selected.getTitle());

            // A count of zero or below reads "No Task", exactly one reads "1 task", and larger
            // counts are formatted, so 5 becomes "5 tasks".
            if (selected.getTasks() <= 0) {
                h.taskCount.setText(AppUtils.translate("No Task"));
            } else if (selected.getTasks() == 1) {
                h.taskCount.setText(AppUtils.translate("1 task"));
            } else {
                h.taskCount.setText(
                        String.format(AppUtils.translate("%d tasks"),
                                selected.getTasks()));
            }

            // A progress of -1 hides the progress block; otherwise the bar gets ten times the
            // value and the label gets the plain value, so 40 sets the bar to 400 and shows "40%".
            if (selected.getProgress() != -1) {
                h.progressLayout.setVisibility(View.VISIBLE);
                h.progressBar.setProgress(selected.getProgress() * 10);
                h.progressText.setText(selected.getProgress() + "%");
                h.progressText.setTextColor(context.getResources().getColor(ColorRes.progressTextColor));
            } else {
                h.progressLayout.setVisibility(View.GONE);
            }

            // An empty or missing course name shows "Standalone" and hides the name view.
            if (AppUtils.emptyToNull(selected.getCourseName()) != null) {
                final String label = AppUtils.translate("For the course:");
                h.courseLabel.setText(label);
                h.courseName.setText(selected.getCourseName());
                h.courseName.setVisibility(View.VISIBLE);
            } else {
                h.courseLabel.setText(AppUtils.translate("Standalone"));
                h.courseName.setVisibility(View.GONE);
            }

            // The summary is stored as the container's tag so a click acts on the item shown at
            // that moment; setListener must have been called before any row is clicked.
            h.container.setTag(selected);
            h.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ProgramSummary item = (ProgramSummary) view.getTag();

                    listener.onJobSelected(
                            item.getId(),
                            item.getTitle(),
                            item.getJtType(),
                            item.isTrainer());
                }
            });
        }
    }

    /**
     * Keeps the given list itself rather than a copy and redraws every row.
     */
    public void setItems(List jobs) {
        this.items = jobs;
        notifyDataSetChanged();
    }

    public void setListener(OnJobSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is type 1, and only while the footer is shown: 20 items plus a
        // footer give 21 rows, with row 20 as the footer.
        if (showFooter && position == getItemCount() - 1) return 1;
        else return 0;
    }

    @Override
    public int getItemCount() {
        return items.size() + (showFooter ? 1 : 0);
    }

    /**
     * Callers must call notifyDataSetChanged afterwards for the change to appear.
     */
    public void setShowFooter(boolean footer) {
        this.showFooter = footer;
    }

    public boolean hasFooter() {
        return showFooter;
    }

    /**
     * Looks up each child view of a summary row once, when the row is created.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        private RelativeLayout container;
        private CircleImageView image;
        private TextView title;
        private TextView taskCount;
        private TextView courseLabel;
        private TextView courseName;
        private RelativeLayout progressLayout;
        private ProgressBar progressBar;
        private TextView progressText;

        public ItemHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(ViewIds.itemContainer);
            image = itemView.findViewById(ViewIds.itemImage);
            title = itemView.findViewById(ViewIds.itemTitle);
            taskCount = itemView.findViewById(ViewIds.taskCount);
            courseLabel = itemView.findViewById(ViewIds.courseLabel);
            courseName = itemView.findViewById(ViewIds.courseName);
            progressLayout = itemView.findViewById(ViewIds.progressLayout);
            progressBar = itemView.findViewById(ViewIds.progressBar);
            progressText = itemView.findViewById(ViewIds.progressText);

        }
    }

    /**
     * Holds the footer view, which is never bound.
     */
    class LoadingHolder extends RecyclerView.ViewHolder {
        LoadingHolder(View itemView) {
            super(itemView);
        }
    }
}

/*
 * Lists CourseStep items with a progress bar and percentage, a by-Admin marker and the time spent,
 * plus buttons to mark the step completed or change its completion time where these are allowed.
 * Each button tap becomes an action string passed with the item and position to the ActionListener
 * given at construction. updateItem writes new progress into the list and rebinds every row, so
 * the changed step appears as completed by admin.
 */
package app.quiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.lecture.LectureProgress;
import core.schoox.utils.AppUtils;

import java.util.List;

public class ModuleProgressAdapter extends RecyclerView.Adapter<ModuleProgressAdapter.ModuleViewHolder> {
    private Context context;
    private List<CourseStep> items;
    private ActionListener listener;
    private boolean readOnly;
    private boolean adminMode;

    /**
     * Receives mark from the Mark as Completed button and completionTime from Change Completion
     * Time, together with the item and its bound position.
     */
    public interface ActionListener {
        void onItemAction(String action, CourseStep item, int position);
    }

    public class ModuleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView progressLabel;
        private TextView percentView;
        private ProgressBar progressBar;
        private TextView byAdminView;
        private TextView timeSpentView;
        private Button markCompletedButton;
        private Button changeTimeButton;
        private RelativeLayout actionsLayout;

        public ModuleViewHolder(View view) {
            super(view);
            titleView = view.findViewById(app.resources2.ViewIds.lectureTitle);
            progressLabel = view.findViewById(app.resources2.ViewIds.lectureProgressLabel);
            percentView = view.findViewById(app.resources2.ViewIds.lectureProgress);
            progressBar = view.findViewById(app.resources2.ViewIds.progressBar);
            byAdminView = view.findViewById(app.resources2.ViewIds.lectureByAdmin);
            timeSpentView = view.findViewById(app.resources2.ViewIds.lectureTimeSpent);
            markCompletedButton = view.findViewById(app.resources2.ViewIds.markCompletedButton);
            changeTimeButton = view.findViewById(app.resources2.ViewIds.changeCompletionTimeButton);
            actionsLayout = view.findViewById(app.resources2.ViewIds.bottomLayout);
        }
    }

    public ModuleProgressAdapter(Context context, List<CourseStep> items, boolean readOnly, ActionListener listener, boolean adminMode) {
        this.context = context;
        this.items = items;
        this.readOnly = readOnly;
        this.listener = listener;
        this.adminMode = adminMode;
    }

    /**
     * Each listener captures the item and position at bind time, and dispatchAction drops the tap
     * when no listener was supplied.
     */
    private View.OnClickListener createActionListener(String action, CourseStep item, int position) {
        return view -> dispatchAction(action, item, position, view);
    }

    private void dispatchAction(String action, CourseStep item, int position, View view) {
        if (listener != null) {
            listener.onItemAction(action, item, position);
        }
    }

    public void bindItem(ModuleViewHolder holder, int position) {
        CourseStep item = items.get(position);

        holder.titleView.setText(item.getName());
        holder.progressLabel.setText(AppUtils.localize("Progress:"));

        // A missing progress value counts as 0
        int progressInt = 0;
        String progressText;
        // Non-empty progress is parsed as a double and truncated toward zero: 87.9 becomes 87, is
        // shown as 87% and is set on the bar. Text that is not a number makes Double.parseDouble
        // throw NumberFormatException.
        if (item.getProgress() == null || item.getProgress().equals("")) {
            progressText = "0";
            holder.progressBar.setProgress(0);
        } else {
            progressInt = (int) Double.parseDouble(item.getProgress());
            progressText = String.valueOf(progressInt);
            holder.progressBar.setProgress(progressInt);
        }
        progressText = progressText + "%";
        holder.percentView.setText(progressText);

        holder.byAdminView.setText(AppUtils.localize("by Admin"));
        // INVISIBLE rather than GONE keeps the by-Admin space in the layout when the marker is not
        // shown.
        if (item.isCompleteByAdmin()) {
            holder.byAdminView.setVisibility(View.VISIBLE);
            holder.percentView.setTextColor(context.getColor(app.resources2.ColorRes.completedByAdmin));
        } else {
            holder.byAdminView.setVisibility(View.INVISIBLE);
            holder.percentView.setTextColor(context.getColor(app.resources2.ColorRes.defaultText));
        }

        holder.timeSpentView.setText(String.format(AppUtils.localize("Time spent: %s"), item.getTime()));

        // The action area is hidden when isSelf is true, in read-only or admin mode, or when the
        // item turns settings off. The early return then skips wiring the buttons.
        if (item.isSelf() || readOnly || adminMode || !item.isShowSettings()) {
            holder.actionsLayout.setVisibility(View.GONE);
            return;
        }

        holder.actionsLayout.setVisibility(View.VISIBLE);
        // A step counts as complete only when the truncated value is exactly 100, so 99.9 still
        // counts as incomplete. Complete steps offer only the time change, and incomplete ones
        // offer only the mark button.
        boolean isCompleted = progressInt == 100;

        holder.markCompletedButton.setText(AppUtils.localize("Mark as Completed"));
        holder.markCompletedButton.setVisibility(isCompleted ? View.GONE : View.VISIBLE);
        holder.markCompletedButton.setOnClickListener(createActionListener("mark", item, position));

        holder.changeTimeButton.setText(AppUtils.localize("Change Completion Time"));
        holder.changeTimeButton.setVisibility(isCompleted ? View.VISIBLE : View.GONE);
        holder.changeTimeButton.setOnClickListener(createActionListener("completionTime", item, position));
    }

    @Override
    public ModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context)
                .inflate(app.resources2.LayoutIds2.lectureProgressItem, parent, false);
        return new ModuleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ModuleViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Uses the lecture id from the progress as the list index, stores that step's new progress,
     * flags it as completed by admin and redraws the whole list.
     */
    public void updateItem(LectureProgress progress) {
        items.get(progress.getLectureId()).setProgress(progress.getProgressLecture());
        items.get(progress.getLectureId()).setCompleteByAdmin(true);
        notifyDataSetChanged();
    }
}

/*
 * Shows a goal's tasks in a RecyclerView, each with a done box, a delete button and a tap that
 * opens the task. A loading row is added after the tasks while the loading flag is set. Each bind
 * sets the box's checked and enabled state from the task before it attaches a new listener. All
 * user actions go out through ActionListener: the row tap, checking the box, and the delete
 * button, which passes the holder's current adapter position.
 */
package goal.tasks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

/**
 * The tasks of a goal: title and due date, a box that marks the task done, a delete button, and a
 * tap that opens it. A loading row follows the tasks while the next page is requested.
 */
public class GoalItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ActionListener {
        void onItemOpened(GoalTask task);

        /** The task was marked done. */
        void onItemRemoved(GoalTask task);

        /** The task at position is to be deleted. */
        void onItemEdited(GoalTask task, int position);
    }

    private static final int TYPE_TASK = 0;
    private static final int TYPE_LOADING = 1;

    private final ActionListener listener;
    /**
     * A raw list cast to GoalTask on bind.
     */
    private ArrayList items = new ArrayList();
    private boolean loading;

    public GoalItemAdapter(ActionListener listener) {
        this.listener = listener;
    }

    /** The list is kept by reference, so the caller's later changes show after a notify. */
    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Does not notify; the caller must refresh so that the loading row appears or goes.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public int getItemCount() {
        // For example, 4 tasks while loading give 5 rows, and the fifth is the loading row.
        return items.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_TASK : TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOADING)
            return new RecyclerView.ViewHolder(inflater.inflate(LayoutIds2.loadingItem, parent, false)) {
            };
        return new TaskViewHolder(inflater.inflate(LayoutIds2.item_goal_task, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof TaskViewHolder))
            return;
        TaskViewHolder taskHolder = (TaskViewHolder) holder;
        final GoalTask task = (GoalTask) items.get(position);
        // A task counts as completed when its completed timestamp is non-empty.
        boolean completed = AppUtils.nonEmptyOrNull(task.getCompletedUTC()) != null;

        taskHolder.titleText.setText(task.getTitle());
        // With no due date the text is empty; otherwise the translated "Due %s" pattern gets the
        // formatted date.
        taskHolder.dateText.setText(AppUtils.nonEmptyOrNull(task.getDueDateUTC()) != null
                ? String.format(AppUtils.translate("Due %s"), DateTimeUtils.formatStoredDate(task.getDueDateUTC())) : "");

        // The old listener is cleared first, so setChecked on a recycled row does not fire the
        // previous task's callback.
        taskHolder.doneBox.setOnCheckedChangeListener(null);
        taskHolder.doneBox.setChecked(completed);
        // A completed task's box is locked, and an open task's box works only when the task can be
        // signed off.
        taskHolder.doneBox.setEnabled(!completed && task.isCanSignOff());
        taskHolder.doneBox.setOnCheckedChangeListener((box, checked) -> {
            // Only checking reports; unchecking does nothing.
            if (checked)
                listener.onItemRemoved(task);
        });

        taskHolder.deleteButton.setVisibility(task.isCanEdit() ? View.VISIBLE : View.GONE);
        // The position is read when the button is tapped rather than at bind time, so it follows
        // rows that moved. It can be RecyclerView.NO_POSITION (-1) while the row is being removed.
        taskHolder.deleteButton.setOnClickListener(v -> listener.onItemEdited(task, taskHolder.getAdapterPosition()));
        taskHolder.itemView.setOnClickListener(v -> listener.onItemOpened(task));
    }

    private static class TaskViewHolder extends RecyclerView.ViewHolder {
        final CheckBox doneBox;
        final TextView titleText;
        final TextView dateText;
        final ImageView deleteButton;

        TaskViewHolder(View itemView) {
            super(itemView);
            doneBox = itemView.findViewById(ViewIds.checkBox);
            titleText = itemView.findViewById(ViewIds.titleText);
            dateText = itemView.findViewById(ViewIds.descriptionText);
            deleteButton = itemView.findViewById(ViewIds.deleteButton);
            // The delete icon is set once per holder, not on each bind.
            deleteButton.setImageResource(DrawableRes.ic_delete);
        }
    }
}

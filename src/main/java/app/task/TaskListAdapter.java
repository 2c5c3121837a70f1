/*
 * Renders job training tasks as RecyclerView rows. Each row shows a title, an optional linked
 * description, a learner status line, a trainer status line, a signature button or completion
 * control, and a colour marker. configure must run before the adapter is attached: context and
 * items are otherwise null, and both inflation and getItemCount depend on them. Binding chooses
 * texts and icons from each task's completion, assignment, open-question and signature state, and
 * pass/fail tasks use a separate trainer branch keyed on score. Taps are forwarded to a
 * TaskActionListener or open a detail activity, and applyProgressUpdate rewrites a row's
 * completion state in place and redraws it.
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.job_training_new.Activity_SyraLorTaskTrainee;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Adapter for displaying list of job training tasks
 * Handles pass/fail mode and standard completion mode
 */
public class TaskListAdapter extends RecyclerView.Adapter {

    /**
     * Used for inflation, drawables, colours and startActivity; set only by configure.
     */
    private Context context;
    /**
     * Raw list. Each element is cast to TaskEntry when bound and to Serializable when its detail
     * screen opens, so elements must be both.
     */
    private List items;
    /**
     * May be null. Every click path checks it before dispatching, so taps then do nothing.
     */
    private TaskActionListener listener;

    /**
     * Only signOffRequired affects binding: it decides whether the "hasn't signed off yet" trainer
     * line appears. The other flags and ids below are only forwarded to the detail activity.
     */
    private boolean signOffRequired;
    private boolean signOffTrainerOnlyRequired;
    private int syraLorId;
    private long memberId;
    private String syraLorTitle;
    private boolean hasReportingPermissions;
    private int syraLorType;

    /**
     * Holds no state until configure is called.
     */
    public TaskListAdapter() {
        // Default constructor
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The configured
        // context is used, not the parent's.
        View view = LayoutInflater.from(context)
                .inflate(LayoutIds2.item_job_training_task_trainee, parent, false);
        return new TaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates TaskViewHolder, so this guard only matters if another
        // holder type is ever returned.
        if (!(holder instanceof TaskViewHolder)) {
            return;
        }

        TaskViewHolder taskHolder = (TaskViewHolder) holder;
        TaskEntry task = (TaskEntry) items.get(position);

        // Show divider only for first item
        if (position == 0) {
            taskHolder.topDivider.setVisibility(View.VISIBLE);
        } else {
            // Rows are recycled, so the divider must be hidden explicitly. A holder first bound at
            // position 0 would otherwise keep it visible elsewhere.
            taskHolder.topDivider.setVisibility(View.GONE);
        }

        bindTask(taskHolder, position, task);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Binds the trainer line first, then the learner line, signature control, colour marker and
     * root tap. Position is captured in the click lambdas at bind time.
     */
    private void bindTask(TaskViewHolder holder, final int position, final TaskEntry task) {
        holder.titleText.setText(task.getName());

        // The link view is hidden whenever AppUtils.emptyToNull returns null for the description.
        if (AppUtils.emptyToNull(task.getDescription()) == null) {
            holder.linkText.setVisibility(View.GONE);
        } else {
            holder.linkText.setVisibility(View.VISIBLE);
            AppUtils.setTextWithLinks(holder.linkText, task.getDescription());
        }

        bindCompletionStatus(holder, task);

        // Visibility is reset on every bind because the assignment branches below hide these views
        // when the upload timestamp is 0. A recycled holder would otherwise stay hidden.
        holder.statusText.setVisibility(View.VISIBLE);
        holder.checkIcon.setVisibility(View.VISIBLE);

        // Student sign-off set by an admin
        if (task.getCompleted().isByStudentShow()) {
            StringBuilder info = new StringBuilder(
                    String.format(AppUtils.localize("Learner signed off %s"),
                            DateTimeUtils.formatDefaultDateMillis(task.getCompleted().getByStudentTimestamp())))
                    .append(" • ")
                    .append(AppUtils.localize("by Admin"));
            holder.statusText.setText(info.toString());
            holder.primaryIcon.setImageDrawable(
                    ContextCompat.getDrawable(context, DrawableRes.ic_task_checked));
            holder.checkIcon.setImageDrawable(
                    ContextCompat.getDrawable(context, DrawableRes.ic_status_done));
        } else if (task.getCompleted().isByStudentValue()) {
            // Check assignment first
            if (task.getAssignment().isEnabled()) {
                String info = String.format(AppUtils.localize("Uploaded at %s"),
                        DateTimeUtils.formatDefaultDateMillis(task.getAssignment().getTimestamp()));
                holder.statusText.setText(info);
                holder.statusText.setTextColor(context.getResources().getColor(ColorRes.task_status_text));
                holder.checkIcon.setImageDrawable(
                        ContextCompat.getDrawable(context, DrawableRes.ic_status_done));

                // A timestamp of 0 means no upload time is known, so the line and icon are hidden
                // rather than showing a formatted zero time.
                if (task.getAssignment().getTimestamp() == 0) {
                    holder.statusText.setVisibility(View.GONE);
                    holder.checkIcon.setVisibility(View.GONE);
                } else {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.checkIcon.setVisibility(View.VISIBLE);
                }
            } else if (task.getOpenQuestion().isEnabled()) {
                holder.statusText.setText(AppUtils.localize("Submitted answer"));
                holder.statusText.setTextColor(context.getResources().getColor(ColorRes.task_status_text));
                holder.checkIcon.setImageDrawable(
                        ContextCompat.getDrawable(context, DrawableRes.ic_status_done));
            } else if (task.isSimpleTask()) {
                String info = String.format(AppUtils.localize("Signed off %s"),
                        DateTimeUtils.formatDefaultDateMillis(task.getCompleted().getByStudentTimestamp()));
                holder.statusText.setText(info);
                holder.statusText.setTextColor(context.getResources().getColor(ColorRes.task_status_text));
                holder.checkIcon.setImageDrawable(
                        ContextCompat.getDrawable(context, DrawableRes.ic_status_done));
            }
            holder.primaryIcon.setImageDrawable(
                    ContextCompat.getDrawable(context, DrawableRes.ic_task_checked));
        } else {
            // Not completed by student
            if (task.getAssignment().isEnabled()) {
                // Pending only when both url and filename are empty strings. For example, url ""
                // with filename "report.pdf" counts as uploaded and takes the else branch.
                if (task.getAssignment().getUrl().equalsIgnoreCase("")
                        && task.getAssignment().getFilename().equalsIgnoreCase("")) {
                    holder.statusText.setText(AppUtils.localize("Pending Upload"));
                    holder.statusText.setTextColor(context.getResources().getColor(ColorRes.task_status_alert));
                    holder.checkIcon.setImageDrawable(
                            ContextCompat.getDrawable(context, DrawableRes.ic_status_pending));
                } else {
                    String info = String.format(AppUtils.localize("Uploaded at %s"),
                            DateTimeUtils.formatDefaultDateMillis(task.getAssignment().getTimestamp()));
                    holder.statusText.setText(info);
                    holder.statusText.setTextColor(context.getResources().getColor(ColorRes.task_status_text));
                    holder.checkIcon.setImageDrawable(
                            ContextCompat.getDrawable(context, DrawableRes.ic_status_done));

                    if (task.getAssignment().getTimestamp() == 0) {
                        holder.statusText.setVisibility(View.GONE);
                        holder.checkIcon.setVisibility(View.GONE);
                    } else {
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.checkIcon.setVisibility(View.VISIBLE);
                    }
                }
            } else if (task.getOpenQuestion().isEnabled()) {
                // Pending requires text that is non-null and exactly "". Null text falls to
                // "Submitted answer" here.
                if (task.getOpenQuestion().getText() != null
                        && task.getOpenQuestion().getText().equals("")) {
                    holder.statusText.setText(AppUtils.localize("Pending Answer"));
                    holder.statusText.setTextColor(context.getResources().getColor(ColorRes.task_status_alert));
                    holder.checkIcon.setImageDrawable(
                            ContextCompat.getDrawable(context, DrawableRes.ic_status_pending));
                } else {
                    holder.statusText.setText(AppUtils.localize("Submitted answer"));
                    holder.statusText.setTextColor(context.getResources().getColor(ColorRes.task_status_text));
                    holder.checkIcon.setImageDrawable(
                            ContextCompat.getDrawable(context, DrawableRes.ic_status_done));
                }
            } else if (task.isSimpleTask()) {
                // An unchecked simple task invites the learner to tick it, using the sign-off
                // icon.
                holder.statusText.setText(AppUtils.localize("Check this to sign off"));
                holder.statusText.setTextColor(context.getResources().getColor(ColorRes.task_status_text));
                holder.checkIcon.setImageDrawable(
                        ContextCompat.getDrawable(context, DrawableRes.ic_status_sign_off));
            }

            // Reached for every task the learner has not completed and no admin has signed off.
            holder.primaryIcon.setImageDrawable(
                    ContextCompat.getDrawable(context, DrawableRes.ic_task_unchecked));
        }

        // Handle e-signature button
        if (task.getSignature() != null && task.getSignature().getEnabled()) {
            // An enabled signature swaps the completion container for the button, so these rows
            // cannot be ticked from the list.
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionContainer.setVisibility(View.GONE);

            // An empty file means the task is not yet signed and shows Sign; otherwise View opens
            // the existing signature.
            if (task.getSignature().getFile().isEmpty()) {
                holder.actionButton.setText(AppUtils.localize("Sign"));
                holder.actionButton.setOnClickListener(signOffClickListener);
            } else {
                holder.actionButton.setText(AppUtils.localize("View"));
                holder.actionButton.setOnClickListener(viewClickListener);
            }
            // Both click listeners are single shared instances, so the task travels on the view
            // tag and each listener reads it back.
            holder.actionButton.setTag(task);
        } else {
            holder.actionButton.setVisibility(View.GONE);
            holder.actionContainer.setVisibility(View.VISIBLE);
        }

        // Completion click listener
        holder.actionContainer.setOnClickListener(v ->
                onCompleteClicked(task, position, v));

        // Performance color indicator
        if (task.getPerformanceColor() != null) {
            // Color.parseColor accepts forms such as "#4CAF50" or "#804CAF50"; other text makes it
            // throw during binding.
            holder.highlightView.setVisibility(View.VISIBLE);
            holder.highlightView.setBackgroundColor(
                    Color.parseColor(task.getPerformanceColor()));
        } else {
            // INVISIBLE rather than GONE keeps the strip's space so rows stay aligned.
            holder.highlightView.setVisibility(View.INVISIBLE);
        }

        // Root layout click for details
        holder.rootLayout.setOnClickListener(v -> openTaskDetail(position, v));
    }

    /**
     * Makes the trainer line visible before choosing a mode, because both modes may hide it: on a
     * zero timestamp, or when sign-off is not required.
     */
    private void bindCompletionStatus(TaskViewHolder holder, TaskEntry task) {
        // Show the trainer status text and secondary icon by default
        holder.signOffStatusText.setVisibility(View.VISIBLE);
        holder.secondaryIcon.setVisibility(View.VISIBLE);

        if (task.isPassFail()) {
            bindPassFailStatus(holder, task);
        } else {
            bindStandardStatus(holder, task);
        }
    }

    /**
     * Priority is admin pass, then trainer fail at score 0, then trainer pass at score 100, then
     * pending. Any other score, such as 50, with the trainer flag set falls to the pending branch.
     */
    private void bindPassFailStatus(TaskViewHolder holder, TaskEntry task) {
        if (task.getCompleted().isByTrainerShow()) {
            StringBuilder info = new StringBuilder(
                    String.format(AppUtils.localize("Passed %s"),
                            DateTimeUtils.formatDefaultDateMillis(
                                    task.getCompleted().getByTrainerTimestamp())))
                    .append(" • ")
                    .append(AppUtils.localize("by Admin"));
            holder.signOffStatusText.setText(info.toString());
            holder.signOffStatusText.setTextColor(context.getResources().getColor(ColorRes.task_status_success));
            holder.secondaryIcon.setImageDrawable(
                    ContextCompat.getDrawable(context, DrawableRes.ic_status_passed));
        } else if (task.getCompleted().isByTrainerValue()
                && task.getScoreValue() == 0) {
            StringBuilder info = new StringBuilder("");
            // A whitespace-only name counts as missing: "  " gives the single-line "Failed
            // <date>". A real name gives two lines, the name and then the date.
            if (task.getCompleted().getByTrainerName() != null
                    && !task.getCompleted().getByTrainerName().trim().isEmpty()) {
                info.append(String.format(AppUtils.localize("Failed by %s"),
                        task.getCompleted().getByTrainerName()));
                info.append("\n" + DateTimeUtils.formatDefaultDateMillis(
                        task.getCompleted().getByTrainerTimestamp()));
            } else {
                info.append(String.format(AppUtils.localize("Failed %s"),
                        DateTimeUtils.formatDefaultDateMillis(
                                task.getCompleted().getByTrainerTimestamp())));
            }
            holder.signOffStatusText.setText(info.toString());
            holder.signOffStatusText.setTextColor(context.getResources().getColor(ColorRes.task_status_alert));
            holder.secondaryIcon.setImageDrawable(
                    ContextCompat.getDrawable(context, DrawableRes.ic_status_failed));

            // A trainer timestamp of 0 hides the whole trainer line instead of formatting a zero
            // time.
            if (task.getCompleted().getByTrainerTimestamp() == 0) {
                holder.signOffStatusText.setVisibility(View.GONE);
                holder.secondaryIcon.setVisibility(View.GONE);
            } else {
                holder.signOffStatusText.setVisibility(View.VISIBLE);
                holder.secondaryIcon.setVisibility(View.VISIBLE);
            }
        } else if (task.getCompleted().isByTrainerValue()
                && task.getScoreValue() == 100) {
            StringBuilder info = new StringBuilder("");
            if (task.getCompleted().getByTrainerName() != null
                    && !task.getCompleted().getByTrainerName().trim().isEmpty()) {
                info.append(String.format(AppUtils.localize("Passed by %s"),
                        task.getCompleted().getByTrainerName()));
                info.append("\n" + DateTimeUtils.formatDefaultDateMillis(
                        task.getCompleted().getByTrainerTimestamp()));
            } else {
                info.append(String.format(AppUtils.localize("Passed %s"),
                        DateTimeUtils.formatDefaultDateMillis(
                                task.getCompleted().getByTrainerTimestamp())));
            }
            holder.signOffStatusText.setText(info.toString());
            holder.signOffStatusText.setTextColor(context.getResources().getColor(ColorRes.task_status_success));
            holder.secondaryIcon.setImageDrawable(
                    ContextCompat.getDrawable(context, DrawableRes.ic_status_passed));

            if (task.getCompleted().getByTrainerTimestamp() == 0) {
                holder.signOffStatusText.setVisibility(View.GONE);
                holder.secondaryIcon.setVisibility(View.GONE);
            } else {
                holder.signOffStatusText.setVisibility(View.VISIBLE);
                holder.secondaryIcon.setVisibility(View.VISIBLE);
            }
        } else {
            // Not completed by trainer
            String trainerText;
            if (task.getCompleted().getByTrainerName() != null
                    && !task.getCompleted().getByTrainerName().trim().isEmpty()) {
                trainerText = String.format(AppUtils.localize("%s hasn't signed off yet"),
                        task.getCompleted().getByTrainerName());
            } else {
                trainerText = AppUtils.localize("Trainer hasn't signed off yet");
            }
            holder.signOffStatusText.setText(trainerText);
            holder.signOffStatusText.setTextColor(context.getResources().getColor(ColorRes.task_status_muted));
            holder.secondaryIcon.setImageDrawable(
                    ContextCompat.getDrawable(context, DrawableRes.ic_trainer_pending));

            // The pending trainer line only appears when the job training requires sign-off;
            // otherwise the row shows no trainer state at all.
            if (signOffRequired) {
                holder.signOffStatusText.setVisibility(View.VISIBLE);
                holder.secondaryIcon.setVisibility(View.VISIBLE);
            } else {
                holder.signOffStatusText.setVisibility(View.GONE);
                holder.secondaryIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same priority as pass/fail but without scores, so any trainer flag counts as completion and
     * uses the signed-off icon.
     */
    private void bindStandardStatus(TaskViewHolder holder, TaskEntry task) {
        if (task.getCompleted().isByTrainerShow()) {
            StringBuilder info = new StringBuilder(
                    String.format(AppUtils.localize("Trainer signed off %s"),
                            DateTimeUtils.formatDefaultDateMillis(
                                    task.getCompleted().getByTrainerTimestamp())))
                    .append(" • ")
                    .append(AppUtils.localize("by Admin"));
            holder.signOffStatusText.setText(info.toString());
            holder.signOffStatusText.setTextColor(context.getResources().getColor(ColorRes.task_status_success));
            holder.secondaryIcon.setImageDrawable(
                    ContextCompat.getDrawable(context, DrawableRes.ic_trainer_signed_off));
        } else if (task.getCompleted().isByTrainerValue()) {
            StringBuilder info = new StringBuilder("");
            if (task.getCompleted().getByTrainerName() != null
                    && !task.getCompleted().getByTrainerName().trim().isEmpty()) {
                info.append(String.format(AppUtils.localize("Completed by %s"),
                        task.getCompleted().getByTrainerName()));
                // A comma and newline separate name and date, unlike the plain newline in the
                // pass/fail texts.
                info.append(",\n" + DateTimeUtils.formatDefaultDateMillis(
                        task.getCompleted().getByTrainerTimestamp()));
            } else {
                info.append(String.format(AppUtils.localize("Completed %s"),
                        DateTimeUtils.formatDefaultDateMillis(
                                task.getCompleted().getByTrainerTimestamp())));
            }
            holder.signOffStatusText.setText(info.toString());
            holder.signOffStatusText.setTextColor(context.getResources().getColor(ColorRes.task_status_success));
            holder.secondaryIcon.setImageDrawable(
                    ContextCompat.getDrawable(context, DrawableRes.ic_trainer_signed_off));

            if (task.getCompleted().getByTrainerTimestamp() == 0) {
                holder.signOffStatusText.setVisibility(View.GONE);
                holder.secondaryIcon.setVisibility(View.GONE);
            } else {
                holder.signOffStatusText.setVisibility(View.VISIBLE);
                holder.secondaryIcon.setVisibility(View.VISIBLE);
            }
        } else {
            // Not completed by trainer
            String trainerText;
            if (task.getCompleted().getByTrainerName() != null
                    && !task.getCompleted().getByTrainerName().trim().isEmpty()) {
                trainerText = String.format(AppUtils.localize("%s hasn't signed off yet"),
                        task.getCompleted().getByTrainerName());
            } else {
                trainerText = AppUtils.localize("Trainer hasn't signed off yet");
            }
            holder.signOffStatusText.setText(trainerText);
            holder.signOffStatusText.setTextColor(context.getResources().getColor(ColorRes.task_status_muted));
            holder.secondaryIcon.setImageDrawable(
                    ContextCompat.getDrawable(context, DrawableRes.ic_trainer_pending));

            if (signOffRequired) {
                holder.signOffStatusText.setVisibility(View.VISIBLE);
                holder.secondaryIcon.setVisibility(View.VISIBLE);
            } else {
                holder.signOffStatusText.setVisibility(View.GONE);
                holder.secondaryIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores references only and does not notify. A call made after attaching must be followed by
     * a refresh from the caller.
     */
    public void configure(Context context, List items,
                          boolean signOffRequired, boolean signOffTrainerOnlyRequired,
                          int syraLorId, long memberId, String syraLorTitle,
                          boolean hasReportingPermissions, int syraLorType,
                          TaskActionListener listener) {
        this.context = context;
        this.items = items;
        this.signOffRequired = signOffRequired;
        this.signOffTrainerOnlyRequired = signOffTrainerOnlyRequired;
        this.listener = listener;
        this.syraLorId = syraLorId;
        this.memberId = memberId;
        this.syraLorTitle = syraLorTitle;
        this.hasReportingPermissions = hasReportingPermissions;
        this.syraLorType = syraLorType;
    }

    /**
     * Applies a progress update to the task at the update's position
     */
    public void applyProgressUpdate(final TaskUpdate update) {
        ((TaskEntry) items.get(update.getTaskId())).getCompleted()
                .setByStudentValue(update.isCompletedByStudent());
        ((TaskEntry) items.get(update.getTaskId())).getCompleted()
                .setByStudentTimestamp(update.getByStudentTimestamp());
        ((TaskEntry) items.get(update.getTaskId())).getCompleted()
                .setByTrainerValue(update.isCompletedByTrainer());
        ((TaskEntry) items.get(update.getTaskId())).getCompleted()
                .setByTrainerTimestamp(update.getByTrainerTimestamp());
        ((TaskEntry) items.get(update.getTaskId())).getCompleted()
                .setByStudentShow(false);
        // getTaskId is used both as the list index for every setter above and as the adapter
        // position refreshed here, so it must equal the row's position. byStudentShow is cleared
        // so the learner line leaves the admin branch, while byTrainerShow is not touched and
        // still takes priority in the trainer line.
        notifyItemChanged(update.getTaskId());
    }

    // ==================== Click Listeners ====================

    private final View.OnClickListener signOffClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was set in bindTask. The debug log runs even when nothing is dispatched.
            TaskEntry task = (TaskEntry) v.getTag();
            if (listener != null && task != null) {
                listener.onSignOffRequested(task);
            }
            AppUtils.logDebug("sign");
        }
    };

    private final View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same pattern as the Sign listener, but routes to onViewRequested.
            TaskEntry task = (TaskEntry) v.getTag();
            if (listener != null && task != null) {
                listener.onViewRequested(task);
            }
            AppUtils.logDebug("view");
        }
    };

    /**
     * Decides whether a tap on the completion container may toggle the learner's sign-off. Blocked
     * taps report a message key instead, and nothing happens without a listener.
     */
    private void onCompleteClicked(final TaskEntry task, final int position, final View view) {
        if (listener == null) return;

        // Once both learner and trainer have signed, the learner can no longer change the task.
        if (task.getCompleted().isByStudentValue() && task.getCompleted().isByTrainerValue()) {
            listener.onActionPrevented("preventStudentAction");
            return;
        }

        // The open-question check applies only when ticking, so an already completed task with an
        // empty answer can still be unticked.
        if (!task.getCompleted().isByStudentValue()) {
            if (task.getOpenQuestion().isEnabled()) {
                if (task.getOpenQuestion().getText() == null
                        || task.getOpenQuestion().getText().equals("")) {
                    listener.onActionPrevented("preventStudentActionOpenQuestion");
                    return;
                }
            }
        }
        // The assignment check runs in both directions and looks only at url. An assignment with a
        // filename but an empty url therefore blocks both ticking and unticking.
        if (task.getAssignment().isEnabled()) {
            if (task.getAssignment().getUrl() == null
                    || task.getAssignment().getUrl().equals("")) {
                listener.onActionPrevented("preventStudentActionAssignment");
                return;
            }
        }

        // Requests the opposite of the current learner state with score -1. The row's own state is
        // not changed here; applyProgressUpdate writes results back.
        listener.onTaskToggled(task, !task.getCompleted().isByStudentValue(), -1, position);
    }

    /**
     * The task is sent as a Serializable extra, so a non-Serializable element would throw
     * ClassCastException. syraLorId and syraLorType travel under the keys jtId and jtType.
     */
    private void openTaskDetail(final int position, final View view) {
        Bundle data = new Bundle();
        data.putSerializable("task", (Serializable) items.get(position));
        data.putInt("jtId", syraLorId);
        data.putLong("memberId", memberId);
        data.putString("syraLorTitle", syraLorTitle);
        data.putBoolean("signOffRequired", signOffRequired);
        data.putBoolean("hasReportingPermissions", hasReportingPermissions);
        data.putBoolean("signOffTrainerOnlyRequired", signOffTrainerOnlyRequired);
        data.putInt("jtType", syraLorType);

        // Started from the configured context, so that context must be able to launch activities.
        Intent intent = new Intent(context, Activity_SyraLorTaskTrainee.class);
        intent.putExtras(data);
        context.startActivity(intent);
    }

    // ==================== ViewHolder ====================

    /**
     * Callback interface for task actions
     */
    public interface TaskActionListener {
        /**
         * isCompleted is the requested new learner state. From this adapter, score is always -1
         * and position is the row index captured at bind time.
         */
        void onTaskToggled(TaskEntry task, boolean isCompleted, int score, int position);
        void onSignOffRequested(TaskEntry task);
        void onViewRequested(TaskEntry task);
        /**
         * Receives one of preventStudentAction, preventStudentActionOpenQuestion or
         * preventStudentActionAssignment.
         */
        void onActionPrevented(String messageKey);
    }

    /**
     * Field names differ from layout ids: primaryIcon is student_check_icon, checkIcon is
     * student_status_icon, secondaryIcon is trainer_status_icon, actionContainer is
     * check_container and actionButton is signature_button.
     */
    private class TaskViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootLayout;
        private View topDivider;
        private TextView titleText;
        private TextView linkText;
        private TextView statusText;
        private TextView signOffStatusText;
        private ImageView primaryIcon;
        private ImageView secondaryIcon;
        private ImageView checkIcon;
        private FrameLayout actionContainer;
        private Button actionButton;
        private View highlightView;

        /**
         * Looks every view up once per holder so binding does not search the row again.
         */
        public TaskViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(ViewIds.task_root);
            topDivider = itemView.findViewById(ViewIds.top_divider);
            titleText = itemView.findViewById(ViewIds.task_title);
            linkText = itemView.findViewById(ViewIds.task_description);
            statusText = itemView.findViewById(ViewIds.student_status_text);
            signOffStatusText = itemView.findViewById(ViewIds.trainer_status_text);
            primaryIcon = itemView.findViewById(ViewIds.student_check_icon);
            secondaryIcon = itemView.findViewById(ViewIds.trainer_status_icon);
            checkIcon = itemView.findViewById(ViewIds.student_status_icon);
            actionContainer = itemView.findViewById(ViewIds.check_container);
            actionButton = itemView.findViewById(ViewIds.signature_button);
            highlightView = itemView.findViewById(ViewIds.color_indicator);
        }
    }
}

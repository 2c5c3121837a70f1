/*
 * Binds a list of task entries to rows that show the learner's sign-off, the trainer's sign-off
 * and, for pass/fail tasks, Pass and Fail buttons. configure must run before the RecyclerView asks
 * for items, because getItemCount, onCreateViewHolder and every bind read the fields it sets.
 * onBindViewHolder calls bindSignOffSection and then bindAssessmentState, and the second can
 * overwrite visibility that the first set on the same views. The sign-off, Pass and Fail clicks do
 * not change completion directly: they report the requested state and score through
 * OnTaskResultListener with the row position, and the caller writes results back with
 * applyTaskUpdate or refreshTaskState. Click handlers also change the shared TaskEntry's
 * timeTracked and allowSubmit flags, which later binds and the detail screen read.
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.job_training_new.Activity_SyraLorTaskTrainer;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the raw RecyclerView.Adapter type, so nothing checks element types: every item in tasks is
 * cast to TaskEntry when it is used, and a different element type fails with a ClassCastException
 * at bind time.
 */
public class TaskTrainerAdapter  extends RecyclerView.Adapter {
    private Context context;
    /**
     * Held by reference from configure, not copied. Adapter positions are indexes into this list,
     * and TaskUpdate.getTaskId() is used as the same index.
     */
    private List tasks;
    /**
     * Read only by openTaskTrainer, which passes it on to the detail screen.
     */
    private ArrayList allPerformances;
    /**
     * When true, rows render read-only: the checkbox and the Pass/Fail buttons are hidden, so no
     * click handler is attached to them.
     */
    private boolean previewMode;
    private int jtId;
    private long memberId;
    private String syraLorTitle;
    private int jtType;
    private boolean hasReportingPermissions;
    /**
     * Decides what a row shows while the learner has not signed off: the awaiting text and icon
     * when true, nothing when false.
     */
    private boolean requiredTraineeSignOff;
    /**
     * May be null; onSignOffClick checks it before the callback, and onPassClick and onFailClick
     * skip all of their work when it is null.
     */
    private TaskTrainerAdapter.OnTaskResultListener listener;
    public interface OnTaskResultListener {
        /**
         * completed is the trainer-completion state the row asks for, not the current one.
         * position is the adapter position captured when the row was bound.
         */
        void onTaskResultChanged(TaskEntry task, boolean completed, int newScore, int position); // newScore: 100 = Pass, 0 = Fail, -1 = no score
    }
    /**
     * Writes a completion result into the task at update.getTaskId() and redraws that row. The
     * position must still be a valid index into tasks, or get() throws. Pending is always cleared
     * here.
     */
    public void applyTaskUpdate(TaskUpdate update) {
        ((TaskEntry) tasks.get(update.getTaskId())).setScoreValue(update.getUserId());
        ((TaskEntry) tasks.get(update.getTaskId())).getCompleted().setByTrainerValue(update.isCompletedByTrainer());
        ((TaskEntry) tasks.get(update.getTaskId())).getCompleted().setByTrainerTimestamp(update.getByTrainerTimestamp());
        ((TaskEntry) tasks.get(update.getTaskId())).getCompleted().setByTrainerName(update.getCompletedByTrainerName());
        ((TaskEntry) tasks.get(update.getTaskId())).getCompleted().setByTrainerShow(false);

        // For an update that is not completed by the trainer, the score is reset to -1 (no score),
        // replacing the value written on the first line. For a completed update, the same value is
        // written again.
        if(update.isCompletedByTrainer()){
            ((TaskEntry)tasks.get(update.getTaskId())).setScoreValue(update.getUserId());
        }else {
            ((TaskEntry)tasks.get(update.getTaskId())).setScoreValue(-1);
        }
        // Uses the task id as the adapter position, so the changed row rebinds from the updated
        // entry.
        notifyItemChanged(update.getTaskId());
    }
    /**
     * Writes the same trainer-completion fields as applyTaskUpdate but leaves scoreValue as it
     * was. Clearing byTrainerShow makes the rebind choose the name-or-date wording instead of the
     * "by Admin" wording.
     */
    public void refreshTaskState(TaskUpdate update) {
        int position = update.getTaskId();
        ((TaskEntry) tasks.get(position)).getCompleted().setByTrainerValue(update.isCompletedByTrainer());
        ((TaskEntry) tasks.get(position)).getCompleted().setByTrainerTimestamp(update.getByTrainerTimestamp());
        ((TaskEntry) tasks.get(position)).getCompleted().setByTrainerName(update.getCompletedByTrainerName());
        ((TaskEntry) tasks.get(position)).getCompleted().setByTrainerShow(false);
        notifyItemChanged(position);
    }

    /**
     * Field names do not match the view ids they load. passButton holds status_text, passLabel
     * holds pass_button, signedOffText holds fail_button, signOffIcon holds pass_fail_icon,
     * passFailIcon holds the checkbox icon, and statusIcon holds task_container.
     */
    private class TaskViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout statusIcon;
        private View divider;
        private TextView title;
        private TextView dueDate;
        private RelativeLayout actionRow;
        private TextView passButton;
        private TextView signedOffLabel;
        private ImageView passFailIcon, evaluationIcon;
        private FrameLayout checkboxContainer;
        private ImageView signedOffIcon;
        private ImageView signOffIcon;
        private RelativeLayout summaryRow;
        private TextView passLabel;
        private TextView signedOffText;
        private TextView passedText;
        private TextView uploadHint;
        private TextView timeHint;
        private View bottomDivider;

        public TaskViewHolder(View itemView) {
            super(itemView);
            statusIcon  = itemView.findViewById(ViewIds.task_container);
            divider = itemView.findViewById(ViewIds.top_divider);
            title = itemView.findViewById(ViewIds.task_title);
            dueDate = itemView.findViewById(ViewIds.task_due_date);
            actionRow = itemView.findViewById(ViewIds.action_row);
            passButton = itemView.findViewById(ViewIds.status_text);
            signedOffLabel = itemView.findViewById(ViewIds.learner_sign_off_text);
            passFailIcon = itemView.findViewById(ViewIds.sign_off_checkbox_icon);
            evaluationIcon = itemView.findViewById(ViewIds.evaluation_icon);
            checkboxContainer = itemView.findViewById(ViewIds.checkbox_container);
            signedOffIcon = itemView.findViewById(ViewIds.learner_sign_off_icon);
            signOffIcon = itemView.findViewById(ViewIds.pass_fail_icon);
            summaryRow = itemView.findViewById(ViewIds.pass_fail_row);
            passLabel = itemView.findViewById(ViewIds.pass_button);
            signedOffText = itemView.findViewById(ViewIds.fail_button);
            passedText = itemView.findViewById(ViewIds.pass_fail_status_text);
            uploadHint = itemView.findViewById(ViewIds.upload_hint);
            // The two hint texts never change, so they are set once when the holder is created.
            // Binds and clicks only toggle whether the hints are visible.
            uploadHint.setText(AppUtils.translate("You need to upload an evaluation document first before you can sign-off this task"));
            timeHint = itemView.findViewById(ViewIds.time_hint);
            timeHint.setText(AppUtils.translate("Please provide the actual time the employee needed to complete the task"));
            bottomDivider = itemView.findViewById(ViewIds.color_bar);
        }
    }

    @Override
    public int getItemCount() {
        // Throws a NullPointerException if configure has not set tasks yet.
        return tasks.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TaskViewHolder) {
            TaskViewHolder viewHolder = (TaskViewHolder) holder;
            TaskEntry task = (TaskEntry) tasks.get(position);
            // Only the first row shows the top divider. The else branch is needed because recycled
            // holders keep the visibility of the row they showed last.
            if (position == 0){
                viewHolder.divider.setVisibility(View.VISIBLE);
            }else {
                viewHolder.divider.setVisibility(View.GONE);
            }
            // Order matters: bindAssessmentState runs last, so its actionRow, checkboxContainer
            // and evaluationIcon settings win over those from bindSignOffSection.
            bindSignOffSection(viewHolder,position,task);
            bindAssessmentState(viewHolder,position,task);
        }
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the configured context and attachToRoot false, because the RecyclerView
        // adds the view to its parent itself.
        View view = LayoutInflater.from(context).inflate(LayoutIds2.item_task_trainer, parent, false);
        return new TaskViewHolder(view);
    }
    /**
     * Only stores references and does not call any notify method. If the adapter is already
     * attached, the caller must trigger the redraw.
     */
    public void configure(
            Context context,
            List tasks,
            ArrayList allPerformances,
            boolean previewMode,
            int jtId,
            long memberId,
            String syraLorTitle,
            boolean hasReportingPermissions,
            boolean requiredTraineeSignOff,
            int jtType,
            TaskTrainerAdapter.OnTaskResultListener listener
    ) {
        this.context = context;
        this.tasks = tasks;
        this.jtId = jtId;
        this.memberId = memberId;
        this.listener = listener;
        this.allPerformances = allPerformances;
        this.previewMode = previewMode;
        this.syraLorTitle = syraLorTitle;
        this.hasReportingPermissions = hasReportingPermissions;
        this.requiredTraineeSignOff = requiredTraineeSignOff;
        this.jtType = jtType;
    }
    /**
     * Fills the title, the description and the learner sign-off line, then the trainer line and
     * the checkbox. The trainer part has a read-only mode (another trainer signed, or preview) and
     * an editable mode with the checkbox and its click handler.
     */
    private void bindSignOffSection(TaskViewHolder viewHolder,int position, TaskEntry task) {
        viewHolder.title.setText(task.getName());
        // The dueDate view shows the task description as HTML. It is hidden when nullIfEmpty
        // returns null for the description.
        if(AppUtils.nullIfEmpty(task.getDescription()) == null){
            viewHolder.dueDate.setVisibility(View.GONE);
        }else{
            viewHolder.dueDate.setVisibility(View.VISIBLE);
            AppUtils.setHtmlText(viewHolder.dueDate,task.getDescription());
        }

        // Checked in order: byStudentShow first, which adds "by Admin"; then byStudentValue. A
        // learner completion whose timestamp is 0 hides the line instead of formatting a zero
        // date.
        if(task.getCompleted().isByStudentShow()){
            viewHolder.signedOffLabel.setVisibility(View.VISIBLE);
            viewHolder.signedOffIcon.setVisibility(View.VISIBLE);
            StringBuilder info = new StringBuilder(String.format(AppUtils.translate("Learner signed off %s"), DateTimeUtils.formatDate(task.getCompleted().getByStudentTimestamp())));
            info.append(" \u2022 ").append(AppUtils.translate("by Admin"));
            viewHolder.signedOffLabel.setText(info.toString());
            viewHolder.signedOffIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_signed_off));
        } else if(task.getCompleted().isByStudentValue()) {
            if(task.getCompleted().getByStudentTimestamp() != 0L){
                viewHolder.signedOffLabel.setVisibility(View.VISIBLE);
                viewHolder.signedOffIcon.setVisibility(View.VISIBLE);
                String label = String.format(AppUtils.translate("Learner signed off %s"), DateTimeUtils.formatDate(task.getCompleted().getByStudentTimestamp()));
                viewHolder.signedOffLabel.setText(label);
                viewHolder.signedOffIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_signed_off));
            }else{
                viewHolder.signedOffLabel.setVisibility(View.GONE);
                viewHolder.signedOffIcon.setVisibility(View.GONE);
            }
        }else{
            // The learner has not signed off. The awaiting text and icon appear only when trainee
            // sign-off is required; otherwise the line is hidden.
            if(!requiredTraineeSignOff){
                viewHolder.signedOffLabel.setVisibility(View.GONE);
                viewHolder.signedOffIcon.setVisibility(View.GONE);
            }else{
                viewHolder.signedOffLabel.setVisibility(View.VISIBLE);
                viewHolder.signedOffIcon.setVisibility(View.VISIBLE);
                viewHolder.signedOffLabel.setText(AppUtils.translate("Learner hasn't signed off yet"));
                viewHolder.signedOffIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_awaiting_sign_off));
            }
        }
        // Forced visible on every bind, because the pending case in bindPassFailSection sets it to
        // GONE and holders are reused.
        viewHolder.evaluationIcon.setVisibility(View.VISIBLE);
        // Read-only mode: the checkbox area is removed. passFailIcon is set to INVISIBLE rather
        // than GONE, so it keeps its place in the layout.
        if(task.getCompleted().isByTrainerByOther() || previewMode) {
            viewHolder.passFailIcon.setVisibility(View.INVISIBLE);
            viewHolder.checkboxContainer.setVisibility(View.GONE);
            if (task.getCompleted().isByTrainerShow()) {
                String info = String.format(AppUtils.translate("Trainer signed off %s"), DateTimeUtils.formatDate(task.getCompleted().getByTrainerTimestamp()));
                String by = AppUtils.translate("by Admin");
                info += " \u2022 " + by;
                viewHolder.passButton.setText(info);
                viewHolder.actionRow.setVisibility(View.VISIBLE);
                viewHolder.passButton.setTextColor(context.getResources().getColor(ColorRes.color_completed));
                viewHolder.evaluationIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_completed));
            }else{
                // Shows pending wording with the trainer's name when it is non-blank after
                // trimming; otherwise it uses the generic "Trainer hasn't signed off yet".
                if(!task.getCompleted().isByTrainerValue()){

                    String info ;
                    if(task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty()){
                        info = String.format(AppUtils.translate("%s hasn't signed off yet"), task.getCompleted().getByTrainerName());
                    }else{
                        info= AppUtils.translate("Trainer hasn't signed off yet");
                    }
                    viewHolder.passButton.setText(info);
                    viewHolder.actionRow.setVisibility(View.VISIBLE);
                    viewHolder.passButton.setTextColor(context.getResources().getColor(ColorRes.color_pending));
                    viewHolder.evaluationIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_not_signed_off));
                }else{
                    // This branch holds only completed tasks. Without byOther, the outer condition
                    // could only have been true through previewMode, and the row shows the same
                    // pending wording as above.
                    if(!task.getCompleted().isByTrainerByOther()){
                        String info ;
                        if(task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty()){
                            info = String.format(AppUtils.translate("%s hasn't signed off yet"), task.getCompleted().getByTrainerName());
                        }else{
                            info= AppUtils.translate("Trainer hasn't signed off yet");
                        }
                        viewHolder.passButton.setText(info);
                        viewHolder.actionRow.setVisibility(View.VISIBLE);
                        viewHolder.passButton.setTextColor(context.getResources().getColor(ColorRes.color_pending));
                        viewHolder.evaluationIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_not_signed_off));
                    }else{
                        // With a name the text is "Signed by <name>,\n<date> • Completed". With a
                        // null or blank name it is "Signed <date> • Completed", on one line.
                        StringBuilder info = new StringBuilder("");
                        if(task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty()){
                            info.append(String.format(AppUtils.translate("Signed by %s"), task.getCompleted().getByTrainerName()));
                            info.append(",\n"+DateTimeUtils.formatDate(task.getCompleted().getByTrainerTimestamp()) + " \u2022 ");
                            info.append(AppUtils.translate("Completed"));
                        }else{
                            info.append(String.format(AppUtils.translate("Signed %s"), DateTimeUtils.formatDate(task.getCompleted().getByTrainerTimestamp())));
                            info.append(" \u2022 ");
                            info.append(AppUtils.translate("Completed"));
                        }
                        viewHolder.passButton.setText(info.toString());
                        // A timestamp of 0 hides the line with INVISIBLE, which keeps the row
                        // height. For tasks that are not pass/fail, bindAssessmentState later
                        // makes it visible again.
                        viewHolder.actionRow.setVisibility(task.getCompleted().getByTrainerTimestamp() == 0L ? View.INVISIBLE : View.VISIBLE);
                        viewHolder.passButton.setTextColor(context.getResources().getColor(ColorRes.color_completed));
                        viewHolder.evaluationIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_completed));
                    }
                }
            }
        }else{
            // Editable mode: the checkbox image reflects byTrainerValue, and tapping the container
            // asks the listener to flip it.
            viewHolder.passFailIcon.setVisibility(View.VISIBLE);
            viewHolder.checkboxContainer.setVisibility(View.VISIBLE);
            if (task.getCompleted().isByTrainerValue()) {
                viewHolder.passFailIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.checkbox_checked));
                StringBuilder info = new StringBuilder("");
                // The admin-set flag takes priority. Otherwise, if byTrainerName is null or only
                // spaces, the "Signed by" line is skipped and the text is just "<date> •
                // Completed".
                if (task.getCompleted().isByTrainerShow()) {
                    info.append(String.format(AppUtils.translate("Trainer signed off %s"), DateTimeUtils.formatDate(task.getCompleted().getByTrainerTimestamp())));
                    info.append(" \u2022 ");
                    info.append(AppUtils.translate("by Admin"));
                    viewHolder.passButton.setTextColor(context.getResources().getColor(ColorRes.color_completed));
                } else {
                    if (task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty()) {
                        info.append(String.format(AppUtils.translate("Signed by %s"), task.getCompleted().getByTrainerName()));
                        info.append(",\n");
                    }
                    info.append(DateTimeUtils.formatDate(task.getCompleted().getByTrainerTimestamp()) + " \u2022 ");
                    info.append(AppUtils.translate("Completed"));
                    viewHolder.passButton.setTextColor(context.getResources().getColor(ColorRes.color_completed));
                }
                viewHolder.evaluationIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_completed));
                viewHolder.actionRow.setVisibility(task.getCompleted().getByTrainerTimestamp() == 0L ? View.INVISIBLE : View.VISIBLE);
                viewHolder.passButton.setText(info.toString());
            }else{
                viewHolder.passFailIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.checkbox_unchecked));
                viewHolder.passButton.setText(AppUtils.translate("Check this to sign off"));
                viewHolder.passButton.setTextColor(context.getResources().getColor(ColorRes.color_sign_off_prompt));
                viewHolder.evaluationIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_awaiting_sign_off));
            }
            // Set again on each bind, so the lambda captures this row's current task and position.
            // Binding a holder to another row replaces the earlier listener.
            viewHolder.checkboxContainer.setOnClickListener(view -> onSignOffClick(task, viewHolder, position, view));
        }
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. A null
        // colour hides the bar with INVISIBLE, so the row height stays the same.
        if(task.getPerformanceColor() != null){
            viewHolder.bottomDivider.setVisibility(View.VISIBLE);
            viewHolder.bottomDivider.setBackgroundColor(Color.parseColor(task.getPerformanceColor()));
        }else{
            viewHolder.bottomDivider.setVisibility(View.INVISIBLE);
        }
        // Both hints follow TaskEntry flags that the click handlers set, so the shown hint
        // survives a rebind or a recycled holder.
        if(task.isTimeTracked()){
            viewHolder.timeHint.setVisibility(View.VISIBLE);
        }else{
            viewHolder.timeHint.setVisibility(View.GONE);
        }
        if(task.isAllowSubmit()){
            viewHolder.uploadHint.setVisibility(View.VISIBLE);
        }else{
            viewHolder.uploadHint.setVisibility(View.GONE);
        }
        // Tapping the task container opens the detail screen for this row's task.
        viewHolder.statusIcon.setOnClickListener(view -> {
            openTaskTrainer(task,view);
        });
    }
    /**
     * Packs the task and every adapter setting into a Bundle for Activity_SyraLorTaskTrainer.
     * putSerializable only accepts Serializable values, so TaskEntry must implement it. The two
     * hint flags travel as "requiredShown" and "taskTimeRequiredShown", so the detail screen gets
     * the state that the clicks set.
     */
    private void openTaskTrainer(TaskEntry task, View itemView) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("task", task);
        bundle.putSerializable("allPerformances", allPerformances);
        bundle.putBoolean("previewMode", previewMode);
        bundle.putInt("jtId", jtId);
        bundle.putLong("memberId", memberId);
        bundle.putString("syraLorTitle", syraLorTitle);
        bundle.putBoolean("hasReportingPermissions", hasReportingPermissions);
        bundle.putBoolean("requiredTraineeSignOff", requiredTraineeSignOff);
        bundle.putInt("jtType", jtType);
        bundle.putBoolean("requiredShown",task.isAllowSubmit());
        bundle.putBoolean("taskTimeRequiredShown",task.isTimeTracked());
        Intent intent = new Intent(context, Activity_SyraLorTaskTrainer.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    /**
     * Tasks that are not pass/fail never show the Pass/Fail row. Their actionRow is forced
     * visible, which overrides the INVISIBLE set for a zero trainer timestamp in
     * bindSignOffSection.
     */
    private void bindAssessmentState(TaskViewHolder viewHolder,int position, TaskEntry task) {
        if (task.isPassFail()) {
            bindPassFailSection(viewHolder, position,task);
        } else {
            viewHolder.summaryRow.setVisibility(View.GONE);
            viewHolder.actionRow.setVisibility(View.VISIBLE);
        }
    }
    /**
     * In editable mode, replaces the checkbox and status row with Pass/Fail buttons, highlighting
     * one by score (100 pass, 0 fail, else neither), and puts the status in passedText. In
     * read-only mode, writes the pass/fail summary into passButton.
     */
    private void bindPassFailSection(TaskViewHolder viewHolder, int position, TaskEntry task) {
        int passDrawable, signedOffDrawable;
        StringBuilder info = new StringBuilder("");
        // Exactly the opposite of the read-only condition in bindSignOffSection, so this branch
        // undoes the editable checkbox that was shown there.
        if(!task.getCompleted().isByTrainerByOther() && !previewMode){
            viewHolder.actionRow.setVisibility(View.GONE);
            viewHolder.checkboxContainer.setVisibility(View.GONE);
            viewHolder.summaryRow.setVisibility(View.VISIBLE);
            viewHolder.passLabel.setText(AppUtils.translate("Pass"));
            viewHolder.signedOffText.setText(AppUtils.translate("Fail"));

            // Score 100: Pass is highlighted. With the show flag the text is "Passed <date> • by
            // Admin"; with a non-blank name it is "Passed by <name>\n<date>"; otherwise it is
            // "Passed <date>". The text and icon are hidden when the timestamp is 0.
            if(task.getScoreValue() == 100){
                passDrawable = DrawableRes.bg_pass_selected;
                signedOffDrawable = DrawableRes.bg_button_unselected;
                viewHolder.passedText.setTextColor(ContextCompat.getColor(context, ColorRes.color_completed));
                if(task.getCompleted().isByTrainerShow()){
                    info.append(String.format(AppUtils.translate("Passed %s"),DateTimeUtils.formatDate(task.getCompleted().getByTrainerTimestamp())));
                    info.append(" \u2022 ");
                    info.append(AppUtils.translate("by Admin"));
                }else{
                    if(task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty()){
                        info.append(String.format(AppUtils.translate("Passed by %s"), task.getCompleted().getByTrainerName()));
                        info.append("\n" + DateTimeUtils.formatDate(task.getCompleted().getByTrainerTimestamp()));
                    }else{
                        info.append(String.format(AppUtils.translate("Passed %s"),DateTimeUtils.formatDate(task.getCompleted().getByTrainerTimestamp())));
                    }
                }
                viewHolder.passedText.setVisibility(task.getCompleted().getByTrainerTimestamp() == 0L ? View.INVISIBLE : View.VISIBLE);
                viewHolder.signOffIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_passed));
                if (task.getCompleted().getByTrainerTimestamp() == 0L){
                    viewHolder.passedText.setVisibility(View.INVISIBLE);
                    viewHolder.signOffIcon.setVisibility(View.INVISIBLE);
                }else{
                    viewHolder.passedText.setVisibility(View.VISIBLE);
                    viewHolder.signOffIcon.setVisibility(View.VISIBLE);
                }
            }else if(task.getScoreValue() == 0){
                passDrawable = DrawableRes.bg_button_unselected;
                signedOffDrawable = DrawableRes.bg_fail_selected;
                viewHolder.passedText.setTextColor(ContextCompat.getColor(context, ColorRes.color_failed));
                if(task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty()){
                    info.append(String.format(AppUtils.translate("Failed by %s"), task.getCompleted().getByTrainerName()));
                    info.append("\n" + DateTimeUtils.formatDate(task.getCompleted().getByTrainerTimestamp()));
                }else{
                    info.append(String.format(AppUtils.translate("Failed %s"),DateTimeUtils.formatDate(task.getCompleted().getByTrainerTimestamp())));
                }
                viewHolder.signOffIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_failed));
                if (task.getCompleted().getByTrainerTimestamp() == 0L){
                    viewHolder.passedText.setVisibility(View.INVISIBLE);
                    viewHolder.signOffIcon.setVisibility(View.INVISIBLE);
                }else{
                    viewHolder.passedText.setVisibility(View.VISIBLE);
                    viewHolder.signOffIcon.setVisibility(View.VISIBLE);
                }
            }else{
                passDrawable =  DrawableRes.bg_button_unselected;
                signedOffDrawable = DrawableRes.bg_button_unselected;
                info.append(AppUtils.translate("Choose to complete"));
                viewHolder.passedText.setTextColor(ContextCompat.getColor(context, ColorRes.color_choose_prompt));
                viewHolder.signOffIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_not_signed_off));
                viewHolder.passedText.setVisibility(View.VISIBLE);
                viewHolder.signOffIcon.setVisibility(View.VISIBLE);
            }
            // Each button's listener is replaced on every bind with lambdas that capture this
            // row's task and position.
            viewHolder.passLabel.setOnClickListener(view -> onPassClick(task,viewHolder,position,view));
            viewHolder.signedOffText.setOnClickListener(view -> onFailClick(task,viewHolder,position,view));
            viewHolder.passLabel.setBackground(ContextCompat.getDrawable(context,passDrawable));
            viewHolder.signedOffText.setBackground(ContextCompat.getDrawable(context,signedOffDrawable));
            // passedText is the status line under the buttons. passButton (status_text) belongs to
            // the action row, which this branch hid.
            viewHolder.passedText.setText(info.toString());
        }else{
            viewHolder.evaluationIcon.setVisibility(View.VISIBLE);
            viewHolder.summaryRow.setVisibility(View.GONE);
            // The show flag takes precedence over the score and produces the "by Admin" wording.
            if(task.getCompleted().isByTrainerShow()){
                info.append(String.format(AppUtils.translate("Passed %s"),DateTimeUtils.formatDate(task.getCompleted().getByTrainerTimestamp())));
                info.append(" \u2022 ");
                info.append(AppUtils.translate("by Admin"));
                viewHolder.passButton.setTextColor(context.getResources().getColor(ColorRes.color_completed));
                viewHolder.evaluationIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_passed));
            }else{
                if(task.getScoreValue() == 100){
                    if(task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty()){
                        info.append(String.format(AppUtils.translate("Passed by %s"), task.getCompleted().getByTrainerName()));
                        info.append("\n" + DateTimeUtils.formatDate(task.getCompleted().getByTrainerTimestamp()));
                    }else{
                        info.append(String.format(AppUtils.translate("Passed %s"),DateTimeUtils.formatDate(task.getCompleted().getByTrainerTimestamp())));
                    }
                    viewHolder.passButton.setTextColor(context.getResources().getColor(ColorRes.color_completed));
                    viewHolder.actionRow.setVisibility(task.getCompleted().getByTrainerTimestamp() == 0L ? View.INVISIBLE : View.VISIBLE);
                    viewHolder.evaluationIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_passed));
                }else if(task.getScoreValue() == 0){
                    viewHolder.passedText.setTextColor(context.getResources().getColor(ColorRes.color_failed));
                    if(task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty()){
                        info.append(String.format(AppUtils.translate("Failed by %s"), task.getCompleted().getByTrainerName()));
                        info.append("\n" + DateTimeUtils.formatDate(task.getCompleted().getByTrainerTimestamp()));
                    }else{
                        info.append(String.format(AppUtils.translate("Failed %s"),DateTimeUtils.formatDate(task.getCompleted().getByTrainerTimestamp())));
                    }
                    viewHolder.passButton.setText(info);
                    viewHolder.actionRow.setVisibility(task.getCompleted().getByTrainerTimestamp() == 0L ? View.INVISIBLE : View.VISIBLE);
                    viewHolder.passButton.setTextColor(context.getResources().getColor(ColorRes.color_failed));
                    viewHolder.evaluationIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_failed));
                }else{
                    if(task.getCompleted().getByTrainerName() != null && !task.getCompleted().getByTrainerName().trim().isEmpty()){
                        info.append(String.format(AppUtils.translate("%s hasn't signed off yet"), task.getCompleted().getByTrainerName()));
                    }else{
                        info.append(AppUtils.translate("Trainer hasn't signed off yet"));
                    }
                    viewHolder.passButton.setTextColor(context.getResources().getColor(ColorRes.color_pending));
                    viewHolder.signOffIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_not_signed_off));
                    viewHolder.evaluationIcon.setVisibility(View.GONE);
                }
            }
            viewHolder.passButton.setText(info.toString());
        }
    }
    /**
     * If time tracking blocks sign-off, a click on an unsigned task shows the time hint and sets
     * timeTracked, which stops the callback below. A required evaluation with no URL only toggles
     * the upload hint and never calls back. Otherwise the listener gets the flipped completion
     * with score -1, but only while timeTracked is false. Example: a blocked, already signed task
     * sets timeTracked to false and reports completed=false.
     */
    private void onSignOffClick( TaskEntry task, TaskViewHolder viewHolder, int position,View itemView) {
        if (task.isTimeTrackSignOffBlock()) {
            if(!task.getCompleted().isByTrainerValue()){
                viewHolder.timeHint.setVisibility(View.VISIBLE);
                task.setTimeTracked(true);
            }else {
                viewHolder.timeHint.setVisibility(View.GONE);
                task.setTimeTracked(false);
            }
        }
        if (AppUtils.nullIfEmpty(task.getEvaluation().getUrl()) == null && task.getEvaluation().isRequired()) {
            if (!task.getCompleted().isByTrainerValue()) {
                viewHolder.uploadHint.setVisibility(View.VISIBLE);
                task.setAllowSubmit(true);
            }else{
                viewHolder.uploadHint.setVisibility(View.GONE);
                task.setAllowSubmit(false);
            }
        }else{
            if(!task.isTimeTracked()){
                if (listener != null) {
                    listener.onTaskResultChanged(task, !task.getCompleted().isByTrainerValue(), -1, position);
                }
            }
        }
    }
    /**
     * Sends the requested pass to the listener after the same time and upload gates as
     * onSignOffClick. Score 100 or -1 flips completion with score 100. Example: -1 and not
     * completed reports true and 100, while 100 and completed reports false, which un-passes.
     * Score 0 keeps the current completion and changes fail to pass. Other scores send nothing.
     */
    private void onPassClick(TaskEntry task, TaskViewHolder viewHolder, int position,View itemView) {
        if (listener != null) {
            if (task.isTimeTrackSignOffBlock()) {
                viewHolder.timeHint.setVisibility(!task.getCompleted().isByTrainerValue() ? View.VISIBLE : View.GONE);
                task.setTimeTracked(!task.getCompleted().isByTrainerValue());
            }
            if (AppUtils.nullIfEmpty(task.getEvaluation().getUrl()) == null && task.getEvaluation().isRequired()) {
                viewHolder.uploadHint.setVisibility(!task.getCompleted().isByTrainerValue() ? View.VISIBLE : View.GONE);
                task.setAllowSubmit(!task.getCompleted().isByTrainerValue());
            } else {
                if(!task.isTimeTracked()){
                    if(task.getScoreValue() == 100 || task.getScoreValue() == -1){
                        listener.onTaskResultChanged(task, !task.getCompleted().isByTrainerValue(), 100, position);
                    }else if(task.getScoreValue() == 0){
                        listener.onTaskResultChanged(task, task.getCompleted().isByTrainerValue(), 100, position);
                    }
                }
            }
        }
    }
    /**
     * Mirrors onPassClick with score 0. Score 0 or -1 flips completion. Score 100 keeps the
     * current completion and changes pass to fail. Example: 100 and completed reports true with 0.
     * Nothing runs when listener is null, including the hint toggles.
     */
    private void onFailClick(TaskEntry task, TaskViewHolder viewHolder, int position,View itemView) {
        if (listener != null) {
            if (task.isTimeTrackSignOffBlock()) {
                viewHolder.timeHint.setVisibility(!task.getCompleted().isByTrainerValue() ? View.VISIBLE : View.GONE);
                task.setTimeTracked(!task.getCompleted().isByTrainerValue());
            }
            if (AppUtils.nullIfEmpty(task.getEvaluation().getUrl()) == null && task.getEvaluation().isRequired()) {
                viewHolder.uploadHint.setVisibility(!task.getCompleted().isByTrainerValue() ? View.VISIBLE : View.GONE);
                task.setAllowSubmit(!task.getCompleted().isByTrainerValue());
            } else {
                if(!task.isTimeTracked()){
                    if(task.getScoreValue() == 0 || task.getScoreValue() == -1){
                        listener.onTaskResultChanged(task, !task.getCompleted().isByTrainerValue(), 0, position);
                    }else if(task.getScoreValue() == 100){
                        listener.onTaskResultChanged(task, task.getCompleted().isByTrainerValue(), 0, position);
                    }
                }
            }
        }
    }
}

/*
 * Builds the options form used when assigning, unassigning, sharing or announcing items. It does
 * not submit anything itself: every choice is passed straight to an AssignmentFormListener.
 * newInstance stores the inputs, then onCreateView reads them back, binds and translates the
 * views, and hides sections based on AssignmentOptions or, when those are absent, on the type and
 * action strings. An attachment goes from the file picker through a file copy and a MIME check to
 * UploadManager, whose callbacks insert or update list rows keyed by offset. A finished upload is
 * then resolved through the shared AssignmentViewModel, and the observed result replaces its row.
 * Submit stays disabled while any upload's limit is under 100, or while the invalid due date view
 * is visible, which happens when the due date falls before the schedule date.
 */
package core.schoox.assignments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import app.academy.tasks.AssignmentOptions;
import app.academy.tasks.AssignmentViewModel;
import app.academy.tasks.FileAttachment;
import app.catalog.ResourceDetails;
import app.decoration.SpacingItemDecoration;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.profile.DatePickerFragment;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.FileUtils;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.TextFormatter;
import core.schoox.utils.UploadManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements the date picker, attachment row, dialog and upload callbacks, so all of those events
 * come back into this one object and its shared fields.
 */
public class AssignmentFormFragment extends BaseFragment
        implements  DatePickerFragment.OnDateChosenListener,
        UploadAdapter.UploadActionListener, AlertDialogFragment.DialogClickListener, UploadManager.UploadListener {

    /**
     * Read in onCreateView and compared case-insensitively throughout to choose which sections
     * appear, so it must be set before bindViews runs.
     */
    private  String action;
    /**
     * Several methods call equalsIgnoreCase on this value directly, so it has to be non-null once
     * the view is created.
     */
    private  String type;
    private  int selectionsCount;
    /**
     * Raw list whose entries are all cast to ResourceDetails. It is changed in place, and after
     * each change the same instance is handed to both the adapter and the listener. An entry is
     * found by its offset.
     */
    private ArrayList attachments;
    private AssignmentViewModel viewModel;
    private long id;
    /**
     * The upload most recently reported complete. If the view model then returns a null result,
     * this entry is removed from the list.
     */
    private ResourceDetails pendingAttachment;
    private AssignmentOptions settings;
    /**
     * Assigned only in newInstance and not stored in the arguments. Every toggle, text change and
     * date pick is reported here at once.
     */
    private AssignmentFormListener listener;
    /**
     * Holds the value passed to onDateChosen, which multiplies it by 1000 before formatting, so it
     * is treated as seconds. It stays 0 until the user picks a due date.
     */
    private long dueDate;
    /**
     * Same units as dueDate. It stays 0 until a schedule date is picked, but validateDueDate
     * checks the schedule text rather than this value.
     */
    private long scheduleDate;

    private LinearLayout dueDateSection;
    private TextView dueDateLabel;
    private TextView optionalLabel;

    // due days selector
    private RelativeLayout dueDaysContainer;
    private TextView completionDeadlineLabel;
    private EditText dueDaysInput;
    private Button dueDaysPlusButton;
    private Button dueDaysMinusButton;
    private TextView daysLabel;

    // exact date selector
    private TextView exactDateLabel;
    private Switch exactDateSwitch;
    private LinearLayout exactDateSection;
    private TextView completionByLabel;
    private TextView dueDateView;
    /**
     * Its visibility doubles as the flag for an invalid due date: updateSubmitState reads it to
     * decide whether submit can be enabled.
     */
    private TextView invalidDueDateView;

    // message
    private LinearLayout messageSection;
    private TextView messageLabel;
    private TextView messageOptionalLabel;
    private EditText messageInput;

    // attachments
    private LinearLayout attachmentsSection;
    private TextView attachmentsLabel;
    private TextView attachmentsOptionalLabel;
    private RecyclerView attachmentsList;
    private LinearLayout addAttachmentButton;
    private TextView addAttachmentsLabel;

    // future assignment
    private LinearLayout futureAssignmentSection;
    private TextView futureAssignmentLabel;
    private TextView futureAssignmentOptionalLabel;
    private TextView assignedOnLabel;
    private TextView scheduleDateView;

    // prerequisites
    private LinearLayout prerequisitesSection;
    private TextView prerequisitesLabel;
    private TextView prerequisitesDescription;
    private Switch prerequisitesSwitch;

    // exclude team members
    private LinearLayout excludeSection;
    private RelativeLayout excludeCompletedRow;
    private TextView excludeCompletedLabel;
    private CheckBox excludeTeamCheckBox;

    private RelativeLayout excludeRulesRow;
    private TextView excludeRulesLabel;
    private CheckBox excludeRulesCheckBox;

    private RelativeLayout unassignRow;
    private TextView unassignLabel;
    private CheckBox unassignCheckBox;

    // high priority
    private LinearLayout priorityContainer;
    private TextView priorityTitleLabel;
    private TextView priorityOptionalLabel;
    private RelativeLayout announcementPriorityRow;
    private TextView announcementPriorityDescription;
    private EditText highPriorityDaysInput;
    private Button highPriorityPlusButton;
    private Button highPriorityMinusButton;
    private TextView highPriorityDaysLabel;
    private TextView highPriorityLabel;
    private Switch highPrioritySwitch;

    // send copy to inbox
    private LinearLayout sendCopyContainer;
    private TextView sendCopyLabel;
    private TextView sendCopyDescription;
    private Switch sendCopySwitch;

    /**
     * Created in bindViews with this fragment as its action listener, so row delete and cancel
     * taps arrive at onDeleteUpload and onCancelUpload.
     */
    private UploadAdapter attachmentsAdapter;

    /**
     * Receives every form value as it changes. A visible/enabled pair tells whether an option is
     * shown and whether it is on. Judging by the calls below, setDueValue takes 1 with a day count
     * and 2 with a yyyy-MM-dd date.
     */
    public interface AssignmentFormListener {
        void setPrerequisitesEnabled(boolean visible, boolean enabled);
        void setExcludeTeamMembers(boolean visible, boolean enabled);
        void setExcludeFromRules(boolean visible, boolean enabled);
        void setUnassignOnDueMissed(boolean visible, boolean enabled);
        void setMessage(String message);
        void setAttachments(ArrayList attachments);
        void setSubmitEnabled(boolean enabled);
        void setDueValue(int type, String daysOrDate);
        void setScheduleDate(String date);
        void setScheduled(boolean scheduled);
        void setTitle(String title);
        void setSendCopyToInbox(boolean visible, boolean enabled);
        void setHighPriority(boolean visible, boolean enabled, String days);
    }

    // permission request and file picker launchers
    private ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    isGranted -> onPermissionResult(isGranted));

    /**
     * Both launchers are registered as field initializers because AndroidX requires
     * registerForActivityResult to be called before the fragment starts. This one sends the picker
     * result to onFilePicked.
     */
    ActivityResultLauncher<Intent> filePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onFilePicked(result));


    /**
     * Shows or hides each section and reports the matching option to the listener, so the listener
     * never holds a flag for an option the user cannot see. With settings, the per-flag getters
     * decide; without them, the type and action strings decide. Message and attachments are
     * decided after either branch.
     */
    private void updateVisibilityForSettings(AssignmentOptions settings) {
        if (settings != null) {
            // Calling equalsIgnoreCase on the literal means a null action does not throw here,
            // whereas type must be non-null.
            if ((type.equalsIgnoreCase("course") || type.equalsIgnoreCase("curriculum"))
                    && "unassign".equalsIgnoreCase(action)) {
                // In the course or learning path unassign mode, only the exclude rows can appear,
                // each gated by its own settings flag. Due date, schedule, priority and send-copy
                // are all hidden.
                excludeCompletedRow.setVisibility(settings.isExcludeCompleted() ? View.VISIBLE : View.GONE);
                listener.setExcludeTeamMembers(settings.isExcludeCompleted(), false);
                excludeRulesRow.setVisibility(settings.isExcludeFromAssignmentRules() ? View.VISIBLE : View.GONE);
                listener.setExcludeFromRules(settings.isExcludeFromAssignmentRules(), false);
                // The exclude section is shown if at least one row inside it is visible. For
                // example, excludeCompleted true and excludeFromAssignmentRules false shows the
                // section with a single row.
                if (excludeCompletedRow.getVisibility() == View.VISIBLE ||
                        excludeRulesRow.getVisibility() == View.VISIBLE) {
                    excludeSection.setVisibility(View.VISIBLE);
                } else {
                    excludeSection.setVisibility(View.GONE);
                }
                prerequisitesSection.setVisibility(View.GONE);
                listener.setPrerequisitesEnabled(false, false);
                dueDateSection.setVisibility(View.GONE);
                futureAssignmentSection.setVisibility(View.GONE);
                priorityContainer.setVisibility(View.GONE);
                listener.setHighPriority(false, false, "");
                sendCopyContainer.setVisibility(View.GONE);
                listener.setSendCopyToInbox(false, false);
            } else {
                // For every other type and action, each section follows its own settings flag, and
                // the exclude section is always hidden.
                dueDateSection.setVisibility(settings.isShowDueDate() ? View.VISIBLE : View.GONE);
                futureAssignmentSection.setVisibility(settings.isFutureDateActive() ? View.VISIBLE : View.GONE);
                prerequisitesSection.setVisibility(settings.isIncludePrerequisites() ? View.VISIBLE : View.GONE);
                listener.setPrerequisitesEnabled(settings.isIncludePrerequisites(), false);
                excludeSection.setVisibility(View.GONE);
                listener.setExcludeTeamMembers(false, false);
                priorityContainer.setVisibility(settings.isHighPriority() ? View.VISIBLE : View.GONE);
                listener.setHighPriority(settings.isHighPriority(), false, "");
                sendCopyContainer.setVisibility(settings.isAsMessage() ? View.VISIBLE : View.GONE);
                // When send-copy is shown it is also reported as on from the start, matching a
                // switch the user has not yet turned off.
                listener.setSendCopyToInbox(settings.isAsMessage(), settings.isAsMessage());
            }
            messageSection.setVisibility(settings.isShowMessage() ? View.VISIBLE : View.GONE);
            attachmentsSection.setVisibility(settings.isShowAttachment() ? View.VISIBLE : View.GONE);
        } else {
            // Without settings the choice rests on type alone, plus the share actions. A type that
            // matches none of these branches leaves the due date, schedule, priority and send-copy
            // sections as the layout inflated them.
            if (type.equalsIgnoreCase("course") && "unassign".equalsIgnoreCase(action)) {
                dueDateSection.setVisibility(View.GONE);
                futureAssignmentSection.setVisibility(View.GONE);
                priorityContainer.setVisibility(View.GONE);
                listener.setHighPriority(false, false, "");
                sendCopyContainer.setVisibility(View.GONE);
                listener.setSendCopyToInbox(false, false);
            } else if (type.equalsIgnoreCase("course") || type.equalsIgnoreCase("curriculum")) {
                // A course with any other action, or a learning path, shows the due date and
                // future assignment sections, while priority and send-copy stay hidden.
                dueDateSection.setVisibility(View.VISIBLE);
                futureAssignmentSection.setVisibility(View.VISIBLE);
                priorityContainer.setVisibility(View.GONE);
                listener.setHighPriority(false, false, "");
                sendCopyContainer.setVisibility(View.GONE);
                listener.setSendCopyToInbox(false, false);
            } else if (type.equalsIgnoreCase("event_assign") ||
                    type.equalsIgnoreCase("event_unassign") ||
                    type.equalsIgnoreCase("event_notify") ||
                    type.equalsIgnoreCase("virtual_assign") ||
                    type.equalsIgnoreCase("virtual_unassign") ||
                    type.equalsIgnoreCase("virtual_notify") ||
                    type.equalsIgnoreCase("event") ||
                    type.equalsIgnoreCase("virtual") ||
                    type.equalsIgnoreCase("courseAnnouncement") ||
                    type.equalsIgnoreCase("group") ||
                    type.equalsIgnoreCase("tpAnnouncement") ||
                    action.equalsIgnoreCase("share_advanced") ||
                    action.equalsIgnoreCase("share_with_group") ||
                    type.equalsIgnoreCase("inviteEnroll") ||
                    type.equalsIgnoreCase("inviteToTp") ||
                    type.equalsIgnoreCase("ojt_assign") ||
                    type.equalsIgnoreCase("ojt_unassign") ||
                    type.equalsIgnoreCase("ojt_retake")) {
                // The event, virtual, group, invite and OJT types, along with the two share
                // actions, keep only the message and attachments sections below.
                dueDateSection.setVisibility(View.GONE);
                futureAssignmentSection.setVisibility(View.GONE);
                priorityContainer.setVisibility(View.GONE);
                listener.setHighPriority(false, false, "");
                sendCopyContainer.setVisibility(View.GONE);
                listener.setSendCopyToInbox(false, false);
            } else if (type.equalsIgnoreCase("announcements")) {
                // Announcements are the only type here that shows the priority and send-copy
                // sections. Send-copy is reported as visible and on.
                dueDateSection.setVisibility(View.GONE);
                futureAssignmentSection.setVisibility(View.GONE);
                priorityContainer.setVisibility(View.VISIBLE);
                listener.setHighPriority(true, false, "");
                sendCopyContainer.setVisibility(View.VISIBLE);
                listener.setSendCopyToInbox(true, true);
            }
            // Without settings, message and attachments always show, while prerequisites and
            // exclude options are always hidden and reported off.
            messageSection.setVisibility(View.VISIBLE);
            attachmentsSection.setVisibility(View.VISIBLE);
            prerequisitesSection.setVisibility(View.GONE);
            listener.setPrerequisitesEnabled(false, false);
            excludeSection.setVisibility(View.GONE);
            listener.setExcludeTeamMembers(false, false);
        }

        // Called with false, so the unassign row starts hidden until a due value is entered.
        updateUnassignOption(false);
    }

    /**
     * Applies only to announcements. It shows the days row when the switch turns on and reports
     * priority as enabled or disabled. The day count is sent empty here and is filled in later by
     * the days input watcher.
     */
    private void updateAnnouncementPriority(boolean isChecked) {
        if (type.equalsIgnoreCase("announcements")) {
            TransitionManager.beginDelayedTransition((ViewGroup) getActivity().findViewById(ViewIds.content_root));
            announcementPriorityRow.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            listener.setHighPriority(true, isChecked, "");
        }
    }

    /**
     * Toggles the warning text and the input background together. Because updateSubmitState reads
     * this view's visibility, calling this also changes whether submit can be enabled later.
     */
    private void showInvalidDueDate(boolean isInvalid) {
        if (isInvalid) {
            invalidDueDateView.setVisibility(View.VISIBLE);
            dueDateView.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.bg_input_error));
        } else {
            invalidDueDateView.setVisibility(View.GONE);
            dueDateView.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.bg_input_default));
        }
    }

    /**
     * Shows the unassign row only for a course with the matching action, and only once a due value
     * exists and settings allow unassign. Settings is dereferenced only when dueDateChanged is
     * true. The listener hears the option as enabled only when the row is visible and the box is
     * checked.
     */
    private void updateUnassignOption(boolean dueDateChanged) {
        if (type.equalsIgnoreCase("course") && "assing".equalsIgnoreCase(action)) {
            boolean isVisible = unassignRow.getVisibility() == View.VISIBLE;
            // True when the row may change state: it is visible and about to hide, or it is hidden
            // and may now appear. Only then does the layout change get animated.
            boolean shouldShow = (isVisible && !dueDateChanged) || (!isVisible && dueDateChanged);

            if (shouldShow) {
                TransitionManager.beginDelayedTransition((ViewGroup) getActivity().findViewById(ViewIds.content_root));
            }

            if (!dueDateChanged || !settings.isUnassign()) {
                unassignRow.setVisibility(View.GONE);
                isVisible = false;
            } else {
                unassignRow.setVisibility(View.VISIBLE);
                isVisible = true;
            }

            listener.setUnassignOnDueMissed(isVisible, isVisible && unassignCheckBox.isChecked());


        }
    }

    /**
     * Inserts the upload, or replaces the entry with the same offset at that same position. For
     * example, progress reports for offset 7 at 40 and then at 80 update one row instead of adding
     * two. The submit state is recomputed after each call.
     */
    private void upsertAttachment(ResourceDetails upload) {
        boolean empty = attachments.isEmpty();
        boolean replaced = false;
        if (!empty) {
            for (int i = 0; i < attachments.size(); i++) {
                ResourceDetails current = (ResourceDetails) attachments.get(i);
                if (current.getOffset() == upload.getOffset()) {
                    attachments.remove(i);
                    attachments.add(i, upload);
                    replaced = true;
                    break;
                }
            }
            if (!replaced) {
                attachments.add(upload);
            }
        } else {
            attachments.add(upload);
        }
        updateSubmitState(attachments);
        // Only a new row is animated, so frequent progress updates to an existing row do not start
        // a transition each time.
        if (getView() != null && !replaced) {
            TransitionManager.beginDelayedTransition((ViewGroup) getActivity().findViewById(ViewIds.content_root));
        }
        attachmentsAdapter.setItems(attachments);
        listener.setAttachments(attachments);
    }

    /**
     * Any upload whose limit is under 100 disables submit and returns early, before the due date
     * is even checked. For example, limits of 100 and 45 give disabled. With every upload at 100,
     * the invalid due date view decides.
     */
    private void updateSubmitState(ArrayList list) {
        for (ResourceDetails upload : (ArrayList<ResourceDetails>) list) {
            if (upload.getLimit() < 100) {
                listener.setSubmitEnabled(false);
                return;
            }
        }
        if (invalidDueDateView.getVisibility() == View.VISIBLE) {
            listener.setSubmitEnabled(false);
        } else {
            listener.setSubmitEnabled(true);
        }
    }

    /**
     * Compares the two dates only when a schedule date is shown, a due date is shown, and dueTime
     * is not -1. In every other case the warning is cleared. Submit is then enabled only if no
     * upload is pending, so a valid date alone cannot enable it.
     */
    private void validateDueDate(long scheduleTime, long dueTime) {
        if (!scheduleDateView.getText().toString().isEmpty()) {
            if (dueDateView.getText().toString().isEmpty()) {
                showInvalidDueDate(false);
                listener.setSubmitEnabled(!hasPendingUploads());
            } else if (dueTime == -1L) {
                showInvalidDueDate(false);
                listener.setSubmitEnabled(!hasPendingUploads());
            } else {
                Date scheduled = new Date(scheduleTime);
                // For example, a schedule of 1000 and a due value of 900 fails the check, shows
                // the warning and disables submit. A due value equal to the schedule passes, since
                // before is strict.
                if (new Date(dueTime).before(scheduled)) {
                    showInvalidDueDate(true);
                    listener.setSubmitEnabled(false);
                } else {
                    showInvalidDueDate(false);
                    listener.setSubmitEnabled(!hasPendingUploads());
                }
            }
        } else {
            showInvalidDueDate(false);
            listener.setSubmitEnabled(!hasPendingUploads());
        }
    }

    /**
     * Expects milliseconds. It shows the formatted date, reports it to the listener as an exact
     * date in yyyy-MM-dd, and then lets the unassign row appear, since a due value now exists.
     */
    private void setDueDateFromMillis(long millis) {
        dueDateView.setText(DateTimeUtils.formatDefaultDateMillis(millis));
        listener.setDueValue(2, dueDateView.getText().toString().isEmpty() ?
                "" : DateTimeUtils.formatMillisWithPattern(millis, "yyyy-MM-dd"));
        updateUnassignOption(true);
    }

    /**
     * Returns the current time plus one calendar day, keeping the same clock time. For example,
     * 10:00 on the last day of a month becomes 10:00 on the first of the next month.
     */
    private long getTomorrowMillis() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTime(new Date(System.currentTimeMillis()));
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        return tomorrow.getTime().getTime();
    }

    // true while any attachment upload is below 100%
    private boolean hasPendingUploads() {
        for (ResourceDetails upload : (ArrayList<ResourceDetails>) attachments) {
            if (upload.getLimit() < 100) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up and translates every view, then attaches the handlers. It reads type to pick some
     * labels, so type must be set first. The handlers call listener, so listener must be set
     * before any user input arrives.
     */
    private void bindViews(View view) {
        Context context = getContext();

        dueDateSection = view.findViewById(ViewIds.due_date_section);
        dueDateLabel = view.findViewById(ViewIds.due_date_label);
        dueDateLabel.setText(AppUtils.translate("Due Date"));

        optionalLabel = view.findViewById(ViewIds.due_date_optional_label);
        optionalLabel.setText(AppUtils.translate("Optional"));

        dueDaysContainer = view.findViewById(ViewIds.due_days_container);
        completionDeadlineLabel = view.findViewById(ViewIds.completion_deadline_label);
        dueDaysInput = view.findViewById(ViewIds.due_days_input);
        dueDaysInput.setHint(AppUtils.translate("e.g. 10"));
        dueDaysPlusButton = view.findViewById(ViewIds.due_days_plus_button);
        dueDaysPlusButton.setText("\u25B2");
        dueDaysMinusButton = view.findViewById(ViewIds.due_days_minus_button);
        dueDaysMinusButton.setText("\u25BC");
        daysLabel = view.findViewById(ViewIds.due_days_label);
        daysLabel.setText(AppUtils.translate("days"));

        exactDateLabel = view.findViewById(ViewIds.exact_date_label);
        exactDateLabel.setText(AppUtils.translate("Set an exact date as Due Date"));
        exactDateSwitch = view.findViewById(ViewIds.exact_date_switch);

        exactDateSection = view.findViewById(ViewIds.exact_date_section);
        completionByLabel = view.findViewById(ViewIds.completion_by_label);
        dueDateView = view.findViewById(ViewIds.due_date_view);
        dueDateView.setHint(String.format(AppUtils.translate("e.g. %s"),
                DateTimeUtils.formatDefaultDate(new Date(System.currentTimeMillis()))));
        invalidDueDateView = view.findViewById(ViewIds.invalid_due_date_view);
        invalidDueDateView.setText(AppUtils.translate("Invalid due date"));

        messageSection = view.findViewById(ViewIds.message_section);
        messageLabel = view.findViewById(ViewIds.message_label);
        messageLabel.setText(AppUtils.translate("Message"));
        messageOptionalLabel = view.findViewById(ViewIds.message_optional_label);
        messageOptionalLabel.setText(AppUtils.translate("Optional"));
        // For announcements the message is not labelled optional. markMessageInvalid marks it, and
        // the message watcher clears that mark.
        messageOptionalLabel.setVisibility(type.equalsIgnoreCase("announcements") ? View.GONE : View.VISIBLE);
        messageInput = view.findViewById(ViewIds.message_input);
        messageInput.setHint(AppUtils.translate("This message will be included in the email notification"));

        attachmentsSection = view.findViewById(ViewIds.attachments_section);
        attachmentsLabel = view.findViewById(ViewIds.attachments_label);
        attachmentsLabel.setText(AppUtils.translate("Attachments"));
        attachmentsOptionalLabel = view.findViewById(ViewIds.attachments_optional_label);
        attachmentsOptionalLabel.setText(AppUtils.translate("Optional"));
        attachmentsList = view.findViewById(ViewIds.attachments_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        attachmentsList.setLayoutManager(layoutManager);
        // Adds 10dp of spacing between attachment rows, converted to pixels for the current
        // display.
        SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(1, AppUtils.dpToPx(getContext(), 10), true);
        attachmentsList.addItemDecoration(spacingItemDecoration);
        attachmentsAdapter = new UploadAdapter(this);
        attachmentsList.setAdapter(attachmentsAdapter);
        addAttachmentButton = view.findViewById(ViewIds.add_attachment_button);
        addAttachmentsLabel = view.findViewById(ViewIds.add_attachments_label);
        addAttachmentsLabel.setText(AppUtils.translate("Add Attachments"));

        futureAssignmentSection = view.findViewById(ViewIds.future_assignment_section);
        futureAssignmentLabel = view.findViewById(ViewIds.future_assignment_label);
        futureAssignmentLabel.setText(AppUtils.translate("Future Assignment"));
        futureAssignmentOptionalLabel = view.findViewById(ViewIds.future_assignment_optional_label);
        futureAssignmentOptionalLabel.setText(AppUtils.translate("Optional"));
        assignedOnLabel = view.findViewById(ViewIds.assigned_on_label);
        // Only courses and learning paths get this text. Other types keep whatever the layout
        // defines.
        if (type.equalsIgnoreCase("course")) {
            assignedOnLabel.setText(AppUtils.translate("The course will be assigned on"));
        } else if (type.equalsIgnoreCase("curriculum")) {
            assignedOnLabel.setText(AppUtils.translate("The learning path will be assigned on"));
        }
        scheduleDateView = view.findViewById(ViewIds.schedule_date_view);
        scheduleDateView.setHint(String.format(AppUtils.translate("e.g. %s"),
                DateTimeUtils.formatDefaultDate(new Date(System.currentTimeMillis()))));

        prerequisitesSection = view.findViewById(ViewIds.prerequisites_section);
        prerequisitesLabel = view.findViewById(ViewIds.prerequisites_label);
        prerequisitesLabel.setText(AppUtils.translate("Prerequisites"));
        prerequisitesDescription = view.findViewById(ViewIds.prerequisites_description);
        prerequisitesDescription.setText(AppUtils.translate("Assign also all prerequisites"));
        prerequisitesSwitch = view.findViewById(ViewIds.prerequisites_switch);

        excludeSection = view.findViewById(ViewIds.exclude_section);
        excludeCompletedRow = view.findViewById(ViewIds.exclude_completed_row);
        excludeCompletedLabel = view.findViewById(ViewIds.exclude_completed_label);

        if (type.equalsIgnoreCase("course")) {
            excludeCompletedLabel.setText(AppUtils.translate("Exclude team members that have completed the course"));
        } else if (type.equalsIgnoreCase("curriculum")) {
            excludeCompletedLabel.setText((AppUtils.translate("Exclude team members that have completed the learning path")));
        }
        excludeTeamCheckBox = view.findViewById(ViewIds.exclude_team_checkbox);
        excludeRulesRow = view.findViewById(ViewIds.exclude_rules_row);
        excludeRulesLabel = view.findViewById(ViewIds.exclude_rules_label);
        excludeRulesLabel.setText(AppUtils.translate("Exclude from assignment rules"));
        excludeRulesCheckBox = view.findViewById(ViewIds.exclude_rules_checkbox);

        unassignRow = view.findViewById(ViewIds.unassign_row);
        unassignLabel = view.findViewById(ViewIds.unassign_label);
        unassignLabel.setText(AppUtils.translate("Unassign team members once due date is missed"));
        unassignCheckBox = view.findViewById(ViewIds.unassign_checkbox);

        priorityContainer = view.findViewById(ViewIds.priority_container);
        priorityTitleLabel = view.findViewById(ViewIds.priority_title_label);
        priorityTitleLabel.setText(AppUtils.translate("High Priority"));

        priorityOptionalLabel = view.findViewById(ViewIds.priority_optional_label);
        priorityOptionalLabel.setText(AppUtils.translate("Optional"));

        announcementPriorityRow = view.findViewById(ViewIds.announcement_priority_row);
        announcementPriorityDescription = view.findViewById(ViewIds.announcement_priority_description);
        announcementPriorityDescription.setText(AppUtils.translate("The announcement will stay in high priority for"));

        highPriorityDaysInput = view.findViewById(ViewIds.high_priority_days_input);
        highPriorityDaysInput.setHint(AppUtils.translate("e.g. 10"));
        highPriorityPlusButton = view.findViewById(ViewIds.high_priority_plus_button);
        highPriorityPlusButton.setText("\u25B2");
        highPriorityMinusButton = view.findViewById(ViewIds.high_priority_minus_button);
        highPriorityMinusButton.setText("\u25BC");
        highPriorityDaysLabel = view.findViewById(ViewIds.high_priority_days_label);
        highPriorityDaysLabel.setText(AppUtils.translate("days"));

        highPriorityLabel = view.findViewById(ViewIds.high_priority_label);
        highPriorityLabel.setText(AppUtils.translate("High Priority"));
        highPrioritySwitch = view.findViewById(ViewIds.high_priority_switch);

        sendCopyContainer = view.findViewById(ViewIds.send_copy_container);
        sendCopyLabel = view.findViewById(ViewIds.send_copy_label);
        sendCopyLabel.setText(AppUtils.translate("Send copy to inbox?"));
        sendCopyDescription = view.findViewById(ViewIds.send_copy_description);
        sendCopyDescription.setText(AppUtils.translate("This will be sent in recipients' inbox and they will get a notification. Continue?"));
        sendCopySwitch = view.findViewById(ViewIds.send_copy_switch);

        // The same course or learning path split as above sets both due date captions. Any other
        // type keeps the layout text.
        if (type.equalsIgnoreCase("course")) {
            completionDeadlineLabel.setText(AppUtils.translate("The course has to be completed in"));
            completionByLabel.setText(AppUtils.translate("The course has to be completed by"));
        } else if (type.equalsIgnoreCase("curriculum")) {
            completionDeadlineLabel.setText(AppUtils.translate("The learning path has to be completed in:"));
            completionByLabel.setText(AppUtils.translate("The learning path has to be completed by:"));
        }

        // Set listeners
        unassignCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Reports the option as visible, because the box can only be toggled while its row
                // is shown.
                listener.setUnassignOnDueMissed(true, b);
            }
        });

        excludeTeamCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                listener.setExcludeTeamMembers(true, b);
            }
        });

        excludeRulesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                listener.setExcludeFromRules(true, b);
            }
        });

        prerequisitesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                listener.setPrerequisitesEnabled(true, b);
            }
        });

        sendCopySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                listener.setSendCopyToInbox(true, b);
            }
        });

        // Switches between the two due date modes, reports the value for the new mode, and
        // refreshes the unassign row and the validation.
        exactDateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                TransitionManager.beginDelayedTransition((ViewGroup) getActivity().findViewById(ViewIds.content_root));
                if (b) {
                    dueDaysContainer.setVisibility(View.GONE);
                    exactDateSection.setVisibility(View.VISIBLE);
                    // Exact mode reports type 2. It sends an empty string when no date has been
                    // picked and the unassign row stays hidden. Validation uses the stored due
                    // date.
                    listener.setDueValue(2, dueDateView.getText().toString().isEmpty() ?
                            "" : DateTimeUtils.formatMillisWithPattern(dueDate, "yyyy-MM-dd"));
                    updateUnassignOption(!dueDateView.getText().toString().isEmpty());
                    validateDueDate(scheduleDate, dueDate);
                } else {
                    dueDaysContainer.setVisibility(View.VISIBLE);
                    exactDateSection.setVisibility(View.GONE);
                    // Days mode reports type 1 with the raw input text. Validation gets -1, so the
                    // check against the schedule date is skipped.
                    listener.setDueValue(1, dueDaysInput.getText().toString());
                    updateUnassignOption(!dueDaysInput.getText().toString().isEmpty());
                    validateDueDate(scheduleDate, -1);
                }
            }
        });

        dueDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both date pickers pass tomorrow's time as the second argument. This one passes 1
                // as the fourth argument, so onDateChosen takes its due date branch, which is
                // everything other than 2.
                long current = dueDate;
                long tomorrow = getTomorrowMillis();
                DateTimeUtils.showDatePicker(current, tomorrow, -1,
                        1, AssignmentFormFragment.this, getParentFragmentManager());
            }
        });
        addAttachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.log("upload file called");
                // When this returns true the picker opens at once. Otherwise the launcher's
                // callback, onPermissionResult, opens it after the user grants permission.
                boolean hasPermission = PermissionHelper.requestPermissionForFragment(AssignmentFormFragment.this,
                        permissionLauncher, 4);
                if (hasPermission) {
                    AppUtils.log("permission granted");
                    pickFileWhenOnline();
                }
            }
        });

        dueDaysPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field becomes 1. Otherwise the value is parsed and incremented, and the
                // text watcher then reports the new count.
                String text = dueDaysInput.getText().toString();
                if (text.isEmpty()) {
                    dueDaysInput.setText("1");
                } else {
                    long number = Long.parseLong(text);
                    number++;

                    dueDaysInput.setText(String.valueOf(number));
                }
            }
        });

        dueDaysMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing on an empty field. Stepping down from 1 reaches 0, which clears the
                // field; for example, 5 becomes 4 and 1 becomes empty.
                String text = dueDaysInput.getText().toString();
                if (!text.isEmpty()) {
                    long number = Long.parseLong(text);
                    long newNumber = Math.abs(number-1);

                    if (newNumber == 0) {
                        dueDaysInput.setText("");
                    } else {
                        dueDaysInput.setText(String.valueOf(newNumber));
                    }
                }
            }
        });

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clears the error background set by markMessageInvalid once an announcement
                // message has text. The message is reported on every edit, whatever the type.
                if (type.equalsIgnoreCase("announcements") && !editable.toString().isEmpty()) {
                    messageInput.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance(),
                            DrawableRes.bg_input_default));
                }
                listener.setMessage(editable.toString());
            }
        });

        dueDaysInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text reports an empty day count and hides the unassign row. A value
                // starting with 0, such as 05, is cleared instead.
                if (editable.toString().equalsIgnoreCase("")) {
                    listener.setDueValue(1, "");
                    updateUnassignOption(false);
                } else if (editable.toString().startsWith("0")) {
                    // Clearing the text runs this watcher again with an empty string, and that
                    // second pass is what reports the empty value.
                    dueDaysInput.setText("");
                    updateUnassignOption(false);
                } else {
                    listener.setDueValue(1, editable.toString());
                    updateUnassignOption(true);
                }
            }
        });

        highPriorityPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = highPriorityDaysInput.getText().toString();
                if (text.isEmpty()) {
                    highPriorityDaysInput.setText("1");
                } else {
                    long number = Long.parseLong(text);
                    number++;

                    // The plus button stops at 999, so pressing it at 999 leaves the value
                    // unchanged.
                    if (number <= 999) {
                        highPriorityDaysInput.setText(String.valueOf(number));
                    }
                }
            }
        });

        highPriorityMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = highPriorityDaysInput.getText().toString();
                if (text.isEmpty()) {
                    highPriorityDaysInput.setText("");
                } else {
                    long number = Long.parseLong(text);
                    // Same stepping as the due days minus button: 1 clears the field and larger
                    // values drop by one.
                    long newNumber = Math.abs(number-1);

                    if (newNumber == 0) {
                        highPriorityDaysInput.setText("");
                    } else {
                        highPriorityDaysInput.setText(String.valueOf(newNumber));
                    }
                }

            }
        });

        highPriorityDaysInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field is reported to the listener as 1 day, not as an empty string.
                if (editable.toString().equalsIgnoreCase("")) {
                    listener.setHighPriority(true, true, "1");
                } else if (editable.toString().startsWith("0")) {
                    highPriorityDaysInput.setText("");
                    listener.setHighPriority(true, true, "");
                } else {
                    // A value above 999 is rewritten to 999. That runs this watcher again, and the
                    // second pass reports 999.
                    if (Integer.parseInt(editable.toString()) > 999) {
                        highPriorityDaysInput.setText("999");
                    } else {
                        listener.setHighPriority(true, true, editable.toString());
                    }
                }
            }
        });

        highPrioritySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateAnnouncementPriority(b);
            }
        });

        scheduleDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 2 as the fourth argument, which onDateChosen treats as the schedule date.
                Calendar tomorrow = Calendar.getInstance();
                tomorrow.add(Calendar.DAY_OF_YEAR, 1);
                Date tomorrowDate = tomorrow.getTime();
                DateTimeUtils.showDatePicker(scheduleDate,
                        tomorrowDate.getTime(), -1, 2, AssignmentFormFragment.this, getParentFragmentManager());
            }
        });
    }

    /**
     * A denied permission does nothing, so the user has to tap add again to be asked once more.
     */
    private void onPermissionResult(Boolean isGranted) {
        if(isGranted) {
            AppUtils.log("permission granted");
            pickFileWhenOnline();
        }
    }

    /**
     * Compares the MIME type read from the picked content with the one derived from the cleaned
     * file name. A mismatch shows a toast and skips the upload. The upload uses this fragment as
     * its listener, so its progress and state changes come back to this class.
     */
    private void uploadFile(File file, ActivityResult result) {
        String fileName = TextFormatter.makeFileName(file.getName());
        Application_Schoox mApp = Application_Schoox.getInstance();
        Context mContext = mApp.getApplicationContext();
        String mime = FileUtils.getMimeType(mContext, result.getData().getData());
        AppUtils.log("mime:" + mime);

        if (FileUtils.mimeTypesMatch(mime, FileUtils.getMimeType(fileName))) {
            UploadManager.getInstance().uploadFileWithData(file, fileName, 0, false, false, AssignmentFormFragment.this, null, "");
        } else {
            AppUtils.showToast(getActivity(), AppUtils.translate("File type not supported"));
        }
    }

    /**
     * Posts to the main looper so uploadFile runs on the main thread, whichever thread the copy
     * callback runs on.
     */
    private void postUploadFile(ActivityResult result, File originalFile) {
        new Handler(getActivity().getMainLooper()).post(() -> uploadFile(originalFile, result));
    }

    /**
     * The content is copied in a task, and postUploadFile receives the resulting File together
     * with the original result, which is needed again for the MIME check.
     */
    private void onFilePicked(ActivityResult result) {
        // A cancelled pick, or one with no data, does nothing. The content is copied to a File
        // before it is uploaded.
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                new FileUtils.FileCopyTask(getActivity(), result.getData().getData(),
                        originalFile -> postUploadFile(result, originalFile)).execute();
            }
        }
    }
    
    /**
     * Stores every input except the listener in the arguments bundle. onCreateView reads them back
     * under the same keys.
     */
    public static AssignmentFormFragment newInstance(int selectionsCount, String action, long id,
                                                     String type, AssignmentOptions settings,
                                                     AssignmentFormListener listener) {
        AssignmentFormFragment fragment = new AssignmentFormFragment();
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putString("action", action);
        args.putString("type", type);
        args.putInt("selectionsCount", selectionsCount);
        args.putSerializable("extra_data", settings);
        args.putLong("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With no connection, it shows a notice whose only button is OK and does not open the picker.
     * onDialogClick ignores that dialog's response.
     */
    private void pickFileWhenOnline() {
        if (!AppUtils.isNetworkAvailable()) {
            new AlertDialogFragment.Builder()
                    .setRequestId("noNetDialog")
                    .setMessage(AppUtils.translate("An internet connection is required"))
                    .setOkText(AppUtils.translate("OK"))
                    .setData(null)
                    .build().show(getChildFragmentManager(), "noNetDialog");
        } else {
            FileUtils.openFilePicker(filePickerLauncher);
        }
    }

    /**
     * Removes the first entry whose offset matches. If none matches, the list is unchanged, but
     * the adapter, listener and submit state are still refreshed.
     */
    private void removeAttachment(ResourceDetails toRemove) {
        for (int i = 0; i < attachments.size(); i++) {
            ResourceDetails current = (ResourceDetails) attachments.get(i);
            if (current.getOffset() == toRemove.getOffset()) {
                attachments.remove(i);
                break;
            }
        }
        updateSubmitState(attachments);
        if (getView() != null) {
            TransitionManager.beginDelayedTransition((ViewGroup)getActivity().findViewById(ViewIds.content_root));
        }
        attachmentsAdapter.setItems(attachments);
        listener.setAttachments(attachments);
    }

    /**
     * Called by the host to flag an empty or invalid message. For announcements, the message
     * watcher resets the background as soon as text is entered.
     */
    public void markMessageInvalid() {
        messageInput.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance(),
                DrawableRes.bg_input_error));
    }

    /**
     * Called by UploadManager. It only updates the local list, while the row actions below also
     * tell UploadManager to drop the upload.
     */
    @Override
    public void onUploadCanceled(ResourceDetails upload) {
        removeAttachment(upload);
    }

    /**
     * The only dialog shown here is the no-network notice, so a click needs no handling.
     */
    @Override
    public void onDialogClick(String requestId, boolean positive, Serializable data) {

    }

    /**
     * Only in-progress and failed states change the list. Completion is handled separately by
     * onUploadCompleted.
     */
    @Override
    public void onUploadStateChanged(ResourceDetails upload, TransferState state) {
        if ("IN_PROGRESS".equalsIgnoreCase(state.name()) ||
                "FAILED".equalsIgnoreCase(state.name())) {
            upsertAttachment(upload);
        }
    }

    /**
     * A type of 2 sets the schedule date, switches the title and marks the assignment as
     * scheduled. Any other type sets the due date. Both paths then re-run the ordering check
     * against the stored values.
     */
    @Override
    public void onDateChosen(long date, long type) {
        if (type == 2L) {
            scheduleDate = date;
            // The chosen value is multiplied by 1000 before formatting, so it is taken as seconds.
            scheduleDateView.setText(DateTimeUtils.formatDefaultDateMillis(date * 1000));

            listener.setTitle(AppUtils.translate("Schedule Assignment"));
            listener.setScheduleDate(scheduleDateView.getText().toString().isEmpty() ?
                    "" : DateTimeUtils.formatMillisWithPattern(scheduleDate * 1000, "yyyy-MM-dd"));
            listener.setScheduled(true);
        } else {
            dueDate = date;
            // Converted to milliseconds for setDueDateFromMillis. dueDate itself keeps the
            // original units, which validateDueDate compares against scheduleDate.
            setDueDateFromMillis(date * 1000);
        }
        validateDueDate(scheduleDate, dueDate);
    }

    @Override
    public void onUploadProgress(ResourceDetails upload) {
        upsertAttachment(upload);
    }

    @Override
    public void onDeleteUpload(ResourceDetails upload) {
        // A delete tapped on a row removes the entry here and asks UploadManager to drop the
        // upload with the same offset.
        removeAttachment(upload);
        UploadManager.getInstance().removeUpload(upload.getOffset());
    }

    @Override
    public void onCancelUpload(ResourceDetails upload) {
        // A cancel tapped on a row does the same: it drops the entry locally and in UploadManager
        // by offset.
        removeAttachment(upload);
        UploadManager.getInstance().removeUpload(upload.getOffset());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Scoped to the activity, so the same AssignmentViewModel instance is shared with other
        // fragments in that activity. It must exist before onCreateView and onViewCreated use it.
        viewModel = new ViewModelProvider(requireActivity()).get(AssignmentViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.fragment_assignment_form, null);
        // Saved state takes priority over the arguments, so the values restored after recreation
        // come from onSaveInstanceState.
        if (savedInstanceState != null) {
            action = savedInstanceState.getString("action");
            type = savedInstanceState.getString("type");
            id = savedInstanceState.getLong("id", 0);
            settings = (AssignmentOptions) savedInstanceState.getSerializable("extra_data");
            selectionsCount = savedInstanceState.getInt("selectionsCount");
        } else {
            action = getArguments().getString("action");
            type = getArguments().getString("type");
            id = getArguments().getLong("id", id);
            settings = (AssignmentOptions) getArguments().getSerializable("extra_data");
            selectionsCount = getArguments().getInt("selectionsCount");
        }
        // The attachment list starts empty each time the view is created. Rows listed before
        // recreation are not restored from the bundle.
        attachments = new ArrayList();
        pendingAttachment = new ResourceDetails();
        // Order matters here: the views must be bound before updateVisibilityForSettings touches
        // them, and both need type and action, which are read above.
        bindViews(view);
        updateVisibilityForSettings(settings);
        // Reset before onViewCreated attaches the observer.
        viewModel.resetItemResult();
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Writes the keys that onCreateView reads back when savedInstanceState is not null.
        outState.putString("action", action);
        outState.putString("type", type);
        outState.putSerializable("extra_data", settings);
        outState.putLong("id", id);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view lifecycle, so the observer stops when the view is destroyed and is
        // attached again for a new view.
        viewModel.getItemResult().observe(getViewLifecycleOwner(), new Observer<FileAttachment>() {
            @Override
            public void onChanged(FileAttachment fileAttachment) {
                if (fileAttachment != null) {
                    ResourceDetails uploadDetails = new ResourceDetails();
                    // The offset comes from the result's id, so upsertAttachment replaces the row
                    // with that offset. Setting limit to 100 counts the row as complete, which
                    // lets submit become enabled.
                    uploadDetails.setOffset((int) fileAttachment.getId());
                    uploadDetails.setVersion(8);
                    uploadDetails.setSourcePath(fileAttachment.getOriginalName());
                    uploadDetails.setScore(Double.parseDouble(fileAttachment.getSize()));
                    uploadDetails.setAuthorName(fileAttachment.getFileName());
                    uploadDetails.setPreviewPath(fileAttachment.getFilePath());
                    uploadDetails.setLimit(100);
                    upsertAttachment(uploadDetails);
                } else {
                    // A null result removes the upload stored in onUploadCompleted and shows a
                    // generic error.
                    removeAttachment(pendingAttachment);
                    AppUtils.showErrorMessage(getActivity());
                }
            }
        });
    }

    /**
     * Stores the upload and asks the view model to resolve it. The list row is updated only when
     * the observer in onViewCreated receives the result.
     */
    @Override
    public void onUploadCompleted(ResourceDetails upload) {
        pendingAttachment = upload;
        viewModel.loadItem(id, upload.getSourcePath(), upload.getAuthorName(),
                upload.getScore().intValue(), upload.getLabel(), upload.getOffset());

    }
}

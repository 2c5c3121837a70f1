/*
 * Builds a screen of per-user actions on one course: unassigning, unlocking, marking complete,
 * obliging a retake, changing the due date and editing completion info. The course and user ids
 * come from saved state or the arguments, and five LiveData streams of a CourseDashboardViewModel
 * shared through the activity drive it. A courseStatusLive value that reports no success goes to
 * populate, which shows sections by permission flags and binds every action button to that item. A
 * click is routed by the button's integer tag: SAVE_RESULT saves at once, and the others open a
 * confirmation dialog whose request id is the tag, which onDialogClick parses back to call the
 * view model. Date pickers report through onDateChosen with the same codes and write into
 * currentItem.
 */
package app.completion;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import app.course.task.CourseCompletion;
import app.course.task.CourseDashboardViewModel;
import app.dashboard3.StatusResponse;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.profile.DatePickerFragment;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiResult;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.DateTimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import response.ApiResponse;

/**
 * Date pickers are given this fragment as their target, so picked dates return to onDateChosen;
 * confirmation results are handled in onDialogClick.
 */
public class EditCompletionFragment extends BaseFragment implements AlertDialogFragment.DialogClickListener, DatePickerFragment.OnDateChosenListener {

    /**
     * Integer codes used several ways: as tags on buttons and date fields, as confirmation request
     * ids in string form, and as date picker types. UNASSIGN_ALL and FORCE_GRANT_RETAKE are also
     * sent as the unassign mode.
     */
    private static final int DUE_DATE_PICKER = 1;
    private static final int CHANGE_DATE_PICKER = 2;
    private static final int RETAKE_PICKER = 3;
    private static final int COMPLETION_PICKER = 4;
    private static final int FORCE_GRANT_RETAKE = 6;
    private static final int SAVE_RESULT = 5;
    private static final int TOGGLE_LOCK = 8;
    private static final int UNASSIGN_ALL = 7;

    /**
     * Scoped to the host activity in onAttach, so it is shared with the activity's other fragments
     * and exists before onCreateView starts observing it.
     */
    private CourseDashboardViewModel viewModel;

    private View rootView;
    private long courseId;
    private long userId;
    private LinearLayout container;
    /**
     * Raw list of the six Buttons found in setupActions; populate walks it to bind each click to
     * the latest item.
     */
    private ArrayList actionButtons;
    private CheckBox excludeRulesCheckBox;
    private TextView newDueDateView;
    private TextView changeDueDateView;
    private TextView completionDateView;
    private TextView completionTimeView;
    private TextView externalIdView;
    private EditText messageView;
    /**
     * Set by populate from the item's completed time. When true, showConfirmDialog uses the
     * duration warning for DUE_DATE_PICKER and shows OK instead of Yes for every action.
     */
    private boolean hasTimeSpent;
    /**
     * Last item handed to populate; onDateChosen writes picked dates into it and onSyncResult
     * hands it to a confirmation dialog.
     */
    private CourseCompletion currentItem;
    /**
     * Set through newInstance and not kept in the bundle; a recreated fragment takes the host
     * activity in onAttach.
     */
    private CompletionListener listener;

    /**
     * Only swaps the check box drawable to match its state; the checked value itself is read later
     * in onDialogClick.
     */
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = (buttonView, isChecked) -> applyCheckDrawable(buttonView, isChecked);

    /**
     * Stores both ids in the argument bundle, which onCreateView reads when there is no saved
     * state.
     */
    public static EditCompletionFragment newInstance(long courseId, long userId, CompletionListener listener) {
        EditCompletionFragment fragment = new EditCompletionFragment();
        Bundle args = new Bundle();
        args.putLong("courseId", courseId);
        args.putLong("userId", userId);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Falls back to the host activity only when newInstance supplied no listener, so a
        // listener given directly takes priority.
        if (listener == null && context instanceof CompletionListener) listener = (CompletionListener) context;
        viewModel = new ViewModelProvider(requireActivity()).get(CourseDashboardViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Always call the superclass first.
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's params are not resolved against the
        // container.
        rootView = inflater.inflate(LayoutIds2.editCompletionFragment, null);

        //recover last data in case of Activity being killed.
        if (savedInstanceState != null) {
            // Saved state wins over arguments; both bundles use the same keys, written by
            // onSaveInstanceState and newInstance.
            courseId = savedInstanceState.getLong("courseId");
            userId = savedInstanceState.getLong("userId");
        } else if (getArguments() != null) {
            courseId = getArguments().getLong("courseId");
            userId = getArguments().getLong("userId");
        }

        this.container = rootView.findViewById(ViewIds.containerLayout);
        // Observers are bound to the view lifecycle and removed with the view; each stream's raw
        // value is cast to the type its handler expects, for example ApiResult for completionLive
        // and unlockLive.
        viewModel.courseStatusLive.observe(getViewLifecycleOwner(), o -> onItemChanged(o));
        viewModel.completionLive.observe(getViewLifecycleOwner(), o -> onRetakeResult((ApiResult) o));
        viewModel.settingsLive.observe(getViewLifecycleOwner(), o -> onSyncResult(o));
        viewModel.unassignLive.observe(getViewLifecycleOwner(), o -> onCancelResult(o));
        viewModel.unlockLive.observe(getViewLifecycleOwner(), o -> onLockResult((ApiResult) o));

        // populate reads the view fields and actionButtons that setupActions assigns, so this must
        // run before any status value is delivered.
        setupActions(rootView);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Same keys as newInstance, so onCreateView reads either bundle the same way.
        outState.putLong("courseId", courseId);
        outState.putLong("userId", userId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Finds each section's views, sets localized labels and hints, and tags every action button
     * with the code onActionClicked dispatches on. Click listeners are attached later in populate
     * because they need the item.
     */
    private void setupActions(View rootView) {
        Button actionButton;
        actionButtons = new ArrayList();
        ((TextView) rootView.findViewById(ViewIds.unassignTitle)).setText(AppUtils.localize("Remove team member from this course"));

        ((TextView) rootView.findViewById(ViewIds.excludeRulesLabel)).setText(AppUtils.localize("Exclude from assignment rules"));
        excludeRulesCheckBox = rootView.findViewById(ViewIds.excludeRulesCheckBox);
        excludeRulesCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        actionButton = rootView.findViewById(ViewIds.unassignButton);
        actionButton.setText(AppUtils.localize("Unassign"));
        // The unassign button carries FORCE_GRANT_RETAKE; onDialogClick turns that code into a
        // viewModel.forceUnassign call.
        actionButton.setTag(FORCE_GRANT_RETAKE);
        actionButtons.add(actionButton);


        ((TextView) rootView.findViewById(ViewIds.lockTitle)).setText(AppUtils.localize("Course lock"));
        ((TextView) rootView.findViewById(ViewIds.lockMessage)).setText(AppUtils.localize("User missed due date and course has been locked"));
        actionButton = rootView.findViewById(ViewIds.unlockButton);
        actionButton.setText(AppUtils.localize("Unlock"));
        actionButton.setTag(TOGGLE_LOCK);
        actionButtons.add(actionButton);


        ((TextView) rootView.findViewById(ViewIds.markCompletedTitle)).setText(AppUtils.localize("Mark Course as Completed"));
        actionButton = rootView.findViewById(ViewIds.markCompletedButton);
        actionButton.setText(AppUtils.localize("Mark as Completed"));
        // Mark as Completed is tagged DUE_DATE_PICKER. showConfirmDialog gives that code a
        // duration warning when time has been spent, and applyInputs leaves the item unchanged for
        // it.
        actionButton.setTag(DUE_DATE_PICKER);
        actionButtons.add(actionButton);

        ((TextView) rootView.findViewById(ViewIds.retakeTitle)).setText(AppUtils.localize("Retake course"));
        ((TextView) rootView.findViewById(ViewIds.retakeDueDateLabel)).setText(AppUtils.localize("New due date"));
        newDueDateView = rootView.findViewById(ViewIds.retakeDueDateText);
        // The hint formats today's date as an example of the text parseDate must later read back.
        newDueDateView.setHint(String.format(AppUtils.localize("e.g. %s"), DateTimeUtils.formatDate(new Date(System.currentTimeMillis()))));
        newDueDateView.setTag(CHANGE_DATE_PICKER);

        // Clearing leaves the field empty, which applyInputs turns into a 0 due date for the
        // retake.
        rootView.findViewById(ViewIds.retakeDueDateClear).setOnClickListener(v -> clearNewDueDate(v));
        actionButton = rootView.findViewById(ViewIds.retakeButton);
        actionButton.setText(AppUtils.localize("Oblige to retake"));
        // Tagged CHANGE_DATE_PICKER, so onActionClicked shows the progress-reset warning before
        // confirming.
        actionButton.setTag(CHANGE_DATE_PICKER);
        actionButtons.add(actionButton);

        ((TextView) rootView.findViewById(ViewIds.changeDueDateTitle)).setText(AppUtils.localize("Change due date"));
        ((TextView) rootView.findViewById(ViewIds.changeDueDateLabel)).setText(AppUtils.localize("New due date"));
        changeDueDateView = rootView.findViewById(ViewIds.changeDueDateText);
        changeDueDateView.setHint(String.format(AppUtils.localize("e.g. %s"), DateTimeUtils.formatDate(new Date(System.currentTimeMillis()))));
        changeDueDateView.setTag(RETAKE_PICKER);

        rootView.findViewById(ViewIds.changeDueDateClear).setOnClickListener(v -> clearChangeDueDate(v));
        actionButton = rootView.findViewById(ViewIds.changeDueDateButton);
        actionButton.setText(AppUtils.localize("Save"));
        // The change-due-date section uses RETAKE_PICKER both for its save button and for its
        // picker type, so applyInputs reads changeDueDateView for that code.
        actionButton.setTag(RETAKE_PICKER);
        actionButtons.add(actionButton);

        ((TextView) rootView.findViewById(ViewIds.completionInfoTitle)).setText(AppUtils.localize("Change completion info"));
        ((TextView) rootView.findViewById(ViewIds.completionDateLabel)).setText(AppUtils.localize("Completion Date"));
        completionDateView = rootView.findViewById(ViewIds.completionDateText);
        completionDateView.setHint(String.format(AppUtils.localize("e.g. %s"), DateTimeUtils.formatDate(new Date(System.currentTimeMillis()))));
        ((TextView) rootView.findViewById(ViewIds.completionTimeLabel)).setText(AppUtils.localize("Completion Time"));
        completionTimeView = rootView.findViewById(ViewIds.completionTimeText);
        // Example in the H:MM:SS form that validateTime accepts.
        completionTimeView.setHint(String.format(AppUtils.localize("e.g. %s"), "0:00:00"));
        ((TextView) rootView.findViewById(ViewIds.externalIdLabel)).setText(AppUtils.localize("Completion External ID"));
        externalIdView = rootView.findViewById(ViewIds.externalIdText);
        externalIdView.setHint(AppUtils.localize("e.g.4326643"));
        ((TextView) rootView.findViewById(ViewIds.messageLabel)).setText(AppUtils.localize("Leave an internal message"));
        messageView = rootView.findViewById(ViewIds.messageText);
        messageView.setHint(AppUtils.localize("Write message..."));

        actionButton = rootView.findViewById(ViewIds.completionSaveButton);
        actionButton.setText(AppUtils.localize("Save"));
        // SAVE_RESULT is the only tag that skips the confirmation dialog and saves at once.
        actionButton.setTag(SAVE_RESULT);
        actionButtons.add(actionButton);
    }

    /**
     * Empties the retake due date so applyInputs sends 0 for it, and rebuilds the hint with the
     * current date.
     */
    private void clearNewDueDate(View v) {
        newDueDateView.setText("");
        newDueDateView.setHint(String.format(AppUtils.localize("e.g. %s"), DateTimeUtils.formatDate(new Date(System.currentTimeMillis()))));
    }

    /**
     * Same as clearNewDueDate for the change-due-date field, read under RETAKE_PICKER.
     */
    private void clearChangeDueDate(View v) {
        changeDueDateView.setText("");
        changeDueDateView.setHint(String.format(AppUtils.localize("e.g. %s"), DateTimeUtils.formatDate(new Date(System.currentTimeMillis()))));
    }

    /**
     * Applies the proper check drawable from an integer id.
     *
     * @param checkbox
     * @param isChecked True to set the enabled check_mark. False to set the disabled one.
     */
    private static void applyCheckDrawable(CompoundButton checkbox, boolean isChecked) {
        checkbox.setButtonDrawable(isChecked ? DrawableRes.checkboxChecked : DrawableRes.checkboxUnchecked);
    }

    /**
     * A successful status shows the container and leaves the screen as it is. An unsuccessful one
     * hides the container, stores the item and refills the screen. Null values are ignored.
     */
    private void onItemChanged(CourseCompletion item) {
        if (item == null) return;

        container.setVisibility(item.isSuccess() ? View.VISIBLE : View.GONE);
        if (!item.isSuccess()) {
            currentItem = item;
            populate(item);
        }
    }

    /**
     * Always shows the container again once a result arrives, and asks the listener to refresh the
     * course only when the result reports failure.
     */
    private void onRetakeResult(ApiResult result) {
        if (result == null) return;

        container.setVisibility(View.VISIBLE);
        if (!result.isSuccess() && listener != null) listener.refreshCourse();
    }

    /**
     * A failed save with status 1 opens a SAVE_RESULT confirmation carrying the server's message.
     * Confirming it reaches onDialogClick's last branch, which applies the form inputs and calls
     * viewModel.saveCompletion.
     */
    private void onSyncResult(StatusResponse syncItem) {
        if (syncItem == null) return;

        container.setVisibility(syncItem.isSuccess() ? View.VISIBLE : View.GONE);
        if (!syncItem.isSuccess() && syncItem.getStatus() == 1)
            showConfirmDialog(currentItem, syncItem.getMessage(), SAVE_RESULT);
    }

    /**
     * Failures open a blocking error dialog whose dismissal may report a save to the listener.
     */
    private void onCancelResult(ApiResponse cancelItem) {
        if (cancelItem == null) return;

        container.setVisibility(cancelItem.isSuccess() ? View.VISIBLE : View.GONE);
        if (!cancelItem.isSuccess()) showErrorDialog(cancelItem);
    }

    /**
     * Shows the container on success. On failure it hides the container and notifies the
     * listener's onCustomLearningPathUpdated.
     */
    private void onLockResult(ApiResult lockItem) {
        if (lockItem == null) return;

        container.setVisibility(lockItem.isSuccess() ? View.VISIBLE : View.GONE);
        if (!lockItem.isSuccess() && listener != null) listener.onCustomLearningPathUpdated();
    }

    /**
     * Delegates the execution to each of the actions dispatched by the buttons available in this screen
     */
    private void onActionClicked(CourseCompletion completion, View v) {
        // Every bound button got an Integer tag in setupActions, and the cast unboxes it.
        int action = (int) v.getTag();
        if (action == SAVE_RESULT)
            saveCompletion(completion);
        else if (action == CHANGE_DATE_PICKER)
            showConfirmDialog(completion, AppUtils.localize("This will reset user\u2019s progress. You can add due date later."), action);
        else
            showConfirmDialog(completion, null, action);
    }

    /**
     * Preselects the typed date or, when the field is empty, tomorrow at the current time, divided
     * by 1000 into seconds. Tomorrow is also passed as a bound in milliseconds. The pick returns
     * to onDateChosen as CHANGE_DATE_PICKER.
     */
    private void showNewDueDatePicker(View v) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        long defaultDueDate = newDueDateView.getText().toString().isEmpty() ? calendar.getTime().getTime() / 1000 : DateTimeUtils.parseDate(newDueDateView.getText().toString()).getTime() / 1000;
        DateTimeUtils.showDatePicker(defaultDueDate, calendar.getTime().getTime(), -1, CHANGE_DATE_PICKER, this, getChildFragmentManager());
    }

    /**
     * Same as showNewDueDatePicker but reads changeDueDateView and returns under RETAKE_PICKER.
     */
    private void showChangeDueDatePicker(View v) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        long defaultDueDate = changeDueDateView.getText().toString().isEmpty() ? calendar.getTime().getTime() / 1000 : DateTimeUtils.parseDate(changeDueDateView.getText().toString()).getTime() / 1000;
        DateTimeUtils.showDatePicker(defaultDueDate, calendar.getTime().getTime(), -1, RETAKE_PICKER, this, getChildFragmentManager());
    }

    /**
     * Preselects the item's completed value parsed as a long, or -1 when it is empty;
     * Long.parseLong throws on text that is not a number. The current time in milliseconds goes to
     * the max-aware factory, and the pick returns as COMPLETION_PICKER.
     */
    private void showCompletionDatePicker(CourseCompletion item, View v) {
        long startTime = System.currentTimeMillis();

        String completedDate = item.getCompleted();
        long dateTime = TextUtils.isEmpty(completedDate) ? -1 : Long.parseLong(completedDate);
        DatePickerFragment fragment = DatePickerFragment.newInstanceWithMax(this, dateTime, -1, startTime, COMPLETION_PICKER);
        fragment.show(getChildFragmentManager(), "completionDatePicker");
    }

    private void onErrorDismissed(ApiResponse errorItem, DialogInterface dialog, int which) {
        // Only a response code of 200 tells the listener the completion was saved; any other code
        // just closes the dialog.
        if (errorItem.getCode() == 200 && listener != null) listener.onCompletionSaved();
    }

    /**
     * Fills the screen with the given completion item.
     */
    private void populate(CourseCompletion item) {
        // Each section shows only when its flag allows it. Mark and revert share one condition:
        // completed and allowed. Complete needs not completed, allowed and isSelf false. For
        // example, completed with permission shows mark and revert and hides complete.
        boolean hasUnassign = !item.isArchived() && item.isCanForceUnassign();
        boolean hasExcludeRules = item.isCanExcludeFromRules();
        boolean hasLock = item.isCanUnlock();
        boolean hasRetake = item.isCanRetake();
        boolean hasExtend = item.isCanChangeDue();
        boolean hasMark = item.isCompletedFlag() && item.isCanCompleteCourse();
        boolean hasComplete = !item.isCompletedFlag() && item.isCanCompleteCourse() && !item.isSelf();
        boolean hasRevert = item.isCompletedFlag() && item.isCanCompleteCourse();

        rootView.findViewById(ViewIds.unassignSection).setVisibility(hasUnassign ? View.VISIBLE : View.GONE);
        rootView.findViewById(ViewIds.excludeRulesSection).setVisibility(hasExcludeRules ? View.VISIBLE : View.GONE);
        rootView.findViewById(ViewIds.lockSection).setVisibility(hasLock ? View.VISIBLE : View.GONE);
        rootView.findViewById(ViewIds.retakeSection).setVisibility(hasRetake ? View.VISIBLE : View.GONE);
        rootView.findViewById(ViewIds.changeDueDateSection).setVisibility(hasExtend ? View.VISIBLE : View.GONE);
        rootView.findViewById(ViewIds.markSection).setVisibility(hasMark ? View.VISIBLE : View.GONE);
        rootView.findViewById(ViewIds.completeSection).setVisibility(hasComplete ? View.VISIBLE : View.GONE);
        rootView.findViewById(ViewIds.revertSection).setVisibility(hasRevert ? View.VISIBLE : View.GONE);
        // The actions header shows if any action section does; the exclude-rules section is not
        // part of this check.
        rootView.findViewById(ViewIds.actionsSection).setVisibility(hasUnassign || hasLock || hasRetake || hasMark || hasComplete || hasRevert || hasExtend ? View.VISIBLE : View.GONE);

        //whether the course already has a spent time.
        hasTimeSpent = !item.getCompletedTime().equalsIgnoreCase("0:00:00");

        //due date
        newDueDateView.setText(item.getObligeToRetakeDueDateTimestamp() == 0 ? "" : DateTimeUtils.formatTimestamp(item.getObligeToRetakeDueDateTimestamp() * 1000));
        newDueDateView.setOnClickListener(v -> showNewDueDatePicker(v));
        // Both due-date fields start from the same retake timestamp, stored in seconds and hence
        // multiplied by 1000 for formatting; 0 means none and shows as empty.
        changeDueDateView.setText(item.getObligeToRetakeDueDateTimestamp() == 0 ? "" : DateTimeUtils.formatTimestamp(item.getObligeToRetakeDueDateTimestamp() * 1000));
        changeDueDateView.setOnClickListener(v -> showChangeDueDatePicker(v));

        //completion now
        completionDateView.setText(item.getDateCompletedTimestamp() == 0 ? "" : DateTimeUtils.formatTimestamp(item.getDateCompletedTimestamp() * 1000));
        // Same code as the picker type, so the field and onDateChosen agree on COMPLETION_PICKER.
        completionDateView.setTag(COMPLETION_PICKER);
        // Captures this item, so the picker preselects the completed value of the item from this
        // populate call.
        completionDateView.setOnClickListener(v -> showCompletionDatePicker(item, v));
        completionTimeView.setText(item.getCompletedTime());
        // The time is editable only when isCompleteByAdmin is true. Only then is a watcher
        // attached that revalidates on every edit and enables or disables the save button.
        if (!item.isCompleteByAdmin()) {
            completionTimeView.setEnabled(false);
            completionTimeView.setTextColor(ContextCompat.getColor(Application_Schoox.getContext(), ColorRes.disabledText));
            completionTimeView.setBackground(ContextCompat.getDrawable(Application_Schoox.getContext(), DrawableRes.disabledFieldBackground));
        } else {
            completionTimeView.setEnabled(true);
            completionTimeView.setTextColor(ContextCompat.getColor(Application_Schoox.getContext(), ColorRes.primaryText));
            completionTimeView.setBackground(ContextCompat.getDrawable(Application_Schoox.getContext(), DrawableRes.fieldBackground));
            completionTimeView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    validateTime();
                }
            });
        }

        // Shows an empty field whenever nullIfEmpty returns null for the id.
        externalIdView.setText(AppUtils.nullIfEmpty(item.getExternalId()) == null ? "" : item.getExternalId());
        messageView.setText(AppUtils.nullIfEmpty(item.getComment()) == null ? "" : item.getComment());
        // Message editing follows isCanEdit, with a read-only background when it is false.
        messageView.setEnabled(item.isCanEdit());
        messageView.setBackground(item.isCanEdit() ? ContextCompat.getDrawable(Application_Schoox.getContext(), DrawableRes.fieldBackground) : ContextCompat.getDrawable(Application_Schoox.getContext(), DrawableRes.readOnlyFieldBackground));

        //add action listen to buttons
        for (Iterator actionIterator = actionButtons.iterator(); actionIterator.hasNext(); ) {
            Button button = (Button) actionIterator.next();
            // Each button is bound to this item; onActionClicked reads the button's tag to choose
            // the action.
            button.setOnClickListener(v -> onActionClicked(item, v));
        }
    }

    private void saveCompletion(CourseCompletion item) {
        // Copies the completion date, external id and message into the item before sending it with
        // both ids.
        item = applyInputs(item, SAVE_RESULT);
        viewModel.saveCourseSettings(item, courseId, userId);
    }

    private void showConfirmDialog(CourseCompletion toSave, String message, int action) {
        // Message precedence: DUE_DATE_PICKER with spent time always gets the duration warning and
        // replaces any passed text. Otherwise a null message falls back to the generic undo
        // warning. The OK label is used for the retake code or whenever time has been spent, Yes
        // otherwise.
        if (action == DUE_DATE_PICKER && hasTimeSpent)
            message = AppUtils.localize("The spent time for this course will be stored as the estimated duration. Continue?");
        else if (message == null)
            message = AppUtils.localize("This action cannot be undone. Continue?");

        // The request id and fragment tag are the action code as a string, which onDialogClick
        // parses back. The item is attached as data and comes back as the user argument.
        AlertDialogFragment fragment = new AlertDialogFragment.Builder()
                .setRequestId(String.valueOf(action))
                .setMessage(message)
                .setOkText(AppUtils.localize((action == CHANGE_DATE_PICKER || hasTimeSpent) ? "OK" : "Yes"))
                .setCancelText(AppUtils.localize("Cancel"))
                .setData(toSave)
                .build();
        fragment.show(getChildFragmentManager(), String.valueOf(action));
    }

    private void showErrorDialog(ApiResponse error) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getActivity());
        alertDialogBuilder.setMessage(error.getMessage());
        // Not cancelable, so the only exit is OK, which always runs onErrorDismissed.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("OK", (dialog, which) -> onErrorDismissed(error, dialog, which));

        alertDialogBuilder.create().show();

    }


    private void validateTime() {
        //we need to have a time. From 0:00:00 to 9:59:59
        Pattern pattern = Pattern.compile("^[0-9]:[0-5][0-9]:[0-5][0-9]$");
        Matcher matcher = pattern.matcher(completionTimeView.getText().toString());

        // An empty field counts as valid, so clearing the time enables save again. For example,
        // 1:05:30 passes, while 10:00:00 and 1:60:00 fail, turn red and disable the save button.
        if (!matcher.matches() && !completionTimeView.getText().toString().isEmpty()) {
            completionTimeView.setTextColor(getResources().getColor(ColorRes.errorText));
            rootView.findViewById(ViewIds.completionSaveButton).setEnabled(false);
        } else {
            completionTimeView.setTextColor(getResources().getColor(ColorRes.primaryText));
            rootView.findViewById(ViewIds.completionSaveButton).setEnabled(true);
        }
    }

    /**
     * Copies only the fields that belong to the given action into the item, which is changed in
     * place and returned. DUE_DATE_PICKER and unknown codes change nothing. Empty date fields
     * become 0, and others are parsed and stored as Date.getTime() values.
     */
    private CourseCompletion applyInputs(CourseCompletion item, int action) {
        switch (action) {
            case DUE_DATE_PICKER:
                break;
            case CHANGE_DATE_PICKER:
                item.setObligeToRetakeDueDateTimestamp(newDueDateView.getText().toString().isEmpty() ? 0 : DateTimeUtils.parseDate(newDueDateView.getText().toString()).getTime());
                break;
            case RETAKE_PICKER:
                item.setObligeToRetakeDueDateTimestamp(changeDueDateView.getText().toString().isEmpty() ? 0 : DateTimeUtils.parseDate(changeDueDateView.getText().toString()).getTime());
                break;
            case SAVE_RESULT:
                item.setDateCompletedTimestamp(completionDateView.getText().toString().isEmpty() ? 0 : DateTimeUtils.parseDate(completionDateView.getText().toString()).getTime());
                item.setExternalId(externalIdView.getText().toString());
                item.setComment(messageView.getText().toString());
                break;
        }

        return item;
    }

    @Override
    /**
     * A dialog has been clicked.
     * @param dialogId An arbitrary string given when building the {@link AlertDialogFragment} dialog using {@link AlertDialogFragment.Builder#setRequestId(String)} value
     * @param user Arbitrary data set when building the {@link AlertDialogFragment} dialog using {@link AlertDialogFragment.Builder#setData(Serializable)} value
     */
    public void onDialogClick(String dialogId, boolean okClicked, Serializable user) {
        // The id is the action code written by showConfirmDialog, so parsing recovers the same
        // constant.
        int action = Integer.parseInt(dialogId);

        if (okClicked) {
            // Cancel does nothing. On OK, the unassign mode is UNASSIGN_ALL when the exclude-rules
            // box is checked, otherwise FORCE_GRANT_RETAKE.
            if (action == FORCE_GRANT_RETAKE)
                viewModel.forceUnassign(courseId, userId, excludeRulesCheckBox.isChecked() ? UNASSIGN_ALL : FORCE_GRANT_RETAKE);
            else if (action == TOGGLE_LOCK)
                viewModel.unlockCourse((CourseCompletion) user, courseId, userId);
            else {
                // The other codes (DUE_DATE_PICKER, CHANGE_DATE_PICKER, RETAKE_PICKER,
                // SAVE_RESULT) copy their inputs into the dialog's item and pass the code through
                // as the action.
                CourseCompletion item = applyInputs((CourseCompletion) user, action);
                viewModel.saveCompletion(item, courseId, userId, action);
            }
        }
    }

    @Override
    public void onDateChosen(long value, long type) {
        // The picked value is stored on currentItem as is and multiplied by 1000 for display, e.g.
        // 1700000000 becomes 1700000000000; other types are ignored.
        switch ((int) type) {
            case CHANGE_DATE_PICKER:
                currentItem.setObligeToRetakeDueDateTimestamp(value);
                newDueDateView.setText(DateTimeUtils.formatTimestamp(value * 1000));
                break;
            case RETAKE_PICKER:
                currentItem.setObligeToRetakeDueDateTimestamp(value);
                changeDueDateView.setText(DateTimeUtils.formatTimestamp(value * 1000));
                break;
            case COMPLETION_PICKER:
                currentItem.setDateCompletedTimestamp(value);
                completionDateView.setText(DateTimeUtils.formatTimestamp(value * 1000));
                break;
        }
    }

    /**
     * Callbacks for the results of the actions of this screen.
     */
    public interface CompletionListener {
        /**
         * Called when a retake result reports failure.
         */
        void refreshCourse();

        /**
         * Called when an unlock result reports failure.
         */
        void onCustomLearningPathUpdated();

        /**
         * Called when the error dialog is dismissed and its response code is 200.
         */
        void onCompletionSaved();
    }
}

/*
 * Shows the admin actions for one user on one learning path: unassign, exclude from rules, mark
 * completed, oblige to retake, change the due date and edit completion info. An activity-scoped
 * CurriculumViewModel supplies the user's status and each action's result through four LiveData
 * streams observed in onCreateView. Every action control carries an integer tag that also serves
 * as the confirm dialog id, the date picker id and the case in collectFormValues. A click goes
 * from onActionClicked through showConfirmDialog and onDialogClick to a view model post.
 */
package learningpath;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import core.schoox.profile.DatePickerFragment;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.ListItem;

import curriculum.CurriculumViewModel;
import curriculum.TrainingPlanStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import app.dashboard3.StatusResponse;

import response.ApiResponse;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class LearningPathUserFragment extends BaseFragment implements AlertDialogFragment.DialogClickListener, DatePickerFragment.OnDateChosenListener {

	private TextView newDueDateView;

	private TextView changeDueDateView;
	private TextView completionDateView;

	private EditText commentView;

	private CheckBox excludeCheckBox;

	/**
	 * Status last passed to bindProgress. Date choices write into it, and the same object is
	 * captured by the action button listeners and sent by the comment save.
	 */
	private TrainingPlanStatus userProgress;

	private String userName;
	private String userSurname;

	private CurriculumViewModel viewModel;
	private View rootView;
	private LinearLayout contentLayout;

	private long curriculumId;
	private long userId;

	/**
	 * Comes from newInstance or else from the host activity in onAttach. It can still be null,
	 * which onActionResult checks before use.
	 */
	private ActionListener listener;

	/**
	 * Filled by setupViews but given click listeners only in bindProgress, so these buttons have
	 * no listener until a status is bound.
	 */
	private final ArrayList actionButtons = new ArrayList<>();

	private final CompoundButton.OnCheckedChangeListener checkedChangeListener = (buttonView, isChecked) -> applyCheckDrawable(buttonView, isChecked);

	private final View.OnClickListener dateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the date picker request id and comes back to onDateChosen: 3 is the
			// retake due date, 9 the new due date and 4 the completion date.
			int id = (int) v.getTag();

			Calendar minDate = Calendar.getInstance();
			FragmentManager fragmentManager = getChildFragmentManager();

			switch (id) {
				case 3: {
					// Cases 3 and 9 open at the stored retake due date, parsed as yyyy-MM-dd and
					// divided by 1000 to get seconds. They pass the current time plus one day in
					// the second bound position.
					minDate.add(Calendar.DAY_OF_YEAR, 1);

					DateTimeUtils.showDatePicker(
						DateTimeUtils.parseDateWithPattern(
							userProgress.getObligeToRetakeDueDate(),
							"yyyy-MM-dd"
						).getTime() / 1000,
						minDate.getTime().getTime(),
						-1,
						3,
						LearningPathUserFragment.this,
						fragmentManager
					);
					break;
				}
				case 4:
					// Starts from the completion timestamp, which is already in seconds. Here -1
					// goes in the second position and the current time in the third, the reverse
					// of cases 3 and 9.
					DateTimeUtils.showDatePicker(
						userProgress.getCompletedDateTimestamp(),
						-1,
						minDate.getTime().getTime(),
						4,
						LearningPathUserFragment.this,
						fragmentManager
					);
					break;
				case 9: {
					minDate.add(Calendar.DAY_OF_YEAR, 1);

					DateTimeUtils.showDatePicker(
						DateTimeUtils.parseDateWithPattern(
							userProgress.getObligeToRetakeDueDate(),
							"yyyy-MM-dd"
						).getTime() / 1000,
						minDate.getTime().getTime(),
						-1,
						9,
						LearningPathUserFragment.this,
						fragmentManager
					);
					break;
				}
			}
		}
	};

	/**
	 * onConfirmed follows an error dialog closed on a response with position 200, and onFailure
	 * follows an action result not marked selected.
	 */
	public interface ActionListener {

		void onConfirmed();

		void onFailure();
	}

	private void saveCompletionInfo() {
		// Tag 5 skips the confirm dialog: the completion date and comment are read straight into
		// the status and sent as a comment update.
		userProgress = collectFormValues(userProgress, 5);

		viewModel.postCommentUpdate(userProgress, curriculumId, userId);
	}

	private void setupViews() {
		// Cleared first so that a view created again on the same instance does not keep buttons
		// from the old view.
		actionButtons.clear();

		TextView unassignButtonText = rootView.findViewById(ViewIds.unassignTitle);
		unassignButtonText.setText(AppUtils.translate("Remove team member from this Learning path"));

		TextView excludeText = rootView.findViewById(ViewIds.excludeRulesLabel);
		excludeText.setText(AppUtils.translate("Exclude from assignment rules"));

		excludeCheckBox = rootView.findViewById(ViewIds.excludeRulesCheckBox);
		excludeCheckBox.setOnCheckedChangeListener(checkedChangeListener);

		Button unassignButton = rootView.findViewById(ViewIds.unassignButton);
		// These tags are the request ids used later: 6 unassign, 1 or 2 complete, 3 oblige to
		// retake, 8 save due date and 5 save comment.
		unassignButton.setTag(6);
		unassignButton.setText(AppUtils.translate("Unassign"));
		actionButtons.add(unassignButton);

		TextView completeTitleView = rootView.findViewById(ViewIds.completeTitle);
		completeTitleView.setText(AppUtils.translate("Complete Learning path"));
		TextView onlyPlanView = rootView.findViewById(ViewIds.onlyLearningPathLabel);
		onlyPlanView.setText(AppUtils.translate("Only Learning path"));
		TextView coursesView = rootView.findViewById(ViewIds.learningPathAndCoursesLabel);
		coursesView.setText(AppUtils.translate("Learning path and Courses"));
		RadioButton buttonOnly = rootView.findViewById(ViewIds.onlyLearningPathRadio);
		// Starts on the path-only option, which matches the completion button's starting tag of 1.
		buttonOnly.setChecked(true);

		Button completeTpButton = rootView.findViewById(ViewIds.markCompletedButton);
		completeTpButton.setTag(1);
		completeTpButton.setText(AppUtils.translate("Mark as Completed"));
		actionButtons.add(completeTpButton);

		RadioGroup courseOptionsGroup = rootView.findViewById(ViewIds.completeOptionsGroup);
		courseOptionsGroup.setOnCheckedChangeListener((group, checkedId) -> onRadioChecked(completeTpButton, group, checkedId));

		TextView recompleteTitleView = rootView.findViewById(ViewIds.retakeTitle);
		recompleteTitleView.setText(AppUtils.translate("Retake Learning path"));
		TextView newDueDateText = rootView.findViewById(ViewIds.retakeDueDateLabel);
		newDueDateText.setText(AppUtils.translate("New Due Date"));

		Button obligeButton = rootView.findViewById(ViewIds.obligeRetakeButton);
		obligeButton.setTag(3);
		obligeButton.setText(AppUtils.translate("Oblige to Retake"));
		actionButtons.add(obligeButton);

		TextView dueDateTitleView = rootView.findViewById(ViewIds.changeDueDateTitle);
		dueDateTitleView.setText(AppUtils.translate("Change Due Date"));
		TextView dueDateText = rootView.findViewById(ViewIds.changeDueDateLabel);
		dueDateText.setText(AppUtils.translate("New Due Date"));

		newDueDateView = rootView.findViewById(ViewIds.dueDateField);
		newDueDateView.setHint(String.format(AppUtils.translate("e.g. %s"), DateTimeUtils.formatDefaultDate(new Date(System.currentTimeMillis()))));
		// Tag 9 edits the field that the save button (tag 8) reads, while tag 3 on
		// changeDueDateView edits the field read by oblige to retake.
		newDueDateView.setTag(9);
		newDueDateView.setOnClickListener(dateClickListener);

		ImageView clearNewDueDate = rootView.findViewById(ViewIds.clearDueDateButton);
		clearNewDueDate.setOnClickListener(this::clearNewDueDate);

		changeDueDateView = rootView.findViewById(ViewIds.retakeDueDateField);
		changeDueDateView.setHint(String.format(AppUtils.translate("e.g. %s"), DateTimeUtils.formatDefaultDate(new Date(System.currentTimeMillis()))));
		changeDueDateView.setTag(3);
		changeDueDateView.setOnClickListener(dateClickListener);

		ImageView clearButton = rootView.findViewById(ViewIds.clearRetakeDueDateButton);
		clearButton.setOnClickListener(this::clearChangeDueDate);

		Button saveDueDateButton = rootView.findViewById(ViewIds.saveDueDateButton);
		saveDueDateButton.setTag(8);
		saveDueDateButton.setText(AppUtils.translate("Save"));
		actionButtons.add(saveDueDateButton);

		TextView changeInfoTitle = rootView.findViewById(ViewIds.completionInfoTitle);
		changeInfoTitle.setText(AppUtils.translate("Change completion info"));
		TextView completionDateText = rootView.findViewById(ViewIds.completionDateLabel);
		completionDateText.setText(AppUtils.translate("Completion Date"));

		completionDateView = rootView.findViewById(ViewIds.completionDateField);
		completionDateView.setTag(4);
		completionDateView.setOnClickListener(dateClickListener);

		TextView commentTitle = rootView.findViewById(ViewIds.commentTitle);
		commentTitle.setText(AppUtils.translate("Leave an internal message"));
		commentView = rootView.findViewById(ViewIds.commentInput);
		commentView.setHint(AppUtils.translate("Comment..."));

		Button commentSaveButton = rootView.findViewById(ViewIds.saveCommentButton);
		commentSaveButton.setTag(5);
		commentSaveButton.setText(AppUtils.translate("Save"));
		actionButtons.add(commentSaveButton);
	}

	// The completion button's tag tells whether the courses are completed too
	private static void onRadioChecked(Button completeTpButton, RadioGroup group, int checkedId) {
		if (checkedId == ViewIds.onlyLearningPathRadio) {
			// Any other checked id leaves the tag as it was.
			completeTpButton.setTag(1);
		} else if (checkedId == ViewIds.learningPathAndCoursesRadio) {
			completeTpButton.setTag(2);
		}
	}

	private void clearNewDueDate(View view) {
		// An empty field makes collectFormValues send 0 as the due date timestamp.
		newDueDateView.setText("");
	}

	private void clearChangeDueDate(View view) {
		changeDueDateView.setText("");
	}

	private static void applyCheckDrawable(CompoundButton buttonView, boolean isChecked) {
		buttonView.setButtonDrawable(isChecked ? DrawableRes.checkboxChecked : DrawableRes.checkboxUnchecked);
	}

	private void onProgressLoaded(TrainingPlanStatus dashboard) {
		if (dashboard == null)
			return;

		contentLayout.setVisibility(dashboard.isSuccess() ? View.VISIBLE : View.GONE);

		if (dashboard.isSuccess())
			return;

		this.userProgress = dashboard;
		bindProgress(userProgress);
	}

	/**
	 * Any non-null result re-shows the content. Only results not marked selected go to the
	 * listener as a failure, when a listener is set.
	 */
	private void onActionResult(ListItem item) {
		if (item == null)
			return;

		contentLayout.setVisibility(View.VISIBLE);

		if (!item.isSelected() && listener != null)
			listener.onFailure();
	}

	/**
	 * Observer of unassignData. A failed reply hides the content and opens a blocking error dialog
	 * whose OK leads to onErrorDismissed.
	 */
	private void onStatusLoaded(ApiResponse info) {
		if (info == null)
			return;

		contentLayout.setVisibility(info.isSuccess() ? View.VISIBLE : View.GONE);

		if (!info.isSuccess())
			showErrorDialog(info);
	}

	/**
	 * A failed reply with position 1 asks for confirmation with request id 5 and the server
	 * message. Pressing OK takes onDialogClick's default branch, which reads the completion date
	 * and comment again and posts them as settings action 5.
	 */
	private void onInfoLoaded(StatusResponse info) {
		if (info == null)
			return;

		contentLayout.setVisibility(info.isSuccess() ? View.VISIBLE : View.GONE);

		if (!info.isSuccess()) {
			if (info.getPosition() == 1)
				showConfirmDialog(userProgress, info.getMessage(), 5);
		}
	}

	private void onActionClicked(TrainingPlanStatus progress, View view) {
		// Tag 5 saves at once and tag 3 shows a progress-reset warning. Every other tag gets the
		// unassign or generic text picked in showConfirmDialog.
		int tag = (int) view.getTag();
		if (tag == 5)
			saveCompletionInfo();
		else if (tag == 3)
			showConfirmDialog(progress, "This will reset user\u2019s progress. You can add due date later.", tag);
		else
			showConfirmDialog(progress, null, tag);
	}

	private void onErrorDismissed(ApiResponse response, DialogInterface dialog, int which) {
		// Only position 200 counts as confirmed; any other response just closes the dialog.
		if (response.getPosition() == 200)
			listener.onConfirmed();
	}

	/**
	 * The listener is kept only on this instance and is not put in the bundle; a fragment rebuilt
	 * from saved state takes the host activity in onAttach.
	 */
	public static LearningPathUserFragment newInstance(long curriculumId, long userId, String userName, String userSurname, ActionListener listener) {
		LearningPathUserFragment fragment = new LearningPathUserFragment();

		Bundle bundle = new Bundle();
		bundle.putLong("curriculumId", curriculumId);
		bundle.putLong("userId", userId);
		bundle.putString("userName", userName);
		bundle.putString("userSurname", userSurname);
		fragment.setArguments(bundle);

		fragment.listener = listener;

		return fragment;
	}

	private void bindProgress(TrainingPlanStatus dashboard) {
		boolean unassignAvailable = (!dashboard.getArchived() && dashboard.getCanForceUnassign());
		boolean excludeAvailable = dashboard.getCanExcludeFromRules();
		boolean completeTpAvailable = (dashboard.getCompleted() && dashboard.getCanCompleteTp());
		boolean retakeAvailable = (!dashboard.getArchived() && dashboard.getCanRetake());
		boolean dueDateAvailable = dashboard.getCanChangeDue();
		// Completing the path and the completed-courses section both need completed plus
		// canCompleteTp. This section instead needs the path not completed, not completed by an
		// admin and not the user's own record.
		boolean rechange = (!dashboard.getCompleted() && dashboard.getCanCompleteTp() && !dashboard.getCompleteByAdmin()) && !dashboard.getSelf();
		// The courses option also needs canCompleteCourses. While it is hidden, the completion
		// button keeps tag 1.
		boolean coursesAvailable = dashboard.getCanCompleteTp() && dashboard.getCanCompleteCourses();
		boolean completeCourses = dashboard.getCompleted() && dashboard.getCanCompleteTp();

		rootView.findViewById(ViewIds.unassignSection).setVisibility(unassignAvailable ? View.VISIBLE : View.GONE);
		rootView.findViewById(ViewIds.excludeSection).setVisibility(excludeAvailable ? View.VISIBLE : View.GONE);
		rootView.findViewById(ViewIds.completeTpSection).setVisibility(completeTpAvailable ? View.VISIBLE : View.GONE);
		rootView.findViewById(ViewIds.retakeSection).setVisibility(retakeAvailable ? View.VISIBLE : View.GONE);
		rootView.findViewById(ViewIds.dueDateSection).setVisibility(dueDateAvailable ? View.VISIBLE : View.GONE);
		rootView.findViewById(ViewIds.rechangeSection).setVisibility(rechange ? View.VISIBLE : View.GONE);
		rootView.findViewById(ViewIds.learningPathAndCoursesLabel).setVisibility(coursesAvailable ? View.VISIBLE : View.GONE);
		rootView.findViewById(ViewIds.learningPathAndCoursesRadio).setVisibility(coursesAvailable ? View.VISIBLE : View.GONE);
		rootView.findViewById(ViewIds.completeCoursesSection).setVisibility(completeCourses ? View.VISIBLE : View.GONE);
		// Hidden only when every listed flag is false; excludeAvailable is not among them.
		rootView.findViewById(ViewIds.actionsContainer).setVisibility(
			unassignAvailable || retakeAvailable || completeTpAvailable || rechange || completeCourses || dueDateAvailable ? View.VISIBLE : View.GONE
		);

		// Both due-date fields start from the same stored retake due date, or stay empty when
		// nonEmptyOrNull gives null.
		changeDueDateView.setText(
			AppUtils.nonEmptyOrNull(dashboard.getObligeToRetakeDueDate()) != null ?
				dashboard.getObligeToRetakeDueDate() :
				""
		);
		newDueDateView.setText(
			AppUtils.nonEmptyOrNull(dashboard.getObligeToRetakeDueDate()) != null ?
				dashboard.getObligeToRetakeDueDate() :
				""
		);
		// The timestamp is in seconds, so 86400 is formatted as 86400000 ms, and 0 leaves the
		// field empty.
		completionDateView.setText(
			dashboard.getCompletedDateTimestamp() != 0 ?
				DateTimeUtils.formatDefaultDateMillis(dashboard.getCompletedDateTimestamp() * 1000L) :
				""
		);

		// A comment stored as the text "null" is shown as empty.
		commentView.setText(!dashboard.getComment().equalsIgnoreCase("null") ? dashboard.getComment() : "");
		// Input needs both canEdit and completeByAdmin, but the background follows canEdit alone.
		commentView.setEnabled(dashboard.getCanEdit() && dashboard.getCompleteByAdmin());
		commentView.setBackground(
			dashboard.getCanEdit() ?
				ContextCompat.getDrawable(Application_Schoox.getAppContext(), DrawableRes.commentBackgroundEditable) :
				ContextCompat.getDrawable(Application_Schoox.getAppContext(), DrawableRes.commentBackgroundReadOnly)
		);

		// Each bind replaces the listeners, so a click always carries the status from the latest
		// bind.
		Iterator iterator = actionButtons.iterator();

		while (iterator.hasNext()) {
			((Button) iterator.next()).setOnClickListener(view -> onActionClicked(dashboard, view));
		}
	}

	private void showConfirmDialog(TrainingPlanStatus progress, String message, int requestId) {
		// Unassigning while excluding from assignment rules is its own request (7)
		int id = requestId == 6 ? (excludeCheckBox.isChecked() ? 7 : 6) : requestId;

		// The unassign ids always use the translated template with the user's names and replace
		// any message passed in. Other ids keep their message or fall back to a generic warning.
		if (id == 6)
			message = String.format(
				AppUtils.translate("You are about to unassign \"%1$s %2$s\" from this learning path. Are you sure?"),
				userName,
				userSurname
			);
		else if (id == 7)
			message = String.format(
				AppUtils.translate("You are about to unassign \"%1$s %2$s\" from this learning path, even if he matches the criteria of automated assignment rules. Are you sure?"),
				userName,
				userSurname
			);
		else if (message == null)
			message = AppUtils.translate("This cannot be undone. Continue?");

		// The id string is both the dialog's request id, parsed back in onDialogClick, and its
		// fragment tag. The status travels as the dialog data.
		AlertDialogFragment fragment = new AlertDialogFragment.Builder().setRequestId(
			String.valueOf(id)).setMessage(message)
			.setOkText(AppUtils.translate("OK"))
			.setCancelText(AppUtils.translate("Cancel"))
			.setData(progress)
			.build();
		fragment.show(getChildFragmentManager(), String.valueOf(id));
	}

	private void showErrorDialog(ApiResponse info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(info.getMessage());
		// With cancel turned off, OK is the only way to close the dialog, so it always reaches
		// onErrorDismissed.
		builder.setCancelable(false);
		builder.setPositiveButton("OK", (dialog, which) -> onErrorDismissed(info, dialog, which));

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Copies one request id's form field into the status and returns the same object; ids other
	 * than 3, 5 and 8 leave it untouched. An empty field gives 0, retake dates are parsed as
	 * yyyy-MM-dd and the completion date with parseDate.
	 */
	private TrainingPlanStatus collectFormValues(TrainingPlanStatus dashboard, int id) {
		switch (id) {
			case 3:
				dashboard.setObligeToRetakeDueDateTimestamp(!changeDueDateView.getText().toString().isEmpty() ? DateTimeUtils.parseDateWithPattern(changeDueDateView.getText().toString(), "yyyy-MM-dd").getTime() : 0L);
				break;
			case 5:
				dashboard.setCompletedDateTimestamp(!completionDateView.getText().toString().isEmpty() ? DateTimeUtils.parseDate(completionDateView.getText().toString()).getTime() : 0L);
				dashboard.setComment(commentView.getText().toString());
				break;
			case 8:
				dashboard.setObligeToRetakeDueDateTimestamp(!newDueDateView.getText().toString().isEmpty() ? DateTimeUtils.parseDateWithPattern(newDueDateView.getText().toString(), "yyyy-MM-dd").getTime() : 0L);
				break;
		}

		return dashboard;
	}

	@Override
	public void onDialogClick(String requestId, boolean isOk, Serializable data) {
		// The id is the string set in showConfirmDialog.
		int id = Integer.parseInt(requestId);

		switch (id) {
			case 6:
			case 7: {
				if (isOk)
					viewModel.postForceUnassign(
						curriculumId,
						userId,
						excludeCheckBox.isChecked() ? 7 : 6
					);

				break;
			}
			default:
				// Ids 1, 2, 3, 5 and 8 arrive here. The dialog data is updated by
				// collectFormValues and then posted with the same id, while Cancel does nothing.
				if (isOk) {
					TrainingPlanStatus progress = collectFormValues((TrainingPlanStatus) data, id);
					viewModel.postSettingsAction(progress, curriculumId, userId, id);
				} else
					break;
		}
	}

	@Override
	public void onDateChosen(long date, long requestId) {
		// The date arrives in seconds. The retake cases store a yyyy-MM-dd string in the status
		// and show it, while the completion case stores the seconds and shows the default format.
		switch ((int) requestId) {
			case 3:
				String formatDate = DateTimeUtils.formatMillisWithPattern(date * 1000L, "yyyy-MM-dd");
				userProgress.setObligeToRetakeDueDate(formatDate);
				changeDueDateView.setText(formatDate);
				break;
			case 4:
				userProgress.setCompletedDateTimestamp(date);
				completionDateView.setText(DateTimeUtils.formatDefaultDateMillis(date * 1000L));
				break;
			case 9:
				// formatDate was declared in case 3. Switch cases share one scope, so case 9 can
				// assign it before use.
				formatDate = DateTimeUtils.formatMillisWithPattern(date * 1000L, "yyyy-MM-dd");
				userProgress.setObligeToRetakeDueDate(formatDate);
				newDueDateView.setText(formatDate);
				break;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A listener from newInstance takes priority. After recreation it is gone, so the host
		// activity is used when it implements ActionListener.
		if (listener == null && context instanceof ActionListener)
			listener = (ActionListener) context;

		// Scoped to the activity, so the view model and its LiveData outlive this fragment. It
		// must exist before onCreateView observes it.
		viewModel = new ViewModelProvider(requireActivity()).get(CurriculumViewModel.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutIds2.learningPathUserFragment, null);

		// Saved state takes priority over arguments; onSaveInstanceState writes the same four
		// keys.
		if (savedInstanceState != null) {
			curriculumId = savedInstanceState.getLong("curriculumId");
			userId = savedInstanceState.getLong("userId");
			userName = savedInstanceState.getString("userName");
			userSurname = savedInstanceState.getString("userSurname");
		} else if (getArguments() != null) {
			curriculumId = getArguments().getLong("curriculumId");
			userId = getArguments().getLong("userId");
			userName = getArguments().getString("userName");
			userSurname = getArguments().getString("userSurname");
		}

		contentLayout = rootView.findViewById(ViewIds.contentLayout);

		// The observers follow the view lifecycle, so they are dropped with the view. Values
		// arrive only once the view is started, after setupViews below has found every field.
		viewModel.dashboardData.observe(
			getViewLifecycleOwner(),
			value -> onProgressLoaded(value)
		);

		viewModel.settingsData.observe(
			getViewLifecycleOwner(),
			value -> onActionResult(value)
		);

		viewModel.unassignData.observe(
			getViewLifecycleOwner(),
			value -> onStatusLoaded(value)
		);

		viewModel.commentData.observe(
			getViewLifecycleOwner(),
			value -> onInfoLoaded(value)
		);

		setupViews();

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putLong("curriculumId", curriculumId);
		outState.putLong("userId", userId);
		outState.putString("userName", userName);
		outState.putString("userSurname", userSurname);
		super.onSaveInstanceState(outState);
	}
}

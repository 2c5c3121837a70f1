/*
 * Screen for creating or editing one exam attempt: the score, the date and an optional message.
 * onCreate loads its fields from the launching intent or from saved state, then initDate and
 * initViews build the rows. A TextWatcher on the score input recomputes the percent and the
 * pass/fail status against ExamSettings on each edit. Save disables the button and, depending on
 * action, runs NewAttemptTask or EditAttemptPointsTask. Both callbacks finish with RESULT_OK on
 * success, or re-enable Save on failure or cancellation.
 */
package core.schoox.exams;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.course.progress2.EditAttemptPointsTask;
import app.course.progress2.ExamSettings;
import app.course.progress2.NewAttemptTask;
import app.course.progress2.NewAttemptTaskListener;
import app.course.progress2.PointsTaskListener;
import app.resources2.ColorRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.profile.DatePickerFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.SchooxActivity;

import java.util.Calendar;
import java.util.Date;

public class Activity_CreateEditAttempt extends SchooxActivity implements DatePickerFragment.OnDateChosenListener {

	private String action;
	private long attemptId;
	private long examId;
	private boolean myDashboard;
	private long userId;
	private long dateTimestamp;
	private TextView dateView;
	private Date date;
	private String dateText;
	private String pointsGetText;
	private String pointsAll;
	private String statusValue;
	private String statusText;
	private String comment;
	private ExamSettings settings;

	private TextView statusView;
	private EditText commentInput;
	private EditText scoreInput;
	private TextView percentView;
	private int pointsGet;
	private int totalPoints;
	private int companyId;
	private int scorePercent;

	/**
	 * Callback for the create request. On success it returns RESULT_OK and closes the screen. On
	 * failure it re-enables Save and shows a generic error. On cancellation it only re-enables
	 * Save.
	 */
	private NewAttemptTaskListener createCallback = new NewAttemptTaskListener() {

		@Override
		public void onSuccess(AsyncTask task, Object result) {
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onFailure(AsyncTask task, Object result) {
			onSubmitFailed();
		}

		@Override
		public void onCancelled(AsyncTask task) {
			findViewById(ViewIds.save_button).setEnabled(true);
		}
	};

	/**
	 * Callback for the edit request, handled the same way as createCallback.
	 */
	private PointsTaskListener editCallback = new PointsTaskListener() {

		@Override
		public void onSuccess(AsyncTask task, Object result) {
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onFailure(AsyncTask task, Object result) {
			onSubmitFailed();
		}

		@Override
		public void onCancelled(AsyncTask task) {
			findViewById(ViewIds.save_button).setEnabled(true);
		}
	};

	/**
	 * Shared by both callbacks, so a failed request always leaves Save usable again.
	 */
	private void onSubmitFailed() {
		findViewById(ViewIds.save_button).setEnabled(true);
		AppUtils.showGenericError(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activity_create_edit_attempt);
		companyId = Application_Schoox.getInstance().getCurrentUser().getCompanyId();

		// On first launch values come from intent extras, and from the saved bundle after
		// recreation, under the same keys onSaveInstanceState writes. A date_timestamp of 0 means
		// "no date yet"; initDate turns it into now.
		if (savedInstanceState == null) {
			action = getIntent().getStringExtra("action");
			myDashboard = getIntent().getBooleanExtra("myDashboard", true);
			examId = getIntent().getLongExtra("examId", 0);
			userId = getIntent().getLongExtra("userId", 0);
			attemptId = getIntent().getLongExtra("attemptId", 0);
			dateTimestamp = getIntent().getLongExtra("date_timestamp", 0);
			pointsGetText = getIntent().getStringExtra("pointsGet");
			pointsAll = getIntent().getStringExtra("pointsAll");
			statusValue = getIntent().getStringExtra("statusValue");
			statusText = getIntent().getStringExtra("statusText");
			comment = getIntent().getStringExtra("comment");
			settings = (ExamSettings) getIntent().getSerializableExtra("settings");
		} else {
			action = savedInstanceState.getString("action");
			myDashboard = savedInstanceState.getBoolean("myDashboard");
			examId = savedInstanceState.getLong("examId");
			userId = savedInstanceState.getLong("userId");
			attemptId = savedInstanceState.getLong("attemptId");
			dateTimestamp = savedInstanceState.getLong("date_timestamp", 0);
			pointsGetText = savedInstanceState.getString("pointsGet");
			pointsAll = savedInstanceState.getString("pointsAll");
			statusValue = savedInstanceState.getString("statusValue");
			statusText = savedInstanceState.getString("statusText");
			comment = savedInstanceState.getString("comment");
			settings = (ExamSettings) savedInstanceState.getSerializable("settings");
		}
		// action must be non-null. Any value other than "create" gets the Edit title, while submit
		// only acts on exact "create" or "edit".
		if (action.equalsIgnoreCase("create")) {
			setScreenTitle(AppUtils.translate("Create Attempt"));
		} else {
			setScreenTitle(AppUtils.translate("Edit Attempt"));
		}
		// initViews must run before updatePercent, because it assigns percentView. The pointsGet
		// and pointsAll extras must be whole-number strings or parseInt throws here.
		initDate();
		initViews();
		// totalPoints is only set here, after initViews. So the watcher run caused by setting the
		// initial text finds totalPoints at 0 and leaves the percent alone, and this call computes
		// the real one.
		int pointsGetInt = Integer.parseInt(pointsGetText);
		totalPoints = Integer.parseInt(pointsAll);
		updatePercent(pointsGetInt);
	}

	private void initViews() {
		TextView scoreText = findViewById(ViewIds.score_label);
		scoreText.setText(AppUtils.translate("Score"));
		pointsGet = Integer.parseInt(pointsGetText);
		percentView = findViewById(ViewIds.percent_text);
		// Placeholder text; the updatePercent call in onCreate replaces it unless the total is 0.
		percentView.setText(pointsGetText + "%");

		statusView = findViewById(ViewIds.status_text);

		scoreInput = findViewById(ViewIds.score_input);
		scoreInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (s.toString().isEmpty()) {
					text = "0";
				} else {
					text = s.toString();
				}
				// An empty field counts as 0 points. Text that is not a whole number, or is too
				// large for an int, clears the field.
				try {
					pointsGet = Integer.parseInt(text);
				} catch (NumberFormatException e) {
					scoreInput.setText("");
					return;
				}
				// For example, with a total of 20, typing 25 clears the field. That re-runs the
				// watcher on empty text, which resets pointsGet to 0.
				int pointsAllInt = Integer.parseInt(pointsAll);

				if (pointsGet > pointsAllInt) {
					scoreInput.setText("");
				} else {
					// Example: 15 of 20 gives 75%. With a pass score of "70" that shows the passed
					// wording in the passed color, and a score of 13 (65%) shows the failed
					// wording.
					updatePercent(Integer.parseInt(text));
					if (scorePercent >= Integer.parseInt(settings.getPassScore())) {
						statusView.setText(settings.getPassedWording());
						statusView.setTextColor(getResources().getColor(ColorRes.passed));
					} else {
						statusView.setText(settings.getFailedWording());
						statusView.setTextColor(getResources().getColor(ColorRes.failed));
					}
				}
			}
		});

		// Setting the text runs afterTextChanged at once. Its status text is then overwritten by
		// the incoming statusText below.
		scoreInput.setText(pointsGetText);

		TextView totalText = findViewById(ViewIds.total_points_text);
		totalText.setText(String.format(AppUtils.translate("out of %s points"), pointsAll));

		TextView passText = findViewById(ViewIds.pass_score_text);
		passText.setText("\u2022 " + String.format(AppUtils.translate("Pass Score: %s%%"), settings.getPassScore()));

		statusView.setText(statusText);
		// A statusValue of "1" gets the passed color; any other value gets the failed color.
		statusView.setTextColor(getResources().getColor(statusValue.equalsIgnoreCase("1") ? ColorRes.passed : ColorRes.failed));

		TextView messageText = findViewById(ViewIds.message_label);
		messageText.setText(AppUtils.translate("Message"));

		TextView optionalText = findViewById(ViewIds.optional_label);
		optionalText.setText(AppUtils.translate("Optional"));

		commentInput = findViewById(ViewIds.comment_input);
		commentInput.setHint(AppUtils.translate("Write here\u2026"));
		if (comment != null) {
			commentInput.setText(comment);
		}

		final Button saveButton = findViewById(ViewIds.save_button);
		saveButton.setText(AppUtils.translate("Save"));
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled on tap and is re-enabled after a failed or
				// cancelled request, so the user can resubmit.
				saveButton.setEnabled(false);
				submit(action);

			}
		});
	}

	private void submit(String action) {
		switch (action) {
		case "create":
			// The score sent is the last value parsed by the watcher. dateText is in yyyy-MM-dd
			// form, and the message is encoded with encodeForRequest before sending.
			NewAttemptTask newAttemptTask = new NewAttemptTask(createCallback, companyId, examId, AppUtils.encodeForRequest(commentInput.getText().toString()), myDashboard, pointsGet, userId, dateText);
			newAttemptTask.execute();
			break;
		case "edit":
			EditAttemptPointsTask attemptPointsTask = new EditAttemptPointsTask(editCallback, companyId, attemptId, AppUtils.encodeForRequest(commentInput.getText().toString()), examId, myDashboard, pointsGet, userId, dateText);
			attemptPointsTask.execute();
			break;
		// Any other action sends nothing, and Save stays disabled.
		default:
			break;
		}
	}

	/**
	 * Integer division truncates, so 7 of 9 points gives 700 / 9 = 77%. A total of 0 skips the
	 * division and leaves scorePercent and the text as they were.
	 */
	private void updatePercent(int points) {
		if (totalPoints != 0) {
			scorePercent = (points * 100) / totalPoints;
			percentView.setText(scorePercent + "%");
		}
	}

	/**
	 * dateTimestamp is in milliseconds. dateText is what gets sent; dateView shows the same day in
	 * the default display format.
	 */
	private void initDate() {
		date = Calendar.getInstance().getTime();

		if (dateTimestamp == 0) {
			dateTimestamp = date.getTime();
		}
		dateText = DateTimeUtils.formatMillisWithPattern(dateTimestamp, "yyyy-MM-dd");

		TextView dateLabel = findViewById(ViewIds.date_label);
		dateLabel.setText(AppUtils.translate("Date"));

		dateView = findViewById(ViewIds.date_text);
		dateView.setText(DateTimeUtils.formatDefaultDateMillis(dateTimestamp));

		dateView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker takes the current selection in seconds, so the milliseconds value is
				// divided by 1000.
				DateTimeUtils.showDatePicker(dateTimestamp / 1000l, -1l, date.getTime(), 1, Activity_CreateEditAttempt.this, getSupportFragmentManager());
			}
		});
	}

	// The picker reports the chosen date in seconds.
	@Override
	public void onDateChosen(long timestamp, long index) {
		// Both dateText and the shown date are refreshed together, so the request always uses the
		// day the user sees.
		dateTimestamp = timestamp * 1000;
		dateText = DateTimeUtils.formatMillisWithPattern(dateTimestamp, "yyyy-MM-dd");
		dateView.setText(DateTimeUtils.formatDefaultDateMillis(dateTimestamp));
	}

	/**
	 * Writes the same keys onCreate reads back when savedInstanceState is not null.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("action", action);
		outState.putLong("attemptId", attemptId);
		outState.putLong("examId", examId);
		outState.putBoolean("myDashboard", myDashboard);
		outState.putLong("userId", userId);
		outState.putLong("date_timestamp", dateTimestamp);
		outState.putString("statusValue", statusValue);
		outState.putString("statusText", statusText);
		outState.putString("pointsGet", pointsGetText);
		outState.putString("pointsAll", pointsAll);
		outState.putString("comment", comment);
		outState.putSerializable("settings", settings);
	}

}

package core.schoox.exams;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.course.progress2.AttemptBase;
import app.course.progress2.AttemptSnapshot;
import app.course.progress2.CourseState;
import app.course.progress2.ExamAttemptBase;
import app.course.progress2.ExamInfo;
import app.course.progress2.ExamScoreList;
import app.course.progress2.LabelledItem;
import app.course.progress2.ResourceGroup;
import app.data.local.ExamAnswer;
import app.data.local.OfflineContentManager;
import app.data.local.SessionWindow;
import app.resources2.ViewIds;
import core.schoox.db.offline.Database_Offline;
import core.schoox.image_viewer.Activity_ImageViewer;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import images.ImageData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * The exam being taken: one question at a time in the fragment of its type, a submit button that
 * grades and keeps the answer, previous/next to move between questions, the end screen and then the
 * result. Extras from ExamDetailFragment: "exam" (CourseState whose steps are the questions and whose
 * last attempt holds the attempt id, full score, pass percentage and remaining time), "academy",
 * "mode" and "is_video_exam". Answers and time spent are kept in the offline store and sent by
 * OfflineSyncManager; ExamResultFragment queues the finished attempt.
 */
public class Activity_ExamView extends SchooxActivity {

	/** Status of an answer: 1 right, 2 wrong, 3 skipped, 0 free text not graded yet (ExamEndFragment and the section scores read them). */
	static final int STATUS_RIGHT = 1, STATUS_WRONG = 2, STATUS_SKIPPED = 3, STATUS_UNGRADED = 0;

	/** Type of the question on screen (1 single choice, 2 multiple choice, 3 true/false, 4 fill the gaps, 5 matching, 6 free text). */
	public static int questionType;
	/** True once the exam is submitted: the answer adapters only show what was chosen. */
	public static boolean answerLocked;

	public Button submitButton, nextButton, prevButton;
	public Chronometer timerChronometer;
	public TextView sectionCounter;
	public String examTitle;
	public int selectedGapId;
	public long attemptStart, attemptTime;
	public boolean showResults;

	private CourseState exam;
	private int currentIndex;
	private AttemptBase attemptNow;
	private String sourceName;
	private boolean goBackMode;
	private HashMap viewTags = new HashMap();
	private OfflineContentManager store;
	private long resumedAt;

	/** Opens the image of the question on screen (its source name) in the image viewer. */
	public View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (AppUtils.nullIfEmpty(sourceName) != null) {
				Intent intent = new Intent(Activity_ExamView.this, Activity_ImageViewer.class);
				Bundle b = new Bundle();
				b.putSerializable("image", new ImageData(sourceName));
				intent.putExtras(b);
				startActivity(intent);
			} else AppUtils.showErrorMessage(Activity_ExamView.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
		exam = (CourseState) extras.getSerializable("exam");
		currentIndex = extras.getInt("currentIndex", 0);
		showResults = extras.getBoolean("showResults", false);
		examTitle = exam.getCode();
		answerLocked = showResults;
		store = new OfflineContentManager(Database_Offline.getInstance(Application_Schoox.getInstance()).getOfflineDao());
		attemptStart = System.currentTimeMillis();

		setContentView(buildLayout());
		setScreenTitle(examTitle);
		setupBackButton();
		startTimer();
		if (savedInstanceState != null && savedInstanceState.containsKey("timerBase")) {
			timerChronometer.setBase(savedInstanceState.getLong("timerBase"));
		}

		if (showResults) {
			showFragment(new ExamResultFragment(), false, false);
		} else if (savedInstanceState == null || currentIndex < exam.getSteps().size()) {
			showVideoQuestion(currentIndex, true);
		} else {
			showEnd();
		}
	}

	private View buildLayout() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout header = new LinearLayout(this);
		header.setOrientation(LinearLayout.HORIZONTAL);
		header.setGravity(Gravity.CENTER_VERTICAL);
		ImageView icon = new ImageView(this);
		icon.setId(ViewIds.examHeaderIcon);
		header.addView(icon);
		sectionCounter = new TextView(this);
		header.addView(sectionCounter, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		timerChronometer = new Chronometer(this);
		header.addView(timerChronometer);
		root.addView(header);

		FrameLayout container = new FrameLayout(this);
		container.setId(ViewIds.fragment_container);
		root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		prevButton = new Button(this);
		prevButton.setId(View.generateViewId());
		prevButton.setText(AppUtils.translate("Previous"));
		submitButton = new Button(this);
		submitButton.setId(View.generateViewId());
		submitButton.setText(AppUtils.translate("Submit"));
		nextButton = new Button(this);
		nextButton.setId(ViewIds.nextButton);
		nextButton.setText(AppUtils.translate("Next"));
		buttons.addView(prevButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(submitButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(nextButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);

		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentIndex > 0) {
					currentIndex--;
					showVideoQuestion(currentIndex, false);
				}
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveOn();
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitAnswer();
				moveOn();
			}
		});
		return root;
	}

	/** Counts down the remaining time of a timed exam (ending it at zero), otherwise counts up. */
	private void startTimer() {
		long remaining = exam.getLastAttempt() != null ? exam.getLastAttempt().getEpochMillis() : 0;
		if (exam.isActive() && remaining > 0) {
			timerChronometer.setBase(SystemClock.elapsedRealtime() + remaining);
			timerChronometer.setCountDown(true);
			timerChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
				@Override
				public void onChronometerTick(Chronometer chronometer) {
					if (!showResults && chronometer.getBase() <= SystemClock.elapsedRealtime()) {
						showExamComplete();
					}
				}
			});
		} else {
			timerChronometer.setBase(SystemClock.elapsedRealtime());
		}
		timerChronometer.start();
	}

	public CourseState getExam() {
		return exam;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public void setAttemptNow(AttemptBase attempt) {
		attemptNow = attempt;
	}

	public AttemptBase getCurrentAttempt() {
		return attemptNow;
	}

	public void setSourceName(String name) {
		sourceName = name;
	}

	public boolean isSubmitVisible() {
		return submitButton.getVisibility() == View.VISIBLE;
	}

	public HashMap getViewTags() {
		return viewTags;
	}

	public void putViewTag(Object key, Object value) {
		viewTags.put(key, value);
	}

	/** After "Go back" on the end screen, each submit moves to the next question still open. */
	public void setGoBackMode(boolean goBackMode) {
		this.goBackMode = goBackMode;
	}

	/**
	 * Shows question index in the fragment of its type. forward chooses the slide direction; with
	 * animate false the fragment is replaced without animation.
	 */
	public void showQuestion(boolean forward, boolean animate, int index) {
		currentIndex = index;
		attemptNow = null;
		ExamAttemptBase question = (ExamAttemptBase) exam.getSteps().get(index);
		questionType = question.getMaxScore();
		sectionCounter.setVisibility(View.VISIBLE);
		sectionCounter.setText(String.format(AppUtils.translate("Question %d of %d"), index + 1, exam.getSteps().size()));
		prevButton.setVisibility(index > 0 ? View.VISIBLE : View.INVISIBLE);
		nextButton.setVisibility(View.VISIBLE);
		Fragment fragment;
		switch (questionType) {
			case 2:
				fragment = new ManageFragment();
				break;
			case 3:
				fragment = new AnswerChoiceFragment();
				break;
			case 4:
				fragment = new ExamFillBlankFragment();
				break;
			case 5:
				fragment = new ExamAnswersFragment();
				break;
			case 6:
				fragment = new NotesFragment();
				break;
			default:
				fragment = new FormFragment();
				break;
		}
		showFragment(fragment, forward, animate);
	}

	/** A video exam first plays its video (see Activity_VideoExamView); here the question is shown. */
	public void showVideoQuestion(int index, boolean playVideo) {
		showQuestion(true, false, index);
	}

	/** Submits the exam: answers are locked and the result screen computes and queues the score. */
	public void showExamComplete() {
		answerLocked = true;
		showResults = true;
		timerChronometer.stop();
		saveTimeSpent();
		sectionCounter.setVisibility(View.INVISIBLE);
		submitButton.setVisibility(View.INVISIBLE);
		prevButton.setVisibility(View.INVISIBLE);
		nextButton.setVisibility(View.INVISIBLE);
		showFragment(new ExamResultFragment(), true, true);
	}

	private void showEnd() {
		sectionCounter.setVisibility(View.INVISIBLE);
		showFragment(new ExamEndFragment(), true, true);
	}

	private void showFragment(Fragment fragment, boolean forward, boolean animate) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (animate) {
			ft.setCustomAnimations(forward ? android.R.anim.slide_in_left : android.R.anim.fade_in, android.R.anim.fade_out);
		}
		ft.replace(ViewIds.fragment_container, fragment);
		ft.commitAllowingStateLoss();
	}

	/** Next question, or in go-back mode the next one still open; the end screen after the last. */
	private void moveOn() {
		int next = -1;
		if (goBackMode) {
			for (int i = 0; i < exam.getSteps().size(); i++) {
				AttemptBase a = ((ExamAttemptBase) exam.getSteps().get(i)).getSection();
				if (i != currentIndex && (a == null || a.getAttemptLimit() == STATUS_SKIPPED || a.getAttemptLimit() == 4)) {
					next = i;
					break;
				}
			}
		} else if (currentIndex + 1 < exam.getSteps().size()) {
			next = currentIndex + 1;
		}
		if (next >= 0) {
			showVideoQuestion(next, false);
		} else {
			currentIndex = exam.getSteps().size();
			showEnd();
		}
	}

	/** Grades the answer on screen, stores it on the question and keeps it for the next sync. */
	void submitAnswer() {
		if (attemptNow == null) {
			return;
		}
		ExamAttemptBase question = (ExamAttemptBase) exam.getSteps().get(currentIndex);
		boolean right = isRight(question, attemptNow);
		attemptNow.setAttemptLimit(right ? STATUS_RIGHT : question.getMaxScore() == 6 ? STATUS_UNGRADED : STATUS_WRONG);
		attemptNow.setPassedCount(question.getMaxScore() == 6 ? 4 : attemptNow.getAttemptLimit());
		attemptNow.setScore(right ? question.getTimeLimit() : 0);
		question.setSection(attemptNow);

		ExamAnswer answer = new ExamAnswer();
		answer.setExamId(exam.getProgressPercent());
		answer.setAttemptId(exam.getLastAttempt().getYear());
		answer.setAnswerId(question.getScore());
		answer.setQuestionId(Application_Schoox.getInstance().getUserId());
		answer.setAnswerType(question.getMaxScore());
		answer.setStatus(attemptNow.getAttemptLimit());
		answer.setRealStatus(attemptNow.getPassedCount());
		answer.setPoints(attemptNow.getScore());
		answer.setTimeLimit(question.getRank());
		answer.setMaxPoints(attemptNow.getRetries());
		if (attemptNow instanceof ExamScoreList) {
			ArrayList values = ((ExamScoreList) attemptNow).getValues();
			if (question.getMaxScore() == 2 || question.getMaxScore() == 5) {
				answer.setSelectedAnswers(new JSONArray(values).toString());
			} else if (!values.isEmpty()) {
				answer.setChoiceIndex((Integer) values.get(0));
			}
		} else if (attemptNow instanceof AttemptSnapshot) {
			JSONArray tags = new JSONArray();
			String[] given = ((AttemptSnapshot) attemptNow).getTags();
			if (given != null) {
				for (String tag : given) tags.put(tag == null ? "" : tag);
			}
			answer.setSelectedAnswers(tags.toString());
		} else if (attemptNow instanceof LabelledItem) {
			answer.setTextAnswer(((LabelledItem) attemptNow).getLabel());
		}
		store.updateEntry(answer);
		attemptNow = null;
	}

	/**
	 * Single choice and true/false: the chosen answer is a correct one. Multiple choice: exactly the
	 * correct answers are chosen. Matching: every position holds its own pair. Gaps: each gap holds
	 * one of its accepted texts. Free text is graded on the server, so it never counts as right here.
	 */
	static boolean isRight(ExamAttemptBase question, AttemptBase attempt) {
		ArrayList answers = question.getAnswers();
		if (attempt instanceof ExamScoreList) {
			ArrayList values = ((ExamScoreList) attempt).getValues();
			if (values.isEmpty() || answers == null) return false;
			if (question.getMaxScore() == 5) {
				if (values.size() != answers.size()) return false;
				for (int i = 0; i < values.size(); i++) {
					if (((Integer) values.get(i)) != i) return false;
				}
				return true;
			}
			if (question.getMaxScore() == 2) {
				for (int i = 0; i < answers.size(); i++) {
					if (((ExamInfo) answers.get(i)).isEnabled() != values.contains(i)) return false;
				}
				return true;
			}
			int chosen = (Integer) values.get(0);
			return chosen >= 0 && chosen < answers.size() && ((ExamInfo) answers.get(chosen)).isEnabled();
		}
		if (attempt instanceof AttemptSnapshot) {
			String[] given = ((AttemptSnapshot) attempt).getTags();
			if (given == null || answers == null || given.length < answers.size()) return false;
			for (int i = 0; i < answers.size(); i++) {
				boolean found = false;
				for (Object accepted : ((ResourceGroup) answers.get(i)).getItems()) {
					if (given[i] != null && given[i].trim().equalsIgnoreCase(((String) accepted).trim())) found = true;
				}
				if (!found) return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Fills the last attempt's score from the graded questions: the points earned (the hour field)
	 * and, when the reply carried none, the full score as the sum of the questions' points.
	 */
	public void computeScore() {
		int score = 0, full = 0, last = 0;
		for (Object step : exam.getSteps()) {
			ExamAttemptBase question = (ExamAttemptBase) step;
			full += question.getTimeLimit();
			AttemptBase a = question.getSection();
			if (a != null && a.getAttemptLimit() != STATUS_SKIPPED && a.getAttemptLimit() != 4) {
				score += a.getScore();
				last = question.getScore();
			}
		}
		exam.getLastAttempt().setHour(score);
		exam.getLastAttempt().setSecond(last);
		if (exam.getLastAttempt().getMonth() == 0) {
			exam.getLastAttempt().setMonth(full);
		}
	}

	/** Keeps the seconds spent since the screen was last shown as a time record of the attempt. */
	private void saveTimeSpent() {
		if (resumedAt == 0) return;
		SessionWindow window = new SessionWindow();
		window.setStartTime(exam.getLastAttempt().getYear());
		window.setLastSeen(Application_Schoox.getInstance().getUserId());
		window.setEndTime((System.currentTimeMillis() - resumedAt) / 1000);
		window.setCount(0);
		store.updateProgress(window);
		resumedAt = 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!showResults) resumedAt = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!showResults) saveTimeSpent();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("exam", exam);
		outState.putInt("currentIndex", currentIndex);
		outState.putBoolean("showResults", showResults);
		outState.putLong("timerBase", timerChronometer.getBase());
	}
}

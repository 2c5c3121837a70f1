/*
 * Runs the screens of a multi-section attempt that can be timed. Each public request method posts
 * a RequestParams into one of six trigger LiveData. Each trigger is switch-mapped to a static
 * fetch method that runs a network task and emits a started placeholder, then a failure
 * placeholder or the parsed response. A map function on each result spreads that response over
 * many UI state LiveData (labels, progress, action flags, loading and error flags) and returns one
 * value for the screen. One CountDownTimer is shared: loading a time-limited attempt replaces it,
 * and errors, requestResumeSection and onCleared cancel it.
 */
package core.schoox.vignettes;

import android.app.Application;
import android.os.CountDownTimer;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import androidx.arch.core.util.Function;

import app.progress.Attempt;
import app.progress.SectionResponse;
import app.progress.StatusResponse;
import app.progress.Story;
import app.progress.StoryAttemptResponse;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.TextFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class VignetteViewModel extends AndroidViewModel {

	/**
	 * Holds the one timer for a time-limited attempt and stays null until attemptResult creates
	 * the first one. Every replacement cancels the old timer first, so at most one posts
	 * remainingTime or timeUp.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * The UI state below is written in this class only with postValue, except progress, which uses
	 * setValue. The screen reads each value through the getters near the end of the class.
	 */
	private MutableLiveData<Boolean> sectionLoading;
	private MutableLiveData<String> sectionLabel;
	private MutableLiveData<String> remainingTime;
	private MutableLiveData<Integer> progress;
	private MutableLiveData<String> storyLabel;
	private MutableLiveData<String> storyName;
	private MutableLiveData<String> chapterTitle;
	private MutableLiveData<String> passwordPrompt;
	private MutableLiveData<String> errorMessage;
	private MutableLiveData<String> backLabel;
	private MutableLiveData<String> attemptsLeft;
	private MutableLiveData<String> maxScore;
	private MutableLiveData<String> sectionSelected;
	private MutableLiveData<String> assumption;
	/**
	 * Public, and also exposed through getPasswordRequired. attemptResult reads it with getValue
	 * on a failed response and shows the connection error only while it is false.
	 */
	public MutableLiveData<Boolean> passwordRequired;
	private MutableLiveData<Boolean> canResume;
	private MutableLiveData<Boolean> canRestart;
	private MutableLiveData<Boolean> canStart;
	private MutableLiveData<Boolean> canRetake;
	private MutableLiveData<Boolean> isNavigating;
	private MutableLiveData<Boolean> isLoadingSection;
	private MutableLiveData<Boolean> isSubmitting;
	private MutableLiveData<Boolean> showConnectionError;
	private MutableLiveData<Boolean> isLoading;
	private MutableLiveData<Boolean> hasPasscode;
	private MutableLiveData<Boolean> sectionReady;
	private MutableLiveData<Boolean> timeUp;
	private MutableLiveData<Boolean> hasPreviousSection;
	private MutableLiveData<Boolean> hasNextSection;
	private MutableLiveData<Boolean> canFinish;
	private MutableLiveData<Boolean> isFinished;
	private MutableLiveData<Boolean> isRetaking;
	private MutableLiveData<Boolean> passed;
	private MutableLiveData<Boolean> isLastSection;
	private MutableLiveData<Boolean> isCompleted;
	/**
	 * Each request method posts a new RequestParams into one of these triggers. The switchMap
	 * built on that trigger starts one network call for each posted value.
	 */
	private final MutableLiveData<RequestParams> startRequest;
	private final MutableLiveData<RequestParams> attemptRequest;
	private final MutableLiveData<RequestParams> goToSectionRequest;
	private final MutableLiveData<RequestParams> attemptSubmitRequest;
	private final MutableLiveData<RequestParams> resumeRequest;
	private final MutableLiveData<RequestParams> sectionDetailRequest;
	/**
	 * Built in the constructor with switchMap over the triggers. A new trigger value detaches the
	 * LiveData of the previous call, so a late response to an earlier request is no longer
	 * delivered. No call starts until the result LiveData has an active observer.
	 */
	private LiveData<VignetteSection> startStatus;
	private LiveData<StoryAttemptResponse> attemptResult;
	private LiveData<app.progress.VignetteResponse> goToSectionStatus;
	private LiveData<Integer> submitStatus;
	private LiveData<VignetteResponse> sectionDetail;
	private LiveData<StatusResponse> resumeStatus;

	public VignetteViewModel(Application application) {
		super(application);
		this.sectionLoading = new MutableLiveData<>();
		this.sectionLabel = new MutableLiveData<>();
		this.remainingTime = new MutableLiveData<>();
		this.progress = new MutableLiveData<>();
		this.storyLabel = new MutableLiveData<>();
		this.storyName = new MutableLiveData<>();
		this.chapterTitle = new MutableLiveData<>();
		this.passwordPrompt = new MutableLiveData<>();
		this.errorMessage = new MutableLiveData<>();
		this.backLabel = new MutableLiveData<>();
		this.attemptsLeft = new MutableLiveData<>();
		this.maxScore = new MutableLiveData<>();
		this.sectionSelected = new MutableLiveData<>();
		this.assumption = new MutableLiveData<>();
		this.passwordRequired = new MutableLiveData<>();
		this.canResume = new MutableLiveData<>();
		this.canRestart = new MutableLiveData<>();
		this.canStart = new MutableLiveData<>();
		this.canRetake = new MutableLiveData<>();
		this.isNavigating = new MutableLiveData<>();
		this.isLoadingSection = new MutableLiveData<>();
		this.isSubmitting = new MutableLiveData<>();
		this.showConnectionError = new MutableLiveData<>();
		this.isLoading = new MutableLiveData<>();
		this.hasPasscode = new MutableLiveData<>();
		this.sectionReady = new MutableLiveData<>();
		this.timeUp = new MutableLiveData<>();
		this.hasPreviousSection = new MutableLiveData<>();
		this.hasNextSection = new MutableLiveData<>();
		this.canFinish = new MutableLiveData<>();
		this.isFinished = new MutableLiveData<>();
		this.isRetaking = new MutableLiveData<>();
		this.passed = new MutableLiveData<>();
		this.isLastSection = new MutableLiveData<>();
		this.isCompleted = new MutableLiveData<>();

		// postValue applies on the main thread later, so getValue does not see these defaults
		// straight away. timeUp, hasPreviousSection, isRetaking, passed, isLastSection,
		// attemptsLeft, maxScore and sectionSelected get no default and hold null until a response
		// or method sets them.
		sectionLoading.postValue(false);
		sectionLabel.postValue("");
		remainingTime.postValue("");
		progress.postValue(0);
		storyLabel.postValue("");
		storyName.postValue("");
		chapterTitle.postValue("");
		assumption.postValue("");
		passwordPrompt.postValue("");
		passwordRequired.postValue(false);
		canResume.postValue(false);
		canRestart.postValue(false);
		canStart.postValue(false);
		canRetake.postValue(false);
		isNavigating.postValue(false);
		isLoadingSection.postValue(false);
		showConnectionError.postValue(false);
		isLoading.postValue(false);
		hasPasscode.postValue(false);
		sectionReady.postValue(false);
		isFinished.postValue(false);
		isSubmitting.postValue(false);
		isCompleted.postValue(false);
		hasNextSection.postValue(false);
		canFinish.postValue(false);
		backLabel.postValue(AppUtils.localize("Go to section"));
		errorMessage.postValue("");

		startRequest = new MutableLiveData<>();
		attemptRequest = new MutableLiveData<>();
		goToSectionRequest = new MutableLiveData<>();
		attemptSubmitRequest = new MutableLiveData<>();
		resumeRequest = new MutableLiveData<>();
		sectionDetailRequest = new MutableLiveData<>();

		// Loads one section for requestStart through fetchAttemptResult. The mapped value is that
		// section, or null on a failed or zero-position response.
		startStatus = Transformations.switchMap(startRequest, new Function<RequestParams, LiveData<VignetteSection>>() {
			@Override
			public LiveData<VignetteSection> apply(RequestParams requestParams) {
				return Transformations.map(fetchAttemptResult(requestParams.courseId, requestParams.lessonId, requestParams.userId, requestParams.sectionId), new Function<SectionResponse, VignetteSection>() {
					@Override
					public VignetteSection apply(SectionResponse sectionResponse) {
						// A null response passes through as null and changes no UI state.
						if (sectionResponse == null) {
							return null;
						}
						// In the fetch methods the selected flag is true only on the placeholder
						// from onStart, so isLoading rises while the call runs and falls with the
						// failure placeholder.
						isLoading.postValue(sectionResponse.isSelected());
						// A code of 0 or -1000 (connection failure) on a finished request is an error
						if ((sectionResponse.getPosition() == 0 || sectionResponse.getPosition() == -1000) && !sectionResponse.isSelected()) {
							showConnectionError.postValue(Boolean.TRUE);
						} else if (!sectionResponse.isSelected()) {
							// Any other finished response yields its section. A non-empty message
							// is also shown as the error and cancels the countdown. isSubmitting
							// is raised whether or not a message came.
							String sectionMessage = sectionResponse.getMessage();
							if (AppUtils.nullIfEmpty(sectionMessage) != null) {
								errorMessage.postValue(sectionMessage);
								stopCountdown();
							}
							isSubmitting.postValue(Boolean.TRUE);
							return sectionResponse.getSection();
						} else {
							return sectionResponse.getSection();
						}
						return null;
					}
				});
			}
		});

		// Starts, resumes, restarts or retakes an attempt according to requestParams.action. On
		// success it fills in the story header, section counter and progress, and for a
		// time-limited story it starts a new countdown.
		attemptResult = Transformations.switchMap(attemptRequest, new Function<RequestParams, LiveData<StoryAttemptResponse>>() {
			@Override
			public LiveData<StoryAttemptResponse> apply(RequestParams requestParams) {
				return Transformations.map(fetchSectionAttempt(requestParams.courseId, requestParams.lessonId, requestParams.userId, requestParams.action, requestParams.password), new Function<StoryAttemptResponse, StoryAttemptResponse>() {
					@Override
					public StoryAttemptResponse apply(StoryAttemptResponse storyAttemptResponse) {
						if (storyAttemptResponse == null) {
							return null;
						}
						isLoading.postValue(storyAttemptResponse.isSelected());
						// A failed or zero-position response returns null. The connection error is
						// raised only if passwordRequired currently holds false.
						if ((storyAttemptResponse.getPosition() == 0 || storyAttemptResponse.getPosition() == -1000) && !storyAttemptResponse.isSelected()) {
							if (!VignetteViewModel.this.passwordRequired.getValue()) {
								showConnectionError.postValue(Boolean.TRUE);
							}
						} else if (!storyAttemptResponse.isSelected()) {
							// The buttons in the response's extra decide which of resume, restart,
							// start and retake stay available.
							applyAttemptState(storyAttemptResponse.getExtra());
							Story story = storyAttemptResponse.getStory();
							// A successful attempt lowers the password requirement that
							// goToSectionStatus may have raised.
							VignetteViewModel.this.passwordRequired.postValue(Boolean.FALSE);
							isNavigating.postValue(Boolean.TRUE);
							storyLabel.postValue(AppUtils.localize("Story"));
							storyName.postValue(story.getStory());
							backLabel.postValue(AppUtils.localize("Go to section"));
							sectionLoading.postValue(Boolean.TRUE);
							Attempt attempt = storyAttemptResponse.getAttempt();
							// Before the first section (current below 1) only the total is shown,
							// for example "Total sections: 5". Otherwise the counter reads like
							// "Section 2 of 5".
							if (attempt.getCurrent() < 1) {
								sectionLabel.postValue(String.format(AppUtils.localize("Total sections: %d"), Integer.valueOf(story.getSections())));
							} else {
								sectionLabel.postValue(String.format(AppUtils.localize("Section %d of %d"), Integer.valueOf(attempt.getCurrent()), Integer.valueOf(story.getSections())));
							}
							// setValue is allowed here because Transformations.map runs its
							// function on the main thread. The value is a whole percent: current 2
							// of 5 sections gives 2 / 5 * 100 = 40. With zero sections, 0 / 0 is
							// NaN and the int cast turns it into 0.
							progress.setValue((int) ((double) attempt.getCurrent() / story.getSections() * 100.0d));
							boolean isTimeLimited = story.isTimeLimit();
							// isLoadingSection is published as the story's time-limit flag,
							// whether it is true or false.
							isLoadingSection.postValue(isTimeLimited);
							if (isTimeLimited) {
								// The remaining time is in seconds. For example, 90 becomes a
								// 90000 ms timer that ticks every 1000 ms.
								long remainingSeconds = storyAttemptResponse.getAttempt().getRemaining();
								// Cancelling first keeps the replaced timer from going on to post
								// remainingTime or timeUp.
								stopCountdown();
								VignetteViewModel.this.countDownTimer = new CountDownTimer(remainingSeconds * 1000L, 1000L) {
									@Override
									public void onFinish() {
										timeUp.postValue(Boolean.TRUE);
									}

									@Override
									public void onTick(long millisUntilFinished) {
										// Integer division truncates, so 89500 ms is formatted as
										// 89 seconds.
										remainingTime.postValue(TextFormatter.formatDuration(millisUntilFinished / 1000L));
									}
								}.start();
								// Posts the label straight from the seconds value, alongside the
								// timer's own ticks.
								remainingTime.postValue(TextFormatter.formatDuration(remainingSeconds));
							}
							return storyAttemptResponse;
						} else {
							return storyAttemptResponse;
						}
						return null;
					}
				});
			}
		});

		// Loads the attempt's opening state for requestGoToSection: course title, assumption text
		// and available actions. It also sets whether a password is needed before an attempt
		// action.
		goToSectionStatus = Transformations.switchMap(goToSectionRequest, new Function<RequestParams, LiveData<app.progress.VignetteResponse>>() {
			@Override
			public LiveData<app.progress.VignetteResponse> apply(RequestParams requestParams) {
				return Transformations.map(fetchAttemptStatus(requestParams.courseId, requestParams.lessonId, requestParams.userId), new Function<app.progress.VignetteResponse, app.progress.VignetteResponse>() {
					@Override
					public app.progress.VignetteResponse apply(app.progress.VignetteResponse infoResponse) {
						if (infoResponse == null) {
							return null;
						}
						isLoading.postValue(infoResponse.isSelected());
						// A failed or zero-position response raises the connection error and maps
						// to null.
						if ((infoResponse.getPosition() == 0 || infoResponse.getPosition() == -1000) && !infoResponse.isSelected()) {
							showConnectionError.postValue(Boolean.TRUE);
						} else if (!infoResponse.isSelected()) {
							// A finished response resets isSubmitting and isNavigating, raises
							// hasPasscode and sets the action flags from its extra.
							applyAttemptState(infoResponse.getExtra());
							isSubmitting.postValue(Boolean.FALSE);
							hasPasscode.postValue(Boolean.TRUE);
							isNavigating.postValue(Boolean.FALSE);
							chapterTitle.postValue(infoResponse.getVignette().getCourse());
							assumption.postValue(infoResponse.getVignette().getAssumption());
							// A non-empty message in the extra is shown as the error and cancels
							// any running countdown.
							String errorMsg = infoResponse.getExtra().getMessage();
							if (AppUtils.nullIfEmpty(errorMsg) != null) {
								errorMessage.postValue(errorMsg);
								stopCountdown();
							}
							// This is the only place passwordRequired is raised. A later
							// successful attemptResult lowers it again.
							if (infoResponse.getExtra().isProvidePassword()) {
								passwordPrompt.postValue(AppUtils.localize("Password is required to start"));
								VignetteViewModel.this.passwordRequired.postValue(Boolean.TRUE);
							}
							return infoResponse;
						} else {
							// The in-flight placeholder maps to null here, whereas attemptResult
							// passes it through.
							return null;
						}
						return null;
					}
				});
			}
		});

		// Saves a section's answers. The mapped value is the pageIndex given to
		// requestAttemptSubmit when the save succeeds, and null in every other case.
		submitStatus = Transformations.switchMap(attemptSubmitRequest, new Function<RequestParams, LiveData<Integer>>() {
			@Override
			public LiveData<Integer> apply(RequestParams requestParams) {
				return Transformations.map(submitAttempt(requestParams.courseId, requestParams.lessonId, requestParams.userId, requestParams.sectionId, requestParams.answers, requestParams.timeLimit), new Function<StatusResponse, Integer>() {
					@Override
					public Integer apply(StatusResponse statusResponse) {
						if (statusResponse == null) {
							return null;
						}
						isLoading.postValue(statusResponse.isSelected());
						if ((statusResponse.getPosition() == 0 || statusResponse.getPosition() == -1000) && !statusResponse.isSelected()) {
							showConnectionError.postValue(Boolean.TRUE);
						} else if (!statusResponse.isSelected()) {
							// A non-empty label marks the save as failed, stops the countdown and
							// yields null. The label is shown as the error unless it is exactly
							// the text the failure placeholders carry.
							if (AppUtils.nullIfEmpty(statusResponse.getLabel()) != null) {
								if (!statusResponse.getLabel().equals("Communication with server failed")) {
									errorMessage.postValue(statusResponse.getLabel());
								}
								stopCountdown();
								return null;
							}
							return requestParams.pageIndex;
						} else {
							return null;
						}
						return null;
					}
				});
			}
		});

		// Loads the report for requestSectionDetail through fetchSectionList and moves the screen
		// into its finished state. That state includes the scores, the review setting, and the
		// start, resume, restart and retake flags all turned off.
		sectionDetail = Transformations.switchMap(sectionDetailRequest, new Function<RequestParams, LiveData<VignetteResponse>>() {
			@Override
			public LiveData<VignetteResponse> apply(RequestParams requestParams) {
				return Transformations.map(fetchSectionList(requestParams.courseId, requestParams.userId, requestParams.targetSectionId), new Function<VignetteResponse, VignetteResponse>() {
					@Override
					public VignetteResponse apply(VignetteResponse vignetteResponse) {
						if (vignetteResponse == null) {
							return null;
						}
						isLoading.postValue(vignetteResponse.isSelected());
						if ((vignetteResponse.getPosition() == 0 || vignetteResponse.getPosition() == -1000) && !vignetteResponse.isSelected()) {
							showConnectionError.postValue(Boolean.TRUE);
						} else if (!vignetteResponse.isSelected()) {
							// A non-empty label counts as an error here too. It is shown, the
							// countdown is cancelled and the result maps to null.
							if (AppUtils.nullIfEmpty(vignetteResponse.getLabel()) != null) {
								errorMessage.postValue(vignetteResponse.getLabel());
								stopCountdown();
								return null;
							}
							VignetteResponse.VignetteStats stats = vignetteResponse.getStats();
							// Without stats the attempt counts as passed, and attemptsLeft and
							// maxScore keep whatever they held before.
							if (stats != null) {
								attemptsLeft.postValue(stats.getAttemptScore().getPercent());
								maxScore.postValue(stats.getPassingScore().getPercent());
								passed.postValue(stats.getPassed());
							} else {
								passed.postValue(Boolean.TRUE);
							}
							sectionSelected.postValue(vignetteResponse.getSettings().getReview());
							// isRetaking is the inverse of the hideScore setting, so it is true
							// when the score is not hidden.
							isRetaking.postValue(Boolean.valueOf(!vignetteResponse.getSettings().getHideScore()));
							sectionReady.postValue(Boolean.FALSE);
							sectionLoading.postValue(Boolean.FALSE);
							canResume.postValue(Boolean.FALSE);
							canRestart.postValue(Boolean.FALSE);
							canStart.postValue(Boolean.FALSE);
							canRetake.postValue(Boolean.FALSE);
							isLastSection.postValue(Boolean.FALSE);
							isFinished.postValue(Boolean.TRUE);
							hasPasscode.postValue(Boolean.FALSE);
							return vignetteResponse;
						} else {
							return null;
						}
						return null;
					}
				});
			}
		});

		// Passes the status response through unchanged and sets no UI state, isLoading included.
		resumeStatus = Transformations.switchMap(resumeRequest, new Function<RequestParams, LiveData<StatusResponse>>() {
			@Override
			public LiveData<StatusResponse> apply(RequestParams requestParams) {
				return Transformations.map(fetchSectionStatus(requestParams.courseId, requestParams.userId), new Function<StatusResponse, StatusResponse>() {
					@Override
					public StatusResponse apply(StatusResponse statusResponse) {
						return statusResponse;
					}
				});
			}
		});
	}

	// Sets the action flags from the buttons the dialog offers
	private void applyAttemptState(VignetteDialog vignetteDialog) {
		// Bottom and top buttons are merged, so an action found in either list turns its flag on.
		// Actions with no branch below are ignored.
		ArrayList buttons = new ArrayList();
		buttons.addAll(vignetteDialog.getBottomButtons());
		buttons.addAll(vignetteDialog.getTopButtons());
		Iterator it = buttons.iterator();
		boolean hasResume = false;
		boolean hasRestart = false;
		boolean hasStart = false;
		boolean hasResumeAgain = false;
		boolean hasRetake = false;
		while (it.hasNext()) {
			VignetteDialog.VignetteButton vignetteButton = (VignetteDialog.VignetteButton) it.next();
			if ("attempt_restart".equals(vignetteButton.getAction())) {
				hasRestart = true;
			} else if ("attempt_start".equals(vignetteButton.getAction())) {
				hasStart = true;
			} else if ("attempt_resume".equals(vignetteButton.getAction())) {
				hasResume = true;
			} else if ("attempt_resume".equals(vignetteButton.getAction())) {
				hasResumeAgain = true;
			} else if ("attempt_retake".equals(vignetteButton.getAction())) {
				hasRetake = true;
			}
		}
		// Every flag is posted on each call, so an action missing from this response turns its
		// flag off.
		canResume.postValue(Boolean.valueOf(hasResume));
		canRestart.postValue(Boolean.valueOf(hasRestart));
		canStart.postValue(Boolean.valueOf(hasStart));
		sectionLoading.postValue(Boolean.valueOf(hasResumeAgain));
		canRetake.postValue(Boolean.valueOf(hasRetake));
	}

	/**
	 * The field is not cleared after cancel, so later calls cancel the same timer again until
	 * attemptResult replaces it.
	 */
	private void stopCountdown() {
		CountDownTimer timer = this.countDownTimer;
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	protected void onCleared() {
		stopCountdown();
		super.onCleared();
	}

	/**
	 * Sets the state inside a loaded section: counter, progress, navigation flags and whether
	 * finishing is allowed. An answer of -1 counts as unanswered. With answers 2, -1, 0, 1,
	 * answeredCount is 3 of 4, so canFinish is false unless completed is true. A section with no
	 * questions counts as all answered.
	 */
	public void applySectionDetail(VignetteSection vignetteSection, int sectionCount, boolean completed) {
		this.sectionLoading.postValue(true);
		this.sectionReady.postValue(true);
		int answeredCount = 0;
		for (VignetteSection.SectionQuestion sectionQuestion : vignetteSection.getQuestions()) {
			if (sectionQuestion.getAnswer() != -1) {
				answeredCount++;
			}
		}
		boolean allAnswered = vignetteSection.getQuestions().size() == answeredCount;
		int index = vignetteSection.getIndex();
		backLabel.postValue(AppUtils.localize("Back to section"));
		isNavigating.postValue(Boolean.FALSE);
		// At index 5 of 5: hasNextSection is false, isLastSection is true and hasPreviousSection
		// is true. At index 1 of 5 there is a next section but no previous one.
		sectionLabel.postValue(String.format(AppUtils.localize("Section %d of %d"), Integer.valueOf(index), Integer.valueOf(sectionCount)));
		// Unlike the postValue calls around it, setValue must run on the main thread, so this
		// method must be called there. A sectionCount of 0 gives Integer.MAX_VALUE for a positive
		// index, since the division yields Infinity.
		progress.setValue((int) ((double) index / sectionCount * 100.0d));
		hasNextSection.postValue(Boolean.valueOf(index < sectionCount));
		canFinish.postValue(Boolean.valueOf(allAnswered || completed));
		hasPreviousSection.postValue(Boolean.valueOf(index > 1));
		isLastSection.postValue(Boolean.valueOf(index == sectionCount));
		isCompleted.postValue(Boolean.valueOf(allAnswered || completed));
	}

	/**
	 * Shows the counter while a section is being fetched: sectionReady is false and isNavigating
	 * is true. Progress uses the same percentage rule and the same main-thread requirement as
	 * applySectionDetail.
	 */
	public void showSectionProgress(int current, int total) {
		this.sectionLoading.postValue(true);
		this.sectionReady.postValue(false);
		isNavigating.postValue(true);
		sectionLabel.postValue(String.format(AppUtils.localize("Section %d of %d"), Integer.valueOf(current), Integer.valueOf(total)));
		progress.setValue((int) ((double) current / total * 100.0d));
	}

	/**
	 * isLoading is raised before the trigger is posted. The -1 sectionId is never read, since
	 * fetchSectionAttempt takes no section id.
	 */
	public void requestAttempt(long courseId, long lessonId, long userId, String action, String password) {
		this.isLoading.postValue(Boolean.TRUE);
		this.attemptRequest.postValue(new RequestParams(courseId, lessonId, userId, -1L, action, password));
	}

	/**
	 * These wrappers differ only in the action string, which is the same action name that
	 * applyAttemptState matches in the dialog buttons.
	 */
	public void requestRestartAttempt(long courseId, long lessonId, long userId, String password) {
		requestAttempt(courseId, lessonId, userId, "attempt_restart", password);
	}

	public void requestResumeAttempt(long courseId, long lessonId, long userId, String password) {
		requestAttempt(courseId, lessonId, userId, "attempt_resume", password);
	}

	public void requestRetakeAttempt(long courseId, long lessonId, long userId, String password) {
		requestAttempt(courseId, lessonId, userId, "attempt_retake", password);
	}

	/**
	 * The countdown is cancelled before the request. The params carry targetSectionId, but
	 * fetchSectionStatus is called with only the course and user ids.
	 */
	public void requestResumeSection(long courseId, long lessonId, long userId, long targetSectionId) {
		if (this.countDownTimer != null) {
			stopCountdown();
		}
		this.isLoading.postValue(Boolean.TRUE);
		this.resumeRequest.postValue(new RequestParams(courseId, lessonId, userId, targetSectionId));
	}

	public void requestStartAttempt(long courseId, long lessonId, long userId, String password) {
		requestAttempt(courseId, lessonId, userId, "attempt_start", password);
	}

	/**
	 * The params carry the password, but fetchAttemptStatus is called with only the course, lesson
	 * and user ids.
	 */
	public void requestGoToSection(long courseId, long lessonId, long userId, String password) {
		this.isLoading.postValue(Boolean.TRUE);
		this.goToSectionRequest.postValue(new RequestParams(courseId, lessonId, userId, -1L, null, password));
	}

	/**
	 * pageIndex is not sent to the server. submitStatus hands it back when the save succeeds.
	 */
	public void requestAttemptSubmit(long courseId, long lessonId, long userId, long sectionId, Map answers, long timeLimit, int pageIndex) {
		this.isLoading.postValue(Boolean.TRUE);
		this.attemptSubmitRequest.postValue(new RequestParams(courseId, lessonId, userId, sectionId, null, answers, timeLimit, pageIndex));
	}

	/**
	 * Does not raise isLoading itself. The started placeholder raises it once the task begins, and
	 * sectionDetail then sets it from each response.
	 */
	public void requestSectionDetail(long courseId, long lessonId, long userId, long targetSectionId) {
		this.sectionDetailRequest.postValue(new RequestParams(courseId, lessonId, userId, targetSectionId));
	}

	/**
	 * The five-argument params leave password null and targetSectionId at -1.
	 */
	public void requestStart(long courseId, long lessonId, long userId, long sectionId) {
		this.isLoading.postValue(Boolean.TRUE);
		this.startRequest.postValue(new RequestParams(courseId, lessonId, userId, sectionId, null));
	}

	/**
	 * Lets the screen set the connection error flag that the response maps raise, for example to
	 * clear it after showing it.
	 */
	public void setShowConnectionError(boolean show) {
		if (!show) {
			this.showConnectionError.postValue(Boolean.FALSE);
		} else {
			this.showConnectionError.postValue(Boolean.TRUE);
		}
	}

	/**
	 * Returns a new LiveData at once and fills it from the task's callbacks. onStart emits a
	 * selected placeholder. onError emits an unselected one with position -1000 and a fixed label.
	 * onSuccess emits the parsed response, and onFinish emits nothing. These callbacks use
	 * setValue, which must run on the main thread.
	 */
	public static LiveData<SectionResponse> fetchAttemptResult(long courseId, long lessonId, long userId, long sectionId) {
		final MutableLiveData<SectionResponse> result = new MutableLiveData<>();
		new SectionFetchTask(courseId, lessonId, userId, sectionId, new ApiService.ApiTaskListener() {
			@Override
			public void onError(String error) {
				SectionResponse failed = new SectionResponse();
				failed.setSelected(false);
				failed.setPosition(-1000);
				failed.setLabel("Communication with server failed");
				result.setValue(failed);
			}

			@Override
			public void onStart() {
				SectionResponse started = new SectionResponse();
				started.setSelected(true);
				result.setValue(started);
			}

			@Override
			public void onFinish() {}

			@Override
			public void onSuccess(JSONObject response) {
				SectionResponse section = SectionResponse.fromJson(response);
				result.setValue(section);
			}
		}).execute(new Void[0]);
		return result;
	}

	/**
	 * Follows the same callback pattern and sends the attempt action together with the password.
	 */
	public static LiveData<StoryAttemptResponse> fetchSectionAttempt(long courseId, long lessonId, long userId, String action, String password) {
		final MutableLiveData<StoryAttemptResponse> result = new MutableLiveData<>();
		new AttemptActionTask(courseId, lessonId, userId, action, password, new ApiService.ApiTaskListener() {
			@Override
			public void onError(String error) {
				StoryAttemptResponse failed = new StoryAttemptResponse();
				failed.setSelected(false);
				failed.setPosition(-1000);
				failed.setLabel("Communication with server failed");
				result.setValue(failed);
			}

			@Override
			public void onStart() {
				StoryAttemptResponse started = new StoryAttemptResponse();
				started.setSelected(true);
				result.setValue(started);
			}

			@Override
			public void onFinish() {}

			@Override
			public void onSuccess(JSONObject response) {
				StoryAttemptResponse attempt = StoryAttemptResponse.fromJson(response);
				result.setValue(attempt);
			}
		}).execute(new Void[0]);
		return result;
	}

	/**
	 * Follows the same callback pattern for the opening state of the attempt, keyed by course,
	 * lesson and user.
	 */
	public static LiveData<app.progress.VignetteResponse> fetchAttemptStatus(long courseId, long lessonId, long userId) {
		final MutableLiveData<app.progress.VignetteResponse> result = new MutableLiveData<>();
		new AttemptInitTask(courseId, lessonId, userId, new ApiService.ApiTaskListener() {
			@Override
			public void onError(String error) {
				app.progress.VignetteResponse failed = new app.progress.VignetteResponse();
				failed.setSelected(false);
				failed.setPosition(-1000);
				failed.setLabel("Communication with server failed");
				result.setValue(failed);
			}

			@Override
			public void onStart() {
				app.progress.VignetteResponse started = new app.progress.VignetteResponse();
				started.setSelected(true);
				result.setValue(started);
			}

			@Override
			public void onFinish() {}

			@Override
			public void onSuccess(JSONObject response) {
				app.progress.VignetteResponse info = app.progress.VignetteResponse.fromJson(response);
				result.setValue(info);
			}
		}).execute(new Void[0]);
		return result;
	}

	/**
	 * Follows the same callback pattern and sends the answers map and time limit for one section.
	 */
	public static LiveData<StatusResponse> submitAttempt(long courseId, long lessonId, long userId, long sectionId, Map answers, long timeLimit) {
		final MutableLiveData<StatusResponse> result = new MutableLiveData<>();
		new SaveProgressTask(courseId, lessonId, userId, sectionId, answers, timeLimit, new ApiService.ApiTaskListener() {
			@Override
			public void onError(String error) {
				StatusResponse failed = new StatusResponse();
				failed.setSelected(false);
				failed.setPosition(-1000);
				failed.setLabel("Communication with server failed");
				result.setValue(failed);
			}

			@Override
			public void onStart() {
				StatusResponse started = new StatusResponse();
				started.setSelected(true);
				result.setValue(started);
			}

			@Override
			public void onFinish() {}

			@Override
			public void onSuccess(JSONObject response) {
				StatusResponse status = StatusResponse.fromJson(response);
				result.setValue(status);
			}
		}).execute(new Void[0]);
		return result;
	}

	/**
	 * Follows the same callback pattern for the report. It takes no lesson id, and the response is
	 * built with parse rather than fromJson.
	 */
	public static LiveData<VignetteResponse> fetchSectionList(long courseId, long userId, long sectionId) {
		final MutableLiveData<VignetteResponse> result = new MutableLiveData<>();
		new ReportFetchTask(courseId, userId, sectionId, new ApiService.ApiTaskListener() {
			@Override
			public void onError(String error) {
				VignetteResponse failed = new VignetteResponse();
				failed.setSelected(false);
				failed.setPosition(-1000);
				failed.setLabel("Communication with server failed");
				result.setValue(failed);
			}

			@Override
			public void onStart() {
				VignetteResponse started = new VignetteResponse();
				started.setSelected(true);
				result.setValue(started);
			}

			@Override
			public void onFinish() {}

			@Override
			public void onSuccess(JSONObject response) {
				VignetteResponse vignette = VignetteResponse.parse(response);
				result.setValue(vignette);
			}
		}).execute(new Void[0]);
		return result;
	}

	/**
	 * Follows the same callback pattern with only the course and user ids.
	 */
	public static LiveData<StatusResponse> fetchSectionStatus(long courseId, long userId) {
		final MutableLiveData<StatusResponse> result = new MutableLiveData<>();
		new AttemptFinishTask(courseId, userId, new ApiService.ApiTaskListener() {
			@Override
			public void onError(String error) {
				StatusResponse failed = new StatusResponse();
				failed.setSelected(false);
				failed.setPosition(-1000);
				failed.setLabel("Communication with server failed");
				result.setValue(failed);
			}

			@Override
			public void onStart() {
				StatusResponse started = new StatusResponse();
				started.setSelected(true);
				result.setValue(started);
			}

			@Override
			public void onFinish() {}

			@Override
			public void onSuccess(JSONObject response) {
				StatusResponse status = StatusResponse.fromJson(response);
				result.setValue(status);
			}
		}).execute(new Void[0]);
		return result;
	}

	public LiveData<VignetteSection> getStartStatusField() {
		return this.startStatus;
	}

	/**
	 * The vignette's assumption text, shown above the start button.
	 */
	public LiveData<String> getStartStatus() {
		return this.assumption;
	}

	public LiveData<StoryAttemptResponse> getAttemptResult() {
		return this.attemptResult;
	}

	public LiveData<StatusResponse> getResumeStatus() {
		return this.resumeStatus;
	}

	public LiveData<app.progress.VignetteResponse> getGoToSectionStatus() {
		return this.goToSectionStatus;
	}

	public LiveData<Integer> getSubmitStatus() {
		return this.submitStatus;
	}

	public LiveData<VignetteResponse> getSectionDetail() {
		return this.sectionDetail;
	}

	public LiveData<String> getStoryName() {
		return this.storyName;
	}

	public LiveData<String> getStoryLabel() {
		return this.storyLabel;
	}

	/**
	 * Some getters return MutableLiveData, so callers can also write that state directly.
	 */
	public MutableLiveData<String> getBackLabel() {
		return this.backLabel;
	}

	public LiveData<Boolean> getIsNavigating() {
		return this.isNavigating;
	}

	public LiveData<String> getChapterTitle() {
		return this.chapterTitle;
	}

	public LiveData<Boolean> getCanResume() {
		return this.canResume;
	}

	public MutableLiveData<Boolean> getCanFinish() {
		return this.canFinish;
	}

	public LiveData<Boolean> getCanRestart() {
		return this.canRestart;
	}

	public MutableLiveData<Boolean> getHasPreviousSection() {
		return this.hasPreviousSection;
	}

	public LiveData<Boolean> getCanStart() {
		return this.canStart;
	}

	public MutableLiveData<Boolean> getCompleted() {
		return this.isCompleted;
	}

	public MutableLiveData<Boolean> getLastSection() {
		return this.isLastSection;
	}

	public MutableLiveData<Boolean> getRetaking() {
		return this.isRetaking;
	}

	public MutableLiveData<Boolean> getHasNextSection() {
		return this.hasNextSection;
	}

	public MutableLiveData<Boolean> getIsLoadingSection() {
		return this.isLoadingSection;
	}

	public MutableLiveData<Boolean> getSectionReady() {
		return this.sectionReady;
	}

	public MutableLiveData<String> getMaxScore() {
		return this.maxScore;
	}

	public MutableLiveData<Boolean> getCanRetake() {
		return this.canRetake;
	}

	public MutableLiveData<String> getAttemptsLeft() {
		return this.attemptsLeft;
	}

	public MutableLiveData<Boolean> getIsSubmitting() {
		return this.isSubmitting;
	}

	public LiveData<Boolean> getHasPasscode() {
		return this.hasPasscode;
	}

	public LiveData<Boolean> getSectionLoading() {
		return this.sectionLoading;
	}

	public LiveData<Integer> getProgress() {
		return this.progress;
	}

	public MutableLiveData<Boolean> getIsFinished() {
		return this.isFinished;
	}

	public LiveData<String> getSectionLabel() {
		return this.sectionLabel;
	}

	public LiveData<String> getRemainingTime() {
		return this.remainingTime;
	}

	public LiveData<String> getPasswordPrompt() {
		return this.passwordPrompt;
	}

	public MutableLiveData<String> getErrorMessage() {
		return this.errorMessage;
	}

	public LiveData<Boolean> getPasswordRequired() {
		return this.passwordRequired;
	}

	public LiveData<Boolean> getIsLoading() {
		return this.isLoading;
	}

	public MutableLiveData<Boolean> getShowError() {
		return this.showConnectionError;
	}

	public MutableLiveData<String> getSectionSelected() {
		return this.sectionSelected;
	}

	public MutableLiveData<Boolean> getTimeUp() {
		return this.timeUp;
	}

	/**
	 * Holds the arguments of one request. Each constructor sets the fields it does not take to -1,
	 * null or 0. password is non-final and is set only by the six-argument constructor, so it
	 * stays null otherwise.
	 */
	class RequestParams {
		final long courseId;
		final long lessonId;
		final long userId;
		final String action;
		final Map answers;
		final long timeLimit;
		final long targetSectionId;
		final long sectionId;
		final int pageIndex;
		String password;

		/**
		 * Used by requestResumeSection and requestSectionDetail, with the id stored as
		 * targetSectionId.
		 */
		RequestParams(long courseId, long lessonId, long userId, long targetSectionId) {
			this.courseId = courseId;
			this.lessonId = lessonId;
			this.userId = userId;
			this.action = null;
			this.answers = null;
			this.timeLimit = -1L;
			this.targetSectionId = targetSectionId;
			this.sectionId = -1L;
			this.pageIndex = 0;
		}

		/**
		 * Used by requestStart. The status string becomes action and is null there.
		 */
		RequestParams(long courseId, long lessonId, long userId, long sectionId, String status) {
			this.courseId = courseId;
			this.lessonId = lessonId;
			this.userId = userId;
			this.sectionId = sectionId;
			this.action = status;
			this.answers = null;
			this.timeLimit = -1L;
			this.targetSectionId = -1L;
			this.pageIndex = 0;
		}

		/**
		 * Used by requestAttempt and requestGoToSection. status becomes action and sessionToken
		 * becomes password.
		 */
		RequestParams(long courseId, long lessonId, long userId, long sectionId, String status, String sessionToken) {
			this.courseId = courseId;
			this.lessonId = lessonId;
			this.userId = userId;
			this.sectionId = sectionId;
			this.action = status;
			this.password = sessionToken;
			this.answers = null;
			this.timeLimit = -1L;
			this.targetSectionId = -1L;
			this.pageIndex = 0;
		}

		/**
		 * Used by requestAttemptSubmit. It carries the answers map, the time limit and the page
		 * index that submitStatus returns.
		 */
		RequestParams(long courseId, long lessonId, long userId, long sectionId, String status, Map answers, long timeLimit, int pageIndex) {
			this.courseId = courseId;
			this.lessonId = lessonId;
			this.userId = userId;
			this.sectionId = sectionId;
			this.action = status;
			this.answers = answers;
			this.timeLimit = timeLimit;
			this.targetSectionId = -1L;
			this.pageIndex = pageIndex;
		}
	}
}

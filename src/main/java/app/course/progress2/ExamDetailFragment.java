/*
 * Shows one exam's detail screen and lets the learner start, resume, retake or restart it, or
 * review the best attempt's results. On creation the fragment reads a CourseState (from arguments
 * or saved state), binds its views, and renderExamState turns that state's flags and numbers into
 * visible panels, labels and button modes. The start and resume buttons share one click listener
 * that runs StartExamTask; its reply comes back through onStartResult, which parses sections and
 * questions into the exam and opens the exam activity. The view-results button runs
 * FetchAttemptTask through resultsCallback, which opens the question results screen. A reviewer
 * picked from the action sheet returns through onActionSelected, which re-renders the whole
 * screen.
 */
package app.course.progress2;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.resources2.Colors;
import app.resources2.Drawables;
import app.resources2.Ids;
import app.resources2.Layouts;
import core.schoox.exams.ExamParser;
import core.schoox.exams.Activity_ExamView;
import core.schoox.exams.Activity_QuestionResults;
import core.schoox.exams.Activity_VideoExamView;
import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Analytics;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.OptionItem;
import core.schoox.utils.SchooxActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ExamStartListener for StartExamTask and as the ActionCallback for the reviewer
 * picker it shows from renderExamState.
 */
public class ExamDetailFragment extends BaseFragment implements ExamStartListener, ActionSheetFragment.ActionCallback  {

    /**
     * hideInstructions and isVideoExam come from arguments or saved state; reviewerSelected is set
     * only when an exam prerequisite link is already marked visible, and it decides how the
     * reviewer name is shown.
     */
    private boolean hideInstructions = false, reviewerSelected = false, isVideoExam = false;

    /**
     * The exam being shown; it is saved and restored across recreation and is also the object that
     * gets filled with sections and questions and passed to the exam activity.
     */
    private CourseState exam;
    /**
     * mode is set by renderExamState to one of start, retake, resume or restart and is sent both
     * to StartExamTask and to the exam activity; reviewerId is sent to StartExamTask and gates
     * whether the start buttons are enabled.
     */
    private String mode, reviewerName, reviewerId;

    /**
     * Exam sections, taken from the exam's attachments, refilled by onStartResult and also handed
     * to the results screen.
     */
    private ArrayList sections;

    // Views
    private View rootView;
    /**
     * passwordLayout is not looked up in bindViews but in renderExamState, so it stays null until
     * the first render.
     */
    private RelativeLayout summaryLayout, passwordLayout;
    private LinearLayout reviewerLayout, instructionsLayout, bestAttemptLayout, previousAttemptsLayout;
    private TextView hintText, passwordHint, waitText, instructionsTitle, instructionsText, reviewerPrompt, reviewerText, reviewerLabel, attemptsHeader, totalAttemptsLabel, attemptsCount, lastAttemptLabel, lastAttemptValue, bestAttemptHeader, bestResultLabel, highScoreLabel, highScoreValue, bestPercentText, bestResultText, descriptionText, examSettingsHeader, timeLimitLabel, timeLimitValue, skipQuestionsLabel, skipQuestionsValue, realTimeScoreLabel, realTimeScoreValue, attemptsAllowedLabel, attemptsAllowedValue, waitingTimeLabel, waitingTimeValue, finalScoreLabel, finalScoreValue;
    private Button startButton, resumeButton, resultsButton;
    private ImageView lastAttemptIcon, bestResultIcon;
    private EditText passwordInput;

    /**
     * One listener serves both buttons; the tag each button gets in renderExamState ("start" or
     * "resume") tells which flow was tapped.
     */
    private View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isResuming = v.getTag().equals("resume");

            // Disables only the tapped button so a second tap cannot start another task while one
            // is running; onStartResult turns it back on at the end of every path.
            setStartButtonsEnabled(false, isResuming);

            // Tracking and the exam_enrolled analytics event are sent only for a fresh start, not
            // when resuming an attempt already under way.
            if (!isResuming) {
                AppUtils.trackEvent(Application_Schoox.getInstance(), "course card", "exam", "start");

                Bundle params = new Bundle();
                params.putString("asset_name", exam.getCode());
                params.putLong("asset_id", exam.getProgressPercent());
                Analytics.logEvent("exam_enrolled", params);
            }

            // The password text is read whether or not the password layout is visible; null is
            // sent only when the field itself or its text is missing.
            String password = passwordInput != null && passwordInput.getText() != null ? passwordInput.getText().toString(): null;

            // The fragment is handed in as the task's ExamStartListener, so the server reply is
            // handled by onStartResult; isExpanded is the same flag that makes renderExamState
            // show the password layout.
            new StartExamTask(exam.getProgressPercent(), mode, ExamDetailFragment.this, isResuming, exam.isExpanded(), password, reviewerId).execute();
        }
    };

    /**
     * Handles the reply of FetchAttemptTask started from fetchExamResults; each outcome re-enables
     * the results button that the click handler disabled.
     */
    private AttemptTaskListener resultsCallback = new AttemptTaskListener() {
        @Override
        public void onFailure(AsyncTask task, Object content) {
            resultsButton.setEnabled(true);
        }

        @Override
        public void onSuccess(AsyncTask task, Object content) {
            resultsButton.setEnabled(true);
            openResults(task, (String) content);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            resultsButton.setEnabled(true);
        }

        // Parses the attempt JSON and opens the results activity; a reply holding a "message" key
        // is treated as unavailable and only shows a dialog instead.
        public void openResults(AsyncTask task, String content) {
            try {
                JSONObject jAttempt = new JSONObject(content);
                if (jAttempt.has("message")) {
                    showUnavailableDialog();
                    return;
                }
                // The parsed questions travel to Activity_QuestionResults under the "exam" key,
                // together with the current sections list and the byAdmin flag, which defaults to
                // false when absent.
                ArrayList checked = ExamParser.parseQuestions(jAttempt.getJSONArray("questions"));
                boolean byAdmin = jAttempt.optBoolean("byAdmin", false);
                Intent intent = new Intent(getActivity(), Activity_QuestionResults.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("exam", checked);
                bundle.putSerializable("sections", sections);
                bundle.putString("title", AppUtils.translate("Results"));
                bundle.putBoolean("byAdmin", byAdmin);
                intent.putExtras(bundle);
                startActivity(intent);
            } catch (JSONException ex) {
                AppUtils.logException(ex);
            }
        }
    };

    /**
     * Shared helper for the Yes/No rows of the exam settings panel, using the translated words.
     */
    private void setYesNoText(TextView textView, boolean isOn) {
        if (isOn) {
            textView.setText(AppUtils.translate("Yes"));
        } else {
            textView.setText(AppUtils.translate("No"));
        }
    }

    // Reset the questions before a new attempt
    private void resetQuestions() {
        for (ExamAttemptBase step: (ArrayList<ExamAttemptBase>) exam.getSteps()) {
            step.setSection(null);
        }
    }

    /**
     * Touches only the button that matches the flow, so the other button keeps whatever enabled
     * state renderExamState gave it.
     */
    private void setStartButtonsEnabled(boolean enabled, boolean isResuming) {
        if (isResuming) {
            resumeButton.setEnabled(enabled);
            resumeButton.setClickable(enabled);
        } else {
            startButton.setEnabled(enabled);
            startButton.setClickable(enabled);
        }
    }

    /**
     * Reached only from the results button, which renderExamState wires up only when the first
     * attempt's getYear() is above zero, so that value is always positive here.
     */
    private void fetchExamResults() {
        new FetchAttemptTask(resultsCallback, exam.getProgressPercent(), Application_Schoox.getInstance().getUserId(), exam.getFirstAttempt().getYear()).execute();
    }

    /**
     * Turns a colon-separated time such as "02:30" into "2h 30m ": the hours part "02" is not all
     * zeros, its leading '0' is dropped and '2' is kept, then the minutes are appended as they
     * stand.
     */
    private String formatDuration(String duration) {
        String displayDuration = "";
        String durations[] = duration.split(":");

        // Removing every '0' leaves an empty string only when the hours are all zeros, so "00:45"
        // becomes "0h 45m ", while "12:05" keeps both digits and becomes "12h 05m ".
        if (!durations[0].replace("0", "").equals("")) {

            // Only the first two characters of the hours part are used, so a one-character hours
            // part would fail here.
            char[] splitHours = durations[0].toCharArray();
            displayDuration = (displayDuration + (!String.valueOf(splitHours[0]).equals("0") ? String.valueOf(splitHours[0]) : "")) + String.valueOf(splitHours[1]) + "h ";

        }else {
            displayDuration+= "0h ";
        }

        return displayDuration + durations[1] + "m ";
    }

    /**
     * Used when the "hide" flag is set; it runs after renderExamState so it overrides the
     * visibility that render chose and so passwordLayout has already been looked up.
     */
    private void hideInstructionsPanel() {
        summaryLayout.setVisibility(View.GONE);
        AppUtils.setFormattedText(descriptionText, exam.getType());
        instructionsTitle.setText(AppUtils.translate("Instructions"));
        AppUtils.setFormattedText(instructionsText, exam.getImageUrl());
        passwordLayout.setVisibility(View.GONE);
        reviewerLayout.setVisibility(View.GONE);
    }

    /**
     * Must run before renderExamState, which dereferences these fields without null checks.
     */
    private void bindViews() {
        summaryLayout = rootView.findViewById(Ids.rl_center_exam);
        reviewerLayout = rootView.findViewById(Ids.ll_reviewer);
        instructionsLayout = rootView.findViewById(Ids.ll_instructions);
        bestAttemptLayout = rootView.findViewById(Ids.ll_best_attempt);
        previousAttemptsLayout = rootView.findViewById(Ids.ll_previous_attempts);

        startButton = rootView.findViewById(Ids.btn_start);
        resumeButton = rootView.findViewById(Ids.btn_resume);
        resultsButton = rootView.findViewById(Ids.btn_results);

        passwordInput = rootView.findViewById(Ids.ed_code);
        lastAttemptIcon = rootView.findViewById(Ids.iv_attempt);
        bestResultIcon = rootView.findViewById(Ids.iv_best_result);

        descriptionText = rootView.findViewById(Ids.tv_description);

        instructionsTitle = rootView.findViewById(Ids.tv_instructions_title);
        instructionsText = rootView.findViewById(Ids.tv_instructions);
        reviewerPrompt = rootView.findViewById(Ids.tv_reviewer);
        reviewerText = rootView.findViewById(Ids.tv_reviewer_name);
        reviewerLabel = rootView.findViewById(Ids.tv_reviewer_label);

        passwordHint = rootView.findViewById(Ids.tv_code);
        waitText = rootView.findViewById(Ids.tv_wait);

        attemptsHeader = rootView.findViewById(Ids.tv_attempts_header);
        totalAttemptsLabel = rootView.findViewById(Ids.tv_attempts_label);
        attemptsCount = rootView.findViewById(Ids.tv_attempts);
        lastAttemptLabel = rootView.findViewById(Ids.tv_attempt_date);
        lastAttemptValue = rootView.findViewById(Ids.tv_last_attempt);

        bestAttemptHeader = rootView.findViewById(Ids.tv_best_header);
        highScoreValue = rootView.findViewById(Ids.tv_high_score_value);
        highScoreLabel = rootView.findViewById(Ids.tv_high_score_label);
        bestResultLabel = rootView.findViewById(Ids.tv_best_result_label);
        bestPercentText = rootView.findViewById(Ids.tv_percent);
        bestResultText = rootView.findViewById(Ids.tv_best_result);

        descriptionText = rootView.findViewById(Ids.tv_description);

        examSettingsHeader = rootView.findViewById(Ids.tv_exam_settings);
        timeLimitLabel = rootView.findViewById(Ids.tv_time_limit_label);
        timeLimitValue = rootView.findViewById(Ids.tv_time_limit_value);
        skipQuestionsLabel = rootView.findViewById(Ids.tv_skip_questions_label);
        skipQuestionsValue = rootView.findViewById(Ids.tv_skip_questions_value);
        realTimeScoreLabel = rootView.findViewById(Ids.tv_realtime_score_label);
        realTimeScoreValue = rootView.findViewById(Ids.tv_realtime_score_value);
        attemptsAllowedLabel = rootView.findViewById(Ids.tv_attempts_allowed_label);
        attemptsAllowedValue = rootView.findViewById(Ids.tv_attempts_allowed_value);
        waitingTimeLabel = rootView.findViewById(Ids.tv_waiting_time_label);
        waitingTimeValue = rootView.findViewById(Ids.tv_waiting_time_value);
        finalScoreLabel = rootView.findViewById(Ids.tv_final_score_label);
        finalScoreValue = rootView.findViewById(Ids.tv_final_score_value);

        hintText = rootView.findViewById(Ids.tv_message);
    }

    /**
     * Recomputes the whole screen from the exam object; it is called on creation and again after
     * each reviewer pick, so every branch sets both visibility and text rather than relying on
     * earlier values.
     */
    private void renderExamState() {
        // Delete the locally stored exam file
        File file = new File(getActivity().getFilesDir(), "exam" + exam.getProgressPercent() + ".dat");
        if (file.exists()) {
            file.delete();
        }

        // A non-null prerequisites list means a reviewer must be chosen before starting; the list
        // entries become the picker options and, if one is marked visible, the preset reviewer.
        if (exam.getPrerequisites() != null) {
            reviewerLayout.setVisibility(View.VISIBLE);
            reviewerLabel.setText(AppUtils.translate("Person to review:"));
            reviewerPrompt.setVisibility(View.VISIBLE);

            // A summary shorter than two characters counts as absent, so the generic "Select an
            // option" prompt is shown instead.
            if (exam.getSummary() != null && exam.getSummary().length() > 1) {
                reviewerPrompt.setText(exam.getSummary());
            } else {
                reviewerPrompt.setText(AppUtils.translate("Select an option"));
            }

            // Each option carries the link's label, its URL and the link itself as the tag, which
            // onActionSelected reads back.
            reviewerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<OptionItem> options = new ArrayList<>();

                    for (ResourceLink link: (ArrayList<ResourceLink>) exam.getPrerequisites()) {
                        options.add(new OptionItem(link.getLabel(), link.getUrl(), link));
                    }

                    ActionSheetFragment.newInstance(options).show(getChildFragmentManager(), "dropdown");
                }
            });

            // If several links are marked visible, the last one wins; any visible link also
            // removes the click listener so the preset reviewer cannot be changed.
            for (ResourceLink link: (ArrayList<ResourceLink>) exam.getPrerequisites()) {
                if (link.isVisible()) {
                    reviewerName = link.getLabel();
                    reviewerId = link.getUrl();
                    reviewerSelected = true;

                    reviewerLayout.setOnClickListener(null);
                }
            }

            // A preset reviewer appears as plain text in reviewerText, while a name picked through
            // onActionSelected (reviewerSelected stays false) is written into the prompt in the
            // selected colour.
            if (reviewerName != null && !reviewerName.isEmpty()) {
                if (reviewerSelected) {
                    reviewerPrompt.setVisibility(View.GONE);
                    reviewerText.setVisibility(View.VISIBLE);
                    reviewerText.setText(reviewerName);
                } else {
                    reviewerPrompt.setVisibility(View.VISIBLE);
                    reviewerText.setVisibility(View.GONE);
                    reviewerPrompt.setText(reviewerName);
                    reviewerPrompt.setTextColor(rootView.getResources().getColor(Colors.text_selected));
                }
            }

            // Without a reviewer id both start buttons are disabled and deactivated, so an exam
            // needing a reviewer cannot be started until one is picked.
            if (reviewerId == null || reviewerId.isEmpty()) {
                startButton.setEnabled(false);
                resumeButton.setEnabled(false);
                startButton.setActivated(false);
                resumeButton.setActivated(false);
            } else {
                startButton.setEnabled(true);
                resumeButton.setEnabled(true);
                startButton.setActivated(true);
                resumeButton.setActivated(true);
            }
        } else {
            reviewerLayout.setVisibility(View.GONE);
        }

        // Looked up here instead of in bindViews, which is why hideInstructionsPanel can only run
        // after this method.
        passwordLayout = rootView.findViewById(Ids.rl_code);

        if (exam.isExpanded()) {
            passwordLayout.setVisibility(View.VISIBLE);
            passwordHint.setText(AppUtils.translate("Password is required to start"));
            passwordInput.setHint(AppUtils.translate("type password"));
        } else {
            passwordLayout.setVisibility(View.GONE);
        }

        waitText.setTypeface(AppUtils.defaultTypeface);
        waitText.setVisibility(View.GONE);

        // The branches are checked in order, so isGraded takes priority over isLocked, and
        // isLocked over isPassed; the chosen branch sets mode, which later goes to StartExamTask.
        if (exam.isGraded()) {
            resumeButton.setVisibility(View.GONE);

            hintText.setText(AppUtils.translate("Start the exam when you're ready"));
            hintText.setVisibility(View.VISIBLE);

            startButton.setText(AppUtils.translate("Start"));
            startButton.setVisibility(View.VISIBLE);
            mode = "start";
        } else if (exam.isLocked()) {
            resumeButton.setVisibility(View.GONE);

            hintText.setText(AppUtils.translate("Retake the exam to improve your score"));
            hintText.setVisibility(View.VISIBLE);

            startButton.setText(AppUtils.translate("Retake"));
            startButton.setVisibility(View.VISIBLE);
            mode = "retake";
        } else if (exam.isPassed()) {
            resumeButton.setVisibility(View.VISIBLE);
            resumeButton.setText(AppUtils.translate("Resume"));
            startButton.setVisibility(View.GONE);
            mode = "resume";

            if (exam.isExpired()) {
                hintText.setVisibility(View.GONE);
                startButton.setText(AppUtils.translate("Restart"));
                startButton.setVisibility(View.VISIBLE);
                mode = "restart";
            } else {
                hintText.setText(AppUtils.translate("Resume the ongoing exam"));
                hintText.setVisibility(View.VISIBLE);
                // With the start button hidden, the resume button's end margin is cleared,
                // presumably so it lines up alone; the cast assumes the button sits in a
                // LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) resumeButton.getLayoutParams();

                params.setMarginEnd(0);
                resumeButton.setLayoutParams(params);
                startButton.setVisibility(View.GONE);
            }
        } else {
            hintText.setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);
            resumeButton.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);

            // A zero getTotal() shows the retake message; otherwise a positive getPosition() is
            // formatted as the remaining waiting time.
            if (exam.getTotal() == 0) {
                waitText.setVisibility(View.VISIBLE);
                waitText.setText(getRetakeMessage(exam.getDuration()));
            } else if (exam.getPosition() > 0) {
                waitText.setVisibility(View.VISIBLE);
                waitText.setText(String.format(AppUtils.translate("You must wait before retaking this exam. The exam will become available in %s"), DateTimeUtils.formatDuration(exam.getPosition())));
            }

            // When getScore() equals getDuration() the retake message replaces any countdown set
            // above; for example with 3 and 3 it reads "Max attempts reached", and with both at 0
            // it reads "You cannot retake this exam".
            if (exam.getScore() == exam.getDuration()) {
                waitText.setVisibility(View.VISIBLE);
                waitText.setText(getRetakeMessage(exam.getDuration()));
            }
        }

        // These tags are what startClickListener compares with "resume", so they must match that
        // string exactly.
        startButton.setTag("start");
        startButton.setOnClickListener(startClickListener);

        resumeButton.setTag("resume");
        resumeButton.setOnClickListener(startClickListener);

        // Previous attempts
        if (exam.getScore() != 0) {
            previousAttemptsLayout.setVisibility(View.VISIBLE);
            attemptsHeader.setText(AppUtils.translate("Previous Attempts"));

            if (exam.getScore() == 1) {
                totalAttemptsLabel.setVisibility(View.GONE);
                attemptsCount.setText(AppUtils.translate("1 Attempt"));
            } else {
                totalAttemptsLabel.setVisibility(View.VISIBLE);
                totalAttemptsLabel.setText(AppUtils.translate("Total Attempts:"));
                attemptsCount.setText(String.valueOf(exam.getScore()));
            }

            lastAttemptLabel.setText(String.format("%s:", AppUtils.translate("Last attempt")));

            // A missing last attempt or time zone hides both last-attempt views; otherwise the
            // label is shown and the value is filled in below.
            if (exam.getLastAttempt() == null || exam.getLastAttempt().getTimeZone() == null) {
                lastAttemptLabel.setVisibility(View.GONE);
                lastAttemptValue.setVisibility(View.GONE);
            } else {
                lastAttemptLabel.setVisibility(View.VISIBLE);

                // A pending attempt shows its own status word in bold pending colour with the
                // pending icon instead of a time.
                if (exam.getLastAttempt().getTimeZone().equalsIgnoreCase("pending")) {
                    lastAttemptValue.setText(exam.getLastAttempt().getTimeZone());
                    lastAttemptValue.setTextColor(rootView.getResources().getColor(Colors.pending));
                    lastAttemptValue.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);
                    lastAttemptIcon.setImageResource(Drawables.ic_pending);
                } else {
                    // getOffset() holds seconds, so it is multiplied by 1000 with a long literal
                    // to get milliseconds before formatting.
                    String text = DateTimeUtils.formatTimeOfDayMillis(exam.getLastAttempt().getOffset() * 1000L);
                    lastAttemptValue.setText(text);
                }
            }
        } else {
            previousAttemptsLayout.setVisibility(View.GONE);
        }

        // Best attempt
        if (exam.getFirstAttempt() == null || exam.getFirstAttempt().getTimeZone().equalsIgnoreCase("pending")) {
            bestAttemptLayout.setVisibility(View.GONE);
        } else {
            bestAttemptLayout.setVisibility(View.VISIBLE);
            bestAttemptHeader.setText(AppUtils.translate("Best Attempt"));
            highScoreLabel.setText(AppUtils.translate("High Score:"));
            // The high score reads as getHour() over getMonth(), for example "8/10".
            highScoreValue.setText(exam.getFirstAttempt().getHour() + "/" + exam.getFirstAttempt().getMonth());
            bestResultLabel.setText(AppUtils.translate("Best Result:"));

            // Both sides carry a factor of 100 that cancels, so with 8 and 10 this is 800 / 1000 *
            // 100 = 80, and floor keeps whole percentages only.
            int percent = (int) Math.floor(exam.getFirstAttempt().getHour() * 100.0 / (exam.getFirstAttempt().getMonth() * 100.0) * 100.0);
            String text = percent + "% - ", result;

            // Only a time-zone value of "pass" (any case) counts as passed; every other value gets
            // the fail colours and icon.
            if (exam.getFirstAttempt().getTimeZone().equalsIgnoreCase("pass")) {
                bestPercentText.setTextColor(getResources().getColor(Colors.pass));
                bestResultText.setTextColor(getResources().getColor(Colors.pass));

                // The attempt's own label is preferred; an empty or null label falls back to the
                // translated "Pass", and the same rule gives "Failed" below.
                result = AppUtils.emptyToNull(exam.getFirstAttempt().getLabel()) == null? AppUtils.translate("Pass") :  exam.getFirstAttempt().getLabel();
                bestResultIcon.setImageResource(Drawables.ic_pass);
            } else {
                bestPercentText.setTextColor(getResources().getColor(Colors.fail));
                bestResultText.setTextColor(getResources().getColor(Colors.fail));

                result = AppUtils.emptyToNull(exam.getFirstAttempt().getLabel()) == null ? AppUtils.translate("Failed") :  exam.getFirstAttempt().getLabel();
                bestResultIcon.setImageResource(Drawables.ic_fail);
            }

            bestPercentText.setText(text);
            bestResultText.setText(result);
            bestResultText.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);

            // Show results button
            if (exam.getFirstAttempt().getYear() > 0) {
                resultsButton.setText(AppUtils.translate("View Results"));
                resultsButton.setVisibility(View.VISIBLE);
                resultsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled until resultsCallback reports back, so repeated taps do not
                        // start several fetches.
                        resultsButton.setEnabled(false);
                        fetchExamResults();
                    }
                });
            } else {
                resultsButton.setVisibility(View.GONE);
            }
        }

        // Description
        if (AppUtils.emptyToNull(exam.getType()) == null) {
            descriptionText.setVisibility(View.GONE);
        } else {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setTypeface(AppUtils.defaultTypeface);
            AppUtils.setFormattedText(descriptionText, exam.getType());
        }

        // Exam settings
        examSettingsHeader.setText(AppUtils.translate("Exam Settings"));
        timeLimitLabel.setText(AppUtils.translate("Time Limit:"));
        skipQuestionsLabel.setText(AppUtils.translate("Skip Questions:"));
        realTimeScoreLabel.setText(AppUtils.translate("Real-Time Score:"));
        attemptsAllowedLabel.setText(AppUtils.translate("Attempts Allowed:"));
        waitingTimeLabel.setText(AppUtils.translate("Waiting Time:"));
        finalScoreLabel.setText(AppUtils.translate("Final Score:"));


        // With a time limit active, getSubtitle() is formatted by formatDuration, so it is
        // expected in the "hh:mm" shape that method splits.
        if (exam.isActive()) {
            timeLimitValue.setText(formatDuration(exam.getSubtitle()));
        } else {
            timeLimitValue.setText(AppUtils.translate("No"));
        }

        // Attempts allowed: a positive getDuration() shows that number when attempts are required,
        // and "1" when they are not; a zero duration without the requirement also shows "1"; zero
        // with the requirement, or any negative value, shows "Unlimited".
        if ((exam.getDuration() == 0 && !exam.isRequired()) || exam.getDuration() > 0) {
            attemptsAllowedValue.setText(!exam.isRequired() ? "1" : String.valueOf(exam.getDuration()));
        } else {
            attemptsAllowedValue.setText(AppUtils.translate("Unlimited"));
        }

        setYesNoText(skipQuestionsValue, exam.isVisited());
        setYesNoText(realTimeScoreValue, exam.isEnrolled());
        // Waiting time reads Yes whenever getTotal() is positive, the same value that chooses the
        // retake message in the wait branch above.
        setYesNoText(waitingTimeValue, exam.getTotal() > 0);
        setYesNoText(finalScoreValue, exam.isSkippable());

        // Instructions
        if (AppUtils.emptyToNull(exam.getImageUrl()) == null) {
            instructionsLayout.setVisibility(View.GONE);
        } else {
            instructionsLayout.setVisibility(View.VISIBLE);
            instructionsTitle.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);
            instructionsTitle.setText(AppUtils.translate("Instructions"));
            AppUtils.setFormattedText(instructionsText, exam.getImageUrl());
        }

        // Runs last so it overrides the best-attempt visibility chosen above; when isSkippable()
        // is false the panel is hidden and the Final Score row above reads No.
        if (!exam.isSkippable()) {
            bestAttemptLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A positive allowed-attempts count means the limit was used up; zero or less means the exam
     * does not allow retakes at all.
     */
    private String getRetakeMessage(int duration) {
        if (duration > 0) {
            return AppUtils.translate("Max attempts reached");
        } else {
            return AppUtils.translate("You cannot retake this exam");
        }
    }

    /**
     * Shown when the results reply carries a "message"; it uses the activity's fragment manager,
     * so it needs the fragment to still be attached.
     */
    private void showUnavailableDialog() {
        new AlertDialogFragment.Builder().setRequestId("SchooxAlertDialogFragment")
                .setMessage(AppUtils.translate("Details are not available"))
                .setOkText(AppUtils.translate("OK"))
                .build()
                .show(getActivity().getSupportFragmentManager(), "SchooxAlertDialogFragment");
    }

    /**
     * Handles the StartExamTask reply: a null result or malformed JSON shows a generic error, a
     * password error shows a dialog, and a usable attempt fills the exam and opens the exam
     * screen.
     */
    @Override
    public void onStartResult(String result, boolean resume) {
        final String WRONG_PASS = "wrong_password";

        if (result != null) {
            try {
                JSONObject jSectionsPage = new JSONObject(result);
                // Any error text containing "password" in any case is treated as a wrong password;
                // the field is cleared so the user can type it again.
                if (jSectionsPage.has("error") && jSectionsPage.optString("error").toLowerCase().contains("password")) {
                    final AlertDialogFragment alertDialog = new AlertDialogFragment.Builder().setRequestId(WRONG_PASS)
                            .setMessage(AppUtils.translate("Wrong PIN"))
                            .setOkText("OK")
                            .build();

                    alertDialog.setCancelable(true);

                    if (getActivity() != null) {
                        ((SchooxActivity) getActivity()).showDialogFragment(alertDialog);
                    }
                    passwordInput.setText("");
                } else {
                    int id = jSectionsPage.optInt("attempt_id");
                    boolean skip = jSectionsPage.optBoolean("skip_to_end");
                    exam.setEditable(skip);

                    // The existing list is emptied and refilled in place, so sections must be
                    // non-null here; when the reply has no sections, a new list with one default
                    // section of id 0 is used instead.
                    sections.clear();

                    if (jSectionsPage.has("sections")) {
                        JSONArray arrSections = jSectionsPage.optJSONArray("sections");

                        for (int i = 0; i < arrSections.length(); i++) {
                            JSONObject jSec = arrSections.getJSONObject(i);

                            ExamSection sec = new ExamSection();
                            sec.setId(jSec.optInt("id"));
                            sec.setTitle(jSec.optString("title"));

                            sections.add(sec);
                        }
                    } else {
                        sections = new ArrayList();
                        ExamSection sec = new ExamSection();
                        sec.setId(0);
                        sec.setTitle(AppUtils.translate("Default section"));
                        sections.add(sec);
                    }

                    // The sections are stored on the exam, so they travel with it to the exam
                    // activity and are restored from it on the next creation.
                    exam.setAttachments(sections);

                    // Video exam
                    if (jSectionsPage.has("videoData")) {
                        JSONObject jData = jSectionsPage.optJSONObject("videoData");
                        if (jData != null) {
                            exam.setNotes(jData.optString("url", ""));
                            exam.setLanguage(jData.optString("thumbnail", ""));
                        }
                    }

                    // The exam opens only for a positive attempt id with at least one question; a
                    // missing "questions" array throws JSONException and ends in the generic
                    // error.
                    if (id > 0 && jSectionsPage.getJSONArray("questions").length() > 0) {
                        exam.setLastAttempt(new AttemptTime());
                        // getMonth() on an attempt holds the full score, which is why the best
                        // attempt panel shows getHour() over getMonth().
                        exam.getLastAttempt().setMonth(jSectionsPage.getInt("full_score"));
                        Calendar cal = Calendar.getInstance();
                        // date_start is in seconds and is turned into milliseconds before being
                        // set on the calendar.
                        cal.setTimeInMillis(jSectionsPage.optLong("date_start") * 1000L);
                        exam.getLastAttempt().setStartTime((GregorianCalendar) cal);
                        exam.setSteps(ExamParser.parseQuestions(jSectionsPage.getJSONArray("questions")));
                        exam.getLastAttempt().setEpochMillis(jSectionsPage.optLong("remainingMillis"));

                        // Questions are reset only for a new attempt, after they have been parsed
                        // into the exam, so a resumed attempt keeps its section assignments.
                        if (!resume) {
                            resetQuestions();
                        }

                        // The attempt id is stored in getYear(), the same field the best attempt's
                        // results button checks and sends.
                        exam.getLastAttempt().setYear(id);
                        exam.getLastAttempt().setDay(jSectionsPage.getInt("pass_percentage"));
                        exam.getLastAttempt().setWeek(jSectionsPage.optInt("previousScore", 0));
                        exam.getLastAttempt().setDayOfYear(jSectionsPage.optInt("previousQuestionsNum", 0));

                        Intent i;
                        if (isVideoExam) {
                            i = new Intent(Application_Schoox.getInstance(), Activity_VideoExamView.class);
                        } else {
                            i = new Intent(Application_Schoox.getInstance(), Activity_ExamView.class);
                        }

                        // The activity is started from the application context rather than an
                        // activity, and Android requires the new-task flag for that.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle b = new Bundle();
                        b.putBoolean("is_video_exam", isVideoExam);
                        b.putSerializable("exam", exam);

                        if (getActivity() != null) {
                            // The academy name is taken from the hosting activity's action bar
                            // title; an empty string is used once the fragment is detached.
                            b.putString("academy", ((AppCompatActivity) getActivity()).getSupportActionBar().getTitle().toString());
                        } else {
                            b.putString("academy", "");
                        }

                        b.putString("mode", mode);

                        i.putExtras(b);
                        Application_Schoox.getInstance().startActivity(i);
                        // The detail screen closes once the exam screen is launched, unless the
                        // user has left it already.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        AppUtils.showMessage(getActivity(), AppUtils.translate("Exam is unavailable. Please try again later"));
                    }
                }
            } catch (JSONException ex) {
                AppUtils.logException(ex);
                AppUtils.showGenericError(getActivity());
            }
        } else {
            AppUtils.showGenericError(getActivity());
        }

        // Runs on every path, including errors and the wrong-password case, so the tapped button
        // is usable again.
        setStartButtonsEnabled(true, resume);
    }

    /**
     * Callback from the reviewer action sheet; the tag is the ResourceLink attached to the chosen
     * option in renderExamState.
     */
    @Override
    public void onActionSelected(String label, String id, Serializable tag) {
        reviewerName = ((ResourceLink)tag).getLabel();
        // The reviewer id is taken from the first callback argument, and reviewerSelected stays
        // false, so the render below shows the name in the prompt and enables the start buttons.
        reviewerId = label;

        // A full re-render is used so the reviewer text and the enabled state of both buttons are
        // recomputed from the new reviewer id.
        renderExamState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(Layouts.fragment_exam_detail, container, false);

        // Saved state wins over arguments, so the exam, sections and flags modified during this
        // screen survive recreation; keys match onSaveInstanceState.
        if (savedInstanceState != null) {
            exam = (CourseState) savedInstanceState.getSerializable("exam");
            isVideoExam = savedInstanceState.getBoolean("is_video_exam", false);
            sections = (ArrayList) savedInstanceState.getSerializable("sections");
            hideInstructions = savedInstanceState.getBoolean("hide");
        } else {
            // Received data
            exam = (CourseState) getArguments().getSerializable("exam");
            isVideoExam = getArguments().getBoolean("is_video_exam", false);
            // On first creation the sections come from the exam's attachments, the same list
            // onStartResult later stores back on the exam.
            sections = exam.getAttachments();
            // A failure reading the hide flag is only logged and leaves the instructions visible.
            try {
                hideInstructions = getArguments().getBoolean("hide");
            } catch (Exception ex) {
                AppUtils.logException(ex);
            }
        }

        // Views must be bound before rendering, and hideInstructionsPanel must follow the render
        // so its hiding is not undone.
        bindViews();

        renderExamState();

        if (hideInstructions) {
            hideInstructionsPanel();
        }

        AppUtils.hideKeyboard(getActivity());

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The four values saved here are the ones onCreateView reads back when savedInstanceState
        // is present.
        super.onSaveInstanceState(outState);

        outState.putSerializable("exam", exam);
        outState.putSerializable("sections", sections);
        outState.putBoolean("hide", hideInstructions);
        outState.putBoolean("is_video_exam", isVideoExam);
    }
}

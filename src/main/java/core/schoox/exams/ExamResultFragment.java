/*
 * Shows an exam's result after the last attempt and records that attempt for offline sync.
 * onCreateView has the host activity compute the score and stops its timer. It then fills the
 * percentage, passing-score and points views, decides pass or fail against a rounded-up threshold
 * and stores that outcome on the last attempt. On a fresh creation it calls saveResult(), which
 * turns the attempt into a LectureProgress record, writes it through OfflineContentManager and
 * starts a sync. The host activity is held in a static field that onCreateView sets and
 * onDestroyView clears.
 */
package core.schoox.exams;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.local.LectureProgress;
import app.data.local.OfflineContentManager;
import app.data.local.OfflineSyncManager;

import core.schoox.db.offline.Database_Offline;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.AppUtils;

import app.course.progress2.CourseState;
import app.course.progress2.ExamAttemptBase;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ExamResultFragment extends BaseFragment
{

    private Button viewResultsButton;
    /**
     * Static, so every instance of this fragment shares it; onCreateView sets it, and
     * onDestroyView clears it only while it still holds that fragment's own activity.
     */
    private static Activity_ExamView examActivity;

	/**
	 * Restored from saved state in onCreateView and written back in onSaveInstanceState.
	 */
	private boolean haveResult=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		setRetainInstance(true);

		examActivity = (Activity_ExamView) getActivity();

        // computeScore() runs before any score value of the last attempt is read below.
        examActivity.computeScore();
		View rootView = inflater.inflate(LayoutIds2.examResult, container, false);

        examActivity.showResults = true;

        examActivity.timerChronometer.stop();

		examActivity.nextButton.setVisibility(View.INVISIBLE);
		((ImageView) examActivity.findViewById(ViewIds.examHeaderIcon)).setVisibility(View.INVISIBLE);

        TextView passingScoreHeader = rootView.findViewById(ViewIds.passingScoreHeader);
        TextView yourScoreHeader = rootView.findViewById(ViewIds.yourScoreHeader);
        passingScoreHeader.setTypeface(AppUtils.defaultTypeface);
        passingScoreHeader.setText(AppUtils.translate("Passing Score:"));
        yourScoreHeader.setTypeface(AppUtils.defaultTypeface);
        yourScoreHeader.setText(AppUtils.translate("Your Score:"));

        TextView resultHeader = rootView.findViewById(ViewIds.resultHeader);
        resultHeader.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);
        resultHeader.setText(AppUtils.translate("Result"));

        TextView gradeText = rootView.findViewById(ViewIds.yourPercent);
        gradeText.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);

        // maxScore comes from getMonth() of the last attempt, and userScore adds that attempt's
        // getHour() and getWeek(); both are whole points.
        int maxScore = examActivity.getExam().getLastAttempt().getMonth();

        int userScore = examActivity.getExam().getLastAttempt().getHour() + examActivity.getExam().getLastAttempt().getWeek();

        // The percentage is floored to a whole number: 7 of 9 points gives 77.77, floored to 77,
        // then multiplied by 10 and by 0.1 back to about 77, printed as "77%". A userScore of 0
        // prints 0 directly, so 0 out of 0 shows "0%" instead of NaN.
        Float grade = (float) (Float.valueOf((float) Math.floor(Float.valueOf((float) (userScore * 100.0 / maxScore))) * 10.0F) * 0.1);
        gradeText.setText(String.format("%.0f",  userScore == 0 ? Float.valueOf(0) : grade ) + "%");


        viewResultsButton = rootView.findViewById(ViewIds.viewResultsButton);
        viewResultsButton.setTypeface(AppUtils.defaultTypeface);
        viewResultsButton.setText(AppUtils.translate("View results"));
        viewResultsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // For a mandatory exam the button is hidden as soon as it is tapped, before the
                // results screen starts.
                if (examActivity.getExam().isMandatory())
                    viewResultsButton.setVisibility(View.GONE);

                Intent intent = new Intent(getActivity(), Activity_QuestionResults.class);

                Bundle bundle = new Bundle();
                // Activity_QuestionResults receives the exam steps under "exam", the attachments
                // under "sections" and the title.
                bundle.putSerializable("exam", examActivity.getExam().getSteps());
                bundle.putSerializable("sections", examActivity.getExam().getAttachments());
                bundle.putString("title", examActivity.examTitle);

                intent.putExtras(bundle);

                getActivity().startActivity(intent);
            }
        });

        TextView passingScoreLabel = rootView.findViewById(ViewIds.passingPercent);
        passingScoreLabel.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);
        // getDay() of the last attempt is shown as the passing percentage.
        passingScoreLabel.setText(examActivity.getExam().getLastAttempt().getDay() + "%");

        // The view with id yourPoints gets the user's points, and the view with id passingPoints
        // gets the points needed to pass.
        TextView passingPointsLabel = rootView.findViewById(ViewIds.yourPoints);
        passingPointsLabel.setTypeface(AppUtils.defaultTypeface);
        passingPointsLabel.setText(String.format(AppUtils.translate("%d points"), userScore));

        TextView yourPointsLabel = rootView.findViewById(ViewIds.passingPoints);
        yourPointsLabel.setTypeface(AppUtils.defaultTypeface);
        // Points needed to pass are rounded up: a getDay() of 70 with a maxScore of 9 gives 6.3,
        // shown as 7 points.
        yourPointsLabel.setText(String.format(AppUtils.translate("%d points"), (int) Math.ceil((float) (examActivity.getExam().getLastAttempt().getDay() / 100.0 * maxScore))));

        TextView passingText = rootView.findViewById(ViewIds.messageText);
        ImageView passingImage = rootView.findViewById(ViewIds.resultIcon);

        passingText.setTypeface(AppUtils.defaultTypeface);
        // Passing uses the same rounded-up threshold as the label above, so at 70% of 9 points a
        // score of 7 passes and 6 fails. The outcome is stored with setDst() on the last attempt,
        // and saveResult() later reads it to write "pass" or "fail".
        if (userScore >= (int) Math.ceil((float) (examActivity.getExam().getLastAttempt().getDay() / 100.0 * maxScore)))
        {
            // On a pass the message comes from getVideoUrl(), and on a fail from getName();
            // AppUtils.setFormattedText formats both.
            AppUtils.setFormattedText(passingText, examActivity.getExam().getVideoUrl());
            passingImage.setImageResource(DrawableRes.examPassedIcon);
            examActivity.getExam().getLastAttempt().setDst(true);
            gradeText.setTextColor(getResources().getColor(ColorRes.examPassed));
        }
        else
        {
            AppUtils.setFormattedText(passingText, examActivity.getExam().getName());
            passingImage.setImageResource(DrawableRes.examFailedIcon);
            examActivity.getExam().getLastAttempt().setDst(false);
            gradeText.setTextColor(getResources().getColor(ColorRes.examFailed));
        }

        // The six score and points views show only when isCompleted() is true; otherwise all six
        // are GONE.
        if (examActivity.getExam().isCompleted())
        {
            passingScoreLabel.setVisibility(View.VISIBLE);
            passingPointsLabel.setVisibility(View.VISIBLE);
            yourPointsLabel.setVisibility(View.VISIBLE);
            gradeText.setVisibility(View.VISIBLE);
            passingScoreHeader.setVisibility(View.VISIBLE);
            yourScoreHeader.setVisibility(View.VISIBLE);
        }
        else
        {
            passingScoreLabel.setVisibility(View.GONE);
            passingPointsLabel.setVisibility(View.GONE);
            yourPointsLabel.setVisibility(View.GONE);
            gradeText.setVisibility(View.GONE);
            passingScoreHeader.setVisibility(View.GONE);
            yourScoreHeader.setVisibility(View.GONE);
        }

        // View results is offered only for an optional exam.
        if (examActivity.getExam().isOptional())
        {
            viewResultsButton.setVisibility(View.VISIBLE);
        }
        else
            viewResultsButton.setVisibility(View.GONE);

        // saveResult() runs only when there is no saved state, so a view rebuilt from saved state
        // does not write and sync the result a second time.
        if (savedInstanceState != null)
        {
            haveResult = savedInstanceState.getBoolean("haveResult");
        }
        else
        {
            saveResult();
        }
        return rootView;

	}

    /**
     * Writes the attempt as a LectureProgress record through OfflineContentManager, raises the
     * sync manager's pending count and starts a sync. It reads the pass flag set in onCreateView,
     * so it must run after that decision.
     */
    protected void saveResult()
	{
		CourseState exam = examActivity.getExam();
		LectureProgress item = new LectureProgress();

		item.setStatus(0);
		item.setLectureId(Application_Schoox.getInstance().getUserId());
		item.setPageCount(exam.getProgressPercent());
		item.setTimeSpent(exam.getLastAttempt().getYear());
		// Reads the score of the last step, so the step list must not be empty; an empty list
		// throws IndexOutOfBoundsException.
		item.setTotalTime(((ExamAttemptBase) exam.getSteps().get(exam.getSteps().size() - 1)).getScore());
		item.setViewCount(exam.getLastAttempt().getSecond());
		item.setScore(exam.getLastAttempt().getHour());
		item.setUrl(exam.getLastAttempt().isDst() ? "pass" : "fail");

		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		// The "HH" pattern gives hours in the range 0 to 23, so midnight prints as 00.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// current time shifted by the local zone offset
		Date date = new Date();
		// SimpleDateFormat formats in the device zone, so subtracting that zone's current offset
		// makes the text show GMT time. At 12:00 GMT on a device at GMT+2, the date moves to 10:00
		// GMT and prints as 12:00.
		date.setTime(calendar.getTimeInMillis() - new GregorianCalendar().getTimeZone().getOffset(new GregorianCalendar().getTimeInMillis()));

		item.setTitle(sdf.format(date));
		// With a recorded start, the elapsed time is stored on the activity and written in
		// seconds, so a start 95,000 ms earlier gives 95; without one, a fixed 10 is written.
		if (examActivity.attemptStart > 0) {
		    examActivity.attemptTime = System.currentTimeMillis() - examActivity.attemptStart;
            item.setFileSize(examActivity.attemptTime / 1000);
        }
		else
            item.setFileSize(10);

		OfflineContentManager du = new OfflineContentManager(Database_Offline.getInstance(Application_Schoox.getContext()).getOfflineDao());
		 du.updateRecord(item);

        // Raises the pending count by one for the record just written, then starts a sync.
        OfflineSyncManager.getInstance().setPendingCount(OfflineSyncManager.getInstance().getPendingCount() + 1);

		 OfflineSyncManager.getInstance().startSync(true, false, true);

	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putBoolean("haveResult", haveResult);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Cleared only when the static field still points at this fragment's activity; if another
		// instance has already set it to a different activity, that reference is kept.
		if (examActivity == getActivity())
			examActivity = null;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		
		// Hides the activity's submit button every time the fragment starts.
		examActivity.submitButton.setVisibility(View.INVISIBLE);
	}
		
}

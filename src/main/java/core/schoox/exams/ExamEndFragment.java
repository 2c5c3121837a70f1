/*
 * Shows the closing screen of an exam: an end message, a summary of how many steps are still open,
 * and a submit button. It reads the exam from the host activity and hides the activity's icon,
 * next and previous controls. When steps remain open, a "Go back" button puts the activity in
 * go-back mode, moves it to the first open step and redraws that step through the activity's video
 * or plain question view. Submitting logs an analytics event and hands control to the activity's
 * showExamComplete(). onStart hides the activity's submit button each time the fragment starts,
 * and the go-back path shows it again.
 */
package core.schoox.exams;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Analytics;
import core.schoox.utils.AlertDialogFragment;

import app.course.progress2.ExamAttemptBase;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.io.Serializable;

public class ExamEndFragment extends Fragment implements AlertDialogFragment.DialogClickListener
{

	private static final String ALERT = "SchooxAlertDialogFragment";

	private View rootView;
	/**
	 * Host activity, cast in onCreateView; the click handlers and onStart read it, so the fragment
	 * must be attached to an Activity_ExamView.
	 */
	Activity_ExamView examActivity;
	ImageView icon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// Keeps this fragment instance across configuration changes; onCreateView still runs for
		// each new view and reads the activity again.
		setRetainInstance(true);

		examActivity = (Activity_ExamView) getActivity();

        rootView = inflater.inflate(LayoutIds2.examEnd, container, false);

		icon = rootView.findViewById(ViewIds.endIcon);

		// Any Error or Exception thrown while setting the drawable is only logged, so the screen
		// still builds; the icon is made invisible just below in either case.
		try{
		  icon.setImageResource(DrawableRes.examEndIcon);
		}
		catch (Error e)
        {
            AppUtils.logError(e.toString());
        }
        catch (Exception e)
        {
            AppUtils.logException(e);
        }

		icon.setVisibility(View.INVISIBLE);
		examActivity.nextButton.setVisibility(View.INVISIBLE);
		examActivity.prevButton.setVisibility(View.INVISIBLE);

		TextView endText = rootView.findViewById(ViewIds.messageText);
		endText.setText(AppUtils.translate("You have reached the end of the exam"));

		final LinearLayout skippedBackground = rootView.findViewById(ViewIds.skippedBackground);
		final RelativeLayout skippedQuestions = rootView.findViewById(ViewIds.skippedQuestions);

		if (examActivity.getExam().countOpenSteps() == 0) // there are no skipped questions
		{
			// The background is made INVISIBLE, so it keeps its space, while the skipped block is
			// GONE and takes none.
			skippedBackground.setVisibility(View.INVISIBLE);
			skippedQuestions.setVisibility(View.GONE);
		}
		else
		{
			skippedBackground.setVisibility(View.VISIBLE);
			skippedQuestions.setVisibility(View.VISIBLE);

			TextView skippedText = rootView.findViewById(ViewIds.skippedText);
			// More than one open step picks the plural text; for example, 3 open steps give "You
			// have skipped 3 questions", and exactly 1 gives the fixed singular string.
			if (examActivity.getExam().countOpenSteps() > 1)
				skippedText.setText(String.format(AppUtils.translate("You have skipped %d questions"), examActivity.getExam().countOpenSteps()));
			else
				skippedText.setText(AppUtils.translate("You have skipped 1 question"));

			TextView subText = rootView.findViewById(ViewIds.skippedSubtext);
			StringBuilder sb = new StringBuilder("");
			if (examActivity.getExam().countOpenSteps() > 1)
				sb.append(AppUtils.translate("You can go back and give your answers now"));
			else
				sb.append(AppUtils.translate("You can go back and give your answer now"));

			subText.setText(sb.toString());

			TextView goBack = rootView.findViewById(ViewIds.goBackButton);
			goBack.setText(AppUtils.translate("Go back"));
			goBack.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					examActivity.setGoBackMode(true);
					// jump back to the first question that is still open
					for (int i=0; i<examActivity.getExam().getSteps().size(); i++)
					{
						// A step counts as open when its getSection() is null or its
						// getAttemptLimit() equals STATUS_SKIPPED or 4; the first match sets the
						// index and the loop stops, and if none matches the current index stays as
						// it was.
						if (((ExamAttemptBase) examActivity.getExam().getSteps().get(i)).getSection() == null || ((ExamAttemptBase) examActivity.getExam().getSteps().get(i)).getSection().getAttemptLimit() == Activity_ExamView.STATUS_SKIPPED || ((ExamAttemptBase) examActivity.getExam().getSteps().get(i)).getSection().getAttemptLimit() == 4)
						{
							examActivity.setCurrentIndex(i);
							break;
						}
					}
					// The activity's submit button is shown again after onStart hid it; the step
					// is then drawn at the chosen index, through showVideoQuestion for a video
					// exam and showQuestion otherwise.
					examActivity.sectionCounter.setVisibility(View.VISIBLE);
					examActivity.submitButton.setVisibility(View.VISIBLE);
					if (examActivity instanceof Activity_VideoExamView)
						examActivity.showVideoQuestion(examActivity.getCurrentIndex(), false);
					else
						examActivity.showQuestion(false, false, examActivity.getCurrentIndex());
				}
			});
		}

		Button submitButton = rootView.findViewById(ViewIds.submitExamButton);
		submitButton.setText(AppUtils.translate("Submit Exam"));
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                Analytics.logEvent("course card", "exam", "complete");
                examActivity.showExamComplete();
			}
		});

		// submitting is offered when nothing was skipped or the exam is unlocked
		if (examActivity.getExam().countOpenSteps() == 0 || examActivity.getExam().isUnlocked())
			submitButton.setVisibility(View.VISIBLE);
		else
			submitButton.setVisibility(View.GONE);

		return rootView;

	}

	@Override
	public void onDialogClick(String fragmentTag, boolean yes, Serializable data)
	{
		if (ALERT.equals(fragmentTag))
		{

		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		
		// Runs every time the fragment starts, so the activity's own submit button stays hidden
		// while this screen shows; this fragment's submitExamButton is a separate view.
		examActivity.submitButton.setVisibility(View.INVISIBLE);
	}
	
}

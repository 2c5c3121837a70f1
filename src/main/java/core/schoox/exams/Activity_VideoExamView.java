package core.schoox.exams;

import app.course.progress2.ExamAttemptBase;
import app.resources2.IntroVideoDialog;
import core.schoox.utils.AppUtils;

/**
 * A video exam (ExamDetailFragment starts it when the start reply carries "videoData"): the exam
 * video plays first, over the question, which shows once the video is closed (its close button
 * runs no close listener). Each question may carry its own video, which plays instead.
 */
public class Activity_VideoExamView extends Activity_ExamView {

	@Override
	public void showVideoQuestion(final int index, boolean playVideo) {
		ExamAttemptBase question = (ExamAttemptBase) getExam().getSteps().get(index);
		String url = AppUtils.nullIfEmpty(question.getSubtitle()) != null ? question.getSubtitle() : getExam().getNotes();
		showQuestion(true, false, index);
		if (playVideo && AppUtils.nullIfEmpty(url) != null) {
			IntroVideoDialog.newInstance(url, examTitle, true).show(getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));
		}
	}
}

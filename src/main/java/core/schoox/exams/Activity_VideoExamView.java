package core.schoox.exams;

import app.course.progress2.ExamAttemptBase;
import app.resources2.IntroVideoDialog;
import core.schoox.utils.AppUtils;

/**
 * A video exam (ExamDetailFragment starts it when the start reply carries "videoData"): the exam
 * video plays first, and when it is closed the question is shown. Each question may carry its own
 * video, which plays instead.
 */
public class Activity_VideoExamView extends Activity_ExamView {

	@Override
	public void showVideoQuestion(final int index, boolean playVideo) {
		ExamAttemptBase question = (ExamAttemptBase) getExam().getSteps().get(index);
		String url = AppUtils.nullIfEmpty(question.getSubtitle()) != null ? question.getSubtitle() : getExam().getNotes();
		if (playVideo && AppUtils.nullIfEmpty(url) != null) {
			IntroVideoDialog.newInstanceWithListener(url, examTitle, true, new IntroVideoDialog.CloseListener() {
				@Override
				public void onClose() {
					showQuestion(true, false, index);
				}
			}).show(getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));
		} else {
			showQuestion(true, false, index);
		}
	}
}

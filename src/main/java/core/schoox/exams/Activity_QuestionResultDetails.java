/*
 * Hosts a QuestionFragment for one question's results. It takes the question, sections and
 * position from saved state after recreation, or from intent extras on first launch. It builds the
 * fragment with the current user's company id and commits it synchronously.
 */
package core.schoox.exams;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.course.progress2.ExamAttemptBase;
import app.course.progress2.QuestionFragment;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;

public class Activity_QuestionResultDetails extends SchooxActivity {

	private ExamAttemptBase question;
	private Application_Schoox app;
	private int position;
	private ArrayList sections;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds2.activity_question_result_details);
		FragmentManager fm;

		// Values saved by onSaveInstanceState take priority over the extras.
		if (savedInstanceState != null) {
			question = (ExamAttemptBase) savedInstanceState.getSerializable("question");
			sections = (ArrayList) savedInstanceState.getSerializable("sections");
			position = savedInstanceState.getInt("position");
		} else {
			Bundle extras = getIntent().getExtras();
			question = (ExamAttemptBase) extras.getSerializable("question");
			sections = (ArrayList) extras.getSerializable("sections");
			position = extras.getInt("position");
		}

		app = (Application_Schoox) getApplication();
		setScreenTitle(AppUtils.translate("Results"));
		setupBackButton();
		fm = getSupportFragmentManager();
		// newInstance gets the company id, the sections list, the question and its position in
		// that order.
		QuestionFragment fragment = QuestionFragment.newInstance(app.getCurrentUser().getCompanyId(), sections, question, position);
		FragmentTransaction ft = fm.beginTransaction();

		ft.replace(ViewIds.fragment_container, fragment, "questionResultDetails");
		// replace puts a fresh fragment in the container on every create, including recreation.
		// commitNow attaches it before onCreate returns.
		ft.commitNow();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same keys as onCreate reads.
		outState.putSerializable("question", question);
		outState.putSerializable("sections", sections);
		outState.putInt("position", position);
	}

}

package core.schoox.exams;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.course.progress2.ExamAttemptBase;
import app.resources2.IntroVideoDialog;
import core.schoox.image_viewer.Activity_ImageViewer;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;
import images.ImageData;

import java.util.ArrayList;

/**
 * Results of one exam attempt: the checked questions grouped by section, with each section's score.
 * Extras: "exam" (the questions), "sections", "title" and, from the attempt history, "byAdmin".
 * A question opens Activity_QuestionResultDetails; its image or video opens in a viewer.
 */
public class Activity_QuestionResults extends SchooxActivity implements ExamSectionAdapter.SectionListener {

	private ArrayList questions;
	private ArrayList sections;
	private String title;
	private boolean byAdmin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
		questions = (ArrayList) extras.getSerializable("exam");
		sections = (ArrayList) extras.getSerializable("sections");
		title = extras.getString("title");
		byAdmin = extras.getBoolean("byAdmin", false);

		RecyclerView list = new RecyclerView(this);
		list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		// Feedback is shown to the user who took the attempt, not on an attempt graded by an admin.
		list.setAdapter(new ExamSectionAdapter(sections, questions, this, -1, !byAdmin));
		setContentView(list);

		setScreenTitle(title != null ? title : AppUtils.translate("Results"));
		setupBackButton();
	}

	@Override
	public void onMediaRequested(String type, String url) {
		if ("image".equals(type)) {
			Intent intent = new Intent(this, Activity_ImageViewer.class);
			Bundle b = new Bundle();
			b.putSerializable("image", new ImageData(url));
			intent.putExtras(b);
			startActivity(intent);
		} else {
			IntroVideoDialog.newInstance(url, AppUtils.getLocalizedString("Video"), true).show(getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));
		}
	}

	@Override
	public void onAnswerSelected(ExamAttemptBase question, int index) {
		Intent intent = new Intent(this, Activity_QuestionResultDetails.class);
		Bundle b = new Bundle();
		b.putSerializable("question", question);
		b.putSerializable("sections", sections);
		b.putInt("position", index);
		intent.putExtras(b);
		startActivity(intent);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("exam", questions);
		outState.putSerializable("sections", sections);
		outState.putString("title", title);
		outState.putBoolean("byAdmin", byAdmin);
	}
}

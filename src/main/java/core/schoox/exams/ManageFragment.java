/*
 * Shows one exam step as a multi-select list of answers, with toggleSelection adding or removing
 * answer positions in an ExamScoreList attempt and driving the activity's submit button. On a
 * fresh creation, loadAttempt takes the current step from Activity_ExamView, builds a new attempt
 * or copies the step's saved section, and passes it to setAttemptNow in both cases. After a
 * restore the attempt is read from the Bundle instead. onCreateView adds the header, attaches a
 * ShuffledExamAdapter built from the step's answers, then fills in the header's question text,
 * source image and video. onSaveInstanceState stores the attempt under "attempt".
 */
package core.schoox.exams;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.course.progress2.ExamAttempt;
import app.course.progress2.ExamAttemptBase;
import app.course.progress2.ExamScoreList;
import app.resources2.DrawableRes;
import app.resources2.IntroVideoDialog;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

public class ManageFragment extends ListFragment {
	
	private ExamScoreList attempt;
	private Activity_ExamView examActivity;
	ListView listView;

	/**
	 * The button's tag holds getSubtitle(), which onCreateView sets on it. The millisecond
	 * timestamp serves as a distinct fragment tag for each dialog.
	 */
	private View.OnClickListener videoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			IntroVideoDialog.newInstance((String) v.getTag(), AppUtils.translate("Video"), true)
			.show(getActivity().getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));
		}
	};

	private ExamAttempt question;
	
	private void loadAttempt() {
		examActivity = (Activity_ExamView) getActivity();
		question = (ExamAttempt) examActivity.getExam().getSteps().get(examActivity.getCurrentIndex());
		
		// Reads the same step as question again, this time through ExamAttemptBase, to test
		// whether it has a saved section.
		if (((ExamAttemptBase) examActivity.getExam().getSteps().get(examActivity.getCurrentIndex())).getSection() == null) {
			examActivity.submitButton.setVisibility(View.VISIBLE);
			attempt = new ExamScoreList();
			examActivity.setAttemptNow(attempt);
		} else {
			attempt = ((ExamScoreList) question.getSection()).copy();
			// Both branches pass the attempt instance to setAttemptNow, so the activity receives
			// the same object that toggleSelection later edits.
			examActivity.setAttemptNow(attempt);
			// Submit stays visible only when the copied attempt's getAttemptLimit() equals
			// STATUS_SKIPPED. Otherwise it becomes INVISIBLE, which is the state toggleSelection
			// checks for.
			if (attempt.getAttemptLimit() != Activity_ExamView.STATUS_SKIPPED)
				examActivity.submitButton.setVisibility(View.INVISIBLE);
			else
				examActivity.submitButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Any case of "image" selects image_placeholder, and any other type selects video_placeholder,
	 * both for loading and on error. onError also sets that drawable as the background and logs
	 * the exception.
	 */
	private void loadMedia(final String type, final ImageView imageView, String url) {

		final Callback callback = new Callback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(Exception e) {
				imageView.setBackground(ContextCompat.getDrawable(imageView.getContext(), type.equalsIgnoreCase("image") ? DrawableRes.image_placeholder : DrawableRes.video_placeholder));
				AppUtils.logError(e);
			}
		};
		
		Picasso.get()
		.load(url)
		.placeholder(type.equalsIgnoreCase("image") ? DrawableRes.image_placeholder : DrawableRes.video_placeholder)
		.error(type.equalsIgnoreCase("image") ? DrawableRes.image_placeholder : DrawableRes.video_placeholder)
		.into(imageView, callback);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflaterLayout, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflaterLayout, container, savedInstanceState);
		setRetainInstance(true);
		
		if (savedInstanceState != null) {
			examActivity = (Activity_ExamView) getActivity();
			question = (ExamAttempt) examActivity.getExam().getSteps().get(examActivity.getCurrentIndex());
			attempt = (ExamScoreList) savedInstanceState.getSerializable("attempt");
		} else
			loadAttempt();
		
		View myFragmentView = inflaterLayout.inflate(LayoutIds2.exam_question_list, container, false);
		
		listView = myFragmentView.findViewById(android.R.id.list);
		
		// The header is added before setAdapter and filled in afterwards. Filling it late still
		// works because the list keeps this same view object.
		View viewHeader = inflaterLayout.inflate(LayoutIds2.exam_question_header, null);
		listView.addHeaderView(viewHeader, null, false);

		ShuffledExamAdapter adapter = new ShuffledExamAdapter(this, question.getScore(), examActivity, question.getAnswers(), question.isUnlocked());
		listView.setAdapter(adapter);
		listView.setTextFilterEnabled(true);
		
		// The local TextView named question hides the field of the same name, so the rest of the
		// method reaches the step as this.question.
		TextView question = viewHeader.findViewById(ViewIds.question_text);
		AppUtils.setText(question, this.question.getComment());

		TextView textview = viewHeader.findViewById(ViewIds.answers_label);
		textview.setText(AppUtils.translate("Answers"));
		textview.setTypeface(AppUtils.typeface, Typeface.BOLD);
		
		RelativeLayout sourceLayout = viewHeader.findViewById(ViewIds.source_layout);
		ImageView sourceImage = viewHeader.findViewById(ViewIds.source_image);
		ImageView btnSourceFile = viewHeader.findViewById(ViewIds.source_button);
		// The source block appears only for a non-empty getTitle(), and its image is loaded from
		// getFeedback() only when that is non-empty.
		if (AppUtils.nullIfEmpty(this.question.getTitle()) != null) {
			sourceLayout.setVisibility(View.VISIBLE);
			
			if (AppUtils.nullIfEmpty(this.question.getFeedback()) != null)
				loadMedia("image", sourceImage, this.question.getFeedback());
			
			examActivity.setSourceName(this.question.getTitle());
			btnSourceFile.setOnClickListener(examActivity.imageClickListener);
		} else {
			btnSourceFile.setOnClickListener(null);
			sourceLayout.setVisibility(View.GONE);
		}
		
		RelativeLayout videoLayout = viewHeader.findViewById(ViewIds.video_layout);
		ImageView videoImage = viewHeader.findViewById(ViewIds.video_image);
		ImageView videoFile = viewHeader.findViewById(ViewIds.video_button);
		// A non-empty getSubtitle() shows the video block and becomes the button tag, and
		// getNotes(), when non-empty, supplies the thumbnail.
		if (AppUtils.nullIfEmpty(this.question.getSubtitle()) != null) {
			videoLayout.setVisibility(View.VISIBLE);
			
			if (AppUtils.nullIfEmpty(this.question.getNotes()) != null)
				loadMedia("video", videoImage, this.question.getNotes());
			
			videoFile.setTag(this.question.getSubtitle());
			videoFile.setOnClickListener(videoClickListener);
		} else {
			videoFile.setOnClickListener(null);
			videoLayout.setVisibility(View.GONE);
		}
		
		// Submit starts disabled whether the attempt is new or restored. toggleSelection turns it
		// on once a selection exists.
		examActivity.submitButton.setEnabled(false);
		
		View view = examActivity.getCurrentFocus();
	    if (view != null) {
	    	InputMethodManager imm = (InputMethodManager) Application_Schoox.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }
		
		return myFragmentView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("attempt", attempt);
	}

	/**
	 * Lazily creates an empty attempt so callers never receive null.
	 */
	public ExamScoreList getAttempt() {
		if (attempt == null)
			attempt = new ExamScoreList();
		return attempt;
	}
	
	public Activity_ExamView getExamActivity() {
		return this.examActivity;
	}
	
	// Adds the answer position to the selection, or removes it if already selected
	protected void toggleSelection(View v, int position) {
		// With submit hidden and the exam finished, the call returns before touching the
		// selection. If the exam is not finished, the first toggle reveals and enables submit.
		if (examActivity.submitButton.getVisibility() == View.INVISIBLE) {
			if (examActivity.getExam().isFinished())
				return;
			examActivity.submitButton.setVisibility(View.VISIBLE);
			examActivity.submitButton.setEnabled(true);
		}

		// The index comes from indexOf because an int passed to List.remove selects by index. For
		// example, with values [2, 0], toggling 2 finds index 0 and leaves [0], while remove(2)
		// would be out of range.
		if (attempt.getValues().contains(position)) {
			if (attempt.getValues().contains(position))
				attempt.getValues().remove(attempt.getValues().indexOf(position));
		} else {
			if (!attempt.getValues().contains(position))
				attempt.getValues().add(position);
		}
		
		// Turns submit on as soon as one or more positions are chosen, for example when values
		// becomes [2] after the first toggle.
		if (!examActivity.submitButton.isEnabled() && attempt.getValues().size() > 0) {
			examActivity.submitButton.setEnabled(true);
		}
	}
}

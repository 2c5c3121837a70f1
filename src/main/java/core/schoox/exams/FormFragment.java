/*
 * Shows one exam step as a list of answer choices under a header that holds the question text, an
 * optional source image and an optional video. On a fresh creation, initAttempt reads the current
 * step from the hosting Activity_ExamView, sets up an ExamScoreList attempt (a new one, or the
 * copy() of the step's saved section) and sets the activity's submit button. After a state restore
 * the attempt is read back from the Bundle instead. onCreateView then builds the header through
 * createHeaderView and gives the step's answers to an ExamQuestionAdapter, while
 * onSaveInstanceState writes the attempt under "attempt".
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
import app.course.progress2.ExamScoreList;
import app.resources2.DrawableRes;
import app.resources2.IntroVideoDialog;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

public class FormFragment extends ListFragment {

	ListView listView;
	private ExamAttempt question;
	private ExamScoreList attempt;
	private Activity_ExamView examActivity;

	/**
	 * The tag read here is the step's getSubtitle() value, which createHeaderView sets on the
	 * video button. The current time in milliseconds gives each shown dialog its own fragment tag.
	 */
	private View.OnClickListener videoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			IntroVideoDialog.newInstance((String) v.getTag(), AppUtils.translate("Video"), true)
			.show(getActivity().getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));
		}
	};
	
	/**
	 * Reads the question and examActivity fields, so it must run after initAttempt or the restore
	 * branch of onCreateView has set them. The header is inflated with no parent because
	 * addHeaderView attaches it later.
	 */
	private View createHeaderView(LayoutInflater inflater) {
		View viewHeader = inflater.inflate(LayoutIds2.exam_question_header, null);
		
		TextView title = viewHeader.findViewById(ViewIds.question_text);
		title.setTypeface(AppUtils.typeface);
		AppUtils.setText(title, question.getComment());

		TextView tvAnswers = viewHeader.findViewById(ViewIds.answers_label);
		tvAnswers.setText(AppUtils.translate("Answers"));
		tvAnswers.setTypeface(AppUtils.typeface, Typeface.BOLD);
		
		RelativeLayout sourceLayout = viewHeader.findViewById(ViewIds.source_layout);
		ImageView sourceImage = viewHeader.findViewById(ViewIds.source_image);
		ImageView btnSourceFile = viewHeader.findViewById(ViewIds.source_button);
		// The source block is shown only when getTitle() is non-empty. Its image is loaded from
		// getFeedback() only when that value is also non-empty.
		if (AppUtils.nullIfEmpty(question.getTitle()) != null) {
			sourceLayout.setVisibility(View.VISIBLE);
			
			if (AppUtils.nullIfEmpty(question.getFeedback()) != null)
				loadMedia("image", sourceImage, question.getFeedback());
			
			examActivity.setSourceName(question.getTitle());
			btnSourceFile.setOnClickListener(examActivity.imageClickListener);
		} else {
			btnSourceFile.setOnClickListener(null);
			sourceLayout.setVisibility(View.GONE);
		}
		
		RelativeLayout videoLayout = viewHeader.findViewById(ViewIds.video_layout);
		ImageView videoImage = viewHeader.findViewById(ViewIds.video_image);
		ImageView videoFile = viewHeader.findViewById(ViewIds.video_button);
		// Video follows the same pattern: getSubtitle() decides visibility and becomes the tag
		// read by videoClickListener, while getNotes() supplies the thumbnail URL.
		if (AppUtils.nullIfEmpty(question.getSubtitle()) != null) {
			videoLayout.setVisibility(View.VISIBLE);
			
			if (AppUtils.nullIfEmpty(question.getNotes()) != null)
				loadMedia("video", videoImage, question.getNotes());
			
			videoFile.setTag(question.getSubtitle());
			videoFile.setOnClickListener(videoClickListener);
		} else {
			videoFile.setOnClickListener(null);
			videoLayout.setVisibility(View.GONE);
		}
		
		return viewHeader;
	}
	
	private void initAttempt() {
		examActivity = (Activity_ExamView) getActivity();
		// The step at the activity's current index is cast to ExamAttempt, so a step of any other
		// type throws ClassCastException here.
		question = (ExamAttempt) examActivity.getExam().getSteps().get(examActivity.getCurrentIndex());
		
		// A null section gives a new empty attempt that is passed to setAttemptNow, with submit
		// shown. Otherwise the fragment works on the copy() of the saved section.
		if (question.getSection() == null) {
			examActivity.submitButton.setVisibility(View.VISIBLE);
			attempt = new ExamScoreList();
			examActivity.setAttemptNow(attempt);
		} else {
			attempt = ((ExamScoreList) question.getSection()).copy();
			// Submit stays visible only when getAttemptLimit() equals STATUS_SKIPPED. Any other
			// value hides it with INVISIBLE, which keeps its layout space.
			if (attempt.getAttemptLimit() != Activity_ExamView.STATUS_SKIPPED)
				examActivity.submitButton.setVisibility(View.INVISIBLE);
			else
				examActivity.submitButton.setVisibility(View.VISIBLE);
		}
		// Both branches end with submit disabled, so nothing can be submitted until something
		// enables it again.
		examActivity.submitButton.setEnabled(false);
	}
	
	/**
	 * Any case of "image" picks image_placeholder, and any other type picks video_placeholder.
	 * Picasso shows that drawable while loading and on error. onError also sets it as the view's
	 * background and logs the exception, while onSuccess does nothing.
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
		// Retaining the instance keeps the fields across configuration changes. The restore branch
		// re-reads question from the activity and attempt from the Bundle, and it leaves the
		// submit button untouched.
		setRetainInstance(true);

		if (savedInstanceState != null) {
			examActivity = (Activity_ExamView) getActivity();
			question = (ExamAttempt) examActivity.getExam().getSteps().get(examActivity.getCurrentIndex());
			attempt = (ExamScoreList) savedInstanceState.getSerializable("attempt");
		} else
			initAttempt();

		View myFragmentView = inflaterLayout.inflate(LayoutIds2.exam_question_list, container, false);
		
		listView = myFragmentView.findViewById(android.R.id.list);
		
		View headerView = createHeaderView(inflaterLayout);
		// Passing false makes the header non-selectable. The header is added before setAdapter
		// because older ListView releases accept headers only in that order.
		listView.addHeaderView(headerView, null, false);

		// Answers are enabled when the activity reports submit visible or the exam is not
		// finished. For example, a finished exam with submit hidden gives false.
		boolean isAnswersEnabled = (examActivity.isSubmitVisible()) || (!examActivity.getExam().isFinished());
		ExamQuestionAdapter adapter = new ExamQuestionAdapter(this, question.getScore(), examActivity, question.getAnswers(), isAnswersEnabled, question.isUnlocked());
		listView.setAdapter(adapter);
		listView.setTextFilterEnabled(true);
		
		// Hides the soft keyboard that belongs to whichever view in the activity currently has
		// focus.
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
	 * Creates an empty list if no attempt is set, for example after a restore whose Bundle held
	 * none, so callers never receive null.
	 */
	public ExamScoreList getAttempt() {
		if (attempt == null)
			attempt = new ExamScoreList();
		return attempt;
	}
	
	public Activity_ExamView getExamActivity() {
		return this.examActivity;
	}
}

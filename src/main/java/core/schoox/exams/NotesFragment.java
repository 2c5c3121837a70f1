/*
 * Shows one exam step that takes a typed answer, held in a LabelledItem whose label receives the
 * entered text. On a fresh creation, initAttempt gets the current step from Activity_ExamView and
 * either creates an empty LabelledItem passed to setAttemptNow or copies the step's saved section.
 * After a restore the item is read from the Bundle instead. onCreateView lays out the source
 * image, the video, the question text and an EditText prefilled from the label, then attaches a
 * TextWatcher that writes the text into the label and shows or hides submit.
 */
package core.schoox.exams;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.course.progress2.ExamAttempt;
import app.course.progress2.LabelledItem;
import app.resources2.DrawableRes;
import app.resources2.IntroVideoDialog;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

public class NotesFragment extends Fragment {
	
	private LabelledItem answer;
	private Activity_ExamView examActivity;
	private ExamAttempt question;
	
	private View.OnClickListener videoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			IntroVideoDialog.newInstance((String) v.getTag(), AppUtils.translate("Video"), true)
			.show(getActivity().getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflaterLayout, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflaterLayout, container, savedInstanceState);
		setRetainInstance(true);
		
		// The restore path re-reads the current step and casts the stored Serializable back to
		// LabelledItem, and it leaves the submit button untouched.
		if (savedInstanceState != null) {
			examActivity = (Activity_ExamView) getActivity();
			question = (ExamAttempt) examActivity.getExam().getSteps().get(examActivity.getCurrentIndex());
			answer = (LabelledItem) savedInstanceState.getSerializable("attempt");
		} else
			initAttempt();
		
		View myFragmentView = inflaterLayout.inflate(LayoutIds2.exam_text_question, container, false);

		RelativeLayout sourceLayout =  myFragmentView.findViewById(ViewIds.source_layout);
		ImageView sourceImage = myFragmentView.findViewById(ViewIds.source_image);
		ImageView btnSourceFile = myFragmentView.findViewById(ViewIds.source_button);
		// The source block is visible only for a non-empty getTitle(), and its image is fetched
		// from getFeedback() only when that is non-empty.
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
		
		RelativeLayout videoLayout = myFragmentView.findViewById(ViewIds.video_layout);
		ImageView videoImage = myFragmentView.findViewById(ViewIds.video_image);
		ImageView videoFile = myFragmentView.findViewById(ViewIds.video_button);
		// getSubtitle() controls the video block and becomes the button tag that
		// videoClickListener opens, while getNotes() gives the thumbnail URL.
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
		
		TextView tvQuestion = myFragmentView.findViewById(ViewIds.question_text);
		tvQuestion.setTypeface(AppUtils.typeface);
		AppUtils.setText(tvQuestion, question.getComment());
		
		TextView tvAnswers = myFragmentView.findViewById(ViewIds.answers_label);
		tvAnswers.setText(AppUtils.translate("Answers"));
		tvAnswers.setTypeface(AppUtils.typeface, Typeface.BOLD);
		
		// Input is allowed when submit is reported visible or the exam is not finished. A finished
		// exam with submit hidden gives false, which both deactivates and disables the field.
		boolean enableInput = (examActivity.isSubmitVisible()) || (!examActivity.getExam().isFinished());
		EditText et = myFragmentView.findViewById(ViewIds.answer_input);
		et.setActivated(enableInput);
		et.setEnabled(enableInput);
		
		// The text is set before the watcher is attached, so prefilling a saved label does not
		// fire onTextChanged and leaves submit as initAttempt set it.
		if (answer.getLabel() != null)
			et.setText(answer.getLabel());
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) { }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each non-empty change shows and enables submit and copies the whole text into
				// the label. Emptying the field hides and disables submit, while the label keeps
				// its last non-empty value.
				if (s.length() > 0){
					examActivity.submitButton.setVisibility(View.VISIBLE);
					examActivity.submitButton.setEnabled(true);
					answer.setLabel(s.toString());
				} else {
					examActivity.submitButton.setVisibility(View.INVISIBLE);
					examActivity.submitButton.setEnabled(false);
				}
			}
		});

		return myFragmentView;
	}
	
	private void initAttempt() {
		examActivity = (Activity_ExamView) getActivity();

		question = (ExamAttempt) examActivity.getExam().getSteps().get(examActivity.getCurrentIndex());
		
		// A null section means a new empty LabelledItem is passed to setAttemptNow with submit
		// shown. Otherwise the fragment edits the copy() of the saved item.
		if (question.getSection() == null) {
			examActivity.submitButton.setVisibility(View.VISIBLE);
			answer = new LabelledItem();
			examActivity.setAttemptNow(answer);
		} else {
			answer = ((LabelledItem) question.getSection()).copy();
			// Submit stays visible only when getAttemptLimit() equals STATUS_SKIPPED, and any
			// other value hides it as INVISIBLE.
			if (answer.getAttemptLimit() != Activity_ExamView.STATUS_SKIPPED)
				examActivity.submitButton.setVisibility(View.INVISIBLE);
			else
				examActivity.submitButton.setVisibility(View.VISIBLE);
		}
		
		examActivity.submitButton.setEnabled(false);
	}
	
	/**
	 * Any case of "image" selects image_placeholder and anything else selects video_placeholder.
	 * The error callback takes its drawable from the fragment's own context and logs the
	 * exception.
	 */
	private void loadMedia(final String type, final ImageView imageView, String url) {
		
		final Callback callback = new Callback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(Exception e) {
				imageView.setBackground(ContextCompat.getDrawable(getContext(), type.equalsIgnoreCase("image") ? DrawableRes.image_placeholder : DrawableRes.video_placeholder));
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same "attempt" key that the restore branch of onCreateView reads back.
		outState.putSerializable("attempt", answer);
	}
}

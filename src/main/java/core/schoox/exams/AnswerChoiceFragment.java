/*
 * Renders a two-answer exam question and records the learner's pick in the hosting
 * Activity_ExamView. On first creation, initAttempt reads the current step from the activity's
 * exam. It then either starts an empty ExamScoreList or uses the copy() of the step's stored
 * section. After recreation, the activity and step are re-read and the attempt comes back from the
 * saved bundle. The view shows optional image and video blocks and two answer rows, ordered by a
 * random arrangement cached in the activity's view tags. Each click hands the activity a
 * one-element list holding 0 for A or 1 for B.
 */
package core.schoox.exams;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.course.progress2.AttemptBase;
import app.course.progress2.ExamInfo;
import app.course.progress2.ExamAttempt;
import app.course.progress2.ExamAttemptBase;
import app.course.progress2.ExamScoreList;
import app.resources2.DrawableRes;
import app.resources2.IntroVideoDialog;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.ArrayList;
import java.util.Random;

public class AnswerChoiceFragment extends Fragment {

	private Activity_ExamView activity;
	private ExamAttempt question;
	/**
	 * Working answer for this page; it is written to the bundle in onSaveInstanceState and read
	 * back in the restore branch below.
	 */
	private AttemptBase attempt;
	/**
	 * Row labels are shown only when answers are locked; setLabels fills them to match the row
	 * order.
	 */
	private TextView labelA;
	private TextView labelB;
	
	@Override
	public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater,container,savedInstanceState);
		// Keeps this fragment instance alive across configuration changes instead of rebuilding
		// it.
		setRetainInstance(true);

		// On restore the attempt comes from the bundle, not from the step's section, so a pick
		// made before recreation survives; initAttempt is skipped, so submit visibility is left as
		// it was.
		if(savedInstanceState!=null){
			activity =  (Activity_ExamView) getActivity();
			question= (ExamAttempt) activity.getExam().getSteps().get(activity.getCurrentIndex());
			attempt = (AttemptBase) savedInstanceState.getSerializable("attempt");
		}else{
			initAttempt();
		}
		
		density = getResources().getDisplayMetrics().density;
		View v = inflater.inflate(LayoutIds2.fragment_answer_choice,container,false);
		
		/*Image Title*/
		RelativeLayout image=v.findViewById(ViewIds.image_container);
		ImageView img=v.findViewById(ViewIds.image_thumbnail);
		ImageView btn_img=v.findViewById(ViewIds.image_button);
		
		// A non-empty getTitle turns the image block on, but the image URL itself is read from
		// getFeedback; an empty URL leaves the block visible with nothing loaded.
		String title = question.getTitle();
		if(AppUtils.emptyToNull(title)!=null){
			image.setVisibility(View.VISIBLE);
			String img_link=question.getFeedback();
			
			if(AppUtils.emptyToNull(img_link)!=null)
				loadMedia("image", img, img_link);
			
			activity.setSourceName(question.getTitle());
			
			btn_img.setOnClickListener(activity.imageClickListener);
			
		}else{
	    	  // Clearing the listener keeps the hidden button from opening an image.
	    	  btn_img.setOnClickListener(null);
	    	  image.setVisibility(View.GONE);
		}
		
		/*Video Title*/
		RelativeLayout video=v.findViewById(ViewIds.video_container);
		ImageView vid=v.findViewById(ViewIds.video_thumbnail);
		ImageView btn_vid=v.findViewById(ViewIds.video_button);
		
		// A non-empty subtitle turns the video block on and is also the URL handed to the dialog
		// through the button tag; getNotes supplies only the thumbnail.
		String subtitle = question.getSubtitle();
		if(AppUtils.emptyToNull(subtitle)!=null){
			video.setVisibility(View.VISIBLE);
			String vid_link=question.getNotes();
			
			if(AppUtils.emptyToNull(vid_link)!=null)
				loadMedia("video", vid, vid_link);
			
			btn_vid.setTag(question.getSubtitle());
			btn_vid.setOnClickListener(videoClickListener);
		}else{
			btn_vid.setOnClickListener(null);
			video.setVisibility(View.GONE);
		}
		
		/*TITLE*/
		TextView title_tv=v.findViewById(ViewIds.question_title);
		AppUtils.setText(title_tv, question.getComment());
		
		/*ANSWERS_TITLE*/
		TextView answers_tv=v.findViewById(ViewIds.answers_title);
		answers_tv.setText(AppUtils.translate("Answers"));
		answers_tv.setTypeface(AppUtils.typeface,Typeface.BOLD);

		final ImageView img_cbA=v.findViewById(ViewIds.checkbox_a);
		final ImageView img_cbB=v.findViewById(ViewIds.checkbox_b);
		TextView tvA=v.findViewById(ViewIds.answer_a_text);
		TextView tvB=v.findViewById(ViewIds.answer_b_text);
		labelA=v.findViewById(ViewIds.label_a);
		labelB=v.findViewById(ViewIds.label_b);
		final Button btnA=v.findViewById(ViewIds.button_a);
		final Button btnB=v.findViewById(ViewIds.button_b);
		
		// The answers list needs at least two entries; fewer throws IndexOutOfBoundsException
		// here.
		String answerA=((ExamInfo) question.getAnswers().get(0)).getName();
		String answerB=((ExamInfo) question.getAnswers().get(1)).getName();
		
		AppUtils.setText(tvA, answerA);
		AppUtils.setText(tvB, answerB);
		
		// Tags encode which button it is ("true" for A, "false" for B) and whether it is selected;
		// the listener tests them with contains.
		btnA.setTag("true-unchecked");
		btnB.setTag("false-unchecked");
		
		// Submit starts disabled and is enabled only once a choice is made or restored below.
		activity.submitButton.setEnabled(false);
		
		final View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A hidden submit button marks an already-answered step (see initAttempt); clicks
				// are ignored if the exam is locked, otherwise the first click shows submit again.
				// The nested if-else belongs to this outer if.
				if(AnswerChoiceFragment.this.activity.submitButton.getVisibility()==View.INVISIBLE)
					if(AnswerChoiceFragment.this.activity.getExam().isLocked())
						return;
					else
						AnswerChoiceFragment.this.activity.submitButton.setVisibility(View.VISIBLE);

				Button selecteButton=((Button)v);

				// Clicking the button that is already checked does nothing, so there is no
				// deselect; checking one button resets the other's image and tag to unchecked.
				if(((String)selecteButton.getTag()).contains("true")){
					if(((String)selecteButton.getTag()).contains("unchecked")){
						ArrayList<Integer> values = new ArrayList<Integer>();
						values.add(0);
						// This local shadows the attempt field; only the activity receives the new
						// list.
						ExamScoreList attempt = new ExamScoreList();
						attempt.setValues(values);
						AnswerChoiceFragment.this.activity.setAttemptNow(attempt);
						AnswerChoiceFragment.this.activity.submitButton.setEnabled(true);
						img_cbA.setBackgroundResource(DrawableRes.checkbox_checked);
						selecteButton.setTag("true-checked");
						img_cbB.setBackgroundResource(DrawableRes.checkbox_unchecked);
						btnB.setTag("false-unchecked");
					}
				}else{
					if(((String)selecteButton.getTag()).contains("unchecked")){
						ArrayList<Integer> values = new ArrayList<Integer>();
						values.add(1);
						ExamScoreList attempt = new ExamScoreList();
						attempt.setValues(values);
						AnswerChoiceFragment.this.activity.setAttemptNow(attempt);
						AnswerChoiceFragment.this.activity.submitButton.setEnabled(true);
						img_cbB.setBackgroundResource(DrawableRes.checkbox_checked);
						selecteButton.setTag("false-checked");
						img_cbA.setBackgroundResource(DrawableRes.checkbox_unchecked);
						btnA.setTag("true-unchecked");
					}
				}
			}
		};

		btnA.setOnClickListener(listener);
		btnB.setOnClickListener(listener);

		// Rebuilds the checked state from the attempt: first value 0 checks A, 1 checks B, and an
		// empty list or any other value leaves both unchecked with submit disabled.
		if(attempt!=null){
			if(((ExamScoreList)attempt).getValues().size()>0){
				if(((Integer)((ExamScoreList)attempt).getValues().get(0))==0){
					activity.setAttemptNow((ExamScoreList)attempt);
					activity.submitButton.setEnabled(true);
					img_cbA.setBackgroundResource(DrawableRes.checkbox_checked);
					btnA.setTag("true-checked");
					img_cbB.setBackgroundResource(DrawableRes.checkbox_unchecked);
					btnB.setTag("false-unchecked");
				}else if(((Integer)((ExamScoreList)attempt).getValues().get(0))==1){
					activity.setAttemptNow((ExamScoreList)attempt);
					activity.submitButton.setEnabled(true);
					img_cbB.setBackgroundResource(DrawableRes.checkbox_checked);
					btnB.setTag("false-checked");
					img_cbA.setBackgroundResource(DrawableRes.checkbox_unchecked);
					btnA.setTag("true-unchecked");
				}
			}
		}
		
		int arrangement;
		
		// For an unlocked question the order is a random 0 or 1, stored in the activity's view
		// tags under getScore() so rebuilding this page keeps the same order; a locked question
		// always uses 1.
		if(question.isUnlocked()){
			if(this.activity.getViewTags().containsKey(question.getScore())){
				arrangement = (Integer) this.activity.getViewTags().get(question.getScore());
			}else{
				long seed=System.nanoTime();
				Random rand = new Random(seed);
				arrangement = rand.nextInt(2);
				this.activity.putViewTag(question.getScore(), arrangement);
			}
		}else{
			arrangement = 1;
		}
		
		LinearLayout mainFrame = v.findViewById(ViewIds.answers_container);
		RelativeLayout rl1 = v.findViewById(ViewIds.answer_a_row);
		RelativeLayout rl2 = v.findViewById(ViewIds.answer_b_row);
		// Rows are detached and re-added in order: arrangement 1 gives A then B, 0 gives B then A.
		mainFrame.removeAllViewsInLayout();
		if(arrangement == 1){
			mainFrame.addView(rl1);
			mainFrame.addView(rl2);
		}else{
			mainFrame.addView(rl2);
			mainFrame.addView(rl1);
		}
		
		setLabels(arrangement);
		
		InputMethodManager imm;
		View view;
		// Hides the soft keyboard whenever some view in the activity holds focus.
		view = activity.getCurrentFocus();
		if (view != null) {
			imm = (InputMethodManager)Application_Schoox.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		
		return v;
	}
	
	private  static float density;
	
	/**
	 * Opens the video dialog with the URL kept in the button's tag; the fragment tag uses the
	 * current time so repeated opens get distinct tags.
	 */
	private View.OnClickListener videoClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			String url=(String) v.getTag();
			IntroVideoDialog dialog=IntroVideoDialog.newInstance(url,AppUtils.translate("Video"), true);
			dialog.show(getActivity().getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));
		}
	};
	
	/**
	 * Loads a thumbnail with Picasso; mediaType "image" picks the image placeholder and anything
	 * else the video one, used while loading and on error.
	 */
	private void loadMedia(final String mediaType, final ImageView target, String media_url){
		Callback callback=new Callback() {
			
			
			@Override
			public void onError(Exception e) {
				// getContext() is null once the fragment is detached, so a late failure only logs
				// instead of setting the background.
				if(getContext()!=null)
					target.setBackground(ContextCompat.getDrawable(getContext(), mediaType.equalsIgnoreCase("image") ? DrawableRes.image_placeholder : DrawableRes.video_placeholder));
				AppUtils.logException(e);
			}
			
			@Override
			public void onSuccess() {
				
			}
		};
		
		Picasso.get().load(media_url).placeholder(mediaType.equalsIgnoreCase("image") ? DrawableRes.image_placeholder : DrawableRes.video_placeholder)
		.error(mediaType.equalsIgnoreCase("image") ? DrawableRes.image_placeholder : DrawableRes.video_placeholder).into(target, callback);

	}

	/**
	 * Labels swap with the row order: arrangement 1 gives A and B, 0 gives B and A; when
	 * questionType is 2 the digits 0 and 1 are used instead of letters.
	 */
	private void setLabels(int arrangement){
		if(!Activity_ExamView.answerLocked){
			labelA.setVisibility(View.GONE);
			labelB.setVisibility(View.GONE);
		}else{
			labelA.setVisibility(View.VISIBLE);
			labelB.setVisibility(View.VISIBLE);
			if(Activity_ExamView.questionType != 2){
				if(arrangement == 1){
					labelA.setText("A");
					labelB.setText("B");
				}else{
					labelA.setText("B");
					labelB.setText("A");
				}
			}else{
				if(arrangement == 1){
					labelA.setText("0");
					labelB.setText("1");
				}else{
					labelA.setText("1");
					labelB.setText("0");
				}
			}
		}	
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saves the field value, which the restore branch in onCreateView reads back under the
		// same key.
		savedInstanceState.putSerializable("attempt", attempt);
	}
	
	/**
	 * With no section on the current step there is no stored answer, so submit is shown and an
	 * empty ExamScoreList becomes the activity's attempt. Otherwise the section's copy() is used,
	 * and submit is hidden unless its attempt limit equals STATUS_SKIPPED.
	 */
	private void initAttempt() {
		activity=(Activity_ExamView) getActivity();
		question= (ExamAttempt) activity.getExam().getSteps().get(activity.getCurrentIndex());
		if(((ExamAttemptBase)activity.getExam().getSteps().get(activity.getCurrentIndex())).getSection()==null){
			activity.submitButton.setVisibility(View.VISIBLE);;
			attempt = new ExamScoreList();
			activity.setAttemptNow((ExamScoreList)attempt);
		}else{
			attempt = ((ExamScoreList)question.getSection()).copy();
			if(attempt.getAttemptLimit()!=Activity_ExamView.STATUS_SKIPPED)
				activity.submitButton.setVisibility(View.INVISIBLE);
			else
				activity.submitButton.setVisibility(View.VISIBLE);
		}
	}
	
}

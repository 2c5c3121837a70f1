/*
 * Shows the answer choices of one exam question as list rows, each with its text, an optional
 * image or video thumbnail and a radio-style mark, and lets the user pick one. The constructor
 * pairs each answer with its original index and may shuffle the order. A shuffled list is stored
 * in the exam activity's view tags under the given id, so a later adapter built with the same id
 * reuses that order. getView draws every row from that list, and a selection is recorded by the
 * original index, so shuffling does not change which answer is saved. A tap on the select button
 * replaces the attempt's values, hands the attempt to the exam activity, redraws the rows and
 * reveals the submit button.
 */
package core.schoox.exams;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.course.progress2.ExamInfo;
import app.course.progress2.ExamScoreList;
import app.course.progress2.ListItem;
import app.resources2.DrawableRes;
import app.resources2.IntroVideoDialog;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.image_viewer.Activity_ImageViewer;
import core.schoox.utils.AppUtils;
import core.schoox.utils.TextFormatter;

import images.ImageData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class ExamQuestionAdapter extends ArrayAdapter {
	private LayoutInflater inflater;
	/**
	 * Answers in display order, each wrapped with its index in the caller's list; the base
	 * ArrayAdapter is given no data, so this list alone drives the rows.
	 */
	private final ArrayList items;

	/**
	 * Captured once from the fragment at construction; the row marks and the select listener both
	 * read and change this same object.
	 */
	private final ExamScoreList attempt;
	private FormFragment exam;
	private final AppCompatActivity activity;
	/**
	 * When false, taps on the select button are ignored, so the rows only show the saved choice.
	 */
	private final boolean interactive;

	public ExamQuestionAdapter(FormFragment exam, int id,AppCompatActivity activity, ArrayList items,boolean interactive,boolean shuffle) {
		super(activity, 0);
		this.activity=activity;
		this.interactive=interactive;
		this.exam=exam;
		this.attempt = exam.getAttempt();
		this.items=new ArrayList();
		// A list already stored under this id wins over the passed items, keeping a shuffled order
		// stable when the adapter is rebuilt; the passed items are then not read.
		if(this.exam.getExamActivity().getViewTags().containsKey(id)){
			ArrayList arr=(ArrayList)this.exam.getExamActivity().getViewTags().get(id);
			for(int i=0;i<arr.size();i++) this.items.add((IndexedQuestion)arr.get(i));
		}else{
			for(int i=0;i<items.size();i++) this.items.add(new IndexedQuestion((ListItem)items.get(i), i));
			// Only a shuffled order is stored; without shuffling the order is the natural one and
			// is rebuilt from items each time.
			if(shuffle){
				//shuffle
				long seed = System.nanoTime();
				Collections.shuffle(this.items, new Random(seed));
				this.exam.getExamActivity().putViewTag(id, this.items);
			}
		}
	}
	
	/**
	 * Needed because super was given resource 0 and no list, so the base class would report zero
	 * rows.
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Rows are not clickable as list items; picking happens through each row's select button.
	 */
	@Override
	public boolean isEnabled(final int position) {
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViews iv;
		ExamInfo e=(ExamInfo) (((IndexedQuestion)items.get(position)).question);
		if(convertView==null){			
			if(inflater==null) inflater=LayoutInflater.from(activity);
			convertView= inflater.inflate(LayoutIds2.exam_answer_item, null);
			iv=new ItemViews();
			iv.rowLayout=convertView.findViewById(ViewIds.answer_row);
			iv.answerText=convertView.findViewById(ViewIds.answer_text);
			iv.answerText.setTypeface(AppUtils.typeface);
			iv.letterText=convertView.findViewById(ViewIds.answer_letter);
			iv.checkImage=convertView.findViewById(ViewIds.answer_check);
			iv.imageContainer=convertView.findViewById(ViewIds.image_container);
			iv.imageThumbnail=convertView.findViewById(ViewIds.image_thumbnail);
			iv.imageIcon=convertView.findViewById(ViewIds.image_icon);
			iv.imageButton=convertView.findViewById(ViewIds.image_button);
			iv.videoContainer=convertView.findViewById(ViewIds.video_container);
			iv.videoThumbnail=convertView.findViewById(ViewIds.video_thumbnail);
			iv.videoIcon=convertView.findViewById(ViewIds.video_icon);
			iv.videoButton=convertView.findViewById(ViewIds.video_button);
			iv.selectButton=convertView.findViewById(ViewIds.select_button);
			convertView.setTag(iv);
		}else{
			iv=(ItemViews)convertView.getTag();
		}

		// The tag carries the original index, not the row position: with shuffled answers [2, 0,
		// 1], row 0 saves index 2.
		ButtonTag tag=new ButtonTag();
			boolean isSelected = false;
			if (attempt != null) {
				isSelected = attempt.getValues().contains(((IndexedQuestion) items.get(position)).index);
			}
			tag.index = ((IndexedQuestion) items.get(position)).index;
			tag.imageUrl = e.getPassLabel();
			iv.selectButton.setTag(tag);
			iv.selectButton.setOnClickListener(selectListener);

		// Letter labels appear only while the static answerLocked flag is set; for questionType 2
		// the row shows the zero-based position as a number instead, so the first row reads 0.
		if(!Activity_ExamView.answerLocked){
			iv.letterText.setVisibility(View.GONE);
		}else{
			iv.letterText.setVisibility(View.VISIBLE);
			iv.rowLayout.setBackgroundColor(Color.WHITE);
			iv.letterText.setBackgroundResource(DrawableRes.answer_letter_background);
			if(Activity_ExamView.questionType!= 2){
				iv.letterText.setText(TextFormatter.toColumnLabel(position));
			}else{
				iv.letterText.setText(String.valueOf(position));
			}
		}

		if(isSelected){
			iv.checkImage.setBackgroundResource(DrawableRes.radio_selected);
		}else{
			iv.checkImage.setBackgroundResource(DrawableRes.radio_unselected);
		}

		// *** QUESTION ***
		AppUtils.setText(iv.answerText, e.getName());

		// *** VIDEO ***
		if(AppUtils.nullIfEmpty(e.getCode())!=null){
			// The video section runs before the image section, so when an answer has both a code
			// and a pass label the image section hides these video views again and the image is
			// shown.
			iv.imageContainer.setVisibility(View.GONE);
			iv.imageButton.setVisibility(View.GONE);
			iv.videoContainer.setVisibility(View.VISIBLE);
			iv.videoButton.setVisibility(View.VISIBLE);
			iv.videoButton.setTag(e.getCode());
			iv.videoButton.setOnClickListener(videoClickListener);
			// The video thumbnail loads from the type value, and only when a type value is
			// present.
			if(AppUtils.nullIfEmpty(e.getType2())!=null) loadImage(iv.videoThumbnail,e.getType2(), "video");
			else{
				// Cancelling first keeps a pending load, started when this recycled view showed
				// another answer, from replacing the placeholder later.
				Picasso.get().cancelRequest(iv.videoThumbnail);
				iv.videoThumbnail.setImageResource(DrawableRes.video_placeholder);
			}
		}else{
			iv.videoContainer.setVisibility(View.GONE);
			iv.videoButton.setVisibility(View.GONE);
			iv.videoButton.setOnClickListener(null);
		}
		// *** IMAGE ***
		if(AppUtils.nullIfEmpty(e.getPassLabel())!=null){
			iv.videoContainer.setVisibility(View.GONE);
			iv.videoButton.setVisibility(View.GONE);
			iv.imageContainer.setVisibility(View.VISIBLE);
			iv.imageButton.setVisibility(View.VISIBLE);
			iv.imageButton.setTag(e.getPassLabel());
			iv.imageButton.setOnClickListener(imageClickListener);
			// The button opens the pass label, while the thumbnail loads from the fail label; with
			// no fail label the placeholder is shown.
			if(AppUtils.nullIfEmpty(e.getFailLabel())!=null) loadImage(iv.imageThumbnail,e.getFailLabel(),"image");
			else{
				Picasso.get().cancelRequest(iv.imageThumbnail);
				iv.imageThumbnail.setImageResource(DrawableRes.image_placeholder);
			}
		}else{
			iv.imageContainer.setVisibility(View.GONE);
			iv.imageButton.setVisibility(View.GONE);
			iv.imageButton.setOnClickListener(null);
		}
		
		return convertView;
	}

	/**
	 * Loads a thumbnail from the given address with Picasso, picking the image placeholder when
	 * media is "image" in any letter case and the video placeholder for any other value; on
	 * failure the matching placeholder is also set as the view's background and the error is
	 * logged.
	 */
	private void loadImage(final ImageView imageView, String code, final String media) {
		Callback callback=new Callback() {
			@Override
			public void onSuccess() {

			}

			@Override
			public void onError(Exception e) {
				imageView.setBackground(ContextCompat.getDrawable(activity,media.equalsIgnoreCase("image")?DrawableRes.image_placeholder:DrawableRes.video_placeholder));
				AppUtils.logException(e);
			}
		};
		Picasso.get()
				.load(code)
				.placeholder(media.equalsIgnoreCase("image")?DrawableRes.image_placeholder:DrawableRes.video_placeholder)
				.error(media.equalsIgnoreCase("image")?DrawableRes.image_placeholder:DrawableRes.video_placeholder)
				.into(imageView,callback);
	}
	
	private class ItemViews{
		TextView answerText,letterText;
		RelativeLayout rowLayout;
		ImageView checkImage;
		RelativeLayout videoContainer;
		ImageView videoThumbnail,videoIcon;
		Button videoButton;
		Button selectButton;		
		RelativeLayout imageContainer;
		ImageView imageThumbnail,imageIcon;
		Button imageButton;
	}
	private class IndexedQuestion{
		ListItem question;
		int index;
		IndexedQuestion(ListItem question,int index){
			this.question=question;
			this.index=index;
		}
	}
	// pressed on an image
	private OnClickListener imageClickListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the answer's pass label set in getView; an empty one shows an error
			// instead of opening the viewer.
			String code=(String) v.getTag();
			if(AppUtils.nullIfEmpty(code)!=null){
				Intent intent=new Intent(activity,Activity_ImageViewer.class);
				Bundle b=new Bundle();
				b.putSerializable("image", new ImageData(code));
				intent.putExtras(b);
				activity.startActivity(intent);
			}else AppUtils.showErrorMessage(activity);
		}
	};
	// pressed on a video
	private OnClickListener videoClickListener=new OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is the answer's code; the current time serves as the fragment tag so that
			// each dialog gets its own.
			IntroVideoDialog.newInstance((String) view.getTag(), AppUtils.getLocalizedString("Video"), true).show(exam.getActivity().getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));
			
		}
	};
	// selected given answer; only one answer is kept
	private OnClickListener selectListener =new OnClickListener() {
		@Override
		public void onClick(final View v) {
			if(!interactive) return;
			ButtonTag btag=(ButtonTag) v.getTag();
			
			// A fresh list drops any earlier choice, so at most one index is saved per attempt
			// before the new one is inserted.
			attempt.setValues(new ArrayList<Integer>());
			if(!attempt.getValues().contains(btag.index)) {
				attempt.insert(btag.index, 0);
			}
			// The activity receives the changed attempt before the rows are redrawn and the submit
			// button is shown and enabled.
			exam.getExamActivity().setAttemptNow(attempt);
			notifyDataSetChanged();
			exam.getExamActivity().submitButton.setVisibility(View.VISIBLE);
			exam.getExamActivity().submitButton.setEnabled(true);
		}
	};

	protected class ButtonTag{
		String imageUrl;
		int index;
	}
}

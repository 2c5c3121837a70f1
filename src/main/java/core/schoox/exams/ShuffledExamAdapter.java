/*
 * Shows the answer choices of one exam question as list rows with text, an optional image or video
 * thumbnail and a check-style mark; tapping a row's select button passes that answer to the owning
 * fragment's toggleSelection. The constructor pairs each answer with its original index and, when
 * asked, shuffles them and stores the order in the exam activity's view tags under the given id,
 * so a rebuilt adapter with the same id reuses it. Rows read the fragment's current attempt on
 * every bind, and selections are passed on by original index, so display order does not change
 * what is recorded.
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

public class ShuffledExamAdapter extends ArrayAdapter{
	private ManageFragment exam;
	private final AppCompatActivity activity;
	/**
	 * Answers in display order with their original indexes; getView reads this list, while the row
	 * count comes from the unshuffled list handed to super, so both must hold the same answers.
	 */
	private final ArrayList items;
	/**
	 * Reference the select listener uses to redraw this adapter.
	 */
	private final ShuffledExamAdapter self;

	public ShuffledExamAdapter(ManageFragment exam, int id,AppCompatActivity activity, ArrayList items,boolean shuffle) {
		super(activity, LayoutIds2.exam_answer_item, items);
		this.activity=activity;
		self=this;
		this.exam=exam;
		this.items=new ArrayList();
		// A stored order for this id replaces the passed items, keeping a shuffle stable across
		// rebuilds.
		if(this.exam.getExamActivity().getViewTags().containsKey(id)){
			ArrayList arr=(ArrayList)this.exam.getExamActivity().getViewTags().get(id);
			for(int i=0;i<arr.size();i++) this.items.add((IndexedQuestion)arr.get(i));
		}else{
			for(int i=0;i<items.size();i++) this.items.add(new IndexedQuestion((ListItem)items.get(i), i));
			// Only shuffled orders are stored; the seed from System.nanoTime makes each fresh
			// shuffle differ.
			if(shuffle){
				//shuffle
				long seed = System.nanoTime();
				Collections.shuffle(this.items, new Random(seed));
				this.exam.getExamActivity().putViewTag(id, this.items);
			}
		}
	}

	/**
	 * Rows are not list-clickable; the select, image and video buttons take the taps.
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
			iv=new ItemViews();
			convertView=LayoutInflater.from(activity).inflate(LayoutIds2.exam_answer_item, null);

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

		ButtonTag tag=new ButtonTag();
			boolean isSelected = false;
			// The attempt is fetched from the fragment on each bind, so a selection changed by
			// toggleSelection shows on the next redraw.
			if (exam.getAttempt() != null) {
				isSelected = exam.getAttempt().getValues().contains(((IndexedQuestion) items.get(position)).index);
			}
			// The original index, not the row position, identifies the answer: with display order
			// [1, 2, 0], row 0 toggles index 1.
			tag.index = ((IndexedQuestion)items.get(position)).index;
			tag.imageUrl = e.getPassLabel();
			iv.selectButton.setTag(tag);
			iv.selectButton.setOnClickListener(cellClickListener);

		// Letters show only while answerLocked is set; questionType 2 shows the zero-based row
		// position instead, so the first row reads 0.
		if(!Activity_ExamView.answerLocked){
			iv.letterText.setVisibility(View.GONE);
		}else{
			iv.letterText.setVisibility(View.VISIBLE);
			iv.rowLayout.setBackgroundColor(Color.WHITE);
			iv.letterText.setBackgroundResource(DrawableRes.answer_letter_background);
			if(Activity_ExamView.questionType!=2){
				iv.letterText.setText(TextFormatter.toColumnLabel(position));
			}else{
				iv.letterText.setText(String.valueOf(position));
			}
		}

		if(isSelected){
			iv.checkImage.setBackgroundResource(DrawableRes.check_selected);
		}else{
			iv.checkImage.setBackgroundResource(DrawableRes.check_unselected);
		}

		// *** QUESTION ***
		AppUtils.setText(iv.answerText, e.getName());

		// *** VIDEO ***
		if(AppUtils.nullIfEmpty(e.getCode())!=null){
			// When both a code and a pass label exist, the image section below runs last and hides
			// these video views again.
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
				// Cancelling a pending load from this recycled view's earlier answer keeps it from
				// overwriting the placeholder.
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
			// The button opens the pass label while the thumbnail comes from the fail label.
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
		convertView.setTag(iv);
		return convertView;
	}

	/**
	 * Starts a Picasso load with a placeholder chosen by media: "image" in any letter case picks
	 * the image placeholder, any other value the video one; on error that drawable is also set as
	 * the background and the exception is logged.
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

	// pressed on an image
	private OnClickListener imageClickListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			AppUtils.logDebug("image pressed");
			// The tag is the pass label stored in getView; an empty one shows an error.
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
			// The tag is the answer's code; a time-based fragment tag keeps each dialog apart.
			IntroVideoDialog.newInstance((String) view.getTag(), AppUtils.getLocalizedString("Video"), true).show(exam.getActivity().getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));

		}
	};
	// selected given answer
	private OnClickListener cellClickListener=new OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The tap is handed to the fragment with the original index; every row is then redrawn
			// so the marks follow the fragment's attempt.
			ButtonTag tag=(ButtonTag) v.getTag();
			int index=tag.index;
			AppUtils.logDebug("cell pressed "+index);
			exam.toggleSelection(v, index);
			self.notifyDataSetChanged();
		}
	};


	protected class ItemViews{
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
	/**
	 * Tag on each select button; index is the answer's original position in the caller's list.
	 */
	protected class ButtonTag{
		String imageUrl;
		int index;
	}
	/**
	 * Pairs an answer with its position in the list passed to the constructor, which survives
	 * shuffling.
	 */
	private class IndexedQuestion{
		ListItem question;
		int index;
		IndexedQuestion(ListItem question,int index){
			this.question=question;
			this.index=index;
		}
	}
}

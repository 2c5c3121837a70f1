/*
 * Shows one exam step's answer choices in an ExpandableListView whose header holds the question
 * text and optional image and video previews, and records which choice the user picks for each
 * group. On first creation loadAttempt reads the current step from the hosting Activity_ExamView
 * and installs a working attempt there; after recreation the attempt comes back from the saved
 * state under the key "attempt". Each child click writes the chosen choice id into the attempt's
 * value list at the group's position, hands the attempt to the activity with setAttemptNow, and
 * enables the activity's submit button once every group has a choice.
 */
package core.schoox.exams;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import app.course.progress2.ExamAttempt;
import app.course.progress2.ExamScoreList;

import app.resources2.DrawableRes;
import app.resources2.IntroVideoDialog;
import resources.LayoutIds;
import app.resources2.ViewIds;

import java.util.ArrayList;

public class ExamAnswersFragment extends Fragment {

	/**
	 * Working set of selections: its value list holds one choice id per group position, with -1
	 * marking a position that has no choice yet. It is written to and read back from the instance
	 * state bundle.
	 */
	private ExamScoreList attempt;
	private ExamAttempt examItem;
	private Activity_ExamView examActivity;

    /**
     * Opens the video dialog for the URL stored as the clicked view's tag; the current time in
     * milliseconds gives each shown dialog a fresh fragment tag.
     */
    private View.OnClickListener videoClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = (String) v.getTag();

            IntroVideoDialog introVideoDialog = IntroVideoDialog.newInstance(url, AppUtils.translate("Video"), true);
            introVideoDialog.show(getActivity().getSupportFragmentManager(),  String.valueOf(System.currentTimeMillis()));

        }
    };


	//----------------------------------------
	// LIFECYCLE METHODS
	//----------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		super.onCreateView(inflater, container, savedInstance);
		setRetainInstance(true);

		// After recreation only the activity, the current step and the saved attempt are restored
		// here; the submit button visibility and the activity's attempt are not touched on this
		// path.
		if (savedInstance != null) {
            examActivity = (Activity_ExamView) getActivity();
            examItem = (ExamAttempt) examActivity.getExam().getSteps().get(examActivity.getCurrentIndex());
			attempt = (ExamScoreList) savedInstance.getSerializable("attempt");
		} else {
			loadAttempt();
		}

		View v = inflater.inflate(LayoutIds.screenfragment_exam_tracker_answer_list_layout, container, false);

		ExpandableListView list = v.findViewById(ViewIds.answerList);
        // HEADER count = 1
		View header = inflater.inflate(LayoutIds.activity_examview_answerlist_header_layout, null);
		list.addHeaderView(header, null, false);
		AnswerListAdapter adapter = new AnswerListAdapter(examActivity.getApplicationContext(), this, examItem.getAnswers(), list);
		list.setAdapter(adapter);

        // Text Slot and question image setup
        TextView tv = header.findViewById(ViewIds.questionText);
        tv.setTypeface(AppUtils.typeface);
        AppUtils.setHtmlText(tv, examItem.getComment());
        TextView answersLabel = header.findViewById(ViewIds.answersLabel);
        answersLabel.setText(AppUtils.translate("Answers"));
        answersLabel.setTypeface(AppUtils.typeface, Typeface.BOLD);

        // Load image section and listen
        RelativeLayout img = header.findViewById(ViewIds.imageContainer);
        ImageView image = header.findViewById(ViewIds.imageThumbnail);
        ImageView zoom = header.findViewById(ViewIds.imageZoom);
        // The image block shows only when the step's title is non-empty; the thumbnail URL comes
        // from getFeedback, and the title is handed to the activity as the source name for its
        // zoom preview.
        if (null != AppUtils.nullIfEmpty(examItem.getTitle())) {
            img.setVisibility(View.VISIBLE);

            if (null != AppUtils.nullIfEmpty(examItem.getFeedback())) {
                loadMedia("image", image, examItem.getFeedback());
            }

            // The zoom icon listens and enables the image preview
            examActivity.setSourceName(examItem.getTitle());
            zoom.setOnClickListener(examActivity.imageClickListener);
        } else {
            zoom.setOnClickListener(null);
            img.setVisibility(View.GONE);
        }

        // Load video section if available and listen
        RelativeLayout vid = header.findViewById(ViewIds.videoContainer);
        ImageView videoView = header.findViewById(ViewIds.videoThumbnail);
        ImageView videoPlay = header.findViewById(ViewIds.videoPlay);
        // The video block treats getSubtitle as the video URL, stored as the play icon's tag for
        // videoClickListener, and getNotes as the thumbnail URL.
        if (null != AppUtils.nullIfEmpty(examItem.getSubtitle())) {
            vid.setVisibility(View.VISIBLE);

            if (null != AppUtils.nullIfEmpty(examItem.getNotes())) {
                loadMedia("video", videoView, examItem.getNotes());
            }

            videoPlay.setTag(examItem.getSubtitle());
            videoPlay.setOnClickListener(videoClickListener);
        } else {
            videoPlay.setOnClickListener(null);
            vid.setVisibility(View.GONE);
        }

		// disable button until the user makes a selection
        examActivity.submitButton.setEnabled(false);

		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // If the button is hidden, make it visible, unless the exam's start reply set
                // skip_to_end (held by isEditable)
                if (getActivityOf(ExamAnswersFragment.this).submitButton.getVisibility() == View.INVISIBLE) {
                    // An invisible button means the step had saved answers (see loadAttempt); when
                    // isEditable is true the click is dropped by returning false and the
                    // selections stay as they were.
                    if (getActivityOf(ExamAnswersFragment.this).getExam().isEditable()) {
                        return false;
                    }
                    getActivityOf(ExamAnswersFragment.this).submitButton.setVisibility(View.VISIBLE);
                }

                if (getAttemptOf(ExamAnswersFragment.this) == null) {
                    setAttemptOf(ExamAnswersFragment.this, new ExamScoreList());
                }

                // If the answer is already in the queue, free its old position
                int id_answer = ((AnswerListAdapter.AnswerTag) v.getTag()).choiceId;
                ArrayList<Integer> baseAnswerInputQueue;

                // A null value list from getValues is treated as an empty list.
                try {
                    baseAnswerInputQueue = getAttemptOf(ExamAnswersFragment.this).getValues();
                } catch (NullPointerException e) {
                    baseAnswerInputQueue = new ArrayList<>();
                }

                // A choice already placed in some group is replaced there by -1, so the list keeps
                // its length. Example: [4, 9, 2] and choice 9 gives [4, 2] after the remove, then
                // -1 at index 1 gives [4, -1, 2]; had 9 been last, -1 would be appended instead.
                if (baseAnswerInputQueue.contains(id_answer)) {
                    int pos = baseAnswerInputQueue.indexOf(id_answer);

                    baseAnswerInputQueue.remove(pos);
                    if (pos == baseAnswerInputQueue.size()) {
                        // keep the freed slot filled with a -1 filler
                        baseAnswerInputQueue.add(-1);
                    } else {
                        // put a -1 filler back at the freed position
                        baseAnswerInputQueue.add(pos, -1);
                    }
                }
                getAttemptOf(ExamAnswersFragment.this).setValues(baseAnswerInputQueue);


                // if the group is past the end of the queue
                if (groupPosition >= baseAnswerInputQueue.size()) {

                    // add filler values [-1, -1 , -1] instead of [ , , ]
                    for (int l = baseAnswerInputQueue.size(); l < groupPosition; l++) {
                        baseAnswerInputQueue.add(-1);
                    }

                    // Positions before the clicked group are padded with -1 so the id lands at
                    // index groupPosition. Example: an empty list, group 2 and choice 7 give [-1,
                    // -1, 7].
                    baseAnswerInputQueue.add(id_answer);
                    getAttemptOf(ExamAnswersFragment.this).setValues(baseAnswerInputQueue);

                } else {

                    // Otherwise the entry at groupPosition is dropped and the new id is handed to
                    // insert with that position, replacing the group's earlier choice.
                    ArrayList<Integer> a = getAttemptOf(ExamAnswersFragment.this).getValues();
                    a.remove(groupPosition);
                    getAttemptOf(ExamAnswersFragment.this).setValues(a);
                    getAttemptOf(ExamAnswersFragment.this).insert(id_answer, groupPosition);

                }

                parent.collapseGroup(groupPosition);

				// The activity receives the updated attempt on every accepted click.
				getActivityOf(ExamAnswersFragment.this).setAttemptNow(getAttemptOf(ExamAnswersFragment.this));

                // if button is not enabled, enable it as soon as all queue positions are filled
                if (!getActivityOf(ExamAnswersFragment.this).submitButton.isEnabled()) {
                    ArrayList<Integer> selectionArray = getAttemptOf(ExamAnswersFragment.this).getValues();
                    // Enabling needs one entry per element of getAnswers and no -1 left; this
                    // listener only ever enables the button, never disables it.
                    if (selectionArray.size() == getExamItemOf(ExamAnswersFragment.this).getAnswers().size() && !selectionArray.contains(-1)) {
                        getActivityOf(ExamAnswersFragment.this).submitButton.setEnabled(true);
                    }
                }


				return false;
			}
		});

		// Hides a soft keyboard still attached to whichever view has focus in the activity.
		View view = examActivity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) Application_Schoox.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		return v;
	}

    /**
     * Loads a thumbnail with Picasso; type "image" picks the image placeholder and any other value
     * the video one, used both while loading and on error. The error callback also sets that
     * drawable as background when the fragment still has a context, and logs the exception.
     */
    private void loadMedia(final String type, final ImageView img, String imageLoc){

        Callback imageCallback = new Callback() {
            @Override
            public void onSuccess() {}

            @Override
            public void onError(Exception e) {
                if (getContext() != null) {
                    img.setBackground(ContextCompat.getDrawable(getContext(), type.equalsIgnoreCase("image") ? DrawableRes.imagePlaceholder : DrawableRes.videoPlaceholder));
                }
                AppUtils.logException(e);
            }
        };

        Picasso.get()
                .load(imageLoc)
                .placeholder(type.equalsIgnoreCase("image") ? DrawableRes.imagePlaceholder : DrawableRes.videoPlaceholder)
                .error(type.equalsIgnoreCase("image") ? DrawableRes.imagePlaceholder : DrawableRes.videoPlaceholder)
                .into(img, imageCallback);
    }

	//----------------------------------------
	// data management
	//----------------------------------------
	private void loadAttempt() {

        examActivity = (Activity_ExamView) getActivity();
        examItem = (ExamAttempt) examActivity.getExam().getSteps().get(examActivity.getCurrentIndex());

        // With no saved section the step is unanswered: the button is shown and a new empty
        // attempt is installed. Otherwise the attempt is the copy() of the saved section, and the
        // button is hidden unless its status equals STATUS_SKIPPED.
        if (examItem.getSection() == null) {
            examActivity.submitButton.setVisibility(View.VISIBLE);
			attempt = new ExamScoreList();
            examActivity.setAttemptNow(this.attempt);
		} else {
			this.attempt = ((ExamScoreList) examItem.getSection()).copy();

            // save and close button state
            if (this.attempt.getAttemptLimit() != Activity_ExamView.STATUS_SKIPPED) {
                examActivity.submitButton.setVisibility(View.INVISIBLE);
            } else {
                examActivity.submitButton.setVisibility(View.VISIBLE);
            }

            examActivity.setAttemptNow(this.attempt);
		}
	}

	/**
	 * Never returns null: a missing attempt yields a new empty ExamScoreList that is not stored in
	 * the field.
	 */
	public ExamScoreList getAttempt() {
		return this.attempt == null ? new ExamScoreList() : this.attempt;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putSerializable("attempt", attempt);
	}

	Activity_ExamView getExamActivity() {
		return examActivity;
	}

    /**
     * Static accessors through which the anonymous child click listener reads and replaces the
     * fragment's fields.
     */
    static ExamScoreList getAttemptOf(ExamAnswersFragment instance) {
        return instance.attempt;
    }

    static Activity_ExamView getActivityOf(ExamAnswersFragment instance) {
        return instance.examActivity;
    }

    static ExamAttempt getExamItemOf(ExamAnswersFragment instance) {
        return instance.examItem;
    }

    static void setAttemptOf(ExamAnswersFragment instance, ExamScoreList attempt) {
        instance.attempt = attempt;
    }
}

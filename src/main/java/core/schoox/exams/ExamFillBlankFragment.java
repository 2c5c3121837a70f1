/*
 * Renders a fill-in-the-blank exam step: the step's text is split at bracketed placeholders and
 * laid out word by word into horizontal rows, with an EditText box after each text piece except
 * the last. Row wrapping uses a character budget derived from the screen width and the measured
 * width of a sample string, not the pixel width of each word. Each box's id is its index into the
 * tags array of the AttemptSnapshot held by Activity_ExamView; loadAnswerState installs that
 * attempt before buildQuestionLayout fills the boxes from it, and AnswerWatcher writes each edit
 * back and toggles the submit button.
 */
package core.schoox.exams;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;

import app.course.progress2.AttemptBase;
import app.course.progress2.AttemptSnapshot;
import app.course.progress2.TextItem;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.IntroVideoDialog;
import resources.LayoutIds;
import app.resources2.ViewIds;

public class ExamFillBlankFragment extends Fragment {

    /**
     * Pixels per dp of the display, set in onCreateView and shared by every instance; dpToPx reads
     * it.
     */
    private static float density;

    private TextItem question;
    private Activity_ExamView examActivity;

    /**
     * True when the step had saved answers; createEditText reads it, so loadAnswerState must run
     * before any box is built.
     */
    private boolean hasSavedAnswers;
    /**
     * Number of bracketed blanks from getBracketCount; sizes the empty tags array of a new
     * attempt.
     */
    private int answerCount;

    // Line width made available in px
    private int lineWidth;

    // KEY: maximum number of chars per line using widest characters
    private int maxCharsPerLine;

    // KEY: chars still available on the current row
    private int remainingChars;


    private View.OnClickListener videoClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = (String) v.getTag();

            IntroVideoDialog introVideoDialog = IntroVideoDialog.newInstance(url, AppUtils.translate("Video"), true);
            introVideoDialog.show(getActivity().getSupportFragmentManager(),  String.valueOf(System.currentTimeMillis()));

        }
    };

    //----------------------------------------
    // Helpers
    //----------------------------------------

    private boolean fitsRemaining(String word) {
        // These checks compare character counts, not pixels, against the budget computed in
        // buildQuestionLayout.
        return word.length() <= this.remainingChars;
    }

    private boolean fitsFullLine(String word) {
        return word.length() <= this.maxCharsPerLine;
    }

    private boolean hasRoomForBox() {
        // A box is budgeted as 14 characters; with fewer left on the row, the box starts a new
        // row.
        return remainingChars >= 14;
    }

    private void consumeChars(String word) {
        // The extra 1 pays for the space appended after each word. Example: 40 left and "hello"
        // leaves 34.
        this.remainingChars = this.remainingChars -(word.length() + 1);
    }

    private void consumeBox(boolean isOnlyGelByItself) {
        this.remainingChars = this.remainingChars - 14;
    }


    private void resetRemaining() {
        this.remainingChars = this.maxCharsPerLine;
    }

    /**
     * Static accessors through which AnswerWatcher reaches the fragment's activity, question and
     * loadAnswerState.
     */
    static Activity_ExamView getActivityOf(ExamFillBlankFragment instance) {
        return instance.examActivity;
    }

    static TextItem getQuestionOf(ExamFillBlankFragment instance) {
        return instance.question;
    }

    static void loadQuestionOf(ExamFillBlankFragment instance, TextItem question) {
        instance.loadAnswerState(question);
    }

    //----------------------------------------
    // LIFECYCLE METHODS
    //----------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setRetainInstance(true);

        // Load activity and current question
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        // Stored before buildQuestionLayout, whose dpToPx calls depend on it.
        density = displaymetrics.density;

        View view = inflater.inflate(LayoutIds.screenfragment_exam_fillblanks_layout, container, false);
        examActivity = (Activity_ExamView) getActivity();
        question = (TextItem) examActivity.getExam().getSteps().get(examActivity.getCurrentIndex());
        // Appending two spaces keeps a text piece after the last bracket: String.split drops
        // trailing empty strings, so "A [x]" gives only ["A "] and no box, while "A [x]  " gives
        // ["A ", "  "] and one box.
        question.setText(question.getText() + "  ");

        // Load the answers for that question
        this.loadAnswerState(question);

        // Load the question's TEXT
        TextView text = view.findViewById(ViewIds.questionText);
        AppUtils.setHtmlText(text, question.getComment());

        // Load the answers label
        TextView answersLabel = view.findViewById(ViewIds.answersLabel);
        answersLabel.setText(AppUtils.translate("Answers"));
        answersLabel.setTypeface(answersLabel.getTypeface(), Typeface.BOLD);

        // Load image section and listen
        RelativeLayout img = view.findViewById(ViewIds.imageContainer);
        ImageView image = view.findViewById(ViewIds.imageThumbnail);
        ImageView zoom = view.findViewById(ViewIds.imageZoom);
        // The image block shows only when the title is non-empty; the thumbnail URL comes from
        // getFeedback and the title becomes the activity's source name for its zoom preview.
        if (null != AppUtils.nullIfEmpty(question.getTitle())) {
            img.setVisibility(View.VISIBLE);

            if (null != AppUtils.nullIfEmpty(question.getFeedback())) {
                loadImage("image", image, question.getFeedback());
            }

            // The zoom icon listens and enables the image preview
            examActivity.setSourceName(question.getTitle());
            zoom.setOnClickListener(examActivity.imageClickListener);
        } else {
            zoom.setOnClickListener(null);
            img.setVisibility(View.GONE);
        }

        // Load video section if available and listen
        RelativeLayout vid = view.findViewById(ViewIds.videoContainer);
        ImageView videoView = view.findViewById(ViewIds.videoThumbnail);
        ImageView videoPlay = view.findViewById(ViewIds.videoPlay);
        // The video block treats getSubtitle as the video URL, stored as the play icon's tag, and
        // getNotes as the thumbnail URL.
        if (null != AppUtils.nullIfEmpty(question.getSubtitle())) {
            vid.setVisibility(View.VISIBLE);

            if (null != AppUtils.nullIfEmpty(question.getNotes())) {
                loadImage("video", videoView, question.getNotes());
            }
            videoPlay.setTag(question.getSubtitle());
            videoPlay.setOnClickListener(videoClickListener);
        } else {
            videoPlay.setOnClickListener(null);
            vid.setVisibility(View.GONE);
        }


        //---- Build the layout
        LinearLayout layout = view.findViewById(ViewIds.blanksContainer);
        // Passes the attempt that loadAnswerState just installed on the activity, so the boxes and
        // the tags they fill share one array.
        this.buildQuestionLayout(layout, question,  (AttemptSnapshot) examActivity.getCurrentAttempt());

        // submit button stays disabled until every blank is filled
        String[] builtTags = ((AttemptSnapshot) examActivity.getCurrentAttempt()).getTags();
        // Read after the layout, which writes each box's text back into its slot; no tags at all,
        // or any null or empty slot, leaves the button disabled.
        boolean allFilled = builtTags != null && builtTags.length > 0;
        for (int i = 0; allFilled && i < builtTags.length; i++) {
            if (builtTags[i] == null || builtTags[i].equals("")) {
                allFilled = false;
            }
        }
        examActivity.submitButton.setEnabled(allFilled);
        return view;

    }

    /**
     * Loads a thumbnail with Picasso; type "image" picks the image placeholder and any other value
     * the video one. On error that drawable is also set as background while the fragment has a
     * context, and the exception is logged.
     */
    private void loadImage(final String type, final ImageView img, String imageLoc){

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
    // layout creation
    //----------------------------------------

    private void loadAnswerState(TextItem question) {

        // getSection holds any saved answers; a missing section or an empty tags array counts as
        // unanswered.
        answerCount = question.getBracketCount();

        // LOAD SAVED ANSWERS
        if (question.getSection() == null || ((AttemptSnapshot) question.getSection()).getTags().length == 0) {

            // There are no saved answers
            hasSavedAnswers = false;
            // Unanswered: the button is shown and the activity gets an attempt whose tags array
            // has one null slot per blank.
            examActivity.submitButton.setVisibility(View.VISIBLE);

            // Save blank answer
            AttemptSnapshot emptyAttempt = new AttemptSnapshot();
            emptyAttempt.setTags(new String[answerCount]);
            examActivity.setAttemptNow(emptyAttempt);

        } else {

            // Load saved answers
            hasSavedAnswers = true;

            // Answered: the activity gets the copy() of the saved attempt, and the button is
            // hidden unless its status equals STATUS_SKIPPED.
            AttemptBase attemptCopy = ((AttemptSnapshot) question.getSection()).copy();

            examActivity.setAttemptNow(attemptCopy);

            // Set the submit button visibility from the attempt status
            if (attemptCopy.getAttemptLimit() != Activity_ExamView.STATUS_SKIPPED) {
                examActivity.submitButton.setVisibility(View.INVISIBLE);
            } else {
                examActivity.submitButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void buildQuestionLayout(LinearLayout container, TextItem question,  AttemptSnapshot question_attempt) {

        // The non-greedy pattern removes each [..] placeholder on its own, so "a [x] b [y] c"
        // gives ["a ", " b ", " c"], and a box is built between consecutive pieces.
        String[] words = question.getText().split("\\[.*?]");
        // Expected number of tags slots, one per bracket.
        int finalSize = question.getBracketCount();

        String fakeWord = "";
        for (String word : words) {
            if(word.equals("")){
                fakeWord = word;
            }
        }

        // Shared by the word TextViews: wrap width, 34dp high, centred vertically; -1 is
        // RelativeLayout.TRUE.
        RelativeLayout.LayoutParams editText_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, this.dpToPx(34));
        editText_params.addRule(RelativeLayout.CENTER_VERTICAL, -1);

        // Set padding around whole question
        container.setPadding(0, 0, 0, 0);

        // ------ Line Width
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Gets width available from row
        this.lineWidth = size.x - AppUtils.dpToPx(getActivity(), 22);

        // The row width is the display width less 22dp, and 330dp less again when the activity has
        // a side panel. Example: 1080px at density 3 gives 1080 - 66 = 1014px, or 24px with the
        // panel.
        if (getActivity().findViewById(ViewIds.sidePanel) != null) {
            this.lineWidth = this.lineWidth - AppUtils.dpToPx(getActivity(), 2 * 165);
        }


        //----- Actual methodology

        TextView tv = createTextView();
        Paint p = tv.getPaint();
        p.setTextSize(AppUtils.dpToPx(getActivity(), 15));

        // iterate through increasing size until
        // painted width exceeds line width
        // KEY !!!! USING WORST CASE sample text
        this.maxCharsPerLine = 1;
        String worstCaseScenario = "xyza89abcd efghijk lmnop1323qrstu456 vwxyz789abcdef ghijklmNOp1323qrStU456 vwxYz789 AbCdEfGhIjK lMnOp1323 QrStU456 vWxYz789 AbCdEfGhIjK lMnOp1323 QrStU456 vWxYz789 AbCdEfGhIjK lMnOp1323 QrStU456 vWxYz789 ABCDEFGHIJKLMNOPQRTSUVWXYZabcdefghijklmnopqrstuvwxyz13234567890ABCDEFGHIJKLMNOPQRTSUVWXYZabcdefghijklmnopqrstuvwxyz13234567890ABCDEFGHIJKLMNOPQRTSUVWXYZabcdefghijklmnopqrstuvwxyz132334567890ABCDEFGHIJKLMNOPQRTSUVWXYZabcdefghijklmnopqrstuvwxyz13234567890";

        // Grows the count while the sample's first maxCharsPerLine characters fit within
        // lineWidth, so it ends one past the longest fitting prefix, or at the sample length plus
        // one; the length check keeps measureText within the string.
        while (this.maxCharsPerLine <= worstCaseScenario.length() && p.measureText(worstCaseScenario, 0, this.maxCharsPerLine) <= this.lineWidth) {
            this.maxCharsPerLine++;
        }


        // ------ ROW LAYOUT
        // helps us format per line
        LinearLayout lineCumul = createRowLayout();
        lineCumul.setOrientation(LinearLayout.HORIZONTAL);
        // Each row starts with the full character budget.
        this.resetRemaining();

        TextView tv1 = createTextView();
        tv1.setLayoutParams(editText_params);


        int id_counter = 0;
        // Lay out each text part, followed by a blank box
        for (int l = 0; l < words.length; l++) {
            String part = words[l];

            // Line breaks become a standalone ### word that closes the current row; a literal ###
            // in the text closes a row the same way.
            String partly = part.replace("\r\n", " ### ").replace("\r", " ### ").replace("\n", " ### ");
            // Splitting on single spaces turns runs of spaces into empty words, each shown as one
            // space and costing one character.
            String[] wordsInSection = partly.split(" ");

            for (String word : wordsInSection) {

                if (word.equalsIgnoreCase("###")) {
                    this.addRowView(container,lineCumul);
                    lineCumul = createRowLayout();
                    this.resetRemaining();
                }
                else if (this.fitsRemaining(word)) {
                    TextView tv2 = createTextView();
                    tv2.setText(word + " ");
                    tv2.setLayoutParams(editText_params);
                    lineCumul.addView(tv2);
                    this.consumeChars(word);
                } else {
                    // A word that does not fit closes the row; on the new row it is placed whole
                    // if it fits a full line, otherwise it is split across rows.
                    this.addRowView(container, lineCumul);

                    lineCumul = createRowLayout();
                    this.resetRemaining();

                    if (this.fitsFullLine(word)) {
                        TextView tv2 = createTextView();
                        tv2.setText(word + " ");
                        tv2.setLayoutParams(editText_params);
                        lineCumul.addView(tv2);
                        this.consumeChars(word);
                    } else {

                        int start = 0;
                        int stop = (this.remainingChars);

                        // After the reset remainingChars equals maxCharsPerLine, so the first
                        // chunk is a full line. Example: max 10 and a 25-character word give (15 /
                        // 10) + 2 = 3 chunks: 0–10 and 10–20 with hyphens, each closing its row,
                        // then 20–25 without, leaving 10 - 5 = 5.
                        int splittedIterations = (((word.length() - this.remainingChars) / this.maxCharsPerLine) + 2);

                        // Breaking down the long word
                        for (int w = 0; w < splittedIterations; w++) {

                            TextView tv3 = createTextView();
                            String hyphen;

                            // The final chunk is clipped to the word's end and stays on the open
                            // row for the words that follow.
                            if (stop > word.length()) {
                                // reached end of word
                                stop = word.length();
                                hyphen = "";
                                this.remainingChars = this.maxCharsPerLine - (stop - start);
                            } else {
                                hyphen = "-";
                            }
                            tv3.setText(word.subSequence(start, stop) + hyphen);
                            tv3.setLayoutParams(editText_params);
                            lineCumul.addView(tv3);

                            if (hyphen.equals("")) {
                                this.remainingChars = this.maxCharsPerLine - (stop - start);
                            } else {
                                start = stop;
                                stop = stop + (this.maxCharsPerLine);
                                addRowView(container, lineCumul);
                                lineCumul = createRowLayout();
                            }

                        }
                    }
                }
            }

            // A box follows every piece but the last, so there is one box fewer than pieces.
            if (l < words.length - 1) {

                // Make box if possible
                if (this.hasRoomForBox()) {

                    // Box ids count up from 0 across the whole question and index the tags array.
                    EditText et2 = createEditText();
                    et2.setId(id_counter);
                    id_counter++;

                    // The tags array is created, or grown to finalSize while keeping earlier
                    // answers, before the box reads its slot.
                    if (question_attempt != null) {
                        if (question_attempt.getTags() == null) {
                            question_attempt.setTags(new String[finalSize]);
                        }
                        if (question_attempt.getTags().length < finalSize) {
                            String[] newTags = new String[finalSize];
                            for (int i = 0, l2 = question_attempt.getTags().length; i < l2; i++) {
                                newTags[i] = question_attempt.getTags()[i];
                            }
                            question_attempt.setTags(newTags);
                        }

                        // Any exception while reading the slot is logged and the box starts empty.
                        try {
                            setupEditText(et2, question_attempt.getTags()[et2.getId()]);
                        } catch (Exception e) {
                            AppUtils.logException(e);
                            setupEditText(et2, "");
                        }
                        // Writes the shown text back so the slot matches the box; onCreateView's
                        // fill check reads these values.
                        question_attempt.getTags()[et2.getId()] = et2.getText().toString();

                    } else {
                        // Without an attempt the box id is recorded as the activity's selected
                        // gap.
                        examActivity.selectedGapId = et2.getId();
                    }


                    // Each box is 100dp wide and 34dp high and is followed by a one-space
                    // TextView; the row takes the same 34dp height.
                    int BOX_VERTICAL_WIDTH = dpToPx(100);
                    RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(BOX_VERTICAL_WIDTH, dpToPx(34));
                    boxParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                    et2.setLayoutParams(boxParams);
                    lineCumul.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dpToPx(34)));
                    lineCumul.addView(et2);

                    TextView tv8 = createTextView();
                    tv8.setText(" ");
                    tv8.setLayoutParams(tv1.getLayoutParams());
                    lineCumul.addView(tv8);

                    // Charges the 14-character box cost to the current row.
                    this.consumeBox(true);

                } else {
                    // No room for a box: the row is closed and the box opens a new row with a full
                    // budget.
                    this.addRowView(container, lineCumul);

                    lineCumul = createRowLayout();
                    this.resetRemaining();

                    EditText et3 = createEditText();
                    et3.setId(id_counter);
                    id_counter++;

                    if (question_attempt != null) {

                        if (question_attempt.getTags() == null)
                            question_attempt.setTags(new String[finalSize]);

                        if (question_attempt.getTags().length < et3.getId() + 1) {

                            // Grows the array up to the box id, keeping existing answers and
                            // filling new slots with "".
                            String[] newTags = new String[et3.getId() + 1];
                            for (int l2 = 0, l1 = question_attempt.getTags().length; l2 < l1; l2++)
                                newTags[l2] = question_attempt.getTags()[l2];
                            for (int l2 = question_attempt.getTags().length, l1 = et3.getId() + 1; l2 < l1; l2++)
                                newTags[l2] = "";
                            question_attempt.setTags(newTags);

                        }

                        // Unlike the branch above, a failure here is not logged.
                        try {
                            setupEditText(et3, question_attempt.getTags()[et3.getId()]);
                        } catch (Exception e) {
                            setupEditText(et3, "");
                        }

                        question_attempt.getTags()[et3.getId()] = et3.getText().toString();

                    } else {
                        examActivity.selectedGapId = et3.getId();
                    }


                    int BOX_VERTICAL_WIDTH = dpToPx(100);
                    RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(BOX_VERTICAL_WIDTH, dpToPx(34));
                    boxParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                    et3.setLayoutParams(boxParams);
                    lineCumul.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dpToPx(34)));
                    lineCumul.addView(et3);

                    TextView tv9 = createTextView();
                    tv9.setText(" ");
                    tv9.setLayoutParams(tv1.getLayoutParams());
                    lineCumul.addView(tv9);

                    this.consumeBox(true);

                }
            }

        }

        // Add the last line
        this.addRowView(container,lineCumul);
    }

    /**
     * Truncates toward zero: 34dp at density 2.625 gives 89px.
     */
    public int dpToPx(int dp) {
        return (int) (dp * density);
    }


    //----------------------------------------
    // create layout
    private EditText createEditText() {
        // Builds a single-line box of text size 15 with 4dp side padding and the blank background.
        EditText et2 = new EditText(getActivity());
        et2.setPadding(AppUtils.dpToPx(getActivity(), 4), 0, AppUtils.dpToPx(getActivity(), 4), 0);
        et2.setGravity(Gravity.CENTER_VERTICAL);
        et2.setLines(1);
        et2.setMaxLines(1);
        et2.setSingleLine();
        et2.setTextSize(15);
        et2.setCursorVisible(true);
        et2.setTextColor(getResources().getColor(ColorRes.black25));
        // Boxes stay editable unless answers were saved and the exam's start reply set skip_to_end
        // (held by isEditable).
        et2.setEnabled(!hasSavedAnswers || !examActivity.getExam().isEditable());
        et2.setBackgroundResource(DrawableRes.blankBackground);

        return et2;
    }

    private LinearLayout createRowLayout() {
        LinearLayout lineCumul = new LinearLayout(getActivity());
        lineCumul.setOrientation(LinearLayout.HORIZONTAL);
        return lineCumul;
    }

    private void addRowView(LinearLayout container, LinearLayout lineCumul) {

        container.addView(lineCumul);
    }

    private TextView createTextView() {
        TextView tv1 = new TextView(getActivity());
        // Word pieces are single-line views of text size 15, centred vertically, with 1.6 line
        // spacing and dark grey text.
        tv1.setLineSpacing(0, 1.6f);
        tv1.setSingleLine(true);
        tv1.setMaxLines(1);
        tv1.setGravity(Gravity.CENTER_VERTICAL);
        tv1.setTextSize(15);
        tv1.setTextColor(Color.rgb(39, 39, 39));
        return tv1;
    }

    private void setupEditText(EditText et, String s) {
        // The text is set before the watcher is attached, so filling in a saved answer does not
        // run onTextChanged.
        et.setText(s);
        et.addTextChangedListener(new AnswerWatcher(et));
    }

    public class AnswerWatcher implements TextWatcher {

        /**
         * The box this watcher reports for; its id is the tags index it writes.
         */
        EditText editText;

        AnswerWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Marks the edited box as the activity's selected gap.
            getActivityOf(ExamFillBlankFragment.this).selectedGapId = editText.getId();

            // With no current attempt or no tags, loadAnswerState installs a new attempt from the
            // step before the write below.
            if (getActivityOf(ExamFillBlankFragment.this).getCurrentAttempt() == null || ((AttemptSnapshot) getActivityOf(ExamFillBlankFragment.this).getCurrentAttempt()).getTags() == null) {
                loadQuestionOf(ExamFillBlankFragment.this, getQuestionOf(ExamFillBlankFragment.this));
            }

            ((AttemptSnapshot) getActivityOf(ExamFillBlankFragment.this).getCurrentAttempt()).getTags()[editText.getId()] = editText.getText().toString().trim();

            // The stored text is trimmed, so a whitespace-only entry counts as empty; the first
            // empty slot disables submit and returns, otherwise the button is enabled and made
            // visible.
            for (int i = 0, l = ((AttemptSnapshot) getActivityOf(ExamFillBlankFragment.this).getCurrentAttempt()).getTags().length; i < l; i++) {
                if (((AttemptSnapshot) getActivityOf(ExamFillBlankFragment.this).getCurrentAttempt()).getTags()[i].equals("")) {
                    getActivityOf(ExamFillBlankFragment.this).submitButton.setEnabled(false);
                    return;
                }
            }
            getActivityOf(ExamFillBlankFragment.this).submitButton.setEnabled(true);
            getActivityOf(ExamFillBlankFragment.this).submitButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}

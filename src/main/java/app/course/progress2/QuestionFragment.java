package app.course.progress2;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.image_viewer.Activity_ImageViewer;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import images.ImageData;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.IntroVideoDialog;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * Shows one reviewed exam question; for fill-in-the-blank items it lays the text out row by row
 * with an input field at each bracketed gap.
 */
public class QuestionFragment extends Fragment implements QuizReviewAdapter.AdapterListener {

    private View rootView;
    private TextView questionTitle;
    private TextView sectionTitle;
    private TextView questionText;
    private TextView sectionCountText;
    private View emptyView;
    private RecyclerView answersList;
    private Button videoButton;
    private ImageView statusIcon;
    private RelativeLayout answerContainer;
    private NestedScrollView scrollView;
    private LinearLayout contentLayout;
    private LinearLayout sectionLayout;
    private int maxCharsPerLine;
    private ArrayList<ExamSection> sections;
    private int position;
    private int remainingChars;
    private int availableWidth;
    private int academyId;
    private ExamAttemptBase question;
    private QuizReviewAdapter adapter;
    private QuestionFragment host;
    /**
     * Static, so every instance shares the density read last in findViews; dpToPx is only correct
     * after findViews has run.
     */
    private static float density;

    public static QuestionFragment newInstance(int academyId, ArrayList<ExamSection> sections, ExamAttemptBase question, int position) {
        final Bundle args = new Bundle();
        final QuestionFragment fragment = new QuestionFragment();
        args.putInt("academyId", academyId);
        args.putInt("position", position);
        args.putSerializable("question", question);
        args.putSerializable("sections", sections);
        fragment.setArguments(args);

        return fragment;
    }

    private boolean fitsLine(String word) {
        if (word.length() > maxCharsPerLine) {
            return false;
        }
        return true;
    }

    private boolean fitsRemaining(String word) {
        if (word.length() > remainingChars) {
            return false;
        }
        return true;
    }

    private void setTextValue(EditText inputField, String val) {
        inputField.setText(val);
    }

    private void consumeChars(String word) {
        remainingChars -= word.length();
        remainingChars -= 1;
    }

    private void addRow(LinearLayout parent, LinearLayout row) {
        parent.addView(row);
    }

    private void resetRemaining() {
        remainingChars = maxCharsPerLine;
    }

    private boolean hasRoomForInput() {
        if (remainingChars >= 25) {
            return true;
        }
        return false;
    }

    private void reserveInputSpace(boolean afterInput) {
        remainingChars -= 25;
    }

    private EditText createInputField() {
        EditText inputField = new EditText(getContext());
        inputField.setPadding(AppUtils.toPixels(getContext(), 4), 0, AppUtils.toPixels(getContext(), 4), 0);
        inputField.setGravity(Gravity.CENTER_VERTICAL);
        inputField.setLines(1);
        inputField.setMaxLines(1);
        inputField.setSingleLine();
        inputField.setTextSize(15);
        inputField.setCursorVisible(true);
        inputField.setTextColor(getResources().getColor(ColorRes.inputText));
        inputField.setEnabled(false);
        inputField.setBackgroundResource(DrawableRes.inputBackground);
        return inputField;
    }

    private LinearLayout createRowLayout() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    private TextView createTextView() {
        TextView text = new TextView(getContext());
        text.setLineSpacing(0, 1.6f);
        text.setSingleLine(true);
        text.setMaxLines(1);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setTextSize(15);
        text.setTextColor(Color.rgb(39, 39, 39));
        return text;
    }

    /**
     * Greedy word wrap measured in characters, not pixels: maxCharsPerLine comes from the sample
     * text, and remainingChars is the budget left on the current row.
     */
    private void layoutText(LinearLayout container, int parentWidth, TextItem item, AttemptSnapshot snapshot) {

        String raw = item.getText();
        // Appending a space after a closing bracket at the end keeps split from dropping the
        // trailing gap, so parts has one more entry than there are gaps.
        if (raw.endsWith("]")) {
            raw += " ";
        }

        // Splitting on each lazy "[...]" leaves the text between gaps; an input goes after every
        // part except the last.
        String[] parts = raw.split("\\[.*?]");
        int inputSlots = item.getBracketCount();

        // This loop has no effect; empty parts are still laid out below.
        for (String s : parts) {
            if (s.equals("")) {
                continue;
            }
        }

        RelativeLayout.LayoutParams wrapContentHeight20 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dpToPx(20));
        wrapContentHeight20.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        container.setPadding(0, 0, 0, 0);

        // The cast assumes the container sits inside a RelativeLayout; any other parent type
        // throws ClassCastException here.
        ViewGroup.MarginLayoutParams mlp = (RelativeLayout.LayoutParams) container.getLayoutParams();

        // The margins are passed through toPixels, so they are read as dp values.
        availableWidth = parentWidth - AppUtils.toPixels(getActivity(), mlp.getMarginStart() + mlp.getMarginEnd());
        TextView tempTextView = createTextView();

        Paint paint = tempTextView.getPaint();
        paint.setTextSize(AppUtils.toPixels(getActivity(), 15));

        // Count how many characters of the sample text fit into one line
        maxCharsPerLine = 1;
        // Grows the prefix of the sample string until it is wider than availableWidth, capped at
        // 457 characters. For example, if 52 characters measure at most availableWidth and 53 do
        // not, the loop stops at 53.
        while (maxCharsPerLine <= 457
                && paint.measureText("xyza89"
                + "abcd efghijk lmnop1323qrstu456 vwxyz789abcdef ghijklmNOp1323qrStU456 vwxYz789 AbCdEfGhIjK " +
                "lMnOp1323 QrStU456 vWxYz789 AbCdEfGhIjK lMnOp1323 QrStU456 vWxYz789 AbCdEfGhIjK lMnOp1323 QrStU456 vWxYz789 " +
                "ABCDEFGHIJKLMNOPQRTSUVWXYZabcdefghijklmnopqrstuvwxyz13234567890ABCDEFGHIJKLMNOPQRTSUVWXYZabcdefghijklmnopqrstuvwxyz13234567890"
                + "ABCDEFGHIJKLMNOPQRTSUVWXYZabcdefghijklmnopqrstuvwxyz132334567890ABCDEFGHIJKLMNOPQRTSUVWXYZabcdefghijklmnopqrstuvwxyz13234567890", 0, maxCharsPerLine) <= availableWidth) {
            maxCharsPerLine++;
        }

        LinearLayout currentLine = createRowLayout();
        currentLine.setOrientation(LinearLayout.HORIZONTAL);

        resetRemaining();

        TextView currentText = createTextView();
        currentText.setLayoutParams(wrapContentHeight20);

        int inputIndex = 0;

        for (int i = 0; i < parts.length; i++) {
            // Each kind of line break becomes a standalone "###" token, which forces a new row
            // below.
            String[] words = parts[i].replace("\r\n", " ### ").replace("\r", " ### ").replace("\n", " ### ").split(" ");
            for (String word : words) {

                if (word.equalsIgnoreCase("###")) {

                    addRow(container, currentLine);
                    currentLine = createRowLayout();
                    resetRemaining();
                    continue;

                }

                if (fitsRemaining(word)) {

                    currentText = createTextView();
                    currentText.setText(word + " ");
                    currentText.setLayoutParams(wrapContentHeight20);

                    currentLine.addView(currentText);
                    // Each word uses its length plus one for the trailing space.
                    consumeChars(word);

                } else {

                    addRow(container, currentLine);
                    currentLine = createRowLayout();
                    resetRemaining();

                    if (fitsLine(word)) {
                        currentText = createTextView();
                        currentText.setText(word + " ");
                        currentText.setLayoutParams(wrapContentHeight20);
                        currentLine.addView(currentText);
                        consumeChars(word);
                    } else {


                        // A word longer than a whole row is cut into pieces ending in hyphens; the
                        // first piece uses the room left after the reset, which is a full row.
                        int fromIndex = 0;
                        int toIndex = remainingChars;
                        boolean stop = false;

                        // An upper bound on the piece count; the loop normally ends earlier
                        // through stop once the last piece is reached. For a 130-character word
                        // with 60 per row: (130-60)/60+2 = 3 pieces.
                        int counter = ((word.length() - toIndex) / maxCharsPerLine) + 2;
                        while (counter > 0) {
                            currentText = createTextView();
                            String hyphen = "-";
                            if (toIndex > word.length()) {
                                toIndex = word.length();
                                // The last piece stays on the current row, so the next word
                                // continues after it.
                                remainingChars = maxCharsPerLine - (toIndex - fromIndex);
                                stop = true;
                                hyphen = "";
                            }
                            currentText.setText(word.subSequence(fromIndex, toIndex) + hyphen);

                            currentText.setLayoutParams(wrapContentHeight20);
                            currentLine.addView(currentText);

                            if (hyphen.equals("")) {
                                remainingChars = maxCharsPerLine - (toIndex - fromIndex);
                            } else {
                                int temp = toIndex;
                                toIndex += maxCharsPerLine;
                                addRow(container, currentLine);
                                currentLine = createRowLayout();
                                fromIndex = temp;
                            }

                            counter--;
                            if (stop) {
                                break;
                            }
                        }
                    }
                }
            }
            if (i < parts.length - 1) {
                // Each input uses a fixed budget of 25 characters; with less left, it starts a new
                // row.
                if (hasRoomForInput()) {
                    EditText inputField = createInputField();
                    inputField.setId(inputIndex++);
                    if (snapshot != null) {
                        if (snapshot.getTags() == null) {
                            // Keeps the tags array at least inputSlots long, so each field's id
                            // can index it; earlier answers are copied over.
                            snapshot.setTags(new String[inputSlots]);
                        }
                        if (snapshot.getTags().length < inputSlots) {

                            String[] tags = new String[inputSlots];
                            for (int j = 0; j < snapshot.getTags().length; j++) {
                                tags[j] = snapshot.getTags()[j];
                            }
                            snapshot.setTags(tags);
                        }
                        try {
                            // The field's id doubles as its index in tags. An unset slot or a bad
                            // index falls back to empty text.
                            setTextValue(inputField, snapshot.getTags()[inputField.getId()]);
                        } catch (Exception e) {
                            AppUtils.logException(e);
                            setTextValue(inputField, "");
                        }
                        // Writes the shown value back so the slot holds a string, not null.
                        snapshot.getTags()[inputField.getId()] = inputField.getText().toString();
                    }
                    RelativeLayout.LayoutParams wrapContentHeight20Input = new RelativeLayout.LayoutParams(dpToPx(100), dpToPx(20));
                    wrapContentHeight20Input.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                    inputField.setLayoutParams(wrapContentHeight20Input);
                    currentLine.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dpToPx(20)));
                    currentLine.addView(inputField);

                    TextView gapText = createTextView();
                    gapText.setText(" ");
                    gapText.setLayoutParams(wrapContentHeight20);
                    currentLine.addView(gapText);
                    reserveInputSpace(true);
                } else {
                    addRow(container, currentLine);
                    currentLine = createRowLayout();
                    resetRemaining();
                    EditText inputField = createInputField();
                    inputField.setId(inputIndex++);
                    if (snapshot != null) {
                        if (snapshot.getTags() == null) {
                            snapshot.setTags(new String[inputSlots]);
                        }
                        // Here the array only grows to the current index + 1, and new slots are
                        // filled with "" rather than null.
                        if (snapshot.getTags().length < inputField.getId() + 1) {
                            String[] tags = new String[inputField.getId() + 1];
                            for (int j = 0; j < tags.length; j++) {
                                tags[j] = j < snapshot.getTags().length ? snapshot.getTags()[j] : "";
                            }
                            snapshot.setTags(tags);
                        }
                        try {
                            setTextValue(inputField, snapshot.getTags()[inputField.getId()]);
                        } catch (Exception e) {
                            setTextValue(inputField, "");
                        }
                        snapshot.getTags()[inputField.getId()] = inputField.getText().toString();
                    }
                    RelativeLayout.LayoutParams wrapContentHeight20Input = new RelativeLayout.LayoutParams(dpToPx(100), dpToPx(20));
                    wrapContentHeight20Input.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                    inputField.setLayoutParams(wrapContentHeight20Input);
                    currentLine.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dpToPx(20)));
                    currentLine.addView(inputField);

                    TextView gapText = createTextView();
                    gapText.setText(" ");
                    gapText.setLayoutParams(wrapContentHeight20);
                    currentLine.addView(gapText);
                    reserveInputSpace(true);
                }
            }
        }

        // Adds the last row, which is never flushed inside the loop.
        addRow(container, currentLine);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds2.questionLayout, container, false);
        host = this;
        Bundle args = getArguments();
        academyId = args.getInt("academyId");
        question = (ExamAttemptBase) args.getSerializable("question");
        sections = (ArrayList<ExamSection>) args.getSerializable("sections");
        position = args.getInt("position");

        findViews();

        bindQuestion();

        // findSectionIndex returns -1 when no section id matches the rank, and sections.get then
        // throws.
        if (sections != null && !sections.isEmpty()) {
            sectionLayout.setVisibility(View.VISIBLE);
            int sectionIndex = findSectionIndex(question.getRank());
            sectionTitle.setText(sections.get(sectionIndex).getTitle());
            sectionCountText.setText(String.format(AppUtils.translate("Section %d of %d"), sectionIndex + 1,  sections.size()));
        } else {
            sectionLayout.setVisibility(View.GONE);
        }


        // maxScore 6 and 99 are shown as answer text in bindQuestion, so they get no answer list.
        if (question.getMaxScore() != 6 && question.getMaxScore() != 99) {
            setupAnswerAdapter();
            scrollView.scrollTo(0, 0);
        }

        // For maxScore 4 the text layout needs the scroll view's real width, so it waits for the
        // first layout pass. The listener removes itself so it runs only once.
        if (question.getMaxScore() == 4) {

            final ViewTreeObserver observer = scrollView.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        layoutText(contentLayout, scrollView.getWidth(), (TextItem) question, (AttemptSnapshot) ((TextItem) question).getSection());
                    }
                });
            }
        }

        return rootView;
    }

    private void bindQuestion() {

        String comment = question.getComment();
        // For these types the chosen answer is appended to the HTML comment instead of being shown
        // in a list.
        if (question.getMaxScore() == 99 || question.getMaxScore() == 6) {
            comment += "<br><br>Answer<br><br>";
            if (question.getMaxScore() == 99) {
                if (question.getSection() != null && ((ExamScoreList) question.getSection()).getValues() != null && ((ExamScoreList) question.getSection()).getValues().size() > 0) {
                    // The first stored value is used as an index into getAnswers.
                    int tagIndex = (Integer) ((ExamScoreList) question.getSection()).getValues().get(0);
                    comment += ((ExamInfo) question.getAnswers().get(tagIndex)).getName();
                }
            } else if (question.getMaxScore() == 6) {
                if (question.getSection() != null && ((LabelledItem) question.getSection()).getLabel() != null) {
                    comment += ((LabelledItem) question.getSection()).getLabel();
                }
            }
        }

        AppUtils.setHtmlText(questionText, comment);

        questionTitle.setText(String.format("%s %d", AppUtils.translate("Question"), question.getSequence()));

        if (question.getSection() != null) {
            switch (question.getSection().getAttemptLimit()) {
                case 1:
                    statusIcon.setImageResource(DrawableRes.iconTypeOne);
                    break;
                case 2:
                    statusIcon.setImageResource(DrawableRes.iconTypeTwo);
                    break;
                default:
                    statusIcon.setImageResource(DrawableRes.iconTypeDefault);
                    break;
            }
        } else {
            statusIcon.setImageResource(DrawableRes.iconTypeDefault);
        }

        setupMediaButton(question);
    }

    private void setupMediaButton(ExamAttemptBase item) {
        // A subtitle takes precedence and opens the video; otherwise a title opens the image; with
        // neither, the button is hidden.
        if (AppUtils.nullIfEmpty(item.getSubtitle()) != null) {
            videoButton.setVisibility(View.VISIBLE);
            videoButton.setTag(item.getSubtitle());
            videoButton.setText(AppUtils.translate("Show Video"));
            videoButton.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.videoIcon, 0, 0, 0);
            videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String videoUrl = (String) v.getTag();
                    if (videoUrl != null) {
                        onVideoClicked(videoUrl);
                    }
                }
            });
        } else if (AppUtils.nullIfEmpty(item.getTitle()) != null) {
            videoButton.setVisibility(View.VISIBLE);
            videoButton.setTag(item.getTitle());
            videoButton.setText(AppUtils.translate("Show Image"));
            videoButton.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableRes.imageIcon, 0, 0, 0);
            videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String imageUrl = (String) v.getTag();
                    if (imageUrl != null) {
                        onImageClicked(imageUrl);
                    }
                }
            });
        } else {
            videoButton.setVisibility(View.GONE);
        }
    }

    private void findViews() {

        density = getResources().getDisplayMetrics().density;
        questionTitle = rootView.findViewById(ViewIds.questionTitle);
        questionText = rootView.findViewById(ViewIds.questionText);
        statusIcon = rootView.findViewById(ViewIds.statusIcon);
        answerContainer = rootView.findViewById(ViewIds.answerContainer);
        contentLayout = rootView.findViewById(ViewIds.contentLayout);
        emptyView = rootView.findViewById(ViewIds.emptyView);
        answersList = rootView.findViewById(ViewIds.answersList);
        videoButton = rootView.findViewById(ViewIds.videoButton);
        scrollView = rootView.findViewById(ViewIds.scrollView);
        sectionLayout = rootView.findViewById(ViewIds.sectionLayout);
        sectionTitle = rootView.findViewById(ViewIds.sectionTitle);
        sectionCountText = rootView.findViewById(ViewIds.sectionCountText);
    }

    /**
     * Returns -1 when no section id equals rank.
     */
    private int findSectionIndex(int rank) {
        for (int i = 0; i < sections.size(); i++) {
            ExamSection section = sections.get(i);
            if (section.getId() == rank) {
                return i;
            }
        }
        return -1;
    }

    private void setupAnswerAdapter() {

        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        answersList.setLayoutManager(llm);

        // If the first answer has no label, or the list is empty or null, the exception is
        // swallowed and a header is still inserted.
        boolean insertHeader = true;

        try {
            // Checking for the header label stops a second header from being added when the view
            // is recreated, because it changes the shared answers list in place.
            insertHeader = !((ListItem) question.getAnswers().get(0)).getLabel().equals("***###HEADER###***");
        } catch (Exception e) {
        }

        // The header's type tells the adapter which header to draw: -1 for types 1-2, -2 for types
        // 3-4, MIN_VALUE for others; type 5 gets none.
        if (question.getMaxScore() != 5 && insertHeader) {
            ListItem next;
            if (question.getMaxScore() == 1 || question.getMaxScore() == 2) {
                next = new ExamInfo();
                next.setType(-1);
            } else if (question.getMaxScore() == 3 || question.getMaxScore() == 4) {
                next = new ExamInfo();
                next.setType(-2);
            } else {
                next = new ExamInfo();
                next.setType(Integer.MIN_VALUE);
            }
            next.setLabel("***###HEADER###***");
            question.getAnswers().add(0, next);
        }
        adapter = new QuizReviewAdapter(getContext(), question, host);
        answersList.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public int dpToPx(int dp) {
        // Truncates toward zero, so the result can be up to one pixel smaller than a rounded
        // value.
        return (int) (dp * density);
    }


    @Override
    public void onImageClicked(String url) {
        if (AppUtils.nullIfEmpty(url) != null) {
            final Intent intent = new Intent(host.getContext(), Activity_ImageViewer.class);
            final Bundle args = new Bundle();
            args.putSerializable("image", new ImageData(url));
            intent.putExtras(args);
            host.startActivity(intent);
        } else {
            AppUtils.showImageError(host.getActivity());
        }
    }

    @Override
    public void onVideoClicked(String url) {
        // Uses the current time as the fragment tag, so every click adds a separate dialog.
        IntroVideoDialog.newInstance(url, AppUtils.translate("Video"), true).show(host.getActivity().getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));
    }
}

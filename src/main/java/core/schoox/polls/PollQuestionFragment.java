/*
 * Shows one poll question out of a series, either as a free-text box or as a list of radio
 * options. Each answer and navigation tap goes to a FragmentPollListener, which onAttach takes
 * from the host activity or a parent fragment. newInstance packs the question, its zero-based
 * position, the question count and the preselected option id into arguments. onCreate unpacks them
 * and derives the first, last and only flags that onCreateView and setupNavigation use to show and
 * label the buttons. Answers reach the listener through onOptionChosen, which the radio adapter
 * calls for option picks and the text watcher calls on each change; it also recolors the number
 * badge.
 */
package core.schoox.polls;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.polls.PollDetailFragment.FragmentPollListener;
import core.schoox.utils.AppUtils;

import core.schoox.polls2.PollListResult;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class PollQuestionFragment extends Fragment implements PollRadioAdapter.OnOptionChosenListener {

    private int total;
    /**
     * Holds -1 when no option has been chosen yet; onCreateView then shows the unanswered badge,
     * and the radio adapter receives this value to mark an earlier pick.
     */
    private int selectedId;
    /**
     * Zero-based position of this question; the user sees index+1, so index 2 displays as 3.
     */
    private int index;
    private boolean isFirstQuestion;
    private boolean isLastQuestion;
    private boolean isOnlyQuestion;
    private PollListResult question;
    private FragmentPollListener listener;
    private PollRadioAdapter adapter;
    private TextView answerLabel;
    private TextView questionTextView;
    private RecyclerView answersList;
    private EditText answerInput;
    private ScrollView scrollView;
    private TextView totalText;
    private TextView numberText;

    /**
     * Used when the question takes free text. The box is emptied before the watcher is attached,
     * so the clearing itself is not reported as an answer. The answer is always filed under the id
     * of the first item, so the question must carry at least one item.
     */
    private void showTextInput() {
        answerLabel.setText(AppUtils.localize("Answer"));
        answersList.setVisibility(View.GONE);
        answerInput.setVisibility(View.VISIBLE);
        answerInput.setText("");
        answerInput.setHint(AppUtils.localize("Type your answer here"));
        answerInput.setRawInputType(InputType.TYPE_CLASS_TEXT);

        answerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Newlines are stripped before reporting, so text "a\nb" is sent as "ab". The
                // whole current text is sent on each change, not just the changed part.
                String text = answerInput.getText().toString().replaceAll("\n","");
                onOptionChosen(question.getItems().get(0).getId(), text, true);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        answerInput.setOnFocusChangeListener((v, b) -> onInputFocusChanged(v, b));
    }

    /**
     * Nested scrolling is off so the list scrolls as part of the outer ScrollView instead of on
     * its own. The adapter gets selectedId to mark an earlier pick and this fragment as its choice
     * callback.
     */
    private void showOptionsList() {
        answersList.setVisibility(View.VISIBLE);
        answerInput.setVisibility(View.GONE);
        answerLabel.setText(AppUtils.localize("Answers"));

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        answersList.setLayoutManager(llm);
        answersList.setNestedScrollingEnabled(false);
        adapter = new PollRadioAdapter(question.getItems(), this, selectedId);
        answersList.setAdapter(adapter);
    }

    /**
     * Asks the listener for page index-2, while next asks for index: on the question at index 3,
     * previous requests 1 and next requests 3. On the first question the button is only dimmed, so
     * it still fires, with -2.
     */
    private void onPreviousClicked(View view) {
        listener.onPageSelected(index - 2);
    }

    /**
     * On the last question, next ends the flow through onPollCancelled instead of requesting a
     * page.
     */
    private void onNextClicked(View view) {
        if (isLastQuestion)
            listener.onPollCancelled();
        else
            listener.onPageSelected(index);
    }

    /**
     * Hides the soft keyboard once the text box loses focus; gaining focus changes nothing.
     */
    private void onInputFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

     /**
      * The ints go in through putSerializable as boxed Integers, and onCreate reads them back with
      * getInt under the same keys. Pass -1 as selectedId for an unanswered question.
      */
     public static PollQuestionFragment newInstance(PollListResult question, int selectedId, int total, int index) {

        PollQuestionFragment fragment = new PollQuestionFragment();

        Bundle args = new Bundle();
        args.putSerializable("question", question);
        args.putSerializable("total", total);
        args.putSerializable("index", index);
        args.putSerializable("selected_id", selectedId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A lone question has no previous button, and its next button reads End, because total 1 with
     * index 0 also makes it the last.
     */
    private void setupNavigation(View view) {
        LinearLayout prevButton = view.findViewById(ViewIds.previous_button);
        prevButton.setVisibility(isOnlyQuestion ? View.GONE : View.VISIBLE);
        prevButton.setAlpha(isFirstQuestion ? 0.7f : 1.0f);
        prevButton.setOnClickListener(v -> onPreviousClicked(v));

        LinearLayout nextButton = view.findViewById(ViewIds.next_button);
        TextView nextText = view.findViewById(ViewIds.next_text);
        nextText.setText((isLastQuestion || isOnlyQuestion) ? "End" : "Next");
        nextButton.setOnClickListener(v -> onNextClicked(v));
    }

    @Override
    public void onOptionChosen(int id, String input, boolean isNewInput) {

        // isNewInput marks a report from the text box. The badge follows whether the text is
        // empty, so erasing all text marks the question unanswered again.
        if (isNewInput) {
            if (input.equals(""))
                numberText.setBackground(getResources().getDrawable(DrawableRes.number_unanswered));
            else
                numberText.setBackground(getResources().getDrawable(DrawableRes.number_answered));
        }
        else {
            // A radio pick always counts as answered. On the last question it also calls
            // onPollCancelled, and that call happens before the answer itself is submitted below.
            numberText.setBackground(getResources().getDrawable(DrawableRes.number_answered));
            if (isLastQuestion)
                listener.onPollCancelled();
        }

        // Every report, text or radio, is forwarded with the question's count, the chosen id and
        // this question's index.
        listener.onPollSubmitted(question.getCount(), id, index, isNewInput, input);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Prefers the activity as listener, falls back to a parent fragment, and throws when
        // neither implements FragmentPollListener.
        if (context instanceof FragmentPollListener) {
            listener = (FragmentPollListener) context;
        } else if (this.getParentFragment() instanceof FragmentPollListener) {
            listener = (FragmentPollListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement FragmentPollListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            question = (PollListResult) getArguments().getSerializable("question");
            total = getArguments().getInt("total");
            index = getArguments().getInt("index");
            selectedId = getArguments().getInt("selected_id");
            // For total 5, index 0 is first and index 4 is last; with total 1 the single question
            // is first, last and only at once.
            isOnlyQuestion = total == 1;
            isFirstQuestion = index == 0;
            isLastQuestion = total == index + 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params declared on the root element are not applied.
        View v = inflater.inflate(LayoutIds2.poll_question, null);

        scrollView = v.findViewById(ViewIds.question_scroll);

        TextView questionLabel = v.findViewById(ViewIds.question_label);
        questionLabel.setText(AppUtils.localize("Question"));
        numberText = v.findViewById(ViewIds.question_number);
        numberText.setText(String.valueOf(index+1));
        TextView outofLabel = v.findViewById(ViewIds.out_of_label);
        outofLabel.setText(AppUtils.localize("out of"));
        totalText = v.findViewById(ViewIds.total_questions);
        totalText.setText(String.valueOf(total));
        questionTextView = v.findViewById(ViewIds.question_text);
        AppUtils.setHtmlText(questionTextView, question.getTitle());
        answerLabel = v.findViewById(ViewIds.answer_label);
        answersList = v.findViewById(ViewIds.answers_list);
        answerInput = v.findViewById(ViewIds.answer_input);

        // The badge starts as answered whenever an option id was passed in; -1 keeps it
        // unanswered.
        numberText.setBackgroundResource(((selectedId == -1)) ? DrawableRes.number_unanswered : DrawableRes.number_answered);

        // isHasMore selects the free-text form; otherwise the question's items are shown as radio
        // options.
        if (question.isHasMore())
            showTextInput();
        else
            showOptionsList();

        scrollToTop();

        setupNavigation(v);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to its host after detaching.
        listener = null;
    }

    /**
     * Public so the host can reset the scroll position. It needs onCreateView to have run, since
     * scrollView is set there.
     */
    public void scrollToTop() {
        scrollView.smoothScrollTo(0,0);
    }

}

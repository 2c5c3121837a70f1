/*
 * Shows a poll's title, linkified description, Start button and optional results entry, and
 * forwards taps on them to a host listener. The listener is the attached context, or failing that
 * the parent fragment. Title, description and showStats are read from the arguments in onCreate.
 * Both buttons start disabled. The host calls onPollLoaded when the data is ready, and the
 * pollLoaded flag keeps that state so that a view created later still gets enabled buttons.
 */
package core.schoox.polls;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;

public class PollDetailFragment extends Fragment {
    /**
     * Callbacks that the host activity or parent fragment must implement. This fragment itself
     * calls only onStartPoll and onStatsRequested.
     */
    interface FragmentPollListener {
        void onStartPoll(PollDetailFragment fragment);

        void onPollFinished();

        void onStatsRequested();

        void onPollCancelled();

        void onPageSelected(int position);
        void onPollSubmitted(int answerId, int questionId, int questionType, boolean isOpenEnded, String text);
        void onPollRefresh();
    }

    private FragmentPollListener listener;

    private String title;
    private String description;
    private boolean showStats;

    private TextView resultsText;
    private FrameLayout resultsLayout;

    private Button startButton;
    /**
     * Set by onPollLoaded so that onCreateView can enable the buttons if the view is built or
     * rebuilt after loading.
     */
    private boolean pollLoaded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is checked first and the parent fragment second. With neither,
        // attaching fails at once with a RuntimeException.
        if (context instanceof FragmentPollListener) {
            listener = (FragmentPollListener) context;
        } else {
            if (getParentFragment() instanceof FragmentPollListener) {
                listener = (FragmentPollListener) getParentFragment();
            } else {
                throw new RuntimeException(context.toString() + " must implement FragmentPollListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, title and description stay null and showStats stays false, so the
        // results entry is hidden.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            description = getArguments().getString("description");
            showStats = getArguments().getBoolean("showStats");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(LayoutIds2.fragment_poll_detail, null);

        TextView titleTextField = view.findViewById(ViewIds.title_text);
        TextView descriptionTitle = view.findViewById(ViewIds.description_label);
        descriptionTitle.setText(AppUtils.translate("Description"));
        TextView descriptionTextField = view.findViewById(ViewIds.description_text);
        startButton = view.findViewById(ViewIds.start_button);
        // Start stays disabled until enableButtons runs after the poll has loaded.
        startButton.setEnabled(false);
        startButton.setText(AppUtils.translate("Start"));

        resultsText = view.findViewById(ViewIds.results_text);


        resultsText.setText(AppUtils.translate("View Results"));

        resultsLayout = view.findViewById(ViewIds.results_layout);
        // The results entry is shown only when showStats is set, and it also starts disabled.
        resultsLayout.setVisibility(showStats ? View.VISIBLE : View.GONE);
        resultsLayout.setEnabled(false);

        titleTextField.setText(title);
        AppUtils.setLinkifiedText(descriptionTextField, description, true);

        resultsLayout.setOnClickListener(this::onStatsClicked);
        startButton.setOnClickListener(this::onStartClicked);
        // Covers the case where onPollLoaded ran before this view existed.
        if (pollLoaded)
            enableButtons();
        return view;
    }

    private void onStartClicked(View v) {
        listener.onStartPoll(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so that the detached fragment no longer holds it.
        listener = null;
    }

    private void onStatsClicked(View v) {
        listener.onStatsRequested();
    }

    /**
     * Needs the view, because startButton and resultsLayout are assigned only in onCreateView.
     * onPollLoaded checks for this before calling.
     */
    public void enableButtons() {
        startButton.setEnabled(true);
        resultsLayout.setEnabled(true);
        startButton.setBackgroundResource(DrawableRes.start_button_background);
    }

    /**
     * Called by the host once the poll's questions are loaded. Before the view exists the buttons
     * are enabled when it is created.
     */
    public void onPollLoaded() {
        pollLoaded = true;
        if (startButton != null)
            enableButtons();
    }
}

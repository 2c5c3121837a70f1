/*
 * Shows one exam's result summary from the activity-scoped ExamStatsViewModel. The view model is
 * fetched in onAttach, onCreateView inflates the layout, subscribes to membersData and binds the
 * views, and each update that is not loading fills the score bar and the detail rows. Rows whose
 * value text ends up empty are hidden. The exam id survives recreation through the saved state.
 */
package app.exam;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.exams.ExamAttemptInfo;
import app.exams.ExamStatsViewModel;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.DateTimeUtils;

public class ExamResultFragment extends BaseFragment{
    private View rootView;
    private long examId;

    private ProgressBar progressBar;
    private TextView scoreText;

    private TextView statusText;
    private TextView timeSpentText;
    private TextView attemptsText;
    private TextView pointsText;
    private TextView bestAttemptText;
    private TextView lastAttemptText;

    private ExamStatsViewModel viewModel;

    public ExamResultFragment() {
    }

    /**
     * Sets localized caption text on the views cast to TextView and keeps references to the value
     * views that bindResult fills later.
     */
    private void bindViews() {
        ((TextView)rootView.findViewById(ViewIds.GK)).setText(AppUtils.localize("Score:"));
        progressBar = rootView.findViewById(ViewIds.ay);
        scoreText = rootView.findViewById(ViewIds.WW);
        ((TextView)rootView.findViewById(ViewIds.IK)).setText(AppUtils.localize("Status:"));
        statusText = rootView.findViewById(ViewIds.r30);
        ((TextView)rootView.findViewById(ViewIds.MK)).setText(AppUtils.localize("Time spent:"));
        timeSpentText = rootView.findViewById(ViewIds.u30);
        ((TextView)rootView.findViewById(ViewIds.dK)).setText(AppUtils.localize("Attempts:"));
        attemptsText = rootView.findViewById(ViewIds.b30);
        ((TextView)rootView.findViewById(ViewIds.CK)).setText(AppUtils.localize("Points:"));
        pointsText = rootView.findViewById(ViewIds.o30);
        ((TextView)rootView.findViewById(ViewIds.gK)).setText(AppUtils.localize("Best Attempt:"));
        bestAttemptText = rootView.findViewById(ViewIds.d30);
        ((TextView)rootView.findViewById(ViewIds.wK)).setText(AppUtils.localize("Last Attempt:"));
        lastAttemptText = rootView.findViewById(ViewIds.m30);
    }

    /**
     * Null updates and updates still marked as loading are ignored, leaving the previous values on
     * screen.
     */
    private void onResultLoaded(ExamAttemptInfo ExamAttemptInfo) {
        if(ExamAttemptInfo == null){
            return;
        }

        if (!ExamAttemptInfo.isLoading()) {
            bindResult(ExamAttemptInfo);
        }
    }

    /**
     * The arguments bundle carries no "examId", so Bundle.getLong yields 0 for it in onCreateView.
     */
    public static ExamResultFragment newInstance() {
        ExamResultFragment fragment = new ExamResultFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A score such as "85%" has its percent sign stripped and sets the bar to 85. A null score or
     * "-" resets the bar to 0 and hides the score text. Each value is set before its toggleRow
     * call because toggleRow reads that text.
     */
    private void bindResult(ExamAttemptInfo ExamAttemptInfo) {
        if (ExamAttemptInfo.getScore() != null &&
                !ExamAttemptInfo.getScore().equalsIgnoreCase("-")
        ) {
            progressBar.setProgress(Integer.parseInt(ExamAttemptInfo.getScore().replace("%", "")));
            scoreText.setVisibility(View.VISIBLE);
            scoreText.setText(ExamAttemptInfo.getScore());
        } else {
            progressBar.setProgress(0);
            scoreText.setVisibility(View.GONE);
        }

        // Falls back to the no-attempts status when the status text is empty.
        statusText.setText(!ExamAttemptInfo.getStatusText().isEmpty() ? ExamAttemptInfo.getStatusText() : ExamAttemptInfo.getNoAttemptsStatus());
        toggleRow(ViewIds.bb, ViewIds.r30);
        timeSpentText.setText(ExamAttemptInfo.getTotalExamHours());
        toggleRow(ViewIds.cb, ViewIds.u30);
        attemptsText.setText(String.valueOf(ExamAttemptInfo.getAttempts()));
        toggleRow(ViewIds.ba, ViewIds.b30);
        pointsText.setText(String.valueOf(ExamAttemptInfo.getPoints()));
        toggleRow(ViewIds.Ua, ViewIds.o30);
        // Attempt dates are in seconds
        bestAttemptText.setText(ExamAttemptInfo.getBestAttemptTimestamp() != 0 ? DateTimeUtils.formatDefaultDateMillis(ExamAttemptInfo.getBestAttemptTimestamp() * 1000) : "");
        toggleRow(ViewIds.ea, ViewIds.d30);
        // A zero timestamp gives empty text, so toggleRow hides the row. Other values are
        // multiplied by 1000 before formatting, so 1500 becomes 1500000.
        lastAttemptText.setText(ExamAttemptInfo.getLastAttemptTimestamp() != 0 ? DateTimeUtils.formatDefaultDateMillis(ExamAttemptInfo.getLastAttemptTimestamp() * 1000) : "");
        toggleRow(ViewIds.Na, ViewIds.m30);
    }


    /**
     * Shows the container rowId when AppUtils.nullIfEmpty returns a value for the text of textId,
     * and sets it to GONE when it returns null.
     */
    private void toggleRow(int rowId, int textId) {
        TextView textView = rootView.findViewById(textId);

        ((LinearLayout)rootView.findViewById(rowId)).setVisibility(AppUtils.nullIfEmpty(textView.getText().toString()) == null ? View.GONE : View.VISIBLE);
    }

    /**
     * onCreateView needs the view model, and fetching it here means it exists before the observer
     * is registered. Scoping it to the activity shares one instance with other users of that
     * activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Init ViewModel
        viewModel = new ViewModelProvider(requireActivity()).get(ExamStatsViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate layout
        rootView = inflater.inflate(LayoutIds2.e5, null);

        // Get data from SavedInstance
        if (savedInstanceState != null) {
            this.examId = savedInstanceState.getLong("examId");
        } else {
            if(getArguments() != null){
                this.examId = getArguments().getLong("examId");
            }
        }

        // Tied to the view lifecycle, so updates stop once the view is destroyed. Values are
        // delivered only after the lifecycle starts, which is after bindViews below has set the
        // view references.
        viewModel.membersData.observe(getViewLifecycleOwner(), data -> onResultLoaded(data));

        bindViews();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that a recreated fragment restores the same id without reading its arguments.
        outState.putLong("examId", examId);
        super.onSaveInstanceState(outState);
    }
}

/*
 * Shows poll statistics in one of two modes: a summary of every question with a participant total,
 * or a single question's answers with optional deletion. Stats and extra answer pages arrive
 * through PollViewModel LiveData observed in onViewCreated. Both onPollLoaded and onAnswerUpdated
 * end in refreshView, which rebuilds the filter chips and the list adapter. Filters are edited in
 * a separate activity launched for a result, and a returned selection reloads the stats.
 * selectedPosition -1 means summary mode; any other value is a question id.
 */
package core.schoox.polls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filter.FilterSelection;
import app.filter.SortIconAdapter;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.polls2.PollActionListener;
import core.schoox.polls2.PollActionTask;
import core.schoox.polls2.PollInfo;
import core.schoox.polls2.PollQuestion;
import core.schoox.polls2.PollStatsResponse;
import core.schoox.polls2.PollViewModel;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import androidx.activity.result.contract.ActivityResultContracts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class PollResultsFragment extends Fragment {

    private PollDetailFragment.FragmentPollListener pollListener;
    private PollStatsResponse pollData;
    private PollViewModel viewModel;
    /**
     * Holds the ids used for view-model and delete requests. It is read in onCreate from the saved
     * instance or the arguments and written back in onSaveInstanceState.
     */
    private SavedState state;
    /**
     * Recreated in onCreateView, so it is reset whenever the view is rebuilt. Its four ids are
     * parsed with Integer.parseInt for every stats and answer request.
     */
    private FilterSelection filterParams;
    private ArrayList selectedFilters = new ArrayList();

    private RecyclerView mainRecycler;
    private LinearLayout filterLayout;
    private RecyclerView filterRecycler;
    private SortIconAdapter filterAdapter;
    private ProgressBar progressBar;
    private RelativeLayout contentLayout;
    private RelativeLayout totalLayout;
    private TextView totalText;
    private PollSummaryAdapter participantAdapter;
    private PollResultsAdapter answerAdapter;
    private ImageView filterButton;

    /**
     * One-based number of the tapped summary item, handed to PollResultsAdapter.
     */
    private int selectedNumber;
    /**
     * -1 shows the summary of all questions. Any other value is compared with question ids to pick
     * the single question to show.
     */
    protected int selectedPosition = -1;

    /**
     * Registered as a field initializer, so registration happens when the fragment is constructed,
     * ahead of the lifecycle point after which the activity-result API refuses it.
     */
    ActivityResultLauncher filterLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {onFilterResult(result);
        });

    /**
     * The first callback argument becomes selectedPosition, a question id. The second is the
     * zero-based item index that becomes selectedNumber.
     */
    PollSummaryAdapter.OnAnswerClickListener participantClickListener = (answerIndex, itemNumber) -> {
        onParticipantSelected(answerIndex, itemNumber);
    };

    PollOptionAdapter.OnOptionDeleteListener answerDeleteListener = (questionId, answerId) -> {
        confirmDeleteAnswer(questionId, answerId);
    };

    /**
     * On failure or cancel the progress bar is hidden, the content shown again and an error
     * displayed.
     */
    PollActionListener deleteCallback = new PollActionListener() {
        // Restores the content and passes the question and answer ids to
        // answerAdapter.notifyAnswerChanged instead of reloading the stats.
        @Override
        public void onSuccess(AsyncTask callingTask, Object output, int questionId, int answerId) {
            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            answerAdapter.notifyAnswerChanged(questionId, answerId);
        }

        @Override
        public void onFailure(AsyncTask callingTask, Object output) {
            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            AppUtils.showError(getActivity());
        }

        @Override
        public void onCancelled(AsyncTask callingTask) {
            onFailure(callingTask, null);
        }
    };

    /**
     * Serializable identifiers passed under the "state" key. memberId is sent to the view model as
     * the academy id and to the delete task as the member id.
     */
    public static class SavedState implements Serializable {
        final long memberId;
        final int sectionIndex;
        PollInfo pollInfo;
        final long pollId;

        public SavedState(long id, int section, PollInfo info, long pollId) {
            memberId = id;
            sectionIndex = section;
            pollInfo = info;
            this.pollId = pollId;
        }
    }

    /**
     * Switches from summary to single-question mode. item is the question id matched in
     * refreshView, and answerIndex is stored one-based, so 0 becomes 1.
     */
    private void onParticipantSelected(int item, int answerIndex) {
        selectedPosition = item;
        selectedNumber = answerIndex + 1;
        refreshView();
    }

    /**
     * The answer is deleted only after the user confirms; Cancel just dismisses the dialog.
     */
    private void confirmDeleteAnswer(int questionId, int answerId) {
        AlertDialog.Builder confirm = new AlertDialog.Builder(getActivity());
        confirm.setMessage(AppUtils.translate("This will delete the team member’s answer. Continue?"));
        confirm.setPositiveButton(AppUtils.translate("OK"),
                (dialog, which) -> {
                    deleteAnswer(questionId, answerId);
                });
        confirm.setNegativeButton(AppUtils.translate("Cancel"),
                (dialog, which) -> {
                    dialog.dismiss();
                });

        confirm.create().show();
    }

    /**
     * Content is hidden while the request runs; deleteCallback restores it when the request ends.
     */
    private void deleteAnswer(int questionId, int answerId) {
        contentLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Runs the "deleteAnswer" action asynchronously with the saved member and poll ids.
        // Success and failure both arrive on deleteCallback.
        new PollActionTask(deleteCallback, state.memberId,
                "deleteAnswer", state.pollId, questionId, answerId)
                .execute();
    }

    /**
     * Sends the four current filter ids as extras. The chosen filters come back through
     * filterLauncher to onFilterResult.
     */
    private void openFilters(View view) {
        Intent mainIntent = new Intent(getActivity(), Activity_OrganizeFilters.class);

        Bundle extras = new Bundle();
        extras.putString("page_type", "polls");
        extras.putString("org_filter_type_id", filterParams.getStyleType());
        extras.putString("org_filter_above_unit_id", filterParams.getAboveUnit());
        extras.putString("org_filter_unit_id", filterParams.getUnit());
        extras.putString("org_filter_job_id", filterParams.getJob());
        mainIntent.putExtras(extras);
        filterLauncher.launch(mainIntent);
    }

    private void onFilterResult(final ActivityResult result) {
        // Any other result code, or a result without data or extras, leaves the filters unchanged
        // and does not reload.
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() == null || result.getData().getExtras() == null) return;

            final Bundle bundle = result.getData().getExtras();
            filterParams.setStyleType(bundle.getString("org_filter_type_id", ""));
            filterParams.setAboveUnit(bundle.getString("org_filter_above_unit_id", ""));
            filterParams.setUnit(bundle.getString("org_filter_unit_id", ""));
            filterParams.setJob(bundle.getString("org_filter_job_id", ""));
            filterParams.setTypeLabel(bundle.getString("org_filter_type_title", ""));
            filterParams.setAboveUnitLabel(bundle.getString("org_filter_above_unit_title", ""));
            filterParams.setUnitLabel(bundle.getString("org_filter_unit_title", ""));
            filterParams.setJobLabel(bundle.getString("org_filter_job_title", ""));

            // All four ids equal to "0" means no filter is active, so the button gets the inactive
            // tint. Otherwise it is tinted with the app's main color.
            if (filterParams.getStyleType().equalsIgnoreCase("0")
                    && filterParams.getUnit().equalsIgnoreCase("0")
                    && filterParams.getAboveUnit().equalsIgnoreCase("0")
                    && filterParams.getJob().equalsIgnoreCase("0")) {
                filterButton.setSelected(false);
                filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorRes.filter_inactive)));
            } else {
                filterButton.setSelected(true);
                AppUtils.setTintColor(filterButton, Application_Schoox.getInstance().getSettings().getMainColor());
            }
            // Requests the stats again with the new filters. The response arrives through the
            // stats LiveData in onPollLoaded.
            loadStats();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The view model is scoped to the activity, so other fragments of the same activity share
        // this instance.
        viewModel = new ViewModelProvider(requireActivity()).get(PollViewModel.class);
        // Unlike PollDetailFragment, only the activity is accepted as the listener; a parent
        // fragment is not considered.
        if (context instanceof PollDetailFragment.FragmentPollListener) {
            pollListener = (PollDetailFragment.FragmentPollListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentPollListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        pollListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved instance takes precedence over the original arguments, and both are read for the
        // "state" key.
        final Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        restoreState(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(LayoutIds2.fragment_poll_results, null);
        mainRecycler = view.findViewById(ViewIds.results_list);
        filterLayout = view.findViewById(ViewIds.filters_layout);
        filterRecycler = view.findViewById(ViewIds.filters_list);
        progressBar = view.findViewById(ViewIds.progress_bar);
        totalText = view.findViewById(ViewIds.total_participants_text);
        totalLayout = view.findViewById(ViewIds.total_layout);

        contentLayout = view.findViewById(ViewIds.content_layout);
        // The content stays hidden until the first stats response arrives.
        contentLayout.setVisibility(View.GONE);

        filterParams = new FilterSelection();
        filterButton = view.findViewById(ViewIds.filter_button);
        filterButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.filter_button_background));
        filterButton.setOnClickListener(this::openFilters);
        return view;
    }

    private void restoreState(Bundle bundle) {
        state = (SavedState) bundle.getSerializable("state");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writing the state back lets onCreate restore the ids from here after recreation instead
        // of from the arguments.
        outState.putSerializable("state", state);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Observers are bound to the view lifecycle, so they stop with the view and are registered
        // again when it is recreated. The poll and academy ids are set before the first request.
        viewModel.stats.observe(getViewLifecycleOwner(), result -> onPollLoaded((PollStatsResponse) result));
        viewModel.question.observe(getViewLifecycleOwner(), result -> onAnswerUpdated((PollQuestion) result));
        viewModel.setAcademyId(state.memberId);
        viewModel.setPollId(state.pollId);
        loadStats();
    }

    private void loadStats() {
        // Each filter id is converted with Integer.parseInt before it is passed to the view model.
        viewModel.requestStats(Integer.parseInt(filterParams.getStyleType()),
                Integer.parseInt(filterParams.getAboveUnit()),
                Integer.parseInt(filterParams.getUnit()),
                Integer.parseInt(filterParams.getJob()));
    }

    private void onPollLoaded(PollStatsResponse result) {
        // A null response counts as an error, and the current view is left as it was.
        if (result == null) {
            AppUtils.showError(getActivity());
            return;
        }

        // While loading, only the progress bar is visible. A finished response replaces pollData
        // and rebuilds the list.
        contentLayout.setVisibility(result.isLoading() ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(result.isLoading() ? View.VISIBLE : View.GONE);
        if (!result.isLoading()) {
            pollData = result;
            refreshView();
        }
    }

    /**
     * Receives a page of answers that refreshView requested for the selected question, found by
     * matching its id to selectedPosition. For example, with 20 answers and hasMore true,
     * refreshView asked from offset 20. If 10 more arrive with hasMore false, the question holds
     * 30 and refreshView shows them. A null answer list clears hasMore so that paging stops.
     */
    private void onAnswerUpdated(PollQuestion result) {
        if (result == null) {
            AppUtils.showError(getActivity());
            return;
        }

        for (PollQuestion question : (List<PollQuestion>) pollData.getQuestions()) {
            if (question.getId() != selectedPosition) {
                continue;
            }
            if (result.getAnswers() != null) {
                question.getAnswers().addAll(result.getAnswers());
                question.setHasMore(result.isHasMore());
            } else {
                question.setHasMore(false);
            }
            break;
        }
        refreshView();
    }

    private void updateFilterChips() {
        // A fresh list is filled by bindFilterView on every refresh. The chip row and a new
        // SortIconAdapter appear only when that list ends up non-empty.
        selectedFilters = new ArrayList<>();
        filterParams.bindFilterView(selectedFilters, filterButton);

        if (!selectedFilters.isEmpty()) {
            filterLayout.setVisibility(View.VISIBLE);
            filterAdapter = new SortIconAdapter();
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            filterRecycler.setNestedScrollingEnabled(false);
            filterRecycler.setLayoutManager(mLayoutManager);
            filterRecycler.setAdapter(filterAdapter);
            filterAdapter.setItems(selectedFilters);
        } else {
            filterLayout.setVisibility(View.GONE);
        }
    }

    private void refreshView() {
        updateFilterChips();
        // Content is made visible here too, because this also runs directly after taps, not only
        // after loading.
        contentLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // A new layout manager and adapter are installed on every refresh rather than updating the
        // existing ones.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mainRecycler.setLayoutManager(mLayoutManager);
        mainRecycler.setNestedScrollingEnabled(false);

        if (selectedPosition != -1) {
            totalLayout.setVisibility(View.GONE);
            int answerCount = 0;
            PollQuestion questionToShow = null;
            boolean hasMore = false;
            // If no question id matches, questionToShow stays null and hasMore stays false, so an
            // empty answer list is shown.
            for (PollQuestion question : (List<PollQuestion>) pollData.getQuestions()) {
                if (question.getId() == selectedPosition) {
                    answerCount = question.getAnswers().size();
                    hasMore = question.isHasMore();
                    questionToShow = question;
                    break;
                }
            }

            List<PollQuestion> questionsToShow = new ArrayList<>();
            if (hasMore) {
                // the remaining answers are loaded first; the list is shown once they arrive
                viewModel.requestAnswers(selectedPosition, answerCount,
                        Integer.parseInt(filterParams.getStyleType()),
                        Integer.parseInt(filterParams.getAboveUnit()),
                        Integer.parseInt(filterParams.getUnit()),
                        Integer.parseInt(filterParams.getJob()));
                // Until those answers arrive, the previous adapter stays on screen, and
                // onAnswerUpdated calls refreshView again.
                return;
            }
            if (questionToShow != null) {
                questionsToShow.add(questionToShow);
            }
            // The answer adapter gets the one-based selectedNumber and the delete permission from
            // the stats. Its delete listener leads to confirmDeleteAnswer.
            answerAdapter = new PollResultsAdapter(selectedNumber,
                    questionsToShow, pollData.isCanDeleteAnswers(),
                    getActivity(), answerDeleteListener);
            mainRecycler.setAdapter(answerAdapter);
            mainRecycler.invalidate();
        } else {
            // The translated format receives the participant total; for example 12 gives "Total
            // Participants: 12".
            totalText.setText(String.format(AppUtils.translate("Total Participants: %d"), pollData.getTotalParticipants()));
            totalLayout.setVisibility(View.VISIBLE);
            // Tapping an item in this summary calls participantClickListener, which switches to
            // single-question mode.
            participantAdapter = new PollSummaryAdapter(pollData.getQuestions(), participantClickListener);
            mainRecycler.setAdapter(participantAdapter);
        }
    }

    /**
     * Returns to summary mode and rebuilds the list from the current pollData without requesting
     * it again.
     */
    protected void resetSelection() {
        selectedPosition = -1;
        refreshView();
    }
}

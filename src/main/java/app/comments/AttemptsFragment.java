/*
 * Shows one user's attempts at one exam in a list and lets the user add, edit, delete, restore and
 * open them. It observes four LiveData streams of an activity-scoped ExamStatsViewModel; each
 * handler shows the loading layout while the emitted item is selected and acts only once an
 * unselected item arrives. Actions go out as view-model requests or as create/edit activities, and
 * their outcomes come back through those streams or through onActivityResult, ending in a list
 * refresh. examId, userId and myDashboard come from the arguments or saved state and accompany
 * every request.
 */
package app.comments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.schoox.exams.Activity_CreateEditAttempt;
import core.schoox.exams.Activity_QuestionResults;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.ListItem;

import app.exams.ExamStatsViewModel;

import app.course.progress2.ExamSettings;

import java.io.Serializable;
import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class AttemptsFragment extends BaseFragment implements CommentsAdapter.CommentActionListener, AlertDialogFragment.DialogClickListener {

    private FloatingActionButton addButton;
    private RecyclerView recyclerView;
    private RelativeLayout loadingLayout, emptyLayout;
    private CommentsAdapter adapter;
    private ExamStatsViewModel viewModel;

    /**
     * newInstance does not put myDashboard into the arguments, so a fragment built there reads
     * false.
     */
    private boolean myDashboard;
    private long examId, userId;

    /**
     * The button shows only when the settings report isScoreEditable and isAddable and myDashboard
     * is false. The click listener captures this history item, so each dashboard refresh rebinds
     * it with the latest settings.
     */
    private void showAddButton(AttemptHistory item) {
        if (item.getSettings().isScoreEditable() && item.getSettings().isAddable() && !myDashboard) {
            addButton.setVisibility(View.VISIBLE);
            addButton.setOnClickListener(view -> openCreateAttempt(item, view));
        } else {
            addButton.setVisibility(View.GONE);
        }
    }

    private void initViews(View v) {
        loadingLayout = v.findViewById(ViewIds.loading_layout);
        emptyLayout = v.findViewById(ViewIds.empty_layout);
        ((TextView) v.findViewById(ViewIds.empty_text)).setText(AppUtils.translate("No Attempts available"));
        addButton = v.findViewById(ViewIds.add_button);


        recyclerView = v.findViewById(ViewIds.attempts_list);
        adapter = new CommentsAdapter();
        adapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }


    /**
     * Prefills the create screen as a passing attempt: pointsGet and pointsAll are both the full
     * score, the status value is "1" with the passed wording, and myDashboard is sent as false.
     * Request code 101 tells it apart from edits (102) in onActivityResult.
     */
    private void openCreateAttempt(AttemptHistory item, View view) {
        Intent intent = new Intent(getActivity(), Activity_CreateEditAttempt.class);
        intent.putExtra("action", "create");
        intent.putExtra("examId", examId);
        intent.putExtra("myDashboard", false);
        intent.putExtra("userId", userId);
        intent.putExtra("pointsGet", item.getSettings().getFullScore());
        intent.putExtra("pointsAll", item.getSettings().getFullScore());
        intent.putExtra("statusValue", "1");
        intent.putExtra("statusText", item.getSettings().getPassedWording());
        intent.putExtra("settings", item.getSettings());
        startActivityForResult(intent, 101);
    }


    /**
     * A null history shows the empty state. A selected item only keeps the loading layout visible,
     * and only an unselected one is rendered.
     */
    private void handleHistory(AttemptHistory item) {
        if (item == null) {
            showHistory(null);
            return;
        }
        loadingLayout.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        if (item.isSelected()) return;

        showHistory(item);
    }

    /**
     * An unselected item on attemptData triggers a dashboard reload, whose data returns through
     * handleHistory.
     */
    private void handleReloadState(ListItem item) {
        if (item == null) return;

        loadingLayout.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        if (item.isSelected()) return;

        reloadAttempts();
    }

    /**
     * Once resultsData delivers an unselected item, the row for the view model's current attempt
     * id is removed locally instead of reloading the whole list.
     */
    private void handleRemoveState(ListItem item) {
        if (item == null) return;
        loadingLayout.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        if (item.isSelected()) return;

        removeAttempt(viewModel.getAttemptId());
    }

    /**
     * A non-empty message means the details cannot be shown, so the unavailable dialog replaces
     * the results screen.
     */
    private void handleResults(ExamResults item) {
        if (item == null) return;
        loadingLayout.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        if (item.isSelected()) return;

        if (AppUtils.emptyToNull(item.getMessage()) != null) {
            showDetailsUnavailableDialog();
        } else {
            openResults(item);
        }
    }

    public static AttemptsFragment newInstance(long examId, long userId) {
        AttemptsFragment fragment = new AttemptsFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("examId", examId);
        bundle.putLong("userId", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Questions and sections go in as the Serializable extras "exam" and "sections".
     */
    private void openResults(ExamResults item) {
        Intent intent = new Intent(getActivity(), Activity_QuestionResults.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("exam", item.getQuestions());
        bundle.putSerializable("sections", item.getSections());
        bundle.putBoolean("byAdmin", item.isByAdmin());
        bundle.putString("title", AppUtils.translate("Results"));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void reloadAttempts() {
        viewModel.loadDashboard(examId, userId, myDashboard);
    }

    /**
     * Removes the matching rows from the adapter, then lets showAttempts switch to the empty state
     * if no rows are left.
     */
    private void removeAttempt(long attemptId) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getAttemptId() == attemptId) {
                adapter.removeItem(i);
            }
        }
        showAttempts(adapter.getItems());
    }


    /**
     * The loading layout is hidden here only in the empty cases; for a non-empty list
     * handleHistory has already hidden it before calling this.
     */
    private void showHistory(AttemptHistory item) {
        if (item != null) {
            showAddButton(item);
            if (!item.getHistory().isEmpty()) {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setItems(item.getHistory());
                adapter.setSettings(item.getSettings());
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }
    }


    private void showCreatedByAdminDialog() {
        DialogFragment dialog = new AlertDialogFragment.Builder()
                .setRequestId("dialogCreatedByAdmin")
                .setOkText(AppUtils.translate("Ok"))
                .setMessage(AppUtils.translate("The report is not available because this exam attempt has been marked as complete by an admin"))
                .build();
        dialog.show(getChildFragmentManager(), "dialogCreatedByAdmin");
    }

    private void showDetailsUnavailableDialog() {
        DialogFragment dialog = new AlertDialogFragment.Builder()
                .setRequestId("SchooxAlertDialogFragment")
                .setMessage(AppUtils.translate("Details are not available"))
                .setOkText(AppUtils.translate("OK"))
                .build();
        dialog.show(getChildFragmentManager(), "SchooxAlertDialogFragment");

    }


    /**
     * Unlike showHistory, this changes neither the add button nor the loading layout; it only
     * toggles the list and the empty state.
     */
    private void showAttempts(ArrayList items) {
        if (items == null || items.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setItems(items);
        }
    }

    /**
     * Prefills the edit screen from the stored attempt, including its status value and a
     * date_timestamp derived from dateUTC. Request code 102 marks it as an edit in
     * onActivityResult.
     */
    @Override
    public void onEdit(Attempt item, ExamSettings settings) {
        Intent intent = new Intent(getActivity(), Activity_CreateEditAttempt.class);
        intent.putExtra("action", "edit");
        intent.putExtra("attemptId", item.getAttemptId());
        intent.putExtra("examId", examId);
        intent.putExtra("myDashboard", myDashboard);
        intent.putExtra("userId", userId);
        intent.putExtra("date_timestamp", item.getTimestamp());
        intent.putExtra("pointsGet", item.getPointsGet());
        intent.putExtra("pointsAll", item.getPointsAll());
        intent.putExtra("statusValue", item.getStatus());
        intent.putExtra("statusText", item.getStatusText());
        intent.putExtra("comment", item.getComment());
        intent.putExtra("settings", settings);
        startActivityForResult(intent, 102);
    }

    /**
     * Only confirmed clicks act. The cast to Attempt holds for the delete dialog because onDelete
     * attaches the attempt as data. The other dialogs this fragment shows fall through the switch
     * with no action.
     */
    @Override
    public void onDialogClick(String requestID, boolean confirmed, Serializable data) {
        if (confirmed) {
            switch (requestID) {
                case "dialogDeleteAttempt":
                    viewModel.loadResults(
                            examId,
                            ((Attempt) data).getAttemptId(),
                            userId,
                            myDashboard
                    );
                    break;

                case "dialogEditedByAdmin":
                    viewModel.loadAttemptInfo(
                            examId,
                            ((Attempt) data).getAttemptId(),
                            userId
                    );
                    break;
            }
        }

    }

    @Override
    public void onDelete(Attempt item) {
        DialogFragment dialog = new AlertDialogFragment.Builder()
                .setRequestId("dialogDeleteAttempt")
                .setData(item)
                .setOkText(AppUtils.translate("Yes"))
                .setCancelText(AppUtils.translate("Cancel"))
                .setMessage(AppUtils.translate("Are you sure?"))
                .build();
        dialog.show(getChildFragmentManager(), "dialogDeleteAttempt");
        // Called after show; it stops back presses and outside touches from dismissing the dialog,
        // so only Yes or Cancel closes it.
        dialog.setCancelable(false);
    }

    @Override
    public void onUnavailable() {
        showDetailsUnavailableDialog();
    }

    @Override
    public void onOpen(Attempt item) {
        // Attempts completed by an admin without a real attempt have no report to show
        if ((item.getStatus().equalsIgnoreCase("1") || item.getStatus().equalsIgnoreCase("-1"))
                && item.isShowDetails() && item.getByAdmin() != null && !item.isRealAttempt()) {
            showCreatedByAdminDialog();
        } else {
            viewModel.loadAttemptInfo(examId, item.getAttemptId(), userId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Because && binds before ||, a create (101) reloads only on RESULT_OK, while an edit
        // (102) reloads whatever its result code.
        if (resultCode == Activity.RESULT_OK && requestCode == 101 || requestCode == 102) {
            reloadAttempts();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Scoping to the activity shares one view model and its LiveData with other fragments of
        // the same activity. Getting it in onAttach makes it ready before onCreateView registers
        // the observers.
        viewModel = new ViewModelProvider(requireActivity()).get(ExamStatsViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.fragment_attempts, null);
        // Saved state takes precedence over arguments so the values survive recreation. Missing
        // arguments leave examId and userId at 0.
        if (savedInstanceState != null) {
            examId = savedInstanceState.getLong("examId");
            myDashboard = savedInstanceState.getBoolean("myDashboard");
            userId = savedInstanceState.getLong("userId");
        } else if (getArguments() != null) {
            examId = getArguments().getLong("examId", 0);
            myDashboard = getArguments().getBoolean("myDashboard", false);
            userId = getArguments().getLong("userId", 0);
        }

        // Observers are tied to the view lifecycle, so they are dropped when the view is destroyed
        // and registered again on the next onCreateView.
        viewModel.dashboardData.observe(this.getViewLifecycleOwner(), this::handleHistory);
        viewModel.attemptData.observe(this.getViewLifecycleOwner(), this::handleReloadState);
        viewModel.resultsData.observe(this.getViewLifecycleOwner(), this::handleRemoveState);
        viewModel.attemptQueryData.observe(this.getViewLifecycleOwner(), this::handleResults);

        initViews(view);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These are the three values onCreateView reads back when the fragment is recreated.
        outState.putLong("examId", examId);
        outState.putLong("userId", userId);
        outState.putBoolean("myDashboard", myDashboard);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestore(Attempt item) {
        viewModel.loadAttempt(
                examId,
                item.getAttemptId(),
                userId,
                myDashboard
        );
    }
}

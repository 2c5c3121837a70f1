/*
 * Shows one user's progress through a course as up to six vertical lists (lectures, exams,
 * on-the-job trainings, events, polls and vignettes), each in a section that is hidden while its
 * list is empty. Data comes from a ViewModel scoped to the host activity: stepsLive drives
 * applyState, which rebuilds every section, and lectureLive drives onCompletionChanged, which
 * updates one lecture row through lectureAdapter. Marking a lecture complete starts in
 * onItemAction, goes through either a confirm dialog (onDialogClick) or a completion-time dialog
 * (onCompletionTimeSaved), and ends in viewModel.markLectureComplete, whose result returns on
 * lectureLive. onAttach must set viewModel before onCreateView registers the observers.
 */
package app.quiz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.course.task.CourseDashboardViewModel;
import app.lecture.CompletionTimeDialog;
import app.lecture.DashboardData;
import app.lecture.LectureProgress;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.job_training_new.job_training_card.Activity_SyraLor;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;
import java.util.List;

/**
 * Implements four listener interfaces so that the lecture adapter, the confirm dialog, the
 * training adapter and the completion-time dialog all call back into this fragment.
 */
public class CourseProgressFragment extends BaseFragment implements ModuleProgressAdapter.ActionListener, AlertDialogFragment.DialogClickListener, ProgressAdapter.ProgressClickListener, CompletionTimeDialog.CompletionListener {

    /**
     * Restored in onCreateView from the saved state or the arguments, and sent as the course key
     * to markLectureComplete.
     */
    private long courseId;
    /**
     * The user whose progress is shown. It goes to markLectureComplete, to the exam adapter and to
     * the training screen as the trainee, and is separate from the signed-in user read from
     * Application_Schoox.
     */
    private long userId;
    private String userPhoto, userName;
    /**
     * Handed to ModuleProgressAdapter, and canEdit to ExamScoreAdapter too, at the moment those
     * adapters are built.
     */
    private boolean canSignOff;
    private boolean canEdit;
    private LinearLayout lecturesContainer;
    private RecyclerView lecturesList;
    private LinearLayout trainingsContainer;
    private RecyclerView trainingsList;
    private LinearLayout eventsContainer;
    private RecyclerView eventsList;
    private LinearLayout examsContainer;
    private RecyclerView examsList;
    private LinearLayout vignettesContainer;
    private RecyclerView vignettesList;
    private LinearLayout pollsContainer;
    private RecyclerView pollsList;
    private RelativeLayout emptyView;
    private TextView lecturesTitle, trainingsTitle, eventsTitle, examsTitle, vignettesTitle, pollsTitle;
    /**
     * Loading indicator used by both observers. It is bound in onCreateView, not in bindViews, and
     * is visible whenever the latest steps or lecture update reports loading.
     */
    private LinearLayout progressContainer;
    /**
     * Obtained in onAttach from the activity's ViewModelProvider, so every fragment of the same
     * activity gets this same instance and its LiveData.
     */
    private CourseDashboardViewModel viewModel;
    /**
     * Set only by newInstance and never put in the arguments, so it is null when the system
     * recreates the fragment through its no-argument constructor.
     */
    private OnCompletionListener completionListener;
    /**
     * The current lecture adapter, replaced on every showLectures call. onCompletionChanged
     * updates single rows through it.
     */
    private ModuleProgressAdapter lectureAdapter;

    /**
     * Called on the host after a lecture completion update has finished loading and has been
     * applied to the lecture list.
     */
    public interface OnCompletionListener {
        void onCompletionChanged();
    }

    /**
     * Looks up each section's container, list and title, and sets translated titles. It has to run
     * before the first data delivery, because populateSections and the show methods use these
     * fields.
     */
    private void bindViews(View view) {
        lecturesContainer = view.findViewById(ViewIds.lectures_container);
        lecturesList = view.findViewById(ViewIds.lectures_list);
        lecturesTitle = view.findViewById(ViewIds.lectures_title);
        lecturesTitle.setText(AppUtils.translate("Lectures"));
        examsContainer = view.findViewById(ViewIds.exams_container);
        examsList = view.findViewById(ViewIds.exams_list);
        examsTitle = view.findViewById(ViewIds.exams_title);
        examsTitle.setText(AppUtils.translate("Exams"));
        trainingsContainer = view.findViewById(ViewIds.trainings_container);
        trainingsList = view.findViewById(ViewIds.trainings_list);
        trainingsTitle = view.findViewById(ViewIds.trainings_title);
        trainingsTitle.setText(AppUtils.translate("On-the-Job Trainings"));
        eventsContainer = view.findViewById(ViewIds.events_container);
        eventsList = view.findViewById(ViewIds.events_list);
        eventsTitle = view.findViewById(ViewIds.events_title);
        eventsTitle.setText(AppUtils.translate("Events"));
        vignettesContainer = view.findViewById(ViewIds.vignettes_container);
        vignettesList = view.findViewById(ViewIds.vignettes_list);
        vignettesTitle = view.findViewById(ViewIds.vignettes_title);
        vignettesTitle.setText(AppUtils.translate("Vignettes"));
        pollsContainer = view.findViewById(ViewIds.polls_container);
        pollsList = view.findViewById(ViewIds.polls_list);
        pollsTitle = view.findViewById(ViewIds.polls_title);
        pollsTitle.setText(AppUtils.translate("Polls"));
        emptyView = view.findViewById(ViewIds.empty_view);
        TextView emptyText = view.findViewById(ViewIds.empty_text);
        emptyText.setText(AppUtils.translate("No steps to show"));
    }

    /**
     * While the steps are loading, only the indicator changes and the sections keep their old
     * rows. Once loading ends, the indicator hides and every section is rebuilt from data.
     */
    private void applyState(DashboardData data) {
        if (data == null) {
            populateSections(null);
            return;
        }
        progressContainer.setVisibility(data.isLoading() ? View.VISIBLE :  View.GONE);
        if (!data.isLoading()) {
            populateSections(data);
        }
    }

    /**
     * Works like applyState, but for a single lecture. The indicator shows while the completion
     * request runs, and once that ends the matching row is updated in place instead of all
     * sections being rebuilt.
     */
    private void onCompletionChanged(LectureProgress progress) {
        progressContainer.setVisibility(progress.isLoading() ? View.VISIBLE :  View.GONE);
        if (!progress.isLoading()) {
            lectureAdapter.updateItem(progress);
            // The host is told only when newInstance supplied a listener. Depends on showLectures
            // having created lectureAdapter before any completion arrives.
            if (completionListener != null) {
                completionListener.onCompletionChanged();
            }
        }
    }

    /**
     * Puts the four values into the arguments bundle so that onCreateView can read them, including
     * after recreation. The keys must match the ones read there and written in
     * onSaveInstanceState.
     */
    public static CourseProgressFragment newInstance(long courseId, long userId, String userPhoto, String userName, OnCompletionListener listener) {
        CourseProgressFragment fragment = new CourseProgressFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("courseId", courseId);
        bundle.putLong("userId", userId);
        bundle.putString("userPhoto", userPhoto);
        bundle.putString("userName", userName);
        fragment.setArguments(bundle);
        fragment.completionListener = listener;
        return fragment;
    }

    /**
     * Each section is shown when its list has items and hidden when it is empty. The empty view is
     * shown only when all six lists are empty, and hidden otherwise.
     */
    private void populateSections(DashboardData data) {
        // Each non-empty section gets a new adapter from its show method, so a repeated delivery
        // replaces the rows rather than appending to them.
        if (!data.getCourses().isEmpty()) {
            showLectures(data.getCourses());
            lecturesContainer.setVisibility(View.VISIBLE);
        } else {
            lecturesContainer.setVisibility(View.GONE);
        }
        if (!data.getExams().isEmpty()) {
            showExams(data.getExams());
            examsContainer.setVisibility(View.VISIBLE);
        } else {
            examsContainer.setVisibility(View.GONE);
        }
        if (!data.getJobTrainings().isEmpty()) {
            showOnTheJobTrainings(data.getJobTrainings());
            trainingsContainer.setVisibility(View.VISIBLE);
        } else {
            trainingsContainer.setVisibility(View.GONE);
        }
        if (!data.getEvents().isEmpty()) {
            showEvents(data.getEvents());
            eventsContainer.setVisibility(View.VISIBLE);
        } else {
            eventsContainer.setVisibility(View.GONE);
        }
        if (!data.getPolls().isEmpty()) {
            showPolls(data.getPolls());
            pollsContainer.setVisibility(View.VISIBLE);
        } else {
            pollsContainer.setVisibility(View.GONE);
        }
        if (!data.getVignettes().isEmpty()) {
            showVignettes(data.getVignettes());
            vignettesContainer.setVisibility(View.VISIBLE);
        } else {
            vignettesContainer.setVisibility(View.GONE);
        }
        // Checks the same six lists as above. For example, with only two polls, the poll section
        // is shown and the empty view is hidden.
        if (data.getCourses().isEmpty() && data.getPolls().isEmpty() && data.getVignettes().isEmpty() && data.getJobTrainings().isEmpty() && data.getExams().isEmpty() && data.getEvents().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * All six show methods follow one pattern: a vertical LinearLayoutManager, a new adapter over
     * the given list, and nested scrolling turned off so that the list does not take part in a
     * parent's nested scrolling.
     */
    private void showEvents(List list) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        eventsList.setLayoutManager(layoutManager);
        StatusAdapter adapter = new StatusAdapter(getActivity(), list);
        eventsList.setAdapter(adapter);
        eventsList.setNestedScrollingEnabled(false);
    }

    /**
     * Apart from the lecture adapter, this is the only adapter here that is also given userId and
     * the canEdit flag.
     */
    private void showExams(List list) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        examsList.setLayoutManager(layoutManager);
        ExamScoreAdapter adapter = new ExamScoreAdapter(getActivity(), list, userId, canEdit);
        examsList.setAdapter(adapter);
        examsList.setNestedScrollingEnabled(false);
    }

    /**
     * Passes this fragment as ProgressAdapter's click listener, so a tapped training reaches
     * onItemClick.
     */
    private void showOnTheJobTrainings(List list) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        trainingsList.setLayoutManager(layoutManager);
        ProgressAdapter trainingProgressAdapter = new ProgressAdapter(getActivity(), list, this);
        trainingsList.setAdapter(trainingProgressAdapter);
        trainingsList.setNestedScrollingEnabled(false);
    }

    /**
     * Keeps the adapter in lectureAdapter and passes this fragment as its ActionListener, which
     * routes row actions to onItemAction.
     */
    private void showLectures(List list) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        lecturesList.setLayoutManager(layoutManager);
        lectureAdapter = new ModuleProgressAdapter(getActivity(), list, canSignOff, this, canEdit);
        lecturesList.setAdapter(lectureAdapter);
        lecturesList.setNestedScrollingEnabled(false);
    }

    private void showPolls(List list) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        pollsList.setLayoutManager(layoutManager);
        CompletionAdapter adapter = new CompletionAdapter(getActivity(), list);
        pollsList.setAdapter(adapter);
        pollsList.setNestedScrollingEnabled(false);
    }

    private void showVignettes(List list) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        vignettesList.setLayoutManager(layoutManager);
        AttemptAdapter attemptAdapter = new AttemptAdapter(getActivity(), list);
        vignettesList.setAdapter(attemptAdapter);
        vignettesList.setNestedScrollingEnabled(false);
    }

    /**
     * The dialog id serves as both the request id and the fragment tag, and the step is attached
     * as the dialog's data. onDialogClick reads the id to choose the action and casts the data
     * back to CourseStep. The child fragment manager ties the dialog to this fragment.
     */
    private void showConfirmDialog(String dialogId, CourseStep step) {
        AlertDialogFragment dialog = new AlertDialogFragment.Builder().setRequestId(dialogId).setMessage(AppUtils.translate("This cannot be undone. Continue?")).setOkText(AppUtils.translate("OK")).setCancelText(AppUtils.translate("Cancel")).setData(step).build();
        dialog.show(getChildFragmentManager(), dialogId);
    }

    /**
     * The id "completionTime", in any letter case, opens a non-cancellable time dialog whose save
     * goes to onCompletionTimeSaved. Any other id asks for confirmation first. The cast requires
     * the host activity to be a SchooxActivity.
     */
    @Override
    public void onItemAction(String dialogId, CourseStep step, int position) {
        if (dialogId.equalsIgnoreCase("completionTime")) {
            CompletionTimeDialog completionTimeDialog = CompletionTimeDialog.newInstance(step, this);
            completionTimeDialog.setCancelable(false);
            ((SchooxActivity) getActivity()).showDialogFragment(completionTimeDialog);
        } else {
            showConfirmDialog(dialogId, step);
        }
    }

    /**
     * A cancelled dialog does nothing. Of the confirmed dialogs, only the "mark" id starts a
     * request, using the CourseStep that showConfirmDialog attached.
     */
    @Override
    public void onDialogClick(String dialogId, boolean confirmed, Serializable data) {
        if (confirmed) {
            CourseStep step = (CourseStep) data;
            if ("mark".equals(dialogId)) {
                // The step's time string is converted to seconds, and its sortOrder identifies the
                // lecture row. The signed-in user's id is sent together with userId, the user
                // whose progress this is.
                viewModel.markLectureComplete(Application_Schoox.getInstance().getCurrentUser().getId(), 1, courseId, step.getId(), DateTimeUtils.parseDurationSeconds(step.getTime()), userId, step.getSortOrder());
            }
        }
    }

    @Override
    public void onItemClick(SyraLor training, int pos) {
        // Opens the training screen for this training's id, with userId as the trainee.
        Intent intent = new Intent(getActivity(), Activity_SyraLor.class);
        Bundle bundle = new Bundle();
        bundle.putLong("id", training.getId());
        bundle.putLong("trainee_id", userId);
        bundle.putLong("jt_type", 0);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Sends the same request as the "mark" branch of onDialogClick, reached after a time is saved
     * in the completion-time dialog. The result arrives later on lectureLive.
     */
    @Override
    public void onCompletionTimeSaved(CourseStep step) {
        viewModel.markLectureComplete(Application_Schoox.getInstance().getCurrentUser().getId(), 1, courseId, step.getId(), DateTimeUtils.parseDurationSeconds(step.getTime()), userId, step.getSortOrder());
    }

    /**
     * Runs before onCreateView, which is why the observers registered there can rely on viewModel
     * being set.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        viewModel =  new ViewModelProvider(requireActivity()).get(CourseDashboardViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Writes the same four keys that newInstance puts in the arguments, so onCreateView can
     * restore the fields from either source.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("courseId", courseId);
        outState.putLong("userId", userId);
        outState.putString("userPhoto", userPhoto);
        outState.putString("userName", userName);
    }

    /**
     * The observers are tied to the view lifecycle owner, so they stop when the view is destroyed
     * and are registered again for each new view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against
        // container.
        View v = inflater.inflate(LayoutIds2.fragment_course_progress, null);
        // Saved state takes priority over the arguments. onSaveInstanceState writes these keys
        // into the saved state.
        if (savedInstanceState != null) {
            courseId = savedInstanceState.getLong("courseId");
            userId = savedInstanceState.getLong("userId");
            userPhoto = savedInstanceState.getString("userPhoto");
            userName = savedInstanceState.getString("userName");
        } else if (getArguments() != null) {
            courseId = getArguments().getLong("courseId");
            userId = getArguments().getLong("userId");
            userPhoto = getArguments().getString("userPhoto");
            userName = getArguments().getString("userName");
        }
        progressContainer = v.findViewById(ViewIds.progress_container);
        // LiveData delivers only once the view lifecycle has started, which is after this method
        // returns, so bindViews below still runs before applyState or onCompletionChanged first
        // receives data.
        viewModel.stepsLive.observe(getViewLifecycleOwner(), data -> applyState(data));
        viewModel.lectureLive.observe(getViewLifecycleOwner(), data -> onCompletionChanged(data));
        bindViews(v);
        return v;
    }
}

/*
 * Shows the status details of one job training from the view model that Activity_SyraLor scopes to
 * itself. The view model is fetched in onAttach, and onCreateView subscribes to traineesData and
 * binds every widget. Each emission goes through handleStatus, which shows the spinner while
 * loading and calls bindStatus with the status, or with null after an error. bindStatus fills each
 * row, hides rows whose data is absent, and wires taps that open the connected course card or the
 * past-completions screen, using ids read back from the view model.
 */
package core.schoox.job_training_new.job_training_card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.squareup.picasso.Picasso;

import core.schoox.course_card.Activity_CourseCard;
import core.schoox.job_training_new.Activity_SyraLorPastCompletions;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.RoundedImageView;

import elverio.SyraLorStatus;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * Shows the status of one job training, read from the activity-scoped view model shared with
 * Activity_SyraLor.
 */
public class DetailsFragment extends BaseFragment {
    private ProgressBar loadingBar;
    private RelativeLayout contentLayout;
    private SyraLorCardViewModel viewModel;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private LinearLayout progressLayout;
    private TextView progressLabel;
    private ProgressBar progressBar;
    private TextView progressPercent;
    private LinearLayout trainerStatusLayout;
    private TextView trainerStatusLabel;
    private TextView trainerStatusValue;
    private LinearLayout learnerStatusLayout;
    private TextView learnerStatusLabel;
    private TextView learnerStatusValue;
    private LinearLayout overallScoreLayout;
    private TextView overallScoreLabel;
    private TextView overallScoreValue;
    private LinearLayout totalTasksLayout;
    private TextView totalTasksLabel;
    private TextView totalTasksValue;
    private LinearLayout evaluationLayout;
    private TextView evaluationLabel;
    private TextView evaluationValue;
    private LinearLayout requiredLayout;
    private TextView requiredLabel;
    private TextView requiredValue;
    private LinearLayout standaloneLayout;
    private TextView standaloneLabel;
    private TextView standaloneValue;
    private LinearLayout signOffLayout;
    private TextView signOffLabel;
    private TextView signOffValue;
    private LinearLayout connectedCourseLayout;
    private TextView connectedCourseLabel;
    private RoundedImageView courseImage;
    private ProgressBar courseProgressBar;
    private TextView courseProgressText;
    private TextView courseTitle;
    private TextView goToCourseLabel;
    private LinearLayout pastCompletionsLayout;
    private TextView pastCompletionsLabel;
    private TextView pastCompletionsButton;

    /**
     * The arguments bundle stays empty; all data comes from the shared view model.
     */
    public static DetailsFragment newInstance() {
        DetailsFragment fragment = new DetailsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);

        // Keyed to the activity, so this returns the instance the activity already set up with
        // job, trainee, type and status.
        viewModel = new ViewModelProvider(requireActivity()
        ).get(SyraLorCardViewModel.class);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.fragment_job_training_details, null);

        // LiveData delivers to this observer only once the view lifecycle is started, so the
        // widgets bound on the lines below exist before handleStatus first runs.
        viewModel.traineesData.observe(getViewLifecycleOwner(), status -> {
            handleStatus((SyraLorStatus) status);
        });

        bindViews(view);
        return view;
    }

    private void handleStatus(SyraLorStatus status) {
        // A null status counts as a failure, so the spinner goes off, a generic error shows, and
        // the empty state appears.
        if (status == null) {
            loadingBar.setVisibility(View.GONE);
            AppUtils.showGenericError(getActivity());
            bindStatus(null);
            return;
        }

        loadingBar.setVisibility(status.isLoading() ? View.VISIBLE : View.GONE);

        // While loading, only the spinner changes; the content keeps whatever was bound last.
        if (status.isLoading()) return;

        // Only code 200 binds data. With a non-empty message, code -1000 shows that message and
        // other codes show a generic error. Every non-200 path ends in the empty state.
        if (status.getCode() == 200) {
            bindStatus(status);
        } else if (AppUtils.nullIfEmpty(status.getMessage()) != null) {
            if (status.getCode() == -1000) {
                AppUtils.showMessage(getActivity(), status.getMessage());
            } else {
                AppUtils.showGenericError(getActivity());
            }

            bindStatus(null);
        } else {
            AppUtils.showGenericError(getActivity());
            bindStatus(null);
        }
    }

    private void bindViews(View view) {
        loadingBar = view.findViewById(ViewIds.progress_bar);
        // The spinner starts visible and the content hidden until the first finished status
        // arrives.
        loadingBar.setVisibility(View.VISIBLE);

        contentLayout       = view.findViewById(ViewIds.content_container);
        contentLayout.setVisibility(View.GONE);

        emptyLayout       = view.findViewById(ViewIds.empty_layout);
        emptyText       = view.findViewById(ViewIds.empty_text);
        emptyText.setText(AppUtils.translate("No data to show"));

        // Labels are translated once here, and bindStatus only sets the values beside them.
        progressLayout      = view.findViewById(ViewIds.progress_layout);
        progressLabel      = view.findViewById(ViewIds.progress_label);
        progressLabel.setText(AppUtils.translate("Progress:"));

        progressBar         = view.findViewById(ViewIds.details_progress_bar);
        // Bar and percentage start at 0 and 0%, so no stale value shows before data binds.
        progressBar.setProgress(0);

        progressPercent     = view.findViewById(ViewIds.progress_percent);
        progressPercent.setText("0%");

        trainerStatusLayout      = view.findViewById(ViewIds.trainer_status_layout);
        trainerStatusLabel      = view.findViewById(ViewIds.trainer_status_label);
        trainerStatusLabel.setText(AppUtils.translate("Trainer Status:"));

        trainerStatusValue       = view.findViewById(ViewIds.trainer_status_value);

        learnerStatusLayout      = view.findViewById(ViewIds.learner_status_layout);
        learnerStatusLabel      = view.findViewById(ViewIds.learner_status_label);
        learnerStatusLabel.setText(AppUtils.translate("Learner Status:"));

        learnerStatusValue       = view.findViewById(ViewIds.learner_status_value);

        overallScoreLayout      = view.findViewById(ViewIds.overall_score_layout);
        overallScoreLabel      = view.findViewById(ViewIds.overall_score_label);
        overallScoreLabel.setText(AppUtils.translate("Overall Score:"));

        overallScoreValue       = view.findViewById(ViewIds.overall_score_value);

        totalTasksLayout      = view.findViewById(ViewIds.total_tasks_layout);
        totalTasksLabel      = view.findViewById(ViewIds.total_tasks_label);
        totalTasksLabel.setText(AppUtils.translate("Total Tasks:"));

        totalTasksValue       = view.findViewById(ViewIds.total_tasks_value);

        evaluationLayout      = view.findViewById(ViewIds.evaluation_layout);
        evaluationLabel      = view.findViewById(ViewIds.evaluation_label);
        evaluationLabel.setText(AppUtils.translate("Learner can see evaluation:"));

        evaluationValue       = view.findViewById(ViewIds.evaluation_value);

        requiredLayout      = view.findViewById(ViewIds.required_layout);
        requiredLabel      = view.findViewById(ViewIds.required_label);
        requiredLabel.setText(AppUtils.translate("Required to complete the course:"));

        requiredValue       = view.findViewById(ViewIds.required_value);

        standaloneLayout      = view.findViewById(ViewIds.standalone_layout);
        standaloneLabel      = view.findViewById(ViewIds.standalone_label);
        standaloneLabel.setText(AppUtils.translate("Standalone:"));

        standaloneValue       = view.findViewById(ViewIds.standalone_value);

        signOffLayout      = view.findViewById(ViewIds.sign_off_layout);
        signOffLabel      = view.findViewById(ViewIds.sign_off_label);
        signOffLabel.setText(AppUtils.translate("Sign off required for job training completion:"));

        signOffValue       = view.findViewById(ViewIds.sign_off_value);

        connectedCourseLayout      = view.findViewById(ViewIds.connected_course_layout);
        connectedCourseLabel      = view.findViewById(ViewIds.connected_course_label);
        connectedCourseLabel.setText(AppUtils.translate("Connected course"));

        courseImage       = view.findViewById(ViewIds.course_image);
        courseProgressBar       = view.findViewById(ViewIds.course_progress_bar);
        courseProgressText       = view.findViewById(ViewIds.course_progress_text);
        courseTitle       = view.findViewById(ViewIds.course_title);
        goToCourseLabel       = view.findViewById(ViewIds.go_to_course);
        goToCourseLabel.setText(AppUtils.translate("Go to Course"));

        pastCompletionsLayout      = view.findViewById(ViewIds.past_completions_layout);
        pastCompletionsLabel      = view.findViewById(ViewIds.past_completions_label);
        pastCompletionsLabel.setText(AppUtils.translate("Learner has past Completions"));

        pastCompletionsButton       = view.findViewById(ViewIds.past_completions_button);
        pastCompletionsButton.setText(AppUtils.translate("View Past Completions"));
    }

    private void bindStatus(SyraLorStatus status) {
        if (status == null) {
            // The content becomes INVISIBLE rather than GONE, so it keeps its place in the layout
            // while the empty text shows.
            contentLayout.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);

            return;
        }

        contentLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.INVISIBLE);

        // Progress
        progressLayout.setVisibility(View.VISIBLE);
        // The bar and the text use the same value; 40 gives a bar at 40 and the text 40%.
        progressBar.setProgress(status.getProgress());
        // The trainer and learner rows that follow fill a translated pattern with an open count
        // and a total; 3 open of 10 gives 3 out of 10 open tasks.
        progressPercent.setText(status.getProgress() + "%");

        // Status
        // Trainer Status
        trainerStatusValue.setText(String.format(AppUtils.translate("%1$d out of %2$s open tasks"), status.getTrainerOpenCount(), status.getTrainerAllCount()));
        // Learner Status
        learnerStatusValue.setText(String.format(AppUtils.translate("%1$d out of %2$s open tasks"), status.getTraineeOpenCount(), status.getTraineeAllCount()));

        // Overall Score
        if (status.isShowAverageScore()) {
            // The row shows only when the status asks for it.
            overallScoreLayout.setVisibility(View.VISIBLE);

            // An average score of -1 means no score, shown as a dash with no badge; 85 shows 85%
            // on the score background.
            if (status.getAverageScore() != -1) {
                overallScoreValue.setText(status.getAverageScore() + "%");
                overallScoreValue.setTextColor(ContextCompat.getColor(getContext(), ColorRes.score_text));
                overallScoreValue.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.score_background));
            } else {
                overallScoreValue.setText("-");
                overallScoreValue.setTextColor(ContextCompat.getColor(getContext(), ColorRes.no_score_text));
                overallScoreValue.setBackground(null);
            }
        } else {
            overallScoreLayout.setVisibility(View.GONE);
        }

        // Total Tasks
        totalTasksValue.setText(String.valueOf(status.getTraineeTotalCount()));

        // Learner can see evaluation
        evaluationValue.setText(status.isEvaluation() ? AppUtils.translate("Yes") : AppUtils.translate("No"));

        // Related to completing course
        if (status.getNeededInCourseCompletion() == null) {
            // getNeededInCourseCompletion is a nullable Boolean; null hides the row, otherwise the
            // value is unboxed into Yes or No.
            requiredLayout.setVisibility(View.GONE);
        } else {
            requiredLayout.setVisibility(View.VISIBLE);
            requiredValue.setText(status.getNeededInCourseCompletion() ? AppUtils.translate("Yes") : AppUtils.translate("No"));
        }

        // Standalone
        standaloneValue.setText(status.isTypeOne() ? AppUtils.translate("Yes") : AppUtils.translate("No"));

        // Sign Off
        signOffValue.setText(status.getSignOffTypeLabel());

        // Connected Course
        if (status.getEntityId() > 0) {
            // A connected course exists only for an entity id above zero; otherwise the whole row
            // is hidden.
            connectedCourseLayout.setVisibility(View.VISIBLE);
            // The listener captures this status, so a tap opens the course exactly as it is bound
            // here.
            connectedCourseLayout.setOnClickListener(view -> onConnectedCourseClicked(status, view));

            // Course Image
            Picasso.get().load(status.getEntityImage()).placeholder(DrawableRes.placeholder_course).into(courseImage);

            // Course Progress
            courseProgressBar.setProgress(status.getEntityProgress());
            courseProgressText.setText(status.getEntityProgress() + "%");
            // Zero progress gets its own text color: 0 uses progress_zero and 35 uses
            // progress_started.
            courseProgressText.setTextColor(this.getContext().getResources().getColor(status.getEntityProgress() == 0 ? ColorRes.progress_zero : ColorRes.progress_started));

            // Course Title
            courseTitle.setText(status.getEntityTitle());
        } else {
            connectedCourseLayout.setVisibility(View.GONE);
        }

        // Past Completions
        if (viewModel.getStatus() > 0) {
            // The activity stores the past-completion count in the view model as its status, and
            // any value above zero shows the button.
            pastCompletionsLayout.setVisibility(View.VISIBLE);
            pastCompletionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mIntent = new Intent(getActivity(),  Activity_SyraLorPastCompletions.class);
                    // Job id and type are narrowed to int for these extras, while the trainee id
                    // is passed as a long.
                    mIntent.putExtra("jtId", (int) viewModel.getJobId());
                    mIntent.putExtra("memberId", viewModel.getTraineeId());
                    mIntent.putExtra("jtType", (int) viewModel.getJobType());
                    startActivity(mIntent);
                }
            });
        } else {
            pastCompletionsLayout.setVisibility(View.GONE);
        }
    }

    private void onConnectedCourseClicked(SyraLorStatus status, View v) {
        // Forwards the id, title, image and progress that the connected course row displays.
        openCourseCard(status.getEntityId(), status.getEntityTitle(), status.getEntityImage(), status.getEntityProgress());
    }

    private void openCourseCard(int courseId, String courseName, String courseImage, int trainingProgress) {
        // The four values travel in one bundle attached as the intent's extras.
        Intent mIntent = new Intent(getActivity(), Activity_CourseCard.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("courseId", courseId);
        mBundle.putString("courseTitle", courseName);
        mBundle.putString("imageUrl", courseImage);
        mBundle.putInt("progress", trainingProgress);
        mIntent.putExtras(mBundle);
        startActivity(mIntent);
    }
}

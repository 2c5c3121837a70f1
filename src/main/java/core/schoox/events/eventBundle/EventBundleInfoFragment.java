/*
 * Shows the course or learning path connected to an event bundle and keeps its progress bar
 * current from local broadcasts. onCreateView binds and labels the views and wires the two
 * buttons. onViewCreated observes the activity-scoped view model and, once a value that is no
 * longer loading arrives, stores it in progress and renders it. Four receivers are registered in
 * onAttach and unregistered in onDetach. Each returns early while progress is still null, and acts
 * only when the broadcast id matches the stored course or learning path id. Both bars read one
 * connected-enrolled flag, which hides the bar when false.
 */
package core.schoox.events.eventBundle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.squareup.picasso.Picasso;

import core.schoox.emails.Activity_EmailCourseCard;
import core.schoox.emails.Activity_EmailCurriculum;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;

import app.course.progress2.ExamProgress;

import app.discussion2.LectureProgress;
import app.discussion2.SyncResponse;

import app.resources2.ColorRes;
import app.resources2.Course;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import courses.EventBundleDetails;

public class EventBundleInfoFragment extends BaseFragment {

    private LinearLayout contentLayout, archivedLayout, learningPathLayout,
            archivedPathLayout, courseLayout;
    private ProgressBar loadingBar, courseProgressBar, pathProgressBar;
    private TextView descriptionTitle, descriptionView, courseLabel, pathLabel,
            courseButton, pathButton, courseTitle, courseProgressText,
            pathTitle, pathProgressText, courseArchivedLabel, pathArchivedLabel;
    private ImageView courseImage, pathImage;

    /**
     * Latest finished details from the view model; null until the first load, and read by every
     * receiver and by both bar updaters.
     */
    private EventBundleDetails progress;
    private EventListViewModel viewModel;

    /**
     * Enrollment changes flip the connected flag and redraw the course bar from the stored
     * connected progress.
     */
    private final BroadcastReceiver courseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int courseId;
            if (progress == null) return;

            // Only the course matching the stored course id changes state; a missing courseId
            // extra reads as 0.
            if (action.equalsIgnoreCase("dropout-course")) {
                courseId = intent.getIntExtra("courseId", 0);
                if (courseId == progress.getCourseId()) {
                    progress.setConnectedEnrolled(false);
                    // Redraws from the stored connected progress rather than a value in the
                    // intent, so a dropout hides the bar and an enroll shows it again with the
                    // last known percentage.
                    updateCourseProgressBar(progress.getConnectedProgress());
                }
            } else if (action.equalsIgnoreCase("enroll-course")) {
                courseId = intent.getIntExtra("courseId", 0);
                if (courseId == progress.getCourseId()) {
                    progress.setConnectedEnrolled(true);
                    updateCourseProgressBar(progress.getConnectedProgress());
                }
            }
        }
    };

    // Picks the course id and progress out of whichever progress update was broadcast
    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both stay 0 when the action matches no branch or its payload extra is missing; a key
            // of 0 then updates the bar only if the stored course id is itself 0.
            int parentKey = 0, progress = 0;
            if (EventBundleInfoFragment.this.progress == null) return;

            if (action.equalsIgnoreCase("update-course-from-server")) {
                Course course = (Course) intent.getSerializableExtra("course");
                if (course != null) {
                    parentKey = course.getParentKey();
                    // The course's rating is cast to int and used as the percentage, so 42.7 shows
                    // as 42.
                    progress = (int) course.getRating();
                }
            } else if (action.equalsIgnoreCase("update-lecture")) {
                LectureProgress lecture = (LectureProgress) intent.getSerializableExtra("progressObject");
                if (lecture != null) {
                    parentKey = lecture.getCourseId();
                    progress = lecture.getCourseProgress();
                }
            } else if (action.equalsIgnoreCase("update-exam")) {
                ExamProgress exam = (ExamProgress) intent.getSerializableExtra("examProgress");
                if (exam != null) {
                    parentKey = exam.getCourseId();
                    progress = exam.getCourseProgress();
                }
            } else if (action.equalsIgnoreCase("update-poll")) {
                SyncResponse poll = (SyncResponse) intent.getSerializableExtra("pollProgressObject");
                if (poll != null) {
                    parentKey = poll.getCourseId();
                    progress = poll.getCourseProgress();
                }
            }

            // Broadcasts for other courses are ignored; updateCourseProgressBar still hides the
            // bar when the connected item is not enrolled.
            if (parentKey == EventBundleInfoFragment.this.progress.getCourseId()) {
                updateCourseProgressBar(progress);
            }
        }
    };

    /**
     * Updates the learning path bar when a curriculum progress broadcast names the stored learning
     * path id; the float percentage is truncated, so 66.9 shows as 66.
     */
    private final BroadcastReceiver curriculumProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int tpId, progress;
            if (EventBundleInfoFragment.this.progress == null) return;

            tpId = intent.getIntExtra("curriculumId", 0);
            if (tpId == EventBundleInfoFragment.this.progress.getTpId()) {
                progress = (int) intent.getFloatExtra("curriculumProgress", 0);
                updateCurriculumProgressBar(progress);
            }
        }
    };

    /**
     * Handles learning path enrollment changes by storing the new enrolled state and redrawing the
     * path bar from the stored connected progress.
     */
    private final BroadcastReceiver curriculumReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long curriculumId;
            boolean enrolled, pending;
            if (EventBundleInfoFragment.this.progress == null) return;

            curriculumId = intent.getLongExtra("curriculumId", 0);
            if (curriculumId == EventBundleInfoFragment.this.progress.getTpId()) {
                enrolled = intent.getBooleanExtra("curriculumEnrolled", false);
                pending = intent.getBooleanExtra("pendingApproval", false);
                // The item counts as enrolled only when it is enrolled and not awaiting approval;
                // enrolled=true with pendingApproval=true stores false, so the path bar is hidden.
                EventBundleInfoFragment.this.progress.setConnectedEnrolled(enrolled && !pending);
                updateCurriculumProgressBar(EventBundleInfoFragment.this.progress.getConnectedProgress());
            }
        }
    };

    /**
     * Each button opens its card screen with the id that renderContent put in its tag, plus the
     * current user's academy id; the tag is unboxed to int on click.
     */
    private void setupClickListeners() {
        pathButton.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), Activity_EmailCurriculum.class);
            Bundle b = new Bundle();
            b.putInt("tpId", (int) view.getTag());
            b.putInt("acadId", Application_Schoox.getInstance().getUser().getAcademyId());
            intent.putExtras(b);
            startActivity(intent);
        });

        courseButton.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), Activity_EmailCourseCard.class);
            Bundle b = new Bundle();
            b.putInt("courseid", (int) view.getTag());
            b.putInt("acadId", Application_Schoox.getInstance().getUser().getAcademyId());
            b.putBoolean("fromPush", false);
            intent.putExtras(b);
            startActivity(intent);
        });
    }

    /**
     * Finds every view in the inflated layout and sets the fixed translated labels; the content
     * stays hidden and the loading bar shown until renderContent reveals the content.
     */
    private void bindViews(View v) {
        contentLayout = v.findViewById(ViewIds.main_layout);
        loadingBar = v.findViewById(ViewIds.loading_progress);
        contentLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);

        descriptionTitle = v.findViewById(ViewIds.description_title);
        descriptionView = v.findViewById(ViewIds.description_text);
        courseLayout = v.findViewById(ViewIds.course_layout);
        learningPathLayout = v.findViewById(ViewIds.learning_path_layout);
        courseLabel = v.findViewById(ViewIds.course_label);
        courseButton = v.findViewById(ViewIds.go_to_course);
        courseTitle = v.findViewById(ViewIds.course_title);
        courseImage = v.findViewById(ViewIds.course_image);
        courseProgressBar = v.findViewById(ViewIds.course_progress_bar);
        courseProgressText = v.findViewById(ViewIds.course_progress_text);
        archivedLayout = v.findViewById(ViewIds.course_archived_layout);
        courseArchivedLabel = v.findViewById(ViewIds.course_archived_label);
        pathLabel = v.findViewById(ViewIds.learning_path_label);
        pathButton = v.findViewById(ViewIds.go_to_learning_path);
        pathTitle = v.findViewById(ViewIds.learning_path_title);
        pathImage = v.findViewById(ViewIds.learning_path_image);
        pathProgressBar = v.findViewById(ViewIds.learning_path_progress_bar);
        pathProgressText = v.findViewById(ViewIds.learning_path_progress_text);
        archivedPathLayout = v.findViewById(ViewIds.learning_path_archived_layout);
        pathArchivedLabel = v.findViewById(ViewIds.learning_path_archived_label);

        // Starts empty until renderContent either sets the description or hides the view.
        descriptionView.setText("");
        descriptionTitle.setText(AppUtils.translate("Description"));
        courseLabel.setText(AppUtils.translate("Connected Course"));
        courseButton.setText(AppUtils.translate("Go to Course"));
        pathLabel.setText(AppUtils.translate("Connected Learning path"));
        pathButton.setText(AppUtils.translate("Go to Learning path"));
        courseArchivedLabel.setText(AppUtils.translate("Archived"));
        pathArchivedLabel.setText(AppUtils.translate("Archived"));
    }

    public static EventBundleInfoFragment newInstance() {
        return new EventBundleInfoFragment();
    }

    /**
     * Keeps the details for the receivers, which ignore broadcasts that arrive before the first
     * load.
     */
    private void setCourseData(EventBundleDetails progress) {
        this.progress = progress;
        renderContent();
    }

    /**
     * Shows the value on the bar and as text such as "35%", in the started color above 0 and the
     * empty color at 0. When not enrolled, both views become INVISIBLE, so the row keeps its
     * space. It reads the enrolled flag from the stored details, so it runs only after
     * setCourseData.
     */
    private void updateCourseProgressBar(int progress) {
        if (this.progress.isConnectedEnrolled()) {
            courseProgressBar.setVisibility(View.VISIBLE);
            courseProgressBar.setProgress(progress);
            courseProgressText.setVisibility(View.VISIBLE);
            courseProgressText.setText(progress + "%");
            courseProgressText.setTextColor(getResources().getColor(progress > 0 ? ColorRes.progress_started : ColorRes.progress_empty));
        } else {
            courseProgressBar.setVisibility(View.INVISIBLE);
            courseProgressText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Applies the same rules as updateCourseProgressBar to the learning path bar and text.
     */
    private void updateCurriculumProgressBar(int progress) {
        if (this.progress.isConnectedEnrolled()) {
            pathProgressBar.setVisibility(View.VISIBLE);
            pathProgressBar.setProgress(progress);
            pathProgressText.setVisibility(View.VISIBLE);
            pathProgressText.setText(progress + "%");
            pathProgressText.setTextColor(getResources().getColor(progress > 0 ? ColorRes.progress_started : ColorRes.progress_empty));
        } else {
            pathProgressBar.setVisibility(View.INVISIBLE);
            pathProgressText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each section is shown only when the bundle connects to that kind of item, and both sections
     * read the same connected title, image, progress and archived fields. An empty image URL
     * leaves the image view untouched, while a failed load shows the placeholder.
     */
    private void renderContent() {
        courseLayout.setVisibility(progress.isConnectedCourse() ? View.VISIBLE : View.GONE);
        learningPathLayout.setVisibility(progress.isConnectedCurriculum() ? View.VISIBLE : View.GONE);
        AppUtils.setTextOrHide(descriptionView, progress.getDescription());

        if (progress.isConnectedCourse()) {
            // The tag carries the id to the click listener set in setupClickListeners.
            courseButton.setTag(progress.getCourseId());
            archivedLayout.setVisibility(progress.isConnectedArchived() ? View.VISIBLE : View.GONE);
            courseTitle.setText(progress.getConnectedTitle());
            updateCourseProgressBar(progress.getConnectedProgress());
            if (!progress.getConnectedImage().isEmpty()) {
                Picasso.get().load(progress.getConnectedImage())
                        .placeholder(DrawableRes.course_placeholder)
                        .error(DrawableRes.course_placeholder)
                        .into(courseImage);
            }
        }

        if (progress.isConnectedCurriculum()) {
            // Stores the learning path id for the path button's click listener.
            pathButton.setTag(progress.getTpId());
            archivedPathLayout.setVisibility(progress.isConnectedArchived() ? View.VISIBLE : View.GONE);
            pathTitle.setText(progress.getConnectedTitle());
            updateCurriculumProgressBar(progress.getConnectedProgress());
            if (!progress.getConnectedImage().isEmpty()) {
                Picasso.get().load(progress.getConnectedImage())
                        .placeholder(DrawableRes.curriculum_placeholder)
                        .error(DrawableRes.curriculum_placeholder)
                        .into(pathImage);
            }
        }

        // Shown last, after every field is set, replacing the hidden state left by bindViews.
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Registering on attach lets broadcasts arrive before the view or data exist; the null checks
     * in the receivers cover that window.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        androidx.localbroadcastmanager.content.LocalBroadcastManager bm;

        // LocalBroadcastManager delivers only broadcasts sent within this app process.
        bm = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilterProgress = new IntentFilter();
        intentFilterProgress.addAction("update-lecture");
        intentFilterProgress.addAction("update-exam");
        intentFilterProgress.addAction("update-poll");
        intentFilterProgress.addAction("update-course-from-server");
        bm.registerReceiver(progressReceiver, intentFilterProgress);

        bm = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilterCourse = new IntentFilter();
        intentFilterCourse.addAction("enroll-course");
        intentFilterCourse.addAction("dropout-course");
        bm.registerReceiver(courseReceiver, intentFilterCourse);

        bm = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity());
        bm.registerReceiver(curriculumProgressReceiver, new IntentFilter("updateCurriculaProgress"));

        bm = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity());
        bm.registerReceiver(curriculumReceiver, new IntentFilter("updateCurricula"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.fragment_event_bundle_info, container, false);
        bindViews(v);
        setupClickListeners();
        return v;
    }

    /**
     * Unregisters the same four receivers, so a detached fragment gets no further broadcasts.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(progressReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(courseReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(curriculumProgressReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(curriculumReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to the activity, so this fragment shares it with
        // EventBundleListFragment when both are in the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(EventListViewModel.class);

        viewModel.eventsData.observe(getViewLifecycleOwner(), new Observer<EventBundleDetails>() {
            @Override
            public void onChanged(EventBundleDetails progress) {
                // A null value is treated as a load failure and shows an error. A value still
                // loading only shows the spinner. Only a finished value is stored and rendered.
                if(progress!=null){
                    loadingBar.setVisibility(progress.isLoading() ?
                            View.VISIBLE : View.GONE);
                    if (!progress.isLoading()) {
                        setCourseData(progress);
                    }
                } else {
                    AppUtils.showError(getActivity());
                }
            }
        });
    }
}

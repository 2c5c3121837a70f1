/*
 * Shows an offline course card as a list of downloaded lectures and opens each lecture in the
 * viewer or player that matches its status string. A serializable CourseCardState comes in as the
 * "state" argument and is saved again on recreation. While the fragment is resumed, a one-thread
 * scheduler calls requestCourse every second. The view model's courseCards, statusMessages and
 * stateEvents LiveData then feed the adapter, the set of completed file names and extra reloads.
 * Download, stop and refresh actions call into the view model, and confirmations from the refresh
 * dialog return through onDialogClick.
 */
package core.schoox.offline.course_card;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.local.ExamAttemptData;
import app.data.local.LectureItem;
import app.data.local.OfflineContent;

import app.resources2.Academy;
import app.resources2.Course;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.MenuRes;
import app.resources2.ViewIds;

import core.schoox.Activity_Home;
import core.schoox.course_card.image_viewer.Activity_OfflineImageViewer;
import core.schoox.pdfPlayer.Activity_PdfPlayer;
import core.schoox.players.Player;
import core.schoox.players.Player_Audio;
import core.schoox.players.Player_ScormOffline;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.SchooxActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Implements DialogClickListener so that the OK/Cancel result of the refresh dialog built in
 * onRefresh comes back to this fragment.
 */
public class OfflineCourseCardFragment extends BaseFragment implements AlertDialogFragment.DialogClickListener {
    /**
     * Holds everything needed to reload the card, plus the user's list state, so that completed
     * file names and expanded rows survive fragment recreation through onSaveInstanceState.
     */
    public static class CourseCardState implements Serializable {
        public final Academy course;
        public final Course enrollment;
        public final long courseId;
        public final boolean editable;
        /**
         * File names reported through statusMessages; when a list is delivered, content whose file
         * name is in here is marked as not synced.
         */
        final List completedIds;
        /**
         * Keys of expanded rows, shared by reference with the adapter; onExpand appends
         * (duplicates are possible) and onCollapse removes the first match.
         */
        final List selectedKeys;
        /**
         * Set just before a player or viewer activity is started; onResume reports it to
         * updateOptions and then clears it.
         */
        private boolean busy;
        public CourseCardState(Academy course, Course enrollment, long courseId, boolean editable) {
            this.course = course;
            this.enrollment = enrollment;
            this.courseId = courseId;
            this.editable = editable;
            completedIds = new ArrayList();
            selectedKeys = new ArrayList();
        }
        public boolean isBusy() {
            return busy;
        }
        public void setBusy(boolean busy) {
            this.busy = busy;
        }
        boolean isReadOnly() {
            return !editable;
        }
    }
    private CourseCardViewModel viewModel;
    /**
     * Last non-empty list delivered by courseCards, whose elements are ExamAttemptData; null until
     * the first delivery.
     */
    private List lectures;
    private CourseCardState state;
    private CourseCardAdapter adapter;
    private RecyclerView recyclerView;
    private ScheduledExecutorService scheduler;
    /**
     * A non-null task means polling is active; startDbWatcher relies on this to avoid starting a
     * second scheduler.
     */
    private ScheduledFuture watcherTask;
    /**
     * Builds the Player_Audio extras: lecture_id comes from the lecture's course id and courseid
     * from the exam's user id, both cast to int.
     */
    private void launchAudioPlayer(final ExamAttemptData exam, final LectureItem lecture) {
        state.setBusy(true);
        Bundle bundle = new Bundle();
        bundle.putInt("lecture_id", (int) lecture.getCourseId());
        bundle.putInt("lecture_index", lecture.getSortOrder());
        bundle.putFloat("lecture_time", (float) lecture.getWeight());
        bundle.putString("lecture_title", lecture.getTitle());
        bundle.putString("path", lecture.getOfflineContent().getFilePath());
        if (lecture.getLectureSync() != null) {
            lecture.setRevision(lecture.getRevision());
        }
        bundle.putBoolean("isOffline", true);
        bundle.putFloat("lecture_time", (float) lecture.getWeight());
        bundle.putBoolean("isAudio", true);
        bundle.putInt("courseid", (int) exam.getUserId());
        // Stores the negation of canFastForward; for example, an unsubmitted exam with lecture
        // revision 40 gives canFastForward true, so "fast_forward" is false.
        bundle.putBoolean("fast_forward", !canFastForward(exam, lecture));
        bundle.putLong("userId", AppUtils.getUserId());
        bundle.putBoolean("isAudio", false);
        Intent intent = new Intent(getContext(), Player_Audio.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    private void launchImageViewer(final LectureItem lecture) {
        state.setBusy(true);
        Bundle bundle = new Bundle();
        // The image viewer gets the whole lecture, wrapped in a serializable LectureState, instead
        // of separate extras.
        bundle.putSerializable("state", new Activity_OfflineImageViewer.LectureState(lecture));
        Intent intent = new Intent(getContext(), Activity_OfflineImageViewer.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    private void launchPdfViewer(final LectureItem lecture) {
        state.setBusy(true);
        Bundle bundle = new Bundle();
        // Excel, PowerPoint and Word lectures are also routed here, together with this card's
        // courseId.
        bundle.putSerializable("state", new Activity_PdfPlayer.PlayerState(lecture, state.courseId));
        Intent intent = new Intent(getContext(), Activity_PdfPlayer.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    private void launchScormPlayer(final ExamAttemptData exam, final LectureItem lecture) {
        state.setBusy(true);
        final Intent intent = new Intent(getContext(), Player_ScormOffline.class);
        final Bundle bundle = new Bundle();
        bundle.putLong("courseId", exam.getUserId());
        bundle.putLong("lectureId", lecture.getCourseId());
        bundle.putString("registrationId", lecture.getLaunchUrl());
        // Label such as "Lecture 3" for sort order 3, built from the translated format string.
        bundle.putString("nolecture", String.format(AppUtils.translate("Lecture %d"), lecture.getSortOrder()));
        // For example, a file path ending in "pkg.zip" gives fileUrl "<offline-content dir>/pkg";
        // replace strips every ".zip" occurrence in the name.
        final String zipName = new File(lecture.getOfflineContent().getFilePath()).getName();
        // The package is unpacked into a folder named after the zip file
        bundle.putString("fileUrl", Application_Schoox.getInstance().getDir("offline-content", Context.MODE_PRIVATE).getAbsolutePath() + "/" + zipName.replace(".zip", ""));
        bundle.putBoolean("openFromDownloads", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    private void launchVideoPlayer(final ExamAttemptData exam, final LectureItem lecture) {
        state.setBusy(true);
        Bundle bundle = new Bundle();
        bundle.putInt("lecture_id", (int) lecture.getCourseId());
        bundle.putInt("lecture_index", lecture.getSortOrder());
        bundle.putFloat("lecture_time", (float) lecture.getWeight());
        // The video URL is taken from the lecture description, and courseid from getLectureId
        // rather than from the exam.
        bundle.putString("lecture_url", lecture.getDescription());
        bundle.putString("lecture_title", lecture.getTitle());
        bundle.putString("path", lecture.getOfflineContent().getFilePath());
        bundle.putInt("courseid", (int) lecture.getLectureId());
        bundle.putBoolean("fast_forward", !canFastForward(exam, lecture));
        bundle.putBoolean("isOffline", true);
        bundle.putLong("userId", AppUtils.getUserId());
        Intent intent = new Intent(getContext(), Player.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    private void setupRecyclerView(final View view) {
        final Context context = getContext();
        recyclerView = view.findViewById(ViewIds.recyclerView);
        // The adapter keeps a reference to state.selectedKeys, so the expand and collapse handlers
        // below change this list and then push it again together with the current lectures to
        // redraw.
        adapter = new CourseCardAdapter(state.isReadOnly(), state.editable, state.selectedKeys, new CourseCardAdapter.ActionListener() {
            @Override
            public void onExpand(String lectureKey) {
                state.selectedKeys.add(lectureKey);
                adapter.setSelectedKeys(state.selectedKeys);
                // Rebinding with the current lectures redraws the rows so the new expanded state
                // shows.
                adapter.setCourses(lectures);
            }
            @Override
            public void onRefresh(ExamAttemptData exam, LectureItem lecture) {
                // The message depends on whether the lecture is already downloaded. The dialog
                // carries the lecture as its data, and onDialogClick saves that lecture only when
                // the user confirms.
                String message;
                if (lecture.isDownloaded()) {
                    message = AppUtils.translate("Expired offline item. Download it again to continue");
                } else {
                    message = AppUtils.translate("Lecture won’t be available for offline usage. Continue?");
                }
                AlertDialogFragment dialog = new AlertDialogFragment.Builder().setMessage(message)
                        .setCancelText("Cancel").setOkText("OK").setRequestId("SchooxAlertDialogFragment").setData(lecture).build();
                showDialog(dialog);
            }
            @Override
            public void onCollapse(String lectureKey) {
                state.selectedKeys.remove(lectureKey);
                adapter.setSelectedKeys(state.selectedKeys);
                adapter.setCourses(lectures);
            }
            @Override
            public void onLectureClicked(ExamAttemptData courseId, LectureItem lessonId) {
                openLecture(courseId, lessonId);
            }
            @Override
            public void onRestartDownload(ExamAttemptData exam, LectureItem lecture) {
                // Acts only when exactly one course card is loaded, and downloads against that
                // card rather than the passed exam. When offline it shows a message and queues
                // nothing.
                if (lectures.size() == 1) {
                    if (!AppUtils.isOnline()) {
                        AppUtils.showNoConnectionMessage(getActivity());
                        return;
                    }
                    String scormType = "scorm";
                    // SCORM packages need their own download path; everything else goes through
                    // downloadLecture.
                    if (lecture.getStatus().equals(scormType)) {
                        viewModel.downloadScorm((ExamAttemptData) lectures.get(0), lecture);
                        return;
                    }
                    viewModel.downloadLecture((ExamAttemptData) lectures.get(0), lecture);
                }
            }
            @Override
            public void onStopDownload(ExamAttemptData exam, LectureItem lecture) {
                viewModel.deleteLectureFiles(lecture);
            }
        });
        recyclerView.setAdapter(adapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        final DividerItemDecoration divider = new DividerItemDecoration(context, layoutManager.getOrientation());
        divider.setDrawable(ContextCompat.getDrawable(context, DrawableRes.listDivider));
        recyclerView.addItemDecoration(divider);
        // With no item animator, rebinding on each data update draws no change animations.
        recyclerView.setItemAnimator(null);
    }
    public static OfflineCourseCardFragment newInstance(final CourseCardState state) {
        final OfflineCourseCardFragment fragment = new OfflineCourseCardFragment();
        final Bundle bundle = new Bundle();
        bundle.putSerializable("state", state);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Chooses a launcher from the lecture's status string; statuses not listed here open nothing.
     */
    private void openLecture(final ExamAttemptData exam, final LectureItem lecture) {
        // Only fully downloaded content can be opened
        if (lecture.getOfflineContent().getVersion() < 100L) {
            return;
        }
        switch (lecture.getStatus()) {
            case "image":
                this.launchImageViewer(lecture);
                break;
            case "audio":
                this.launchAudioPlayer(exam, lecture);
                break;
            case "excel":
            case "pdf":
            case "ppt":
            case "word":
                this.launchPdfViewer(lecture);
                break;
            case "scorm":
                // When the lecture's sync state is 0, the user must confirm before the player
                // opens, because the dialog warns that continuing loses unsubmitted progress;
                // Cancel only dismisses the dialog.
                if (lecture.getLectureSync() != null && lecture.getLectureSync().getSyncState() == 0) {
                    final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            launchScormPlayer(exam, lecture);
                        }
                    };
                    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    };
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(AppUtils.translate("Go online to sync the unsubmitted progress for this lecture. If you continue the previous progress will be lost. Continue?")).setCancelable(false).setPositiveButton(AppUtils.translate("OK"), okListener).setNegativeButton(AppUtils.translate("Cancel"), cancelListener ).show();
                    return;
                }
                launchScormPlayer(exam, lecture);
                break;
            case "video":
                this.launchVideoPlayer(exam, lecture);
                break;
            default:
                break;
        }
    }
    private void restoreState(Bundle bundle) {
        // The caller passes either the saved instance state or the fragment arguments, and both
        // store the state under "state".
        state = (CourseCardState) bundle.getSerializable("state");
    }
    private boolean canFastForward(final ExamAttemptData exam, final LectureItem lecture) {
        // Returns false once the exam is submitted or the lecture revision is exactly 100.
        return !exam.getSubmitted() && lecture.getRevision() != 100;
    }
    private void startDbWatcher() {
        if (watcherTask != null) {
            return;
        }
        // Polls the offline database once per second while the fragment is resumed
        scheduler = Executors.newScheduledThreadPool(1);
        watcherTask = scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                AppUtils.log("DB Watcher Running");
                // The catch is needed because scheduleAtFixedRate suppresses every later run once
                // a run throws, which would stop the polling for good.
                try {
                    viewModel.requestCourse(state.course, state.enrollment, state.courseId);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }, 0L, 1000L, TimeUnit.MILLISECONDS);
    }
    private void stopDbWatcher() {
        // The task is cancelled with interruption, and the field is cleared so that the next
        // onResume can start polling again.
        watcherTask.cancel(true);
        watcherTask = null;
        scheduler.shutdown();
    }
    @Override
    public void onDialogClick(final String requestId, final boolean confirmed, final Serializable data) {
        // Ignores results from dialogs other than the refresh dialog, which uses this request id.
        if (!"SchooxAlertDialogFragment".equals(requestId)) {
            return;
        }
        if (confirmed) {
            viewModel.saveLecture((LectureItem) data);
        }
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved state takes priority over the arguments, so completed file names
        // and expanded rows from the previous instance are kept.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
        setHasOptionsMenu(true);
        viewModel = new ViewModelProvider(this).get(CourseCardViewModel.class);
    }
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        menu.clear();
        inflater.inflate(MenuRes.offlineCourseCard, menu);
        menu.findItem(ViewIds.actionDownload).setIcon(AppUtils.getTintedDrawable(Application_Schoox.getInstance(), DrawableRes.downloadIcon, AppUtils.getIconColor()));
        menu.findItem(ViewIds.actionDownload).getIcon().setTint(AppUtils.getIconColor());
        menu.findItem(ViewIds.actionOptions).setIcon(AppUtils.getTintedDrawable(Application_Schoox.getInstance(), DrawableRes.optionsIcon, AppUtils.getAlternateIconColor()));
        menu.findItem(ViewIds.actionDownload).setVisible(state.editable);
        menu.findItem(ViewIds.actionOptions).setVisible(!state.editable);
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds2.offlineCourseCard, null);
        setupRecyclerView(view);
        return view;
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == ViewIds.actionDownload) {
            // Bulk download requires an editable card with exactly one loaded course; the item is
            // consumed in every case, even when nothing starts.
            if (state.editable && lectures != null && lectures.size() == 1) {
                if (!AppUtils.isOnline()) {
                    AppUtils.showNoConnectionMessage(getActivity());
                    return true;
                }
                viewModel.startDownloads((ExamAttemptData) lectures.get(0));
            }
            return true;
        }
        if (itemId == ViewIds.actionOptions) {
            // Opens the options for a read-only card, the only case where this action is visible.
            viewModel.updateOptions(true, false);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while the fragment is not visible and restarts in onResume.
        stopDbWatcher();
    }
    @Override
    public void onResume() {
        super.onResume();
        startDbWatcher();
        // The busy flag is read before it is reset, so updateOptions learns whether a player was
        // launched before the pause.
        viewModel.updateOptions(false, state.isBusy());
        state.setBusy(false);
    }
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", state);
    }
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final SchooxActivity activity = getSchooxActivity();
        final Academy academy = Application_Schoox.getInstance().getAcademy();
        // Observers are bound to the view lifecycle so they detach when the view is destroyed and
        // are not registered twice after the view is recreated.
        viewModel.courseCards.observe(getViewLifecycleOwner(), new Observer<List>() {
            @Override
            public void onChanged(final List courses) {
                onCoursesChanged(courses);
            }
            private void onCoursesChanged(final List courses) {
                // An empty or null list leaves the previous lectures and adapter contents
                // unchanged. On Activity_Home with an academy that is not isNoId, it switches to
                // the "my courses" screen instead.
                if (courses == null || courses.isEmpty()) {
                    if (!(activity instanceof Activity_Home) || academy.isNoId()) {
                        return;
                    }
                    ((Activity_Home) activity).showMyCourses(academy);
                    return;
                } else {
                    int scormCount = 0;
                    for (ExamAttemptData exam : (List<ExamAttemptData>) courses) {
                        for (final LectureItem lecture : exam.getAnswers()) {
                            final OfflineContent content = lecture.getOfflineContent();
                            // A file reported as complete through statusMessages is marked as not
                            // synced on every later delivery, since entries are never removed from
                            // completedIds.
                            content.setSynced(!state.completedIds.contains(content.getFileName()));
                            // SCORM lectures are counted case-insensitively; if any are present,
                            // the toolbar download action is hidden for editable cards.
                            if (lecture.getStatus().equalsIgnoreCase("scorm")) {
                                scormCount++;
                            }
                        }
                    }
                    // Stored before rebinding, so the expand, collapse and download handlers work
                    // on the newest list.
                    lectures = courses;
                    adapter.setCourses(courses);
                    if (getActivity() != null) {
                        // The menu lives on the activity's toolbar, so it is looked up there;
                        // without a toolbar the visibility update is skipped.
                        Toolbar toolbar = getActivity().findViewById(ViewIds.toolbar);
                        if (toolbar == null) {
                            return;
                        }
                        final MenuItem downloadItem = toolbar.getMenu().findItem(ViewIds.actionDownload);
                        if (downloadItem != null && state.editable) {
                            downloadItem.setVisible(scormCount == 0);
                        }
                    }
                }
            }
        });
        viewModel.statusMessages.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(final String fileName) {
                onStatusMessage(fileName);
            }
            private void onStatusMessage(final String fileName) {
                // Takes effect on the next courseCards delivery, when onCoursesChanged reapplies
                // the synced flags.
                state.completedIds.add(fileName);
            }
        });
        viewModel.stateEvents.observe(getViewLifecycleOwner(), new Observer<CourseCardViewModel.StateEvent>() {
            @Override
            public void onChanged(final CourseCardViewModel.StateEvent event) {
                onStateEvent(event);
            }
            private void onStateEvent(final CourseCardViewModel.StateEvent event) {
                if (event == null) {
                    return;
                }
                // A state event 0 with wifiOnly triggers an immediate reload instead of waiting
                // for the next poll.
                if (event.state == 0 && event.wifiOnly) {
                    viewModel.requestCourse(state.course, state.enrollment, state.courseId);
                }
            }
        });
    }
}

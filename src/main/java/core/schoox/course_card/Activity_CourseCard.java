package core.schoox.course_card;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MenuProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.tabs.TabLayout;

import app.resources2.Certification;
import app.resources2.Course;
import app.resources2.CurriculumLinkFactory;
import app.R;
import certificates.CertificatesDialog;
import core.schoox.assignments.Activity_Assignments;
import core.schoox.course_card.image_viewer.Activity_OfflineImageViewer;
import core.schoox.curricula.Activity_CurriculumCardNew;
import core.schoox.events.eventBundle.Activity_EventBundle;
import core.schoox.events.eventCard.Activity_EventCard;
import core.schoox.exams.Activity_ExamInfoView2;
import core.schoox.home_page.HomePageFragment;
import core.schoox.job_training_new.Activity_SyraLorMembers;
import core.schoox.job_training_new.job_training_card.Activity_SyraLor;
import core.schoox.offline.course_card.Activity_CourseCardDownloads;
import core.schoox.pdfPlayer.Activity_PdfPlayer;
import core.schoox.pending_enrollment_request.Activity_PendingEnrollmentRequest;
import core.schoox.players.Player;
import core.schoox.players.Player_Audio;
import core.schoox.players.Player_ScormOffline;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.players.WebsiteViewLollipopPreventFF;
import core.schoox.polls.Activity_Poll;
import core.schoox.prerequisites.Activity_Prerequisites;
import core.schoox.supplemental_materials.Activity_Supplemental;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.Analytics;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.ProgressDialogFragment;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.ThumbnailLoader;
import core.schoox.vignettes.Activity_Vignette;
import app.discussion2.Assessment;
import app.discussion2.ContentItem;
import app.discussion2.CourseInfo;
import app.discussion2.CourseInfo2;
import app.discussion2.CourseView;
import app.discussion2.CourseViewModel;
import app.discussion2.CreateCourseLists;
import app.discussion2.DelayedProgress;
import app.discussion2.DiscussionBoardFragment;
import app.discussion2.IdTitle;
import app.discussion2.LectureProgress;
import app.discussion2.ListItem;
import app.discussion2.OptionItem;
import app.discussion2.QuizAttempt;
import app.discussion2.ResourceItem;
import app.discussion2.SyncResponse;
import app.discussion2.VignetteFactory;
import app.curricula.CurriculaDialog;
import app.course.progress2.ExamProgress;
import app.data.local.CourseReport;
import app.data.local.ExamAttemptData;
import app.data.local.LectureAttachment;
import app.data.local.LectureItem;
import core.schoox.polls2.PollSummary;
import app.catalog2.SupplementalMaterialsFragment;
import app.progress.Progress;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_CourseCard extends SchooxActivity implements ViewPager.OnPageChangeListener, LectureListFragment.LectureFragmentListener, Fragment_CourseDetail.OnDetailFragmentInteraction, ProgressDialogFragment.ProgressDialogListener, AlertDialogFragment.DialogClickListener, CourseOptionsSheet.CourseOptionsListener, CourseView, CurriculaDialog.CurriculaDialogListener, CertificatesDialog.ActionListener, DownloadLecturesDialog.DownloadListener, ScormNoticeDialog.ScormNoticeListener {
    /**
     * Shared tag for the progress dialogs and every restricted-access dialog, so dismissMainDialog
     * removes whichever is showing, and onDialogClick treats any click on a dialog with this tag
     * as a request to leave the card through the back dispatcher.
     */
    public static final String DIALOG_TAG = Activity_CourseCard.class.getSimpleName() + ".dialog";
    /**
     * onDialogClick handles this tag like DIALOG_TAG, so a click on a dialog with this id also
     * leaves the card.
     */
    public static final String PREREQUISITE_DIALOG_TAG = Activity_CourseCard.class.getSimpleName() + ".prerequisiteDialog";
    /**
     * Request id of the "go online" alerts from showGoOnlineDialog and openScormEngineLecture;
     * onDialogClick has no branch for it, so clicking OK only closes the alert.
     */
    public static final String NO_NET_DIALOG_TAG = Activity_CourseCard.class.getSimpleName() + ".noNetDialog";
    /**
     * Request id of the confirmation in openScormLecture; the ContentItem travels as the dialog's
     * data and comes back in onDialogClick, which opens the offline player only when the user
     * confirmed.
     */
    public static final String OPEN_SCORM_OFFLINE_TAG = Activity_CourseCard.class.getSimpleName() + ".openScormOffline";
    /**
     * Reference to this activity for use inside the anonymous listeners and receivers, where a
     * bare this would mean the inner object.
     */
    private Activity_CourseCard activity;
    private Application_Schoox app;
    private ViewPager viewPager;
    private CoursePagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private TextView titleText;
    private TextView subtitleText;
    private TextView completedText;
    private ProgressBar progressBar;
    private RelativeLayout actionLayout;
    private Course course;
    private Button prerequisitesButton;
    private Button learningPathButton;
    private TextView priceText;
    private TextView dateText;
    private TextView timesText;
    private TextView dueText;
    private ImageView dueIcon;
    private LinearLayout statusLayout;
    private TextView statusLabel;
    /**
     * False until initialize runs once; attachView and attachDetailFragment push course data into
     * a newly attached fragment only when this is true, because before that the course field holds
     * only the placeholder built from the intent.
     */
    private boolean initialized;
    private ThumbnailLoader imageLoader;
    private String courseTitle;
    private String imageUrl;
    /**
     * Id of the course shown, read from the intent or saved state; the placeholder course gets it
     * as its parent key, and it is passed to the load tasks, certificates dialog, syncProgress and
     * supplemental screen.
     */
    private int courseId;
    /**
     * Progress passed in by the launching intent; when the user leaves through back or the toolbar
     * home item it is compared with the current progress cast to int, e.g. opened at 40 and now
     * 55, and a difference triggers refreshHomePage.
     */
    private int progressOnOpen;
    /**
     * Coupon from the intent, default empty; when non-empty it is appended to both server load
     * URLs and lets a paid course show the enroll button in mode 2.
     */
    private String couponCode;
    /**
     * Set after the first successful onStatusChanged; onStart uses it so the toolbar menu and the
     * SCORM reload only happen after a server load has filled the course.
     */
    private boolean loadedOnce = false;
    /** The toolbar's menu provider that addToolbarMenu added last, replaced on its next call. */
    private MenuProvider toolbarMenu;
    /**
     * Raw map from viewModel.itemsById, keyed by lecture id as a Long and read back as LectureItem
     * values; it starts as an empty HashMap so isLectureCached and the open methods can look it up
     * before the view model emits.
     */
    private Map lectureProgressMap;
    private FrameLayout bottomFrame;
    private ImageView timesIcon;
    private ImageView courseImage;
    private Button enrollButton;

    /**
     * Starts from the intent's "mode" and is overwritten each time computeMode runs; the value is
     * passed to the steps fragment and the options sheet and selects the header layout in
     * initializeBasicInfo.
     */
    private int mode;
    /**
     * True when the inflated layout contains course_card_frameOptions; phones are locked to
     * portrait, and on a tablet the pager runs in alt mode without a Details tab.
     */
    private boolean isTablet;
    /**
     * Account-level restriction read once in onCreate; while true the downloads toolbar item stays
     * hidden.
     */
    private boolean restrictAccess;
    /**
     * Raised when an IP lookup starts and cleared only by applyLocationState("allow"); while
     * raised openStepOrGetBlockMessage refuses every step, and onStatusChanged does not start a
     * second lookup.
     */
    private boolean accessCheckPending;
    private GoogleApiClient locationClient;
    private Location lastLocation;
    private FrameLayout continueFrame;
    private TextView continueText;
    /**
     * Certificate waiting for storage permission; runPendingDownloads downloads it and clears the
     * field.
     */
    private Certification pendingCertificate;
    /**
     * Lecture waiting for storage permission, handled like pendingCertificate.
     */
    private ContentItem pendingDownload;
    private boolean wasRestarted = false;

    private CourseViewModel viewModel;
    /**
     * Set by attachDetailFragment when the fragment attaches itself, not by the pager adapter.
     */
    private Fragment_CourseDetail detailFragment;
    /**
     * Set by attachView when the steps fragment attaches; the receivers call into it to refresh
     * steps and to toggle the sync indicator.
     */
    private LectureListFragment stepsFragment;
    /**
     * Makes the details tab load its content only the first time page 1 is selected.
     */
    private boolean detailsLoaded = false;
    private ImageView fabImage;
    private FrameLayout fabFrame;

    /**
     * On an OJT status change the steps list shows the sync indicator and the course card is
     * refreshed from the server, which brings the new step states.
     */
    private BroadcastReceiver ojtStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stepsFragment.showSyncProgress(true, false);
            refreshCourseCard(courseId, course.getCategoryID());
        }
    };

    /**
     * Only toggles the sync indicator on; the matching end receiver turns it off.
     */
    private BroadcastReceiver syncStartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stepsFragment.showSyncProgress(true, false);
        }
    };

    private BroadcastReceiver syncEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stepsFragment.showSyncProgress(false, false);
        }
    };

    /**
     * Applies a vignette result to the matching step, unlocks what follows, updates course totals
     * and then decides between a full reload and a light refresh.
     */
    private BroadcastReceiver vignetteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Progress vignetteProgress = (Progress) intent.getSerializableExtra("vignetteProgress");
            // Results for another course, a missing extra, or steps not loaded yet are ignored;
            // the course id is compared with the parent key, not the courseId field.
            if (vignetteProgress != null && course.getParentKey() == vignetteProgress.getCourseId() && course.getSteps() != null) {
                course.setStatus(vignetteProgress.getStatus());
                for (int i = 0; i < course.getSteps().size(); i++) {
                    if (course.getSteps().get(i) instanceof VignetteFactory) {
                        if (course.getSteps().get(i).getId() == vignetteProgress.getVignetteId()) {
                            // Status is matched case-insensitively; "failed" and "passed" store
                            // the score, any other status marks the step pending without a score.
                            if (vignetteProgress.getVignetteStatus().equalsIgnoreCase("failed")) {
                                ((VignetteFactory) course.getSteps().get(i)).setResult("failed");
                                ((VignetteFactory) course.getSteps().get(i)).setScore(vignetteProgress.getScore());
                            } else if (vignetteProgress.getVignetteStatus().equalsIgnoreCase("passed")) {
                                ((VignetteFactory) course.getSteps().get(i)).setResult("passed");
                                ((VignetteFactory) course.getSteps().get(i)).setScore(vignetteProgress.getScore());
                                // When a following step exists it is unpinned first; then a server
                                // list of unlocked steps wins, otherwise if the next step is a
                                // ResourceItem every ResourceItem from there to the end is
                                // unlocked, e.g. steps [vignette, OJT, quiz, OJT] unlock indexes 1
                                // and 3 while the quiz stays as it was.
                                if (i < course.getSteps().size() - 1) {
                                    int next = i + 1;
                                    course.getSteps().get(next).setPinned(false);
                                    course.getSteps().get(next).setLabel("");
                                    List<IdTitle> list = vignetteProgress.getUnlockSteps();
                                    if (list != null) {
                                        unlockNextSteps(course, list);
                                    } else {
                                        if (course.getSteps().get(next) instanceof ResourceItem) {
                                            for (; next < course.getSteps().size(); next++) {
                                                if (course.getSteps().get(next) instanceof ResourceItem) {
                                                    course.getSteps().get(next).setPinned(false);
                                                    course.getSteps().get(next).setLabel("");
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                ((VignetteFactory) course.getSteps().get(i)).setResult("pending");
                            }
                            // Course-wide progress and completion come from the broadcast rather
                            // than being recomputed from the steps.
                            course.setProgress(vignetteProgress.getCourseProgress());
                            course.setCourseCompleted(vignetteProgress.isCourseCompleted());
                            stepsFragment.refreshSteps();
                        }
                    }
                }
                // The header is redrawn after the loop even when no step matched, since course
                // status was already changed above.
                initializeBasicInfo(computeMode());
                // A full reload passes true as the second sync flag, a light refresh passes false;
                // completion alone is enough to request the light refresh.
                if (vignetteProgress.isReloadCourseCard()) {
                    stepsFragment.showSyncProgress(true, true);
                    loadCourseCard(courseId, course.getCategoryID());
                } else if (vignetteProgress.isReloadCourseSteps() || vignetteProgress.isCourseCompleted()) {
                    stepsFragment.showSyncProgress(true, false);
                    refreshCourseCard(courseId, course.getCategoryID());
                }
            }
        }
    };

    /**
     * Same flow as the vignette receiver for exam steps, with the statuses "fail" and "pass".
     */
    private BroadcastReceiver examReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ExamProgress examProgress = (ExamProgress) intent.getSerializableExtra("examProgress");

            if (examProgress != null && course.getParentKey() == examProgress.getCourseId() && course.getSteps() != null) {
                course.setStatus(examProgress.getStatus());

                for (int i = 0; i < course.getSteps().size(); i++) {
                    if (course.getSteps().get(i) instanceof QuizAttempt) {
                        if (course.getSteps().get(i).getId() == examProgress.getExamId()) {
                            if (examProgress.getExamProgress().equalsIgnoreCase("fail")) {
                                ((QuizAttempt) course.getSteps().get(i)).setResult("fail");
                                ((QuizAttempt) course.getSteps().get(i)).setScore(examProgress.getScore());
                            } else if (examProgress.getExamProgress().equalsIgnoreCase("pass")) {
                                ((QuizAttempt) course.getSteps().get(i)).setResult("pass");
                                ((QuizAttempt) course.getSteps().get(i)).setScore(examProgress.getScore());

                                // Unlike the vignette case the next step is not unpinned
                                // unconditionally; without a server list only ResourceItems from
                                // the next index onward are unlocked, so a quiz followed by a
                                // lecture leaves the lecture pinned until the server refresh.
                                if (i < course.getSteps().size() - 1) {
                                    List<IdTitle> list = examProgress.getUnlockSteps();
                                    if (list != null) {
                                        unlockNextSteps(course, list);
                                    } else {
                                        int next = i + 1;
                                        if (course.getSteps().get(next) instanceof ResourceItem) {
                                            for (; next < course.getSteps().size(); next++) {
                                                if (course.getSteps().get(next) instanceof ResourceItem) {
                                                    course.getSteps().get(next).setPinned(false);
                                                    course.getSteps().get(next).setLabel("");
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                ((QuizAttempt) course.getSteps().get(i)).setResult("pending");
                            }

                            // Totals come from the exam broadcast; the steps list is redrawn for
                            // the matching exam.
                            course.setProgress(examProgress.getCourseProgress());
                            course.setCourseCompleted(examProgress.isCourseCompleted());
                            stepsFragment.refreshSteps();
                        }
                    }
                }

                // Reload choice mirrors the vignette receiver, using the exam's reload flags.
                initializeBasicInfo(computeMode());
                if (examProgress.isReloadCourseCard()) {
                    stepsFragment.showSyncProgress(true, true);
                    loadCourseCard(courseId, course.getCategoryID());
                } else if (examProgress.isReloadCourseSteps() || examProgress.isCourseCompleted()) {
                    stepsFragment.showSyncProgress(true, false);
                    refreshCourseCard(courseId, course.getCategoryID());
                }
            }
        }
    };

    /**
     * Restarts the card instead of patching it: a new instance is launched with only the course
     * id, mode 1 and current progress, then this one finishes, so title and image appear once the
     * cached course or the server load fills them.
     */
    private BroadcastReceiver courseUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CourseInfo updatedCourse = (CourseInfo) intent.getSerializableExtra("course");
            Intent restartIntent = new Intent(activity, Activity_CourseCard.class);
            Bundle extras = new Bundle();
            extras.putInt("mode", 1);
            extras.putInt("courseId", course.getParentKey());
            extras.putInt("progress", (int) course.getProgress());
            restartIntent.putExtras(extras);
            startActivity(restartIntent);
            finish();
        }
    };

    /**
     * Reacts to a lecture change reported for a course; an id of 0 means none and is ignored.
     */
    private BroadcastReceiver lectureCourseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int changedCourseId = intent.getIntExtra("courseId", 0);
            int progress = intent.getIntExtra("progress", 0);
            if (changedCourseId != 0) {
                stepsFragment.showSyncProgress(true, false);
                // refreshCourseCard builds its URL from this card's course, so the changed id only
                // reaches the load task.
                refreshCourseCard(changedCourseId, course.getCategoryID());

                // Forwards the change as "edit-course" with the same id and progress for other
                // screens that listen for it.
                Intent editIntent = new Intent("edit-course");
                editIntent.putExtra("courseId", changedCourseId);
                editIntent.putExtra("progress", progress);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(editIntent);
            }
        }
    };

    /**
     * Storage permission result; a grant runs both pending downloads, a denial leaves them
     * pending, so a later grant also runs the older request.
     */
    private ActivityResultLauncher<String> storagePermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> onStoragePermissionResult(granted));

    private void onStoragePermissionResult(Boolean granted) {
        if (granted) runPendingDownloads();
    }

    /**
     * Location permission result; a grant fetches the last known location, a denial returns
     * without showing a dialog.
     */
    private final ActivityResultLauncher<String> locationPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> onLocationPermissionResult(granted));

    private void onLocationPermissionResult(Boolean granted) {
        if (!granted) {
            return;
        }
        requestCurrentLocation();
    }

    /**
     * Applies a poll result to the matching Assessment step and then redraws the whole card, not
     * only the header.
     */
    private BroadcastReceiver pollReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SyncResponse pollProgress = (SyncResponse) intent.getSerializableExtra("pollProgressObject");
            if (pollProgress == null) {
                AppUtils.logDebug("progress got null");
                return;
            }
            // Only polls of this course are applied, compared by parent key.
            if (course.getParentKey() == pollProgress.getCourseId()) {
                course.setStatus(pollProgress.getStatus());

                for (int i = 0; i < course.getSteps().size(); i++) {
                    if (course.getSteps().get(i) instanceof Assessment) {
                        if (course.getSteps().get(i).getId() == pollProgress.getPollId()) {
                            course.setProgress(pollProgress.getCourseProgress());
                            course.getSteps().get(i).setFinished(pollProgress.isFinished());
                            ((Assessment) course.getSteps().get(i)).setResults(pollProgress.getResults());

                            // Server next steps take precedence; otherwise a finished poll unlocks
                            // the following step, and if that is a ResourceItem every later
                            // ResourceItem too.
                            if (pollProgress.getNextSteps() != null) {
                                unlockNextSteps(course, pollProgress.getNextSteps());
                            } else if (pollProgress.isFinished() && i < course.getSteps().size() - 1) {
                                int next = i + 1;
                                course.getSteps().get(next).setPinned(false);
                                course.getSteps().get(next).setLabel("");
                                if (course.getSteps().get(next) instanceof ResourceItem) {
                                    for (; next < course.getSteps().size(); next++) {
                                        if (course.getSteps().get(next) instanceof ResourceItem) {
                                            course.getSteps().get(next).setPinned(false);
                                            course.getSteps().get(next).setLabel("");
                                        }
                                    }
                                }
                            }

                            course.setProgress(pollProgress.getCourseProgress());
                            course.setCourseCompleted(pollProgress.isCourseCompleted());
                            stepsFragment.refreshSteps();
                        }
                    }
                }
                // initialize redraws header, fragments and pager, unlike the exam and vignette
                // receivers that redraw only the header.
                initialize(computeMode());
                // Full refresh reloads the card with the second sync flag true; an update or a
                // completed course only refreshes it.
                if (pollProgress.isFullRefresh()) {
                    stepsFragment.showSyncProgress(true, true);
                    loadCourseCard(courseId, course.getCategoryID());
                } else if (pollProgress.isUpdated() || pollProgress.isCourseCompleted()) {
                    stepsFragment.showSyncProgress(true, false);
                    refreshCourseCard(courseId, course.getCategoryID());
                }
            }
        }
    };

    /**
     * Applies lecture progress from a player; onWarningShown also sends a reset progress on this
     * same action.
     */
    private BroadcastReceiver lectureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logDebug("action:" + (intent.getAction()));
            LectureProgress progress = (LectureProgress) intent.getSerializableExtra("progressObject");
            if (progress == null) {
                AppUtils.logDebug("progress got null");
                return;
            }
            // Progress for another course is ignored after logging.
            if (course.getParentKey() == progress.getCourseId()) {
                course.setStatus(progress.getStatus());

                // The reload decision runs before the in-place patch, so the patched steps show at
                // once while the server request is still running; a completed course always gets a
                // full reload.
                if (progress.isCourseCompleted()) {
                    stepsFragment.showSyncProgress(true, true);
                    loadCourseCard(courseId, course.getCategoryID());
                } else if (progress.isFullRefresh()) {
                    stepsFragment.showSyncProgress(true, true);
                    loadCourseCard(courseId, course.getCategoryID());
                } else if (progress.isUpdated() || progress.isCourseCompleted()) {
                    stepsFragment.showSyncProgress(true, false);
                    refreshCourseCard(courseId, course.getCategoryID());
                }

                // Lectures are matched by step id here, whereas the download report observer
                // matches by lecture id.
                for (int i = 0; i < course.getSteps().size(); i++) {
                    if (course.getSteps().get(i) instanceof ContentItem) {
                        if (course.getSteps().get(i).getId() == progress.getLectureId()) {
                            ContentItem lecture = ((ContentItem) course.getSteps().get(i));

                            int before = lecture.getProgress();

                            // Logs a step completion only when progress crosses into 100 from
                            // below, so replaying a finished lecture does not log again.
                            if (progress.getProgress() == 100.0 && before < 100) {
                                Bundle bundle = new Bundle();
                                bundle.putString("step", lecture.getStepName());
                                bundle.putString("asset_name", course.getTitle());
                                bundle.putLong("asset_id", course.getParentKey());
                                bundle.putLong("asset_author", course.getAuthorId());
                                Analytics.logEvent("course_step_complete", bundle);
                            }

                            lecture.setLastPosition(progress.getLastPosition());
                            // Progress is truncated to int and finished needs exactly 100.0, while
                            // unlocking uses the 99.5 threshold below, e.g. 99.7 is stored as 99
                            // and not finished, yet still unlocks the next step.
                            lecture.setProgress((int) progress.getProgress());
                            lecture.setFinished(progress.getProgress() == 100.0);

                            lecture.setScore(progress.getScore());
                            lecture.setLessonStatus(progress.getLessonStatus());
                            lecture.setAttemptCount(progress.getAttemptCount());
                            lecture.setLastAccessed(progress.getLastAccessed());
                            lecture.setFirstAccessed(progress.getFirstAccessed());
                            lecture.setCompletedAt(progress.getCompletedAt());

                            // Server next steps take precedence; otherwise the following step is
                            // unpinned and, when it is a ResourceItem, every later ResourceItem as
                            // well.
                            if (progress.getNextSteps() != null) {
                                unlockNextSteps(course, progress.getNextSteps());
                            } else if (i < course.getSteps().size() - 1 && progress.getProgress() > 99.5) {
                                int next = i + 1;
                                course.getSteps().get(next).setPinned(false);
                                course.getSteps().get(next).setLabel("");

                                if (course.getSteps().get(next) instanceof ResourceItem) {
                                    for (; next < course.getSteps().size(); next++) {
                                        if (course.getSteps().get(next) instanceof ResourceItem) {
                                            course.getSteps().get(next).setPinned(false);
                                            course.getSteps().get(next).setLabel("");
                                        }
                                    }
                                }
                            }

                            course.setProgress(progress.getCourseProgress());
                            course.setCourseCompleted(progress.isCourseCompleted());
                            // Header is redrawn with the new course totals before the steps list.
                            initializeBasicInfo(computeMode());

                            if (stepsFragment == null) {
                                AppUtils.logDebug("lecture fragment is null");
                                return;
                            }
                            stepsFragment.refreshSteps();

                            // Stops after the first matching lecture, so a duplicate step id later
                            // in the list is not touched.
                            return;
                        }
                    }
                }
            }
        }
    };

    /**
     * Registration change for an event step; a missing id defaults to 0.
     */
    private BroadcastReceiver eventRegisterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateEventRegistration(intent.getIntExtra("eventId", 0), intent.getBooleanExtra("registered", false));
        }
    };

    /**
     * Cancellation reuses updateEventRegistration with registered false.
     */
    private BroadcastReceiver eventCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateEventRegistration(intent.getIntExtra("eventId", 0), false);
        }
    };

    /**
     * Retake calls the server with the course id and academy. The result comes back through
     * onWarningShown, which restarts the card.
     */
    private View.OnClickListener retakeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppUtils.trackEvent(app, "course", "retake", "");

            // Shows the loading background while the retake request runs; onWarningShown puts the
            // orange background back whatever the response.
            enrollButton.setBackgroundResource(R.drawable.oval_loading_button);
            String[] url1 = {AppUtils.baseUrl + "mobile.php?action=retakeCourse&course_id=" + course.getParentKey() + "&key=YOUR_API_KEY&acadId=" + app.getAccount().getAcademyId()};
            runTask(new RawGetTask(activity).execute(url1));
        }
    };

    private View.OnClickListener enrollClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Before initialize runs, the course is only the intent placeholder with no enroll
            // URL, so enrolling is refused with a toast.
            if (!initialized) {
                AppUtils.showToast(Activity_CourseCard.this, AppUtils.getString("Cannot enroll in this course"));
            } else {
                AppUtils.trackEvent(app, "course", "Enroll", (app.getAccount().getAcademyId() > 0) ? "academy" : "non corp");
                // Enrollment passes the coupon, price and self-enroll flag to the task and posts
                // to the course's enroll URL.
                runTask(new EnrollTask(activity, couponCode, course.getPrice(), course.isSelfEnrollable(), courseId).execute(new String[]{course.getEnrollUrl()}));
            }
        }
    };

    /**
     * On back press the callback disables itself, so the onBackPressed() call on the dispatcher
     * falls through to the default back handling instead of looping into this callback.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override public void handleOnBackPressed() {
            setEnabled(false);
            // Same progress comparison as the toolbar home item, e.g. opened at 20 and left at 35
            // refreshes the home page.
            if (progressOnOpen != (int) course.getProgress()) refreshHomePage();
            getOnBackPressedDispatcher().onBackPressed();
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Sends the drop-out request to the URL the course card supplied.
     */
    public void refreshCourseCardOnDemand() {
        runTask(new UrlFetchTask(activity).execute(new String[]{course.getDropOutUrl()}));
    }

    @Override
    public void onUnassignCourse(Course course) {
        Intent intent = new Intent(this, Activity_Assignments.class);
        Bundle bundle = new Bundle();
        bundle.putLong("courseId", course.getParentKey());
        bundle.putString("coupon", couponCode);
        bundle.putString("type", "course");
        bundle.putString("action", "unassign");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onDropOut(Course course) {
        AppUtils.trackEvent(Application_Schoox.getInstance(), "course", "dropout", "");
        // Drop-out is logged, then the request goes out; the card is reloaded only after a
        // successful response reaches onMessageShown.
        refreshCourseCardOnDemand();
    }

    @Override
    public void onEditCourseInfo(Course courseArticle) {
        Intent intent = new Intent(this, Activity_EditCourse.class);
        Bundle bundle = new Bundle();
        bundle.putInt("courseId", courseArticle.getParentKey());
        bundle.putBoolean("isCreate", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onSectionSelected(CourseInfo info) {

    }

    @Override
    public void onSectionUpdated(CourseInfo info) {

    }

    /**
     * Ends the sync indicator; a non-null message is shown as a toast and the price text is
     * cleared and hidden.
     */
    @Override
    public void onTitleChanged(String title) {
        if (stepsFragment != null) {
            stepsFragment.showSyncProgress(false, false);
        }
        if (title != null) {
            priceText.setVisibility(View.INVISIBLE);
            priceText.setText("");

            AppUtils.showToast(activity, title);
        }
    }

    /**
     * Reads the "ip" field of the lookup response; a missing field or bad JSON leaves an empty
     * string, which is still sent to the IP access check for this course.
     */
    @Override
    public void onJsonLoaded(JSONObject object) {
        String ip = "";
        try {
            ip = object.getString("ip");
        } catch (Exception e) {
        }

        runTask(new IpAccessCheckTask(activity, course.getParentKey()).execute(new String[]{ip}));
    }

    /**
     * Any click on an access or progress dialog leaves the card through the back dispatcher, which
     * can refresh the home page via backPressedCallback.
     */
    @Override
    public void onDialogClick(String tag, boolean confirmed, Serializable data) {
        if (DIALOG_TAG.equals(tag) || PREREQUISITE_DIALOG_TAG.equals(tag)) {
            getOnBackPressedDispatcher().onBackPressed();
        } else if (OPEN_SCORM_OFFLINE_TAG.equals(tag) && confirmed) {
            openOfflineScormLecture((ContentItem) data);
        }
    }

    @Override
    public void onInviteToEnroll(Course course) {
        Intent intent = new Intent(this, Activity_Assignments.class);
        Bundle bundle = new Bundle();
        bundle.putLong("courseId", course.getParentKey());
        bundle.putString("coupon", couponCode);
        bundle.putString("type", "inviteEnroll");
        bundle.putString("action", "invite");
        bundle.putString("PageParamForDropdown", course.getDropdownParam());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Handles the drop-out response: JSON with an "error" key, a null body or unparseable text all
     * report failure to the details tab and show a generic error.
     */
    @Override
    public void onMessageShown(String response) {
        AppUtils.logDebug(response);
        try {
            if (response != null) {
                JSONObject object = new JSONObject(response);
                if (object.has("error")) {
                    detailFragment.onDropOutFailed();
                    AppUtils.showGenericError(activity);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("asset_name", course.getTitle());
                    bundle.putLong("asset_id", course.getParentKey());
                    bundle.putLong("asset_author", course.getAuthorId());
                    Analytics.logEvent("course_drop_out", bundle);

                    // On success other screens get "dropout-course" with the course id and the
                    // card is reloaded from the server to show the new state.
                    Intent intent = new Intent("dropout-course");
                    intent.putExtra("courseId", course.getParentKey());
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    loadCourseCard(courseId, course.getCategoryID());
                }
            } else {
                detailFragment.onDropOutFailed();
                AppUtils.showGenericError(activity);
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
            AppUtils.showGenericError(activity);
            detailFragment.onDropOutFailed();
        }
    }

    @Override
    public void onPendingRequests(Course course) {
        Intent intent = new Intent(this, Activity_PendingEnrollmentRequest.class);
        Bundle bundle = new Bundle();
        bundle.putLong("course_id", course.getParentKey());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onDownloadLecture(ContentItem lecture) {
        if (lecture == null) return;
        pendingDownload = lecture;
        // A true result from the helper runs the download now; otherwise it waits for
        // storagePermissionLauncher to report a grant.
        if (PermissionHelper.requestPermission(this, storagePermissionLauncher, 1))
            runPendingDownloads();
    }

    @Override
    public void onRefresh() {
        // Posted to the UI thread so the button can be restyled from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setEnrollButtonStyle(true);
            }
        });

    }

    @Override
    public void onCertificateAction(Certification cert) {
        // Parked like a lecture download and run by runPendingDownloads once permission is
        // available.
        pendingCertificate = cert;
        if (PermissionHelper.requestPermission(this, storagePermissionLauncher, 1))
            runPendingDownloads();
    }

    @Override
    public void onStartStep(ContentItem lecture) {
        // Steps run by the SCORM engine open directly online; others go to the SCORM or Brightcove
        // web view.
        if (lecture.isScormEngine())
            openScormEngineLecture(lecture);
        else
            openScormOrBrightcove(lecture);
    }

    @Override
    public void onDownloadLectures(Course course) {
        // collect downloadable ContentItems
        ArrayList<ContentItem> lectures = new ArrayList<>();
        // Only ContentItem steps with a non-empty download URL are offered; the dialog still opens
        // when the list is empty.
        for (ListItem li : course.getSteps()) {
            if (li instanceof ContentItem) {
                ContentItem ci = (ContentItem) li;
                if (AppUtils.nullIfEmpty(ci.getDownloadUrl()) != null) lectures.add(ci);
            }
        }
        showDialogFragment(DownloadLecturesDialog.newInstance(lectures));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onErrorShown(String response) {
        // "pending", in any case, means the enrollment awaits approval; any other non-null body
        // counts as enrolled; both broadcast the matching action and reload the card.
        if ("pending".equalsIgnoreCase(response)) {
            setEnrollButtonStyle(false);
            Intent intent = new Intent("enroll-course-pending");
            intent.putExtra("courseId", course.getParentKey());
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            loadCourseCard(courseId, course.getCategoryID());
        } else {
            if (response != null) {
                Bundle bundle = new Bundle();
                bundle.putString("asset_name", course.getTitle());
                bundle.putLong("asset_id", course.getParentKey());
                bundle.putLong("asset_author", course.getAuthorId());
                Analytics.logEvent("course_enroll", bundle);

                setEnrollButtonStyle(false);
                Intent intent = new Intent("enroll-course");
                intent.putExtra("courseId", course.getParentKey());
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                loadCourseCard(courseId, course.getCategoryID());
            } else {
                // A null response means the enroll request gave nothing back, and only a toast is
                // shown.
                AppUtils.showToast(activity, AppUtils.getString("Cannot enroll in this course on mobile devices"));
            }
        }
    }

    @Override
    public void onStepManagement(Course course) {
        Intent intent = new Intent(this, Activity_StepsConfigurator.class);
        Bundle bundle = new Bundle();
        bundle.putInt("courseId", course.getParentKey());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onViewCertificate(Course course) {
        // The dialog is created for the courseId field, not the course passed in.
        showDialogFragment(CertificatesDialog.newInstance(courseId));
    }

    /**
     * Returns an empty string when a step was opened or a dialog took over, otherwise a message
     * for the caller to show. Checks run in order: pending access check, offline without a cached
     * lecture, server block message, restricted network, then dispatch by step type.
     */
    @Override
    public String openStepOrGetBlockMessage(ListItem step) {
        if (accessCheckPending) {
            return AppUtils.getString("Step is not available");
        } else if (!AppUtils.isNetworkAvailable(this) && !isLectureCached(step)) {
            return AppUtils.getString("Go online to continue");
        } else if (step.getBlockMessage() != null && !"".equalsIgnoreCase(step.getBlockMessage())) {
            return step.getBlockMessage();
        } else {
            if (step instanceof ContentItem) {
                ContentItem asset = (ContentItem) step;
                // Restricted networks block lectures unless the course allows offline use or is
                // managed.
                if (!course.isOfflineEnabled() && AppUtils.isRestrictedNetwork(this) && !course.isManaged())
                    return AppUtils.getString("Go online to access your training");
                AppUtils.logDebug("category:" + asset.getCategory().toLowerCase());
                // External courses open the lecture URL with ACTION_VIEW outside the app and log
                // the start here, then return before the common logging below.
                if (course.isExternal()) {
                    AppUtils.trackEvent(app, "course card", "lecture", "3rd party");
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(asset.getUrl())));

                    Bundle bundle = new Bundle();
                    bundle.putString("asset_name", course.getTitle());
                    bundle.putLong("asset_id", course.getParentKey());
                    bundle.putLong("asset_author", course.getAuthorId());
                    bundle.putDouble("progress", course.getProgress());
                    Analytics.logEvent("course_start", bundle);
                    return "";
                } else {
                    // Category is compared in lower case; any category not listed falls to the
                    // default and opens as a document.
                    switch (asset.getCategory().toLowerCase()) {
                        case "word":
                        case "excel":
                        case "ppt":
                        case "document":
                        case "pdf":
                        case "slideshare":
                            AppUtils.trackEvent(app, "course card", "lecture", "document");
                            openDocumentLecture(asset);
                            break;
                        case "youtube":
                            AppUtils.trackEvent(app, "course card", "lecture", "3rd party");
                            openYoutubeLecture(asset);
                            break;
                        case "vimeo":
                            AppUtils.trackEvent(app, "course card", "lecture", "3rd party");
                            // Vimeo and limelight lectures start delayed progress for the course
                            // before opening; brightcove video opens in the same player without
                            // it.
                            DelayedProgress.start(course.getParentKey());
                            openVimeoLecture(asset);
                            break;
                        case "brightcove video":
                            AppUtils.trackEvent(app, "course card", "lecture", "3rd party");
                            openVimeoLecture(asset);
                            break;
                        case "video":
                            AppUtils.trackEvent(app, "course card", "lecture", "mp4");
                            openVideoLecture(asset);
                            break;
                        case "audio":
                            AppUtils.trackEvent(app, "course card", "lecture", "mp3");
                            openAudioLecture(asset);
                            break;
                        case "website":
                            AppUtils.trackEvent(app, "course card", "lecture", "website");
                            openWebsiteLecture(asset);
                            break;
                        case "ted":
                        case "mashable":
                        case "wikipedia":
                        case "mit world":
                            AppUtils.trackEvent(app, "course card", "lecture", "3rd party");
                            openDocumentLecture(asset);
                            break;
                        case "scorm":
                            AppUtils.trackEvent(app, "course card", "lecture", "scorm");
                            // The two listed author ids and lectures not flagged mobile-supported
                            // get the unsupported message instead of opening.
                            if (course.getAuthorId() == 12L || course.getAuthorId() == 19L || !asset.isMobileSupported()) {
                                return AppUtils.getString("This lecture is not supported in mobile devices. Please visit our website");
                            } else {
                                // Engine SCORM goes through openScormLecture for offline handling;
                                // other SCORM shows the notice dialog until the "showScormNotice"
                                // preference is false, then opens directly.
                                if (asset.isScormEngine())
                                    openScormLecture(asset);
                                else {
                                    if (AppUtils.getPrefs(activity).getBoolean("showScormNotice", true)) {
                                        showDialogFragment(ScormNoticeDialog.newInstance(activity, asset));
                                    } else {
                                        openScormOrBrightcove(asset);
                                    }
                                }
                            }
                            break;
                        case "image":
                            AppUtils.trackEvent(app, "course card", "lecture", "document");
                            openImageLecture(asset);
                            break;
                        case "auburn":
                            AppUtils.trackEvent(app, "course card", "lecture", "3rd party");
                            // Returns the message instead of opening anything, so the shared
                            // course_start logging below is skipped.
                            return AppUtils.getString("This lecture is unavailable on mobile devices");
                        case "limelight":
                            AppUtils.trackEvent(app, "course card", "lecture", "3rd party");
                            DelayedProgress.start(course.getParentKey());
                            openLimelightLecture(asset);
                            break;
                        case "brightcove":
                            AppUtils.trackEvent(app, "course card", "lecture", "3rd party");
                            if (AppUtils.getPrefs(activity).getBoolean("showScormNotice", true)) {
                                showDialogFragment(ScormNoticeDialog.newInstance(activity, asset));
                            } else {
                                openScormOrBrightcove(asset);
                            }
                            AppUtils.trackEvent(app, "course card", "lecture", "3rd party");
                            openDocumentLecture(asset);
                            break;
                        default:
                            AppUtils.trackEvent(app, "course card", "lecture", "3rd party");
                            openDocumentLecture(asset);
                            break;
                    }
                }
            } else {
                // Non-lecture steps are dispatched by their class; an unknown class is refused
                // with the "not available" message.
                if (step instanceof VignetteFactory) { //Vignette
                    openVignette((VignetteFactory) step);
                } else if (step instanceof QuizAttempt) { //Quiz
                    openExamStep((QuizAttempt) step);
                } else if (step instanceof ResourceItem) { //OJT
                    openSyraLorStep((ResourceItem) step);
                } else if (step instanceof OptionItem) { //Event
                    openEventStep((OptionItem) step);
                } else if (step instanceof Assessment) { //Poll
                    openPollStep((Assessment) step);
                } else {
                    return AppUtils.getString("Step is not available");
                }
            }

            // Every opened non-external step logs course_start with the current progress before
            // returning the empty string.
            Bundle bundle = new Bundle();
            bundle.putString("asset_name", course.getTitle());
            bundle.putLong("asset_id", course.getParentKey());
            bundle.putLong("asset_author", course.getAuthorId());
            bundle.putDouble("progress", course.getProgress());
            Analytics.logEvent("course_start", bundle);
            return "";
        }
    }

    @Override
    public void onWarningShown(String response) {
        // The button gets its normal style back before the response is examined, so a failed
        // retake does not stay in the loading style.
        enrollButton.setBackgroundResource(R.drawable.oval_filled_button_orange);

        // Any response containing "error" anywhere is treated as failure and nothing else happens.
        if (response != null && !response.contains("error")) {
            try {
                Intent intent = new Intent("update-lecture");
                // A reset progress for lecture 0 with zero progress and position "0:00:00" is
                // broadcast on "update-lecture" for other listeners of that action.
                LectureProgress progress = new LectureProgress();
                progress.setCourseId(course.getParentKey());
                progress.setLectureId(0);
                progress.setStatus(0);
                progress.setProgress(0d);
                progress.setAttemptCount(0);
                progress.setReset(true);
                progress.setLastPosition("0:00:00");

                intent.putExtra("progressObject", progress);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

            } catch (Exception e) {
                AppUtils.logException(e);
            }

            // The card is relaunched in mode 1 with the current progress and this instance
            // finishes, so the retaken course loads fresh.
            Intent intent = new Intent(activity, Activity_CourseCard.class);
            Bundle bundle = new Bundle();
            bundle.putInt("mode", 1);
            bundle.putInt("courseId", course.getParentKey());
            bundle.putInt("progress", (int) course.getProgress());
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onDataEmpty() {
        // Posted to the UI thread so the details tab can refresh its ratings from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                detailFragment.refreshRatings();
            }
        });
    }

    /**
     * Address check result: "RestrictAccessAddress" false allows access, while true, a missing key
     * or unparseable text shows the restricted dialog, e.g. {"RestrictAccessAddress":true} denies.
     */
    @Override
    public void onInfoShown(String response) {
        AppUtils.logDebug(response);
        try {
            JSONObject object = new JSONObject(response);
            if (!object.getBoolean("RestrictAccessAddress")) {
                applyLocationState("allow");
            } else {
                applyLocationState("deny");
            }
        } catch (JSONException e) {
            applyLocationState("deny");
        }
    }

    @Override
    public int openLectureAndGetMode(ContentItem item) {
        // Supplemental material opens unless the user is not enrolled and the course is not
        // managed; the mode is returned so the caller can react to the blocked case.
        if (mode != 2 || course.isManaged()) {
            openSupplementalMaterials(item);
        }
        return mode;
    }

    @Override
    public void onCurriculumPicked(CurriculumLinkFactory curriculum) {
        // Opens the chosen curriculum card by its id.
        Intent intent = new Intent(this, Activity_CurriculumCardNew.class);
        Bundle bundle = new Bundle();
        bundle.putLong("id", curriculum.getId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onSendAnnouncements(Course course) {

        // Opens the assignments screen in announcement mode; no coupon is passed here.
        Intent intent = new Intent(this, Activity_Assignments.class);
        Bundle bundle = new Bundle();
        bundle.putLong("courseId", course.getParentKey());
        bundle.putString("type", "courseAnnouncement");
        bundle.putString("action", "announcement");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_course_card);
        // Registered against this activity's lifecycle, so the callback is removed when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        // Missing application or account means no restriction.
        if (Application_Schoox.getInstance() != null && Application_Schoox.getInstance().getAccount() != null) {
            restrictAccess = Application_Schoox.getInstance().getAccount().isRestrictedAccount();
        } else {
            restrictAccess = false;
        }

        lectureProgressMap = new HashMap();

        viewModel = new ViewModelProvider(this).get(CourseViewModel.class);
        initialized = false;

        app = (Application_Schoox) getApplication();

        activity = this;
        imageLoader = new ThumbnailLoader(this);
        long academyId;
        // A fresh launch reads title, image, progress and coupon from the intent; a restore reads
        // only academy, mode, id and coupon, so the placeholder starts without title or image.
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            // The academy defaults to the account's academy and is kept in the course's category
            // id, which both load URLs send as acadId.
            academyId = bundle.getLong("courseAcademyId", Application_Schoox.getInstance().getAccount().getAcademyId());
            courseId = bundle.getInt("courseId");
            mode = bundle.getInt("mode");
            courseTitle = bundle.getString("courseTitle", null);
            imageUrl = bundle.getString("imageUrl", null);
            progressOnOpen = bundle.getInt("progress", 0);
            couponCode = bundle.getString("coupon", "");
        } else {
            academyId = savedInstanceState.getLong("courseAcademyId", Application_Schoox.getInstance().getAccount().getAcademyId());
            mode = savedInstanceState.getInt("mode");
            courseId = savedInstanceState.getInt("courseId");
            couponCode = savedInstanceState.getString("coupon");
        }

        AppUtils.logDebug("mode:" + mode);

        // Placeholder course so the header and pager can be drawn before any data arrives.
        course = new Course();
        course.setParentKey(courseId);
        course.setImageUrl(imageUrl);
        course.setTitle(courseTitle);
        course.setProgress(progressOnOpen);
        course.setCategoryID((int) academyId);

        fabImage = findViewById(R.id.profile_fab_image);
        fabFrame = findViewById(R.id.profile_fab_frame);
        continueFrame = findViewById(R.id.course_card_continue_frame);
        continueText = findViewById(R.id.course_card_continue_text);

        // Tablets are detected by the layout variant rather than by screen size; only phones are
        // locked to portrait.
        isTablet = findViewById(R.id.course_card_frameOptions) != null;

        if (!isTablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setScreenTitle(app.getAccount() != null && app.getAccount().getDisplayName() != null ? app.getAccount().getDisplayName() : "");

        // Order matters: initializeBasicInfo needs the views bound by initializeViews, and the
        // pager must exist before initialize can update it.
        initializePager();

        initializeViews();

        initializeBasicInfo(mode);

        // A course cached under "newCourse" plus its id is shown at once; a failure reading it is
        // only logged and the server load below still runs.
        try {
            Course object = (Course) AppUtils.getCachedObject(activity, "newCourse" + course.getParentKey());
            if (object != null) {
                course = object;
                AppUtils.logDebug("cached");
                initialize(computeMode());
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        // Receivers are registered in onCreate and removed in onDestroy, so they keep updating the
        // course while another screen is on top.
        LocalBroadcastManager.getInstance(this).registerReceiver((lectureReceiver), new IntentFilter("update-lecture"));
        LocalBroadcastManager.getInstance(this).registerReceiver((examReceiver), new IntentFilter("update-exam"));
        LocalBroadcastManager.getInstance(this).registerReceiver((pollReceiver), new IntentFilter("update-poll"));
        LocalBroadcastManager.getInstance(this).registerReceiver((eventRegisterReceiver), new IntentFilter("event-register"));
        LocalBroadcastManager.getInstance(this).registerReceiver((eventCancelReceiver), new IntentFilter("event-cancel-registration"));
        LocalBroadcastManager.getInstance(this).registerReceiver((courseUpdateReceiver), new IntentFilter("update-course"));
        LocalBroadcastManager.getInstance(this).registerReceiver((lectureCourseReceiver), new IntentFilter("update-course-lecture"));
        LocalBroadcastManager.getInstance(this).registerReceiver((vignetteReceiver), new IntentFilter("vignette-exam"));
        LocalBroadcastManager.getInstance(this).registerReceiver((ojtStatusReceiver), new IntentFilter("update-ojt-course-status"));
        LocalBroadcastManager.getInstance(this).registerReceiver((syncStartReceiver), new IntentFilter("start-sync"));
        LocalBroadcastManager.getInstance(this).registerReceiver((syncEndReceiver), new IntentFilter("end-sync"));

        // The options sheet gets the current course and mode each time it opens.
        fabFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_CourseCard.this.showDialogFragment(CourseOptionsSheet.newInstance(course, mode));
            }
        });
        // Merges a progress report from the view model into the steps and decides whether the card
        // needs a full reload or a light refresh.
        viewModel.downloadResult.observe(this, new Observer<CourseReport>() {
            @Override
            public void onChanged(CourseReport report) {
                if (report == null) return;

                boolean hasUpdatedLectures = false;
                boolean hasFullRefresh = false;

                if (report.items != null) {
                    // Each reported progress is matched against every step by lecture id; i counts
                    // all steps, not only lectures, so it indexes the step list directly.
                    for (LectureProgress progress : (List<LectureProgress>) report.items) {
                        int i = 0;
                        for (ListItem step : course.getSteps()) {
                            if (step instanceof ContentItem) {
                                ContentItem asset = (ContentItem) step;
                                if (asset.getLectureId() == progress.getLectureId()) {
                                    asset.setLastPosition(progress.getLastPosition());
                                    asset.setProgress((int) progress.getProgress());
                                    asset.setFinished(progress.getProgress() == 100.0);
                                    asset.setScore(progress.getScore());
                                    asset.setLessonStatus(progress.getLessonStatus());
                                    asset.setAttemptCount(progress.getAttemptCount());
                                    asset.setLastAccessed(progress.getLastAccessed());
                                    asset.setFirstAccessed(progress.getFirstAccessed());
                                    asset.setCompletedAt(progress.getCompletedAt());

                                    List<IdTitle> nextStepsList = progress.getNextSteps();
                                    if (nextStepsList != null) {
                                        unlockNextSteps(course, nextStepsList);
                                    } else if (i < course.getSteps().size() - 1 && progress.getProgress() > 99.5) {
                                        int nextIndex = i + 1;
                                        course.getSteps().get(nextIndex).setPinned(false);
                                        course.getSteps().get(nextIndex).setLabel("");

                                        if (course.getSteps().get(nextIndex) instanceof ResourceItem) {
                                            while (nextIndex < course.getSteps().size()) {
                                                if (course.getSteps().get(nextIndex) instanceof ResourceItem) {
                                                    course.getSteps().get(nextIndex).setPinned(false);
                                                    course.getSteps().get(nextIndex).setLabel("");
                                                }
                                                nextIndex++;
                                            }
                                        }
                                    }

                                    // Any matching lecture flagged updated or course-completed
                                    // asks for a light refresh; any full-refresh flag wins over it
                                    // below.
                                    if (progress.isUpdated() || progress.isCourseCompleted())
                                        hasUpdatedLectures = true;
                                    if (progress.isFullRefresh())
                                        hasFullRefresh = true;
                                }
                            }

                            i++;
                        }
                    }

                    //course state from server
                    if (report.course != null) {
                        course.setProgress((int) report.course.progress);
                        course.setStatus(report.course.status);
                        course.setCourseCompleted(report.course.courseCompleted);
                        course.setAttemptInfo(report.course.attemptInfo);
                    }

                    // The redrawn course is also broadcast as "update-course-from-server" for
                    // other screens.
                    initialize(computeMode());

                    Intent intent = new Intent("update-course-from-server");
                    intent.putExtra("course", course);
                    LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).sendBroadcast(intent);
                }

                // The steps list is redrawn even when the report had no items.
                stepsFragment.refreshSteps();
                if (hasFullRefresh) {
                    stepsFragment.showSyncProgress(true, true);
                    loadCourseCard(courseId, course.getCategoryID());
                } else if (hasUpdatedLectures) {
                    stepsFragment.showSyncProgress(true, false);
                    refreshCourseCard(courseId, course.getCategoryID());
                }
            }
        });

        viewModel.courseDetails.observe(this, new Observer<ExamAttemptData>() {
            @Override
            public void onChanged(ExamAttemptData data) {
                // Each course details emission loads the lectures for the current course and then
                // syncs progress for the courseId.
                viewModel.loadLectures(Application_Schoox.getInstance().getAccount(), course, Application_Schoox.getInstance().getUserId());
                viewModel.syncProgress(courseId);
            }
        });
        viewModel.itemsById.observe(this, new Observer<Map>() {
            @Override
            public void onChanged(Map progressMap) {
                // Keeps the map for the offline lookups, then pushes steps with it to the steps
                // fragment if attached.
                lectureProgressMap = progressMap;
                if (stepsFragment != null)
                    stepsFragment.setSteps(course.getSteps(), progressMap, mode, course.isManaged(), courseId, course.hasPrerequisites(),
                            course.arePrerequisitesCompleted(), course.isEnrolled(), course.isSequential(), course.isCompleted(),
                            course.isOnDemand(), course.isMandatory(), course.getCertificateCount() > 0,
                            course.isArchived() || course.isRetired(), course.isExternal());

                // Downloads show only with cached lecture data, an enrolled and downloadable
                // course, no account restriction, prerequisites done and the course not completed,
                // e.g. a completed course hides the item.
                boolean showDownloads = progressMap != null && !progressMap.isEmpty() && course.isEnrolled() && course.isDownloadable()
                        && !restrictAccess && course.arePrerequisitesCompleted() && !course.isCompleted();
                Toolbar toolbar = activity.findViewById(R.id.app_toolbar);
                MenuItem item = toolbar.getMenu().findItem(R.id.menu_downloads);
                // The item exists only after addToolbarMenu has inflated the menu, hence the null
                // check.
                if (item != null) item.setVisible(showDownloads);
                // Progress is synced only when online and downloads are shown.
                if (AppUtils.isOnline() && showDownloads)
                    viewModel.syncProgress(courseId);

            }
        });

        // The server load runs even when a cached course was shown.
        loadCourseCard(courseId, course.getCategoryID());

    }

    @Override
    protected void onDestroy() {
        // All eleven receivers registered in onCreate are removed before the activity is
        // destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver((lectureReceiver));
        LocalBroadcastManager.getInstance(this).unregisterReceiver((pollReceiver));
        LocalBroadcastManager.getInstance(this).unregisterReceiver((examReceiver));
        LocalBroadcastManager.getInstance(this).unregisterReceiver((eventRegisterReceiver));
        LocalBroadcastManager.getInstance(this).unregisterReceiver((eventCancelReceiver));
        LocalBroadcastManager.getInstance(this).unregisterReceiver((courseUpdateReceiver));
        LocalBroadcastManager.getInstance(this).unregisterReceiver((lectureCourseReceiver));
        LocalBroadcastManager.getInstance(this).unregisterReceiver((vignetteReceiver));
        LocalBroadcastManager.getInstance(this).unregisterReceiver((ojtStatusReceiver));
        LocalBroadcastManager.getInstance(this).unregisterReceiver((syncStartReceiver));
        LocalBroadcastManager.getInstance(this).unregisterReceiver((syncEndReceiver));
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dialogs are removed when the activity pauses; onStart starts the access check again for
        // restricted courses.
        dismissMainDialog();
        dismissLocationDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 3 is the one passed for location; a grant connects the location client, a
        // denial or empty result shows the location-needed dialog.
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                connectLocationClient();
            } else {
                applyLocationState("enable");
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Marks that the activity came back from the stopped state.
        wasRestarted = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The academy id is saved from the course's category field, which is where onCreate stored
        // it.
        outState.putLong("courseAcademyId", course.getCategoryID());
        outState.putInt("courseId", courseId);
        outState.putInt("mode", mode);
        outState.putInt("progress", (int) course.getProgress());
        outState.putString("coupon", couponCode);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start of an active IP-restricted course runs a new IP lookup and blocks steps until
        // it allows access; unrestricted courses get the toolbar menu once loaded.
        if (course != null && course.isIpRestricted() && !course.isArchived() && !course.isRetired() && !isFinishing()) {
            accessCheckPending = true;
            runTask(new IpLookupTask(activity).execute());
        } else if (loadedOnce) {
            addToolbarMenu(false);
        }
        if (loadedOnce) {
            // After the first load, SCORM data is reloaded each time the card returns to the
            // foreground.
            viewModel.loadScorm(Application_Schoox.getInstance().getAccount(), course, Application_Schoox.getInstance().getUserId());
        }
    }

    @Override
    public void onUrlOpened(String json) {

        // Interprets the IP check: "RestrictAccessIp" false allows; true with "CheckForAddress"
        // shows the locating dialog and starts the location flow if Play services are usable; any
        // other case, null or bad JSON denies.
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.getBoolean("RestrictAccessIp")) {
                    applyLocationState("allow");
                } else {
                    if (object.getBoolean("CheckForAddress")) {
                        applyLocationState("address");
                        if (checkPlayServices()) {
                            connectLocationClient();
                        } else {
                            applyLocationState("deny");
                        }
                    } else {
                        applyLocationState("deny");
                    }
                }

                // The menu is built with the restriction flag only when the JSON parsed; on a
                // parse error no menu is added here.
                addToolbarMenu(object.getBoolean("RestrictAccessIp"));

            } catch (JSONException e) {
                applyLocationState("deny");
            }
        } else {
            applyLocationState("deny");
        }
    }

    @Override
    public void onAssignCourse(Course course) {
        // Opens the assignments screen to assign this course, passing the coupon along.
        Intent intent = new Intent(this, Activity_Assignments.class);
        Bundle bundle = new Bundle();
        bundle.putLong("courseId", course.getParentKey());
        bundle.putString("coupon", couponCode);
        bundle.putString("type", "course");
        bundle.putString("action", "assing");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onFinished() {
        // Posted to the UI thread; replaces any dialog under the shared tag with a non-cancelable
        // availability dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissMainDialog();
                DialogFragment fragment = new ProgressDialogFragment.ProgressDialogBuilder()
                        .setId(DIALOG_TAG)
                        .setTitle(AppUtils.getString("Checking availability"))
                        .setMessage(AppUtils.getString("Please wait. As an hourly worker we have to check the course availability"))
                        .setIndeterminate(true)
                        .build();
                fragment.show(getSupportFragmentManager(), DIALOG_TAG);
                fragment.setCancelable(false);
            }
        });
    }


    @Override
    public void onStatusChanged(Course object, boolean guest) {
        // Ends the sync indicator first, whether or not the load succeeded.
        if (stepsFragment != null) {
            stepsFragment.showSyncProgress(false, false);
        }
        try {
            if (object != null) {
                // The loaded course replaces the field, so every later call works on the server
                // copy.
                course = object;

                Bundle bundle = new Bundle();
                bundle.putString("asset_name", course.getTitle());
                bundle.putLong("asset_id", course.getParentKey());
                bundle.putLong("asset_author", course.getAuthorId());
                Analytics.logEvent("course_view", bundle);

                // Completion is logged only when progress is exactly 100.0.
                if (course.getProgress() == 100.0) {
                    bundle = new Bundle();
                    bundle.putString("asset_name", course.getTitle());
                    bundle.putLong("asset_id", course.getParentKey());
                    bundle.putLong("asset_author", course.getAuthorId());
                    Analytics.logEvent("course_complete", bundle);
                }

                AppUtils.logDebug("on post execute");

                // Redraw happens before the access check, so the header shows while the check is
                // pending.
                initialize(computeMode());
                // Starts an IP lookup only when none is pending and the course is restricted and
                // active; otherwise, with no check pending, the unrestricted toolbar menu is
                // added.
                if (!accessCheckPending && course.isIpRestricted() && !course.isArchived() && !course.isRetired()) {
                    accessCheckPending = true;
                    runTask(new IpLookupTask(activity).execute());
                } else if (!accessCheckPending) {
                    addToolbarMenu(false);
                }

                Map<Long, Double> progressByLecture = new HashMap<>();
                for (ListItem step : course.getSteps()) {
                    if (LectureItem.isOfflineSupported(step)) {
                        progressByLecture.put((long) step.getId(), (double) ((ContentItem) step).getProgress());
                    }
                }

                // SCORM data is loaded for the new course, then loadedOnce lets onStart repeat
                // this on later starts.
                viewModel.loadScorm(Application_Schoox.getInstance().getAccount(), course, Application_Schoox.getInstance().getUserId());

                loadedOnce = true;

                // The loaded course is broadcast so other screens can update from it.
                Intent intent = new Intent("update-course-from-server");
                intent.putExtra("course", course);
                LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).sendBroadcast(intent);

            } else {
                // A null course means the load failed and only a generic error is shown.
                AppUtils.showGenericError(activity);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.showGenericError(activity);
        }
    }

    @Override
    public void onItemLoaded(CreateCourseLists createCourseLists) {
    }

    @Override
    public void attachDetailFragment(Fragment_CourseDetail fragment_courseDetail) {
        // The fragment is kept even before initialization; initialize fills it once the course
        // arrives.
        detailFragment = fragment_courseDetail;
        if (initialized) {
            fragment_courseDetail.setCourse(course);
        }
    }

    @Override
    public void attachView(LectureListFragment lectureListFragment) {
        // Same as attachDetailFragment: the steps are pushed only after initialize has run,
        // otherwise initialize pushes them later.
        stepsFragment = lectureListFragment;
        if (initialized) {
            lectureListFragment.setSteps(course.getSteps(), lectureProgressMap, mode, course.isManaged(), courseId, course.hasPrerequisites(),
                    course.arePrerequisitesCompleted(), course.isEnrolled(), course.isSequential(), course.isCompleted(),
                    course.isOnDemand(), course.isMandatory(), course.getCertificateCount() > 0,
                    course.isArchived() || course.isRetired(), course.isExternal());
        }
    }

    // 1: enrolled, 2: not enrolled, 4: completed
    private int computeMode() {
        // The mode is also stored in the field so later calls use it; completion counts only for
        // enrolled users, e.g. completed but not enrolled gives 2.
        if (course.isEnrolled()) {
            if (course.isCompleted()) {
                mode = 4;
                return 4;
            }
            mode = 1;
            return 1;
        }
        mode = 2;
        return 2;
    }

    /**
     * Builds the tabs from the course: steps first, Details second except in alt mode, then
     * Discussions and Supplemental depending on access and counts.
     */
    private static class CoursePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        LectureListFragment stepsFragment;
        Fragment_CourseDetail detailFragment;
        DiscussionBoardFragment discussionFragment;
        SupplementalMaterialsFragment supplementalFragment;
        private Course course;
        private Context context;
        private boolean isAltMode;

        CoursePagerAdapter(Context context, FragmentManager fm, Course course, boolean isAltCourseCard) {
            super(fm);
            this.course = course;
            this.context = context;
            isAltMode = isAltCourseCard;
        }

        @Override
        public int getCount() {
            // Four tabs normally, three in alt mode; one is dropped when discussions are absent or
            // inaccessible, another when supplemental material is unavailable, e.g. an enrolled
            // phone user with discussions and no supplemental items gets 3 tabs: Steps, Details,
            // Discussions.
            int pagerCount = isAltMode ? 3 : 4;

            // A user neither enrolled nor managing loses both optional tabs, e.g. on a phone
            // leaving only Steps and Details.
            if (!course.hasDiscussions() || (!course.isEnrolled() && !course.isManaged())) {
                pagerCount--;
            }

            return course.isArchived() || course.isRetired() || (!course.isEnrolled() && !course.isManaged())
                    || course.getSupplementalCount() == 0 ? pagerCount - 1 : pagerCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Steps and details fragments are created once and kept in fields;
            // FragmentPagerAdapter calls getItem only for positions whose fragment it has not
            // already added.
            if (isAltMode) {
                switch (position) {
                    case 0:
                        if (stepsFragment == null) {
                            stepsFragment = LectureListFragment.newInstance();
                        }
                        return stepsFragment;
                    case 1:
                        // The first optional position shows Discussions when accessible, otherwise
                        // Supplemental; the last position is always Supplemental.
                        if (course.hasDiscussions() && (course.isEnrolled() || course.isManaged())) {
                            return discussionFragment = DiscussionBoardFragment.newInstance(course.getParentKey(), 0, true,
                                    course.isArchived() || course.isRetired(), course.getDiscussionMode());
                        }
                        if (!course.isArchived() && !course.isRetired() && (course.isEnrolled() || course.isManaged())
                                && course.getSupplementalCount() > 0) {
                            return supplementalFragment = SupplementalMaterialsFragment.newInstance(course.getParentKey());
                        }
                        return supplementalFragment = SupplementalMaterialsFragment.newInstance(course.getParentKey());
                    case 2:
                        return supplementalFragment = SupplementalMaterialsFragment.newInstance(course.getParentKey());
                    default:
                        return null;
                }
            } else {
                switch (position) {
                    case 0:
                        if (stepsFragment == null) {
                            stepsFragment = LectureListFragment.newInstance();
                        }
                        return stepsFragment;
                    case 1:
                        if (detailFragment == null) {
                            detailFragment = Fragment_CourseDetail.newInstance();
                        }
                        return detailFragment;
                    case 2:
                        if (course.hasDiscussions() && (course.isEnrolled() || course.isManaged())) {
                            return discussionFragment = DiscussionBoardFragment.newInstance(course.getParentKey(), 0, true,
                                    course.isArchived() || course.isRetired(), course.getDiscussionMode());
                        }
                        if (!course.isArchived() && !course.isRetired() && (course.isEnrolled() || course.isManaged())
                                && course.getSupplementalCount() > 0) {
                            return supplementalFragment = SupplementalMaterialsFragment.newInstance(course.getParentKey());
                        }
                        return supplementalFragment = SupplementalMaterialsFragment.newInstance(course.getParentKey());
                    case 3:
                        return supplementalFragment = SupplementalMaterialsFragment.newInstance(course.getParentKey());
                    default:
                        return null;
                }
            }
        }

        @Override
        public String getPageTitle(int position) {
            // Titles follow the same position rules as getItem so each tab label matches its
            // fragment.
            if (isAltMode) {
                switch (position) {
                    case 0:
                        return AppUtils.getString("Steps");
                    case 1:
                        if (course.hasDiscussions() && (course.isEnrolled() || course.isManaged())) {
                            return AppUtils.getString("Discussions");
                        }
                        if (!course.isArchived() && !course.isRetired() && course.isEnrolled() && course.getSupplementalCount() > 0) {
                            return AppUtils.getString("Supplemental");
                        }
                        return AppUtils.getString("Supplemental");
                    case 2:
                        return AppUtils.getString("Supplemental");
                    default:
                        return "";
                }
            } else {
                switch (position) {
                    case 0:
                        return AppUtils.getString("Steps");
                    case 1:
                        return AppUtils.getString("Details");
                    case 2:
                        if (course.hasDiscussions() && (course.isEnrolled() || course.isManaged())) {
                            return AppUtils.getString("Discussions");
                        }
                        if (!course.isArchived() && !course.isRetired() && (course.isEnrolled() || course.isManaged())
                                && course.getSupplementalCount() > 0) {
                            return AppUtils.getString("Supplemental");
                        }
                        return AppUtils.getString("Supplemental");
                    case 3:
                        return AppUtils.getString("Supplemental");
                    default:
                        return "";
                }
            }
        }

        /**
         * Swaps the course used by the count and title rules; callers follow it with
         * notifyDataSetChanged.
         */
        protected void setCourse(Course course) {
            this.course = course;
        }
    }

    private void initializePager() {
        AppUtils.logDebug("initialize pager");

        viewPager = findViewById(R.id.course_card_pager);
        // A limit of 4 keeps every tab's fragment alive while swiping.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Details load once, on the first selection of position 1, which is the Details
                // tab on phones.
                if (position == 1 && detailFragment != null && !detailsLoaded) {
                    detailFragment.loadDetails();
                    detailsLoaded = true;
                }
            }
        });


        // The adapter is created on the first call; later calls reuse it with the current course.
        if (pagerAdapter == null) {
            pagerAdapter = new CoursePagerAdapter(this, getSupportFragmentManager(), course, isTablet);
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.setCourse(course);
            pagerAdapter.notifyDataSetChanged();
        }
        tabLayout = findViewById(R.id.course_card_tabLayout);
        // Tabs take their labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initializeViews() {
        titleText = findViewById(R.id.course_card_title);
        titleText.setTypeface(AppUtils.defaultTypeface);
        courseImage = findViewById(R.id.course_card_image_view);
        subtitleText = findViewById(R.id.course_card_subtitle);
        subtitleText.setTypeface(AppUtils.defaultTypeface);
        priceText = findViewById(R.id.course_card_text_view_price);
        priceText.setTypeface(AppUtils.defaultTypeface);
        completedText = findViewById(R.id.course_card_completed_text);
        enrollButton = findViewById(R.id.course_card_button_enroll);
        enrollButton.setTypeface(AppUtils.defaultTypeface);
        progressBar = findViewById(R.id.course_card_progress_bar);
        actionLayout = findViewById(R.id.course_card_layout_action);

        bottomFrame = findViewById(R.id.course_card_bottom_frame);

        // Opens the prerequisites screen in equivalents mode for this course, passing the managed
        // flag.
        prerequisitesButton = findViewById(R.id.course_card_equivalent_button);
        prerequisitesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_CourseCard.this, Activity_Prerequisites.class);
                Bundle bundle = new Bundle();
                bundle.putInt("mode", 1);
                bundle.putInt("courseId", courseId);
                bundle.putInt("academyId", Application_Schoox.getInstance().getAccount().getAcademyId());
                bundle.putBoolean("isEquivalent", true);
                bundle.putBoolean("isManaged", course.isManaged());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        learningPathButton = findViewById(R.id.course_card_learning_path);
        learningPathButton.setTypeface(AppUtils.defaultTypeface);
        learningPathButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // More than one curriculum opens a picker; exactly one opens directly; the button
                // is shown only when at least one exists.
                if (course.getCurricula().size() > 1) {
                    showDialogFragment(CurriculaDialog.newInstance((ArrayList) course.getCurricula()));
                } else {
                    onCurriculumPicked((CurriculumLinkFactory) course.getCurricula().get(0));
                }
            }
        });

        dateText = findViewById(R.id.course_card_text_view_date);
        dateText.setTypeface(AppUtils.defaultTypeface);
        timesIcon = findViewById(R.id.course_card_times_icon);
        timesText = findViewById(R.id.course_card_times_text_view);
        timesText.setTypeface(AppUtils.defaultTypeface);

        dueIcon = findViewById(R.id.course_card_due_icon);
        dueText = findViewById(R.id.course_card_due_text_view);

        statusLayout = findViewById(R.id.course_card_status_layout);
        statusLabel = findViewById(R.id.course_card_status_label);

        continueFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Incomplete prerequisites show a non-cancelable alert instead of opening a step.
                if (course.hasPrerequisites() && !course.arePrerequisitesCompleted()) {
                    AlertDialogFragment fragment = new AlertDialogFragment.Builder()
                            .setMessage(AppUtils.getString("Complete the prerequisites to continue"))
                            .setOkText(AppUtils.getString("OK"))
                            .build();
                    Activity_CourseCard.this.showDialogFragment(fragment);
                    fragment.setCancelable(false);
                    return;
                }
                // Opens the first incomplete step; any block message returned is not shown here.
                for (int i = 0; i < course.getSteps().size(); i++) {
                    ListItem step = course.getSteps().get(i);
                    if (!step.isCompleted()) {
                        openStepOrGetBlockMessage(step);
                        break;
                    }
                }
            }
        });
    }

    private boolean isLectureCached(ListItem step) {
        if (step instanceof ContentItem) {
            // A lecture counts as cached when its id is a key of lectureProgressMap; other step
            // types never do.
            return lectureProgressMap.containsKey((long) step.getId());
        } else {
            return false;
        }
    }

    /**
     * Resets every header view to a default first and then applies the course and mode, so
     * repeated calls with a changed course leave no stale state.
     */
    private void initializeBasicInfo(int mode) {
        AppUtils.logDebug("initialize Basic Info");
        if (course.getTitle() != null) {
            titleText.setText(course.getTitle());
        } else {
            titleText.setText("");
        }

        if (course.getImageUrl() != null) {
            imageLoader.loadThumbnail(course.getImageUrl(), courseImage);
        }

        if (course.getInstructorName() != null) {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(course.getInstructorName());
        } else {
            subtitleText.setVisibility(View.INVISIBLE);
            subtitleText.setText("");
        }

        priceText.setVisibility(View.INVISIBLE);
        priceText.setText("");
        enrollButton.setText(AppUtils.getString("Enroll"));
        progressBar.setProgress(0);
        progressBar.setVisibility(View.INVISIBLE);
        actionLayout.setVisibility(View.GONE);

        prerequisitesButton.setText(AppUtils.getString("Equivalents"));
        // Equivalents and learning path buttons are hidden for restricted accounts.
        prerequisitesButton.setVisibility(!Application_Schoox.getInstance().getAccount().isRestrictedAccount() && course.hasEquivalents() ? View.VISIBLE : View.GONE);

        learningPathButton.setText(AppUtils.getString("Go to Learning path"));
        learningPathButton.setVisibility(!Application_Schoox.getInstance().getAccount().isRestrictedAccount() && course.getCurricula().size() > 0 ? View.VISIBLE : View.GONE);

        dateText.setVisibility(View.INVISIBLE);
        timesIcon.setVisibility(View.INVISIBLE);
        timesText.setVisibility(View.INVISIBLE);

        dueIcon.setVisibility(View.GONE);
        dueText.setVisibility(View.GONE);

        // The due date is stored in seconds and converted to milliseconds; a due date takes
        // precedence over the "Required" label.
        if (course.getDueDate() > 0L) {
            dueText.setText(DateTimeUtils.formatDefaultDateMillis(course.getDueDate() * 1000L));
            dueIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.due_decoration));
            dueIcon.setVisibility(View.VISIBLE);
            dueText.setVisibility(View.VISIBLE);
        } else if (course.isRequired()) {
            dueText.setText(AppUtils.getString("Required"));
            dueIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.required_decoration));
            dueIcon.setVisibility(View.VISIBLE);
            dueText.setVisibility(View.VISIBLE);
        }

        // The label text is set every time but only shown for archived or retired courses, which
        // also hide the course image.
        if (course.isRetired()) {
            statusLabel.setText(AppUtils.getString("Retired"));
        } else {
            statusLabel.setText(AppUtils.getString("Archived"));
        }
        if (course.isArchived() || course.isRetired()) {
            if (course.isRetired()) {
                Drawable dr = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.lesson_lock).mutate());
                DrawableCompat.setTint(dr, ContextCompat.getColor(this, R.color.colorRequiredDate));
                statusLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(dr, null, null, null);
            } else {
                statusLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }
            statusLayout.setVisibility(View.VISIBLE);
            courseImage.setVisibility(View.INVISIBLE);
        } else {
            statusLayout.setVisibility(View.GONE);
            courseImage.setVisibility(View.VISIBLE);
        }

        continueFrame.setVisibility(View.GONE);
        continueFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (course.hasPrerequisites() && !course.arePrerequisitesCompleted()) {
                    AlertDialogFragment fragment = new AlertDialogFragment.Builder()
                            .setMessage(AppUtils.getString("Complete the prerequisites to continue"))
                            .setOkText(AppUtils.getString("OK"))
                            .build();
                    Activity_CourseCard.this.showDialogFragment(fragment);
                    fragment.setCancelable(false);
                    return;
                }
                for (int i = 0; i < course.getSteps().size(); i++) {
                    ListItem step = course.getSteps().get(i);
                    if (!step.isCompleted()) {
                        openStepOrGetBlockMessage(step);
                        break;
                    }
                }
            }
        });

        // The cast applies before the multiplication, e.g. progress 45.7 becomes 45 and then 450.
        progressBar.setProgress((int) course.getProgress() * 10);
        dateText.setText(course.getCompletionDate());

        int times = course.getTimesCompleted();

        // More than one completion uses the counted form; 0 or 1 shows "1 time", and the count is
        // hidden when 0 in modes 1 and 4.
        if (times > 1) {
            timesText.setText(String.format(AppUtils.getString("%d times"), times));
        } else {
            timesText.setText(AppUtils.getString("1 time"));
        }

        switch (mode) {
            // Not enrolled: no progress, an action area for active courses, and an enroll button
            // whose handler and price text depend on price and coupon.
            case 2:
                progressBar.setVisibility(View.INVISIBLE);
                completedText.setVisibility(View.INVISIBLE);
                dateText.setVisibility(View.INVISIBLE);
                timesText.setVisibility(View.INVISIBLE);
                timesIcon.setVisibility(View.INVISIBLE);

                actionLayout.setVisibility(!course.isArchived() && !course.isRetired() ? View.VISIBLE : View.GONE);
                enrollButton.setVisibility(View.VISIBLE);

                enrollButton.setBackgroundResource(R.drawable.oval_filled_button_orange);
                enrollButton.setTextColor(Color.parseColor("#FFFFFF"));

                // Sets the enroll handler when an enroll URL exists, approval is not pending, and
                // the course is free, has a coupon, or is self-enrollable; the price branch below
                // can replace it.
                if (AppUtils.nullIfEmpty(course.getEnrollUrl()) != null && !course.isPendingApproval()
                        && ((!course.isEnrolled() && (course.getPrice() <= 0 || AppUtils.nullIfEmpty(couponCode) != null))
                        || (!course.isEnrolled() && course.isSelfEnrollable()))) {
                    enrollButton.setOnClickListener(enrollClickListener);
                    enrollButton.setText(AppUtils.getString("Enroll"));
                }


                // Price above 0 without a coupon hides the button with "Not Available"; with a
                // coupon it shows "Free coupon"; price 0 or less shows "Free Course".
                if (course.getPrice() > 0) {
                    if (couponCode.equals("")) {
                        enrollButton.setOnClickListener(null);
                        enrollButton.setVisibility(View.GONE);
                        priceText.setVisibility(View.VISIBLE);
                        priceText.setText(AppUtils.getString("Not Available"));
                    } else {
                        enrollButton.setOnClickListener(enrollClickListener);
                        priceText.setVisibility(View.VISIBLE);
                        priceText.setText(AppUtils.getString("Free coupon"));
                    }

                } else {
                    enrollButton.setOnClickListener(enrollClickListener);
                    enrollButton.setText(AppUtils.getString("Enroll"));
                    priceText.setVisibility(View.VISIBLE);
                    priceText.setText(AppUtils.getString("Free Course"));
                }

                // Pending approval overrides everything above with an inactive, unclickable
                // button.
                if (course.isPendingApproval()) {
                    enrollButton.setTextColor(Color.parseColor("#a3acb1"));
                    enrollButton.setBackgroundResource(R.drawable.oval_inactive_button);
                    enrollButton.setText(AppUtils.getString("Pending Approval"));
                    enrollButton.setOnClickListener(null);
                }

                break;
            // Completed: completion date and times are shown, and the button becomes Retake for
            // active courses.
            case 4:
                dateText.setVisibility(View.VISIBLE);
                timesText.setVisibility(times > 0 ? View.VISIBLE : View.INVISIBLE);
                timesIcon.setVisibility(times > 0 ? View.VISIBLE : View.INVISIBLE);

                if (course.isCompletedAsEquivalent()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    completedText.setVisibility(View.VISIBLE);
                    completedText.setText(AppUtils.getString("Completed as equivalent"));
                } else if (course.isCompletedByAdmin()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    completedText.setVisibility(View.VISIBLE);
                    completedText.setText(AppUtils.getString("Completed by Admin"));
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    completedText.setVisibility(View.INVISIBLE);
                }

                actionLayout.setVisibility(!course.isArchived() && !course.isRetired() ? View.VISIBLE : View.GONE);

                enrollButton.setText(AppUtils.getString("Retake"));
                priceText.setVisibility(View.INVISIBLE);
                priceText.setText("");
                enrollButton.setOnClickListener(retakeClickListener);

                break;
            // Enrolled: progress or a completed-by note, no action area, and a continue button
            // when allowed.
            case 1:
                dateText.setVisibility(View.VISIBLE);
                timesText.setVisibility(times > 0 ? View.VISIBLE : View.INVISIBLE);
                timesIcon.setVisibility(times > 0 ? View.VISIBLE : View.INVISIBLE);

                if (course.isCompletedAsEquivalent()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    completedText.setVisibility(View.VISIBLE);
                    completedText.setText(AppUtils.getString("Completed as equivalent"));
                } else if (course.isCompletedByAdmin()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    completedText.setVisibility(View.VISIBLE);
                    completedText.setText(AppUtils.getString("Completed by Admin"));
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    completedText.setVisibility(View.INVISIBLE);
                }

                actionLayout.setVisibility(View.GONE);
                priceText.setVisibility(View.INVISIBLE);

                continueFrame.setVisibility(View.GONE);
                // The first incomplete step with an empty block message is offered, numbered from
                // 1, e.g. steps 1 and 2 done and step 3 open shows "Continue with Step 3"; a null
                // block message is not matched by the empty-string test.
                if (!course.isContinueDisabled()) {
                    for (int i = 0; i < course.getSteps().size(); i++) {
                        ListItem step = course.getSteps().get(i);
                        if (!step.isCompleted() && "".equalsIgnoreCase(step.getBlockMessage())) {
                            continueText.setText(String.format(AppUtils.getString("Continue with Step %d"), i + 1));
                            continueFrame.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
                break;
        }

        boolean hasAssignOptions = course.canAssign() || course.canUnassign();
        boolean hasCertificate = course.canViewCertificate();
        boolean hasDownloads = false;
        // Looks for any lecture with a download URL to decide whether download files counts as an
        // option.
        for (ListItem step : course.getSteps()) {
            if (step instanceof ContentItem && AppUtils.nullIfEmpty(((ContentItem) step).getDownloadUrl()) != null) {
                hasDownloads = true;
                break;
            }
        }

        // && binds tighter than ||, so archived or retired courses hide the options button
        // regardless of permissions; otherwise it hides only when no option applies.
        if (!hasAssignOptions && !hasCertificate && !course.canEdit() && !course.canInvite() && !course.canSendAnnouncements() && !course.canManageSteps()
                && !course.canViewPendingRequests()
                && (!course.canDownloadFiles() || !hasDownloads || (!course.isEnrolled() && !course.isManaged()))
                || course.isArchived() || course.isRetired()) {
            fabImage.setVisibility(View.GONE);
            fabFrame.setVisibility(View.GONE);
        } else {
            fabImage.setVisibility(View.VISIBLE);
            fabFrame.setVisibility(View.VISIBLE);
        }

        // The bottom frame is raised while the enroll button gets no elevation of its own.
        ViewCompat.setElevation(bottomFrame, getResources().getDimension(R.dimen.sizeSmall));
        ViewCompat.setElevation(enrollButton, 0.0F);
    }

    private void initialize(int mode) {
        AppUtils.logDebug("initialize");
        initializeBasicInfo(mode);

        // Steps are pushed with the current map, mode and course flags only when the fragment has
        // attached.
        if (stepsFragment != null) {
            stepsFragment.setSteps(course.getSteps(), lectureProgressMap, mode, course.isManaged(), courseId, course.hasPrerequisites(),
                    course.arePrerequisitesCompleted(), course.isEnrolled(), course.isSequential(), course.isCompleted(),
                    course.isOnDemand(), course.isMandatory(), course.getCertificateCount() > 0,
                    course.isArchived() || course.isRetired(), course.isExternal());
        }

        if (detailFragment != null) {
            detailFragment.setCourse(course);
        }

        // initialized is raised before the pager update, so fragments attaching during it receive
        // the course data in their attach callbacks.
        initialized = true;
        setUpPager();
    }

    /**
     * Creates the adapter on first use or hands it the new course and notifies it, which
     * recomputes the tab count and titles.
     */
    private void setUpPager() {
        AppUtils.logDebug("set new pager");
        if (pagerAdapter == null) {
            pagerAdapter = new CoursePagerAdapter(this, getSupportFragmentManager(), course, isTablet);
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.setCourse(course);
            pagerAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Adds a new menu provider on every call, in place of the one the last call added. The downloads
     * item is hidden for privileged users when IP access is restricted.
     */
    private void addToolbarMenu(boolean value) {
        // The provider added by the last call is removed first, so repeated calls from onStart and
        // the access check do not stack menus.
        removeMenuProvider(toolbarMenu);
        toolbarMenu = new MenuProvider() {
            @Override
            public boolean onMenuItemSelected(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.menu_downloads) {
                    openCourseDownloads();
                    return true;
                }
                if (itemId == android.R.id.home) {
                    // Leaving through the home item applies the same home refresh rule as back.
                    if (progressOnOpen != (int) course.getProgress()) {
                        refreshHomePage();
                    }

                    Activity_CourseCard.this.finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onCreateMenu(Menu menu, MenuInflater inflater) {
                inflater = Activity_CourseCard.this.getMenuInflater();
                // Privileged users see the menu only when IP access is not restricted; others
                // always get it.
                if (Application_Schoox.getInstance().getAccount().isPrivileged()) {
                    if (!value) {
                        inflater.inflate(R.menu.course_card_menu, menu);
                        MenuItem item = menu.findItem(R.id.menu_downloads);
                        item.setIcon(AppUtils.getTintedDrawable(Application_Schoox.getInstance(), R.drawable.ic_add_white,
                                AppUtils.getAccentColor()));
                    }
                } else {
                    inflater.inflate(R.menu.course_card_menu, menu);
                    MenuItem item = menu.findItem(R.id.menu_downloads);
                    item.setIcon(AppUtils.getTintedDrawable(Application_Schoox.getInstance(), R.drawable.ic_add_white,
                            AppUtils.getAccentColor()));
                }
            }
        };
        addMenuProvider(toolbarMenu);
    }

    private void openCourseDownloads() {
        Intent intent = new Intent(this, Activity_CourseCardDownloads.class);
        // The downloads screen gets a state object holding the account, the current course and the
        // user id.
        intent.putExtra("state", new Activity_CourseCardDownloads.CardState(Application_Schoox.getInstance().getAccount(), course,
                AppUtils.getUserId()));
        startActivity(intent);
    }

    private void refreshHomePage() {
        // Sets the app-wide refresh flag and also broadcasts the update action with refresh true.
        Application_Schoox.getInstance().setRefreshRequired(true);
        Intent intent = new Intent(HomePageFragment.updateHomePageAction);
        intent.putExtra("refresh", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private boolean checkPlayServices() {
        // Success returns true; a resolvable error shows Play services' own dialog wrapped in a
        // DialogFragment and returns false; with no dialog available it returns true and the
        // caller proceeds.
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        if (status == ConnectionResult.SUCCESS) {
            AppUtils.logDebug("Location UpdatesGoogle Play services is available.");
            return true;
        }
        Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, status, 9000);

        if (dialog != null) {
            CourseInfoDialog fragment = new CourseInfoDialog();
            fragment.setDialog(dialog);
            fragment.show(getSupportFragmentManager(), "Location Updates");
            return false;
        }
        return true;
    }

    private static void showLocatingDialog(FragmentManager manager) {
        // Runs via runOnUiThread, so it checks the manager was not destroyed in the meantime.
        if (!manager.isDestroyed()) {
            DialogFragment fragment = new ProgressDialogFragment.ProgressDialogBuilder()
                    .setId(DIALOG_TAG)
                    .setTitle(AppUtils.getString("Locating\u2026"))
                    .setMessage(AppUtils.getString("Please wait while we're finding your location"))
                    .setIndeterminate(true)
                    .build();
            fragment.show(manager, DIALOG_TAG);
            fragment.setCancelable(true);
        }
    }

    /**
     * Non-cancelable, under the shared tag, so OK leaves the card.
     */
    private static void showRestrictedAccessDialog(FragmentManager manager) {
        if (!manager.isDestroyed()) {
            DialogFragment fragment = new AlertDialogFragment.Builder()
                    .setRequestId(DIALOG_TAG)
                    .setTitle(AppUtils.getString("Restricted access"))
                    .setMessage(AppUtils.getString("This course is not available outside the workplace"))
                    .setOkText(AppUtils.getString("OK"))
                    .build();
            fragment.show(manager, DIALOG_TAG);
            fragment.setCancelable(false);
        }
    }

    private static void showLocationNeededDialog(FragmentManager manager) {
        // Also skips showing after state was saved, since commit would fail then.
        if (!manager.isDestroyed() && !manager.isStateSaved()) {
            DialogFragment fragment = new AlertDialogFragment.Builder()
                    .setRequestId(DIALOG_TAG)
                    .setTitle(AppUtils.getString("Restricted access"))
                    .setMessage(AppUtils.getString("Provide access to location to continue"))
                    .setOkText(AppUtils.getString("OK"))
                    .build();
            fragment.show(manager, DIALOG_TAG);
            fragment.setCancelable(false);
        }
    }

    private static void showLocationUnavailableDialog(FragmentManager manager) {
        if (!manager.isDestroyed()) {
            DialogFragment fragment = new AlertDialogFragment.Builder()
                    .setRequestId(DIALOG_TAG)
                    .setTitle(AppUtils.getString("Location not available"))
                    .setMessage(AppUtils.getString("Provide access to location to continue"))
                    .setOkText(AppUtils.getString("OK"))
                    .build();
            fragment.show(manager, DIALOG_TAG);
            fragment.setCancelable(false);
        }
    }

    /**
     * Each state first removes the current dialog under the shared tag; only "allow" clears the
     * pending flag, and an unknown state just removes the dialog.
     */
    private void applyLocationState(String state) {
        dismissMainDialog();
        final FragmentManager manager = getSupportFragmentManager();
        switch (state) {
            case "enable":
                runOnUiThread(() -> showLocationNeededDialog(manager));
                break;
            case "address":
                runOnUiThread(() -> showLocatingDialog(manager));
                break;
            case "deny":
                runOnUiThread(() -> showRestrictedAccessDialog(manager));
                break;
            case "allow":
                accessCheckPending = false;
                break;
            case "services":
                runOnUiThread(() -> showLocationUnavailableDialog(manager));
                break;
        }
    }

    private void dismissMainDialog() {
        // dismissAllowingStateLoss lets this run from onPause and from callbacks after state may
        // have been saved.
        DialogFragment dialog = (AppCompatDialogFragment) getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (dialog != null) dialog.dismissAllowingStateLoss();
    }

    private void dismissLocationDialog() {
        // Location dialogs use the tag "3", matching the location request code.
        DialogFragment dialog = (AppCompatDialogFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(3));
        if (dialog != null) dialog.dismissAllowingStateLoss();
    }

    private void requestCurrentLocation() {
        // Uses the last known location, not a fresh fix; the listener is bound to this activity so
        // it stops when the activity is destroyed.
        LocationServices.getFusedLocationProviderClient(Application_Schoox.getInstance())
                .getLastLocation()
                .addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                    @Override public void onSuccess(Location location) {
                        lastLocation = location;
                        // A location is sent as latitude and longitude strings to the address
                        // check; no location shows the location-needed dialog.
                        if (location != null) {
                            runTask(new AddressAccessCheckTask(activity, course.getParentKey())
                                    .execute(new String[]{Double.toString(location.getLatitude()),
                                            Double.toString(location.getLongitude())}));
                        } else {
                            applyLocationState("enable");
                        }
                    }
                });
    }

    private void downloadPdfCertificate(Certification certificate) {
        // The file name is the certificate name followed directly by its date in yyyy-MM-dd form,
        // saved as pdf.
        AppUtils.downloadFile(this, certificate.getUrl(), certificate.getName() + DateTimeUtils.formatStoredDateWithPattern(certificate.getDate(), "yyyy-MM-dd"), "pdf", true);

        // A confirmation alert tells the user where to find the file.
        String message = AppUtils.getString("Your file is being downloaded. Please check your downloads folder");
        showDialogFragment(new AlertDialogFragment.Builder()
                .setMessage(message)
                .setOkText(AppUtils.getString("OK"))
                .setRequestId("SchooxAlertDialogFragment")
                .build());
    }

    private void downloadLectureFile(ContentItem lecture) {
        AppUtils.showToast(this, AppUtils.getString("Download started\u2026"));
        final String type;
        // The extension is the text after the last dot, e.g. "notes.v2.pdf" gives "pdf"; a name
        // without a dot gives the whole name; a missing name passes a null type.
        if (AppUtils.nullIfEmpty(lecture.getFileName()) != null) {
            String[] extensionArray = lecture.getFileName().split("\\.");
            type = extensionArray[extensionArray.length - 1];
        } else {
            type = "";
        }
        AppUtils.downloadFile(this, lecture.getDownloadUrl(), lecture.getTitle(), AppUtils.nullIfEmpty(type) == null ? null : type, true);
    }

    private void runPendingDownloads() {
        // Certificate first, then lecture; each is cleared after it starts, so a later grant does
        // not repeat it.
        if (pendingCertificate != null) {
            downloadPdfCertificate(pendingCertificate);
            pendingCertificate = null;
        }
        if (pendingDownload != null) {
            downloadLectureFile(pendingDownload);
            pendingDownload = null;
        }
    }

    private void connectLocationClient() {
        // Location flow continues once the client connects; suspension and failure are only
        // logged.
        locationClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnectionSuspended(int i) {
                        AppUtils.logDebug("connection suspended");
                    }

                    @Override
                    public void onConnected(Bundle bundle) {
                        AppUtils.logDebug("on connected");

                        // From Android M runtime permission is checked first; older versions read
                        // the location directly.
                        if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.M) {
                            ensureLocationPermission();
                        } else {
                            requestCurrentLocation();
                        }

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        AppUtils.logDebug("connection failed");
                    }
                })
                .build();

        locationClient.connect();
    }

    private void setEnrollButtonStyle(boolean pending) {
        if (pending) {
            enrollButton.setBackgroundResource(R.drawable.oval_loading_button);
        } else {
            enrollButton.setBackgroundResource(R.drawable.oval_filled_button_orange);
        }
    }

    private void loadCourseCard(int courseId, long academyId) {
        // Full load uses version 2 and get_course_card; the URL uses the course's parent key,
        // while the courseId argument only reaches the task.
        String[] url = {AppUtils.baseUrl + "mobile/course_card.php?version=2&action=get_course_card&courseId=" + course.getParentKey() + "&acadId=" + academyId};
        // A non-empty coupon is appended so the server prices the card with it.
        if (!TextUtils.isEmpty(couponCode))
            url[0] = url[0] + "&couponCode=" + couponCode;

        // false marks a full load; refreshCourseCard passes true.
        runTask(new CourseLoadTask(courseId, activity, false).execute(url));
    }

    /**
     * Wraps a ready-made Dialog so it can be shown and managed by the fragment manager.
     */
    public static class CourseInfoDialog extends DialogFragment {
        private Dialog dialog = null;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return dialog;
        }

        public void setDialog(Dialog dialog) {
            this.dialog = dialog;
        }
    }

    private void ensureLocationPermission() {
        // A true result reads the location now; otherwise locationPermissionLauncher continues the
        // flow on grant.
        if (PermissionHelper.requestPermission(this, locationPermissionLauncher, 3)) {
            requestCurrentLocation();
        }
    }

    private void refreshCourseCard(int courseId, long academyId) {
        // Refresh action with the same course, academy and coupon parameters as the full load.
        String[] url = {AppUtils.baseUrl + "mobile/course_card.php?action=refresh_course_card&courseId=" + course.getParentKey() + "&acadId=" + academyId};
        if (!TextUtils.isEmpty(couponCode)) url[0] += "&couponCode=" + couponCode;
        runTask(new CourseLoadTask(courseId, activity, true).execute(url));
    }

    // Unlocks the steps whose id and type are listed by the server as next steps
    private void unlockNextSteps(Course course, List nextSteps) {
        // Keys join id and type, e.g. id 7 and type "quiz" give "7_quiz"; steps with the same key
        // collapse to the later one in the map, so only that one is unlocked.
        List<String> nextKeys = new ArrayList<>();
        for (IdTitle next : (List<IdTitle>) nextSteps) {
            nextKeys.add(next.getId() + "_" + next.getType());
        }
        Map<String, ListItem> stepsByKey = new HashMap<>();
        for (ListItem step : course.getSteps()) {
            stepsByKey.put(step.getId() + "_" + step.getType(), step);
        }
        for (String key : stepsByKey.keySet()) {
            if (nextKeys.contains(key)) {
                stepsByKey.get(key).setPinned(false);
                stepsByKey.get(key).setLabel("");
            }
        }
    }

    private void updateEventRegistration(int eventId, boolean registered) {
        // Only the first event step with the id is changed; the full step list is then pushed
        // again.
        for (ListItem step : course.getSteps()) {
            if (step instanceof OptionItem && step.getId() == eventId) {
                ((OptionItem) step).setRegistered(registered);
                break;
            }
        }
        stepsFragment.setSteps(course.getSteps(), lectureProgressMap, mode, course.isManaged(), courseId, course.hasPrerequisites(),
                course.arePrerequisitesCompleted(), course.isEnrolled(), course.isSequential(), course.isCompleted(),
                course.isOnDemand(), course.isMandatory(), course.getCertificateCount() > 0,
                course.isArchived() || course.isRetired(), course.isExternal());
    }

    private void openOfflineScormLecture(ContentItem item){
        long id = item.getLectureId();
        // Looks up the downloaded lecture by lecture id; this is reached only after
        // openScormLecture found completed offline content.
        LectureItem lectureItem = (LectureItem) lectureProgressMap.get(id);

        Intent intent = new Intent(this, Player_ScormOffline.class);
        Bundle bundle = new Bundle();
        bundle.putLong("courseId", course.getParentKey());
        bundle.putLong("lectureId", lectureItem.getCourseId());
        bundle.putString("registrationId", lectureItem.getLaunchUrl());
        bundle.putString("nolecture", String.format(AppUtils.getString("Lecture %d"), item.getIndex()));
        // The unpacked folder is the zip's name without ".zip" under the app's private
        // offline-content directory, e.g. ".../abc.zip" gives ".../offline-content/abc".
        String fileName = new File(lectureItem.getOfflineContent().getFilePath()).getName().replace(".zip", "");
        bundle.putString("fileUrl", Application_Schoox.getInstance().getDir("offline-content", Context.MODE_PRIVATE).getAbsolutePath() + "/" + fileName);
        bundle.putBoolean("openFromDownloads", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openVignette(VignetteFactory object) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, Activity_Vignette.class);
        // The vignette screen receives a single state object with academy, user id and the step.
        intent.putExtra("state", new Activity_Vignette.VignetteState(Application_Schoox.getInstance().getAccount().getAcademyId(),
                AppUtils.getUserId(), object));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openSyraLorStep(ResourceItem training) {
        // Trainees open their own training card; others open the members list with title, id and
        // evaluation permission.
        if(training.isTrainee()) {
            Intent intent = new Intent(this, Activity_SyraLor.class);
            Bundle bundle = new Bundle();
            bundle.putLong("id", training.getId());
            bundle.putLong("trainee_id", app.getUserId());
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("actionBarTitle", String.format(AppUtils.getString("On-the-Job Training %d"), training.getIndex()));
            bundle.putString("jtTitle", training.getTitle());
            bundle.putInt("jtId", training.getId());
            bundle.putBoolean("canSeeEvaluation", training.canSeeEvaluation());

            Intent intent = new Intent(this, Activity_SyraLorMembers.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void openAudioLecture(ContentItem asset) {
        Bundle bundle = new Bundle();
        bundle.putInt("lecture_id", asset.getId());
        bundle.putInt("lecture_index", asset.getIndex());
        bundle.putFloat("lecture_time", (float) asset.getTime());
        bundle.putString("lecture_url", asset.getUrl());
        bundle.putString("lecture_title", asset.getTitle());

        LectureItem lectureItem = (LectureItem) lectureProgressMap.get((long) asset.getId());

        // Completed offline content plays from the local file, with length from the cached item
        // and, when sync data exists, progress from its revision; otherwise an online connection
        // is required.
        if (lectureItem != null && lectureItem.getOfflineContent() != null && lectureItem.getOfflineContent().isCompleted()) {

            bundle.putString("path", lectureItem.getOfflineContent().getFilePath());

            if (lectureItem.getLectureSync() != null) asset.setProgress(lectureItem.getRevision());
            bundle.putBoolean("isOffline", true);
            bundle.putFloat("lecture_time", (float) lectureItem.getWeight());
        } else {
            if (!AppUtils.isOnline()) {
                showGoOnlineDialog();
                return;
            }

            bundle.putString("path", asset.getPath());
        }

        bundle.putBoolean("isAudio", true);
        bundle.putInt("courseid", course.getParentKey());
        // Seeking ahead is allowed unless the lecture is locked.
        bundle.putBoolean("fast_forward", !isLectureLocked(asset));
        bundle.putLong("userId", AppUtils.getUserId());
        bundle.putBoolean("isAudio", false);

        Intent intent = new Intent(this, Player_Audio.class);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    private void openImageLecture(ContentItem asset) {
        long id = asset.getLectureId();
        LectureItem lectureItem = (LectureItem) lectureProgressMap.get(id);
        // Completed offline content opens in the offline image viewer; otherwise an online web
        // view is used and offline shows the go-online dialog.
        if (lectureItem != null && lectureItem.getOfflineContent() != null && lectureItem.getOfflineContent().isCompleted()) {
            Bundle bundle = new Bundle();

            bundle.putSerializable("state", new Activity_OfflineImageViewer.LectureState(lectureItem));
            Intent intent = new Intent(this, Activity_OfflineImageViewer.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            if (!AppUtils.isOnline()) {
                showGoOnlineDialog();
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("course_id", course.getParentKey());
            bundle.putInt("lecture_id", asset.getId());
            bundle.putString("lecture_type", "image");
            bundle.putString("url", asset.getUrl());
            bundle.putString("path", asset.getPath());
            bundle.putString("nolecture", String.format(AppUtils.getString("Lecture %d"), asset.getIndex()));

            Intent intent = new Intent(this, WebsiteViewLollipop.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void openDocumentLecture(ContentItem asset) {
        // Every document-like category uses the "document" type.
        openDocumentByType(asset, "document");
    }

    private void openDocumentByType(ContentItem asset, String type) {
        long id = asset.getLectureId();
        LectureItem lectureItem = (LectureItem) lectureProgressMap.get(id);
        // Completed offline content opens in the PDF player with a state object; otherwise the web
        // view loads the URL, and offline shows the go-online dialog.
        if (lectureItem != null && lectureItem.getOfflineContent() != null && lectureItem.getOfflineContent().isCompleted()) {
            Bundle bundle = new Bundle();

            bundle.putSerializable("state", new Activity_PdfPlayer.PlayerState(lectureItem, AppUtils.getUserId()));
            Intent intent = new Intent(this, Activity_PdfPlayer.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            if (!AppUtils.isOnline()) {
                showGoOnlineDialog();
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("course_id", course.getParentKey());
            bundle.putInt("lecture_id", asset.getId());
            bundle.putString("lecture_type", type);
            bundle.putString("url", asset.getUrl());
            bundle.putString("path", asset.getPath());
            bundle.putString("nolecture", String.format(AppUtils.getString("Lecture %d"), asset.getIndex()));

            Intent intent = new Intent(this, WebsiteViewLollipop.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void openScormLecture(ContentItem asset) {
        long id = asset.getLectureId();
        LectureItem lectureItem = (LectureItem) lectureProgressMap.get(id);
        if (lectureItem != null && lectureItem.getOfflineContent() != null && lectureItem.getOfflineContent().isCompleted()) {
            // Sync state 0 on the cached item means unsubmitted progress, so the user must confirm
            // before the offline player opens and that progress is lost.
            if (lectureItem.getLectureSync() != null && lectureItem.getLectureSync().getSyncState() == 0) {
                showDialogFragment(new AlertDialogFragment.Builder()
                        .setRequestId(OPEN_SCORM_OFFLINE_TAG)
                        .setMessage(AppUtils.getString("Go online to sync the unsubmitted progress for this lecture. If you continue the previous progress will be lost. Continue?"))
                        .setOkText(AppUtils.getString("OK"))
                        .setCancelText(AppUtils.getString("Cancel"))
                        .setData(asset)
                        .build());
            } else {
                openOfflineScormLecture(asset);
            }
        } else {
            // Without offline content, the notice dialog is shown until the preference turns it
            // off, then the engine player opens online.
            if (AppUtils.getPrefs(activity).getBoolean("showScormNotice", true)) {
                showDialogFragment(ScormNoticeDialog.newInstance(activity, asset));
                return;
            }
            openScormEngineLecture(asset);
        }
    }

    private void openScormOrBrightcove(ContentItem asset) {
        String type = "brightcove";
        // Category "scorm" in any case selects the scorm type, anything else brightcove;
        // "&keepTime=true" is appended to the URL as a further query parameter.
        if (asset.getCategory().equalsIgnoreCase("scorm")) {
            type = "scorm";
        }
        Bundle bundle = new Bundle();
        bundle.putInt("course_id", course.getParentKey());
        bundle.putInt("lecture_id", asset.getId());
        bundle.putString("lecture_type", type);
        bundle.putString("url", asset.getUrl() + "&keepTime=true");
        bundle.putString("path", asset.getPath());
        bundle.putString("nolecture", String.format(AppUtils.getString("Lecture %d"), asset.getIndex()));

        Intent intent = new Intent(this, WebsiteViewLollipop.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openScormEngineLecture(ContentItem asset) {
        // Engine lectures need a connection; offline shows an alert instead of opening.
        if (!AppUtils.isOnline()) {
            showDialogFragment(new AlertDialogFragment.Builder()
                    .setRequestId(NO_NET_DIALOG_TAG)
                    .setMessage(AppUtils.getString("Go online to access your training"))
                    .setOkText(AppUtils.getString("OK"))
                    .build());
            return;
        }

        String url = asset.getUrl();

        Bundle bundle = new Bundle();
        bundle.putInt("course_id", course.getParentKey());
        bundle.putInt("lecture_id", asset.getId());
        bundle.putString("lecture_type", "scorm-engine");
        bundle.putString("nolecture", String.format(AppUtils.getString("Lecture %d"), asset.getIndex()));
        bundle.putString("url", url);

        Intent intent = new Intent(this, WebsiteViewLollipop.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openLimelightLecture(ContentItem asset) {
        // Unlocked lectures open in the normal web view; locked ones open in the view that
        // prevents seeking, with progress as time in milliseconds.
        if (!isLectureLocked(asset)) {
            Bundle bundle = new Bundle();
            bundle.putInt("course_id", course.getParentKey());
            bundle.putInt("lecture_id", asset.getId());
            bundle.putString("lecture_type", "limelight");
            bundle.putString("url", asset.getUrl());
            bundle.putString("path", asset.getPath());
            bundle.putString("nolecture", String.format(AppUtils.getString("Lecture %d"), asset.getIndex()));

            Intent intent = new Intent(this, WebsiteViewLollipop.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("url", asset.getUrl());
            bundle.putInt("course_id", course.getParentKey());
            bundle.putInt("lecture_id", asset.getId());
            bundle.putString("nolecture", Integer.toString(asset.getIndex()));
            // The cast applies before the multiplication, e.g. 12.8 becomes 12 and then 12000.
            bundle.putInt("progress", (int) asset.getTime() * 1000);
            bundle.putString("lecture_type", "limelight");

            Intent intent = new Intent(this, WebsiteViewLollipopPreventFF.class);
            intent.putExtras(bundle);
            startActivity(intent);

        }
    }

    private void openYoutubeLecture(ContentItem asset) {
        // Opens the YouTube lecture in the shared web view with its URL and path.
        Bundle bundle = new Bundle();
        bundle.putInt("course_id", course.getParentKey());
        bundle.putInt("lecture_id", asset.getId());
        bundle.putString("lecture_type", "youtube");

        String url = asset.getUrl();
        AppUtils.logDebug("youtube:" + url);

        bundle.putString("url", url);
        bundle.putString("path", asset.getPath());
        bundle.putString("nolecture", String.format(AppUtils.getString("Lecture %d"), asset.getIndex()));

        Intent intent = new Intent(this, WebsiteViewLollipop.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openWebsiteLecture(ContentItem asset) {
        // Opens the website lecture in the shared web view with its URL and path.
        Bundle bundle = new Bundle();
        bundle.putInt("course_id", course.getParentKey());
        bundle.putInt("lecture_id", asset.getId());
        bundle.putString("lecture_type", "website");
        bundle.putString("url", asset.getUrl());
        bundle.putString("path", asset.getPath());
        bundle.putString("nolecture", String.format(AppUtils.getString("Lecture %d"), asset.getIndex()));

        Intent intent = new Intent(this, WebsiteViewLollipop.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openVideoLecture(ContentItem asset) {
        Bundle bundle = new Bundle();
        bundle.putInt("lecture_id", asset.getId());
        bundle.putInt("lecture_index", asset.getIndex());
        bundle.putFloat("lecture_time", (float) asset.getTime());
        bundle.putString("lecture_url", asset.getUrl());
        bundle.putString("lecture_title", asset.getTitle());

        LectureItem lectureItem = (LectureItem) lectureProgressMap.get((long) asset.getId());

        // Completed offline content plays locally like audio, and cached attachments become the
        // lecture's subtitles when the item reports pages and has attachments.
        if (lectureItem != null && lectureItem.getOfflineContent() != null && lectureItem.getOfflineContent().isCompleted()) {

            bundle.putString("path", lectureItem.getOfflineContent().getFilePath());

            if (lectureItem.getLectureSync() != null) asset.setProgress(lectureItem.getRevision());
            bundle.putBoolean("isOffline", true);
            bundle.putFloat("lecture_time", (float) lectureItem.getWeight());

            if (lectureItem.getPageCount() > 0 && lectureItem.getAttachments() != null && !lectureItem.getAttachments().isEmpty()) {
                ArrayList<CourseInfo2> infoList = new ArrayList<>();
                for (LectureAttachment attachment : (ArrayList<LectureAttachment>) lectureItem.getAttachments()) {
                    CourseInfo2 info = new CourseInfo2();
                    info.setType(attachment.getFileName());
                    info.setUrl(attachment.getUrl());
                    info.setName(attachment.getMimeType());
                    info.setStatus(attachment.getName());
                    infoList.add(info);
                }
                asset.setSubtitles(infoList);
            }

        } else {
            if (!AppUtils.isOnline()) {
                showGoOnlineDialog();
                return;
            }

            bundle.putString("path", asset.getPath());
        }

        // Subtitles from the step, possibly replaced above, are passed to the player.
        bundle.putInt("courseid", course.getParentKey());
        bundle.putBoolean("fast_forward", !isLectureLocked(asset));
        bundle.putLong("userId", AppUtils.getUserId());
        bundle.putBoolean("isAudio", false);
        bundle.putSerializable("subtitles", asset.getSubtitles());
        Intent intent = new Intent(this, Player.class);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    private void openVimeoLecture(ContentItem asset) {
        // Also used for brightcove video; only the lecture type "vimeo" is sent.
        Bundle bundle = new Bundle();
        bundle.putInt("course_id", course.getParentKey());
        bundle.putInt("lecture_id", asset.getId());
        bundle.putString("lecture_type", "vimeo");
        bundle.putString("url", asset.getUrl());
        bundle.putString("path", asset.getPath());
        bundle.putString("nolecture", String.format(AppUtils.getString("Lecture %d"), asset.getIndex()));

        Intent intent = new Intent(this, WebsiteViewLollipop.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openExamStep(QuizAttempt exam) {
        Bundle bundle = new Bundle();
        // The exam screen gets the whole course as a serializable plus the exam id and its "Exam
        // %d" label.
        bundle.putBoolean("is_video_exam", exam.isVideoExam());
        bundle.putString("courseid", Integer.toString(course.getParentKey()));
        bundle.putSerializable("course", course);
        bundle.putInt("examid", exam.getId());
        bundle.putString("academy", String.format(AppUtils.getString("Exam %d"), exam.getIndex()));
        Intent intent = new Intent(this, Activity_ExamInfoView2.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openPollStep(Assessment assessment) {
        // The poll opens when the user can take it or view stats; otherwise a toast says it is
        // already completed.
        if (assessment.canTakePoll() || assessment.canViewStats()) {
            PollSummary poll = new PollSummary();
            poll.setTitle(assessment.getTitle());
            poll.setId(assessment.getId());
            poll.setDescription(assessment.getDescription());
            poll.setNumOfQuestions(assessment.getQuestionCount());
            poll.setCompleted(assessment.isCompleted());
            poll.setCanViewStats(assessment.canViewStats());
            poll.setOpenEnded(assessment.isOpenEnded());
            poll.setCanTakePoll(assessment.canTakePoll());
            poll.setParticipantCount(assessment.getIndex());

            Intent intent = new Intent(this, Activity_Poll.class);
            intent.putExtra("poll", poll);

            startActivity(intent);
        } else {
            AppUtils.showToast(this, AppUtils.getString("You have already completed this poll"));
        }
    }

    private void openEventStep(OptionItem event) {
        Bundle bundle = new Bundle();
        Intent intent;
        // Bundled events open the bundle screen with master id, sequence index and type; single
        // events open the event card.
        if (event.isBundle()) {
            bundle.putLong("master_id", event.getId());
            bundle.putInt("sequential_index", event.getIndex());
            bundle.putInt("type", event.getEventType());
            intent = new Intent(this, Activity_EventBundle.class);
        } else {
            bundle = new Bundle();
            bundle.putLong("eventId", event.getId());
            bundle.putInt("eventType", event.getEventType());
            intent = new Intent(this, Activity_EventCard.class);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openSupplementalMaterials(ContentItem item) {
        // The supplemental screen receives the course id and the lecture item.
        Intent intent = new Intent(this, Activity_Supplemental.class);
        intent.putExtra(Activity_Supplemental.EXTRA_COURSE_ID, courseId);
        intent.putExtra(Activity_Supplemental.EXTRA_LECTURE, item);
        startActivity(intent);
    }

    private boolean isLectureLocked(ContentItem item) {
        // A lecture counts as locked while the course is not loaded and its progress is not 100,
        // e.g. a finished lecture is never locked.
        return !course.isLoaded() && item.getProgress() != 100;
    }

    private void showGoOnlineDialog() {
        // Alert under the no-net tag, which onDialogClick ignores, so OK only closes it.
        showDialogFragment(new AlertDialogFragment.Builder()
                .setRequestId(NO_NET_DIALOG_TAG)
                .setMessage(AppUtils.getString("Go online to continue"))
                .setOkText(AppUtils.getString("OK"))
                .build());
    }
}

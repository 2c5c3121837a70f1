/*
 * Stores offline learner activity in a local database and uploads it to the server through a fixed
 * chain of background stages once the device is online. startSync decides whether a run may start
 * and launches the first stage. Each stage sends one page of its queue. It then runs itself again
 * when the page was full, hands off to the next stage when the page came back short, or stops the
 * chain through onSyncFinished on any failure. The last stage, LectureBatchUploadTask, uploads
 * lecture records in chunks, applies the returned progress to local lecture rows, and notifies the
 * registered callback and listeners. If items still remain it starts another forced run. All tasks
 * share the singleton's flags, retry counter, pending count and listener list, and
 * PendingCountTask refreshes pendingCount, which startSync relies on to tell whether there is
 * work.
 */
package app.data.local;

import android.content.Intent;
import android.os.AsyncTask;

import app.course.progress2.ExamProgress;
import app.discussion2.LectureProgress;
import core.schoox.db.offline.Database_Offline;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.OfflineRequestQueue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineSyncManager {

    /**
     * Only ever called with false in this class, once per listener after a final upload that
     * succeeds and was given the listener list.
     */
    public interface ItemCallback {
        void onItemChanged(boolean removed);
    }

    /**
     * Called from the final upload's background thread once for each lecture chunk whose response
     * parsed; chunks that fail produce no call.
     */
    public interface SyncCallback {
        void onResult(CourseReport report);
    }

    /**
     * Created lazily by getInstance. The static inner tasks reach the shared state only through
     * this field, so they rely on the manager having been created before they run.
     */
    private static OfflineSyncManager instance;

    /**
     * Offline DAO taken once from the application's offline database; read by PendingCountTask and
     * passed to every stage of the chain.
     */
    private final ExamDataSource database;
    /**
     * Map handed by reference to each LectureBatchUploadTask that the coaching stage builds.
     */
    private Map<String, LectureSync> pendingByKey = new HashMap<>();

    /**
     * Set when startSync launches a chain and cleared by onSyncFinished or a successful final
     * upload. While it is set, further startSync calls only update the status and return without
     * launching a second chain.
     */
    private boolean syncing = false;
    /**
     * forceSync and refreshing are overwritten on every startSync call, even calls that return
     * early, and the final upload reads them again when it decides whether to set status 3.
     */
    private boolean forceSync = false;
    private boolean refreshing = false;
    /**
     * Volatile because PendingCountTask writes it from a background thread while other threads
     * read it through getPendingCount, hasPendingItems and startSync.
     */
    private volatile int pendingCount;
    /**
     * Passed to the final upload as its course id, so the last lecture chunk is posted with this
     * value in the courseId query parameter.
     */
    private long callbackTime;
    private SyncCallback callback;
    /**
     * Shared by reference with the final upload task, which notifies every entry; startSync clears
     * it when the device is offline.
     */
    private List<ItemCallback> pendingItems = new ArrayList<>();
    /**
     * Counts launched chains, not stages. It returns to 0 when startSync finds nothing pending or
     * a final upload succeeds, so repeated failures accumulate toward the cap of 10 for non-manual
     * runs.
     */
    private int retryCount = 0;
    /**
     * When true, the final upload is built without a callback or listeners, so that upload reports
     * to nobody.
     */
    private boolean fetchInProgress = false;

    private OfflineSyncManager() {
        database = Database_Offline.getInstance(Application_Schoox.getInstance()).getOfflineDao();
    }

    /**
     * Double-checked locking: only a caller that still sees null inside the class lock creates the
     * manager.
     */
    public static OfflineSyncManager getInstance() {
        if (instance == null) {
            synchronized (OfflineSyncManager.class) {
                if (instance == null) {
                    instance = new OfflineSyncManager();
                }
            }
        }
        return instance;
    }

    // Keeps the expiration marker while the server call fails and removes it once a response arrives
    private static void touchExpirationFile(LectureProgress progress, String baseDir) {
        // baseDir is concatenated directly with the file name, so it must end with a separator;
        // ScormProgressTask passes a path ending in "/course/".
        File file = new File(baseDir + "schooxExpiration.txt");
        new DownloadScormConfigTask(new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A null response leaves the marker as it is, neither deleted nor created.
                    if (response != null && file.exists()) {
                        file.delete();
                    }
                } catch (Exception ex) {
                    AppUtils.logException(ex);
                }
            }

            @Override
            public void onError(String error) {
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException ex) {
                        AppUtils.logException(ex);
                    }
                }
            }
        }, baseDir, progress).execute();
    }

    /**
     * Overrides the computed count until the next PendingCountTask finishes and writes its own
     * total.
     */
    public void setPendingCount(int value) {
        pendingCount = value;
    }

    /**
     * Ordinary automatic run: not forced, not manual and not refreshing queued requests.
     */
    public void sync() {
        startSync(false, false, false);
    }

    /**
     * Checks run in a fixed order: sync permission, then connectivity, then pendingCount. The two
     * flags are stored first, so the final upload sees this call's values even when the call does
     * nothing else.
     */
    public void startSync(boolean force, boolean manual, boolean hasPendingRequests) {
        forceSync = force;
        this.refreshing = hasPendingRequests;
        if (!AppUtils.canSync(Application_Schoox.getInstance())) {
            return;
        }

        // While offline, LectureQueueTask still moves saved lecture records to sync state 1
        // locally. The listeners are then dropped and status 4 is set without any upload.
        if (!AppUtils.isOnline()) {
            long userId = Application_Schoox.getInstance().getUserId();
            new LectureQueueTask(userId, database).execute();
            countPendingItems();
            if (pendingItems != null && !pendingItems.isEmpty()) {
                pendingItems.clear();
            }
            Application_Schoox.getInstance().setSyncStatus(4);
            return;
        }

        // pendingCount is the total from the last finished PendingCountTask, so a call made right
        // after new data is saved can still see 0 until a recount completes.
        if (pendingCount > 0) {
            // Example: ten automatic runs that each failed leave retryCount at 10, so the next
            // automatic call sets status 6 and stops. A manual call still runs an eleventh chain.
            if (retryCount >= 10 && !manual) {
                Application_Schoox.getInstance().setSyncStatus(6);
                countPendingItems();
                return;
            }

            // && binds tighter than ||, so this reads !force || (hasPendingRequests &&
            // pendingCount > 1). An unforced call always sets status 2. A forced call with
            // hasPendingRequests false, such as the follow-up from the final upload, leaves the
            // status unchanged.
            if (!force || hasPendingRequests && pendingCount > 1) {
                Application_Schoox.getInstance().setSyncStatus(2);
            }

            if (!syncing) {
                long userId = Application_Schoox.getInstance().getUserId();
                syncing = true;
                // Incremented once per launched chain, before the first stage runs, so a chain
                // that later fails still counts toward the cap.
                retryCount++;
                // Upload chain: answers, session windows, exam attempts, form outcomes, then lecture progress
                new LectureFetchTask(userId, database).execute();
            }
            return;
        }

        // Nothing is pending, so the retry counter starts over; only a manual request reports
        // status 3 here.
        retryCount = 0;
        if (manual) {
            Application_Schoox.getInstance().setSyncStatus(3);
        }
    }

    public void syncWithPrompt(boolean manual) {
        // Same as sync, except that a manual call bypasses the retry cap and can report status 3
        // when nothing is pending.
        startSync(false, manual, false);
    }

    public void countPendingItems() {
        // Starts a background recount and returns at once; pendingCount changes only when that
        // task finishes.
        new PendingCountTask().execute();
    }

    public void addItemListener(ItemCallback callback) {
        // Listeners stay registered until removed or until an offline startSync clears the list;
        // the final upload notifies them after it succeeds.
        pendingItems.add(callback);
    }

    public void saveLecture(LectureSync lecture) {
        // State 0 marks a record saved but not yet queued. LectureQueueTask or the final upload's
        // syncLocalLectures later moves it to state 1 for upload.
        lecture.setSyncState(0);
        new LectureSaveTask(database, lecture).execute();
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public boolean hasPendingWork() {
        // True while a chain is running even if the count has dropped to 0, unlike
        // hasPendingItems.
        return syncing || pendingCount > 0;
    }

    public boolean hasPendingItems() {
        return pendingCount > 0;
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void reset() {
        // After this, later final uploads post with course id 0 and report no chunk results.
        callbackTime = 0;
        callback = null;
    }

    public void removeItemListener(ItemCallback callback) {
        pendingItems.remove(callback);
    }

    public void setCallback(long callbackTime, SyncCallback callback) {
        // The callback stays in effect for every later final upload until reset or replaced.
        this.callbackTime = callbackTime;
        this.callback = callback;
    }

    /**
     * Ends a chain that stopped early, and also runs when the final upload fails. retryCount is
     * not reset, so status 5 is set while it is at most 10 and status 6 once a manual run has
     * pushed it to 11.
     */
    private void onSyncFinished() {
        syncing = false;
        if (retryCount <= 10) {
            Application_Schoox.getInstance().setSyncStatus(5);
        } else {
            Application_Schoox.getInstance().setSyncStatus(6);
        }
        countPendingItems();
    }

    // ─── Inner Tasks ─────────────────────────────────

    private class LectureQueueTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Runs only from the offline branch of startSync, doing on its own the same state-0 to
         * state-1 step that the final upload repeats inline.
         */
        private long userId;
        private ExamDataSource dao;

        LectureQueueTask(long userId, ExamDataSource dao) {
            this.userId = userId;
            this.dao = dao;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Reads state-0 lecture records for the user; a null or empty result ends the task
            // with nothing changed.
            List<LectureSync> pending = dao.getAnswersByAttempt(userId, 0);
            if (pending == null || pending.isEmpty()) {
                return false;
            }

            List<Long> deletedIds = new ArrayList<>();
            for (LectureSync item : pending) {
                // Each record is switched to state 1. Any state-1 record already stored for the
                // same lecture, course and user is folded into it via appendData.
                item.setSyncState(1);
                deletedIds.add(item.getLectureId());

                LectureSync existing = dao.getExamResult(
                        item.getLectureId(),
                        item.getCourseId(),
                        item.getUserId(),
                        1
                );
                if (existing != null) {
                    item.appendData(existing);
                }
            }

            // The merged records are passed to deleteAnswers, then deleteByIds is called for their
            // lecture ids with state 0.
            dao.deleteAnswers(new ArrayList<>(pending));
            dao.deleteByIds(deletedIds, userId, 0);
            return true;
        }
    }

    /**
     * First stage of the chain. It sends stored exam answers in pages of 50 and hands off to
     * AssessmentFetchTask.
     */
    private class LectureFetchTask extends AsyncTask<Void, Void, Boolean> {
        private long userId;
        private ExamDataSource dao;

        LectureFetchTask(long userId, ExamDataSource dao) {
            this.userId = userId;
            this.dao = dao;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A null or empty page goes straight to AssessmentFetchTask, so a run without stored
            // answers still reaches the later stages.
            List<ExamAnswer> pending = dao.getPagedAnswers(userId, 0, 50);
            if (pending == null || pending.size() == 0) {
                new AssessmentFetchTask(userId, dao).execute();
                return null;
            }

            for (ExamAnswer item : pending) {
                // Each answer is marked through RetryRangeTask with flag 1 before the request.
                // Every failure path below resets the affected answers with sequence 0 through
                // UpdateEntryTask and SyncRangeTask.
                new OfflineContentManager.RetryRangeTask(dao, item.getAttemptId(), item.getAnswerId(), item.getQuestionId(), 1).execute();
            }

            processLectureResponse(userId, dao, pending);
            return null;
        }

        /**
         * Sends the page and decides from the parsed response whether to reset answers and stop,
         * run this stage again, or move on.
         */
        private void processLectureResponse(long userId, ExamDataSource dao, List<ExamAnswer> lectures) {
            if (lectures.isEmpty()) {
                return;
            }

            // The copy keeps the size of the page as sent, which later decides whether this stage
            // runs again.
            final ArrayList<ExamAnswer> batch = new ArrayList<>(lectures);
            new SendAttemptBatchTask(new ApiService.ApiTaskListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(JSONObject response) {
                    // A response that does not parse is treated like a transport error, so every
                    // sent answer is reset.
                    QuestionResponse result = QuestionResponse.fromJson(response);
                    if (result != null) {
                        // A server-level error message resets the whole page and ends the chain,
                        // whatever the response lists per question.
                        if (result.getErrorMessage() != null) {
                            for (ExamAnswer item : lectures) {
                                item.setSequence(0);
                                new OfflineContentManager.UpdateEntryTask(dao, item).execute();
                                new OfflineContentManager.SyncRangeTask(dao, item.getAttemptId(), item.getAnswerId(), item.getQuestionId()).execute();
                            }
                            onSyncFinished();
                            return;
                        }

                        // Submitted and deleted questions are handled the same way: each returned
                        // question id gets SyncRangeTask with its attempt id and the user id.
                        if (result.getSubmittedQuestions() != null && !result.getSubmittedQuestions().isEmpty()) {
                            for (QuestionAttempt question : result.getSubmittedQuestions()) {
                                if (question.getQuestionIds() != null && !question.getQuestionIds().isEmpty()) {
                                    for (Long questionId : question.getQuestionIds()) {
                                        new OfflineContentManager.SyncRangeTask(dao, question.getAttemptId(), questionId, userId).execute();
                                    }
                                }
                            }
                        }

                        if (result.getDeletedQuestions() != null && !result.getDeletedQuestions().isEmpty()) {
                            for (QuestionAttempt question : result.getDeletedQuestions()) {
                                if (question.getQuestionIds() != null && !question.getQuestionIds().isEmpty()) {
                                    for (Long questionId : question.getQuestionIds()) {
                                        new OfflineContentManager.SyncRangeTask(dao, question.getAttemptId(), questionId, userId).execute();
                                    }
                                }
                            }
                        }

                        // With no failures, a short page moves the chain on and a full page runs
                        // this stage again. Example: a page of 37 answers starts
                        // AssessmentFetchTask, while a page of 50 starts another LectureFetchTask.
                        if (result.getFailedQuestions() == null || result.getFailedQuestions().isEmpty()) {
                            if (batch.size() < 50) {
                                new AssessmentFetchTask(userId, dao).execute();
                            } else {
                                new LectureFetchTask(userId, dao).execute();
                            }
                        } else {
                            // Only answers whose answer id and attempt id match a reported failure
                            // are reset, first match only. The chain then ends even though the
                            // other answers in the page went through.
                            for (QuestionAttempt question : result.getFailedQuestions()) {
                                if (question.getQuestionIds() != null && !question.getQuestionIds().isEmpty()) {
                                    for (Long questionId : question.getQuestionIds()) {
                                        for (ExamAnswer item : lectures) {
                                            if (item.getAnswerId() == questionId && item.getAttemptId() == question.getAttemptId()) {
                                                item.setSequence(0);
                                                new OfflineContentManager.UpdateEntryTask(dao, item).execute();
                                                new OfflineContentManager.SyncRangeTask(dao, item.getAttemptId(), item.getAnswerId(), item.getQuestionId()).execute();
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            onSyncFinished();
                        }
                    } else {
                        onError("");
                    }
                }

                @Override
                public void onError(String error) {
                    // Transport failure: every answer in the page is reset and the chain ends.
                    for (ExamAnswer item : lectures) {
                        item.setSequence(0);
                        new OfflineContentManager.UpdateEntryTask(dao, item).execute();
                        new OfflineContentManager.SyncRangeTask(dao, item.getAttemptId(), item.getAnswerId(), item.getQuestionId()).execute();
                    }
                    onSyncFinished();
                }
            }, batch).execute();
        }
    }

    /**
     * Second stage: it sends stored session windows in pages of 20 and hands off to
     * ActivityFetchTask.
     */
    private class AssessmentFetchTask extends AsyncTask<Void, Void, Boolean> {
        private long userId;
        private ExamDataSource dao;

        AssessmentFetchTask(long userId, ExamDataSource dao) {
            this.userId = userId;
            this.dao = dao;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            List<SessionWindow> pending = dao.getPagedAttempts(userId, 0, 20);
            // An empty page moves straight on to ActivityFetchTask without a request.
            if (pending != null && pending.size() == 0) {
                new ActivityFetchTask(userId, dao).execute();
                return null;
            }

            for (SessionWindow item : pending) {
                // Each window's range from start time to last seen is marked through
                // DeleteRangeTask with flag 1 before sending; failures reset it through
                // UpdateRangeTask with the same bounds.
                new OfflineContentManager.DeleteRangeTask(dao, item.getStartTime(), item.getLastSeen(), 1).execute();
            }

            processAssessmentResponse(userId, dao, pending);
            return null;
        }

        /**
         * Sends the window page and applies the same reset, rerun or move-on rules as the answer
         * stage, with 20 as the page size.
         */
        private void processAssessmentResponse(long userId, ExamDataSource dao, List<SessionWindow> windows) {
            if (windows.isEmpty()) {
                return;
            }

            final ArrayList<SessionWindow> batch = new ArrayList<>(windows);
            new AddTimeBatchTask(new ApiService.ApiTaskListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(JSONObject response) {
                    ExamTimeSyncResponse result = ExamTimeSyncResponse.parse(response);
                    if (result != null) {
                        // A server-level error resets every window's count to 0, restores its
                        // range and ends the chain.
                        if (result.getError() != null) {
                            for (SessionWindow item : windows) {
                                item.setCount(0);
                                new OfflineContentManager.UpdateProgressTask(dao, item).execute();
                                new OfflineContentManager.UpdateRangeTask(dao, item.getStartTime(), item.getLastSeen()).execute();
                            }
                            onSyncFinished();
                            return;
                        }

                        // Submitted and deleted attempt ids both get UpdateRangeTask with the user
                        // id.
                        if (result.getSubmittedAttemptIds() != null && !result.getSubmittedAttemptIds().isEmpty()) {
                            for (Long attemptId : result.getSubmittedAttemptIds()) {
                                new OfflineContentManager.UpdateRangeTask(dao, attemptId, userId).execute();
                            }
                        }

                        if (result.getDeletedAttemptIds() != null && !result.getDeletedAttemptIds().isEmpty()) {
                            for (Long attemptId : result.getDeletedAttemptIds()) {
                                new OfflineContentManager.UpdateRangeTask(dao, attemptId, userId).execute();
                            }
                        }

                        if (result.getFailedAttemptIds() == null || result.getFailedAttemptIds().isEmpty()) {
                            // Example: 20 windows sent and none failed runs this stage again; 7
                            // moves on to ActivityFetchTask.
                            if (batch.size() < 20) {
                                new ActivityFetchTask(userId, dao).execute();
                            } else {
                                new AssessmentFetchTask(userId, dao).execute();
                            }
                        } else {
                            // Failed ids are compared with each window's start time, so the start
                            // time is the value the server echoes back. Only the first matching
                            // window is reset, and the chain ends.
                            for (Long failedId : result.getFailedAttemptIds()) {
                                for (SessionWindow item : windows) {
                                    if (item.getStartTime() == failedId) {
                                        item.setCount(0);
                                        new OfflineContentManager.UpdateProgressTask(dao, item).execute();
                                        new OfflineContentManager.UpdateRangeTask(dao, item.getStartTime(), item.getLastSeen()).execute();
                                        break;
                                    }
                                }
                            }
                            onSyncFinished();
                        }
                    } else {
                        onError("");
                    }
                }

                @Override
                public void onError(String error) {
                    // Transport failure: every window is reset and the chain ends.
                    for (SessionWindow item : windows) {
                        item.setCount(0);
                        new OfflineContentManager.UpdateProgressTask(dao, item).execute();
                        new OfflineContentManager.UpdateRangeTask(dao, item.getStartTime(), item.getLastSeen()).execute();
                    }
                    onSyncFinished();
                }
            }, batch).execute();
        }
    }

    /**
     * Third stage: it sends stored exam attempt records in pages of 20 and hands off to
     * CoachingCardFetchTask.
     */
    private class ActivityFetchTask extends AsyncTask<Void, Void, Boolean> {
        private long userId;
        private ExamDataSource dao;

        ActivityFetchTask(long userId, ExamDataSource dao) {
            this.userId = userId;
            this.dao = dao;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Fully qualified because the simple name LectureProgress is imported from
            // app.discussion2 and means that other type in this file.
            List<app.data.local.LectureProgress> pending = dao.getRecentAttempts(userId, 0, 20);
            int status;
            // An empty page moves straight on to CoachingCardFetchTask.
            if (pending != null && pending.size() == 0) {
                new CoachingCardFetchTask(userId, dao).execute();
                return null;
            }

            for (app.data.local.LectureProgress item : pending) {
                // status is always 1 here. Each row is marked both in memory and in the database
                // through UpdateStatusTask, keyed by time spent, page count and lecture id.
                status = 1;
                item.setStatus(1);
                new OfflineContentManager.UpdateStatusTask(dao, item.getTimeSpent(), item.getPageCount(), item.getLectureId(), status).execute();
            }

            processActivityResponse(userId, dao, pending);
            return null;
        }

        /**
         * Sends the attempt page and applies reset, rerun or move-on rules; it also broadcasts any
         * pending exam progress the server returns.
         */
        private void processActivityResponse(long userId, ExamDataSource dao, List<app.data.local.LectureProgress> activities) {
            if (activities.isEmpty()) {
                return;
            }

            final ArrayList<app.data.local.LectureProgress> batch = new ArrayList<>(activities);
            new SubmitExamBatchTask(new ApiService.ApiTaskListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(JSONObject response) {
                    ExamResponse result = ExamResponse.fromJson(response);
                    if (result != null) {
                        // A server-level error sets every sent row back to status 0, saves it
                        // through SaveRecordTask and ends the chain.
                        if (result.getErrorMessage() != null) {
                            for (app.data.local.LectureProgress item : activities) {
                                item.setStatus(0);
                                new OfflineContentManager.SaveRecordTask(dao, item).execute();
                            }
                            onSyncFinished();
                            return;
                        }

                        // Every attempt id of a submitted or deleted exam gets ClearRangeTask with
                        // its exam id and the user id.
                        if (result.getSubmittedExams() != null && !result.getSubmittedExams().isEmpty()) {
                            for (ExamAttempts exam : result.getSubmittedExams()) {
                                if (exam.getAttemptIds() != null && !exam.getAttemptIds().isEmpty()) {
                                    for (Long attemptId : exam.getAttemptIds()) {
                                        new OfflineContentManager.ClearRangeTask(dao, attemptId, exam.getExamId(), userId).execute();
                                    }
                                }
                            }
                        }

                        if (result.getDeletedExams() != null && !result.getDeletedExams().isEmpty()) {
                            for (ExamAttempts exam : result.getDeletedExams()) {
                                if (exam.getAttemptIds() != null && !exam.getAttemptIds().isEmpty()) {
                                    for (Long attemptId : exam.getAttemptIds()) {
                                        new OfflineContentManager.ClearRangeTask(dao, attemptId, exam.getExamId(), userId).execute();
                                    }
                                }
                            }
                        }

                        // Unlike the earlier stages, failures are reset straight from the returned
                        // attempt and exam ids with status 0, without matching them against the
                        // sent rows. The chain then ends.
                        if (result.getFailedExams() != null && !result.getFailedExams().isEmpty()) {
                            for (ExamAttempts exam : result.getFailedExams()) {
                                if (exam.getAttemptIds() != null && !exam.getAttemptIds().isEmpty()) {
                                    for (Long attemptId : exam.getAttemptIds()) {
                                        new OfflineContentManager.UpdateStatusTask(dao, attemptId, exam.getExamId(), userId, 0).execute();
                                    }
                                }
                            }
                            onSyncFinished();
                        } else {
                            // Example: 20 rows sent and none failed runs this stage again; 12
                            // moves on to CoachingCardFetchTask.
                            if (batch.size() < 20) {
                                new CoachingCardFetchTask(userId, dao).execute();
                            } else {
                                new ActivityFetchTask(userId, dao).execute();
                            }
                        }

                        // Runs after either branch above, so an "update-exam" broadcast carrying
                        // "examProgress" goes out for each pending exam whether the chain
                        // continued or stopped.
                        if (result.getPendingExams() != null && !result.getPendingExams().isEmpty()) {
                            for (ExamProgress examProgress : result.getPendingExams()) {
                                Intent intent = new Intent("update-exam");
                                intent.putExtra("examProgress", examProgress);
                                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).sendBroadcast(intent);
                            }
                        }
                    } else {
                        // A response that does not parse takes the same reset steps as onError.
                        for (app.data.local.LectureProgress item : activities) {
                            item.setStatus(0);
                            new OfflineContentManager.SaveRecordTask(dao, item).execute();
                        }
                        onSyncFinished();
                    }
                }

                @Override
                public void onError(String error) {
                    // Transport failure: every sent row returns to status 0 and the chain ends.
                    for (app.data.local.LectureProgress item : activities) {
                        item.setStatus(0);
                        new OfflineContentManager.SaveRecordTask(dao, item).execute();
                    }
                    onSyncFinished();
                }
            }, batch).execute();
        }
    }

    /**
     * Fourth stage: it sends stored form outcomes in pages of 20 and then launches the final
     * lecture upload.
     */
    private class CoachingCardFetchTask extends AsyncTask<Void, Void, Boolean> {
        private long userId;
        private ExamDataSource dao;

        CoachingCardFetchTask(long userId, ExamDataSource dao) {
            this.userId = userId;
            this.dao = dao;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            List<FormOutcome> pending = dao.getTimeRecords(userId, 0, 20);
            // An empty page ends the paged stages. The final upload is built with this task's user
            // id, and queued offline requests are resent right after it starts, not after it
            // finishes.
            if (pending != null && pending.size() == 0) {
                LectureBatchUploadTask batchTask = new LectureBatchUploadTask(
                        userId,
                        callbackTime,
                        dao,
                        pendingByKey,
                        fetchInProgress ? null : callback,
                        fetchInProgress ? null : pendingItems
                );
                batchTask.execute();
                OfflineRequestQueue.resendPendingRequests();
                return null;
            }

            for (FormOutcome item : pending) {
                // Each outcome gets points 1 and a ScheduleTask with flag 1 keyed by session,
                // academy, item and form id; failures later set points back to 0.
                item.setPoints(1);
                new OfflineContentManager.ScheduleTask(dao, item.getSessionId(), item.getAcademyId(), item.getItemId(), item.getFormId(), 1).execute();
            }

            processCoachingResponse(userId, dao, pending);
            return null;
        }

        /**
         * Sends the outcome page, applies reset, rerun or move-on rules, and then broadcasts the
         * four coaching refresh intents.
         */
        private void processCoachingResponse(long userId, ExamDataSource dao, List<FormOutcome> outcomes) {
            if (outcomes.isEmpty()) {
                return;
            }

            final ArrayList<FormOutcome> batch = new ArrayList<>(outcomes);
            new SendFormOutcomesTask(new ApiService.ApiTaskListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(JSONObject response) {
                    AnswerResponse result = AnswerResponse.fromJson(response);
                    if (result != null) {
                        // A server-level error re-saves every outcome with points 0 through
                        // RetryInsertTask and ends the chain.
                        if (result.getErrorMessage() != null) {
                            for (FormOutcome item : outcomes) {
                                item.setPoints(0);
                                new OfflineContentManager.RetryInsertTask(dao, item).execute();
                            }
                            onSyncFinished();
                            return;
                        }

                        if (result.getSubmittedAnswers() != null && !result.getSubmittedAnswers().isEmpty()) {
                            for (AnswerSession session : result.getSubmittedAnswers()) {
                                if (session.getItemIds() != null && !session.getItemIds().isEmpty()) {
                                    for (Long itemId : session.getItemIds()) {
                                        // The server returns only session and item ids, so the
                                        // academy id is looked up among the outcomes that were
                                        // sent.
                                        long academyId = findMatchingId(outcomes, session.getSessionId(), itemId);
                                        new OfflineContentManager.SetRangeTask(dao, session.getSessionId(), academyId, itemId, userId).execute();
                                    }
                                }
                            }
                        }

                        if (result.getDeletedAnswers() != null && !result.getDeletedAnswers().isEmpty()) {
                            for (AnswerSession session : result.getDeletedAnswers()) {
                                if (session.getItemIds() != null && !session.getItemIds().isEmpty()) {
                                    for (Long itemId : session.getItemIds()) {
                                        long academyId = findMatchingId(outcomes, session.getSessionId(), itemId);
                                        new OfflineContentManager.SetRangeTask(dao, session.getSessionId(), academyId, itemId, userId).execute();
                                    }
                                }
                            }
                        }

                        if (result.getFailedAnswers() == null || result.getFailedAnswers().isEmpty()) {
                            // A short page builds the final upload with the application's current
                            // user id rather than this task's userId, then resends queued
                            // requests. A full page of 20 runs this stage again.
                            if (batch.size() < 20) {
                                long currentUserId = Application_Schoox.getInstance().getUserId();
                                LectureBatchUploadTask batchTask = new LectureBatchUploadTask(
                                        currentUserId,
                                        callbackTime,
                                        dao,
                                        pendingByKey,
                                        fetchInProgress ? null : callback,
                                        fetchInProgress ? null : pendingItems
                                );
                                batchTask.execute();
                                OfflineRequestQueue.resendPendingRequests();
                            } else {
                                new CoachingCardFetchTask(userId, dao).execute();
                            }
                        } else {
                            // Failed items get ScheduleTask with flag 0, using the academy id
                            // found among the sent outcomes, and the chain ends.
                            for (AnswerSession session : result.getFailedAnswers()) {
                                if (session.getItemIds() != null && !session.getItemIds().isEmpty()) {
                                    for (Long itemId : session.getItemIds()) {
                                        long academyId = findMatchingId(outcomes, session.getSessionId(), itemId);
                                        new OfflineContentManager.ScheduleTask(dao, session.getSessionId(), academyId, itemId, userId, 0).execute();
                                    }
                                }
                            }
                            onSyncFinished();
                        }
                    } else {
                        for (FormOutcome item : outcomes) {
                            item.setPoints(0);
                            new OfflineContentManager.RetryInsertTask(dao, item).execute();
                        }
                        onSyncFinished();
                    }

                    // These four broadcasts go out after every response that reaches onSuccess,
                    // parsed or not, whether the chain continued or stopped. The onError path
                    // sends none.
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).sendBroadcast(new Intent("update-coaching-card-details"));
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).sendBroadcast(new Intent("update-coaching-card-form"));
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).sendBroadcast(new Intent("update-coaching-card-signoff"));
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).sendBroadcast(new Intent("update-coaching-listing"));
                }

                @Override
                public void onError(String error) {
                    // Transport failure: every outcome is re-saved with points 0 and the chain
                    // ends, with no broadcasts.
                    for (FormOutcome item : outcomes) {
                        item.setPoints(0);
                        new OfflineContentManager.RetryInsertTask(dao, item).execute();
                    }
                    onSyncFinished();
                }
            }, batch).execute();
        }

        /**
         * Returns the academy id of the first outcome with the same session and item id, or 0.
         * Example: outcomes (session 7, item 3, academy 12) and (7, 4, 15) give 15 for session 7,
         * item 4 and give 0 for session 8, item 3.
         */
        private long findMatchingId(List<FormOutcome> outcomes, long sessionId, long itemId) {
            for (FormOutcome outcome : outcomes) {
                if (outcome.getSessionId() == sessionId && outcome.getItemId() == itemId) {
                    return outcome.getAcademyId();
                }
            }
            return 0;
        }
    }

    /**
     * Final stage. Being static, it reaches the manager's flags and counters only through
     * instance, and its courseId is the manager's callbackTime.
     */
    private static class LectureBatchUploadTask extends AsyncTask<Void, Void, CourseReport> {
        private final long userId;
        private final long courseId;
        private final ExamDataSource dao;
        private final Map<String, LectureSync> pendingByKey;
        private final SyncCallback callback;
        private final List<ItemCallback> pendingItems;

        LectureBatchUploadTask(long userId, long courseId, ExamDataSource dao, Map<String, LectureSync> pendingByKey, SyncCallback callback, List<ItemCallback> pendingItems) {
            this.userId = userId;
            this.courseId = courseId;
            this.dao = dao;
            this.pendingByKey = pendingByKey;
            this.callback = callback;
            this.pendingItems = pendingItems;
        }

        @Override
        protected CourseReport doInBackground(Void... params) {
            // Moves state-0 records to state 1 first, so lectures saved since the last run are
            // included in the query below.
            syncLocalLectures();

            // A non-empty result is uploaded in chunks; if no chunk succeeds the task returns null
            // and onPostExecute treats the run as failed. An empty result counts as success with
            // an empty report.
            List<LectureSync> items = dao.getAttemptsByKey(userId, 1, "scorm");
            if (items.size() > 0) {
                return uploadChunks(items, courseId, userId) ? new CourseReport(null, null) : null;
            }
            return new CourseReport(null, null);
        }

        /**
         * Same steps as LectureQueueTask, run inline on this task's background thread so they
         * finish before doInBackground queries state-1 records.
         */
        private void syncLocalLectures() {
            List<LectureSync> pending = dao.getAnswersByAttempt(userId, 0);
            List<Long> processedIds = new ArrayList<>();
            for (LectureSync item : pending) {
                item.setSyncState(1);
                processedIds.add(item.getLectureId());

                LectureSync existing = dao.getExamResult(
                        item.getLectureId(),
                        item.getCourseId(),
                        item.getUserId(),
                        1
                );
                if (existing != null) {
                    item.appendData(existing);
                }
            }

            dao.deleteAnswers(new ArrayList<>(pending));
            dao.deleteByIds(processedIds, userId, 0);
        }

        // Sends the items in batches of 100; only the last batch carries the course id
        private boolean uploadChunks(List<LectureSync> items, long courseId, long userId) {
            // Example: 250 items give remainder 50 and fullChunks 2, so the passes send 0–100 and
            // 100–200 with course id 0, then 200–250 with the course id. With 200 items the third
            // pass sends an empty sublist that carries the course id.
            int total = items.size();
            int remainder = total % 100;
            int fullChunks = (total - remainder) / 100;
            boolean success = false;

            for (int i = 0; i < fullChunks + 1; i++) {
                boolean isLast = i == fullChunks;
                int start = i * 100;
                int end = isLast ? start + remainder : start + 100;
                CourseReport batch = uploadBatch(items.subList(start, end), userId, isLast ? courseId : 0);

                // onResult runs here on the background thread, once for each chunk whose response
                // parsed.
                SyncCallback syncCallback = callback;
                if (syncCallback != null && batch != null) {
                    syncCallback.onResult(batch);
                }

                // Once any chunk succeeds the result stays true, even if later chunks fail.
                success = batch != null || success;
            }

            return success;
        }

        /**
         * Makes blocking network calls on the caller's background thread. It returns null when the
         * batch reply does not parse, lacks either id array, or a later step throws, and
         * uploadChunks counts that chunk as failed.
         */
        private CourseReport uploadBatch(List<LectureSync> items, long userId, long courseId) {
            List<LectureProgress> progressUpdates = new ArrayList<>();
            JSONObject payload = new JSONObject();
            JSONArray stats = new JSONArray();

            for (LectureSync item : items) {
                // A JSONException on one item skips that item's stat and moves on to the next.
                try {
                    JSONObject stat = new JSONObject();
                    stat.put("lectureId", item.getLectureId());
                    stat.put("type", item.getType());

                    // Each type sends its own keys. Video and audio send percentage, realTime,
                    // time and viewCount; documents send page, time from the additional real time,
                    // and totalPages; images send progTime and viewCount; any other type sends
                    // only lectureId and type.
                    switch (item.getType()) {
                        case "video":
                            stat.put("percentage", item.getProgress());
                            stat.put("realTime", item.getAdditionalRealTime());
                            stat.put("time", item.getCurrentTime());
                            stat.put("viewCount", item.getAdditionalViewCount());
                            stat.put("type", "video");
                            break;
                        case "audio":
                            stat.put("percentage", item.getProgress());
                            stat.put("realTime", item.getAdditionalRealTime());
                            stat.put("time", item.getCurrentTime());
                            stat.put("viewCount", item.getAdditionalViewCount());
                            stat.put("type", "audio");
                            break;
                        case "document":
                            stat.put("page", item.getPage());
                            stat.put("time", item.getAdditionalRealTime());
                            stat.put("totalPages", item.getTotalPages());
                            stat.put("viewCount", item.getAdditionalViewCount());
                            break;
                        case "image":
                            stat.put("progTime", item.getAdditionalRealTime());
                            stat.put("viewCount", item.getAdditionalViewCount());
                            break;
                        case "scorm":
                            // A SCORM item posts its extra data in a separate blocking request
                            // before the batch. Its synced flag becomes 1 whenever
                            // validateResponse accepts the reply, even if the progress part then
                            // fails to parse, and 0 otherwise.
                            stat.put("viewCount", item.getAdditionalViewCount());
                            String response = ApiService.INSTANCE.postScormResults(
                                    AppUtils.baseUrl + "mobile/course_card.php?action=post_scorm_results&courseId="
                                            + item.getCourseId() + "&lectureId=" + item.getLectureId(),
                                    item.getExtraData()
                            );

                            if (AppUtils.validateResponse(response) != null) {
                                try {
                                    JSONObject scormResult = new JSONObject(response);
                                    if (scormResult.has("progress")) {
                                        LectureProgress progress = LectureProgress.fromJson(
                                                scormResult.getJSONObject("progress")
                                        );
                                        if (progress != null) {
                                            progressUpdates.add(progress);
                                            // The parsed progress is also kept in progressUpdates,
                                            // so it is applied and broadcast again below together
                                            // with the batch results.
                                            new ScormProgressTask(progress, dao).execute();
                                        }
                                    }
                                } catch (Exception ex) {
                                    AppUtils.logException(ex);
                                }
                                item.setScormSynced(1);
                            } else {
                                item.setScormSynced(0);
                            }
                            break;
                    }

                    stats.put(stat);
                } catch (JSONException ex) {
                    AppUtils.logException(ex);
                }
            }

            try {
                payload.put("stats", stats);
            } catch (JSONException ex) {
                AppUtils.logException(ex);
            }

            // One request per chunk; the caller passes 0 as the course id for all but the last
            // chunk.
            String response = ApiService.INSTANCE.doPostRequest(
                    AppUtils.baseUrl + "mobile/course_card.php?action=set_lecture_progress_batch&courseId=" + courseId,
                    0,
                    null,
                    payload.toString(),
                    true
            );

            // getJSONArray throws when either id array is missing, which lands in the catch below
            // and makes the chunk return null.
            try {
                JSONObject result = new JSONObject(response);
                JSONArray updated = result.getJSONArray("updatedLectureIds");
                JSONArray deleted = result.getJSONArray("deletedLectureIds");

                int updatedCount = updated.length();
                int deletedCount = deleted.length();
                List<Long> processedIds = new ArrayList<>();

                for (int i = 0; i < updatedCount; i++) {
                    processedIds.add(updated.optLong(i));
                }
                for (int i = 0; i < deletedCount; i++) {
                    processedIds.add(deleted.optLong(i));
                }

                // Updated and deleted lecture ids are treated alike: deleteByIds is called with
                // state 1 for all of them.
                if (processedIds.size() > 0) {
                    dao.deleteByIds(processedIds, userId, 1);
                }

                // Starts a recount because the call above changes the queue; it finishes later in
                // the background.
                instance.countPendingItems();

                CourseProgress courseProgress = null;
                JSONObject courseJson = result.optJSONObject("courseProgress");
                if (courseJson != null) {
                    courseProgress = CourseProgress.fromJson(courseJson);
                }

                // Lecture progress returned by the server is appended after any SCORM progress
                // collected earlier in this batch.
                JSONArray lectureArray = result.optJSONArray("lectureProgress");
                if (lectureArray != null) {
                    for (int i = 0; i < lectureArray.length(); i++) {
                        progressUpdates.add(LectureProgress.fromJson(lectureArray.getJSONObject(i)));
                    }
                }

                if (!progressUpdates.isEmpty()) {
                    // The map is keyed by LectureItem.getCourseId() and matched against each
                    // progress entry's lecture id; if two lectures share a key, the last one wins.
                    List<LectureItem> lectures = dao.filterByUser(processedIds, userId);
                    Map<Long, LectureItem> lectureMap = new HashMap<>();

                    for (LectureItem lecture : lectures) {
                        lectureMap.put(lecture.getCourseId(), lecture);
                    }

                    for (LectureProgress progress : progressUpdates) {
                        LectureItem lecture = lectureMap.get((long) progress.getLectureId());
                        if (lecture != null) {
                            lecture.setRevision((int) progress.getLectureProgress());
                            lecture.setWeight(progress.getLectureTime());
                            // syncedAt holds the total page count stored by LectureSaveTask, so
                            // the resume position is that count scaled by the percentage. Example:
                            // 40 pages at 75 gives 40 * 75 / 100 = 30, and integer division turns
                            // 10 pages at 33 into 3.
                            lecture.setResumePosition(lecture.getSyncedAt() * lecture.getRevision() / 100L);
                        }

                        // Broadcast for every progress entry, including ones with no matching
                        // local lecture.
                        Intent intent = new Intent("update-lecture");
                        intent.putExtra("progressObject", progress);
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).sendBroadcast(intent);
                    }

                    // Every loaded lecture is written back, whether or not a progress entry
                    // changed it.
                    dao.saveTimeAttempts(new ArrayList<>(lectureMap.values()));
                }

                if (!processedIds.isEmpty()) {
                    // Lectures whose status is "scorm" get their expiration marker created if it
                    // is missing. An IOException here goes to the outer catch, so the chunk
                    // returns null even though deleteByIds has already run.
                    List<LectureItem> deletedLectures = dao.filterByUser(processedIds, userId);
                    for (LectureItem lecture : deletedLectures) {
                        if (lecture.getStatus().equalsIgnoreCase("scorm")) {
                            // Takes the first offline content entry for the lecture. A lecture
                            // without any entry is skipped.
                            List<OfflineContent> contents = dao.filterByExam(Collections.singletonList(lecture.getCourseId()), userId);
                            if (contents == null || contents.isEmpty()) {
                                continue;
                            }
                            OfflineContent content = contents.get(0);
                            // The directory name is the content archive's file name without
                            // ".zip", under the app-private "offline-content" directory;
                            // ScormProgressTask builds the same path.
                            String fileName = new File(content.getFilePath()).getName().replace(".zip", "");
                            File expirationFile = new File(Application_Schoox.getInstance().getDir("offline-content", 0).getAbsolutePath() + "/" + fileName + "/course/schooxExpiration.txt");
                            if (!expirationFile.exists()) {
                                expirationFile.createNewFile();
                            }
                        }
                    }
                }

                return new CourseReport(courseProgress, progressUpdates);
            } catch (Exception ex) {
                AppUtils.logException(ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(CourseReport result) {
            // Failure keeps retryCount, so onSyncFinished reports status 5 or 6 from the
            // accumulated count.
            if (result == null) {
                instance.onSyncFinished();
                return;
            }

            // Success clears the running flag and the retry counter before anything below can
            // start a new run.
            instance.syncing = false;
            instance.retryCount = 0;
            instance.countPendingItems();

            // Same precedence as in startSync: !forceSync || (refreshing && pendingCount > 1).
            // pendingCount may not yet reflect the recount started just above.
            if (!instance.forceSync || instance.refreshing && instance.pendingCount > 1) {
                Application_Schoox.getInstance().setSyncStatus(3);
            }

            // Only filled when fetchInProgress was false when the coaching stage built this task.
            if (pendingItems != null && !pendingItems.isEmpty()) {
                for (ItemCallback itemCallback : pendingItems) {
                    itemCallback.onItemChanged(false);
                }
            }

            // Starts a forced follow-up run, which does not set status 2. It reads pendingCount,
            // which the recount started above may not have refreshed yet.
            if (instance.hasPendingItems()) {
                instance.startSync(true, false, false);
            }
        }
    }

    /**
     * Stores one lecture record in the background and raises the matching lecture row's progress
     * values.
     */
    private static class LectureSaveTask extends AsyncTask<Void, Void, Void> {
        private final ExamDataSource dao;
        private final LectureSync lectureSync;

        public LectureSaveTask(ExamDataSource dao, LectureSync lectureSync) {
            this.dao = dao;
            this.lectureSync = lectureSync;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Looks up an existing state-0 record for the same lecture, course and user, and folds
            // the new data into it through appendData. Otherwise the new record is used as it is.
            LectureSync existing = dao.getExamResult(
                    lectureSync.getLectureId(),
                    lectureSync.getCourseId(),
                    lectureSync.getUserId(),
                    0
            );
            if (existing != null) {
                existing.appendData(lectureSync);
            } else {
                existing = lectureSync;
            }

            dao.deleteAnswers(Collections.singletonList(existing));
            // getAnswerByQuestion is called with the lecture id and user id; when no lecture row
            // is returned, only the record above is stored.
            LectureItem lecture = dao.getAnswerByQuestion(lectureSync.getLectureId(), lectureSync.getUserId());
            if (lecture != null) {
                // syncedAt is overwritten with the total page count on every save. Resume
                // position, revision and weight only go up: a stored revision of 60 stays 60 when
                // the new progress is 45, and becomes 80 when it is 80.
                lecture.setSyncedAt(lectureSync.getTotalPages());
                if (lecture.getResumePosition() < lectureSync.getPage()) {
                    lecture.setResumePosition(lectureSync.getPage());
                }
                if (lecture.getRevision() < lectureSync.getProgress()) {
                    lecture.setRevision((int) lectureSync.getProgress());
                }
                if (lecture.getWeight() < lectureSync.getCurrentTime()) {
                    lecture.setWeight(lectureSync.getCurrentTime());
                }
                dao.addAnswer(lecture);
            }

            // Recount after each save so pendingCount includes the new record once the count task
            // finishes.
            instance.countPendingItems();
            return null;
        }
    }

    /**
     * Applies one SCORM progress entry to the lecture rows of its course and refreshes that
     * lecture's expiration marker. It can be started from outside this class.
     */
    public static class ScormProgressTask extends AsyncTask<Void, Void, List<LectureItem>> {
        private LectureProgress progress;
        private ExamDataSource dao;

        public ScormProgressTask(LectureProgress progress, ExamDataSource dao) {
            this.progress = progress;
            this.dao = dao;
        }

        @Override
        protected List<LectureItem> doInBackground(Void... voids) {
            List<LectureItem> lectures = dao.getFormOutcomes(progress.getCourseId(), Application_Schoox.getInstance().getUserId());
            if (!lectures.isEmpty()) {
                List<LectureItem> updated = new ArrayList<>();
                for (LectureItem lecture : lectures) {
                    // Pairs LectureItem.getCourseId() with the progress lecture id, the same
                    // pairing uploadBatch uses.
                    if (lecture.getCourseId() == progress.getLectureId()) {
                        lecture.setRevision((int) progress.getLectureProgress());
                        lecture.setWeight(progress.getLectureTime());
                        lecture.setResumePosition(lecture.getSyncedAt() * lecture.getRevision() / 100L);

                        // Expects at least one offline content entry for a matched lecture and
                        // uses the first one.
                        OfflineContent content = dao.filterByExam(Collections.singletonList(lecture.getCourseId()), Application_Schoox.getInstance().getUserId()).get(0);
                        String fileName = new File(content.getFilePath()).getName().replace(".zip", "");
                        String baseDir = Application_Schoox.getInstance().getDir("offline-content", 0).getAbsolutePath() + "/" + fileName + "/course/";
                        touchExpirationFile(progress, baseDir);
                    }
                    // Every lecture of the course is added and saved back, whether or not it
                    // matched.
                    updated.add(lecture);
                }
                dao.saveTimeAttempts(updated);
            }
            return lectures;
        }
    }

    /**
     * Recomputes pendingCount in the background. It counts only what the stages would pick up.
     */
    private static class PendingCountTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            long userId = Application_Schoox.getInstance().getUserId();
            int count = 0;

            List<LectureSync> pendingAnswers = new ArrayList<>();
            // Lecture records are counted in both state 1 and state 0, so records saved and
            // records already queued for upload both add to the total.
            pendingAnswers.addAll(instance.database.getAnswersByAttempt(userId, 1));
            pendingAnswers.addAll(instance.database.getAnswersByAttempt(userId, 0));
            if (!pendingAnswers.isEmpty()) {
                count += pendingAnswers.size();
            }

            // The four paged queues are counted with the stages' first-page arguments and a limit
            // of 1000 each. Example: 2 lecture records, 5 answers, no windows, no attempts and 1
            // outcome give 8.
            List<ExamAnswer> savedAnswers = instance.database.getPagedAnswers(userId, 0, 1000);
            if (savedAnswers != null && !savedAnswers.isEmpty()) {
                count += savedAnswers.size();
            }

            List<SessionWindow> submittedMinutes = instance.database.getPagedAttempts(userId, 0, 1000);
            if (submittedMinutes != null && !submittedMinutes.isEmpty()) {
                count += submittedMinutes.size();
            }

            List<app.data.local.LectureProgress> pendingBookings = instance.database.getRecentAttempts(userId, 0, 1000);
            if (pendingBookings != null && !pendingBookings.isEmpty()) {
                count += pendingBookings.size();
            }

            List<FormOutcome> pendingEvaluations = instance.database.getTimeRecords(userId, 0, 1000);
            if (pendingEvaluations != null && !pendingEvaluations.isEmpty()) {
                count += pendingEvaluations.size();
            }

            // Written straight to the volatile field; nothing notifies callers, who must read it
            // again later.
            instance.pendingCount = count;
            return true;
        }
    }
}

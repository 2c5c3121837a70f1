/*
 * Drives offline downloads for a course card screen and exposes LiveData for completed file names,
 * sync state and course card lists. Plain lectures are enqueued on the download tracker, written
 * to the repository, and then StatusUpdateTask either reuses finished content or resumes or starts
 * a transfer. SCORM lectures run a chain of tasks: ScormInfoTask fetches package info, a tracker
 * listener waits for the package file, UnzipTask extracts it, ScormPlayerTask fetches and unpacks
 * the player, and ScormConfigTask writes its configuration. Along that chain the repository
 * receives 40 when the package arrives, 100 when configuration succeeds and -1 on any failure.
 * Every tracker listener and the sync listener added by an instance are removed in onCleared.
 */
package core.schoox.offline.course_card;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import app.data.local.ExamAttemptData;
import app.data.local.ExamDataSource;
import app.data.local.LectureAttachment;
import app.data.local.LectureItem;
import app.data.local.OfflineContent;
import app.data.local.OfflineContentManager;
import app.data.local.OfflineSyncManager;

import app.resources2.Academy;
import app.resources2.Course;

import androidx.arch.core.util.Function;

import core.schoox.db.offline.Database_Offline;
import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.FileUtils;
import core.schoox.utils.S3TransferManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseCardViewModel extends AndroidViewModel {
    /**
     * Static so the static nested tasks can reach it; each new instance replaces the value for all
     * instances.
     */
    private static OfflineDownloadTracker tracker;
    /**
     * Static for the same reason as the tracker: ScormConfigTask and ScormPlayerTask are static
     * nested classes and can only reach static fields.
     */
    private static OfflineContentManager repository;
    private OfflineSyncManager.ItemCallback syncListener;
    private final OfflineSyncManager syncManager;
    private final S3TransferManager cacheManager;
    /**
     * Receives file names from tracker completion callbacks; postValue is used because those
     * callbacks may arrive off the main thread.
     */
    public LiveData statusMessages = new MutableLiveData<>();
    /**
     * Carries StateEvent objects: state 0 is set directly by refreshState, while 1 and 2 are
     * posted from the sync callback.
     */
    public final LiveData stateEvents = new MutableLiveData<>();
    /**
     * Created lazily by UnzipTask and holds every file name it has already taken, so a repeated
     * completion callback for the same archive does not unzip it twice.
     */
    private ArrayList unzippedPaths = null;

    /**
     * Immutable snapshot of the sync state together with the option flags that were current when
     * it was built.
     */
    public static class StateEvent {
        public final int state;
        public final boolean active;
        public final boolean wifiOnly;

        public StateEvent(int state, boolean active, boolean wifiOnly) {
            this.state = state;
            this.active = active;
            this.wifiOnly = wifiOnly;
        }
    }

    /**
     * Default listener that only forwards completed file names; ScormInfoTask.onPostExecute
     * replaces this field, so later downloadLecture calls hand StatusUpdateTask the replacement
     * listener.
     */
    private OfflineDownloadTracker.ProgressListener progressListener = new OfflineDownloadTracker.ProgressListener() {
        @Override
        public void onComplete(String fileName, long userId) {
            ((MutableLiveData) statusMessages).postValue(fileName);
        }
    };

    /**
     * Keeps every listener this instance added to the tracker, so they can still be removed after
     * the progressListener field has been replaced.
     */
    private final List<OfflineDownloadTracker.ProgressListener> addedListeners = new ArrayList<>();

    private boolean downloadOnly;
    private boolean wifiOnly;

    /**
     * Does nothing while a sync is running; otherwise emits state 0 first and then starts a sync
     * with the current downloadOnly flag. Because it uses setValue, it must be called on the main
     * thread.
     */
    public void refreshState() {
        if (syncManager.isSyncing()) return;

        ((MutableLiveData) stateEvents).setValue(new StateEvent(0, downloadOnly, wifiOnly));
        syncManager.startSync(false, downloadOnly, true);
    }

    /**
     * Stores both flags before refreshing, so the emitted StateEvent and the sync both see the new
     * values.
     */
    public void updateOptions(boolean downloadOnly, boolean wifiOnly) {
        this.downloadOnly = downloadOnly;
        this.wifiOnly = wifiOnly;
        refreshState();
    }


    /**
     * Wires shared singletons and registers listeners; onCleared must undo both registrations or
     * the singletons keep references to this instance.
     */
    public CourseCardViewModel(Application application) {
        super(application);
        repository = new OfflineContentManager(
                Database_Offline.getInstance(Application_Schoox.getInstance()).getOfflineDao());
        cacheManager = S3TransferManager.getInstance();
        tracker = OfflineDownloadTracker.getInstance();
        tracker.addListener(progressListener);
        addedListeners.add(progressListener);
        syncManager = OfflineSyncManager.getInstance();
        // Maps the sync callback onto stateEvents: active becomes state 2, inactive becomes state
        // 1, and both carry the current flags.
        syncListener = new OfflineSyncManager.ItemCallback() {
            @Override public void onItemChanged(boolean active) {
                if (active) {
                    ((MutableLiveData) stateEvents).postValue(new StateEvent(2, downloadOnly, wifiOnly));
                } else {
                    ((MutableLiveData) stateEvents).postValue(new StateEvent(1, downloadOnly, wifiOnly));
                }
            }
        };
        syncManager.addItemListener(syncListener);
    }

    public void saveLecture(LectureItem item) {
        repository.deleteItem(item);
    }

    /**
     * An item is downloaded only when its content version is below 100 and it is not locked.
     * Example: an unlocked item with status "scorm" at version 40 enters the SCORM chain again,
     * while an item at version 100 is skipped.
     */
    public void startDownloads(final ExamAttemptData course) {
        for (LectureItem item : course.getAnswers()) {
            boolean isActive = item.getOfflineContent().getVersion() < 100
                    && !item.isLocked();
            if (isActive) {
                if (item.getStatus().equals("scorm") ) {
                    downloadScorm(course, item);
                } else {
                    downloadLecture(course, item);
                }
            }
        }
    }


    /**
     * Enqueues the file on the tracker first, then writes the course, the item and its content to
     * the repository, then fetches each attachment if the page count is positive, and finally
     * checks or starts the transfer in the background.
     */
    public void downloadLecture(ExamAttemptData course, LectureItem item) {
        OfflineContent offlineContent = item.getOfflineContent();

        tracker.enqueue(offlineContent.getFileName(), offlineContent.getCachedAt());
        repository.refreshCourse(course, true);
        repository.saveItem(item);
        repository.finishItem(offlineContent);
        if (item.getPageCount() > 0) {
            for (LectureAttachment sub : (List<LectureAttachment>) item.getAttachments()) {
                new SubtitleDownloadTask(sub).execute();
            }
        }
        // Passes the item's course id and start time as StatusUpdateTask's lectureId and userId.
        new StatusUpdateTask(item.getCourseId(), item.getStartTime(), progressListener).execute();
    }


    public void downloadScorm(ExamAttemptData course, LectureItem item) {
        new ScormInfoTask(course, item).execute();
    }

    /**
     * First SCORM step: asks the server for package info, builds the lecture's OfflineContent from
     * the reply and starts the package download.
     */
    private class ScormInfoTask extends AsyncTask<Void, Void, String> {
        private final LectureItem lecture;
        private final ExamAttemptData course;

        ScormInfoTask(ExamAttemptData course, LectureItem lecture) {
            this.lecture = lecture;
            this.course = course;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String url = AppUtils.baseUrl + "mobile/course_card.php?" + "action=get_scorm_download_info&" +
                    "lectureId=" + lecture.getCourseId() + "&courseId=" + course.getUserId();

            return ApiService.INSTANCE.doGetRequest(url,true);


        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Stops when the response does not parse, so nothing is saved or enqueued for this
            // lecture.
            if (AppUtils.parseResponse(result) == null) return;
            AppUtils.logInfo("SCORM RESULT: " + result);
             // New content starts at version 0 with a ".zip" path built from the course id.
             OfflineContent offlineContent = new OfflineContent();
             offlineContent.setContentId(lecture.getCourseId());
             offlineContent.setCachedAt(lecture.getStartTime());
             offlineContent.setVersion(0);
             offlineContent.setFilePath(OfflineContent.buildContentPath(lecture.getCourseId(), ".zip"));

           try{
               JSONObject zipObj = new JSONObject(result);
               // A non-empty "error" field sets version -1, but the flow continues, so the content
               // is still saved and enqueued.
               if(!(zipObj.optString("error", "").equalsIgnoreCase(""))){
                   offlineContent.setVersion(-1);
               }
               // Missing JSON keys become empty strings here rather than failing.
               offlineContent.setFileName(zipObj.optString("fileKey", ""));
               offlineContent.setFileSize(0);
               lecture.setLaunchUrl(zipObj.optString("registrationId", ""));
               lecture.setMimeType(zipObj.optString("packageId", ""));
           }catch (JSONException e){
               offlineContent.setVersion(-1);
               AppUtils.logError(e);
               return;
           }
            lecture.setOfflineContent(offlineContent);
            // once the package file arrives, mark it at 40 and unzip it
            progressListener = new OfflineDownloadTracker.ProgressListener() {
                @Override
                public void onComplete(String fileName, long timeStamp) {
                    ((MutableLiveData) statusMessages).postValue(fileName);
                    // Every completion is posted to statusMessages, but only a name equal to this
                    // lecture's file name, ignoring case, advances the chain.
                    if (fileName.equalsIgnoreCase(lecture.getOfflineContent().getFileName())) {
                        repository.enqueueDownload(lecture.getOfflineContent().getFileName(), lecture.getStartTime(), 40);
                        new UnzipTask(fileName, lecture, course).execute();
                    }
                }
            };
            // Registered with the tracker and also recorded in addedListeners, so onCleared
            // removes it even after another download replaces it.
            tracker.addListener(progressListener);
            addedListeners.add(progressListener);
            // Same order as downloadLecture: tracker first, then repository writes, then the
            // background status check.
            tracker.enqueue(offlineContent.getFileName(), offlineContent.getCachedAt());
            repository.refreshCourse(course, true);
            repository.saveItem(lecture);
            repository.finishItem(offlineContent);
            new StatusUpdateTask(lecture.getCourseId(), lecture.getStartTime(), progressListener).execute();

        }
    }

    /**
     * Second SCORM step: extracts the downloaded package into app-private storage and starts the
     * player download on success.
     */
    private class UnzipTask extends android.os.AsyncTask<Void, Void, Void> {
        private final String zipPath;
        private final LectureItem lecture;
        private final ExamAttemptData course;

        private String folderName;
        private String zipName;

        UnzipTask(String zipPath, LectureItem lecture, ExamAttemptData course) {
            this.zipPath = zipPath;
            this.lecture = lecture;
            this.course = course;
        }


        @Override
        protected Void doInBackground(Void... voids) {
            if (unzippedPaths == null) unzippedPaths = new ArrayList();

            // skip archives that were already handled
            if (unzippedPaths.contains(zipPath))
                return null;

            // The name is recorded before extraction, so a failed unzip is not retried for the
            // same name while this instance lives.
            unzippedPaths.add(zipPath);

            AppUtils.logInfo("SCORM: unzip started");

            String downloadFilePath = lecture.getOfflineContent().getFilePath();
            File file = new File(downloadFilePath);
            AppUtils.logInfo("SCORM: can write on download directory:" + file.canWrite());
            // The folder name comes from the last path segment without ".zip"; for example
            // "a/b/55.zip" gives zipName "55.zip" and folderName "55".
            String[] pathSegs = downloadFilePath.split("/");
            zipName = pathSegs[pathSegs.length - 1];

            String outputFileDirectory = Application_Schoox.getInstance().getDir("offline-content", Context.MODE_PRIVATE).getAbsolutePath() + "/";
            File dir = new File(outputFileDirectory);

            folderName = zipName.replace(".zip", "");
            try {
                // Extracts into offline-content/<folder>/; a false result and a thrown exception
                // both record -1.
                boolean result = FileUtils.unzip(downloadFilePath, outputFileDirectory + folderName + "/");
                if (!result) {
                    repository.enqueueDownload(lecture.getOfflineContent().getFileName(), lecture.getStartTime(), -1);

                } else {
                    // On success the zip is deleted and the player is placed in the package's
                    // "course" subfolder.
                    FileUtils.delete(downloadFilePath);
                    new ScormPlayerTask(lecture, outputFileDirectory + folderName + "/course/", course).execute();
                }

            } catch (Exception e) {
                AppUtils.logError(e);
                 repository.enqueueDownload(lecture.getOfflineContent().getFileName(), lecture.getStartTime(), -1);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Final SCORM step: downloads configuration.js into the player folder and records the outcome.
     */
    public static class ScormConfigTask extends AsyncTask<String, Integer, String> {
        private LectureItem lecture;
        private String outputDir;
        private ExamAttemptData course;

        ScormConfigTask(LectureItem lecture, String outputDir, ExamAttemptData course) {
            this.lecture = lecture;
            this.outputDir = outputDir;
            this.course = course;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String url = AppUtils.baseUrl + "mobile/course_card.php?" + "action=get_scorm_configuration&" +
                        "lectureId=" + lecture.getCourseId() + "&" + "courseId=" + course.getUserId();

                // A null or empty result is treated as failure; only NullPointerException is
                // caught here.
                String result = ApiService.INSTANCE.downloadBinaryPlayerConfiguration(url, outputDir, "configuration.js");
                if (result == null || result.equalsIgnoreCase("")) return null;
                return result;
            } catch (NullPointerException e) {
                AppUtils.logError(e);
                return null;
            }
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result records -1; otherwise the item records 100 and any
            // schooxExpiration.txt in the folder is removed.
            if (result == null) {
                repository.enqueueDownload(lecture.getOfflineContent().getFileName(), lecture.getStartTime(), -1);
            } else {
                 repository.enqueueDownload(lecture.getOfflineContent().getFileName(), lecture.getStartTime(), 100);
                try {
                    File expiration = new File(outputDir + "/schooxExpiration.txt");

                    if (expiration.exists()) {
                        expiration.delete();
                    }
                } catch (Exception e) {
                    AppUtils.logError(e);
                }
            }
        }

        /**
         * Cancellation also records -1, so a cancelled step is not left at an intermediate value.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
             repository.enqueueDownload(lecture.getOfflineContent().getFileName(), lecture.getStartTime(), -1);
        }


    }

    /**
     * Third SCORM step: downloads ScormPlayer.zip into the course folder, unzips it there, and
     * hands off to ScormConfigTask.
     */
    private static class ScormPlayerTask extends AsyncTask<String, Integer, String> {
        private LectureItem lecture;
        private String outputDir;
        private ExamAttemptData course;

        ScormPlayerTask(LectureItem lecture, String outputDir, ExamAttemptData course) {
            this.lecture = lecture;
            this.outputDir = outputDir;
            this.course = course;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String url = AppUtils.baseUrl + "mobile/course_card.php?" + "action=get_player_zip&" +
                        "lectureId=" + lecture.getCourseId() + "&" + "courseId=" + course.getUserId();


                // Returns the downloaded file path, or null when the download gives nothing.
                String result = ApiService.INSTANCE.downloadBinaryScormPlayer(url, outputDir, "ScormPlayer.zip");
                if (result == null || result.equalsIgnoreCase("")) return null;

                return result;
            } catch (NullPointerException e) {
                AppUtils.logError(e);
                return null;
            }
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                 repository.enqueueDownload(lecture.getOfflineContent().getFileName(), lecture.getStartTime(), -1);
            } else {
                try {
                    // The unzip runs in onPostExecute on the main thread; success starts the
                    // configuration step and failure records -1.
                    boolean unzipped = FileUtils.unzip(result, outputDir);
                    if (!unzipped)
                        repository.enqueueDownload(lecture.getOfflineContent().getFileName(), lecture.getStartTime(), -1);

                    else
                        new ScormConfigTask(lecture, outputDir, course).execute();
                    // Runs after either branch, so the player zip is deleted whether or not the
                    // unzip succeeded.
                    FileUtils.delete(result);
                } catch (Exception e) {
                    AppUtils.logError(e);
                    AppUtils.logInfo("Something went wrong unzipping the RusticiPlayerFiles");
                     repository.enqueueDownload(lecture.getOfflineContent().getFileName(), lecture.getStartTime(), -1);
                    FileUtils.delete(result);
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
             repository.enqueueDownload(lecture.getOfflineContent().getFileName(), lecture.getStartTime(), -1);
        }


    }


    /**
     * Posting a request triggers the switchMap below; postValue lets this be called from any
     * thread.
     */
    public void requestCourse(Academy courseInfo, Course userInfo, long timeStamp) {
        requests.postValue(new CourseRequest(courseInfo, userInfo, timeStamp));
    }

    /**
     * Immutable key for one course card query; userInfo may be null and selects the loading path.
     */
    class CourseRequest {
        final Academy courseInfo;
        final Course userInfo;
        final long timestamp;

        CourseRequest(Academy courseInfo, Course userInfo, long timestamp) {
            this.courseInfo = courseInfo;
            this.userInfo = userInfo;
            this.timestamp = timestamp;
        }
    }

    /**
     * Must stay declared above courseCards, because field initializers run in order and switchMap
     * needs a non-null source.
     */
    private final MutableLiveData<CourseRequest> requests = new MutableLiveData<>();
    /**
     * Each new request replaces the previous source. A null userInfo loads module items for the
     * academy, and otherwise the course tree is loaded for userInfo and the academy id.
     */
    public final LiveData courseCards = Transformations.switchMap(requests, new Function() {
        @Override
        public Object apply(Object o) {
            CourseRequest req = (CourseRequest) o;
            LiveData<List<ExamAttemptData>> source = req.userInfo == null
                    ? repository.loadModuleItems(req.courseInfo, req.timestamp)
                    : repository.loadCourseTree(req.userInfo, req.courseInfo.getId(), req.timestamp);

            return Transformations.map(source, new Function() {
                @Override
                public Object apply(Object o) {
                    List<ExamAttemptData> data = (List<ExamAttemptData>) o;
                    for (ExamAttemptData d : data) {
                        for (LectureItem item : d.getAnswers()) {
                            OfflineContent content = item.getOfflineContent();
                            // For each item whose transfer, identified by its retry count, is
                            // still downloading, completed is set to that transfer's paused state.
                            // The loaded objects are changed in place and the same list is
                            // returned.
                            if (cacheManager.isDownloading(content.getRetryCount())) {
                                content.setCompleted(
                                        cacheManager.isPaused(content.getRetryCount()));
                            }
                        }
                    }
                    return data;
                }
            });
        }
    });

    /**
     * Removes each tracked listener and the sync listener so the singletons stop calling into this
     * cleared instance.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        // Removes every listener this instance added to the tracker.
        for (OfflineDownloadTracker.ProgressListener listener : addedListeners) {
            tracker.removeListener(listener);
        }
        addedListeners.clear();
        syncManager.removeItemListener(syncListener);
    }

    /**
     * Pauses the transfer whose id is stored in the content's retry count.
     */
    public void deleteLectureFiles(LectureItem item) {
        cacheManager.pause(item.getOfflineContent().getRetryCount());
    }

    /**
     * Runs database and transfer calls on a worker thread: it reuses finished content when
     * present, and otherwise resumes or starts a transfer.
     */
    private static class StatusUpdateTask extends AsyncTask<Void, Void, Void> {
        private final long lectureId;
        private final long userId;
        private final OfflineDownloadTracker.ProgressListener listener;

        StatusUpdateTask(long lectureId, long userId,
                         OfflineDownloadTracker.ProgressListener listener) {
            this.lectureId = lectureId;
            this.userId = userId;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ExamDataSource data = Database_Offline.getInstance(Application_Schoox.getInstance()).getOfflineDao();
            S3TransferManager cache = S3TransferManager.getInstance();
            List<OfflineContent> results = data.getExamAttempts(lectureId);
            LectureItem item = data.getAnswerByQuestion(lectureId, userId);
            // check if lecture is downloaded already
            if (!results.isEmpty()) {
                for (OfflineContent result : results) {
                    if (result.getVersion() == 100) {
                        if (listener != null) {
                            listener.onComplete(result.getFileName(), userId);
                        }
                        data.saveExamResult(OfflineContent.copyFor(result, userId));
                        return null;
                    }
                }
            }
            // otherwise resume the pending download or start a new one
            List<OfflineContent> markers = data.filterByExam(Collections.singletonList(lectureId), userId);
            if (!markers.isEmpty()) {
                OfflineContent content = markers.get(0);
                if (!cache.resume(content.getRetryCount())) {
                    // The final flag is true only when the item's status is "scorm".
                    content.setRetryCount(cache.download(content.getFileName(), content.getFilePath(), content.getCachedAt(), item.getStatus().equals("scorm")));
                    data.saveExamResult(content);
                }
            }
            return null;
        }
    }

    /**
     * Downloads one subtitle file into the app-private video-subtitles folder.
     */
    private class SubtitleDownloadTask extends AsyncTask<String, Void, String> {
        private LectureAttachment subtitle;

        SubtitleDownloadTask(LectureAttachment subtitle) {
            this.subtitle = subtitle;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The URL is the attachment name as host plus the file name. Example: "en.vtt" is
                // stored as <cacheKey>.vtt, while any other name such as "en.txt" gets ".srt".
                String url = "https://" + subtitle.getName() + "/" + subtitle.getFileName();
                String ext = subtitle.getFileName().endsWith(".vtt") ? ".vtt" : ".srt";
                String path = Application_Schoox.getInstance()
                        .getDir("video-subtitles", Context.MODE_PRIVATE).getAbsolutePath()
                        + "/" + subtitle.getCacheKey() + ext;
                return ApiService.INSTANCE.downloadBinary(Application_Schoox.getInstance(),
                        url, path);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On success the attachment's file name becomes the returned value, and the
            // repository's removeMarker is then called with it.
            if (result != null) {
                subtitle.setFileName(result);
                repository.removeMarker(subtitle);
            }
        }
    }
}

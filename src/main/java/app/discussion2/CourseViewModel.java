/*
 * Exposes offline course data to the UI as LiveData built on an OfflineContentManager over the
 * offline database. loadLectures and loadScorm post a LoadRequest, and each request switches its
 * chain to fresh repository queries, so only the latest request feeds itemsById or courseDetails.
 * The SCORM chain queries the tree twice with different flag values, refreshes the first attempt
 * and removes SCORM items whose unpacked files are gone. syncProgress registers a callback with
 * the shared OfflineSyncManager and relays its reports into downloadResult, and onCleared resets
 * that manager.
 */
package app.discussion2;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import app.data.local.CourseReport;
import app.data.local.ExamAttemptData;
import app.data.local.LectureItem;
import app.data.local.OfflineContent;
import app.data.local.OfflineContentManager;
import app.data.local.OfflineSyncManager;

import app.resources2.Academy;
import app.resources2.Course;

import androidx.arch.core.util.Function;

import core.schoox.db.offline.Database_Offline;
import core.schoox.utils.Application_Schoox;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseViewModel extends AndroidViewModel {

    /**
     * Built once in the constructor from the offline DAO; the transformation functions reach it
     * through getRepository.
     */
    private final OfflineContentManager repository;
    private final OfflineSyncManager manager;


    private final MutableLiveData<LoadRequest> loadRequests = new MutableLiveData<>();
    /**
     * Recomputed per posted request; switchMap drops the query from the previous request, so an
     * older load cannot overwrite a newer one.
     */
    public final LiveData<Map<Long, LectureItem>> itemsById = Transformations.switchMap(loadRequests, new Function<LoadRequest, LiveData<Map<Long, LectureItem>>>() {
        @Override
        public LiveData<Map<Long, LectureItem>> apply(LoadRequest request) {
            return Transformations.map(
                    getRepository(CourseViewModel.this).loadCourseTree(request.lecture, request.course.getId(), request.lectureId),
                    new Function<List<ExamAttemptData>, Map<Long, LectureItem>>() {
                        @Override
                        public Map<Long, LectureItem> apply(List<ExamAttemptData> attempts) {
                            // Items are keyed by getCourseId(); duplicate keys keep the last item.
                            // Only the first attempt is read; an empty list yields an empty map.
                            Map<Long, LectureItem> map = new HashMap<>();
                            if (attempts.isEmpty()) {
                                return map;
                            }
                            for (LectureItem item : attempts.get(0).getAnswers()) {
                                map.put(item.getCourseId(), item);
                            }
                            return map;
                        }
                    });
        }
    });

    private final MutableLiveData<LoadRequest> scormRequests = new MutableLiveData<>();
    public final LiveData<ExamAttemptData> courseDetails = Transformations.switchMap(scormRequests, new Function<LoadRequest, LiveData<ExamAttemptData>>() {
        @Override
        public LiveData<ExamAttemptData> apply(LoadRequest request) {

            // First query with the flag true; its result only gates the rest, as none of its
            // entries is used beyond the empty check.
            final LiveData<List<ExamAttemptData>> base = getRepository(CourseViewModel.this).loadCourseTreeFiltered(request.lecture,
                    request.course.getId(), request.lectureId, true);

            return Transformations.switchMap(base, new Function<List<ExamAttemptData>, LiveData<ExamAttemptData>>() {
                @Override
                public LiveData<ExamAttemptData> apply(List<ExamAttemptData> attempts) {
                    if (attempts == null || attempts.isEmpty()) {
                        // Returning null from a switchMap function leaves courseDetails without a
                        // new value rather than posting null.
                        return null;
                    }

                    // Second query with the flag false; its first entry is the attempt that gets
                    // refreshed.
                    LiveData<List<ExamAttemptData>> filtered = getRepository(CourseViewModel.this).loadCourseTreeFiltered(request.lecture,
                            request.course.getId(), request.lectureId, false);


                    return Transformations.switchMap(filtered, new Function<List<ExamAttemptData>, LiveData<ExamAttemptData>>() {
                        @Override
                        public LiveData<ExamAttemptData> apply(List<ExamAttemptData> fixed) {
                            if (fixed == null || fixed.isEmpty()) {
                                return null;
                            }
                            // Only fixed.get(0) is refreshed; later entries are ignored.
                            LiveData<ExamAttemptData> refresh = getRepository(CourseViewModel.this).refreshCourse(fixed.get(0), false);

                            return Transformations.map(refresh, new Function<ExamAttemptData, ExamAttemptData>() {
                                @Override
                                public ExamAttemptData apply(ExamAttemptData attempt) {
                                    for (LectureItem item : attempt.getAnswers()) {
                                        if (item.getStatus().equalsIgnoreCase("scorm")) {
                                            OfflineContent content = item.getOfflineContent();
                                            // Removes every ".zip" from the stored path to get the
                                            // unpacked folder: a path a/lesson.zip is checked for
                                            // a/lesson/course/configuration.js.
                                            File err = new File(content.getFilePath().replace(".zip", ""), "/course/configuration.js");
                                            if (!err.exists()) {
                                                // the unpacked SCORM package is missing, drop the stale item
                                                getRepository(CourseViewModel.this).deleteItem(item);
                                            }
                                        }
                                    }

                                    return attempt;
                                }
                            });
                        }
                    });

                }
            });
        }
    });

    /**
     * Typed as LiveData for observers but created as MutableLiveData so loadDownload can post reports into it.
     */
    public final LiveData<CourseReport> downloadResult = new MutableLiveData<>();

    /**
     * Builds the repository from the offline database's shared instance, fetched with the
     * application context getter rather than app, and keeps OfflineSyncManager.getInstance() for
     * onCleared.
     */
    public CourseViewModel(Application app) {
        super(app);
        repository = new OfflineContentManager(Database_Offline.getInstance(Application_Schoox.getContext()).getOfflineDao());
        manager = OfflineSyncManager.getInstance();
    }

    public void loadLectures(Academy course, Course lecture, long lectureId) {
        // postValue may be called from any thread; two posts before the main thread runs can
        // merge, keeping only the last request.
        loadRequests.postValue(new LoadRequest(course, lecture, lectureId));
    }

    public void syncProgress(long courseId) {
        OfflineSyncManager syncManager = OfflineSyncManager.getInstance();
        // Registers before calling sync so reports from that sync can reach downloadResult.
        syncManager.setCallback(courseId, new OfflineSyncManager.SyncCallback() {
            @Override
            public void onResult(CourseReport report) {
                ((MutableLiveData<CourseReport>) downloadResult).postValue(report);

            }

        });
        syncManager.sync();

    }

    public void loadScorm(Academy course, Course lecture, long lectureId) {
        scormRequests.postValue(new LoadRequest(course, lecture, lectureId));
    }

    static OfflineContentManager getRepository(CourseViewModel courseViewModel) {
        return courseViewModel.repository;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Resets the sync manager obtained at construction once the ViewModel is discarded.
        manager.reset();
    }


    /**
     * Immutable bundle of one load's arguments; the repository receives course.getId() plus
     * lecture and lectureId as given.
     */
    class LoadRequest {
        final Academy course;
        final Course lecture;
        final long lectureId;

        LoadRequest(Academy course, Course lecture, long lectureId) {
            this.course = course;
            this.lecture = lecture;
            this.lectureId = lectureId;
        }
    }

}

package app.discussion2;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.a_2;
import androidx.lifecycle.f0_2;
import androidx.lifecycle.q_2;

import app.data.local.CourseReport;
import app.data.local.ExamAttemptData;
import app.data.local.LectureItem;
import app.data.local.OfflineContent;
import app.data.local.OfflineContentManager;
import app.data.local.OfflineSyncManager;

import app.resources2.Academy;
import app.resources2.Course;

import cl.Employee;

import core.schoox.db.offline.Database_Offline;
import core.schoox.utils.Application_Schoox;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Exposes the lecture items, SCORM course details and download reports, each driven by its own
 * request LiveData.
 */
public class CourseViewModel extends a_2 {

    private final OfflineContentManager repository;
    private final OfflineSyncManager manager;


    private final q_2<LoadRequest> loadRequests = new q_2<>();
    /**
     * Each new LoadRequest swaps to a fresh repository query, so only the latest request's items
     * are emitted.
     */
    public final LiveData<Map<Long, LectureItem>> itemsById = f0_2.b(loadRequests, new Employee<LoadRequest, LiveData<Map<Long, LectureItem>>>() {
        @Override
        public LiveData<Map<Long, LectureItem>> apply(LoadRequest request) {
            return f0_2.a(
                    getRepository(CourseViewModel.this).loadCourseTree(request.lecture, request.course.getId(), request.lectureId),
                    new Employee<List<ExamAttemptData>, Map<Long, LectureItem>>() {
                        @Override
                        public Map<Long, LectureItem> apply(List<ExamAttemptData> attempts) {
                            // Items are keyed by getCourseId(); duplicate keys keep the last item.
                            // Only the first attempt is read, so an empty list throws.
                            Map<Long, LectureItem> map = new HashMap<>();
                            for (LectureItem item : attempts.get(0).getAnswers()) {
                                map.put(item.getCourseId(), item);
                            }
                            return map;
                        }
                    });
        }
    });

    private final q_2<LoadRequest> scormRequests = new q_2<>();
    public final LiveData<ExamAttemptData> courseDetails = f0_2.b(scormRequests, new Employee<LoadRequest, LiveData<ExamAttemptData>>() {
        @Override
        public LiveData<ExamAttemptData> apply(LoadRequest request) {

            // Queries with the flag true first; an empty or null result maps to null and stops the
            // chain before the second query.
            final LiveData<List<ExamAttemptData>> base = getRepository(CourseViewModel.this).loadCourseTreeFiltered(request.lecture,
                    request.course.getId(), request.lectureId, true);

            return f0_2.b(base, new Employee<List<ExamAttemptData>, LiveData<ExamAttemptData>>() {
                @Override
                public LiveData<ExamAttemptData> apply(List<ExamAttemptData> attempts) {
                    if (attempts == null || attempts.isEmpty()) {
                        return null;
                    }

                    LiveData<List<ExamAttemptData>> filtered = getRepository(CourseViewModel.this).loadCourseTreeFiltered(request.lecture,
                            request.course.getId(), request.lectureId, false);


                    return f0_2.b(filtered, new Employee<List<ExamAttemptData>, LiveData<ExamAttemptData>>() {
                        @Override
                        public LiveData<ExamAttemptData> apply(List<ExamAttemptData> fixed) {
                            if (fixed == null || fixed.isEmpty()) {
                                return null;
                            }
                            // The refreshed attempt's SCORM items are checked on disk before they
                            // are emitted.
                            LiveData<ExamAttemptData> refresh = getRepository(CourseViewModel.this).refreshCourse(fixed.get(0), false);

                            return f0_2.a(refresh, new Employee<ExamAttemptData, ExamAttemptData>() {
                                @Override
                                public ExamAttemptData apply(ExamAttemptData attempt) {
                                    for (LectureItem item : attempt.getAnswers()) {
                                        if (item.getStatus().equalsIgnoreCase("scorm")) {
                                            OfflineContent content = item.getOfflineContent();
                                            // Strips ".zip" from the package path to get the
                                            // unpacked folder, e.g. "a/pkg.zip" becomes
                                            // "a/pkg/course/configuration.js".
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
     * Typed as LiveData for observers but created as q_2 so loadDownload can post reports into it.
     */
    public final LiveData<CourseReport> downloadResult = new q_2<>();

    public CourseViewModel(Application app) {
        super(app);
        repository = new OfflineContentManager(Database_Offline.getInstance(Application_Schoox.getContext()).getOfflineDao());
        manager = OfflineSyncManager.getInstance();
    }

    public void loadItems(Academy course, Course lecture, long lectureId) {
        loadRequests.m(new LoadRequest(course, lecture, lectureId));
    }

    /**
     * Registers the callback for this course id, then starts the sync, so the callback is set
     * before any result arrives.
     */
    public void loadDownload(long courseId) {
        OfflineSyncManager syncManager = OfflineSyncManager.getInstance();
        syncManager.setCallback(courseId, new OfflineSyncManager.SyncCallback() {
            @Override
            public void onResult(CourseReport report) {
                ((q_2<CourseReport>) downloadResult).m(report);

            }

        });
        syncManager.sync();

    }

    public void loadScorm(Academy course, Course lecture, long lectureId) {
        scormRequests.m(new LoadRequest(course, lecture, lectureId));
    }

    static OfflineContentManager getRepository(CourseViewModel courseViewModel) {
        return courseViewModel.repository;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Resets the shared sync manager when the model is cleared so stale callbacks are not
        // kept.
        manager.reset();
    }


    /**
     * Immutable parameters of one load; a new instance per call triggers the switch maps.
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

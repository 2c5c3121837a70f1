package images;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import app.data.local.LectureSync;
import app.data.local.OfflineSyncManager;

/**
 * Records, in the offline store, that a downloaded image lecture was opened (one view, no time) or
 * stayed shown one more second (no view, 1.0 s), for the next sync to send; the sync manager adds
 * each record to the lecture's pending one.
 */
public class AttendanceViewModel extends AndroidViewModel {

    public AttendanceViewModel(@NonNull Application application) {
        super(application);
    }

    public void updateAttendance(final long lectureId, final long courseId, final long userId, final long views, final double seconds) {
        LectureSync lectureSync = new LectureSync();
        lectureSync.setLectureId(lectureId);
        lectureSync.setCourseId(courseId);
        lectureSync.setUserId(userId);
        lectureSync.setAdditionalViewCount(views);
        lectureSync.setAdditionalRealTime(seconds);
        lectureSync.setLastAttempt(System.currentTimeMillis());
        lectureSync.setType("image");
        OfflineSyncManager.getInstance().saveLecture(lectureSync);
    }
}

package player;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.data.local.ExamDataSource;
import app.data.local.LectureSync;
import app.data.local.OfflineSyncManager;

import core.schoox.db.offline.Database_Offline;

/**
 * A lecture player's data: the stored lecture (for its saved position) and the progress reports,
 * which go through OfflineSyncManager like the document player's (ProgressViewModel) and reach
 * the server on its next sync.
 */
public class PlayerViewModel extends AndroidViewModel {

    private final ExamDataSource dao;

    public PlayerViewModel(Application application) {
        super(application);
        dao = Database_Offline.getInstance(application).getOfflineDao();
    }

    /** The stored lecture of this user (a LectureItem), or null when it is not stored; read off the main thread. */
    public LiveData getLecture(final long lectureId, final long courseId, final long userId) {
        final MutableLiveData result = new MutableLiveData();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                result.postValue(dao.getAnswerByQuestion(lectureId, userId));
            }
        });
        return result;
    }

    /**
     * startOrEnd 1 counts a view (a start event), 0 a progress sample; duration is the furthest
     * point reached in seconds, progress a percentage, currentTime the seconds played since the
     * last report. Negative values (the start event's placeholders) add nothing.
     */
    public void sendProgress(long lectureId, long courseId, long userId, long startOrEnd, double duration, double progress, double currentTime, String type) {
        LectureSync lectureSync = new LectureSync();
        lectureSync.setLectureId(lectureId);
        lectureSync.setCourseId(courseId);
        lectureSync.setUserId(userId);
        lectureSync.setType(type);
        lectureSync.setLastAttempt(System.currentTimeMillis());
        lectureSync.setAdditionalViewCount(startOrEnd);
        if (currentTime > 0) {
            lectureSync.setAdditionalRealTime(currentTime);
        }
        if (duration > 0) {
            lectureSync.setCurrentTime(duration);
        }
        if (progress > 0) {
            lectureSync.setProgress(progress);
        }
        OfflineSyncManager.getInstance().saveLecture(lectureSync);
    }
}

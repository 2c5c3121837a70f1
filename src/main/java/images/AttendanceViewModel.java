package images;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import core.schoox.db.offline.Database_Offline;
import core.schoox.utils.Application_Schoox;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Records, in the offline store, that a downloaded image lecture was opened (status 1, progress 0)
 * or seen through (status 0, progress 1), for the next sync to send.
 */
public class AttendanceViewModel extends AndroidViewModel {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public AttendanceViewModel(@NonNull Application application) {
        super(application);
    }

    public void updateAttendance(final long courseId, final long lectureId, final long startTime, final long status, final double progress) {
        final long userId = Application_Schoox.getInstance().getUserId();
        final long now = System.currentTimeMillis() / 1000L;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Database_Offline.getInstance(getApplication()).getOfflineDao().saveProgress(userId, courseId, lectureId, "image",
                        startTime, now, "", Math.max(0L, now - startTime), (float) progress, (int) status);
            }
        });
    }

    @Override
    protected void onCleared() {
        executor.shutdown();
        super.onCleared();
    }
}

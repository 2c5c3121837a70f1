/*
 * Records document reading progress for later sync. saveProgress fills a new LectureSync with the
 * ids, view count, time and page data, then hands it to the shared OfflineSyncManager instance.
 */
package progress;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.data.local.LectureSync;
import app.data.local.OfflineSyncManager;

public class ProgressViewModel extends AndroidViewModel {

    public ProgressViewModel(Application application) {
        super(application);
    }

    public void saveProgress(long lectureId, long collectionId, long userId, long views, double seconds, long page, long pages) {
        LectureSync lectureSync = new LectureSync();

        lectureSync.setLectureId(lectureId);
        lectureSync.setCourseId(collectionId);
        lectureSync.setUserId(userId);
        lectureSync.setAdditionalViewCount(lectureSync.getAdditionalViewCount() + views);
        lectureSync.setLastAttempt(System.currentTimeMillis());
        lectureSync.setType("document");

        // Time of zero or less is not added.
        if(seconds>0){
            lectureSync.setAdditionalRealTime(lectureSync.getAdditionalRealTime() +  seconds);
        }

        //progress
        if (pages > 0) {
            lectureSync.setPage(page);
            lectureSync.setTotalPages(pages);
            // The casts avoid long division: page 3 of 12 gives 25.0, where 3 / 12 in long
            // arithmetic would give 0.
            double percentage = (((double) page / (double) pages) * 100);
            // Progress is set only if it exceeds the value already held by this newly created
            // object.
            if (percentage > lectureSync.getProgress()) {
                lectureSync.setProgress(percentage);
            }
        }


        OfflineSyncManager.getInstance().saveLecture(lectureSync);
    }
}

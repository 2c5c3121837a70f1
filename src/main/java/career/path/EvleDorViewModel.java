/*
 * Exposes two request-driven streams to the UI: loadPath feeds a preview request and loadStores a
 * follow request, each wrapped in a PathRequest. switchMap turns each new request into a fresh
 * LiveData from EvleDorLoader or CareerRepository, so observers of getPath and getStores only see
 * the result of the latest request. Loads start only while the result LiveData has an active
 * observer.
 */
package career.path;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import career.CareerRepository;
import career.FollowResult;
import androidx.arch.core.util.Function;

public class EvleDorViewModel extends AndroidViewModel {

    private final MutableLiveData pathRequests = new MutableLiveData();
    private final MutableLiveData storeRequests = new MutableLiveData();
    /**
     * Each request replaces the previous source, so a slow earlier response that arrives late is
     * ignored.
     */
    private LiveData pathResults = Transformations.switchMap(pathRequests, new Function() {
        @Override
        public LiveData apply(Object o) {
            return loadPreview((PathRequest) o);
        }

        public LiveData loadPreview(PathRequest input) {
            // PathRequest stores academyId first but fetchPreview takes userId first, so the
            // accessors must match the parameter names, not the positions.
            return Transformations.map(EvleDorLoader.fetchPreview(PathRequest.getUserId(input), PathRequest.getAcademyId(input), PathRequest.getJobId(input), PathRequest.getLevel(input)), new Function() {
                // Pass-through map; it only narrows the value to EvleDorResult.
                public EvleDorResult identity(EvleDorResult v) {
                    return v;
                }

                @Override
                public EvleDorResult apply(Object o) {
                    return identity((EvleDorResult) o);
                }
            });
        }
    });
    private LiveData storeResults = Transformations.switchMap(storeRequests, new Function() {
        @Override
        public LiveData apply(Object o) {
            return loadFollow((PathRequest) o);
        }

        public LiveData loadFollow(PathRequest input) {
            return Transformations.map(CareerRepository.followPath(PathRequest.getUserId(input), PathRequest.getAcademyId(input), PathRequest.getJobId(input), PathRequest.getLevel(input)), new Function() {
                public FollowResult identity(FollowResult v) {
                    return v;
                }

                @Override
                public FollowResult apply(Object o) {
                    return identity((FollowResult) o);
                }
            });
        }
    });

    public EvleDorViewModel(Application application) {
        super(application);
    }

    /**
     * setValue must be called on the main thread; repeating the same values still triggers a new
     * load, because each call creates a new PathRequest.
     */
    public void loadStores(long academyId, long userId, long jobId, int level) {
        this.storeRequests.setValue(new PathRequest(academyId, userId, jobId, level));
    }

    public void loadPath(long academyId, long userId, long jobId, int level) {
        this.pathRequests.setValue(new PathRequest(academyId, userId, jobId, level));
    }

    public LiveData getStores() {
        return storeResults;
    }

    public LiveData getPath() {
        return pathResults;
    }

    /**
     * Immutable carrier of the four request values, read through the static accessors.
     */
    private static class PathRequest {
        private final long academyId;
        private final long userId;
        private final long jobId;
        private final int level;

        PathRequest(long academyId, long userId, long jobId, int level) {
            this.academyId = academyId;
            this.userId = userId;
            this.jobId = jobId;
            this.level = level;
        }

        static long getAcademyId(PathRequest request) {
            return request.academyId;
        }

        static long getJobId(PathRequest request) {
            return request.jobId;
        }

        static int getLevel(PathRequest request) {
            return request.level;
        }

        static long getUserId(PathRequest request) {
            return request.userId;
        }
    }
}

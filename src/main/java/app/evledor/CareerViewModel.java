/*
 * Exposes career paths, the job-selection reply and the unfollow reply as LiveData driven by
 * request triggers. A caller asks through loadPaths, loadJob or unfollow; each sets a
 * CareerRequest on a trigger, and switchMap turns it into a CareerApi call whose LiveData replaces
 * the previous one. loadPaths and loadJob also raise a loading flag, which the mapping lowers when
 * the reply arrives. The load methods use setValue on the triggers, so they must run on the main
 * thread.
 */
package app.evledor;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import androidx.arch.core.util.Function;

public class CareerViewModel extends AndroidViewModel {

    private final MutableLiveData<CareerRequest> pathsRequest = new MutableLiveData<>();
    private final MutableLiveData<CareerRequest> jobRequest = new MutableLiveData<>();
    private final MutableLiveData<CareerRequest> unfollowRequest = new MutableLiveData<>();
    private final MutableLiveData<Boolean> pathsLoading = new MutableLiveData<>();
    private final MutableLiveData<Boolean> jobLoading;
    private LiveData paths;
    private LiveData job;
    private LiveData unfollowResult;

    public CareerViewModel(Application application) {
        super(application);
        pathsLoading.setValue(false);
        jobLoading = new MutableLiveData<>();
        jobLoading.setValue(false);
        // switchMap only calls CareerApi while the returned LiveData has an active observer, so a
        // request set with nobody observing getPaths waits until observation starts; a newer
        // request drops the older result source.
        paths = Transformations.switchMap(pathsRequest, new Function<CareerRequest, LiveData<CareerOverview>>() {
            @Override
            public LiveData<CareerOverview> apply(CareerRequest careerRequest) {
                LiveData<CareerOverview> t = CareerApi.fetchPaths(careerRequest.getUserId(), careerRequest.getAcadId());
                return Transformations.map(t, new Function<CareerOverview, CareerOverview>() {
                    @Override
                    public CareerOverview apply(CareerOverview careerOverview) {
                        // Runs on every reply, including the null posted on failure, so the flag
                        // drops after a failed request as well.
                        pathsLoading.postValue(false);
                        return careerOverview;
                    }
                });
            }
        });
        job = Transformations.switchMap(jobRequest, new Function<CareerRequest, LiveData<Job>>() {
            @Override
            public LiveData<Job> apply(CareerRequest careerRequest) {
                LiveData<Job> t = CareerApi.setJob(careerRequest.getUserId(), careerRequest.getAcadId(), careerRequest.getJobId());
                return Transformations.map(t, new Function<Job, Job>() {
                    @Override
                    public Job apply(Job careerOverview) {
                        // Lowers jobLoading for the setJob reply whether it holds a Job or null.
                        jobLoading.postValue(false);
                        return careerOverview;
                    }
                });
            }
        });
        // Unfollow has no loading flag; the mapping passes the Boolean, or the null posted on
        // failure, through unchanged.
        unfollowResult = Transformations.switchMap(unfollowRequest, new Function<CareerRequest, LiveData<Boolean>>() {
            @Override
            public LiveData<Boolean> apply(CareerRequest careerRequest) {
                LiveData<Boolean> t = CareerApi.unfollowPath(careerRequest.getUserId(), careerRequest.getAcadId(), careerRequest.getJobId());
                return Transformations.map(t, new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean done) {
                        return done;
                    }
                });
            }
        });
    }

    public void loadPaths(long acadId, long userId) {
        pathsLoading.postValue(true);
        // Arguments go in acadId, userId, jobId order to match the CareerRequest constructor;
        // jobId is 0 because fetching paths needs no job.
        pathsRequest.setValue(new CareerRequest(acadId, userId, 0));
    }

    public LiveData getPaths() {
        return paths;
    }

    public LiveData getPathsLoading() {
        return pathsLoading;
    }

    public LiveData getJobLoading() {
        return jobLoading;
    }

    public LiveData getJob() {
        return job;
    }

    public LiveData getUnfollowResult() {
        return unfollowResult;
    }

    public void loadJob(long acadId,long userId,  long jobId) {
        jobLoading.postValue(true);
        jobRequest.setValue(new CareerRequest(acadId, userId, jobId));
    }

    public void unfollow(long acadId, long userId, long jobId) {
        unfollowRequest.setValue(new CareerRequest(acadId, userId, jobId));
    }

    /**
     * Immutable set of ids carried from a load method to the matching switchMap function.
     */
    private class CareerRequest {
        private final long acadId;
        private final long userId;
        private final long jobId;

        CareerRequest(long acadId, long userId, long jobId) {
            this.acadId = acadId;
            this.userId = userId;
            this.jobId = jobId;
        }

        public long getAcadId() {
            return acadId;
        }

        public long getJobId() {
            return jobId;
        }

        public long getUserId() {
            return userId;
        }
    }
}

/*
 * Gives the UI LiveData streams for career-path actions, each driven by a request trigger. Each
 * action method wraps its ids in a CareerRequest and sets it on its own trigger. A switchMap on
 * that trigger calls the matching CareerRepository method and follows the LiveData it returns,
 * dropping the previous call's stream when a new request arrives. A loading flag turns true when a
 * path is requested and false when that result arrives. The action methods use setValue, so they
 * must be called on the main thread.
 */
package career;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import androidx.arch.core.util.Function;

import java.util.List;

public class CareerViewModel extends AndroidViewModel {

    private LiveData followResult;
    private LiveData unfollowResult;
    private LiveData skills;
    private LiveData evleDor;

    private final MutableLiveData<CareerRequest> followTrigger = new MutableLiveData<>();
    private final MutableLiveData<CareerRequest> unfollowTrigger = new MutableLiveData<>();
    private final MutableLiveData<CareerRequest> pathTrigger = new MutableLiveData<>();
    private final MutableLiveData<CareerRequest> skillsTrigger = new MutableLiveData<>();

    private final MutableLiveData<Boolean> loadingTrigger = new MutableLiveData<>();

    public CareerViewModel(Application application) {
        super(application);

        // Starts at false so an observer sees a not-loading state before any request is made.
        loadingTrigger.setValue(false);

        // switchMap only watches its trigger while evleDor has an active observer, so a request
        // set with no observer attached starts no fetch until one attaches.
        evleDor = Transformations.switchMap(pathTrigger, new Function<CareerRequest, LiveData<EvleDor>>() {
            @Override
            public LiveData<EvleDor> apply(final CareerRequest input) {
                return Transformations.map(CareerRepository.fetchEvleDor(CareerRequest.getUserId(input), CareerRequest.getAcademyId(input), CareerRequest.getJobId(input)), new Function<EvleDor, EvleDor>() {

                    @Override
                    public EvleDor apply(EvleDor input) {
                        // Clears the loading flag on every delivered result, including a null one
                        // from a failed call.
                        loadingTrigger.postValue(false);
                        return input;
                    }
                });
            }
        });

        skills = Transformations.switchMap(skillsTrigger, new Function<CareerRequest, LiveData<androidx.core.util.Pair<Long, List<Skill>>>>() {
            @Override
            public LiveData<androidx.core.util.Pair<Long, List<Skill>>> apply(final CareerRequest input) {
                return Transformations.map(CareerRepository.fetchSkills(CareerRequest.getUserId(input), CareerRequest.getAcademyId(input), CareerRequest.getJobId(input), CareerRequest.getCourseId(input)), new Function<androidx.core.util.Pair<Long, List<Skill>>, androidx.core.util.Pair<Long, List<Skill>>>() {

                    @Override
                    public androidx.core.util.Pair<Long, List<Skill>> apply(androidx.core.util.Pair<Long, List<Skill>> input) {
                        return input;
                    }
                });
            }
        });

        unfollowResult = Transformations.switchMap(unfollowTrigger, new Function<CareerRequest, LiveData<Boolean>>() {
            @Override
            public LiveData<Boolean> apply(final CareerRequest input) {
                return Transformations.map(CareerRepository.unfollowPath(CareerRequest.getUserId(input), CareerRequest.getAcademyId(input), CareerRequest.getJobId(input)), new Function<Boolean, Boolean>() {

                    @Override
                    public Boolean apply(Boolean input) {
                        return input;
                    }
                });
            }
        });

        followResult = Transformations.switchMap(followTrigger, new Function<CareerRequest, LiveData<FollowResult>>() {
            @Override
            public LiveData<FollowResult> apply(final CareerRequest input) {
                // The skill level is always 0 here, so the FollowResult delivered to observers
                // carries level 0.
                return Transformations.map(CareerRepository.followPath(CareerRequest.getUserId(input), CareerRequest.getAcademyId(input), CareerRequest.getJobId(input), 0), new Function<FollowResult, FollowResult>() {

                    @Override
                    public FollowResult apply(FollowResult input) {
                        return input;
                    }
                });
            }
        });
    }

    public void follow(long academyId, long userId, long jobId) {
        followTrigger.setValue(new CareerRequest(academyId, userId, jobId, 0));
    }

    public void loadEvleDor(long academyId, long userId, long jobId) {
        // The loading flag is posted, so it reaches observers on a later main-loop pass. The
        // switchMap above clears it when the path arrives.
        loadingTrigger.postValue(true);
        pathTrigger.setValue(new CareerRequest(academyId, userId, jobId, 0));
    }

    public LiveData getFollowResult() {
        return followResult;
    }


    public LiveData getEvleDor() {
        return evleDor;
    }

    public LiveData getLoading() {
        return loadingTrigger;
    }

    public LiveData getUnfollowResult() {
        return unfollowResult;
    }

    public LiveData getSkills() {
        return skills;
    }


    public void unfollow(long academyId, long userId, long jobId) {
        unfollowTrigger.setValue(new CareerRequest(academyId, userId, jobId, 0));
    }

    public void loadSkills(long academyId, long userId, long jobId, long courseId) {
        // The only action that passes a real courseId; the others pass 0.
        skillsTrigger.setValue(new CareerRequest(academyId, userId, jobId, courseId));
    }


    /**
     * The constructor takes academyId first and jobId before courseId, while CareerRepository
     * methods take userId first. The static getters read each field by name, so the two orders
     * never get mixed.
     */
    private static class CareerRequest {
        private final long academyId;
        private final long userId;
        private final long courseId;
        private final long jobId;

        CareerRequest(long academyId, long userId, long jobId, long courseId) {
            this.academyId = academyId;
            this.userId = userId;
            this.jobId = jobId;
            this.courseId = courseId;
        }

        static long getUserId(CareerRequest request) {
            return request.userId;
        }

        static long getCourseId(CareerRequest careerRequest) {
            return careerRequest.courseId;
        }

        static long getJobId(CareerRequest request) {
            return request.jobId;
        }

        static long getAcademyId(CareerRequest request) {
            return request.academyId;
        }
    }
}

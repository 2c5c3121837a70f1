/*
 * Serves onboarding infographics that are fetched again for each new filter set, along with a
 * loading flag. load marks loading true and stores a new request in filters. switchMap then moves
 * infographics to a fresh repository fetch, mapped through a step that clears loading when the
 * report arrives. The previous fetch is detached, so only the latest request's report reaches
 * infographics.
 */
package onboarding;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import androidx.arch.core.util.Function;

import app.dashboard.model.OnboardingReport;

public class OnBoardingViewModel extends AndroidViewModel {

    /**
     * Holds the latest request and stays empty until load is first called.
     */
    private final MutableLiveData filters = new MutableLiveData();
    private final MutableLiveData loading = new MutableLiveData();
    private LiveData infographics;

    public OnBoardingViewModel(Application application) {
        super(application);

        // Starts true, so observers see a busy state before the first load. setValue here needs
        // the constructor to run on the main thread.
        loading.setValue(true);
        // Every new filter set starts a fetch; loading is cleared once its report arrives.
        infographics = Transformations.switchMap(filters, new Function() {
            @Override
            public Object apply(Object value) {
                return loadRequest((OnBoardingRequest) value);
            }

            public LiveData loadRequest(OnBoardingRequest onBoardingRequest) {
                return Transformations.map(OnBoardingRepository.fetchInfographics(onBoardingRequest.academyId, onBoardingRequest.type, onBoardingRequest.aboveUnit, onBoardingRequest.unit, onBoardingRequest.job), new Function() {
                    @Override
                    public Object apply(Object value) {
                        return onReport((OnboardingReport) value);
                    }

                    public OnboardingReport onReport(OnboardingReport report) {
                        // This also runs for a null report, so loading clears even when the
                        // request returned nothing.
                        loading.postValue(false);
                        return report;
                    }
                });
            }
        });
    }

    public MutableLiveData getLoadingState() {
        return loading;
    }

    public LiveData getInfographics() {
        return infographics;
    }

    public void load(long academyId, String type, String aboveUnit, String unit, String job) {
        // filters uses setValue, so load must be called on the main thread; loading is posted and
        // lands a little later.
        loading.postValue(true);
        filters.setValue(new OnBoardingRequest(academyId, type, aboveUnit, unit, job));
    }


    /**
     * An immutable snapshot of one filter set, read by the switchMap function to start the fetch.
     */
    private class OnBoardingRequest {
        private final long academyId;
        private final String type;
        private final String aboveUnit;
        private final String unit;
        private final String job;

        OnBoardingRequest(long academyId, String type, String aboveUnit, String unit, String job) {
            this.academyId = academyId;
            this.type = type;
            this.aboveUnit = aboveUnit;
            this.unit = unit;
            this.job = job;
        }
    }
}

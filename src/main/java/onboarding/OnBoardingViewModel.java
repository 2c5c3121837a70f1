package onboarding;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.f0_2;
import androidx.lifecycle.q_2;

import cl.l_2;

import app.dashboard.model.OnboardingReport;

public class OnBoardingViewModel extends AndroidViewModel {

    private final q_2 filters = new q_2();
    private final q_2 loading = new q_2();
    private LiveData infographics;

    public OnBoardingViewModel(Application application) {
        super(application);

        // o is used because the constructor runs on the main thread; it shows loading before any
        // filters are set.
        loading.o(true);
        // Every new filter set starts a fetch; loading is cleared once its report arrives.
        infographics = f0_2.b(filters, new l_2() {
            @Override
            public Object H(Object value) {
                return loadRequest((OnBoardingRequest) value);
            }

            public LiveData loadRequest(OnBoardingRequest onBoardingRequest) {
                LiveData output1 = f0_2.a(OnBoardingRepository.fetchInfographics(onBoardingRequest.academyId, onBoardingRequest.type, onBoardingRequest.aboveUnit, onBoardingRequest.unit, onBoardingRequest.job), new l_2() {
                    @Override
                    public Object H(Object value) {
                        return onReport((OnboardingReport) value);
                    }

                    public OnboardingReport onReport(OnboardingReport report) {
                        // Loading is cleared for every report, including a null one from a failed
                        // request.
                        loading.m(false);
                        return report;
                    }
                });
                return output1;
            }
        });
    }

    public q_2 getLoadingState() {
        return loading;
    }

    public LiveData getInfographics() {
        return infographics;
    }

    public void load(long academyId, String type, String aboveUnit, String unit, String job) {
        // Loading is set through m, a posted update, before o sets the filters directly, so the
        // loading=true update may be applied after the filters change.
        loading.m(true);
        filters.o(new OnBoardingRequest(academyId, type, aboveUnit, unit, job));
    }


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

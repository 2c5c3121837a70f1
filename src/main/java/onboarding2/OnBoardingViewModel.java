/*
 * Exposes two LiveData values, onboarding stats and a single onboarding profile, held in an
 * AndroidViewModel. Each load call creates and executes a new background task and hands it the
 * matching MutableLiveData to fill. Observers read results through getStats and getProfile.
 */
package onboarding2;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class OnBoardingViewModel extends AndroidViewModel {

    private MutableLiveData stats;
    private MutableLiveData profile;

    public OnBoardingViewModel(Application application) {
        super(application);
        stats = new MutableLiveData();
        profile = new MutableLiveData();
    }

    public void loadStats() {
        FetchAllProfilesTask fetchAllProfilesTask = new FetchAllProfilesTask(stats);
        // Inputs travel through the task's constructor, so execute is given an empty argument
        // array.
        fetchAllProfilesTask.execute(new String[0]);
    }

    public LiveData getStats() {
        return stats;
    }

    public void loadProfile(String id) {
        FetchProfileTask fetchProfileTask = new FetchProfileTask(profile, id);
        fetchProfileTask.execute(new String[0]);
    }

    public LiveData getProfile() {
        return profile;
    }

}

/*
 * Exposes the homepage and a loading flag to the UI. loadHomepage pushes a parameter map into
 * requestParams. switchMap turns each new map into a fresh repository load and drops the previous
 * one. The map step clears loading when a result arrives.
 */
package app.homepage;

import android.app.Application;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class HomepageViewModel extends AndroidViewModel {

    private final MutableLiveData requestParams = new MutableLiveData<>();
    private final MutableLiveData loading = new MutableLiveData<>();
    private LiveData homepage;

    public HomepageViewModel(Application application) {
        super(application);
        loading.setValue(false);
        // switchMap only runs while getHomepage has an active observer, so without one no request
        // starts and loading is not reset.
        homepage = Transformations.switchMap(requestParams, new Function() {
            @Override
            public Object apply(Object parms) {
                return load((HashMap) parms);
            }

            private LiveData load(HashMap params) {
                return Transformations.map(HomepageRepository.load(params), new Function() {
                    @Override
                    public Object apply(Object homepage) {
                        return onHomepageLoaded((Homepage) homepage);
                    }

                    private Homepage onHomepageLoaded(Homepage homepage) {
                        // Runs for every emitted value, including null from a failed parse, so a
                        // failed load also ends the loading state.
                        loading.postValue(false);
                        return homepage;
                    }
                });
            }

        });
    }

    public void loadHomepage(long academyId, long userId, boolean inProgress) {
        // Clears the app-wide reload flag before requesting, so a pending reload counts as handled
        // as soon as a load starts.
        Application_Schoox.getInstance().setNeedsHomepageReload(false);
        loading.postValue(inProgress);
        HashMap<String, Long> params = new HashMap<>();
        params.put("academyId", academyId);
        params.put("userId", userId);
        // setValue must be called on the main thread.
        requestParams.setValue(params);
    }

    public LiveData getHomepage() {
        return homepage;
    }

    public MutableLiveData getLoading() {
        return loading;
    }

}

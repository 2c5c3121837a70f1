/*
 * Holds a loading flag as LiveData that starts at false.
 */
package app.settings;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class LoadingViewModel extends AndroidViewModel {

    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();


    public LoadingViewModel(Application application) {
        super(application);

        // postValue delivers the value later on the main thread, so the value is not yet set when
        // the constructor returns.
        loading.postValue(false);
    }


}

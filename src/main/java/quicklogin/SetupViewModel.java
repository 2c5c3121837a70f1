/*
 * Runs CheckBiometricTokenTask and publishes whether quick login is enabled through one LiveData;
 * checkQuickLogin starts the task and returns the same LiveData that getEnabledState exposes.
 */
package quicklogin;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;

import org.json.JSONObject;

public class SetupViewModel extends AndroidViewModel {
    
    private MutableLiveData enabledState = new MutableLiveData();

    public SetupViewModel(Application application) {
        super(application);
    }
    
    public LiveData getEnabledState() {
        return enabledState;
    }
    
    public LiveData checkQuickLogin() {
        new CheckBiometricTokenTask(new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                
            }

            @Override
            public void onFinish() {

            }
    
            @Override
            public void onSuccess(JSONObject json) {
                // Only whether a payload exists matters: null gives false, and any object,
                // whatever it holds, gives true.
                if(json == null) {
                    enabledState.setValue(false);
                } else {
                    enabledState.setValue(true);
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Errors also publish false, so observers get a value on both success and error.
                enabledState.setValue(false);
            }
        }).execute();
        return enabledState;
    }
}

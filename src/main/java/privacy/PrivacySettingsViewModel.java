package privacy;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import core.schoox.settings.my_settings.PrivacySettingsRepository;

/**
 * The privacy settings of one academy for Activity_MySettings: loading is true from a load until
 * its answer (null on failure) arrives; a saved "hide my name" value arrives on nameHiddenUpdate.
 */
public class PrivacySettingsViewModel extends ViewModel {

    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MediatorLiveData privacySettings = new MediatorLiveData();
    private final MediatorLiveData<Boolean> nameHiddenUpdate = new MediatorLiveData<>();

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData getPrivacySettings() {
        return privacySettings;
    }

    public LiveData<Boolean> getNameHiddenUpdate() {
        return nameHiddenUpdate;
    }

    public void loadPrivacySettings(long academyId) {
        loading.setValue(true);
        final LiveData source = PrivacySettingsRepository.fetchPrivacySettings(academyId);
        privacySettings.addSource(source, new Observer() {
            @Override
            public void onChanged(Object answer) {
                privacySettings.removeSource(source);
                loading.setValue(false);
                privacySettings.setValue(answer);
            }
        });
    }

    /** A failed save (null) leaves the shown value as it was. */
    public void saveNameHidden(long academyId, String value) {
        final LiveData<Boolean> source = PrivacySettingsRepository.saveAnonymous(academyId, value);
        nameHiddenUpdate.addSource(source, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean saved) {
                nameHiddenUpdate.removeSource(source);
                if (saved != null) {
                    nameHiddenUpdate.setValue(saved);
                }
            }
        });
    }
}

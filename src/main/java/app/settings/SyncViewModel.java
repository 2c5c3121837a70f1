/*
 * Clears the offline content cache through OfflineContentManager, deletes the local files it
 * reports, then flags completion through syncDone.
 */
package app.settings;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.data.local.OfflineContentManager;

import core.schoox.db.offline.Database_Offline;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.FileUtils;

import java.util.List;

public class SyncViewModel extends AndroidViewModel {

    private OfflineContentManager repository;
    /**
     * syncDone is exposed as LiveData but created as MutableLiveData, so sync can cast it back to
     * post a value; sync sets it to true and nothing in this class resets it.
     */
    public LiveData<Boolean> syncDone = new MutableLiveData<>();

    public SyncViewModel(Application application) {
        super(application);
        repository = new OfflineContentManager(Database_Offline.getInstance(Application_Schoox.getInstance()).getOfflineDao());
    }

    public void sync() {
        repository.clearCache(new OfflineContentManager.ClearCallback() {
            @Override
            public void onLoaded(List filesToDeleteLocally) {
                // The callback list is raw, so each entry is cast to a path string; a non-string
                // entry would throw ClassCastException.
                for (String path : (List<String>) filesToDeleteLocally) {
                    FileUtils.deleteFile(path);
                }
                ((MutableLiveData<Boolean>) syncDone).postValue(true);
            }
        });
    }
}

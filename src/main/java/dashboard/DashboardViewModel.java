/*
 * Turns request objects posted to MutableLiveData inputs into repository calls through
 * Transformations.switchMap, so each new request replaces the source observed for the previous
 * one. loadBlocks feeds blockRequest, whose result passes through a map that posts false to the
 * loading LiveData before passing the DashboardSettings on. search feeds searchRequest, which
 * saves through saveAnonymous. The switchMap chains only run while their output LiveData has an
 * active observer, so getBlocks or getSearchResults must be observed for posted requests to reach
 * the repository.
 */
package dashboard;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import androidx.arch.core.util.Function;

import core.schoox.settings.my_settings.PrivacySettingsRepository;

public class DashboardViewModel extends AndroidViewModel {
    private final MutableLiveData blockRequest = new MutableLiveData();
    private final MutableLiveData searchRequest = new MutableLiveData();
    private final MutableLiveData filterRequest = new MutableLiveData();
    private MutableLiveData loading = new MutableLiveData();
    /**
     * switchMap detaches the source built for the previous blockId, so once a newer request is
     * posted, a late result for an older one is no longer delivered.
     */
    private LiveData blocksData = Transformations.switchMap(blockRequest, new Function() {
        @Override
        public Object apply(Object o) {
            return load((DashboardViewModel.BlockRequest) o);
        }

        public LiveData load(BlockRequest request) {
            return Transformations.map(PrivacySettingsRepository.fetchPrivacySettings(request.blockId), new Function() {
                @Override
                public Object apply(Object o) {
                    return onLoaded((DashboardSettings) o);
                }

                public DashboardSettings onLoaded(DashboardSettings settings) {
                    loading.postValue(Boolean.FALSE);
                    return settings;
                }
            });
        }
    });
    private LiveData searchData = Transformations.switchMap(searchRequest, new Function() {
        @Override
        public Object apply(Object o) {
            return save((DashboardViewModel.BlockRequest) o);
        }

        public LiveData save(BlockRequest request) {
            return PrivacySettingsRepository.saveAnonymous(request.blockId, request.query);
        }
    });
    private LiveData filteredData = Transformations.switchMap(filterRequest, new Function() {
        @Override
        public Object apply(Object o) {
            return save((DashboardViewModel.BlockRequest) o);
        }

        public LiveData save(BlockRequest request) {
            return PrivacySettingsRepository.saveLeaderboard(request.blockId, request.query);
        }
    });
    private MutableLiveData pending = new MutableLiveData();

    public DashboardViewModel(Application application) {
        super(application);
    }

    public MutableLiveData getLoading() {
        return loading;
    }

    public void loadBlocks(long blockId) {
        // Posts with parentId 0 and a null query; the load path reads only blockId.
        blockRequest.postValue(new BlockRequest(blockId, 0L, null));
    }

    public LiveData getBlocks() {
        return blocksData;
    }

    public LiveData getSearchResults() {
        return searchData;
    }

    public void search(long blockId, String query){
        // blockId and the query string go to saveAnonymous; parentId is always 0 here.
        searchRequest.postValue(new DashboardViewModel.BlockRequest(blockId, 0, query));
    }

    /**
     * Immutable request value carried through the LiveData inputs; as an inner class, each
     * instance holds a reference to its view model.
     */
    class BlockRequest {
        final long blockId;
        final long parentId;
        final String query;

        public BlockRequest(long blockId, long parentId, String query) {
            this.blockId = blockId;
            this.parentId = parentId;
            this.query = query;
        }
    }
}

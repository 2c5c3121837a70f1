/*
 * Exposes the block listing and favorite toggling to the UI as LiveData, driven by two request
 * LiveData. Posting an academy id to blockId makes switchMap start a new fetch, and each response
 * is filtered. Failures go to error, empty listings set loading to true and emit null, and filled
 * ones clear loading and pass through. Posting a FavoriteRequest to toggleRequest likewise starts
 * a toggle whose response is exposed unchanged. Because switchMap follows only the latest source,
 * a newer request replaces the observation of an older one's result.
 */
package app.library2;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import androidx.arch.core.util.Function;

public class BlocksViewModel extends AndroidViewModel {

    private final MutableLiveData<Boolean> unfavoriteToast;
    private final MutableLiveData<Boolean> loading;
    private final MutableLiveData<String> error;
    private final MutableLiveData<Long> blockId;
    private final MutableLiveData<FavoriteRequest> toggleRequest;

    private final LiveData<BlocksResponse> blocks;

    private final LiveData<FavoriteResponse> favoriteResult;

    public BlocksViewModel(Application application) {
        super(application);

        unfavoriteToast = new MutableLiveData<Boolean>();
        loading = new MutableLiveData<Boolean>();
        error = new MutableLiveData<String>();

        blockId = new MutableLiveData<Long>();
        toggleRequest = new MutableLiveData<FavoriteRequest>();

        // switchMap runs only while getBlocks has an active observer, so a posted id starts its
        // fetch once the UI observes the blocks.
        blocks = Transformations.switchMap(blockId, new Function<Long, LiveData<BlocksResponse>>() {
            @Override
            public LiveData<BlocksResponse> apply(Long blocksId) {
                return Transformations.map(BlockRepository.fetchBlocks(blocksId), new Function<BlocksResponse, BlocksResponse>() {
                    @Override
                    public BlocksResponse apply(BlocksResponse input) {
                        // Every delivered response clears unfavoriteToast, whatever its outcome.
                        unfavoriteToast.postValue(false);

                        // Any status other than 200, including the repository's fallback status 0,
                        // posts the message as an error and emits null to blocks observers.
                        if (input.getStatus() != 200) {
                            error.postValue(input.getMessage());
                            return null;
                        }
                        // A response counts as filled when it has sections or a restriction
                        BlocksResponse.BlocksData blocks = input.getData();
                        // Example: a 200 response with no sections and no restriction posts
                        // loading true and emits null; one with a single section, or with only a
                        // restriction, posts loading false and emits the response.
                        if (((blocks.getSections() != null) && (!blocks.getSections().isEmpty())) || (blocks.getRestriction() != null)) {
                            loading.postValue(false);
                            return input;
                        }
                        else {
                            loading.postValue(true);
                            return null;
                        }
                    }
                });
            }
        });

        favoriteResult = Transformations.switchMap(toggleRequest, new Function<FavoriteRequest, LiveData<FavoriteResponse>>() {
            @Override
            public LiveData<FavoriteResponse> apply(FavoriteRequest input) {
                // The request's fields go straight to the repository; its response, including a
                // status-0 fallback, is emitted without filtering.
                return BlockRepository.toggleFavorite(input.acadId, input.blockId, input.isFavorite);
            }
        });
    }

    /**
     * With showToast false, unfavoriteToast is set true before the fetch, and the next delivered
     * response sets it back to false. loading is reset to false, and posting the id triggers the
     * switchMap above.
     */
    public void requestBlocks(long acadId, boolean showToast) {
        if (!showToast) {
            unfavoriteToast.postValue(true);
        }
        loading.postValue(false);
        blockId.postValue(acadId);
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public MutableLiveData<String> getError() {
        return error;
    }

    public MutableLiveData<Boolean> getUnfavoriteToast() {
        return unfavoriteToast;
    }

    public LiveData<BlocksResponse> getBlocks() {
        return blocks;
    }

    public LiveData<FavoriteResponse> getFavoriteResult() {
        return favoriteResult;
    }

    public void toggleFavorite(long acadId, long blockId, boolean newState) {
        toggleRequest.postValue(new FavoriteRequest(acadId, blockId, newState));
    }

    /**
     * Unchanging bundle of one toggle's arguments, posted through toggleRequest.
     */
    class FavoriteRequest {
        final long acadId;
        final long blockId;
        final boolean isFavorite;

        public FavoriteRequest(long acadId, long blockId, boolean isFavorite) {
            this.acadId = acadId;
            this.blockId = blockId;
            this.isFavorite = isFavorite;
        }

    }
}

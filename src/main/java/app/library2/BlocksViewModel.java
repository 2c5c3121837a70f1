package app.library2;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.f0_2;
import androidx.lifecycle.q_2;

import cl.Employee;

public class BlocksViewModel extends AndroidViewModel {

    private final q_2<Boolean> unfavoriteToast;
    private final q_2<Boolean> loading;
    private final q_2<String> error;
    private final q_2<Long> blockId;
    private final q_2<FavoriteRequest> toggleRequest;

    private final LiveData<BlocksResponse> blocks;

    private final LiveData<FavoriteResponse> favoriteResult;

    public BlocksViewModel(Application application) {
        super(application);

        unfavoriteToast = new q_2<Boolean>();
        loading = new q_2<Boolean>();
        error = new q_2<String>();

        blockId = new q_2<Long>();
        toggleRequest = new q_2<FavoriteRequest>();

        // Each new blockId value starts a new fetch; the LiveData mapped from an earlier id is no
        // longer observed.
        blocks = f0_2.b(blockId, new Employee<Long, LiveData<BlocksResponse>>() {
            @Override
            public LiveData<BlocksResponse> apply(Long blocksId) {
                return f0_2.a(BlockRepository.fetchBlocks(blocksId), new Employee<BlocksResponse, BlocksResponse>() {
                    @Override
                    public BlocksResponse apply(BlocksResponse input) {
                        // Every arriving response resets this flag, so a true set by requestBlocks
                        // lasts only until that load returns.
                        unfavoriteToast.m(false);

                        // Only status 200 counts as success; anything else, including the status 0
                        // fallback, goes to error and emits null.
                        if (input.getStatus() != 200) {
                            error.m(input.getMessage());
                            return null;
                        }
                        // A response counts as filled when it has sections or a restriction
                        BlocksResponse.BlocksData blocks = input.getData();
                        if (((blocks.getSections() != null) && (!blocks.getSections().isEmpty())) || (blocks.getRestriction() != null)) {
                            loading.m(false);
                            return input;
                        }
                        else {
                            // An empty success turns loading on and emits null, so observers must
                            // handle null blocks.
                            loading.m(true);
                            return null;
                        }
                    }
                });
            }
        });

        // One server call per toggle request; the result follows the latest request only.
        favoriteResult = f0_2.b(toggleRequest, new Employee<FavoriteRequest, LiveData<FavoriteResponse>>() {
            @Override
            public LiveData<FavoriteResponse> apply(FavoriteRequest input) {
                return BlockRepository.toggleFavorite(input.acadId, input.blockId, input.isFavorite);
            }
        });
    }

    /**
     * Despite the name, the flag is set to true when showToast is false.
     */
    public void requestBlocks(long acadId, boolean showToast) {
        if (!showToast) {
            unfavoriteToast.m(true);
        }
        loading.m(false);
        // Setting this triggers the switchMap above and the network fetch.
        blockId.m(acadId);
    }

    public q_2<Boolean> getLoading() {
        return loading;
    }

    public q_2<String> getError() {
        return error;
    }

    public q_2<Boolean> getUnfavoriteToast() {
        return unfavoriteToast;
    }

    public LiveData<BlocksResponse> getBlocks() {
        return blocks;
    }

    public LiveData<FavoriteResponse> getFavoriteResult() {
        return favoriteResult;
    }

    public void toggleFavorite(long acadId, long blockId, boolean newState) {
        toggleRequest.m(new FavoriteRequest(acadId, blockId, newState));
    }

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

/*
 * Exposes one wall post as LiveData: load pushes a request, and switchMap points observers at
 * PostRepository.fetchPost for that id and key.
 */
package app.feed;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import androidx.arch.core.util.Function;

import app.wall.WallPost;

public class FeedViewModel extends AndroidViewModel {

    private final MutableLiveData<FeedRequest> requests = new MutableLiveData<>();
    /**
     * switchMap stops forwarding from the previous fetch once a new request arrives, so only the
     * latest load reaches observers; the inner map passes each post through unchanged.
     */
    private LiveData<WallPost> feed     = Transformations.switchMap(requests, new Function<FeedRequest,LiveData<WallPost>>() {
        @Override
        public LiveData<WallPost> apply(final FeedRequest request) {
            return Transformations.map(PostRepository.fetchPost(request.requestId, request.requestKey), new Function<WallPost, WallPost>() {
                @Override
                public WallPost apply(WallPost post) {
                    return post;
                }
            });
        }
    });

    public FeedViewModel(Application application) {
        super(application);
    }

    /**
     * MutableLiveData.setValue must be called on the main thread.
     */
    public void          load    (int id, String key) { requests.setValue(new FeedRequest(id, key)); }

    public LiveData<WallPost> getPost() { return feed; }

    private class FeedRequest {

        private final int    requestId;
        private final String requestKey;

                FeedRequest     (int id, String key)          { this.requestId = id; this.requestKey = key; }
    }

}

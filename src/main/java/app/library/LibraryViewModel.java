/*
 * Drives a paged library list and a terms-acceptance request from trigger LiveData. load pushes a
 * LoadRequest into requestTrigger, and switchMap turns each request into a LibraryLoader fetch.
 * The fetch result is mapped to a list while the loading, refreshing, empty, failure and message
 * flags are set. The constructor's mediator republishes each list and clears the loading guard.
 * The loading and hasMore booleans gate load, so only one page request runs at a time and paging
 * stops after an empty page. reload feeds refreshTrigger, whose mapped terms result is exposed
 * through getItemsSource.
 */
package app.library;

import android.app.Application;
import android.text.TextUtils;

import androidx.core.util.Pair;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import androidx.arch.core.util.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LibraryViewModel extends AndroidViewModel {
    /**
     * Guard set by load and cleared only when the mediator receives a list. The mediator therefore
     * needs an active observer, or later load calls are ignored.
     */
    private boolean loading = false;
    /**
     * False after a page with no items; reset when load is called with start 0.
     */
    private boolean hasMore = true;
    private final MutableLiveData loadingData = new MutableLiveData<Boolean>();
    private final MutableLiveData refreshingData = new MutableLiveData<Boolean>();
    private final MutableLiveData emptyFlag = new MutableLiveData<Boolean>();
    private final MutableLiveData failedData = new MutableLiveData<Boolean>();
    private final MutableLiveData messageData = new MutableLiveData<Pair>();
    /**
     * Forwards every mapped list from itemsSource; null means a message was shown instead of
     * items.
     */
    private final MediatorLiveData mediator = new MediatorLiveData<List>();
    private final MutableLiveData<LoadRequest> requestTrigger = new MutableLiveData<>();
    private final MutableLiveData<LoadRequest> refreshTrigger = new MutableLiveData<>();

    private class LoadRequest {
        final long parentId;
        final long acadId;
        final long groupId;
        final int start;
        final String query;
        final HashMap filters;



        public LoadRequest(long parentId, long acadId, long groupId, int start, String query, HashMap filters) {
            this.parentId = parentId;
            this.acadId = acadId;
            this.groupId = groupId;
            this.start = start;
            this.query = query;
            this.filters = filters;
        }
    }

    /**
     * switchMap drops the previous inner source when a new request arrives, so only the latest
     * request's result reaches the mediator.
     */
    private LiveData itemsSource = Transformations.switchMap(requestTrigger,
            new Function() {
                @Override
                public Object apply(Object loadRequest) {
                    return loadPage((LoadRequest) loadRequest);
                }

                public LiveData loadPage(LoadRequest loadRequest) {
                    long parentId = loadRequest.parentId;
                    // Start 0 marks a first-page load and any later offset a refresh; for example,
                    // start 20 posts loading false and refreshing true.
                    loadingData.postValue(loadRequest.start == 0);
                    refreshingData.postValue(loadRequest.start > 0);
                    emptyFlag.postValue(false);
                    LiveData innerSource = LibraryLoader.loadElements(loadRequest.acadId, loadRequest.groupId, loadRequest.start, loadRequest.query, loadRequest.filters);
                    LiveData outputSource = Transformations.map(innerSource, new Function() {
                        @Override
                        public Object apply(Object result) {
                            return toItems((LibraryLoader.LibraryResult) result);
                        }

                        public List toItems(LibraryLoader.LibraryResult items) {
                            if (items != null && !items.restricted) {
                                // A restriction message replaces the list: the pair goes to
                                // messageData and null is emitted, which the mediator treats as
                                // not empty.
                                if (!TextUtils.isEmpty(items.message)) {
                                    messageData.postValue(new Pair(items.message, items.link));
                                    return null;
                                }
                                // An empty page ends paging until the next start-0 load.
                                hasMore = items.items.size() > 0;
                                return items.items;
                            }
                            // A failure posts failedData and emits an empty list, so emptyFlag
                            // also becomes true.
                            failedData.postValue(true);
                            return new ArrayList<>();
                        }
                    });
                    return outputSource;
                }
            });

    /**
     * Nothing is requested until getItemsSource has an active observer; from then on, each
     * refreshTrigger value starts one acceptTerms call.
     */
    private final LiveData restrictedSource = Transformations.switchMap(refreshTrigger, new Function() {
        @Override
        public Object apply(Object loadRequest) {
            return acceptTermsFor((LoadRequest) loadRequest);
        }

        public LiveData acceptTermsFor(LoadRequest loadRequest) {
            LiveData source = LibraryLoader.acceptTerms(loadRequest.acadId);
            return Transformations.map(source, new Function() {
                @Override
                public Object apply(Object aBoolean) {
                    return checkTerms((Boolean) aBoolean);
                }

                public Boolean checkTerms(Boolean result) {
                    // A null or false result posts failedData; the Boolean is passed through
                    // unchanged either way.
                    if (result == null || !result) {
                        failedData.postValue(true);
                    }
                    return result;
                }
            });
        }
    });

    public LibraryViewModel(Application application) {
        super(application);
        mediator.addSource(itemsSource, new Observer<List>() {
            @Override
            public void onChanged(List lessons) {
                handleResult(lessons);
            }

            public void handleResult(List lessons) {
                // loading is cleared here rather than in loadPage because the list arrives
                // asynchronously.
                mediator.postValue(lessons);
                loading = false;
                loadingData.postValue(false);
                refreshingData.postValue(false);
                // A null list (the message case) counts as not empty; only a real empty list sets
                // the flag.
                emptyFlag.postValue(lessons != null && lessons.isEmpty());
            }
        });
    }


    /**
     * Must run on the main thread because setValue is used. A call made while a request is in
     * flight is dropped, and when hasMore is false only start 0 gets through.
     */
    public void load(long parentId, long acadId, long groupId, int start, String query, HashMap filters) {
        if (start == 0) {
            hasMore = true;
        }
        if (!loading && hasMore) {
            loading = true;
            requestTrigger.setValue(new LoadRequest(parentId, acadId, groupId, start, query, filters));
        }
    }

    public MutableLiveData getLoadingData() {
        return loadingData;
    }

    public MutableLiveData getEmptyFlag() {
        return emptyFlag;
    }

    public MutableLiveData getFailedData() {
        return failedData;
    }

    public LiveData getMediator() {
        return mediator;
    }

    /**
     * Clears the three progress flags without touching loading, so a pending request still blocks
     * new load calls.
     */
    public void resetFlags() {
        loadingData.postValue(false);
        refreshingData.postValue(false);
        emptyFlag.postValue(false);
    }

    /**
     * Returns restrictedSource, the mapped terms-acceptance result; observing it is what makes
     * reload requests run.
     */
    public LiveData getItemsSource() {
        return restrictedSource;
    }

    public LiveData getRefreshingData() {
        return refreshingData;
    }

    public MutableLiveData getMessageData() {
        return messageData;
    }

    public void reload(long acadId, HashMap filters) {
        // Only acadId and filters are used here; the request goes to acceptTerms, not to a page
        // load.
        refreshTrigger.setValue(new LoadRequest(0, acadId, 0, 0, null, filters));
    }

}

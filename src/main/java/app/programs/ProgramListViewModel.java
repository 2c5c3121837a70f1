/*
 * Drives a paged program list: loadPrograms turns each request into a ProgramQuery, sending page 0
 * through programRequest and later pages straight to pageRequest. The first-page step resets the
 * visibility flags and then either shows the empty state or clears the results and forwards the
 * same query to pageRequest. That request's switchMap asks SyraLorLoader for an ElementPage and
 * maps it to a list. Both paths feed the results MediatorLiveData, and the loading, canLoadMore
 * and currentPage fields, shared between loadPrograms and the mapping functions, gate further page
 * requests.
 */
package app.programs;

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

public class ProgramListViewModel extends AndroidViewModel {

    /**
     * Set from the last page's hasMore and reset to true by every page-0 request; while false,
     * requests for later pages are dropped.
     */
    private boolean canLoadMore = true;
    /**
     * True from the moment a later page is requested until its list reaches the results observer,
     * so a second scroll trigger is ignored meanwhile.
     */
    private boolean loading = false;
    /**
     * Holds the count from the last non-null ElementPage; the loader receives it as its
     * currentPage argument.
     */
    private int currentPage;

    /**
     * The single list the view observes; both observers registered in the constructor post to it,
     * and each post replaces the whole list.
     */
    private final MediatorLiveData<List<ProgramSummary>> results =
            new MediatorLiveData();

    private final MutableLiveData<Boolean> loadingVisible  = new MutableLiveData();
    private final MutableLiveData<Boolean> pagingVisible   = new MutableLiveData();
    private final MutableLiveData<Boolean> emptyVisible    = new MutableLiveData();
    private final MutableLiveData<Boolean> errorVisible    = new MutableLiveData();

    public LiveData<List<ProgramSummary>> getResults() {
        return results;
    }

    /**
     * Immutable snapshot of one request's parameters; the programId field receives the
     * constructor's userId argument.
     */
    private class ProgramQuery {
        private final long programId;
        private final boolean firstPage;
        private final int page;
        private final int currentPage;
        private final String searchText;
        private final String sortBy;
        private final int typeId;
        private final int levelId;
        private final String status;
        private final HashMap filters;
        private final String sortOrder;
        public ProgramQuery(long userId, boolean firstPage,
                            int page, int currentPage, String search, String order, int typeId, int levelId, String status, HashMap filters, String sortOrder) {
            this.programId = userId;
            this.firstPage = firstPage;
            this.currentPage = currentPage;
            this.page = page;
            this.searchText = search;
            this.sortBy = order;
            this.typeId = typeId;
            this.levelId = levelId;
            this.status = status;
            this.filters =filters;
            this.sortOrder = sortOrder;
        }
    }
    /**
     * pageRequest carries queries that go to the loader; programRequest carries page-0 requests,
     * which pass through the first-page step first.
     */
    private final MutableLiveData<ProgramQuery> pageRequest  = new MutableLiveData();
    private final MutableLiveData<ProgramQuery> programRequest = new MutableLiveData();

    /**
     * Runs for each page-0 request: it shows the loading indicator and pairs the query with a new
     * empty list, which the results observer later posts to clear old rows.
     */
    private LiveData<Pair<ProgramQuery, List<ProgramSummary>>> firstPageResult = Transformations.map(programRequest, new Function<ProgramQuery,  Pair<ProgramQuery, List<ProgramSummary>>>() {
        @Override
        public  Pair<ProgramQuery, List<ProgramSummary>> apply(ProgramQuery input) {
            loadingVisible.postValue(true);
            pagingVisible.postValue(false);
            emptyVisible.postValue(false);
            List<ProgramSummary> programList  = new ArrayList<>();

            return new Pair<>(input, programList);
        }
    });

    /**
     * switchMap drops the previous loader LiveData when a new query arrives, so a slow older page
     * can no longer overwrite the results.
     */
    private LiveData<List<ProgramSummary>> pageResult = Transformations.switchMap(pageRequest, new Function<ProgramQuery, LiveData<List<ProgramSummary>>>() {
        @Override
        public  LiveData<List<ProgramSummary>>  apply(ProgramQuery query) {
            final int page = query.page;
            final String searchText = query.searchText;
            final String sortField = query.sortBy;
            final String sortOrder = query.sortOrder;
            final int typeId = query.typeId;
            final String status = query.status;
            final HashMap filters = query.filters;
            final int levelId = query.levelId;
            // Page 0 shows the full loading indicator and any later page the paging indicator; for
            // example, page 2 posts loading false and paging true.
            loadingVisible.postValue(page == 0);
            pagingVisible.postValue(page > 0);
            emptyVisible.postValue(false);

            // The currentPage passed here is the view model's field at the moment the query is
            // handled, not the value stored in the query.
            LiveData<ElementPage> raw = SyraLorLoader.loadElements(
                    page,
                    currentPage,
                    searchText,
                    sortField,
                    typeId,
                    levelId,
                    status,
                    filters,
                    sortOrder
            );
            return Transformations.map(
                    raw,
                    new Function<ElementPage, List<ProgramSummary>>() {
                        @Override
                        public List<ProgramSummary> apply(ElementPage response) {
                            // A null page counts as a failure: the error flag is raised and an
                            // empty list is returned, which also clears the shown results through
                            // the page observer.
                            if (response == null) {
                                errorVisible.postValue(true);
                                return new ArrayList<>();
                            }
                            // The next loadPrograms call checks these values; hasMore false stops
                            // further page requests until a page-0 request resets it.
                            canLoadMore = response.hasMore();
                            currentPage = response.getCount();
                            return response.getItems();
                        }
                    }
            );
        }
    });

    public ProgramListViewModel(Application application) {
        super(application);

        // MediatorLiveData only observes its sources while results has an active observer, so no
        // loading starts until the view observes getResults.
        results.addSource(firstPageResult, new Observer<Pair<ProgramQuery, List<ProgramSummary>>>() {
            @Override
            public void onChanged(Pair<ProgramQuery, List<ProgramSummary>> input) {
                loadingVisible.postValue(false);
                pagingVisible.postValue(false);
                emptyVisible.postValue(false);
                if (input == null) return;

                // A first-page request without search text shows the empty state; otherwise it continues as a page load
                if (input.first.firstPage && TextUtils.isEmpty(input.first.searchText)) {
                    emptyVisible.postValue(true);
                } else {
                    ProgramQuery query = input.first;
                    List<ProgramSummary> newList = input.second;
                    // Posting the empty list clears earlier rows before the page-0 load starts;
                    // the same query is then sent on, so its page stays 0.
                    results.postValue(newList);
                    pageRequest.postValue(query);
                }
            }
        });

        // Receives every mapped page; for a first page and a later one alike, the posted list
        // replaces the whole results value rather than being appended.
        results.addSource(pageResult, new Observer<List<ProgramSummary>>() {
            @Override
            public void onChanged( List<ProgramSummary> input) {
                results.postValue(input);
                // Clearing loading here lets the next later-page request through loadPrograms.
                loading = false;
                loadingVisible.postValue(false);
                pagingVisible.postValue(false);

                // Only page 0 decides the empty state, read from the latest query held by
                // pageRequest; an empty later page leaves the flag unchanged.
                if (pageRequest.getValue() != null && pageRequest.getValue().page == 0) {
                    emptyVisible.postValue(input.isEmpty());
                }
            }
        });

    }

    /**
     * Page 0 always restarts: it re-enables paging and goes through programRequest even while a
     * later page is loading. A later page is dropped while one is in flight or when the last page
     * reported no more; for example, pageNumber 3 with loading true returns at once. setValue
     * requires the main thread.
     */
    public void loadPrograms(long programId,
                             boolean firstPage,
                             int pageNumber,
                             String searchText,
                             String sortBy,
                             int typeId,
                             int levelId,
                             String status,
                             HashMap filters,
                             String sortOrder) {
        if (pageNumber == 0) {
            canLoadMore = true;
        }

        if (pageNumber != 0 && (loading || !canLoadMore)) return;
        if (pageNumber == 0) {
            programRequest.setValue(new ProgramQuery(
                    programId, firstPage, pageNumber, currentPage, searchText, sortBy, typeId, levelId, status, filters, sortOrder
            ));
        } else {
            loading = true;
            pageRequest.setValue(new ProgramQuery(
                    programId, firstPage, pageNumber, currentPage, searchText, sortBy, typeId, levelId, status, filters, sortOrder
            ));
        }
    }


    public MutableLiveData<Boolean> getLoadingVisible() {
        return loadingVisible;
    }

    public LiveData<Boolean> getPagingVisible() {
        return pagingVisible;
    }

    public MutableLiveData<Boolean> getEmptyVisible() {
        return emptyVisible;
    }

    public MutableLiveData<Boolean> getErrorVisible() {
        return errorVisible;
    }

    /**
     * Uses setValue, so unlike the posts elsewhere the flags change at once, and it must run on
     * the main thread; errorVisible is left as it is.
     */
    public void hideStates() {
        loadingVisible.setValue(false);
        pagingVisible.setValue(false);
        emptyVisible.setValue(false);
    }
}

/*
 * Drives a paged curriculum list through LiveData: load wraps a request in Params, and two
 * transformation chains feed one MediatorLiveData that the UI reads through getResult, while
 * loading, hasFilters, showEmpty and notFound carry screen state. A type 0 request goes through
 * filterRequests, whose observer applies the title rule and then forwards the same Params into
 * selectedParams; any other type goes straight to selectedParams. selectedParams is switch-mapped
 * to a repository fetch whose page is unwrapped into a list and pushed to the mediator. A separate
 * chain maps dateRange pairs to CurriculaRepository.enrollCurriculum results, exposed by getDates.
 */
package curricula;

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

public class CurriculumViewModel extends AndroidViewModel {

    /**
     * Holds hasMoreItems from the last page. load issues nothing while it is false, unless the
     * type is 0.
     */
    private boolean hasMoreItems = true;
    /**
     * True from a non-zero-type load until its events result arrives; while set, load ignores
     * every call, including type 0, so only one paged fetch runs at a time.
     */
    private boolean requesting = false;
    private final MutableLiveData loading = new MutableLiveData();
    private final MutableLiveData hasFilters = new MutableLiveData();
    private final MutableLiveData showEmpty = new MutableLiveData();
    private final MutableLiveData notFound = new MutableLiveData();
    private final MediatorLiveData mediator = new MediatorLiveData();
    private final MutableLiveData filterRequests = new MutableLiveData();
    private final MutableLiveData selectedParams = new MutableLiveData();
    private final MutableLiveData dateRange = new MutableLiveData();


    /**
     * Runs only while the mediator has an active observer, since a MediatorLiveData subscribes to
     * its sources only then; requests made before the UI observes getResult are delivered later,
     * and only the latest one.
     */
    private LiveData sectionsResult = Transformations.map(filterRequests, new Function() {
        @Override
        public Object apply(Object params) {
            return toPendingResult((Params) params);
        }

        // Turns loading on and the other flags off, then pairs the params with an empty list so
        // the observer can both clear the shown list and forward the params.
        public Pair toPendingResult(Params pParams) {
            loading.postValue(true);
            hasFilters.postValue(false);
            showEmpty.postValue(false);

            ArrayList result = new ArrayList();
            return new Pair(pParams, result);
        }
    });

    private LiveData eventsResult = Transformations.switchMap(selectedParams, new Function() {
        @Override
        public Object apply(Object params) {
            return fetchPage((Params) params);
        }

        // Each new selectedParams value replaces the previous source, so a superseded fetch no
        // longer delivers. loading shows only for type 0 and hasFilters only for other types; e.g.
        // type 2 posts loading false and hasFilters true.
        public LiveData fetchPage(final Params pParams) {
            final long id = pParams.id;
            final int type = pParams.type;
            final int sort = pParams.sortOrder;
            final int limit = pParams.limit;
            final int ribbon = pParams.status;
            HashMap options = pParams.options;
            final String query = pParams.query;
            final String keyword = pParams.keyword;

            loading.postValue(type == 0);
            hasFilters.postValue(type > 0);
            showEmpty.postValue(false);

            LiveData source = CurriculaRepository.fetchCurricula(type, query, limit, sort, ribbon, keyword, options);

            return Transformations.map(source, new Function() {
                @Override
                public Object apply(Object page) {
                    return unwrap((CurriculaPage) page);
                }

                // A null page raises notFound and yields an empty list with hasMoreItems
                // unchanged; otherwise hasMoreItems is taken from the page and decides whether the
                // next non-zero load goes ahead.
                public List unwrap(CurriculaPage pWrapper) {
                    if (pWrapper == null) {
                        notFound.postValue(true);
                        return new ArrayList();
                    }

                    hasMoreItems = pWrapper.hasMoreItems();

                    return pWrapper.getItems();
                }
            });
        }
    });

    private final LiveData datesResult = Transformations.switchMap(dateRange, new Function() {
        @Override
        public Object apply(Object dates) {
            return fetchDates((Pair) dates);
        }

        // Both halves of the pair are cast straight to Long, so the pair must hold Long values;
        // the repository result is passed on unchanged.
        public LiveData fetchDates(Pair pDates) {
            LiveData source = CurriculaRepository.enrollCurriculum((Long) pDates.first, (Long) pDates.second);
            return Transformations.map(source, new Function() {
                @Override
                public Object apply(Object dates) {
                    return passThrough((Pair) dates);
                }

                public Pair passThrough(Pair pDates) {
                    return pDates;
                }
            });
        }
    });

    public CurriculumViewModel(Application pApp) {
        super(pApp);

        mediator.addSource(sectionsResult, new Observer() {
            @Override
            public void onChanged(Object pair) {
                handleSectionsResult((Pair) pair);
            }

            // Clears all three flags, then either shows the empty state and stops when a title is
            // required but the query is empty, or posts the empty list to clear the display and
            // forwards the params. selectedParams is set with postValue, so the fetch starts on a
            // later main-thread pass, not inside this callback.
            public void handleSectionsResult(Pair pWrapper) {
                loading.postValue(false);
                hasFilters.postValue(false);
                showEmpty.postValue(false);

                if (pWrapper == null) {
                    return;
                }

                Params params = (Params) pWrapper.first;

                if (params.needsTitle && TextUtils.isEmpty(params.query)) {
                    showEmpty.postValue(true);
                    return;
                }

                Params parameters = (Params) pWrapper.first;
                List result = (List) pWrapper.second;

                mediator.postValue(result);
                selectedParams.postValue(parameters);
            }
        });

        mediator.addSource(eventsResult, new Observer() {
            @Override
            public void onChanged(Object items) {
                handleEventsResult((List) items);
            }

            // Publishes the list, releases the requesting lock so load can fetch again, and clears
            // loading and hasFilters. showEmpty is decided only when the current params are type
            // 0; for other types it keeps its last value.
            public void handleEventsResult(List pList) {
                mediator.postValue(pList);

                requesting = false;

                loading.postValue(false);
                hasFilters.postValue(false);

                if (selectedParams.getValue() != null && ((Params) selectedParams.getValue()).type == 0) {
                    showEmpty.postValue(pList.isEmpty());
                }
            }
        });
    }

    /**
     * Ignored while a fetch is pending, or for non-zero types once the last page reported no more
     * items. Type 0 first resets hasMoreItems, so after it became false load with type 0 still
     * proceeds while load with type 1 does nothing. Uses setValue, so it must be called on the
     * main thread.
     */
    public void load(long pId, boolean pNeedsTitle, int pType, String pQuery, int pLimit, int pSort, int pStatus, String pKeyword, HashMap pOptions) {
        if (pType == 0) {
            hasMoreItems = true;
        }

        if (!requesting && hasMoreItems) {
            if (pType == 0) {
                filterRequests.setValue(new Params(pId, pNeedsTitle, pType, pQuery, pLimit, pSort, pStatus, pKeyword, pOptions));
            } else {
                requesting = true;
                selectedParams.setValue(new Params(pId, pNeedsTitle, pType, pQuery, pLimit, pSort, pStatus, pKeyword, pOptions));
            }
        }
    }

    public LiveData getResult() {
        return mediator;
    }

    public MutableLiveData getShowEmpty() {
        return showEmpty;
    }

    public LiveData getDates() {
        return datesResult;
    }

    public MutableLiveData getNotFound() {
        return notFound;
    }

    public MutableLiveData getLoading(){
        return loading;
    }

    public LiveData getHasFilters() {
        return hasFilters;
    }

    /**
     * Uses setValue, so it must run on the main thread; a postValue already queued by the chains
     * can still arrive afterwards and replace these values.
     */
    public void resetFlags() {
        loading.setValue(false);
        hasFilters.setValue(false);
        showEmpty.setValue(false);
    }

    /**
     * Holds one load request as final fields; the options map is kept by reference.
     */
    private class Params {
        final long id;
        final boolean needsTitle;
        final int type;
        final String query;
        final int sortOrder;
        final int limit;
        final int status;
        final String keyword;
        final HashMap options;

        public Params(long pId, boolean pNeedsTitle, int pType, String pQuery, int pLimit, int pSortOrder, int pStatus, String pKeyword, HashMap pOptions) {
            id = pId;
            needsTitle = pNeedsTitle;
            type = pType;
            query = pQuery;
            sortOrder = pSortOrder;
            limit = pLimit;
            status = pStatus;
            keyword = pKeyword;
            options = pOptions;
        }
    }
}

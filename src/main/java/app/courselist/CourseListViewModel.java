/*
 * Drives a paged course list. A first-page request goes through queryRequests, which clears the
 * list and raises loading flags. It is then forwarded to nextPageRequests, whose switchMap calls
 * CourseRepository.fetchElements and maps the CoursePage to its course list. Both streams feed the
 * results mediator, which posts each page on its own, so a later page replaces the posted value
 * instead of being merged. hasMore and loadingMore gate requestCourses so that only one next-page
 * load runs at a time, and none after the last page. Separate LiveData flags report loading, empty
 * and error states, and an enroll stream maps enroll requests to repository status pairs.
 */
package app.courselist;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.core.util.Pair;

import androidx.arch.core.util.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CourseListViewModel extends AndroidViewModel {
    private final MutableLiveData firstPageLoading = new MutableLiveData();
    private final MutableLiveData loadingNextPage = new MutableLiveData();
    private final MutableLiveData queryRequests = new MutableLiveData();
    private final MutableLiveData noResults = new MutableLiveData();
    private final MutableLiveData loadError = new MutableLiveData();
    private final MutableLiveData nextPageRequests = new MutableLiveData();
    private final MutableLiveData enrollRequests = new MutableLiveData();
    /**
     * The queryResults and pageResults chains only run while results has an active observer,
     * because map and switchMap transformations are evaluated lazily.
     */
    private final MediatorLiveData results = new MediatorLiveData();
    private final LiveData enrollResults;
    /**
     * Starts true and is set from each delivered page. Only an offset 0 request turns it back on.
     */
    private boolean hasMore = true;
    /**
     * Set when a next-page request is issued and cleared when its page is delivered, so further
     * next-page calls in between are dropped.
     */
    private boolean loadingMore = false;
    private LiveData pageResults;
    private LiveData queryResults;

    public CourseListViewModel(Application application) {
        super(application);

        // For an offset 0 query, this posts the loading state and emits the query paired with an
        // empty list. The empty list clears the shown results before the first page is fetched.
        this.queryResults = Transformations.map(queryRequests, new Function() {
            @Override
            public Object apply(Object input) {
                return startQuery((CourseQuery) input);
            }

            public Pair startQuery(CourseQuery input) {
                firstPageLoading.postValue(true);
                loadingNextPage.postValue(false);
                noResults.postValue(false);
                List<Course> courses = new ArrayList<>();
                return new Pair(input, courses);
            }
        });

        // switchMap follows only the latest enroll request's LiveData, so a newer request stops
        // delivery from an earlier one. Each value is the Pair(courseId, status) posted by the
        // repository, passed through unchanged.
        enrollResults = Transformations.switchMap(enrollRequests, new Function() {
            @Override
            public Object apply(Object input) {
                return requestEnroll((Pair<Long, String>) input);
            }

            public LiveData requestEnroll(final Pair<Long, String> request) {
                return Transformations.map(CourseRepository.enroll(request.first, request.second), new Function() {
                    @Override
                    public Object apply(Object input) {
                        return passThrough((Pair) input);
                    }

                    public Pair passThrough(Pair result) {
                        return result;
                    }
                });
            }
        });

        // Every CourseQuery set here starts a new fetch, and switchMap drops the response of any
        // earlier fetch still in flight.
        pageResults = Transformations.switchMap(nextPageRequests,
                new Function() {
                    @Override
                    public Object apply(Object input) {
                        return loadPage((CourseQuery) input);
                    }

                    public LiveData loadPage(CourseQuery request) {
                        // The query's mine field carries what requestCourses received as sortBy.
                        // typeFilter is sent as the type, and elementType as the filter that
                        // selects skill categories.
                        LiveData response = CourseRepository.fetchElements(
                                request.offset,
                                request.query,
                                request.categoryId,
                                request.academyId,
                                request.packageId,
                                request.mine,
                                request.typeFilter,
                                request.sortParams,
                                request.elementType);

                        // Example: offset 0 shows the full-list loading flag, while offset 20
                        // shows the next-page flag instead.
                        firstPageLoading.postValue(request.offset == 0);
                        loadingNextPage.postValue(request.offset > 0);
                        noResults.postValue(false);

                        return Transformations.map(response, new Function() {
                            @Override
                            public Object apply(Object input) {
                                return toPage((CoursePage) input);
                            }

                            public List<Course> toPage(CoursePage result) {
                                // A null page comes from a failed or cancelled fetch. An error is
                                // flagged, hasMore is left as it was, and observers receive an
                                // empty list.
                                if (result == null) {
                                    loadError.postValue(true);
                                    return new ArrayList<>();
                                }

                                // This runs on the main thread, where map functions execute, and
                                // requestCourses reads the value there.
                                hasMore = result.isHasMore();
                                return result.getCourses();
                            }
                        });
                    }
                });

        results.addSource(queryResults, new Observer<Pair>() {
            @Override
            public void onChanged(Pair result) {
                handleQueryResult(result);
            }

            public void handleQueryResult(Pair<CourseQuery, List<Course>> result) {
                firstPageLoading.postValue(false);
                loadingNextPage.postValue(false);
                noResults.postValue(false);

                if (result == null)
                    return;

                // An enrolled-only list with no search text stops here after clearing: it reports
                // no results and never fetches.
                if (result.first.enrolledOnly && TextUtils.isEmpty(result.first.query)) {
                    results.postValue(result.second);
                    noResults.postValue(true);
                    return;
                }

                CourseQuery query = result.first;
                List<Course> courses = result.second;
                results.postValue(courses);

                // Forwarding the same offset 0 query is what starts the actual first-page fetch
                // through pageResults.
                nextPageRequests.postValue(query);
            }
        });
        results.addSource(pageResults, new Observer<List<Course>>() {
            @Override
            public void onChanged(List<Course> nextPage) {
                handlePageResults(nextPage);
            }

            public void handlePageResults(List<Course> nextPage) {
                // The page is posted alone, so the observer receives each page separately and not
                // the accumulated list.
                results.postValue(nextPage);

                loadingMore = false;
                firstPageLoading.postValue(false);
                loadingNextPage.postValue(false);

                // Only a first-page response can mean there are no results; an empty later page
                // simply ends paging. The check reads the latest request, so it follows whichever
                // query is current.
                if (nextPageRequests.getValue() != null && ((CourseQuery) nextPageRequests.getValue()).offset == 0) {
                    noResults.postValue(nextPage.isEmpty());
                }
            }
        });
    }

    public LiveData getResults() {
        return results;
    }

    /**
     * Must run on the main thread, since it calls setValue. An offset 0 call resets paging and
     * therefore always proceeds. A later offset is ignored while a page is loading or after
     * hasMore turned false. Example: two calls with offset 20 in quick succession send only the
     * first one.
     */
    public void requestCourses(long userId, boolean enrolledOnly, int offset, String query, String categoryId,
                               int acadId, int packageId, String sortBy, String tabTypeFilter, HashMap sortParams, String elementType) {
        if (offset == 0) {
            hasMore = true;
            loadingMore = false;
        }

        if (loadingMore || !hasMore)
            return;

        // Following the constructor's parameter order, userId is stored in the query's courseId
        // field.
        if (offset == 0)
            queryRequests.setValue(new CourseQuery(userId, enrolledOnly, offset, query, categoryId, acadId, packageId, sortBy, tabTypeFilter, sortParams, elementType));
        else {
            loadingMore = true;
            nextPageRequests.setValue(new CourseQuery(userId, enrolledOnly, offset, query, categoryId, acadId, packageId, sortBy, tabTypeFilter, sortParams, elementType));
        }
    }

    public MutableLiveData getNoResults() {
        return noResults;
    }

    public LiveData getEnrollResults() {
        return enrollResults;
    }

    public MutableLiveData getLoadError() {
        return loadError;
    }

    public MutableLiveData getFirstPageLoading() {
        return firstPageLoading;
    }

    public LiveData getLoadingNext() {
        return loadingNextPage;
    }

    /**
     * Clears the three status flags at once on the main thread. It leaves hasMore, loadingMore and
     * results unchanged.
     */
    public void reset() {
        firstPageLoading.setValue(false);
        loadingNextPage.setValue(false);
        noResults.setValue(false);
    }

    /**
     * Fixed snapshot of one request's parameters, passed unchanged from requestCourses through
     * both transformation chains.
     */
    private class CourseQuery {
        final long courseId;
        final boolean enrolledOnly;
        final int offset;
        final String query;
        final String categoryId;
        final int academyId;
        final int packageId;
        final String mine;
        final String typeFilter;
        final HashMap sortParams;
        final String elementType;

        public CourseQuery(long courseId, boolean enrolledOnly, int offset, String query,
                           String categoryId, int academyId, int packageId, String mine,
                           String typeFilter, HashMap sortParams, String elementType) {
            this.courseId = courseId;
            this.enrolledOnly = enrolledOnly;
            this.offset = offset;
            this.query = query;
            this.categoryId = categoryId;
            this.academyId = academyId;
            this.packageId = packageId;
            this.mine = mine;
            this.typeFilter = typeFilter;
            this.sortParams = sortParams;
            this.elementType = elementType;
        }
    }
}

/*
 * Exposes a course list to the UI as LiveData driven by query objects. loadCourses sets a
 * CourseQuery on queryTrigger, and switchMap turns each query into a DashboardTasks.getEvleDor
 * call. The mapped result passes through unchanged while the loading flag is posted false.
 * selectedId is not stored in the query; it is read when a query is switched in, so setSelectedId
 * has to be called before loadCourses for the value to apply.
 */
package app.courses3;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import androidx.arch.core.util.Function;

import app.dashboard3.DashboardTasks;

public class CourseListViewModel extends AndroidViewModel {
    /**
     * Holds the latest CourseQuery. Setting a value here is what starts a new fetch through the
     * switchMap below.
     */
    private final MutableLiveData queryTrigger = new MutableLiveData();
    /**
     * Posted true by loadCourses only when showProgress is set, and posted false after every
     * result.
     */
    private final MutableLiveData loading = new MutableLiveData();
    private LiveData courses;
    private int selectedId;

    public CourseListViewModel(Application app) {
        super(app);

        // Every new query triggers a fresh load; the loading flag is cleared once results arrive
        courses = Transformations.switchMap(queryTrigger, new Function() {
            // Builds the source for one query. Because switchMap is used, a newer query detaches
            // the previous source, so only the latest query's results reach observers.
            public LiveData fetchCourses(CourseQuery query) {
                return Transformations.map(
                        DashboardTasks.getEvleDor(
                                query.startTime,
                                query.endTime,
                                query.forceReload,
                                query.page, selectedId
                        ),
                        new Function() {
                            public CourseListResponse onCoursesLoaded(CourseListResponse courseListResponse) {
                                loading.postValue(Boolean.FALSE);
                                return courseListResponse;
                            }

                            @Override
                            public Object apply(Object input) {
                                return onCoursesLoaded((CourseListResponse) input);
                            }
                        });
            }

            @Override
            public Object apply(Object inputX) {
                return fetchCourses((CourseQuery) inputX);
            }
        });
    }

    public void setSelectedId(int id) {
        this.selectedId = id;
    }

    /**
     * The trigger uses setValue, which Android requires on the main thread. The progress flag uses
     * postValue, so it is delivered on a later main-thread pass.
     */
    public void loadCourses(long startTime, long endTime, boolean forceReload, int page, boolean showProgress) {

        queryTrigger.setValue(new CourseQuery(startTime, endTime, forceReload, page));

        if (showProgress)loading.postValue(true);
    }

    public MutableLiveData getLoading() {
        return loading;
    }

    public LiveData getCourses() {
        return courses;
    }

    /**
     * Immutable parameters of one fetch, passed straight to getEvleDor together with the current
     * selectedId.
     */
    private class CourseQuery {
        private final int page;
        private final long startTime;
        private final long endTime;
        private final boolean forceReload;

        public CourseQuery(long start, long end, boolean forceReload, int page) {
            this.startTime = start;
            this.endTime = end;
            this.forceReload = forceReload;
            this.page = page;
        }
    }
}

/*
 * Each request is an AsyncTask registered by start, which keeps it in tasks until its callback
 * removes it. The callback made for a request clears loading and then either publishes the parsed
 * PrerequisitesResult to the chosen LiveData or posts the offset; on cancellation it only clears
 * loading. LiveData.setValue must run on the main thread, so the TaskCallback methods have to be
 * called there. onCleared cancels whatever is still listed.
 */
package app.catalog3;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Loads the prerequisites of a course or training path, or the equivalents of a course or event,
 * page by page for PrerequisitesFragment. The first page goes to prerequisitesData, later pages
 * to morePrerequisitesData; a failed load posts the request's offset to errorEvent.
 */
public class PrerequisitesViewModel extends ViewModel {

    public final MutableLiveData<PrerequisitesResult> prerequisitesData = new MutableLiveData<>();
    public final MutableLiveData<PrerequisitesResult> morePrerequisitesData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public final MutableLiveData<Integer> errorEvent = new MutableLiveData<>();

    private AsyncTask running;
    private final List<AsyncTask> tasks = new ArrayList<>();

    public void loadPrerequisites(int academyId, int courseId, int tpId, int eventId, String eventType, int mode, int offset, boolean equivalentMode) {
        loading.setValue(true);
        // Event equivalents are chosen only here, when equivalent mode is on and eventId is
        // positive; loadMorePrerequisites takes no eventId, so its pages always come through load.
        if (equivalentMode && eventId > 0) {
            start(new EventEquivalentTask(academyId, eventId, eventType, callback(prerequisitesData, offset)));
        } else {
            load(academyId, courseId, tpId, mode, offset, equivalentMode, prerequisitesData);
        }
    }

    public void loadMorePrerequisites(int academyId, int courseId, int tpId, int mode, int offset, boolean equivalentMode) {
        load(academyId, courseId, tpId, mode, offset, equivalentMode, morePrerequisitesData);
    }

    private void load(int academyId, int courseId, int tpId, int mode, int offset, boolean equivalentMode, MutableLiveData<PrerequisitesResult> target) {
        // In equivalent mode only academyId, courseId and offset go to the task, and tpId and mode
        // are not passed; otherwise the prerequisites task gets all of them.
        if (equivalentMode) {
            start(new CourseEquivalentTask(academyId, courseId, offset, callback(target, offset)));
        } else {
            start(new PrerequisitesTask(academyId, courseId, tpId, mode, offset, callback(target, offset)));
        }
    }

    private void start(AsyncTask task) {
        running = task;
        tasks.add(task);
        task.execute();
    }

    /**
     * Target and offset are captured per request, so a failure of the page at offset 20 posts 20
     * to errorEvent regardless of which load was started last.
     */
    private TaskCallback callback(final MutableLiveData<PrerequisitesResult> target, final int offset) {
        return new TaskCallback() {
            @Override
            public void onTaskCancelled(AsyncTask task) {
                tasks.remove(task);
                loading.setValue(false);
            }

            @Override
            public void onSucceeded(AsyncTask task, Object result) {
                tasks.remove(task);
                loading.setValue(false);
                target.setValue((PrerequisitesResult) result);
            }

            @Override
            public void onFailed(AsyncTask task, Object result) {
                tasks.remove(task);
                loading.setValue(false);
                errorEvent.setValue(offset);
            }
        };
    }

    @Override
    protected void onCleared() {
        // Every task still listed is cancelled with interruption allowed, then the list is
        // emptied.
        for (AsyncTask task : tasks)
            task.cancel(true);
        tasks.clear();
        super.onCleared();
    }
}

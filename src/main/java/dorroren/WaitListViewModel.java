/*
 * Runs wait-list loading tasks from DashboardTasks and publishes their progress and results
 * through LiveData. loadEnrollList starts an OnTheJobTask and keeps it in tasks. The shared
 * taskListener removes each finished task, posts the success result to lastResult with its offset
 * stored as page, and posts 0 to status on error. hasTasks shows whether any tracked task remains.
 * On add and on success it is updated only when autoUpdate was true in the latest loadEnrollList
 * call; on error or cancel it is always updated.
 */
package dorroren;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import app.dashboard3.DashboardTasks;

public class WaitListViewModel extends AndroidViewModel {

    private boolean autoUpdate;

    private List<AsyncTask> tasks = new ArrayList<AsyncTask>();

    public MutableLiveData<Integer> status = new MutableLiveData<Integer>();

    public MutableLiveData<Boolean> hasTasks = new MutableLiveData<Boolean>();

    public MutableLiveData<SyraLorPage> lastResult = new MutableLiveData<SyraLorPage>();

    /**
     * Holds the offset reported by the last successful task, not the page argument passed to
     * loadEnrollList.
     */
    private int page;

    public WaitListViewModel(Application application) {
        super(application);
    }

    private void addTask(AsyncTask task){
        tasks.add(task);
        if(autoUpdate)
            refreshHasTasks();
    }

    private void refreshHasTasks(){
        boolean nowHasTasks= !tasks.isEmpty();
        // Posts only when no value exists yet or the value changed, so observers are not notified
        // twice with the same state.
        if(hasTasks.getValue()==null)
            hasTasks.postValue(nowHasTasks);
        else if(hasTasks.getValue().booleanValue()!=nowHasTasks)
            hasTasks.postValue(nowHasTasks);
    }

    private void removeTask(AsyncTask task) {
        tasks.remove(task);
        refreshHasTasks();
    }

    public void loadEnrollList(int type, int courseId, long tpId, int pivot, String search, String unit, String job, int anchor, int page, boolean sortType, boolean isSort, boolean autoUpdate) {
        this.autoUpdate=autoUpdate;
        // AsyncTask.execute returns the task itself, so the tracked object is the same one the
        // callbacks later remove.
        addTask((new DashboardTasks.OnTheJobTask(type,courseId,page,tpId,pivot,sortType,taskListener,isSort,anchor,job,search,unit)).execute());
    }

    private DashboardTasks.OffsetCallback taskListener = new DashboardTasks.OffsetCallback() {
        @Override
        public void onError(AsyncTask task, Object param) {
            removeTask(task);
            // Status 0 is what observers receive when a load fails.
            status.postValue(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            removeTask(task);
        }

        @Override
        public void onSuccess(AsyncTask task, Object result, int offset) {
            handleResult(task, (SyraLorPage) result, offset);
        }

        public void handleResult(AsyncTask task, SyraLorPage result, int offset){
            // Removes the task directly instead of through removeTask, so on success hasTasks is
            // refreshed only when autoUpdate is set.
            tasks.remove(task);
            if(autoUpdate)
                refreshHasTasks();
            setPage(offset);
            lastResult.postValue(result);
        }
    };

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}

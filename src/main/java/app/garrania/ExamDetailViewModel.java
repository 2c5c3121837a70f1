/*
 * Starts a CareerTask for one exam attempt and exposes its outcomes through LiveData.
 * onLoadStarted posts to infoResult, onTaskFailed posts the CareerResult to attemptResult, and
 * onTaskSuccess posts 0 to resultCode. Each task stays in runningTasks from loadAttempt until the
 * listener reports success, cancellation or failure, and is then removed.
 */
package app.garrania;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * A view model that loads an exam attempt.
 */
public class ExamDetailViewModel extends AndroidViewModel {


    /**
     * Holds the value returned by execute, which is the task itself, so the instance the listener
     * reports later can be found and removed.
     */
    private List runningTasks = new ArrayList();
    public MutableLiveData attemptResult = new MutableLiveData();
    public MutableLiveData resultCode = new MutableLiveData();
    public MutableLiveData errorState = new MutableLiveData();
    public MutableLiveData infoResult = new MutableLiveData();


    private CareerLoadListener taskListener = new CareerLoadListener() {
        @Override
        public void onTaskSuccess(AsyncTask asyncTask, Object result) {
            finishTask(ExamDetailViewModel.this, asyncTask);
            resultCode.postValue(0);
        }

        @Override
        public void onTaskCancelled(AsyncTask asyncTask) {
            finishTask(ExamDetailViewModel.this, asyncTask);
        }

        @Override
        public void onTaskFailed(AsyncTask asyncTask, Object result) {
            // The attempt data arrives through this callback. The cast requires the task to report
            // a CareerResult, and any other type throws ClassCastException.
            deliverAttempt(asyncTask, (CareerResult) result);
        }

        @Override
        public void onLoadStarted(CareerResult pass) {
            infoResult.postValue(pass);
        }


        public void deliverAttempt(AsyncTask asyncTask, CareerResult result) {
            finishTask(ExamDetailViewModel.this, asyncTask);

            // postValue may be called from any thread and hands the value over to the main thread
            // for observers.
            attemptResult.postValue(result);
        }
    };


    public ExamDetailViewModel(Application application) {
        super(application);
    }


    static void finishTask(ExamDetailViewModel viewModel, AsyncTask asyncTask) {
        viewModel.removeTask(asyncTask);
    }


    private void addTask(AsyncTask task) {
        runningTasks.add(task);
    }


    private void removeTask(AsyncTask task) {
        runningTasks.remove(task);
    }


    /**
     * All arguments pass straight to CareerTask along with the shared listener; execute is called
     * with an empty String array.
     */
    public void loadAttempt(MemberListFragment parent, int examId, String examName, String examPhoto, String uPhoto, String uName, int members, String totalTime, int avrgScore, String path, int pathId, int courseId, int rows, int memberId, boolean passed, String id, int courseAttempt) {
        addTask(new CareerTask(parent, examId, examName, examPhoto, uPhoto, uName, members, totalTime, avrgScore, path, pathId, courseId, rows, memberId, passed, id, courseAttempt, taskListener).execute(new String[]{ }));
    }
}

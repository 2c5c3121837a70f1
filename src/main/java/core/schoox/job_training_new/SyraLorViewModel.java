package core.schoox.job_training_new;

import android.app.Application;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.task.StatusResponse;
import app.task.StringHolder;
import app.task.TaskUpdate;
import app.task.UploadedFile;
import app.task.UserTask;
import app.task.UsersResponse;

/**
 * Job training data for the member tabs, the trainer task list and the trainee task screen: runs
 * the SyraLorTasks requests and publishes each result in its own LiveData.
 */
public class SyraLorViewModel extends AndroidViewModel {

    /** Set whenever a request fails. */
    public static final MutableLiveData errorEvent = new MutableLiveData();

    /** Pages of members for the trainer tabs; each answer names the list that asked for it. */
    public static final MutableLiveData<UsersResponse> usersLiveData = new MutableLiveData<>();

    public final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public final MutableLiveData<UserTask> tasks = new MutableLiveData<>();
    public final MutableLiveData<TaskUpdate> trainerTaskResult = new MutableLiveData<>();
    public final MutableLiveData<TaskUpdate> traineeTaskResult = new MutableLiveData<>();
    public final MutableLiveData<UploadedFile> uploadedFile = new MutableLiveData<>();
    public final MutableLiveData<UploadedFile> savedHomeAssignment = new MutableLiveData<>();
    public final MutableLiveData<StatusResponse> deletedHomeAssignment = new MutableLiveData<>();
    public final MutableLiveData<StringHolder> savedAnswer = new MutableLiveData<>();

    public SyraLorViewModel(@NonNull Application application) {
        super(application);
    }

    /** Listener that hands a successful result to one LiveData and reports failures. */
    private static class Forward implements SyraLorTasks.TaskListener {
        private final MutableLiveData target;
        private final MutableLiveData loading;

        Forward(MutableLiveData target, MutableLiveData loading) {
            this.target = target;
            this.loading = loading;
        }

        Object map(Object result) {
            return result;
        }

        @Override
        public void onTaskSucceeded(AsyncTask task, Object result) {
            if (loading != null) loading.setValue(false);
            target.setValue(map(result));
        }

        @Override
        public void onTaskFailed(AsyncTask task, Object result) {
            if (loading != null) loading.setValue(false);
            errorEvent.setValue(true);
        }

        @Override
        public void onTaskCancelled(AsyncTask task) {
            if (loading != null) loading.setValue(false);
        }
    }

    /** showLoading raises the loading flag until the tasks arrive. */
    public void loadTasks(long academyId, long memberId, int syraLorId, boolean showLoading, int trainingType) {
        if (showLoading) loading.setValue(true);
        new SyraLorTasks.UserTasksTask(academyId, memberId, syraLorId, trainingType,
                new Forward(tasks, showLoading ? loading : null)).execute();
    }

    /**
     * Trainer sign-off or pass/fail. The result carries the row index both as task id, the index
     * the trainer adapter writes to, and as position.
     */
    public void updateTaskResult(long academyId, int syraLorId, long memberId, int taskId, boolean value, int score, final int taskIndex, int trainingType) {
        new SyraLorTasks.MarkAsTrainerTask(academyId, syraLorId, memberId, taskId, value, score, taskIndex, trainingType,
                new Forward(trainerTaskResult, null) {
                    @Override
                    Object map(Object result) {
                        ((TaskUpdate) result).setPosition(taskIndex);
                        return result;
                    }
                }).execute();
    }

    /** Trainee sign-off; the result's task id is the row index. */
    public void toggleTask(long academyId, int syraLorId, long memberId, int taskId, boolean value, int score, int taskIndex, int trainingType) {
        new SyraLorTasks.MarkAsStudentTask(academyId, syraLorId, memberId, taskId, value, score, taskIndex, trainingType,
                new Forward(traineeTaskResult, null)).execute();
    }

    /** Registers a stored file; label comes back on the result so the caller knows what it was for. */
    public void registerUploadedFile(long academyId, int syraLorId, long memberId, int taskId, String fileKey, String fileName,
                                     int fileSize, String mimeType, String source, String label) {
        new SyraLorTasks.UploadFilesTask(academyId, syraLorId, memberId, taskId, fileName, fileKey, fileSize, mimeType, label, source,
                new Forward(uploadedFile, null)).execute();
    }

    public void saveHomeAssignment(UploadedFile assignment, int trainingType) {
        new SyraLorTasks.SaveHomeAssignmentTask(assignment, trainingType, new Forward(savedHomeAssignment, null)).execute();
    }

    public void deleteHomeAssignment(long academyId, long memberId, int syraLorId, int taskId, int deleteFlag, int trainingType) {
        new SyraLorTasks.DeleteHomeAssignmentTask(academyId, memberId, syraLorId, taskId, deleteFlag, trainingType,
                new Forward(deletedHomeAssignment, null)).execute();
    }

    public void saveAnswer(long academyId, long memberId, int syraLorId, int taskId, String text, int trainingType) {
        new SyraLorTasks.SaveFreeTask(academyId, syraLorId, taskId, text, memberId, trainingType,
                new Forward(savedAnswer, null)).execute();
    }

    public void fetchMembers(EmployeeListFragment list, int academyId, int syraLorId, String unit, String job, String searchType,
                             String aboveUnit, int offset, String key, boolean showAll, int trainingType) {
        new SyraLorTasks.SyraLorUsersTask(list, academyId, syraLorId, unit, job, searchType, aboveUnit, offset, key, showAll, trainingType,
                new Forward(usersLiveData, null)).execute();
    }
}

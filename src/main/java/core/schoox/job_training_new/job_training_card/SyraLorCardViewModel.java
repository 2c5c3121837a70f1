/*
 * Holds the job and trainee context for a training card and turns each load or update call into a
 * request map posted to a trigger LiveData. Each exposed LiveData is a switchMap over its trigger
 * that calls the matching SyraLorRepository method with the newest map, so observers follow only
 * the latest request. The setters must run before any load or update call, because the maps are
 * built from the stored values at call time. An unset job id or type goes out as "0", and an unset
 * trainee id is left out. The update calls also store the row position and score in fields that
 * the repository call reads when the trigger fires.
 */
package core.schoox.job_training_new.job_training_card;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import androidx.arch.core.util.Function;

import java.util.HashMap;

import app.task.TaskUpdate;
import app.task.UserTask;

import elverio.SyraLorDetails;
import elverio.SyraLorRepository;
import elverio.SyraLorStatus;

public class SyraLorCardViewModel extends AndroidViewModel {

    public SyraLorCardViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Each trigger carries a request map, and setting a value starts a new fetch below. A
     * switchMap function runs only while its result LiveData has an active observer.
     */
    private final MutableLiveData taskTrigger = new MutableLiveData<>();
    private final MutableLiveData traineeTrigger = new MutableLiveData<>();
    private final MutableLiveData trainerTrigger = new MutableLiveData<>();
    private final MutableLiveData taskCheckTrigger = new MutableLiveData<>();
    private final MutableLiveData taskScoreTrigger = new MutableLiveData<>();
    /**
     * The inner map is an identity cast, so the exposed value is exactly what the repository
     * LiveData emits. Because the types are raw, observers cast the value themselves, as the
     * fragment does.
     */
    protected final LiveData tasksData =
            Transformations.switchMap(
                    taskTrigger,
                    new Function() {
                        public LiveData fetch(HashMap map) {
                            return Transformations.map(SyraLorRepository.fetchSyraLorHeader(map),
                                    new Function() {
                                        public SyraLorDetails identity(SyraLorDetails data) {
                                            return data;
                                        }

                                        @Override
                                        public Object apply(Object input) {
                                            return identity((SyraLorDetails) input);
                                        }
                                    }
                            );
                        }

                        @Override
                        public Object apply(Object input) {
                            return fetch((HashMap) input);
                        }
                    }
            );
    /**
     * Follows the same pattern as tasksData, but is backed by fetchSyraLor.
     */
    protected final LiveData traineesData =
            Transformations.switchMap(
                    traineeTrigger,
                    new Function() {
                        public LiveData fetch(HashMap map) {
                            return Transformations.map(SyraLorRepository.fetchSyraLor(map),
                                    new Function() {
                                        public SyraLorStatus identity(SyraLorStatus data) {
                                            return data;
                                        }

                                        @Override
                                        public Object apply(Object input) {
                                            return identity((SyraLorStatus) input);
                                        }
                                    }
                            );
                        }

                        @Override
                        public Object apply(Object input) {
                            return fetch((HashMap) input);
                        }
                    }
            );
    /**
     * The fragment observes this to build its task list from fetchUserTasks.
     */
    protected final LiveData trainerData =
            Transformations.switchMap(
                    trainerTrigger,
                    new Function() {
                        public LiveData fetch(HashMap map) {
                            return Transformations.map(SyraLorRepository.fetchUserTasks(map),
                                    new Function() {
                                        public UserTask identity(UserTask data) {
                                            return data;
                                        }

                                        @Override
                                        public Object apply(Object input) {
                                            return identity((UserTask) input);
                                        }
                                    }
                            );
                        }

                        @Override
                        public Object apply(Object input) {
                            return fetch((HashMap) input);
                        }
                    }
            );
    /**
     * These are read inside the switchMap function when taskCheckTrigger fires, so they carry the
     * values updateTaskCheck set just before posting. Both start at -1.
     */
    private int taskCheckCode = -1;
    private int taskScoreCode = -1;
    protected final LiveData taskCheckData =
            Transformations.switchMap(
                    taskCheckTrigger,
                    new Function() {
                        public LiveData fetch(HashMap map) {
                            return Transformations.map(SyraLorRepository.markTaskAsTrainer(map, taskCheckCode, taskScoreCode),
                                    new Function() {
                                        public TaskUpdate identity(TaskUpdate data) {
                                            return data;
                                        }

                                        @Override
                                        public Object apply(Object input) {
                                            return identity((TaskUpdate) input);
                                        }
                                    }
                            );
                        }

                        @Override
                        public Object apply(Object input) {
                            return fetch((HashMap) input);
                        }
                    }
            );
    /**
     * Passed to markTaskAsStudent in the same way. updateTaskScore stores the row position in
     * taskScoreRequestCode before posting.
     */
    private int taskScoreRequestCode = -1;
    private int taskCheckRequestCode = -1;
    protected final LiveData taskScoreData =
            Transformations.switchMap(
                    taskScoreTrigger,
                    new Function() {
                        public LiveData fetch(HashMap map) {
                            return Transformations.map(SyraLorRepository.markTaskAsStudent(map, taskScoreRequestCode, taskCheckRequestCode),
                                    new Function() {
                                        public TaskUpdate identity(TaskUpdate data) {
                                            return data;
                                        }

                                        @Override
                                        public Object apply(Object input) {
                                            return identity((TaskUpdate) input);
                                        }
                                    }
                            );
                        }

                        @Override
                        public Object apply(Object input) {
                            return fetch((HashMap) input);
                        }
                    }
            );
    /**
     * Context shared by every request. A positive traineeId adds the trainee to requests, while
     * zero or a negative value leaves it out.
     */
    private String jobName;
    private long jobId, jobType;
    private int status;
    private long traineeId;

    /**
     * Builds the same map as loadTrainees but posts it to the header trigger. For example, jobId
     * 42, jobType 2 and traineeId 7 give jid "42", jtType "2", panel "true" and traineeId "7".
     */
    public void loadTasks() {
        HashMap requestMap = new HashMap();
        requestMap.put("jid", String.valueOf(jobId));
        requestMap.put("jtType", String.valueOf(jobType));
        requestMap.put("panel", "true");
        if (traineeId > 0)
            requestMap.put("traineeId", String.valueOf(traineeId));

        // LiveData.setValue must be called on the main thread, so every load and update method
        // here must be called from it.
        taskTrigger.setValue(requestMap);
    }

    public long getJobId() {
        return jobId;
    }

    public String getJobName() {
        return jobName;
    }

    public long getJobType() {
        return jobType;
    }

    public int getStatus() {
        return status;
    }

    public long getTraineeId() {
        return traineeId;
    }

    public void loadTrainees() {
        HashMap requestMap = new HashMap();
        requestMap.put("jid", String.valueOf(jobId));
        requestMap.put("jtType", String.valueOf(jobType));
        requestMap.put("panel", "true");
        if (traineeId > 0)
            requestMap.put("traineeId", String.valueOf(traineeId));

        traineeTrigger.setValue(requestMap);
    }

    /**
     * Unlike the other loads, the trainee goes under "userId" and no "panel" entry is sent.
     */
    public void loadTrainers() {
        HashMap requestMap = new HashMap();
        requestMap.put("jid", String.valueOf(jobId));
        requestMap.put("jtType", String.valueOf(jobType));
        if (traineeId > 0)
            requestMap.put("userId", String.valueOf(traineeId));

        trainerTrigger.setValue(requestMap);
    }

    /**
     * A tag of -1 means no score, so the "score" entry is left out. Only the position is stored,
     * in taskScoreRequestCode, before the trigger fires.
     */
    public void updateTaskScore(int id, boolean value, int tag, int pos) {
        taskScoreRequestCode = pos;
        HashMap requestMap = new HashMap();
        requestMap.put("jid", String.valueOf(jobId));
        requestMap.put("jtType", String.valueOf(jobType));
        requestMap.put("tid", String.valueOf(id));
        requestMap.put("value", String.valueOf(value));
        if (tag != -1)
            requestMap.put("score", String.valueOf(tag));
        if (traineeId > 0)
            requestMap.put("userId", String.valueOf(traineeId));

        taskScoreTrigger.setValue(requestMap);
    }

    /**
     * The position and, unless tag is -1, the score are stored before setValue because the
     * switchMap reads them when the trigger emits. With tag -1, taskScoreCode keeps the value from
     * an earlier call. For example, id 12, value true, tag 3 and pos 5 give tid "12", value "true"
     * and score "3", with taskCheckCode 5 and taskScoreCode 3.
     */
    public void updateTaskCheck(int id, boolean value, int tag, int pos) {
        taskCheckCode = pos;
        HashMap requestMap = new HashMap();
        requestMap.put("jid", String.valueOf(jobId));
        requestMap.put("jtType", String.valueOf(jobType));
        requestMap.put("tid", String.valueOf(id));
        requestMap.put("value", String.valueOf(value));
        if (tag != -1) {
            taskScoreCode = tag;
            requestMap.put("score", String.valueOf(tag));
        }
        if (traineeId > 0)
            requestMap.put("userId", String.valueOf(traineeId));

        taskCheckTrigger.setValue(requestMap);
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setJobType(long jobType) {
        this.jobType = jobType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTraineeId(long traineeId) {
        this.traineeId = traineeId;
    }
}

/*
 * Backs a goal card screen: it keeps the current goalId, userId and viewType and starts background
 * tasks whose results land in one LiveData per operation, which the getters expose for observing.
 * The setters must run before the calls that read those fields, since each request reads them when
 * it is built. The two status queries go through switchMap: posting a parameter map to
 * status1Query or status2Query makes the matching result LiveData run a fresh request and follow
 * only its output. progressState is shared by loadGoalCard, deleteGoal and both status requests,
 * so that one flag reflects whichever of them posted last.
 */
package core.schoox.goalCard;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import androidx.arch.core.util.Function;

import core.schoox.utils.ApiService;
import core.schoox.utils.ListItem;

import goal.tasks.AddGoalLinkTask;
import goal.tasks.ChangeGoalStatusRequest;
import goal.tasks.ChangeGoalStatusTask;
import goal.tasks.DeleteGoalTask;
import goal.tasks.GoalIdResult;
import goal.tasks.RemoveAttachmentTask;
import goal.tasks.TaskIdResult;
import goal.tasks.UploadAttachmentTask;
import goal.tasks.UploadGoalImageTask;
import goal.tasks.VerifyGoalProgressTask;

import java.util.HashMap;

import org.json.JSONObject;

public class GoalCardViewModel extends AndroidViewModel {

    /**
     * Inputs for the two switchMap chains. Each posted map replaces the previous one, and only the
     * newest request's output reaches status2Result or status1Result.
     */
    private final MutableLiveData status2Query = new MutableLiveData();
    private final MutableLiveData status1Query = new MutableLiveData();
    /**
     * A request starts only while status2Result has an active observer, since switchMap is backed
     * by MediatorLiveData. A map posted earlier is picked up once an observer attaches. The inner
     * map only casts each value to GoalIdResult.
     */
    protected final LiveData status2Result = Transformations.switchMap(status2Query, new Function() {
        @Override public Object apply(Object input) { return load((HashMap) input); }

        public LiveData load(HashMap input) {
            return Transformations.map(fetchStatus2Goals(GoalCardViewModel.this, input), new Function() {
                @Override public Object apply(Object input) { return identity((GoalIdResult) input); }

                public GoalIdResult identity(GoalIdResult param) { return param; }
            });
        }
    });
    /**
     * Same chain as status2Result, but it runs through loadStatus1Goals and TaskIdResult.
     */
    protected final LiveData status1Result = Transformations.switchMap(status1Query, new Function() {
        @Override public Object apply(Object input) { return load((HashMap) input); }

        public LiveData load(HashMap input) {
            return Transformations.map(fetchStatus1Goals(GoalCardViewModel.this, input), new Function() {
                @Override public Object apply(Object input) { return identity((TaskIdResult) input); }

                public TaskIdResult identity(TaskIdResult param) { return param; }
            });
        }
    });
    /**
     * These three are read at call time, so a setter affects only requests started after it.
     */
    private long goalId;
    private long userId;
    private String viewType;
    /**
     * Each holder below receives the result of one kind of task and is exposed by its matching
     * getter. Nothing here clears a holder between calls, so a new observer first sees the last
     * result.
     */
    private MutableLiveData detailsData = new MutableLiveData();
    private MutableLiveData chatData = new MutableLiveData();
    private MutableLiveData tasksData = new MutableLiveData();
    private MutableLiveData goalValueData = new MutableLiveData();
    private MutableLiveData chatMessageData = new MutableLiveData();
    private final MutableLiveData progressState = new MutableLiveData();
    private final MutableLiveData saveState = new MutableLiveData();
    private final MutableLiveData<Boolean> refreshState = new MutableLiveData<>();
    private MutableLiveData savedTaskData = new MutableLiveData();
    private MutableLiveData completedTaskData = new MutableLiveData();
    private MutableLiveData deletedTaskData = new MutableLiveData();
    private MutableLiveData goalImageData = new MutableLiveData();
    private MutableLiveData deletedGoalData = new MutableLiveData();
    private MutableLiveData goalLinkData = new MutableLiveData();
    private MutableLiveData attachmentData = new MutableLiveData();
    private MutableLiveData removedAttachmentData = new MutableLiveData();
    private MutableLiveData progressVerifyData = new MutableLiveData();

    public GoalCardViewModel(Application application) {
        super(application);
    }

    /**
     * Returns a new LiveData on each call, which switchMap then follows. It emits at most two
     * values: a placeholder TaskIdResult marked selected on start, then either the parsed response
     * or an error item. The error item is marked unselected, has position -1000 and carries a
     * fixed label, so observers can tell the cases apart.
     */
    private LiveData loadStatus1Goals(HashMap params) {
        final MutableLiveData data = new MutableLiveData();
        new ChangeGoalStatusRequest(params, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                final ListItem item = new TaskIdResult();
                item.setSelected(true);
                // progressState uses postValue while data uses setValue, so observers of data see
                // the item before the progress flag changes. setValue also requires these
                // callbacks to run on the main thread.
                getProgressState(GoalCardViewModel.this).postValue(Boolean.TRUE);
                data.setValue(item);
            }

            @Override
            public void onSuccess(JSONObject result) {
                TaskIdResult responseData = TaskIdResult.fromJson(result);
                getProgressState(GoalCardViewModel.this).postValue(Boolean.FALSE);
                data.setValue(responseData);

            }

            @Override
            public void onError(String error) {
                final ListItem item = new TaskIdResult();
                item.setSelected(false);
                // -1000 marks a failed request, and loadStatus2Goals uses the same value.
                item.setPosition(-1000);
                item.setLabel("Communication with server failed");
                getProgressState(GoalCardViewModel.this).postValue(Boolean.FALSE);
                data.setValue(item);

            }

            @Override
            public void onFinish() {}
        }).execute();
        return data;
    }

    /**
     * Static accessors that let the anonymous listeners and switchMap functions reach private
     * members through an explicit view model reference.
     */
    static MutableLiveData getProgressState(GoalCardViewModel viewModel) {
        return viewModel.progressState;
    }


    static LiveData fetchStatus2Goals(GoalCardViewModel viewModel, HashMap params) {
        return viewModel.loadStatus2Goals(params);
    }


    static LiveData fetchStatus1Goals(GoalCardViewModel viewModel, HashMap params) {
        return viewModel.loadStatus1Goals(params);
    }


    /**
     * Mirrors loadStatus1Goals through ChangeGoalStatusTask and GoalIdResult, with the same start,
     * success and error values.
     */
    private LiveData loadStatus2Goals(HashMap params) {
        final MutableLiveData data = new MutableLiveData();
        new ChangeGoalStatusTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                final ListItem item = new GoalIdResult();
                item.setSelected(true);
                getProgressState(GoalCardViewModel.this).postValue(Boolean.TRUE);
                data.setValue(item);

            }

            @Override
            public void onSuccess(JSONObject result) {
                GoalIdResult responseData;
                responseData = GoalIdResult.fromJson(result);
                getProgressState(GoalCardViewModel.this).postValue(Boolean.FALSE);
                data.setValue(responseData);
            }

            @Override
            public void onError(String error) {
                final ListItem item = new GoalIdResult();
                item.setSelected(false);
                item.setPosition(-1000);
                item.setLabel("Communication with server failed");
                getProgressState(GoalCardViewModel.this).postValue(Boolean.FALSE);
                data.setValue(item);
            }

            @Override
            public void onFinish() {
            }
        }).execute();
        return data;
    }

    /**
     * Getters typed MutableLiveData let callers post into these holders as well as observe them.
     */
    public MutableLiveData getGoalImageData() {
        return this.goalImageData;
    }

    public LiveData getSavedTaskData() {
        return this.savedTaskData;
    }

    public LiveData getTasksData() {
        return this.tasksData;
    }

    public MutableLiveData getProgressVerifyData() {
        return this.progressVerifyData;
    }

    public String getViewType() {
        return this.viewType;
    }

    public void updateGoalStatus(int offset, boolean includeSystem) {
        getSaveState().postValue(Boolean.TRUE);
        // Uses the goalId held at call time, so setGoalId must run first. The result arrives in
        // chatData, which getChatData exposes.
        new GoalChatTask(goalId, offset, includeSystem, chatData).execute();
    }


    /**
     * Raises the shared progressState flag before the request starts. The card details arrive in
     * detailsData.
     */
    public void loadGoalCard() {
        progressState.postValue(Boolean.TRUE);
        new GoalCardTask(goalId, detailsData).execute();
    }


    /**
     * Runs the same request as updateGoalStatus, but posts saveState FALSE instead of TRUE.
     */
    public void updateGoalState(int offset, boolean includeSystem) {
        saveState.postValue(Boolean.FALSE);
        new GoalChatTask(goalId, offset, includeSystem, chatData).execute();
    }

    /**
     * Leaves refreshState FALSE. loadTeamGoalsWithProgress is the same call with refreshState set
     * TRUE. Both write into tasksData.
     */
    public void loadTeamGoals(int page, HashMap params) {
        refreshState.postValue(Boolean.FALSE);
        new UserGoalTasksTask(goalId, page, tasksData, params).execute();
    }

    public void loadTeamGoalsWithProgress(int page, HashMap params) {
        getRefreshState().postValue(Boolean.TRUE);
        new UserGoalTasksTask(goalId, page, tasksData, params).execute();
    }



    /**
     * Builds the request map and posts it to status1Query. For example, viewType
     * "Teams-Goals-Member", userId 42 and goalId 7 give viewType, status "1", user_id "42" and
     * goalId "7". Any other viewType, including null, leaves user_id out. Because postValue keeps
     * only the last value posted before the main thread runs, two quick calls may start just one
     * request.
     */
    public void loadStatus1Query() {
        HashMap params = new HashMap();
        params.put("viewType", this.viewType);
        params.put("status", "1");
        if ("teams-goals-member".equalsIgnoreCase(this.viewType))
            params.put("user_id", String.valueOf(this.userId));
        params.put("goalId", String.valueOf(goalId));
        status1Query.postValue(params);
    }

    /**
     * Unlike the status and delete calls, this method and the other attachment, task and chat
     * methods take goalId as an argument and ignore the stored field.
     */
    public void uploadGoalImage(String path, long goalId) {
        new UploadGoalImageTask(goalImageData, path, goalId).execute();
    }

    public void saveTask(long goalId, String title, String description, String dueDate, String taskId, String completed) {
        new SaveTaskTask(goalId, title, description, dueDate, taskId, completed, savedTaskData).execute();
    }

    public MutableLiveData getAttachmentData() {
        return this.attachmentData;
    }

    public LiveData getChatMessageData() { return this.chatMessageData; }

    public void postChatMessage(long goalId, String text, long to) {
        new PostChatMessageTask(goalId, text, to, chatMessageData).execute();
    }

    public void saveGoalValue(String value, boolean isCurrentValue) {
        // Sends the current goalId and viewType along with the caller's value. The result goes to
        // goalValueData.
        new SaveGoalValueTask(isCurrentValue, goalId, value, viewType, goalValueData).execute();
    }


    public void setGoalId(long id) {
        this.goalId = id;
    }

    public void setUserId(long id) {
        this.userId = id;
    }

    public void setViewType(String type) {
        this.viewType = type;
    }

    public LiveData getGoalValueData() {
        return this.goalValueData;
    }

    /**
     * Takes goalId from the caller but viewType from the stored field, so setViewType must run
     * first.
     */
    public void verifyGoalProgress(long goalId) {
        // Writes into progressVerifyData, which getProgressVerifyData returns.
        new VerifyGoalProgressTask(progressVerifyData, goalId, viewType).execute();
    }

    public MutableLiveData getSaveState() { return this.saveState; }

    public MutableLiveData getProgressStateData() {
        return progressState;
    }

    public long getGoalId() {
        return this.goalId;
    }

    public MutableLiveData<Boolean> getRefreshState() {
        return this.refreshState;
    }

    public void uploadAttachment(long goalId, String fileName, String mimeType, String originalPath, String fileSize, String fileUrl, String fileKey) {
        new UploadAttachmentTask(attachmentData, goalId, fileName, mimeType, originalPath, fileSize, fileUrl, fileKey).execute();
    }

    public void submitGoalLink(String link, long goalId) {
        new AddGoalLinkTask(goalLinkData, link, goalId).execute();
    }

    /**
     * Builds the same map as loadStatus1Query but with status "2", and posts it to status2Query so
     * status2Result runs the GoalIdResult request.
     */
    public void loadStatus2Query() {
        HashMap params = new HashMap();
        params.put("viewType", this.viewType);
        params.put("status", "2");
        if ("teams-goals-member".equalsIgnoreCase(this.viewType))
            params.put("user_id", String.valueOf(this.userId));
        params.put("goalId", String.valueOf(goalId));
        status2Query.postValue(params);
    }

    /**
     * saveTask, completeTask and deleteTask each write to their own LiveData, so observers can
     * tell the three outcomes apart.
     */
    public void completeTask(long goalId, String taskId) {
        new CompleteTaskTask(goalId, taskId, completedTaskData).execute();
    }

    /**
     * actionType is passed through unchanged, and the outcome goes to removedAttachmentData.
     */
    public void removeAttachment(String actionType, long goalId, String idAttached) {
        new RemoveAttachmentTask(removedAttachmentData, actionType, goalId, idAttached).execute();
    }

    public LiveData getDetailsData() {
        return this.detailsData;
    }

    /**
     * Sets progressState, then deletes the goal for the current viewType and goalId; the result
     * lands in deletedGoalData.
     */
    public void deleteGoal() {
        progressState.postValue(Boolean.TRUE);
        new DeleteGoalTask(deletedGoalData, viewType, goalId).execute();
    }

    public void deleteTask(long goalId, String taskId) {
        new DeleteTaskTask(goalId, taskId, deletedTaskData).execute();
    }

    /**
     * Returns goalLinkData, the field filled by submitGoalLink.
     */
    public MutableLiveData getGoalLinkData() {
        return this.goalLinkData;
    }

    public LiveData getChatData() {
        return this.chatData;
    }

    public LiveData getCompletedTaskData() {
        return this.completedTaskData;
    }

    /**
     * Returns removedAttachmentData, the field filled by removeAttachment.
     */
    public MutableLiveData getRemovedAttachmentData() {
        return this.removedAttachmentData;
    }

    public MutableLiveData getDeletedGoalData() {
        return this.deletedGoalData;
    }

    public MutableLiveData getDeletedTaskData() {
        return this.deletedTaskData;
    }
}

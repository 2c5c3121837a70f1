/*
 * Each method starts one background API task and returns a LiveData that the task's listener fills
 * in. The listener first sets a selected placeholder on start, then either a failure item or the
 * parsed reply. The methods differ in the task class and the parser, and the two mark methods also
 * set a code from the user id. The LiveData is returned before the request finishes, so callers
 * must observe it rather than read it at once.
 */
package elverio;

import androidx.lifecycle.LiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.ListItem;

import java.util.HashMap;

import org.json.JSONObject;

import app.task.TaskUpdate;
import app.task.UserTask;

public abstract class SyraLorRepository {
    /**
     * Observers see a SyraLorStatus with selected true first, then a parsed status, a failure
     * item, or null when parsing fails.
     */
    public static LiveData fetchSyraLor(HashMap params) {
        androidx.lifecycle.MutableLiveData result = new androidx.lifecycle.MutableLiveData();
        new GetSyraLorTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String error) {
                // The failure item uses the same class as a successful result, so observers can
                // cast every value to one type.
                ListItem item = new SyraLorStatus();
                item.setSelected(false);
                // Parsed replies put the server status into position, so -1000 marks a failure
                // that came with no reply; the error text itself is discarded.
                item.setPosition(-1000);
                item.setLabel("Communication with server failed");

                result.setValue(item);
            }

            // Nothing happens on finish, so the value set by onSuccess or onError remains the last
            // one.
            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {
                ListItem item = new SyraLorStatus();
                item.setSelected(true);
                // setValue requires the main thread, so these callbacks must be delivered there.
                result.setValue(item);
            }

            @Override
            public void onSuccess(JSONObject object) {
                SyraLorStatus status = SyraLorStatus.parse(object);
                result.setValue(status);
            }
        }).execute();
        return result;
    }

    /**
     * Follows the same pattern as fetchSyraLor, with SyraLorDetails as both the placeholder and
     * the parsed type.
     */
    public static LiveData fetchSyraLorHeader(HashMap params) {
        androidx.lifecycle.MutableLiveData result = new androidx.lifecycle.MutableLiveData();
        new GetSyraLorHeaderTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String error) {
                ListItem item = new SyraLorDetails();
                item.setSelected(false);
                item.setPosition(-1000);
                item.setLabel("Communication with server failed");

                result.setValue(item);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {
                ListItem item = new SyraLorDetails();
                item.setSelected(true);
                result.setValue(item);
            }

            @Override
            public void onSuccess(JSONObject object) {
                SyraLorDetails details = SyraLorDetails.parse(object);
                result.setValue(details);
            }
        }).execute();
        return result;
    }

    /**
     * Follows the same pattern with UserTask; onSuccess passes the reply as text because
     * UserTask.parse takes a string.
     */
    public static LiveData fetchUserTasks(HashMap params) {
        androidx.lifecycle.MutableLiveData result = new androidx.lifecycle.MutableLiveData();
        new GetUserTasksTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String error) {
                ListItem item = new UserTask();
                item.setSelected(false);
                item.setPosition(-1000);
                item.setLabel("Communication with server failed");

                result.setValue(item);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {
                ListItem item = new UserTask();
                item.setSelected(true);
                result.setValue(item);
            }

            @Override
            public void onSuccess(JSONObject object) {
                UserTask userTask = UserTask.parse(object.toString());
                result.setValue(userTask);
            }
        }).execute();
        return result;
    }

    /**
     * taskId is handed to TaskUpdate.parse, and userId is stored on the parsed result.
     */
    public static LiveData markTaskAsStudent(HashMap params, int taskId, int userId) {
        androidx.lifecycle.MutableLiveData result = new androidx.lifecycle.MutableLiveData();
        new MarkTaskAsStudentTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String error) {
                TaskUpdate item = new TaskUpdate();
                item.setSelected(false);
                item.setPosition(-1000);
                item.setLabel("Communication with server failed");

                result.setValue(item);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {
                ListItem item = new TaskUpdate();
                item.setSelected(true);
                result.setValue(item);
            }

            @Override
            public void onSuccess(JSONObject object) {
                TaskUpdate response = TaskUpdate.parse(object.toString(), taskId);

                // The code depends on whether a user id was given
                if (userId == -1) {
                    response.setCode(1);
                } else {
                    response.setCode(2);
                }
                // Whichever branch runs, the id is stored unchanged. For example, userId -1 gives
                // code 1 and userId 42 gives code 2.
                response.setUserId(userId);
                result.setValue(response);
            }
        }).execute();
        return result;
    }

    /**
     * Identical to markTaskAsStudent except that it runs MarkTaskAsTrainerTask.
     */
    public static LiveData markTaskAsTrainer(HashMap params, int taskId, int userId) {
        androidx.lifecycle.MutableLiveData result = new androidx.lifecycle.MutableLiveData();
        new MarkTaskAsTrainerTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String error) {
                TaskUpdate item = new TaskUpdate();
                item.setSelected(false);
                item.setPosition(-1000);
                item.setLabel("Communication with server failed");

                result.setValue(item);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {
                ListItem item = new TaskUpdate();
                item.setSelected(true);
                result.setValue(item);
            }

            @Override
            public void onSuccess(JSONObject object) {
                TaskUpdate response = TaskUpdate.parse(object.toString(), taskId);

                // The code depends on whether a user id was given
                if (userId == -1) {
                    response.setCode(1);
                } else {
                    response.setCode(2);
                }
                response.setUserId(userId);
                result.setValue(response);
            }
        }).execute();
        return result;
    }
}

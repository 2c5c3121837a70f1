/*
 * Reacts to one request from the task trainer screen. The reset signature button is disabled while
 * the request runs and enabled again when it finishes, and an error shows a generic message. On
 * success, the screen's task list is reloaded and notifySyraLorUpdated is called on the activity.
 */
package core.schoox.job_training_new;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONObject;

class TaskTrainerCallback implements ApiService.ApiTaskListener {

    final Activity_SyraLorTaskTrainer activity;

    TaskTrainerCallback(Activity_SyraLorTaskTrainer activity) {
        this.activity = activity;
    }

    @Override
    public void onError(String message) {
        AppUtils.showError(activity);
    }

    @Override
    public void onStart() {
        Activity_SyraLorTaskTrainer.getResetSignatureButton(activity).setEnabled(false);
    }

    @Override
    public void onFinish() {
        Activity_SyraLorTaskTrainer.getResetSignatureButton(activity).setEnabled(true);
    }

    @Override
    public void onSuccess(JSONObject content) {
        // The reload reuses the current user, member, item id and type held by the activity, and
        // it runs before the update notification.
        Activity_SyraLorTaskTrainer.getViewModel(activity).loadTasks(
                Activity_SyraLorTaskTrainer.getCurrentUserId(activity),
                Activity_SyraLorTaskTrainer.getMemberId(activity),
                Activity_SyraLorTaskTrainer.getSyraLorId(activity),
                false,
                Activity_SyraLorTaskTrainer.getSyraLorType(activity)
        );

        Activity_SyraLorTaskTrainer.notifySyraLorUpdated(activity);
    }
}

/*
 * Acts as the Android view model for an assignment flow, exposing several LiveData channels that
 * screens observe. Each request method sets the shared loading flag as needed and starts a task or
 * request. The matching LiveData is handed to that task, except in submitForm, whose listener
 * posts into uploadResult directly. Values are written with postValue, so requests can be started
 * and answered off the main thread. Because loading is shared by all requests, any finishing
 * request can clear it while another is still running.
 */
package app.academy.tasks;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.catalog.ResourceDetails;

import core.schoox.utils.ApiService;

import training.TrainingRecord;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AssignmentViewModel extends AndroidViewModel {
    private MutableLiveData primaryResult = new MutableLiveData();
    private MutableLiveData createResult = new MutableLiveData();
    private MutableLiveData secondaryResult = new MutableLiveData();
    /**
     * The only final channel. It is shared by every request method and by the submitForm listener.
     */
    private final MutableLiveData loading = new MutableLiveData();
    private MutableLiveData submitResult = new MutableLiveData();
    private MutableLiveData itemResult = new MutableLiveData();
    /**
     * Public and written only by the submitForm listener. It receives either a parsed
     * ActionResponse or null.
     */
    public MutableLiveData uploadResult = new MutableLiveData();


    public AssignmentViewModel(Application application) {
        super(application);
    }

    /**
     * Replaces the channel instead of clearing it. Observers attached to the old instance will not
     * see results from later loadItem calls, so they must fetch getItemResult again after a reset.
     */
    public void resetItemResult(){
        itemResult = new MutableLiveData();
    }

    public void createAssignment(String type, String id, String dropDownType, String aboveUnit, String unit, String job, String search, int all, String sorting, String sortingType, String assignMode) {
        // Loading is posted before the task starts, so a spinner can show immediately.
        loading.postValue(true);
        new ExtraDataTask(createResult, type, id, dropDownType, aboveUnit, unit, job, search, all, sorting, sortingType, assignMode).execute();
    }

    public MutableLiveData getCreateResult() {
        return createResult;
    }

    public MutableLiveData getLoading() {
        return loading;
    }

    public MutableLiveData getPrimaryResult() {
        return primaryResult;
    }

    public MutableLiveData getSecondaryResult() {
        return secondaryResult;
    }

    public MutableLiveData getSubmitResult() {
        return submitResult;
    }

    public MutableLiveData getItemResult() {
        return itemResult;
    }

    public void saveItem(String type, String id, String dropDownType, String aboveUnit, String unit, String job, String search, int loadAll, String sorting, String sortingType, String assignMode, String completed, String onlyReg) {
        // loadAll chooses both the spinner and the target channel. With loadAll 0, loading is set
        // to true and results go to primaryResult. With any other value, such as 1, loading is set
        // to false and results go to secondaryResult.
        loading.postValue(loadAll == 0);
        // A prerequisites value of -1 is passed when no ordering is requested.
        new MainDataTask(loadAll == 0 ? primaryResult : secondaryResult, type, id, dropDownType, aboveUnit, unit, job, search, loadAll, sorting, sortingType, assignMode, completed, onlyReg, -1).execute();
    }

    /**
     * Behaves like saveItem, but forwards the caller's prerequisites value instead of -1.
     */
    public void saveItemWithOrder(String type, String id, String dropDownType, String aboveUnit, String unit, String job, String search, int loadAll, String sorting, String sortingType, String assignMode, String completed, String onlyReg, int prerequisites) {
        loading.postValue(loadAll == 0);
        new MainDataTask(loadAll == 0 ? primaryResult : secondaryResult, type, id, dropDownType, aboveUnit, unit, job, search, loadAll, sorting, sortingType, assignMode,completed, onlyReg, prerequisites).execute();
    }


    public void submitForm(String itemId, String jId, String ruleId, ArrayList<TrainingRecord> trainees, String message, ArrayList<ResourceDetails> attachments, long jtType) {
        HashMap<String, String> data = new HashMap();

        // All values are sent as strings, so jtType is converted with String.valueOf.
        data.put("jid", String.valueOf(jId));
        data.put("jtType", String.valueOf(jtType));
        data.put("ruleId", "");


        // A skipped attachment (version 3) does not shift the index, so keys can have gaps. With
        // three attachments where the second has version 3, only files[0][…] and files[2][…] are
        // sent. Each entry takes its filename from getAuthorName, filepath from getPreviewPath,
        // original from getSourcePath and size from getScore.
        if (attachments != null && !attachments.isEmpty()) {
            for (int idx = 0; idx < attachments.size(); idx++) {
                if (attachments.get(idx).getVersion() != 3) {
                    data.put("files[" + idx + "][filename]", attachments.get(idx).getAuthorName());
                    data.put("files[" + idx + "][filepath]", attachments.get(idx).getPreviewPath());
                    data.put("files[" + idx + "][original]", attachments.get(idx).getSourcePath());
                    data.put("files[" + idx + "][size]", String.valueOf(attachments.get(idx).getScore()));
                }
            }
        }

        // TextUtils.isEmpty treats both null and "" as empty, so the message key is left out
        // entirely in those cases.
        if (!TextUtils.isEmpty(message)) {
            data.put("message", message);
        }

        if (trainees != null && !trainees.isEmpty()) {
            for (int i = 0; i < trainees.size(); i++) {
                // Produces indexed keys userIds[0], userIds[1] and so on, one per trainee in list
                // order.
                data.put("userIds[" + i + "]", String.valueOf(trainees.get(i).getId()));
            }
        }

        // onStart turns loading on. onError and onSuccess both turn it off. onFinish does nothing,
        // so loading is cleared only by those two callbacks.
        new ObligeRetakeRequest(data, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String error) {
                AssignmentViewModel.this.loading.postValue(false);
                // A null post signals failure to uploadResult observers.
                AssignmentViewModel.this.uploadResult.postValue(null);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {
                AssignmentViewModel.this.loading.postValue(true);
            }

            @Override
            public void onSuccess(JSONObject result) {
                AssignmentViewModel.this.loading.postValue(false);
                // This can also be null when the reply cannot be parsed, so observers see null for
                // both a request error and an unreadable reply.
                ActionResponse actionResponse = ActionResponse.fromJson(result);
                AssignmentViewModel.this.uploadResult.postValue(actionResponse);
            }
        }).execute();
    }


    public void loadItem(long itemId, String uId, String rsType, long type, String elType, long page) {
        // Unlike the other request methods, this one leaves the loading flag untouched.
        new FileUploadTask(itemResult, itemId, uId, rsType, type, elType, page).execute();
    }

    public void submitAssignment(String nId, String jId, String tId, String fId, ArrayList<Long> trainee_ids,
                                 String dueDate, int dueId, String futureDate, String message,
                                 ArrayList<FileAttachment> attachment, boolean sendNotification, boolean sendNotification_local,
                                 boolean autoClose, boolean autoClose_local, boolean ignoreAssignmentRules, boolean ignoreAssignmentRules_local,
                                 boolean reminderEnable, boolean reminderEnable_local, boolean sendNotificationEmail, boolean sendNotificationEmail_local,
                                 String reminderPeriods, boolean highPriority, boolean asMessage) {
        // Loading is turned on here. The shown code does not clear it for this request; whatever
        // AssignmentTask does happens outside this class.
        loading.postValue(true);
        new AssignmentTask(submitResult, nId, jId, tId, fId, trainee_ids, dueDate, dueId, futureDate, message, attachment,
                sendNotification, sendNotification_local, autoClose, autoClose_local, ignoreAssignmentRules,
                ignoreAssignmentRules_local, reminderEnable, reminderEnable_local, sendNotificationEmail,
                sendNotificationEmail_local, reminderPeriods, highPriority, asMessage).execute();
    }
}

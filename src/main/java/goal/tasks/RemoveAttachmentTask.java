/*
 * Removes a file or link attached to a goal and posts the server's raw reply to a LiveData. The
 * actionType picks the request: edit_files removes an attached file, edit_links an attached link.
 * doInBackground runs removeAttachment, whose non-empty reply becomes the result. A null or empty
 * reply, or a NullPointerException, gives null, and cancellation also posts null through
 * onCancelled.
 */
package goal.tasks;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class RemoveAttachmentTask extends AsyncTask<String, Void, String> {

    private HashMap<String, Object> params = new HashMap<>();
    private String actionType;
    private String attachedId;
    /**
     * Goal that owns the attachment; sent as a string with the attachment id.
     */
    private long goalId;

    private MutableLiveData<String> callback;


    public RemoveAttachmentTask(MutableLiveData<String> callback, String actionType, long goalId, String idAttached) {
        this.callback = callback;
        this.goalId = goalId;
        this.actionType = actionType;
        this.attachedId = idAttached;

    }


    protected String removeAttachment(String... arg) {

        try {

            int acadId = Application_Schoox.getInstance().getUser().getAcademyId();

            // Nothing follows the question mark, because the action travels in the form fields set
            // below.
            String url = AppUtils.baseUrl + "ajax/goals/actions.php?";

            // Any other actionType adds no action or tab, and the request is still sent with the
            // remaining fields; a null actionType throws NullPointerException, which is caught and
            // yields null.
            switch (actionType) {

                case "edit_files":
                    params.put("action", "removeAttachedFile");
                    params.put("tab", "files");
                    break;

                case "edit_links":
                    params.put("action", "removeAttachedLink");
                    params.put("tab", "links");
                    break;
            }

            params.put("page", "dashboard");
            params.put("goalId", String.valueOf(goalId));
            params.put("acadId", String.valueOf(acadId));
            // Id of the attachment to remove, passed through exactly as the caller supplied it.
            params.put("attachedId", attachedId);

            String response = ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);
            if (response != null && !response.equalsIgnoreCase("")) {

                return response;

            }

        } catch (NullPointerException e) {
            // Only NullPointerException is caught; other exceptions escape doInBackground.
            AppUtils.logException(e);
        }

        return null;

    }


    @Override
    protected String doInBackground(String... arg) {
        return removeAttachment(arg);
    }


    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }


    protected void deliverResult(String result) {
        super.onPostExecute(result);

        // Raw reply text, or null on failure; observers must parse it themselves.
        callback.postValue(result);

    }


    @Override
    protected void onCancelled() {

        super.onCancelled();

        callback.postValue(null);

    }

}

/*
 * Posts a group registration request for a list of members on a background thread and reports the
 * outcome through a TaskListener. onPreExecute fills the form parameters on the UI thread,
 * doInBackground sends them through sendRequest, and onPostExecute passes the response to
 * handleResult. A non-null response counts as success, whatever it contains.
 */
package app.groups;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import training.TrainingRecord;

public class GroupRegisterTask  extends AsyncTask<Void, Void, String> {


    public final TaskListener listener;

    private HashMap params;

    private int academyId;
    private int groupId;
    private List members;
    private boolean priority;
    private int interval;
    private String message;


    GroupRegisterTask(final int academyId, final int groupId, final List members,
                      final boolean priority,final int interval,final String message, final TaskListener listener) {
        this.params = new HashMap();
        this.listener = listener;

        this.academyId = academyId;
        this.groupId = groupId;
        // Copies the list so later changes by the caller do not alter the members sent.
        this.members = new ArrayList<>(members);
        this.priority = priority;
        this.interval = interval;
        this.message = message;

    }

    protected String sendRequest(Void... url){

        String urlPost = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=postAssign&page=individual";


        String result= HttpClient.INSTANCE.doPostRequest(urlPost,1,params,null,true);

        return result;

    }

    protected void handleResult(String result) {
        super.onPostExecute(result);

        try {
            // Success passes 1 as the result object; an exception thrown by onSuccess is caught
            // and reported as a failure with null.
            if (result != null) {
                listener.onSuccess(this,1);
            }

            else {
                listener.onFailure(this, null);
            }


        } catch (Exception e) {
            listener.onFailure(this,null);

        }

    }


    @Override
    protected String doInBackground(Void... voids) {
        return sendRequest(voids);
    }

    @Override
    protected void onCancelled() {
        // The listener is told before super runs; AsyncTask calls onCancelled instead of
        // onPostExecute, so a cancelled task never reaches handleResult.
        listener.onCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String result) {
       handleResult(result);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        params.put("academyId", Integer.toString(academyId));
        params.put("type", "group_register");
        params.put("id", Integer.toString(groupId));
        params.put("priority", String.valueOf(priority));
        params.put("interval", Integer.toString(interval));
        params.put("message", message);

        // Each member becomes an indexed key, members[0], members[1] and so on, holding the record
        // id; an element that is not a TrainingRecord throws ClassCastException here.
        for (int i = 0; i < members.size(); i++) {
            TrainingRecord record = (TrainingRecord) members.get(i);
            params.put("members[" + i + "]", String.valueOf(record.getId()));
        }
    }
}

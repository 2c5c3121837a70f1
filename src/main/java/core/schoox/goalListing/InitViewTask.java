/*
 * Asks the server for the initial setup of a goals screen on a background thread and passes the
 * raw reply text, or null on failure, to the listener's onMessage. The body carries the academy id
 * from the session and the view type, plus user_id for the member view.
 */
package core.schoox.goalListing;

import android.os.AsyncTask;

import app.model2.MessageListener;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class InitViewTask extends AsyncTask {

    private MessageListener listener;

    private String viewType;
    /**
     * Null when the two-argument constructor is used. Android's JSONObject.put drops the key for a
     * null value, so user_id would then be left out.
     */
    private String userId;

    InitViewTask(String viewType, MessageListener listener) {
        this.viewType = viewType;
        this.listener = listener;
    }

    InitViewTask(String viewType, MessageListener listener, String id) {
        this.viewType = viewType;
        this.listener = listener;
        userId = id;
    }

    /**
     * Returns null when the JSON cannot be built, the reply is null or empty, or a
     * NullPointerException is thrown. The data argument is unused.
     */
    protected String fetchInitView(String... data) {
        try {
            String postUrl = AppUtils.baseUrl + "mobile/goals.php?action=initView";

            int acadId = Application_Schoox.getInstance().getSession().getAcademyId();

            JSONObject postObj = new JSONObject();

            try {

                postObj.put("acadId", String.valueOf(acadId));
                postObj.put("viewType", viewType);

                if ("teams-goals-member".equalsIgnoreCase(viewType)) {
                    postObj.put("user_id", userId);
                }
            } catch (JSONException e) {
                AppUtils.logException(e);
                return null;
            }

            String resp = ApiService.INSTANCE.doPostRequest(postUrl, 0, null, postObj.toString(), true);

            if (resp == null || resp.equalsIgnoreCase("")) {
                return null;
            }

            return resp;

        } catch (NullPointerException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * Uses onMessage rather than onMessageCode, which lets a listener tell the setup reply apart
     * from page replies.
     */
    protected void deliverInitResult(String result) {
        if (listener != null) {
            listener.onMessage(result);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchInitView((String) objects[0]); // perform the work here
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverInitResult((String) result);       // notify the fragment
    }
}

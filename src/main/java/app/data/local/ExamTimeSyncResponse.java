/*
 * Parses the server reply to a time batch into a message label, an error string and three lists of
 * attempt ids: submitted, failed and deleted. A null or empty JSON object yields null instead of a
 * response. Any other failure is logged and the partly filled response is still returned.
 */
package app.data.local;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamTimeSyncResponse extends ListItem {

    private String error;

    private ArrayList submittedAttemptIds;
    private ArrayList failedAttemptIds;
    private ArrayList deletedAttemptIds;

    public static ExamTimeSyncResponse parse(JSONObject json){
        if (json == null || json.length() == 0){
            return null;
        }

        ExamTimeSyncResponse response = new ExamTimeSyncResponse();
        try {
            response.setLabel(json.optString("message",""));

            // getJSONObject throws when "data" is missing. The response then keeps only its label,
            // and the error and all three lists stay null.
            JSONObject objData = json.getJSONObject("data");
            response.setError(objData.optString("error",""));

            ArrayList submittedAttemptIds = new ArrayList();
            JSONArray submittedArray = objData.optJSONArray("submittedTimeAttemptIds");
            // A missing array leaves an empty list rather than null. A non-numeric element makes
            // getLong throw, which ends parsing, so the list being built and all later ones stay
            // null. For example, a bad entry in the submitted array leaves all three lists unset.
            if (submittedArray != null){
                for(int i = 0; i< submittedArray.length(); i++) {
                    long attemptId = submittedArray.getLong(i);
                    submittedAttemptIds.add(attemptId);
                }
            }
            response.setSubmittedAttemptIds(submittedAttemptIds);

            ArrayList failedAttemptIds = new ArrayList();
            JSONArray failedArray = objData.optJSONArray("failedTimeAttemptIds");
            if (failedArray != null) {
                for (int i = 0; i < failedArray.length(); i++) {
                    long attemptId = failedArray.getLong(i);
                    failedAttemptIds.add(attemptId);
                }
            }
            response.setFailedAttemptIds(failedAttemptIds);

            ArrayList deletedAttemptIds = new ArrayList();
            JSONArray deletedArray = objData.optJSONArray("deletedTimeAttemptIds");
            if (deletedArray != null) {
                for (int i = 0; i < deletedArray.length(); i++) {
                    long attemptId = deletedArray.getLong(i);
                    deletedAttemptIds.add(attemptId);
                }
            }
            response.setDeletedAttemptIds(deletedAttemptIds);

        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return response;
    }

    public ArrayList<Long> getDeletedAttemptIds() {
        return deletedAttemptIds;
    }

    /**
     * An empty error string, which is the default when the key is absent, comes back as null
     * through AppUtils.emptyToNull.
     */
    public String getError() {
        return AppUtils.emptyToNull(error);
    }

    public ArrayList<Long> getFailedAttemptIds() {
        return failedAttemptIds;
    }

    public ArrayList<Long> getSubmittedAttemptIds() {
        return submittedAttemptIds;
    }

    public void setDeletedAttemptIds(ArrayList deletedAttemptIds) {
        this.deletedAttemptIds = deletedAttemptIds;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setFailedAttemptIds(ArrayList failedAttemptIds) {
        this.failedAttemptIds = failedAttemptIds;
    }

    public void setSubmittedAttemptIds(ArrayList submittedAttemptIds) {
        this.submittedAttemptIds = submittedAttemptIds;
    }
}

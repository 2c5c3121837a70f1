package app.data.local;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Result of a time sync, splitting attempt ids into submitted, failed and deleted lists; the label
 * holds the top-level message.
 */
public class ExamTimeSyncResponse extends ListItem {

    private String error;

    private ArrayList submittedAttemptIds;
    private ArrayList failedAttemptIds;
    private ArrayList deletedAttemptIds;

    public static ExamTimeSyncResponse parse(JSONObject json){
        // A null or empty JSON object gives null instead of an empty response.
        if (json == null || json.length() == 0){
            return null;
        }

        ExamTimeSyncResponse response = new ExamTimeSyncResponse();
        // On any parse failure the partly filled response is still returned, so lists not yet
        // reached stay null rather than empty.
        try {
            response.setLabel(json.optString("message",""));

            JSONObject objData = json.getJSONObject("data");
            response.setError(objData.optString("error",""));

            // A missing array gives an empty list, while a non-numeric element makes getLong throw
            // and ends parsing at that point.
            ArrayList submittedAttemptIds = new ArrayList();
            JSONArray array1 = objData.optJSONArray("submittedTimeAttemptIds");
            if (array1 != null){
                for(int i = 0; i< array1.length(); i++) {
                    long attemptId = array1.getLong(i);
                    submittedAttemptIds.add(attemptId);
                }
            }
            response.setSubmittedAttemptIds(submittedAttemptIds);

            ArrayList failedAttemptIds = new ArrayList();
            JSONArray array2 = objData.optJSONArray("failedTimeAttemptIds");
            if (array2 != null) {
                for (int i = 0; i < array2.length(); i++) {
                    long attemptId = array2.getLong(i);
                    failedAttemptIds.add(attemptId);
                }
            }
            response.setFailedAttemptIds(failedAttemptIds);

            ArrayList deletedAttemptIds = new ArrayList();
            JSONArray array3 = objData.optJSONArray("deletedTimeAttemptIds");
            if (array3 != null) {
                for (int i = 0; i < array3.length(); i++) {
                    long attemptId = array3.getLong(i);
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

    public String getError() {
        // Empty error text is reported as null, so callers can test for null alone.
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

/*
 * Parses a status, a goalId nested under data and a message from a JSON reply string.
 */
package goal.tasks;

import java.io.Serializable;

import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class GoalCreateResponse implements Serializable {

    private int status;
    private long goalId;
    private String message;

    /**
     * status defaults to 1 and goalId to 0 when absent, but a missing data object throws, so the
     * caller gets null both for unparseable text and for a reply without data.
     */
    public static GoalCreateResponse fromJson(String json){
        GoalCreateResponse response = new GoalCreateResponse();
        try {
            JSONObject object = new JSONObject(json);
            response.setStatus(object.optInt("status", 1));
            response.setGoalId(object.getJSONObject("data").optLong("goalId", 0));
            response.setMessage(object.optString("message", ""));
            return response;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public long getGoalId() {
        return goalId;
    }

    public int getStatus() {
        return status;
    }

    public void setGoalId(long goalId) {
        this.goalId = goalId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

/*
 * Reads a goal's progress value and its verified and canVerify flags from the data.goal object of
 * a JSON reply string.
 */
package goal.tasks;

import java.io.Serializable;

import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class GoalProgress implements Serializable {

    private long progress;
    private boolean verified;
    private boolean canVerify;

    public GoalProgress() {}

    /**
     * The three values default to 0 and false when absent inside goal, but a missing data or goal
     * object, or malformed text, makes the method log the exception and return null, so callers
     * must check for null before reading any value.
     */
    public static GoalProgress fromJson(String json){
        GoalProgress progress = new GoalProgress();
        try {
            JSONObject goal = new JSONObject(json).getJSONObject("data").getJSONObject("goal");
            progress.setProgress(goal.optLong("progress", 0));
            progress.setCanVerify(goal.optBoolean("canVerify", false));
            progress.setVerified(goal.optBoolean("verified", false));
        } catch (Exception e) {
            AppUtils.logException(e);
            progress = null;
        }
        return progress;
    }

    public boolean isCanVerify() {
        return canVerify;
    }

    public long getProgress() {
        return progress;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setCanVerify(boolean canVerify) {
        this.canVerify = canVerify;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}

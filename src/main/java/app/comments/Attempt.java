/*
 * Holds one exam attempt built from a JSON object by fromJson, which fills every field through the
 * setters so the setters' normalisation also applies to parsed data. Five string setters pass
 * their value through AppUtils.emptyToNull, while id, status and dateUtc are stored as given. The
 * timestamp is derived from dateUtc only inside fromJson, so setting dateUtc directly does not
 * update it.
 */
package app.comments;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable lets an attempt travel as an alert dialog's data payload, as the attempts list does
 * when confirming a delete.
 */
public class Attempt implements Serializable {

    private String id, pointsGet, pointsAll, status, statusText, dateUtc, comment, byAdmin;
    private boolean showScore, showDetails, realAttempt;
    private long attemptId, timestamp;
    private int score;

    public static Attempt fromJson(JSONObject object) {
        Attempt attempt = new Attempt();
        // Keys read with get* are required: a missing or mistyped one throws JSONException, which
        // is only logged, so a partly filled attempt is returned. For example, without "showScore"
        // the id, points, status, statusText, attemptId and score are set, but showDetails and
        // realAttempt stay false, byAdmin, comment and dateUtc stay null and timestamp stays 0.
        try {

            attempt.setId(object.optString("id", ""));
            attempt.setPointsGet(object.optString("points_get"));
            attempt.setPointsAll(object.optString("points_all"));
            attempt.setStatus(object.optString("status", ""));
            attempt.setStatusText(object.optString("statusText"));
            attempt.setAttemptId(object.getLong("attempt_id"));
            // A missing or non-numeric score becomes -1.
            attempt.setScore(object.optInt("score", -1));
            attempt.setShowScore(object.getBoolean("showScore"));
            attempt.setShowDetails(object.getBoolean("showDetails"));
            attempt.setByAdmin(object.getString("byAdmin"));
            attempt.setRealAttempt(object.getBoolean("realAttempt"));
            attempt.setComment(object.getString("comment"));
            attempt.setDateUtc(object.optString("dateUTC", ""));
            // When emptyToNull yields null for the date, for example from the "" that optString
            // returns for an absent key, timestamp becomes 0 and the date parser is not called.
            if (AppUtils.emptyToNull(attempt.getDateUtc()) == null) {
                attempt.setTimestamp(0);
            } else {
                // This millisecond value is what AttemptsFragment.onEdit forwards as
                // "date_timestamp".
                attempt.setTimestamp(DateTimeUtils.parseMillisInUserCalendar(attempt.getDateUtc()));
            }



        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return attempt;
    }

    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
    }

    public void setShowScore(boolean showScore) {
        this.showScore = showScore;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusText(String statusText) {
        this.statusText = AppUtils.emptyToNull(statusText);
    }

    public long getAttemptId() {
        return attemptId;
    }

    public String getByAdmin() {
        return byAdmin;
    }

    public String getComment() {
        return comment;
    }

    public String getDateUtc() {
        return dateUtc;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getPointsAll() {
        return pointsAll;
    }

    public String getPointsGet() {
        return pointsGet;
    }

    public int getScore() {
        return score;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public boolean isRealAttempt() {
        return realAttempt;
    }

    public boolean isShowDetails() {
        return showDetails;
    }

    public void setAttemptId(long attemptId) {
        this.attemptId = attemptId;
    }

    public void setByAdmin(String byAdmin) {
        this.byAdmin = AppUtils.emptyToNull(byAdmin);
    }

    public void setComment(String comment) {
        this.comment = AppUtils.emptyToNull(comment);
    }

    public void setDateUtc(String dateUtc) {
        this.dateUtc = dateUtc;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPointsAll(String pointsAll) {
        this.pointsAll = AppUtils.emptyToNull(pointsAll);
    }

    public void setPointsGet(String pointsGet) {
        this.pointsGet = AppUtils.emptyToNull(pointsGet);
    }

    public void setRealAttempt(boolean realAttempt) {
        this.realAttempt = realAttempt;
    }

    public void setScore(int score) {
        this.score = score;
    }
}

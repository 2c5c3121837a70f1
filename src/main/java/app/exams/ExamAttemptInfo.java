/*
 * Holds one user's exam summary for list display. fromJson builds it from a server reply by
 * reading a "data" object and copying each known key only when that key is present. Score, points,
 * status and statusText come from a nested "general" object. Keys that are missing keep the Java
 * defaults of null, 0 or false. ExamRepository.getUserExams also creates bare instances to signal
 * loading and errors, setting only the inherited selected flag, position and label.
 */
package app.exams;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class ExamAttemptInfo extends ListItem {

    private String name;
    private String photo;
    private String userPhoto;
    private String userName;
    private String surname;
    private String totalExamHours;
    private int attempts;
    private boolean canGrantAttempts;
    private long bestAttemptTimestamp;
    private long lastAttemptTimestamp;
    private String score;
    private String points;
    private String status;
    private String statusText;
    private String noAttemptsStatus;

    public ExamAttemptInfo() {
    }

    /**
     * Returns null for a null input. It also returns null when "data" is absent or not an object,
     * or when "general" is present but not an object, because getJSONObject throws and the catch
     * discards the partly filled item. For example,
     * {"data":{"attempts":3,"general":{"score":"80"}}} yields attempts 3 and score "80", and every
     * other field keeps its default.
     */
    public static ExamAttemptInfo fromJson(JSONObject jo) {
        if (jo == null) {
            return null;
        }

        ExamAttemptInfo item = new ExamAttemptInfo();
        // Items start unselected because ExamRepository treats a selected flag of true as meaning
        // the request is still running.
        item.setSelected(false);

        try {
            JSONObject data = jo.getJSONObject("data");

            // Each copy is guarded by has(), so a missing key keeps the field's default instead of
            // the empty string that optString would return.
            if (data.has("photo")) {
                item.setPhoto(data.optString("photo"));
            }

            if (data.has("name")) {
                item.setName(data.optString("name"));
            }

            if (data.has("user_photo")) {
                item.setUserPhoto(data.optString("user_photo"));
            }

            if (data.has("user_name")) {
                item.setUserName(data.optString("user_name"));
            }

            if (data.has("surname")) {
                item.setSurname(data.optString("surname"));
            }

            if (data.has("total_exam_hours")) {
                item.setTotalExamHours(data.optString("total_exam_hours"));
            }

            if (data.has("noAttemptsStatus")) {
                item.setNoAttemptsStatus(data.optString("noAttemptsStatus"));
            }

            if (data.has("attempts")) {
                // optInt gives 0 when the value cannot be read as a number, so a non-numeric
                // "attempts" looks the same as zero attempts.
                item.setAttempts(data.optInt("attempts"));
            }

            if (data.has("canGrantAttempts")) {
                item.setCanGrantAttempts(data.optBoolean("canGrantAttempts"));
            }

            // Timestamps are stored exactly as the server sends them; no unit conversion happens
            // here, so callers must know the server's unit.
            if (data.has("bestAttemptTimestamp")) {
                item.setBestAttemptTimestamp(data.optLong("bestAttemptTimestamp"));
            }

            if (data.has("lastAttemptTimestamp")) {
                item.setLastAttemptTimestamp(data.optLong("lastAttemptTimestamp"));
            }

            // The four result fields are read only from inside "general"; the same keys placed
            // directly in "data" are ignored.
            if (data.has("general")) {
                JSONObject generalOBJ = data.getJSONObject("general");

                if (generalOBJ.has("score")) {
                    item.setScore(generalOBJ.optString("score"));
                }

                if (generalOBJ.has("points")) {
                    item.setPoints(generalOBJ.optString("points"));
                }

                if (generalOBJ.has("status")) {
                    item.setStatus(generalOBJ.optString("status"));
                }

                if (generalOBJ.has("statusText")) {
                    item.setStatusText(generalOBJ.optString("statusText"));
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return item;
    }

    public void setCanGrantAttempts(boolean canGrantAttempts) {
        this.canGrantAttempts = canGrantAttempts;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setTotalExamHours(String totalExamHours) {
        this.totalExamHours = totalExamHours;
    }

    public void setLastAttemptTimestamp(long lastAttemptTimestamp) {
        this.lastAttemptTimestamp = lastAttemptTimestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNoAttemptsStatus(String noAttemptsStatus) {
        this.noAttemptsStatus = noAttemptsStatus;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public boolean getCanGrantAttempts() {
        return canGrantAttempts;
    }

    public int getAttempts() {
        return attempts;
    }

    public long getBestAttemptTimestamp() {
        return bestAttemptTimestamp;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getTotalExamHours() {
        return totalExamHours;
    }

    public long getLastAttemptTimestamp() {
        return lastAttemptTimestamp;
    }

    public String getName() {
        return name;
    }

    public String getNoAttemptsStatus() {
        return noAttemptsStatus;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPoints() {
        return points;
    }

    public String getScore() {
        return score;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getSurname() {
        return surname;
    }

    /**
     * Used by fromJson with optInt, so a server value that isn't numeric arrives here as 0.
     */
    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setBestAttemptTimestamp(long bestAttemptTimestamp) {
        this.bestAttemptTimestamp = bestAttemptTimestamp;
    }

}

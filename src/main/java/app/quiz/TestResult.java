/*
 * Parses exam results from server JSON into objects holding scores, points, attempts, status texts
 * and two permission flags. parse maps one object and parseList maps an array, skipping the
 * elements parse rejects. Most scores and points stay as the server's text. Only getBestAttempt
 * reworks a value, mapping a missing or "null" best attempt to "-".
 */
package app.quiz;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestResult {
    private int id;
    private String name;
    private String byAdmin;
    /**
     * Pass score, full score and both point values are kept as the text the server sent, so
     * nothing here converts them to numbers.
     */
    private String passScore;
    private String fullScore;
    /**
     * attempts and score are read with optInt, so a non-numeric value becomes 0.
     */
    private int attempts;
    private String noAttemptsStatus;
    /**
     * Filled from the JSON key points_get.
     */
    private String pointsGot;
    private String pointsAll;
    private String bestAttempt;
    private String status;
    private boolean canEditScore;
    private boolean canDelete;
    private int score;
    private boolean showScore;
    private String statusText;

    /**
     * Returns null for a null response, or for text that is not a JSON object after printing the
     * exception. Keys that are absent keep their defaults.
     */
    public static TestResult parse(String response) {
        TestResult testResult = new TestResult();
        if (response == null) {
            return null;
        } else {
            try {
                JSONObject o = new JSONObject(response);
                if (o.has("id")) {
                   testResult.setId(o.optInt("id"));
                }
                if (o.has("attempts")) {
                    testResult.setAttempts(o.optInt("attempts"));
                }
                // Read whenever the key exists, so a JSON null arrives as the text "null", as it
                // does for the other string fields.
                if (o.has("noAttemptsStatus")) {
                    testResult.setNoAttemptsStatus(o.optString("noAttemptsStatus"));
                }
                if (o.has("name") && o.optString("name") != null) {
                    testResult.setName(o.optString("name"));
                }
                if (o.has("status") && o.optString("status") != null) {
                    testResult.setStatus(o.optString("status"));
                }
                if (o.has("pass_score") && o.optString("pass_score") != null) {
                    testResult.setPassScore(o.optString("pass_score"));
                }
                if (o.has("full_score") && o.optString("full_score") != null) {
                    testResult.setFullScore(o.optString("full_score"));
                }

                if (o.has("by_admin") && o.optString("by_admin") != null) {
                    testResult.setByAdmin(o.optString("by_admin"));
                }
                if (o.has("canDelete")) {
                    testResult.setCanDelete(o.optBoolean("canDelete"));
                }
                if (o.has("canEditScore")) {
                    testResult.setCanEditScore(o.optBoolean("canEditScore"));
                }
                if (o.has("bestAttempt") && o.optString("bestAttempt") != null) {
                    testResult.setBestAttempt(o.optString("bestAttempt"));
                }

                // The JSON key is points_get while the field is pointsGot, and renaming either
                // side breaks the mapping.
                if (o.has("points_get") && o.optString("points_get") != null) {
                    testResult.setPointsGot(o.optString("points_get"));
                }

                if (o.has("points_all") && o.optString("points_all") != null) {
                    testResult.setPointsAll(o.optString("points_all"));
                }
                if (o.has("score")) {
                    testResult.setScore(o.optInt("score"));
                }
                if (o.has("showScore")) {
                    testResult.setShowScore(o.optBoolean("showScore"));
                }
                if (o.has("statusText")&& o.optString("statusText") != null) {
                    testResult.setStatusText(o.optString("statusText"));
                }
                return testResult;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * A null response gives an empty list, text that is not a JSON array gives a new empty list,
     * and elements that parse rejects are left out.
     */
    public static List parseList(String response) {
        List list = new ArrayList<>();
        if (response == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                TestResult result = parse(array.get(i).toString());
                if (result != null) {
                    list.add(result);
                }
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public int getAttempts() {
        return attempts;
    }

    public String getNoAttemptsStatus() {
        return noAttemptsStatus;
    }

    /**
     * A JSON null arrives through optString as the text "null", and here that is shown as "-". If
     * the key was absent, bestAttempt is null and is shown as "-" as well.
     */
    public String getBestAttempt() {
        if (bestAttempt == null || bestAttempt.equalsIgnoreCase("null")) {
            return "-";
        }
        return bestAttempt;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPointsAll() {
        return pointsAll;
    }

    public String getPointsGot() {
        return pointsGot;
    }

    public int getScore() {
        return score;
    }

    /**
     * Returned as parsed. Unlike getBestAttempt, no "null" text is mapped here.
     */
    public String getStatus() {
        return status;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setNoAttemptsStatus(String noAttemptsStatus) {
        this.noAttemptsStatus = noAttemptsStatus;
    }

    public void setBestAttempt(String bestAttempt) {
        this.bestAttempt = bestAttempt;
    }

    public void setByAdmin(String byAdmin) {
        this.byAdmin = byAdmin;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setCanEditScore(boolean canEditScore) {
        this.canEditScore = canEditScore;
    }

    public void setFullScore(String fullScore) {
        this.fullScore = fullScore;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassScore(String passScore) {
        this.passScore = passScore;
    }

    public void setPointsAll(String pointsAll) {
        this.pointsAll = pointsAll;
    }

    public void setPointsGot(String pointsGot) {
        this.pointsGot = pointsGot;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setShowScore(boolean showScore) {
        this.showScore = showScore;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

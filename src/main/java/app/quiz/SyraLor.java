/*
 * Parses on-the-job training records from server JSON into plain objects that
 * CourseProgressFragment opens by id. parse maps one object field by field, and parseList maps an
 * array while keeping the order of the elements parse accepts. The JSON keys mix styles:
 * snake_case for most, but camelCase for canSignOff, averageScore and showAverageScore, and each
 * key must match the server's spelling exactly.
 */
package app.quiz;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyraLor {
    private String name;
    private int id;
    private int evaluation;
    private boolean dateAttendance;
    private boolean visible;
    private long dateCreation;
    private int orderId;
    private int courseId;
    private long trainerId;
    private String thumb;
    private String filename;
    private int neededInCourseCompletion;
    private boolean canSignOff;
    private boolean completed;
    /**
     * Set to -1 when the server gives no usable average, so a real average of 0 can still be told
     * apart. See parse.
     */
    private int averageScore;
    private boolean showAverageScore;
    /**
     * Not read from JSON. Only setTotalCount assigns it, so it stays 0 after parsing.
     */
    private int totalCount;
    private int progress;

    /**
     * Returns null for a null response, or for text that is not a JSON object after printing the
     * exception. Absent keys keep the defaults of 0, false or null, except for averageScore.
     */
    public static SyraLor parse(String response) {
        SyraLor result = new SyraLor();
        if (response == null) {
            return null;
        } else {
            try {
                JSONObject o = new JSONObject(response);
                if (o.has("id")) {
                    result.setId(o.optInt("id"));
                }
                if (o.has("name") && o.optString("name") != null) {
                    result.setName(o.optString("name"));
                }
                if (o.has("evaluation")) {
                    result.setEvaluation(o.optInt("evaluation"));
                }
                if (o.has("date_attendance")) {
                    result.setDateAttendance(o.optBoolean("date_attendance"));
                }
                if (o.has("visible")) {
                    result.setVisible(o.optBoolean("visible"));
                }
                if (o.has("date_creation")) {
                    // date_creation and trainer_id are read as long, and the other numbers as int,
                    // where optInt and optLong turn non-numeric values into 0.
                    result.setDateCreation(o.optLong("date_creation"));
                }
                if (o.has("order_id")) {
                    result.setOrderId(o.optInt("order_id"));
                }
                if (o.has("course_id")) {
                    result.setCourseId(o.optInt("course_id"));
                }

                if (o.has("trainer_id")) {
                    result.setTrainerId(o.optLong("trainer_id"));
                }
                if (o.has("thumb") && o.optString("thumb") != null) {
                    result.setThumb(o.optString("thumb"));
                }
                if (o.has("filename") && o.optString("filename") != null) {
                    result.setFilename(o.optString("filename"));
                }
                if (o.has("needed_in_course_completion")) {
                    result.setNeededInCourseCompletion(o.optInt("needed_in_course_completion"));
                }
                if (o.has("completed")) {
                    result.setCompleted(o.optBoolean("completed"));
                }
                if (o.has("canSignOff")) {
                    result.setCanSignOff(o.optBoolean("canSignOff"));
                }
                if (o.has("progress")) {
                    result.setProgress(o.optInt("progress"));
                }
                // averageScore becomes -1 both when the key is absent and when optInt cannot read
                // its value. For example, 72 stays 72, the text "72" becomes 72, and "n/a" or a
                // JSON null gives -1.
                if (o.has("averageScore")) {
                    result.setAverageScore(o.optInt("averageScore", -1));
                } else {
                    result.setAverageScore(-1);
                }
                if (o.has("showAverageScore")) {
                    result.setShowAverageScore(o.optBoolean("showAverageScore"));
                }
                return result;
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
                SyraLor syraLor = parse(array.get(i).toString());
                if (syraLor != null) {
                    list.add(syraLor);
                }
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }

    public int getAverageScore() {
        return averageScore;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isShowAverageScore() {
        return showAverageScore;
    }

    public void setAverageScore(int averageScore) {
        this.averageScore = averageScore;
    }

    public void setCanSignOff(boolean canSignOff) {
        this.canSignOff = canSignOff;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setDateAttendance(boolean dateAttendance) {
        this.dateAttendance = dateAttendance;
    }

    public void setDateCreation(long dateCreation) {
        this.dateCreation = dateCreation;
    }

    public void setEvaluation(int evaluation) {
        this.evaluation = evaluation;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeededInCourseCompletion(int neededInCourseCompletion) {
        this.neededInCourseCompletion = neededInCourseCompletion;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setShowAverageScore(boolean showAverageScore) {
        this.showAverageScore = showAverageScore;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTrainerId(long trainerId) {
        this.trainerId = trainerId;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }


}

/*
 * Turns a JSON array of training objects into TrainingCourse records and holds their fields.
 * parseList reads the array and calls parse on each element's string form, dropping elements that
 * parse rejects. Fields missing from an object keep their Java defaults of 0 or null, and every
 * parsed course starts unflagged.
 */
package app.dashboard2;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingCourse {
    private boolean flagged;
    private int id;
    private int courseId;
    private String name;
    private String course;
    private int enrolledCount;
    private int tasksCount;
    private String thumb;
    private int jtType;

    /**
     * Returns null for null input or when the text is not a JSON object.
     */
    private static TrainingCourse parse(String json) {
        TrainingCourse item = new TrainingCourse();
        if (json == null) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("id")) {
                item.setId(jsonObject.optInt("id"));
            }

            if (jsonObject.has("name") && jsonObject.optString("name") != null) {
                item.setName(jsonObject.optString("name"));
            }

            if (jsonObject.has("thumb") && jsonObject.optString("thumb") != null) {
                item.setThumb(jsonObject.optString("thumb"));
            }

            if (jsonObject.has("course") && jsonObject.optString("course") != null) {
                item.setCourse(jsonObject.optString("course"));
            }

            if (jsonObject.has("course_id")) {
                item.setCourseId(jsonObject.optInt("course_id"));
            }

            // tasks_count and enrolled are read from the nested general object; if general is
            // absent or not an object, both counts stay 0.
            if (jsonObject.has("general") && jsonObject.optJSONObject("general") != null) {
                JSONObject general = jsonObject.optJSONObject("general");
                if (general.has("tasks_count")) {
                    item.setTasksCount(general.optInt("tasks_count"));
                }
                if (general.has("enrolled")) {
                    item.setEnrolledCount(general.optInt("enrolled"));
                }
            }

            if(jsonObject.has("jtType")) {
                item.setJtType(jsonObject.optInt("jtType"));
            }

            item.setFlagged(false);
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null input gives an empty list, and text that is not a JSON array is logged and also gives
     * an empty list, so a broken array discards everything while a broken element only drops
     * itself.
     */
    public static List parseList(String json) {
        if (json == null) {
            return new ArrayList();
        }

        List items = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is turned back into text and parsed again, so a non-object element
                // such as 5 becomes "5", fails in parse and is skipped; [{"id":1},5] yields one
                // course with id 1.
                TrainingCourse trainingItem = TrainingCourse.parse(jsonArray.get(i).toString());
                if (trainingItem != null) {
                    items.add(trainingItem);
                }
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
            return new ArrayList();
        }

        return items;
    }

    public String getCourse() {
        return course;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getEnrolledCount() {
        return enrolledCount;
    }

    public int getId() {
        return id;
    }

    public int getJtType() {
        return jtType;
    }

    public String getName() {
        return name;
    }

    public int getTasksCount() {
        return tasksCount;
    }

    public String getThumb() {
        return thumb;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setEnrolledCount(int enrolledCount) {
        this.enrolledCount = enrolledCount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJtType(int jtType) {
        this.jtType = jtType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setTasksCount(int tasksCount) {
        this.tasksCount = tasksCount;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}

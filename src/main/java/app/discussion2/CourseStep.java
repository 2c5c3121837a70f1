/*
 * Turns a JSON array of course steps into CourseStep objects. parseList parses the array and
 * passes each element, turned back into text, to the private fromJson, which copies only the keys
 * present onto a new step and returns null for an element that fails to parse; such elements are
 * dropped. Getters and setters then carry the values to callers.
 */
package app.discussion2;

import java.util.ArrayList;
import java.util.List;

import core.schoox.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseStep {
    private int id;
    private int type;
    private String title;
    private String photo;
    private String description;
    private String link;
    private String className;
    private String height;
    private String typeLabel;
    /**
     * completed and sequence are not read by fromJson; they keep false and 0 until a setter
     * changes them.
     */
    private boolean completed;
    /**
     * Read from "unlock_days", defaulting to 0 when that key holds no number.
     */
    private int unlockDays;
    private int sequence;

    /**
     * Each field is set only when its key exists, so an absent key leaves the Java default: 0 for
     * id and type, null for the strings. Any exception, including an element that JSONObject
     * cannot parse as an object, ends in null.
     */
    private static CourseStep fromJson(String s) {
        CourseStep step = new CourseStep();
        if (s == null) return null;
        try {
            JSONObject json = new JSONObject(s);

            if (json.has("id")) {
                step.setId(json.optInt("id"));
            }
            if (json.has("type")) {
                step.setType(json.optInt("type"));
            }
            if (json.has("type_label") && json.optString("type_label") != null) {
                step.setTypeLabel(json.optString("type_label"));
            }
            if (json.has("title") && json.optString("title") != null) {
                step.setTitle(json.optString("title"));
            }
            if (json.has("photo") && json.optString("photo") != null) {
                step.setPhoto(json.optString("photo"));
            }

            if (json.has("description") && json.optString("description") != null) {
                step.setDescription(json.optString("description"));
            }

            if (json.has("class") && json.optString("class") != null) {
                step.setClassName(json.optString("class"));
            }
            if (json.has("height") && json.optString("height") != null) {
                step.setHeight(json.optString("height"));
            }
            if (json.has("link") && json.optString("link") != null) {
                step.setLink(json.optString("link"));
            }
            if (json.has("unlock_days")) {
                step.setUnlockDays(json.optInt("unlock_days", 0));
            }

            return step;
        } catch (Exception e) {
            // an unparsable step is skipped
        }
        return null;
    }

    /**
     * Returns an empty list, not null, when the text cannot be parsed as a JSON array. Example:
     * [{"id":3},5] yields one step with id 3, because the element 5 is not an object and fromJson
     * returns null for it.
     */
    public static List parseList(String s) {
        List<CourseStep> steps = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(s);
            for (int i = 0; i < array.length(); i++) {
                CourseStep step = fromJson(array.get(i).toString());
                if (step != null)
                    steps.add(step);
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
            // On a parse failure the exception is logged and callers get an empty list.
            return new ArrayList<CourseStep>();

        }
        return steps;
    }

    public int getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public int getSequence() {
        return sequence;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getTypeLabel() {
        return typeLabel;
    }

    public int getUnlockDays() {
        return unlockDays;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeLabel(String typeLabel) {
        this.typeLabel = typeLabel;
    }

    public void setUnlockDays(int unlockDays) {
        this.unlockDays = unlockDays;
    }
}

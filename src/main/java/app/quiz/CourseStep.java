/*
 * Parses the server's JSON for course steps into Serializable values: parse handles one object and
 * parseList handles an array. CourseProgressFragment attaches these values to dialogs and sends
 * their id, time and sortOrder with completion requests. Keys missing from the JSON leave a field
 * at its Java default (0, false or null). Only parseList fills sortOrder, numbering the steps it
 * keeps.
 */
package app.quiz;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable so that a step can be attached to AlertDialogFragment as its data and read back in
 * onDialogClick.
 */
public class CourseStep implements Serializable {

    /**
     * Fixed so that serialized steps keep matching this class after compatible field changes.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private String progress;
    private String time;
    private String attempts;
    private boolean scorm;
    private boolean completeByAdmin;
    private boolean showSettings;
    private boolean self;
    /**
     * The step's position in the list it was parsed in (parseList), which the lecture list updates by.
     */
    private int sortOrder;

    /**
     * Returns null for a null response, or for text that is not a JSON object after printing the
     * exception. optInt and optBoolean turn values of the wrong type into 0 or false instead of
     * failing.
     */
    public static CourseStep parse(String response) {
        CourseStep courseStep = new CourseStep();
        if (response == null) {
            return null;
        } else {
            try {
                JSONObject o = new JSONObject(response);
                if (o.has("id")) {
                    courseStep.setId(o.optInt("id"));
                }
                if (o.has("name") && o.optString("name") != null) {
                    courseStep.setName(o.optString("name"));
                }
                if (o.has("time") && o.optString("time") != null) {
                    courseStep.setTime(o.optString("time"));
                }
                if (o.has("progress") && o.optString("progress") != null) {
                    courseStep.setProgress(o.optString("progress"));
                }
                if (o.has("attempts") && o.optString("attempts") != null) {
                    courseStep.setAttempts(o.optString("attempts"));
                }
                if (o.has("scorm")) {
                    courseStep.setScorm(o.optBoolean("scorm"));
                }
                if (o.has("complete_by_admin")) {
                    courseStep.setCompleteByAdmin(o.optBoolean("complete_by_admin"));
                }
                if (o.has("showSettings")) {
                    courseStep.setShowSettings(o.optBoolean("showSettings"));
                }
                if (o.has("isSelf")) {
                    courseStep.setSelf(o.optBoolean("isSelf"));
                }
                return courseStep;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * A null response gives an empty list, and text that is not a JSON array gives a new empty
     * list. Elements that parse rejects are skipped.
     */
    public static List parseList(String response) {
        List list = new ArrayList<>();
        if (response == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                CourseStep courseStep = parse(array.get(i).toString());
                if (courseStep != null) {
                    // sortOrder counts only the steps kept and is set before the add. For [stepA,
                    // 5, stepC], the number fails parse, so stepA gets 0 and stepC gets 1.
                    courseStep.sortOrder = list.size();
                    list.add(courseStep);
                }
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getProgress() {
        return progress;
    }

    /**
     * The raw time text, which CourseProgressFragment converts to seconds with
     * DateTimeUtils.parseDurationSeconds before sending it.
     */
    public String getTime() {
        return time;
    }

    public boolean isCompleteByAdmin() {
        return completeByAdmin;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isShowSettings() {
        return showSettings;
    }

    public void setAttempts(String attempts) {
        this.attempts = attempts;
    }

    public void setCompleteByAdmin(boolean completeByAdmin) {
        this.completeByAdmin = completeByAdmin;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setScorm(boolean scorm) {
        this.scorm = scorm;
    }

    public void setShowSettings(boolean showSettings) {
        this.showSettings = showSettings;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

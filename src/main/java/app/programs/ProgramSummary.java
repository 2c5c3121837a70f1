/*
 * Holds one program row's data and builds it from a JSON object with fromJson. That method fills
 * each field through the setters, falling back to defaults when keys are missing, and reads the
 * course name from a nested course object when one is present.
 */
package app.programs;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data class representing a program summary.
 * Holds basic information about a program.
 */
public class ProgramSummary implements Serializable {
    private long id;
    private String title;
    private String displayDate;
    private int tasks;
    private String image;
    private boolean isTrainer;
    private int jtType;
    /**
     * Stays null when the JSON has no course object, unlike the string fields, which default to an
     * empty string.
     */
    private String courseName;
    /**
     * Defaults to -1 when the JSON has no progress key, which keeps a missing value apart from a
     * real 0.
     */
    private int progress;

    /**
     * Parse a ProgramSummary from JSON.
     */
    public static ProgramSummary fromJson(JSONObject json) {
        // The opt getters return the given default for missing keys instead of throwing, so an
        // empty object yields id 0, empty strings, tasks 0 and progress -1.
        ProgramSummary program = new ProgramSummary();
        program.setId(json.optLong("id", 0));
        program.setTitle(json.optString("title", ""));
        program.setDisplayDate(json.optString("display_date", ""));
        program.setTasks(json.optInt("tasks", 0));
        program.setImage(json.optString("image", ""));
        program.setTrainer(json.optBoolean("isTrainer", false));
        program.setJtType(json.optInt("jtType", 0));
        program.setProgress(json.optInt("progress", -1));

        try {
            // optJSONObject returns null when course is absent or is not an object, such as a
            // string or JSON null, so getJSONObject below only runs on a real object.
            if (json.has("course") && json.optJSONObject("course") != null) {
                JSONObject course = json.getJSONObject("course");
                program.setCourseName(course.optString("name", ""));
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
        }

        return program;
    }

    public String getCourseName() {
        return courseName;
    }

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public int getJtType() {
        return jtType;
    }

    public int getProgress() {
        return progress;
    }

    public int getTasks() {
        return tasks;
    }

    public String getTitle() {
        return title;
    }

    public boolean isTrainer() {
        return isTrainer;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImage(String image) {
        // The image is stored after passing through AppUtils.normalizeString, not as given.
        this.image = AppUtils.normalizeString(image);
    }

    public void setJtType(int jtType) {
        this.jtType = jtType;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTasks(int tasks) {
        this.tasks = tasks;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrainer(boolean trainer) {
        isTrainer = trainer;
    }
}

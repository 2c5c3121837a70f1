/*
 * Builds a serializable curriculum model from a JSON object and exposes its fields through getters
 * and a few setters. fromJson fills most fields, and every key is read with an opt call and a
 * default, so absent or mistyped keys give zero, false or an empty string instead of throwing.
 * Nested progressInfo, category, academy and instructor objects are read only when present, and
 * tags only when it is an array. Equality and hashing use only the id, so two instances parsed
 * from different payloads with the same id count as one curriculum in sets and maps.
 */
package curricula;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Curriculum implements Serializable {
    private long id;
    private String title;
    private String description;
    private String image;
    private String ribbon;
    private long dueDate;
    private long enrollDate;
    private String multiSettings;
    private long creationDate;
    private String totalTimeString;
    private boolean mandatory, required, enrolled, archived, pendingApproval;
    private int totalCourses;
    private double progress;
    private boolean isPublic;
    private boolean dueDatePassed;
    private int categoryId;
    private String categoryName;
    private String academyName;
    private long instructorId;
    private String instructorName;
    private ArrayList courses = new ArrayList();
    private boolean hidden;
    private ArrayList events = new ArrayList();
    private List tags = new ArrayList<>();
    private long academyId;

    /**
     * Parses one curriculum; each missing key falls back to its default, e.g. a payload of just
     * {"id":7} yields id 7, empty title, description, image, ribbon and multiSettings, zero dates,
     * zero progress and false flags. Fields set only inside an optional nested block
     * (totalTimeString, categoryName, academyName, instructorName) stay null when that block is
     * absent.
     */
    public static Curriculum fromJson(JSONObject jsonCurriculum) {
        Curriculum curriculum = new Curriculum();

        curriculum.id = jsonCurriculum.optInt("id", 0);
        curriculum.title = jsonCurriculum.optString("title", "");
        curriculum.description = jsonCurriculum.optString("description", "");
        curriculum.image = jsonCurriculum.optString("image", "");
        curriculum.dueDate = jsonCurriculum.optLong("dueDate", 0);
        curriculum.totalCourses = jsonCurriculum.optInt("totalCourses", 0);
        curriculum.enrollDate = jsonCurriculum.optLong("enrollDate", 0);
        curriculum.multiSettings = jsonCurriculum.optString("multiSettings", "");
        // Read as long, so a millisecond timestamp keeps its full magnitude.
        curriculum.creationDate = jsonCurriculum.optLong("creationDate", 0);
        curriculum.mandatory = jsonCurriculum.optBoolean("mandatory", false);
        curriculum.enrolled = jsonCurriculum.optBoolean("enrolled", false);
        // The JSON keys isArchived and isPendingApproval fill fields without the is prefix, so a
        // payload that uses archived or pendingApproval as keys leaves these false.
        curriculum.archived = jsonCurriculum.optBoolean("isArchived", false);
        curriculum.pendingApproval = jsonCurriculum.optBoolean("isPendingApproval", false);
        curriculum.setRibbon(jsonCurriculum.optString("ribbon", ""));
        JSONObject progressInfo = jsonCurriculum.optJSONObject("progressInfo");
        if (progressInfo != null) {
            // The default time text applies only when progressInfo exists but lacks this key; with
            // no progressInfo the field stays null.
            curriculum.totalTimeString = progressInfo.optString("totalTimeString", "0:00:00");
            curriculum.progress = progressInfo.optDouble("progress", 0);
            // A complete_by_admin value above 1 overrides the progress just read and marks the
            // curriculum as fully done; e.g. progress 40 with complete_by_admin 2 gives 100, while
            // complete_by_admin 1 keeps 40.
            if (progressInfo.has("complete_by_admin") && progressInfo.optDouble("complete_by_admin") > 1) {
                curriculum.progress = 100;
            }
        }
        curriculum.isPublic = jsonCurriculum.optBoolean("public", false);
        curriculum.dueDatePassed = jsonCurriculum.optBoolean("dueDatePassed", false);
        curriculum.required = jsonCurriculum.optBoolean("required", false);

        JSONObject category = jsonCurriculum.optJSONObject("category");

        if (category != null) {
            curriculum.categoryId = category.optInt("id", 0);
            curriculum.categoryName = category.optString("name", "");
        }

        JSONObject academy = jsonCurriculum.optJSONObject("academy");

        if (academy != null) {
            curriculum.academyId = academy.optInt("id", 0);
            curriculum.academyName = academy.optString("name", "");
        }

        JSONObject instructor = jsonCurriculum.optJSONObject("instructor");

        if (instructor != null) {
            curriculum.instructorId = instructor.optLong("id", 0);
            curriculum.instructorName = instructor.optString("name", "");
        }

        // The default empty tag list is replaced only when tags holds a JSON array; a tags key of
        // any other type keeps the empty list.
        if (jsonCurriculum.has("tags")) {
            JSONArray array = jsonCurriculum.optJSONArray("tags");

            if (array != null) {
                List tags = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    tags.add(array.optString(i));
                }

                curriculum.setTags(tags);
            }
        }

        return curriculum;
    }

    public void setTotalTimeString(String totalTimeString) {
        this.totalTimeString = totalTimeString;
    }

    /**
     * Returns the stored list itself, so a caller that edits it changes this curriculum's tags.
     */
    public List getTags() {
        return tags;
    }

    public long getDueDate() {
        return dueDate;
    }

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    /**
     * Compares only id and requires the exact same runtime class, so a subclass instance never
     * equals a Curriculum even with the same id; this matches hashCode, which also hashes only id.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Curriculum that = (Curriculum) o;

        return id == that.id;
    }

    public long getInstructorId() {
        return instructorId;
    }

    public double getProgress() {
        return progress;
    }

    @Override
    public int hashCode() {

        return Objects.hash(id);
    }

    public String getRibbon() {
        return ribbon;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalCourses() {
        return totalCourses;
    }

    public String getTotalTimeString() {
        return totalTimeString;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isDueDatePassed() {
        return dueDatePassed;
    }

    public boolean isEnrolled() {
        return enrolled;
    }

    public boolean isPendingApproval() {
        return pendingApproval;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through getTags.
     */
    public void setTags(List tags) {
        this.tags = tags;
    }

    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setPendingApproval(boolean pendingApproval) {
        this.pendingApproval = pendingApproval;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setRibbon(String ribbon) {
        this.ribbon = ribbon;
    }
}

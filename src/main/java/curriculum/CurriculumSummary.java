/*
 * Holds the summary of one curriculum, built from a JSON object by fromJson and read back through
 * plain getters. fromJson reads top-level fields first, then walks the "_embedded" object's
 * sections: the first curriculumUser entry, user, stats, permissions, instructor and
 * curriculumCertification. Each field is set only when its key exists, so absent keys leave Java
 * defaults (null strings, 0, false). A section that is missing or not an object is skipped. A null
 * input or any exception during parsing makes fromJson return null.
 */
package curriculum;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurriculumSummary extends ListItem {
    private String title;
    private String image;
    private String photoUrl;
    private String userFirstName;
    private String userLastName;
    /**
     * Like the date fields below, kept as the text read with optString; nothing here parses or
     * checks its format.
     */
    private String totalTime;
    private String instructorFirstName;
    private String instructorLastName;
    private String dueDate;
    private String timeEnrolled;
    private String lastRetake;
    private String completionDate;
    /**
     * A string, not a boolean: it is read with optString, so a JSON true is stored as "true".
     */
    private String completeByAdmin;
    private String expirationTime;
    private String expirationStatus;
    /**
     * Read from stats.progress with optInt, so a numeric value with a fraction is cut to an int
     * (42.9 becomes 42), and a value that is not numeric gives 0.
     */
    private int progress;
    private boolean canSeeSettings;
    private boolean canRead;
    private int completionsCount;
    private int numOfCourses;
    private int estimatedDuration;
    private int events;

    /**
     * Top-level keys are read from obj, nested ones from "_embedded". The result starts
     * unselected, and fields whose keys are absent keep their defaults.
     */
    public static CurriculumSummary fromJson(JSONObject obj) {
        JSONObject json;
        // Returns before anything else, so no object is created for a null input.
        if (obj == null) return null;
        json = obj;
        CurriculumSummary curriculumSummary = new CurriculumSummary();
        curriculumSummary.setSelected(false);
        try {
            if (json.has("title")) {
                curriculumSummary.setTitle(json.optString("title"));
            }
            if (json.has("image")) {
                curriculumSummary.setImage(json.optString("image"));
            }
            if (json.has("numOfCourses")) {
                curriculumSummary.setNumOfCourses(json.optInt("numOfCourses"));
            }
            if (json.has("events")) {
                curriculumSummary.setEvents(json.optInt("events"));
            }
            if (json.has("estimatedDuration")) {
                curriculumSummary.setEstimatedDuration(json.optInt("estimatedDuration"));
            }
            // From here json points at the embedded object, while obj still refers to the root.
            json = obj.optJSONObject("_embedded");
            if (json != null) {
                // optJSONArray yields null when the key is missing or not an array, and the whole
                // enrolment block is then skipped.
                JSONArray curriculumUser = json.optJSONArray("curriculumUser");
                if (curriculumUser != null) {
                    // Only the first enrolment entry is used; an empty array leaves the enrolment
                    // fields at their defaults.
                    JSONObject cu = curriculumUser.optJSONObject(0);
                    if (cu != null) {
                        if (cu.has("dueDate")) {
                            curriculumSummary.setDueDate(cu.optString("dueDate"));
                        }
                        if (cu.has("timeEnrolled")) {
                            curriculumSummary.setTimeEnrolled(cu.optString("timeEnrolled"));
                        }
                        if (cu.has("lastRetake")) {
                            curriculumSummary.setLastRetake(cu.optString("lastRetake"));
                        }
                        if (cu.has("completeByAdmin")) {
                            curriculumSummary.setCompleteByAdmin(cu.optString("completeByAdmin"));
                        }
                    }
                }

                JSONObject user = json.optJSONObject("user");
                if (user != null) {
                    if (user.has("firstName")) {
                        curriculumSummary.setUserFirstName(user.optString("firstName"));
                    }
                    if (user.has("lastName")) {
                        curriculumSummary.setUserLastName(user.optString("lastName"));
                    }
                    if (user.has("photoUrl")) {
                        curriculumSummary.setPhotoUrl(user.optString("photoUrl"));
                    }
                }

                JSONObject stats = json.optJSONObject("stats");
                if (stats != null) {
                    if (stats.has("totalTime")) {
                        curriculumSummary.setTotalTime(stats.optString("totalTime"));
                    }
                    if (stats.has("progress")) {
                        // Stored through setProgressValue, which writes the same field that
                        // getProgress reads.
                        curriculumSummary.setProgressValue(stats.optInt("progress"));
                    }
                    if (stats.has("completionsCount")) {
                        curriculumSummary.setCompletionsCount(stats.optInt("completionsCount"));
                    }
                    if (stats.has("completionDate")) {
                        curriculumSummary.setCompletionDate(stats.optString("completionDate"));
                    }
                }

                // optBoolean treats a JSON true, or the string "true" in any letter case, as true;
                // any other value gives false.
                JSONObject permissions = json.optJSONObject("permissions");
                if (permissions != null) {
                    if (permissions.has("canSeeSettings")) {
                        curriculumSummary.setCanSeeSettings(permissions.optBoolean("canSeeSettings"));
                    }
                    if (permissions.has("canRead")) {
                        curriculumSummary.setCanRead(permissions.optBoolean("canRead"));
                    }
                }

                JSONObject instructor = json.optJSONObject("instructor");
                if (instructor != null) {
                    if (instructor.has("firstName")) {
                        curriculumSummary.setInstructorFirstName(instructor.optString("firstName"));
                    }
                    if (instructor.has("lastName")) {
                        curriculumSummary.setInstructorLastName(instructor.optString("lastName"));
                    }
                }

                JSONObject curriculumCertification = json.optJSONObject("curriculumCertification");
                if (curriculumCertification != null) {
                    if (curriculumCertification.has("expirationTime")) {
                        curriculumSummary.setExpirationTime(curriculumCertification.optString("expirationTime"));
                    }
                    if (curriculumCertification.has("expirationStatus")) {
                        curriculumSummary.setExpirationStatus(curriculumCertification.optString("expirationStatus"));
                    }
                }
            }

        } catch (Exception e) {
            // The partly filled object is dropped. The caller gets the same null as for a null
            // input, and the exception is logged.
            AppUtils.logException(e);
            return null;
        }
        return curriculumSummary;
    }

    public String getLastRetake() {
        return lastRetake;
    }

    public int getProgress() {
        return progress;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public boolean isCanRead() {
        return canRead;
    }

    public boolean isCanSeeSettings() {
        return canSeeSettings;
    }

    public void setCanRead(boolean canRead) {
        this.canRead = canRead;
    }

    public void setCanSeeSettings(boolean canSeeSettings) {
        this.canSeeSettings = canSeeSettings;
    }

    public void setCompleteByAdmin(String completeByAdmin) {
        this.completeByAdmin = completeByAdmin;
    }

    public void setCompletionDate(String completionDate) {
        this.completionDate = completionDate;
    }

    public void setCompletionsCount(int completionsCount) {
        this.completionsCount = completionsCount;
    }

    public void setNumOfCourses(int numOfCourses) {
        this.numOfCourses = numOfCourses;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setTimeEnrolled(String timeEnrolled) {
        this.timeEnrolled = timeEnrolled;
    }

    public void setEstimatedDuration(int estimatedDuration) {
        this.estimatedDuration = estimatedDuration;
    }

    public void setEvents(int events) {
        this.events = events;
    }

    public void setExpirationTime(String expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setExpirationStatus(String expirationStatus) {
        this.expirationStatus = expirationStatus;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public void setInstructorFirstName(String instructorFirstName) {
        this.instructorFirstName = instructorFirstName;
    }

    public void setInstructorLastName(String instructorLastName) {
        this.instructorLastName = instructorLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public void setLastRetake(String lastRetake) {
        this.lastRetake = lastRetake;
    }

    /**
     * Paired with getProgress; the setter's name differs, but both use the progress field.
     */
    public void setProgressValue(int progress) {
        this.progress = progress;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * Returns the raw text from the enrolment entry, for example "true", or null when the key was
     * absent.
     */
    public String getCompleteByAdmin() {
        return completeByAdmin;
    }

    public String getCompletionDate() {
        return completionDate;
    }

    public int getCompletionsCount() {
        return completionsCount;
    }

    public int getNumOfCourses() {
        return numOfCourses;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getTimeEnrolled() {
        return timeEnrolled;
    }

    public int getEstimatedDuration() {
        return estimatedDuration;
    }

    public int getEvents() {
        return events;
    }

    public String getExpirationTime() {
        return expirationTime;
    }

    public String getExpirationStatus() {
        return expirationStatus;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public String getInstructorFirstName() {
        return instructorFirstName;
    }

    public String getInstructorLastName() {
        return instructorLastName;
    }

    public String getUserLastName() {
        return userLastName;
    }
}

/*
 * Holds one course record decoded from a JSON object, plus a nested id and name reference type for
 * its category, academy, academy category and instructor. The static parse method reads every
 * field with org.json's opt accessors, so absent keys fall back to 0, false or the empty string
 * instead of throwing. Nested objects are attached only when present. parseList applies parse to
 * each element of an array in order. Both the class and NamedRef are Serializable, so a parsed
 * course can be handed whole between components.
 */
package app.courselist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Course implements Serializable {
    private long courseId;
    private String title;
    private String couponCode;
    private boolean enrolled;
    private boolean hasExpired;
    private String enrollUrl;
    private int progress;
    private int price;
    private boolean showRequired;
    /**
     * Filled from the JSON key dueDate2, not dueDate, and 0 when that key is missing.
     */
    private long dueDate;
    private String totalTime;
    private int steps;
    private String image;
    private String ribbon;
    /**
     * These four stay null when the matching JSON key is absent or is not an object, so readers
     * such as getAcademy and getInstructor can return null.
     */
    private NamedRef category;
    private NamedRef academy;
    private NamedRef academyCategory;
    private NamedRef instructor;
    /**
     * Starts as an empty list, so getTags returns a list even when parse finds no tags array. A
     * later setTags call replaces it as given.
     */
    private List<String> tags = new ArrayList<>();
    private boolean flagged;
    private boolean waitingEnrollApproval;
    private boolean archived;
    private boolean retired;

    /**
     * Builds a Course from one JSON object without throwing on missing keys. Example: an object
     * holding only {"id":7,"title":"X"} yields courseId 7 and title X, empty strings for the other
     * text fields, 0 for the numbers and false for the flags. Passing null fails on the first
     * optLong call.
     */
    public static Course parse(JSONObject json) {
        Course course = new Course();
        course.setCourseId(json.optLong("id"));
        course.setTitle(json.optString("title"));
        course.setImage(json.optString("image"));
        course.setCouponCode(json.optString("couponCode"));
        course.setEnrolled(json.optBoolean("enrolled"));
        course.setHasExpired(json.optBoolean("hasExpired"));
        course.setEnrollUrl(json.optString("enrollURL"));
        course.setProgress(json.optInt("progress"));
        course.setPrice(json.optInt("price"));
        course.setShowRequired(json.optBoolean("showRequired"));
        course.setDueDate(json.optLong("dueDate2"));
        course.setTotalTime(json.optString("totalTime"));
        course.setSteps(json.optInt("steps"));
        // The explicit defaults here, the empty string and false, match what the one-argument opt
        // forms return, so these keys behave like the others when absent.
        course.setRibbon(json.optString("ribbon", ""));
        course.setWaitingEnrollApproval(json.optBoolean("isWaitingEnrollApproval", false));
        course.setArchived(json.optBoolean("isArchived", false));
        course.setRetired(json.optBoolean("isRetired", false));

        // Each reference is built from id and name alone, with about left null. Only the
        // instructor below also carries about.
        JSONObject json_category = json.optJSONObject("category");
        if (json_category != null) {
            course.setCategory(new NamedRef(
                    json_category.optLong("id"),
                    json_category.optString("name"),
                    null));
        }

        JSONObject academy = json.optJSONObject("academy");
        if (academy != null) {
            course.setAcademy(new NamedRef(
                    academy.optLong("id"),
                    academy.optString("name"),
                    null));
        }

        JSONObject academyCategory = json.optJSONObject("academyCategory");
        if (academyCategory != null) {
            course.setAcademyCategory(new NamedRef(
                    academyCategory.optLong("id"),
                    academyCategory.optString("name"),
                    null));
        }

        JSONObject instructor = json.optJSONObject("instructor");
        if (instructor != null) {
            course.setInstructor(new NamedRef(
                    instructor.optLong("id"),
                    instructor.optString("name"),
                    instructor.optString("about")));
        }

        // A tags value that is not an array leaves the default empty list in place. An array
        // replaces it with a new list of its entries, read as strings in array order.
        if (json.has("tags")) {
            JSONArray tagArray = json.optJSONArray("tags");
            if (tagArray != null) {
                ArrayList<String> tags = new ArrayList<>();
                for (int i = 0; i < tagArray.length(); i++) {
                    tags.add(tagArray.optString(i));
                }
                course.setTags(tags);
            }
        }

        course.isShowRequired();

        return course;
    }

    /**
     * Returns a raw list whose elements are Course objects, one per array position and in the same
     * order. An empty array yields an empty list.
     */
    public static List parseList(JSONArray contentRules) {
        List contentRuleList = new ArrayList<>();
        for (int i = 0; i < contentRules.length(); i++) {
            contentRuleList.add(Course.parse(contentRules.optJSONObject(i)));
        }
        return contentRuleList;
    }

    public NamedRef getAcademy() {
        return academy;
    }

    public void setAcademy(NamedRef academy) {
        this.academy = academy;
    }

    public void setAcademyCategory(NamedRef academyCategory) {
        this.academyCategory = academyCategory;
    }

    public void setCategory(NamedRef category) {
        this.category = category;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's edits change this course's tags.
     */
    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public long getDueDate() {
        return dueDate;
    }

    public void setDueDate(long dueDate) {
        this.dueDate = dueDate;
    }

    public void setEnrollUrl(String enrollUrl) {
        this.enrollUrl = enrollUrl;
    }

    public boolean isEnrolled() {
        return enrolled;
    }

    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * Taken directly from the hasExpired key. parse does not derive it from dueDate.
     */
    public boolean isHasExpired() {
        return hasExpired;
    }

    public void setHasExpired(boolean hasExpired) {
        this.hasExpired = hasExpired;
    }

    public long getCourseId() {
        return courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public NamedRef getInstructor() {
        return instructor;
    }

    public void setInstructor(NamedRef instructor) {
        this.instructor = instructor;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getRibbon() {
        return ribbon;
    }

    public void setRibbon(String ribbon) {
        this.ribbon = ribbon;
    }

    public boolean isShowRequired() {
        return showRequired;
    }

    public void setShowRequired(boolean showRequired) {
        this.showRequired = showRequired;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public boolean isWaitingEnrollApproval() {
        return waitingEnrollApproval;
    }

    public void setWaitingEnrollApproval(boolean waitingEnrollApproval) {
        this.waitingEnrollApproval = waitingEnrollApproval;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean isRetired() {
        return retired;
    }

    public void setRetired(boolean retired) {
        this.retired = retired;
    }

    /**
     * Id, name and optional about text for a related entity. The fields are set once in the
     * constructor and are never changed afterwards.
     */
    public static class NamedRef implements Serializable {
        private long id;
        private String name;
        private String about;

        public NamedRef(long id, String name, String about) {
            this.id = id;
            this.name = name;
            this.about = about;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }


}

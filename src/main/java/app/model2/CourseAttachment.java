/*
 * Holds one course attachment read from a JSON object, though only the course id, title, image and
 * url have getters.
 */
package app.model2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class CourseAttachment implements Serializable {
    private String attachedId;
    private String courseTitle;
    private String courseId;
    private String image;
    private String url;
    private boolean canEdit;
    /**
     * assignable is read from the isAssignable key and assign from the assign key; they are
     * separate flags.
     */
    private boolean assignable;
    private boolean assign;

    /**
     * Maps the snake_case keys course_id and course_title, and maps isAssignable onto assignable.
     * Every key is optional and gives an empty string or false when absent. A null argument throws
     * inside the try, and the method logs it and returns null; Materials then stores that null in
     * its course list as is.
     */
    public static CourseAttachment fromJson(JSONObject attachment) {
        CourseAttachment item = new CourseAttachment();
        try {
            item.setAttachedId(attachment.optString("attachedId", ""));
            item.setCourseId(attachment.optString("course_id", ""));
            item.setCourseTitle(attachment.optString("course_title", ""));
            item.setImage(attachment.optString("image", ""));
            item.setUrl(attachment.optString("url", ""));
            item.setCanEdit(attachment.optBoolean("canEdit", false));
            item.setAssignable(attachment.optBoolean("isAssignable", false));
            item.setAssign(attachment.optBoolean("assign", false));
            return item;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public void setAssign(boolean assign) {
        this.assign = assign;
    }

    public void setAssignable(boolean assignable) {
        this.assignable = assignable;
    }

    public void setAttachedId(String attachedId) {
        this.attachedId = attachedId;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

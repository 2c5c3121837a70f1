/*
 * Serializable set of boolean flags: five say which certification sections may be shown, and three
 * more hold add, manage and view rights.
 */
package app.profile;

import java.io.Serializable;

public class SectionAccess implements Serializable {
    /**
     * CertificationsFragment reads these five section flags; each defaults to false, so a section
     * stays hidden unless its setter was called with true.
     */
    private boolean course;
    private boolean learningPath;
    private boolean event;
    private boolean external;
    private boolean externalCourse;
    /**
     * The add-button choice in CertificationsFragment goes through state.getPermissions(), not
     * through these three flags.
     */
    private boolean canAdd;
    private boolean canManage;
    private boolean canView;

    public boolean getCourse() {
        return course;
    }

    public void setCourse(boolean course) {
        this.course = course;
    }

    public boolean getLearningPath() {
        return learningPath;
    }

    public void setLearningPath(boolean learningPath) {
        this.learningPath = learningPath;
    }

    public boolean getEvent() {
        return event;
    }

    public void setEvent(boolean event) {
        this.event = event;
    }

    public boolean getExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public boolean getExternalCourse() {
        return externalCourse;
    }

    public void setExternalCourse(boolean externalCourse) {
        this.externalCourse = externalCourse;
    }

    public boolean getCanAdd() {
        return canAdd;
    }

    public void setCanAdd(boolean canAdd) {
        this.canAdd = canAdd;
    }

    public boolean getCanManage() {
        return canManage;
    }

    public void setCanManage(boolean canManage) {
        this.canManage = canManage;
    }

    public boolean getCanView() {
        return canView;
    }

    public void setCanView(boolean canView) {
        this.canView = canView;
    }

}

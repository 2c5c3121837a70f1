/*
 * A curriculum step with lock, expand, completion and open flags, plus its course items, session
 * items and sections. The three lists start empty and are only appended to through the add
 * methods, so their getters never return null.
 */
package app.courses;

import java.util.ArrayList;

public class CurriculumStep extends CurriculumItem {
    private boolean locked;
    private boolean expanded;
    private boolean completed;
    private boolean open;
    /**
     * The getters hand out these live lists, so changes a caller makes show up in the step.
     */
    private ArrayList courseItems = new ArrayList<>();
    private ArrayList sessionItems = new ArrayList<>();
    private ArrayList sections = new ArrayList<>();

    public boolean isCompleted() {
        return completed;
    }

    public boolean isOpen() {
        return open;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * Appends in call order and keeps duplicates.
     */
    public void addCourseItem(CourseItem item) {
        courseItems.add(item);
    }

    public void addSessionItem(SessionItem item) {
        sessionItems.add(item);
    }

    public void addSection(CurriculumSection section) {
        sections.add(section);
    }

    public ArrayList getCourseItems() {
        return courseItems;
    }

    public ArrayList getSessionItems() {
        return sessionItems;
    }

    public ArrayList getSections() {
        return sections;
    }

    public boolean isLocked() {
        return locked;
    }
}

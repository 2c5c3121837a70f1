/*
 * Mutable holder filled through setters and the add methods; it parses nothing itself. The course,
 * poll and default flags are separate booleans, each set on its own. The three child lists start
 * empty and are handed out as they are, so adding through a getter changes the section.
 */
package app.courses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One section of a curriculum's steps as the steps screen groups them: its id, title and progress,
 * what kind of steps lead it (courses or polls), whether it is shown open, and its courses, events
 * and polls.
 */
public class CurriculumItem2 implements Serializable {
    private int sectionId;
    private String sectionTitle;
    private double sectionProgress;
    private String type;
    private boolean expanded;
    private boolean course;
    private boolean defaultSection;
    private boolean poll;
    /**
     * Never null; getCourses, getEvents and getPolls return these very lists, not copies.
     */
    private List<CourseItem> courses = new ArrayList<>();
    private List<SessionItem> events = new ArrayList<>();
    /**
     * Poll entries are CurriculumSection objects.
     */
    private List<CurriculumSection> polls = new ArrayList<>();

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    /**
     * getTitle and getSectionTitle return the same field.
     */
    public String getTitle() {
        return sectionTitle;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    /**
     * Reads sectionProgress, which only setSectionProgress writes.
     */
    public double getProgress() {
        return sectionProgress;
    }

    public void setSectionProgress(double sectionProgress) {
        this.sectionProgress = sectionProgress;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isCourseSection() {
        return course;
    }

    public void setCourse(boolean course) {
        this.course = course;
    }

    public boolean isDefault() {
        return defaultSection;
    }

    public void setDefault(boolean defaultSection) {
        this.defaultSection = defaultSection;
    }

    public boolean isPollSection() {
        return poll;
    }

    public void setPoll(boolean poll) {
        this.poll = poll;
    }

    public List<CourseItem> getCourses() {
        return courses;
    }

    public void addCourse(CourseItem item) {
        courses.add(item);
    }

    public List<SessionItem> getEvents() {
        return events;
    }

    /**
     * Events are added by addSession and read back through getEvents.
     */
    public void addSession(SessionItem item) {
        events.add(item);
    }

    public List<CurriculumSection> getPolls() {
        return polls;
    }

    public void addPoll(CurriculumSection item) {
        polls.add(item);
    }
}

/*
 * Serializable state of one course for display and progress, made of flags, texts, counters, first
 * and last attempt times and three raw lists. Almost everything is a direct field accessor that
 * performs no validation and derives no value. The one computed method, countOpenSteps, walks the
 * steps list, reads each element's section attempt limit, and counts the steps that have no
 * section or whose section limit is 3 or 4. The lists and AttemptTime objects are stored and
 * returned by reference, so callers share them with this object.
 */
package app.course.progress2;

import java.io.Serializable;
import java.util.ArrayList;

public class CourseState implements Serializable {
    private static final long serialVersionUID = 4737626092421143940L;
    /**
     * Boolean fields default to false, so for example a freshly made CourseState reports not
     * passed, not locked and not completed until the setters are called.
     */
    private boolean mandatory, skippable, optional, editable, hidden, passed, locked, expanded;
    private String type, summary, subtitle, notes, iconUrl, name, description, imageUrl, thumbnail, videoUrl;
    /**
     * Int fields default to 0; score, maxScore, total and progressPercent are never compared or
     * derived from one another here.
     */
    private int timeSpent, position, retryCount, duration, score, progressPercent, attempts;
    /**
     * lastAttempt and firstAttempt stay null until set, so readers of getFirstAttempt or
     * getLastAttempt must handle null.
     */
    private AttemptTime lastAttempt;
    private boolean required, graded, visited, active, finished;
    private String language, code, hint;
    private boolean unlocked, enrolled, expired, completed, reviewable;
    private AttemptTime firstAttempt;
    private int sortOrder, maxScore;
    /**
     * These are raw ArrayLists with no element type. countOpenSteps requires every element of
     * steps to be an ExamAttemptBase, and a different element makes it throw ClassCastException.
     */
    private ArrayList prerequisites, attachments, steps;
    /**
     * total is stored as given and is not computed from steps, so it can differ from steps.size().
     */
    private int total;

    public boolean isEditable() {
        return editable;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getCode() {
        return code;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Precondition: steps must be set, because a null list throws NullPointerException on the
     * first size() call. An empty list returns 0.
     */
    public int countOpenSteps() {
        int openSteps = 0;
        // The loop calls getSteps() again on each pass, so it always reads the current field, and
        // the count can never exceed the list size.
        for (int k = 0; k < getSteps().size(); k++) {
            // The null test comes first and short-circuits, which stops getAttemptLimit being
            // called on a missing section. For example, steps whose sections are null, limit 3,
            // limit 5 and limit 4 give a count of 3.
            if (((ExamAttemptBase) getSteps().get(k)).getSection() == null || ((ExamAttemptBase) getSteps().get(k)).getSection().getAttemptLimit() == 3 || ((ExamAttemptBase) getSteps().get(k)).getSection().getAttemptLimit() == 4)
                openSteps++;
        }
        return openSteps;
    }

    public String getNotes() {
        return notes;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    public int getTotal() {
        return total;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    public boolean isEnrolled() {
        return enrolled;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setGraded(boolean graded) {
        this.graded = graded;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isPassed() {
        return passed;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isRequired() {
        return required;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public boolean isVisited() {
        return visited;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isGraded() {
        return graded;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setFirstAttempt(AttemptTime firstAttempt) {
        this.firstAttempt = firstAttempt;
    }

    public void setReviewable(boolean reviewable) {
        this.reviewable = reviewable;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public int getScore() {
        return score;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public AttemptTime getFirstAttempt() {
        return firstAttempt;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setPrerequisites(ArrayList prerequisites) {
        this.prerequisites = prerequisites;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setAttachments(ArrayList attachments) {
        this.attachments = attachments;
    }

    public String getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList getPrerequisites() {
        return prerequisites;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getSummary() {
        return summary;
    }

    public void setProgressPercent(int progressPercent) {
        this.progressPercent = progressPercent;
    }

    public ArrayList getAttachments() {
        return attachments;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLastAttempt(AttemptTime lastAttempt) {
        this.lastAttempt = lastAttempt;
    }

    public String getName() {
        return name;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    public boolean isActive() {
        return active;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getProgressPercent() {
        return progressPercent;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public AttemptTime getLastAttempt() {
        return lastAttempt;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getTimeSpent() {
        return timeSpent;
    }

    public void setTimeSpent(int timeSpent) {
        this.timeSpent = timeSpent;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getHint() {
        return hint;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * This returns the live list and not a copy, so adding or removing steps through it changes
     * what countOpenSteps counts.
     */
    public ArrayList getSteps() {
        return steps;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getPosition() {
        return position;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * The list is kept by reference; later changes the caller makes to it show up here.
     */
    public void setSteps(ArrayList steps) {
        this.steps = steps;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }
}

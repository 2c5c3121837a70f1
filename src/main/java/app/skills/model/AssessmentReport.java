/*
 * Holds one assessment report for a trainee: descriptive fields, a percent and progress value,
 * completion and archive flags, and a list of per-item results. Callers fill it through setters
 * and read it back through getters, and findItem looks up an item by id. isCurrentMember compares
 * the stored member's id with the signed-in user's id from the application singleton, so setMember
 * must be called before it. The report and its nested item type are both Serializable, so a report
 * can be passed around whole.
 */
package app.skills.model;

import core.schoox.utils.Application_Schoox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AssessmentReport implements Serializable{
    private String date;
    private ArrayList details;
    private long timestamp;
    private String title;
    private String feedback;
    private double percent;
    private boolean completed;
    /**
     * Starts at -1 until setSelectedIndex stores a position; the other fields take Java defaults
     * (0, false or null).
     */
    private int selectedIndex = -1;
    private int progress;
    private int id;
    private int companyId;
    private int rank;
    /**
     * Starts as an empty list, so findItem and getItems work before setItems is called; setItems
     * stores the caller's list as given, including null.
     */
    private List<AssessmentItem> items = new ArrayList<>();
    private int attempts;
    private String comment;
    private boolean archived;
    private training.TrainingRecord member;

    public void setDate(String date) {
        this.date = date;
    }

    public void setDetails(ArrayList details) {
        this.details = details;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItems(List<AssessmentItem> items) {
        this.items = items;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public training.TrainingRecord getMember() {
        return member;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getFeedback() {
        // Never returns null: unset or null feedback comes back as an empty string, unlike
        // getComment and getTitle, which return the stored value as is.
        return feedback == null ? "" : feedback;
    }

    public String getDate() {
        return date;
    }

    public ArrayList getDetails() {
        return details;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getComment() {
        return comment;
    }

    public int getProgress() {
        return progress;
    }

    public double getPercent() {
        return percent;
    }

    public int getRank() {
        return rank;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    /**
     * Linear scan that returns the first item whose id matches, or null when none does; with two
     * items both having id 4, findItem(4) returns the earlier one in the list.
     */
    public AssessmentItem findItem(int id) {
        for(AssessmentItem item : items) {
            if(item.getId() == id) return item;
        }
        return null;
    }

    public List<AssessmentItem> getItems() {
        return items;
    }

    public int getAttempts() {
        return attempts;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isArchived() {
        return archived;
    }

    /**
     * Requires a non-null member set through setMember, otherwise member.getId() throws
     * NullPointerException.
     */
    public boolean isCurrentMember() {
        return member.getId() == Application_Schoox.getInstance().getCurrentUserId();
    }

    public void setMember(training.TrainingRecord trainee) {
        this.member = trainee;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    /**
     * Result for a single item in the report: id, name, score, pass flag, attempt count and
     * whether it is required. It is a plain bean with no validation, so any score is kept exactly
     * as set.
     */
    public static class AssessmentItem implements Serializable{
        private int id;
        private String name;
        private double score;
        private boolean passed;
        private int attempts;
        private boolean required;

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }

        public double getScore() {
            return score;
        }

        public int getAttempts() {
            return attempts;
        }

        public boolean isRequired() {
            return required;
        }

        public boolean isPassed() {
            return passed;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public void setPassed(boolean passed) {
            this.passed = passed;
        }

        public void setAttempts(int attempts) {
            this.attempts = attempts;
        }
    }
}

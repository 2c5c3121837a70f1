/*
 * Holds one content or lecture entry on top of ListItem as plain fields with getters and setters,
 * plus lecture-named accessors that read those same fields under other names. Many pairs alias one
 * another, so a value stored through a general setter comes back through a lecture getter; for
 * example setName feeds getUrl and getLaunchUrl, and setScore feeds getTime. Some getters delegate
 * to ListItem state instead of a field of this class. Changing the field behind one accessor
 * therefore changes every accessor that shares it.
 */
package app.discussion2;

import java.util.ArrayList;

import core.schoox.utils.TextFormatter;

public class ContentItem extends ListItem {

    private String category;
    private double score;
    private String subtitle;
    private String path;
    private int order;
    /**
     * Written by setSummary2 and read by getSummary3 and getDownloadUrl.
     */
    private String summary2;
    private String name;
    private String description;
    private String thumbnail;
    private String author;
    private String language;
    private float weight;
    private boolean completed;
    private int duration;
    private ArrayList children;
    private String label3;

    private int count3;
    /**
     * Set through setPosition4 and returned by getPosition3.
     */
    private int position4;
    /**
     * Also read as the lecture id and compared in isRequired.
     */
    private int index;
    private String code;
    private int depth;
    private boolean locked;
    private boolean featured;
    private boolean visible;
    /**
     * Backs the overridden setHidden and isHidden.
     */
    private boolean hidden3;
    private boolean enabled;
    /**
     * Also returned by getStepName.
     */
    private String title4;



    public String getTitle4() {
        return title4;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCategory() {
        return category;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getSummary3() {
        return summary2;
    }

    public void setLabel3(String label3) {
        this.label3 = label3;
    }

    public float getWeight() {
        return weight;
    }

    public int getDuration() {
        return duration;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getCount3() {
        return count3;
    }

    public void setChildren(ArrayList children) {
        this.children = children;
    }

    public int getPosition3() {
        return position4;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getDescription() {
        return description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getAuthor() {
        return author;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getDepth() {
        return depth;
    }

    public String getPath() {
        return path;
    }

    public int getOrder() {
        return order;
    }

    public String getLabel3() {
        return label3;
    }

    public int getIndex() {
        return index;
    }

    public String getCode() {
        return code;
    }

    /**
     * Hands the raw score to TextFormatter.formatDuration and returns its text.
     */
    public String getFormattedScore() {
        return TextFormatter.formatDuration(score);
    }

    public ArrayList getChildren() {
        return children;
    }

    public double getScore() {
        return score;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isFeatured() {
        return featured;
    }

    public boolean isHidden() {
        return hidden3;
    }

    /**
     * Derived from index alone: 100 gives true, 99 and below give false.
     */
    @Override
    public boolean isRequired() {
        return index > 99;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTitle4(String title4) {
        this.title4 = title4;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSummary2(String summary2) {
        this.summary2 = summary2;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setCount3(int count3) {
        this.count3 = count3;
    }

    public void setPosition4(int position4) {
        this.position4 = position4;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    /**
     * Overrides ListItem's setter so the value lands in hidden3, the field isHidden reads.
     */
    @Override
    public void setHidden(boolean hidden) {
        this.hidden3 = hidden;
    }

    // Lecture step fields that ApiJsonParser.parseCourseCard and the course card fill.
    private int progress, examScore, timeLimit, attemptCount;
    private String originalFilename, lastPosition, lessonStatus;
    private long lastAccessed, firstAccessed, completedAt;

    /** "id". */
    public int getLectureId() {
        // Reads index, so setIndex sets the lecture id, and an id above 99 also makes isRequired
        // true.
        return index;
    }

    /** "url". */
    public String getUrl() {
        // Reads name, the same field getLaunchUrl returns and setName writes.
        return name;
    }

    public String getLaunchUrl() {
        return name;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** "time", the position reached, in seconds. */
    public double getTime() {
        // Stored in score, so setScore sets it and getFormattedScore formats it.
        return score;
    }

    /** "downloadUrl". */
    public String getDownloadUrl() {
        return summary2;
    }

    public String getFileName() {
        return originalFilename;
    }

    public void setOriginalFilename(String originalFilename) {
        this.originalFilename = originalFilename;
    }

    /** "category". */
    public String getStepName() {
        return getTitle4();
    }

    /** "displayTypeName". */
    public String getContentType() {
        // Same field as getCategory.
        return category;
    }

    /**
     * Returns the children list; setChildren and setSubtitles both replace it.
     */
    public ArrayList getSubtitles() {
        return children;
    }

    /**
     * The typed parameter only narrows what callers pass; the field stays a raw ArrayList read by
     * getChildren too.
     */
    public void setSubtitles(ArrayList<CourseInfo2> subtitles) {
        this.children = subtitles;
    }

    /** "scormEngine". */
    public boolean isScormEngine() {
        // Shares enabled with isEnabled and setEnabled.
        return enabled;
    }

    /** "allowFileDownload". */
    public boolean isDownloadable() {
        // Delegates to ListItem's expanded state; no field here holds it.
        return isExpanded();
    }

    /** Not "disabled". */
    public boolean isAccessible() {
        // Negates ListItem's pinned state, so a pinned item reads as not accessible.
        return !isPinned();
    }

    public String getMessage() {
        return getBlockMessage();
    }

    public int getNumber() {
        // Returns ListItem's incremented index, not the index field of this class.
        return getIncrementedIndex();
    }

    public void setExamScore(int examScore) {
        // Kept apart from score, which holds the playback time for getTime.
        this.examScore = examScore;
    }

    /** The SCORM exam's score, out of getDuration(). */
    public int getCorrectCount() {
        return examScore;
    }

    /** The SCORM exam's percent. */
    public int getScorePercent() {
        // Shares count3 with getCount3 and setCount3.
        return count3;
    }

    /** "duration". */
    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setLastPosition(String lastPosition) {
        this.lastPosition = lastPosition;
    }

    public void setLessonStatus(String lessonStatus) {
        this.lessonStatus = lessonStatus;
    }

    public void setAttemptCount(int attemptCount) {
        this.attemptCount = attemptCount;
    }

    public void setLastAccessed(long lastAccessed) {
        this.lastAccessed = lastAccessed;
    }

    public void setFirstAccessed(long firstAccessed) {
        this.firstAccessed = firstAccessed;
    }

    public void setCompletedAt(long completedAt) {
        this.completedAt = completedAt;
    }
}

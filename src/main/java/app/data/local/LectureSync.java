/*
 * Records one user's pending playback progress on a lecture so it can be synced later, identified
 * by lecture, course and user ids. appendData folds snapshots of the same type together.
 * Position-like fields keep the larger value, counters add up, and the remaining fields take the
 * incoming snapshot's values. syncState is the only non-id field that hashCode uses.
 */
package app.data.local;

import java.io.Serializable;
import java.util.Arrays;

public class LectureSync implements Serializable {
    /**
     * A fixed id keeps serialized instances readable after compatible changes to this class's
     * fields.
     */
    private static final long serialVersionUID = 835550952715407435L;

    private long lectureId;
    private long courseId;
    private long userId;

    /**
     * Accumulated, not absolute: appendData adds the incoming value to it, as it also does for
     * additionalRealTime.
     */
    private long additionalViewCount;
    private long lastAttempt;

    private double currentTime;
    private double progress;
    private double additionalRealTime;
    private long page;
    private long totalPages;

    private int syncState;
    private String extraData;
    private String registrationId;
    private String type;

    private int scormSynced;

    public void setLectureId(long lectureId) {
        this.lectureId = lectureId;
    }

    public void setPage(long page) {
        this.page = page;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public void setTotalPages(long totalPages) {
        this.totalPages = totalPages;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public double getAdditionalRealTime() {
        return additionalRealTime;
    }

    public long getAdditionalViewCount() {
        return additionalViewCount;
    }

    public long getCourseId() {
        return courseId;
    }

    public double getCurrentTime() {
        return currentTime;
    }

    public String getExtraData() {
        return extraData;
    }

    public long getLastAttempt() {
        return lastAttempt;
    }

    public long getLectureId() {
        return lectureId;
    }

    @Override
    public int hashCode() {
        // Only the three ids and syncState feed the hash, so changes to progress, page or time
        // leave it unchanged.
        return Arrays.hashCode(new Object[]{lectureId, courseId, userId, syncState});
    }

    public long getPage() {
        return page;
    }

    public double getProgress() {
        return progress;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public int getSyncState() {
        return syncState;
    }

    public long getTotalPages() {
        return totalPages;
    }

    public String getType() {
        return type;
    }

    public long getUserId() {
        return userId;
    }

    public int getScormSynced() {
        return scormSynced;
    }

    /**
     * Merges another snapshot into this one. Example: this record has progress 0.4 and 2 extra
     * views, and the entity has progress 0.3 and 1 extra view. The result keeps progress 0.4 and
     * has 3 extra views. Because counts are summed, merging the same entity twice counts its views
     * and real time twice.
     */
    public void appendData(LectureSync entity) {
        // Types must match exactly. A null type on this object throws NullPointerException, while
        // a null type only on the entity throws the RuntimeException.
        if (!type.equals(entity.type)) {
            throw new RuntimeException("R_LectureSync.appendData different types of sync objects");
        }

        // lastAttempt, currentTime, progress and page only move forward, since each keeps the
        // larger of the two values.
        if (getLastAttempt() < entity.getLastAttempt())
            setLastAttempt(entity.getLastAttempt());
        if (getCurrentTime() < entity.getCurrentTime())
            setCurrentTime(entity.getCurrentTime());
        if (getProgress() < entity.getProgress())
            setProgress(entity.getProgress());
        if (getPage() < entity.getPage())
            setPage(entity.getPage());

        // These fields are overwritten with the entity's values even when those are null or
        // smaller, so here the entity's snapshot always wins.
        setTotalPages(entity.getTotalPages());
        setAdditionalViewCount(getAdditionalViewCount() + entity.getAdditionalViewCount());
        setAdditionalRealTime(getAdditionalRealTime() + entity.getAdditionalRealTime());
        setExtraData(entity.getExtraData());
        setRegistrationId(entity.getRegistrationId());
        setScormSynced(entity.scormSynced);
    }

    public void setAdditionalRealTime(double additionalRealTime) {
        this.additionalRealTime = additionalRealTime;
    }

    public void setAdditionalViewCount(long additionalViewCount) {
        this.additionalViewCount = additionalViewCount;
    }

    @Override
    public String toString() {
        return "R_LectureSync{" +
                "lectureId=" + lectureId +
                ", courseId=" + courseId +
                ", userId=" + userId +
                ", additionalViewCount=" + additionalViewCount +
                ", lastAttempt=" + lastAttempt +
                ", currentTime=" + currentTime +
                ", progress=" + progress +
                ", additionalRealTime=" + additionalRealTime +
                ", page=" + page +
                ", totalPages=" + totalPages +
                ", extraData=" + extraData +
                ", isScormSynced=" + scormSynced +
                ", registrationId=" + registrationId +
                ", type='" + type + '\'' +
                '}';
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public void setCurrentTime(double currentTime) {
        this.currentTime = currentTime;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setScormSynced(int scormSynced) {
        this.scormSynced = scormSynced;
    }

    public void setLastAttempt(long lastAttempt) {
        this.lastAttempt = lastAttempt;
    }
}

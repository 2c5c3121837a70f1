/*
 * Describes one course list entry as a lecture record that can be stored locally. fromItem maps a
 * ListItem into it. Only ContentItem entries get the content fields, an OfflineContent file record
 * and, for videos, a list of LectureAttachment objects. Quiz, resource, option and assessment
 * entries receive only a type tag. isOfflineSupported is a separate filter over the same ListItem
 * kinds. hashCode mixes ids, state and the nested OfflineContent hash, so a change to the cached
 * file record also changes the lecture's hash.
 */
package app.data.local;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.discussion2.Assessment;
import app.discussion2.ContentItem;
import app.discussion2.CourseInfo2;
import app.discussion2.ListItem;
import app.discussion2.OptionItem;
import app.discussion2.QuizAttempt;
import app.discussion2.ResourceItem;

public class LectureItem implements Serializable {
    /**
     * Lower-case content types that may be kept offline. isOfflineSupported lower-cases the item's
     * type before looking it up here, so "PDF" matches "pdf".
     */
    public static final List CONTENT_TYPES = Arrays.asList("audio", "image", "video", "pdf", "excel", "ppt", "word", "scorm");

    private long lectureId;
    private long courseId;
    private long startTime;
    private String title;
    private String type;
    private String description;
    private boolean locked;
    private double score;

    private boolean downloaded;

    private ArrayList attachments = new ArrayList();
    private int sortOrder;
    private String extraData;
    /**
     * Stays "notAvailable" for every non-content item, because fromItem sets status only inside
     * the ContentItem branch.
     */
    private String status = "notAvailable";

    private long lastAccessed;

    private String launchUrl;       //Only for scorm
    private String mimeType;
    private int pageCount;

    private long syncedAt;

    private OfflineContent offlineContent;
    private LectureSync lectureSync;

    private double weight;

    private int revision;
    private long resumePosition;

    /**
     * Returns true only for a ContentItem that is downloadable, has a listed content type, is
     * accessible and has a label that AppUtils.lookupLabel maps to null. Every other ListItem
     * subclass gives false. The checks short-circuit, so the content type is read only for
     * downloadable items.
     */
    public static boolean isOfflineSupported(ListItem listItem) {
        if (listItem instanceof ContentItem) {
            ContentItem contentItem = (ContentItem) listItem;
            if (contentItem.isDownloadable() && CONTENT_TYPES.contains(contentItem.getContentType().toLowerCase())) {
                boolean validType = contentItem.isAccessible() && AppUtils.lookupLabel(contentItem.getLabel()) == null;
                if (validType) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Arguments map to fields as follows: startIndex becomes the lecture id and courseId becomes
     * the start time. The stored course id is taken later from the content item's depth. Each call
     * returns a fresh lecture, so its attachments list starts empty.
     */
    public static LectureItem fromItem(int startIndex, long courseId, ListItem item) {
        LectureItem lecture = new LectureItem();

        lecture.setTitle(item.getTitle());
        lecture.setSortOrder(item.getIncrementedIndex());
        lecture.setLectureId(startIndex);
        lecture.setStartTime(courseId);
        // "".equalsIgnoreCase is false for any non-empty label and also for null. An item labelled
        // "new", or with no label at all, is therefore locked even when it is not pinned.
        lecture.setLocked(item.isPinned() || !"".equalsIgnoreCase(item.getLabel()));

        if (item instanceof ContentItem) {
            ContentItem contentItem = (ContentItem) item;
            lecture.setType("lecture");

            // Enabled items are treated as SCORM: their status is fixed to "scorm" and only they
            // get a launch URL. The content-type status and the attachment branch below are
            // skipped for them.
            if (contentItem.isEnabled()) {
                lecture.setStatus("scorm");
                lecture.setLaunchUrl(contentItem.getLaunchUrl());
            } else {
                lecture.setStatus(contentItem.getContentType().toLowerCase());

                // Only videos with at least one child get attachments. For example, three children
                // give pageCount 3 and three attachments whose cache keys start with the item's
                // depth.
                if (contentItem.getContentType().equalsIgnoreCase("video") && contentItem.getChildren() != null && !contentItem.getChildren().isEmpty()) {
                    lecture.setPageCount(contentItem.getChildren().size());

                    for (CourseInfo2 attachment : (ArrayList<CourseInfo2>) contentItem.getChildren()) {
                        lecture.getAttachments().add(LectureAttachment.fromAttachment(attachment, contentItem.getDepth()));
                    }
                }
            }

            lecture.setCourseId(contentItem.getDepth());
            lecture.setDescription(contentItem.getSubtitle());
            // Score and weight are read crosswise: score comes from getWeight and weight from
            // getScore.
            lecture.setScore(contentItem.getWeight());
            lecture.setWeight(contentItem.getScore());
            lecture.setExtraData(contentItem.getAuthor());

            // The OfflineContent receives this method's courseId argument as its cachedAt value.
            lecture.setOfflineContent(OfflineContent.fromItem(contentItem, courseId));

            lecture.setRevision(contentItem.getIndex());
            lecture.setSyncedAt(contentItem.getOrder());

            // A freshly built lecture is never marked as downloaded, and lastAccessed is set to
            // the build time in milliseconds.
            lecture.setDownloaded(false);
            lecture.setLastAccessed(Calendar.getInstance().getTimeInMillis());
        } else if (item instanceof QuizAttempt) {
            lecture.setType("exam");
        } else if (item instanceof ResourceItem) {
            lecture.setType("otj");
        } else if (item instanceof OptionItem) {
            lecture.setType("event");
        } else if (item instanceof Assessment) {
            lecture.setType("poll");
        }

        return lecture;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setLectureId(long lectureId) {
        this.lectureId = lectureId;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setOfflineContent(OfflineContent offlineContent) {
        this.offlineContent = offlineContent;
    }

    public void setLastAccessed(long lastAccessed) {
        this.lastAccessed = lastAccessed;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setLectureSync(LectureSync lectureSync) {
        this.lectureSync = lectureSync;
    }

    public void setResumePosition(long resumePosition) {
        this.resumePosition = resumePosition;
    }

    public void setSyncedAt(long syncedAt) {
        this.syncedAt = syncedAt;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setLaunchUrl(String launchUrl) {
        this.launchUrl = launchUrl;
    }

    public void setAttachments(ArrayList attachments) {
        this.attachments = attachments;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getLectureId() {
        return lectureId;
    }

    public long getLastAccessed() {
        return lastAccessed;
    }

    public double getScore() {
        return score;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int hashCode() {
        // Boxes the fields into an Object array, and Arrays.hashCode combines them in this order.
        // A null offlineContent contributes 0. Score, weight, status and attachments do not affect
        // the hash.
        return Arrays.hashCode(new Object[]{courseId, lectureId, startTime, title, type, revision, locked,
                offlineContent == null ? 0 : offlineContent.hashCode()});
    }

    public long getCourseId() {
        return courseId;
    }

    public String getDescription() {
        return description;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public LectureSync getLectureSync() {
        return lectureSync;
    }

    public long getResumePosition() {
        return resumePosition;
    }

    public long getSyncedAt() {
        return syncedAt;
    }

    public int getRevision() {
        return revision;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getLaunchUrl() {
        return launchUrl;
    }

    public ArrayList getAttachments() {
        return attachments;
    }

    public double getWeight() {
        return weight;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getPageCount() {
        return pageCount;
    }

    public boolean isLocked() {
        return locked;
    }

    public OfflineContent getOfflineContent() {
        return offlineContent;
    }

    /** The file's size in bytes, kept as text in extraData (the "fileSize" column); 0 when it is no number. */
    public double getFileSize() {
        // A null extraData also lands in the catch, because parseDouble throws
        // NullPointerException, which is a RuntimeException.
        try {
            return Double.parseDouble(extraData);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}

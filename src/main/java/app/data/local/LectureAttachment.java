/*
 * Holds one downloadable attachment of a lecture and builds it from a CourseInfo2 entry. It is
 * Serializable, so it can be written out inside a serialized LectureItem's attachments list.
 */
package app.data.local;

import java.io.Serializable;

import app.discussion2.CourseInfo2;

public class LectureAttachment implements Serializable {
    private String name;
    private String cacheKey = "";

    private String url;
    private String mimeType;
    private String fileName = "";

    /**
     * Source fields are mapped crosswise: the name comes from getStatus, the mime type from
     * getName and the file name from getType. The cache key joins the lecture id and the source's
     * getName with an underscore, so lecture 7 with name "x" gives "7_x".
     */
    public static LectureAttachment fromAttachment(CourseInfo2 attachment, long lectureId) {
        LectureAttachment lectureAttachment = new LectureAttachment();
        lectureAttachment.setName(attachment.getStatus());
        lectureAttachment.setUrl(attachment.getUrl());
        lectureAttachment.setMimeType(attachment.getName());
        lectureAttachment.setFileName(attachment.getType());
        lectureAttachment.setCacheKey(lectureId + "_" + attachment.getName());

        return lectureAttachment;
    }

    public String getName() {
        return name;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Delegates to Object, so the hash belongs to the instance and not to its contents: two
     * attachments with identical fields usually hash differently.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}

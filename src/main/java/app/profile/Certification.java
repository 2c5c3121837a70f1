package app.profile;

import java.io.Serializable;

/**
 * One earned certificate of a profile (course, curriculum, event, external or external course),
 * as the certifications lists send it. Serializable, so a list travels to the view-more screen.
 */
public class Certification implements Serializable {
    private String extension;
    private String credits;
    private String type;
    private String name;
    private String completedUtc;
    private String url;
    private String by;
    private boolean expired;
    private String linkUrl;
    private String image;

    /**
     * The page of the item the certificate was earned in (course, curriculum or event).
     */
    public String getId() {
        return linkUrl;
    }

    public String getTitle() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return name;
    }

    public String getFileType() {
        return extension;
    }

    public String getFileUrl() {
        return url;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return image;
    }

    public String getCredits() {
        return credits;
    }

    public String getInstructor() {
        return by;
    }

    public String getDateEarned() {
        return completedUtc;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCompletedUtc(String completedUtc) {
        this.completedUtc = completedUtc;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBy(String by) {
        this.by = by;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setImage(String image) {
        this.image = image;
    }
}

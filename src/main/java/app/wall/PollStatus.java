/*
 * Mutable data holder for a poll post: title, summary, footer, link, type, image URL, a pinned
 * flag and two raw lists, plus the int id inherited from WallItemBase, which also makes it
 * Serializable. Setters store values as given with no checks, and pinned stays false until set.
 */
package app.wall;

import java.util.ArrayList;

public class PollStatus extends WallItemBase {

    private String title;
    private String summary;
    private String footer;
    private String link;
    private String type;
    private boolean pinned;
    /**
     * The setters keep the caller's list objects rather than copies, and the getters hand the same
     * objects back, so edits from either side are shared; serializing needs every element to be
     * Serializable.
     */
    private ArrayList attachments;
    private ArrayList tags;
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList getTags() {
        return tags;
    }

    public ArrayList getAttachments() {
        return this.attachments;
    }

    public boolean isPinned() {
        return pinned;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public String getSummary() {
        return summary;
    }

    public String getFooter() {
        return footer;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTags(ArrayList tags) {
        this.tags = tags;
    }

    public void setAttachments(ArrayList attachments) {
        this.attachments = attachments;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }
}

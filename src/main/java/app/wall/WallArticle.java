package app.wall;

import java.util.ArrayList;

/**
 * A status item of a wall post: its text (type), the element type of the shared media (summary),
 * title, thumbnail (link), description (image url), the address to open (footer), whether it has
 * no thumbnail (pinned), and the files (tags) and images (attachments) attached to it.
 */
public class WallArticle extends WallItemBase {

    private String type;
    private String body;
    private String title;
    private boolean pinned;
    private String link;
    private String imageUrl;
    private String footer;
    private ArrayList tags = new ArrayList();
    private ArrayList attachments = new ArrayList();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSummary() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getSummary2() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public ArrayList getTags() {
        return tags;
    }

    public void setTags(ArrayList tags) {
        this.tags = tags;
    }

    public ArrayList getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList attachments) {
        this.attachments = attachments;
    }
}

/*
 * Wall item describing a link with title, subtitle, target link and image URL strings, plus the
 * inherited int id; each setter stores its value unchanged and every field is null until set.
 */
package app.wall;

public class WallLink extends WallItemBase {

    private String title;
    private String subtitle;
    private String link;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLink() {
        return link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}

/*
 * Wall item describing a post detail entry: an int kind, title, subtitle, body and footer text,
 * icon, link and thumbnail strings, and an enabled flag, plus the inherited id. Values are stored
 * as given; kind starts at 0 and enabled at false until their setters run.
 */
package app.wall;

public class WallPostDetail extends WallItemBase {

    private int kind;
    private String title;
    private String subtitle;
    private String body;
    private String footer;
    private String icon;
    private String link;
    private String thumbnail;
    /**
     * isEnabled reads this flag directly, so an item built without setEnabled(true) reports
     * disabled.
     */
    private boolean enabled;

    public String getSubtitle() {
        return subtitle;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getFooter() {
        return footer;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }


    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

/*
 * Mutable feed entry extending WallItemBase for its id and Serializable support. Apart from that
 * id it holds only strings, such as title, description, date, URLs, author and status, each stored
 * as given by its setter.
 */
package app.wall;

public class WallFeedItem extends WallItemBase {
    private String save;


    private String title;
    private String description;
    private String thumbnailUrl;
    /**
     * Kept as text, so no date parsing or format check happens here; getDate returns exactly what
     * setDate received.
     */
    private String date;
    private String category;
    private String tag;
    private String status;
    /**
     * Separate from thumbnailUrl; setting one leaves the other unchanged.
     */
    private String imageUrl;
    private String url;
    private String color;
    private String author;
    private String footer;
    private String name;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSave(String save) {
        this.save = save;
    }
}

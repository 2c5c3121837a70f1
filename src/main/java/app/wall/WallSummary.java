/*
 * Wall item holding name, title, description, header, thumbnail and published-to text, an academy
 * id and a count, plus the inherited id. Setters store values unchanged, and count and academyId
 * read as 0 until set.
 */
package app.wall;

public class WallSummary extends WallItemBase {
    private String thumbnail;
    private int academyId;
    private String publishedTo;


    private String name;
    private String title;
    private String description;
    /**
     * A plain int, so an unset count reads as 0 and cannot be told apart from a real zero.
     */
    private int count;
    private String header;

    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setAcademyId(int academyId) {
        this.academyId = academyId;
    }

    public void setPublishedTo(String publishedTo) {
        this.publishedTo = publishedTo;
    }
}

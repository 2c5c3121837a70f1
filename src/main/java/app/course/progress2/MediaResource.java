/*
 * ListItem subtype that holds descriptive strings for one media file: title, file name, key, MIME
 * type, source URL and thumbnail URL. It has plain accessors that neither validate nor derive
 * anything.
 */
package app.course.progress2;

public class MediaResource extends ListItem {
    private static final long serialVersionUID = -3937846493102001207L;

    /**
     * The explicit "= null" applies only to sourceUrl in this declaration, but String fields
     * default to null anyway, so all six fields start out null until set.
     */
    private String title, fileName, key, mimeType, sourceUrl = null;
    private String thumbnailUrl = null;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}

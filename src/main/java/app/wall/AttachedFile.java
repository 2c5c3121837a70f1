package app.wall;

import java.io.Serializable;

/**
 * A file or image attached to a wall post, as the post list gives it: the stored file name, the
 * name it was uploaded with, its size, its thumbnail and its download address.
 */
public class AttachedFile implements Serializable {

    private String filename;
    private String original;
    private String size;
    private String thumbUrl;
    private String thumbOriginal;
    private String filepath;
    private String url;

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setThumbOriginal(String thumbOriginal) {
        this.thumbOriginal = thumbOriginal;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The name the file was uploaded with, which is what the user sees. */
    public String getName() {
        return original;
    }

    public String getSize() {
        return size;
    }

    public String getThumbnailUrl() {
        return thumbUrl;
    }

    /** The download address; a picture, which the post list gives with its thumbnails only, opens at its original. */
    public String getUrl() {
        return url != null ? url : thumbOriginal;
    }
}

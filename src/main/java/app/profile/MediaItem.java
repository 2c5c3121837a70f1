package app.profile;

import java.io.Serializable;

/**
 * One picture of the device gallery as the gallery picker lists it: the file path (the
 * MediaStore "_data" column), its display name, mime type and size, and whether the user has
 * picked it.
 */
public class MediaItem implements Serializable {
    private final String path;
    private final String name;
    private final String mimeType;
    private final long size;
    private boolean selected;

    public MediaItem(String path, String name, String mimeType, long size, boolean selected) {
        this.path = path;
        this.name = name;
        this.mimeType = mimeType;
        this.size = size;
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    /**
     * The address an image loader reads the picture from: the local file path.
     */
    public String getUrl() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

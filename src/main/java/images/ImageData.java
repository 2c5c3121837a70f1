package images;

import java.io.Serializable;

/**
 * One image handed to the image viewers in an intent's extras: where it is loaded from, a URL
 * or, for offline content, a local file path.
 */
public class ImageData implements Serializable {

    /**
     * The image's address as the online viewer reads it.
     */
    public final String source;

    /**
     * The same address as the offline viewer reads it (a local file path there).
     */
    public final String path;

    public ImageData(String source) {
        this.source = source;
        this.path = source;
    }
}

package discussion;

import java.io.Serializable;

/**
 * A file the user attached to a course announcement, once it is on the server: the name it was
 * picked under, the name and path the upload gave it, its MIME type and size.
 */
public class UploadedFile implements Serializable {

    public final String original;
    /** The stored name; sent as files[i][filename] and shown in the attachment list. */
    public final String name;
    public final String fileName;
    public final String filePath;
    public final String type;
    public final String size;

    public UploadedFile(String original, String name, String filePath, String type, String size) {
        this.original = original;
        this.name = name;
        this.fileName = name;
        this.filePath = filePath;
        this.type = type;
        this.size = size;
    }
}

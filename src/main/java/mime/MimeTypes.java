package mime;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * File name helpers for uploads: the extension of a file name and the MIME type it stands for.
 */
public class MimeTypes {

    /** The part after the last dot, lower case; "" when the name has no extension. */
    public static String getExtension(String filename) {
        if (filename == null) return "";
        int dot = filename.lastIndexOf('.');
        if (dot < 0 || dot < filename.lastIndexOf('/')) return "";
        return filename.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** The MIME type the file name's extension stands for, or null when it is not known. */
    public static String getMimeType(String filename) {
        String ext = getExtension(filename);
        if (ext.isEmpty()) return null;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }
}

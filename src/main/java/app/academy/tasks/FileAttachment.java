/*
 * Builds an attachment record from an upload response body, taking file details from the first
 * element of its "src" array. The id comes from the caller rather than from the body. The setters
 * are used only while parsing.
 */
package app.academy.tasks;

import org.json.JSONObject;

public class FileAttachment {
    private String fileName;
    private String filePath;
    private String originalName;
    private String size;
    private String thumb;
    private long id;

    /**
     * Returns null for a null body or one that is not valid JSON. A body without a usable "src"
     * array, or whose first entry is not an object, still yields an attachment carrying only the
     * id. Each field is set only when its key is present, so an absent key leaves that field null
     * rather than an empty string.
     */
    public static FileAttachment fromJson(String body, long jId) {
        if (body == null)
            return null;
        FileAttachment fa = new FileAttachment();
        fa.setId(jId);
        try {
            JSONObject obj = new JSONObject(body);
            if (obj.has("src") && obj.optJSONArray("src") != null) {
                // Only the first entry is read; any further entries in "src" are ignored.
                JSONObject src = obj.optJSONArray("src").optJSONObject(0);
                if (src != null) {
                    if (src.has("filepath")) fa.setFilePath(src.optString("filepath", ""));
                    if (src.has("filename")) fa.setFileName(src.optString("filename", ""));
                    if (src.has("original")) fa.setOriginalName(src.optString("original", ""));
                    // The size is kept as a string, with "0" as the fallback.
                    if (src.has("size")) fa.setSize(src.optString("size", "0"));
                    if (src.has("thumb")) fa.setThumb(src.optString("thumb", ""));
                }
            }
        } catch (Exception e) {
            return null;
        }

        return fa;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getOriginalName() {
        return originalName;
    }

    public String getSize() {
        return size;
    }

    public String getThumb() {
        return thumb;
    }

    public long getId() {
        return id;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The parameter is named pos, but it is stored as the file path.
     */
    public void setFilePath(String pos) {
        this.filePath = pos;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setId(long id) {
        this.id = id;
    }

}

/*
 * Parses an image attachment from a raw JSON string and tags it with an id passed by the caller,
 * not one read from the JSON. The text fields are set only when present and non-null after
 * AppUtils.emptyToNull. type and crop are set only when their keys exist, so absent values stay at
 * the Java defaults: null, 0 and false.
 */
package melnovik;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ImageAttachment implements Serializable {
    private boolean crop;
    private String file;
    private long id;
    private String source;
    private String src;
    private int type;

    public static ImageAttachment fromJson(String json, long id) {
        if (json == null) {
            return null;
        }

        ImageAttachment imageAttachment = new ImageAttachment();
        imageAttachment.setId(id);

        try {
            // A malformed string makes this constructor throw, and the catch below then returns
            // null even though the id was already set.
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has("file") && AppUtils.emptyToNull(jsonObject.optString("file")) != null) {
                imageAttachment.setFile(jsonObject.optString("file"));
            }
            if (jsonObject.has("src") && AppUtils.emptyToNull(jsonObject.optString("src")) != null) {
                imageAttachment.setSrc(jsonObject.optString("src"));
            }
            if (jsonObject.has("source") && AppUtils.emptyToNull(jsonObject.getString("source")) != null) {
                imageAttachment.setSource(jsonObject.optString("source"));
            }
            if (jsonObject.has("type")) {
                // optInt reads a numeric string such as "2" as 2 and falls back to 0 if the value
                // is not a number.
                imageAttachment.setType(jsonObject.optInt("type", 0));
            }
            if (jsonObject.has("crop")) {
                imageAttachment.setCrop(jsonObject.optBoolean("crop", false));
            }
        } catch (Exception ex) {
            AppUtils.logException(ex);
            return null;
        }

        return imageAttachment;
    }

    public String getFile() {
        return file;
    }

    public String getSrc() {
        return src;
    }

    public long getId() {
        return id;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }
}

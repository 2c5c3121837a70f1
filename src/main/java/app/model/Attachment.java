/*
 * Builds Attachment objects from JSON that groups data under the optional attachment, storedFile,
 * _links and _actions objects. fromJson copies the id, the stored-file details, the original and
 * thumbnail links and the delete action into a new instance. Fields stay at their Java defaults
 * when their group is absent. parseList applies fromJson to every element of a JSON array string.
 * Both parsers log and swallow exceptions: fromJson returns null and parseList returns an empty
 * list.
 */
package app.model;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Attachment implements Serializable {
    private long id;
    private int size;
    private String deleteUrl, originalUrl, thumbnailUrl, originalFilename, filename, mimeType;
    private boolean deletable;

    /**
     * Returns null for null input or when any step throws, so callers must check the result. No
     * missing key throws here except the delete action's url, which is read with getString.
     */
    public static Attachment fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Attachment attachment = new Attachment();
        try {
            JSONObject subObj = jsonObject.optJSONObject("attachment");

            if (subObj != null) {
                attachment.setId(subObj.optLong("id"));
            }

            subObj = jsonObject.optJSONObject("storedFile");

            if (subObj != null) {
                attachment.setFilename(subObj.optString("filename"));
                attachment.setOriginalFilename(subObj.optString("originalFilename"));
                attachment.setSize(subObj.optInt("size", 0));
                attachment.setMimeType(subObj.optString("mimeType"));
            }

            subObj = jsonObject.optJSONObject("_links");

            JSONObject urlsObj;
            String tempUrl;

            if (subObj != null) {
                urlsObj = subObj.optJSONObject("original");

                if (urlsObj != null) {
                    attachment.setOriginalUrl(urlsObj.optString("href"));
                }

                // The thumbnail object is looked up inside _links by reusing subObj, so from here
                // on subObj no longer refers to _links.
                subObj = subObj.optJSONObject("thumbnail");

                if (subObj != null) {
                    tempUrl = subObj.optString("href");

                    if ((AppUtils.emptyToNull(tempUrl)) != null) {
                        // the thumbnail link is a template with size placeholders
                        tempUrl = (tempUrl.replace("%width%", "140")).replace("%height%", "79");
                        attachment.setThumbnailUrl(tempUrl);
                    }

                }
            }

            subObj = jsonObject.optJSONObject("_actions");

            if (subObj != null) {
                subObj = subObj.optJSONObject("delete");
                if (subObj != null) {
                    // getString throws when url is absent, and the catch below then discards the
                    // whole attachment and returns null.
                    attachment.setDeleteUrl(subObj.getString("url"));
                    // The attachment counts as deletable only when AppUtils.emptyToNull returns
                    // non-null for the url; the leading true does not change the result.
                    attachment.setDeletable(true && (AppUtils.emptyToNull(subObj.getString("url"))) != null);
                }
            }
            return attachment;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * Returns a raw list of Attachment whose elements can be null, because fromJson returns null
     * for an element that fails to parse. Three cases yield a fresh empty list: input that
     * emptyToNull rejects, malformed JSON and a non-object element. In the last two cases any
     * attachments already parsed are discarded.
     */
    public static ArrayList parseList(String json) {
        if ((AppUtils.emptyToNull(json)) == null) {
            return new ArrayList();
        }

        ArrayList attachments = new ArrayList();

        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                attachments.add(Attachment.fromJson(jsonArray.getJSONObject(i)));
            }

            return attachments;
        } catch (Exception e) {
            AppUtils.logException(e);
            return new ArrayList();
        }
    }

    public long getId() {
        return this.id;
    }

    public String getDeleteUrl() {
        return this.deleteUrl;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getOriginalFilename() {
        return this.originalFilename;
    }

    public String getFilename() {
        return this.filename;
    }

    public int getSize() {
        return this.size;
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public String getOriginalUrl() {
        return this.originalUrl;
    }

    public boolean isDeletable() {
        return this.deletable;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public void setDeleteUrl(String deleteUrl) {
        this.deleteUrl = deleteUrl;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setOriginalFilename(String originalFilename) {
        this.originalFilename = originalFilename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }
}

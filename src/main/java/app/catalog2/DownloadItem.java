/*
 * Builds read-only material records from server JSON. fromJson copies each field as a string and
 * uses an empty string for any missing key, so no getter returns null for a parsed item.
 * listFromJson and parseList differ only in the key they read the array from. Both hand that array
 * to parseArray, which turns each object entry into an item and returns a raw ArrayList of
 * DownloadItem.
 */
package app.catalog2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A supplemental material (or a learning path's file): its name and text, the page or file it
 * opens, and the course or lecture it belongs to.
 */
public class DownloadItem implements Serializable {

    private String id;
    private String name;
    private String description;
    private String url;
    private String fileUrl;
    private String fileName;
    private String fileType;
    private String thumbnailUrl;
    private String courseName;
    private String lectureName;
    private String downloadable;

    /**
     * The object must not be null: there is no guard or catch here, so a null argument throws.
     */
    public static DownloadItem fromJson(JSONObject o) {
        DownloadItem item = new DownloadItem();
        item.id = o.optString("id", "");
        item.name = o.optString("name", "");
        item.description = o.optString("description", "");
        item.url = o.optString("url", "");
        item.fileUrl = o.optString("fileUrl", "");
        item.fileName = o.optString("fileName", "");
        item.fileType = o.optString("fileType", "");
        // The JSON key is "thumbnail", not "thumbnailUrl"; the field and the key must be kept
        // matched by hand.
        item.thumbnailUrl = o.optString("thumbnail", "");
        item.courseName = o.optString("courseName", "");
        item.lectureName = o.optString("lectureName", "");
        item.downloadable = o.optString("downloadable", "");
        return item;
    }

    /** The materials of a course or training path reply, under "materials". */
    public static ArrayList listFromJson(JSONObject response) {
        // A null reply, or one without a "materials" array, yields an empty list, never null.
        return parseArray(response == null ? null : response.optJSONArray("materials"));
    }

    /** The items of a search reply, under "data". */
    public static ArrayList parseList(JSONObject response) {
        return parseArray(response == null ? null : response.optJSONArray("data"));
    }

    private static ArrayList parseArray(JSONArray list) {
        ArrayList items = new ArrayList();
        if (list == null)
            return items;
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            // Entries that are not objects are logged with their index and skipped, so the result
            // can be shorter than the array: for [obj, 5, obj] it holds two items.
            if (o != null)
                items.add(fromJson(o));
            else
                AppUtils.logError("material " + i + " is not an object");
        }
        return items;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getLectureName() {
        return lectureName;
    }

    /** "false" or empty when the file may not be downloaded. */
    public String getDownloadable() {
        return downloadable;
    }
}

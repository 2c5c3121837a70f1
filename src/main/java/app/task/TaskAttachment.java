/*
 * Maps one attachment JSON object onto a serializable record of id, name, filename, original name,
 * url, size, date text and timestamp. parse takes an already parsed JSONObject rather than a
 * string. TaskEntry feeds it each element of a supportingDocuments data array.
 */
package app.task;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class TaskAttachment implements Serializable {

    private long id;
    private String name;
    /**
     * parse never reads a label; it stays null until setLabel is called.
     */
    private String label;
    private String url;
    private String filename;
    private String originalFilename;
    private String date;
    private int size;
    private long timestamp;

    /**
     * Every field is set with an explicit default, so a missing key gives "" for text and 0 for
     * numbers. For example, {} yields id 0, name "" and size 0. Null input returns null, and an
     * exception is logged before null is returned.
     */
    public static TaskAttachment parse(JSONObject jsObject) {
        if (jsObject == null)
            return null;
        TaskAttachment attachment = new TaskAttachment();
        try {
            attachment.setId(jsObject.optLong("id", 0));
            attachment.setName(jsObject.optString("name", ""));
            attachment.setFilename(jsObject.optString("filename", ""));
            attachment.setOriginalFilename(jsObject.optString("originalFilename", ""));
            attachment.setUrl(jsObject.optString("url", ""));
            attachment.setSize(jsObject.optInt("size", 0));
            attachment.setDate(jsObject.optString("date", ""));
            attachment.setTimestamp(jsObject.optLong("timestamp", 0));
            return attachment;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

    }

    public String getFilename() {
        return filename;
    }

    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUrl() {
        return url;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginalFilename(String originalFilename) {
        this.originalFilename = originalFilename;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}

/*
 * Holds one file attachment read from a JSON object, plus two client-side fields, index and
 * selected, which fromJson leaves at 0 and false for callers to set.
 */
package app.model2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class AttachedFile implements Serializable {
    private String attachedId;
    private String filePath;
    private String fileName;
    private String originalName;
    /**
     * Kept as the string the server sends, with no numeric parsing.
     */
    private String size;
    private boolean canEdit;
    private int index;
    private boolean selected = false;

    /**
     * Reads keys that differ from the field names: filepath, filename and original fill filePath,
     * fileName and originalName. Missing keys become empty strings and a missing canEdit becomes
     * false, so a partial object still yields an instance. A null argument throws inside the try,
     * and the method logs it and returns null.
     */
    public static AttachedFile fromJson(JSONObject attachment) {
        AttachedFile file = new AttachedFile();
        try {
            file.setAttachedId(attachment.optString("attachedId", ""));
            file.setFilePath(attachment.optString("filepath", ""));
            file.setFileName(attachment.optString("filename", ""));
            file.setOriginalName(attachment.optString("original", ""));
            file.setSize(attachment.optString("size", ""));
            file.setCanEdit(attachment.optBoolean("canEdit", false));
            return file;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public String getAttachedId() {
        return attachedId;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getOriginalName() {
        return originalName;
    }

    public int getIndex() {
        return index;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAttachedId(String attachedId) {
        this.attachedId = attachedId;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

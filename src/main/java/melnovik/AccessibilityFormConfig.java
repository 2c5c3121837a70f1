/*
 * Holds the texts of the accessibility form, read from a JSON object. fromJson fills every field.
 * Each missing key falls back to an empty string, or to false for the attachment flag. Getters and
 * setters only store and return the values.
 */
package melnovik;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class AccessibilityFormConfig implements Serializable {
    private String header;
    private String name;
    private String email;
    private String formDescription;
    private Boolean showUploadAttachment;

    /**
     * Returns null for a null input or when any read throws, so callers must handle null;
     * otherwise all five fields have been set.
     */
    public static AccessibilityFormConfig fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        AccessibilityFormConfig accessibilityFormConfig = new AccessibilityFormConfig();

        try {
            accessibilityFormConfig.setHeader(jsonObject.optString("header", ""));
            accessibilityFormConfig.setName(jsonObject.optString("name", ""));
            accessibilityFormConfig.setEmail(jsonObject.optString("email", ""));
            accessibilityFormConfig.setFormDescription(jsonObject.optString("formDescription", ""));
            // optBoolean gives false when the key is absent or its value cannot be read as a
            // boolean.
            accessibilityFormConfig.setShowUploadAttachment(
                    jsonObject.optBoolean("showUploadAttachment", false));
        } catch (Exception ex) {
            AppUtils.logException(ex);
            return null;
        }

        return accessibilityFormConfig;
    }

    public String getEmail() {
        return email;
    }

    public String getFormDescription() {
        return formDescription;
    }

    public String getHeader() {
        return header;
    }

    public String getName() {
        return name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFormDescription(String formDescription) {
        this.formDescription = formDescription;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowUploadAttachment(Boolean showUploadAttachment) {
        this.showUploadAttachment = showUploadAttachment;
    }
}

/*
 * Describes a contact form as read from a server JSON object. fromJson copies each text key with
 * an empty-string fallback, turns the optional "subjects" array into FormSubject entries, and
 * reads the two flags and the type. Any exception during parsing discards the whole config and
 * returns null, so callers must handle a null result. The getters and setters only store and
 * return fields.
 */
package melnovik;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactFormConfig implements Serializable {
    private String header;
    private String name;
    private String email;
    private String subject;
    private String formDescription;
    private String informationDescription;
    /**
     * Starts as an empty raw list, so getSubjects gives a list even when the JSON has no
     * "subjects"; after fromJson it holds FormSubject objects in array order.
     */
    private List subjects = new ArrayList();
    private boolean showMore;
    private boolean showUploadAttachment;
    private String type;
    private String username;

    public static ContactFormConfig fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        ContactFormConfig contactFormConfig = new ContactFormConfig();

        try {
            contactFormConfig.setHeader(jsonObject.optString("header", ""));
            contactFormConfig.setName(jsonObject.optString("name", ""));
            contactFormConfig.setUsername(jsonObject.optString("username", ""));
            contactFormConfig.setEmail(jsonObject.optString("email", ""));
            contactFormConfig.setSubject(jsonObject.optString("subject", ""));
            contactFormConfig.setFormDescription(jsonObject.optString("formDescription", ""));
            contactFormConfig.setInformationDescription(
                    jsonObject.optString("informationDescription", ""));

            // optJSONArray returns null when the key is missing or its value is not an array, so
            // either case keeps the default empty list; the has check alone would not catch a
            // non-array value.
            if (jsonObject.has("subjects") && jsonObject.optJSONArray("subjects") != null) {
                JSONArray array = jsonObject.optJSONArray("subjects");
                List subjects = new ArrayList();
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws if an element is not an object. That lands in the catch
                    // below and makes the whole method return null, rather than skipping the
                    // element; for example, an array of one string and one object gives null.
                    subjects.add(FormSubject.fromJson(array.getJSONObject(i)));
                }
                // The new list replaces the field, so the order of subjects follows the JSON
                // array.
                contactFormConfig.setSubjects(subjects);
            }

            contactFormConfig.setShowMore(jsonObject.optBoolean("showMore", false));
            contactFormConfig.setShowUploadAttachment(
                    jsonObject.optBoolean("showUploadAttachment", false));
            contactFormConfig.setType(jsonObject.optString("type", ""));
        } catch (Exception ex) {
            AppUtils.logException(ex);
            return null;
        }

        return contactFormConfig;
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

    public String getInformationDescription() {
        return informationDescription;
    }

    public String getName() {
        return name;
    }

    public boolean isShowUploadAttachment() {
        return showUploadAttachment;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show up in this config.
     */
    public List getSubjects() {
        return subjects;
    }

    public String getType() {
        return type;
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

    public void setInformationDescription(String informationDescription) {
        this.informationDescription = informationDescription;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setShowUploadAttachment(boolean showUploadAttachment) {
        this.showUploadAttachment = showUploadAttachment;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSubjects(List subjects) {
        this.subjects = subjects;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}

/*
 * Turns server JSON text into Announcement value objects, one at a time or as a list. fromJson
 * reads a single object through the opt accessors, so missing keys fall back to defaults instead
 * of throwing. listFromJson parses an array and sends each element's text back through fromJson,
 * keeping only the elements that parse. The class implements Serializable, which lets an
 * announcement be written into a Bundle along with the page state that holds it.
 */
package app.announcements;

import announcements.UploadedFile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Announcement implements Serializable {

    private int id;
    private String dateUtc;
    private String announcement;
    private String message;
    private String url;
    private boolean priority;
    private boolean important;
    /**
     * Raw list built by UploadedFile.parseList; the adapter treats both null and empty as having
     * no attachments.
     */
    private ArrayList attachments;

    public Announcement() {

    }


    /**
     * Returns null for null input or for any exception thrown while parsing, so callers must check
     * for null. A key that is absent keeps its opt default: 0 for id, an empty string for
     * announcement and url, and false for both flags.
     */
    public static Announcement fromJson(String json) {
        if (json == null) return null;

        Announcement entity = new Announcement();

        try {
            JSONObject announcementJson = new JSONObject(json);

            entity.setId(announcementJson.optInt("id"));
            // A JSON null can come back from optString as the text "null"; this check keeps
            // dateUtc null in that case, and the adapter then hides the date line.
            if (announcementJson.has("dateUTC") && !announcementJson.optString("dateUTC").equals("null")) {
                entity.setDateUtc(announcementJson.optString("dateUTC"));
            }
            entity.setAnnouncement(announcementJson.optString("announcement"));
            // The same guard applies to message, which otherwise stays null.
            if (announcementJson.has("message") && !announcementJson.optString("message").equals("null") ) {
                entity.setMessage(announcementJson.optString("message"));
            }
            entity.setUrl(announcementJson.optString("url"));
            entity.setPriority(announcementJson.optBoolean("priority", false));
            entity.setImportant(announcementJson.optBoolean("isImportant", false));
            // The attachments value is passed on as text and parsed again by
            // UploadedFile.parseList.
            entity.setAttachments(UploadedFile.parseList(announcementJson.optString("attachments")));

        } catch (Exception e) {
            return null;
        }

        return entity;
    }

    /**
     * Never returns null: text that is not a JSON array gives an empty list. For example, an array
     * of three objects where the second fails to parse gives a list of two.
     */
    public static List listFromJson(String rawString) {

        List announcements = new ArrayList();

        try {
            JSONArray array = new JSONArray(rawString);

            for (int i=0; i<array.length(); i++) {
                // Each element is turned back into text because fromJson only accepts a string.
                Announcement entity = Announcement.fromJson(array.get(i).toString());
                if (entity != null) {
                    announcements.add(entity);
                }
            }

            return announcements;

        } catch (JSONException e) {
            return new ArrayList();
        }
    }


    public ArrayList getAttachments() {
        return attachments;
    }

    public String getDateUtc() {
        return dateUtc;
    }

    public String getMessage() {
        return message;
    }

    public boolean isImportant() {
        return important;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public void setAttachments(ArrayList attachments) {
        this.attachments = attachments;
    }

    public void setDateUtc(String dateUtc) {
        this.dateUtc = dateUtc;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPriority(boolean priority) {
        this.priority = priority;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}

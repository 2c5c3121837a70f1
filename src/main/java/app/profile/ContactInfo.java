/*
 * Serializable contact record with an id, name, image, email, send flag and academy id; fromJson
 * builds one from a JSON object, using defaults for missing keys.
 */
package app.profile;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONObject;

public class ContactInfo implements Serializable {
    private long id;
    private String name;
    private String image;
    private String email;
    private boolean canSend;
    private long acadId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCanSend(boolean canSend) {
        this.canSend = canSend;
    }

    public void setAcadId(long acadId) {
        this.acadId = acadId;
    }

    /**
     * Missing keys fall back to 0 for the ids and to an empty string for the text fields.
     */
    public static ContactInfo fromJson(JSONObject json) {
        ContactInfo contactInfo = new ContactInfo();
        long acadId = json.optLong("acadId", 0L);
        contactInfo.setAcadId(acadId);
        long id = json.optLong("id", 0L);
        contactInfo.setId(id);
        int canSend = json.optInt("canSend", 0);
        // Only the value 1 sets canSend; 0, 2 or a missing key all give false.
        contactInfo.setCanSend(canSend == 1);
        String email = json.optString("email", "");
        contactInfo.setEmail(email);
        // An email that arrives as the text "null" is cleared to "", so callers can treat it like
        // a missing email.
        String nullEmail = "null";
        if (Objects.equals(contactInfo.getEmail(), nullEmail)) {
            contactInfo.setEmail("");
        }
        String name = json.optString("name", "");
        contactInfo.setName(name);
        String image = json.optString("image", "");
        contactInfo.setImage(image);
        return contactInfo;
    }
}

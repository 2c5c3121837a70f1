/*
 * Turns a JSON array of user entries into Recipient objects holding id, first and last name, image
 * URL and a timestamp. parseList reads each element with opt calls, so absent keys give empty
 * strings or 0, and it returns null, not an empty or partial list, when any element cannot be read
 * as an object.
 */
package app.groups;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Recipient {
    private long userId;
    private String firstName;
    private String lastName;
    private String imageUrl;
    private long timestamp;
    private long lastActive;

    /**
     * A null array also ends in the catch and returns null; an empty array returns an empty list.
     */
    public static ArrayList parseList(JSONArray response) {
        ArrayList results = new ArrayList();
        try {
            for(int i = 0; i < response.length(); i++) {
                JSONObject jObject = response.getJSONObject(i);

                Recipient recipient = new Recipient();
                // Key casing matters: firstname, lastname and imageURL are read exactly as
                // written.
                recipient.setFirstName(jObject.optString("firstname"));
                recipient.setLastName(jObject.optString("lastname"));
                recipient.setImageUrl(jObject.optString("imageURL"));
                recipient.setUserId(jObject.optLong("userId"));
                // The timestamp is read as a long, so values beyond the int range survive.
                recipient.setTimestamp(jObject.optLong("timestamp"));

                results.add(recipient);

            }
        } catch (Exception e) {
            return null;
        }

        return results;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLastName() {
        return lastName;
    }

    public long getLastActive() {
        return lastActive;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getUserId() {
        return userId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLastActive(long lastActive) {
        this.lastActive = lastActive;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}

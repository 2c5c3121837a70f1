/*
 * Parses a person's name, photo and link from a JSON object into a serializable holder.
 */
package app.homepage;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class PersonInfo implements Serializable {

    private String name;
    private String photo;
    private String link;

    /**
     * Returns null for null input, and logs and returns null when the text is not a JSON object;
     * missing keys become empty strings through optString, so a parsed object has no null fields.
     */
    public static PersonInfo fromJson(String json) {
        if (json == null) return null;

        PersonInfo person = new PersonInfo();
        try {
            JSONObject baseObj = new JSONObject(json);
            person.setName(baseObj.optString("name"));
            person.setPhoto(baseObj.optString("photo"));
            person.setLink(baseObj.optString("link"));
            return person;
        } catch (Exception e) {
            AppUtils.logError(e);
            return null;
        }
    }

    public PersonInfo() {
    }

    public String getName() {
        return name;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}

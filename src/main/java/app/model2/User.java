/*
 * Minimal user record (id, name parts and image) read from the nested user object in goal and goal
 * list responses.
 */
package app.model2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class User implements Serializable {
    private long id;
    private String name;
    private String firstname;
    private String lastname;
    private String image;

    /**
     * All keys are optional and default to 0 or empty strings. A null argument throws inside the
     * try, is logged, and returns null. Goal and GoalListItem pass data.getJSONObject("user"),
     * which throws first when the object is missing, so their own catches handle that case.
     */
    public static User fromJson(JSONObject jsonObject){
        User user = new User();
        try {
            user.setId(jsonObject.optLong("id", 0));
            user.setName(jsonObject.optString("name", ""));
            user.setFirstname(jsonObject.optString("firstname", ""));
            user.setLastname(jsonObject.optString("lastname", ""));
            user.setImage(jsonObject.optString("image", ""));
            return user;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setName(String name) {
        this.name = name;
    }
}

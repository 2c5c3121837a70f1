/*
 * Holds a reviewer's id, name, photo and role, parsed leniently from JSON, with the role supplied
 * by the caller instead of being read from the object.
 */
package app.review;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Reviewer implements Serializable
{
    private String id;
    private String name = "";
    private String photo = "";
    private String detail;
    private String role;

    public static Reviewer fromJson(JSONObject o, String role)
    {
        Reviewer r = new Reviewer();
        try
        {
            // optString with an empty default never throws on a missing key, so id, photo and name
            // fall back to empty strings.
            String id = o.optString("id", "");
            r.setId(id);

            String photo = o.optString("photo", "");
            r.setPhoto(photo);

            String name = o.optString("name", "");
            r.setName(name);

            // detail is not read here and stays null unless setDetail is called later.
            r.setRole(role);

            return r;
        }
        catch (Exception e)
        {
            // Only an unexpected failure, such as a null object, reaches this path.
            AppUtils.logException(e);
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getDetail() {
        return detail;
    }

    public String getRole() {
        return role;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setRole(String role) {
        this.role = role;
    }
}

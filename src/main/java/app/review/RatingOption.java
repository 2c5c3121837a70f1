/*
 * Holds one selectable rating choice parsed from JSON: a required name and an optional numeric id.
 */
package app.review;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class RatingOption implements Serializable
{
    private int id; // MAY NOT BE SUPPLIED
    private String name;

    public static RatingOption fromJson(JSONObject o)
    {
        RatingOption r = new RatingOption();
        try
        {
            // optInt falls back to 0 when id is absent or cannot be read as a number, so 0 stands
            // for no usable id.
            int id = o.optInt("id", 0); // Not always present
            r.setId(id);

            // name is required; a missing name makes the whole option null.
            String name = o.getString("name");
            r.setName(name);
            return r;
        }
        catch (Exception e)
        {
            AppUtils.logException(e);
            return null;
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}

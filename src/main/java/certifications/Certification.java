/*
 * Turns server JSON into certification records for display. parse reads one JSON object into a
 * Certification, and parseList walks a JSON array, feeding each element's text back through parse
 * and keeping only those that parse. Instances are Serializable so they can travel in Bundles and
 * Intent extras.
 */
package certifications;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Certification implements Serializable {
    private String name;
    private String url;
    private String instructor;
    private String completedDate;
    private String image;
    private boolean expired;
    private String type;
    private String courseUrl;


    /**
     * Returns null for null input or text that is not a JSON object. Missing keys do not fail:
     * optString yields an empty string and optBoolean yields false, so {"name":"CPR"} gives name
     * "CPR", every other string empty and expired false. The "completedUTC" value becomes the date
     * and "by" becomes the instructor.
     */
    public static Certification parse(String json) {
        if (json == null) {
            return null;
        }
        Certification c = new Certification();
        try {
            JSONObject jsonObject = new JSONObject(json);
            c.setType(jsonObject.optString("type"));
            c.setName(jsonObject.optString("name"));
            c.setDate(jsonObject.optString("completedUTC"));
            c.setUrl(jsonObject.optString("url"));
            c.setInstructor(jsonObject.optString("by"));
            c.setExpired(jsonObject.optBoolean("expired"));
            c.setCourseUrl(jsonObject.optString("courseUrl"));
            c.setImage(jsonObject.optString("image"));
        } catch (Exception e) {
           return null;
        }
        return c;
    }

    /**
     * Text that is not a JSON array is logged and yields an empty list rather than null. Elements
     * that are not objects are dropped: 5 reparses as "5", parse returns null, so [{"name":"A"},5]
     * yields one item.
     */
    public static List parseList(String json) {
        List certifications = new ArrayList();
        try {
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++){
                Certification certification = parse(jsonArray.get(i).toString());
                if (certification != null) certifications.add(certification);
            }


        } catch (JSONException e) {AppUtils.logException(e);
            certifications = new ArrayList<>();
        }
        return certifications;
    }

    public String getInstructor() {
        return instructor;
    }

    public String getDate() {
        return completedDate;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setInstructor(String instructor) {
        this.instructor = instructor;
    }


    public void setDate(String completedDate) {
        this.completedDate = completedDate;
    }

    public void setCourseUrl(String courseUrl) {
        this.courseUrl = courseUrl;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}

/*
 * Builds a serializable record of a course's "continue" entry from a JSON string. Null input or
 * text that is not a JSON object gives null, and the fields are written only through the setters
 * that parse calls.
 */
package course.list;

import java.io.Serializable;

import org.json.JSONObject;

public class ContinueInfo implements Serializable {

    private int percent;
    private String label;
    private String title;
    private String photo;
    private String name;
    private String estimated;
    private String category;

    /**
     * Missing string keys become "" and a missing "percent" becomes 0, so a parsed object never
     * carries null strings. "estimated" and "category" pass "" explicitly, which is the same
     * default optString uses for the other keys.
     */
    public static ContinueInfo parse(String json) {

        if (json == null)
            return null;
        ContinueInfo info = new ContinueInfo();

        try {
            JSONObject jobj = new JSONObject(json);
            info.setTitle(jobj.optString("title"));
            info.setPercent(jobj.optInt("percent"));
            info.setLabel(jobj.optString("label"));
            info.setPhoto(jobj.optString("photo"));
            info.setName(jobj.optString("name"));
            info.setEstimated(jobj.optString("estimated", ""));
            info.setCategory(jobj.optString("category", ""));

        } catch (Exception e) {
            return null;
        }
        return info;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setEstimated(String estimated) {
        this.estimated = estimated;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

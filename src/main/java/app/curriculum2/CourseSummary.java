/*
 * Turns JSON text into course summaries: listFromJson walks an array and passes each element's
 * text to fromJson, which reads one object into the fields through setters. Elements that fail to
 * parse are dropped rather than failing the whole list, and CurriculumCard stores the result as
 * its course list.
 */
package app.curriculum2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseSummary implements Serializable {
    private int id;
    private String name;
    private String photo;
    private String link;
    private String label;
    private String completion;

    /**
     * Missing keys become 0 or empty strings through optInt and optString. Only null input, or
     * text that is not a JSON object, gives null, and the exception is logged first.
     */
    public static CourseSummary fromJson(String json) {
        if (json == null)
            return null;

        CourseSummary object = new CourseSummary();
        try {
            JSONObject jsonObject = new JSONObject(json);
            object.setId(jsonObject.optInt("id"));
            object.setName(jsonObject.optString("name"));
            object.setPhoto(jsonObject.optString("photo"));
            object.setLink(jsonObject.optString("link"));
            object.setLabel(jsonObject.optString("label"));
            object.setCompletion(jsonObject.optString("completion"));

            return object;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * Malformed array text is logged and yields a new empty list. For [{"id":1},7] the second
     * element's text "7" is not an object, so fromJson returns null and the list holds one item.
     */
    public static List listFromJson(String json) {
        List list = new ArrayList();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                CourseSummary item = fromJson(jsonArray.get(i).toString());
                if (item != null)
                    list.add(item);
            }

            return list;

        } catch (JSONException e) {
            AppUtils.logException(e);
            return new ArrayList();

        }
    }

    public void setCompletion(String completion) {
        this.completion = completion;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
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

/*
 * Holds one "continue" link read from JSON object text. It is built only through fromJson, which
 * fills each field through its setter, and CurriculumCard uses it for the "continue" entry of a
 * card.
 */
package app.curriculum2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ContinueLink implements Serializable {

    private int id;
    private String label;
    private String title;
    private String name;
    private String photo;
    private String link;

    /**
     * Returns null for null input or for text that is not a JSON object. Missing keys do not fail,
     * because optInt gives 0 and optString gives an empty string: {"id":5} yields id 5 with empty
     * label, title, name, photo and link.
     */
    public static ContinueLink fromJson(String json) {

        if (json == null)
            return null;

        ContinueLink object = new ContinueLink();

        try {
            JSONObject jsonObject = new JSONObject(json);
            object.setId(jsonObject.optInt("id"));
            object.setLabel(jsonObject.optString("label"));
            object.setTitle(jsonObject.optString("title"));
            object.setName(jsonObject.optString("name"));
            object.setPhoto(jsonObject.optString("photo"));
            object.setLink(jsonObject.optString("link"));
            return object;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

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

    public void setTitle(String title) {
        this.title = title;
    }
}

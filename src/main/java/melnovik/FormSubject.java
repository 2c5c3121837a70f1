/*
 * Maps one JSON object to a subject with an id and a title, both strings that default to empty
 * when absent; a null input or any read error gives null instead.
 */
package melnovik;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class FormSubject implements Serializable {
    private String id;
    private String title;

    public static FormSubject fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        FormSubject formSubject = new FormSubject();

        try {
            // optString turns a numeric id such as 7 into the text "7", so ids are kept as strings
            // whatever their JSON type.
            formSubject.setId(jsonObject.optString("id", ""));
            formSubject.setTitle(jsonObject.optString("title", ""));
        } catch (Exception ex) {
            AppUtils.logException(ex);
            return null;
        }

        return formSubject;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

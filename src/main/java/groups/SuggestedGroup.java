/*
 * Parses one JSON object string into a SuggestedGroup holding an id, name, photo and link, or a
 * JSON array string into a list of them. Missing fields fall back to 0 or "", and no getters are
 * provided.
 */
package groups;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestedGroup implements Serializable {
    private int id;
    private String name;
    private String photo;
    private String link;

    public static SuggestedGroup fromJson(String json) {
        if (json == null) {
            return null;
        }

        SuggestedGroup group = new SuggestedGroup();

        try {
            // A string that is not a valid JSON object throws here, and the method returns null. A
            // null input is turned away before parsing.
            JSONObject object = new JSONObject(json);
            group.setId(object.optInt("id"));
            group.setName(object.optString("name"));
            group.setPhoto(object.optString("photo"));
            group.setLink(object.optString("link"));
        } catch (Exception e) {
            return null;
        }

        return group;
    }

    public static List fromJsonList(String jsonArray) {
        List groups = new ArrayList();

        try {
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                // Each element is parsed on its own, so bad elements are dropped and the rest are
                // kept in order. If the array itself cannot be parsed, the result is an empty
                // list.
                Object item = array.get(i);
                String json = item.toString();
                SuggestedGroup group = SuggestedGroup.fromJson(json);
                if (group != null) {
                    groups.add(group);
                }
            }
        } catch (JSONException e) {
            return new ArrayList();
        }

        return groups;
    }

    public void setId(int id) {
        this.id = id;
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

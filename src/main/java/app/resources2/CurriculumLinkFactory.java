/*
 * Serializable value holding a curriculum link's id, title and academy id, built directly or from
 * a JSONObject.
 */
package app.resources2;

import java.io.Serializable;

import org.json.JSONObject;

public class CurriculumLinkFactory implements Serializable {
    private final int id;
    private final String title;
    private final long academyId;


    public CurriculumLinkFactory(int id, String title, long academyId) {
        this.id = id;
        this.title = title;
        this.academyId = academyId;
    }

    /**
     * Missing keys fall back to 0 for id and academy_id and to an empty title, so a JSONObject
     * without them still yields an instance.
     */
    public static CurriculumLinkFactory fromJson(JSONObject json) {
        return new CurriculumLinkFactory(json.optInt("id", 0),
                json.optString("title", ""),
                json.optLong("academy_id", 0));
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}

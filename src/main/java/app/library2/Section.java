/*
 * Parses one section of the block listing from a JSON object: an id, a title, its media items and
 * a "more" flag. fromJson gives each field a default (0, an empty title, false). It appends one
 * item per element of "list", each parsed by ApiJsonParser.parseMediaItem in array order, and a
 * missing "list" leaves the items empty.
 */
package app.library2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import core.schoox.utils.ApiJsonParser;

public class Section implements Serializable {

    private int id;
    private String title;
    /**
     * Raw list filled with whatever parseMediaItem returns; it is created empty in the constructor
     * so appending needs no null check.
     */
    private List items;
    private boolean more;

    public static Section fromJson(JSONObject json) {
        Section section = new Section();

        section.setId(json.optInt("id", 0));
        section.setTitle(json.optString("title", ""));
        JSONArray jsonArray = json.optJSONArray("list");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                section.getItems().add(ApiJsonParser.parseMediaItem(jsonArray.optJSONObject(i)));
            }
        }
        section.setMore(json.optBoolean("more", false));

        return section;
    }

    public Section() {
        this.items = new ArrayList<>();
    }

    public boolean isMore() {
        return more;
    }

    public int getId() {
        return id;
    }

    public List getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

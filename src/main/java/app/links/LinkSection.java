/*
 * Builds a home-page block of links from JSON. It reads an enabled flag and, from an optional
 * "links" object, the item array under "data" (parsed and filtered by LinkItem.parseList) and a
 * column count that defaults to 3.
 */
package app.links;

import app.homepage.HomeBlock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LinkSection extends HomeBlock {

    private boolean enabled;
    /**
     * Starts as an empty list, so getLinks returns a list rather than null when the JSON has no
     * links object.
     */
    private List<LinkItem> links = new ArrayList<>();
    private int columns;

    /**
     * Returns null for null input or any parse error, for example a "links" object without a
     * "data" array, because getJSONArray throws and the catch absorbs it. A JSON object with no
     * "links" keeps the empty list and columns 0.
     */
    public static LinkSection parse(String data) {
        if (data == null) {
            return null;
        }

        LinkSection section = new LinkSection();
        try {
            JSONObject json = new JSONObject(data);
            section.setEnabled(json.optBoolean("enabled"));
            JSONObject linksObj = json.optJSONObject("links");
            if (linksObj != null) {
                section.setLinks(LinkItem.parseList(linksObj.getJSONArray("data").toString()));
                section.setColumns(linksObj.optInt("column", 3));
            }
            return section;
        } catch (Exception error) {
            return null;
        }
    }

    public List<LinkItem> getLinks() {
        return links;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLinks(List<LinkItem> links) {
        this.links = links;
    }

}

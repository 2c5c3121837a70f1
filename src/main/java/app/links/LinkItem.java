/*
 * Turns JSON text into serializable link entries, each holding a title, target URL, icon, internal
 * routing key and supplemental material. parse reads one JSON object, and parseList walks a JSON
 * array, runs parse on each element and drops unusable ones. Malformed input gives null from parse
 * and an empty list from parseList rather than an exception.
 */
package app.links;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable so a section's links can be written out together with the fragment state that holds
 * them.
 */
public class LinkItem implements Serializable {

    private String title;
    private String url;
    private String icon;
    /**
     * Routing key that LinksFragment.onItemClick switches on to choose what a tap does.
     */
    private String internalUrl;
    private String supplementalMaterial;

    /**
     * Missing keys become empty strings through optString, so a parsed item never has null fields.
     * Any failure, such as text that is not a JSON object, returns null.
     */
    public static LinkItem parse(String data) {
        if (data == null) {
            return null;
        }

        LinkItem home = new LinkItem();
        try {
            JSONObject json = new JSONObject(data);
            home.setUrl(json.optString("url"));
            home.setTitle(json.optString("title"));
            home.setInternalUrl(json.optString("internalUrl"));
            home.setIcon(json.optString("icon"));
            // The material is read from the key "suplemental_material", spelled as written here.
            home.setSupplementalMaterial(json.optString("suplemental_material"));
            return home;
        } catch (Exception error) {
            return null;
        }
    }

    /**
     * Returns a raw List of LinkItem. Each array element is turned back into text and passed to
     * parse, so an element that is not an object gives null and is skipped. Example: elements with
     * internalUrl "course", "report" and "dashboard" give a one-item list.
     */
    public static List parseList(String data) {
        List<LinkItem> list = new ArrayList<>();
        try {
            JSONArray json = new JSONArray(data);
            for (int i = 0; i < json.length(); i++) {
                LinkItem item = LinkItem.parse(json.get(i).toString());
                // getInternalUrl cannot be null here because parse always fills it through
                // optString.
                if (item != null && !item.getInternalUrl().equals("dashboard") && !item.getInternalUrl().equals("report")) {
                    list.add(item);
                }
            }
            return list;
        } catch (JSONException error) {
            return new ArrayList<>();
        }
    }

    public String getInternalUrl() {
        return internalUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setInternalUrl(String internalUrl) {
        this.internalUrl = internalUrl;
    }

    public void setSupplementalMaterial(String supplementalMaterial) {
        this.supplementalMaterial = supplementalMaterial;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

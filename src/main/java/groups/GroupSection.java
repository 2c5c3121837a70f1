/*
 * Parses a section JSON string into an optional show-more title and url, a hasMore flag derived
 * from that url, and a list of Groups from the data array. A null input or any parse failure
 * returns null.
 */
package groups;

import app.homepage.HomeBlock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupSection extends HomeBlock {
    private String showMoreTitle;
    private String url;
    private List groups = new ArrayList();
    private boolean hasMore;

    public static GroupSection fromJson(String json) {
        if (json == null) {
            return null;
        }

        GroupSection section = new GroupSection();

        try {
            JSONObject object = new JSONObject(json);
            if (object.optJSONObject("showMore") != null) {
                section.setShowMoreTitle(object.optJSONObject("showMore").optString("title"));
                section.setUrl(object.optJSONObject("showMore").optString("url"));
            }

            // hasMore is true only when showMore supplied a non-empty url. With no showMore object
            // the url stays null, and a showMore without a url gives "" from optString; both cases
            // yield false.
            section.setHasMore(section.getUrl() != null && !section.getUrl().equals(""));

            // Without a data array, the groups field keeps its empty starting list.
            if (object.optJSONArray("data") != null) {
                String jsonData = object.optJSONArray("data").toString();
                List groups = Group.fromJsonList(jsonData);
                section.setGroups(groups);
            }

        } catch (Exception e) {
            return null;
        }

        return section;
    }

    public List getGroups() {
        return groups;
    }

    public String getShowMoreTitle() {
        return showMoreTitle;
    }

    public String getUrl() {
        return url;
    }


    public boolean hasMore() {
        return hasMore;
    }

    public void setGroups(List groups) {
        this.groups = groups;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setShowMoreTitle(String showMoreTitle) {
        this.showMoreTitle = showMoreTitle;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

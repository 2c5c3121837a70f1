/*
 * Builds one page of the feed from a JSON object holding an optional showMore link and a data
 * array of posts, passing that array to FeedItem.parseList.
 */
package app.feed;

import app.homepage.HomeBlock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedPage extends HomeBlock {

    private List items = new ArrayList<>();

    private String showMoreTitle;
    private String showMoreUrl;
    private boolean hasMore;


    /**
     * Returns null for null input or for text that is not a JSON object; otherwise returns a page
     * whose items stay an empty list when data is absent.
     */
    public static FeedPage parse(String json) {

        if (json == null) return null;

        FeedPage feedPage = new FeedPage();

        try {
            JSONObject dataJson = new JSONObject(json);

            if (dataJson.optJSONObject("showMore") != null) {
                feedPage.setShowMoreTitle(dataJson.optJSONObject("showMore").optString("title"));
                feedPage.setShowMoreUrl(dataJson.optJSONObject("showMore").optString("url"));
            }

            // hasMore is true only when showMore supplied a non-empty url. Without showMore the
            // url stays null, and a showMore with no url gives an empty string; both cases mean
            // false.
            feedPage.setHasMore(feedPage.getShowMoreUrl() != null && !feedPage.getShowMoreUrl().equals(""));

            if (dataJson.optJSONArray("data") != null) {
                feedPage.setItems(FeedItem.parseList(dataJson.optJSONArray("data").toString()));
            }

            return feedPage;
        } catch (Exception ignored) {

        }

        return null;

    }

    public List      getItems        () { return items; }
    public String    getShowMoreTitle() { return showMoreTitle; }
    public String    getShowMoreUrl  () { return showMoreUrl; }
    public boolean   isHasMore       () { return hasMore; }

    public void setItems         (List items     ) { this.items = items; }
    public void setHasMore       (boolean hasMore) { this.hasMore = hasMore; }
    public void setShowMoreTitle (String title ) { this.showMoreTitle = title; }
    public void setShowMoreUrl   (String url   ) { this.showMoreUrl = url; }
}

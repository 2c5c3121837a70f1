/*
 * Parses one page of polls, extending HomeBlock, from a JSON object with an optional "showMore"
 * object and an optional "data" array of polls.
 */
package app.poll.ui;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.homepage.HomeBlock;

public class PollPage extends HomeBlock {


    private String showMoreTitle;
    private String showMoreUrl;

    private boolean hasMore;

    private List items = new ArrayList();


    public static PollPage fromJson(String jsonString) {
        // Null input and text that is not a JSON object both return null rather than an empty
        // page.
        if (jsonString == null)
            return null;

        PollPage response = new PollPage();

        try {

            JSONObject jactor = new JSONObject(jsonString);



            if (jactor.optJSONObject("showMore") != null) {
                response.setShowMoreTitle(jactor.optJSONObject("showMore").optString("title"));
                response.setShowMoreUrl(jactor.optJSONObject("showMore").optString("url"));
            }

            // hasMore depends on the url, not the title: {"showMore":{"url":"x"}} gives true,
            // while a missing showMore leaves showMoreUrl null and gives false.
            response.setHasMore(response.getShowMoreUrl() != null && !response.getShowMoreUrl().equals(""));


            // Without a data array, items stays the empty list from the field initializer. A data
            // array whose polls all fail to parse also gives an empty list, never null.
            if(jactor.optJSONArray("data")!=null)
                response.setItems(Poll.listFromJson(jactor.optJSONArray("data").toString()));


            return response;

        } catch (Exception e) {
            return null;
        }

    }


    public List getItems() {
        return items;
    }

    public String getShowMoreTitle() {
        return showMoreTitle;
    }

    public String getShowMoreUrl() {
        return showMoreUrl;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setShowMoreTitle(String showMoreTitle) {
        this.showMoreTitle = showMoreTitle;
    }

    public void setShowMoreUrl(String showMoreUrl) {
        this.showMoreUrl = showMoreUrl;
    }


}

/*
 * Parses a home block's JSON into an optional "show more" link and the announcements the block
 * shows. fromJson reads the showMore object, derives the showMore flag from the url it carried,
 * and passes the "data" array to Announcement.listFromJson.
 */
package app.announcements;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.homepage.HomeBlock;

public class AnnouncementPage extends HomeBlock {

    private boolean showMore;
    private String showMoreTitle;
    private String showMoreUrl;
    /**
     * Starts as an empty list, so a page without "data" still gives the adapter and the header a
     * list to read.
     */
    private List announcements = new ArrayList();


    public AnnouncementPage() {

    }



    public static AnnouncementPage fromJson(String json) {
        if (json == null) return null;

        AnnouncementPage page = new AnnouncementPage();

        try {
            JSONObject pageJson = new JSONObject(json);

            if (pageJson.optJSONObject("showMore")!=null) {
                page.setShowMoreTitle(pageJson.optJSONObject("showMore").optString("title"));
                page.setShowMoreUrl(pageJson.optJSONObject("showMore").optString("url"));
            }
            // The flag depends only on the url. For example, {"showMore":{"title":"All"}} sets the
            // title to "All" but leaves showMore false, because optString returns an empty string
            // for the missing url.
            page.setShowMore(page.getShowMoreUrl()!=null && !page.getShowMoreUrl().equals(""));

            if (pageJson.optJSONArray("data")!=null) {
                page.setAnnouncements(Announcement.listFromJson(pageJson.optJSONArray("data").toString()));
            }

        } catch (Exception e) {
            // Any parse error yields null rather than a partial page.
            page = null;
        }

        return page;
    }

    public List getAnnouncements() {
        return announcements;
    }

    public String getShowMoreTitle() {
        return showMoreTitle;
    }

    public String getShowMoreUrl() {
        return showMoreUrl;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setAnnouncements(List announcements) {
        this.announcements = announcements;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setShowMoreTitle(String showMoreTitle) {
        this.showMoreTitle = showMoreTitle;
    }

    public void setShowMoreUrl(String showMoreUrl) {
        this.showMoreUrl = showMoreUrl;
    }

}

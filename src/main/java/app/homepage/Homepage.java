/*
 * Turns the homepage JSON response into a Homepage holding a status code, a search flag and an
 * ordered list of HomeBlock subclasses. fromJson reads the outer object and hands the
 * "data.homepage.blocks" array to parseBlocks. parseBlocks picks a parser for each block by its
 * numeric type and then copies the shared display fields onto the result. Blocks of an unknown
 * type, or whose parser returns null, are left out. A block whose JSON access fails is logged and
 * skipped without stopping the rest.
 */
package app.homepage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.announcements.AnnouncementPage;
import app.curriculum2.CurriculumSection;
import app.feed.FeedPage;
import app.inbox.ThreadPage;
import app.links.LinkSection;
import app.htmlblock.HtmlBlock;
import app.poll.ui.PollPage;
import app.gamification.ui.GamificationData;
import calendar.CalendarConfig;
import certifications.CertificationsPage;
import onboarding3.OnboardingResponse;
import course.list.CourseSection;
import home.stats.CourseStats;
import feed.model.ItemFeed;
import groups.GroupSection;
import syralor.SyraLorSection;
import leaderboard.LeaderboardResponse;
import teamstats.TeamStats;

public class Homepage implements Serializable {

    private int status;
    /**
     * Raw list whose elements are HomeBlock instances; it starts empty, so a response without
     * "data.homepage" yields an empty list rather than null.
     */
    private List blocks = new ArrayList<>();
    private boolean searchEnabled;

    /**
     * Returns null for a null argument and for any exception while parsing, including text that is
     * not a JSON object; otherwise returns a Homepage even if "data" is absent, in which case only
     * status is set.
     */
    public static Homepage fromJson(String json) {
        if (json == null) return null;

        Homepage home;
        try {
            JSONObject baseObj = new JSONObject(json);
            home = new Homepage();
            // optInt gives 0 when "status" is missing or not numeric.
            home.setStatus(baseObj.optInt("status"));

            if (baseObj.has("data")) {
                JSONObject dataObj = baseObj.optJSONObject("data");
                if (dataObj != null && dataObj.has("homepage")) {
                    // If "homepage" exists but is not an object, optJSONObject returns null and
                    // the chained call throws, which the catch below turns into a null Homepage.
                    home.setBlocks(parseBlocks(dataObj.optJSONObject("homepage").optJSONArray("blocks")));
                }

                if (dataObj != null && dataObj.has("search")) {
                    JSONObject searchObj = dataObj.optJSONObject("search");
                    if (searchObj != null) {
                        // A missing "enabled" key reads as false, and a missing "search" object
                        // leaves the field at its default false.
                        home.setSearchEnabled(searchObj.optBoolean("enabled"));
                    }
                }
            }

            return home;
        } catch (Exception e) {
            // Callers receive null rather than an exception, so they must null-check;
            // HomepageRepository posts this value straight to its LiveData.
            return null;
        }

    }

    /**
     * Returns a new list, empty when the array is null or has no entries, with blocks kept in the
     * array's order. Only JSONException is caught per item; any other exception thrown by a block
     * parser escapes to fromJson and discards the whole homepage.
     */
    private static List parseBlocks(JSONArray blocksArray) {
        List blocks = new ArrayList();
        if (blocksArray != null && blocksArray.length() > 0) {
            for (int i = 0; i < blocksArray.length(); i++) {
                try {
                    // getJSONObject throws JSONException when the entry is not an object, which
                    // skips just this entry.
                    JSONObject dataObject = blocksArray.getJSONObject(i);
                    HomeBlock homeBlock = null;
                    // The block type decides which parser builds the block; unknown types are skipped
                    switch (dataObject.optInt("type")) {
                        case 1:
                            homeBlock = AnnouncementPage.fromJson(blocksArray.getJSONObject(i).toString());
                            break;
                        case 2:
                            // Types 2, 3, 12 and 33 all go through CourseSection.parse; the built
                            // blocks still differ afterwards because the type is copied onto each
                            // block below.
                            homeBlock = CourseSection.parse(blocksArray.getJSONObject(i).toString());
                            break;
                        case 3:
                            homeBlock = CourseSection.parse(blocksArray.getJSONObject(i).toString());
                            break;
                        case 4:
                            homeBlock = ItemFeed.fromJson(blocksArray.getJSONObject(i).toString());
                            break;
                        case 5:
                            homeBlock = GroupSection.fromJson(blocksArray.getJSONObject(i).toString());
                            break;
                        case 6:
                            homeBlock = CalendarConfig.parse(blocksArray.getJSONObject(i).toString());
                            break;
                        case 8:
                            homeBlock = PollPage.fromJson(blocksArray.getJSONObject(i).toString());
                            break;
                        case 9:
                            homeBlock = CourseStats.fromJson(blocksArray.getJSONObject(i).toString());
                            break;
                        case 10:
                            homeBlock = CertificationsPage.parse(blocksArray.getJSONObject(i).toString());
                            break;
                        case 11:
                            homeBlock = CurriculumSection.fromJson(blocksArray.getJSONObject(i).toString());
                            break;
                        case 12:
                            homeBlock = CourseSection.parse(blocksArray.getJSONObject(i).toString());
                            break;
                        case 13:
                            homeBlock = ThreadPage.fromJson(blocksArray.getJSONObject(i).toString());
                            break;
                        case 14:
                            homeBlock = FeedPage.parse(blocksArray.getJSONObject(i).toString());
                            break;
                        case 15:
                            homeBlock = ItemFeed.fromJson(blocksArray.getJSONObject(i).toString());
                            break;
                        case 16:
                            homeBlock = ItemFeed.fromJson(blocksArray.getJSONObject(i).toString());
                            break;
                        case 17:
                            homeBlock = ItemFeed.fromJson(blocksArray.getJSONObject(i).toString());
                            break;
                        case 18:
                            homeBlock = TeamStats.fromJson(blocksArray.getJSONObject(i).toString());
                            break;
                        case 20:
                            // Unlike most cases, types 20 and 25 pass only the nested "data"
                            // object, so a block lacking it throws JSONException and is skipped;
                            // for example {"type":20,"data":{...}} gives LinkSection.parse just
                            // the inner object.
                            homeBlock = LinkSection.parse(blocksArray.getJSONObject(i).getJSONObject("data").toString());
                            break;
                        case 24:
                            homeBlock = AnnouncementPage.fromJson(blocksArray.getJSONObject(i).toString());
                            break;
                        case 25:
                            homeBlock = HtmlBlock.fromJson(blocksArray.getJSONObject(i).getJSONObject("data").toString());
                            break;
                        case 26:
                            homeBlock = SyraLorSection.fromJson(blocksArray.getJSONObject(i).toString());
                            break;
                        case 27:
                            homeBlock = ItemFeed.fromJson(blocksArray.getJSONObject(i).toString());
                            break;
                        case 28:
                            homeBlock = OnboardingResponse.fromJson(blocksArray.getJSONObject(i).toString());
                            break;
                        case 29:
                            homeBlock = CurriculumSection.fromJson(blocksArray.getJSONObject(i).toString());
                            break;
                        case 30:
                            homeBlock = LeaderboardResponse.fromJson(blocksArray.getJSONObject(i).toString());
                            break;
                        case 31:
                            homeBlock = GamificationData.fromJson(blocksArray.getJSONObject(i).toString());
                            break;
                        case 32:
                            homeBlock = GroupSection.fromJson(blocksArray.getJSONObject(i).toString());
                            break;
                        case 33:
                            homeBlock = CourseSection.parse(blocksArray.getJSONObject(i).toString());
                            break;
                        case 37:
                            homeBlock = SyraLorSection.fromJson(blocksArray.getJSONObject(i).toString());
                            break;
                    }

                    // These shared fields are set after the type-specific parser runs, so they
                    // overwrite any values it set for the same properties; missing keys become ""
                    // for strings, false for booleans and 0 for ints.
                    if (homeBlock != null) {
                        homeBlock.setIcon(dataObject.optString("icon"));
                        homeBlock.setMobile(dataObject.optBoolean("mobile"));
                        homeBlock.setPosition(dataObject.optInt("position"));
                        homeBlock.setExpanded(dataObject.optBoolean("expanded"));
                        homeBlock.setTitle(dataObject.optString("title"));
                        homeBlock.setType(dataObject.optInt("type"));
                        homeBlock.setTemplate(dataObject.optString("template"));
                        blocks.add(homeBlock);
                    }

                } catch (JSONException e) {
                    // Logging and continuing keeps one malformed block from emptying the whole
                    // list.
                    e.printStackTrace();
                }
            }
        }

        return blocks;
    }

    public Homepage() {
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this Homepage.
     */
    public List getBlocks() {
        return blocks;
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    /**
     * Replaces the list without copying; passing null makes getBlocks return null.
     */
    public void setBlocks(List blocks) {
        this.blocks = blocks;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}

/*
 * Turns a home-block JSON payload into a calendar configuration. Flags and the first weekday come
 * from the nested "data" object, the optional title and link come from a top-level "showMore"
 * object, and event colors come from "data.colors" through EventColor.parseList. Callers get
 * either a fully populated instance or null, never a partial one, because every failure path
 * returns null.
 */
package calendar;

import app.homepage.HomeBlock;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CalendarConfig extends HomeBlock {
    private boolean show, showMaps, admin, hasShowMoreUrl;
    private int firstDay;
    private String showMoreTitle, showMoreUrl;
    /**
     * Starts as an empty list, so a payload without "colors" still yields a usable, empty color
     * list.
     */
    private List colors = new ArrayList();

    public int getFirstDay() {
        return firstDay;
    }

    public String getShowMoreTitle() {
        return showMoreTitle;
    }

    public String getShowMoreUrl() {
        return showMoreUrl;
    }

    public static CalendarConfig parse(String json) {
        if (json == null) {
            return null;
        } else {
            CalendarConfig config = new CalendarConfig();

            try {
                // Any exception from here on, including one from a missing "data" object or bad
                // JSON text, is logged and turns the result into null.
                JSONObject jsonObject = new JSONObject(json);
                JSONObject dBlock = jsonObject.optJSONObject("data");

                config.setShow(dBlock.optBoolean("show"));
                config.setShowMaps(dBlock.optBoolean("showMaps"));

                config.setAdmin(dBlock.optBoolean("isAdmin"));
                // The value is read as a string with default "0" and then parsed, so both 1 and
                // "1" give 1 and an absent key gives 0; a non-numeric value throws and makes parse
                // return null.
                config.setFirstDay(Integer.parseInt(dBlock.optString("firstDay", "0")));
                if (jsonObject.optJSONObject("showMore") != null) {
                    config.setShowMoreTitle(jsonObject.optJSONObject("showMore").optString("title"));
                    config.setShowMoreUrl(jsonObject.optJSONObject("showMore").optString("url"));
                }
                // True only when showMore supplied a non-empty url. When showMore is absent the
                // url stays null, and when it lacks "url" optString gives an empty string; both
                // cases yield false.
                config.setHasShowMoreUrl(config.getShowMoreUrl() != null && !config.getShowMoreUrl().equals(""));
                if (dBlock.has("colors")) {
                    config.setColors(EventColor.parseList(dBlock.optJSONArray("colors").toString()));
                }
                return config;
            } catch (Exception e) {
                AppUtils.logException(e);
            }
            return null;
        }
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setColors(List colors) {
        this.colors = colors;
    }

    public void setFirstDay(int firstDay) {
        this.firstDay = firstDay;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setShowMaps(boolean showMaps) {
        this.showMaps = showMaps;
    }

    public void setHasShowMoreUrl(boolean hasShowMoreUrl) {
        this.hasShowMoreUrl = hasShowMoreUrl;
    }

    public void setShowMoreTitle(String showMoreTitle) {
        this.showMoreTitle = showMoreTitle;
    }

    public void setShowMoreUrl(String showMoreUrl) {
        this.showMoreUrl = showMoreUrl;
    }
}

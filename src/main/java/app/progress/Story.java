/*
 * Holds a story's id, name, text, section count and time-limit flag, parsed from JSON. The flag
 * sits two levels down, at "settings.time_limit.bool", and defaults to false. fromJson returns
 * null only for a null input.
 */
package app.progress;

import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class Story extends ApiModel {

    private long id;
    private String name;
    private boolean timeLimit;
    private int sections;
    private String story;

    public static Story fromJson(JSONObject in) {
        if (in == null) return null;
        Story ob = new Story();
        try {
            ob.setId(in.optLong("id", 0));
            ob.setName(in.optString("name", ""));
            ob.setStory(in.optString("story", ""));
            ob.setSections(in.optInt("sections", 0));
            // has checks only presence. If "settings" or "time_limit" is not an object,
            // optJSONObject returns null and the next call throws NullPointerException. The catch
            // then leaves timeLimit false and keeps the fields read earlier. Example:
            // {"settings":true} gives timeLimit false.
            if (in.has("settings")) {
                JSONObject settings = in.optJSONObject("settings");
                if (settings.has("time_limit")) {
                    JSONObject timeLimit = settings.optJSONObject("time_limit");
                    ob.setTimeLimit(timeLimit.optBoolean("bool", false));
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return ob;
    }

    public int getSections() {
        return sections;
    }

    public void setSections(int sections) {
        this.sections = sections;
    }

    public boolean isTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(boolean timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }
}

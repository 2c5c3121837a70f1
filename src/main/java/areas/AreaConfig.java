/*
 * Parses a JSON response string into a RatingBlock taken from data.settings and a list of Area
 * objects taken from data.areas.list. Either the whole config is built, or the method logs and
 * returns null. A single bad area item throws away all the others.
 */
package areas;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.review.RatingBlock;

public class AreaConfig {
    private RatingBlock settings;
    private ArrayList areas;

    /**
     * Expects the shape {"data": {"settings": {...}, "areas": {"list": [...]}}}. A missing key at
     * any level throws inside the try, and the result is null.
     */
    public static AreaConfig fromJson(String json) {
        AreaConfig config = new AreaConfig();

        try {
            JSONObject object = new JSONObject(json);
            JSONObject data = object.getJSONObject("data");
            JSONObject settings = data.getJSONObject("settings");
            RatingBlock settingBlock = RatingBlock.fromJson(settings);
            config.setSettings(settingBlock);

            // The raw list holds only Area instances, in the same order as the JSON array. An
            // empty array gives an empty list, not null.
            ArrayList areaList = new ArrayList();
            JSONObject areas = data.getJSONObject("areas");
            JSONArray list = areas.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                // Area.fromJson returns null for a malformed item, which makes the whole result
                // null.
                Area area = Area.fromJson(item);
                if (area == null) {
                    return null;
                }
                areaList.add(area);
            }

            config.setAreas(areaList);

        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return config;
    }


    public ArrayList getAreas() {
        return areas;
    }

    public RatingBlock getSettings() {
        return settings;
    }

    public void setAreas(ArrayList areas) {
        this.areas = areas;
    }

    public void setSettings(RatingBlock settings) {
        this.settings = settings;
    }
}

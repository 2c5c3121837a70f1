/*
 * Holds one event color definition decoded from JSON. It has a single-object parser, which
 * CalendarResponse uses before keeping only visible entries, and a list parser, which
 * CalendarConfig uses.
 */
package calendar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventColor implements Serializable {
    private String id, title, colorText, colorBg;
    private boolean visible;

    /**
     * Any exception, such as text that is not a JSON object, is swallowed and reported as null.
     * Absent keys become empty strings, and visible becomes false.
     */
    public static EventColor parse(String json) {
        if (json == null) {
            return null;
        } else {
            EventColor eventColor = new EventColor();

            try {
                JSONObject jsonObject = new JSONObject(json);

                eventColor.setId(jsonObject.optString("id"));
                eventColor.setTitle(jsonObject.optString("title"));
                eventColor.setVisible(jsonObject.optBoolean("visible"));
                eventColor.setColorText(jsonObject.optString("color_text"));
                eventColor.setColorBg(jsonObject.optString("color_bg"));

                return eventColor;
            } catch (Exception e) {
            }

            return null;
        }
    }

    /**
     * Elements that fail to parse are skipped, and text that is not a JSON array gives an empty
     * list. The list is untyped but holds only EventColor instances.
     */
    public static List parseList(String json) {
        List list = new ArrayList();

        try {
            JSONArray array = new JSONArray(json);

            for (int i = 0; i < array.length(); ++i) {
                Object object = EventColor.parse(array.get(i).toString());

                if (object != null) {
                    list.add(object);
                }
            }

            return list;
        } catch (JSONException e) {
            return new ArrayList();
        }
    }

    public String getColorBg() {
        return colorBg;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setColorBg(String colorBg) {
        this.colorBg = colorBg;
    }

    public void setColorText(String colorText) {
        this.colorText = colorText;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}

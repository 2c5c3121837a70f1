/*
 * Decodes the calendar endpoint's reply into the event list and the visible event colors. Events
 * go through CalendarEvent.parseList. Colors arrive as a JSON object whose values are color
 * objects; these are gathered into an array, parsed one by one with EventColor.parse and filtered
 * on isVisible. Any failure yields null for the whole response.
 */
package calendar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarResponse implements Serializable {
    private List colors, events;

    /**
     * Only events gets a default here; colors stays null until parse sets it.
     */
    public CalendarResponse() {
        this.events = new ArrayList();
    }

    public static CalendarResponse parse(String json) {
        if (json == null) {
            return null;
        } else {
            CalendarResponse response = new CalendarResponse();

            try {
                JSONObject jsonObject = new JSONObject(json);

                // getJSONArray throws when "events" is missing or not an array, which sends parse
                // to its catch and returns null.
                response.setEvents(CalendarEvent.parseList(jsonObject.getJSONArray("events").toString()));

                // "colors" is an object keyed by id; collect its values and keep only the visible ones
                JSONObject colorsObject = jsonObject.getJSONObject("colors");
                Iterator<String> colorsKeys = colorsObject.keys();
                JSONArray colorsArray = new JSONArray();
                while (colorsKeys.hasNext()) {
                    String key = colorsKeys.next();
                    // getJSONObject throws if any value is not an object, which also makes the
                    // whole response null.
                    colorsArray.put(colorsObject.getJSONObject(key));
                }
                List objects = new ArrayList();

                for (int i = 0; i < colorsArray.length(); ++i) {
                    EventColor object = EventColor.parse(colorsArray.get(i).toString());

                    if ((object != null) && (object.isVisible()))
                        objects.add(object);
                }

                response.setColors(objects);

                return response;
            } catch (Exception e) {
                return null;
            }
        }
    }

    public List getColors() {
        return colors;
    }

    public List getEvents() {
        return events;
    }

    public void setColors(List colors) {
        this.colors = colors;
    }

    public void setEvents(List events) {
        this.events = events;
    }
}

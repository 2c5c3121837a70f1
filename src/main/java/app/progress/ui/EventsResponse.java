/*
 * Wraps the event list read from a JSON object's "events" array, delegating per-event parsing to
 * EventItem.listFromJson.
 */
package app.progress.ui;

import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class EventsResponse extends ListItem
{
    private ArrayList events = new ArrayList<>();

    /**
     * Null input or any exception returns null; a missing "events" key keeps the initial empty
     * list.
     */
    public static EventsResponse fromJson(JSONObject json)
    {
        EventsResponse resp = new EventsResponse();
        if (json == null) return null;

        try
        {
            if (json.has("events")) resp.setEvents(EventItem.listFromJson(json.optJSONArray("events").toString()));

            return resp;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public ArrayList getEvents()
    {
        return events;
    }

    public void setEvents(ArrayList events)
    {
        this.events = events;
    }
}

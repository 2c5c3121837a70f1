/*
 * Wraps a paged events response. status and errorMsg are stored in the inherited position and
 * label fields, and the events array is parsed through Event.parseList.
 */
package app.events;

import core.schoox.utils.ListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EventsResponse extends ListItem {
    private static final long serialVersionUID = 1L;
    private boolean hasMore;
    private List events = new ArrayList();


    public static EventsResponse parse(JSONObject jRoot) {
        if (jRoot == null) {
            return null;
        }

        EventsResponse response = new EventsResponse();

        response.setPosition(jRoot.optInt("status", 0));
        response.setLabel(jRoot.optString("errorMsg", ""));
        response.setHasMore(jRoot.optBoolean("hasMore", false));

        // Events
        if (jRoot.has("events")) {
            // Events are added to the list created with the object, so a missing key leaves an
            // empty list, not null.
            response.events.addAll(Event.parseList(jRoot.optJSONArray("events")));
        }

        return response;
    }


    public List getEvents() {
        return this.events;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}

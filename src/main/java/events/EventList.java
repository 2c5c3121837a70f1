/*
 * Holds the events parsed from a response's "items" array, plus a flag saying whether that array
 * gave any entries.
 */
package events;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventList {
	private final boolean nonEmpty;
	private final List items;

	public EventList(boolean nonEmpty, List items) {
		this.nonEmpty = nonEmpty;
		this.items = items;
	}

	/**
	 * A missing "items" array gives an empty list and a false flag. Entries are parsed in array
	 * order by Event.fromJson.
	 */
	public static EventList fromJson(JSONObject json) {
		List items = new ArrayList();
		JSONArray itemsArray = json.optJSONArray("items");

		if (itemsArray != null) {
			for (int i = 0; i < itemsArray.length(); i++) {
				JSONObject itemJson = itemsArray.optJSONObject(i);
				items.add(Event.fromJson(itemJson));
			}
		}

		return new EventList(items.size() > 0, items);
	}

	public List getItems() {
		return items;
	}

	public boolean isNonEmpty() {
		return nonEmpty;
	}
}

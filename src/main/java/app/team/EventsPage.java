/*
 * Wraps one page of a paged listing: a counter, a flag saying whether more pages exist, and the
 * records on this page. fromJson builds the page from a JSON object and delegates the events array
 * to Employee.fromJsonList.
 */
package app.team;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EventsPage {
    private int counter;
    private boolean loadMore;
    /**
     * Starts as an empty list, so getEvents is non-empty-safe even when the JSON has no events
     * key.
     */
    private List<Employee> events = new ArrayList<>();

    /**
     * Returns null for null input or text that is not a JSON object. Absent keys leave counter 0
     * and loadMore false. A present events value is passed to fromJsonList, which drops bad
     * entries instead of failing the page.
     */
    public static EventsPage fromJson(String json) {
        EventsPage eventsPage = new EventsPage();

        if (json == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("counter")) {
                eventsPage.setCounter(jsonObject.optInt("counter"));
            }
            if (jsonObject.has("loadMore")) {
                eventsPage.setLoadMore(jsonObject.optBoolean("loadMore"));
            }
            if (jsonObject.has("events")) {
                eventsPage.setEvents(Employee.fromJsonList(jsonObject.get("events").toString()));
            }

        } catch (Exception e) {
            return null;
        }

        return eventsPage;
    }

    public List<Employee> getEvents() {
        return events;
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setEvents(List<Employee> events) {
        this.events = events;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }
}

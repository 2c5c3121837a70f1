/*
 * Turns a JSON response into a list of dashboard events and orders them by title. parseEvents
 * finds the array under data.events and passes each element, turned back into a string, to
 * fromJson. fromJson fills a new Event through its setters, or returns null on any parse failure
 * so the caller can drop that entry. Both comparators read only the title and ignore case; one
 * sorts ascending and the other descending.
 */
package app.dashboard4;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields that are absent from the JSON keep their Java defaults: null, 0 or false.
 */
public class Event {
    private int id;
    private String title;
    private String photo;
    private String url;
    private String connected;
    private String date;
    private String assessment;
    private boolean openAssessment;
    private long startTime;
    private long endTime;
    private boolean sameDate;
    private boolean showHour;
    private String timeText;

    /**
     * Returns a raw list of Event. A missing level yields an empty list rather than null: no data
     * key, data that is not an object, or no events array. A malformed top-level string is logged
     * and also yields an empty list.
     */
    public static List parseEvents(String jsonString) {

        List events = new ArrayList();
        Event event;
        try {
            org.json.JSONObject json = new org.json.JSONObject(jsonString);

            if (json.has("data") && json.optJSONObject("data") != null) {
                JSONArray eventsArray = json.optJSONObject("data").optJSONArray("events");

                if (eventsArray != null) {
                    for (int i = 0; i < eventsArray.length(); i++) {
                        // Each element is turned into text and parsed again. An element that is
                        // not an object, such as a number, makes fromJson fail and return null.
                        event = Event.fromJson(eventsArray.get(i).toString());

                        // Null entries are skipped, so the result can be shorter than the JSON
                        // array: three elements with one bad one yield two events.
                        if (event != null) {
                            events.add(event);
                        }

                    }
                }
            }
            return events;

        } catch (JSONException e) {
            AppUtils.logError(e);
            return new ArrayList();
        }

    }

    /**
     * Any exception while reading the object discards the whole event and returns null rather than
     * a partly filled one. This includes a timeData value that is not an object.
     */
    public static Event fromJson(String jsonString) {
        if (jsonString == null) {
            return null;
        }

        try {
            org.json.JSONObject json = new org.json.JSONObject(jsonString);

            Event event = new Event();

            if (json.has("id")) {
                // optInt yields 0 when the value cannot be read as a number.
                event.setId(json.optInt("id"));
            }
            if (json.has("title") && json.optString("title") != null) {
                event.setTitle(json.optString("title"));
            }
            if (json.has("photo") && json.optString("photo") != null) {
                event.setPhoto(json.optString("photo"));
            }
            if (json.has("url") && json.optString("url") != null) {
                event.setUrl(json.optString("url"));
            }
            if (json.has("connected") && json.optString("connected") != null) {
                event.setConnected(json.optString("connected"));
            }
            if (json.has("date") && json.optString("date") != null) {
                event.setDate(json.optString("date"));
            }
            // The keys are read as "assesment" and "openAssesment", spelled differently from the
            // fields they fill.
            if (json.has("assesment") && json.optString("assesment") != null) {
                event.setAssessment(json.optString("assesment"));
            }
            if (json.has("openAssesment")) {
                event.setOpenAssessment(json.optBoolean("openAssesment"));
            }
            if (json.has("timeData")) {
                // getJSONObject throws when timeData is not an object, which drops the event
                // through the catch. Inside timeData, absent numbers default to 0 and absent flags
                // to false.
                JSONObject timeData = json.getJSONObject("timeData");
                event.setStartTime(timeData.optLong("startTime"));
                event.setEndTime(timeData.optLong("endTime"));
                event.setSameDate(timeData.optBoolean("sameDate"));
                event.setShowHour(timeData.optBoolean("showHour"));
                if (timeData.has("text") && timeData.optString("text") != null) {
                    event.setTimeText(timeData.optString("text"));
                }
            }

            return event;

        } catch (Exception e) {
            return null;
        }
    }

    public String getAssessment() {
        return assessment;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getPhoto() {
        return photo;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSameDate() {
        return sameDate;
    }

    public void setAssessment(String assessment) {
        this.assessment = assessment;
    }

    public void setConnected(String connected) {
        this.connected = connected;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOpenAssessment(boolean openAssessment) {
        this.openAssessment = openAssessment;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSameDate(boolean sameDate) {
        this.sameDate = sameDate;
    }

    public void setShowHour(boolean showHour) {
        this.showHour = showHour;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Compares titles ignoring case, so "apple" sorts before "Banana". Both events need a non-null
     * title, since compareToIgnoreCase is called on them.
     */
    public static final Comparator<Event> ALPHABETICAL_ORDER = new Comparator<Event>() {

        public int compare(Event lhs, Event rhs) {
            return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
        }
    };

    /**
     * Swaps the operands of the ascending comparator, giving descending title order with the same
     * case handling.
     */
    public static final Comparator<Event> REVERSE_ALPHABETICAL_ORDER = new Comparator<Event>() {

        public int compare(Event lhs, Event rhs) {
            return rhs.getTitle().compareToIgnoreCase(lhs.getTitle());
        }
    };
}

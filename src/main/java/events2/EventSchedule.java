/*
 * Parses an event's schedule from the "event" object of a response: the name, time offset, iCal
 * URL, location and calendar fields, plus a required "days" array of EventDay objects. Each day
 * may carry a "segments" array of EventSegment objects. The status of a day or segment comes from
 * the server's 0/1 flags when all three are present, and otherwise from comparing its second-based
 * timestamps with the current time. Any exception is logged and the whole schedule becomes null,
 * including a missing "event" or "days", a non-object day or segment, or a segment lacking a
 * timestamp.
 */
package events2;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventSchedule extends ListItem {


    /**
     * Raw list of EventDay in JSON order; after a successful parse it is non-null, and it is empty
     * if "days" is [].
     */
    private ArrayList days;

    private String name;
    private String timeOffset;
    private String iCalUrl;
    private String fileExtension;
    private String location;
    /**
     * Copied with optLong as plain longs, 0 when absent; no unit conversion happens here.
     */
    private long calendarStart;
    private long calendarEnd;
    private String calendarDescription;
    private boolean showAddToCalendar;

    public EventSchedule() {
    }

    public static EventSchedule parse(JSONObject obj) {

        if (obj == null) return null;

        EventSchedule result = new EventSchedule();

        result.setSelected(false);

        try {

            JSONObject objEvent = obj.getJSONObject("event");
            result.setName(objEvent.optString("eventName"));
            result.setTimeOffset(objEvent.optString("timeOffset"));
            result.setICalUrl(objEvent.optString("iCalUrl"));
            result.setFileExtension(objEvent.optString("fileExtension"));
            // Stores "" when AppUtils.emptyToNull maps the raw location to null; otherwise it
            // stores the optString text unchanged.
            result.setLocation(AppUtils.emptyToNull(objEvent.optString("location")) == null ? "" : objEvent.optString("location"));
            result.setCalendarStart(objEvent.optLong("calendarStart"));
            result.setCalendarEnd(objEvent.optLong("calendarEnd"));
            result.setCalendarDescription(objEvent.optString("calendarDescription"));
            result.setShowAddToCalendar(objEvent.optBoolean("showAddToCalendar"));

            ArrayList list = new ArrayList<>();

            // getJSONArray throws when "days" is absent or is not an array; unlike segments, days
            // are mandatory.
            JSONArray jArr = objEvent.getJSONArray("days");

            for (int i = 0; i < jArr.length(); i++) {
                EventDay eventDay = new EventDay();

                JSONObject eday = jArr.getJSONObject(i);

                eventDay.setDateUtc(eday.optString("dateUTC"));
                eventDay.setFrom(eday.optString("from"));
                eventDay.setTo(eday.optString("to"));
                eventDay.setTopic(eday.optString("topic",""));
                // optLong gives 0 for a missing day timestamp. The fallback below then finds now
                // neither before 0 nor before the end, and marks the day completed.
                eventDay.setFromTimestamp(eday.optLong("from_timestamp"));
                eventDay.setToTimestamp(eday.optLong("to_timestamp"));

                // Server flags are used only when all three keys exist. getInt throws for a
                // non-numeric value, and any value other than 1 counts as false, so 2 is false.
                if (eday.has("upcoming") && eday.has("in_progress") && eday.has("completed")) {
                    eventDay.setUpcoming((eday.getInt("upcoming") == 1));
                    eventDay.setInProgress((eday.getInt("in_progress") == 1));
                    eventDay.setCompleted((eday.getInt("completed") == 1));
                } else {
                    // No status from the server: derive it from the timestamps (in seconds)
                    if ((System.currentTimeMillis() / 1000) < eventDay.getFromTimestamp()) {
                        // Worked case: with now at 1000 s and a from timestamp of 1200, the day is
                        // upcoming.
                        eventDay.setUpcoming(true);
                        eventDay.setInProgress(false);
                        eventDay.setCompleted(false);

                    } else if ((System.currentTimeMillis() / 1000) < eventDay.getToTimestamp()) {

                        // Worked case: with now at 1000, from at 900 and to at 1100, the day is in
                        // progress.
                        eventDay.setUpcoming(false);
                        eventDay.setInProgress(true);
                        eventDay.setCompleted(false);
                    } else {
                        // Worked case: with now at 1000 and to at 1000, now is not before the end,
                        // so the day is completed; a boundary always falls into the later state.
                        eventDay.setUpcoming(false);
                        eventDay.setInProgress(false);
                        eventDay.setCompleted(true);
                    }
                }

                // Days without this key keep segments null rather than an empty list.
                if (eday.has("segments")) {
                    ArrayList arrayList = new ArrayList<>();
                    JSONArray segments = eday.getJSONArray("segments");
                    for (int j = 0; j < segments.length(); j++) {
                        EventSegment eventSegment = new EventSegment();
                        JSONObject ev = segments.getJSONObject(j);
                        eventSegment.setTitle(ev.optString("title"));
                        eventSegment.setFrom(ev.optString("from"));
                        eventSegment.setTo(ev.optString("to"));
                        // Segments read their timestamps with getLong, so a missing or non-numeric
                        // timestamp throws and discards the whole schedule, whereas a missing day
                        // timestamp just becomes 0.
                        eventSegment.setFromTimestamp(ev.getLong("from_timestamp"));
                        eventSegment.setToTimestamp(ev.getLong("to_timestamp"));

                        // A segment's status is computed independently of its day's status, so a
                        // segment can be completed while its day is in progress.
                        if (ev.has("upcoming") && ev.has("in_progress") && ev.has("completed")) {
                            eventSegment.setUpcoming((ev.getInt("upcoming") == 1));
                            eventSegment.setInProgress((ev.getInt("in_progress") == 1));
                            eventSegment.setCompleted((ev.getInt("completed") == 1));
                        } else {
                            if ((System.currentTimeMillis() / 1000) < eventSegment.getFromTimestamp()) {

                                eventSegment.setUpcoming(true);
                                eventSegment.setInProgress(false);
                                eventSegment.setCompleted(false);

                            } else if ((System.currentTimeMillis() / 1000) < eventSegment.getToTimestamp()) {

                                eventSegment.setUpcoming(false);
                                eventSegment.setInProgress(true);
                                eventSegment.setCompleted(false);
                            } else {
                                eventSegment.setUpcoming(false);
                                eventSegment.setInProgress(false);
                                eventSegment.setCompleted(true);
                            }
                        }
                        arrayList.add(eventSegment);
                    }
                    eventDay.setSegments(arrayList);
                }
                // Days are appended in array order; nothing here sorts them by timestamp.
                list.add(eventDay);
            }
            result.setDays(list);

        } catch (Exception e) {
            AppUtils.logException(e);
            result = null;
        }

        return result;
    }

    public String getCalendarDescription() {
        return calendarDescription;
    }

    public long getCalendarEnd() {
        return calendarEnd;
    }

    public long getCalendarStart() {
        return calendarStart;
    }

    public ArrayList getDays() {
        return days;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getTimeOffset() {
        return timeOffset;
    }

    public String getICalUrl() {
        return iCalUrl;
    }

    public boolean isShowAddToCalendar() {
        return showAddToCalendar;
    }

    public void setCalendarDescription(String calendarDescription) {
        this.calendarDescription = calendarDescription;
    }

    public void setCalendarEnd(long calendarEnd) {
        this.calendarEnd = calendarEnd;
    }

    public void setCalendarStart(long calendarStart) {
        this.calendarStart = calendarStart;
    }

    public void setDays(ArrayList days) {
        this.days = days;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setShowAddToCalendar(boolean showAddToCalendar) {
        this.showAddToCalendar = showAddToCalendar;
    }

    public void setTimeOffset(String timeOffset) {
        this.timeOffset = timeOffset;
    }

    public void setICalUrl(String iCalUrl) {
        this.iCalUrl = iCalUrl;
    }
}

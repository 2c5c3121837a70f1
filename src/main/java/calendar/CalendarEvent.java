/*
 * Models one calendar entry decoded from a JSON object, plus a list decoder that feeds
 * CalendarResponse. parse copies each key with org.json's lenient opt getters, so missing keys
 * become 0, false or an empty string rather than errors. It then parses the optional nested
 * timeData through EventTimeData and builds the BadgeListFragment from the type, subType and color
 * values already set. The class is Serializable, so whole lists can travel in a Bundle, as
 * EventsDialogFragment does.
 */
package calendar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarEvent implements Serializable {
    /**
     * Each of these defaults to 0 when its JSON key is missing, since parse reads them with
     * optInt.
     */
    private int id, duration, timeOffset, hour, minute;
    /**
     * Parse sets each of these to an empty string, not null, when its key is absent; the dialog
     * calls getType and getLink directly on tapped events and depends on that.
     */
    private String type, subType, userId, title, description, descriptionText, datum, meridian, location, textColor, color, registerLink, unregisterLink, link;
    private boolean showDescription, allDay, social, showRegister;
    /**
     * Read from the "start" and "end" keys with optLong and stored without conversion; an absent
     * value becomes 0.
     */
    private long startDate, endDate;
    /**
     * Stays null unless the JSON contains a "timeData" key.
     */
    private EventTimeData timeData;
    /**
     * Derived badge data, not read directly from JSON; it is built at the end of parse.
     */
    private BadgeListFragment eventType;

    /**
     * Returns null both for null input and on any exception, such as malformed JSON, without
     * logging, so the caller cannot tell the two apart.
     */
    public static CalendarEvent parse(String json) {
        if (json == null) {
            return null;
        } else {
            CalendarEvent calendarEvent = new CalendarEvent();

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);

                calendarEvent.setId(jsonObject.optInt("id"));
                calendarEvent.setType(jsonObject.optString("type"));
                calendarEvent.setSubType(jsonObject.optString("subType"));
                calendarEvent.setUserId(jsonObject.optString("user_id"));
                calendarEvent.setTitle(jsonObject.optString("title"));
                calendarEvent.setDescription(jsonObject.optString("description"));
                calendarEvent.setShowDescription(jsonObject.optBoolean("showDescription"));
                calendarEvent.setDescriptionText(jsonObject.optString("description_text"));
                calendarEvent.setStartDate(jsonObject.optLong("start"));
                calendarEvent.setEndDate(jsonObject.optLong("end"));
                calendarEvent.setTimeOffset(jsonObject.optInt("timeOffset"));
                calendarEvent.setDatum(jsonObject.optString("datum"));
                calendarEvent.setHour(jsonObject.optInt("hour"));
                calendarEvent.setMinute(jsonObject.optInt("minute"));
                calendarEvent.setMeridian(jsonObject.optString("meridian"));
                calendarEvent.setDuration(jsonObject.optInt("duration"));
                calendarEvent.setLocation(jsonObject.optString("location"));
                calendarEvent.setTextColor(jsonObject.optString("textColor"));
                calendarEvent.setColor(jsonObject.optString("color"));
                calendarEvent.setAllDay(jsonObject.optBoolean("allDay"));
                calendarEvent.setSocial(jsonObject.optBoolean("social"));
                calendarEvent.setShowRegister(jsonObject.optBoolean("showRegister"));
                calendarEvent.setRegisterLink(jsonObject.optString("registerLink"));
                calendarEvent.setUnregisterLink(jsonObject.optString("unregisterLink"));
                calendarEvent.setLink(jsonObject.optString("link"));

                // The nested object is turned back into text because EventTimeData.parse takes
                // JSON text.
                if (jsonObject.has("timeData"))
                    calendarEvent.setTimeData(EventTimeData.parse(jsonObject.optJSONObject("timeData").toString()));

                // Must run after the type, subType, textColor and color setters above, since it
                // reads those values back through the getters.
                BadgeListFragment clt = new BadgeListFragment(calendarEvent.getType(), calendarEvent.getSubType(), calendarEvent.getTextColor(), calendarEvent.getColor());

                calendarEvent.setEventType(clt);

            } catch (Exception e) {
                return null;
            }

            return calendarEvent;
        }
    }

    /**
     * Decodes a JSON array of events and silently drops elements that parse rejects. For example,
     * an array of three elements whose second is not an object yields a list of two. Text that is
     * not a JSON array gives an empty list rather than null.
     */
    public static List<CalendarEvent> parseList(String json) {
        List<CalendarEvent> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); ++i) {
                // Each element is serialized and parsed on its own, so one bad element is skipped
                // without aborting the rest.
                CalendarEvent object = CalendarEvent.parse(jsonArray.get(i).toString());
                if (object != null) {
                    list.add(object);
                }
            }
            return list;
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMeridian(String meridian) {
        this.meridian = meridian;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setRegisterLink(String registerLink) {
        this.registerLink = registerLink;
    }

    public void setShowDescription(boolean showDescription) {
        this.showDescription = showDescription;
    }

    public void setShowRegister(boolean showRegister) {
        this.showRegister = showRegister;
    }

    public void setSocial(boolean social) {
        this.social = social;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setTimeData(EventTimeData timeData) {
        this.timeData = timeData;
    }

    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnregisterLink(String unregisterLink) {
        this.unregisterLink = unregisterLink;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getColor() {
        return color;
    }

    public String getDescription() {
        return description;
    }

    public long getEndDate() {
        return endDate;
    }

    public BadgeListFragment getEventType() {
        return eventType;
    }

    public int getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public long getStartDate() {
        return startDate;
    }

    public String getSubType() {
        return subType;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDatum(String datum) {
        this.datum = datum;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setEventType(BadgeListFragment eventType) {
        this.eventType = eventType;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    /**
     * Lists every field for logging; the dialog writes this string to the log when an event is
     * tapped.
     */
    @Override
    public String toString() {
        return "S_Event{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", subType='" + subType + '\'' +
                ", userId='" + userId + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", showDescription=" + showDescription +
                ", descriptionText='" + descriptionText + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", timeOffset=" + timeOffset +
                ", datum='" + datum + '\'' +
                ", hour=" + hour +
                ", minute=" + minute +
                ", meridian='" + meridian + '\'' +
                ", timeData=" + timeData +
                ", duration=" + duration +
                ", location='" + location + '\'' +
                ", textColor='" + textColor + '\'' +
                ", color='" + color + '\'' +
                ", allDay=" + allDay +
                ", social=" + social +
                ", showRegister=" + showRegister +
                ", registerLink='" + registerLink + '\'' +
                ", unRegisterLink='" + unregisterLink + '\'' +
                ", link='" + link + '\'' +
                ", eventType=" + eventType +
                '}';
    }
}

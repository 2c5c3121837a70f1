/*
 * Parses one calendar item from a JSON object and carries it, as a Serializable value, to the list
 * adapter. parseList walks a JSON array and calls parse for each position. parse copies the
 * top-level fields, sets the type to "Event", and reads the times and date flags from a nested
 * timeData object. Fields that parse does not set, such as status, category and locked, keep their
 * Java defaults.
 */
package app.events;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Event implements Serializable {
    /**
     * startTime and endTime come from timeData and stay 0 when timeData is absent; the adapter
     * treats startTime as seconds.
     */
    private long startTime;
    private long endTime;
    private long id;
    private String title;
    private String picture;
    private int status;
    private String type;
    private String link;
    private String context;
    private boolean bundle;
    private boolean sameDate;
    private boolean showHour;

    public String getCategory() {
        return category;
    }

    public boolean isLocked() {
        return locked;
    }

    private String category;
    private boolean locked;

    private static final long serialVersionUID = 1L;


    /**
     * Returns null for null input and for any exception thrown while reading, after logging it.
     * String fields default to "" and booleans to false, so callers can use String methods on them
     * without null checks.
     */
    private static Event parse(JSONObject jEvent) {
        if (jEvent == null) {
            return null;
        }

        try {
            Event event = new Event();


            // The id is read with optLong, so values beyond int range survive.
            event.setId(jEvent.optLong("id",0));
            event.setTitle(jEvent.optString("title", ""));
            event.setPicture(jEvent.optString("picture", ""));
            // The type is set to "Event" whatever the JSON holds, so every parsed item takes the
            // adapter's event branch.
            event.setType("Event");
            event.setLink(jEvent.optString("link", ""));
            event.setContext(jEvent.optString("context", ""));
            event.setBundle(jEvent.optBoolean("isBundle", false));


            // has() alone is not enough: optJSONObject returns null when timeData holds a
            // non-object such as a string, and getJSONObject would then throw. When this block is
            // skipped, the four time fields keep 0 and false.
            if (jEvent.has("timeData") && jEvent.optJSONObject("timeData") != null) {
                JSONObject jTimeData = jEvent.getJSONObject("timeData");
                event.setStartTime(jTimeData.optLong("startTime", (long) 0));
                event.setEndTime(jTimeData.optLong("endTime", (long) 0));
                event.setSameDate(jTimeData.optBoolean("sameDate", false));
                event.setShowHour(jTimeData.optBoolean("showHour", false));
            }

            return event;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * Keeps one entry per array index. A non-object element gives a null entry instead of being
     * skipped, so positions match the source array. jArray must be non-null.
     */
    public static List parseList(JSONArray jArray) {
        List events = new ArrayList();

        for (int i = 0; i < jArray.length(); i++) {
            events.add(parse(jArray.optJSONObject(i)));
        }

        return events;
    }


    public void setLink(String link) {
        this.link = link;
    }

    public String getContext() {
        return this.context;
    }

    public boolean isBundle() {
        return this.bundle;
    }

    public long getId() {
        return this.id;
    }

    public String getPicture() {
        return this.picture;
    }

    public String getTitle() {
        return this.title;
    }

    public int getStatus() {
        return this.status;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public String getType() {
        return this.type;
    }
    public String getLink() {
        return this.link;
    }
    public void setBundle(boolean bundle) {
        this.bundle = bundle;
    }

    public void setContext(String context) {
        this.context = context;
    }



    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setTitle(String title) {
        this.title = title;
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


    public void setType(String type) {
        this.type = type;
    }

}

/*
 * Holds the timing block nested under an event's "timeData" key: two long times, the sameDate and
 * showHour flags, and a text. CalendarEvent.parse hands the nested object to this parser as JSON
 * text.
 */
package calendar;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTimeData implements Serializable {
    private boolean sameDate, showHour;
    /**
     * Copied as sent from "startTime" and "endTime", with 0 when absent; nothing here converts
     * them.
     */
    private long startTime, endTime;
    private String text;

    /**
     * Only JSONException is caught, so invalid JSON gives null. Absent keys fall back to 0, false
     * or an empty string.
     */
    public static EventTimeData parse(String json) {
        if (json == null) {
            return null;
        } else {
            EventTimeData eventTimeData = new EventTimeData();

            try {
                JSONObject jsonObject = new JSONObject(json);

                eventTimeData.setStartTime(jsonObject.optLong("startTime"));
                eventTimeData.setEndTime(jsonObject.optLong("endTime"));
                eventTimeData.setSameDate(jsonObject.optBoolean("sameDate"));
                eventTimeData.setShowHour(jsonObject.optBoolean("showHour"));
                eventTimeData.setText(jsonObject.optString("text"));
                return eventTimeData;
            } catch (JSONException e) {
            }

            return null;
        }
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isSameDate() {
        return sameDate;
    }

    public boolean isShowHour() {
        return showHour;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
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

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Used when CalendarEvent.toString prints its timeData field; a null timeData prints as "null"
     * instead.
     */
    @Override
    public String toString() {
        return "S_TimeData{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", sameDate=" + sameDate +
                ", showHour=" + showHour +
                ", text='" + text + '\'' +
                '}';
    }
}

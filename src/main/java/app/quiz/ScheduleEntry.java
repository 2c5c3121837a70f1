/*
 * Parses schedule entries from server JSON. The title, date, status and id come from the top
 * level, while start and end times, two display flags and a text are read from a nested timeData
 * object. parse handles one object, and parseList handles an array while skipping the elements
 * parse rejects.
 */
package app.quiz;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleEntry {

    private String title;
    private String date;
    private long startTime;
    private long endTime;
    private boolean sameDate;
    private boolean showHour;
    private String text;
    private String status;
    private int id;

    /**
     * Returns null for a null response, or for text that is not a JSON object after printing the
     * exception. Absent keys leave defaults, so an entry without timeData has start and end times
     * of 0, both flags false and text null.
     */
    public static ScheduleEntry parse(String response) {
        ScheduleEntry sE = new ScheduleEntry();
        if (response == null) {
            return null;
        } else {
            try {
                JSONObject o = new JSONObject(response);
                if (o.has("id")) {
                    sE.setId(o.optInt("id"));
                }
                if (o.has("title") && o.optString("title") != null) {
                    sE.setTitle(o.optString("title"));
                }
                if (o.has("date") && o.optString("date") != null) {
                    sE.setDate(o.optString("date"));
                }
                // optJSONObject yields null when timeData is missing or is not an object, and in
                // either case all five time fields are skipped.
                if (o.has("timeData") && o.optJSONObject("timeData") != null) {
                    JSONObject timeData = o.optJSONObject("timeData");
                    if (timeData.has("startTime")) {
                        // Both times are read as long with optLong, so a non-numeric value becomes
                        // 0.
                        sE.setStartTime(timeData.optLong("startTime"));
                    }
                    if (timeData.has("endTime")) {
                        sE.setEndTime(timeData.optLong("endTime"));
                    }
                    if (timeData.has("sameDate")) {
                        sE.setSameDate(timeData.optBoolean("sameDate"));
                    }
                    if (timeData.has("showHour")) {
                        sE.setShowHour(timeData.optBoolean("showHour"));
                    }
                    if (timeData.has("text") && timeData.optString("text") != null) {
                        sE.setText(timeData.optString("text"));
                    }
                }
                if (o.has("status") && o.optString("status") != null) {
                    sE.setStatus(o.optString("status"));
                }
                return sE;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Any JSONException, including one for text that is not an array, returns a new empty list
     * instead of the entries gathered so far.
     */
    public static List parseList(String response) {
        List list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                ScheduleEntry entry = parse(array.get(i).toString());
                if (entry != null) {
                    list.add(entry);
                }
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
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

    public void setSameDate(boolean sameDate) {
        this.sameDate = sameDate;
    }

    public void setShowHour(boolean showHour) {
        this.showHour = showHour;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

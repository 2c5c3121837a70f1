/*
 * Holds one record parsed from a JSON object and turns a JSON array string into a list of such
 * records. The record carries a title, a time range and display flags read from a nested timeData
 * object, plus a photo, a link, a type, bundle bounds and attendance counts. fromJsonList parses
 * the array and hands each element to fromJson, which copies only the keys that are present.
 * Elements that fail to parse are dropped one by one rather than failing the whole list.
 */
package app.team;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Any key missing from the JSON leaves its field at the Java default: 0 for numbers, false for
 * flags and null for strings. The class is Serializable, so every field type it holds must stay
 * serializable too.
 */
public class Employee implements Serializable {
    private int id;
    private String title;
    private long startTime;
    private long endTime;
    private boolean sameDate;
    private boolean showHour;
    private String text;
    private String photo;
    private String url;
    private int type;
    private boolean bundle;
    private String date;
    private int timestamp;
    private int attendees;
    private int attendeesUnique;
    private int attendance;
    private String slavesNr;
    private String bundleStart;
    private String bundleEnd;
    private String connectedWith;
    private String courseTitle;
    private boolean loaded;


    /**
     * Returns null when the input is null or when any step inside the try throws, so a caller sees
     * either a filled record or nothing. It is private and is reached only through fromJsonList.
     */
    private static Employee fromJson(String json) {
        Employee employee = new Employee();
        if (json == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("id")) {
                employee.setId(jsonObject.optInt("id"));
            }
            if (jsonObject.has("title") && jsonObject.optString("title") != null) {
                employee.setTitle(jsonObject.optString("title"));
            }

            // Missing top-level keys are just skipped, but getJSONObject throws when timeData
            // exists and is not an object. The catch then discards the whole record, not just the
            // time fields.
            if (jsonObject.has("timeData")) {
                JSONObject timeData = jsonObject.getJSONObject("timeData");
                if (timeData.has("startTime")) {
                    employee.setStartTime(timeData.optLong("startTime"));
                }
                if (timeData.has("endTime")) {
                    employee.setEndTime(timeData.optLong("endTime"));
                }
                if (timeData.has("sameDate")) {
                    employee.setSameDate(timeData.optBoolean("sameDate"));
                }
                if (timeData.has("showHour")) {
                    employee.setShowHour(timeData.optBoolean("showHour"));
                }
                if (timeData.has("text") && timeData.optString("text") != null) {
                    employee.setText(timeData.optString("text"));
                }
            }

            if (jsonObject.has("photo") && jsonObject.optString("photo") != null) {
                employee.setPhoto(jsonObject.optString("photo"));
            }

            if (jsonObject.has("url") && jsonObject.optString("url") != null) {
                employee.setUrl(jsonObject.optString("url"));
            }

            // optInt coerces numeric strings and falls back to 0 otherwise. For example,
            // "type":"3" gives 3, while "type":"abc" gives 0 and no error.
            if (jsonObject.has("type")) employee.setType(jsonObject.optInt("type"));
            if (jsonObject.has("bundle")) employee.setBundle(jsonObject.optBoolean("bundle"));
            if (jsonObject.has("date") && jsonObject.optString("date") != null) {
                employee.setDate(jsonObject.optString("date"));
            }
            if (jsonObject.has("timestamp")) employee.setTimestamp(jsonObject.optInt("timestamp"));
            // The value set here is overwritten further down whenever attendeesUnique is present.
            // For example, attendees 12 with attendeesUnique 9 leaves getAttendees() returning 9,
            // and with no attendeesUnique it stays 12.
            if (jsonObject.has("attendees")) employee.setAttendees(jsonObject.optInt("attendees"));
            if (jsonObject.has("attendance"))
                employee.setAttendance(jsonObject.optInt("attendance"));
            if (jsonObject.has("attendeesUnique"))
                employee.setAttendeesUnique(jsonObject.optInt("attendeesUnique"));
            if (jsonObject.has("slavesNr") && jsonObject.optString("slavesNr") != null) {
                employee.setSlavesNr(jsonObject.optString("slavesNr"));
            }
            if (jsonObject.has("bundleStart") && jsonObject.optString("bundleStart") != null) {
                employee.setBundleStart(jsonObject.optString("bundleStartUTC"));
            }
            if (jsonObject.has("bundleEnd") && jsonObject.optString("bundleEnd") != null) {
                employee.setBundleEnd(jsonObject.optString("bundleEndUTC"));
            }
            if (jsonObject.has("connectedWith") && jsonObject.optString("connectedWith") != null) {
                employee.setConnectedWith(jsonObject.optString("connectedWith"));
            }
            // the unique attendee count also replaces the attendee count
            if (jsonObject.has("attendeesUnique"))
                employee.setAttendees(jsonObject.optInt("attendeesUnique"));
            if (jsonObject.has("course_title"))
                employee.setCourseTitle(jsonObject.optString("course_title"));
            // Every freshly parsed record starts with loaded false, and isLoaded reports false
            // until a caller sets it.
            employee.setLoaded(false);

        } catch (Exception e) {
            return null;
        }
        return employee;
    }

    /**
     * Never returns null: a string that is not a JSON array is logged and gives an empty list. For
     * example, an array of three objects where the second has a non-object timeData yields a list
     * of two, in their original order.
     */
    public static List<Employee> fromJsonList(String jsonString) {
        List<Employee> employeeList = new ArrayList<>();
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is turned back into text and parsed again as an object. A number or
                // plain string in the array therefore fails inside fromJson and is skipped instead
                // of stopping the loop.
                Employee employee = fromJson(jsonArray.get(i).toString());
                if (employee != null) employeeList.add(employee);
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
            // The caller gets a new empty list here rather than null, so it can iterate without a
            // null check.
            return new ArrayList<>();
        }
        return employeeList;
    }

    public int getAttendance() {
        return attendance;
    }

    public int getAttendees() {
        return attendees;
    }

    public int getAttendeesUnique() {
        return attendeesUnique;
    }

    public String getBundleEnd() {
        return bundleEnd;
    }

    public String getBundleStart() {
        return bundleStart;
    }

    public String getConnectedWith() {
        return connectedWith;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public String getSlavesNr() {
        return slavesNr;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isBundle() {
        return bundle;
    }

    public boolean isSameDate() {
        return sameDate;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isShowHour() {
        return showHour;
    }

    public void setAttendance(int attendance) {
        this.attendance = attendance;
    }

    public void setAttendees(int attendees) {
        this.attendees = attendees;
    }

    public void setAttendeesUnique(int attendeesUnique) {
        this.attendeesUnique = attendeesUnique;
    }

    public void setBundleEnd(String bundleEnd) {
        this.bundleEnd = bundleEnd;
    }

    public void setBundleStart(String bundleStart) {
        this.bundleStart = bundleStart;
    }

    public void setConnectedWith(String connectedWith) {
        this.connectedWith = connectedWith;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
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

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSameDate(boolean sameDate) {
        this.sameDate = sameDate;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setShowHour(boolean showHour) {
        this.showHour = showHour;
    }

    public void setSlavesNr(String slavesNr) {
        this.slavesNr = slavesNr;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBundle(boolean bundle) {
        this.bundle = bundle;
    }
}

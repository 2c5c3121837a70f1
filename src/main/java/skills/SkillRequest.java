/*
 * A serializable record of one skill request, built from a server JSON object by fromJson and read
 * through getters. fromJson copies scalar fields with defaults for missing keys and collects job
 * and unit names from arrays of objects. It takes the person's name, photo and id from a nested
 * user object when one is present.
 */
package skills;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkillRequest implements Serializable {
    /**
     * Kept as the text the server sends; no parsing into a date happens here.
     */
    private String dateUtc;
    /**
     * Days until due, or -1 when the JSON has no "due" key.
     */
    private int dueDays;
    private int frequency;
    private long id;
    private boolean active;
    private boolean editable;
    private long reqId;
    private int status;
    private String firstName;
    private String lastName;
    private String photo;
    private long userId;
    /**
     * Initialised here so fromJson can add to them directly, and getJobs never returns null.
     */
    private List<String> jobs = new ArrayList<>();
    private List<String> units = new ArrayList<>();

    public static SkillRequest fromJson(JSONObject object) {
        SkillRequest request = new SkillRequest();
        // Missing keys fall back to defaults: "" for dateUTC, -1 for due, false for the booleans
        // and 0 for the other numbers.
        request.setDateUtc(object.optString("dateUTC", ""));
        request.setDueDays(object.optInt("due", -1));
        request.setEditable(object.optBoolean("editable"));
        request.setActive(object.optBoolean("isActive"));
        request.setStatus(object.optInt("status"));
        request.setId(object.optLong("id"));
        request.setReqId(object.optLong("reqId"));
        request.setFrequency(object.optInt("frequency"));

        JSONArray jobsArray = object.optJSONArray("jobs");
        // Only the "name" of each job or unit entry is kept; other fields are dropped.
        if(jobsArray != null) for(int i = 0; i < jobsArray.length(); i++) request.jobs.add(jobsArray.optJSONObject(i).optString("name"));
        JSONArray unitsArray = object.optJSONArray("units");
        if(unitsArray != null) for(int i = 0; i < unitsArray.length(); i++) request.units.add(unitsArray.optJSONObject(i).optString("name"));

        // User fields come either from a nested "user" object or from the request itself
        JSONObject user = object.optJSONObject("user");
        // For example, a request with no "user" key but a top-level "userId" of 7 gets userId 7.
        if(user == null) user = object;
        request.setFirstName(user.optString("firstname"));
        request.setLastName(user.optString("lastname"));
        request.setPhoto(user.optString("photo"));
        request.setUserId(user.optLong("userId"));
        return request;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getDateUtc() {
        return dateUtc;
    }

    public int getDueDays() {
        return dueDays;
    }

    public int getFrequency() {
        return frequency;
    }

    public long getId() {
        return id;
    }

    /**
     * Returns the list itself, so changes made by the caller alter this record.
     */
    public List<String> getJobs() {
        return jobs;
    }

    public int getStatus() {
        return status;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoto() {
        return photo;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setDateUtc(String dateUtc) {
        this.dateUtc = dateUtc;
    }

    public void setDueDays(int dueDays) {
        this.dueDays = dueDays;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setReqId(long reqId) {
        this.reqId = reqId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}

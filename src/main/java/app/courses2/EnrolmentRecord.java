/*
 * Parses enrolment rows for a course's members from JSON into serializable records. parseList
 * reads the "members" array of a response object and turns each element into a record through
 * fromJson. When the response carries a url that AppUtils.parseUrl accepts, that url is copied
 * onto each non-null record. fromJson sets most fields only when their key is present. The
 * timestamps are the exception: they are always written, with 0 as the default.
 */
package app.courses2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnrolmentRecord implements Serializable {

    /**
     * Kept fixed so that serialized records stay readable across compatible class changes. An
     * incompatible change to the fields needs a new value.
     */
    private static final long serialVersionUID = 1L;

    private boolean archived;
    private boolean completeAsEquivalent;
    private boolean completeByAdmin;
    private boolean completeByAdminAsMaintainProgress;
    private boolean locked;
    private boolean me;
    private boolean reassigned;
    private boolean required;

    private boolean showSettings;

    private int completionsCount;

    /**
     * Each Timestamp field holds 0 when its key is missing or unreadable, since fromJson reads
     * them with an explicit default of 0.
     */
    private long dateCompletedTimestamp;
    private long dueDateTimestamp;
    private long enrolmentDateTimestamp;
    private long expirationDateTimestamp;
    private long id;
    private long lastRetakeDateTimestamp;

    private String completedBy;
    private String email;
    private String name;
    private String originalProgress;
    private String pastProgress;
    private String pastTime;
    private String photo;
    private String profileUrl;
    private String progress;
    private String surname;
    private String time;
    private String totalCourseTime;
    private String username;
    private String url;

    /**
     * Returns null for null input, for text that is not a JSON object, or when any step throws.
     * Otherwise each absent key leaves its field at the Java default.
     */
    public static EnrolmentRecord fromJson(String json){
        EnrolmentRecord enrolmentRecord = new EnrolmentRecord();
        if(json == null)
            return null;
        try{
            JSONObject jObj = new JSONObject(json);
            // The id is read with optLong, so a numeric string is accepted too. A present value
            // that cannot be read as a number gives 0.
            if(jObj.has("id") && jObj.optString("id") != null) enrolmentRecord.setId(jObj.optLong("id"));
            if(jObj.has("profile_url") && jObj.optString("profile_url") != null) enrolmentRecord.setProfileUrl(jObj.optString("profile_url"));
            if(jObj.has("photo") && jObj.optString("photo") != null) enrolmentRecord.setPhoto(jObj.optString("photo"));
            if(jObj.has("me")) enrolmentRecord.setMe(jObj.optBoolean("me"));
            // "superadmin" is written through setMe, so when both keys are present its value
            // replaces the one read from "me".
            if(jObj.has("superadmin")) enrolmentRecord.setMe(jObj.optBoolean("superadmin"));
            if(jObj.has("name") && jObj.optString("name") != null) enrolmentRecord.setName(jObj.optString("name"));
            if(jObj.has("surname") && jObj.optString("surname") != null) enrolmentRecord.setSurname(jObj.optString("surname"));
            if(jObj.has("username") && jObj.optString("username") != null) enrolmentRecord.setUsername(jObj.optString("username"));
            // This runs after name is set, so the middle name is appended after a space. For
            // example, name "X" and middlename "Y" give "X Y". The text "null" is not appended.
            if(jObj.has("middlename") && jObj.optString("middlename") != null && !jObj.optString("middlename").equals("null")) enrolmentRecord.setName(enrolmentRecord.getName() + " " + jObj.optString("middlename"));
            if(jObj.has("email") && jObj.optString("email") != null) enrolmentRecord.setEmail(jObj.optString("email"));
            if(jObj.has("time") && jObj.optString("time") != null) enrolmentRecord.setTime(jObj.optString("time"));
            // progress and past_progress reject the text "null", which leaves the field null.
            // time, email and the other text fields store whatever optString returns.
            if(jObj.has("progress") && jObj.optString("progress") != null && !jObj.optString("progress").equals("null")) enrolmentRecord.setProgress(jObj.optString("progress"));
            if(jObj.has("complete_by_admin")) enrolmentRecord.setCompleteByAdmin(jObj.optBoolean("complete_by_admin"));
            if(jObj.has("complete_as_equivalent")) enrolmentRecord.setCompleteAsEquivalent(jObj.optBoolean("complete_as_equivalent"));
            if(jObj.has("complete_by_admin_as_maintain_progress")) enrolmentRecord.setCompleteByAdminAsMaintainProgress(jObj.optBoolean("complete_by_admin_as_maintain_progress"));
            if(jObj.has("original_progress") && jObj.optString("original_progress") != null) enrolmentRecord.setOriginalProgress(jObj.optString("original_progress"));
            // Timestamps are read without a has check. Because of the explicit default, a missing
            // key and an unreadable value both store 0, and callers cannot tell them apart from a
            // real zero.
            enrolmentRecord.setDueDateTimestamp(jObj.optLong("due_date_timestamp",0));
            enrolmentRecord.setLastRetakeDateTimestamp(jObj.optLong("last_retake_date_timestamp",0));
            if(jObj.has("completed_by") && jObj.optString("completed_by") != null) enrolmentRecord.setCompletedBy(jObj.optString("completed_by"));
            enrolmentRecord.setDateCompletedTimestamp(jObj.optLong("date_completed_timestamp",0));
            enrolmentRecord.setEnrolmentDateTimestamp(jObj.optLong("enrolment_date_timestamp",0));
            enrolmentRecord.setExpirationDateTimestamp(jObj.optLong("expiration_date_timestamp",0));
            if(jObj.has("isLocked")) enrolmentRecord.setLocked(jObj.optBoolean("isLocked"));
            if(jObj.has("isRequired")) enrolmentRecord.setRequired(jObj.optBoolean("isRequired"));
            if(jObj.has("isReassigned")) enrolmentRecord.setReassigned(jObj.optBoolean("isReassigned"));
            if(jObj.has("past_time") && jObj.optString("past_time") != null) enrolmentRecord.setPastTime(jObj.optString("past_time"));
            if(jObj.has("past_progress") && jObj.optString("past_progress") != null && !jObj.optString("past_progress").equals("null")) enrolmentRecord.setPastProgress(jObj.optString("past_progress"));
            if(jObj.has("completions_count")) enrolmentRecord.setCompletionsCount(jObj.optInt("completions_count"));
            if(jObj.has("total_course_time") && jObj.optString("total_course_time") != null) enrolmentRecord.setTotalCourseTime(jObj.optString("total_course_time"));
            if(jObj.has("showSettings")) enrolmentRecord.setShowSettings(jObj.optBoolean("showSettings"));
            if(jObj.has("archived")) enrolmentRecord.setArchived(jObj.optBoolean("archived"));
            return enrolmentRecord;
        }catch(Exception ex){

        }
        return null;
    }

    /**
     * Expects an object holding a "members" array, not a bare array; without that key the result
     * is empty. If fromJson returns null for a member, that null is still added, so callers must
     * handle null elements. If the text is not a JSON object, or an element is not an object, the
     * exception is logged and whatever was collected so far is returned. For example, two good
     * members followed by a bad one gives a list of two.
     */
    public static List parseList(String json){
        List list = new ArrayList();
        try {
            JSONObject jObj = new JSONObject(json);
            if(jObj.has("members")) {
                // getJSONArray throws if "members" is not an array, and the catch then returns the
                // list while it is still empty.
                JSONArray list_array = new JSONObject(json).getJSONArray("members");
                int len = list_array.length();
                for (int i = 0; i < len; i++) {
                    json = list_array.getJSONObject(i).toString();
                    EnrolmentRecord enrolmentRecord = fromJson(json);
                    // The url check runs once per member but reads the response object, so each
                    // non-null record gets the same url. The null check skips members that
                    // fromJson rejected.
                    if(jObj.has("url") && AppUtils.parseUrl(jObj.optString("url")) != null) {
                        if(enrolmentRecord != null)
                            enrolmentRecord.setUrl(jObj.optString("url"));
                    }
                    list.add(enrolmentRecord);
                }
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
            return list;
        }
        return list;
    }

    public void setExpirationDateTimestamp(long expirationDateTimestamp) {
        this.expirationDateTimestamp = expirationDateTimestamp;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setReassigned(boolean reassigned) {
        this.reassigned = reassigned;
    }

    public void setLastRetakeDateTimestamp(long lastRetakeDateTimestamp) {
        this.lastRetakeDateTimestamp = lastRetakeDateTimestamp;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setMe(boolean me) {
        this.me = me;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginalProgress(String originalProgress) {
        this.originalProgress = originalProgress;
    }

    public void setPastProgress(String pastProgress) {
        this.pastProgress = pastProgress;
    }

    public void setPastTime(String pastTime) {
        this.pastTime = pastTime;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setShowSettings(boolean showSettings) {
        this.showSettings = showSettings;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTotalCourseTime(String totalCourseTime) {
        this.totalCourseTime = totalCourseTime;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getProgress() {
        return progress;
    }

    public String getSurname() {
        return surname;
    }

    public String getTime() {
        return time;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isCompleteAsEquivalent() {
        return completeAsEquivalent;
    }

    public boolean isCompleteByAdmin() {
        return completeByAdmin;
    }

    public boolean isCompleteByAdminAsMaintainProgress() {
        return completeByAdminAsMaintainProgress;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setCompleteAsEquivalent(boolean completeAsEquivalent) {
        this.completeAsEquivalent = completeAsEquivalent;
    }

    public void setCompleteByAdmin(boolean completeByAdmin) {
        this.completeByAdmin = completeByAdmin;
    }

    public void setCompleteByAdminAsMaintainProgress(boolean completeByAdminAsMaintainProgress) {
        this.completeByAdminAsMaintainProgress = completeByAdminAsMaintainProgress;
    }

    public void setCompletedBy(String completedBy) {
        this.completedBy = completedBy;
    }

    public void setCompletionsCount(int completionsCount) {
        this.completionsCount = completionsCount;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDateCompletedTimestamp(long dateCompletedTimestamp) {
        this.dateCompletedTimestamp = dateCompletedTimestamp;
    }

    public void setDueDateTimestamp(long dueDateTimestamp) {
        this.dueDateTimestamp = dueDateTimestamp;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEnrolmentDateTimestamp(long enrolmentDateTimestamp) {
        this.enrolmentDateTimestamp = enrolmentDateTimestamp;
    }
}

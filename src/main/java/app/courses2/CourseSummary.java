/*
 * Parses one course entry from JSON into a data holder, and a JSON array of entries into a list.
 * The id, name, photo and compliance come from top-level keys. Counts, rates, timing and status
 * come from a nested "general" object. Each field is set only when its key is present, so missing
 * keys leave the Java defaults. An entry that fails to parse yields null and is left out of the
 * list.
 */
package app.courses2;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseSummary {

    private String action;
    private String averageSuccessRate;
    private String averageTime;
    private String courseTitle;
    private String key;
    private String lastUpdate;
    private String name;
    private String photo;
    private String visibleToEveryone;
    private String compliance;

    private int averageProgress;
    private int completionRates;
    private int compliantRate;
    private int enrolled;
    private int id;
    private int overdue;
    private int publishingTimestamp;

    private boolean loaded;

    /**
     * Returns null for null input or when any step throws. This includes a "general" value that is
     * not a JSON object.
     */
    public static CourseSummary fromJson(String json){
        CourseSummary courseSummary = new CourseSummary();
        if(json == null)
            return null;
        try{
            JSONObject jObj = new JSONObject(json);
            if(jObj.has("id")) courseSummary.setId(jObj.optInt("id"));
            // Only some keys are also compared with the text "null". For the others, whatever text
            // optString gives is stored as is.
            if(jObj.has("name") && jObj.optString("name") != null) courseSummary.setName(jObj.optString("name"));
            if(jObj.has("photo") && jObj.optString("photo") != null) courseSummary.setPhoto(jObj.optString("photo"));
            if(jObj.has("compliance") && jObj.optString("compliance") != null) courseSummary.setCompliance(jObj.optString("compliance"));
            if(jObj.has("general")) {
                // "general" is parsed again from its text form, so a value that is not an object
                // throws, and the whole entry becomes null.
                JSONObject general = new JSONObject(jObj.get("general").toString());
                // optInt gives 0 when a present value cannot be read as a number, so a non-numeric
                // count or rate is stored as 0.
                if(general.has("publishing_timestamp")) courseSummary.setPublishingTimestamp(general.optInt("publishing_timestamp"));
                if(general.has("enrolled")) courseSummary.setEnrolled(general.optInt("enrolled"));
                if(general.has("completion_rates")) courseSummary.setCompletionRates(general.optInt("completion_rates"));
                if(general.has("average_progress")) courseSummary.setAverageProgress(general.optInt("average_progress"));
                if(general.has("average_success_rate") && general.optString("average_success_rate") != null && !general.optString("average_success_rate").equals("null")) courseSummary.setAverageSuccessRate(general.optString("average_success_rate"));
                if(general.has("average_time") && general.optString("average_time") != null) courseSummary.setAverageTime(general.optString("average_time"));
                if(general.has("visible_to_everyone") && general.optString("visible_to_everyone") != null) courseSummary.setVisibleToEveryone(general.optString("visible_to_everyone"));
                if(general.has("course_title") && general.optString("course_title") != null) courseSummary.setCourseTitle(general.optString("course_title"));
                // For key, action, lastUpdate and average_success_rate, the text "null" is
                // rejected, which leaves the field null instead of holding that text.
                if(general.has("key") && general.optString("key") != null && !general.optString("key").equals("null")) courseSummary.setKey(general.optString("key"));
                if(general.has("action") && general.optString("action") != null && !general.optString("action").equals("null")) courseSummary.setAction(general.optString("action"));
                if(general.has("lastUpdate") && general.optString("lastUpdate") != null && !general.optString("lastUpdate").equals("null")) courseSummary.setLastUpdate(general.optString("lastUpdate"));
                if(general.has("overdue") ) courseSummary.setOverdue(general.optInt("overdue"));
                if(general.has("compliant_rate") ) courseSummary.setCompliantRate(general.optInt("compliant_rate"));
            }
            // Every parsed entry starts with loaded false, and isLoaded reports that until a
            // caller sets it.
            courseSummary.setLoaded(false);
            return courseSummary;
        }catch(Exception ex){

        }
        return null;
    }

    /**
     * Parses each array element through fromJson and skips any that return null, so the list can
     * be shorter than the array. For example, three entries with one unparseable gives two. If the
     * text is not a JSON array, the error is logged and a fresh empty list is returned.
     */
    public static List parseList(String json){
        List list = new ArrayList();
        try {
            JSONArray entries = new JSONArray(json);
            for (int i = 0; i < entries.length(); i++) {
                // The parameter is reused to hold each element's text. Elements that are not
                // objects make fromJson return null, so they are skipped.
                json = entries.get(i).toString();
                CourseSummary courseSummary = fromJson(json);
                if (courseSummary != null)
                    list.add(courseSummary);
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
            return new ArrayList();
        }
        return list;
    }

    public void setVisibleToEveryone(String visibleToEveryone) {
        this.visibleToEveryone = visibleToEveryone;
    }

    public int getCompletionRates() {
        return completionRates;
    }

    public int getCompliantRate() {
        return compliantRate;
    }

    public int getId() {
        return id;
    }

    public int getEnrolled() {
        return enrolled;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAverageProgress(int averageProgress) {
        this.averageProgress = averageProgress;
    }

    public void setAverageSuccessRate(String averageSuccessRate) {
        this.averageSuccessRate = averageSuccessRate;
    }

    public void setAverageTime(String averageTime) {
        this.averageTime = averageTime;
    }

    public void setCompletionRates(int completionRates) {
        this.completionRates = completionRates;
    }

    public void setCompliance(String compliance) {
        this.compliance = compliance;
    }

    public void setCompliantRate(int compliantRate) {
        this.compliantRate = compliantRate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public void setEnrolled(int enrolled) {
        this.enrolled = enrolled;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOverdue(int overdue) {
        this.overdue = overdue;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPublishingTimestamp(int publishingTimestamp) {
        this.publishingTimestamp = publishingTimestamp;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}

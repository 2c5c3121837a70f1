/*
 * Collects the figures for a members statistics dashboard from one JSON object whose top-level
 * sections (members, courses, OTJ, curricula, exams, vignettes, events, careers) each map onto a
 * group of fields. fromJson creates a fresh instance, fills each group only when its section is
 * present, and picks the selected filter from the parsed options. The rest of the class is plain
 * getters and setters. filters and careers start as empty lists, so an absent section still gives
 * an empty collection.
 */
package app.stats;

import app.dashboard3.CategoryOption;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembersDashboard {
    private int employeers;
    /**
     * Holds the CategoryOption values built by fromJson; it stays the initial empty list when
     * generalMembers is absent.
     */
    private ArrayList filters = new ArrayList();
    private int filterId;
    private int completionRate;
    private int totalCourses;
    private int courses;
    private boolean hideStats;
    private boolean vignetteEnabled;
    private boolean enableRetired;
    private int purchasedCourses;
    private int privateCourses;
    private long lastUpdate;
    private int totalVignettes;
    private String key;
    private String hours;
    private boolean canSeeMembersDashboard;
    private int trainingsCount;
    private int tasksCount;
    private int totalCurricula;
    private int curriculumCourses;
    private int privateCurricula;
    private int totalExams;
    /**
     * Holds at most five Career entries from generalCareers; it stays empty when that array is
     * missing or empty.
     */
    private List careers = new ArrayList();
    private int totalEvents;
    private int totalAttendeesUnique;
    private int averageIltAttendance;
    private int averageVcAttendance;
    private boolean careersEnabled;

    /**
     * Each section is read with opt accessors, so missing keys inside a present section give 0,
     * false or an empty string rather than an error.
     */
    public static MembersDashboard fromJson(JSONObject json) {
        MembersDashboard res = new MembersDashboard();

        if (json == null) {
            return null;
        }
        // Every general section is optional and read independently; a missing one leaves its
        // fields at 0, false or null.
        JSONObject o = json.optJSONObject("generalMembers");

        if (o != null) {

            res.setEmployeers(o.optInt("employeers"));
            // hours stays text and defaults to an empty string; key uses optString, which also
            // gives an empty string when absent.
            res.setHours(o.optString("hours",""));
            res.setCourses(o.optInt("courses"));
            res.setCompletionRate(o.optInt("completionRate"));
            res.setHideStats(o.optBoolean("hideStats",false));
            res.setLastUpdate(o.optLong("lastUpdate",0));
            res.setKey(o.optString("key"));
            ArrayList<CategoryOption> fil=new ArrayList<>();
            JSONArray f=o.optJSONArray("filters");
            if(f!=null){
                for(int i=0;i<f.length();i++){
                    // f.optJSONObject returns null for an element that is not an object, and that
                    // null is what CategoryOption.fromJson then receives.
                    fil.add(CategoryOption.fromJson(f.optJSONObject(i)));
                }
            }

            // The last option marked default wins because the loop does not stop early: with
            // defaults at ids 3 and 7, filterId ends as 7. With no default, filterId stays 0.
            for(CategoryOption c: fil){
                if(c.isDefault()){
                    res.setFilterId(c.getId());
                }
            }
            res.setFilters(fil);


        }
        o = json.optJSONObject("generalCourses");
        if (o != null) {
            res.setTotalCourses(o.optInt("totalCourses"));
            res.setPrivateCourses(o.optInt("privateCourses"));
            res.setPurchasedCourses(o.optInt("purchasedCourses"));
            // enableRetired is false unless the section sets it.
            res.setEnableRetired(o.optBoolean("enableRetired",false));
        }
        o = json.optJSONObject("generalOTJ");
        if (o != null) {
            res.setTrainingsCount(o.optInt("trainingsCount"));
            res.setTasksCount(o.optInt("tasksCount"));
        }

        o = json.optJSONObject("generalCurriculum");
        if (o != null) {
            res.setTotalCurricula(o.optInt("totalCurricula"));
            res.setPrivateCurricula(o.optInt("privateCurricula"));
            // Reads totalCourses from generalCurriculum into curriculumCourses, separate from the
            // totalCourses of generalCourses above.
            res.setCurriculumCourses(o.optInt("totalCourses"));
        }

        o = json.optJSONObject("generalExams");
        if (o != null) {
            res.setTotalExams(o.optInt("totalExams"));
        }


        o = json.optJSONObject("generalVignette");
        if (o != null) {
            res.setTotalVignettes(o.optInt("totalVignettes"));
            // The isEnabled key becomes vignetteEnabled; absent means false.
            res.setVignetteEnabled(o.optBoolean("isEnabled"));
        }

        o = json.optJSONObject("generalEvents");
        if (o != null) {
            res.setTotalEvents(o.optInt("totalEvents"));
            // Both attendance averages are whole numbers because they are read with optInt.
            res.setAverageIltAttendance(o.optInt("averageIltAttendance"));
            res.setAverageVcAttendance(o.optInt("averageVcAttendance"));
            res.setTotalAttendeesUnique(o.optInt("totalAttendeesUnique"));
        }

        JSONArray a = json.optJSONArray("generalCareers");
        if (a != null) {
            if (a != null && a.length() > 0) {

                List<Career> careers = new ArrayList<Career>();

                // only the first five careers are kept
                int count = a.length() > 5 ? 5 : a.length();

                // With 8 entries count is 5; with 3 it is 3. Each Career is built directly from
                // name and id rather than through Career.fromJson, so a missing name gives an
                // empty string and a missing id gives 0.
                for (int i = 0; i < count; i++) {
                    JSONObject c = a.optJSONObject(i);
                    Career career = new Career();
                    career.setName(c.optString("name"));
                    career.setId(c.optInt("id"));
                    careers.add(career);
                }
                res.setCareers(careers);
            }
        }

        // canSeeMembersDashboard defaults to false when absent, while generalCareersEnabled
        // defaults to true, so careers stay enabled unless the payload turns them off.
        res.setCanSeeMembersDashboard(json.optBoolean("canSeeMembersDashboard"));
        res.setCareersEnabled(json.optBoolean("generalCareersEnabled", true));
        return res;
    }

    public boolean getHideStats() {
        return hideStats;
    }

    public void setAverageIltAttendance(int averageIltAttendance) {
        this.averageIltAttendance = averageIltAttendance;
    }

    public void setAverageVcAttendance(int averageVcAttendance) {
        this.averageVcAttendance = averageVcAttendance;
    }

    public void setCanSeeMembersDashboard(boolean canSeeMembersDashboard) {
        this.canSeeMembersDashboard = canSeeMembersDashboard;
    }

    public void setVignetteEnabled(boolean vignetteEnabled) {
        this.vignetteEnabled = vignetteEnabled;
    }

    public void setCareers(List careers) {
        this.careers = careers;
    }

    public void setCompletionRate(int completionRate) {
        this.completionRate = completionRate;
    }

    public void setCourses(int courses) {
        this.courses = courses;
    }

    public void setCurriculumCourses(int curriculumCourses) {
        this.curriculumCourses = curriculumCourses;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public void setEmployeers(int employeers) {
        this.employeers = employeers;
    }

    public void setEnableRetired(boolean enableRetired) {
        this.enableRetired = enableRetired;
    }

    public void setCareersEnabled(boolean careersEnabled) {
        this.careersEnabled = careersEnabled;
    }

    public void setHideStats(boolean hideStats) {
        this.hideStats = hideStats;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setPrivateCourses(int privateCourses) {
        this.privateCourses = privateCourses;
    }

    public void setPrivateCurricula(int privateCurricula) {
        this.privateCurricula = privateCurricula;
    }

    public void setPurchasedCourses(int purchasedCourses) {
        this.purchasedCourses = purchasedCourses;
    }

    public void setFilters(ArrayList filters) {
        this.filters = filters;
    }

    public void setTasksCount(int tasksCount) {
        this.tasksCount = tasksCount;
    }

    public void setTotalAttendeesUnique(int totalAttendeesUnique) {
        this.totalAttendeesUnique = totalAttendeesUnique;
    }

    public void setTotalCourses(int totalCourses) {
        this.totalCourses = totalCourses;
    }

    public void setTotalCurricula(int totalCurricula) {
        this.totalCurricula = totalCurricula;
    }

    public int getAverageIltAttendance() {
        return this.averageIltAttendance;
    }

    public void setTotalEvents(int totalEvents) {
        this.totalEvents = totalEvents;
    }

    public int getAverageVcAttendance() {
        return this.averageVcAttendance;
    }

    public void setTotalExams(int totalExams) {
        this.totalExams = totalExams;
    }

    public List getCareers() {
        return this.careers;
    }

    public void setTotalVignettes(int totalVignettes) {
        this.totalVignettes = totalVignettes;
    }

    public int getCompletionRate() {
        return this.completionRate;
    }

    public void setTrainingsCount(int trainingsCount) {
        this.trainingsCount = trainingsCount;
    }

    public int getCourses() {
        return this.courses;
    }

    public int getCurriculumCourses() {
        return this.curriculumCourses;
    }

    public int getFilterId() {
        return this.filterId;
    }

    public int getEmployeers() {
        return this.employeers;
    }

    public String getHours() {
        return this.hours;
    }

    public String getKey() {
        return this.key;
    }

    public long getLastUpdate() {
        return this.lastUpdate;
    }

    public int getPrivateCourses() {
        return this.privateCourses;
    }

    public int getPrivateCurricula() {
        return this.privateCurricula;
    }

    public int getPurchasedCourses() {
        return this.purchasedCourses;
    }

    /**
     * Returns the held list itself, so changes made by callers show up here.
     */
    public ArrayList getFilters() {
        return this.filters;
    }

    public int getTasksCount() {
        return this.tasksCount;
    }

    public int getTotalAttendeesUnique() {
        return this.totalAttendeesUnique;
    }

    public int getTotalCourses() {
        return this.totalCourses;
    }

    public int getTotalCurricula() {
        return this.totalCurricula;
    }

    public int getTotalEvents() {
        return this.totalEvents;
    }

    public int getTotalExams() {
        return this.totalExams;
    }

    public int getTotalVignettes() {
        return this.totalVignettes;
    }

    public int getTrainingsCount() {
        return this.trainingsCount;
    }

    public boolean getVignetteEnabled() {
        return this.vignetteEnabled;
    }

    public boolean getEnableRetired() {
        return enableRetired;
    }

    public boolean getCareersEnabled() {
        return this.careersEnabled;
    }
}

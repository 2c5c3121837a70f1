/*
 * Turns course JSON into a serializable Course, and turns a JSON array of courses into a list that
 * skips any entry that fails to parse. parse fills counts, dates and flags, using defaults for
 * missing keys. It hands the nested "owner", "completion" and "continue" objects to
 * PersonInfo.fromJson, ProgressInfo.fromJson and ContinueInfo.parse, and returns null as soon as
 * any step throws. CourseSection feeds the list to CourseAdapter, and CourseAdapter and
 * CourseListFragment read each course through its getters.
 */
package course.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.homepage.PersonInfo;
import app.homepage.ProgressInfo;

public class Course implements Serializable {

    private int id;
    private String name;
    private String photo;
    private String link;
    private long dueDate;
    private int lectures;
    private int exams;
    private int polls;
    private int jobTrainings;
    private int events;
    private int materials;
    private int vignettes;
    private String category;
    private boolean overdue;
    private PersonInfo owner;
    private ProgressInfo completion;
    private String progress;
    private ContinueInfo continueInfo;
    private boolean hideProgress;
    private String couponCode;

    /**
     * Returns null for null input, and for any exception thrown while reading the object or its
     * nested parts.
     */
    public static Course parse(String json) {

        if (json == null)
            return null;
        Course course = new Course();

        try {
            JSONObject jobj = new JSONObject(json);
            course.setId(jobj.optInt("id"));
            course.setName(jobj.optString("name"));
            course.setPhoto(jobj.optString("photo"));
            course.setLink(jobj.optString("link"));

            // A missing due date stays 0, and CourseAdapter reads 0 as "no due date" and hides the
            // due row.
            course.setDueDate(jobj.optLong("dueDate", 0));

            course.setLectures(jobj.optInt("lectures"));
            course.setExams(jobj.optInt("exams"));
            course.setPolls(jobj.optInt("polls"));
            // The JSON key is the all-lowercase "jobtrainings", unlike the field name.
            course.setJobTrainings(jobj.optInt("jobtrainings"));
            course.setEvents(jobj.optInt("events"));
            course.setMaterials(jobj.optInt("materials"));
            course.setVignettes(jobj.optInt("vignettes"));

            course.setCategory(jobj.optString("category"));

            course.setOverdue(jobj.optBoolean("isOverdue", false));

            // "owner" is required. If it is missing or is not an object, optJSONObject gives null
            // and toString throws, so the catch makes the whole course parse to null and parseList
            // drops it.
            course.setOwner(PersonInfo.fromJson(jobj.optJSONObject("owner").toString()));

            // isNull is true both for a missing key and for JSON null, and in either case
            // completion stays null.
            if (!jobj.isNull("completion")) {
                course.setCompletion(ProgressInfo.fromJson(jobj.optJSONObject("completion").toString()));
            }

            // Same rule as completion. ContinueInfo.parse can itself return null, which leaves
            // continueInfo null.
            if (!jobj.isNull("continue")) {
                course.setContinueInfo(ContinueInfo.parse(jobj.optJSONObject("continue").toString()));
            }
            course.setHideProgress(jobj.optBoolean("hideProgress", false));

            // A value whose text is "null" is skipped along with a missing key, leaving progress
            // unset. The adapter and the fragment parse this text as a double, so it has to be
            // numeric, for example "42.7".
            if (jobj.has("progress") && !jobj.optString("progress").equals("null")) {
                course.setProgress(jobj.optString("progress"));
            }

            // couponCode stays null when absent, and CourseListFragment adds the "coupon" extra
            // only when it is non-null.
            if (jobj.has("couponCode") && !jobj.optString("couponCode").equals("null")) {
                course.setCouponCode(jobj.optString("couponCode"));
            }

        } catch (Exception e) {
            return null;
        }
        return course;
    }

    /**
     * Each element is turned back into text and run through parse, and elements that give null are
     * left out. For example, a three-element array whose second entry has no "owner" yields a
     * two-course list. The list is raw and holds only Course objects.
     */
    public static List parseList(String json) {
        List result = new ArrayList();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                Course course = Course.parse(array.get(i).toString());
                if (course != null)
                    result.add(course);
            }
        } catch (JSONException e) {
            // A JSONException throws away courses already parsed and returns an empty list instead
            // of a partial one.
            return new ArrayList();
        }

        return result;
    }

    public void setOverdue(boolean overdue) {
        this.overdue = overdue;
    }

    public void setOwner(PersonInfo owner) {
        this.owner = owner;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPolls(int polls) {
        this.polls = polls;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setVignettes(int vignettes) {
        this.vignettes = vignettes;
    }

    public void setContinueInfo(ContinueInfo continueInfo) {
        this.continueInfo = continueInfo;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public long getDueDate() {
        return dueDate;
    }

    public int getId() {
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

    public boolean isHideProgress() {
        return hideProgress;
    }

    public boolean isOverdue() {
        return overdue;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCompletion(ProgressInfo completion) {
        this.completion = completion;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setDueDate(long dueDate) {
        this.dueDate = dueDate;
    }

    public void setEvents(int events) {
        this.events = events;
    }

    public void setExams(int exams) {
        this.exams = exams;
    }

    public void setHideProgress(boolean hideProgress) {
        this.hideProgress = hideProgress;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJobTrainings(int jobTrainings) {
        this.jobTrainings = jobTrainings;
    }

    public void setLectures(int lectures) {
        this.lectures = lectures;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMaterials(int materials) {
        this.materials = materials;
    }

    public void setName(String name) {
        this.name = name;
    }
}

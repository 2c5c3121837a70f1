/*
 * Turns exam-list JSON into ExamSummary objects. parseList walks a JSON array and calls parseExam
 * on each element's text. An element that fails to parse is dropped, and a response that isn't a
 * JSON array gives an empty list. parseExam copies only the keys that are present and reads the
 * statistics from a nested "general" object, so a missing key leaves its field at the Java
 * default.
 */
package app.dashboard.exam;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamSummary implements Serializable {


    private int id;
    private String name;
    private String photo;
    private String courseTitle;

    private int enrolled;
    private int taken;
    private int averageScore;
    private int successRates;
    private String key;
    private String action;
    private String lastUpdate;
    private String courseName;
    private boolean loaded;
    private boolean isPrivate;

    /**
     * Returns null for a null response or for any exception, such as malformed text or a "general"
     * value whose text isn't a JSON object; parseList skips such elements.
     */
    private static ExamSummary parseExam(String response) {
        ExamSummary tests = new ExamSummary();
        if (response == null) return null;
        try {
            JSONObject json = new JSONObject(response);

            if (json.has("id")) {
                tests.setId(json.optInt("id"));
            }
            // optString returns a string rather than null, so the null half of these checks always
            // passes; a present non-string value is stored as its text.
            if (json.has("name")&&json.optString("name")!=null) {
                tests.setName(json.optString("name"));
            }
            if (json.has("photo")&&json.optString("photo")!=null) {
                tests.setPhoto(json.optString("photo"));
            }
            if (json.has("course_title")&&json.optString("course_title")!=null) {
                tests.setCourseTitle(json.optString("course_title"));
            }
            // optBoolean gives false for a value that is neither a boolean nor the text "true" or
            // "false".
            if (json.has("private")) {
                tests.setPrivate(json.optBoolean("private"));
            }
            // course_title fills courseName as well as courseTitle, so both hold the same text.
            if (json.has("course_title")) {
                tests.setCourseName(json.optString("course_title"));
            }
            if(json.has("general")) {
                // Re-parses the text of "general", so a nested object and a string holding JSON
                // object text both work; anything else throws and drops the whole exam.
                JSONObject general = new JSONObject(json.get("general").toString());
                if (general.has("enrolled")) {
                    // optInt gives 0 when the value isn't numeric; numeric strings such as "12"
                    // are converted.
                    tests.setEnrolled(general.optInt("enrolled"));
                }
                if (general.has("taken")) {
                    tests.setTaken(general.optInt("taken"));
                }
                if (general.has("success_rates")) {
                    tests.setSuccessRates(general.optInt("success_rates"));
                }
                if (general.has("average_score")) {
                    tests.setAverageScore(general.optInt("average_score"));
                }
                // A value whose text is "null" is skipped and key stays null; action and
                // lastUpdate below follow the same rule.
                if (general.has("key")&&general.optString("key")!=null && !general.optString("key").equals("null")) {
                    tests.setKey(general.optString("key"));
                }
                if (general.has("action")&&general.optString("action")!=null && !general.optString("action").equals("null")) {
                    // The presence check and the value both use "general".
                    tests.setAction(general.optString("action"));
                }
                if (general.has("lastUpdate")&&general.optString("lastUpdate")!=null && !general.optString("lastUpdate").equals("null")) {
                    tests.setLastUpdate(general.optString("lastUpdate"));
                }
            }
            // Every parsed exam starts unloaded; nothing here sets loaded to true.
            tests.setLoaded(false);
        } catch (Exception e) {
            return null;
        }
        return tests;
    }

    public static List parseList(String response) {
        List testsList = new ArrayList();

        try {
            JSONArray json = new JSONArray(response); // Parse the response as JSON

            for (int i = 0; i < json.length(); i++) {
                ExamSummary tests = ExamSummary.parseExam(json.get(i).toString()); // Parse the test object
                if (tests != null) {
                    testsList.add(tests); // Add to the list
                }
            }
        } catch (JSONException e) {
            // The partly filled list is replaced, so callers never get a prefix of the elements.
            AppUtils.logException(e);
            testsList = new ArrayList();
        }

        return testsList;
    }

    public String getCourseName() {
        return courseName;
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

    public int getTaken() {
        return taken;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAverageScore(int averageScore) {
        this.averageScore = averageScore;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public void setEnrolled(int enrolled) {
        this.enrolled = enrolled;
    }

    public void setId(int id) {
        this.id = id;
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

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setSuccessRates(int successRates) {
        this.successRates = successRates;
    }

    public void setTaken(int taken) {
        this.taken = taken;
    }


}

/*
 * Turns the vignette list response into CourseItem objects and offers name comparators for
 * ordering them. parseList walks data.vignettes.list, passes each entry's JSON text to fromJson
 * and keeps only the entries that parse. fromJson in turn hands the nested general block to
 * CourseGeneralInfo.fromJson. Both parsers set a field only when its key is present, and both
 * return null when the input is null or anything throws, so a null result means the entry is
 * skipped.
 */
package app.goals.progress;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseItem {

    /**
     * Compares names ignoring case, so "algebra" and "Algebra" count as equal and "banana" sorts
     * after "Apple".
     */
    public static final Comparator titleAscending = new Comparator<CourseItem>() {
        @Override
        public int compare(CourseItem a, CourseItem b) {
            return a.getName().compareToIgnoreCase(b.getName());
        }
    };

    /**
     * The same comparison with the arguments swapped, which gives the reverse order.
     */
    public static final Comparator titleDescending = new Comparator<CourseItem>() {
        @Override
        public int compare(CourseItem a, CourseItem b) {
            return b.getName().compareToIgnoreCase(a.getName());
        }
    };

    private String id;
    private String image;
    private String name;
    private boolean archived;
    private String courseTitle;
    private CourseGeneralInfo general;
    private boolean showScore;
    private String details;

    /**
     * Holds the result block of a course; score is the text the list shows as the best score.
     */
    public static class CourseGeneralInfo {

        private boolean completed;
        private boolean pass;
        private String score;

        /**
         * Returns null for null input or malformed JSON; absent keys leave the defaults of false
         * and null.
         */
        public static CourseGeneralInfo fromJson(String data) {
            CourseGeneralInfo info = new CourseGeneralInfo();
            if (data == null) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(data);
                if (json.has("completed")) {
                    info.setCompleted(json.optBoolean("completed"));
                }
                if (json.has("pass")) {
                    info.setPass(json.optBoolean("pass"));
                }
                if (json.has("score") && json.optString("score") != null) {
                    info.setScore(json.optString("score"));
                }
                return info;
            } catch (Exception i) {
                return null;
            }
        }

        public String getScore() {
            return score;
        }

        public void setCompleted(boolean completed) {
            this.completed = completed;
        }

        public void setPass(boolean pass) {
            this.pass = pass;
        }

        public void setScore(String score) {
            this.score = score;
        }
    }

    /**
     * A missing key leaves its field at the Java default. A "general" value that is not a JSON
     * object makes getJSONObject throw, so the whole item comes back null.
     */
    public static CourseItem fromJson(String data) {
        CourseItem item = new CourseItem();
        if (data == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            if (json.has("id") && json.optString("id") != null) {
                item.setId(json.optString("id"));
            }
            if (json.has("archived")) {
                item.setArchived(json.optBoolean("archived"));
            }
            if (json.has("name") && json.optString("name") != null) {
                item.setName(json.optString("name"));
            }
            if (json.has("image") && json.optString("image") != null) {
                item.setImage(json.optString("image"));
            }
            if (json.has("course_title") && json.optString("course_title") != null) {
                item.setCourseTitle(json.optString("course_title"));
            }
            if (json.has("showScore")) {
                item.setShowScore(json.optBoolean("showScore"));
            }
            if (json.has("details") && json.optString("details") != null) {
                item.setDetails(json.optString("details"));
            }
            if (json.has("general")) {
                // The nested object is turned back into text because CourseGeneralInfo.fromJson
                // takes a string.
                item.setGeneral(CourseGeneralInfo.fromJson(json.getJSONObject("general").toString()));
            }
            return item;
        } catch (Exception i) {
            return null;
        }
    }

    /**
     * Returns an empty list when the text is not valid JSON or when data.vignettes or its list is
     * absent. Entries that fail fromJson are dropped, so three entries with one bad one give a
     * list of two.
     */
    public static List parseList(String res) {
        List list = new ArrayList();
        try {
            // VignettePage.parse reads data.vignettes with the throwing getters before calling
            // this, so on that path both objects are present.
            JSONObject data = new JSONObject(res).optJSONObject("data").optJSONObject("vignettes");
            if (data != null) {
                JSONArray array = data.optJSONArray("list");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        CourseItem course = fromJson(array.get(i).toString());
                        if (course != null) {
                            list.add(course);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            return new ArrayList();
        }
        return list;
    }

    public CourseGeneralInfo getGeneral() {
        return general;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setGeneral(CourseGeneralInfo general) {
        this.general = general;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowScore(boolean showScore) {
        this.showScore = showScore;
    }
}

/*
 * Parses list entries for the training dashboard. parseList takes the whole response, reads the
 * "list" array inside "data", turns each element back into a string for parse, and skips entries
 * that come back null. parse sets most fields only when their key is present. Progress defaults to
 * 0 and averageScore to -1 when absent. Each entry must have a "course" object, or parse returns
 * null. Neither method throws: parse returns null on any exception, and parseList returns an empty
 * list on a JSON error.
 */
package dorroren;

import core.schoox.utils.ListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyraLorItem extends ListItem {

    private int id;
    private String name;
    private boolean archived;
    private String photo;
    private String completed;
    private int progress;
    private int jtType;
    private boolean showAverageScore;
    private int averageScore;
    private String courseId;
    private String courseTitle;

    public static SyraLorItem parse(String json) {

        if (json == null) {
            return null;
        }

        SyraLorItem rt = new SyraLorItem();

        try {

            JSONObject obj = new JSONObject(json);

            // Each has() check leaves the field at its Java default (0, null or false) when the
            // key is missing.
            if (obj.has("id")) {
                rt.setId(obj.optInt("id"));
            }

            if (obj.has("name")) {
                rt.setName(obj.optString("name"));
            }

            if (obj.has("archived")) {
                rt.setArchived(obj.optBoolean("archived"));
            }

            if (obj.has("photo")) {
                rt.setPhoto(obj.optString("photo"));
            }

            if (obj.has("completed")) {
                rt.setCompleted(obj.optString("completed"));
            }

            if (obj.has("jtType")) {
                rt.setJtType(obj.optInt("jtType"));
            }

            if (obj.has("showAverageScore")) {
                rt.setShowAverageScore(obj.optBoolean("showAverageScore"));
            }

            // optInt returns 0 when "progress" is missing or not numeric.
            rt.setProgress(obj.optInt("progress"));

            // -1 marks "no score", both when the key is absent and when its value is not a number.
            if (obj.has("averageScore")) {
                rt.setAverageScore(obj.optInt("averageScore", -1));
            } else {
                rt.setAverageScore(-1);
            }

            // getJSONObject throws when "course" is missing or is not an object; the catch below
            // then returns null and parseList drops the entry.
            JSONObject c = obj.getJSONObject("course");

            if (c.has("id") && (c.optString("id") != null)) {
                rt.setCourseId(c.optString("id"));
            }

            // isNull is true for both a missing key and a JSON null, so the title stays null in
            // both cases.
            if (!c.isNull("title")) {
                rt.setCourseTitle(c.optString("title"));
            }

            return rt;

        } catch (Exception e) {
        }

        return null;
    }

    public static List parseList(String json) {

        // Null or empty input gives an empty list without parsing.
        if ((json == null) || "".equalsIgnoreCase(json)) {
            return new ArrayList();
        }

        List list = new ArrayList();

        try {

            JSONObject root = new JSONObject(json);
            // A missing "data" object throws JSONException, which leads to the empty list below; a
            // missing "list" array just gives an empty list.
            JSONObject data = root.getJSONObject("data");

            JSONArray arr = data.optJSONArray("list");

            if (arr != null) {

                for (int i = 0; i < arr.length(); i++) {

                    // Each element is turned back into a string because parse takes JSON text
                    // rather than a JSONObject.
                    SyraLorItem rt = parse(arr.get(i).toString());

                    if (rt != null) {
                        list.add(rt);
                    }
                }
            }

            return list;

        } catch (JSONException je) {
        }

        return new ArrayList();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setJtType(int jtType) {
        this.jtType = jtType;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setShowAverageScore(boolean showAverageScore) {
        this.showAverageScore = showAverageScore;
    }

    public int getAverageScore() {
        return averageScore;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public int getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public int getJtType() {
        return jtType;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isShowAverageScore() {
        return showAverageScore;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setAverageScore(int averageScore) {
        this.averageScore = averageScore;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}

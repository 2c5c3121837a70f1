/*
 * Decodes one course progress record, or an array of them, from JSON text into a serializable
 * bean. parseList hands each array element's string form to parse and keeps only non-null results,
 * so a malformed element is dropped rather than failing the whole list.
 */
package app.courses3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseProgress implements Serializable {

    private int id;
    private String name;
    /**
     * Boxed so that null means the key was absent. progress and attempts are only set when their
     * keys exist.
     */
    private Integer progress;
    private String time;
    private Integer attempts;


    public static CourseProgress parse(String data) {
        CourseProgress courseProgress = new CourseProgress();
        if (data == null) return null;

        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("id")) courseProgress.setId(jsonObject.optInt("id"));
            // The literal text "null" is treated like a missing key, so name stays null in that
            // case. time below follows the same rule.
            if (jsonObject.has("name") && jsonObject.optString("name") != null && !jsonObject.optString("name").equals("null"))
                courseProgress.setName(jsonObject.optString("name"));
            if (jsonObject.has("time") && jsonObject.optString("time") != null && !jsonObject.optString("time").equals("null"))
                courseProgress.setTime(jsonObject.optString("time"));
            // optInt yields 0 for a present value that isn't numeric. For example,
            // "progress":"abc" becomes 0, not null.
            if (jsonObject.has("progress"))
                courseProgress.setProgress(jsonObject.optInt("progress"));
            if (jsonObject.has("attempts"))
                courseProgress.setAttempts(jsonObject.optInt("attempts"));
            return courseProgress;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Malformed array text yields an empty list rather than null. Example: [{"id":1},5] gives one
     * item, because "5" fails to parse as an object and parse returns null for it.
     */
    public static List<CourseProgress> parseList(String data) {

        List<CourseProgress> results = new ArrayList<>();

        try {

            JSONArray jsonArray = new JSONArray(data);

            for (int i = 0; i < jsonArray.length(); i++) {
                CourseProgress result = parse(jsonArray.get(i).toString());
                if (result != null) results.add(result);
            }

            return results;

        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }


    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public Integer getProgress() {
        return this.progress;
    }

    public String getTime() {
        return this.time;
    }

    public void setAttempts(Integer attempts) {
        this.attempts = attempts;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

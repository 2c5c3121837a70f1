/*
 * Holds one page of course progress records decoded from JSON text. parse reads the "courses"
 * array through CourseProgress.parseList and the "hasMore" flag into a new instance, and the
 * getters hand both to callers.
 */
package app.courses3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseListResponse implements Serializable {
    List<CourseProgress> courses = new ArrayList<>();
    private boolean hasMore;
    private int total;

    /**
     * Returns null for null input or malformed JSON. Valid JSON without a "courses" key yields an
     * empty response with hasMore false. Example: {"courses":[],"hasMore":true} gives an empty
     * list and hasMore true.
     */
    public static CourseListResponse parse(String data) {
        CourseListResponse response = new CourseListResponse();
        if (data == null) return null;

        try {
            JSONObject json = new JSONObject(data);
            if (json.has("courses")) {
                response.setHasMore(json.optBoolean("hasMore"));
                response.setCourses(CourseProgress.parseList(json.getJSONArray("courses").toString()));
                return response;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return response;
    }


    public List<CourseProgress> getCourses() {
        return this.courses;
    }

    public int getTotal() {
        return this.total;
    }

    public boolean isHasMore() {
        return this.hasMore;
    }

    public void setCourses(List<CourseProgress> courses) {
        this.courses = courses;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

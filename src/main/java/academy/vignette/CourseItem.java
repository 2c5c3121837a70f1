/*
 * Parses course records from a JSON array string into CourseItem objects holding an id, name,
 * image, course name and users text, each starting unselected. fromJson maps one object, and
 * parseList walks the array, skipping records that fail to parse.
 */
package academy.vignette;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseItem {

    private String name;
    private String image;
    private int id;
    private String courseName;
    private String users;
    private boolean selected;


    /**
     * Returns null for null input or for text that is not a JSON object. Each field is set only
     * when its key is present, so a missing key leaves null or 0.
     */
    private static CourseItem fromJson(String json) {
        CourseItem program = new CourseItem();
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("id")) {
                program.setId(object.optInt("id"));
            }
            if (object.has("name")) {
                if (object.optString("name") != null)
                    program.setName(object.optString("name"));

            }

            if (object.has("image")) {
                if (object.optString("image") != null)
                    program.setImage(object.optString("image"));

            }

            if (object.has("course_name")) {
                if (object.optString("course_name") != null)
                    program.setCourseName(object.optString("course_name"));

            }

            if (object.has("users")) {
                if (object.optString("users") != null)
                    program.setUsers(object.optString("users"));

            }
            program.setSelected(false);

        } catch (Exception ex) {
            return null;
        }
        return program;
    }

    /**
     * Records that fail fromJson are skipped, and input that is not a JSON array is logged and
     * yields an empty list. For example, [{"id":1},"x",{"id":2}] gives two items, because "x" does
     * not parse as an object.
     */
    public static List parseList(String json) {
        List courses = new ArrayList<>();
        try {
            JSONArray items = new JSONArray(json);
            for (int i = 0; i < items.length(); i++) {
                CourseItem course = fromJson(items.get(i).toString());
                if (course != null) {
                    courses.add(course);
                }
            }
        } catch (JSONException e) {
            AppUtils.logException(e);

            return new ArrayList<>();
        }
        return courses;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getUsers() {
        return users;
    }

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public void setId(int id) {
        this.id = id;
    }

}

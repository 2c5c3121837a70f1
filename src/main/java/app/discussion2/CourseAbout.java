/*
 * Builds a course description (id, title, about text and a list of bullet strings) from a JSON
 * string; fromJson fills a fresh instance through its setters and returns null if parsing throws.
 */
package app.discussion2;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseAbout implements Serializable {

    private String title, about;
    private int id;
    /**
     * Holds the bullet strings; the constructor creates it empty so fromJson can append to it
     * directly.
     */
    ArrayList bullets;

    public static CourseAbout fromJson(String jsonObject) {

        try {

            JSONObject json = new JSONObject(jsonObject);
            CourseAbout courseAbout = new CourseAbout();
            courseAbout.setId(json.optInt("id"));
            courseAbout.setTitle(json.optString("title"));
            courseAbout.setAbout(json.optString("about"));

            // A missing or non-array "bullets" key leaves the list empty, just as missing id,
            // title or about fall back to 0 and empty strings.
            JSONArray b = json.optJSONArray("bullets");
            if (b != null) {
                for (int i = 0; i < b.length(); i++) {
                    courseAbout.getBullets().add(b.getString(i));
                }
            }

            return courseAbout;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    public CourseAbout(){

        bullets = new ArrayList();
    }

    public String getAbout() {
        return about;
    }

    public ArrayList getBullets() {
        return bullets;
    }

    public String getTitle() {
        return title;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

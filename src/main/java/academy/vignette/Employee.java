/*
 * Parses the members list of a dashboard response into Employee records holding an id, attempts,
 * best attempt and its timestamp, image, name, score and status. parseList descends through
 * data.list.data and calls fromJson for each array element, and fromJson copies each field present
 * in the object. The dashboard fragment uses parseList to turn each response into the rows it
 * shows.
 */
package academy.vignette;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Employee implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String attempts;
    private String bestAttempt;
    private long bestAttemptTimestamp;
    private String image;
    private String name;
    private String score;

    /**
     * Stays 0 when the response has no status key.
     */
    private int status;

    /**
     * Returns null for null input or for text that is not a JSON object. Present keys are copied
     * as strings, except the timestamp and status, which are read as numbers.
     */
    private static Employee fromJson(String json) {
        Employee employee = new Employee();

        if (json == null) {
            return null;
        }

        try {

            JSONObject object = new JSONObject(json);

            if (object.has("id")) {
                if (object.optString("id") != null)
                    employee.setId(object.optString("id"));
            }

            if (object.has("attempts")) {
                if (object.optString("attempts") != null)
                    employee.setAttempts(object.optString("attempts"));
            }

            if (object.has("best_attempt")) {
                if (object.optString("best_attempt") != null)
                    employee.setBestAttempt(object.optString("best_attempt"));
            }

            // optLong gives 0 when the key is missing or cannot be read as a number, so this field
            // is always set.
            employee.setBestAttemptTimestamp(object.optLong("best_attempt_timestamp", 0));

            if (object.has("image")) {
                if (object.optString("image") != null)
                    employee.setImage(object.optString("image"));
            }

            if (object.has("name")) {
                if (object.optString("name") != null)
                    employee.setName(object.optString("name"));
            }

            if (object.has("score")) {
                if (object.optString("score") != null)
                    employee.setScore(object.optString("score"));
            }

            if (object.has("status")) {
                employee.setStatus(object.optInt("status"));

            }

        } catch (Exception e) {
            return null;
        }

        return employee;
    }

    /**
     * Requires the path data.list; if either object is missing, the JSONException is logged and an
     * empty list is returned. A list without its own data key also gives an empty result.
     */
    public static List parseList(String json) {
        List employees = new ArrayList<>();
        try {
            JSONObject o = new JSONObject(json);
            o = o.getJSONObject("data");
            o = o.getJSONObject("list");
            if (o.has("data")) {
                JSONArray items = o.getJSONArray("data");
                for (int i = 0, count = items.length(); i < count; i++) {
                    // getJSONObject throws for an element that is not an object, and the catch
                    // then returns the employees gathered so far. For example, [obj, 5, obj]
                    // yields one employee.
                    Employee employee = fromJson(items.getJSONObject(i).toString());
                    employees.add(employee);
                }
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return employees;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public void setAttempts(String attempts) {
        this.attempts = attempts;
    }

    public void setBestAttempt(String bestAttempt) {
        this.bestAttempt = bestAttempt;
    }

    public void setBestAttemptTimestamp(long bestAttemptTimestamp) {
        this.bestAttemptTimestamp = bestAttemptTimestamp;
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

    public void setScore(String score) {
        this.score = score;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

/*
 * Parses a curriculum card from JSON, nesting an owner, a completion record, an optional continue
 * link and a course list, each parsed by its own fromJson. listFromJson maps a JSON array to cards
 * and skips any that fail, and the getters feed CurriculumCardAdapter. A card either parses whole
 * or comes back as null; a partly filled card is never returned.
 */
package app.curriculum2;

import app.homepage.PersonInfo;
import app.homepage.ProgressInfo;
import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurriculumCard implements Serializable {

    private int id;
    private String name;
    private String photo;
    private String link;
    private PersonInfo owner;
    private double progress = 0;

    private String dueDate;
    private boolean overdue = false;
    private ProgressInfo completion;
    private ContinueLink continueCourse;
    /**
     * Starts as an empty list, so a card with no usable "courses" entry still holds a list rather
     * than null.
     */
    private List courses = new ArrayList();

    public static CurriculumCard fromJson(String json) {

        if (json == null)
            return null;

        CurriculumCard object = new CurriculumCard();

        try {
            JSONObject jsonObject = new JSONObject(json);
            object.setId(jsonObject.optInt("id"));
            object.setName(jsonObject.optString("name"));
            object.setPhoto(jsonObject.optString("photo"));
            object.setLink(jsonObject.optString("link"));
            object.setDueDate(jsonObject.optString("dueDateUTC"));
            // The "owner" and "completion" objects are required: if either is missing,
            // optJSONObject returns null, the toString call throws, and the catch turns the whole
            // card into null.
            object.setOwner(PersonInfo.fromJson(jsonObject.optJSONObject("owner").toString()));
            // "progress" is read as text and then parsed, so 42 and "42.5" both work and a missing
            // key gives 0. Text that is not a number throws, and the card becomes null.
            object.setProgress(Double.parseDouble(jsonObject.optString("progress", "0")));
            object.setCompletion(ProgressInfo.fromJson(jsonObject.optJSONObject("completion").toString()));

            // isNull is true both for a missing key and for JSON null, so the continue link stays
            // null in either case.
            if (!jsonObject.isNull("continue")) {
                object.setContinueCourse(ContinueLink.fromJson(jsonObject.optJSONObject("continue").toString()));
            }

            // If "courses" holds something other than an array, optJSONArray returns null and the
            // card fails the same way as with a missing owner.
            if (jsonObject.has("courses") && AppUtils.nullIfEmpty(jsonObject.optString("courses")) != null) {
                object.setCourses(CourseSummary.listFromJson(jsonObject.optJSONArray("courses").toString()));
            }

            object.setOverdue(jsonObject.optBoolean("isOverdue", false));

            return object;

        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public ProgressInfo getCompletion() {
        return completion;
    }

    public String getDueDate() {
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

    public double getProgress() {
        return progress;
    }

    public boolean isOverdue() {
        return overdue;
    }

    /**
     * Malformed array text is logged and gives a new empty list. Elements whose fromJson returns
     * null are left out, so the list can be shorter than the array.
     */
    public static List listFromJson(String json) {


        List list = new ArrayList();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                CurriculumCard item = fromJson(jsonArray.get(i).toString());
                if (item != null)
                    list.add(item);
            }
            return list;
        } catch (JSONException e) {
            AppUtils.logException(e);
            return new ArrayList();
        }


    }

    public void setCompletion(ProgressInfo completion) {
        this.completion = completion;
    }

    public void setCourses(List courses) {
        this.courses = courses;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setContinueCourse(ContinueLink continueCourse) {
        this.continueCourse = continueCourse;
    }
}

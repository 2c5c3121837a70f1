/*
 * Holds the question results of one exam attempt parsed from JSON, together with the sections they
 * are grouped into and an optional message. The attempts screen treats a non-empty message as
 * details being unavailable and otherwise passes the questions and sections to the results screen.
 */
package app.comments;

import core.schoox.exams.ExamParser;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import app.course.progress2.ExamSection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamResults extends ListItem {

    private String message;
    private ArrayList questions, sections;
    private boolean byAdmin;

    /**
     * Both lists start empty, so getSections is never null, and getQuestions is non-null unless
     * setQuestions replaces the list.
     */
    public ExamResults() {
        this.questions = new ArrayList();
        this.sections = new ArrayList();
    }

    public static ExamResults fromJson(JSONObject object) {
        ExamResults results = new ExamResults();
        // A missing "questions" array throws before sections are read, leaving the sections list
        // empty and byAdmin false; the exception is only logged.
        try {
            if (object.has("message")) {
                results.setMessage(object.getString("message"));
            }
            results.setQuestions(ExamParser.parseQuestions(object.getJSONArray("questions")));

            if (object.optJSONArray("sections") != null) {
                JSONArray sectionsArray = object.optJSONArray("sections");
                for (int x = 0; x < sectionsArray.length(); x++) {
                    JSONObject sectionObject = sectionsArray.getJSONObject(x);
                    ExamSection section = new ExamSection();
                    // A missing id or title becomes 0 or an empty string.
                    section.setId(sectionObject.optInt("id"));
                    section.setTitle(sectionObject.optString("title"));
                    results.getSections().add(section);

                }
            } else {
                // Without a "sections" array, one section with id 0 and the translated title
                // "Default Section" is added, so a response without sections still yields one
                // section.
                ExamSection section = new ExamSection();
                section.setId(0);
                section.setTitle(AppUtils.translate("Default Section"));
                results.getSections().add(section);

            }
            results.setByAdmin(object.optBoolean("byAdmin"));

        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return results;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList getSections() {
        return sections;
    }

    public ArrayList getQuestions() {
        return questions;
    }

    public boolean isByAdmin() {
        return byAdmin;
    }

    public void setByAdmin(boolean byAdmin) {
        this.byAdmin = byAdmin;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setQuestions(ArrayList questions) {
        this.questions = questions;
    }
}

/*
 * Parses a performance report into chart values, chart category labels and a list of assessments.
 * The chart is taken from "data.skills_performance" when that key exists, and from
 * "data.job_performance" otherwise, so both report shapes share one parser. All reads run in one
 * try block. Any missing required chart part ends parsing, and the fields not yet set stay null.
 */
package app.performance;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceReport {

    private ArrayList<Double> values;
    private ArrayList<String> categories;
    private ArrayList<Assessment> assessments;

    public static PerformanceReport fromJson(JSONObject in) {
        PerformanceReport ob = new PerformanceReport();
        try {
            JSONObject jo = in.getJSONObject("data");
            // The presence check only chooses which object to read. If neither key exists,
            // getJSONObject("job_performance") throws, and values, categories and assessments all
            // stay null.
            JSONObject chart = (jo.has("skills_performance") ? jo.getJSONObject("skills_performance").getJSONObject("chart") : jo.getJSONObject("job_performance").getJSONObject("chart"));

            // Only the first series is read. getJSONObject(0) throws on an empty "chartSeries",
            // and getDouble throws for an entry that cannot be read as a number.
            JSONArray ja = chart.getJSONArray("chartSeries").getJSONObject(0).getJSONArray("data");
            ArrayList<Double> values = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                values.add(ja.getDouble(i));
            }
            ob.setValues(values);

            // Categories are set only after values succeed, so a report with good values and a
            // broken categories array keeps its values and has null categories.
            ArrayList<String> cats = new ArrayList<>();
            ja = chart.getJSONArray("categories");
            for (int i = 0; i < ja.length(); i++) {
                cats.add(ja.getString(i));
            }
            ob.setCategories(cats);

            // Assessments are optional: a missing array gives an empty list, and non-object
            // entries give null entries.
            ja = jo.optJSONArray("assessments");
            ArrayList<Assessment> list = new ArrayList<>();
            if (ja != null) {
                int count = ja.length();
                for (int i = 0; i < count; i++) {
                    JSONObject obja = ja.optJSONObject(i);
                    list.add(Assessment.fromJson(obja));
                }
            }
            ob.setAssessments(list);

        } catch (JSONException je) {
            AppUtils.logException(je);
        }
        return ob;
    }

    public ArrayList<Assessment> getAssessments() {
        return assessments;
    }

    public void setAssessments(ArrayList<Assessment> assessments) {
        this.assessments = assessments;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }

    public ArrayList<Double> getValues() {
        return values;
    }

    public void setValues(ArrayList<Double> values) {
        this.values = values;
    }
}

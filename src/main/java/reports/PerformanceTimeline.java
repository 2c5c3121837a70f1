/*
 * Parses a chart payload into a title, a list of numeric values and a list of category labels.
 * fromJson takes the title and data from the first entry of item.chartSeries and the labels from
 * item.categories, and each list keeps its JSON array's order.
 */
package reports;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceTimeline implements Serializable {
    public final String title;
    public final List values;
    public final List categories;

    public PerformanceTimeline(String title, List values, List categories) {
        this.title = title;
        this.values = values;
        this.categories = categories;
    }

    public static PerformanceTimeline fromJson(JSONObject json) throws JSONException {
        JSONObject itemJson = json.getJSONObject("item");
        // Only series index 0 is read, so further series are ignored and an empty array throws
        // JSONException.
        JSONObject chartJson = itemJson.getJSONArray("chartSeries").getJSONObject(0);

        String title = chartJson.getString("name");

        List categoryList = new ArrayList<String>();
        List values = new ArrayList<Double>();

        JSONArray valueJson = chartJson.getJSONArray("data");
        for (int i = 0; i < valueJson.length(); i++) {
            // getDouble also accepts numeric strings but throws for anything it cannot convert, so
            // one bad point fails the whole parse.
            values.add(valueJson.getDouble(i));
        }

        JSONArray categoriesJson = itemJson.getJSONArray("categories");
        for (int i = 0; i < categoriesJson.length(); i++) {
            categoryList.add(categoriesJson.getString(i));
        }

        return new PerformanceTimeline(title, values, categoryList);
    }
}

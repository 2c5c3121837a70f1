/*
 * Parses a JSON response into a list of University objects taken from data.universities. The
 * result always holds a non-null list, which is empty when "data" or "universities" is missing.
 * Each entry's id and countryId default to -1, and its name is reduced from HTML to plain text.
 */
package app.profile;

import android.text.Html;

import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UniversityResponse extends ListItem {

    private ArrayList universities;

    public static UniversityResponse fromJson(JSONObject source) {
        UniversityResponse object = new UniversityResponse();
        object.universities = new ArrayList();

        JSONObject data = source.optJSONObject("data");
        if (data != null && data.has("universities")) {
            JSONArray array = data.optJSONArray("universities");

            // optJSONArray returns null when "universities" holds something other than an array,
            // so that case also leaves the list empty.
            if (array != null) {
                for (int n = 0; n < array.length(); n++) {
                    University university = new University();
                    JSONObject item = array.optJSONObject(n);
                    university.setId(item.optInt("id", -1));
                    // The name may contain HTML entities or markup; it is reduced to plain text,
                    // e.g. "A&amp;B" becomes "A&B".
                    university.setName(Html.fromHtml(item.optString("name", ""), 0).toString());
                    university.setCountryId(item.optInt("countryId", -1));
                    object.universities.add(university);
                }
            }
        }

        return object;
    }

    public ArrayList getUniversities() {
        return universities;
    }

}

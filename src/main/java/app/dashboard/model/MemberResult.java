/*
 * Parses one page of employee rows in either of two shapes. A top-level "data" array is read as
 * EmployeeTrainingProgress rows. An "activity_employees" object is read as EmployeeProgress rows,
 * together with its own "more" flag and a comma-joined list of skill titles. The second shape is
 * handled after the first, so when both appear it replaces items and hasMore. Non-null input
 * always yields an object, and failures are only logged.
 */
package app.dashboard.model;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberResult extends ListItem {

    /**
     * Holds BaseEmployee rows from either parser. It starts empty rather than null.
     */
    private ArrayList items = new ArrayList();
    private boolean hasMore, showMessage;
    private String skills;

    /**
     * Joins each element's "title" with ", " and no trailing separator. For example,
     * [{"title":"A"},{"title":"B"}] gives "A, B". A null array gives an empty string, and a
     * missing title adds an empty piece.
     */
    private static String joinTitles(JSONArray array) {

        String titles = "";

        if (array == null) return titles;

        for (int i = 0; i < array.length(); i++) {

            // A non-object element gives null here and throws on the next call, which reaches the
            // catch in parse.
            JSONObject o = array.optJSONObject(i);
            if (i == array.length() - 1) {
                titles += o.optString("title", "");
            } else {
                titles += (o.optString("title", "") + ", ");
            }
        }
        return titles;
    }

    public static MemberResult parse(JSONObject json) {
        if (json == null) return null;

        MemberResult result = new MemberResult();
        try {

            if (json.has("data")) {

                JSONArray dataArray = json.optJSONArray("data");

                if (dataArray != null) {

                    result.setItems(EmployeeTrainingProgress.parseList(dataArray.toString()));
                }
            }

            // A missing "more" key gives false.
            result.setHasMore(json.optBoolean("more"));
            result.setShowMessage(json.optBoolean("showMessage", false));

            if (json.has("activity_employees")) {
                JSONObject data = json.optJSONObject("activity_employees");
                if (data != null) {
                    JSONArray employees = data.optJSONArray("data");
                    if (employees != null) {
                        result.setItems(EmployeeProgress.parseList(employees.toString()));
                    } else {
                        // An "activity_employees" object without a data array clears any items the
                        // top-level "data" supplied.
                        result.setItems(new ArrayList());
                    }
                    result.setHasMore(data.optBoolean("more"));
                    if (data.has("skills")) {
                        JSONArray skillsArray = data.optJSONArray("skills");
                        if (skillsArray != null) {
                            result.setSkills(joinTitles(skillsArray));
                        }
                    }
                }
            }

        } catch (Exception ex) {
            // After logging, the partly filled result is still returned, so fields set before the
            // failure are kept.
            AppUtils.logException(ex);
        }

        return result;
    }

    public ArrayList getItems() {
        return items;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public String getSkills() {
        return skills;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setSkills(String skills) {
        this.skills = skills;
    }
}

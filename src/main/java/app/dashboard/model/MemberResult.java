package app.dashboard.model;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of employee rows, from either a top-level "data" array or an "activity_employees"
 * object.
 */
public class MemberResult extends ListItem {

    private ArrayList items = new ArrayList();
    private boolean hasMore, showMessage;
    private String skills;

    /**
     * Joins the "title" fields with ", " and no trailing separator, e.g. ["A", "B"] becomes "A,
     * B". Null input gives "".
     */
    private static String joinTitles(JSONArray array) {

        String a = "";

        if (array == null) return a;

        for (int i = 0; i < array.length(); i++) {

            JSONObject o = array.optJSONObject(i);
            if (i == array.length() - 1) {
                a += o.optString("title", "");
            } else {
                a += (o.optString("title", "") + ", ");
            }
        }
        return a;
    }

    /**
     * Exceptions are only logged, so the result may be partially filled but is never null for
     * non-null input.
     */
    public static MemberResult parse(JSONObject j) {
        if (j == null) return null;

        MemberResult as = new MemberResult();
        try {

            if (j.has("data")) {

                JSONArray ja = j.optJSONArray("data");

                if (ja != null) {

                    as.setItems(EmployeeTrainingProgress.parseList(ja.toString()));
                }
            }

            as.setHasMore(j.optBoolean("more"));
            as.setShowMessage(j.optBoolean("showMessage", false));

            // When present, this block overrides the items and the more flag set from the top
            // level above.
            if (j.has("activity_employees")) {
                JSONObject data = j.optJSONObject("activity_employees");
                if (data != null) {
                    JSONArray employees = data.optJSONArray("data");
                    if (employees != null) {
                        as.setItems(EmployeeProgress.parseList(employees.toString()));
                    } else {
                        as.setItems(new ArrayList());
                    }
                    as.setHasMore(data.optBoolean("more"));
                    if (data.has("skills")) {
                        JSONArray skliJsonArray = data.optJSONArray("skills");
                        if (skliJsonArray != null) {
                            as.setSkills(joinTitles(skliJsonArray));
                        }
                    }
                }
            }

        } catch (Exception ex) {
            AppUtils.logException(ex);
        }

        return as;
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

/*
 * Parses one page of the employee list from a JSON response text, reading data.users.list into
 * Employee objects and data.users.more into hasMore.
 */
package reviews.employees;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmployeePage {
    private ArrayList employees = new ArrayList();
    private boolean hasMore;

    /**
     * A missing "more" key counts as no further pages, but a missing "data", "users" or "list"
     * key, or any other parse error, is logged and returns null instead of a page.
     */
    public static EmployeePage parse(String json) {
        EmployeePage page = new EmployeePage();

        try {
            JSONObject data = new JSONObject(json).getJSONObject("data").getJSONObject("users");
            page.setHasMore(data.optBoolean("more", false));

            JSONArray rawEmployees = data.getJSONArray("list");
            ArrayList employees = new ArrayList();

            for (int i = 0; i < rawEmployees.length(); i++) {
                employees.add(Employee.parse(rawEmployees.getJSONObject(i)));
            }

            page.setEmployees(employees);
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return page;
    }

    public ArrayList getEmployees() {
        return employees;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setEmployees(ArrayList employees) {
        this.employees = employees;
    }
}

/*
 * Builds an employee record from one JSON object and holds its id, name, photo address, enabled
 * flag and list of roles, each role parsed by ProfileItem.parse. The private constructor means
 * instances come only from parse, which fills the fields through the setters.
 */
package reviews.employees;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import performance.review.ProfileItem;

public class Employee implements Serializable {
    private long id;
    private String photoUrl;
    private String name;
    private boolean enabled;

    private ArrayList roles = new ArrayList();

    private Employee() {
    }

    /**
     * Reads the required keys id, name, photo, disable and roles; any missing or wrongly typed key
     * throws, is logged, and makes the whole result null.
     */
    public static Employee parse(JSONObject data) {
        Employee employee = new Employee();

        try {
            employee.setId(data.getLong("id"));
            employee.setName(data.getString("name"));
            employee.setPhotoUrl(data.getString("photo"));
            // Only a disable value of 2 marks the employee disabled; for example 0 or 1 gives
            // enabled true.
            employee.setEnabled(data.getInt("disable") != 2);

            JSONArray rawRoles = data.getJSONArray("roles");
            ArrayList roles = new ArrayList();

            for (int i = 0; i < rawRoles.length(); i++) {
                roles.add(ProfileItem.parse(rawRoles.getJSONObject(i)));
            }

            employee.setRoles(roles);
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return employee;
    }

    public ArrayList getRoles() {
        return roles;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setRoles(ArrayList roles) {
        this.roles = roles;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}

/*
 * Holds per-employee compliance figures for courses, read from a nested generalStats object by
 * parseEmployeeStats. The fragment shows compliantProgress as a percentage, both user counts over
 * employees, courses as a count and hours as raw text.
 */
package compliance2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class EmployeeComplianceStats implements Serializable {

    /**
     * Server text shown as-is. It stays null when generalStats is absent, because nothing else
     * sets it.
     */
    private String hours;
    private int courses;
    private double compliantProgress;
    private int compliantUsers;
    private int notCompliantUsers;
    private int employees;

    /**
     * Returns null only for a null argument or when parsing throws. A missing generalStats object
     * still returns an instance with all numbers at 0 and hours null. Inside generalStats, missing
     * keys give 0, or "" for hours. For example,
     * {"generalStats":{"employees":40,"compliantUsersNr":12}} gives employees 40, compliantUsers
     * 12, hours "" and every other field 0.
     */
    public static EmployeeComplianceStats parseEmployeeStats(JSONObject jsonStats) {
        EmployeeComplianceStats stats = new EmployeeComplianceStats();
        if (jsonStats == null)
            return null;
        try {
            JSONObject jsonGeneralStats = jsonStats.optJSONObject("generalStats");
            if (jsonGeneralStats != null) {
                stats.setEmployees(jsonGeneralStats.optInt("employees", 0));
                stats.setCompliantUsers(jsonGeneralStats.optInt("compliantUsersNr", 0));
                stats.setNotCompliantUsers(jsonGeneralStats.optInt("notCompliantUsersNr", 0));
                stats.setCourses(jsonGeneralStats.optInt("courses", 0));
                stats.setCompliantProgress(jsonGeneralStats.optDouble("compliantProgress", 0));
                stats.setHours(jsonGeneralStats.optString("hours", ""));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            stats = null;
        }
        return stats;
    }

    public int getCourses() {
        return courses;
    }

    public int getCompliantUsers() {
        return compliantUsers;
    }

    public int getNotCompliantUsers() {
        return notCompliantUsers;
    }

    public double getCompliantProgress() {
        return compliantProgress;
    }

    public int getEmployees() {
        return employees;
    }

    public String getHours() {
        return hours;
    }


    public void setCourses(int courses) {
        this.courses = courses;
    }

    public void setCompliantUsers(int compliantUsers) {
        this.compliantUsers = compliantUsers;
    }

    public void setNotCompliantUsers(int notCompliantUsers) {
        this.notCompliantUsers = notCompliantUsers;
    }

    public void setCompliantProgress(double compliantProgress) {
        this.compliantProgress = compliantProgress;
    }

    public void setEmployees(int employees) {
        this.employees = employees;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }
}

/*
 * Holds compliance figures for curricula, built from a JSON object by parseCurriculumStats. The
 * fragment shows progress as a percentage, curricula as a count, and compliantUsers and
 * notCompliantUsers each over the same employees total on its learning path card.
 */
package compliance2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class CurriculumComplianceStats implements Serializable {
    private double progress;
    private int employees;
    private int curricula;
    private int compliantUsers;
    private int notCompliantUsers;

    /**
     * Returns null for a null argument or when parsing throws, and logs the exception. The JSON
     * keys compliantUsersNr and notCompliantUsersNr fill compliantUsers and notCompliantUsers.
     * Missing keys become 0, so {"employees":40,"compliantUsersNr":12} gives 12 compliant, 0 not
     * compliant, 0 curricula and progress 0.0.
     */
    public static CurriculumComplianceStats parseCurriculumStats(JSONObject jsonStats) {
        CurriculumComplianceStats stats = new CurriculumComplianceStats();
        if (jsonStats == null)
            return null;
        try {
            stats.setCurricula(jsonStats.optInt("curricula", 0));
            stats.setEmployees(jsonStats.optInt("employees", 0));
            stats.setCompliantUsers(jsonStats.optInt("compliantUsersNr", 0));
            stats.setNotCompliantUsers(jsonStats.optInt("notCompliantUsersNr", 0));
            stats.setProgress(jsonStats.optDouble("progress", 0.0));
        } catch (Exception e) {
            AppUtils.logException(e);
            stats = null;
        }
        return stats;
    }

    public int getCurricula() {
        return curricula;
    }

    public int getCompliantUsers() {
        return compliantUsers;
    }

    public int getNotCompliantUsers() {
        return notCompliantUsers;
    }

    public double getProgress() {
        return progress;
    }

    public int getEmployees() {
        return employees;
    }


    public void setCurricula(int curricula) {
        this.curricula = curricula;
    }

    public void setCompliantUsers(int compliantUsers) {
        this.compliantUsers = compliantUsers;
    }

    public void setNotCompliantUsers(int notCompliantUsers) {
        this.notCompliantUsers = notCompliantUsers;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setEmployees(int employees) {
        this.employees = employees;
    }
}

/*
 * Holds the course-level compliance figures, built from a JSON object by parseCourseStats. The
 * fragment reads them through the getters to fill its course card, where progress is printed as a
 * percentage and compliant and non-compliant counts are each shown over totalEmployees.
 */
package compliance2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class CourseComplianceStats implements Serializable {
    private int courses;
    private int compliant;
    private int nonCompliant;
    private double progress;
    private int totalEmployees;

    /**
     * Returns null for a null argument, or when parsing throws, in which case the exception is
     * logged. Each missing field defaults to 0. optInt and optDouble also accept numeric strings,
     * so {"courses":"7"} gives 7 courses, while a non-numeric value such as "x" gives 0.
     */
    public static CourseComplianceStats parseCourseStats(JSONObject jsonStats) {
        CourseComplianceStats stats = new CourseComplianceStats();
        if (jsonStats == null)
            return null;
        try {
            stats.setCourses(jsonStats.optInt("courses", 0));
            stats.setTotalEmployees(jsonStats.optInt("total_employees", 0));
            stats.setCompliant(jsonStats.optInt("compliant", 0));
            stats.setNonCompliant(jsonStats.optInt("non_compliant", 0));
            stats.setProgress(jsonStats.optDouble("progress", 0));
        } catch (Exception e) {
            AppUtils.logException(e);
            stats = null;
        }
        return stats;
    }

    public int getCourses() {
        return courses;
    }

    public int getCompliant() {
        return compliant;
    }

    public int getNonCompliant() {
        return nonCompliant;
    }

    public double getProgress() {
        return progress;
    }

    public int getTotalEmployees() {
        return totalEmployees;
    }

    public void setCourses(int courses) {
        this.courses = courses;
    }

    public void setCompliant(int compliant) {
        this.compliant = compliant;
    }

    public void setNonCompliant(int nonCompliant) {
        this.nonCompliant = nonCompliant;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setTotalEmployees(int totalEmployees) {
        this.totalEmployees = totalEmployees;
    }
}

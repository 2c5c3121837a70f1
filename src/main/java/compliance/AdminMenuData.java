/*
 * Holds the admin permission flags that decide which entries the admin menu shows, parsed from a
 * JSON response. fromJson walks data then adminMenuData and copies each boolean key onto the
 * matching field through its setter. MenuAdapter reads the flags back through the is-prefixed
 * getters when it builds its rows.
 */
package compliance;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Plain flag holder; every field starts false, so a missing key or a missing JSON block leaves
 * that feature hidden.
 */
public class AdminMenuData implements Serializable {

    private boolean hasReportingDashboard;
    private boolean hasOnboardingDashboard;
    private boolean canRequestAssessment;
    private boolean trackRequestsAsAdmin;
    private boolean canViewSkillsPerformance;
    private boolean canManageSkills;
    private boolean hasPendingRequestsCredits;
    /**
     * Gate for the Performance Reviews section; MenuAdapter only looks at the ByCycles and
     * ByEmployees flags when this one is true.
     */
    private boolean hasPerformanceReviews;
    private boolean hasPerformanceReviewsByCycles;
    private boolean hasPerformanceReviewsByEmployees;
    private boolean hasCredits;
    private boolean hasGamification;
    private boolean canAwardBadge;
    private boolean hasCreditsDashboard;
    private boolean canAssignSkills;
    private boolean canUnassignSkills;


    /**
     * Returns an all-false object, not null, when either the data or the adminMenuData object is
     * absent. It returns null only when an exception is thrown, for example when jresponse itself
     * is null. For {"data":{"adminMenuData":{"hasCredits":true}}} the result has hasCredits true
     * and the other fifteen flags false. optBoolean also accepts the strings "true" and "false" in
     * any case; any other value falls back to false.
     */
    public static AdminMenuData fromJson(JSONObject jresponse) {
        try{
            AdminMenuData menuData = new AdminMenuData();

            // optJSONObject yields null rather than throwing when the key is missing or not an
            // object, which the early returns below rely on.
            JSONObject  jData = jresponse.optJSONObject("data");
            if(jData==null)return menuData;

            JSONObject jMenuData = jData.optJSONObject("adminMenuData");
            if(jMenuData==null)return menuData;

           // Each key name matches its field name; the order of these calls has no effect because
           // every setter writes only its own field.
           menuData.setHasReportingDashboard(jMenuData.optBoolean("hasReportingDashboard",false));
           menuData.setHasOnboardingDashboard(jMenuData.optBoolean("hasOnboardingDashboard",false));
           menuData.setCanRequestAssessment(jMenuData.optBoolean("canRequestAssessment",false));
           menuData.setTrackRequestsAsAdmin(jMenuData.optBoolean("trackRequestsAsAdmin",false));
           menuData.setCanViewSkillsPerformance(jMenuData.optBoolean("canViewSkillsPerformance",false));
           menuData.setCanAssignSkills(jMenuData.optBoolean("canAssignSkills",false));
           menuData.setCanUnassignSkills(jMenuData.optBoolean("canUnassignSkills",false));
           menuData.setCanManageSkills(jMenuData.optBoolean("canManageSkills",false));
           menuData.setHasPendingRequestsCredits(jMenuData.optBoolean("hasPendingRequestsCredits",false));
           menuData.setHasCredits(jMenuData.optBoolean("hasCredits",false));
           menuData.setHasGamification(jMenuData.optBoolean("hasGamification",false));
           menuData.setCanAwardBadge(jMenuData.optBoolean("canAwardBadge",false));
           menuData.setHasCreditsDashboard(jMenuData.optBoolean("hasCreditsDashboard",false));
           menuData.setHasPerformanceReviews(jMenuData.optBoolean("hasPerformanceReviews",false));
           menuData.setHasPerformanceReviewsByCycles(jMenuData.optBoolean("hasPerformanceReviewsByCycles",false));
           menuData.setHasPerformanceReviewsByEmployees(jMenuData.optBoolean("hasPerformanceReviewsByEmployees",false));

            return menuData;
        }catch (Exception e){
            // The error is only logged; callers get null and must handle it, as MenuFragment does
            // by showing a load error.
            AppUtils.logError(e);
        }
        return null;
    }


    /**
     * Accessors follow an is-plus-field-name pattern, so a flag named hasX is read with isHasX.
     */
    public boolean isHasReportingDashboard() {
        return hasReportingDashboard;
    }

    public void setHasReportingDashboard(boolean hasReportingDashboard) {
        this.hasReportingDashboard = hasReportingDashboard;
    }

    public boolean isHasOnboardingDashboard() {
        return hasOnboardingDashboard;
    }

    public void setHasOnboardingDashboard(boolean hasOnboardingDashboard) {
        this.hasOnboardingDashboard = hasOnboardingDashboard;
    }

    public boolean isCanRequestAssessment() {
        return canRequestAssessment;
    }

    public void setCanRequestAssessment(boolean canRequestAssessment) {
        this.canRequestAssessment = canRequestAssessment;
    }

    /**
     * MenuFragment reads this when opening Track Requests and passes it on as the isADMIN extra;
     * it does not shape the menu.
     */
    public boolean isTrackRequestsAsAdmin() {
        return trackRequestsAsAdmin;
    }

    public void setTrackRequestsAsAdmin(boolean trackRequestsAsAdmin) {
        this.trackRequestsAsAdmin = trackRequestsAsAdmin;
    }

    public boolean isCanViewSkillsPerformance() {
        return canViewSkillsPerformance;
    }

    public void setCanViewSkillsPerformance(boolean canViewSkillsPerformance) {
        this.canViewSkillsPerformance = canViewSkillsPerformance;
    }

    public boolean isCanManageSkills() {
        return canManageSkills;
    }

    public void setCanManageSkills(boolean canManageSkills) {
        this.canManageSkills = canManageSkills;
    }

    /**
     * Only consulted inside an expanded Credits section; without it that section has no children
     * even when open.
     */
    public boolean isHasPendingRequestsCredits() {
        return hasPendingRequestsCredits;
    }

    public void setHasPendingRequestsCredits(boolean hasPendingRequestsCredits) {
        this.hasPendingRequestsCredits = hasPendingRequestsCredits;
    }

    public boolean isHasPerformanceReviews() {
        return hasPerformanceReviews;
    }

    public void setHasPerformanceReviews(boolean hasPerformanceReviews) {
        this.hasPerformanceReviews = hasPerformanceReviews;
    }

    public boolean isHasCredits() {
        return hasCredits;
    }

    public void setHasCredits(boolean hasCredits) {
        this.hasCredits = hasCredits;
    }

    public boolean isHasGamification() {
        return hasGamification;
    }

    public void setHasGamification(boolean hasGamification) {
        this.hasGamification = hasGamification;
    }

    public boolean isCanAwardBadge() {
        return canAwardBadge;
    }

    public void setCanAwardBadge(boolean canAwardBadge) {
        this.canAwardBadge = canAwardBadge;
    }

    /**
     * Controls the Credits Dashboard entry, which MenuAdapter places under Reporting, not under
     * Credits.
     */
    public boolean isHasCreditsDashboard() {
        return hasCreditsDashboard;
    }

    public void setHasCreditsDashboard(boolean hasCreditsDashboard) {
        this.hasCreditsDashboard = hasCreditsDashboard;
    }

    public boolean isCanAssignSkills() {
        return canAssignSkills;
    }

    public void setCanAssignSkills(boolean canAssignSkills) {
        this.canAssignSkills = canAssignSkills;
    }

    public boolean isCanUnassignSkills() {
        return canUnassignSkills;
    }

    public void setCanUnassignSkills(boolean canUnassignSkills) {
        this.canUnassignSkills = canUnassignSkills;
    }

    public boolean isHasPerformanceReviewsByCycles() {
        return hasPerformanceReviewsByCycles;
    }

    public void setHasPerformanceReviewsByCycles(boolean hasPerformanceReviewsByCycles) {
        this.hasPerformanceReviewsByCycles = hasPerformanceReviewsByCycles;
    }

    public boolean isHasPerformanceReviewsByEmployees() {
        return hasPerformanceReviewsByEmployees;
    }

    public void setHasPerformanceReviewsByEmployees(boolean hasPerformanceReviewsByEmployees) {
        this.hasPerformanceReviewsByEmployees = hasPerformanceReviewsByEmployees;
    }
}

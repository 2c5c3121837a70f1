/*
 * Holds one performance review parsed from a JSON response: employee, job and profile details, the
 * visible sections with their reviewers, comments, and a set of permission and button flags.
 * fromJson first collects the reviewers from sections.roles in a fixed order (managers, then
 * co-planners, then the employee) and hands that list to ReviewSection.build for skills, goals and
 * performance areas. The general review section is built here instead, from the same reviewers
 * minus the employee. Any parse error makes fromJson log it and return null, so callers get either
 * a populated object or null.
 */
package review;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import comments.Comment;
import app.review.Reviewer;
import app.review.UserType;

public class ReviewData implements Serializable {

    /**
     * Starts empty and is replaced only when the response has a comments array, so a review
     * without comments yields an empty list.
     */
    private ArrayList comments = new ArrayList();
    /**
     * Section fields stay null when their key is absent, or when ReviewSection.build fails and
     * returns null.
     */
    private ReviewSection goals;
    private int commentType;
    private int profileId;
    private int reviewId;
    private long employeeId;
    private String jobId;
    private String jobName;
    private String dueDate;
    private String cycle;
    private String employeeName;
    private String employeePhoto;
    private String profileName;
    private ReviewSection performanceAreas;
    private ReviewSection generalReview;
    private ReviewSection skills;
    private String statusRole;
    private String statusText;

    private boolean skillsVisible;
    private boolean releaseButtonIsVisible;
    private boolean releaseButtonIsEnabled;
    private boolean approveRejectButtonsAreVisible;
    private boolean released;
    private boolean canRelease;
    private boolean readOnly;
    private boolean canViewComments;
    private boolean canApprove;
    private boolean approved;
    private boolean canComment;
    private boolean goalsVisible;
    private boolean areasVisible;
    private boolean generalCommentVisible;



    /**
     * Returns null instead of throwing on malformed input; this includes missing data, employee,
     * job or profile objects, because getJSONObject throws for absent keys.
     */
    public static ReviewData fromJson(String jsonString){
        ReviewData toRet = new ReviewData();
        try {
            JSONObject json = new JSONObject(jsonString);

            JSONObject dataObj = json.getJSONObject("data");

            //Employee
            JSONObject empJson = dataObj.getJSONObject("employee");
            // optLong and optInt default to 0 when an id is missing or not numeric, and the string
            // fields default to empty text.
            toRet.setEmployeeId(empJson.optLong("id"));
            toRet.setEmployeeName(empJson.optString("name",""));
            toRet.setEmployeePhoto(empJson.optString("photo",""));

            //Job
            JSONObject jobJson = dataObj.getJSONObject("job");
            toRet.setJobId(jobJson.optString("id",""));
            toRet.setJobName(jobJson.optString("name",""));

            //Profile
            JSONObject profileJson = dataObj.getJSONObject("profile");
            toRet.setProfileId(profileJson.optInt("id"));
            toRet.setProfileName(profileJson.optString("name",""));
            toRet.setCycle(profileJson.optString("cycle",""));
            toRet.setDueDate(profileJson.optString("dueDate",""));

            //Sections
            if (dataObj.has("sections") && !(dataObj.get("sections") == null)){
                // Without sections no roles are read, and all four section visibility flags stay
                // false.
                JSONObject sectionJson = dataObj.getJSONObject("sections");
                // Once sections exists, roles is required; if it is absent the whole parse aborts.
                JSONObject rolesJson = sectionJson.getJSONObject("roles");

                // ReviewSection.build matches reviewers to its per-role detail arrays by position,
                // so the insertion order below (managers, co-planners, employee) must be kept.
                ArrayList roles = new ArrayList();


                //Manager
                if (rolesJson.has("manager")){
                    // A manager value that is not an array gives null and is skipped instead of
                    // failing the parse; co_planner below is handled the same way.
                    JSONArray managers = rolesJson.optJSONArray("manager");
                    if (managers!=null){
                        for (int j=0;j<managers.length();j++){
                            Reviewer reviewer = Reviewer.fromJson(managers.getJSONObject(j), UserType.MANAGER.getUserType());
                            roles.add(reviewer);
                        }
                    }
                }

                //Coplanner
                if (rolesJson.has("co_planner")){
                    JSONArray coplannerJson = rolesJson.optJSONArray("co_planner");

                    if (coplannerJson!=null){
                        for (int j=0;j<coplannerJson.length();j++){
                            Reviewer reviewer = Reviewer.fromJson(coplannerJson.getJSONObject(j), UserType.COPLANNER.getUserType());
                            roles.add(reviewer);
                        }
                    }
                }

                //Employee
                if (rolesJson.has("employee") && rolesJson.optBoolean("employee", false)){
                    // Here employee is only a boolean flag; when it is true, the reviewer is built
                    // from the employee object read above, not from roles.
                    Reviewer reviewer = Reviewer.fromJson(empJson, UserType.EMPLOYEE.getUserType());
                    roles.add(reviewer);
                }

                // sections.data is required as well; each visibility flag defaults to false.
                JSONObject dataToRet = sectionJson.getJSONObject("data");

                toRet.setSkillsVisible(dataToRet.optBoolean("skillsVisible", false));
                toRet.setGoalsVisible(dataToRet.optBoolean("goalsVisible", false));
                toRet.setAreasVisible(dataToRet.optBoolean("areasVisible", false));
                toRet.setGeneralCommentVisible(dataToRet.optBoolean("generalCommentVisible", false));

                //Skills
                if (dataToRet.has("skills") && !(dataToRet.get("skills") == null)){
                    JSONObject skillsJson = dataToRet.getJSONObject("skills");
                    // The section gets its own reviewer copies with details from skillsJson; if
                    // build returns null, the section stays null.
                    toRet.setSkills(ReviewSection.build(skillsJson, roles));
                }

                //Goals
                if (dataToRet.has("goals") && !(dataToRet.get("goals") == null)){
                    JSONObject goalsJson = dataToRet.getJSONObject("goals");
                    toRet.setGoals(ReviewSection.build(goalsJson, roles));
                }

                //Performance Areas
                if (dataToRet.has("performance_areas") && !(dataToRet.get("performance_areas") == null)){
                    JSONObject areasJson = dataToRet.getJSONObject("performance_areas");
                    toRet.setPerformanceAreas(ReviewSection.build(areasJson, roles));
                }

                //General Review
                if (dataToRet.has("generalReview") && !(dataToRet.get("generalReview") == null)){
                    // No content is read from generalReview; only its presence matters, and its
                    // participants are the shared role objects themselves, not copies.
                    ReviewSection generalReview = new ReviewSection();
                    ArrayList participantsAux = new ArrayList();
                    for (Iterator iterator = roles.iterator(); iterator.hasNext();) {
                        Reviewer reviewer = (Reviewer) iterator.next();
                        // Employee reviewers are left out, and all managers and co-planners are
                        // kept in their original order.
                        if (reviewer.getRole().equals(UserType.EMPLOYEE.getUserType())){
                            //do nothing
                        }else
                            participantsAux.add(reviewer);
                    }
                    generalReview.setParticipants(participantsAux);
                    toRet.setGeneralReview(generalReview);
                }
            }

            //Release Button
            toRet.setReleaseButtonIsVisible(dataObj.optBoolean("releaseButtonIsVisible",false));

            //Is Enabled
            toRet.setReleaseButtonIsEnabled(dataObj.optBoolean("releaseButtonIsEnabled",false));

            //Approve Button
            toRet.setApproveRejectButtonsAreVisible(dataObj.optBoolean("approveRejectButtonsAreVisible",false));

            //Released
            toRet.setReleased(dataObj.optBoolean("released",false));

            //Can Release
            toRet.setCanRelease(dataObj.optBoolean("canRelease",false));

            //Read Only
            toRet.setReadOnly(dataObj.optBoolean("readOnly", false));

            //Can View Comments
            toRet.setCanViewComments(dataObj.optBoolean("canViewComments", false));

            //Comments
            if (dataObj.has("comments") && !(dataObj.get("comments") == null)){
                // Replaces the default empty list only when comments is present; a value that is
                // not an array throws, and the whole parse then returns null.
                JSONArray commentsJson = dataObj.getJSONArray("comments");
                ArrayList comments = new ArrayList();
                for (int i=0;i<commentsJson.length();i++){
                    JSONObject commentJson = commentsJson.getJSONObject(i);
                    Comment comment = Comment.fromJson(commentJson);
                    comments.add(comment);
                }

                toRet.setComments(comments);
            }

            //Can Approve
            toRet.setCanApprove(dataObj.optBoolean("canApprove", false));

            //Approved
            toRet.setApproved(dataObj.optBoolean("approved", false));

            //Review Id
            toRet.setReviewId(dataObj.optInt("reviewId"));

            //Can Comment
            toRet.setCanComment(dataObj.optBoolean("canComment", false));

            //Comment Type
            toRet.setCommentType(dataObj.optInt("commentType"));

            //Status Text
            toRet.setStatusText(dataObj.optString("statusText",""));

            //Status Role
            toRet.setStatusRole(dataObj.optString("statusRole",""));

        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
        return toRet;
    }

    /**
     * Used by fromJson; fields keep their defaults until a setter runs.
     */
    public ReviewData(){

    }

    public void setApproveRejectButtonsAreVisible(boolean approveRejectButtonsAreVisible) {
        this.approveRejectButtonsAreVisible = approveRejectButtonsAreVisible;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public void setCanApprove(boolean canApprove) {
        this.canApprove = canApprove;
    }

    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
    }

    public void setCanRelease(boolean canRelease) {
        this.canRelease = canRelease;
    }

    public void setCanViewComments(boolean canViewComments) {
        this.canViewComments = canViewComments;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    /**
     * Replaces the list reference; fromJson passes a freshly built list.
     */
    public void setComments(ArrayList comments) {
        this.comments = comments;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public void setEmployeePhoto(String employeePhoto) {
        this.employeePhoto = employeePhoto;
    }

    public void setGeneralReview(ReviewSection generalReview) {
        this.generalReview = generalReview;
    }

    public void setGeneralCommentVisible(boolean generalCommentVisible) {
        this.generalCommentVisible = generalCommentVisible;
    }

    public void setGoals(ReviewSection goals) {
        this.goals = goals;
    }

    public void setGoalsVisible(boolean goalsVisible) {
        this.goalsVisible = goalsVisible;
    }

    public void setPerformanceAreas(ReviewSection performanceAreas) {
        this.performanceAreas = performanceAreas;
    }

    public void setAreasVisible(boolean areasVisible) {
        this.areasVisible = areasVisible;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setReleaseButtonIsEnabled(boolean releaseButtonIsEnabled) {
        this.releaseButtonIsEnabled = releaseButtonIsEnabled;
    }

    public void setReleaseButtonIsVisible(boolean releaseButtonIsVisible) {
        this.releaseButtonIsVisible = releaseButtonIsVisible;
    }

    public boolean getCanComment() {
        return canComment;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    public void setReviewId(int reviewId) {
        this.reviewId = reviewId;
    }

    public ArrayList getComments() {
        return comments;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getJobId() {
        return jobId;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public String getEmployeePhoto() {
        return employeePhoto;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    /**
     * Null unless sections.data contained generalReview; its participants exclude the employee,
     * and its disabled flag is left false.
     */
    public ReviewSection getGeneralReview() {
        return generalReview;
    }

    public void setSkills(ReviewSection skills) {
        this.skills = skills;
    }

    public ReviewSection getGoals() {
        return goals;
    }

    public void setSkillsVisible(boolean skillsVisible) {
        this.skillsVisible = skillsVisible;
    }

    public ReviewSection getPerformanceAreas() {
        return performanceAreas;
    }

    public void setStatusRole(String statusRole) {
        this.statusRole = statusRole;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    /**
     * 0 when the response had no reviewId.
     */
    public int getReviewId() {
        return reviewId;
    }

    public int getProfileId() {
        return profileId;
    }

    /**
     * Null when skills was absent or failed to parse, even if getSkillsVisible returns true.
     */
    public ReviewSection getSkills() {
        return skills;
    }

    public String getStatusRole() {
        return statusRole;
    }

    public String getStatusText() {
        return statusText;
    }

    public boolean getApproveRejectButtonsAreVisible() {
        return approveRejectButtonsAreVisible;
    }

    public boolean getCanViewComments() {
        return canViewComments;
    }

    public boolean getApproved() {
        return approved;
    }

    public boolean getGeneralCommentVisible() {
        return generalCommentVisible;
    }

    public boolean getGoalsVisible() {
        return goalsVisible;
    }

    public boolean getAreasVisible() {
        return areasVisible;
    }

    public boolean getReleaseButtonIsEnabled() {
        return releaseButtonIsEnabled;
    }

    public boolean getReleaseButtonIsVisible() {
        return releaseButtonIsVisible;
    }

    public boolean getSkillsVisible() {
        return skillsVisible;
    }
}

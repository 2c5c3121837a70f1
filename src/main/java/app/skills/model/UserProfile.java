/*
 * Builds a user's skills profile from a server JSON response: identity, rating scale, requests,
 * jobs, skills and assigned skills. fromJson settles the rating first, replacing a missing one
 * with an empty scale, because its level list and the user's rating type are then passed into
 * every job and skill parsed after it. Jobs, skills and assigned skills are each sorted by name
 * once loaded. The find methods then look up a job or skill by id together with one of its
 * assessments, or a request by its dates id.
 */
package app.skills.model;

import androidx.core.util.Pair;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile implements Serializable {
    private List<UserSkill> assignedSkills = new ArrayList<>();
    private String name;
    private List<JobRecord> jobs = new ArrayList<>();
    private String photo;
    private Rating rating;
    private String userId;
    private int ratingType;
    private List<RequestDates> requests = new ArrayList<>();
    private List<UserSkill> skills = new ArrayList<>();

    public static UserProfile fromJson(JSONObject json) {
        UserProfile root = new UserProfile();
        // Every field is read from the nested "user" object, so the response must contain it; if
        // it is absent, optJSONObject gives null and the next line throws.
        JSONObject user = json.optJSONObject("user");

        // The user id is kept as a string with a default of "0". ratingType defaults to 1 and is
        // passed to every job and skill parsed below.
        root.userId = user.optString("userId", "0");
        root.name = user.optString("name", "");
        root.photo = user.optString("photo", "");
        root.ratingType = user.optInt("ratingType", 1);

        try {
            // A missing or malformed rating is only logged; an empty rating, with no levels, is
            // kept instead, so the job and skill loops below still read getRating().getLevels().
            root.setRating(Rating.fromJson(user.getJSONObject("rating")));
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        // Also covers the case where Rating.fromJson logged its own error and returned null, which
        // never reaches the catch above.
        if (root.getRating() == null) {
            root.setRating(new Rating());
            root.getRating().setLevels(new ArrayList<NamedEntry>());
        }

        JSONArray requests = user.optJSONArray("requests");
        if (requests != null) {
            for (int i = 0; i < requests.length(); i++) {
                root.requests.add(RequestDates.parse(requests.optJSONObject(i)));
            }
        }

        JSONArray jobs = user.optJSONArray("jobs");
        if (jobs != null) {
            for (int i = 0; i < jobs.length(); i++) {
                // Every job receives the same levels list object held by the profile's rating, not
                // a copy.
                root.jobs.add(JobRecord.fromJson(jobs.optJSONObject(i), root.ratingType, root.getRating().getLevels()));
            }
        }

        //sort jobs by name
        Collections.sort(root.jobs, new Comparator<JobRecord>() {
            @Override
            public int compare(JobRecord o1, JobRecord o2) {
                // String.compareTo orders by character code, so the sort is case-sensitive: "Zeta"
                // sorts before "apple".
                return o1.getName().compareTo(o2.getName());
            }
        });

        JSONArray skills = user.optJSONArray("skills");
        if (skills != null) {
            for (int i = 0; i < skills.length(); i++) {
                root.skills.add(UserSkill.fromJson(skills.optJSONObject(i), root.ratingType, root.getRating().getLevels()));
            }
        }

        //sort skills, assignedSkills by name
        Collections.sort(root.skills, new Comparator<UserSkill>() {
            @Override
            public int compare(UserSkill o1, UserSkill o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        JSONArray assignedSkills = user.optJSONArray("assignedSkills");
        if (assignedSkills != null) {
            for (int i = 0; i < assignedSkills.length(); i++) {
                root.assignedSkills.add(UserSkill.fromJson(assignedSkills.optJSONObject(i), root.ratingType, root.getRating().getLevels()));
            }
        }

        Collections.sort(root.assignedSkills, new Comparator<UserSkill>() {
            @Override
            public int compare(UserSkill o1, UserSkill o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        return root;
    }

    /**
     * Scans every record. The first record whose skillId matches and that holds an assessment with
     * assessmentId is returned with that assessment. Otherwise the result is (last skill with that
     * id, null), or (null, null) when no skill id matches. For example, records with ids [3, 5],
     * skillId 5 and no matching assessment give (skill 5, null).
     */
    private Pair<UserSkill, Assessment> findEntry(List<UserSkill> records, int skillId, int assessmentId) {
        UserSkill skill = null;
        for (UserSkill record : records) {
            if (record.getSkillId() == skillId) {
                skill = record;
                for (Assessment assessment : record.getAssessments()) {
                    if (assessment.getAssessmentId() == assessmentId) {
                        return new Pair<>(record, assessment);
                    }
                }

            }
        }
        return new Pair<>(skill, null);
    }

    public Pair<UserSkill, Assessment> findAssignedSkill(int skillId, int assessmentId) {
        return findEntry(assignedSkills, skillId, assessmentId);
    }

    public List<UserSkill> getAssignedSkills() {
        return assignedSkills;
    }

    /**
     * Same search as findEntry, run over jobs by jobId. It returns the job and assessment when
     * both match, otherwise (last job with that id, null) or (null, null).
     */
    public Pair<JobRecord, Assessment> findJob(int jobId, int assessmentId) {
        JobRecord job = null;
        for (JobRecord record : jobs) {
            if (record.getJobId() == jobId) {
                job = record;
                for (Assessment assessment : record.getAssessments()) {
                    if (assessment.getAssessmentId() == assessmentId) {
                        return new Pair<>(record, assessment);
                    }
                }
            }
        }
        return new Pair<>(job, null);
    }

    public List<JobRecord> getJobs() {
        return jobs;
    }

    public Rating getRating() {
        return rating;
    }

    public int getRatingType() {
        return ratingType;
    }

    /**
     * Returns the first request whose datesId matches, or null.
     */
    public RequestDates findRequest(int datesId) {
        for (RequestDates record : requests) {
            if (record.getDatesId() == datesId) {
                return record;
            }
        }
        return null;
    }

    public List<RequestDates> getRequests() {
        return requests;
    }

    public Pair<UserSkill, Assessment> findSkill(int skillId, int assessmentId) {
        return findEntry(skills, skillId, assessmentId);
    }

    public List<UserSkill> getSkills() {
        return skills;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
    }
}

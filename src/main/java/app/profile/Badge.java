/*
 * Turns a JSON badge description into a serializable value holding a title, an image path and two
 * drawable resource ids, one large and one small. fromJson reads the "icon" key twice and passes
 * it to resolveIcon once per size, so both ids come from the same icon name. The private
 * constructor leaves fromJson as the only way to create an instance.
 */
package app.profile;

import static app.resources2.DrawableRes.*;

import java.io.Serializable;

import org.json.JSONObject;

public class Badge implements Serializable {

    private String title;
    private String path;
    private int largeIconResId;
    private int smallIconResId;

    private Badge() {}

    public static Badge fromJson(JSONObject source) {
        Badge target = new Badge();
        // When the "icon" key is missing, optString returns an empty string, not null. That
        // matches no case, so both sizes resolve to the free-trial-employee drawables.
        target.largeIconResId = resolveIcon(source.optString("icon"), true);
        target.smallIconResId = resolveIcon(source.optString("icon"), false);
        target.title = source.optString("title");
        target.path = source.optString("path");
        return target;
    }

    /**
     * Maps an icon name to a drawable id, with the large flag choosing between the BIG_ and SMALL_
     * constants. Both switches list the same names in the same order, so a name added to one must
     * be added to the other to keep the sizes paired. Switching on a null String throws a
     * NullPointerException, so callers must pass a non-null name, as fromJson does through
     * optString.
     */
    public static int resolveIcon(String icon, boolean large) {
        if (large) {
            switch (icon) {
                case "schoox-accomplishments": return BIG_BADGE_ACCOMPLISHMENTS;
                case "schoox-certifications": return BIG_BADGE_CERTIFICATION;
                case "schoox-collector": return BIG_BADGE_COLLECTOR;
                case "schoox-community_builder": return BIG_BADGE_COMMUNITY_BUILDER;
                case "schoox-contributor": return BIG_BADGE_CONTRIBUTOR;
                case "schoox-course": return BIG_BADGE_COURSE;
                case "schoox-curriculum": return BIG_BADGE_CURRICULUM;
                case "schoox-discoverer": return BIG_BADGE_DISCOVERER;
                case "schoox-exam": return BIG_BADGE_EXAM;
                case "schoox-free_trial_employee": return BIG_BADGE_FREE_TRIAL_EMPLOYEE;
                case "schoox-free_trial_manager": return BIG_BADGE_FREE_TRIAL_MANAGER;
                case "schoox-gamification": return BIG_BADGE_GAMIFICATION;
                case "schoox-goal_management": return BIG_BADGE_GOAL_MANAGEMENT;
                case "schoox-influencer": return BIG_BADGE_INFLUENCER;
                case "schoox-instructor": return BIG_BADGE_INSTRUCTOR;
                case "schoox-knowledge_profile": return BIG_BADGE_KNOWLEDGE_PROFILE;
                case "schoox-learner": return BIG_BADGE_LEARNER;
                case "schoox-social_folk": return BIG_BADGE_SOCIAL_FOLK;
                case "schoox-team_builder": return BIG_BADGE_TEAM_BUILDER;
                case "schoox-training": return BIG_BADGE_TRAINING;
                case "schoox-academies": return BIG_BADGE_UNIVERSITIES;
                // Any name not listed above, including an empty one, falls back to the
                // free-trial-employee badge instead of failing. The small switch below uses the
                // same fallback.
                default: return BIG_BADGE_FREE_TRIAL_EMPLOYEE;
            }
        } else {
            switch (icon) {
                case "schoox-accomplishments": return SMALL_BADGE_ACCOMPLISHMENTS;
                case "schoox-certifications": return SMALL_BADGE_CERTIFICATION;
                case "schoox-collector": return SMALL_BADGE_COLLECTOR;
                case "schoox-community_builder": return SMALL_BADGE_COMMUNITY_BUILDER;
                case "schoox-contributor": return SMALL_BADGE_CONTRIBUTOR;
                case "schoox-course": return SMALL_BADGE_COURSE;
                case "schoox-curriculum": return SMALL_BADGE_CURRICULUM;
                case "schoox-discoverer": return SMALL_BADGE_DISCOVERER;
                case "schoox-exam": return SMALL_BADGE_EXAM;
                case "schoox-free_trial_employee": return SMALL_BADGE_FREE_TRIAL_EMPLOYEE;
                case "schoox-free_trial_manager": return SMALL_BADGE_FREE_TRIAL_MANAGER;
                case "schoox-gamification": return SMALL_BADGE_GAMIFICATION;
                case "schoox-goal_management": return SMALL_BADGE_GOAL_MANAGEMENT;
                case "schoox-influencer": return SMALL_BADGE_INFLUENCER;
                case "schoox-instructor": return SMALL_BADGE_INSTRUCTOR;
                case "schoox-knowledge_profile": return SMALL_BADGE_KNOWLEDGE_PROFILE;
                case "schoox-learner": return SMALL_BADGE_LEARNER;
                case "schoox-social_folk": return SMALL_BADGE_SOCIAL_FOLK;
                case "schoox-team_builder": return SMALL_BADGE_TEAM_BUILDER;
                case "schoox-training": return SMALL_BADGE_TRAINING;
                case "schoox-academies": return SMALL_BADGE_UNIVERSITIES;
                default: return SMALL_BADGE_FREE_TRIAL_EMPLOYEE;
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}

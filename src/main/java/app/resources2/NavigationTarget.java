/*
 * Maps navigation keys to the activity class that should open for each one. findBy looks a key up
 * case-insensitively and falls back to HOME_PAGE when nothing matches. Many targets share
 * Activity_Home, so the key itself must tell that activity which section to show.
 */
package app.resources2;

import android.app.Activity;

import core.schoox.Activity_Home;
import core.schoox.announcements.Activity_Announcements;
import core.schoox.credits.pending_requests.Activity_CreditsPendingRequests;
import core.schoox.dashboard.compliance.Activity_ComplianceDashboard;
import core.schoox.dashboard.employees.general.Activity_GeneralDashboard;
import core.schoox.dashboard.onboarding.Activity_OnBoardingDashboard;
import core.schoox.inbox.Activity_Inbox;
import core.schoox.leaderboard.Activity_Leaderboard;
import core.schoox.my_onboarding.Activity_MyOnBoardingProfile;
import core.schoox.profile.Activity_Profile;
import core.schoox.push_notifications.Activity_Notifications;
import core.schoox.settings.Activity_NewSettings;
import core.schoox.skillsAndJobsPerformance.Activity_SkillsAndJobsPerformance;
import core.schoox.skillsManualAssessment.Activity_ManualAssessment;
import core.schoox.skillsRequestAssessment.Activity_RequestAssessment;
import core.schoox.skillsUserPerformance.Activity_UserPerformance;

public enum NavigationTarget {
    /**
     * Values should stay unique when case is ignored, because findBy returns the first match in
     * declaration order. For example, both "groups" and "GROUPS" resolve to GROUPS, whose value is
     * "Groups".
     */
    TRAINING_COURSES             ("training_courses", Activity_Home.class),
    TRAINING_CURRICULA           ("training_curricula", Activity_Home.class),
    /**
     * Its value "mySyraLor" is the same string that MyLearningFragment uses as a tab key.
     */
    TRAINING_ON_THE_JOB_TRAINING ("mySyraLor", Activity_Home.class),
    COURSES                      ("courses", Activity_Home.class),
    CURRICULA                    ("curricula", Activity_Home.class),
    EVENTS                       ("events", Activity_Home.class),
    ON_THE_JOB_TRAINING          ("ojt", Activity_Home.class),
    CONTENT                      ("content", Activity_Home.class),
    NON_CORP                     ("nonCorp", Activity_Home.class),
    SETTINGS                     ("settings", Activity_NewSettings.class),
    FEEDS                        ("feeds", Activity_Home.class),
    HOME_PAGE                    ("homepage", Activity_Home.class),
    EMPLOYEES_DASHBOARD          ("employees_dashboard", Activity_GeneralDashboard.class),
    VIEW_SKILLS_PERFORMANCE      ("view_skills_performance", Activity_SkillsAndJobsPerformance.class),
    USER_PERFORMANCE             ("user_performance" , Activity_UserPerformance.class),
    MANUAL_ASSESSMENT            ("manual_assessment", Activity_ManualAssessment.class),
    REQUEST_ASSESSMENT           ("request_assessment", Activity_RequestAssessment.class),
    GROUPS                       ("Groups", Activity_Home.class),
    ANNOUNCEMENTS                ("announcements", Activity_Announcements.class),
    POLLS                        ("polls", Activity_Home.class),
    /**
     * Its value "myEvents" is also a tab key in MyLearningFragment.
     */
    MY_EVENTS                    ("myEvents", Activity_Home.class),
    MY_PROFILE                   ("myProfile", Activity_Profile.class),
    LEADERBOARD                  ("leaderboard", Activity_Leaderboard.class),
    METRICS_ASSESSMENTS          ("metricsAssessments", Activity_Home.class),
    INBOX                        ("inbox", Activity_Inbox.class),
    NOTIFICATIONS                ("notifications", Activity_Notifications.class),
    COMPLIANCE_DASHBOARD         ("complianceDashboard", Activity_ComplianceDashboard.class),
    CAREER_PATHS                 ("careerPaths", Activity_Home.class),
    /**
     * findBy matches this value as it is spelled here, ignoring only case.
     */
    ON_BOARDING_DASHBOARD        ("onBoardingDashboad", Activity_OnBoardingDashboard.class),
    PENDING_CREDITS              ("pendingCredits", Activity_CreditsPendingRequests.class),
    ADMIN                        ("admin", Activity_Home.class),
    MY_DASHBOARD                 ("myDashboard", Activity_Home.class),
    MY_ONBOARDING                ("myOnboarding", Activity_MyOnBoardingProfile.class),
    COACHING                     ("coaching", Activity_Home.class),
    ME_IN_SCHOOX_CONTENT         ("meInSchooxContent", Activity_Home.class),
    ME_IN_SCHOOX_FEEDS           ("meInSchooxFeeds", Activity_Home.class),
    ME_IN_SCHOOX_GROUPS          ("meInSchooxGroups", Activity_Home.class),
    MY_GOALS                     ("myGoals", Activity_Home.class),
    TEAMS_GOALS                  ("teamsGoals", Activity_Home.class),
    ORGANIZATIONAL_GOALS         ("organizationalGoals", Activity_Home.class),
    REVIEW_BY_CYCLES             ("reviewByCycles", Activity_Home.class),
    REVIEW_BY_EMPLOYEES          ("reviewByEmployees", Activity_Home.class),
    ;

    /**
     * value is the lookup key that findBy compares, and activity is the class the target opens.
     */
    public final String value;
    public final Class<? extends Activity> activity;

    NavigationTarget(String value, Class<? extends Activity> activity) {
        this.value = value;
        this.activity = activity;
    }

    /**
     * Walks every constant and compares with equalsIgnoreCase, so "SETTINGS" finds SETTINGS. A
     * null argument never matches, because equalsIgnoreCase(null) is false.
     */
    public static NavigationTarget findBy(String value){
        for(NavigationTarget target: values()){
            if(target.value.equalsIgnoreCase(value)){
                return target;
            }
        }

        // Unknown and null keys resolve to the home page rather than null, so callers always get a
        // target.
        return HOME_PAGE;
    }
}

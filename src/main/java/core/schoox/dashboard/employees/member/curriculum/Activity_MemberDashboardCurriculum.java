package core.schoox.dashboard.employees.member.curriculum;

import androidx.fragment.app.Fragment;

import app.member.dashboard.MemberCurriculumFragment;

import core.schoox.dashboard.employees.member.course.Activity_MemberDashboardCourses;

/**
 * Dashboard member curricula: one member's curricula, opened from the member dashboard with the
 * same extras as the member's courses.
 */
public class Activity_MemberDashboardCurriculum extends Activity_MemberDashboardCourses {

    @Override
    protected Fragment createFragment(long memberId, boolean compliance, boolean myDashboard) {
        return MemberCurriculumFragment.newInstance(memberId, compliance, myDashboard);
    }

    @Override
    protected String screenTitle() {
        return "Curricula";
    }
}

/*
 * Shows one member's past completions of one course in a fragment built from the intent extras,
 * under a translated title.
 */
package core.schoox.dashboard.employees.member.course;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.SchooxActivity;
import core.schoox.utils.AppUtils;

import app.course.CompletionsFragment;
import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

/**
 * Past completions of one course by one member, opened from the course tools with the extras
 * courseId, memberId and memberType.
 */
public class Activity_MemberDashboardPastCompletion extends SchooxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityFragmentContainer);
        // Without extras an empty bundle is used, so every id falls back to 0.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // Only on first start; after re-creation the fragment manager restores the fragment, so
        // nothing is stored in the saved state here.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(ViewIds.fragmentContainer, CompletionsFragment.newInstance(extras.getLong("memberId"), extras.getLong("courseId"), extras.getInt("memberType")), "completions");
            transaction.commitNow();
        }
        setActivityTitle(AppUtils.translate("Past Completions"));
    }
}

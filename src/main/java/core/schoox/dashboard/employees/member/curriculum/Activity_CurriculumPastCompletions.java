/*
 * Shows one member's past completions of one curriculum in a fragment built from the intent
 * extras, under a translated title.
 */
package core.schoox.dashboard.employees.member.curriculum;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import core.schoox.utils.SchooxActivity;
import core.schoox.utils.AppUtils;

import app.member.dashboard.PastCompletionsFragment;
import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

/**
 * Past completions of one curriculum by one member, opened from the curriculum tools with the
 * extras curriculumId, memberId and memberType.
 */
public class Activity_CurriculumPastCompletions extends SchooxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityFragmentContainer);
        // Without extras an empty bundle is used, so the member, curriculum and type fall back to
        // 0.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // Only on first start; after re-creation the fragment manager restores the fragment, so
        // this activity saves no state of its own.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(ViewIds.fragmentContainer, PastCompletionsFragment.newInstance(extras.getLong("memberId"), extras.getLong("curriculumId"), extras.getInt("memberType")), "completions");
            transaction.commitNow();
        }
        setActivityTitle(AppUtils.translate("Past Completions"));
    }
}

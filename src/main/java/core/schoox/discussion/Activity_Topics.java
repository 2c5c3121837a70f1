/*
 * Shows a group's discussion board in the layout's fragment container, passing it the group id and
 * the create permission from the extras.
 */
package core.schoox.discussion;

import android.os.Bundle;

import app.discussion2.DiscussionBoardFragment;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

/**
 * The discussion topics of a group ("groupId"); new topics may be started when
 * "groupCanCreateDiscussion" is set.
 */
public class Activity_Topics extends SchooxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_group_container);
        setActivityTitle(AppUtils.translate("Discussions"));

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding again would stack a second board.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            getSupportFragmentManager().beginTransaction()
                    .add(ViewIds.fragment_container, DiscussionBoardFragment.newInstance(0, extras.getInt("groupId"),
                            extras.getBoolean("groupCanCreateDiscussion", false), false, 0))
                    .commit();
        }
    }
}

/*
 * Lists the badges that can be awarded to one member and opens the chosen one for awarding.
 * BadgesTask fetches the list in the background and hands it to the BadgeListFragment held in the
 * container. Picking a badge opens Activity_AwardBadge with the badge id, the member's id and
 * award mode on. The badgesLoaded flag is saved with the state so that a recreated screen fetches
 * again only if the earlier fetch never succeeded.
 */
package core.schoox.groups;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import app.groups.GroupItem;
import app.groups.Member;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The badges of academy "academyId" that can be awarded to "member"; picking one opens it in
 * Activity_AwardBadge in award mode.
 */
public class Activity_GroupBadges extends SchooxActivity implements BadgeListFragment.ActionListener {
    private long academyId;
    private Member member;
    private BadgeListFragment listFragment;
    private boolean badgesLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_group_badges);
        Bundle data = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        academyId = data.getLong("academyId");
        member = (Member) data.getSerializable("member");
        setActivityTitle(AppUtils.translate("Award Badge"));

        if (savedInstanceState == null) {
            listFragment = BadgeListFragment.newInstance();
            // commitNow adds the fragment at once, so listFragment is attached before the task's
            // result can reach it.
            getSupportFragmentManager().beginTransaction().add(ViewIds.fragment_container, listFragment).commitNow();
            new BadgesTask().execute();
        } else {
            // After recreation the fragment manager has already restored the list fragment. It is
            // looked up by its container id, because creating a new one would add a second
            // fragment.
            listFragment = (BadgeListFragment) getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);
            badgesLoaded = savedInstanceState.getBoolean("badgesLoaded");
            // A fetch that failed, or had not finished before the state was saved, is run again. A
            // successful one is not repeated.
            if (!badgesLoaded) {
                new BadgesTask().execute();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("academyId", academyId);
        outState.putSerializable("member", member);
        outState.putBoolean("badgesLoaded", badgesLoaded);
    }

    @Override
    public void onBadgeSelected(GroupItem item) {
        Intent intent = new Intent(this, Activity_AwardBadge.class);
        intent.putExtra("badgeId", item.getId());
        intent.putExtra("userId", member.getId());
        intent.putExtra("awardRevokeBadgeMode", true);
        startActivity(intent);
    }

    /** Reads the awardable badges: {"badges": [{id, title, urlImage, details}]}. */
    private class BadgesTask extends AsyncTask<Void, Void, ArrayList> {
        @Override
        protected ArrayList doInBackground(Void... voids) {
            // Both the academy id and the member's id go into the query, so the server lists only
            // the badges that this user can receive.
            String url = AppUtils.baseUrl + "badges/ajax/badge.php?action=getAwardableBadges"
                    + "&acadId=" + academyId + "&user_id=" + member.getId();
            try {
                // Any failure here, whether in the request, the JSON parsing or a missing "badges"
                // array, is caught below and turns into a null result.
                return GroupItem.parseList(new JSONObject(ApiService.INSTANCE.doGetRequest(url, true)).getJSONArray("badges"));
            } catch (Exception e) {
                AppUtils.logException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList badges) {
            // On null the generic error is shown and badgesLoaded stays false, so a later
            // recreation tries the fetch again.
            if (badges == null) {
                AppUtils.showGenericError(Activity_GroupBadges.this);
            } else {
                badgesLoaded = true;
            }
            // The fragment gets the list even when it is null after a failed fetch.
            listFragment.setBadges(badges);
        }
    }
}

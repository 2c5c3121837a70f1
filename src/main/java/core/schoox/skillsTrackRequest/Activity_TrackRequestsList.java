/*
 * Shows one grouped set of track requests as a single TrackRequestsFragment in group mode. The
 * academy id, admin flag and filter come from the launching intent on first creation and from the
 * saved bundle afterwards, and onSaveInstanceState writes them back under the same keys.
 */
package core.schoox.skillsTrackRequest;

import android.os.Bundle;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.SchooxActivity;

import skills.TrackRequestsFilter;

public class Activity_TrackRequestsList extends SchooxActivity {

    private long academyId;
    private TrackRequestsFilter filter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_track_requests_list);
        setToolbarTitle("Track Requests");

        // A null bundle means a fresh launch, such as from
        // TrackRequestsListFragment.onItemSelected, which supplies these three extras.
        if (savedInstanceState == null) {
            academyId = getIntent().getExtras().getLong("academyId");
            isAdmin = getIntent().getExtras().getBoolean("isAdmin");
            filter = (TrackRequestsFilter) getIntent().getExtras().getSerializable("TrackRequestsFilter");
        } else {
            academyId = savedInstanceState.getLong("academyId");
            isAdmin = savedInstanceState.getBoolean("isAdmin");
            filter = (TrackRequestsFilter) savedInstanceState.getSerializable("TrackRequestsFilter");
        }

        TrackRequestsFragment fragment = TrackRequestsFragment.newInstance(academyId, isAdmin, filter, "group");
        addFragment(ViewIds.fragmentContainer, fragment);
    }

    private boolean isAdmin;


    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("academyId", academyId);
        outState.putBoolean("isAdmin", isAdmin);
        outState.putSerializable("TrackRequestsFilter", filter);
    }

}

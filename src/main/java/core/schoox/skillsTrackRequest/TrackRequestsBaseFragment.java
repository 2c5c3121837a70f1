/*
 * Common base for the pager pages, whose applyFilter does nothing unless a subclass overrides it.
 */
package core.schoox.skillsTrackRequest;

import core.schoox.utils.BaseFragment;

import skills.TrackRequestsFilter;

public class TrackRequestsBaseFragment extends BaseFragment {

    void applyFilter(TrackRequestsFilter filter) {
    }
}

/*
 * Supplies the fragment for each tab of the event card's ViewPager2, choosing it by the id of the
 * EventTab at that position. Each tab kind is created once through its newInstance factory with
 * the event id, and with the event type where the factory takes one, then kept in a field and
 * returned again on later calls for that kind.
 */
package core.schoox.events.eventCard;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.courses.EventTab;

import events2.EventPollsFragment;

import java.util.ArrayList;

public class EventTabsAdapter extends FragmentStateAdapter {

    private long eventId;
    /**
     * Raw list of EventTab objects; its size is the page count and its order the tab order.
     */
    private ArrayList tabs;
    private int eventType;

    private EventCardFragment detailsFragment;
    private EventAgendaFragment agendaFragment;
    private EventEquivalenciesFragment equivalenciesFragment;
    private EventSupplementalFragment supplementalFragment;
    private EventPollsFragment pollsFragment;
    private EventActionsFragment manageFragment;

    EventTabsAdapter(FragmentActivity activity, ArrayList tabList, long id, int type) {
        super(activity);
        eventId = id;
        tabs = tabList;
        eventType = type;
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    @Override
    public Fragment createFragment(int position) {
        String key = ((EventTab) tabs.get(position)).getId();
        switch (key) {
            case "details": {
                // Created lazily and cached, so a second request for the same tab id returns the
                // same instance instead of a new one.
                if (detailsFragment == null) {
                    detailsFragment = EventCardFragment.newInstance(eventId, eventType);
                }
                return detailsFragment;
            }
            case "agenda": {
                if (agendaFragment == null) {
                    agendaFragment = EventAgendaFragment.newInstance(eventId);
                }
                return agendaFragment;
            }
            case "equivalencies": {
                if (equivalenciesFragment == null) {
                    equivalenciesFragment = EventEquivalenciesFragment.newInstance(eventId);
                }
                return equivalenciesFragment;
            }
            case "polls": {
                if (pollsFragment == null) {
                    // Polls, supplemental, manage and details tabs also receive the event type;
                    // agenda and equivalencies receive only the id.
                    pollsFragment = EventPollsFragment.newInstance(eventId, eventType);
                }
                return pollsFragment;
            }
            case "supplemental": {
                if (supplementalFragment == null) {
                    supplementalFragment = EventSupplementalFragment.newInstance(eventId, eventType);
                }
                return supplementalFragment;
            }
            case "manage": {
                if (manageFragment == null) {
                    manageFragment = EventActionsFragment.newInstance(eventId, eventType);
                }
                return manageFragment;
            }
            default: {
                return null;
            }
        }
    }
}

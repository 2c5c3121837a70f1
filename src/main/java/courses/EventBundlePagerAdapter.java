/*
 * Supplies ViewPager2 with event bundle tab fragments, chosen by each EventTab's id. Each of the
 * three known ids ("offers", "details", "equivalencies") creates its fragment on first request and
 * returns that same instance afterward. Any other id yields null, and the tab count is the size of
 * the items list.
 */
package courses;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.courses.EventTab;
import core.schoox.events.eventBundle.EventBundleInfoFragment;
import core.schoox.events.eventBundle.EventBundleListFragment;
import core.schoox.events.eventBundle.EventListFragment;

import java.util.ArrayList;

public class EventBundlePagerAdapter extends FragmentStateAdapter {

    /**
     * Must hold EventTab elements, because createFragment casts each one.
     */
    private final ArrayList items;

    private EventBundleInfoFragment infoFragment;
    private EventBundleListFragment equivalenciesFragment;
    private EventListFragment offersFragment;

    public EventBundlePagerAdapter(FragmentActivity fragmentActivity, ArrayList items) {
        super(fragmentActivity);
        this.items = items;
    }

    @Override
    public Fragment createFragment(int position) {
        EventTab item = (EventTab) items.get(position);
        switch (item.getId()) {
            case "offers":
                // The fragment is created lazily and cached in a field, so later calls for the
                // same tab id return the first instance.
                if (offersFragment == null)
                    offersFragment = EventListFragment.newInstance();

                return offersFragment;
            case "details":
                if (infoFragment == null)
                    infoFragment = EventBundleInfoFragment.newInstance();

                return infoFragment;

            case "equivalencies":
                if (equivalenciesFragment == null)
                    equivalenciesFragment = EventBundleListFragment.newInstance();

                return equivalenciesFragment;


        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}

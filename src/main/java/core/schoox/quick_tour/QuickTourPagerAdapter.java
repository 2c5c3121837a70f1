/*
 * Supplies the quick tour's pages: each position gets a new TourPageFragment with that position as
 * its "index" argument. getCount fixes the tour at five pages, positions 0 to 4.
 */
package core.schoox.quick_tour;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.onboarding.TourPageFragment;

/**
 * The five pages of the quick tour: page i is a TourPageFragment with "index" i.
 */
public class QuickTourPagerAdapter extends FragmentStatePagerAdapter {

    public QuickTourPagerAdapter(FragmentManager fm) {
        // With this behavior only the visible page is resumed; the other pages stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment page = new TourPageFragment();
        Bundle args = new Bundle();
        args.putInt("index", position);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return 5;
    }
}

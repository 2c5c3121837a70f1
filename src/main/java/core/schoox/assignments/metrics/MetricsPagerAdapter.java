/*
 * Feeds the two tabs of the skill selection screen, with the single-skills fragment at position 0
 * and the grouped-skills fragment at position 1. It keeps a reference to each so the activity can
 * reach them. getItem creates a fragment only when none is cached. instantiateItem overwrites the
 * cache with the fragment actually in use, which after recreation is the one the FragmentManager
 * restored.
 */
package core.schoox.assignments.metrics;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import core.schoox.utils.AppUtils;

import model.SkillSelectionHolder;

public class MetricsPagerAdapter extends FragmentPagerAdapter {
    private SkillSelectionHolder listener;
    private MetricsSkillsFragment singleSkillsFragment;
    private MetricsGroupsFragment groupedSkillsFragment;

    MetricsPagerAdapter(SkillSelectionHolder listener, FragmentManager fm) {
        super(fm);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Fixed at two tabs; getItem returns null and getPageTitle returns an empty string for any
        // other position.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if (singleSkillsFragment == null) {
                    singleSkillsFragment = MetricsSkillsFragment.newInstance();
                    singleSkillsFragment.setSelectionListener(listener);
                }
                return singleSkillsFragment;
            case 1:
                if (groupedSkillsFragment == null) {
                    groupedSkillsFragment = MetricsGroupsFragment.newInstance();
                }
                return groupedSkillsFragment;
        }

        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may hand back an existing fragment found in the FragmentManager without
        // calling getItem, so the cache and the listener are set from its result.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        switch (position) {
            case 0:
                singleSkillsFragment = (MetricsSkillsFragment) fragment;
                // Only the single-skills fragment gets the selection listener; without this line a
                // restored fragment would lack it.
                singleSkillsFragment.setSelectionListener(listener);
                break;
            case 1:
                groupedSkillsFragment = (MetricsGroupsFragment) fragment;
                break;
        }
        return fragment;
    }

    public MetricsGroupsFragment getGroupedSkillsFragment() {
        return groupedSkillsFragment;
    }

    public MetricsSkillsFragment getSingleSkillsFragment() {
        return singleSkillsFragment;
    }

    @Override
    public String getPageTitle(int position) {
        String titleString = "";

        switch (position) {
            case 0:
                titleString = AppUtils.translate("Single Skills");
                break;
            case 1:
                titleString = AppUtils.translate("Grouped Skills");
                break;
        }

        return titleString;
    }
}

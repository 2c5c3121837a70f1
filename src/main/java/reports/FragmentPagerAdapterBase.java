/*
 * Pager adapter that remembers the fragment currently instantiated at each position, so callers
 * can reach a live page through getFragment; instantiateItem adds entries and destroyItem drops
 * them.
 */
package reports;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public abstract class FragmentPagerAdapterBase extends FragmentStatePagerAdapter {
    private SparseArray fragments = new SparseArray<Fragment>();

    public FragmentPagerAdapterBase(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    /**
     * Returns null for any position not currently instantiated, such as a page destroyed after
     * scrolling out of range.
     */
    public Fragment getFragment(int position) {
        return (Fragment) fragments.get(position);
    }
}

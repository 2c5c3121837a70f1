/*
 * Shows the user's learning sections as tabs in a ViewPager whose swiping is turned off. onCreate
 * builds the list of tab keys from the academy's feature flags and moves the requested feature to
 * the front. onCreateView then creates an adapter that turns each key into a list fragment. Back
 * presses, screen name and category selection are forwarded to the page at selectedPosition.
 * selectTab can be called before the pages exist; it then stores the index for onCreateView to
 * apply.
 */
package app.resources2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.catalog.Category;
import app.catalog.LibraryFile;
import app.courselist.CourseListFragment;
import events.EventsFragment;
import app.programs.SyraLorListFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.NonSwipeViewPager;
import curricula.CurriculaFragment;
import app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class MyLearningFragment extends BaseFragment {

    /**
     * selectedPosition starts at 0 and is updated only by onPageSelected; the forwarding methods
     * use it to find the current page.
     */
    private MyLearningTabsAdapter tabsAdapter;
    private NonSwipeViewPager viewPager;
    private Academy academy;
    private int selectedPosition;
    private List tabKeys;
    /**
     * A pending tab index for onCreateView; -1 means there is nothing to apply.
     */
    private int initialPosition = 0;

    /**
     * Stores the academy and the key of the tab to show first; onCreate reads both back.
     */
    public static MyLearningFragment newInstance(Academy academy, String visibleFeature) {
        MyLearningFragment f = new MyLearningFragment();

        Bundle args = new Bundle();
        args.putSerializable("academy", academy);
        args.putString("visibleFeature", visibleFeature);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCategorySelected(LibraryFile libraryFile, Category category, int categoryId) {
        super.onCategorySelected(libraryFile, category, categoryId);
        ((BaseFragment) viewPager.getAdapter().instantiateItem(viewPager, selectedPosition))
                .onCategorySelected(libraryFile, category, categoryId);
    }

    /**
     * Uses tabKeys from onCreate in both branches, so it must not be called before onCreate.
     * indexOf gives -1 for an unknown key, which leaves no pending index in the first branch.
     */
    public void selectTab(String tabToSelect) {
        // Without pages yet, the index is kept for onCreateView
        if (viewPager == null || tabsAdapter == null || tabsAdapter.tabKeys == null || tabsAdapter.tabKeys.isEmpty()) {
            initialPosition = tabKeys.indexOf(tabToSelect);
        } else {
            viewPager.setCurrentItem(tabKeys.indexOf(tabToSelect), false);
            // Clears the pending index so a later onCreateView does not jump to a tab again.
            initialPosition = -1;
        }
    }

    @Override
    public String getScreenName() {
        return ((BaseFragment) viewPager.getAdapter().instantiateItem(viewPager, selectedPosition))
                .getScreenName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        academy = (Academy) getArguments().getSerializable("academy");
        String visibleFeature = getArguments().getString("visibleFeature");
        tabKeys = new ArrayList();

        // The order of these checks sets the default tab order: courses, curricula, events,
        // external courses, then SyraLor.
        if(academy.getHasMyTrainingCourses()) tabKeys.add("myCourses");
        if(academy.getHasMyTrainingCurricula()) tabKeys.add("myCurricula");
        if(academy.getHasMyTrainingEvents()) tabKeys.add("myEvents");
        if(academy.getHasMyTrainingExternalCourses()) tabKeys.add("myExternalCourses");
        if(academy.getHasSyraLorListing()) tabKeys.add("mySyraLor");

        // Swaps the requested tab with the first one. For example, [myCourses, myCurricula,
        // myEvents] with "myEvents" becomes [myEvents, myCurricula, myCourses]. If the key is
        // absent, indexOf returns -1 and the swap throws IndexOutOfBoundsException.
        Collections.swap(tabKeys, 0, tabKeys.indexOf(visibleFeature));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_learning_fragment_v2, null);

        viewPager = view.findViewById(R.id.vp);
        // With swiping off, tabs change only through setCurrentItem.
        viewPager.setPagingDisabled(true);

        // A limit of one less than the tab count keeps every page alive; for example, with 3 tabs
        // the limit is 2.
        viewPager.setOffscreenPageLimit(tabKeys.size()-1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                BaseFragment previousFragment = (BaseFragment) tabsAdapter.fragmentsByKey.get(tabsAdapter.tabKeys.get(position));
                applyTitle(previousFragment.getTitle());
                applySubtitle(previousFragment.getSubtitle());
                refreshHeader();
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
            }
        });
        tabsAdapter = new MyLearningTabsAdapter(getChildFragmentManager(), tabKeys);
        viewPager.setAdapter(tabsAdapter);

        // Applies the index from selectTab, or the default 0, which is the tab moved to the front
        // in onCreate.
        if(initialPosition > -1){
            viewPager.setCurrentItem(initialPosition);
        }

        return view;
    }

    @Override
    public boolean onBackPressed() {
        return ((BaseFragment) viewPager.getAdapter().instantiateItem(viewPager, selectedPosition))
                .onBackPressed();
    }

    /**
     * Pages come from tabKeys in order, and fragmentsByKey maps each key to the last fragment
     * instantiated for it.
     */
    public static class MyLearningTabsAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        private final List tabKeys;

        private LinkedHashMap fragmentsByKey = new LinkedHashMap();

        public MyLearningTabsAdapter(FragmentManager fm, List tabKeys) {
            super(fm);
            this.tabKeys = tabKeys;
        }

        @Override
        public int getCount() {
            return tabKeys.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment f = (Fragment) super.instantiateItem(container, position);
            // Records each page as it is created or restored, replacing any earlier entry for the
            // same key, so the scroll listener can reach it by key.
            fragmentsByKey.put(tabKeys.get(position), (BaseFragment) f);
            return f;
        }

        @Override
        public Fragment getItem(int position) {
            Academy academy = Application_Schoox.getInstance().getAcademy();
            long mUserID = Application_Schoox.getInstance().getUserId();

            switch ((String) tabKeys.get(position)) {
                case "myCourses":
                    return CourseListFragment.newInstance(
                            new CourseListFragment.CourseListState(academy, mUserID, 2)
                    );
                case "myCurricula":
                    return CurriculaFragment.newInstance(
                            new CurriculaFragment.CurriculaState(academy, mUserID, 2)
                    );
                case "myEvents":
                    return EventsFragment.newInstance(
                            new EventsFragment.EventsState(academy, mUserID, 2)
                    );
                case "myExternalCourses":
                    return CourseListFragment.newInstance(
                            new CourseListFragment.CourseListState(academy, mUserID, 4)
                    );
                case "mySyraLor":
                    return SyraLorListFragment.newInstance(
                            new SyraLorListFragment.ListParams(academy, mUserID, 2)
                    );
            }
            return null;
        }
    }
}

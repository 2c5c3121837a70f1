/*
 * Shows skill track requests in a view pager whose pages load with a filter built from the current
 * sort choice. onCreate reads the academy id and admin flag from the intent, builds the default
 * sort list and wires the pager, tabs and sort button. Admins get two tabs, a list view and a
 * group view; others get only the first page and no tab bar. A choice in the sort dialog rebuilds
 * the sort list, refreshes the button highlight and pushes a new filter into the page fragments
 * through the pager adapter.
 */
package core.schoox.skillsTrackRequest;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import app.skills.model.RequestAdapter;
import app.skills.model.RequestDates;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import reports.FragmentPagerAdapterBase;

import sorting.SortDialogFragment;
import sorting.SortingField;

import skills.TrackRequestsFilter;

public class Activity_TrackRequests extends SchooxActivity implements SortDialogFragment.SortingListener, RequestAdapter.RequestListener {

    private long academyId;
    private boolean isAdmin;
    private ViewPager viewPager;
    private ImageView sortButton;
    /**
     * As built by buildSortFields, holds one entry per SORT_FIELDS key, with the chosen entry at
     * order 1 (ascending) or 0 (descending) and the rest at -1.
     */
    private ArrayList<SortingField> sortingFields;

    /**
     * Each pair is the key used in the filter and the label handed to SortingField; list order is
     * the order of the built sort entries.
     */
    private static final List<Pair<String, String>> SORT_FIELDS = Arrays.asList(
            new Pair<>("date", "Date"),
            new Pair<>("job", "Job"),
            new Pair<>("unit", "Units"),
            new Pair<>("name", "Name"));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_track_requests);

        academyId = getIntent().getExtras().getLong("academyId");
        isAdmin = getIntent().getExtras().getBoolean("isADMIN");

        // buildSortFields records this default as order 1 on the date entry.
        sortingFields = buildSortFields("date", true);
        setupViews();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        academyId = savedInstanceState.getLong("academyId");
        // Runs after onCreate, so a saved sort choice replaces the default built there; isAdmin
        // keeps the value onCreate read from the intent.
        sortingFields = (ArrayList<SortingField>) savedInstanceState.getSerializable("sortingFields");
    }

    @Override
    protected void onResume() {
        super.onResume();
        setToolbarTitle(AppUtils.translate("Track Requests"));
        if (isAdmin) {
            updateSortButton();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("academyId", academyId);
        outState.putBoolean("isADMIN", isAdmin);
        outState.putSerializable("sortingFields", sortingFields);
        super.onSaveInstanceState(outState);
    }

    private void setupViews() {
        findViewById(ViewIds.tabsContainer).setVisibility(isAdmin ? View.VISIBLE : View.GONE);

        viewPager = findViewById(ViewIds.viewPager);
        viewPager.setAdapter(new TrackRequestsPagerAdapter(getSupportFragmentManager()));
        // With two pages, a limit of 2 keeps the page that is not shown from being destroyed while
        // the other is visible.
        viewPager.setOffscreenPageLimit(2);
        ((TabLayout) findViewById(ViewIds.tabLayout)).setupWithViewPager(viewPager);

        sortButton = findViewById(ViewIds.sortButton);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the current list so it can mark the active field and direction;
                // its answer arrives in onSortingChanged.
                showDialogFragment(SortDialogFragment.newInstance(sortingFields));
            }
        });
    }

    private void updateSortButton() {
        // Example: date with order 1 gives false, so no highlight; date with order 0, or any other
        // key such as job in either direction, gives true.
        SortingField field = findSelectedField();
        // highlighted unless sorting by date in the default (ascending) order
        boolean activate = !"date".equals(field.key) || field.order == 0;
        sortButton.setSelected(activate);
    }

    @Override
    public void onRequestSelected(RequestDates requestDates) {
    }

    @Override
    public void onSortingChanged(String field, int direction) {
        // Direction 1 means ascending and any other value descending, so ("name", 0) marks name
        // with order 0 and yields a "desc" filter.
        sortingFields = buildSortFields(field, direction == 1);
        updateSortButton();
        ((TrackRequestsPagerAdapter) viewPager.getAdapter()).updateFragments(buildFilter());
    }

    /**
     * Marks only the entry whose key equals selected; if it matches none of the four keys every
     * entry gets -1 and findSelectedField returns null, which callers here dereference, so
     * selected must be a SORT_FIELDS key.
     */
    private ArrayList<SortingField> buildSortFields(String selected, boolean asc) {
        ArrayList<SortingField> sortingFields = new ArrayList<>();
        for (Pair<String, String> sortField : SORT_FIELDS) {
            int state = selected.equals(sortField.first) ? (asc ? 1 : 0) : -1;
            sortingFields.add(new SortingField(sortField.first, state, sortField.second));
        }
        return sortingFields;
    }

    private SortingField findSelectedField() {
        for (SortingField field : sortingFields) {
            if (field.order != -1) {
                return field;
            }
        }
        return null;
    }

    private TrackRequestsFilter buildFilter() {
        SortingField field = findSelectedField();
        // Order 0 maps to "desc" and 1 to "asc"; the third filter argument is always empty here.
        return new TrackRequestsFilter(field.key, field.order == 0 ? "desc" : "asc", "");
    }

    /**
     * Builds each page from the activity's current academy id, admin flag and sort filter at the
     * moment the page is created.
     */
    private class TrackRequestsPagerAdapter extends FragmentPagerAdapterBase {

        private final String[] titles = new String[]{
                AppUtils.translate("List View"),
                AppUtils.translate("Group View")
        };
        private final int pageCount = 2;

        TrackRequestsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return isAdmin ? pageCount : 1;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return TrackRequestsFragment.newInstance(academyId, isAdmin, buildFilter(), "individual");

                case 1:
                    return TrackRequestsListFragment.newInstance(academyId, isAdmin, buildFilter());

                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        void updateFragments(TrackRequestsFilter filter) {
            for (int i = 0; i < pageCount; i++) {
                // The cast lets each page fragment receive the filter through its own applyFilter
                // override.
                TrackRequestsBaseFragment fragment = (TrackRequestsBaseFragment) getFragment(i);
                fragment.applyFilter(filter);
            }
        }
    }

}

/*
 * Loads an academy's skills and jobs from the server in the background and shows them in two tabs,
 * Skills and Jobs. The text in a search field filters both tabs at the same time. The fetched
 * SkillsJobsPerformance and the search text are kept in fields and saved in the instance bundle,
 * so a recreated activity shows them again without another fetch. onCreate builds the pager,
 * onRestoreInstanceState refills the fields, and onResume then either fetches or redraws. Tapping
 * an item opens member selection for that skill or job.
 */
package core.schoox.skillsAndJobsPerformance;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.skillsAndJobsPerformance.selectMember.Activity_SelectMember;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import skills2.PerformanceItem;
import skills2.SkillsJobsPerformance;

import org.json.JSONException;
import org.json.JSONObject;

import reports.FragmentPagerAdapterBase;

public class Activity_SkillsAndJobsPerformance extends SchooxActivity
        implements PerformanceListFragment.ActionListener {
    private long academyId;
    /**
     * Current filter text; it is null until restored or typed.
     */
    private String searchText;

    /**
     * Last fetched data; null means it has not been loaded yet, and onResume uses that to decide
     * whether to fetch.
     */
    private SkillsJobsPerformance performance;
    private ProgressBar progressBar;
    private EditText searchField;
    private ImageView clearButton;
    private ViewPager viewPager;
    private TextWatcher searchWatcher;

    /**
     * Keeps the academy id it was created with, so it asks for the id that was current when the
     * task started.
     */
    private class LoadItemsTask extends AsyncTask<String, Void, String> {
        private final long academyId;

        LoadItemsTask(long academyId) {
            this.academyId = academyId;
        }

        @Override
        protected String doInBackground(String... urls) {
            String url = AppUtils.baseUrl + "/talentManagement/ajax/reports.php?action=getItems&acadId=" + academyId;
            String response = ApiService.INSTANCE.doGetRequest(url, true);
            AppUtils.logResponse(response);
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Runs on the UI thread. A body that does not parse as JSON shows an error instead of the
         * lists, and the progress bar is hidden in both cases.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                SkillsJobsPerformance performance = SkillsJobsPerformance.fromJson(new JSONObject(result));
                showPerformance(performance, searchText);
            } catch (JSONException e) {
                AppUtils.showError(Activity_SkillsAndJobsPerformance.this);
            }

            progressBar.setVisibility(View.GONE);
        }
    }

    private void loadPerformance() {
        // The url arguments of the task are not used; the URL is built inside doInBackground.
        runTask(new LoadItemsTask(academyId).execute());
    }

    private void initViews()
    {
            progressBar = findViewById(ViewIds.progress_bar);
            searchField = findViewById(ViewIds.search_field);
            clearButton = findViewById(ViewIds.clear_search_button);
            clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                            searchField.setText("");
                    }
            });
            
            viewPager = findViewById(ViewIds.view_pager);
            viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
            // A limit of 2 with only two pages keeps both tab fragments alive together, so
            // showPerformance can update each of them, not just the visible one.
            viewPager.setOffscreenPageLimit(2);
            
            TabLayout tabLayout = findViewById(ViewIds.tab_layout);
            tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * onResume runs this each time, so the previous watcher is removed first to avoid stacking
     * them. The saved text is put back while no watcher is attached, so restoring it does not
     * start a second filter pass.
     */
    private void bindSearch() {
        if (searchWatcher != null) {
            searchField.removeTextChangedListener(searchWatcher);
        }

        searchField.setText(searchText);
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            // Each keystroke stores the text and refilters both tabs against the data already
            // loaded, without going back to the server.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchText= s.toString();
                showPerformance(performance, searchText);
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
            }
        };
        searchField.addTextChangedListener(searchWatcher);
    }

    /**
     * Stores the data first so later searches filter it, then hands the same data and filter to
     * every tab; each fragment picks its own list and returns early on null data.
     */
    private void showPerformance(SkillsJobsPerformance performance, String filter)
    {
        this.performance= performance;
        SectionsPagerAdapter adapter = (SectionsPagerAdapter) viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            PerformanceListFragment fragment = (PerformanceListFragment) adapter.getFragment(i);
            fragment.showFilteredItems(performance, filter);
        }
    }

    @Override
    public void onPerformanceSelected(PerformanceItem performanceItem) {
        Intent intent = new Intent(this, Activity_SelectMember.class);
        // The id arrives under "academyId" but is passed on under "acadId".
        intent.putExtra("acadId", academyId);
        // Mode 1 for a job and 0 for a skill, the same numbering the tabs use for their ranking.
        int mode = performanceItem.isJob ? 1 : 0;
        intent.putExtra("mode", mode);
        intent.putExtra("performanceInfo", performanceItem);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
            super.onCreate(savedInstanceState);
            setContentView(LayoutIds2.activity_skills_and_jobs_performance);
            Bundle b= getIntent().getExtras();
            academyId= b.getLong("academyId");
            initViews();
    }
    
    @Override
    public void onRestoreInstanceState(Bundle state)
    {
            super.onRestoreInstanceState(state);
            // Runs after onCreate and before onResume, so a restored performance is shown in
            // onResume instead of being fetched again.
            academyId= state.getLong("academyId");
            searchText= state.getString("search");
            performance = (SkillsJobsPerformance) state.getSerializable("skillsJobsPerformance");
    }

    @Override
    protected void onResume() {
        super.onResume();
        setActionBarTitle(AppUtils.translate("Assessments by Skills and Jobs"));
        bindSearch();
        // Fetches only when there is no data yet; otherwise it redraws with the stored filter, for
        // example after coming back from member selection.
        if (performance == null) {
            loadPerformance();
        } else {
            showPerformance(performance, searchText);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        state.putLong("academyId", academyId);
        state.putString("search", searchText);
        state.putSerializable("skillsJobsPerformance", performance);
        super.onSaveInstanceState(state);
    }

    private class SectionsPagerAdapter extends FragmentPagerAdapterBase
    {
            private final String[] titles;
            private final int pageCount = 2;

            SectionsPagerAdapter(FragmentManager fm)
            {
                    super(fm);
                    titles = new String[]{
                            AppUtils.translate("Skills"),
                            AppUtils.translate("Jobs")
                    };
            }

            @Override
            public CharSequence getPageTitle(int position)
            {
                    return titles[position];
            }

            @Override
            public int getCount()
            {
                    return pageCount;
            }
            
            @Override
            public Fragment getItem(int position)
            {
                    // Position 0 makes the Skills list (ranking 0) and position 1 the Jobs list
                    // (ranking 1), matching the order of the titles; any other position gives
                    // null.
                    switch (position) {
	                    case 0:
	                        return PerformanceListFragment.newInstance(0);
	                    case 1:
	                        return PerformanceListFragment.newInstance(1);
                    }

                    return null;
            }
    }
}

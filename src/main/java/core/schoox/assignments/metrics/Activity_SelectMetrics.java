/*
 * Lets the user pick skills for the employees handed in, using a single-skills tab and a
 * grouped-skills tab, and then opens the review screen with that choice. The activity owns the
 * selection list. onItemsUpdated stores what a tab reports and keeps the Review button enabled
 * only while the list is not empty. Every page switch pushes the current list back into the tab
 * being shown, so both tabs agree. When the review screen returns RESULT_OK, this activity returns
 * RESULT_OK too and finishes, so both screens close together.
 */
package core.schoox.assignments.metrics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import model.SkillSelectionHolder;

import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_SelectMetrics extends SchooxActivity implements SkillSelectionHolder {
    private ArrayList selectedMetrics = new ArrayList();
    private Button reviewButton;
    private MetricsPagerAdapter pagerAdapter;
    private ArrayList selectedEmployees = new ArrayList();
    private String action;

    /**
     * Registered as field initializers so that registration happens before the activity starts, as
     * the activity result API requires.
     */
    ActivityResultLauncher assignLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onAssignResult(result));
    ActivityResultLauncher reviewLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onReviewResult(result));

    /**
     * The review screen reads these three keys back from its intent.
     */
    private void openReview(View view) {
        Intent intent = new Intent(this, Activity_ReviewAssignment.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedEmployees", selectedEmployees);
        bundle.putSerializable("selectedMetrics", selectedMetrics);
        bundle.putString("action", action);

        intent.putExtras(bundle);

        reviewLauncher.launch(intent);
    }

    /**
     * Cancelled results and OK results without extras are ignored. Otherwise the returned list
     * replaces the selection through onItemsUpdated, which also sets the button, and is then
     * pushed into the grouped tab.
     */
    private void onAssignResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data == null || data.getExtras() == null) {
                return;
            }
            onItemsUpdated((ArrayList) data.getExtras().getSerializable("selectedMetrics"));
            refreshGroupedSkills();
        }
    }

    private void onReviewResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The grouped fragment is null until the pager has created it; in that case nothing happens
     * here, and the tab takes the selection later in onPageSelected.
     */
    private void refreshGroupedSkills() {
        MetricsGroupsFragment fragment = pagerAdapter.getGroupedSkillsFragment();
        if (fragment != null) {
            fragment.setSelectedMetrics(selectedMetrics);
            fragment.refreshAdapter();
        }
    }

    @Override
    public void onItemsUpdated(ArrayList selection) {
        selectedMetrics = selection;
        reviewButton.setEnabled(!selectedMetrics.isEmpty());
    }

    private void setupPager() {
        pagerAdapter = new MetricsPagerAdapter(this, getSupportFragmentManager());

        ViewPager viewPager = findViewById(ViewIds.viewPager);
        // With only two pages, a limit of 2 keeps both tab fragments alive once they are created.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int i) {
                // Positions follow MetricsPagerAdapter: 0 is the single-skills tab and 1 is the
                // grouped-skills tab.
                if (i == 0) {
                    MetricsSkillsFragment skills = pagerAdapter.getSingleSkillsFragment();
                    if (skills != null) {
                        skills.setSelectedSkills(selectedMetrics);
                        skills.refreshAdapter();
                    }
                } else if (i == 1) {
                    MetricsGroupsFragment skills = pagerAdapter.getGroupedSkillsFragment();
                    if (skills != null) {
                        skills.setSelectedMetrics(selectedMetrics);
                        skills.refreshAdapter();
                    }
                }
            }
        });

        TabLayout tabLayout = findViewById(ViewIds.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        reviewButton = findViewById(ViewIds.reviewButton);
        // Disabled here; onCreate sets the real state from the selection right after setupPager
        // returns.
        reviewButton.setEnabled(false);
        reviewButton.setText(AppUtils.translate("Review"));
        reviewButton.setOnClickListener(this::openReview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.activitySelectMetrics);

        setToolbarTitle(AppUtils.translate("Select skills"));

        // The skill selection, the employees and the action all survive recreation.
        if (savedInstanceState == null) {
            selectedEmployees = (ArrayList) getIntent().getSerializableExtra("selectedEmployees");
            action = getIntent().getStringExtra("action");
        } else {
            selectedEmployees = (ArrayList) savedInstanceState.getSerializable("selectedEmployees");
            action = savedInstanceState.getString("action");
            selectedMetrics = (ArrayList) savedInstanceState.getSerializable("selectedMetrics");
            // The restored tabs take the restored selection, so a later pick adds to it.
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof MetricsSkillsFragment) ((MetricsSkillsFragment) f).setSelectedSkills(selectedMetrics);
                if (f instanceof MetricsGroupsFragment) ((MetricsGroupsFragment) f).setSelectedMetrics(selectedMetrics);
            }
        }

        setupPager();
        // reviewButton only exists after setupPager, so its state is set here; a restored
        // non-empty selection enables it at once.
        reviewButton.setEnabled(!selectedMetrics.isEmpty());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectedEmployees", selectedEmployees);
        outState.putString("action", action);
        outState.putSerializable("selectedMetrics", selectedMetrics);
    }
}

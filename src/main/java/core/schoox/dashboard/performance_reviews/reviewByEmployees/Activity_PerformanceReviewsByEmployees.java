/*
 * Hosts an EmployeeListFragment for one review profile and cycle. onCreate reads the title,
 * profile id and cycle date, sets the title and puts a fragment built from those three values into
 * the container under the tag "employees". onSaveInstanceState writes the same three values under
 * the same keys that onCreate reads back.
 */
package core.schoox.dashboard.performance_reviews.reviewByEmployees;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import reviews.employees.EmployeeListFragment;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.SchooxActivity;

public class Activity_PerformanceReviewsByEmployees extends SchooxActivity {
    private String reviewTitle;
    private int reviewProfileId;
    private String reviewCycleDate;

    private void showEmployeesFragment(String title,int reviewProfileId,String profileCycleDate) {
        EmployeeListFragment fragment = EmployeeListFragment.newInstance(title, reviewProfileId, profileCycleDate);

        FragmentManager supp = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = supp.beginTransaction();
        fragmentTransaction.replace(ViewIds.fragmentContainer,fragment,"employees");
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityReviewsByEmployees);

        // The intent's extras take precedence; the saved bundle is read only when the intent
        // carries no extras at all.
        if(getIntent().getExtras()!=null){
            reviewTitle = getIntent().getStringExtra("title");
            reviewCycleDate = getIntent().getStringExtra("reviewProfileCycleDate");
            // A missing profile id becomes 0.
            reviewProfileId = getIntent().getIntExtra("reviewProfileId", 0);
        }else{
            reviewTitle = savedInstanceState.getString("title");
            reviewCycleDate = savedInstanceState.getString("reviewProfileCycleDate");
            reviewProfileId = savedInstanceState.getInt("reviewProfileId");
        }

        setActivityTitle(reviewTitle);

        // A new fragment is built on every onCreate, including after recreation, and replace swaps
        // it for the one the system restored.
        showEmployeesFragment(reviewTitle,reviewProfileId,reviewCycleDate);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", reviewTitle);
        outState.putString("reviewProfileCycleDate", reviewCycleDate);
        outState.putInt("reviewProfileId", reviewProfileId);
    }
}

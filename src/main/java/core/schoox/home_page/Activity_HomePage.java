/*
 * Shows the home page screen, holding a serializable home state taken from the launching intent
 * and kept across recreation through the saved instance state.
 */
package core.schoox.home_page;

import android.os.Bundle;

import core.schoox.utils.SchooxActivity;
import core.schoox.utils.AppUtils;

import app.resources2.LayoutIds2;

public class Activity_HomePage extends SchooxActivity {
    private HomePageFragment.HomeState homePage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_home_page);
        // A restored state takes precedence over the intent; on a first launch the intent must
        // carry extras, since getExtras would otherwise return null and this line would throw.
        if (savedInstanceState != null) {
            homePage = (HomePageFragment.HomeState) savedInstanceState.getSerializable("homePage");
        } else{
            homePage = (HomePageFragment.HomeState) getIntent().getExtras().getSerializable("homePage");
        }

        setScreenTitle(AppUtils.localize("Homepage"));
        getSupportFragmentManager();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Uses the same key that onCreate reads, so the state survives recreation.
        savedInstanceState.putSerializable("homePage", homePage);
    }
}

package core.schoox.announcements;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import announcements.DashboardViewModel;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

/**
 * The announcements: Received, then Sent for a user who may announce ("canAnnounce"), then By
 * Others when the academy shows others' announcements. The tabs share this screen's
 * DashboardViewModel; each tab's filter types are requested here and the tab loads its first page
 * when they arrive. One who may announce starts a new academy announcement from the toolbar.
 */
public class Activity_Announcements extends SchooxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_announcements);
        setActivityTitle(AppUtils.translate("Announcements"));
        setupToolbar();

        Bundle extras = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        boolean hasSent = extras != null && extras.getBoolean("canAnnounce");
        boolean hasRules = Application_Schoox.getInstance().getSession().getHasAnnouncementsByOther();

        ViewPager viewPager = findViewById(ViewIds.viewPager);
        AnnouncementsPagerAdapter adapter = new AnnouncementsPagerAdapter(this, getSupportFragmentManager(), hasRules, hasSent);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(adapter.getCount());
        ((TabLayout) findViewById(ViewIds.tabLayout)).setupWithViewPager(viewPager);

        // One who may announce writes an academy announcement from the toolbar: members, message, files.
        if (hasSent) addMenuProvider(new androidx.core.view.MenuProvider() {
            @Override
            public void onCreateMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
                menu.add(android.view.Menu.NONE, android.view.Menu.FIRST, android.view.Menu.NONE, AppUtils.translate("New Announcement"))
                        .setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            @Override
            public boolean onMenuItemSelected(android.view.MenuItem item) {
                if (item.getItemId() != android.view.Menu.FIRST) return false;
                startActivity(new android.content.Intent(Activity_Announcements.this, core.schoox.assignments.Activity_Assignments.class)
                        .putExtra("type", "announcements").putExtra("action", "announcement"));
                return true;
            }
        });

        if (getLastNonConfigurationInstance() == null) {
            DashboardViewModel viewModel = new ViewModelProvider(this).get(DashboardViewModel.class);
            for (int tab = 1; tab <= adapter.getCount(); tab++)
                viewModel.loadFilterTypes(tab);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getIntent().getExtras() != null)
            outState.putAll(getIntent().getExtras());
    }
}

/*
 * Shows an event bundle as a title, a banner and a set of tabs paged by a ViewPager2. The ids come
 * from the intent or the saved state and are passed to an EventListViewModel, then loadEvents is
 * called. Results come back through the eventsData observer into onDetailsLoaded. The first
 * successful answer builds the tab list and the pager; both builders return early once built, so
 * later answers refresh only the title and the banner. The layout decides whether details appear
 * in a side fragment or as a leading "Details" tab, and the first time the equivalencies tab is
 * selected it triggers viewModel.loadDetail.
 */
package core.schoox.events.eventBundle;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import app.courses.EventTab;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.squareup.picasso.Picasso;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView12;
import core.schoox.utils.SchooxActivity;

import courses.EventBundleDetails;
import courses.EventBundlePagerAdapter;

import java.util.ArrayList;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_EventBundle extends SchooxActivity {

    private long masterId;
    /**
     * Serves both as the number in the action-bar title (0 gives plain "Events") and as the page
     * size given to the view model.
     */
    private int sequentialIndex;
    private int type;

    private EventListViewModel viewModel;

    private LinearLayout layoutContainer;
    private FrameLayout fragmentContainer;
    private ProgressBar progressBar;
    private TextView titleView;
    private RoundedImageView12 bannerImage;

    /**
     * Last non-null URL passed to loadBanner; a later call with null loads this stored value
     * again.
     */
    private String bannerUrl;
    /**
     * True when the current layout contains detailsLayout; it decides between the side details
     * fragment and the "Details" tab.
     */
    private boolean hasDetailsLayout;
    private boolean hasEquivalencies;
    /**
     * Keeps loadDetail to a single call per activity instance.
     */
    private boolean equivalenciesLoaded;

    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private TabLayoutMediator tabMediator;

    private EventBundlePagerAdapter pagerAdapter;

    private ArrayList<EventTab> tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            masterId = bundle.getLong("master_id");
            sequentialIndex = bundle.getInt("sequential_index");
            // type defaults to 0; it picks the banner placeholder and the event-type string sent
            // to the view model.
            type = bundle.getInt("type", 0);
        }
        else {
            masterId = savedInstanceState.getLong("master_id");
            // The fallback is the field's current value, which is 0 on a fresh instance.
            sequentialIndex = savedInstanceState.getInt("sequential_index", sequentialIndex);
            type = savedInstanceState.getInt("type", 0);
        }
        setContentView(LayoutIds2.activityEventBundle);
        // Resetting these to null is what lets buildTabList and setupViewPager build once the
        // first answer arrives.
        tabs = null;
        viewPager = null;

        // The view model is scoped to this activity. The observer uses the activity as lifecycle
        // owner, so values are delivered only while it is started and the observer is removed on
        // destroy.
        viewModel = new ViewModelProvider(this).get(EventListViewModel.class);
        viewModel.eventsData.observe(this, new Observer<EventBundleDetails>() {
            @Override
            public void onChanged(EventBundleDetails ev) {
                onDetailsLoaded(ev);
            }
        });

        viewModel.setMasterId(masterId);
        viewModel.setType(type);
        // The page size is taken from sequentialIndex; the other query values start empty, at
        // offset 0.
        viewModel.setPageSize(sequentialIndex);
        viewModel.setOffset(0);
        viewModel.setSortBy("");
        viewModel.setSortDirection("");
        viewModel.setSearchString("");
        viewModel.setAcademyId(Application_Schoox.getInstance().getAcademy().getId());
        viewModel.setEventId(masterId);
        // 1 selects "vcEvents"; every other value, including the default 0, selects "iltEvents".
        viewModel.setEventType(type == 1 ? "vcEvents" : "iltEvents");

        // The views must be looked up before any result is handled, because onDetailsLoaded writes
        // to the progress bar, the title and the banner.
        setupViews();
        viewModel.loadEvents();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("master_id", this.masterId);
        outState.putInt("sequential_index", this.sequentialIndex);
        outState.putInt("type", this.type);
    }

    private void setupViews() {
        if (sequentialIndex == 0) {
            setActionBarTitle(AppUtils.translate("Events"));
        } else {
            // For example, sequentialIndex 3 gives the title "Event 3".
            setActionBarTitle(String.format(AppUtils.translate("Event %d"), sequentialIndex));
        }
        layoutContainer = findViewById(ViewIds.detailsLayout);
        fragmentContainer = findViewById(ViewIds.detailsContainer);
        hasDetailsLayout = layoutContainer != null;
        titleView = findViewById(ViewIds.eventTitle);
        progressBar = findViewById(ViewIds.eventsProgress);
        // The progress bar starts visible and is hidden only by a successful answer.
        progressBar.setVisibility(View.VISIBLE);
        bannerImage = findViewById(ViewIds.eventImage);

        // Passing null shows the type's placeholder until the details supply an image URL.
        loadBanner(null);
    }

    private void loadBanner(String url) {
        int resId = 0;
        // Type 0 uses the ILT placeholder; any other type uses the VC one, for both loading and
        // error.
        if (type == 0) {
            resId = DrawableRes.iltEventPlaceholder;
        }
        else {
            resId = DrawableRes.vcEventPlaceholder;
        }

        // A non-null URL replaces the stored one; null keeps it, except that an empty stored value
        // is turned into null.
        if (url != null) {
            bannerUrl = url;
        }
        else if (AppUtils.nullIfEmpty(bannerUrl) == null) {
            bannerUrl = null;
        }

        Picasso.get()
                .load(bannerUrl)
                .placeholder(resId)
                .error(resId)
                .into(bannerImage);
    }

    private void onDetailsLoaded(EventBundleDetails event) {
        // The loading placeholder and an error result do nothing visible, and the progress bar keeps
        // spinning (the tabs are built once, from the answer); only a null result shows the load error.
        if (event != null) {
            if (!event.hasError()) {
                progressBar.setVisibility(View.GONE);
                // These fields must be set before buildTabList and setupViewPager run, because
                // both read hasEquivalencies.
                hasEquivalencies = event.isHasEquivalents();
                titleView.setText(event.getTitle());
                loadBanner(event.getImage());
                // The tab list has to exist before the pager, since the adapter and the tab
                // mediator both index into it.
                buildTabList();
                setupViewPager();
            }
        } else {
            AppUtils.showLoadError(Activity_EventBundle.this);
        }
    }

    private void setupViewPager() {
        // The null check makes this one-shot, so repeated answers don't attach a second adapter,
        // callback or mediator.
        if (viewPager == null) {
            viewPager = findViewById(ViewIds.eventsPager);
            if (hasEquivalencies) {
                // The limit matches the tab count. For example, equivalencies with no side pane
                // gives Details, Offers and Equivalencies, so 3; with the side pane only Offers
                // remains, so 1.
                int limit = !hasDetailsLayout ? 3 : 2;
                viewPager.setOffscreenPageLimit(limit);
            } else {
                viewPager.setOffscreenPageLimit(hasDetailsLayout ? 1 : 2);
            }
            pagerAdapter = new EventBundlePagerAdapter(this, tabs);
            viewPager.setAdapter(pagerAdapter);
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    // Tab ids are matched by string; only "equivalencies" triggers any action when
                    // selected.
                    String id = tabs.get(position).getId();
                    switch (id) {
                        case "equivalencies":
                            if (!equivalenciesLoaded) {
                                equivalenciesLoaded = true;
                                viewModel.loadDetail();
                            }
                            break;
                    }
                }
            });

            tabLayout = findViewById(ViewIds.eventsTabs);
            tabMediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(TabLayout.Tab tab, int position) {
                    // Each tab's label is the title of the EventTab at the same position.
                    tab.setText(tabs.get(position).getTitle());
                }
            });
            tabMediator.attach();

            if (hasDetailsLayout) {
                EventBundleInfoFragment info = EventBundleInfoFragment.newInstance();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(ViewIds.detailsContainer, info);
                // commitAllowingStateLoss lets the replace run even after state has been saved, at
                // the cost that the change may be lost if the activity is restored.
                ft.commitAllowingStateLoss();
            }
        }
    }

    private void buildTabList() {
        if (tabs == null) {
            tabs = new ArrayList<>();
            // The "Details" tab exists only when there is no side pane for details.
            if (!hasDetailsLayout) {
                EventTab detailsTab = new EventTab();
                detailsTab.setId("details");
                detailsTab.setTitle(AppUtils.translate("Details"));
                tabs.add(detailsTab);
            }

            EventTab offersTab = new EventTab();
            offersTab.setId("offers");
            offersTab.setTitle(AppUtils.translate("Offers"));
            tabs.add(offersTab);

            if (hasEquivalencies) {
                EventTab equivalenciesTab = new EventTab();
                equivalenciesTab.setId("equivalencies");
                equivalenciesTab.setTitle(AppUtils.translate("Equivalencies"));
                tabs.add(equivalenciesTab);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow in the action bar closes this screen.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

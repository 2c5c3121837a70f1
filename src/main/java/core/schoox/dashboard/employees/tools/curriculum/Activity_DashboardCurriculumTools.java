/*
 * Shows one user's curriculum as a header plus a set of tabbed fragments. onCreate reads the
 * curriculum and user ids, then initViews binds the views and starts loadCurriculumParams on the
 * CurriculumViewModel. Each non-loading paramsData result flows through onCurriculumLoaded into
 * bindCurriculum and then setupTabs. The tabs list is shared by setupTabs, the page callback, the
 * tab mediator and the pager adapter, so it is rebuilt before the adapter is notified. In two-pane
 * layouts the INFO fragment sits in a fixed container and is dropped from the pager. Fragment
 * callbacks can reload the data, set a result of 200 or finish the activity.
 */
package core.schoox.dashboard.employees.tools.curriculum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.squareup.picasso.Picasso;

import core.schoox.curricula.Activity_CurriculumCardNew;
import core.schoox.dashboard.employees.member.curriculum.Activity_CurriculumPastCompletions;
import core.schoox.utils.AppUtils;
import core.schoox.utils.CircleImageView;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;

import app.course.progress.CourseProgressFragment;
import app.progress.ui.CurriculumProgressFragment;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import curriculum.CurriculumSummary;
import curriculum.CurriculumTab;
import curriculum.CurriculumViewModel;

import learningpath.LearningPathUserFragment;

import java.util.ArrayList;

/**
 * Displays a specific curriculum in a Dashboard view.
 */
public class Activity_DashboardCurriculumTools extends SchooxActivity implements CourseProgressFragment.CourseProgressListener, LearningPathUserFragment.ActionListener {

    private TextView nameText;
    private CircleImageView avatar;
    private TextView description;
    private Button actionButton;
    private LinearLayout header;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private LinearLayout infoPanel;
    private RelativeLayout sideLayout;
    private RoundedImageView headerImage;
    private FrameLayout fragmentContainer;

    /**
     * True when the inflated layout contains the fragment container; sideLayout, infoPanel and
     * fragmentContainer are assigned only in that case and stay null otherwise.
     */
    private boolean twoPane;
    /**
     * Set after the first setupTabs call so the page callback, adapter and mediator are attached
     * only once; later loads only notify the existing adapter.
     */
    private boolean tabsSetUp;
    /**
     * These flags make each tab's request in onPageSelected run at most once per activity
     * instance; nothing resets them.
     */
    private boolean actionsLoaded;
    private boolean stepsLoaded;
    /**
     * Ordered tabs currently shown by the pager; adapter and mediator positions index straight
     * into this list, so any change must be followed by a notify or a new adapter.
     */
    private final ArrayList<CurriculumTab> tabs = new ArrayList<>();

    /**
     * Read from the intent on first launch and from the saved state after recreation; both default
     * to 0 when missing.
     */
    private long curriculumId, userId;
    /**
     * Kept from the last bound summary because the ACTIONS fragment is created later from them.
     */
    private String firstName, lastName;
    private CurriculumViewModel viewModel;

    /**
     * Fills the header from a loaded summary: both images fall back to their placeholder while
     * loading and on error, and the button is shown only when the summary allows reading. It must
     * run before setupTabs, which passes the stored first and last name to the ACTIONS fragment.
     */
    private void bindCurriculum(CurriculumSummary curriculumInfo) {

        int errorDrawable = DrawableRes.photoPlaceholder;

        //Image
        Picasso.get()
                .load(curriculumInfo.getPhotoUrl())
                .fit()
                .placeholder(errorDrawable)
                .error(errorDrawable)
                .into(headerImage);

        //Name
        String fullName = curriculumInfo.getUserFirstName() + " " + curriculumInfo.getUserLastName();
        nameText.setText(fullName);
        firstName = curriculumInfo.getUserFirstName();
        lastName = curriculumInfo.getUserLastName();

        //Avatar
        int errorDrawableAvatar = DrawableRes.curriculumPlaceholder;
        Picasso.get()
                .load(curriculumInfo.getImage())
                .fit()
                .placeholder(errorDrawableAvatar)
                .error(errorDrawableAvatar)
                .into(avatar);

        //Description
        description.setText(curriculumInfo.getTitle());

        //Button
        if (curriculumInfo.isCanRead()) {
            actionButton.setVisibility(View.VISIBLE);
            // The button opens the curriculum card for the current curriculumId.
            actionButton.setOnClickListener(this::openCurriculum);
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Create the fragment shown for a tab
     *
     * @param curriculumTab The tab.
     * @return The desired fragment.
     */
    private Fragment createFragment(CurriculumTab curriculumTab) {
        // Only called for the two-pane container, which receives tabs.get(0), the INFO tab, so the
        // default branch is the one taken there.
        switch (curriculumTab) {
            case ACTIONS:
                return LearningPathUserFragment.newInstance(curriculumId, userId, firstName, lastName, this);
            case STEPS:
                return CurriculumProgressFragment.newInstance(curriculumId, userId);
            default:
                return CourseProgressFragment.newInstance(this);
        }
    }

    private void setupTabs(CurriculumSummary curriculumInfo) {
        // Rebuilt from scratch on each load so a reload after onFailure starts from an empty list;
        // the order is INFO, then ACTIONS only when settings can be seen, then STEPS. Example:
        // without settings access the list is [INFO, STEPS].
        tabs.clear();
        tabs.add(CurriculumTab.INFO);

        if (curriculumInfo.isCanSeeSettings())
            tabs.add(CurriculumTab.ACTIONS);

        tabs.add(CurriculumTab.STEPS);

        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);

        if (twoPane) {
            //Add fragment to container
            fragmentContainer.setVisibility(View.VISIBLE);
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            // Taken before the removal below, while index 0 still holds INFO.
            Fragment fragment = createFragment(tabs.get(0));
            transaction.replace(ViewIds.fragmentContainer, fragment);
            transaction.commit();

            //Remove info tab from tabs
            tabs.remove(0);

            // An empty list after removing INFO makes the side layout fill the width and skips the
            // pager setup below, which also keeps setOffscreenPageLimit from receiving 0, a value
            // ViewPager2 rejects.
            boolean onlyOneTab = tabs.size() == 0;

            //Set side layout width
            updateLayoutWidth(onlyOneTab);
            if (onlyOneTab)
                return;
        } else {
            // This local shadows the sideLayout field, which is null in single-pane layouts; the
            // tab strip is hidden when the pager would show a single page.
            FrameLayout sideLayout = findViewById(ViewIds.tabsContainer);

            if (tabs.size() == 1)
                sideLayout.setVisibility(View.GONE);
            else
                sideLayout.setVisibility(View.VISIBLE);
        }

        if (!tabsSetUp) {
            // Keeps every tab page alive, e.g. a limit of 3 for [INFO, ACTIONS, STEPS], so pages
            // are kept rather than rebuilt when switching tabs.
            viewPager.setOffscreenPageLimit(tabs.size());
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    // Forwards to the activity's own onPageSelected, which starts the lazy per-tab
                    // loads.
                    Activity_DashboardCurriculumTools.this.onPageSelected(position);
                }
            });

            final CurriculumPagerAdapter adapter = new CurriculumPagerAdapter(this);
            viewPager.setAdapter(adapter);

            // The mediator names each tab through configureTab, reading the same tabs list the
            // adapter uses.
            new TabLayoutMediator(tabLayout, viewPager, this::configureTab).attach();
            tabsSetUp = true;
        } else if (viewPager.getAdapter() != null) {
            // The adapter reads the shared tabs list, so a notify is enough to show the rebuilt
            // list; ids from getItemId let it match existing pages to tabs.
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    private void initViews() {
        setToolbarTitle(AppUtils.translate("Tools"));
        setupToolbar();

        twoPane = findViewById(ViewIds.fragmentContainer) != null;

        if (twoPane) {
            sideLayout = findViewById(ViewIds.sideLayout);
            infoPanel = findViewById(ViewIds.infoPanel);
            fragmentContainer = findViewById(ViewIds.fragmentContainer);
        }

        header = findViewById(ViewIds.header);
        headerImage = findViewById(ViewIds.headerImage);
        nameText = findViewById(ViewIds.nameText);
        avatar = findViewById(ViewIds.curriculumImage);
        description = findViewById(ViewIds.curriculumTitle);
        actionButton = findViewById(ViewIds.learningPathButton);
        actionButton.setText(AppUtils.translate("Go to Learning path"));
        viewPager = findViewById(ViewIds.viewPager);
        tabLayout = findViewById(ViewIds.tabLayout);

        // Observation is registered before the first load so its result reaches
        // onCurriculumLoaded; later loads started by reloadData arrive here too.
        viewModel.paramsData.observe(this, dataAPI -> onCurriculumLoaded(dataAPI));
        viewModel.loadCurriculumParams(curriculumId, userId);
    }

    private void openCurriculum(View v) {
        Bundle bundle = new Bundle();
        bundle.putLong("id", curriculumId);

        Intent intent = new Intent(this, Activity_CurriculumCardNew.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void configureTab(TabLayout.Tab tab, int pos) {
        tab.setText(tabs.get(pos).getTabName());
    }

    /**
     * Skips intermediate loading states; a null summary or error code -1000 shows a generic error
     * and leaves the screen unbound.
     */
    private void onCurriculumLoaded(CurriculumSummary curriculumInfo) {
        if (curriculumInfo == null || curriculumInfo.getErrorCode() == -1000) {
            AppUtils.showError(this);
            return;
        }

        if (curriculumInfo.isLoading())
            return;

        showCurriculum(curriculumInfo);
    }

    /**
     * Re-requests the summary, whose paramsData result rebinds the header and rebuilds the tabs,
     * and resends the dashboard request.
     */
    private void reloadData() {
        viewModel.loadCurriculumParams(curriculumId, userId);
        viewModel.postDashboardRequest(curriculumId, userId);
    }

    private void showCurriculum(CurriculumSummary curriculumInfo) {
        bindCurriculum(curriculumInfo);
        setupTabs(curriculumInfo);
    }

    /**
     * Update side layout width when activity is in two pane mode. When other tabs remain besides the info tab, width
     * will be set to 384dp, otherwise it will match its parent and the info panel is hidden.
     *
     * @param matchParent If width must match its parent's.
     */
    private void updateLayoutWidth(boolean matchParent) {
        // Update layout params
        LinearLayout.LayoutParams layoutParams;

        if (matchParent) {
            infoPanel.setVisibility(View.GONE);
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            infoPanel.setVisibility(View.VISIBLE);
            layoutParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(384),
                    LinearLayout.LayoutParams.MATCH_PARENT);
        }

        sideLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onFailure() {
        // Sets result code 200 for the caller, then reloads the summary and dashboard data.
        setResult(200);
        reloadData();
    }

    @Override
    public void onContentUpdated() {
        // Hides the header panel when a fragment reports that its content changed.
        header.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityDashboardCurriculumTools);

        viewModel = new ViewModelProvider(this).get(CurriculumViewModel.class);

        // A saved state takes precedence over the intent so the ids survive recreation.
        if (savedInstanceState == null) {
            curriculumId = getIntent().getLongExtra("curriculumId", 0);
            userId = getIntent().getLongExtra("userId", 0);
        } else {
            curriculumId = savedInstanceState.getLong("curriculumId", 0);
            userId = savedInstanceState.getLong("userId", 0);
        }

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every ViewModel held by this activity's store once it is destroyed.
        if (getViewModelStore() != null) {
            getViewModelStore().clear();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("curriculumId", curriculumId);
        outState.putLong("userId", userId);
    }

    @Override
    public void onViewMore() {
        Bundle bundle = new Bundle();
        bundle.putLong("curriculumId", curriculumId);
        bundle.putLong("memberId", userId);
        bundle.putInt("memberType", 3);

        Intent intent = new Intent(this, Activity_CurriculumPastCompletions.class);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    @Override
    public void onConfirmed() {
        // Sets result code 200 and closes the screen after a confirmed action.
        setResult(200);
        finish();
    }

    /**
     * Maps the pager position back to its tab and starts that tab's request the first time it is
     * selected; INFO needs none. Example: in [INFO, ACTIONS, STEPS], selecting position 2 calls
     * loadCurriculumData once.
     */
    public void onPageSelected(int position) {
        CurriculumTab curriculumTab = CurriculumTab.findBy(tabs.get(position).getId());

        switch (curriculumTab) {
            case INFO:
                break;
            case ACTIONS:
                if (!actionsLoaded) {
                    actionsLoaded = true;
                    viewModel.postDashboardRequest(curriculumId, userId);
                }

                break;
            case STEPS:
                if (!stepsLoaded) {
                    stepsLoaded = true;
                    viewModel.loadCurriculumData(userId, curriculumId);
                }
                break;
        }
    }

    /**
     * Serves pages from the shared tabs list and caches one fragment per tab type, so later
     * createFragment calls for the same tab return the same instance.
     */
    private class CurriculumPagerAdapter extends FragmentStateAdapter {

        private CourseProgressFragment infoFragment;
        private LearningPathUserFragment actionsFragment;
        private CurriculumProgressFragment stepsFragment;

        CurriculumPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public int getItemCount() {
            return tabs.size();
        }

        @Override
        public long getItemId(int position) {
            // The enum ordinal is a stable id, so a tab keeps its id when it moves position after
            // a rebuild; e.g. STEPS has the same id at position 1 or 2. containsItem scans the
            // current list so that it agrees with these ids.
            return tabs.get(position).ordinal();
        }

        @Override
        public boolean containsItem(long itemId) {
            for (CurriculumTab tab : tabs)
                if (tab.ordinal() == itemId)
                    return true;
            return false;
        }

        @Override
        public Fragment createFragment(int position) {
            CurriculumTab curriculumTab = CurriculumTab.findBy(tabs.get(position).getId());

            switch (curriculumTab) {
                case INFO:
                    if (infoFragment == null)
                        infoFragment = CourseProgressFragment.newInstance(Activity_DashboardCurriculumTools.this);
                    return infoFragment;
                case ACTIONS:
                    if (actionsFragment == null)
                        actionsFragment = LearningPathUserFragment.newInstance(curriculumId, userId, firstName, lastName,
                                Activity_DashboardCurriculumTools.this);
                    return actionsFragment;
                case STEPS:
                    if (stepsFragment == null)
                        stepsFragment = CurriculumProgressFragment.newInstance(curriculumId, userId);
                    return stepsFragment;
                default:
                    return null;
            }
        }
    }
}

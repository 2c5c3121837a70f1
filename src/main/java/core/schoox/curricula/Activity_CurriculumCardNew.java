/*
 * Shows a learning path card: it reads the curriculum id, progress and invitation id, asks
 * CurriculumViewModel for the tab list, and builds a tabbed pager from the response. On layouts
 * that have a fragment container, the first tab goes into a side panel and the remaining tabs go
 * into the pager. Each tab's data is requested lazily when the tab is first selected, tracked by
 * one flag per tab key. Enrollment changes broadcast "updateCurricula" and call resetContent,
 * which clears the flags and adapter and reloads everything. On back, a home-page refresh is
 * broadcast if progress or enrollment changed.
 */
package core.schoox.curricula;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.courses.ApprovalStatusResponse;
import app.courses.CourseDetails;
import app.courses.EventTab;
import app.courses.TabsResponse;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.squareup.picasso.Picasso;

import core.schoox.home_page.HomePageFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class Activity_CurriculumCardNew extends SchooxActivity implements CurriculumPrerequisitesFragment.PrerequisitesCallback {

    private long curriculumId, invitationId;
    private RelativeLayout header;
    private RoundedImageView image;
    private TextView title, emptyText, archivedText;
    private ViewPager2 pager;
    private TabLayout tabLayout;
    private ProgressBar progressBar;
    private CurriculumViewModel viewModel;
    private ArrayList<EventTab> steps;
    private LinearLayout emptyView, subtitleLayout;
    private CardPagerAdapter pagerAdapter;
    private TabsResponse curriculum;
    /**
     * progress is the value passed in at launch and savedProgress is the latest value from the
     * summary. Back navigation compares the two to decide whether the home page needs a refresh.
     */
    private double progress, savedProgress;
    private TabLayoutMediator tabMediator;
    private Bundle extras;
    private boolean hasFragmentContainer = false;
    private FrameLayout fragmentContainer;
    private LinearLayout sidePanel;
    private LinearLayout sideToggle;
    /**
     * Each flag is set when its tab's first data load is requested and cleared by resetContent, so
     * a tab reloads only after a reset.
     */
    private boolean detailsLoaded = false;
    private boolean stepsLoaded = false;
    private boolean supplementalLoaded = false;
    private boolean prerequisitesLoaded = false;
    private boolean metricsLoaded = false;
    private boolean manageLoaded = false;

    /**
     * Set true when a status change succeeds and cleared when an approval status succeeds; it
     * forces a refresh broadcast on back.
     */
    private boolean enrollmentChanged = false;

    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    /**
     * Marks the application as needing a refresh and notifies the home page through a local
     * broadcast that carries refresh=true.
     */
    private void sendRefreshBroadcast() {
        Application_Schoox.getInstance().setNeedsRefresh(true);

        Intent i = new Intent(HomePageFragment.updateHomePageAction);
        i.putExtra("refresh", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }


    private final OnBackPressedCallback backCallback =
            new OnBackPressedCallback(true) {
                @Override public void handleOnBackPressed() {
                    // The callback disables itself before re-dispatching, so the dispatcher falls
                    // through to the default back handling instead of calling this callback again.
                    setEnabled(false);
                    if (savedProgress != progress || enrollmentChanged) {
                        sendRefreshBroadcast();
                    }
                    getOnBackPressedDispatcher().onBackPressed();
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.content_card_new);

        viewModel = new ViewModelProvider(this).get(CurriculumViewModel.class);
        getOnBackPressedDispatcher().addCallback(this, backCallback);
        // After recreation "id", "progress" and "invId" are restored from the saved state.
        extras = (savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState;
        curriculumId = extras.getLong("id");
        progress = extras.getDouble("progress");
        savedProgress = extras.getDouble("progress");

        // When "invId" is absent the invitation id defaults to 0.
        invitationId = extras.getLong("invId", 0);
        viewModel.setCurriculumId(curriculumId);
        viewModel.setInvitationId(invitationId);


        steps = new ArrayList<>();

        initViews();
    }

    private void initViews() {
        setActionBarTitle(AppUtils.localize("Learning path"));
        header = findViewById(ViewIds.header);
        progressBar = findViewById(ViewIds.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        image = findViewById(ViewIds.image);
        title = findViewById(ViewIds.title);
        pager = findViewById(ViewIds.pager);
        tabLayout = findViewById(ViewIds.tab_layout);
        emptyView = findViewById(ViewIds.empty_view);
        emptyText = findViewById(ViewIds.empty_text);
        emptyText.setText(AppUtils.localize("No data to show"));
        subtitleLayout = findViewById(ViewIds.subtitle_layout);
        archivedText = findViewById(ViewIds.archived_text);
        archivedText.setText(AppUtils.localize("Archived"));
        // The fragment container exists only in the side-panel layout variant, and every
        // side-panel view is looked up only in that case.
        hasFragmentContainer = findViewById(ViewIds.fragment_container) != null;
        if (hasFragmentContainer) {
            sidePanel = findViewById(ViewIds.side_panel);
            sideToggle = findViewById(ViewIds.side_toggle);
            fragmentContainer = findViewById(ViewIds.fragment_container);

        }

        viewModel.progress.observe(this, new Observer<TabsResponse>() {
            @Override public void onChanged(TabsResponse tabsResponse) {
                // A null response shows the empty view. While loading, only the spinner is
                // updated; code 200 builds the content, and any other code shows an error.
                if (tabsResponse == null) { showCurriculum(null); return;}
                progressBar.setVisibility(tabsResponse.isLoading() ? View.VISIBLE : View.GONE);

                if (!tabsResponse.isLoading()) {
                    if (tabsResponse.getCode() == 200) {
                        showCurriculum(tabsResponse);
                    } else {
                        if (AppUtils.nullIfEmpty(tabsResponse.getMessage()) != null) {
                            // The server message is shown in a non-cancelable dialog; pressing OK
                            // leaves the screen through the back dispatcher, so backCallback still
                            // decides whether to broadcast a refresh.
                            androidx.appcompat.app.AlertDialog alert = new androidx.appcompat.app.AlertDialog.Builder(Activity_CurriculumCardNew.this)
                                    .setMessage(tabsResponse.getMessage()).setPositiveButton(AppUtils.localize("OK"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            getOnBackPressedDispatcher().onBackPressed();
                                        }
                                    }).create();
                            alert.setCancelable(false);
                            alert.show();
                            showCurriculum(null);

                        } else {
                            AppUtils.showError(Activity_CurriculumCardNew.this);
                            showCurriculum(null);
                        }
                    }
                }
            }
        });

        viewModel.instance.observe(this, new Observer<ApprovalStatusResponse>() {
            @Override public void onChanged(ApprovalStatusResponse status) {

                // On success, enrollmentChanged is cleared and "updateCurricula" is broadcast;
                // curriculumEnrolled is true there because it repeats the success check. The
                // cached steps are then dropped and the screen is rebuilt.
                if (status.isSuccessful()) {

                    enrollmentChanged = false;

                    LocalBroadcastManager.getInstance(Activity_CurriculumCardNew.this)
                            .sendBroadcast(new Intent("updateCurricula")
                                    .putExtra("curriculumId", curriculumId)
                                    .putExtra("curriculumEnrolled", status.isSuccessful())
                                    .putExtra("pendingApproval", status.isPendingApproval()));
                    viewModel.setHasMore(true);
                    clearProgressCache();
                    resetContent();
                }
            }
        });


        viewModel.statusResult.observe(this, new Observer<Boolean>() {
            @Override public void onChanged(Boolean success) {
                // A null value is ignored, and false also does nothing; only true marks enrollment
                // as changed and broadcasts curriculumEnrolled=false before the rebuild.
                if (success == null) {

                    return;
                }

                if (success) {

                    enrollmentChanged = true;
                    LocalBroadcastManager.getInstance(Activity_CurriculumCardNew.this)
                            .sendBroadcast(new Intent("updateCurricula")
                                    .putExtra("curriculumId", curriculumId)
                                    .putExtra("curriculumEnrolled",false));
                    viewModel.setHasMore(false);
                    clearProgressCache();

                    resetContent();

                }
            }
        });

        viewModel.summary.observe(this, new Observer<CourseDetails>() {
            @Override public void onChanged(CourseDetails summary) {
                // Only a finished summary with code 200 updates savedProgress and the view model's
                // enrolled flag; other codes are ignored.
                if (summary == null) return;
                else if (!summary.isLoading()) {
                    switch (summary.getCode()) {
                        case 200:
                            savedProgress = summary.getProgress();
                            viewModel.setHasMore(summary.isEnrolled());
                            break;
                    }
                }
            }
        });


        // The header starts with a placeholder image and an empty title until the progress
        // response arrives.
        bindHeader(null, "", false);
        viewModel.loadProgress();
    }

    /**
     * Empties the cached steps list in place; each link in the chain is checked for null first.
     */
    private void clearProgressCache() {
        if (viewModel.listResults != null
                && viewModel.listResults.getValue() != null
                && viewModel.listResults.getValue().getSteps() != null) {
            viewModel.listResults.getValue().getSteps().clear();
        }

    }

    /**
     * invitationId is zeroed so a later save stores 0. The views are hidden and every per-tab flag
     * is cleared, and the mediator and adapter are dropped before the pager is rebuilt.
     * loadProgress then sends a new response through the progress observer to showCurriculum.
     */
    private void resetContent() {

        this.invitationId = 0;

        emptyView.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        if (hasFragmentContainer) {

            fragmentContainer.setVisibility(View.GONE);

        }
        detailsLoaded = false;
        stepsLoaded = false;
        supplementalLoaded = false;
        prerequisitesLoaded = false;
        metricsLoaded = false;
        manageLoaded = false;
        pager.setAdapter(null);
        pager.clearDisappearingChildren();
        if (tabMediator != null) {
            tabMediator.detach();
        }
        if (pagerAdapter != null) {
            pagerAdapter.clearFragments();
            pagerAdapter.notifyDataSetChanged();
            pagerAdapter = null;
        }
        viewModel.loadProgress();
    }

    /**
     * The response is kept in curriculum because selectInitialPage reads its selected tab. An
     * archived curriculum shows a message instead of tabs, and the header is bound in both the
     * archived and the normal case.
     */
    private void showCurriculum(TabsResponse curriculumResponse) {
        this.curriculum = curriculumResponse;

        if (curriculumResponse != null) {
            viewModel.setSearchText(curriculumResponse.getTitle());
            if (curriculumResponse.isArchived()) {
                emptyView.setVisibility(View.VISIBLE);
                emptyText.setText(AppUtils.localize("This learning path is archived"));
                pager.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
            } else {
                setupPager(curriculumResponse);
            }
            bindHeader(curriculumResponse.getImage(),
                    curriculumResponse.getTitle(),
                    curriculumResponse.isArchived());
        } else {
            emptyView.setVisibility(View.VISIBLE);

            pager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Wide mode hides the toggle and fills the screen with the side panel; narrow mode shows the
     * toggle and fixes the panel at 384 dp.
     */
    private void setSidePanelWide(boolean wide) {
        LinearLayout.LayoutParams lp;
        if (wide) {
            sideToggle.setVisibility(View.GONE);
            lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
        } else {
            sideToggle.setVisibility(View.VISIBLE);
            lp = new LinearLayout.LayoutParams(
                    AppUtils.dpToPx(384),
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
        }
        sidePanel.setLayoutParams(lp);
    }


    /**
     * Example for the side-panel layout: tabs [details, steps, manage] put details in the
     * container and load its summary, leaving [steps, manage] for the pager with a narrow panel. A
     * single tab leaves the list empty, so the panel goes wide and the method returns before any
     * pager setup.
     */
    private void setupPager(TabsResponse curriculum) {
        steps = curriculum.getTabs();
        if (steps.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            if (hasFragmentContainer) {
                fragmentContainer.setVisibility(View.GONE);
            }
            return;
        } else {
            emptyView.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            if (hasFragmentContainer) {
                fragmentContainer.setVisibility(View.VISIBLE);
            }
        }
        if (hasFragmentContainer) {
            EventTab first = steps.get(0);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            Fragment fragment = createTabFragment(
                    first.getId(),
                    curriculum.getTitle()
            );
            ft.replace(ViewIds.fragment_container, fragment);
            ft.commit();

            // loadStepData loads unconditionally and leaves the per-tab flags untouched.
            loadStepData(first.getId());
            steps.remove(0);

            boolean hideWide = steps.size() == 0;
            setSidePanelWide(hideWide);

            if (hideWide) return;
        }

        // The limit equals the tab count, so every page stays created. The count here is at least
        // 1, because the empty case returned earlier.
        pager.setOffscreenPageLimit(steps.size());
        // The previous callback is removed before a new one is registered on every setup.
        if (pageChangeCallback != null) {
            pager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
                    @Override public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        loadPageData(position);
                    }
                };
        pager.registerOnPageChangeCallback(pageChangeCallback);

        pagerAdapter = new CardPagerAdapter(this,
                steps,
                curriculumId,
                curriculum.getTitle());
        pager.setAdapter(pagerAdapter);

        // Tab titles come from the same steps list the adapter pages over, so the index positions
        // line up.
        tabMediator = new TabLayoutMediator(
                tabLayout,
                pager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(TabLayout.Tab tab, int position) {
                        tab.setText(steps.get(position).getTitle());
                    }
                }
        );
        tabMediator.attach();
        selectInitialPage(steps);
    }

    /**
     * The selected tab is matched case-insensitively. For tabs [details, steps] and a selected tab
     * "STEPS", index 1 is loaded and shown, and the page callback that follows finds stepsLoaded
     * already set. Without a match, only page 0's data is loaded.
     */
    private void selectInitialPage(ArrayList<EventTab> steps) {
        for (int i = 0; i < steps.size(); i++) {
            EventTab step = steps.get(i);
            if (step.getId().equalsIgnoreCase(curriculum.getSelectedTab())) {
                loadPageData(i);
                pager.setCurrentItem(i, true);
                return;
            }
        }
        loadPageData(0);
    }



    /**
     * The placeholder is also used as the error image, and the subtitle row appears only for
     * archived curricula.
     */
    private void bindHeader(String url, String t, boolean archived) {
        Picasso.get()
                .load(url)
                .fit()
                .placeholder(DrawableRes.placeholder_image)
                .error(DrawableRes.placeholder_image)
                .into(image);
        title.setText(t);
        subtitleLayout.setVisibility(archived ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getViewModelStore() != null) {
            getViewModelStore().clear();
        }

    }

    /**
     * The keys match those read in onCreate, so a recreated activity restores the same id, launch
     * progress and invitation id.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("id", curriculumId);
        outState.putDouble("progress", progress);
        outState.putLong("invId", invitationId);
    }



    /**
     * Called by the prerequisites fragment; it rebuilds the screen and reloads all data.
     */
    @Override public void onAllCompleted() {
        resetContent();
    }

    /**
     * The countText argument is not used. Unknown keys fall back to the details fragment here,
     * as they do in the pager adapter.
     */
    private Fragment createTabFragment(
            String key,
            String countText
    ) {
        // The key-to-fragment mapping matches the pager adapter, so the side panel shows the same
        // fragment type as the pager would for that key.
        switch (key) {
            case "details":    return CurriculumDetailFragment.newInstance();
            case "steps":      return CurriculumPrerequisitesFragment2.newInstance(curriculumId);
            case "prerequisites":    return CurriculumPrerequisitesFragment.newInstance(this);
            case "metrics":
            case "performance": return CurriculumSkillsFragment.newInstance();
            case "supplemental":        return FormFragment.newInstance();
            case "manage": return CurriculumActionsFragment.newInstance();
            default:           return CurriculumDetailFragment.newInstance();
        }
    }

    /**
     * Each key loads at most once per reset, and "metrics" and "performance" share one flag.
     * "prerequisites" also requests the summary if details has not been loaded, without setting
     * detailsLoaded. Unknown keys load nothing.
     */
    public void loadPageData(int position) {
        String key = steps.get(position).getId();
        switch (key) {
            case "details":
                if (!detailsLoaded) { detailsLoaded = true; viewModel.loadSummary();}
                break;
            case "steps":
                if (!stepsLoaded) {  stepsLoaded = true; viewModel.loadList(0,false, 0); }
                break;
            case "supplemental":
                if (!supplementalLoaded) { supplementalLoaded = true; viewModel.loadFilters(); }
                break;
            case "prerequisites":
                if (!prerequisitesLoaded) { prerequisitesLoaded = true; viewModel.loadPage(0);
                    if(!detailsLoaded) {
                        viewModel.loadSummary();
                    }
                }
                break;
            case "metrics":
            case "performance":
                if (!metricsLoaded) {  metricsLoaded = true; viewModel.loadItems(20, 1);}
                break;
            case "manage":
                if (!manageLoaded) { manageLoaded = true; viewModel.loadTracking(); }
                break;
        }
    }

    /**
     * Used for the tab in the side container; it issues the same requests as loadPageData but
     * without checking or setting the flags.
     */
    public void loadStepData(String key) {
        switch (key) {
            case "details":
                viewModel.loadSummary();
                break;
            case "steps":      viewModel.loadList(0,false, 0); break;
            case "supplemental": viewModel.loadFilters(); break;
            case "prerequisites": viewModel.loadPage(0); break;
            case "metrics":
            case "performance": viewModel.loadItems(20, 1); break;
            case "manage":     viewModel.loadTracking(); break;
        }
    }

    /**
     * Fragments are cached per key, so "metrics" and "performance" share one instance. An unknown
     * key returns a new details fragment.
     */
    class CardPagerAdapter extends FragmentStateAdapter {
        private long curriculumId;
        private String curriculumTitle;
        private ArrayList<EventTab> steps;

        /**
         * The field names do not match their keys: "details" uses prerequisitesFragment,
         * "prerequisites" uses supplementalFragment and "supplemental" uses
         * supplementalTabFragment.
         */
        private CurriculumDetailFragment prerequisitesFragment;
        private CurriculumPrerequisitesFragment supplementalFragment;
        private CurriculumPrerequisitesFragment2 stepsFragment;
        private FormFragment supplementalTabFragment;
        private CurriculumSkillsFragment metricsFragment;
        private CurriculumActionsFragment manageFragment;

        CardPagerAdapter(FragmentActivity fa,
                         ArrayList<EventTab> steps,
                         long curriculumId,
                         String curriculumTitle) {
            super(fa);
            this.curriculumId = curriculumId;
            this.curriculumTitle = curriculumTitle;
            this.steps = steps;
        }


        /**
         * Drops every cached fragment reference, so the next createFragment call builds new
         * instances.
         */
        public void clearFragments() {
            prerequisitesFragment = null;
            supplementalFragment = null;
            stepsFragment = null;
            supplementalTabFragment = null;
            metricsFragment = null;
            manageFragment = null;
        }

        @Override
        public int getItemCount() {
            // The page count follows the list passed in, which in the side-panel layout no longer
            // holds the first tab.
            return steps.size();
        }

        @Override
        public Fragment createFragment(int pos) {
            String key = steps.get(pos).getId();

            switch (key) {
                case "details":
                    if (prerequisitesFragment == null) {
                        prerequisitesFragment = CurriculumDetailFragment.newInstance();
                    }
                    return prerequisitesFragment;

                case "steps":
                    if (stepsFragment == null) {
                        stepsFragment = CurriculumPrerequisitesFragment2.newInstance(curriculumId);
                    }
                    return stepsFragment;

                case "supplemental":
                    if (supplementalTabFragment == null) {
                        supplementalTabFragment = FormFragment.newInstance();
                    }
                    return supplementalTabFragment;

                case "prerequisites":
                    if (supplementalFragment == null) {
                        supplementalFragment = CurriculumPrerequisitesFragment.newInstance(Activity_CurriculumCardNew.this);
                    }
                    return supplementalFragment;

                case "metrics":
                case "performance":
                    if (metricsFragment == null) {
                        metricsFragment = CurriculumSkillsFragment.newInstance();
                    }
                    return metricsFragment;

                case "manage":
                    if (manageFragment == null) {
                        manageFragment = CurriculumActionsFragment.newInstance();
                    }
                    return manageFragment;

                default:
                    return CurriculumDetailFragment.newInstance();
            }
        }
    }

}

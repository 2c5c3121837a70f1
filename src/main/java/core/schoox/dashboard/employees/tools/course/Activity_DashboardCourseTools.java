/*
 * Shows one user's enrollment in one course: a header with the user's photo and name and the
 * course image and title, plus tabs for Info, Actions (only when settings are visible) and Steps.
 * onCreate reads the ids, and initViews binds views, observes userCoursesLive and starts
 * loadUserCourses; every emitted enrollment goes through handleCourse to bindCourse and then
 * setupTabs. The shared tabs list feeds the pager adapter, the tab titles and page-change
 * handling. Callbacks from the child fragments set result 200 and either reload the data through
 * refreshData or close the screen.
 */
package core.schoox.dashboard.employees.tools.course;

import app.completion.EditCompletionFragment;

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

import app.quiz.CourseProgressFragment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.squareup.picasso.Picasso;

import core.schoox.course_card.Activity_CourseCard;
import core.schoox.dashboard.employees.member.course.Activity_MemberDashboardPastCompletion;
import core.schoox.utils.CircleImageView;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import app.resources2.ViewIds;
import app.resources2.LayoutIds2;
import app.resources2.DrawableRes;

import app.course.task.CourseDashboardViewModel;
import app.course.task.CourseTab;
import app.course.task.UserEnrollment;

import examdetail.AttemptDetailFragment;

public class Activity_DashboardCourseTools extends SchooxActivity
        implements AttemptDetailFragment.OnDetailListener,
        EditCompletionFragment.CompletionListener,
        CourseProgressFragment.OnCompletionListener {

    /**
     * Only looked up in two-pane mode, so it is null on single-pane layouts.
     */
    private FrameLayout fragmentContainer;
    private RelativeLayout listPanel;
    private LinearLayout sidePanel;
    private long courseId;
    private long userId;
    /**
     * True when the layout has a detail container; then the first tab is shown outside the pager.
     */
    private boolean twoPane;
    private RoundedImageView bannerImageView;
    private CircleImageView courseImageView;
    private TextView nameView;
    private TextView titleView;
    private Button goButton;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private CourseDashboardViewModel viewModel;
    /**
     * Tab id from the intent, matched via CourseTab.findBy when the pager is first set up.
     */
    private String preselectedTab;
    /**
     * Ordered tabs currently in the pager; the adapter, tab titles and onPageChanged all index
     * into it, so they must stay in step with it.
     */
    private final ArrayList<CourseTab> tabs = new ArrayList<>();
    private LinearLayout headerContainer;
    /**
     * Set once the Actions or Steps data has been requested, so swiping back to that page does not
     * load it again.
     */
    private boolean actionsLoaded;
    private boolean stepsLoaded;
    private boolean archived;
    /**
     * Guards one-time pager setup; later enrollment emissions only refresh the existing adapter.
     */
    private boolean initialized;
    /**
     * Set in bindCourse before setupTabs runs, because the Steps fragment is created with these
     * values.
     */
    private String bannerUrl;
    private String memberName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.dashboardCourseTools);
        // The ViewModel is scoped to this activity, so its LiveData and load calls are shared by
        // this screen.
        viewModel = new ViewModelProvider(this).get(CourseDashboardViewModel.class);
        if(savedInstanceState == null){
            // Missing extras fall back to 0 for ids and false for the archived flag.
            courseId = getIntent().getLongExtra("courseId", 0);
            archived = getIntent().getBooleanExtra("isArchived", false);
            userId = getIntent().getLongExtra("userId", 0);
            preselectedTab = getIntent().getStringExtra("preselectedTab");

            initViews();
        }else{
            courseId = savedInstanceState.getLong("courseId", 0);
            userId = savedInstanceState.getLong("userId", 0);
            preselectedTab = savedInstanceState.getString("preselectedTab");
            archived = savedInstanceState.getBoolean("isArchived", false);

            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(getViewModelStore() != null){
            getViewModelStore().clear();
        }
    }

    private void initViews(){
        setActivityTitle(AppUtils.translate("Tools"));
        initToolbar();

        // The same check decides whether the three panel lookups below happen; updateLayout relies
        // on them, so it runs only in two-pane mode.
        twoPane = findViewById(ViewIds.detailContainer) != null;
        if(twoPane){
            listPanel = findViewById(ViewIds.listPanel);
            sidePanel = findViewById(ViewIds.sidePanel);
            fragmentContainer = findViewById(ViewIds.detailContainer);
        }

        headerContainer = findViewById(ViewIds.headerContainer);

        bannerImageView = findViewById(ViewIds.bannerImage);
        nameView = findViewById(ViewIds.nameText);
        courseImageView = findViewById(ViewIds.courseImage);
        titleView = findViewById(ViewIds.titleText);
        goButton = findViewById(ViewIds.goToCourseButton);
        goButton.setText(AppUtils.translate("Go to Course"));

        viewPager = findViewById(ViewIds.viewPager);
        tabLayout = findViewById(ViewIds.tabLayout);

        // The observer follows this activity's lifecycle, and each emission, including those
        // caused by refreshData, rebinds the header and rebuilds the tabs.
        viewModel.userCoursesLive.observe(this, userEnrollment -> handleCourse(userEnrollment));

        // Kicks off the first load; nothing is shown until the observer receives a result.
        viewModel.loadUserCourses(courseId, userId);
    }

    private void handleCourse(UserEnrollment userEnrollment){
        // Null or status -1000 shows a generic error; an enrollment whose hasError is true with
        // any other status leaves the screen unchanged.
        if(userEnrollment == null || userEnrollment.getStatusCode() == -1000){
            AppUtils.showError(this);
        }else{
            if(!userEnrollment.hasError()){
                showCourse(userEnrollment);
            }
        }
    }

    private void bindCourse(UserEnrollment course){
        bannerUrl = course.getUserPhoto();
        // fit() sizes the image to the view, and defaultImage shows both while loading and on
        // failure.
        Picasso.get().load(bannerUrl)
                .fit()
                .placeholder(DrawableRes.defaultImage)
                .error(DrawableRes.defaultImage)
                .into(bannerImageView);
        // memberName is passed on to the Steps fragment.
        memberName = course.getUserName() + " " + course.getSurname();
        nameView.setText(memberName);
        Picasso.get().load(course.getPhoto())
                .fit()
                .placeholder(DrawableRes.defaultImage)
                .error(DrawableRes.defaultImage)
                .into(courseImageView);
        titleView.setText(course.getName());
        // The button appears only when the course URL parses to non-null.
        if(AppUtils.parseUrl(course.getUrl()) != null){
            goButton.setVisibility(View.VISIBLE);
            goButton.setOnClickListener(v -> openCourseCard(course, v));
        }else{
            goButton.setVisibility(View.GONE);
        }
    }

    private void setupTabs(UserEnrollment course){
        // The list is rebuilt on every emission, for example [INFO, STEPS] when isCanSeeSettings
        // is false and [INFO, ACTIONS, STEPS] when true.
        tabs.clear();
        tabs.add(CourseTab.INFO);
        if(course.isCanSeeSettings()){
            tabs.add(CourseTab.ACTIONS);
        }
        tabs.add(CourseTab.STEPS);
        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);

        // Example: [INFO, ACTIONS, STEPS] puts INFO in the detail container and leaves [ACTIONS,
        // STEPS] for the pager; a reload commits a fresh INFO fragment there again.
        if(twoPane){
            // In two-pane mode the first tab is shown in its own container instead of the pager
            fragmentContainer.setVisibility(View.VISIBLE);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment f = createTabFragment(tabs.get(0));
            ft.replace(ViewIds.detailContainer, f);
            ft.commit();
            tabs.remove(0);

            // Single means nothing remains after removing the first tab; the side panel is then
            // hidden and pager setup is skipped.
            boolean single = tabs.size() == 0;
            updateLayout(single);

            if(single) return;
        }else{
            FrameLayout fl = findViewById(ViewIds.tabsContainer);
            // In single-pane mode the tab strip container is hidden when the pager would hold just
            // one tab.
            if(tabs.size() == 1){
                fl.setVisibility(View.GONE);
            }else{
                fl.setVisibility(View.VISIBLE);
            }
        }
        if(!initialized){
            // Keeping as many offscreen pages as there are tabs keeps every tab's fragment alive,
            // e.g. a limit of 3 for three tabs.
            viewPager.setOffscreenPageLimit(tabs.size());
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    // Page changes drive the lazy loading of Actions and Steps data.
                    onPageChanged(position);
                }
            });
            TabPagerAdapter adapter = new TabPagerAdapter(this);
            viewPager.setAdapter(adapter);
            // Tab titles come from configureTab, which reads the same trimmed list as the adapter.
            new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> configureTab(tab, position)).attach();
            if(preselectedTab != null){
                // The pager is given the tab's index in the trimmed list; a tab that is not in the
                // pager leaves the first page selected.
                int index = tabs.indexOf(CourseTab.findBy(preselectedTab));
                if(index >= 0){
                    viewPager.setCurrentItem(index);
                }
            }
            initialized = true;
        }else if(viewPager.getAdapter() != null){
            // A reload keeps the pager set up and refreshes it for the rebuilt tab list.
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Uses LinearLayout parameters, so listPanel must sit inside a LinearLayout; the single case
     * lets it fill the width, otherwise it is fixed at 384dp beside the side panel.
     */
    private void updateLayout(boolean single){
        LinearLayout.LayoutParams lp;
        if(single){
            sidePanel.setVisibility(View.GONE);
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }else{
            sidePanel.setVisibility(View.VISIBLE);
            lp = new LinearLayout.LayoutParams(AppUtils.dpToPx(384), LinearLayout.LayoutParams.MATCH_PARENT);
        }
        listPanel.setLayoutParams(lp);
    }

    private void configureTab(TabLayout.Tab tab, int position){
        // Position indexes the trimmed tabs list, matching the adapter's positions.
        CourseTab ct = tabs.get(position);
        tab.setText(ct.getTabName());
    }

    private void showCourse(UserEnrollment course){
        bindCourse(course);
        setupTabs(course);
    }

    private void openCourseCard(UserEnrollment course, View v){
        Bundle args = new Bundle();
        // The id is narrowed to int here; values above Integer.MAX_VALUE would not survive the
        // cast.
        args.putInt("courseId", (int)courseId);
        args.putString("courseTitle", course.getName());
        args.putString("imageUrl", course.getPhoto());
        Intent intent = new Intent(this, Activity_CourseCard.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    @Override
    public void onDataBound() {
        // Called by the Info fragment; hides the header once its data is shown.
        headerContainer.setVisibility(View.GONE);
    }

    @Override
    public void refreshCourse() {
        // Result 200 tells the caller something changed; the reload re-runs handleCourse and
        // rebuilds the tabs.
        setResult(200);
        refreshData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("courseId", courseId);
        outState.putLong("userId", userId);
        outState.putString("preselectedTab", preselectedTab);
        outState.putBoolean("isArchived", archived);
    }

    @Override
    public void onViewMore() {
        Bundle args = new Bundle();
        args.putLong("courseId", courseId);
        args.putLong("memberId", userId);
        args.putInt("memberType", 3);
        Intent intent = new Intent(this, Activity_MemberDashboardPastCompletion.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    @Override
    public void onCompletionChanged() {
        setResult(200);
        refreshData();
    }

    @Override
    public void onCustomLearningPathUpdated() {
        setResult(200);
        refreshData();
    }

    /**
     * A saved completion ends the screen with result 200 instead of reloading.
     */
    @Override
    public void onCompletionSaved() {
        setResult(200);
        finish();
    }

    private void refreshData(){
        // The user-course reload re-emits on userCoursesLive; the status reload runs even if
        // actionsLoaded is already true.
        viewModel.loadUserCourses(courseId, userId);
        viewModel.loadCourseStatus(courseId, userId, archived);
    }

    /**
     * The loaded flags are never reset here, so each of Actions and Steps loads at most once
     * through paging; later refreshes go through refreshData.
     */
    public void onPageChanged(int position){
        CourseTab tab = CourseTab.findBy(tabs.get(position).getId());
        switch(tab){
            case INFO:
                break;
            case ACTIONS:
                if(!actionsLoaded){
                    actionsLoaded = true;
                    viewModel.loadCourseStatus(courseId, userId, archived);
                }
                break;
            case STEPS:
                if(!stepsLoaded){
                    stepsLoaded = true;
                    viewModel.loadCourseSteps(courseId, userId);
                }
                break;
        }
    }

    /**
     * Used only for the first tab in two-pane mode; the default branch covers INFO.
     */
    private Fragment createTabFragment(CourseTab tab){
        Fragment fragment = null;
        switch(tab){
            default:
                fragment = AttemptDetailFragment.newInstance(this);
                break;
            case ACTIONS:
                fragment = EditCompletionFragment.newInstance(courseId, userId, this);
                break;
            case STEPS:
                fragment = CourseProgressFragment.newInstance(courseId, userId, bannerUrl, memberName, this);
                break;
        }
        return fragment;
    }
    
    /**
     * Keeps one fragment per tab kind and identifies pages by the enum ordinal, so after the tabs
     * list is rebuilt and notifyDataSetChanged runs, pages for tabs still present keep their
     * fragments.
     */
    private class TabPagerAdapter extends FragmentStateAdapter {

        private AttemptDetailFragment infoFragment;
        private EditCompletionFragment actionsFragment;
        private CourseProgressFragment stepsFragment;

        TabPagerAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public int getItemCount() {
            return tabs.size();
        }

        @Override
        public long getItemId(int position) {
            // Example: STEPS keeps the same id whether it sits at position 1 or 2.
            return tabs.get(position).ordinal();
        }

        @Override
        public boolean containsItem(long itemId) {
            // A page id counts as present only if its tab is in the current list; a dropped
            // ACTIONS tab lets the adapter remove its fragment.
            for(CourseTab tab : tabs){
                if(tab.ordinal() == itemId) return true;
            }
            return false;
        }

        @Override
        public Fragment createFragment(int position) {
            CourseTab tab = CourseTab.findBy(tabs.get(position).getId());
            Fragment fragment = null;
            switch(tab){
                case INFO:
                    // Each fragment is created on first request and returned from the cache after
                    // that.
                    if(infoFragment == null){
                        infoFragment = AttemptDetailFragment.newInstance(Activity_DashboardCourseTools.this);
                    }
                    fragment = infoFragment;
                    break;
                case ACTIONS:
                    if(actionsFragment == null){
                        actionsFragment = EditCompletionFragment.newInstance(courseId, userId, Activity_DashboardCourseTools.this);
                    }
                    fragment = actionsFragment;
                    break;
                case STEPS:
                    if(stepsFragment == null){
                        // bannerUrl and memberName are captured at creation, so later reloads do
                        // not update the cached Steps fragment.
                        stepsFragment = CourseProgressFragment.newInstance(courseId, userId, bannerUrl, memberName, Activity_DashboardCourseTools.this);
                    }
                    fragment = stepsFragment;
                    break;
            }
            return fragment;
        }
    }
}

/*
 * Builds a home screen out of server-defined blocks: an activity-scoped HomepageViewModel loads a
 * Homepage, and each block in it becomes a child fragment in its own container inside a vertical
 * list. The fragment hands itself to most of those children as their listener and forwards their
 * navigation requests to a HomePageCallbacks host. The last loaded page is kept in homeData, so
 * the sections can be rebuilt: onPause tears the child fragments and containers down, and onResume
 * and configuration changes build them again. A local broadcast or a swipe-to-refresh asks the
 * view model to reload, using the entity type and user id from HomeState, which travels through
 * the arguments and the saved state.
 */
package core.schoox.home_page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.homepage.HomeBlock;
import app.homepage.Homepage;
import app.homepage.HomepageViewModel;
import app.announcements.AnnouncementPage;
import app.announcements.AnnouncementsFragment;
import app.feed.FeedPage;
import app.feed.WallPostFragment;
import app.gamification.ui.GamificationFragment;
import app.gamification.ui.GamificationData;
import app.htmlblock.HtmlBlock;
import app.htmlblock.HtmlFragment;
import app.inbox.HomeInboxFragment;
import app.inbox.ThreadPage;
import app.links.LinkSection;
import app.links.LinksFragment;
import app.poll.ui.PollFragment;
import app.poll.ui.PollPage;
import app.curriculum2.CurriculumCardsFragment;
import app.curriculum2.CurriculumSection;
import calendar.CalendarConfig;
import calendar.CalendarFragment;
import certifications.CertificationsFragment;
import certifications.CertificationsPage;
import course.list.CourseListFragment;
import course.list.CourseSection;
import curriculum2.CurriculumFragment;
import feed.model.ItemFeed;
import feed.model.LibraryFragment;
import groups.GroupSection;
import groups.GroupsFragment;
import syralor.SyraLorFragment;
import syralor.SyraLorSection;
import leaderboard.LeaderboardFragment;
import leaderboard.LeaderboardResponse;
import teamstats.TeamStatsFragment;
import teamstats.TeamStats;
import app.resources2.ColorRes;
import app.resources2.IntroVideoDialog;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import resources.WelcomeDialog;
import home.stats.StatsFragment;
import home.stats.CourseStats;
import onboarding3.OnboardingFragment;
import onboarding3.OnboardingResponse;

import core.schoox.globalSearch.Activity_NewGlobalSearch;
import core.schoox.profile.Activity_SystemBadges;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;

import java.io.Serializable;

/**
 * Implements the listener interfaces of the section fragments it creates, so one instance receives
 * every child's request and turns it into a HomePageCallbacks call or an activity start.
 */
public class HomePageFragment extends BaseFragment implements LibraryFragment.ItemActions, PollFragment.PollFooterListener, CurriculumCardsFragment.ShowMoreListener,
        CourseListFragment.ListNavigator, LinksFragment.OnItemClickListener, GroupsFragment.CanRateListener, CalendarFragment.OnGoToAllListener,
        WallPostFragment.OnActionListener, SyraLorFragment.FragmentListener, CurriculumFragment.Refreshable, WelcomeDialog.WelcomeListener,
        GamificationFragment.OnShowMoreListener {

    /**
     * Fragment tags for the sections added in renderSections, one per block kind; blocks of the
     * same kind would share a tag.
     */
    private static String trainingDashboardTag = "trainingDashboard";
    private static String pollsTag = "polls";
    private static String certificatesTag = "certificates";
    private static String promotedCoursesTag = "promotedCourses";
    private static String suggestedCoursesTag = "suggestedCourses";
    private static String inProgressCoursesTag = "inProgressCourses";
    private static String latestContentTag = "latestContent";
    private static String popularContentTag = "popularContent";
    private static String favoritesTag = "favorites";
    private static String recentlySeenTag = "recentlySeen";
    private static String announcementsTag = "announcements";
    private static String newMessagesTag = "newMessages";
    private static String suggestedGroupsTag = "suggestedGroups";
    private static String inProgressCurriculumTag = "inProgressCurriculum";
    private static String newNewsFeedTag = "newNewsFeed";
    private static String teamsDashboardTag = "teamsDashboard";
    private static String calendarTag = "calendar";
    private static String highPriorityMessagesTag = "highPriorityMessages";
    private static String quickLinksTag = "quickLinks";
    /**
     * Action string of the local broadcast that refreshReceiver listens for; it is public so other
     * components can send it.
     */
    public static String updateHomePageAction = "updateHomePage";
    public static String onSyraLorTag = "onSyraLor";
    public static String traineePendingOnSyraLorTag = "TraineePendingOnSyraLor";
    /**
     * Tag for the links section added for block type 23, used as it stands.
     */
    public static String brandLinksTag = "zaxbys";
    private static String promotedContentTag = "promotedContent";
    private static String promotedCurriculaTag = "promotedCurricula";
    public static String htmlBoxTag = "htmlBox";
    private static String myGroupsTag = "myGroups";

    /**
     * Obtained from the activity's ViewModelProvider in onAttach, so it is shared with other users
     * of the same activity and outlives a recreation of this fragment.
     */
    private HomepageViewModel viewModel;

    /**
     * Set to this in onCreate and passed as the listener argument to the section fragments'
     * newInstance calls.
     */
    private HomePageFragment homeFragment;
    /**
     * Receives every forwarded navigation request; it is set by newInstance or, when still null,
     * taken from the hosting activity in onAttach.
     */
    private HomePageCallbacks callbacks;

    /**
     * Entity type and user id, which go into every section's state object and into each load
     * request.
     */
    private HomeState state;

    private NestedScrollView contentScroll;
    private FrameLayout loadingContainer;
    private LinearLayout sectionsContainer;
    private RelativeLayout promoBanner;
    private FrameLayout searchBarContainer;
    private EditText searchEditText;
    private RelativeLayout introVideoContainer;
    private FrameLayout dismissIntroButton;
    private TextView introVideoLabel;
    private Button playIntroButton;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Last non-null page delivered by the view model; onResume and onConfigurationChanged
     * re-render from it without a new load.
     */
    private Homepage homeData;

    /**
     * Reads the HomeState under the same "state" key that newInstance and onSaveInstanceState
     * write, so it works on either bundle.
     */
    private void restoreState(Bundle bundle) {
        state = (HomeState) bundle.getSerializable("state");
    }

    private void openSearch() {
        startActivity(new Intent(getActivity(), Activity_NewGlobalSearch.class));
    }

    /**
     * Handles the updateHomePageAction broadcast registered in onAttach; a missing "refresh" extra
     * counts as true, so only an explicit false skips the reload.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            boolean refresh = intent.getBooleanExtra("refresh", true);
            if (refresh) {
                // Clearing happens only when sections are on screen; the reload below runs either
                // way and its result is rendered through the homepage observer.
                if (sectionsContainer != null && sectionsContainer.getChildCount() > 0) {
                    AppUtils.log("=========before " + getChildFragmentManager().getFragments().size());
                    // Unlike renderSections, this removes every child fragment, dialog fragments
                    // included, and each removal is committed separately and allowing state loss.
                    for (Fragment fragment : getChildFragmentManager().getFragments())
                        getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                    AppUtils.log("=========after " + getChildFragmentManager().getFragments().size());
                    sectionsContainer.removeAllViewsInLayout();
                }
                // Passes true as the last argument, while a swipe-to-refresh passes false for the
                // same load.
                viewModel.loadHomepage(state.entityType, state.userId, true);
            }
        }
    };

    /**
     * The callbacks are held in a field and not in the arguments Bundle. A fragment the system
     * recreates from its arguments takes them back from its activity in onAttach.
     */
    public static HomePageFragment newInstance(HomeState state, HomePageCallbacks callbacks) {
        // The HomeState goes into the arguments under "state", where restoreState looks for it
        // when no saved state exists.
        Bundle arguments = new Bundle();
        arguments.putSerializable("state", state);
        HomePageFragment fragment = new HomePageFragment();
        fragment.callbacks = callbacks;
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Rebuilds the whole section list from a Homepage: it sets up the header widgets, drops the
     * old child fragments and containers, then adds one container and one fragment per known block
     * type in the order of getBlocks().
     */
    private void renderSections(Homepage homepage) {
        final FragmentManager childFragmentManager = getChildFragmentManager();
        // The promo banner is shown only when the page enables search; the search bar always opens
        // the global search screen on tap.
        promoBanner.setVisibility(homepage.isSearchEnabled() ? View.VISIBLE : View.GONE);
        searchBarContainer.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                openSearch();
            }
        });

        // The scroll view's bottom margin leaves room for the intro video bar: 80 dp while the bar
        // is visible, and 20 once it is hidden or absent.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentScroll.getLayoutParams();
        // The bar is shown only when a user exists and has a non-null, non-empty intro video URL.
        if (Application_Schoox.getInstance().getUser() != null && Application_Schoox.getInstance().getUser().getIntroVideoUrl() != null && !Application_Schoox.getInstance().getUser().getIntroVideoUrl().equals("")) {
            introVideoContainer.setVisibility(View.VISIBLE);
            layoutParams.setMargins(0, 0, 0, AppUtils.dpToPx(getActivity(), 80));
            // Playing the video opens the intro dialog and hides the bar at once, shrinking the
            // margin on the shared layoutParams object.
            playIntroButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    showDialog(IntroVideoDialog.newInstance(Application_Schoox.getInstance().getUser().getIntroVideoUrl(), AppUtils.translate("Intro Video"), true));
                    introVideoContainer.setVisibility(View.GONE);
                    // This margin is set in raw pixels, while the visible-bar margin above goes
                    // through dpToPx.
                    layoutParams.setMargins(0, 0, 0, 20);
                }
            });
        } else {
            introVideoContainer.setVisibility(View.GONE);
            layoutParams.setMargins(0, 0, 0, 20);
        }
        // Applies the margin chosen above, in either branch.
        contentScroll.setLayoutParams(layoutParams);

        // Runs any queued transactions first, so fragments added by an earlier render with
        // commitAllowingStateLoss are in getFragments() and get removed too.
        childFragmentManager.executePendingTransactions();
        // Dialog fragments are skipped, so a welcome or intro video dialog shown through the child
        // manager survives a re-render.
        for (Fragment fragment : childFragmentManager.getFragments())
            if (!(fragment instanceof DialogFragment))
                childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        // Old containers go only after their fragments are queued for removal; the new containers
        // added below reuse the same ids.
        if (sectionsContainer != null && sectionsContainer.getChildCount() > 0)
            sectionsContainer.removeAllViewsInLayout();
        // Each block gets its own container, whose id is the block type.
        for (int i1 = 0; i1 < homepage.getBlocks().size(); i1++) {
            // The block is cast to the concrete type its case expects, for example a type 9 block
            // to CourseStats; a block whose type does not match its class would throw
            // ClassCastException here.
            HomeBlock block = (HomeBlock) homepage.getBlocks().get(i1);
            // Each container fills the width, wraps its content and gets a 12 dp bottom margin to
            // separate it from the next section.
            FrameLayout frameLayout = new FrameLayout(getContext());
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params2.setMargins(AppUtils.dpToPx(0), AppUtils.dpToPx(0), AppUtils.dpToPx(0), AppUtils.dpToPx(12));
            frameLayout.setLayoutParams(params2);
            // Unknown types fall to default, which adds neither a container nor a fragment, so
            // that block is silently left out.
            switch (block.getType()) {
                // The fragment transaction is queued before the container view is added; it is not
                // run right away, so by the time it executes the container is already in the
                // hierarchy and the fragment can find its id.
                case 9:
                    frameLayout.setId(9);
                    // StatsFragment gets the host callbacks directly instead of this fragment as
                    // its listener.
                    childFragmentManager.beginTransaction().add(frameLayout.getId(), StatsFragment.newInstance(callbacks,
                            new StatsFragment.StatsState(state.entityType, state.userId, (CourseStats) block)), trainingDashboardTag).commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                // Types 2, 3, 12 and 33 all use CourseListFragment and differ only in their tag.
                case 2:
                    frameLayout.setId(2);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(), CourseListFragment.newInstance(
                            new CourseListFragment.ListState(state.entityType, state.userId, (CourseSection) block), homeFragment), promotedCoursesTag).commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                case 3:
                    frameLayout.setId(3);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(), CourseListFragment.newInstance(
                            new CourseListFragment.ListState(state.entityType, state.userId, (CourseSection) block), homeFragment), suggestedCoursesTag).commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                // Types 4, 15, 16, 17 and 27 all use LibraryFragment; onMoreRequested later maps
                // all but 4 to a library tab.
                case 4:
                    frameLayout.setId(4);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(),
                            LibraryFragment.newInstance(new LibraryFragment.LibraryState(state.entityType, state.userId, (ItemFeed) block), homeFragment), latestContentTag).commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                // Types 5 and 32 both use GroupsFragment with this fragment as listener, tagged as
                // suggested groups and my groups.
                case 5:
                    frameLayout.setId(5);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(),
                            GroupsFragment.newInstance(new GroupsFragment.GroupsState(state.entityType, state.userId, (GroupSection) block), homeFragment), suggestedGroupsTag).commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                case 6:
                    frameLayout.setId(6);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(), CalendarFragment.newInstance(new CalendarFragment.CalendarState(state.entityType, state.userId,
                            (CalendarConfig) block), homeFragment), calendarTag).commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                case 8:
                    frameLayout.setId(8);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(), PollFragment.newInstance(new PollFragment.PollState(state.entityType, state.userId, (PollPage) block), homeFragment), pollsTag).commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                case 16:
                    frameLayout.setId(16);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(),
                            LibraryFragment.newInstance(new LibraryFragment.LibraryState(state.entityType, state.userId, (ItemFeed) block), homeFragment), favoritesTag).commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                case 10:
                    frameLayout.setId(10);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(), CertificationsFragment.newInstance(new CertificationsFragment.CertificationsArgs(state.entityType, state.userId, (CertificationsPage) block)), certificatesTag).commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                case 15:
                    frameLayout.setId(15);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(),
                            LibraryFragment.newInstance(new LibraryFragment.LibraryState(state.entityType, state.userId, (ItemFeed) block), homeFragment), popularContentTag).commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                case 17:
                    frameLayout.setId(17);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(),
                            LibraryFragment.newInstance(new LibraryFragment.LibraryState(state.entityType, state.userId, (ItemFeed) block), homeFragment), recentlySeenTag).commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                case 11:
                    frameLayout.setId(11);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(),
                            CurriculumCardsFragment.newInstance(new CurriculumCardsFragment.CurriculumArgs(state.entityType, state.userId, (CurriculumSection) block), homeFragment), inProgressCurriculumTag).commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                case 18:
                    frameLayout.setId(18);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(), TeamStatsFragment.newInstance(new TeamStatsFragment.TeamStatsState(state.entityType, state.userId, (TeamStats) block)), teamsDashboardTag).commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                case 1:
                    frameLayout.setId(1);
                    // This case uses commit() where the others use commitAllowingStateLoss, so it
                    // throws if it runs after the state is saved.
                    childFragmentManager.beginTransaction().add(frameLayout.getId(),
                            AnnouncementsFragment.newInstance(new AnnouncementsFragment.State(state.entityType, state.userId, (AnnouncementPage) block)), announcementsTag).commit();
                    sectionsContainer.addView(frameLayout);
                    break;
                // Types 1 and 24 share AnnouncementsFragment and differ only in tag.
                case 24:
                    frameLayout.setId(24);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(),
                            AnnouncementsFragment.newInstance(new AnnouncementsFragment.State(state.entityType, state.userId, (AnnouncementPage) block)), highPriorityMessagesTag).commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                // Types 20 and 23 share LinksFragment and differ only in tag.
                case 20:
                    frameLayout.setId(20);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(),
                            LinksFragment.newInstance(new LinksFragment.ContentState(state.entityType, state.userId, (LinkSection) block), homeFragment), quickLinksTag).commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                case 23:
                    frameLayout.setId(23);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(),
                            LinksFragment.newInstance(new LinksFragment.ContentState(state.entityType, state.userId, (LinkSection) block), homeFragment), brandLinksTag).commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                case 12:
                    frameLayout.setId(12);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(),
                            CourseListFragment.newInstance(new CourseListFragment.ListState(state.entityType, state.userId, (CourseSection) block), homeFragment), inProgressCoursesTag).commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                case 14:
                    frameLayout.setId(14);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(), WallPostFragment.newInstance(new WallPostFragment.PostArgs(state.entityType, state.userId, (FeedPage) block), homeFragment), newNewsFeedTag).commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                case 13:
                    frameLayout.setId(13);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(),
                            HomeInboxFragment.newInstance(new HomeInboxFragment.InboxState(state.entityType, state.userId, (ThreadPage) block)), newMessagesTag).commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                case 25:
                    frameLayout.setId(25);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(),
                            HtmlFragment.newInstance(new HtmlFragment.FragmentState(state.entityType, state.userId, (HtmlBlock) block)), htmlBoxTag).commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                // Types 26 and 37 share SyraLorFragment, whose tab selection reaches
                // onTabSelected.
                case 26:
                    frameLayout.setId(26);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(),
                            SyraLorFragment.newInstance(new SyraLorFragment.FragmentState(state.entityType, state.userId, (SyraLorSection) block), homeFragment), onSyraLorTag).commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                case 27:
                    frameLayout.setId(27);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(),
                            LibraryFragment.newInstance(new LibraryFragment.LibraryState(state.entityType, state.userId, (ItemFeed) block), homeFragment), promotedContentTag).commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                // OnboardingFragment takes the host callbacks directly and only the block, not the
                // entity type or user id.
                case 28:
                    frameLayout.setId(28);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(),
                            OnboardingFragment.newInstance(callbacks, new OnboardingFragment.OnboardingState((OnboardingResponse) block)), "onboarding").commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                case 37:
                    frameLayout.setId(37);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(),
                            SyraLorFragment.newInstance(new SyraLorFragment.FragmentState(state.entityType, state.userId, (SyraLorSection) block), homeFragment), traineePendingOnSyraLorTag).commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                // Block 29 uses CurriculumFragment, whose refresh requests arrive in refresh()
                // below.
                case 29:
                    frameLayout.setId(29);
                    CurriculumFragment.CurriculumState curriculumState = new CurriculumFragment.CurriculumState(state.entityType, state.userId, (CurriculumSection) block);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(),
                            CurriculumFragment.newInstance(curriculumState, homeFragment), promotedCurriculaTag).commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                case 30:
                    frameLayout.setId(30);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(),
                            LeaderboardFragment.newInstance(new LeaderboardFragment.LeaderboardState(state.entityType, state.userId, (LeaderboardResponse) block)), "leaderboard").commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                case 31:
                    frameLayout.setId(31);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(),
                            GamificationFragment.newInstance(new GamificationFragment.GamificationState(state.entityType, state.userId, (GamificationData) block), homeFragment), "gamification").commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                case 32:
                    frameLayout.setId(32);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(),
                            GroupsFragment.newInstance(new GroupsFragment.GroupsState(state.entityType, state.userId, (GroupSection) block), homeFragment), myGroupsTag).commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                case 33:
                    frameLayout.setId(33);
                    childFragmentManager.beginTransaction().add(frameLayout.getId(),
                            CourseListFragment.newInstance(new CourseListFragment.ListState(state.entityType, state.userId, (CourseSection) block), homeFragment), "overdueCourses").commitAllowingStateLoss();
                    sectionsContainer.addView(frameLayout);
                    break;
                default:
                    break;
            }
        }
        AppUtils.log("finish");
    }

    /**
     * The methods from here on are listener methods called by the section fragments; each one
     * forwards to a single HomePageCallbacks method, so callbacks must be set before any child
     * calls back.
     */
    @Override public void onBack() {
        callbacks.onMyJobTrainingsClicked();
    }

    @Override public void onMyTraining() {
        callbacks.onMyTrainingCoursesClicked();
    }

    @Override public void openCourse() {
        callbacks.onMyCoursesClicked();
    }

    /**
     * The boolean from the groups section is passed on unchanged as the host's catalogFeed
     * argument.
     */
    @Override public void onCanRateChanged(boolean canRate) {
        callbacks.onGroupsClicked(canRate);
    }

    @Override public void onCourses() {
        callbacks.onAllCoursesClicked();
    }

    /**
     * The category ids are paired with the library block types used in renderSections; for
     * example, a section of type 16 asks for category "-3".
     */
    @Override public void onMoreRequested(ItemFeed section) {
        // Library sections open the library on their matching tab.
        switch (section.getType()) {
            case 16:
                callbacks.onCategorySelected("-3");
                break;
            case 15:
                callbacks.onCategorySelected("-4");
                break;
            case 17:
                callbacks.onCategorySelected("-5");
                break;
            case 27:
                callbacks.onCategorySelected("-8");
                break;
            default:
                // Any other type, including latest content (type 4), asks for category null.
                callbacks.onCategorySelected(null);
                break;
        }
    }

    /**
     * The library section supplies its own tab id here, which is forwarded unchanged.
     */
    @Override public void onLibrary(String tabID) {
        callbacks.onCategorySelected(tabID);
    }

    @Override public void openCatalog() {
        callbacks.onCoursesClicked();
    }

    @Override public void onMessagesClicked() {
        callbacks.onProfileClicked();
    }

    @Override public void onShowMoreClick() {
        callbacks.onMyCurriculaClicked();
    }

    @Override public void onTabSelected(int index) {
        callbacks.onSyraLorDashboardClicked(index);
    }

    @Override public void onFooterClick() {
        callbacks.onPollsClicked();
    }


    /**
     * Opens the system badges screen for the current user with the "games" flag set, rather than
     * going through the host callbacks.
     */
    @Override public void onShowMore() {
        Intent intent = new Intent(getActivity(), Activity_SystemBadges.class);
        Bundle bundle = new Bundle();
        bundle.putLong("userId", state.userId);
        bundle.putBoolean("games", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override public void onAction() {
        callbacks.onWallClicked();
    }

    /**
     * Navigation targets the hosting activity or creator provides; the fragment only decides which
     * one a child's request maps to.
     */
    public interface HomePageCallbacks {
        void onMyJobTrainingsClicked();

        void onMyTrainingCoursesClicked();

        void onMyCoursesClicked();

        void onAllCoursesClicked();

        void onMyDashboardClicked();

        void onCategorySelected(String categoryId);

        void onCoursesClicked();

        void onProfileClicked();

        void onMyCurriculaClicked();

        void onSyraLorDashboardClicked(int selectedFilter);

        void onPollsClicked();

        void onWallClicked();

        /**
         * Receives the canRate value reported by the groups section.
         */
        void onGroupsClicked(boolean catalogFeed);

        void onMyOnboardingClicked();

        void onCurriculaClicked();

        void onMyEventsClicked();
    }

    /**
     * Registering here pairs with the unregister in onDetach, so refresh broadcasts reach the
     * fragment for as long as it is attached, even while it is paused.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // Only a callbacks value set by newInstance takes precedence; a recreated fragment falls
        // back to its activity, and stays null if the activity does not implement the interface.
        if (callbacks == null && context instanceof HomePageCallbacks) {
            callbacks = (HomePageCallbacks) context;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(updateHomePageAction + "");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, intentFilter);
        // The view model is scoped to the activity, so onCreate and onViewCreated, which both run
        // after onAttach, can use it.
        viewModel = new ViewModelProvider(requireActivity()).get(HomepageViewModel.class);
    }

    /**
     * With data present, a configuration change rebuilds every section; without data, nothing is
     * drawn until the observer delivers a page.
     */
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (homeData != null && !homeData.getBlocks().isEmpty()) {
            sectionsContainer.removeAllViewsInLayout();
            renderSections(homeData);
        }
    }

    /**
     * The saved bundle wins over the arguments, so a recreated fragment keeps the HomeState it
     * last saved.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
        homeFragment = this;
        // The welcome dialog cannot be cancelled and reports back through WelcomeListener, which
        // this fragment implements.
        if (Application_Schoox.getInstance().getUser() != null && Application_Schoox.getInstance().getUser().shouldShowWelcome()) {
            WelcomeDialog dialog = WelcomeDialog.newInstance(this);
            dialog.setCancelable(false);
            showDialog(dialog);
        }
    }

    /**
     * Inflates without a parent and wires every view field that the rest of the class uses.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.fragment_home_page, null);
        bindViews(v);
        return v;
    }

    /**
     * Unregisters the receiver registered in onAttach, so a detached fragment no longer reacts to
     * refresh broadcasts.
     */
    @Override public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    /**
     * Every child fragment and container is removed while paused; onResume rebuilds them from
     * homeData.
     */
    @Override public void onPause() {
        super.onPause();
        for (Fragment fragment : getChildFragmentManager().getFragments())
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        if (sectionsContainer != null && sectionsContainer.getChildCount() > 0)
            sectionsContainer.removeAllViewsInLayout();
    }

    /**
     * Runs after the observers are set up; before the first page arrives homeData is null and the
     * observer does the first render.
     */
    @Override public void onResume() {
        super.onResume();
        if (homeData != null && !homeData.getBlocks().isEmpty()) {
            sectionsContainer.removeAllViewsInLayout();
            renderSections(homeData);
        }
    }

    /**
     * Stores the HomeState under the same "state" key that restoreState reads.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }

    @Override public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Observers are tied to the view lifecycle, so they stop when the view is destroyed and
        // start again with a new view; a null loading value changes nothing.
        viewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override public void onChanged(Boolean loading) {
                if (loading == null) return;

                // Exactly one of the scroll content and the loading container is visible: loading
                // true hides the content, false hides the spinner.
                contentScroll.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
                loadingContainer.setVisibility(!loading ? View.INVISIBLE : View.VISIBLE);
            }
        });

        viewModel.getHomepage().observe(getViewLifecycleOwner(), new Observer<Homepage>() {
            @Override public void onChanged(Homepage homepage) {
                // The swipe spinner stops on every delivery, success or failure.
                swipeRefresh.setRefreshing(false);
                // A null page means the load failed: the error is shown and homeData keeps the
                // previous page, so onResume can still render it.
                if (homepage == null) {
                    AppUtils.showNetworkError(getActivity());
                    return;
                }
                homeData = homepage;
                renderSections(homepage);
            }
        });

        // A pull-to-refresh reloads without clearing the current sections first; they are replaced
        // when renderSections runs on the result.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                viewModel.loadHomepage(state.entityType, state.userId, false);
            }
        });
    }

    /**
     * Closing the intro bar removes the scroll view's bottom margin entirely, while playing the
     * video leaves a 20-pixel margin.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            introVideoContainer.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentScroll.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            contentScroll.setLayoutParams(layoutParams);
        }
    };

    /**
     * Must run before renderSections, the observers or the listeners touch these fields;
     * onCreateView calls it before returning the view.
     */
    private void bindViews(View view) {
        promoBanner = view.findViewById(ViewIds.promo_banner);
        loadingContainer = view.findViewById(ViewIds.loading_container);
        contentScroll = view.findViewById(ViewIds.content_scroll);
        sectionsContainer = view.findViewById(ViewIds.sections_container);

        searchBarContainer = view.findViewById(ViewIds.search_bar_container);
        searchEditText = view.findViewById(ViewIds.search_edit_text);
        // The search hint and the intro bar texts come from AppUtils.translate rather than from
        // string resources.
        searchEditText.setHint(AppUtils.translate("Search"));

        introVideoContainer = view.findViewById(ViewIds.intro_video_container);
        dismissIntroButton = view.findViewById(ViewIds.dismiss_intro_button);
        dismissIntroButton.setOnClickListener(dismissListener);
        introVideoLabel = view.findViewById(ViewIds.intro_video_label);
        introVideoLabel.setText(AppUtils.translate("Watch intro video"));
        playIntroButton = view.findViewById(ViewIds.play_intro_button);
        playIntroButton.setText(AppUtils.translate("Play"));
        swipeRefresh = view.findViewById(ViewIds.swipe_refresh);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getContext(), ColorRes.refresh_indicator));
    }

    /**
     * The curriculum section's refresh request opens the curricula screen through the host rather
     * than reloading this page.
     */
    @Override public void refresh() {
        callbacks.onCurriculaClicked();
    }

    /**
     * The calendar section's "go to all" request opens the events screen.
     */
    @Override public void onGoToAllEvents() {
        callbacks.onMyEventsClicked();
    }

    /**
     * Serializable so it can be stored in the arguments and in the saved-state bundle; both fields
     * are final and are read directly by this class.
     */
    public static class HomeState implements Serializable {
        final int entityType;
        final long userId;

        public HomeState(int entityType, long userId) {
            this.entityType = entityType;
            this.userId = userId;
        }
    }

}

/*
 * Runs the signed-in home shell: a toolbar, a start drawer holding the section menu list, an end
 * drawer holding the library category tree, and one content frame whose fragment each open* method
 * replaces. Most open* methods follow the same order: setDrawerEnabled queues a back-stack pop and
 * sets the floating home button, then the filter and menu buttons, selectedMenuItemId, lastAction
 * and the title are set, and finally a transaction is committed with lastAction as the fragment
 * tag. lastAction is a dash-joined "module-action[-params]" string; it is saved across recreation
 * and replayed through restoreAction, while navigateTo maps a NavigationTarget from intent extras
 * or academy defaults onto the same methods. Menu taps, home page callbacks, action-sheet picks,
 * dialog buttons and category picks all lead into these methods, and some entries start separate
 * activities instead.
 */
package core.schoox;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.data.local.ExamAttemptData;
import app.data.local.LectureItem;
import app.data.local.OfflineContentManager;
import app.data.local.OfflineSyncManager;

import app.feedback.RatingDialog;
import app.feedback.RatingPrompt;
import app.homepage.HomepageViewModel;
import app.catalog.Category;
import app.catalog.CategoryFragment;
import app.catalog.LibraryFile;
import app.catalog.LibraryFragment;
import app.evledor.EvleDorFragment;
import cleanup.ScreenResources;
import app.dashboard3.MemberDashboardFragment;
import app.performance.SkillsPerformanceFragment;
import app.programs.SyraLorListFragment;
import app.courselist.CourseListFragment;
import api.CoachingSessionsFragment;
import compliance.MenuFragment;
import curricula.CurriculaFragment;
import events.EventsFragment;
import melnovik.HelpMenu;
import polls.ui.PollsFragment;
import app.resources2.Academy;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import resources.DrawerCallbacks;
import app.resources2.LayoutIds2;
import app.resources2.MyLearningFragment;
import app.resources2.NavigationTarget;
import app.resources2.StringIds;
import app.resources2.ViewIds;
import onboarding2.OnboardingProfilesFragment;
import core.schoox.announcements.Activity_Announcements;
import core.schoox.app_rating.Activity_AppRatingFeedback;
import core.schoox.change_academy.Activity_ChangeAcademy;
import core.schoox.dashboard.compliance.Activity_ComplianceDashboard;
import core.schoox.dashboard.employees.general.Activity_GeneralDashboard;
import core.schoox.dashboard.employees.job_training.Activity_SyraLorDashboard;
import core.schoox.dashboard.onboarding.Activity_OnBoardingDashboard;
import core.schoox.dashboard.performance_reviews.reviewByCycles.Activity_PerformanceReviewsByCycles;
import core.schoox.dashboard.performance_reviews.reviewByEmployees.Activity_PerformanceReviewsByEmployees;
import core.schoox.db.offline.Database_Offline;
import core.schoox.globalSearch.Activity_NewGlobalSearch;
import core.schoox.inbox.Activity_Inbox;
import core.schoox.leaderboard.Activity_LeaderboardDashboard;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.profile.Activity_FriendRequests;
import core.schoox.profile.Activity_Profile;
import core.schoox.push_notifications.Activity_Notifications;
import core.schoox.settings.Activity_ChangeDateFormat;
import core.schoox.settings.Activity_ChangeLanguage;
import core.schoox.settings.Activity_HelpPathway;
import core.schoox.settings.Activity_NewSettings;
import core.schoox.settings.Activity_UltiSupport;
import core.schoox.settings.my_settings.Activity_MySettings;
import core.schoox.skillsAndJobsPerformance.Activity_SkillsAndJobsPerformance;
import core.schoox.skillsRequestAssessment.selectMember.Activity_SelectMember;
import core.schoox.support.Activity_Help;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Analytics;
import core.schoox.utils.OfflineRequestQueue;
import core.schoox.utils.OptionItem;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ActionSheetFragment;
import core.schoox.home_page.HomePageFragment;
import core.schoox.goalListing.GoalListingFragment;
import core.schoox.goalListing.GoalsListingFragment;
import core.schoox.goalListing.TeamGoalsFragment;
import core.schoox.groups.GroupsFragment;
import core.schoox.offline.course_card.OfflineCourseCardFragment;
import core.schoox.wall.WallFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the drawer, dialog, category, home page, rating and action-sheet callbacks itself, so
 * those fragments and dialogs report straight to this activity.
 */
public class Activity_Home extends SchooxActivity implements DrawerCallbacks, AlertDialogFragment.DialogClickListener, CategoryFragment.CategorySelectionListener, HomePageFragment.HomePageCallbacks, RatingDialog.RatingListener, ActionSheetFragment.ActionCallback
{

    /**
     * Tag of the screen in the content frame, formed as module-action with an optional third part,
     * for example "academy-courses-enrolled". It is static, so every instance of this activity
     * shares it. It is also the fragment tag, is written to the saved state, and is split on "-"
     * by the filter button and restoreLastAction.
     */
    private static String lastAction;
    /**
     * Time in milliseconds of the first back press while auto logout is on; a second press less
     * than 2000 ms after it ends the session.
     */
    private static long lastActionTime;
    private Application_Schoox app;
    private Toolbar toolbar;
    private LinearLayout trainingHeader;
    private TextView titleView;
    private TextView subtitleView;
    private CoordinatorLayout coordinatorLayout;
    private ImageButton menuButton;
    private NavigationView navigationView;
    /**
     * Current academy, assigned in onCreate and initScreenForAcademy and read by most open*
     * methods.
     */
    private Academy academy;
    private HelpMenu helpConfig;
    private RelativeLayout helpLayout;
    /**
     * Category tree fragment in the drawer container; onStart looks it up again by
     * CategoryFragment.TAG.
     */
    private CategoryFragment drawerMenuFragment;
    private RecyclerView recyclerView;
    private ImageButton filterButton;
    /**
     * Menu id the drawer list highlights, for example 11 for My Training, 12 for the course
     * catalog and 27 for the home page. Each open* method sets it before loadSections, which hands
     * it to the new MenuAdapter, and it is saved with the instance state.
     */
    private int selectedMenuItemId;
    /**
     * Ids of expanded menu sections, restored from saved state (or empty) and passed to every
     * MenuAdapter that loadSections builds; onSaveInstanceState reads the current ids back from
     * the adapter.
     */
    private ArrayList expandedSections;
    /**
     * Floating logo that returns to the home page; setDrawerEnabled decides whether it shows.
     */
    private ImageButton floatingButton;
    /**
     * Kept so openHomePage can put the same fragment back into the frame unless a refresh is
     * requested.
     */
    private HomePageFragment homePageFragment;
    /**
     * Loads homepage data; openHomePage asks it to load again whenever it builds a new
     * HomePageFragment.
     */
    private HomepageViewModel homePageViewModel;
    /**
     * Screen name from the launching intent's "initialScreen" extra. It is set to null on
     * recreation, so only the saved lastAction is replayed.
     */
    private String initialScreen;
    private WallFragment wallFragment;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Same object as this, used where anonymous classes need the activity as a Context.
     */
    private Activity_Home activity;
    /**
     * The "schooxAuth" preferences, which hold the version gate, the relogin marker, the auto
     * logout flag and the tutorial flags read in this class.
     */
    private SharedPreferences prefs;
    private RelativeLayout notificationsLayout;
    private View supportView;
    private RelativeLayout settingsLayout;

    // For the upload receiver: the tag the shown screen (the library among them) is added under,
    // the context an upload row is written with, and the signed-in academy.
    static String getLibraryFragmentTag() { return lastAction; }
    static Context getUploadContext(Activity_Home home) { return home.activity; }
    static Academy getUserSession(Activity_Home home) { return home.academy; }

    /** Logs that the named screen or dialog was shown. */
    private void trackScreen(String screenName)
    {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        Analytics.logEvent("screen_view", params);
    }

    /**
     * Closes the My Training section chooser (the action sheet the header opens) when it shows,
     * so that it does not stay open behind a drawer.
     */
    @Override
    public void closeDrawerMenu()
    {
        // Walks every fragment the support manager holds, because the action sheet is shown
        // without a stored reference. dismissAllowingStateLoss does not throw when the activity
        // state has already been saved.
        for (Fragment fragment : getSupportFragmentManager().getFragments())
        {
            if (fragment instanceof ActionSheetFragment) ((ActionSheetFragment) fragment).dismissAllowingStateLoss();
        }
    }

    /**
     * Registered in a field initializer so it exists before the activity reaches STARTED, as the
     * Activity Result API requires. The granted flag only goes to onPushPermissionResult for
     * logging.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    isGranted -> onPushPermissionResult(isGranted)
            );

    /**
     * Receives taps from the MenuAdapter rows in the start drawer. menuSelector is the row's menu
     * id and is matched against the same ids the open* methods store in selectedMenuItemId. A
     * non-empty tag is logged as the analytics menu item.
     */
    private MenuAdapter.OnMenuActionListener menuClickListener = new MenuAdapter.OnMenuActionListener() {

        @Override
        public void onItemClick(int menuSelector, String tag)
        {
            MenuAdapter adapter = (MenuAdapter) recyclerView.getAdapter();
            // The start drawer closes before any screen or activity opens.
            drawerLayout.closeDrawer(GravityCompat.START);
            if (!TextUtils.isEmpty(tag))
            {
                Bundle menuResourceParam = new Bundle();
                menuResourceParam.putString(Analytics.PARAM_MENU_ITEM, tag);
                Analytics.logEvent(Analytics.EVENT_MENU_ITEM, menuResourceParam);
            }
            // Shared rating prompt from the application. Its per-account counters are raised for
            // My Training and Home taps, and showRatingDialogIfNeeded runs after every tap.
            RatingPrompt ratingPrompt = Application_Schoox.getInstance().getRatingPrompt();
            switch (menuSelector)
            {
                case 2:
                    openProfile();
                    break;
                case 3:
                    openLeaderboard();
                    break;
                case 4:
                    openAssessmentMetrics();
                    break;
                case 5:
                    openInbox();
                    break;
                case 6:
                    openFriendRequests();
                    break;
                case 7:
                    openChangeLanguage();
                    break;
                case 8:
                    confirmLogout();
                    break;
                case 11:
                    if (academy == null)
                    {
                        openMyTraining("myCourses", true, false);
                    }
                    // The academy's default My Training screen picks the tab: "courses" gives
                    // myCourses, "external" myExternalCourses, "curricula" myCurricula, "events"
                    // myEvents and "job_training" mySyraLor, and any other value falls back to
                    // myCourses. Every branch passes resetBackStack true, so a new
                    // MyLearningFragment is built, and for account type 11 openMyTraining switches
                    // it to myCurricula.
                    String myTraining = academy.getMyTrainingDefaultScreen();
                    switch (myTraining)
                    {
                        case "courses":
                            openMyTraining("myCourses", true, false);
                            break;
                        case "external":
                            openMyTraining("myExternalCourses", true, false);
                            break;
                        case "curricula":
                            openMyTraining("myCurricula", true, false);
                            break;
                        case "events":
                            openMyTraining("myEvents", true, false);
                            break;
                        case "job_training":
                            openMyTraining("mySyraLor", true, false);
                            break;
                        default:
                            openMyTraining("myCourses", true, false);
                            break;
                    }
                    // Usage counters are kept per account (RatingPrompt's keys), for example
                    // "myTrainingCounter_501".
                    ratingPrompt.incrementCounter("myTrainingCounter_" + app.getAccountId(), 1);
                    break;
                case 12:
                    openCourses(academy, false);
                    break;
                case 13:
                    openNonCorporateCourses("enrolled");
                    break;
                case 14:
                    openCurricula(academy, true);
                    break;
                case 15:
                    openEvents(academy, true, false);
                    break;
                case 16:
                    openDownloads();
                    break;
                case 17:
                    openPersonalLibrary();
                    break;
                case 18:
                    openWall(false);
                    break;
                case 19:
                    openPersonalFeeds();
                    break;
                case 20:
                    openGroups(false, false);
                    break;
                case 22:
                    openPolls(false);
                    break;
                case 24:
                    openAcademyUrl();
                    break;
                case 25:
                    openCareerPaths();
                    break;
                case 26:
                    openAnnouncements();
                    break;
                case 27:
                    openHomePage(true);
                    ratingPrompt.incrementCounter("homePageCounter_" + app.getAccountId(), 1);
                    break;
                case 31:
                    openManage();
                    break;
                case 32:
                    openMySettings();
                    break;
                case 35:
                    openMyGoals();
                    break;
                case 36:
                    openTeamsGoals();
                    break;
                case 37:
                    openOrganizationalGoals();
                    break;
                case 39:
                    openMyDashboard();
                    break;
                case 40:
                    openMyOnboarding();
                    break;
                case 41:
                    openOnTheSyraLor(academy, true);
                    break;
                case 42:
                    openCoaching();
                    break;
                case 43:
                    openChangeDateFormat();
                    break;
                default:
                    break;
            }
            // Highlights the stored id, which the branch above may have changed (openInbox sets 5,
            // for example), then redraws the list.
            adapter.setSelected(selectedMenuItemId, true);
            adapter.refresh();
            // Runs after every menu tap; RatingPrompt decides whether the dialog actually appears.
            ratingPrompt.showRatingDialogIfNeeded(Activity_Home.this);
        }

        @Override
        public void onAccountChange()
        {
            openChangeAcademy();
        }
    };

    /**
     * The listener removes itself on the first result, so each sync reports to it once. A success
     * logs out. A failure offers a retry under the "syncLogout" tag, which starts another sync
     * through onDialogClick.
     */
    final OfflineSyncManager.ItemCallback syncListener = new OfflineSyncManager.ItemCallback() {

        @Override
        public void onItemChanged(boolean syncFailed)
        {
            // Removed before acting, so a later sync cannot reach logout or the retry dialog
            // through this listener. onDialogClick adds it back before each sync it starts.
            OfflineSyncManager.getInstance().removeItemListener(this);
            if (!syncFailed)
            {
                logout();
            } else
            {
                // The retry dialog is posted 1000 ms later on the looper of the thread that
                // reported the result.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        // Tagged "syncLogout", so a positive tap goes back into onDialogClick's
                        // sync-then-logout branch.
                        new AlertDialogFragment.Builder()
                                .setTag("syncLogout")
                                .setMessage(AppUtils.translate("Syncing progress failed. Try again?"))
                                .setPositiveText(AppUtils.translate("Try again"))
                                .setNegativeText(AppUtils.translate("Cancel"))
                                .build()
                                .show(getSupportFragmentManager(), "syncLogout");
                        trackScreen("DialogFragment_Offline");
                    }
                }, 1000L);
            }
        }
    };

    /**
     * Requests from fragments arrive as local broadcasts. A file or video the library picked or
     * captured arrives with the result under "intent" and goes to the upload receiver.
     */
    private BroadcastReceiver fileActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the three actions that the IntentFilter in onCreate registers.
            String action = intent.getAction();
            if (action.equals("content-pick-file") || action.equals("content-video-capture") || action.equals("content-pick-video")) {
                // Each matching broadcast gets a new receiver built with this activity and is
                // given the original context and intent.
                new Activity_Home$UploadReceiver(Activity_Home.this).onReceive(context, intent);
            }
        }
    };

    /**
     * Enabled from construction and registered in onCreate against this activity's lifecycle.
     * Presses are handled in this order: an open start drawer is closed; with auto logout on, a
     * second press within 2000 ms ends the session, and otherwise the press starts the timer and
     * shows a snackbar; with auto logout off, a back-stack entry is popped and the home values are
     * restored, or the default back action runs.
     */
    private final OnBackPressedCallback backPressedCallback =
            new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed()
                {
                    // Read on every press, so a change to the auto logout setting applies without
                    // recreating the activity.
                    final boolean isAutoLogOutEnabled = prefs.getBoolean("auto_logout", false);
                    DrawerLayout drawerLayout = findViewById(ViewIds.drawer_layout);
                    if (drawerLayout.isDrawerOpen(GravityCompat.START))
                    {
                        drawerLayout.closeDrawer(GravityCompat.START);

                    } else if (lastActionTime + 2000 > System.currentTimeMillis() && isAutoLogOutEnabled) {
                        // Reached when auto logout is on and the last press was under 2000 ms ago.
                        // Example: first press at 10000, this press at 11500, and 10000 + 2000 =
                        // 12000 > 11500. The session is cleared, then this callback is disabled so
                        // the dispatcher runs its default handling instead of coming back here.
                        AppUtils.clearSession(activity);
                        setEnabled(false);
                        getOnBackPressedDispatcher().onBackPressed();
                    }
                    else
                    {
                        // With auto logout on, a first press, or a press after the 2000 ms window
                        // has passed, stores the time and asks for a second press instead of
                        // logging out.
                        if (isAutoLogOutEnabled)
                        {
                            lastActionTime = System.currentTimeMillis();
                            Snackbar.make(coordinatorLayout, AppUtils.translate("Press back button again to log out"), Snackbar.LENGTH_SHORT).show();
                        }
                        else
                        {
                            // With auto logout off, an entry added by a screen opened with a
                            // back-stack flag is popped. The filter button, menu highlight (27),
                            // end-drawer button, lastAction and title are then set to the home
                            // page values.
                            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                            {
                                getSupportFragmentManager().popBackStack();
                                filterButton.setVisibility(View.GONE);
                                selectedMenuItemId = 27;
                                MenuAdapter adapter = (MenuAdapter) recyclerView.getAdapter();
                                adapter.setSelected(selectedMenuItemId, false);
                                adapter.refresh();
                                setToolbarButtonVisible(false);
                                setLastAction("academy-homePage");
                                setTitle(AppUtils.translate("Home"), null);
                                setDrawerEnabled(false);
                            }
                            else
                            {
                                // With no entry left, disabling this callback before dispatching
                                // again lets the default action run, usually finishing the
                                // activity, without looping back here.
                                setEnabled(false);
                                getOnBackPressedDispatcher().onBackPressed();
                            }
                        }
                    }
                }
            };

    /**
     * Organizational goals under menu id 37 and tag "academy-organizationalGoals". The end-drawer
     * menu button shows only when the academy reports goals without pillars; otherwise the button
     * is hidden and the end drawer is locked closed.
     */
    private void openOrganizationalGoals()
    {
        setDrawerEnabled(true);
        selectedMenuItemId = 37;
        filterButton.setVisibility(View.GONE);
        if (academy.getGoalsNoPillars())
        {
            setToolbarButtonVisible(true);
            menuButton.setImageDrawable(AppUtils.getMenuIcon());
        }
        else
        {
            setToolbarButtonVisible(false);
        }
        setLastAction("academy-organizationalGoals");
        setTitle(AppUtils.translate("Organizational Goals"), null);
        FragmentManager fm = getSupportFragmentManager();
        GoalsListingFragment fragment = GoalsListingFragment.newInstance();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(ViewIds.schooxFrame, fragment, lastAction);
        transaction.commit();
    }

    /**
     * Starts member selection for an assessment request, with the academy id as a long under
     * "acadId".
     */
    private void openSelectMember()
    {
        Intent intent = new Intent(this, Activity_SelectMember.class);
        intent.putExtra("acadId", (long) academy.getId());
        startActivity(intent);
    }

    /**
     * Starts the skills and jobs performance screen, with the academy id as a long under
     * "academyId".
     */
    private void openSkillsPerformance()
    {
        Intent intent = new Intent(this, Activity_SkillsAndJobsPerformance.class);
        intent.putExtra("academyId", (long) academy.getId());
        startActivity(intent);
    }

    private void openReviewsByEmployees()
    {
        Intent intent = new Intent(this, Activity_PerformanceReviewsByEmployees.class);
        intent.putExtra("title", AppUtils.translate("Employees"));
        startActivity(intent);
    }

    private void openReviewsByCycles()
    {
        startActivity(new Intent(this, Activity_PerformanceReviewsByCycles.class));
    }

    /**
     * Teams goals under menu id 36 and tag "academy-teamsGoals", with the same pillar rule for the
     * menu button as organizational goals.
     */
    private void openTeamsGoals()
    {
        setDrawerEnabled(true);
        filterButton.setVisibility(View.GONE);
        selectedMenuItemId = 36;
        if (academy.getGoalsNoPillars())
        {
            setToolbarButtonVisible(true);
            menuButton.setImageDrawable(AppUtils.getMenuIcon());
        }
        else
        {
            setToolbarButtonVisible(false);
        }
        setLastAction("academy-teamsGoals");
        setTitle(AppUtils.translate("Teams Goals"), null);
        FragmentManager fm = getSupportFragmentManager();
        TeamGoalsFragment fragment = TeamGoalsFragment.newInstance();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(ViewIds.schooxFrame, fragment, lastAction);
        transaction.commit();
    }

    /**
     * Uses the Activity_SelectMember of the skillsUserPerformance package, not the imported one,
     * and passes no academy id.
     */
    private void openSkillsUserPerformance()
    {
        Intent intent = new Intent(this, core.schoox.skillsUserPerformance.selectMember.Activity_SelectMember.class);
        startActivity(intent);
    }

    /**
     * Member selection in the skillsManualAssessment package, with the academy id as a long under
     * "acadId".
     */
    private void openManualAssessment()
    {
        Intent intent = new Intent(this, core.schoox.skillsManualAssessment.Activity_SelectMember.class);
        intent.putExtra("acadId", (long) academy.getId());
        startActivity(intent);
    }

    /**
     * Asks for the notification permission only when AppUtils says this platform needs it and
     * notifications are still disabled. When PermissionHelper returns false the method ends there.
     * The log line after it runs only on a true result, and the launcher callback reports the
     * user's answer.
     */
    private void requestPushPermission()
    {
        if (!AppUtils.shouldRequestPushPermission()) return;
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) return;
        if (!PermissionHelper.requestPermission(activity, permissionLauncher, 10)) return;
        AppUtils.logDebug("Push notification permission granted: " + true);
    }

    /**
     * Static callback for permissionLauncher; it only logs the boxed result.
     */
    private static void onPushPermissionResult(Boolean isGranted)
    {
        AppUtils.logDebug("Push notification permission granted: " + isGranted);
    }

    /**
     * Course catalog under menu id 12 with the filter button shown. The list state carries the
     * academy, the signed-in user id and the value 1, where openNonCorporateCourses passes 3. When
     * resetBackStack is true the replace is added to the back stack as "courses", so the back
     * handler can pop it.
     */
    private void openCourses(Academy academy, boolean resetBackStack)
    {
        Bundle resourceParam = new Bundle();
        resourceParam.putString("selected_screen", "course");
        Analytics.logEvent("pathway_screen", resourceParam);
        setDrawerEnabled(true);
        filterButton.setVisibility(View.VISIBLE);
        selectedMenuItemId = 12;
        loadSections();
        setToolbarButtonVisible(true);
        menuButton.setImageDrawable(AppUtils.getMenuIcon());
        setLastAction("academy-courses");
        setTitle(AppUtils.translate("Courses"), null);
        FragmentManager fm = getSupportFragmentManager();
        CourseListFragment.CourseListState navigationParam = new CourseListFragment.CourseListState(academy,
                Application_Schoox.getInstance().getUserId(),
                1);
        Fragment fragment = CourseListFragment.newInstance(navigationParam);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(ViewIds.schooxFrame, fragment, lastAction);
        if (resetBackStack)
        {
            transaction.addToBackStack("courses");
        }
        transaction.commit();
    }

    /**
     * Serves two screens. With resetBackStack true it opens the Learning paths catalog: menu id
     * 14, tag "academy-curricula", list value 1. With false it opens the enrolled list inside My
     * Training: menu id 11, tag "academy-curricula-enrolled", empty title, list value 2. Neither
     * case adds a back-stack entry.
     */
    private void openCurricula(Academy academy, boolean resetBackStack)
    {
        Bundle resourceParam = new Bundle();
        resourceParam.putString("selected_screen", "training_plan");
        Analytics.logEvent("pathway_screen", resourceParam);
        setDrawerEnabled(true);
        if (!resetBackStack)
        {
            subtitleView.setText(AppUtils.translate("My Learning paths"));
        }
        filterButton.setVisibility(View.VISIBLE);
        selectedMenuItemId = resetBackStack ? 14 : 11;
        loadSections();
        setToolbarButtonVisible(true);
        menuButton.setImageDrawable(AppUtils.getMenuIcon());
        setLastAction(resetBackStack ? "academy-curricula" : "academy-curricula-enrolled");
        setTitle(resetBackStack ? AppUtils.translate("Learning paths") : "", null);
        FragmentManager fm = getSupportFragmentManager();
        CurriculaFragment.CurriculaState args = new CurriculaFragment.CurriculaState(academy,
                Application_Schoox.getInstance().getUserId(),
                !resetBackStack ? 2 : 1);
        Fragment fragment = CurriculaFragment.newInstance(args);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(ViewIds.schooxFrame, fragment, lastAction);
        transaction.commit();
    }

    /**
     * Same two modes as openCurricula. resetBackStack picks the catalog (menu 15,
     * "academy-events", value 1) or the enrolled view (menu 11, "academy-events-enrolled", value
     * 2). addToBackStack on its own decides whether an "events" entry is added.
     */
    private void openEvents(Academy academy, boolean resetBackStack, boolean addToBackStack)
    {
        setDrawerEnabled(true);
        if (!resetBackStack)
        {
            subtitleView.setText(AppUtils.translate("My Events"));
        }
        filterButton.setVisibility(View.VISIBLE);
        selectedMenuItemId = resetBackStack ? 15 : 11;
        loadSections();
        setToolbarButtonVisible(true);
        menuButton.setImageDrawable(AppUtils.getMenuIcon());
        setLastAction(resetBackStack ? "academy-events" : "academy-events-enrolled");
        setTitle(resetBackStack ? AppUtils.translate("Events") : "", null);
        FragmentManager fm = getSupportFragmentManager();
        EventsFragment.EventsState eventsState = new EventsFragment.EventsState(academy,
                Application_Schoox.getInstance().getUserId(),
                !resetBackStack ? 2 : 1);
        Fragment fragment = EventsFragment.newInstance(eventsState);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(ViewIds.schooxFrame, fragment, lastAction);
        if (addToBackStack)
        {
            transaction.addToBackStack("events");
        }
        transaction.commit();
    }

    /**
     * Same two modes for on-the-job training: menu 41 and tag "academy-ojt" for the catalog, 11
     * and "academy-ojt-enrolled" otherwise. The filter button stays hidden, and the menu button
     * keeps its current icon because this method does not set one.
     */
    private void openOnTheSyraLor(Academy academy, boolean resetBackStack)
    {
        setDrawerEnabled(true);
        if (!resetBackStack)
        {
            subtitleView.setText(AppUtils.translate("On-the-Job Training"));
        }
        filterButton.setVisibility(View.GONE);
        selectedMenuItemId = resetBackStack ? 41 : 11;
        loadSections();
        setToolbarButtonVisible(true);
        setLastAction(resetBackStack ? "academy-ojt" : "academy-ojt-enrolled");
        setTitle(resetBackStack ? AppUtils.translate("On-the-Job Training") : "", null);
        FragmentManager fm = getSupportFragmentManager();
        SyraLorListFragment.ListParams listParam = new SyraLorListFragment.ListParams(academy,
                Application_Schoox.getInstance().getUserId(),
                !resetBackStack ? 2 : 1);
        Fragment fragment = SyraLorListFragment.newInstance(listParam);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(ViewIds.schooxFrame, fragment, lastAction);
        transaction.commit();
    }

    /**
     * Academy wall under menu id 18 and tag "academy-feeds", with the new fragment kept in
     * wallFragment. onWallClicked passes true, so a wall opened from the home page gets a "feeds"
     * back-stack entry; the menu entry and restore pass false.
     */
    private void openWall(boolean resetBackStack)
    {
        Bundle resourceParam = new Bundle();
        resourceParam.putString("selected_screen", "whats_new");
        Analytics.logEvent("pathway_screen", resourceParam);
        setDrawerEnabled(false);
        filterButton.setVisibility(View.GONE);
        filterButton.setVisibility(View.GONE);
        selectedMenuItemId = 18;
        setToolbarButtonVisible(false);
        setLastAction("academy-feeds");
        setTitle(AppUtils.translate("Wall"), null);
        wallFragment = WallFragment.newInstance(0, true, 0, 0, false);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(ViewIds.schooxFrame, wallFragment, lastAction);
        if (resetBackStack)
        {
            transaction.addToBackStack("feeds");
        }
        transaction.commit();
    }

    /**
     * The academy's can-send-announcements flag is passed as the "canAnnounce" boolean extra.
     */
    private void openAnnouncements()
    {
        Intent intent = new Intent(activity, Activity_Announcements.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("canAnnounce", academy.getCanSendAnnouncements());
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Starts the inbox with the academy id as a long. It sets menu id 5 but leaves lastAction and
     * the content frame unchanged.
     */
    private void openInbox()
    {
        selectedMenuItemId = 5;
        Intent intent = new Intent(this, Activity_Inbox.class);
        Bundle extras = new Bundle();
        extras.putLong("academyId", academy.getId());
        intent.putExtras(extras);
        startActivity(intent);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Career path screen under menu id 25, with state built from the academy and AppUtils' user
     * id. It does not call loadSections, so the drawer list keeps its current adapter.
     */
    private void openCareerPaths()
    {
        setDrawerEnabled(false);
        filterButton.setVisibility(View.GONE);
        selectedMenuItemId = 25;
        AppUtils.logDebug("show career paths");
        setLastAction("academy-careerPaths");
        setTitle(AppUtils.translate("My Career Path"), null);
        EvleDorFragment.EvleDorState navigationParam = new EvleDorFragment.EvleDorState(academy, AppUtils.getUserId());
        Fragment fragment = EvleDorFragment.newInstance(navigationParam);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(ViewIds.schooxFrame, fragment, lastAction);
        transaction.commit();
    }

    private void openChangeAcademy()
    {
        Intent intent = new Intent(this, Activity_ChangeAcademy.class);
        startActivity(intent);
    }

    /**
     * Coaching sessions under menu id 42. Unlike most screens here, it always adds a "coaching"
     * back-stack entry.
     */
    private void openCoaching()
    {
        setDrawerEnabled(true);
        filterButton.setVisibility(View.GONE);
        selectedMenuItemId = 42;
        loadSections();
        setToolbarButtonVisible(true);
        menuButton.setImageDrawable(AppUtils.getMenuIcon());
        setLastAction("academy-coaching");
        setTitle(AppUtils.translate("Coaching Sessions"), null);
        FragmentManager fm = getSupportFragmentManager();
        CoachingSessionsFragment fragment = CoachingSessionsFragment.newInstance();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(ViewIds.schooxFrame, fragment, lastAction);
        transaction.addToBackStack("coaching");
        transaction.commit();
    }

    private void openComplianceDashboard()
    {
        Intent intent = new Intent(this, Activity_ComplianceDashboard.class);
        startActivity(intent);
    }

    /**
     * Academy library under menu id 17 and tag "academy-content". A categoryId string becomes a
     * top-level category: negative ids get fixed names ("-3" Favorites, "-8" Promoted, "-4" Most
     * Popular, "-5" Recently Viewed, "-6" Items pending approval), and any other id gets an empty
     * name. With no id, a Category serialized under "category" in the launching intent's extras is
     * used when present.
     */
    private void openLibrary(boolean resetBackStack, String categoryId)
    {
        Bundle resourceParam = new Bundle();
        resourceParam.putString("selected_screen", "resources");
        Analytics.logEvent("pathway_screen", resourceParam);
        setDrawerEnabled(true);
        filterButton.setVisibility(View.VISIBLE);
        selectedMenuItemId = 17;
        AppUtils.logDebug("show content");
        loadSections();
        setToolbarButtonVisible(true);
        menuButton.setImageDrawable(AppUtils.getMenuIcon());
        setTitle(AppUtils.translate("Library"), null);
        Category category = null;
        if (categoryId != null)
        {
            category = new Category();
            // Integer.parseInt throws NumberFormatException for non-numeric text. The switch below
            // compares the original string, so "-3" gives id -3 and the name Favorites.
            category.setId(Integer.parseInt(categoryId));
            category.setParentId(-1);
            String title = "";
            switch (categoryId)
            {
                case "-3":
                    title = AppUtils.translate("Favorites");
                    break;
                case "-8":
                    title = AppUtils.translate("Promoted");
                    break;
                case "-4":
                    title = AppUtils.translate("Most Popular");
                    break;
                case "-5":
                    title = AppUtils.translate("Recently Viewed");
                    break;
                case "-6":
                    title = AppUtils.translate("Items pending approval");
                    break;
            }
            category.setName(title);
        }
        else if (getIntent().getExtras() != null)
        {
            category = (Category) getIntent().getExtras().getSerializable("category");
        }
        setLastAction("academy-content");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        int academyId = academy.getId();
        // A chosen category opens directly with the content-home-page flag false. With no
        // category, the academy's own content-home-page setting decides.
        if (category != null)
        {
            Fragment libraryFragment = LibraryFragment.newInstance(null, category, "", academyId, false);
            transaction.replace(ViewIds.schooxFrame, libraryFragment, lastAction);
        }
        else
        {
            Fragment libraryFragment = LibraryFragment.newInstance(null, null, "", academyId, academy.getHasContentHomePage());
            transaction.replace(ViewIds.schooxFrame, libraryFragment, lastAction);
        }

        if (resetBackStack)
        {
            transaction.addToBackStack("content");
        }
        transaction.commit();
    }

    /**
     * Offline content under menu id 16 and tag "academy-downloads". The state uses the
     * application's academy rather than the field, a null second argument, the AppUtils user id
     * and false.
     */
    private void openDownloads()
    {
        setDrawerEnabled(false);
        filterButton.setVisibility(View.GONE);
        selectedMenuItemId = 16;
        AppUtils.logDebug("show downloads");
        setLastAction("academy-downloads");
        setTitle(AppUtils.translate("Available Offline"), null);
        OfflineCourseCardFragment.CourseCardState navigationParam = new OfflineCourseCardFragment.CourseCardState(Application_Schoox.getInstance().getAcademy(), null, AppUtils.getUserId(), false);
        Fragment fragment = OfflineCourseCardFragment.newInstance(navigationParam);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(ViewIds.schooxFrame, fragment, lastAction);
        transaction.commit();
    }

    private void openGeneralDashboard()
    {
        Intent intent;
        intent = new Intent(this, Activity_GeneralDashboard.class);
        startActivity(intent);
    }

    private void openFriendRequests()
    {
        selectedMenuItemId = 6;
        Intent intent = new Intent(this, Activity_FriendRequests.class);
        startActivity(intent);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Groups under tag "academy-groups", or "personal-groups" when the academy has no id; in that
     * case the menu button is hidden and the end drawer is locked. skipCatalog goes to
     * GroupsFragment unchanged, and onGroupsClicked passes the home page's catalogFeed flag and
     * adds a "groups" back-stack entry.
     */
    private void openGroups(boolean resetBackStack, boolean skipCatalog)
    {
        setDrawerEnabled(true);
        filterButton.setVisibility(View.GONE);
        selectedMenuItemId = 20;
        AppUtils.logDebug("show groups");
        setToolbarButtonVisible(!academy.isNoId());
        setLastAction(academy.isNoId() ? "personal-groups" : "academy-groups");
        setTitle(AppUtils.translate("Groups"), null);
        Fragment fragment = GroupsFragment.newInstance(academy.getId(), skipCatalog);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(ViewIds.schooxFrame, fragment, lastAction);
        if (resetBackStack)
        {
            transaction.addToBackStack("groups");
        }
        transaction.commit();
    }

    /**
     * Picks a help destination in this order. Academy id 570859353 with account type 0 opens a
     * request form in the browser. Site type 2 with account type 0 opens an unauthenticated in-app
     * web page. Otherwise account type alone decides: 5, 22 or 26 opens Activity_UltiSupport, 6
     * opens Activity_HelpPathway, 1 opens a service desk in the browser, and any other type opens
     * Activity_Help with origin "Mobile". Both analytics calls run before the choice.
     */
    private void openHelp()
    {
        Analytics.logEvent("help_initiated", null);
        AppUtils.trackEvent(Application_Schoox.getInstance(), "app", "ticket send", "");
        if (Application_Schoox.getInstance().getAcademy().getId() == 570859353 && AppUtils.getAccountType(activity) == 0)
        {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://support.partner-a.example/hc/en-us/requests/new?ticket_form_id=360000232572")));
        } else if (AppUtils.getSiteType(Application_Schoox.getInstance()) == 2 && AppUtils.getAccountType(activity) == 0)
        {
            Bundle params = new Bundle();
            params.putBoolean("wall", true);
            params.putString("nolecture", AppUtils.translate("Help and Support"));
            params.putString("url", "https://help.partner-b.example/hc/en-us/categories/360000485591-Contact-Us");
            params.putBoolean("noAuth", true);
            Intent intent = new Intent(activity, WebsiteViewLollipop.class);
            intent.putExtras(params);
            activity.startActivity(intent);
        } else
        {
            if (AppUtils.getAccountType(activity) == 5 || AppUtils.getAccountType(activity) == 22 || AppUtils.getAccountType(activity) == 26)
            {
                startActivity(new Intent(activity, Activity_UltiSupport.class));
            }
            else if (AppUtils.getAccountType(activity) == 6)
            {
                startActivity(new Intent(activity, Activity_HelpPathway.class));
            }
            else if (AppUtils.getAccountType(activity) == 1)
            {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://servicedesk.partner-c.example/")));
            }
            else
            {
                Intent intent = new Intent(activity, Activity_Help.class);
                Bundle params = new Bundle();
                params.putString("origin", "Mobile");
                intent.putExtras(params);
                startActivity(intent);
            }
        }
    }

    /**
     * Changes no drawer state. It queues a pop of the top back-stack entry, then shows the
     * floating home button only when enabled is true and the academy has an id. FragmentManager
     * runs queued operations in order, so the pop runs before the transaction the calling open*
     * method commits afterwards. With an empty back stack the pop does nothing.
     */
    private void setDrawerEnabled(boolean enabled)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack();
        floatingButton.setVisibility(!academy.isNoId() && enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Home page under menu id 27 and tag "academy-homePage". A new HomePageFragment is built, and
     * the view model loads that academy's homepage for the current user, only when no fragment
     * exists yet or refresh is true; otherwise the kept instance goes back into the frame. The
     * menu and navigateTo pass true, restore and the refresh path in onCreate pass false, and the
     * floating button passes the application's shouldRefreshHomePage flag.
     */
    private void openHomePage(boolean refresh)
    {
        Bundle resourceParam = new Bundle();
        resourceParam.putString("selected_screen", "homepage");
        Analytics.logEvent("pathway_screen", resourceParam);
        setDrawerEnabled(false);
        filterButton.setVisibility(View.GONE);
        showHomeTutorial();
        selectedMenuItemId = 27;
        setToolbarButtonVisible(false);
        setLastAction("academy-homePage");
        setTitle(AppUtils.translate("Home"), null);
        if (homePageFragment == null || refresh)
        {
            HomePageFragment.HomeState navigationParam = new HomePageFragment.HomeState(academy.getId(), Application_Schoox.getInstance().getUserId());
            homePageFragment = HomePageFragment.newInstance(navigationParam, activity);
            homePageViewModel.loadHomepage(academy.getId(), Application_Schoox.getInstance().getUserId(), true);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(ViewIds.schooxFrame, homePageFragment, lastAction);
        transaction.commit();
    }

    /**
     * One-time TapTarget tutorial over the training header. Four conditions must all hold:
     * tutorials are not disabled, the per-user flag "showHomePageTutorial" plus the user id is
     * still true (true by default), the account type is 6, and the running app version equals one
     * fixed string. Because cancelable is false, a tap outside does not dismiss it, and a tap on
     * the target clears the per-user flag so the tutorial does not show again for that user.
     */
    private void showHomeTutorial()
    {
        String prefKey = "showHomePageTutorial" + Application_Schoox.getInstance().getUserId();
        if (!prefs.getBoolean("disableTutorials", false) && prefs.getBoolean(prefKey, true) && AppUtils.getAccountType(Application_Schoox.getInstance()) == 6 && AppUtils.getAppVersion(Application_Schoox.getInstance()).equals("8.0.2"))
        {
            setTitle(AppUtils.translate("Home"), null);

            // Clears any end drawable on the title while the tutorial covers the header.
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);

            String section1 = AppUtils.translate("New mobile app homepage with a dashboard view");
            String section2 = AppUtils.translate("Find answers quickly with a new Resources  page, including the ability to \u2018favorite\u2019 Resources that you use often");
            String section3 = AppUtils.translate("Search improvements");
            String section4 = AppUtils.translate("Many more under the hood improvements");

            TapTarget target = TapTarget.forView(findViewById(ViewIds.trainingHeader), "", "\u2022 " + section1 + "\n\u2022 " + section2 + "\n\u2022 "
                    + section3 + "\n\u2022 " + section4).outerCircleColor(ColorRes.SX_DARK).outerCircleAlpha(0.96f);
            int color = ColorRes.NEW_TARGET__TEXT;
            TapTargetView.showFor(this, target.targetCircleColor(color).titleTextSize(18).titleTextColor(color).descriptionTextSize(14).descriptionTextColor(color).dimColor(ColorRes.target_dim).drawShadow(true).cancelable(false).tintTarget(true).transparentTarget(false).targetRadius(60), new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view)
                {
                    super.onTargetClick(view);
                    // apply writes the flag to disk in the background; later reads in this process
                    // already see the new value.
                    prefs.edit().putBoolean(prefKey, false).apply();
                    setTitle(AppUtils.translate("My Training"), null);
                    Drawable sign1 = AppUtils.getTintedDrawable(Activity_Home.this, DrawableRes.toolbar_sign, AppUtils.getAccentColor());
                    titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, sign1, null);
                }
            });
        }
    }

    /**
     * Member dashboard under menu id 39 for the signed-in user. It is built from the application's
     * user id and the stored name and email, with an empty third text and the fixed values false,
     * 1 and true.
     */
    private void openMyDashboard()
    {
        Bundle resourceParam = new Bundle();
        resourceParam.putString("selected_screen", "my_dashboard");
        Analytics.logEvent("pathway_screen", resourceParam);
        setTitle(AppUtils.translate("My Dashboard"), null);
        setDrawerEnabled(true);
        setLastAction("academy-myDashboard");
        filterButton.setVisibility(View.GONE);
        setToolbarButtonVisible(false);
        selectedMenuItemId = 39;
        Fragment fragment = MemberDashboardFragment.newInstance(((Application_Schoox) getApplication()).getUserId(), AppUtils.getUserName(this), "", AppUtils.getUserEmail(this), false, 1, true);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(ViewIds.schooxFrame, fragment, lastAction);
        transaction.commit();
    }

    /**
     * Onboarding profiles under menu id 40 and tag "academy-myOnboarding", with the end-drawer
     * button hidden.
     */
    private void openMyOnboarding()
    {
        setTitle(AppUtils.translate("My Onboarding Dashboard"), null);
        setDrawerEnabled(true);
        setLastAction("academy-myOnboarding");
        filterButton.setVisibility(View.GONE);
        setToolbarButtonVisible(false);
        selectedMenuItemId = 40;
        Fragment fragment = OnboardingProfilesFragment.newInstance();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(ViewIds.schooxFrame, fragment, lastAction);
        transaction.commit();
    }

    /**
     * Starts the leaderboard with a serializable state: academy and user from the application
     * singleton and the role "learner". It hides the end-drawer button but leaves lastAction, the
     * menu id and the frame unchanged.
     */
    private void openLeaderboard()
    {
        setToolbarButtonVisible(false);
        Intent intent = new Intent(this, Activity_LeaderboardDashboard.class);
        Activity_LeaderboardDashboard.DashboardState navigationParam = new Activity_LeaderboardDashboard.DashboardState();
        navigationParam.academyId = Application_Schoox.getInstance().getAcademy().getId();
        navigationParam.userId = Application_Schoox.getInstance().getUserId();
        navigationParam.role = "learner";
        intent.putExtra("state", navigationParam);
        startActivity(intent);
    }

    /**
     * With pending offline items, logout becomes a dialog tagged "syncLogout"; its positive button
     * starts a sync in onDialogClick, and syncListener logs out only if that sync succeeds.
     * Otherwise a plain "logout" dialog is shown, warning that Quick Login will be reset when it
     * is on.
     */
    private void confirmLogout()
    {
        String message;
        String confirmText;
        String cancelText;
        String dialogTag;
        if (OfflineSyncManager.getInstance().hasPendingItems())
        {
            message = AppUtils.translate("You have unsubmitted progress");
            confirmText = AppUtils.translate("Sync and Log out");
            cancelText = AppUtils.translate("Cancel");
            dialogTag = "syncLogout";
        } else
        {
            message = AppUtils.isQuickLoginEnabled() ? AppUtils.translate("Quick Login will be reset. Continue?") : AppUtils.translate("This will log you out of the application");
            confirmText = AppUtils.translate("OK");
            cancelText = AppUtils.translate("Cancel");
            dialogTag = "logout";
        }

        new AlertDialogFragment.Builder()
                .setTag(dialogTag)
                .setMessage(message)
                .setPositiveText(confirmText)
                .setNegativeText(cancelText)
                .build()
                .show(getSupportFragmentManager(), dialogTag);
    }

    /**
     * Update dialog tagged "newVersionUpdate"; its positive button opens the store page through
     * onDialogClick, and "Later" only closes it.
     */
    private void showOutdatedVersionDialog()
    {
        String message = AppUtils.translate("This version of this app is outdated. Before proceeding, please update to the newest version which is now available in the Play Store");
        new AlertDialogFragment.Builder()
                .setTag("newVersionUpdate")
                .setMessage(message)
                .setPositiveText(AppUtils.translate("Go to Play Store"))
                .setNegativeText(AppUtils.translate("Later"))
                .build()
                .show(getSupportFragmentManager(), "newVersionUpdate");
    }

    /**
     * Polls fragment built directly, with the academy id as the int argument "acadId".
     * addToBackStack true, from onPollsClicked, adds a "polls" entry.
     */
    private void openPolls(boolean addToBackStack)
    {
        setDrawerEnabled(true);
        filterButton.setVisibility(View.GONE);
        selectedMenuItemId = 22;
        setToolbarButtonVisible(false);
        setLastAction("academy-polls");
        setTitle(AppUtils.translate("Polls"), null);
        Fragment fragment = new PollsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("acadId", academy.getId());
        fragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(ViewIds.schooxFrame, fragment, lastAction);
        if (addToBackStack)
        {
            transaction.addToBackStack("polls");
        }
        transaction.commit();
    }

    /**
     * Library under the personal tag "personal-content", with the same menu id 17 as the academy
     * library. It reads no category id, does not call loadSections and adds no back-stack entry;
     * only a Category in the launching intent's extras narrows the view.
     */
    private void openPersonalLibrary()
    {
        Bundle resourceParam = new Bundle();
        resourceParam.putString("selected_screen", "resources");
        Analytics.logEvent("pathway_screen", resourceParam);
        setDrawerEnabled(true);
        filterButton.setVisibility(View.VISIBLE);
        selectedMenuItemId = 17;
        setToolbarButtonVisible(true);
        menuButton.setImageDrawable(AppUtils.getMenuIcon());
        setLastAction("personal-content");
        setTitle(AppUtils.translate("Library"), null);
        Category category = null;
        if (getIntent().getExtras() != null)
        {
            category = (Category) getIntent().getExtras().getSerializable("category");
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        int academyId = academy.getId();
        if (category != null)
        {
            Fragment libraryFragment = LibraryFragment.newInstance(null, category, "", academyId, false);
            transaction.replace(ViewIds.schooxFrame, libraryFragment, lastAction);
        }
        else
        {
            Fragment libraryFragment = LibraryFragment.newInstance(null, null, "", academyId, academy.getHasContentHomePage());
            transaction.replace(ViewIds.schooxFrame, libraryFragment, lastAction);
        }

        transaction.commit();
    }

    /**
     * Built with the same wall arguments as the academy wall. Only the tag "personal-feeds" and
     * menu id 19 differ, and the fragment is not kept in wallFragment.
     */
    private void openPersonalFeeds()
    {
        setDrawerEnabled(false);
        filterButton.setVisibility(View.GONE);
        selectedMenuItemId = 19;
        setToolbarButtonVisible(false);
        setLastAction("personal-feeds");
        setTitle(AppUtils.translate("Wall"), null);
        WallFragment fragment = WallFragment.newInstance(0, true, 0, 0, false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ViewIds.schooxFrame, fragment, lastAction);
        transaction.commit();
    }

    /**
     * Puts the category tree into the drawer container and attaches the NavigationView inflated in
     * setupDrawer. It must run after setupDrawer, which assigns drawerLayout and navigationView.
     * The fragment receives the drawer layout and this activity as its secondary listener.
     */
    private void setupDrawerFragment()
    {
        drawerMenuFragment = CategoryFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(ViewIds.containerDrawer, drawerMenuFragment, CategoryFragment.TAG);
        fragmentTransaction.commit();

        // The navigation view is added as the end drawer
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(AppUtils.dpToPx(this, 280), ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END;
        // Index 2 places the view after the layout's first two children; the width is 280 dp
        // converted to pixels.
        drawerLayout.addView(navigationView, 2, params);
        drawerLayout.setFitsSystemWindows(true);
        // The commit above is only queued, so these setters run on the fragment object before it
        // is attached.
        drawerMenuFragment.setDrawerLayout(drawerLayout);
        drawerMenuFragment.setSecondaryListener(this);
    }

    /**
     * Rebuilds the start-drawer list from offline data. Each call creates an OfflineContentManager
     * over the offline DAO and observes its module items for the application's academy and the
     * AppUtils user id, tied to this activity's lifecycle. Every emission installs a new vertical
     * layout manager and a new MenuAdapter built from the current name, email, stored
     * "jobAndUnit", academy, the two download flags, selectedMenuItemId, menuClickListener and
     * expandedSections.
     */
    private void loadSections()
    {
        OfflineContentManager offlineContentManager = new OfflineContentManager(Database_Offline.getInstance(Application_Schoox.getInstance()).getOfflineDao());
        offlineContentManager.loadModuleItems(Application_Schoox.getInstance().getAcademy(), AppUtils.getUserId()).observe(this, new Observer<List<ExamAttemptData>>() {
            @Override
            public void onChanged(List<ExamAttemptData> offlineCourseData)
            {
                // Any item at all counts as downloaded courses; a null or empty list gives false.
                boolean hasDownloadedCourses = offlineCourseData != null && offlineCourseData.size() > 0;
                boolean hasDownloadedExams = false;
                if (offlineCourseData != null && offlineCourseData.size() > 0)
                {
                    // The labelled break leaves both loops at the first downloaded answer item.
                    // With three attempts where the second has one, the third is never scanned.
                    downloadLoop:
                    for (ExamAttemptData examAttemptData : offlineCourseData)
                    {
                        for (LectureItem lectureItem : examAttemptData.getAnswers())
                        {
                            if (lectureItem.isDownloaded())
                            {
                                hasDownloadedExams = true;
                                break downloadLoop;
                            }
                        }
                    }
                }
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
                recyclerView.setLayoutManager(linearLayoutManager);

                SharedPreferences sp = AppUtils.getPrefs(activity);
                // Empty string when the preference is missing.
                String jobAndUnit = sp.getString("jobAndUnit", "");
                MenuAdapter adapter = new MenuAdapter(AppUtils.getUserName(activity), AppUtils.getUserEmail(activity),
                        jobAndUnit, academy, hasDownloadedCourses, hasDownloadedExams, selectedMenuItemId, menuClickListener, expandedSections);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    /**
     * My Training container under menu id 11, with a tab key of myCourses, myCurricula, myEvents,
     * myExternalCourses or mySyraLor. resetBackStack true always builds a new MyLearningFragment.
     * False reuses one already in the frame by switching its tab, with no transaction and no
     * back-stack change. addToBackStack matters only when a new fragment is built.
     */
    private void openMyTraining(String selectedFilterTab, boolean resetBackStack, boolean addToBackStack)
    {
        setDrawerEnabled(true);
        filterButton.setVisibility(View.VISIBLE);
        selectedMenuItemId = 11;
        loadSections();
        setToolbarButtonVisible(true);
        menuButton.setImageDrawable(AppUtils.getMenuIcon());
        // Account type 11 lands on learning paths whenever the screen is reset. A menu tap asking
        // for myCourses, for example, opens myCurricula.
        if (resetBackStack && AppUtils.getAccountType(app) == 11)
        {
            selectedFilterTab = "myCurricula";
        }
        String subtitle;
        switch (selectedFilterTab)
        {
            // Each tab sets the lastAction that restoreAction maps back to it, so
            // "academy-events-enrolled" reopens myEvents. An unknown key keeps the previous
            // lastAction and gets an empty subtitle.
            case "myEvents":
                subtitle = AppUtils.translate("My Events");
                setLastAction("academy-events-enrolled");
                break;
            case "myCurricula":
                subtitle = AppUtils.translate("My Learning paths");
                setLastAction("academy-curricula-enrolled");
                break;
            case "myExternalCourses":
                subtitle = AppUtils.translate("My External Courses");
                setLastAction("academy-courses-external");
                break;
            case "myCourses":
                subtitle = AppUtils.translate("My Courses");
                setLastAction("academy-courses-enrolled");
                // Only the My Courses tab logs the my_training pathway event.
                Bundle resourceParam = new Bundle();
                resourceParam.putString("selected_screen", "my_training");
                Analytics.logEvent("pathway_screen", resourceParam);

                break;
            case "mySyraLor":
                subtitle = AppUtils.translate("My On-the-Job Trainings");
                setLastAction("academy-ojt-enrolled");
                break;
            default:
                subtitle = "";
                break;
        }

        // setTitle clears the title's compound drawables, so the tinted sign has to be attached
        // after it; swapping the two steps would lose the sign.
        setTitle(AppUtils.translate("My Training"), subtitle);
        Drawable sign1 = AppUtils.getTintedDrawable(this, DrawableRes.toolbar_sign, AppUtils.getAccentColor());
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, sign1, null);

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(ViewIds.schooxFrame);

        if (!resetBackStack && fragment instanceof MyLearningFragment)
        {
            MyLearningFragment myTrainingFragment = (MyLearningFragment) fragment;
            myTrainingFragment.selectTab(selectedFilterTab);
        }
        else
        {
            MyLearningFragment myTrainingFragment = MyLearningFragment.newInstance(academy, selectedFilterTab);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(ViewIds.schooxFrame, myTrainingFragment, lastAction);
            if (addToBackStack)
            {
                transaction.addToBackStack("curriculum");
            }
            transaction.commit();
        }
    }

    /**
     * Personal courses under menu id 13 and tag "personal-courses", listed with the value 3 and
     * the application's academy.
     */
    private void openNonCorporateCourses(String selectedFilterTab)
    {
        setDrawerEnabled(false);
        filterButton.setVisibility(View.VISIBLE);
        selectedMenuItemId = 13;
        loadSections();
        setToolbarButtonVisible(true);
        menuButton.setImageDrawable(AppUtils.getMenuIcon());
        setLastAction("personal-courses");
        setTitle(AppUtils.translate("Non-corporate courses"), null);
        FragmentManager fm = getSupportFragmentManager();
        CourseListFragment.CourseListState navigationParam = new CourseListFragment.CourseListState(Application_Schoox.getInstance().getAcademy(), Application_Schoox.getInstance().getUserId(), 3);
        Fragment fragment = CourseListFragment.newInstance(navigationParam);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(ViewIds.schooxFrame, fragment, lastAction);
        transaction.commit();
    }

    private void openChangeLanguage()
    {
        startActivity(new Intent(this, Activity_ChangeLanguage.class));
    }

    private void openChangeDateFormat()
    {
        startActivity(new Intent(this, Activity_ChangeDateFormat.class));
    }

    /**
     * The settings screen receives the academy inside a serializable state under "state".
     */
    private void openMySettings()
    {
        Intent intent = new Intent(this, Activity_MySettings.class);
        Activity_MySettings.MySettingsState navigationParam = new Activity_MySettings.MySettingsState();
        navigationParam.setAcademy(academy);
        intent.putExtra("state", navigationParam);
        startActivity(intent);
    }

    /**
     * Starts the settings activity, then closes the start drawer.
     */
    private void openSettings()
    {
        startActivity(new Intent(this, Activity_NewSettings.class));
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * The red dot shows while NotificationHelper reports unread notifications; onResume refreshes
     * it.
     */
    private void updateSupportVisibility()
    {
        if (!NotificationHelper.hasUnreadNotifications(this))
        {
            supportView.setVisibility(View.GONE);
        } else
        {
            supportView.setVisibility(View.VISIBLE);
        }
    }

    private void openNotifications()
    {
        startActivity(new Intent(this, Activity_Notifications.class));
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Stores the academy, then opens the screen named by its default initial screen through
     * NavigationTarget.findBy and navigateTo. It is also the fallback when restoring a screen
     * fails.
     */
    protected void initScreenForAcademy(Academy academy)
    {
        this.academy = academy;
        navigateTo(NavigationTarget.findBy(academy.getDefaultInitialScreen()));
    }

    /**
     * Builds the home shell in a fixed order: checks that may finish the activity, the content
     * view and back handler, state restore, view setup (setupViews, setupDrawer,
     * setupDrawerFragment), the first menu load, the button listeners, then the first screen. Any
     * exception inside the try is logged, the session is cleared and the app restarts. Registering
     * the file-action receiver and the refresh open happen after the try.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Obtained before the try, so it exists whenever openHomePage asks it to load.
        homePageViewModel = new ViewModelProvider(this).get(HomepageViewModel.class);
        boolean refresh = false;
        try {
            activity = this;
            app = (Application_Schoox) getApplication();
            // All preference keys this class reads directly come from this file.
            prefs = getSharedPreferences("schooxAuth", MODE_PRIVATE);
            if (app.getAcademy().getSettings() != null)
            {
                // Help menu settings decide in setupViews whether the help row shows; when the
                // academy has no settings, helpConfig stays null and the row is hidden.
                helpConfig = app.getAcademy().getSettings().getHelpMenu();
            }

            // Shared AppUtils flag, cleared once the home screen is reached.
            AppUtils.isLoggingIn = false;
            try {
                // The Crashlytics user id comes from the stored "userid"; a failure here is only
                // logged.
                FirebaseCrashlytics.getInstance().setUserId(AppUtils.getPrefs(this).getString("userid", ""));
            } catch (Exception e) {
                AppUtils.logError(e);
            }
            try {
                // Clears every value in the "lostinternet" preferences file each time the home
                // screen is created.
                getSharedPreferences("lostinternet", Context.MODE_PRIVATE).edit().clear().apply();
            } catch (Exception e) {
                AppUtils.logError(e);
            }

            int refreshTokenVersionCode;
            // The gate version is 153 for account type 5 and 201 for the others.
            if (AppUtils.getAccountType(Application_Schoox.getInstance()) == 5)
            {
                refreshTokenVersionCode = 153;
            }
            else
            {
                refreshTokenVersionCode = 201;
            }

            // Forces a new login when the stored version code is older, or on first run when a biometric method is stored
            if (prefs.contains("forceLogoutVersionCode") && prefs.getInt("forceLogoutVersionCode", refreshTokenVersionCode) < refreshTokenVersionCode) {
                // Example: a stored 150 against a threshold of 201 takes this path, while a stored
                // 205 passes. Both relogin paths first store the current version code, so the gate
                // fires once per upgrade. They then set forceRelogin to the running app version,
                // clear the session, start the intent from NotificationHelper and finish.
                prefs.edit().putInt("forceLogoutVersionCode", AppUtils.getVersionCode()).apply();
                prefs.edit().putString("forceRelogin", AppUtils.getAppVersion(activity)).apply();
                AppUtils.clearSession(activity);
                activity.startActivity(NotificationHelper.intentFactory.createIntent(activity));
                activity.finish();
                return;
            } else if (!prefs.contains("forceLogoutVersionCode")) {
                prefs.edit().putInt("forceLogoutVersionCode", AppUtils.getVersionCode()).apply();
                if (prefs.contains("biometric_method")) {
                    prefs.edit().remove("biometric_method").apply();
                    prefs.edit().putString("forceRelogin", AppUtils.getAppVersion(activity)).apply();
                    AppUtils.clearSession(activity);
                    activity.startActivity(NotificationHelper.intentFactory.createIntent(activity));
                    activity.finish();
                    return;
                }
            }

            // Unless forceRelogin equals the running app version, the home screen is not built: a
            // login activity opens with "light" true and this one finishes. The relogin paths
            // above store that version, so the next creation after them skips this redirect.
            if (!prefs.getString("forceRelogin", "").equals(AppUtils.getAppVersion(activity)))
            {
                Intent intent = new Intent(getApplicationContext(), Activity_LoggingIn.class);
                Bundle params = new Bundle();
                params.putBoolean("light", true);
                intent.putExtras(params);
                startActivity(intent);
                finish();
                return;
            }
            // An e-mail link opened while signed out opens its item now.
            Intent pendingLink = AppUtils.takePendingLink(this);
            if (pendingLink != null) startActivity(pendingLink);

            setContentView(LayoutIds2.activity_main);

            // Handles closing the drawer, pressing back again to log out and popping the back stack
            getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

            // Read again from the application after the checks; every open* method below uses this
            // field.
            academy = app.getAcademy();
            // On recreation the menu id, expanded sections and refresh flag come from the saved
            // state, and initialScreen is cleared. A first start reads initialScreen and refresh
            // from the intent extras instead.
            if (savedInstanceState != null)
            {
                refresh = savedInstanceState.getBoolean("refresh", false);
                selectedMenuItemId = savedInstanceState.getInt("selectedMenuItemId");
                expandedSections = savedInstanceState.getIntegerArrayList("expandedSections");
                // getIntegerArrayList returns null when the key is absent, so an empty list takes
                // its place.
                if (expandedSections == null)
                {
                    expandedSections = new ArrayList();
                }
                initialScreen = null;
            }
            else
            {
                if (getIntent() != null && getIntent().getExtras() != null)
                {
                    initialScreen = getIntent().getExtras().getString("initialScreen", null);
                    refresh = getIntent().getExtras().getBoolean("refresh", false);
                }
                expandedSections = new ArrayList();
            }

            FirebaseCrashlytics.getInstance().setCustomKey("academyId", academy.getId());

            // setupViews needs the academy set above, and setupDrawerFragment needs drawerLayout
            // and navigationView from setupDrawer. The first screen opens only after these steps,
            // because the open* methods use the views they assign.
            setupViews();
            setupDrawer();
            setupDrawerFragment();
            loadSections();

            // Assigned before the first navigateTo or initScreenForAcademy, because every open*
            // method sets its visibility.
            filterButton = findViewById(ViewIds.filterButton);
            Drawable filterIcon = AppUtils.getTintedDrawable(this, DrawableRes.drawable_filter, AppUtils.getAccentColor());
            filterButton.setImageDrawable(filterIcon);
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The second dash part of lastAction picks the module: "academy-content" gives
                    // "library" and "academy-courses-enrolled" gives "courses"; other actions
                    // leave it empty.
                    String[] filterSelectedModuleInfo = lastAction.split("-");
                    String selectedModule = "";
                    switch (filterSelectedModuleInfo[1])
                    {
                        case "courses":
                            selectedModule = "courses";
                            break;
                        case "events":
                            selectedModule = "events";
                            break;
                        case "curricula":
                            selectedModule = "curricula";
                            break;
                        case "content":
                            selectedModule = "library";
                            break;
                    }
                    onFilterSelectedFromBar(selectedModule);
                }
            });

            // The floating logo returns to the home page, rebuilding it only when the application
            // asks for a refresh, then redraws the drawer highlight.
            floatingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHomePage(Application_Schoox.getInstance().shouldRefreshHomePage());
                    MenuAdapter adapter = (MenuAdapter) recyclerView.getAdapter();
                    adapter.setSelected(selectedMenuItemId, false);
                    adapter.refresh();
                }
            });

            // An initialScreen extra takes priority over the academy default. Otherwise the
            // default opens first, and restoreLastAction may then replace it with the saved or
            // recreateView screen.
            if (initialScreen != null)
            {
                navigateTo(NavigationTarget.findBy(initialScreen));
            }
            else
            {
                initScreenForAcademy(academy);
                restoreLastAction(savedInstanceState);
            }

            if (app.isVersionOutdated())
            {
                showOutdatedVersionDialog();
            }

            requestPushPermission();
        } catch (Exception e) {
            // Any setup failure is logged, the session is cleared and the app restarts through
            // NotificationHelper.
            AppUtils.logError(e);
            AppUtils.clearSession(this);
            NotificationHelper.restartApp(activity);
        }

        // Runs after the try, so it also runs after a setup failure; the early returns in the
        // version and relogin checks skip it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("content-pick-file");
        filter.addAction("content-pick-video");
        filter.addAction("content-video-capture");
        LocalBroadcastManager.getInstance(this).registerReceiver(fileActionReceiver, filter);

        // A refresh flag from saved state or extras opens the home page with its kept fragment,
        // after whatever screen the steps above chose.
        if (refresh)
        {
            openHomePage(false);
        }
    }

    /**
     * Replays a saved or requested screen tag. Saved state supplies "lastAction", and a first
     * start uses the intent's "recreateView" extra. The tag is split on "-":
     * "academy-courses-external" gives module academy, action courses and params external, while
     * "academy-homePage" has no params. A missing or malformed recreateView throws inside the try
     * and falls back to the academy's default screen.
     */
    private void restoreLastAction(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            lastAction = savedInstanceState.getString("lastAction");
            String[] filterSelectedModuleInfo = lastAction.split("-");
            if (filterSelectedModuleInfo.length > 2)
            {
                restoreAction(filterSelectedModuleInfo[0], filterSelectedModuleInfo[1], filterSelectedModuleInfo[2]);
            }
            else
            {
                restoreAction(filterSelectedModuleInfo[0], filterSelectedModuleInfo[1], null);
            }
        }
        else
        {
            if (getIntent().getExtras() != null)
            {
                try
                {
                    String[] filterSelectedModuleInfo = getIntent().getExtras().getString("recreateView").split("-");
                    if (filterSelectedModuleInfo.length > 2)
                    {
                        restoreAction(filterSelectedModuleInfo[0], filterSelectedModuleInfo[1], filterSelectedModuleInfo[2]);
                    }
                    else
                    {
                        restoreAction(filterSelectedModuleInfo[0], filterSelectedModuleInfo[1], null);
                    }
                }
                catch (Exception e)
                {
                    initScreenForAcademy(academy);
                }
            }
            else
            {
                initScreenForAcademy(academy);
            }
        }

        // shouldOpenDrawer is used once: it is reset right after the drawer opens, so later
        // creations do not open it again.
        if (app.shouldOpenDrawer())
        {
            drawerLayout.openDrawer(GravityCompat.START);
            app.setShouldOpenDrawer(false);
        }
    }

    /**
     * Maps a split lastAction back to its open method. Module "personal" covers the personal
     * screens and "academy" the rest. There params chooses between the enrolled tab inside My
     * Training (reopened with resetBackStack false) and the catalog: "curricula" with "enrolled"
     * reopens myCurricula, and with no params reopens the Learning paths catalog. Unknown modules
     * or actions open nothing.
     */
    public void restoreAction(String module, String action, String params)
    {
        AppUtils.logDebug("LAST ACTION");
        if (module.equals("personal"))
        {
            switch (action)
            {
                case "courses":
                    if (params == null)
                    {
                        openNonCorporateCourses("enrolled");
                    }
                    else
                    {
                        if (params.equals("enrolled"))
                        {
                            openNonCorporateCourses("enrolled");
                        }
                        else
                        {
                            openNonCorporateCourses("created");
                        }
                    }
                    break;
                case "content":
                    openPersonalLibrary();
                    break;
                case "groups":
                    openGroups(false, false);
                    break;
                case "feeds":
                    openPersonalFeeds();
                    break;
                case "downloads":
                    openDownloads();
                    break;
                case "profile":
                    openProfile();
                    break;
                case "leaderboard":
                    openLeaderboard();
                    break;
            }
        }
        else if (module.equals("academy"))
        {
            switch (action)
            {
                case "courses":
                    if ("external".equals(params))
                    {
                        openMyTraining("myExternalCourses", false, false);
                    }
                    else if ("enrolled".equals(params))
                    {
                        openMyTraining("myCourses", false, false);
                    }
                    else
                    {
                        openCourses(academy, false);
                    }
                    break;
                case "curricula":
                    if ("enrolled".equals(params))
                    {
                        openMyTraining("myCurricula", false, false);
                    }
                    else
                    {
                        openCurricula(academy, true);
                    }
                    break;
                case "events":
                    if ("enrolled".equals(params))
                    {
                        openMyTraining("myEvents", false, false);
                    }
                    else
                    {
                        openEvents(academy, true, false);
                    }
                    break;
                case "ojt":
                    if ("enrolled".equals(params))
                    {
                        openMyTraining("mySyraLor", false, false);
                    }
                    else
                    {
                        openOnTheSyraLor(academy, true);
                    }
                    break;
                case "myGoals":
                    openMyGoals();
                    break;
                case "teamsGoals":
                    openTeamsGoals();
                    break;
                case "organizationalGoals":
                    openOrganizationalGoals();
                    break;
                case "myDashboard":
                    openMyDashboard();
                    break;
                case "coaching":
                    openCoaching();
                    break;
                case "content":
                    openLibrary(false, null);
                    break;
                case "feeds":
                    openWall(false);
                    break;
                case "groups":
                    openGroups(false, false);
                    break;
                case "downloads":
                    openDownloads();
                    break;
                case "homePage":
                    openHomePage(false);
                    break;
                case "careerPaths":
                    openCareerPaths();
                    break;
                case "polls":
                    openPolls(false);
                    break;
                case "profile":
                    openProfile();
                    break;
                case "leaderboard":
                    openLeaderboard();
                    break;
                case "manage":
                    openManage();
                    break;
            }
        }
    }

    /**
     * Syncs the toggle indicator after restoration. drawerToggle is null if onCreate returned
     * before setupDrawer.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null)
            drawerToggle.syncState();
    }

    /**
     * Passes configuration changes to the toggle so it redraws its indicator.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The toggle handles the toolbar's home button; all other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (drawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves what restore reads: lastAction, the menu id and the expanded sections. Any failure
     * while reading the adapter, such as no adapter set yet, stores an empty list.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("lastAction", lastAction);
        outState.putInt("selectedMenuItemId", selectedMenuItemId);
        ArrayList<Integer> sections;
        try
        {
            MenuAdapter adapter = (MenuAdapter) recyclerView.getAdapter();
            sections = adapter.getSelectedIds();
        }
        catch (Throwable t)
        {
            sections = new ArrayList<Integer>();
        }
        outState.putIntegerArrayList("expandedSections", sections);
    }

    /**
     * Refreshes the field from the fragment manager by CategoryFragment.TAG, so it points at the
     * instance the manager holds.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        drawerMenuFragment = (CategoryFragment) getSupportFragmentManager().findFragmentByTag(CategoryFragment.TAG);
    }

    /**
     * On each resume the red dot is refreshed, the menu is rebuilt when the list view exists,
     * queued offline requests are sent again, and a pending Google Play services error is shown
     * once.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        AppUtils.logDebug("RESUME HOME");
        updateSupportVisibility();
        if (recyclerView != null)
        {
            loadSections();
        }

        OfflineRequestQueue.resendPendingRequests();

        try
        {
            if (AppUtils.pendingPlayServicesError != 0)
            {
                // Uses Play services' own error dialog when it has one for the code, and a generic
                // alert otherwise. The pending code is reset to 0 in both cases, so the message
                // appears only once.
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(AppUtils.pendingPlayServicesError, activity, 69);
                if (dialog != null)
                {
                    dialog.show();
                }
                else
                {
                    new AlertDialogFragment.Builder()
                            .setTag("googlePlayServicesError")
                            .setMessage(getString(StringIds.google_play_error))
                            .setPositiveText(AppUtils.translate("OK"))
                            .build()
                            .show(getSupportFragmentManager(), "googlePlayServicesError");
                }
                AppUtils.pendingPlayServicesError = 0;
            }
        } catch (Exception e)
        {
            AppUtils.logError(e);
        }
    }

    /**
     * Releases ScreenResources and unregisters the local file-action receiver registered in
     * onCreate.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        ScreenResources.release();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fileActionReceiver);
    }

    /**
     * Looks up the drawer layout, toolbar and menu button, inflates the NavigationView that
     * setupDrawerFragment later attaches as the end drawer, and ties the hamburger toggle to the
     * start drawer. Both toggle callbacks dismiss the My Training action sheet when a drawer
     * finishes opening or closing.
     */
    private void setupDrawer()
    {
        drawerLayout = findViewById(ViewIds.drawer_layout);
        toolbar = findViewById(ViewIds.toolbar);
        navigationView = (NavigationView) getLayoutInflater().inflate(LayoutIds2.note_toolbar, null);
        menuButton = findViewById(ViewIds.menuButton);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                closeDrawerMenu();
                try
                {
                    // The menu button toggles the end drawer, closing the start drawer before
                    // opening it so only one is open. DrawerLayout throws when it has no end
                    // drawer, and the catch then only shows the button again.
                    if (drawerLayout.isDrawerOpen(GravityCompat.END))
                    {
                        drawerLayout.closeDrawer(GravityCompat.END);
                    }
                    else
                    {
                        drawerLayout.closeDrawer(GravityCompat.START);
                        drawerLayout.openDrawer(GravityCompat.END);
                    }
                } catch (Exception e)
                {
                    setToolbarButtonVisible(true);
                }
            }
        });

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, StringIds.drawer_open, StringIds.drawer_close)
        {
            @Override
            public void onDrawerClosed(View drawerView)
            {
                closeDrawerMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                closeDrawerMenu();
            }
        };
        setSupportActionBar(toolbar);
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerToggle.syncState();
        AppUtils.setupToolbar(toolbar);
    }

    /**
     * Finds the toolbar and sidebar views, sets click handlers on the training header and the
     * help, notifications and settings rows, and colors the sidebar with contrast colors derived
     * from the academy's section colors. It needs the content view and the academy field, and runs
     * before setupDrawer.
     */
    private void setupViews()
    {
        titleView = findViewById(ViewIds.title);
        titleView.setTypeface(AppUtils.appFont);
        titleView.setTextColor(AppUtils.getAccentColor());
        subtitleView = findViewById(ViewIds.subtitle);
        subtitleView.setTextColor(AppUtils.getAccentColor());
        trainingHeader = findViewById(ViewIds.trainingHeader);
        setTitle(AppUtils.translate("My Training"), null);

        coordinatorLayout = findViewById(ViewIds.mainCoordinator);
        helpLayout = findViewById(ViewIds.helpLayout);
        supportView = findViewById(ViewIds.redDotStart);
        notificationsLayout = findViewById(ViewIds.notificationsLayout);
        settingsLayout = findViewById(ViewIds.settingsLayout);
        recyclerView = findViewById(ViewIds.listLibraries);
        floatingButton = findViewById(ViewIds.floatingLogo);
        floatingButton.setImageDrawable(AppUtils.getFloatingIcon());

        trainingHeader.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The header opens the section chooser only on the My Training screen (menu id
                // 11); elsewhere the tap is ignored.
                if (selectedMenuItemId != 11)
                {
                    return;
                }
                buildSectionList();
                closeDrawerMenu();
            }
        });

        helpLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openHelp();
            }
        });

        notificationsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openNotifications();
            }
        });

        settingsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openSettings();
            }
        });

        // The sidebar, list and filter line use the contrast of the section background color; the
        // icons, divider and labels use the contrast of the section text color.
        findViewById(ViewIds.sidebar).setBackgroundColor(AppUtils.getContrastColor(academy.getBgColorSection()));
        recyclerView.setBackgroundColor(AppUtils.getContrastColor(academy.getBgColorSection()));

        int contrast = AppUtils.getContrastColor(academy.getTextColorSection());
        findViewById(ViewIds.divider).setBackgroundColor(contrast);
        findViewById(ViewIds.supportIcon).setBackground(AppUtils.getTintedDrawable(this, DrawableRes.vector_drawable_support, contrast));
        findViewById(ViewIds.settingsIcon).setBackground(AppUtils.getTintedDrawable(this, DrawableRes.vector_drawable_settings, contrast));
        TextView notificationLabel = findViewById(ViewIds.notificationLabel);
        notificationLabel.setText(AppUtils.translate("Notifications"));
        notificationLabel.setTextColor(contrast);
        TextView settingsLabel = findViewById(ViewIds.settingsLabel);
        settingsLabel.setText(AppUtils.translate("Settings"));
        settingsLabel.setTextColor(contrast);
        // The help row shows only with a visible help config. Its label is the configured button
        // text, or the translated "Help" when that text is null or empty.
        if (helpConfig != null && helpConfig.isVisible())
        {
            helpLayout.setVisibility(View.VISIBLE);
            TextView helpIcon = findViewById(ViewIds.supportIcon2);
            AppUtils.loadIcon(helpIcon, helpConfig.getOpenWidgetIcon());
            helpIcon.setTextColor(contrast);
            TextView helpText = findViewById(ViewIds.textHelp);
            if (AppUtils.nullIfEmpty(helpConfig.getButtonText()) != null)
            {
                helpText.setText(helpConfig.getButtonText());
            }
            else
            {
                helpText.setText(AppUtils.translate("Help"));
            }
            helpText.setTextColor(contrast);
        }
        else
        {
            helpLayout.setVisibility(View.GONE);
        }

        findViewById(ViewIds.filterLine).setBackgroundColor(AppUtils.getContrastColor(academy.getBgColorSection()));
    }

    /**
     * Lists one option for each My Training section the academy enables, in the order courses,
     * learning paths, events, external courses, on-the-job. The option keys match the actions
     * onActionSelected handles. With no section enabled, the sheet gets an empty list.
     */
    private void buildSectionList()
    {

        List<OptionItem> items = new ArrayList<>();
        if (academy.getHasMyTrainingCourses())
        {
            items.add(new OptionItem(DrawableRes.vector_drawable_courses, AppUtils.translate("My Courses"), "myCourses"));
        }
        if (academy.getHasMyTrainingCurricula())
        {
            items.add(new OptionItem(DrawableRes.vector_drawable_learning_paths, AppUtils.translate("My Learning paths"), "myCurricula"));
        }
        if (academy.getHasMyTrainingEvents())
        {
            items.add(new OptionItem(DrawableRes.vector_drawable_events, AppUtils.translate("My Events"), "myEvents"));
        }
        if (academy.getHasMyTrainingExternalCourses())
        {
            items.add(new OptionItem(DrawableRes.vector_drawable_courses, AppUtils.translate("My External Courses"), "myExternalCourses"));
        }
        if (academy.getHasSyraLorListing())
        {
            items.add(new OptionItem(DrawableRes.ojt, AppUtils.translate("My On-the-Job Trainings"), "mySyraLor"));
        }
        ActionSheetFragment actionFragment = ActionSheetFragment.newInstance(new ArrayList<>(items));
        showActionSheet(actionFragment);
    }

    /**
     * Only sets the field. Callers set it before committing, because each transaction uses
     * lastAction as its fragment tag.
     */
    public void setLastAction(String action)
    {
        lastAction = action;
    }

    /**
     * An empty or null title hides both the title view and the training header, and an empty or
     * null subtitle hides the subtitle. Every call clears the title's compound drawables, so an
     * end icon such as the My Training sign must be added afterwards.
     */
    public void setTitle(String title, String subtitle)
    {
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        titleView.setText(title);
        boolean titleVisibility = TextUtils.isEmpty(title);
        titleView.setVisibility(titleVisibility ? View.GONE : View.VISIBLE);
        trainingHeader.setVisibility(titleVisibility ? View.GONE : View.VISIBLE);
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }

    /**
     * Public way into the My Courses tab; resetBackStack false reuses a MyLearningFragment already
     * in the frame.
     */
    public void showMyCourses(Academy academy)
    {
        selectedMenuItemId = 16;
        ((MenuAdapter) recyclerView.getAdapter()).refresh();
        openMyTraining("myCourses", false, false);
    }

    // Shows the menu button and unlocks the end drawer, or hides it and keeps the drawer closed
    private void setToolbarButtonVisible(boolean visible)
    {
        menuButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Lock mode 1 is DrawerLayout.LOCK_MODE_LOCKED_CLOSED and 0 is LOCK_MODE_UNLOCKED, and
        // both apply to the END drawer only.
        drawerLayout.setDrawerLockMode(!visible ? 1 : 0, GravityCompat.END);
    }

    private void onFilterSelectedFromBar(String module)
    {
        AppUtils.logDebug("show search");
        startActivity(new Intent(this, Activity_NewGlobalSearch.class));
    }

    /**
     * Maps each NavigationTarget to its open method. Several targets start separate activities and
     * leave the frame as it is, and unlisted targets do nothing.
     */
    protected void navigateTo(NavigationTarget navigationTarget)
    {
        switch (navigationTarget)
        {
            case TRAINING_COURSES:
                openMyTraining("myCourses", true, false);
                break;
            case COURSES:
                openCourses(academy, false);
                break;
            case CURRICULA:
                openCurricula(academy, true);
                break;
            case EVENTS:
                openEvents(academy, true, false);
                break;
            case ON_THE_JOB_TRAINING:
                openOnTheSyraLor(academy, true);
                break;
            case TRAINING_ON_THE_JOB_TRAINING:
                openMyTraining("mySyraLor", true, false);
                break;
            case CONTENT:
                openLibrary(false, null);
                break;
            case TRAINING_CURRICULA:
                openMyTraining("myCurricula", true, false);
                break;
            case NON_CORP:
                openNonCorporateCourses("enrolled");
                break;
            case SETTINGS:
                openSettings();
                break;
            case FEEDS:
                openWall(false);
                break;
            case HOME_PAGE:
                openHomePage(true);
                break;
            case EMPLOYEES_DASHBOARD:
                openGeneralDashboard();
                break;
            case VIEW_SKILLS_PERFORMANCE:
                openSkillsPerformance();
                break;
            case USER_PERFORMANCE:
                openSkillsUserPerformance();
                break;
            case MANUAL_ASSESSMENT:
                openManualAssessment();
                break;
            case REQUEST_ASSESSMENT:
                openSelectMember();
                break;
            case GROUPS:
            case ME_IN_SCHOOX_GROUPS:
                openGroups(false, false);
                break;
            case ANNOUNCEMENTS:
                openAnnouncements();
                break;
            case POLLS:
                openPolls(false);
                break;
            case MY_EVENTS:
                openMyTraining("myEvents", true, false);
                break;
            case MY_PROFILE:
                openProfile();
                break;
            case LEADERBOARD:
                openLeaderboard();
                break;
            case METRICS_ASSESSMENTS:
                openAssessmentMetrics();
                break;
            case INBOX:
                openInbox();
                break;
            case NOTIFICATIONS:
                openNotifications();
                break;
            case COMPLIANCE_DASHBOARD:
                openComplianceDashboard();
                break;
            case CAREER_PATHS:
                openCareerPaths();
                break;
            case ME_IN_SCHOOX_CONTENT:
                openPersonalLibrary();
                break;
            case ME_IN_SCHOOX_FEEDS:
                openPersonalFeeds();
                break;
            case ON_BOARDING_DASHBOARD:
                openOnBoardingDashboard();
                break;
            case PENDING_CREDITS:
                openPendingCredits();
                break;
            case ADMIN:
                openManage();
                break;
            case MY_DASHBOARD:
                openMyDashboard();
                break;
            case MY_ONBOARDING:
                openMyOnboarding();
                break;
            case MY_GOALS:
                openMyGoals();
                break;
            case TEAMS_GOALS:
                openTeamsGoals();
                break;
            case ORGANIZATIONAL_GOALS:
                openOrganizationalGoals();
                break;
            case REVIEW_BY_CYCLES:
                openReviewsByCycles();
                break;
            case REVIEW_BY_EMPLOYEES:
                openReviewsByEmployees();
                break;
            case COACHING:
                openCoaching();
                break;
            default:
                break;
        }
        // On the first call from onCreate the adapter may not exist yet, because loadSections
        // creates it only when its LiveData emits; hence the null check.
        MenuAdapter adapter = (MenuAdapter) recyclerView.getAdapter();
        if (adapter != null) adapter.refresh();
    }

    /**
     * My goals under menu id 35 and tag "academy-myGoals", with the same pillar rule for the menu
     * button as the other goal screens.
     */
    private void openMyGoals()
    {
        setDrawerEnabled(true);
        selectedMenuItemId = 35;
        filterButton.setVisibility(View.GONE);
        if (academy.getGoalsNoPillars())
        {
            setToolbarButtonVisible(true);
            menuButton.setImageDrawable(AppUtils.getMenuIcon());
        }
        else
        {
            setToolbarButtonVisible(false);
        }
        setLastAction("academy-myGoals");
        setTitle(AppUtils.translate("My Goals"), null);
        FragmentManager fm = getSupportFragmentManager();
        GoalListingFragment fragment = GoalListingFragment.newInstance();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(ViewIds.schooxFrame, fragment, lastAction);
        transaction.commit();
    }

    /**
     * Administration menu under menu id 31; the title is the academy's administration label rather
     * than a translated string.
     */
    private void openManage()
    {
        setDrawerEnabled(true);
        filterButton.setVisibility(View.GONE);
        selectedMenuItemId = 31;
        setToolbarButtonVisible(false);
        setLastAction("academy-manage");
        setTitle(academy.getAdministrationLabel(), null);
        Fragment menuFragment = MenuFragment.newInstance();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(ViewIds.schooxFrame, menuFragment, lastAction);
        transaction.commit();
    }

    /**
     * Skills performance under menu id 4 and tag "metrics-assessements", shown with the "My
     * Dashboard" title.
     */
    private void openAssessmentMetrics()
    {
        setDrawerEnabled(true);
        filterButton.setVisibility(View.GONE);
        selectedMenuItemId = 4;
        setLastAction("metrics-assessements");
        setTitle(AppUtils.translate("My Dashboard"), null);
        Fragment statsFragment = SkillsPerformanceFragment.newInstance();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(ViewIds.schooxFrame, statsFragment, lastAction);
        transaction.commit();
    }

    /**
     * Logs the pathway event and starts the user's own profile (extra "me" true), only when the
     * academy allows going to the profile; otherwise the call does nothing.
     */
    private void openProfile()
    {
        if (academy.getShowGoToProfile())
        {
            Bundle resourceParam = new Bundle();
            resourceParam.putString("selected_screen", "my_profile");
            Analytics.logEvent("pathway_screen", resourceParam);
            Intent intent = new Intent(this, Activity_Profile.class);
            intent.putExtra("me", true);
            startActivity(intent);
        }

    }

    /**
     * The user id is read before clearSession, so the logged value is the id of the user who is
     * logging out.
     */
    private void logout()
    {
        long userId = AppUtils.getUserId();
        AppUtils.trackEvent(Application_Schoox.getInstance(), "logout", "", "");
        AppUtils.clearSession(this);
        NotificationHelper.restartApp(activity);
        Bundle params = new Bundle();
        params.putLong("user_id", userId);
        Analytics.logEvent("user_logout", params);
    }

    /**
     * Only a non-null, non-empty academy URL opens, in a browser, with the auth token appended as
     * "&token=".
     */
    private void openAcademyUrl()
    {
        if (academy.getAcademyUrl() != null && !academy.getAcademyUrl().equals(""))
        {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(academy.getAcademyUrl() + "&token=" + AppUtils.getAuthToken(activity))));
        }
    }

    /**
     * Reuses the manual assessment member selection, passing the academy id as an int under
     * "acadId".
     */
    private void openPendingCredits()
    {
        Intent intent = new Intent(this, core.schoox.skillsManualAssessment.Activity_SelectMember.class);
        intent.putExtra("acadId", academy.getId());
        startActivity(intent);
    }

    private void openOnBoardingDashboard()
    {
        Intent intent;
        intent = new Intent(this, Activity_OnBoardingDashboard.class);
        startActivity(intent);
    }

    /**
     * Turns the section key picked in the My Training action sheet into a tab index: myCourses 0,
     * myCurricula 1, myEvents 2, myExternalCourses 4, mySyraLor 5. Other actions are ignored.
     */
    @Override
    public void onActionSelected(String action, String tag, Serializable serializable)
    {
        switch (action)
        {
            case "myCourses":
                openMyTrainingByIndex(0);
                break;
            case "myCurricula":
                openMyTrainingByIndex(1);
                break;
            case "myEvents":
                openMyTrainingByIndex(2);
                break;
            case "myExternalCourses":
                openMyTrainingByIndex(4);
                break;
            case "mySyraLor":
                openMyTrainingByIndex(5);
                break;
        }
    }

    /**
     * Sets menu id 11 and maps the index back to its tab key, opening it with resetBackStack false
     * so an existing MyLearningFragment only switches tabs.
     */
    private void openMyTrainingByIndex(int selectedFilterTabIndex)
    {
        selectedMenuItemId = 11;
        switch (selectedFilterTabIndex)
        {
            case 0:
                openMyTraining("myCourses", false, false);
                break;
            case 1:
                openMyTraining("myCurricula", false, false);
                break;
            case 2:
                openMyTraining("myEvents", false, false);
                break;
            case 3:
                break;
            case 4:
                openMyTraining("myExternalCourses", false, false);
                break;
            case 5:
                openMyTraining("mySyraLor", false, false);
                break;
        }
    }

    /**
     * From the home page the wall opens with a "feeds" back-stack entry, unlike the menu entry.
     */
    @Override
    public void onWallClicked()
    {
        openWall(true);
    }

    @Override
    public void onMyOnboardingClicked()
    {
        openMyOnboarding();
    }

    @Override
    public void onMyDashboardClicked()
    {
        openMyDashboard();
    }

    /**
     * Home page shortcuts to My Training tabs pass resetBackStack false and addToBackStack true,
     * so a newly built container gets a "curriculum" back-stack entry.
     */
    @Override
    public void onMyEventsClicked() {
        openMyTraining("myEvents", false, true);
    }

    @Override
    public void onMyCurriculaClicked() {
        openMyTraining("myCurricula", false, true);
    }

    @Override
    public void onMyJobTrainingsClicked()
    {
        openMyTraining("mySyraLor", false, true);
    }

    @Override
    public void onMyCoursesClicked() {
        openMyTraining("myCourses", false, true);
    }

    /**
     * The true flag selects the Learning paths catalog mode; no back-stack entry is added.
     */
    @Override
    public void onCurriculaClicked() {
        openCurricula(academy, true);
    }

    /**
     * Course catalog with a "courses" back-stack entry; onCoursesClicked below opens the same
     * catalog without one.
     */
    @Override
    public void onAllCoursesClicked() {
        openCourses(academy, true);
    }

    @Override
    public void onProfileClicked() {
        openProfile();
    }

    @Override
    public void onPollsClicked() {
        openPolls(true);
    }

    /**
     * catalogFeed becomes GroupsFragment's skipCatalog flag, and a "groups" back-stack entry is
     * added.
     */
    @Override
    public void onGroupsClicked(boolean catalogFeed) {
        openGroups(true, catalogFeed);
    }

    @Override
    public void onCoursesClicked() {
        openCourses(academy, false);
    }

    @Override
    public void onMyTrainingCoursesClicked() {
        openMyTraining("myCourses", false, true);
    }

    /**
     * Opens the job training dashboard from a home page card, passing the chosen filter and
     * "fromHomePage" true.
     */
    @Override
    public void onSyraLorDashboardClicked(int selectedFilter)
    {
        Intent intent = new Intent(this, Activity_SyraLorDashboard.class);
        intent.putExtra("selectedFilter", selectedFilter);
        intent.putExtra("fromHomePage", true);
        intent.putExtras(new Bundle());
        startActivity(intent);
    }

    /**
     * Remind later turns the rating prompt back on through the application's RatingPrompt.
     */
    @Override
    public void onRemindLater()
    {
        Application_Schoox.getInstance().getRatingPrompt().enablePrompt();
    }

    /**
     * A positive rating (com true) opens the Play Store page for this package.
     * FLAG_ACTIVITY_NO_HISTORY keeps it off the back stack, and NEW_DOCUMENT with MULTIPLE_TASK
     * opens it as a separate task. If no app handles the market URI, an http store link opens
     * instead. A negative rating opens the in-app feedback screen with the user's id and name.
     */
    @Override
    public void onRatingSubmitted(boolean com) {
        if (com) {
            final String appPackageName = getPackageName();
            Uri uri = Uri.parse("market://details?id=" + appPackageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } else {
            Intent intent= new Intent(this, Activity_AppRatingFeedback.class);
            intent.putExtra("state", new Activity_AppRatingFeedback.FeedbackState(app.getUserId(), AppUtils.getUserName(activity)));
            startActivity(intent);
        }
    }

    /**
     * Acts only on positive buttons; negative taps have no effect here. "logout" logs out
     * directly. "syncLogout" and "retrySync" both register syncListener again and start a sync
     * whose result either logs out or offers a retry. "newVersionUpdate" opens the store page,
     * falling back to the https link when no app handles the market URI.
     */
    @Override
    public void onDialogClick(String dialogType, boolean positiveAction, Serializable serializable)
    {
        if (positiveAction)
        {
            switch (dialogType)
            {
                case "logout":
                    logout();
                    break;
                case "retrySync":
                    // The listener is added before startSync, so a result reported during that
                    // call still reaches it.
                    OfflineSyncManager.getInstance().addItemListener(syncListener);
                    OfflineSyncManager.getInstance().startSync(true, true, false);
                    break;
                case "syncLogout":
                    OfflineSyncManager.getInstance().addItemListener(syncListener);
                    OfflineSyncManager.getInstance().startSync(true, true, false);
                    break;
                case "newVersionUpdate":
                    String appPackageName = getPackageName();
                    try
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe)
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    break;
            }
        }
    }

    /**
     * From the category tree, a null id opens the personal library, and any other id opens the
     * academy library with a category built from it and a "content" back-stack entry.
     */
    @Override
    public void onCategorySelected(String categoryId)
    {
        if (categoryId == null)
        {
            openPersonalLibrary();
        }
        else
        {
            openLibrary(true, categoryId);
        }
    }

    @Override
    public void onCategoriesUpdated(List update) { }

    /**
     * Sets the menu button icon while the library is browsed. Inside a folder named "Pillars" (any
     * case) the menu icon shows only at category id -2. Elsewhere it shows only at category id 0
     * with an empty note. Every other position shows the back icon.
     */
    @Override
    public void onCategorySelected(LibraryFile folderInside, Category categoryToDisplay, int categoryId)
    {
        if (folderInside != null && "Pillars".equalsIgnoreCase(folderInside.getFileName()))
        {
            if (categoryToDisplay.getId() == -2) menuButton.setImageDrawable(AppUtils.getMenuIcon());
            else menuButton.setImageDrawable(AppUtils.getBackIcon());
        }
        else
        {
            if (categoryToDisplay.getId() == 0 && folderInside.getNote().equalsIgnoreCase("")) menuButton.setImageDrawable(AppUtils.getMenuIcon());
            else menuButton.setImageDrawable(AppUtils.getBackIcon());
        }
    }
}

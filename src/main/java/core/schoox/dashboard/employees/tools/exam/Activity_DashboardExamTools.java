/*
 * Shows one member's exam attempt as a header plus tabbed fragments. onCreate restores the exam
 * id, user id, dashboard flag and preselected tab, then initViews binds the views and asks
 * ExamStatsViewModel for the members data. Each non-loading result goes through onExamLoaded,
 * which hides the header view, binds the details via bindExam and builds the tabs via setupTabs.
 * The tabs list is shared by setupTabs, the page callback, the mediator and the pager adapter.
 * Unlocking an attempt opens a dialog, and its positive click finishes the activity.
 */
package core.schoox.dashboard.employees.tools.exam;

import android.os.Bundle;
import android.view.View;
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

import core.schoox.utils.AppUtils;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.CircleImageView;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;

import app.comments.AttemptsFragment;
import app.exam.ExamResultFragment;
import app.exam.unlock.UnlockExamFragment;
import app.exams.ExamAttemptInfo;
import app.exams.ExamStatsViewModel;
import app.exams.ExamTab;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Displays a specific exam attempt in a Dashboard view.
 */
public class Activity_DashboardExamTools extends SchooxActivity implements UnlockExamFragment.UnlockCallback, AlertDialogFragment.DialogClickListener {

    private TextView nameText;
    private CircleImageView avatar;
    private TextView statusText;
    private LinearLayout header;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private LinearLayout infoPanel;
    private RelativeLayout sideLayout;
    private RoundedImageView headerImage;
    private FrameLayout fragmentContainer;

    /**
     * True when the layout contains the fragment container; sideLayout, infoPanel and
     * fragmentContainer are assigned only then and stay null otherwise.
     */
    private boolean twoPane;
    /**
     * Makes the attempts dashboard load run only on the first selection of the ATTEMPTS tab.
     */
    private boolean attemptsLoaded;
    /**
     * Ordered tabs shown by the pager; pager positions, mediator positions and the preselection
     * all index into this list.
     */
    private final ArrayList<ExamTab> tabs = new ArrayList<>();

    private long examId, userId;
    /**
     * myDashboard is passed to the dashboard load and preselectedTab is a tab id matched by
     * ExamTab.findBy; both come from the intent on first launch and from the saved state
     * afterwards.
     */
    private boolean myDashboard;
    private String preselectedTab;
    private ExamStatsViewModel viewModel;
    /**
     * Set in bindExam and reused in the unlock message, so it holds the last bound member's name.
     */
    private String fullName;

    /**
     * Both images share the photo placeholder for loading and errors: the header image loads the
     * user photo and the avatar loads getPhoto.
     */
    private void bindExam(ExamAttemptInfo examAttempt) {

        int errorDrawable = DrawableRes.photoPlaceholder;

        //Image
        Picasso.get()
                .load(examAttempt.getUserPhoto())
                .fit()
                .placeholder(errorDrawable)
                .error(errorDrawable)
                .into(headerImage);

        //Name
        fullName = examAttempt.getUserName() + " " + examAttempt.getSurname();
        nameText.setText(fullName);

        //Avatar
        Picasso.get()
                .load(examAttempt.getPhoto())
                .fit()
                .placeholder(errorDrawable)
                .error(errorDrawable)
                .into(avatar);

        //Exam name
        statusText.setText(examAttempt.getName());
    }

    /**
     * Create the fragment shown for a tab
     *
     * @return The desired fragment.
     */
    private Fragment createFragment(ExamTab examTab) {
        // Only called for the two-pane container, which receives tabs.get(0), the INFO tab, so the
        // default branch supplies an ExamResultFragment.
        switch (examTab) {
            case ACTIONS:
                return UnlockExamFragment.newInstance(examId, userId, this);
            case ATTEMPTS:
                return AttemptsFragment.newInstance(examId, userId);
            default:
                return ExamResultFragment.newInstance();
        }
    }

    private void setupTabs(ExamAttemptInfo examAttempt) {
        // Entries are appended in the order INFO, then ACTIONS when the attempt allows granting
        // attempts, then ATTEMPTS.
        tabs.add(ExamTab.INFO);

        if (examAttempt.getCanGrantAttempts())
            tabs.add(ExamTab.ACTIONS);

        tabs.add(ExamTab.ATTEMPTS);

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

            // ATTEMPTS is always left after INFO is removed, so the side panel keeps its fixed
            // 384dp width.
            showSidePanel();
        } else {
            FrameLayout sideLayout = findViewById(ViewIds.tabsContainer);

            // Hides the tab strip when the pager holds a single page.
            if (tabs.size() == 1)
                sideLayout.setVisibility(View.GONE);
            else
                sideLayout.setVisibility(View.VISIBLE);
        }

        // The list holds at least one tab in either layout, so the limit is valid for ViewPager2,
        // which rejects 0; e.g. two-pane [ACTIONS, ATTEMPTS] gives 2.
        viewPager.setOffscreenPageLimit(tabs.size());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Activity_DashboardExamTools.this.onPageSelected(position);
            }
        });

        // This adapter keeps the default position-based item ids.
        final CurriculumPagerAdapter adapter = new CurriculumPagerAdapter(this);
        viewPager.setAdapter(adapter);

        // After the mediator attaches, a non-null preselected tab is selected; e.g. ATTEMPTS is
        // position 2 in [INFO, ACTIONS, ATTEMPTS] but 1 in two-pane [ACTIONS, ATTEMPTS].
        new TabLayoutMediator(tabLayout, viewPager, this::configureTab).attach();

        // The position is the preselected tab's index in the current list of tabs.
        if (preselectedTab != null)
            viewPager.setCurrentItem(tabs.indexOf(ExamTab.findBy(preselectedTab)));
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
        avatar = findViewById(ViewIds.examImage);
        statusText = findViewById(ViewIds.examTitle);
        viewPager = findViewById(ViewIds.viewPager);
        tabLayout = findViewById(ViewIds.tabLayout);

        // Registered before loadMembers so its result reaches onExamLoaded.
        viewModel.membersData.observe(this, dataAPI -> onExamLoaded(dataAPI));
        viewModel.loadMembers(examId, userId);
    }

    private void configureTab(TabLayout.Tab tab, int pos) {
        tab.setText(tabs.get(pos).getTabName());
    }

    /**
     * Skips loading states; null or error code -1000 shows a generic error and builds nothing.
     */
    private void onExamLoaded(ExamAttemptInfo examAttempt) {
        if (examAttempt == null || examAttempt.getErrorCode() == -1000) {
            AppUtils.showError(this);
            return;
        }

        if(examAttempt.isLoading())
            return;

        hideHeader();
        showExam(examAttempt);
    }

    private void showExam(ExamAttemptInfo examAttempt) {
        bindExam(examAttempt);
        setupTabs(examAttempt);
    }

    /**
     * Used only in two-pane mode, where initViews has assigned infoPanel and sideLayout.
     */
    private void showSidePanel() {
        infoPanel.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(384),
                LinearLayout.LayoutParams.MATCH_PARENT);

        sideLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onDialogClick(String requestID, boolean isPositiveButton, Serializable data) {
        // Only a positive click on the dialog carrying the newAttempt request id closes the
        // screen.
        if ("newAttempt".equals(requestID) && isPositiveButton)
            finish();
    }

    public void hideHeader() {
        header.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityDashboardExamTools);

        viewModel = new ViewModelProvider(this).get(ExamStatsViewModel.class);

        // The saved state takes precedence so the values survive recreation; missing values fall
        // back to 0, false or null.
        if (savedInstanceState == null) {
            examId = getIntent().getLongExtra("examId", 0);
            userId = getIntent().getLongExtra("userId", 0);
            myDashboard = getIntent().getBooleanExtra("myDashboard", false);
            preselectedTab = getIntent().getStringExtra("preselectedTab");
        } else {
            examId = savedInstanceState.getLong("examId", 0);
            userId = savedInstanceState.getLong("userId", 0);
            myDashboard = savedInstanceState.getBoolean("myDashboard", false);
            preselectedTab = savedInstanceState.getString("preselectedTab");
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
        outState.putLong("examId", examId);
        outState.putLong("userId", userId);
        outState.putBoolean("myDashboard", myDashboard);
        outState.putString("preselectedTab", preselectedTab);
    }

    public void onPageSelected(int position) {
        // Maps the position to its tab; only ATTEMPTS starts a request, once, passing myDashboard
        // along.
        ExamTab examTab = ExamTab.findBy(tabs.get(position).getId());

        if (examTab == ExamTab.ATTEMPTS && !attemptsLoaded) {
            attemptsLoaded = true;
            viewModel.loadDashboard(examId, userId, myDashboard);
        }
    }

    @Override
    public void onUnlockRequired() {
        // Builds a single-button dialog with the newAttempt request id so onDialogClick can
        // recognise it; %s in the translated text is filled with the full name from bindExam.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();

        String message = String.format(AppUtils.translate("Unlock was successful %s has one more attempt."), fullName);

        AlertDialogFragment dialog = builder.setRequestId("newAttempt")
                .setMessage(message)
                .setOkText(AppUtils.translate("OK"))
                .build();

        dialog.show(getSupportFragmentManager(), "newAttempt");
    }

    /**
     * Builds exam pages from the shared tabs list and caches one fragment per tab type, returning
     * the cached instance on later calls for the same tab.
     */
    private class CurriculumPagerAdapter extends FragmentStateAdapter {

        private ExamResultFragment infoFragment;
        private UnlockExamFragment actionsFragment;
        private AttemptsFragment attemptsFragment;

        CurriculumPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public int getItemCount() {
            return tabs.size();
        }

        @Override
        public Fragment createFragment(int position) {
            ExamTab examTab = ExamTab.findBy(tabs.get(position).getId());

            switch (examTab) {
                case INFO:
                    if (infoFragment == null)
                        infoFragment = ExamResultFragment.newInstance();
                    return infoFragment;
                case ACTIONS:
                    if (actionsFragment == null)
                        actionsFragment = UnlockExamFragment.newInstance(examId, userId, Activity_DashboardExamTools.this);
                    return actionsFragment;
                case ATTEMPTS:
                    if (attemptsFragment == null)
                        attemptsFragment = AttemptsFragment.newInstance(examId, userId);
                    return attemptsFragment;
                default:
                    return null;
            }
        }
    }
}

/*
 * Loads one job training through the activity-scoped SyraLorCardViewModel and lays out its menu
 * items as pages. onCreate reads the id, type, trainee id and past-completion count from the
 * intent or the saved state, hands them to the view model and starts loadTasks. The tasksData
 * observer routes each result to applyData, which fills the header and calls populateTabs. In the
 * two-column layout the first menu item's fragment is committed into the side container, and the
 * remaining items feed a ViewPager2 through TabPagerAdapter. That adapter indexes the same steps
 * list as configureTab and onPageSelected, and page selection starts each page's view model load
 * at most once per id.
 */
package core.schoox.job_training_new.job_training_card;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;

import elverio.SyraLorActionsFragment;
import elverio.SyraLorDetails;
import elverio.MenuItem2;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * Shows a job training with one tab per menu item.
 *
 * When the layout contains a side container, the first menu item is shown there
 * and only the remaining items are shown as tabs.
 */
public class Activity_SyraLor extends SchooxActivity {

    // ── Shared header widgets ─────────────────────────────────────────────
    private RoundedImageView coverImage;
    private TextView coverTitle;
    private RoundedImageView headerImage;
    private TextView headerName;
    private LinearLayout headerLayout;
    private ProgressBar loadingBar;
    private SyraLorCardViewModel viewModel;
    private RelativeLayout rootLayout;
    private LinearLayout emptyState;
    private TextView emptyText;
    private long syraLorId;
    private long traineeId;
    private long syraLorType;
    /**
     * Passed to the view model as its status; DetailsFragment shows the past-completions row only
     * when this is above zero.
     */
    private int pastCompletions;

    // ── 2-column panel widgets ────────────────────────────────────────────
    /** Panel whose width changes when the sidebar is shown or hidden. */
    private LinearLayout contentPanel;
    /** Hidden when no menu items remain after the first one. */
    private LinearLayout sidebar;
    /** Hosts the fragment of the first menu item. */
    private FrameLayout fragmentContainer;

    // ── Booleans ────────────────────────────────────────────────────────
    /** Flags to track which tabs have already loaded their data */
    private boolean detailsLoaded     = false;
    private boolean tasksLoaded       = false;
    /**
     * Set on the first selection of a manageActions page, but no load is tied to it.
     */
    private boolean manageActionsLoaded = false;
    /** True when the layout contains the fragmentContainer view */
    private boolean hasFragmentContainer = false;

    // ── Tabbed widgets ────────────────────────────────────────────────────
    private ViewPager2  viewPager;
    private TabLayout tabLayout;
    private TabLayoutMediator tabMediator;

    // ── Data ───────────────────────────────────────────────────────────────
    private ArrayList<MenuItem2> steps;
    private SyraLorDetails syraLorData;
    private TabPagerAdapter pagerAdapter;

    // ── Bundle state ───────────────────────────────────────────────────────
    private Bundle extras;

    @Override protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(LayoutIds2.activity_job_training);

          SyraLorCardViewModel mModel = new ViewModelProvider(this
          ).get(SyraLorCardViewModel.class);
          this.viewModel = mModel;

          // A fresh start reads the launch intent; a recreation reads the bundle written by
          // onSaveInstanceState, which uses the same four keys, so both paths yield the same
          // values.
          if (savedInstanceState == null) {
               extras = getIntent().getExtras();
          } else {
               extras = savedInstanceState;
          }

          // Missing keys default to 0; a trainee id of 0 hides the trainee header in initViews and
          // in applyData.
          syraLorId      = extras.getLong("id", 0L);
          syraLorType    = extras.getLong("jt_type", 0L);
          traineeId          = extras.getLong("trainee_id", 0L);
          pastCompletions    = extras.getInt("pastCompletions", 0);

          // These setters run before initViews, whose last step calls loadTasks, and the fragments
          // read these values back from the same view model.
          viewModel.setJobId(syraLorId);
          viewModel.setTraineeId(traineeId);
          viewModel.setJobType(syraLorType);
          viewModel.setStatus(pastCompletions);

          // Starts empty so the field is never null before populateTabs replaces it with the
          // result's menu items.
          steps = new ArrayList<>();
          initViews();
    }

    @Override protected void onDestroy() {
           super.onDestroy();

           // Sent as a local broadcast on every destroy, including a recreation after a
           // configuration change.
           LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update-ojt-members-list"));

           // Clears the view models held for this activity, including the one the fragments share.
           if (getViewModelStore() != null) {
               getViewModelStore().clear();
           }
     }

    @Override protected void onSaveInstanceState(Bundle outState) {
          super.onSaveInstanceState(outState);
          // Mirrors the keys read in onCreate; renaming a key means changing it in both places.
          outState.putLong("id",             syraLorId);
          outState.putLong("trainee_id",     traineeId);
          outState.putLong("jt_type",        syraLorType);
          outState.putInt("pastCompletions", pastCompletions);
    }

    private void initViews() {
        setActivityTitle(AppUtils.translate("On-the-Job Training"));

        rootLayout   = findViewById(ViewIds.root_layout);

        headerLayout = findViewById(ViewIds.trainee_layout);
        // Hidden up front when no trainee id was passed; applyData decides again once data
        // arrives.
        headerLayout.setVisibility(traineeId > 0 ? View.VISIBLE : View.GONE);

        headerImage  = findViewById(ViewIds.trainee_image);
        headerName   = findViewById(ViewIds.trainee_name);

        loadingBar   = findViewById(ViewIds.progress_bar);
        // Stays visible until the observer receives the first result that is not loading.
        loadingBar.setVisibility(View.VISIBLE);

        coverImage     = findViewById(ViewIds.cover_image);
        coverTitle   = findViewById(ViewIds.cover_title);
        viewPager    = findViewById(ViewIds.view_pager);
        tabLayout    = findViewById(ViewIds.tab_layout);
        emptyState   = findViewById(ViewIds.empty_layout);

        // ── Empty state setup ──────────────────────────────────────────
        emptyText       = findViewById(ViewIds.empty_text);
        emptyText.setText(AppUtils.translate("No data to show"));

        // ── Detect 2-column layout ────────────────────────────────────
        hasFragmentContainer = findViewById(ViewIds.content_container) != null;
        if (hasFragmentContainer) {
            contentPanel     = findViewById(ViewIds.content_panel);
            sidebar      = findViewById(ViewIds.sidebar);
            fragmentContainer      = findViewById(ViewIds.content_container);
        }

        viewModel.tasksData.observe(this, new Observer<SyraLorDetails>() {
            @Override public void onChanged(SyraLorDetails data) {
                if (data == null) {
                    applyData(null);
                    return;
                }

                // Every emission updates the spinner; loading emissions stop here and leave the
                // content untouched.
                loadingBar.setVisibility(data.isLoading() ? View.VISIBLE : View.GONE);

                if (!data.isLoading()) {
                    // Only code 200 is applied; any other finished result shows an error or
                    // message and then falls through to the empty state via applyData(null).
                    if (data.getCode() == 200) {
                        applyData(data);
                    } else {
                        if (AppUtils.nullIfEmpty(data.getMessage()) != null) {
                            // A non-empty message with code -1000 appears in a dialog that cannot
                            // be cancelled, and its OK button leaves the screen through
                            // onBackPressed.
                            if (data.getCode() == -1000) {
                                Dialog mAlert = new AlertDialog.Builder(Activity_SyraLor.this)
                                        .setMessage(data.getMessage())
                                        .setPositiveButton(AppUtils.translate("OK"),  (dialog, which) -> {
                                            dialog.dismiss();
                                            onBackPressed();
                                        })
                                        .create();

                                mAlert.setCancelable(false);
                                mAlert.show();
                            } else {
                                AppUtils.showGenericError(Activity_SyraLor.this);
                            }
                        } else {
                            AppUtils.showGenericError(Activity_SyraLor.this);
                        }
                        applyData(null);
                    }
                }
            }
        });

        // Placeholder header before data arrives; visible is false so syraLorData, still null
        // here, is not read.
        bindHeader(null, "", false);
        // Starts the load whose emissions, loading state included, arrive in the tasksData
        // observer above.
        viewModel.loadTasks();
    }

    private void applyData(SyraLorDetails data) {
        // Stored before bindHeader because bindHeader reads the trainee image and name from this
        // field when visible is true.
        syraLorData = data;

        if (data != null) {
            populateTabs(syraLorData);
            viewModel.setJobName(syraLorData.getName());
            // The trainee header shows only for a trainee id above zero that differs from the
            // signed-in member's id; trainee 42 viewed by member 7 shows it, trainee 7 viewed by
            // member 7 hides it.
            bindHeader(syraLorData.getPhoto(), syraLorData.getName(),
                    traineeId > 0 && traineeId != Application_Schoox.getInstance().getMemberId());
        } else {
            // ── Show empty state, hide content ──────────────────────────
            emptyState.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        }
    }

    private void bindHeader(String photoUrl, String name, boolean visible) {
        // Both images fall back to their placeholders on error, and fit() scales the cover to the
        // size of coverImage.
        Picasso.get().load(photoUrl).fit()
                .placeholder(DrawableRes.placeholder_job_training).error(DrawableRes.placeholder_job_training).into(coverImage);

        coverTitle.setText(name);

        if (visible) {
            headerLayout.setVisibility(View.VISIBLE);
            Picasso.get().load(syraLorData.getTraineeImage()).fit()
                    .placeholder(DrawableRes.placeholder_avatar).error(DrawableRes.placeholder_avatar).into(headerImage);
            headerName.setText(syraLorData.getTraineeName());
        } else {
            headerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Unknown ids fall back to the details fragment here, as they do in the pager adapter.
     */
    private Fragment createTabFragment(String itemId, ArrayList subMenus) {
        switch (itemId) {
            case "tasks":
                return SyraLorCardFragment.newInstance();
            case "manageActions":
                // Only the manage-actions fragment receives the item's sub-menus.
                return SyraLorActionsFragment.newInstance(subMenus);
            default:
                return DetailsFragment.newInstance();
        }
    }

    private void populateTabs(SyraLorDetails data) {
        // The pager, tab titles and page callbacks all index into this field, so it must be set
        // before any of them is built.
        this.steps = data.getMenuItems();

        // With no items every content view is hidden, including the side container, and no
        // fragment is committed.
        if (steps.isEmpty()) {
            emptyState.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            if (hasFragmentContainer) {
               fragmentContainer.setVisibility(View.GONE);
            }
            return;
        } else {
            emptyState.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);

            if (hasFragmentContainer) {
                fragmentContainer.setVisibility(View.VISIBLE);
            }
        }

        if (hasFragmentContainer) {
            // The first menu item goes to the side container instead of a tab
            MenuItem2 firstItem = steps.get(0);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = createTabFragment(firstItem.getId(), firstItem.getSubMenus());
            transaction.replace(ViewIds.content_container, fragment);
            // commitNow attaches the fragment synchronously, before the item is removed from steps
            // and the pager is built.
            transaction.commitNow();
            // Loads directly rather than through onPageSelected, so the loaded flags stay false
            // for this id.
            loadTabContent(firstItem.getId());

            // After the removal, position 0 of the pager and tabs is the second menu item.
            steps.remove(0);

            // A single menu item leaves no tabs, so the sidebar is hidden, the content panel fills
            // the row, and the pager is never set up.
            boolean mHidden = steps.size() == 0;

            updateSidebarLayout(mHidden);

            if (mHidden) return;
        }

        // steps is non-empty here because the empty and single-item cases returned above, so the
        // limit is at least 1, which ViewPager2 requires; it keeps every page alive at once.
        viewPager.setOffscreenPageLimit(steps.size());

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Activity_SyraLor.this.onPageSelected(position);
            }
        });

        // The adapter gets the same steps list that configureTab and onPageSelected index, so a
        // position means the same item in all three.
        pagerAdapter = new TabPagerAdapter(this, steps);
        viewPager.setAdapter(pagerAdapter);

        tabMediator = new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> configureTab(tab, position));
        // attach builds one tab per adapter item and calls configureTab for each of them.
        tabMediator.attach();

        // Loads the first page's data directly; the loaded flags make a later callback for the
        // same id do nothing.
        onPageSelected(0);
    }

    private void configureTab(TabLayout.Tab tab, int position) {
        MenuItem2 item = steps.get(position);
        tab.setText(item.getTitle());
    }

    /**
     * True hides the sidebar and lets the content panel fill the row; false shows the sidebar and
     * fixes the panel at 384 dp converted to pixels.
     */
    private void updateSidebarLayout(boolean corners) {
        LinearLayout.LayoutParams cParam;

        if (corners) {
            sidebar.setVisibility(View.GONE);
            cParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            sidebar.setVisibility(View.VISIBLE);
            cParam = new LinearLayout.LayoutParams(AppUtils.dpToPx(384), ViewGroup.LayoutParams.MATCH_PARENT);
        }

        contentPanel.setLayoutParams(cParam);
    }

    /**
     * Each known id starts its view model load only on first selection, so returning to the tasks
     * tab does not call loadTrainers again; unknown ids do nothing.
     */
    public void onPageSelected(int position) {
        String itemId =  steps.get(position).getId();

        switch (itemId) {
            case "details":
                if (!detailsLoaded) {
                    detailsLoaded = true;
                    viewModel.loadTrainees();
                }
                break;
            case "tasks":
                if (!tasksLoaded) {
                    tasksLoaded = true;
                    viewModel.loadTrainers();
                }
                break;
            case "manageActions":
                if (!manageActionsLoaded) {
                    manageActionsLoaded = true;
                }
                break;
        }
    }

    /**
     * Unlike onPageSelected, this loads on every call and ignores the loaded flags; ids other than
     * details and tasks do nothing.
     */
    public void loadTabContent(String itemId) {

        switch (itemId) {
            case "details":
                viewModel.loadTrainees();
                break;

            case "tasks":
                viewModel.loadTrainers();
                break;
        }
    }

    /**
     * Builds its pages from the activity's steps list, so in the two-column layout it holds one
     * item fewer than the menu.
     */
    static class TabPagerAdapter extends FragmentStateAdapter {
        private ArrayList<MenuItem2> steps;
        private SyraLorCardFragment tasksFragment;
        private SyraLorActionsFragment manageActionsFragment;
        private DetailsFragment detailsFragment;

        TabPagerAdapter(FragmentActivity fragmentActivity, ArrayList<MenuItem2> steps) {
            super(fragmentActivity);
            this.steps = steps;
        }

        @Override public int getItemCount() { return steps.size(); }

        /**
         * One fragment instance per id is cached and reused; ids other than the three known ones
         * return a new details fragment.
         */
        @Override public Fragment createFragment(int position) {
            MenuItem2 mItem = steps.get(position);
            String itemId = mItem.getId();

            switch (itemId) {
                case "details":
                    if (detailsFragment == null) {
                        detailsFragment = DetailsFragment.newInstance();
                    }
                    return detailsFragment;
                case "tasks":
                    if (tasksFragment == null) {
                        tasksFragment = SyraLorCardFragment.newInstance();
                    }
                    return tasksFragment;
                case "manageActions":
                    if (manageActionsFragment == null) {
                        manageActionsFragment = SyraLorActionsFragment.newInstance(mItem.getSubMenus());
                    }
                    return manageActionsFragment;
            }

            return DetailsFragment.newInstance();
        }
    }
}

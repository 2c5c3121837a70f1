/*
 * Lets the user pick a coaching topic and returns it as the activity result. The topic comes from
 * one of two tabbed lists: academy topics and, when the session enables them, personal topics. A
 * ViewPager2 with a fragment adapter shows one list fragment per tab, and page changes go through
 * onPageSelected. That method loads each tab's first page once and records the visible tab in
 * topicTab. Search text, paging requests and the first load are routed by topicTab to the view
 * model's first-type or second-type loader. Only the picked item survives recreation, and the
 * per-tab loaded flags start false again.
 */
package core.schoox.coaching.coaching_new_session;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.coaching.TitledItem;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;

public class Activity_CoachingSelectTopic extends SchooxActivity implements CoachingSessionListFragment.SessionListener {

    private Handler handler;
    private EditText searchField;

    /**
     * 0 for the academy tab and 1 for the personal tab; it decides which loader search and paging
     * call.
     */
    private int topicTab;
    private Button selectButton;
    private TitledItem selectedTopic;
    private CoachingSessionsViewModel viewModel;
    private long nextSearchTime;
    /**
     * Guards so each tab's first page is requested only once per activity instance. These flags
     * are not saved in instance state.
     */
    private boolean academyLoaded = false;
    private boolean personalLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.coaching_select_topic);

        viewModel = new ViewModelProvider(this).get(CoachingSessionsViewModel.class);
        handler = new Handler();

        if (savedInstanceState != null) {
            selectedTopic = (TitledItem) savedInstanceState.getSerializable("selectedTopic");
        }

        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getViewModelStore() != null) {
            getViewModelStore().clear();
        }
    }

    private void setupViews() {
        setToolbarTitle(AppUtils.translate("Topic"));
        setupToolbar();

        ViewPager2 viewPager = findViewById(ViewIds.view_pager);
        TabLayout tabLayout = findViewById(ViewIds.tab_layout);

        searchField = findViewById(ViewIds.search_input);
        searchField.setHint(AppUtils.translate("Search"));

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Search only once typing has paused for a second
                if (s.length() > 3 || s.length() == 0) {
                    // Uses the same one-second debounce: one to three characters trigger nothing,
                    // and an empty field reloads the unfiltered list of the current tab.
                    nextSearchTime = System.currentTimeMillis() + 1000;
                    handler.postDelayed(() -> search(s), 1000);
                }
            }

            private void search(CharSequence text) {
                if (System.currentTimeMillis() >= nextSearchTime) {
                    // Select is disabled while a new search runs, so an earlier pick cannot be
                    // confirmed until an item is tapped again and onItemSelected re-enables it.
                    selectButton.setEnabled(false);
                    if (topicTab == 0) {
                        viewModel.loadFirstTypeList("", text.toString(), 0);
                    } else {
                        viewModel.loadSecondTypeList("", text.toString(), 0);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        selectButton = findViewById(ViewIds.select_button);
        selectButton.setText(AppUtils.translate("Select"));
        selectButton.setOnClickListener(this::onSelectClicked);

        FrameLayout personalTab = findViewById(ViewIds.personal_tab_container);
        // The personal tab's container follows the same session flag that sets the adapter's page
        // count, so both agree on whether a second page exists.
        if (Application_Schoox.getInstance().getSession().isPersonalTopicsEnabled()) {
            personalTab.setVisibility(View.VISIBLE);
        } else {
            personalTab.setVisibility(View.GONE);
        }

        // A limit of 2 keeps both pages' fragments alive, so switching tabs does not rebuild a
        // list that has already loaded.
        viewPager.setOffscreenPageLimit(2);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Delegates to the activity's own onPageSelected, so swipes and the explicit call
                // below share one path.
                Activity_CoachingSelectTopic.this.onPageSelected(position);
            }
        });

        viewPager.setAdapter(new TopicPagerAdapter(this));

        // (Page titles row)
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> configureTab(tab, position)).attach();

        // Selects page 0 explicitly so the academy list loads and topicTab is 0 from the start.
        // The academyLoaded flag stops a second request if the pager also reports page 0.
        onPageSelected(0);
    }

    private void onSelectClicked(View view) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedTopic", selectedTopic);
        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);
        hideKeyboard();
        finish();
    }

    /**
     * Titles follow the adapter's page order, and positions other than 0 and 1 get no text.
     */
    private static void configureTab(TabLayout.Tab tab, int position) {
        switch (position) {
            case 0:
                tab.setText(AppUtils.translate("Academy Topics"));
                break;

            case 1:
                tab.setText(AppUtils.translate("Personal Topics"));
                break;

            default:
                // Nothing
        }
    }

    @Override
    public void onItemSelected(TitledItem item) {
        this.selectedTopic = item;
        selectButton.setEnabled(true);
    }

    @Override
    public void onLoadMore(String url, int count) {
        // Load-more requests go to the tab that is currently visible, along with the current
        // search text.
        switch (topicTab) {
            case 0:
                viewModel.loadFirstTypeList(url, searchField.getText().toString(), count);
                break;

            case 1:
                viewModel.loadSecondTypeList(url, searchField.getText().toString(), count);
                break;

            default:
                // Nothing
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectedTopic", selectedTopic);
    }

    /**
     * Public so the pager callback can call it. Positions other than 0 and 1 change nothing and
     * leave topicTab as it was.
     */
    public void onPageSelected(int position) {
        CoachingSessionsViewModel vm = viewModel;

        switch (position) {
            case 0:
                if (!this.academyLoaded) {
                    this.academyLoaded = true;
                    vm.loadFirstTypeList("", "", 0);
                }

                topicTab = 0;
                break;

            case 1:
                if (!this.personalLoaded) {
                    this.personalLoaded = true;
                    vm.loadSecondTypeList("", "", 0);
                }

                topicTab = 1;
                break;

            default:
                // Nothing
        }
    }

    /**
     * Gives the pager one cached list fragment per tab: type 1 for academy and type 2 for
     * personal, both reporting to this activity.
     */
    private class TopicPagerAdapter extends FragmentStateAdapter {

        private CoachingSessionListFragment academyFragment;
        private CoachingSessionListFragment personalFragment;

        TopicPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public int getItemCount() {
            // Reads the session flag on each call, giving one page without personal topics and two
            // with them.
            return Application_Schoox.getInstance().getSession().isPersonalTopicsEnabled() ? 2 : 1;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {

            switch (position) {
                case 0: {
                    // Reuses the stored fragment when it exists instead of creating another
                    // listener-bound instance.
                    academyFragment = (academyFragment != null) ? academyFragment :
                            CoachingSessionListFragment.newInstance(1, Activity_CoachingSelectTopic.this);
                    return academyFragment;
                }

                case 1: {
                    personalFragment = (personalFragment != null) ? personalFragment :
                            CoachingSessionListFragment.newInstance(2, Activity_CoachingSelectTopic.this);
                    return personalFragment;
                }

                default:
                    break;
            }

            return null;
        }
    }

}

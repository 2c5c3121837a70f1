/*
 * Shows a user's credit requirement rules in an academy, for either the current period or all
 * time. Both ids come from the intent or saved state and are handed to a ProfileViewModel, whose
 * countryResult LiveData feeds loading, success and error states to onCreditsLoaded. The two
 * period buttons work as a toggle: each restyles both buttons and asks the view model for page 0
 * of its period. The list or the empty message appears once a 200 response arrives, and the
 * content area stays hidden until then.
 */
package core.schoox.profile;

import app.profile.ProfileViewModel;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

public class Activity_CreditRules extends SchooxActivity {
    private RelativeLayout contentLayout;
    private RecyclerView creditsRecycler;
    private ProgressBar progressBar;

    /**
     * -1 when neither the intent nor the saved state holds a user id.
     */
    private long userId;
    private Button currentPeriodButton;
    private Button allTimeButton;
    private TextView descriptionText;
    private LinearLayout emptyLayout;
    private TextView emptyText;

    private RatesAdapter creditRulesAdapter;
    private ProfileViewModel viewModel;

    /**
     * -1 when neither the intent nor the saved state holds an "acadId".
     */
    private long academyId;

    private void setListeners() {
        allTimeButton.setOnClickListener(v -> onAllTimeClicked(v));
        currentPeriodButton.setOnClickListener(v -> onCurrentPeriodClicked(v));
    }

    private void findViews() {
        contentLayout = findViewById(ViewIds.content_layout);
        contentLayout.setVisibility(View.GONE);
        creditsRecycler = findViewById(ViewIds.credit_rules_list);
        progressBar = findViewById(ViewIds.progress_bar);
        currentPeriodButton = findViewById(ViewIds.current_period_button);
        allTimeButton = findViewById(ViewIds.all_time_button);
        descriptionText = findViewById(ViewIds.period_description);
        emptyLayout = findViewById(ViewIds.empty_layout);
        emptyText = findViewById(ViewIds.empty_text);

        allTimeButton.setText(AppUtils.localize("All Time"));
        currentPeriodButton.setText(AppUtils.localize("Current Period"));
        descriptionText.setText(AppUtils.localize("Select a period to view credits that are bestowed to you."));
        emptyText.setText(AppUtils.localize("No Credits & Certificates"));
    }

    /**
     * The ids are set before any page is requested, since onCreate calls requestPage only after
     * this. The observer is tied to the activity's lifecycle.
     */
    private void observeData() {
        viewModel.setUserId(userId);
        viewModel.setAcademyId(academyId);
        viewModel.countryResult.observe(this, response -> onCreditsLoaded((ProfileResponse) response));
    }

    private void onAllTimeClicked(View view) {
        updateButtonStyles(false);
        // Second argument 1 asks for all time and 0 for the current period; the first argument is
        // 0 in every call.
        viewModel.requestPage(0, 1);
    }

    private void onCurrentPeriodClicked(View view) {
        updateButtonStyles(true);
        viewModel.requestPage(0, 0);
    }

    /**
     * A null response shows an error. While loading, only the progress bar changes; a finished
     * non-200 response shows an error and leaves the earlier content as it was.
     */
    private void onCreditsLoaded(ProfileResponse response) {
        if (response == null) {
            AppUtils.showErrorMessage(this);
        } else {
            progressBar.setVisibility(response.isLoading() ? View.VISIBLE : View.GONE);
            if (!response.isLoading()) {
                if (response.getStatusCode() == 200) {
                    showRules(response);
                } else {
                    AppUtils.showErrorMessage(this);
                }
            }
        }
    }

    /**
     * Each successful load builds a new adapter that replaces the previous list; an empty rule
     * list shows the empty layout instead. The content area first becomes visible here.
     */
    private void showRules(ProfileResponse response) {
        if (response.getRules().size() > 0) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            creditsRecycler.setLayoutManager(layoutManager);
            creditRulesAdapter = new RatesAdapter(response.getRules());
            creditsRecycler.setAdapter(creditRulesAdapter);
            creditsRecycler.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            creditsRecycler.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * mutate gives each drawable its own state, so restyling these buttons does not alter other
     * users of the same resources. The selected button gets the "on" background and text colour,
     * and the other gets "off".
     */
    private void updateButtonStyles(boolean isCurrentPeriod) {

        Drawable buttonOn = DrawableCompat.wrap(ContextCompat.getDrawable(this, DrawableRes.period_button_selected).mutate());

        Drawable buttonOff = DrawableCompat.wrap(ContextCompat.getDrawable(this, DrawableRes.period_button_unselected).mutate());

        if (isCurrentPeriod) {
            currentPeriodButton.setBackground(buttonOn);
            currentPeriodButton.setTextColor(ContextCompat.getColor(this, ColorRes.period_text_selected));

            allTimeButton.setBackground(buttonOff);
            allTimeButton.setTextColor(ContextCompat.getColor(this, ColorRes.period_text_unselected));

        } else {
            allTimeButton.setBackground(buttonOn);
            allTimeButton.setTextColor(ContextCompat.getColor(this, ColorRes.period_text_selected));

            currentPeriodButton.setBackground(buttonOff);
            currentPeriodButton.setTextColor(ContextCompat.getColor(this, ColorRes.period_text_unselected));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_credit_rules);
        // The view model is retained across configuration changes, but onCreate still resets the
        // buttons to the current period and requests it again.
        viewModel = ViewModelProviders.of(this).get(ProfileViewModel.class);

        userId = savedInstanceState == null ? getIntent().getLongExtra("userId", -1L) : savedInstanceState.getLong("userId", -1L);
        academyId = savedInstanceState == null ? getIntent().getLongExtra("acadId", -1L) : savedInstanceState.getLong("acadId", -1L);

        setActionBarTitle(AppUtils.localize("Credit Requirement Rules"));
        setupToolbar();

        findViews();
        observeData();
        setListeners();

        // The screen opens on the current period.
        updateButtonStyles(true);
        viewModel.requestPage(0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Both ids are saved so onCreate reads them back from the bundle on recreation.
        savedInstanceState.putSerializable("userId", userId);
        savedInstanceState.putSerializable("acadId", academyId);
    }
}

/*
 * Shows one onboarding profile: onCreate reads the title and id from the intent extras, or from
 * saved state after recreation, and observes the profile from OnBoardingViewModel. It then shows
 * the spinner and default labels and asks the view model to load the profile. When a profile
 * arrives, bindProfile hides the spinner and either shows an error for null or fills the
 * statistics and a horizontal SectionAdapter. Clicks on activities travel back up through the
 * adapters to onItemClick, which opens a detail dialog only for type 3. onSaveInstanceState stores
 * the title and id so a recreated screen loads the same profile again.
 */
package core.schoox.my_onboarding;

import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.binding.DashboardBinding;
import app.dashboard.model.ChainActivity;
import app.members.MemberDetailDialog;
import app.profile.BadgeDetailDialog;
import app.resources2.LayoutIds2;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.SchooxActivity;

import java.text.DecimalFormat;

import onboarding2.OnBoardingActivity;
import onboarding2.OnBoardingProgress;
import onboarding2.OnBoardingViewModel;

public class Activity_MyOnBoardingProfile extends SchooxActivity implements SectionAdapter.ItemClickListener {
    private String onBoardingTitle;
    private String onBoardingId;
    /**
     * Set from the profile's isMore flag on each successful bind.
     */
    private boolean skillsEnabled = false;
    private OnBoardingViewModel viewModel;
    private SectionAdapter adapter;
    private DashboardBinding binding;
    /**
     * Percentages keep at most two decimals and drop trailing zeros, e.g. 66.666 becomes "66.67"
     * and 50.0 becomes "50".
     */
    private DecimalFormat percentFormat = new DecimalFormat("0.##");

    /**
     * Shows the loading state: spinner visible and the statistics area hidden until bindProfile
     * runs. The second and fourth labels get defaults that bindProfile later replaces with labels
     * from the server.
     */
    private void bindStaticTexts() {
        setToolbarTitle(onBoardingTitle);

        binding.progressBar.setVisibility(View.VISIBLE);
        binding.toolbarLayout.setVisibility(View.GONE);

        // Account type 5 gets a different schedule title; every other type gets the onboarding
        // one.
        if (AppUtils.getAccountType(Application_Schoox.getInstance()) == 5) {
            binding.titleText.setText(AppUtils.translate("Transitions Schedule"));
        } else {
            binding.titleText.setText(AppUtils.translate("Onboarding Schedule"));
        }

        binding.headerText.setText(AppUtils.translate("Statistics"));
        binding.secondText.setText(AppUtils.translate("Assignment date:"));
        binding.fourthText.setText(AppUtils.translate("Current day:"));
    }

    private void bindProfile(OnBoardingProgress progress) {
        // The spinner is hidden for both outcomes, so a null profile leaves only the error and the
        // hidden statistics area.
        binding.progressBar.setVisibility(View.GONE);

        if (progress == null) {
            AppUtils.showError(this);
        } else {
            skillsEnabled = progress.isMore();

            binding.toolbarLayout.setVisibility(View.VISIBLE);

            // The fourth label gets the server's day label plus a colon, replacing the default set
            // in bindStaticTexts.
            binding.thirdText.setText(progress.getCurrentDayValue());
            binding.fourthText.setText(progress.getCurrentDayLabel() + ":");

            binding.firstText.setText(DateTimeUtils.formatStoredDate(progress.getAssignmentDateUtc()));
            binding.secondText.setText(progress.getAssignmentDateLabel() + ":");

            // The assessment row and its two bars are shown only when the profile asks for
            // assessments; otherwise all three are hidden.
            if (progress.isShowAssessments()) {
                binding.actionLayout.setVisibility(View.VISIBLE);
                binding.fourthProgress.setVisibility(View.VISIBLE);
                binding.thirdProgress.setVisibility(View.VISIBLE);

                StringBuilder text = new StringBuilder(AppUtils.translate("Skill assessment:"));
                // The percentage text depends on hasDelayedActivity, but the bar is set in both
                // cases. The cast truncates, so 66.67 fills the bar to 66.
                if (progress.hasDelayedActivity()) {
                    text.append(" ").append(percentFormat.format(progress.getRequestAssessmentCompleted())).append("%");
                } else {
                    text.append(" -%");
                }

                binding.actionText.setText(text.toString());
                binding.fourthProgress.setProgress((int) progress.getRequestAssessmentCompleted());
            } else {
                binding.actionLayout.setVisibility(View.GONE);
                binding.fourthProgress.setVisibility(View.GONE);
                binding.thirdProgress.setVisibility(View.GONE);
            }

            StringBuilder text = new StringBuilder(AppUtils.translate("Training Completion:"));
            binding.statusText.setVisibility(View.VISIBLE);
            // The completion breakdown shows only when there is pending activity; otherwise the
            // total reads "-%" and the on-time and delayed lines are hidden.
            if (progress.hasPendingActivity()) {
                binding.dateText.setVisibility(View.VISIBLE);
                binding.nameText.setVisibility(View.VISIBLE);

                text.append(" ").append(percentFormat.format(progress.getTrainingCompleted())).append("%");
                binding.dateText.setText(AppUtils.translate("On time:") + (" " + percentFormat.format(progress.getTrainingOnTimeCompleted()) + "%"));
                binding.nameText.setText(("" + AppUtils.translate("Delayed:")) + (" " + percentFormat.format(progress.getTrainingDelayed()) + "%"));
            } else {
                text.append(" -%");
                binding.dateText.setVisibility(View.GONE);
                binding.nameText.setVisibility(View.GONE);
            }

            binding.statusText.setText(text.toString());
            binding.secondProgress.setProgress((int) progress.getTrainingCompleted());

            // A new adapter is built for every emission, so a repeated profile replaces the whole
            // activity list rather than updating it.
            adapter = new SectionAdapter();
            binding.recyclerView.setAdapter(adapter);
            binding.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            binding.recyclerView.setNestedScrollingEnabled(true);

            // The profile duration goes into the adapter's long argument, which the nested lists
            // use as their number of day cells.
            adapter.setData(progress.getActivities(), progress.getProfileDuration(), this);
        }
    }

    private void showDialog(ChainActivity item) {
        MemberDetailDialog memberDetailDialog = MemberDetailDialog.newInstance(item);
        FragmentManager fm = getSupportFragmentManager();
        // The badge dialog's TAG is reused as the fragment tag for the member dialog.
        memberDetailDialog.show(fm, BadgeDetailDialog.TAG);
    }

    // Only announcements open a detail dialog
    @Override
    public void onItemClick(OnBoardingActivity item) {
        // The activity title becomes the message of a new ChainActivity, which is all the dialog
        // receives.
        if (item.getType() == 3) {
            ChainActivity activity = new ChainActivity();
            activity.setMessage(item.getTitle());
            showDialog(activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, LayoutIds2.activity_my_onboarding_profile);
        viewModel = new ViewModelProvider(this).get(OnBoardingViewModel.class);

        // A null bundle means a first launch, so the intent must carry extras; on recreation the
        // saved values are used and the extras are not read.
        if (savedInstanceState == null) {
            onBoardingTitle = getIntent().getExtras().getString("onBoardingTitle", "");
            onBoardingId = getIntent().getExtras().getString("onBoardingId", "");
        } else {
            onBoardingTitle = savedInstanceState.getString("onBoardingTitle", "");
            onBoardingId = savedInstanceState.getString("onBoardingId", "");
        }

        // LiveData delivers only once the activity is started. On a recreated screen whose view
        // model already holds a profile, bindProfile therefore runs after bindStaticTexts and
        // overwrites its default labels, rather than the reverse.
        viewModel.getProfile().observe(this, progress -> bindProfile((OnBoardingProgress) progress));

        bindStaticTexts();
        // The load is requested on every creation, including after rotation, so the profile is
        // fetched again each time.
        viewModel.loadProfile(onBoardingId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both values must be saved here, or a recreated activity would fall back to empty strings
        // and load an empty id.
        outState.putString("onBoardingTitle", onBoardingTitle);
        outState.putString("onBoardingId", onBoardingId);
    }
}

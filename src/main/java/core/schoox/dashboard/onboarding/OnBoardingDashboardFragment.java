/*
 * Shows the onboarding dashboard as a list of team profiles. A ReportingState carrying the
 * reporting id travels in the arguments and in the saved state under the key "state". onCreate
 * restores it and gets the view model, onCreateView binds the layout and starts the load with the
 * session's filter selection, and onViewCreated observes the loaded report and hands it to the
 * adapter; tapping a row opens the profile screen. The order matters: initView needs the view
 * model from onCreate, and showReport needs the adapter built in initView.
 */
package core.schoox.dashboard.onboarding;

import app.binding.PageBinding;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.dashboard.onboarding.profile.Activity_OnBoardingProfile;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import app.filter.FilterSelection;

import java.io.Serializable;

import app.dashboard.model.OnboardingReport;
import app.dashboard.model.TeamReport;

import onboarding.OnBoardingViewModel;

import app.resources2.LayoutIds2;

public class OnBoardingDashboardFragment extends Fragment implements ProfileAdapter.OnProfileClickListener {
    private ReportingState state;
    private OnBoardingViewModel viewModel;
    private ProfileAdapter adapter;
    private View rootView;
    private RecyclerView recyclerView;

    private void initView(PageBinding binding) {
        recyclerView = binding.itemList;
        adapter = new ProfileAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        binding.setPageData(viewModel);
        FilterSelection filterState = Application_Schoox.getInstance().getSession().getFilterSelection();
        // The load runs each time the view is created, using the filter values the session holds
        // at that moment.
        viewModel.load(state.reportingId, filterState.getStyleType(), filterState.getAboveUnit(), filterState.getUnit(), filterState.getJob());
    }

    private void showReport(OnboardingReport report) {
        // A null report shows the generic error and leaves the list as it was.
        if (report != null) {
            adapter.setFlag(report.isShowPerformance());
            adapter.setItems(report.getDetails().getObs());
        } else {
            AppUtils.showError(getActivity());
        }
    }

    public static OnBoardingDashboardFragment newInstance(ReportingState state) {
        OnBoardingDashboardFragment fragment = new OnBoardingDashboardFragment();
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The bundle must be non-null and hold "state"; newInstance and onSaveInstanceState both write
     * it under that key.
     */
    private void restoreState(Bundle savedInstanceState) {
        state = (ReportingState) savedInstanceState.getSerializable("state");
    }

    @Override
    public void onProfileClick(TeamReport profile) {
        Intent intent = new Intent(getActivity(), Activity_OnBoardingProfile.class);
        Bundle bundle = new Bundle();
        // These three keys are what the profile screen receives as intent extras.
        bundle.putString("profileName", profile.getName());
        bundle.putString("profileId", profile.getId());
        bundle.putLong("lastUpdate", profile.getLastUpdate());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence, so the id survives recreation; on a fresh start the
        // arguments from newInstance supply it.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);

        // Scoped to this fragment, so the view model and its loaded data outlive a configuration
        // change.
        viewModel = new ViewModelProvider(this).get(OnBoardingViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PageBinding binding = DataBindingUtil.inflate(inflater, res.LayoutIds.fragment_on_boarding_dashboard, container, false);
        rootView = binding.getRoot();
        // Lets the binding observe the view model's live data through this lifecycle.
        binding.setLifecycleOwner(this);

        initView(binding);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observing with the view's lifecycle drops the observer when the view is destroyed, so a
        // recreated view does not get a second one.
        viewModel.getInfographics().observe(getViewLifecycleOwner(), report -> showReport((OnboardingReport) report));
    }

    /**
     * Serializable so it can be stored in a Bundle with putSerializable.
     */
    public static class ReportingState implements Serializable {
        final long reportingId;

        public ReportingState(long reportingId) {
            this.reportingId = reportingId;
        }
    }
}

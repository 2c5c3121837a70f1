/*
 * Shows onboarding statistics: header totals, summary progress bars and a grid of per-profile
 * cards backed by OnboardingProfileAdapter. onAttach gets the OnBoardingViewModel, and
 * onCreateView inflates the binding and sets the header titles with the loading bar shown.
 * onViewCreated observes the view model's stats and then calls loadStats. Each stats value goes to
 * applySummary, which fills the summary views and rebuilds the adapter, grid, spacing and scroll
 * listener. Tapping a card opens the profile detail activity with that card's title and id.
 */
package onboarding2;

import app.binding.AbstractListBinding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;

import core.schoox.my_onboarding.Activity_MyOnBoardingProfile;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

import java.text.DecimalFormat;

import app.decoration.SpacingItemDecoration;

public class OnboardingProfilesFragment extends BaseFragment implements OnboardingProfileAdapter.ItemClickListener {

    private AbstractListBinding binding;

    private OnBoardingViewModel viewModel;

    /**
     * Takes the has-more flag from the most recently applied stats.
     */
    private boolean hasDetails = false;

    private OnboardingProfileAdapter adapter;
    private GridLayoutManager       layoutManager;

    /**
     * 2 or 1, chosen in applySummary and read by the span lookup so the footer fills the row.
     */
    private int spanCount;

    private DecimalFormat percentFormat = new DecimalFormat("0.##");

    private View rootView;

    static GridLayoutManager getLayoutManager(OnboardingProfilesFragment fragment) {
        return fragment.layoutManager;
    }

    static int getSpanCount(OnboardingProfilesFragment fragment) {
        return fragment.spanCount;
    }

    /**
     * Lets the anonymous observer in onViewCreated reach the private applySummary.
     */
    static void applySummaryFrom(OnboardingProfilesFragment fragment, OnBoardingStats stats) {
        fragment.applySummary(stats);
    }


    /**
     * Called from onCreateView, so the loading bar stays visible until the first stats arrive.
     * Account type 5 switches the headings to transition wording.
     */
    private void setHeaderTitles() {
        binding.loadingBar.setVisibility(View.VISIBLE);
        binding.emptyLayout.setVisibility(View.GONE);

        int accountType = AppUtils.getAccountType(Application_Schoox.getInstance());
        if (accountType == 5) {
            binding.badgeText.setText(AppUtils.translate("Transition Profiles"));
            binding.titleText.setText(AppUtils.translate("Average Transition Time"));
        } else {
            binding.badgeText.setText(AppUtils.translate("Onboarding Profiles"));
            binding.titleText.setText(AppUtils.translate("Average Onboarding Time"));
        }
    }

    /**
     * Arguments are set to an empty bundle, so no extras are passed in.
     */
    public static OnboardingProfilesFragment newInstance() {
        OnboardingProfilesFragment fragment = new OnboardingProfilesFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }


    private void applySummary(OnBoardingStats aggregate) {
        binding.loadingBar.setVisibility(View.GONE);
        // A null value, as the fetch tasks post on failure, an empty reply or cancellation, shows
        // an error dialog. The list and empty layout are left as they were.
        if (aggregate == null) {
            AppUtils.showErrorDialog(getActivity());
            return;
        }

        // The empty layout is shown for any non-null stats, whether or not profiles follow.
        hasDetails = aggregate.isHasMore();
        binding.emptyLayout.setVisibility(View.VISIBLE);

        // The assessment views appear only when the stats enable assessments. The same flag
        // decides whether each card shows its skill section.
        if (aggregate.isShowAssessments()) {
            binding.summaryLayout.setVisibility(View.VISIBLE);
            binding.fourthProgress.setVisibility(View.VISIBLE);
            binding.thirdProgress.setVisibility(View.VISIBLE);

            StringBuilder builder = new StringBuilder(AppUtils.translate("Avg. Metric Assessment:"));
            builder.append(" " + percentFormat.format(aggregate.getTotalRequestAssessmentCompleted()) + "%");
            binding.countText.setText(builder.toString());

            StringBuilder textBuilder = new StringBuilder(AppUtils.translate("On time:"));
            textBuilder.append(" " + percentFormat.format(aggregate.getTotalRequestAssessmentOnTimeCompleted()) + "%");
            binding.summaryText.setText(textBuilder.toString());

            // Cast to int for the ProgressBar, so 72.9 fills to 72 while the text reads "72.9%".
            binding.fourthProgress.setProgress((int) aggregate.getTotalRequestAssessmentCompleted());
        } else {
            binding.summaryLayout.setVisibility(View.GONE);
            binding.fourthProgress.setVisibility(View.GONE);
            binding.thirdProgress.setVisibility(View.GONE);
        }


        StringBuilder r2Builder = new StringBuilder(AppUtils.translate("Avg. Training Completion:"));
        r2Builder.append(" " + percentFormat.format(aggregate.getTotalTrainingCompleted()) + "%");
        binding.footerText.setText(r2Builder.toString());

        StringBuilder trainBuilder = new StringBuilder(AppUtils.translate("On time:"));
        trainBuilder.append(" " + percentFormat.format(aggregate.getTotalTrainingOnTimeCompleted()) + "%");
        binding.actionText.setText(trainBuilder.toString());

        binding.secondProgress.setProgress((int) aggregate.getTotalTrainingCompleted());
        binding.badgeLabel.setText(String.valueOf(aggregate.getTotalOnBoardings()));

        // The translated pattern must keep one %d placeholder, with the average day count filled
        // in. A value of 12 gives "Days: 12".
        binding.subtitleText.setText(String.format(AppUtils.translate("Days: %d"), aggregate.getAverageDaysDuration()));

        // With no profiles the list is hidden and the method returns before building an adapter,
        // so any earlier adapter stays attached.
        if (aggregate.getOnBoardings() == null || aggregate.getOnBoardings().isEmpty()) {
            binding.recyclerList.setVisibility(View.GONE);
            return;
        }

        binding.recyclerList.setVisibility(View.VISIBLE);

        // sectionOne is null in layout variants that lack that view. Its presence selects a
        // two-column grid instead of one column.
        boolean showExtraView = binding.sectionOne != null;

        adapter = new OnboardingProfileAdapter(this, aggregate.isShowAssessments());
        binding.recyclerList.setAdapter(adapter);

        spanCount = showExtraView ? 2 : 1;

        layoutManager = new GridLayoutManager(getContext(), spanCount);
        // The footer row spans every column and other rows take one. With two columns and the
        // footer shown, the last row fills the width.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.isShowFooter() && position == adapter.getItemCount() - 1) {
                    return spanCount;
                }
                return 1;
            }
        });
        binding.recyclerList.setLayoutManager(layoutManager);

        // Earlier decorations and scroll listeners are removed first. Otherwise spacing and
        // listeners would pile up each time new stats arrive.
        while (binding.recyclerList.getItemDecorationCount() > 0) {
            binding.recyclerList.removeItemDecorationAt(0);
        }
        binding.recyclerList.clearOnScrollListeners();

        SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(spanCount, AppUtils.dpToPx(getContext(), 6), true);
        binding.recyclerList.addItemDecoration(spacingItemDecoration);

        binding.recyclerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalCount = layoutManager.getItemCount();
                // The list counts as near its end when the last visible position plus five reaches
                // the total. With 20 items, that happens once position 15 is visible.
                int lastItem = layoutManager.findLastVisibleItemPosition() + 5;
                if (totalCount <= lastItem && adapter.isShowFooter()) {

                }
            }
        });

        // The footer is turned off before setItems, so the refresh that setItems triggers counts
        // only the summaries.
        adapter.setShowFooter(false);
        adapter.setItems(aggregate.getOnBoardings());
    }

    @Override
    public void onItemClick(OnBoardingSummary model) {
        // The detail activity reads the title and id from the onBoardingTitle and onBoardingId
        // extras.
        Intent detailIntent = new Intent(getActivity(), Activity_MyOnBoardingProfile.class);
        Bundle bundle = new Bundle();
        bundle.putString("onBoardingTitle", model.getTitle());
        bundle.putString("onBoardingId", model.getId());
        detailIntent.putExtras(bundle);
        startActivity(detailIntent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The view model is scoped to this fragment, so it outlives view recreation and keeps the
        // stats already loaded.
        viewModel = new ViewModelProvider(this).get(OnBoardingViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new binding is made each time the view is created, and setHeaderTitles depends on it.
        binding = (AbstractListBinding) DataBindingUtil.inflate(inflater, LayoutIds2.onboardingProfilesFragment, container, false);
        rootView = binding.getRoot();
        binding.setViewModel(viewModel);
        setHeaderTitles();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets the binding's expressions observe LiveData only while the view is alive.
        binding.setLifecycleOwner(getViewLifecycleOwner());

        // Tied to the view lifecycle, so the observer is removed when the view is destroyed and is
        // added again on the next creation.
        viewModel.getStats().observe(getViewLifecycleOwner(), new Observer<OnBoardingStats>() {
            @Override
            public void onChanged(OnBoardingStats aggregate) {
                applySummaryFrom(OnboardingProfilesFragment.this, aggregate);
            }
        });

        // Runs on every view creation, so returning to the fragment requests fresh stats.
        viewModel.loadStats();
    }
}

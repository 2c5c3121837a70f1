/*
 * Shows an onboarding statistics card. The OnboardingState passed to newInstance goes into the
 * arguments bundle, is read back in onCreate, saved again in onSaveInstanceState, and used by
 * bindViews to fill labels and formatted values when the view is inflated. Taps on the card go to
 * a HomePageFragment.HomePageCallbacks found through resolveListener. Any exception while binding
 * is logged, and the views not yet filled stay as inflated.
 */
package onboarding3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import core.schoox.home_page.HomePageFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.Locale;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class OnboardingFragment extends Fragment {

    /**
     * Set in onCreate from the arguments or the saved bundle; bindViews reads it, so it must be
     * restored before onCreateView runs.
     */
    private OnboardingState state;
    /**
     * Only newInstance sets it directly; after the system recreates the fragment it starts null
     * and is filled lazily by resolveListener.
     */
    private HomePageFragment.HomePageCallbacks listener;

    private void bindViews(View view) {
        // Percentages are formatted with this locale: a whole number drops its decimals, so 80.0
        // shows as 80%, while 87.5 keeps two places and shows as 87.50%, with the locale's decimal
        // separator.
        Locale locale = Application_Schoox.getInstance().getResources().getConfiguration().locale;

        try {
            // If the state, the response or its stats object is null, a NullPointerException here
            // or below is caught at the end, so the card is left partly filled instead of
            // crashing.
            OnboardingStats data = state.data.getData();

            ((TextView) view.findViewById(ViewIds.titleText)).setText(AppUtils.translate("Onboarding"));

            ((TextView) view.findViewById(ViewIds.trainingCompletionLabel)).setText(AppUtils.translate("Avg. Training Completion"));
            ((TextView) view.findViewById(ViewIds.trainingCompletionValue)).setText(
                    String.format(
                            locale,
                            data.getTrainingCompleted() % 1.0 == 0.0 ? "%.0f" : "%.2f",
                            data.getTrainingCompleted()
                    ) + "%");

            ((TextView) view.findViewById(ViewIds.trainingOnTimeLabel)).setText(AppUtils.translate("On time"));
            ((TextView) view.findViewById(ViewIds.trainingOnTimeValue)).setText(
                    String.format(
                            locale,
                            data.getTrainingOnTime() % 1.0 == 0.0 ? "%.0f" : "%.2f",
                            data.getTrainingOnTime()
                    ) + "%");

            RelativeLayout assessmentsGroup = view.findViewById(ViewIds.assessmentsContainer);

            // Assessment rows are filled only when the stats flag asks for them; otherwise the
            // whole container is hidden.
            if (data.isShowAssessments()) {
                assessmentsGroup.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(ViewIds.assessmentCompletionLabel)).setText(AppUtils.translate("Avg. Metric Assessment"));
                ((TextView) view.findViewById(ViewIds.assessmentCompletionValue)).setText(
                        String.format(
                                locale,
                                data.getAssessmentCompleted()  % 1.0 == 0.0 ? "%.0f" : "%.2f",
                                data.getAssessmentCompleted()
                        ) + "%");

                ((TextView) view.findViewById(ViewIds.assessmentOnTimeLabel)).setText(AppUtils.translate("On time"));
                ((TextView) view.findViewById(ViewIds.assessmentOnTimeValue)).setText(
                        String.format(
                                locale,
                                data.getAssessmentOnTime() % 1.0 == 0.0 ? "%.0f" : "%.2f",
                                data.getAssessmentOnTime()
                        ) + "%");

            } else {
                assessmentsGroup.setVisibility(View.GONE);
            }

            ((TextView) view.findViewById(ViewIds.profilesLabel)).setText(AppUtils.translate("Onboarding Profiles"));
            ((TextView) view.findViewById(ViewIds.profilesValue)).setText(String.valueOf(data.getOnboardings()));

            ((TextView) view.findViewById(ViewIds.averageTimeLabel)).setText(AppUtils.translate("Average Onboarding Time"));
            ((TextView) view.findViewById(ViewIds.averageTimeValue)).setText(String.format(AppUtils.translate("Days: %d"), data.getAverageDays()));

            FrameLayout showMore = view.findViewById(ViewIds.showMoreContainer);

            // The show-more row is driven by the response, not the stats; its title is shown as
            // received, without translation.
            if (state.data.isShowMore()) {
                showMore.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(ViewIds.showMoreText)).setText(state.data.getShowMoreTitle());
            } else {
                showMore.setVisibility(View.GONE);
            }

            ((LinearLayout) view.findViewById(ViewIds.cardLayout)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resolved at click time, so a host that becomes available after binding is
                    // still found; if none implements the callbacks, the click does nothing.
                    HomePageFragment.HomePageCallbacks callbacks = resolveListener();
                    if (callbacks != null) {
                        callbacks.onMyOnboardingClicked();
                    }
                }
            });
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Only the state goes into the arguments bundle; the listener lives in a plain field and is
     * lost when the system recreates the fragment.
     */
    public static OnboardingFragment newInstance(HomePageFragment.HomePageCallbacks listener, OnboardingState state) {
        Bundle args = new Bundle();
        args.putSerializable("state", state);

        OnboardingFragment fragment = new OnboardingFragment();
        fragment.setArguments(args);

        fragment.listener = listener;

        return fragment;
    }

    private void restoreState(Bundle bundle) {
        state = (OnboardingState) bundle.getSerializable("state");
    }

    private HomePageFragment.HomePageCallbacks resolveListener() {
        if (listener == null) {
            // The parent fragment is preferred over the activity, and the first match is cached in
            // the field for later clicks.
            if (getParentFragment() instanceof HomePageFragment.HomePageCallbacks) {
                listener = (HomePageFragment.HomePageCallbacks) getParentFragment();
            } else if (getActivity() instanceof HomePageFragment.HomePageCallbacks) {
                listener = (HomePageFragment.HomePageCallbacks) getActivity();
            }
        }
        return listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved-instance bundle wins over the arguments, since it holds the state last written
        // by onSaveInstanceState.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters declared on the layout's root element
        // are not applied.
        View layout = inflater.inflate(LayoutIds2.fragmentOnboarding, null);

        bindViews(layout);

        return layout;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Writes the state back under the same "state" key that restoreState reads.
        outState.putSerializable("state", state);

        super.onSaveInstanceState(outState);
    }

    /**
     * Wraps the response so it can be stored in a Bundle as one Serializable value.
     */
    public static class OnboardingState implements Serializable {
        final OnboardingResponse data;

        public OnboardingState(OnboardingResponse data) {
            this.data = data;
        }
    }
}

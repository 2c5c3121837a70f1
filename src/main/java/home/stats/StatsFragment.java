package home.stats;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import core.schoox.home_page.HomePageFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.io.Serializable;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * Shows one CourseStats as a card of labelled figures with a completion-rate bar and an optional
 * "show more" badge. Tapping the card calls onMyDashboardClicked on the host callbacks.
 */
public class StatsFragment extends Fragment {
    /**
     * This is set only by newInstance and is not saved in the state bundle. After recreation it is
     * null until the click handler takes it from the activity.
     */
    private HomePageFragment.HomePageCallbacks listener;

    /**
     * Holds the range bounds and the stats together in one Serializable value, so it can be put in
     * a Bundle under the key "state".
     */
    public static class StatsState implements Serializable {
        final long rangeStart;
        final long rangeEnd;
        final CourseStats stats;

        public StatsState(long startRange, long endRange, CourseStats stats) {
            this.rangeStart = startRange;
            this.rangeEnd = endRange;
            this.stats = stats;
        }
    }

    private ImageView icon;
    private TextView headerText;
    private TextView coursesCount;
    private TextView coursesLabel;
    private TextView hoursText;
    private TextView hoursLabel;
    private TextView completedLabel;
    private TextView completedCount;
    private TextView overdueCount;
    private TextView overdueLabel;
    private LinearLayout container;
    private TextView completionRateText;
    private TextView completionRateLabel;
    private ProgressBar progressBar;
    private TextView showMoreText;
    private FrameLayout badgeContainer;

    /**
     * Comes from the arguments on first creation and from the saved bundle after recreation.
     * bindViews reads it, so it must be set before onCreateView.
     */
    private StatsState state;

    /**
     * Looks up each view and fills it from state.stats in a fixed order. Everything runs inside
     * one try, so an exception such as a null stats object or a bad rate string is logged and the
     * views after that point stay unbound.
     */
    private void bindViews(View v) {
        try {
            headerText = v.findViewById(ViewIds.statsTitle);
            headerText.setText(state.stats.getTitle());

            icon = v.findViewById(ViewIds.statsIcon);
            icon.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableRes.statsIcon));

            hoursText = v.findViewById(ViewIds.totalHoursValue);
            hoursLabel = v.findViewById(ViewIds.totalHoursLabel);
            hoursLabel.setText(state.stats.getLabelsTotalHours());
            hoursLabel.setTypeface(AppUtils.typeface);

            hoursText.setText(state.stats.getTotalHours());
            hoursText.setTypeface(AppUtils.typeface, Typeface.BOLD);


            coursesCount = v.findViewById(ViewIds.totalCoursesValue);
            coursesCount.setText(String.valueOf(state.stats.getTotalCourses()));
            coursesCount.setTypeface(AppUtils.typeface, Typeface.BOLD);

            coursesLabel = v.findViewById(ViewIds.totalCoursesLabel);
            coursesLabel.setText(AppUtils.localize("Total Courses"));
            coursesLabel.setTypeface(AppUtils.typeface);

            completedCount = v.findViewById(ViewIds.completionValue);
            completedCount.setText(String.valueOf(state.stats.getCompletion()));

            completedLabel = v.findViewById(ViewIds.completionLabel);
            completedLabel.setText(AppUtils.localize("Completion"));
            completedLabel.setTypeface(AppUtils.typeface);

            overdueCount = v.findViewById(ViewIds.overdueValue);
            overdueCount.setText(String.valueOf(state.stats.getDueCourses()));

            overdueLabel = v.findViewById(ViewIds.overdueLabel);
            overdueLabel.setText(AppUtils.localize("Overdue courses"));
            overdueLabel.setTypeface(AppUtils.typeface);

            completionRateText = v.findViewById(ViewIds.completionRateValue);

            completionRateLabel = v.findViewById(ViewIds.completionRateLabel);
            completionRateLabel.setText(AppUtils.localize("Completion Rate"));
            completionRateLabel.setTypeface(AppUtils.typeface);

            progressBar = v.findViewById(ViewIds.completionRateProgress);
            if (state.stats.getCompletionRate()!=null) {
                // Only the percent sign is stripped, so "75%" gives 75 and a value like "75.5%"
                // is rounded to the nearest whole percent.
                progressBar.setProgress(Math.round(Float.parseFloat(state.stats.getCompletionRate().replace("%",""))));
                completionRateText.setText(state.stats.getCompletionRate());
            } else {
                // With no rate only the text is set, and the progress bar keeps the value it was
                // given by the layout.
                completionRateText.setText("0%");
            }

            showMoreText = v.findViewById(ViewIds.showMoreText);
            showMoreText.setTypeface(AppUtils.typeface);
            badgeContainer = v.findViewById(ViewIds.showMoreContainer);
            // hasShowMore is true only for a non-empty URL, and only then is the badge shown;
            // otherwise it is removed from the layout with GONE.
            if (state.stats.hasShowMore()) {
                badgeContainer.setVisibility(View.VISIBLE);
                showMoreText.setText(state.stats.getShowMoreTitle());
                // theme type 6 uses the alternate "show more" colors
                if (AppUtils.getThemeType(Application_Schoox.getInstance()) == 6) {
                    showMoreText.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.showMoreTextAlternate));
                    badgeContainer.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.showMoreBackgroundAlternate));
                } else {
                    showMoreText.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.showMoreText));
                    badgeContainer.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.showMoreBackground));
                }
            } else {
                badgeContainer.setVisibility(View.GONE);
            }

           container = v.findViewById(ViewIds.statsContainer);

            // The whole card container is the click target. It has no handler if an exception
            // stopped bindViews before this point.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener is only set by newInstance; a fragment rebuilt by the system after
                    // process death takes the host activity instead.
                    if (listener == null && getActivity() instanceof HomePageFragment.HomePageCallbacks) {
                        listener = (HomePageFragment.HomePageCallbacks) getActivity();
                    }
                    if (listener != null) {
                        listener.onMyDashboardClicked();
                    }
                }
            });

        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * The state goes into the arguments so the system can rebuild the fragment with it. The
     * listener is kept only in a field.
     */
    public static StatsFragment newInstance(HomePageFragment.HomePageCallbacks listener, StatsState state) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("state", state);
        StatsFragment f = new StatsFragment();
        f.setArguments(bundle);
        f.listener = listener;
        return f;
    }

    /**
     * Reads the same "state" key that newInstance and onSaveInstanceState write, so all three must
     * keep the same key.
     */
    private void restoreState(Bundle savedInstanceState) {
        state = (StatsState) savedInstanceState.getSerializable("state");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the arguments on first creation. After recreation it uses the saved bundle, which
        // onSaveInstanceState filled with the same key.
        if (savedInstanceState==null) {
            savedInstanceState = getArguments();
        }
        restoreState(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent, so the view is not attached here; the fragment manager adds
        // the returned view to the container itself.
        View v = inflater.inflate(LayoutIds2.statsFragment, null);
        bindViews(v);
        return v;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }
}

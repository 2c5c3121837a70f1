/*
 * Fragment that shows one team's statistics card from a TeamStatsState. newInstance puts the state
 * in the arguments. onCreate restores it from the saved bundle when there is one, else from the
 * arguments, and onSaveInstanceState writes it back under the same "state" key. onCreateView
 * inflates the card, and bindViews fills titles, counts, hours and two rate bars, sets the
 * compliance and show-more visibility, picks theme colours, and wires the dashboard button.
 * parseRate turns rate text such as "83.6%" into a whole-number progress value.
 */
package teamstats;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.dashboard.employees.general.Activity_GeneralDashboard;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.io.Serializable;

public class TeamStatsFragment extends Fragment {
    /**
     * Holds the show-more container view, not the compliance layout.
     */
    private FrameLayout complianceContainer;
    private LinearLayout dashboardButton;
    private TextView nameView, teamMembersLabel, teamMembersValue, totalHoursValue, totalHoursLabel, completionRateLabel, completionRateValue, showMoreView;
    private ProgressBar loadingBar, completionRateBar;
    private ImageView icon;
    private RelativeLayout complianceLayout;
    private TextView complianceRateValue, complianceRateLabel;
    private ProgressBar complianceRateBar;
    /**
     * Set in onCreate. If it is null, the first state access in bindViews throws; the exception is
     * logged and the views are left unbound.
     */
    private TeamStatsState state;

    /**
     * Any exception, such as a missing view, is logged and stops binding partway, leaving later
     * views unset.
     */
    private void bindViews(View v) {
        try {
            Context ctx = getContext();
            nameView = v.findViewById(ViewIds.team_title);
            // The title comes from the getter TeamStats inherits from HomeBlock.
            nameView.setText(state.teamStats.getTitle());
            icon = v.findViewById(ViewIds.team_icon);
            icon.setImageDrawable(ContextCompat.getDrawable(ctx, DrawableRes.team_icon));

            this.loadingBar = v.findViewById(ViewIds.team_progress);

            teamMembersValue = v.findViewById(ViewIds.team_members_value);
            teamMembersLabel = v.findViewById(ViewIds.team_members_label);
            teamMembersValue.setText(AppUtils.formatNumber(state.teamStats.getTeamMembers()));
            teamMembersValue.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);
            teamMembersLabel.setTypeface(AppUtils.defaultTypeface);
            teamMembersLabel.setText(AppUtils.translate("Team Members"));

            totalHoursValue = v.findViewById(ViewIds.total_hours_value);
            totalHoursLabel = v.findViewById(ViewIds.total_hours_label);
            totalHoursLabel.setText(state.teamStats.getTotalHoursLabel());
            totalHoursLabel.setTypeface(AppUtils.defaultTypeface);
            totalHoursValue.setText(state.teamStats.getTotalHours());
            totalHoursValue.setTypeface(AppUtils.defaultTypeface, Typeface.BOLD);

            completionRateValue = v.findViewById(ViewIds.completion_rate_value);
            completionRateLabel = v.findViewById(ViewIds.completion_rate_label);
            completionRateLabel.setText(AppUtils.translate("Average Completion Rate"));
            completionRateLabel.setTypeface(AppUtils.defaultTypeface);
            completionRateBar = v.findViewById(ViewIds.completion_rate_progress);
            // Three cases. A rate such as "83.6%" fills the bar through parseRate (84) and shows
            // the text. "-" shows the dash with zero progress. A null rate shows empty text with
            // zero progress.
            if (state.teamStats.getCompletionRate() != null && !state.teamStats.getCompletionRate().equals("-")) {
                completionRateBar.setProgress(parseRate(state.teamStats.getCompletionRate()));
                completionRateValue.setText(state.teamStats.getCompletionRate());
            } else if (state.teamStats.getCompletionRate() != null && state.teamStats.getCompletionRate().equals("-")) {
                completionRateValue.setText(state.teamStats.getCompletionRate());
                completionRateBar.setProgress(0);
            } else {
                completionRateValue.setText("");
                completionRateBar.setProgress(0);
            }
            complianceLayout = v.findViewById(ViewIds.compliance_layout);
            // Visibility comes from the current user's compliance setting, not from the team
            // statistics.
            complianceLayout.setVisibility(Application_Schoox.getInstance().getCurrentUser().isComplianceEnabled() ? View.VISIBLE:View.GONE);
            complianceRateValue = v.findViewById(ViewIds.compliance_rate_value);
            complianceRateLabel = v.findViewById(ViewIds.compliance_rate_label);
            complianceRateLabel.setText(AppUtils.translate("Compliance rate"));
            complianceRateLabel.setTypeface(AppUtils.defaultTypeface);
            complianceRateBar = v.findViewById(ViewIds.compliance_rate_progress);

            // Same parsing as completion rate. A decimal such as "7.5%" is rounded, and an
            // unparsable value shows zero progress.
            if (state.teamStats.getComplianceRate() != null && !state.teamStats.getComplianceRate().equals("-")) {
                complianceRateBar.setProgress(parseRate(state.teamStats.getComplianceRate()));
                complianceRateValue.setText(state.teamStats.getComplianceRate());
            } else if (state.teamStats.getComplianceRate() != null && state.teamStats.getComplianceRate().equals("-")) {
                complianceRateBar.setProgress(0);
                complianceRateValue.setText(state.teamStats.getComplianceRate());
            } else {
                complianceRateBar.setProgress(0);
                complianceRateValue.setText("");
            }

            showMoreView = v.findViewById(ViewIds.show_more_text);
            showMoreView.setTypeface(AppUtils.defaultTypeface);
            complianceContainer = v.findViewById(ViewIds.show_more_container);
            // The container and its title appear only when TeamStats.isShowMore is true.
            if (state.teamStats.isShowMore()) {
                complianceContainer.setVisibility(View.VISIBLE);
                showMoreView.setText(state.teamStats.getShowMoreTitle());
            } else complianceContainer.setVisibility(View.GONE);

            // Theme id 6 selects the alternative text colour and background; any other id uses the
            // defaults.
            if (AppUtils.getThemeId(Application_Schoox.getInstance()) == 6) {
                showMoreView.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.show_more_text_alt));
                complianceContainer.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.show_more_background_alt));
            } else {
                showMoreView.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.show_more_text));
                complianceContainer.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.show_more_background));
            }

            dashboardButton = v.findViewById(ViewIds.dashboard_button);
            // Opens the general dashboard activity with no extras.
            dashboardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), Activity_GeneralDashboard.class);
                    startActivity(i);
                }
            });

            // Animates the loading bar's progress from 0 to 50 linearly over 1000 ms.
            ObjectAnimator animation = ObjectAnimator.ofInt(loadingBar, "progress", 0, 50);
            animation.setDuration(1000);
            animation.setInterpolator(new LinearInterpolator());
            animation.start();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Removes every "%", trims, parses as a double and rounds: "99.5 %" gives 99.5 and then 100.
     * Text that is not a number logs and gives 0. Callers check for null before calling.
     */
    private static int parseRate(String rate) {
        try {
            return (int) Math.round(Double.parseDouble(rate.replace("%", "").trim()));
        } catch (NumberFormatException e) {
            AppUtils.logException(e);
            return 0;
        }
    }

    /**
     * TeamStatsState is Serializable, so it can travel in the arguments bundle.
     */
    public static TeamStatsFragment newInstance(TeamStatsState state) {
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        TeamStatsFragment fragment = new TeamStatsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void restoreState(Bundle outState) {
        // A bundle without "state" leaves state null.
        this.state = (TeamStatsState) outState.getSerializable("state");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved bundle takes priority over the arguments, so a recreated fragment uses the state
        // written in onSaveInstanceState.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.fragment_team_stats, null);
        bindViews(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Uses the key newInstance uses, so restoreState reads either bundle the same way.
        outState.putSerializable("state", state);
        super.onSaveInstanceState(outState);
    }

    /**
     * This fragment reads only teamStats; userId and teamId travel along in the serialized state.
     */
    public static class TeamStatsState implements Serializable {
        final long userId;
        final long teamId;
        /**
         * Serializing the state also serializes this TeamStats, so it must be serializable for the
         * arguments or saved state to be written.
         */
        final TeamStats teamStats;

        public TeamStatsState(long userId, long teamId, TeamStats teamStats) {
            this.userId = userId;
            this.teamId = teamId;
            this.teamStats = teamStats;
        }
    }

}

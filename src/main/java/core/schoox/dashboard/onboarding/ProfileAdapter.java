/*
 * Binds team profile cards in a RecyclerView. setItems swaps the raw list and redraws, and each
 * row is bound by casting its item to TeamReport and filling the training completion, the on-time
 * share and, when present, the metric assessment figures. Each holder keeps the profile it last
 * showed, and a tap passes that profile to the listener.
 */
package core.schoox.dashboard.onboarding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.List;
import java.util.Locale;

import app.dashboard.model.TeamReport;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Boolean flag;
    private List items;

    private OnProfileClickListener listener;

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data arrives.
        return items != null ? items.size() : 0;
    }


    public void bindProfile(ProfileViewHolder holder, int position) {
        // Kept on the holder so that onClick reports the row this holder currently shows.
        holder.profile = (TeamReport) items.get(position);

        holder.nameText.setText(holder.profile.getName());
        // The "%d" pattern needs an integral count; the default locale picks the digits.
        holder.employeeCount.setText(String.format(Locale.getDefault(), "%d", holder.profile.getStats().getEmployeeCount()));

        // The metric card shows only for profiles that report performance; GONE also frees its
        // space in the row.
        if (holder.profile.isShowPerformance()) {
            holder.metricCard.setVisibility(View.VISIBLE);
        } else {
            holder.metricCard.setVisibility(View.GONE);
        }

        holder.completionLabel.setText(AppUtils.translate("Training Completion"));
        // The cast truncates: 66.7 completed fills the bar to 66.
        holder.completionBar.setProgress((int) holder.profile.getStats().getTraining().getCompleted());
        // A value with no fractional part drops the decimals, so 50.0 shows "50%" while 66.67
        // shows "66.67%"; the default locale picks the decimal separator.
        holder.completionPercent.setText(String.format(Locale.getDefault(), (holder.profile.getStats().getTraining().getCompleted() % 1 == 0) ? "%.0f%%" : "%.2f%%", holder.profile.getStats().getTraining().getCompleted()));

        // Whole numbers are shown without decimals
        String onTime = " %.2f%%";
        if (holder.profile.getStats().getTraining().getInTime() % 1 == 0) {
            onTime = " %.0f%%";
        }
        // The translated prefix is joined to the pattern before formatting, so it must contain no
        // % of its own; an in-time value of 80.0 gives "On time: 80%".
        holder.onTimeText.setText(String.format(Locale.getDefault(), AppUtils.translate("On time:") + onTime, holder.profile.getStats().getTraining().getInTime()));

        holder.metricLabel.setText(AppUtils.translate("Metric Assessment"));

        // Metric views are filled only when both conditions hold; otherwise they are cleared so a
        // recycled holder does not keep the values of the row it last showed.
        if (holder.profile.hasOverdueActivity() && holder.profile.getStats().getAssessment() != null) {
            // The same truncation and whole-number rule as the training figures apply to the
            // assessment values.
            holder.metricBar.setProgress((int) holder.profile.getStats().getAssessment().getCompleted());
            holder.metricPercent.setText(String.format(Locale.getDefault(), (holder.profile.getStats().getAssessment().getCompleted() % 1 == 0) ? "%.0f%%" : "%.2f%%", holder.profile.getStats().getAssessment().getCompleted()));
            String Metric_onTime = " %.2f%%";
            if (holder.profile.getStats().getAssessment().getInTime() % 1 == 0) {
                Metric_onTime = " %.0f%%";
            }
            holder.metricOnTime.setText(String.format(Locale.getDefault(), AppUtils.translate("On time:") + Metric_onTime, holder.profile.getStats().getAssessment().getInTime()));
        } else {
            holder.metricBar.setProgress(0);
            holder.metricPercent.setText("");
            holder.metricOnTime.setText("");
        }

        // Read on every bind, so a change of dashboard mode shows up as rows are rebound.
        holder.employeesLabel.setText(AppUtils.getDashboardMode(Application_Schoox.getInstance()) == 5
                ? AppUtils.translate("Transitioned Employees")
                : AppUtils.translate("Onboarding Employees"));
    }

    class ProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView trainingCard;
        CardView metricCard;
        TextView completionPercent, completionLabel, onTimeText;
        TextView metricPercent, metricLabel, metricOnTime;
        TextView employeesLabel, employeeCount, nameText;
        ProgressBar completionBar, metricBar;
        TeamReport profile;

        /**
         * All child views are looked up once here, so binding does not search the view tree again.
         */
        ProfileViewHolder(View v) {
            super(v);

            nameText = v.findViewById(ViewIds.profile_name);
            employeesLabel = v.findViewById(ViewIds.employees_label);
            employeeCount = v.findViewById(ViewIds.employee_count);

            completionPercent = v.findViewById(ViewIds.completion_percent);
            completionLabel = v.findViewById(ViewIds.completion_label);
            onTimeText = v.findViewById(ViewIds.completion_on_time);

            metricPercent = v.findViewById(ViewIds.metric_percent);
            metricLabel = v.findViewById(ViewIds.metric_label);
            metricOnTime = v.findViewById(ViewIds.metric_on_time);

            trainingCard = v.findViewById(ViewIds.training_card);
            metricCard = v.findViewById(ViewIds.metric_card);
            completionBar = v.findViewById(ViewIds.completion_progress);
            metricBar = v.findViewById(ViewIds.metric_progress);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps are ignored.
            if (listener != null) {
                listener.onProfileClick(profile);
            }
        }
    }

    /**
     * Implemented by the dashboard fragment, which opens the profile screen for the tapped card.
     */
    interface OnProfileClickListener {
        void onProfileClick(TeamReport profile);
    }

    public void setListener(OnProfileClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List items) {
        this.items = items;
        // Redraws every row, since the new list is not compared with the old one.
        notifyDataSetChanged();
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds2.item_onboarding_profile, parent, false);
        return new ProfileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindProfile((ProfileViewHolder) holder, position);
    }

    public void setFlag(Boolean flag) {
        this.flag = flag;
    }
}

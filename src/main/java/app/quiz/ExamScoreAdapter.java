/*
 * Lists TestResult items with a title, an optional no-attempts subtitle and, once attempted, the
 * best score with its date, colored by status. Binding goes through bindItem, which also wires
 * each row's click to openAttempts. That method starts Activity_DashboardExamTools for the tapped
 * exam and passes the userId and myDashboard flag held by the adapter, so the tools screen opens
 * on the attempts tab.
 */
package app.quiz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.exams.ExamTab;
import core.schoox.dashboard.employees.tools.exam.Activity_DashboardExamTools;
import core.schoox.utils.AppUtils;

import java.util.List;

public class ExamScoreAdapter extends RecyclerView.Adapter<ExamScoreAdapter.ScoreViewHolder> {
    private Context context;
    private List<TestResult> items;
    private long userId;
    private boolean myDashboard;

    public class ScoreViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private LinearLayout scoreLayout;
        private TextView scoreLabelView;
        private TextView scoreView;
        private TextView dateView;
        private TextView subtitleView;

        public ScoreViewHolder(View view) {
            super(view);
            titleView = view.findViewById(app.resources2.ViewIds.examTitle);
            scoreLayout = view.findViewById(app.resources2.ViewIds.examScoreLayout);
            scoreLabelView = view.findViewById(app.resources2.ViewIds.examScoreLabel);
            scoreView = view.findViewById(app.resources2.ViewIds.examScore);
            dateView = view.findViewById(app.resources2.ViewIds.examScoreDate);
            subtitleView = view.findViewById(app.resources2.ViewIds.examSubtitle);
        }
    }

    public ExamScoreAdapter(Context context, List<TestResult> items, long userId, boolean myDashboard) {
        this.context = context;
        this.items = items;
        this.userId = userId;
        this.myDashboard = myDashboard;
    }

    /**
     * Packs the exam id, the adapter's user id and dashboard flag, and the ATTEMPTS tab id into
     * extras, then starts the activity from the adapter's context.
     */
    private void openAttempts(TestResult item, View view) {
        Bundle extras = new Bundle();
        extras.putLong("examId", item.getId());
        extras.putLong("userId", userId);
        extras.putBoolean("myDashboard", myDashboard);
        extras.putString("preselectedTab", ExamTab.ATTEMPTS.getId());
        Intent intent = new Intent(this.context, Activity_DashboardExamTools.class);
        intent.putExtras(extras);
        this.context.startActivity(intent);
    }

    public void bindItem(ScoreViewHolder holder, int position) {
        TestResult item = items.get(position);

        holder.titleView.setText(item.getName());
        // The subtitle shows only when AppUtils.nullIfEmpty does not yield null for the
        // no-attempts status text.
        if (AppUtils.nullIfEmpty(item.getNoAttemptsStatus()) == null) {
            holder.subtitleView.setVisibility(View.GONE);
        } else {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(item.getNoAttemptsStatus());
        }

        if (item.getAttempts() == 0) {
            holder.scoreLayout.setVisibility(View.GONE);
        } else {
            holder.scoreLayout.setVisibility(View.VISIBLE);
            holder.scoreLabelView.setText(AppUtils.localize("Best Score:"));
            // Points arrive as text, and the literal string null in any letter case marks a
            // missing value; both values must be present to show the full score. For score 80, got
            // 8 and all 10, the line reads 80% (8/10) and the best-attempt date follows. Otherwise
            // a dash replaces the score and the date is hidden.
            if (!item.getPointsAll().equalsIgnoreCase("null") && !item.getPointsGot().equalsIgnoreCase("null")) {
                String finalScore = AppUtils.localize(String.format("%s%% (%s/%s)", item.getScore(), item.getPointsGot(), item.getPointsAll()));
                holder.scoreView.setText(finalScore);

                String dateText = AppUtils.localize(String.format("on %s", item.getBestAttempt()));
                holder.dateView.setText(dateText);
                holder.dateView.setVisibility(View.VISIBLE);
            } else {
                holder.scoreView.setText("-");
                holder.dateView.setVisibility(View.GONE);
            }

            // Status 1 colors the score with the success color and -1 with the failure color;
            // other values set no color here.
            if (item.getStatus().equals("1")) {
                holder.scoreView.setTextColor(ContextCompat.getColor(this.context, app.resources2.ColorRes.success));
            } else if (item.getStatus().equals("-1")) {
                holder.scoreView.setTextColor(ContextCompat.getColor(this.context, app.resources2.ColorRes.failure));
            }
        }



        // The lambda captures this bind's item, so a rebound holder opens the exam it currently
        // shows.
        holder.itemView.setOnClickListener(itemView -> openAttempts(item, itemView));
    }

    @Override
    public ScoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context)
                .inflate(app.resources2.LayoutIds2.examScoreItem, parent, false);
        return new ScoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScoreViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

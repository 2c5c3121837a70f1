/*
 * Loads the academy's credit rules through CreditsViewModel with every filter unset, parses the
 * returned text with RulesResponse and lists each rule in a two-line row. The activity owns the
 * rule list: showRules refills it and RuleAdapter reads it directly.
 */
package core.schoox.dashboard.credits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import credits.CreditsViewModel;
import credits.Rule;
import credits.RulesResponse;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * Credits dashboard, opened from the admin menu: the academy's credit rules (job or category,
 * period, credits required and completion), unfiltered, as the rules dashboard request returns
 * them.
 */
public class Activity_CreditsDashboard extends SchooxActivity {

    /**
     * Final and only cleared and refilled, so the adapter, which reads it directly, never needs a
     * new reference.
     */
    private final List<Rule> rules = new ArrayList<>();
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.listScreen);
        setActivityTitle(AppUtils.translate("Credits Dashboard"));
        progressBar = findViewById(ViewIds.progressBar);
        recyclerView = findViewById(ViewIds.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new RuleAdapter());

        CreditsViewModel viewModel = new ViewModelProvider(this).get(CreditsViewModel.class);
        // Every delivered response goes through showRules, which replaces the list rather than
        // appending, so a repeat delivery does not duplicate rows.
        viewModel.getRulesDashboardResult().observe(this, result -> showRules((String) result));
        progressBar.setVisibility(View.VISIBLE);
        // "0" is the unselected value of every organisation filter; cycle 0 is the current one.
        viewModel.loadRulesDashboard("0", "0", "0", "0", "", 0, 0);
    }

    private void showRules(String response) {
        progressBar.setVisibility(View.GONE);
        // A null response and one RulesResponse cannot parse both count as failure: the spinner
        // hides, an error shows and the rules already listed stay on screen.
        RulesResponse parsed = response == null ? null : RulesResponse.parse(response);
        if (parsed == null) {
            AppUtils.showError(this);
            return;
        }
        rules.clear();
        // A parsed response without rules leaves the list empty, so the dashboard shows no rows
        // rather than an error.
        if (parsed.getRules() != null) rules.addAll(parsed.getRules());
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private class RuleAdapter extends RecyclerView.Adapter<RuleAdapter.Holder> {
        class Holder extends RecyclerView.ViewHolder {
            final TextView title, details;

            Holder(View v) {
                super(v);
                title = v.findViewById(android.R.id.text1);
                details = v.findViewById(android.R.id.text2);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            Rule rule = rules.get(position);
            // The job name is the title when present; otherwise the category name is. A rule for
            // the job "Cashier" reads "Cashier", and a rule with no job shows its category.
            String name = AppUtils.nullIfEmpty(rule.getJobName()) != null ? rule.getJobName() : rule.getCategoryName();
            holder.title.setText(name);
            // With credits 12, period "Yearly" and completion 80, the line reads "Credits: 12 •
            // Period: Yearly • Completion: 80", provided the translation keeps the three %s slots
            // in order.
            holder.details.setText(String.format(AppUtils.translate("Credits: %s • Period: %s • Completion: %s"),
                    rule.getCredits(), rule.getPeriodName(), rule.getCompletion()));
        }

        @Override
        public int getItemCount() {
            return rules.size();
        }
    }
}

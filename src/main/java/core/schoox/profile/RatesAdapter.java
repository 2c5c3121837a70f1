/*
 * Shows a list of credit rules as RecyclerView rows, inflating one rule layout per item.
 * onBindViewHolder copies the rule's job, category, credits, period, cycle, completion and unit
 * into the holder's text views, which RateViewHolder looks up once when each row is created.
 */
package core.schoox.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class RatesAdapter extends RecyclerView.Adapter {

    private ArrayList rates;

    /**
     * Keeps the caller's list itself, so later changes to that list appear in the rows once the
     * caller notifies the adapter.
     */
    RatesAdapter(ArrayList rates) {
        this.rates = rates;
    }

    @Override
    public int getItemCount() {
        return rates.size();
    }

    @Override
    public RateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(app.resources2.LayoutIds2.itemCreditRule, parent, false);
        return new RateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RateViewHolder rate = (RateViewHolder) holder;
        CreditSummary.CreditRule rule = (CreditSummary.CreditRule) rates.get(position);

        rate.rateLabel.setText(AppUtils.localize("Rate"));
        // Score shows job and category together, for example "Nurse (Clinical)".
        rate.score.setText(String.format("%s (%s)", rule.getJobName(), rule.getCategoryName()));
        rate.ruleName.setText(rule.getCredits());
        rate.description.setText(rule.getPeriodName());
        // Visibility is set in both branches because holders are reused and may still show a
        // previous rule's cycle.
        if (AppUtils.emptyToNull(rule.getCycle()) != null) {
            rate.note.setText(String.format("•   %s", rule.getCycle()));
            rate.note.setVisibility(View.VISIBLE);
        } else {
            rate.note.setVisibility(View.GONE);
        }

        // Completion is shown as a whole-number percentage: "82.6" becomes "82%", "90" becomes
        // "90%", and a value that emptyToNull turns into null shows "-".
        if (AppUtils.emptyToNull(rule.getCompletion()) != null) {
            if (rule.getCompletion().contains(".")) {
                // The dot is quoted because split takes a regular expression, where a bare dot
                // would match every character.
                rate.percent.setText(rule.getCompletion().split(Pattern.quote("."))[0] + "%");
            } else {
                // A value without a dot is shown as given, with "%" added.
                rate.percent.setText(rule.getCompletion() + "%");
            }
        } else {
            rate.percent.setText("-");
        }

        rate.unitLabel.setText(String.format("%s %s", AppUtils.localize("Above Unit:"), rule.getAboveName()));
    }

    static class RateViewHolder extends RecyclerView.ViewHolder {
        TextView rateLabel;
        TextView score;
        TextView percent;
        TextView unitLabel;
        TextView ruleName;
        TextView description;
        TextView note;

        RateViewHolder(View view) {
            super(view);
            rateLabel = view.findViewById(app.resources2.ViewIds.rateLabel);
            score = view.findViewById(app.resources2.ViewIds.title);
            percent = view.findViewById(app.resources2.ViewIds.percent);
            unitLabel = view.findViewById(app.resources2.ViewIds.unitLabel);
            ruleName = view.findViewById(app.resources2.ViewIds.credits);
            description = view.findViewById(app.resources2.ViewIds.period);
            note = view.findViewById(app.resources2.ViewIds.cycle);
        }
    }
}

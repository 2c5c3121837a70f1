/*
 * Shows credit rules through data binding: each row inflates ProfileItemBinding, and the holder
 * passes its rule to the binding, which fills the views. The rule list starts empty, so
 * getItemCount is 0 until the list holds items.
 */
package core.schoox.profile;

import app.binding.ProfileItemBinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RulesAdapter extends RecyclerView.Adapter {

    private List rules = new ArrayList();

    @Override
    public int getItemCount() {
        return rules.size();
    }

    public void bindItem(RuleViewHolder holder, int position) {
        holder.bind((CreditSummary.CreditRule) rules.get(position));
    }

    @Override
    public RuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProfileItemBinding binding = ProfileItemBinding.inflate(LayoutInflater.from(parent.getContext()),
                parent, false);
        return new RuleViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RuleViewHolder) holder, position);
    }

    class RuleViewHolder extends RecyclerView.ViewHolder {
        final ProfileItemBinding binding;
        CreditSummary.CreditRule rule;

        public RuleViewHolder(ProfileItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Keeps the bound rule on the holder as well as setting it on the binding, so both refer
         * to the current row's rule.
         */
        public void bind(CreditSummary.CreditRule rule) {
            this.rule = rule;
            binding.setItem(rule);
        }
    }
}

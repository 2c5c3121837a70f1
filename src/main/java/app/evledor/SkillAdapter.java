/*
 * Lists skills as name and percentage rows, showing the manual score when primary is set and the
 * automated score otherwise. setItems replaces the list and redraws every row.
 */
package app.evledor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

public class SkillAdapter extends RecyclerView.Adapter {
    private List<Skill> items = new ArrayList<>();
    /**
     * Read on every bind, so it must be set before the first bind; the fragment sets it right
     * after construction.
     */
    private boolean primary;

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public void setItems(List<Skill> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SkillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SkillViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.itemSkill, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SkillViewHolder vHolder = (SkillViewHolder) holder;
        vHolder.bind(items.get(position));
    }

    class SkillViewHolder extends RecyclerView.ViewHolder {
        TextView scoreView;
        TextView weightView;
        Skill skill;

        SkillViewHolder(View itemView) {
            super(itemView);
            scoreView = itemView.findViewById(ViewIds.skillItemName);
            weightView = itemView.findViewById(ViewIds.skillItemScore);
        }

        public void bind(Skill skill) {
            this.skill = skill;
            scoreView.setText(skill.getName());

            if (primary) {
                // null or "null" in any letter case shows "-"; other text is parsed and truncated,
                // so "72.9" becomes "72%". Text that is not a number throws NumberFormatException.
                // The automated branch below follows the same rules.
                weightView.setText(skill.getManual() == null || "null".equalsIgnoreCase(skill.getManual()) ? "-" : (int) Double.parseDouble(skill.getManual()) + "%");
            } else {
                weightView.setText(skill.getAutomated() == null || "null".equalsIgnoreCase(skill.getAutomated()) ? "-" : (int) Double.parseDouble(skill.getAutomated()) + "%");
            }
        }
    }
}

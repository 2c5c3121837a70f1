/*
 * Shows skills in a RecyclerView, one row per Skill, with a name cell and three percentage cells.
 * setItems swaps in the whole list, and each row is filled by its holder's bind.
 */
package career;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class SkillsAdapter extends RecyclerView.Adapter<SkillsAdapter.SkillViewHolder> {

    private List<Skill> items = new ArrayList<>();

    /**
     * Keeps the given list reference rather than a copy, and redraws every row.
     */
    public void setItems(List<Skill> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SkillViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SkillViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.skillScoreItem, parent, false));
    }

    public void onBindViewHolder(final SkillViewHolder viewHolder, int position) {
        viewHolder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class SkillViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView manualView;
        TextView automatedView;
        TextView averageView;
        Skill skill;

        SkillViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(ViewIds.skillName);
            // bind writes the average into manualView (id skillAverage), the manual score into
            // automatedView (skillManual), and the automated score into averageView
            // (skillAutomated).
            manualView = itemView.findViewById(ViewIds.skillAverage);
            automatedView = itemView.findViewById(ViewIds.skillManual);
            averageView = itemView.findViewById(ViewIds.skillAutomated);
        }

        public void bind(Skill skill) {
            this.skill = skill;
            nameView.setText(skill.getName());
            // An empty value or exactly "0" shows "-". Any other value is parsed as a double and
            // cut to an int, so "72.9" shows "72%" and "0.0" shows "0%".
            if (AppUtils.emptyToNull(skill.getAverage()) != null && !"0".equalsIgnoreCase(skill.getAverage()))
                manualView.setText((int) Double.parseDouble(skill.getAverage()) + "%");
            else manualView.setText("-");
            if (AppUtils.emptyToNull(skill.getManual()) != null && !"0".equalsIgnoreCase(skill.getManual()))
                automatedView.setText((int) Double.parseDouble(skill.getManual()) + "%");
            else
                automatedView.setText("-");
            if (AppUtils.emptyToNull(skill.getAutomated()) != null && !"0".equalsIgnoreCase(skill.getAutomated()))
                averageView.setText((int) Double.parseDouble(skill.getAutomated()) + "%");
            else averageView.setText("-");
        }
    }
}

/*
 * Shows a list of skills, each row holding the skill's title and a nested list of its levels.
 * addJobs appends only skills that have at least one level. onBindViewHolder builds a fresh
 * SkillLevelsAdapter for each bound row, using the context captured when a row view is created.
 */
package app.skills;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class JobsAdapter extends RecyclerView.Adapter {

    /**
     * Raw list of Skill objects; addJobs only appends, so items from earlier calls stay in it.
     */
    private ArrayList items = new ArrayList();
    private Context context;

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Expects Skill elements and skips any skill whose level list is empty. notifyDataSetChanged
     * runs once per added skill, so three qualifying skills trigger three refreshes.
     */
    public void addJobs(ArrayList jobs) {
        Iterator<Skill> iterator = jobs.iterator();
        while (iterator.hasNext()) {
            Skill skill = iterator.next();
            if (!skill.getLevels().isEmpty()) {
                items.add(skill);
                notifyDataSetChanged();
            }

        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof JobViewHolder) {
            JobViewHolder holder = (JobViewHolder) viewHolder;
            Skill skill = (Skill) this.items.get(position);
            holder.titleView.setText(skill.getName());
            // A new adapter and layout manager are set on each bind because the holder may be
            // recycled from another skill's row.
            SkillLevelsAdapter levelsAdapter = new SkillLevelsAdapter();
            levelsAdapter.setLevels(skill.getLevels());
            holder.levelsView.setAdapter(levelsAdapter);
            holder.levelsView.setLayoutManager(new LinearLayoutManager(context));
            holder.levelsView.setVisibility(View.VISIBLE);
            // With nested scrolling off, the inner list moves with the outer one instead of
            // scrolling on its own.
            holder.levelsView.setNestedScrollingEnabled(false);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Saved for the layout manager created in onBindViewHolder; RecyclerView creates a holder
        // before binding it, so context is set by then.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.skill_item, parent, false);
        return new JobViewHolder(view);
    }

    public class JobViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private RecyclerView levelsView;

        public JobViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(ViewIds.skill_title);
            this.levelsView = view.findViewById(ViewIds.skill_levels_list);
        }

    }
}

/*
 * Shows a skill's levels one row each, numbering titles from 1 by position and showing the
 * description only when it is not null.
 */
package app.skills;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class SkillLevelsAdapter extends RecyclerView.Adapter {

    private ArrayList levels = new ArrayList();

    @Override
    public int getItemCount() {
        return this.levels.size();
    }

    /**
     * Replaces the list rather than copying it and refreshes all rows; the list must hold
     * SkillLevel objects for the cast in onBindViewHolder.
     */
    public void setLevels(ArrayList levels) {
        this.levels = levels;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LevelViewHolder) {
            LevelViewHolder viewHolder = (LevelViewHolder) holder;
            SkillLevel level = (SkillLevel) this.levels.get(position);
            // The format string is localized before formatting; in the untranslated text, position
            // 0 with the name Basic gives "Level 1: Basic".
            viewHolder.titleView.setText(String.format(AppUtils.localize("Level %d: %s"), position + 1, level.getName()));
            String description = level.getDescription();
            if (description != null) {
                viewHolder.descriptionView.setText(level.getDescription());
                // Visibility is set in both branches because a recycled holder may still carry the
                // state of an earlier row.
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.descriptionView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.skill_level_item, parent, false);
        return new LevelViewHolder(view);
    }

    public class LevelViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView descriptionView;

        public LevelViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(ViewIds.level_title);
            this.descriptionView = view.findViewById(ViewIds.level_description);
        }

    }
}

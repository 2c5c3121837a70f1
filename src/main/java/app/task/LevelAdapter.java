/*
 * Shows a list of TaskCategory entries as numbered level rows, each with a title and an optional
 * description. A caller hands a list to setLevels, which drops its head, stores the list and asks
 * RecyclerView to redraw. RecyclerView then calls onCreateViewHolder to inflate rows and
 * onBindViewHolder to fill each row by its position. The numbering comes from the position, not
 * from the data, so the shown numbers run 1, 2, 3 over whatever entries remain.
 */
package app.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

public class LevelAdapter extends RecyclerView.Adapter
{
    /**
     * Taken from the parent each time a row is created; it is used only to get the inflater.
     */
    private Context context;
    private ArrayList levels = new ArrayList();

    @Override
    public int getItemCount()
    {
        return levels.size();
    }

    @Override
    public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(LayoutIds2.item_level, parent, false);
        return new LevelViewHolder(v);
    }

    // The first entry of the given list is dropped before display.
    public void setLevels(ArrayList levels)
    {
        // Removes from the caller's own list, so the caller sees it shortened too; an empty list
        // makes remove(0) throw IndexOutOfBoundsException.
        levels.remove(0);
        this.levels = levels;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int listPosition)
    {
        if (holder instanceof LevelViewHolder)
        {
            TaskCategory level = (TaskCategory) levels.get(listPosition);
            LevelViewHolder sectionHolder = (LevelViewHolder) holder;

            // Position 0 reads "Level 1 - " plus the name, so the element that sat at index 1
            // before setLevels is shown as Level 1.
            sectionHolder.getTitleView().setText(AppUtils.toDisplayText("Level " + (listPosition + 1) + " - " +  level.getName()));
            if (level.getDescription().isEmpty())
            {
                // Visibility is set in both branches because a recycled holder may still carry the
                // state of the row it showed before.
                sectionHolder.getDescriptionView().setVisibility(View.GONE);
            }
            else
            {
                sectionHolder.getDescriptionView().setVisibility(View.VISIBLE);
                sectionHolder.getDescriptionView().setText(AppUtils.toDisplayText(level.getDescription()));
            }
        }
    }

    public class LevelViewHolder extends RecyclerView.ViewHolder
    {
        private TextView titleView, descriptionView;

        public LevelViewHolder(View itemView)
        {
            super(itemView);

            titleView = itemView.findViewById(ViewIds.level_title);
            descriptionView = itemView.findViewById(ViewIds.level_description);
        }

        public TextView getTitleView()
        {
            return titleView;
        }

        public TextView getDescriptionView()
        {
            return descriptionView;
        }
    }

}

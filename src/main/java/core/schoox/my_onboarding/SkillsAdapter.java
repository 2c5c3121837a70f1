/*
 * Draws one horizontal row of day cells for a single onboarding activity; setData supplies the
 * activity, the number of cells and the click listener. For each cell position, bind compares the
 * position with the activity's from and to values. The start cell shows the type icon on a
 * type-colored background, cells strictly between start and end show the color without the icon,
 * and all other cells show only the status color. A click on any cell reports the whole activity
 * to the listener, which is OnBoardingListAdapter.
 */
package core.schoox.my_onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import onboarding2.OnBoardingActivity;

public class SkillsAdapter extends RecyclerView.Adapter {
    private OnBoardingActivity onBoardingItem;
    /**
     * Stored as a long but narrowed to int in getItemCount.
     */
    private long itemCount;
    private OnSkillClickListener listener;

    public SkillsAdapter() {
    }

    @Override
    public int getItemCount() {
        return (int) itemCount;
    }

    /**
     * Unknown types return 0, and the bind code replaces 0 with the neutral color.
     */
    public int getTypeColor(int type) {
        switch (type) {
            case 1:
                return ColorRes.course;

            case 2:
                return ColorRes.learning_path;

            case 3:
                return ColorRes.neutral;

            case 4:
                return ColorRes.skills;
        }

        return 0;
    }

    /**
     * Unknown types return 0, and the bind code then shows no icon.
     */
    public int getTypeIcon(int type) {
        switch (type) {
            case 1:
                return DrawableRes.ic_course;

            case 2:
                return DrawableRes.ic_learning_path;

            case 3:
                return DrawableRes.ic_announcement;

            case 4:
                return DrawableRes.ic_skills;
        }

        return 0;
    }

    public int getStatusColor(OnBoardingActivity item) {
        // Delayed is checked first, so an item that is both 100% delayed and 100% completed gets
        // the delayed color. Only an exact 100 counts; 99.9 stays neutral.
        if (item.getDelayedPercentage() == 100) {
            return ColorRes.delayed;
        } else if (item.getCompletedPercentage() == 100) {
            return ColorRes.completed;
        } else {
            return ColorRes.neutral;
        }
    }

    // The start day shows the type icon; the days up to the end day show the type color
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SkillViewHolder) {
            SkillViewHolder skillTimeline = (SkillViewHolder) holder;
            Context context = holder.itemView.getContext();
            int typeColor = getTypeColor((int) onBoardingItem.getType());
            int typeIcon = getTypeIcon((int) onBoardingItem.getType());

            // The end test is strict: with from 2 and to 5, cell 2 has the icon, cells 3 and 4 are
            // colored, and cell 5 falls to the plain branch like cells outside the range.
            if (onBoardingItem.getFrom() == position) {
                // The container always takes the status color; only the inner background and the
                // icon vary by branch.
                SkillViewHolder.getContainer(skillTimeline).setBackgroundColor(ContextCompat.getColor(context, getStatusColor(onBoardingItem)));
                SkillViewHolder.getBackground(skillTimeline).setBackgroundColor(ContextCompat.getColor(context, typeColor != 0 ? typeColor : ColorRes.neutral));
                SkillViewHolder.getIcon(skillTimeline).setImageDrawable(typeIcon != 0 ? ContextCompat.getDrawable(context, typeIcon) : null);

                SkillViewHolder.getIcon(skillTimeline).setVisibility(View.VISIBLE);
                SkillViewHolder.getBackground(skillTimeline).setVisibility(View.VISIBLE);
            } else if (onBoardingItem.getFrom() < position && onBoardingItem.getTo() > position) {
                SkillViewHolder.getContainer(skillTimeline).setBackgroundColor(ContextCompat.getColor(context, getStatusColor(onBoardingItem)));
                SkillViewHolder.getBackground(skillTimeline).setBackgroundColor(ContextCompat.getColor(context, typeColor != 0 ? typeColor : ColorRes.neutral));

                // INVISIBLE keeps the icon's space, so colored cells stay the same width as the
                // start cell.
                SkillViewHolder.getIcon(skillTimeline).setVisibility(View.INVISIBLE);
                SkillViewHolder.getBackground(skillTimeline).setVisibility(View.VISIBLE);
            } else {
                SkillViewHolder.getContainer(skillTimeline).setBackgroundColor(ContextCompat.getColor(context, getStatusColor(onBoardingItem)));

                // Each branch sets every view's visibility, so a recycled cell keeps nothing from
                // its earlier position.
                SkillViewHolder.getBackground(skillTimeline).setVisibility(View.INVISIBLE);
                SkillViewHolder.getIcon(skillTimeline).setVisibility(View.INVISIBLE);
            }

            // Every cell reports the same activity; which day was tapped is not passed on.
            SkillViewHolder.getContainer(skillTimeline).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSkillClick(onBoardingItem);
                }
            });
        }
    }

    @Override
    public SkillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No parent is given to inflate, so the cell root's layout_ attributes are not applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_onboarding_day, null);
        return new SkillViewHolder(v);
    }

    public void setData(OnBoardingActivity item, long onBoardingDuration, OnSkillClickListener listener) {
        this.onBoardingItem = item;
        // The duration becomes the cell count, so positions run from 0 to duration minus 1 and are
        // compared directly with from and to.
        this.itemCount = onBoardingDuration;
        this.listener = listener;
        notifyDataSetChanged();
    }

    public interface OnSkillClickListener {
        void onSkillClick(OnBoardingActivity item);
    }

    class SkillViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private ImageView icon;
        private RelativeLayout background;

        SkillViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(ViewIds.day_container);
            background = itemView.findViewById(ViewIds.type_background);
            icon = itemView.findViewById(ViewIds.type_icon);
        }

        static LinearLayout getContainer(SkillViewHolder skillViewHolder) {
            return skillViewHolder.container;
        }

        static ImageView getIcon(SkillViewHolder viewHolder) {
            return viewHolder.icon;
        }

        static RelativeLayout getBackground(SkillViewHolder viewHolder) {
            return viewHolder.background;
        }
    }
}

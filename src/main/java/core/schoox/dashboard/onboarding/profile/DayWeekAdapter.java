/*
 * Shows a list of Member entries as "Day N" or "Week N" chips, and styles selected ones bold with
 * a selected color and background. Taps do not change selection here: an unselected chip is
 * reported through DayListener.onDaySelected and an already selected one through
 * onSelectionBlocked. The caller then updates selection with clearSelection and selectDay. The
 * labels are translated once in the constructor and reused on every bind.
 */
package core.schoox.dashboard.onboarding.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.util.List;
import java.util.Locale;

import app.dashboard.model.Member;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class DayWeekAdapter extends RecyclerView.Adapter {

    private List items;
    private Context context;
    private DayListener listener;
    private String dayLabel;
    private String weekLabel;


    public DayWeekAdapter(Context context, List items, DayListener listener) {

        this.listener = listener;
        this.context = context;
        this.items = items;
        this.dayLabel = AppUtils.translate("Day");
        this.weekLabel = AppUtils.translate("Week");
    }

    @Override
    public int getItemCount() {

        return this.items != null ? items.size() : 0;
    }

    /**
     * Unmarks every item and redraws the whole list; selectDay does not unmark other items, so
     * calling this first keeps a single chip selected.
     */
    public void clearSelection()
    {
        for(Object item: items)
        {
            Member member = (Member)item;
            member.setSelected(false);
        }
        notifyDataSetChanged();
    }

    public void bindDay(@NonNull DayWeekAdapter.DayViewHolder holder, int position) {

        holder.day = (Member) items.get(position);

        // A unit of 2 switches the label to the week form; any other unit shows days.
        boolean inWeeks = holder.day.getUnit() == 2;

        // The number comes from the row position, not the member id: position 0 in weeks reads
        // "Week 1", and position 4 in days reads "Day 5".
        int value = position + 1;

        holder.label.setText(String.format(Locale.getDefault(), "%s %d", inWeeks ? weekLabel : dayLabel, value));

        // Both branches set typeface, color and background, so a recycled holder does not keep the
        // previous row's selected styling.
        if (holder.day.isSelected()) {

            holder.label.setTypeface(AppUtils.typeface, Typeface.BOLD);
            holder.label.setTextColor(ContextCompat.getColor(Application_Schoox.getInstance().getApplicationContext(), ColorRes.colorDaySelected));
            holder.label.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance().getApplicationContext(), DrawableRes.backgroundDaySelected));
        }
        else {

            holder.label.setTypeface(AppUtils.typeface);
            holder.label.setTextColor(ContextCompat.getColor(Application_Schoox.getInstance().getApplicationContext(), ColorRes.colorText));
            holder.label.setBackground(ContextCompat.getDrawable(Application_Schoox.getInstance().getApplicationContext(), DrawableRes.backgroundDay));
        }

    }

    @NonNull
    @Override
    public DayWeekAdapter.DayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.dayItem, parent, false);

        return new DayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


        bindDay((DayViewHolder) holder, position);

    }

    /**
     * Marks only the first member whose id matches and refreshes just that row; an unknown id
     * changes nothing.
     */
    public void selectDay(int id) {

        for (Object dd : items) {

            Member day = (Member) dd;

            if (day.getId() == id) {

                day.setSelected(true);
                notifyItemChanged(items.indexOf(dd));
                break;
            }
        }
    }

    class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Member day;
        TextView label;

        DayViewHolder(View itemView) {

            super(itemView);

            label = itemView.findViewById(ViewIds.dayText);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // The holder's day is set on each bind, so the click refers to the member currently
            // shown.
            if (!day.isSelected()) {

                listener.onDaySelected(day);
            }
            else {

                listener.onSelectionBlocked();
            }
        }
    }

    public interface DayListener {

        void onDaySelected(Member day);

        void onSelectionBlocked();
    }
}

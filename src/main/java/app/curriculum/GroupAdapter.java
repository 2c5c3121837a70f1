/*
 * Shows groups as a single-choice radio list and reports the chosen group to a GroupSortListener
 * as an S_Sorting with key "group" and type 3. The choice is kept as a group object, and each bind
 * recomputes its position with indexOf, so the check mark follows the group, not a fixed index. A
 * null or absent group checks no row. Clicking either the radio or the row container selects the
 * index stored in its tag.
 */
package app.curriculum;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.dashboard.employees.curricula.S_Group;
import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.AppUtils;

import java.util.List;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class GroupAdapter extends RecyclerView.Adapter {
    /**
     * Stores the new choice and redraws all rows so the previous radio is unchecked, then sends
     * the listener the group's id and name.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = ((Integer) v.getTag()).intValue();
            GroupAdapter.this.selectedPosition = position;
            GroupAdapter.this.notifyDataSetChanged();
            GroupAdapter.this.selectedGroup = (S_Group) GroupAdapter.this.items.get(position);
            GroupAdapter.this.selfAdapter.notifyDataSetChanged();
            if (GroupAdapter.this.listener != null) {
                GroupAdapter.this.listener.onGroupSorted(new S_Sorting(((S_Group) GroupAdapter.this.items.get(position)).getId(), "group", 3, ((S_Group) GroupAdapter.this.items.get(position)).getName()));
            }
        }
    };
    private Context context;
    private List items;
    private GroupSortListener listener;
    /**
     * Points to this same adapter, so the second notify in the click listener refreshes the same
     * rows again.
     */
    private GroupAdapter selfAdapter;
    /**
     * -1 means no row. Every bind overwrites it from selectedGroup, which is the value that
     * decides the check.
     */
    private int selectedPosition = -1;
    private S_Group selectedGroup;

    class GroupViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        RadioButton radio;
        FrameLayout rowContainer;
        TextView titleText;

        public GroupViewHolder(View itemView) {
            super(itemView);
            this.rowView = itemView;
            this.radio = itemView.findViewById(ViewIds.sorting_radio);
            this.titleText = itemView.findViewById(ViewIds.sorting_title);
            this.rowContainer = itemView.findViewById(ViewIds.sorting_row);
        }
    }

    public interface GroupSortListener {
        void onGroupSorted(S_Sorting s_Sorting);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        bindGroupRow((GroupViewHolder) holder, index);
    }

    public void bindGroupRow(GroupViewHolder holder, int index) {
        // indexOf relies on the groups' equals. Example: with the chosen group at index 2, only
        // row 2 is checked, and every other row is explicitly unchecked so recycled radios do not
        // keep a stale mark.
        this.selectedPosition = this.items.indexOf(this.selectedGroup);
        boolean isChecked = false;
        if (index == this.selectedPosition) {
            isChecked = true;
        }
        holder.radio.setChecked(isChecked);
        holder.titleText.setTypeface(AppUtils.typeface);
        holder.titleText.setText(((S_Group) this.items.get(index)).getName());
        holder.radio.setTag(Integer.valueOf(index));
        holder.radio.setOnClickListener(this.clickListener);
        holder.titleText.setBackgroundColor(Color.WHITE);
        // Tags are set on both the radio and the row container because the shared listener can
        // fire from either.
        holder.rowContainer.setOnClickListener(this.clickListener);
        holder.rowContainer.setTag(Integer.valueOf(index));
    }

    public GroupAdapter(Context context, List items, S_Group selectedGroup, GroupSortListener listener) {
        this.context = context;
        this.items = items;
        this.selectedGroup = selectedGroup;
        this.selfAdapter = this;
        this.listener = listener;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(this.context).inflate(LayoutIds2.item_sorting_option, parent, false));
    }
}

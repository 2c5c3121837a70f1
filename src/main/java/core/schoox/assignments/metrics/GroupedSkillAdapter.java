/*
 * Shows skill groups as rows of names and reports a tapped row's GroupItem to the
 * OnGroupClickListener given at construction. When the footer flag is set, one extra row of view
 * type 1 using the loading layout follows the groups, while type 0 is a group row.
 */
package core.schoox.assignments.metrics;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import model.GroupItem;

import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class GroupedSkillAdapter extends RecyclerView.Adapter {
    private OnGroupClickListener listener;
    private boolean footerVisible;
    private ArrayList items = new ArrayList();

    GroupedSkillAdapter(OnGroupClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // As in the single-skill adapter, the footer is added to the count when it is shown, so
        // it sits after the last real group.
        return items.size() + (footerVisible ? 1 : 0);
    }

    @Override
    public int getItemViewType(int i) {
        // Example: three groups with the footer shown give a count of 4, so position 3 is the
        // footer and positions 0 to 2 are groups.
        if (footerVisible && i == getItemCount() - 1) {
            return 1;
        }

        return 0;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    /**
     * Keeps a reference to the given list and redraws every row.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag; the count and the footer row change on the next refresh, such as
     * setItems.
     */
    public void setFooterVisible(boolean visible) {
        footerVisible = visible;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof GroupViewHolder) {
            final GroupViewHolder holder = (GroupViewHolder) viewHolder;
            // Footer holders fail the instanceof check above, so the position here is below
            // items.size().
            final GroupItem item = (GroupItem) items.get(position);
            holder.titleView.setText(item.getName());

            holder.itemView.setOnClickListener(null);
            // The click reads the item from the tag, so a recycled row reports the group bound to
            // it most recently.
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupItem tag = (GroupItem) view.getTag();
                    listener.onGroupClicked(tag);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(viewType == 0 ? LayoutIds2.itemSkillGroup : LayoutIds2.itemLoadingFooter, parent, false);

        if (viewType == 0) {
            return new GroupViewHolder(itemView);
        } else {
            return new GroupedSkillFooterHolder(itemView);
        }
    }

    public class GroupedSkillFooterHolder extends RecyclerView.ViewHolder {
        public GroupedSkillFooterHolder(View view) {
            super(view);
        }
    }

    public interface OnGroupClickListener {
        void onGroupClicked(GroupItem item);
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public GroupViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(ViewIds.groupName);
        }
    }
}

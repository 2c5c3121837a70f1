/*
 * Checklist of ItemSummary skills, each row with a checkbox and an info icon, plus an optional
 * loading footer row of view type 1. The adapter never edits the selection itself. It reads the
 * caller's selectedItems list to decide each checkbox, and reports every toggle, the all-selected
 * state and info taps to the SelectionListener, which is expected to update that list. An item
 * counts as selected only when selectedItems holds an entry with the same id whose flag is set.
 */
package core.schoox.assignments.metrics;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import model.ItemSummary;

import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class SkillSelectAdapter extends RecyclerView.Adapter {
    private SelectionListener listener;
    private ArrayList items = new ArrayList();
    private ArrayList selectedItems = new ArrayList();
    private boolean footerVisible;

    SkillSelectAdapter(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true when every item of the section is selected, and an empty section also gives
     * true. Example: items with ids 1 and 2, where only 1 is selected, give false.
     */
    private boolean allSelected(ArrayList section) {
        for (ItemSummary item : (ArrayList<ItemSummary>)section) {
            if (!isSelected(item)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Linear scan by id. Example: an entry with id 7 whose isFlagged is false does not make item 7
     * selected.
     */
    private boolean isSelected(ItemSummary item) {
        for (ItemSummary s : (ArrayList<ItemSummary>)selectedItems) {
            if ((item.getId() == s.getId()) && s.isFlagged()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int getItemCount() {
        return items.size() + (footerVisible ? 1 : 0);
    }

    @Override
    public int getItemViewType(int i) {
        if (footerVisible && i == getItemCount() - 1) {
            return 1;
        }

        return 0;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SkillViewHolder) {
            final SkillViewHolder holder = (SkillViewHolder) viewHolder;
            final ItemSummary item = (ItemSummary) items.get(position);
            holder.titleView.setText(item.getName());
            holder.subtitleView.setText(item.getTypeTitle());
            // INVISIBLE rather than GONE keeps the icon's space in the row when findIcon finds no
            // icon for the description.
            if (AppUtils.findIcon(item.getDescription()) != null) {
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.INVISIBLE);
            }

            // The old listener is removed before setChecked, so binding a recycled row does not
            // report a toggle for the item it showed before.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setTag(item);
            holder.checkBox.setChecked(isSelected(item));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    ItemSummary tag = (ItemSummary) compoundButton.getTag();
                    // The choice follows the current selectedItems rather than the checked flag: a
                    // selected item is reported as deselected, and any other item as selected.
                    if (isSelected(tag)) {
                        listener.onItemDeselected(tag);
                    } else {
                        listener.onItemSelected(tag);
                    }

                    // After each toggle, the listener learns whether the whole shown list is now
                    // selected.
                    listener.onAllSelectionChanged(allSelected(items));
                }
            });

            holder.itemView.setOnClickListener(null);
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ItemSummary tag = (ItemSummary) view.getTag();
                    if (isSelected(tag)) {
                        // setChecked fires the checkbox listener, which already reports the
                        // change.
                        holder.checkBox.setChecked(false);
                    } else {
                        holder.checkBox.setChecked(true);
                    }

                    // Runs after the checkbox callback that setChecked triggers, so it reflects
                    // any change the listener made to selectedItems.
                    listener.onAllSelectionChanged(allSelected(items));
                }
            });

            holder.iconView.setTag(item);
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onInfoClicked((ItemSummary) view.getTag());
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(viewType == 0 ? LayoutIds2.itemSelectSkill : LayoutIds2.itemLoadingFooter, parent, false);

        if (viewType == 0) {
            return new SkillViewHolder(itemView);
        } else {
            return new SkillFooterHolder(itemView);
        }
    }

    /**
     * Reports every shown item as selected or deselected, then redraws; the footer is not in
     * items, so it is skipped, and onAllSelectionChanged is not called here.
     */
    public void selectAll(boolean checked) {
        for (ItemSummary item : (ArrayList<ItemSummary>)items) {
            if (checked) {
                listener.onItemSelected(item);
            } else {
                listener.onItemDeselected(item);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Keeps both references, so selectedItems stays the caller's list and changes the caller makes
     * show after the next redraw.
     */
    public void setItems(ArrayList items, ArrayList sel) {
        this.items = items;
        this.selectedItems = sel;
        notifyDataSetChanged();
    }

    public void setFooterVisible(boolean visible) {
        // Only stores the flag; the footer appears or goes at the next notify, such as one from
        // setItems or selectAll.
        footerVisible = visible;
    }

    /**
     * Swaps in a new selection list and redraws so every checkbox follows it.
     */
    public void setSelectedItems(ArrayList sel) {
        this.selectedItems = sel;
        notifyDataSetChanged();
    }

    public class SkillViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subtitleView;
        private ImageView iconView;
        private CheckBox checkBox;

        public SkillViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(ViewIds.skillName);
            subtitleView = itemView.findViewById(ViewIds.skillType);
            iconView = itemView.findViewById(ViewIds.infoIcon);
            checkBox = itemView.findViewById(ViewIds.skillCheckBox);
        }
    }

    public interface SelectionListener {
        void onItemSelected(ItemSummary item);
        void onItemDeselected(ItemSummary item);
        void onAllSelectionChanged(boolean selected);
        void onInfoClicked(ItemSummary item);
    }

    public class SkillFooterHolder extends RecyclerView.ViewHolder {
        public SkillFooterHolder(View view) {
            super(view);
        }
    }
}

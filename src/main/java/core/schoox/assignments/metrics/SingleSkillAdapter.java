/*
 * Single-choice list of FilterOption rows, each with a radio button, followed by an optional
 * loading footer row of view type 1. The checked row is the one whose id equals the id of
 * selectedItem. Tapping a row makes its item selected, reports it to the listener and redraws
 * every row so the old choice unchecks. items holds what the rows show, while allItems keeps a
 * running copy of every item set or appended.
 */
package core.schoox.assignments.metrics;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import model.FilterOption;

import java.util.ArrayList;
import java.util.List;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class SingleSkillAdapter extends RecyclerView.Adapter {
    private OnSingleSkillClickListener listener;
    private List items;
    private List allItems;
    private FilterOption selectedItem;
    private boolean footerVisible;

    public SingleSkillAdapter(OnSingleSkillClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The footer, when shown, is one extra position after the last item.
        return items.size() + (footerVisible ? 1 : 0);
    }

    @Override
    public int getItemViewType(int i) {
        if (footerVisible && i == getItemCount() - 1) {
            return 1;
        }

        return 0;
    }

    /**
     * The shown list becomes the new batch, and the batch is also added to allItems. Example:
     * setItems with 20 options followed by appendItems with 10 leaves 10 rows shown and 30 entries
     * in allItems. allItems must already exist, so setItems has to run first.
     */
    public void appendItems(List items) {
        this.items = items;
        allItems.addAll(items);
        notifyDataSetChanged();
    }

    public List getItems() {
        return items;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    /**
     * Starts allItems afresh with the elements of the given list, while items keeps the given
     * reference.
     */
    public void setItems(List items) {
        this.items = items;
        allItems = new ArrayList();
        allItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SingleSkillViewHolder) {
            final SingleSkillViewHolder holder = (SingleSkillViewHolder) viewHolder;
            final FilterOption item = (FilterOption) items.get(position);
            // Compared by id, so a different FilterOption object with the same id still shows as
            // checked; setSelectedItem must have been called before the first bind.
            holder.radioButton.setChecked(item.getId() == selectedItem.getId());
            AppUtils.setText(holder.titleView, item.getName());
            holder.container.setTag(position);

            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The selection is stored before the listener runs, and the full redraw
                    // afterwards moves the check mark to this row.
                    setSelectedItem(item);
                    if (listener != null) {
                        listener.onSkillClicked(item);
                    }

                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(viewType == 0 ? LayoutIds2.itemSingleSkill : LayoutIds2.itemLoadingFooter, parent, false);

        if (viewType == 0) {
            return new SingleSkillViewHolder(itemView);
        } else {
            return new SingleSkillFooterHolder(itemView);
        }
    }

    /**
     * Redraws at once, unlike setSelectedItem, which leaves the refresh to the caller.
     */
    public void setFooterVisible(boolean visible) {
        footerVisible = visible;
        notifyDataSetChanged();
    }

    public class SingleSkillFooterHolder extends RecyclerView.ViewHolder {
        public SingleSkillFooterHolder(View view) {
            super(view);
        }
    }

    public void setSelectedItem(FilterOption selectedItem) {
        this.selectedItem = selectedItem;
    }

    public class SingleSkillViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;
        TextView titleView;
        FrameLayout container;
        LinearLayout row;

        public SingleSkillViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(ViewIds.radioButton);
            titleView = itemView.findViewById(ViewIds.optionTitle);
            container = itemView.findViewById(ViewIds.radioContainer);
            row = itemView.findViewById(ViewIds.optionRow);
        }
    }

    public interface OnSingleSkillClickListener {
        void onSkillClicked(FilterOption skill);
    }
}

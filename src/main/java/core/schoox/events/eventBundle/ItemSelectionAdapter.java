/*
 * RecyclerView adapter that shows Receiver items as data-bound cards, where tapping a card toggles
 * that item's selected flag. After each toggle the whole list is redrawn and the SelectionListener
 * receives a new list of the items currently selected. Taps do nothing until a listener is set.
 * setItems replaces the list and redraws it.
 */
package core.schoox.events.eventBundle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.CardBinding;
import app.events.Receiver;
import app.resources2.LayoutIds2;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemSelectionAdapter extends RecyclerView.Adapter {
    private List items;

    private SelectionListener selectionListener;

    /**
     * Builds a new list on each call, holding the selected items in their original order; every
     * element is cast to Receiver.
     */
    private List filterEnabledItems(List items) {
        List enabledItems = new ArrayList();
        for (Receiver item : (List<Receiver>) items) {
            if (item.isSelected()) {
                enabledItems.add(item);
            }
        }

        return enabledItems;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setItems is called.
        return items != null ? items.size() : 0;
    }

    public void bindItem(ItemViewHolder holder, int position) {
        Receiver item = (Receiver) items.get(position);
        // The card reads its content from the bound item, and the click handler later takes the
        // item back from the same binding.
        holder.binding.setItem(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the row view itself.
        CardBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                LayoutIds2.itemSelectableReceiver, parent, false);
        return new ItemViewHolder(binding);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder  {
        private CardBinding binding;
        public ItemViewHolder(CardBinding binding) {
            super(binding.getRoot());
            // The listener is set once per holder and reads binding.getItem() at tap time, so a
            // recycled holder toggles whatever item it currently shows.
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.log("click listener");
                    // With no listener set, the tap is ignored and the item is not toggled.
                    if (selectionListener != null) {
                        binding.getItem().setSelected(!binding.getItem().isSelected());
                        // Every row is redrawn, and then the selected set is rebuilt from the full
                        // list, so the listener always receives the whole current selection.
                        ItemSelectionAdapter.this.notifyDataSetChanged();
                        List enabledItems = filterEnabledItems(items);
                        selectionListener.onSelectionChanged(enabledItems);
                    }
                }
            });
            this.binding = binding;
        }
    }

    interface SelectionListener {
        public void onSelectionChanged(List selectedItems);
    }
}

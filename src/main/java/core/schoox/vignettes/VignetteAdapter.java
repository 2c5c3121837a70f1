/*
 * Shows one numbered radio row per slot, 0 to count-1, with the row matching the selected index
 * checked. setData rebuilds the whole list, and a tap reports the tapped row's index together with
 * the lesson and activity ids from the last setData call.
 */
package core.schoox.vignettes;

import app.binding.RadioItemBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class VignetteAdapter extends RecyclerView.Adapter<VignetteAdapter.ItemViewHolder> {


    /**
     * Receives the stored lesson and activity ids plus the index of the tapped row.
     */
    interface OnItemSelectedListener {
        void onItemSelected(int lessonId, int activityId,int position);
    }


    class SlotItem {
        final int index;
        final boolean selected;

        SlotItem(int index, boolean selected) {
            this.index = index;
            this.selected = selected;
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        RadioItemBinding binding;
        SlotItem item;

        ItemViewHolder(RadioItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // Uses the holder's current item, so after rebinding a tap reports the newest row; a
            // listener must be set first.
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VignetteAdapter.this.listener.onItemSelected(lessonId, activityId, item.index);
                }
            });
        }

        void bind(SlotItem item) {
            this.item = item;
            // Rows are labelled from 0, not 1.
            binding.textView.setText(String.valueOf(item.index));
            binding.radioButton.setChecked(item.selected);
        }
    }

    private List<SlotItem> items = new ArrayList<>();
    private int lessonId;
    private int activityId;
    private int itemCount;
    private int selectedIndex;
    private OnItemSelectedListener listener;

    /**
     * For example, count 3 with selected 1 gives rows 0, 1 and 2 with only row 1 checked; a
     * selected value out of range checks none, and count 0 gives an empty list.
     */
    private List<SlotItem> buildItems(int count, int selected) {
        List<SlotItem> values = new ArrayList<>();
        for (int index = 0; index < count; ++index) {
            values.add(new SlotItem(index, index == selected));
        }
        return values;
    }

    @Override
    public int getItemCount() {
        // Counts the built rows; the itemCount field is not used here.
        return this.items.size();
    }

    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bind(this.items.get(position));
    }

    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RadioItemBinding binding = RadioItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ItemViewHolder(binding);
    }

    public void setData(int lessonId, int activityId, int itemCount, int selectedIndex) {
        this.lessonId = lessonId;
        this.activityId = activityId;
        this.itemCount = itemCount;
        this.selectedIndex = selectedIndex;
        // Rebuilds every row and refreshes the whole list, not only the changed rows.
        this.items = this.buildItems(itemCount, selectedIndex);
        this.notifyDataSetChanged();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}

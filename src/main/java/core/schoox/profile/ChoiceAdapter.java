/*
 * Presents Country objects as single-choice radio rows, with the choice stored in each item's
 * featured flag. A tap on a row or on its radio clears every flag, sets the flag at the tapped
 * position and redraws all rows. getSelectedItem returns the item at the tracked index.
 */
package core.schoox.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.ArrayList;

public class ChoiceAdapter extends RecyclerView.Adapter {

    private ArrayList items;

    private int selectedIndex;

    /**
     * Shared by every row and radio. The position comes from the view tag that onBindViewHolder
     * sets, so a tap always acts on the row's current binding.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clearing all flags first leaves exactly one item featured after a click, even if
            // several were featured at the start.
            for (Country item : (ArrayList<Country>) items)
                item.setFeatured(false);
            selectedIndex = (int) v.getTag();
            ((Country) items.get(selectedIndex)).setFeatured(true);
            // A full refresh is needed because the previously checked row must uncheck as well.
            notifyDataSetChanged();
        }
    };
    ChoiceAdapter(ArrayList selectable) {
        this.items = selectable;
        // Starts at the first featured item, or 0 if none is featured, so getSelectedItem matches
        // the shown choice until a click. An empty list makes it throw.
        this.selectedIndex = 0;
        for (int i = 0; i < selectable.size(); i++) {
            if (((Country) selectable.get(i)).isFeatured()) {
                this.selectedIndex = i;
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ChoiceViewHolder vh = (ChoiceViewHolder) holder;
        Country item = (Country) items.get(position);
        vh.label.setText(item.getName());
        // The checked state comes from the item's flag, not from selectedIndex; a click sets both
        // to the same item.
        vh.radio.setChecked(item.isFeatured());
        vh.radio.setTag(position);
        vh.radio.setOnClickListener(clickListener);
        vh.row.setTag(position);
        vh.row.setOnClickListener(clickListener);
    }

    public Country getSelectedItem(){
        return (Country)  items.get(selectedIndex);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.radio_choice_item, parent, false);
        return new ChoiceViewHolder(view);
    }

    public static class ChoiceViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout row;

        private RadioButton radio;

        private TextView label;

        public ChoiceViewHolder(View v) {
            super(v);

            row = v.findViewById(ViewIds.choice_row);
            radio = v.findViewById(ViewIds.choice_radio);
            label = v.findViewById(ViewIds.item_name);
        }
    }
}

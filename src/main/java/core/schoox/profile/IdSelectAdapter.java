/*
 * Shows LanguageLevel items as single-choice radio rows and tracks the choice as an adapter
 * position. The constructor selects the first item whose id matches the given id. A tap on a row
 * or on its radio moves the selection and redraws every row, and the getters return the chosen
 * item's name and id.
 */
package core.schoox.profile;

import app.profile.LanguageLevel;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class IdSelectAdapter extends RecyclerView.Adapter {

    private ArrayList items;

    private int selectedPosition;


    IdSelectAdapter(ArrayList selectable, int id) {
        this.items = selectable;

        // -1 means no item matched. In that case getSelectedName and getSelectedId throw until a
        // row is tapped, because the list is indexed at -1.
        this.selectedPosition = -1;
        for(int x=0; x<selectable.size();x++)
            if (id== ((LanguageLevel)selectable.get(x)).getId() ){
                selectedPosition = x;
                break;
            }
    }

    private void selectPosition(int position) {
        this.selectedPosition = position;
        // A full refresh is needed so the old row unchecks as the new one checks.
        notifyDataSetChanged();
    }

    private void onRadioClicked(View view) {
        selectPosition((int) view.getTag());

    }

    private void onRowClicked(View view) {
        selectPosition((int) view.getTag());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final IdSelectViewHolder vh = (IdSelectViewHolder) holder;
        LanguageLevel item = (LanguageLevel) items.get(position);
        vh.label.setText(item.getName());
        // The checked state comes from selectedPosition alone, so at most one radio is checked.
        vh.radio.setChecked(position == selectedPosition);
        // The tag carries the bound position that both click handlers read back. It is reset on
        // every bind, so recycled rows stay correct.
        vh.radio.setTag(position);
        vh.radio.setOnClickListener( view -> onRadioClicked(view) );
        vh.row.setTag(position);
        vh.row.setOnClickListener( view -> onRowClicked(view) );
    }

    public String getSelectedName(){
        return ((LanguageLevel) items.get(selectedPosition) ).getName();
    }

    public int getSelectedId(){
        return ((LanguageLevel) items.get(selectedPosition) ).getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.radio_choice_item, parent, false);
        return new IdSelectViewHolder(view);
    }

    public static class IdSelectViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout row;

        private RadioButton radio;

        private TextView label;

        public IdSelectViewHolder(View v) {
            super(v);

            row = v.findViewById(ViewIds.choice_row);
            radio = v.findViewById(ViewIds.choice_radio);
            label = v.findViewById(ViewIds.item_name);
        }
    }
}

/*
 * Lists Country entries as label and value rows, with the country name as the label, followed by a
 * colon, and its region as the value. The list is given to the constructor or replaced later with
 * setItems; the new list is not announced to the RecyclerView, so the caller must notify it.
 */
package core.schoox.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import resources.LayoutIds;
import app.resources2.ViewIds;

import java.util.ArrayList;

public class DetailsAdapter extends RecyclerView.Adapter {


    /**
     * Holds Country objects, since onBindViewHolder casts each entry to that type.
     */
    public ArrayList items;

    public DetailsAdapter(ArrayList items) {
        this.items = items;
    }


    static class DetailViewHolder extends RecyclerView.ViewHolder {
        private final TextView label;
        private final TextView value;


        DetailViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(ViewIds.detail_label);
            value = itemView.findViewById(ViewIds.detail_value);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.detail_item, parent, false);
        return new DetailViewHolder(view);
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DetailViewHolder countryItem = (DetailViewHolder) holder;
        // A name such as "Chile" is shown as "Chile:".
        countryItem.label.setText(String.format("%s:", ((Country) items.get(position)).getName()));
        countryItem.value.setText(((Country) items.get(position)).getRegion());
    }
}

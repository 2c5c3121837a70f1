/*
 * Shows a list of CustomFieldEntry objects in a RecyclerView, one row each, with the field's name
 * as the title and its value as the subtitle; setItems swaps the list and redraws every row.
 */
package app.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class FormListAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty so getItemCount returns 0 before setItems is called.
     */
    private ArrayList items = new ArrayList();


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList items) {
        // Keeps the caller's list itself, not a copy, and notifyDataSetChanged rebinds all rows.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FormViewHolder) {
            FormViewHolder formHolder = (FormViewHolder) holder;
            // Every item must be a CustomFieldEntry or this cast throws.
            CustomFieldEntry item = (CustomFieldEntry) items.get(position);
            formHolder.titleView.setText(item.getCustomField().getName());
            formHolder.subtitleView.setText(item.getCustomFieldValue().getValue());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same row layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.customFieldItem, null);
        return new FormViewHolder(view);
    }

    public class FormViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView subtitleView;

        public FormViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(ViewIds.customFieldTitle);
            subtitleView = itemView.findViewById(ViewIds.customFieldValue);

        }

    }

}

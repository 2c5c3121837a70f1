/*
 * Shows a list of CustomField entries as title/value rows in a RecyclerView. The value text
 * depends on the field type: "date" and "dateTime" values are formatted from the UTC value, and
 * other types show the raw value. An empty value is replaced by a translated placeholder shown in
 * the secondary text color. The list is held by reference, so getItemCount reflects later changes
 * to the caller's list once the adapter is notified.
 */
package events2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;

import app.resources2.ColorRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * This class represents an adapter for an arraylist of render
 * views used to show simple generic info about eg a course .
 */

public class EventInfoAdapter extends RecyclerView.Adapter {

    private ArrayList items;
    private String emptyMessage;
    private Context context;

    public EventInfoAdapter(ArrayList items) {
        this.items = items;
        //render empty message
        emptyMessage = AppUtils.translate("No info to show");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(InfoViewHolder holder, int pos) {
        // Every element must be a CustomField, or this cast throws.
        CustomField customField = (CustomField) items.get(pos);
        String value;
        // The type match ignores case, so "DATE" and "datetime" select the same branches as "date"
        // and "dateTime".
        if (customField.getType().equalsIgnoreCase("date")) {

            value = DateTimeUtils.formatStoredDate(customField.getValueUtc());

        } else if (customField.getType().equalsIgnoreCase("dateTime")) {

            value = DateTimeUtils.formatLocalTime(customField.getValueUtc());

        } else {

            value = customField.getValue();

        }
        holder.titleView.setText(customField.getName());
        // context is only set in onCreateViewHolder, which RecyclerView always runs before the
        // first bind.
        holder.valueView.setTextColor(value.isEmpty() ? context.getResources().getColor(ColorRes.secondary_text) : context.getResources().getColor(ColorRes.primary_text));
        holder.valueView.setText(value.isEmpty() ? emptyMessage : value);

    }

    @Override
    public InfoViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds2.item_info, parent, false);


        // Kept so bindItem can resolve color resources.
        context = parent.getContext();
        return new InfoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        InfoViewHolder cur = (InfoViewHolder) holder;
        bindItem(cur, position);
    }

    static class InfoViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView valueView;
        View divider;

        public InfoViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.info_title);
            valueView = itemView.findViewById(ViewIds.info_value);
            divider = itemView.findViewById(ViewIds.info_divider);
        }
    }
}

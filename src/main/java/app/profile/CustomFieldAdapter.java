/*
 * Binds a list of UserProfile custom-field records into RecyclerView rows, each with a label and a
 * value. The label comes from getName, and getTitle serves as the field type that picks how the
 * value is rendered. An empty value shows the localized "No info to show" text in the empty color;
 * any other value shows in the filled color. bindItem reads colors through the Context captured in
 * onCreateViewHolder, so a row can only be bound after this adapter has created at least one
 * holder.
 */
package app.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;

import app.resources2.ColorRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class CustomFieldAdapter extends RecyclerView.Adapter {
    private Context context;
    private String noInfoText;
    /**
     * Overwritten on every bind, so it only ever holds the most recently bound row.
     */
    private UserProfile currentField;

    private ArrayList<UserProfile> fields;

    /**
     * Looks up one item_custom_field row's label, value and divider views once, so later binds
     * reuse them.
     */
    static class CustomFieldViewHolder extends RecyclerView.ViewHolder {
        TextView labelView;
        TextView valueView;
        View divider;

        public CustomFieldViewHolder(View v) {
            super(v);

            labelView = v.findViewById(ViewIds.field_label);
            valueView = v.findViewById(ViewIds.field_value);
            divider = v.findViewById(ViewIds.field_divider);
        }
    }

    public CustomFieldAdapter(ArrayList<UserProfile> fields) {
        this.fields = fields;
        // Localized once here and shared by every empty row.
        this.noInfoText = AppUtils.localize("No info to show");
    }

    @Override
    public int getItemCount() {
        return fields.size();
    }

    public void bindItem(CustomFieldViewHolder holder, int position) {
        currentField = fields.get(position);
        holder.labelView.setText(currentField.getName());
        // The default label sits mid-switch, but Java still sends "date" and "dateTime" to their
        // own cases; every other type string, including "number", "dropdown" and "text", gets the
        // plain value rendering.
        switch (currentField.getTitle()) {
            case "number": {
                holder.valueView.setTextColor(currentField.getBio().isEmpty() ? context.getResources().getColor(ColorRes.empty_value) : context.getResources().getColor(ColorRes.filled_value));
                holder.valueView.setText(currentField.getBio().isEmpty() ? noInfoText : currentField.getBio());
                break;
            }
            case "dropdown": {
                holder.valueView.setTextColor(currentField.getBio().isEmpty() ? context.getResources().getColor(ColorRes.empty_value) : context.getResources().getColor(ColorRes.filled_value));
                holder.valueView.setText(currentField.getBio().isEmpty() ? noInfoText : currentField.getBio());
                break;
            }
            case "text":
            default: {
                holder.valueView.setTextColor(currentField.getBio().isEmpty() ? context.getResources().getColor(ColorRes.empty_value) : context.getResources().getColor(ColorRes.filled_value));
                holder.valueView.setText(currentField.getBio().isEmpty() ? noInfoText : currentField.getBio());
                break;
            }
            case "date": {
                // The emptiness test reads getBio, while the shown text is parsed from getCountry,
                // which ProfileInfo fills from the field's valueUTC. The parsed result is then
                // formatted by DateTimeUtils.formatDate.
                if (AppUtils.nullIfEmpty(currentField.getBio()) != null) {
                    holder.valueView.setTextColor(context.getResources().getColor(ColorRes.filled_value));
                    holder.valueView.setText(DateTimeUtils.formatDate(DateTimeUtils.parseUtcDate(currentField.getCountry())));
                } else {
                    holder.valueView.setText(noInfoText);
                    holder.valueView.setTextColor(context.getResources().getColor(ColorRes.empty_value));
                }
                break;
            }
            case "dateTime": {
                if (AppUtils.nullIfEmpty(currentField.getBio()) != null) {
                    holder.valueView.setTextColor(context.getResources().getColor(ColorRes.filled_value));
                    // Same empty test as the date case, but the getCountry string goes straight to
                    // formatDateTime with no separate parse step.
                    holder.valueView.setText(DateTimeUtils.formatDateTime(currentField.getCountry()));
                } else {
                    holder.valueView.setText(noInfoText);
                    holder.valueView.setTextColor(context.getResources().getColor(ColorRes.empty_value));
                }
                break;
            }
        }
    }

    @NonNull
    @Override
    public CustomFieldViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.item_custom_field, parent, false);
        // Kept for the color lookups in bindItem, and refreshed on every holder creation.
        context = parent.getContext();
        CustomFieldViewHolder holder = new CustomFieldViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates CustomFieldViewHolder instances, so this cast holds
        // for every holder this adapter binds.
        CustomFieldViewHolder viewHolder = (CustomFieldViewHolder)holder;
        bindItem(viewHolder, position);
    }
}

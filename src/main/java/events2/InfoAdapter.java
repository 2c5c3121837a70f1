/*
 * RecyclerView adapter that shows FilterOption values as rows, each with a sort icon and a text
 * label. setItems replaces the list and triggers a full redraw. onBindViewHolder passes to
 * bindItem, which picks the ascending or descending icon from the option's order and prefixes
 * language and course options with a localized label. setItems must run before the list is laid
 * out, because getItemCount reads items.size() directly.
 */
package events2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.List;

import app.filter.FilterOption;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.ViewHolder> {

    /**
     * Held by reference, not copied; if the caller's list changes without a new setItems call, the
     * view does not redraw.
     */
    private List<FilterOption> items;

    public void bindItem(ViewHolder holder, int position) {

        FilterOption item = items.get(position);
        // Only a non-empty order shows the icon. "asc" in any letter case gives the ascending
        // icon, and every other non-empty value, such as "desc", gives descending.
        if (AppUtils.emptyToNull(item.getOrder()) != null) {
            holder.icon.setImageResource("asc".equalsIgnoreCase(item.getOrder()) ? DrawableRes.sort_ascending : DrawableRes.sort_descending);
            holder.icon.setVisibility(View.VISIBLE);

        } else {
            holder.icon.setVisibility(View.GONE);
        }

        String itemValue = item.getName();
        if (AppUtils.emptyToNull(item.getType()) != null) {
            // The type comparison is case-sensitive, so only exactly "langId" or "cId" gets a
            // prefix; other types show the bare name.
            if (item.getType().equals("langId")) {
                // Skips the prefix when the name already contains the localized "Language:", so a
                // name that already carries it is not prefixed twice.
                if (!itemValue.contains(AppUtils.localize("Language:"))) {
                    // The name fills the %s of the localized template; for example, "French" is
                    // placed into the localized "Language: %s".
                    itemValue = String.format(AppUtils.localize("Language: %s"), itemValue);
                }


            } else if (item.getType().equals("cId")) {
                // Same guard as for languages, using the localized "Course:" text.
                if (!itemValue.contains(AppUtils.localize("Course:"))) {
                    itemValue = String.format(AppUtils.localize("Course: %s"), itemValue);
                }
            }
        }
        AppUtils.setText(holder.label, itemValue);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public InfoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.info_item, parent, false);
        return new InfoAdapter.ViewHolder(v);
    }

    public void setItems(List<FilterOption> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(InfoAdapter.ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Finds the two child views once per inflated row, so each bind reuses them instead of looking
     * them up again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView label;

        public ViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(ViewIds.sort_icon);
            label = itemView.findViewById(ViewIds.item_label);
        }
    }
}

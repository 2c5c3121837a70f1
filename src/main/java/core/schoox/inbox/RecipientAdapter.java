/*
 * Feeds TrainingRecord rows, each with a checkbox, name and avatar, to a RecyclerView and lets the
 * user toggle them. A tap flips the record's active flag, redraws all rows and reports the change
 * to the SelectionListener. A name filter copies the starting list once, narrows that copy, and
 * swaps the shown list in publishResults.
 */
package core.schoox.inbox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import training.TrainingRecord;

/**
 * items is the list currently shown; filteredItems holds the first full list once filtering
 * starts.
 */
class RecipientAdapter extends RecyclerView.Adapter implements Filterable {
    private List filteredItems;
    Filter filter;
    private List items;
    private SelectionListener listener;

    RecipientAdapter(List data, SelectionListener listener) {
        this.items = data;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so after filtering only matches are counted.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RecipientViewHolder vh = (RecipientViewHolder) viewHolder;
        bindItem(vh, position);
    }

    /**
     * Stores the position as the row tag for onClick. The value from getCode is loaded as the
     * avatar image, with a placeholder shown until it arrives.
     */
    public void bindItem(RecipientViewHolder holder, int position) {
        holder.rowView.setTag(position);
        holder.checkBox.setChecked(((TrainingRecord) items.get(position)).isActive());
        AppUtils.applyText(holder.nameView, ((TrainingRecord) items.get(position)).getName());
        Picasso.get()
                .load(((TrainingRecord) items.get(position)).getCode())
                .placeholder(DrawableRes.avatarPlaceholder)
                .into(holder.avatarView);
    }

    @Override
    public RecipientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflated without a parent, so layout params on the item layout's root are not applied.
        View nodeView = layoutInflater.inflate(LayoutIds2.recipientItem, null);
        return new RecipientViewHolder(nodeView);
    }

    @Override
    public Filter getFilter() {
        // Built once and reused on later calls.
        if (filter == null) {
            filter = new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList filtered = new ArrayList();
                    // Taken on the first filter so every later filter searches the full starting
                    // list, not the previous result. The copy shares the record objects, so active
                    // flags survive filtering.
                    if (filteredItems == null) {
                        filteredItems = new ArrayList(items);
                    }
                    // An empty constraint restores the full copy.
                    if (constraint == null || constraint.length() == 0) {
                        results.count = filteredItems.size();
                        results.values = filteredItems;
                    } else {
                        // Case-insensitive substring match on the name, e.g. "ann" matches "Joanna
                        // Smith".
                        constraint = constraint.toString()
                                .toLowerCase();
                        for (int i = 0; i < filteredItems.size(); i++) {
                            new StringTokenizer(((TrainingRecord) filteredItems.get(i)).getName(), " ");
                            String name = ((TrainingRecord) filteredItems.get(i)).getName()
                                    .toLowerCase();
                            String data = constraint.toString()
                                    .toLowerCase();
                            if (name.toLowerCase()
                                    .contains(data)) {
                                filtered.add((TrainingRecord) filteredItems.get(i));
                            }
                        }
                        results.count = filtered.size();
                        results.values = filtered;
                    }
                    return results;

                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    // Replaces the shown list; the row positions that onClick reads now refer to
                    // this list.
                    items = (ArrayList) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    /**
     * Implemented by the screen that keeps the selected ids.
     */
    interface SelectionListener {
        void onSelected(TrainingRecord recipient);

        void onDeselected(TrainingRecord recipient);
    }

    protected class RecipientViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private TextView nameView;
        private CheckBox checkBox;
        private ImageView avatarView;
        private View rowView;

        public RecipientViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            nameView = itemView.findViewById(ViewIds.recipientName);
            nameView.setTypeface(AppUtils.typeface);
            checkBox = itemView.findViewById(ViewIds.recipientCheckBox);
            avatarView = itemView.findViewById(ViewIds.recipientAvatar);
            rowView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Position comes from the tag set in bindItem.
            int position = (Integer) view.getTag();
            ((TrainingRecord) items.get(position)).setActive(!((TrainingRecord) items.get(position)).isActive());
            // Redraws every row so the checkbox shows the flipped flag; the listener then receives
            // the record with its new state.
            notifyDataSetChanged();
            if (((TrainingRecord) items.get(position)).isActive()) {
                listener.onSelected((TrainingRecord) items.get(position));
            } else {
                listener.onDeselected((TrainingRecord) items.get(position));
            }
        }
    }

}

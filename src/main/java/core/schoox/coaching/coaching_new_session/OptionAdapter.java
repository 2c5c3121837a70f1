/*
 * Shows a list of TitledItem options as single-choice radio rows, using each item's enabled flag
 * as its checked state. A tap on a row or on its radio button goes through one shared listener.
 * That listener clears every flag, enables the tapped item, redraws the list and reports the item
 * to the OptionSelectListener. With the footer enabled, the last position is drawn as a footer
 * instead of an option.
 */
package core.schoox.coaching.coaching_new_session;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.coaching.TitledItem;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class OptionAdapter extends RecyclerView.Adapter {
    private ArrayList items = new ArrayList();
    private OptionSelectListener listener;
    private boolean footerEnabled;

    OptionAdapter() {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // When the footer is enabled, the last row uses the trailer view type
    @Override
    public int getItemViewType(int position) {
        // The footer takes the last data position rather than adding one: with 4 items and the
        // footer on, rows 0 to 2 are options and row 3 is the footer.
        if (footerEnabled) {
            int size = getItemCount();
            if (position == size - 1) {
                return 1;
            }
        }

        return 0;
    }

    public boolean isFooterEnabled() {
        return this.footerEnabled;
    }

    public void setItems(ArrayList items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void setListener(OptionSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders have nothing to bind.
        if (holder instanceof OptionViewHolder) {
            OptionViewHolder optionHolder = (OptionViewHolder) holder;
            TitledItem item = (TitledItem) items.get(position);

            optionHolder.labelView.setText(item.getTitle());
            optionHolder.radioButton.setChecked(item.isEnabled());
            // The radio and the whole row both carry the position and share clickListener, so
            // either tap selects the option.
            optionHolder.radioButton.setTag(position);
            optionHolder.radioButton.setOnClickListener(clickListener);
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(clickListener);
        }
    }

    /**
     * Expects every element to be a TitledItem and a listener to be set before the first tap.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clear selection
            for (TitledItem item : (ArrayList<TitledItem>) items) {
                item.setEnabled(false);
            }

            // Set enabled
            int pos = (int) v.getTag();
            TitledItem selectedItem = (TitledItem) items.get(pos);
            selectedItem.setEnabled(true);
            // Redraws all rows, because the row selected before must be unchecked too.
            notifyDataSetChanged();

            // Notify listener
            listener.onOptionSelected(selectedItem);
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is an option row; any other type gets the footer layout.
        int layout = viewType == 0 ? LayoutIds2.option_item_radio : LayoutIds2.list_footer;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return viewType == 0 ? new OptionViewHolder(view) : new TrailerViewHolder(view);
    }

    /**
     * Only the flag changes; the list is not redrawn here.
     */
    public void setFooterEnabled(boolean b) {
        this.footerEnabled = b;
    }

    public interface OptionSelectListener {
        void onOptionSelected(TitledItem item);
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {
        private RadioButton radioButton;
        private TextView labelView;

        public OptionViewHolder(View itemView) {
            super(itemView);

            radioButton = itemView.findViewById(ViewIds.option_radio);
            labelView = itemView.findViewById(ViewIds.option_label);
        }
    }

    public class TrailerViewHolder extends RecyclerView.ViewHolder {
        public TrailerViewHolder(View itemView) {
            super(itemView);
        }
    }
}

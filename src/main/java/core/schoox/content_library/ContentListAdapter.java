/*
 * A RecyclerView adapter that shows each NamedOption's name as a row. Taps are reported through
 * ItemClickListener with the item, the row position and a mode value fixed when the adapter is
 * built. The item list is held by reference, so changes the caller makes show up after the usual
 * notify calls.
 */
package core.schoox.content_library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import training.NamedOption;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class ContentListAdapter extends RecyclerView.Adapter {
    private final ArrayList items;
    private final ItemClickListener listener;
    /**
     * Passed unchanged to every click callback; the adapter itself does not interpret it.
     */
    private final int mode;

    public ContentListAdapter(ArrayList items, ItemClickListener listener, int mode) {

        this.items = items;
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(final ItemViewHolder holder, final int position) {
        // holder.position and the captured position both hold this bind's value, because each
        // rebind installs a fresh click listener; the handler reads the item through the former
        // and reports the latter.
        holder.position = position;

        holder.titleView.setText(((NamedOption)items.get(position)).getName());
        // Logs every bound position, once per row each time it is bound.
        AppUtils.log(String.valueOf(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps are ignored.
                if (listener != null) {
                    listener.onItemClick((NamedOption) items.get(holder.position), mode, position);
                }
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds2.content_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindItem((ItemViewHolder)holder, position);
    }

    /**
     * Keeps the row's title view and its last bound position for the click handler.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView titleView;
        public int position;

        public ItemViewHolder(View view) {
            super(view);
            itemView = view;
            titleView = view.findViewById(ViewIds.title);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }

    public interface ItemClickListener {
        void onItemClick(NamedOption item, int mode, int position);
    }
}

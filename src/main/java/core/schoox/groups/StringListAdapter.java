/*
 * Lists strings with a delete button on each row. A tap removes the item at the position stored on
 * that button and redraws the whole list. The list is held by reference, so deletions also change
 * the caller's list.
 */
package core.schoox.groups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.ArrayList;

/**
 * Adapter that holds items in the list with delete buttons
 */
public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.StringItemViewHolder> {

    private Context context;
    private ArrayList items;

    StringListAdapter(Context c, ArrayList items) {

        // Set global variables
        context = c;
        this.items = items;
    }

    public int getItemCount() {
        return items.size();
    }

    public void onBindViewHolder(StringItemViewHolder holder, final int position) {
        // Items must be CharSequence values such as String, or this cast fails.
        holder.titleView.setText((CharSequence) items.get(position));

        // Stores the bound position on the button so the shared click handler knows which item to
        // delete.
        holder.deleteButton.setTag(position);

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.log("Delete now!!!!!!!!!!!!!!!!!!!!");
                // intValue selects remove(int index); passing the Integer would call
                // remove(Object) and search for a matching element instead. For example, with
                // ["a","b","c"], tapping row 1 removes "b".
                items.remove(((Integer) v.getTag()).intValue());
                // A full redraw rebinds every row, so the remaining buttons get fresh positions 0
                // and 1 before the next tap.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public StringItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds2.stringListItem, parent, false);

        return new StringItemViewHolder(itemView);
    }

    void setItems(ArrayList its) {
        // Replaces the reference and redraws, so later deletions act on the new list.
        items = its;
        notifyDataSetChanged();
    }


    // -----------------------------------------------------
    // VIEW HOLDER
    // -----------------------------------------------------

    class StringItemViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private ImageButton deleteButton;
        private RelativeLayout itemLayout;


        public StringItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.itemTitle);
            deleteButton = itemView.findViewById(ViewIds.deleteButton);
            itemLayout = itemView.findViewById(ViewIds.itemLayout);
        }
    }
}

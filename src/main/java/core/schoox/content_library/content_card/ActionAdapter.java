package core.schoox.content_library.content_card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

// Recycler adapter for content actions (share, edit, save, etc.) displayed as icon + label items
public class ActionAdapter extends RecyclerView.Adapter {
    /**
     * Set in onCreateViewHolder, before any bind can use it.
     */
    private Context context; // context for drawables

    private ActionItem currentItem; // currently bound item
    /**
     * Reassigned on every bind, so it holds only the most recent holder.
     */
    private ActionViewHolder holder; // last bound view holder
    private ActionClickListener listener; // click callback

    /**
     * Null until setItems runs, so getItemCount throws before the first call.
     */
    private ArrayList items; // list of available actions

    public ActionAdapter(ActionClickListener listener) {
        this.listener = listener;
    }

    // Callback interface for handling action item clicks
    public interface ActionClickListener {
        void onActionClicked(ActionItem item);
    }

    // ViewHolder for individual action items
    public class ActionViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container; // clickable container for the item
        private ImageView icon; // icon representing the action
        private TextView label; // text label for the action

        public ActionViewHolder(View view) {
            super(view);

            this.container = view.findViewById(app.resources2.ViewIds.actionContainer);
            this.icon = view.findViewById(app.resources2.ViewIds.actionIcon);
            this.label = view.findViewById(app.resources2.ViewIds.actionLabel);
        }
    }

    // Sets the background icon for each action based on its type
    private void applyActionBackground(ActionViewHolder holder, ActionItem item) {
        // Unknown actions leave the previous background, so a recycled view can show the wrong
        // icon. A null action throws a NullPointerException in the switch.
        switch (item.getAction()) {
            // All share variants use the same icon.
            case "share":
            case "share_advanced":
            case "share_standard":
            case "share_with_groups":
                holder.icon.setBackground(ContextCompat.getDrawable(context, app.resources2.DrawableRes.shareActionIcon));
                break;
            case "share_to_academy":
                holder.icon.setBackground(ContextCompat.getDrawable(context, app.resources2.DrawableRes.shareToAcademyActionIcon));
                break;
            case "edit":
                holder.icon.setBackground(ContextCompat.getDrawable(context, app.resources2.DrawableRes.editActionIcon));
                break;
            case "expiration_date":
                holder.icon.setBackground(ContextCompat.getDrawable(context, app.resources2.DrawableRes.expirationDateActionIcon));
                break;
            case "add_to":
                holder.icon.setBackground(ContextCompat.getDrawable(context, app.resources2.DrawableRes.addToActionIcon));
                break;
            case "save":
                holder.icon.setBackground(ContextCompat.getDrawable(context, app.resources2.DrawableRes.saveActionIcon));
                break;
        }
    }

    // Returns the number of items in the adapter
    @Override
    public int getItemCount() {
        return items.size();
    }

    // Updates the adapter with a new list of items
    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    // Binds data to an existing ViewHolder at a given position
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        holder = (ActionViewHolder) viewHolder;

        currentItem = (ActionItem) items.get(position);

        applyActionBackground(holder, currentItem);

        holder.label.setText(currentItem.getTitle());

        // The position tag lets the one click handler find the right item after recycling.
        holder.container.setTag(position);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();

                ActionItem it = (ActionItem) items.get(pos);

                // The listener must not be null, because it is called without a check.
                listener.onActionClicked(it);
            }
        });
    }

    // Creates a new ViewHolder for RecyclerView
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(app.resources2.LayoutIds2.actionLayout, parent, false);
        context = parent.getContext();
        return new ActionViewHolder(view);
    }
}

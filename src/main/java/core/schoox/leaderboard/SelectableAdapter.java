/*
 * Shows leaderboard tabs as buttons, each with its title and an icon chosen by icon type and
 * selection state, and tracks the id of one selected tab. Clicking an unselected tab clears every
 * selected flag, marks that tab, records its id, tells the listener and rebinds all rows.
 * setSelectedId sets the selection from code and setItems swaps the list. The selected flags live
 * on the tab objects themselves and are changed in place.
 */
package core.schoox.leaderboard;

import app.profile.Badge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

public class SelectableAdapter extends RecyclerView.Adapter {

    /**
     * Raw list of LeaderboardTab objects; it starts empty, so the count is 0 until setItems runs.
     */
    private ArrayList items = new ArrayList<>();
    /**
     * selectedId is learned during binding from the first bound tab marked selected.
     */
    private long selectedId = 0;
    private SelectableAdapter.OnSelectionListener listener;

    public SelectableAdapter(SelectableAdapter.OnSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds2.Y7, parent, false);
        return new ButtonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates ButtonViewHolder, so this check passes for every
        // holder this adapter makes.
        if (holder instanceof ButtonViewHolder) {
            LeaderboardResponse.LeaderboardTab item = (LeaderboardResponse.LeaderboardTab) items.get(position);
            Context context = holder.itemView.getContext();
            ((ButtonViewHolder) holder).button.setText(item.title);
            ((ButtonViewHolder) holder).button.setSelected(item.selected);
             // A selected tab writes itself back into the adapter here.
             if (item.selected) {
                selectedId =  item.id;
            }
            ((ButtonViewHolder) holder).button.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(context, Badge.resolveIcon(item.iconType, item.selected)), null,null,null);
            ((ButtonViewHolder) holder).button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on a tab that is already selected does nothing, and with a null
                    // listener no click changes anything.
                    if (listener != null && !item.selected) {
                        for (Object o : items) {
                            ((LeaderboardResponse.LeaderboardTab) o).selected = false;
                        }
                        item.selected = true;
                        selectedId = item.id;
                        listener.onSelected(item);
                        // Rebinding every row clears the highlight from the previously selected
                        // button.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns 0 until a selected tab is bound, a tab is clicked or setSelectedId runs.
     */
    public long getSelectedId() {
        return selectedId;
    }

    /**
     * Replacing items keeps the old selectedId until a selected tab is bound or
     * setSelectedId runs.
     */
    public void setItems(ArrayList s) {
        // The adapter keeps a reference to the caller's list, not a copy, so later clicks change
        // the caller's tab objects too.
        this.items = s;
        notifyDataSetChanged();
    }

    /**
     * Marks matches as selected and clears the selected flag on every other tab.
     */
    private void selectById(long id) {
        for (int i = 0; i < items.size(); i++) {
            LeaderboardResponse.LeaderboardTab tab = (LeaderboardResponse.LeaderboardTab) items.get(i);
            tab.selected = id == tab.id;
        }
    }

    /**
     * No notify call is made, so the new flags show on the next rebind. For example, with tabs 3
     * and 5, setSelectedId(5) selects 5 and clears 3; an id that matches no tab clears every flag
     * while selectedId still holds that id.
     */
    public void setSelectedId(long id) {
        this.selectedId = id;
        selectById(id);
    }

    public interface OnSelectionListener {
        void onSelected(LeaderboardResponse.LeaderboardTab item);
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class ButtonViewHolder extends RecyclerView.ViewHolder {
        private Button button;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(ViewIds.t10);
        }
    }
}

/*
 * RecyclerView adapter that lists unit options as text rows. Each row shows its unit name, and a
 * click passes the unit id, parsed to a long, and the name to the listener given to the
 * constructor. The raw item list is expected to hold only LeaderboardPage.UnitOption objects.
 */
package core.schoox.leaderboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.SchooxActivity;

import java.util.List;

import app.resources2.ViewIds;
import app.resources2.LayoutIds2;

public class OptionAdapter extends RecyclerView.Adapter {

    private final List items;
    private final OptionAdapter.OnItemClickListener listener;

    public OptionAdapter(List items, OptionAdapter.OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public OptionAdapter.TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds2.Kb, parent, false);
        return new OptionAdapter.TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((OptionAdapter.TextViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void bindItem(OptionAdapter.TextViewHolder holder, int position) {
        // Any item that is not a UnitOption throws ClassCastException here.
        LeaderboardPage.UnitOption option= (LeaderboardPage.UnitOption) items.get(position);
        // The row's context must be a SchooxActivity for this cast; the view model comes from that
        // activity's scope.
        LeaderboardViewModel viewModel = ViewModelProviders.of((SchooxActivity) holder.itemView.getContext()).get(LeaderboardViewModel.class);
        holder.label.setText(option.unitName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the unit id, held as a string, as its first argument; a
                // non-numeric id throws NumberFormatException when the row is clicked.
                listener.onItemClick(Long.parseLong( option.unitId), option.unitName);
            }
        });
    }


    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface OnItemClickListener{
        void onItemClick(long itemType, String title);
    }

    public static class TextViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        public TextViewHolder(View itemView) {
            super(itemView);

            label=itemView.findViewById(ViewIds.LK);
        }
    }
}

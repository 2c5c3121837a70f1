/*
 * RecyclerView adapter that shows the name of each NamedOption in a list and reports row taps to
 * an OnUnitClickListener. Each tap sends the tapped item, the type fixed at construction and the
 * row's position.
 */
package core.schoox.credits.admin_user_list_requests;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import training.NamedOption;

public class UnitListAdapter extends RecyclerView.Adapter {

    private final OnUnitClickListener listener;
    private final ArrayList items;


    public class UnitViewHolder extends RecyclerView.ViewHolder{
        public final View rootView;
        public final TextView nameView;
        /**
         * Rewritten on every bind, so a recycled holder always points at the item it currently
         * shows.
         */
        public int position;

        public UnitViewHolder(View v) {
            super(v);
            rootView=v;
            nameView = v.findViewById(ViewIds.name);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + nameView.getText() + "'";
        }
    }

    /**
     * Passed back unchanged with every click so that the listener can tell unit lists from job
     * lists.
     */
    private final int type;

    public UnitListAdapter(ArrayList items, OnUnitClickListener listener,int type) {
        this.items = items;
        this.type=type;
        this.listener=listener;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Items must be NamedOption instances, or the cast fails. The click handler is replaced on
     * every bind, so holder.position and the captured position always agree, and taps are ignored
     * when no listener was given.
     */
    public void  bindItem(UnitViewHolder holder,int position){
        holder.position=position;

        holder.nameView.setText(((NamedOption) items.get(position)).getName());
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.onUnitClick(((NamedOption) items.get(holder.position)),type,position);
            }
        });
    }



    @Override
    public UnitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, because the
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds2.unit_list_item, parent, false);
        return new UnitViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((UnitViewHolder) holder,position);

    }

    public interface OnUnitClickListener {
        public void onUnitClick(NamedOption item, int type, int position);
    }



}

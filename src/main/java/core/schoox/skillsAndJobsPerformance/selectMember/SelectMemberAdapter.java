/*
 * Lists the name of each NamedOption with the member_item_jobs row layout and reports taps to an
 * OnMemberClickListener with the adapter's fixed groupId and the row position. The owner supplies
 * the list and listener once at construction.
 */
package core.schoox.skillsAndJobsPerformance.selectMember;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import training.NamedOption;

public class SelectMemberAdapter extends RecyclerView.Adapter {

    /**
     * Holds the caller's list by reference and never copies it, so the owner's changes show once
     * the adapter is notified.
     */
    private final ArrayList members;
    private final OnMemberClickListener listener;
    private final int groupId;

    public SelectMemberAdapter(ArrayList members, OnMemberClickListener listener, int groupId) {
        this.members = members;
        this.groupId = groupId;
        this.listener = listener;
    }

    @Override
    public SelectMemberAdapter.MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutIds2.member_item_jobs, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MemberViewHolder mholder = (MemberViewHolder) holder;
        bindItem(mholder, position);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * Stores the bound position in the holder; a click reads the item through holder.position, and
     * with a null listener taps do nothing.
     */
    public void bindItem(final MemberViewHolder holder, final int position) {
        holder.position = position;
        holder.nameView.setText(((NamedOption) members.get(position)).getName());



        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(((NamedOption) members.get(holder.position)), groupId, position);
                }
            }
        });





    }


    /**
     * Keeps the bound position in a mutable field that bindItem overwrites each time the holder is
     * reused for another row.
     */
    public class MemberViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;

        public final TextView nameView;
        public int position;

        public MemberViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.nameView = itemView.findViewById(ViewIds.nameText);


        }

        @Override
        public String toString() {
            return super.toString() + " '" + nameView.getText() + "'";
        }
    }

    /**
     * groupId is the value given to the adapter at construction; holderPosition is the row index
     * captured when the row was bound.
     */
    public  interface OnMemberClickListener {
        void onItemClick(NamedOption item, int groupId, int holderPosition);
    }

}

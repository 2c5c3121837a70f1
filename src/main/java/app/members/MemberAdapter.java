/*
 * Shows a list of Member objects in a RecyclerView, one row per member with its name.
 * onCreateViewHolder inflates each row and builds a MemberHolder. onBindViewHolder passes that
 * holder to bindItem, which stores the member on it and fills the name view.
 */
package app.members;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.dashboard.model.Member;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class MemberAdapter extends RecyclerView.Adapter {

    private List members;

    public MemberAdapter(List members) {
        this.members = members;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of failing.
        return members != null ? members.size() : 0;
    }

    public void bindItem(MemberHolder holder, int position) {
        holder.member = (Member) members.get(position);
        // String.valueOf turns a null name into the text "null" rather than throwing.
        holder.nameView.setText(String.valueOf(holder.member.getName()));
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so that the row's layout params are built for it.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.member_list_item_onboarding, parent, false);
        return new MemberHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MemberHolder) holder, position);
    }

    class MemberHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Member member;
        TextView nameView;

        MemberHolder(View view) {
            super(view);
            nameView = view.findViewById(ViewIds.member_name);
            view.setOnClickListener(MemberHolder.this);
        }

        @Override
        public void onClick(View view) {
        }
    }


}

/*
 * Binds a list of NamedOption items to RecyclerView rows that show each name, and reports taps to
 * the listener together with the adapter-wide item type and the row position. Each holder stores
 * the position it was last bound to, and the click handler reads the tapped item through that
 * field.
 */
package core.schoox.skillsRequestAssessment.selectMember;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import training.NamedOption;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class MemberSelectAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference, so the caller's changes to this list show after the adapter is notified.
     */
    private final ArrayList items;
    private final OnItemClickListener listener;
    /**
     * One type shared by every row and passed back on each click; it is separate from
     * RecyclerView's view type.
     */
    private final int itemType;

    public MemberSelectAdapter(ArrayList items, OnItemClickListener listener, int itemType) {
        this.items = items;
        this.itemType = itemType;
        this.listener = listener;

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(NamedOption item, final int itemType, int position);
    }

    /**
     * A new click listener is set on each bind. Because of that, holder.position and the captured
     * position both refer to the latest bind.
     */
    public void bindItem(final MemberViewHolder holder, int position) {
        holder.position = position;
        holder.label.setText(((NamedOption) items.get(position)).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener, taps do nothing.
                if (null != listener) {
                    listener.onItemClick((NamedOption) items.get(holder.position), MemberSelectAdapter.this.itemType,position);
                }
            }
        });

    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds2.selectOptionItem, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindItem((MemberViewHolder) holder,position);
    }


    public class MemberViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView label;
        public int position;

        public MemberViewHolder(View view) {
            super(view);
            itemView = view;
            label = view.findViewById(ViewIds.title);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + label.getText() + "'";
        }
    }
}

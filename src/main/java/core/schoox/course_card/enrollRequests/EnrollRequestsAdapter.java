/*
 * Binds a list of NamedOption entries to RecyclerView rows that show each entry's name, and
 * forwards a row tap to a RequestActionListener. The tap carries the tapped item, the type fixed
 * when the adapter was built, and the bound position. UnitListFragment builds one of these for its
 * units or jobs and acts as the listener.
 */
package core.schoox.course_card.enrollRequests;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import training.NamedOption;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class EnrollRequestsAdapter extends RecyclerView.Adapter {
    /**
     * Raw list of NamedOption objects, cast at bind time. The adapter keeps the caller's own list
     * reference, so later changes to that list appear after a notify call.
     */
    private final ArrayList items;
    private final int type;
    private final RequestActionListener listener;

    public interface RequestActionListener {
        /**
         * type is the one this adapter was built with, not a per-item value; UnitListFragment
         * passes its "type" argument there.
         */
        void onItemClick(NamedOption item, int type, int position);
    }

    public EnrollRequestsAdapter(ArrayList items, RequestActionListener l, int type) {
        this.items = items;
        this.type = type;
        listener = l;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class RequestViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView nameText;
        /**
         * Set on every bind so the click handler reads the item currently shown by this recycled
         * holder.
         */
        public int position;

        public RequestViewHolder(View view) {
            super(view);
            itemView = view;
            nameText = view.findViewById( ViewIds.title );

        }

        @Override
        public String toString() {
            return super.toString() + " '" + nameText.getText() + "'";
        }
    }

    /**
     * A recycled holder gets a new click listener on each bind, replacing the old one. With a null
     * listener, taps do nothing.
     */
    public void bindRequest(final RequestViewHolder holder, final int position) {
        holder.position = position;
        holder.nameText.setText( ((NamedOption) items.get( position )).getName() );
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onItemClick( (NamedOption) items.get( holder.position ), type, position );
                }
            }
        });
    }

    @Override
    public RequestViewHolder onCreateViewHolder(ViewGroup parent,
                                                int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params resolve.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds2.requestRow, parent, false);

        return new RequestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder here comes from onCreateViewHolder as a RequestViewHolder, so the cast
        // matches.
        bindRequest( (RequestViewHolder) holder, position );
    }
}

/*
 * A RecyclerView adapter that lists NamedOption items by name. A tap reports the option, the
 * adapter's fixed type and the bound position to an optional listener. Nothing happens on tap when
 * no listener is set.
 */
package core.schoox.skillsTrackRequest.selectMember;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import training.NamedOption;

import java.util.ArrayList;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {
    private final ArrayList items;
    /**
     * Passed back unchanged as demographyType on every click, so one listener can tell which list
     * was tapped.
     */
    private final int type;
    private final OnOptionClickListener listener;

    public OptionAdapter(ArrayList items, OnOptionClickListener listener, int type){
        this.items = items;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.option_list_item, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        // The holder stores the bound position. The click uses that stored position to look up the
        // item and passes the position captured at bind time.
        holder.position = position;
        holder.labelText.setText(((NamedOption)items.get(position)).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onItemClick((NamedOption)items.get(holder.position), type, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {
        /**
         * Declared again here with the same view passed to the superclass.
         */
        public final View itemView;
        public final TextView labelText;
        public int position;


        public OptionViewHolder(View view) {
            super(view);
            itemView = view;
            labelText = view.findViewById(ViewIds.option_label);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + labelText.getText() + "'";
        }
    }

    public interface OnOptionClickListener{
        void onItemClick(NamedOption option, int demographyType, int position);
    }
}

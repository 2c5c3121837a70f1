/*
 * Lists Category entries as radio rows, checking those whose id equals selectedId. Clicking a row
 * stores its id as selectedId, reports id and name to the SelectionListener, and rebinds every row
 * so the old choice unchecks.
 */
package app.dashboard3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.ArrayList;

public class RadioSelectAdapter extends RecyclerView.Adapter {

    private ArrayList items;
    /**
     * Id of the checked category; an id matching no item leaves every row unchecked.
     */
    private int selectedId;
    private SelectionListener listener;


    public RadioSelectAdapter(ArrayList items, int selectedId, SelectionListener listener) {
        this.items = items;
        this.selectedId = selectedId;
        this.listener = listener;
    }



    public interface SelectionListener {
        void onSelected(int id, String label);

    }





    @Override
    public int getItemCount() {
        return items.size();
    }

    class RadioHolder extends RecyclerView.ViewHolder {
        TextView label;
        RadioButton radio;

        public RadioHolder(View v) {
            super(v);
            this.label = v.findViewById(ViewIds.label);
            this.radio = v.findViewById(ViewIds.radioButton);
        }


    }

    public void bindItem(RadioHolder holder, int position) {
        Category c = ((Category) items.get(position));
        holder.label.setText(c.getName());
        holder.radio.setChecked(c.getId() == selectedId);
        // The Category itself is the tag, so a click reads id and name without looking up a
        // position.
        holder.itemView.setTag(c);
        holder.itemView.setOnClickListener(clickListener);

    }

    @Override
    public RadioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.radioSelectItem, parent, false);
        RadioHolder holder = new RadioHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RadioHolder) holder, position);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Category c = (Category) v.getTag();

            selectedId = c.getId();
            listener.onSelected(c.getId(), c.getName());
            // Example: with selectedId 3, clicking the row for id 7 sets selectedId to 7; the full
            // rebind then checks row 7 and unchecks row 3. The listener must be non-null.
            notifyDataSetChanged();
        }
    };
}

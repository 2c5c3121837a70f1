/*
 * Shows a list of AssignmentItem entries as single text rows. Each bind writes the item's text
 * into one TextView.
 */
package events2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * This class represents an adapter for an arraylist of render
 * views used to show text items
 */
public class EventTextAdapter extends RecyclerView.Adapter {

    private ArrayList items;
    /**
     * After any bind it holds the most recently bound item, which depends on scrolling rather than
     * user choice.
     */
    private AssignmentItem selected;

    public EventTextAdapter(ArrayList items) {

        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(TextViewHolder holder, int pos) {
        // Every element must be an AssignmentItem, or this cast throws.
        AssignmentItem item = (AssignmentItem) items.get(pos);

        selected = item;
        holder.textView.setText(item.getText());

    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds2.item_text, parent, false);
        return new TextViewHolder(v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TextViewHolder cur = (TextViewHolder) holder;
        bindItem(cur, position);

    }

    static class TextViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(ViewIds.text_value);

        }
    }
}

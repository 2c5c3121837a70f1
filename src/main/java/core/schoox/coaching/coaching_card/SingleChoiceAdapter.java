/*
 * Renders a list of choices as radio rows and tracks the single checked position. Callers set the
 * items, the checked position and whether taps are accepted, but none of these setters refresh the
 * list, so the caller must notify the adapter afterwards. A tap records the new position and
 * reports it to the listener, which is called without a null check.
 */
package core.schoox.coaching.coaching_card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * The choices of a close-ended question, one radio row each (FormItem.FormChoice); at most one is
 * checked, and a tap on a row reports its position while selection is enabled.
 */
public class SingleChoiceAdapter extends RecyclerView.Adapter {

    /**
     * Raw list whose elements must be FormItem.FormChoice, because onBindViewHolder casts each
     * one; a null list becomes an empty one.
     */
    private ArrayList items;
    private final OnItemSelectedListener listener;
    /**
     * -1 means no choice is checked.
     */
    private int selectedPosition = -1;
    private boolean selectionEnabled = true;

    public SingleChoiceAdapter(ArrayList items, OnItemSelectedListener listener) {
        this.items = items != null ? items : new ArrayList();
        this.listener = listener;
    }

    public void setItems(ArrayList items) {
        this.items = items != null ? items : new ArrayList();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.radio_item, parent, false);
        return new ChoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChoiceViewHolder choiceHolder = (ChoiceViewHolder) holder;
        FormItem.FormChoice choice = (FormItem.FormChoice) items.get(position);
        choiceHolder.radio.setText(choice.getText());
        // The checked state comes only from selectedPosition, so after a rebind exactly one row is
        // checked, or none when it is -1.
        choiceHolder.radio.setChecked(position == selectedPosition);
        choiceHolder.radio.setEnabled(selectionEnabled);
        // Reads the holder's position at tap time instead of the bound one, which can be stale
        // after items move.
        choiceHolder.radio.setOnClickListener(v -> onChoiceClicked(holder.getAdapterPosition()));
    }

    private void onChoiceClicked(int position) {
        // Ignores taps while selection is off, and taps on a row no longer in the adapter
        // (NO_POSITION).
        if (!selectionEnabled || position == RecyclerView.NO_POSITION)
            return;
        // Only the tapped radio shows the change at once; other rows show the new selection when
        // they are rebound.
        selectedPosition = position;
        listener.onItemSelected(position);
    }

    static class ChoiceViewHolder extends RecyclerView.ViewHolder {
        final RadioButton radio;

        ChoiceViewHolder(View itemView) {
            super(itemView);
            radio = itemView.findViewById(ViewIds.choice_radio);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}

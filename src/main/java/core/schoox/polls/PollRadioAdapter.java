/*
 * Shows a single-choice list of poll options as radio rows. `selectedId` holds the chosen option's
 * id; binding checks only the row whose id matches it. A click on a row or on its radio button
 * stores the new id, rebinds every row so the previous check clears, and reports the choice to the
 * listener.
 */
package core.schoox.polls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.List;

import core.schoox.polls2.PollOption;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

class PollRadioAdapter extends RecyclerView.Adapter {

    interface OnOptionChosenListener {
        /**
         * Radio choices always report an empty answer and `isInput` set to false; the option id is
         * passed as the code.
         */
        void onOptionChosen(int code, String answer, boolean isInput);
    }

    private List options;
    private OnOptionChosenListener listener;
    /**
     * A value that matches no option id leaves every row unchecked.
     */
    private int selectedId;

    PollRadioAdapter(List options, OnOptionChosenListener listener, int selectedId) {
        this.options = options;
        this.listener = listener;
        this.selectedId = selectedId;
    }

    @Override
    public RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutIds2.item_poll_radio, parent, false);
        return new RadioViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RadioViewHolder viewHolder = (RadioViewHolder)holder;

        // Both the row and the button carry the position, so the shared click listener can find
        // the option whichever one is tapped.
        viewHolder.itemView.setTag(position);
        viewHolder.radioButton.setTag(position);
        viewHolder.optionText.setText(((PollOption)options.get(position)).getLabel());

        viewHolder.radioButton.setChecked((((PollOption)options.get(position)).getId() == selectedId));
        viewHolder.itemView.setOnClickListener(clickListener);
        viewHolder.radioButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The full rebind is what clears the old checked state, since each row's checked state
            // is set only during binding.
            selectedId = ((PollOption)options.get((int)v.getTag())).getId();
            notifyDataSetChanged();
            // Reports the option id that was just stored, not a position.
            listener.onOptionChosen(((PollOption)options.get((int)v.getTag())).getId(), "", false);
        }
    };

    class RadioViewHolder extends RecyclerView.ViewHolder {

         RadioButton radioButton;
         TextView optionText;

         RadioViewHolder(View itemView) {
            super(itemView);

            radioButton = itemView.findViewById(ViewIds.radio_button);
            optionText = itemView.findViewById(ViewIds.radio_text);
            optionText.setTypeface(AppUtils.defaultTypeface);
        }

    }
}

/*
 * Shows a numbered list of poll options, each with a delete button when enabled. The adapter does
 * not delete anything itself: a click reports the poll id and option id to the listener, which is
 * expected to call `removeOption` back. `removeOption` then drops the matching options and
 * refreshes the list.
 */
package core.schoox.polls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import core.schoox.polls2.PollAnswer;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class PollOptionAdapter extends RecyclerView.Adapter {

    /**
     * A raw list whose elements must be `PollAnswer` objects, because they are cast on bind and
     * removal.
     */
    private List options;
    private boolean showDelete;
    private OnOptionDeleteListener listener;
    /**
     * Sent with every delete event and checked by `removeOption`, so a removal meant for another
     * poll is ignored.
     */
    private int pollId;

    PollOptionAdapter(int pollId, List options, boolean showDelete, OnOptionDeleteListener listener) {
        this.pollId = pollId;
        this.options = options;
        this.showDelete = showDelete;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PollOptionViewHolder viewHolder = (PollOptionViewHolder)holder;
        // Numbers are 1-based: position 0 shows "1.".
        viewHolder.numberView.setText(position + 1 + ".");
        AppUtils.setText(viewHolder.optionText, ((PollAnswer) options.get(position)).getText());

        if (showDelete) {
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
            // The position is captured at bind time; `notifyDataSetChanged` after a removal
            // rebinds the rows, so these captured positions are refreshed.
            viewHolder.deleteButton.setOnClickListener(view -> onDeleteClicked(position, view));
        } else {
            viewHolder.deleteButton.setVisibility(View.GONE);
        }
    }

    private void onDeleteClicked(int position, View view) {
        // Only reports the click; the list changes when the listener calls `removeOption`.
        listener.onOptionDeleted(pollId, ((PollAnswer) options.get(position)).getId());
    }

    @Override
    public PollOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutIds2.item_poll_option, parent, false);
        return new PollOptionViewHolder(view);
    }

    class PollOptionViewHolder extends RecyclerView.ViewHolder {
        TextView optionText, numberView;
        ImageView deleteButton;

        public PollOptionViewHolder(View itemView) {
            super(itemView);
            optionText = itemView.findViewById(ViewIds.option_text);
            numberView = itemView.findViewById(ViewIds.option_number);
            deleteButton = itemView.findViewById(ViewIds.delete_button);
        }
    }

    public void removeOption(int pollId, int optionId) {
        // A call with another poll's id does nothing.
        if(this.pollId != pollId) return;

        // Iterate over a copy so that removing does not break the iteration
        for(PollAnswer answer : new ArrayList<PollAnswer>(options)) {
            // Every option with a matching id is removed, and the list is refreshed once for each
            // removal.
            if (answer.getId() == optionId) {
                options.remove(answer);
                notifyDataSetChanged();
            }
        }
    }

    public interface OnOptionDeleteListener {
        void onOptionDeleted(int pollId, int answerId);
    }



}

/*
 * Shows a RecyclerView list of consecutive numbers starting at 1. The row count comes from
 * setItemCount, not from a data list. Each bound row writes its position plus one into the
 * numberText view of the number item layout.
 */
package onboarding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class NumberListAdapter extends RecyclerView.Adapter {

    private long itemCount;

    @Override
    public int getItemCount() {
        // The long count is narrowed to int. A count above Integer.MAX_VALUE keeps only its low 32
        // bits and becomes a different, possibly negative, value.
        return (int) itemCount;
    }

    public void setItemCount(long count) {
        this.itemCount = count;
        // Redraws the whole list, since no individual rows are tracked.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NumberListAdapter.NumberViewHolder) {
            // Position 0 shows "1" and position 9 shows "10".
            NumberListAdapter.NumberViewHolder.getNumberText((NumberListAdapter.NumberViewHolder) holder).setText(String.valueOf(position + 1));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds2.numberItem, null);
        return new NumberListAdapter.NumberViewHolder(view);
    }

    static class NumberViewHolder extends RecyclerView.ViewHolder {
        private TextView numberText;

        public NumberViewHolder(View itemView) {
            super(itemView);
            numberText = itemView.findViewById(ViewIds.numberText);
        }

        /**
         * Static accessor used by onBindViewHolder to reach the private text view.
         */
        static TextView getNumberText(NumberListAdapter.NumberViewHolder fragment) {
            return fragment.numberText;
        }
    }
}

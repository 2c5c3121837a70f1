/*
 * Lists goal summaries in a RecyclerView and passes a tapped summary to an ItemClickListener. Each
 * row has a title, an org-node line and a progress bar coloured by how far the goal has got.
 * setItems swaps in a new list and refreshes every row, and binding reads each summary straight
 * from that list by position.
 */
package core.schoox.goalCard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model2.GoalSummary;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.ArrayList;

public class GoalProgressAdapter extends RecyclerView.Adapter {
    /**
     * Replaced by reference in setItems; it starts empty so the count is 0 before the first call.
     */
    private ArrayList items;
    private ItemClickListener listener;

    GoalProgressAdapter(ItemClickListener listener) {
        items = new ArrayList();
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The org-node line is made INVISIBLE, keeping its space, only when the node title equals
        // the empty string ignoring case; otherwise it shows the label, a space and the title.
        final GoalSummary goalSummary = (GoalSummary) items.get(position);
        Context context = holder.itemView.getContext();
        ((ProgressViewHolder) holder).titleView.setText(goalSummary.getTitle());
        ((ProgressViewHolder) holder).detailView.setVisibility(!"".equalsIgnoreCase(goalSummary.getOrgNodeTitle()) ? View.VISIBLE : View.INVISIBLE);
        ((ProgressViewHolder) holder).detailView.setText(goalSummary.getOrgNodeLabel() + " " + goalSummary.getOrgNodeTitle());
        // Progress is scaled to the bar's 0..1000 range; the drawable depends on which third is reached
        long pr = Math.min(goalSummary.getProgress() * 10L, 1000L);
        Drawable drawable;
         // Thresholds on the scaled value: progress 33 gives 330, low; 34 gives 340 and 66 gives
         // 660, medium; 67 gives 670, high. Anything above 100 is capped at 1000 and is high.
         if (pr <= 333) {
             drawable = ContextCompat.getDrawable(context, DrawableRes.progressLow);
         } else if (pr < 666) {
             drawable = ContextCompat.getDrawable(context, DrawableRes.progressMedium);
         } else {
             drawable = ContextCompat.getDrawable(context, DrawableRes.progressHigh);
         }
        ((ProgressViewHolder) holder).progressBar.setProgressDrawable(drawable);

        ((ProgressViewHolder) holder).progressBar.setProgress((int) pr);

        // The listener gets the summary captured in this bind, so a recycled row reports whichever
        // item it was last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(goalSummary);
            }
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating against parent without attaching lets the row take its layout params from the
        // RecyclerView.
        View view = inflater.inflate(LayoutIds2.goalProgressItem, parent, false);
        return new ProgressViewHolder(view);
    }


    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView detailView;
        private ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.titleText);
            detailView = itemView.findViewById(ViewIds.detailText);
            progressBar = itemView.findViewById(ViewIds.progressBar);
        }

    }

    public interface ItemClickListener {
        void onItemClick(GoalSummary item);
    }
}

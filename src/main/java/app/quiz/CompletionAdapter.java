/*
 * Lists QuizSummary items as rows that show a title and a localized status. onCreateViewHolder
 * inflates the row, and the holder finds its two text views. onBindViewHolder passes each position
 * to bindItem, which reads the item at that index of the list given to the constructor.
 */
package app.quiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.util.List;

public class CompletionAdapter extends RecyclerView.Adapter<CompletionAdapter.CompletionViewHolder> {
    private Context context;
    private List<QuizSummary> items;

    public class CompletionViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView statusView;

        public CompletionViewHolder(View view) {
            super(view);
            titleView = view.findViewById(app.resources2.ViewIds.completionTitle);
            statusView = view.findViewById(app.resources2.ViewIds.completionStatus);
        }
    }

    public CompletionAdapter(Context context, List<QuizSummary> items) {
        this.context = context;
        this.items = items;
    }

    public void bindItem(CompletionViewHolder holder, int position) {
        QuizSummary item = items.get(position);

        holder.titleView.setText(item.getTitle());

        // Status 0 reads Pending! in the pending color, and every other value, negatives included,
        // reads Completed in the default text color. Both branches set both the text and the
        // color, so a recycled row carries nothing over from its previous item.
        if (item.getStatus() == 0) {
            holder.statusView.setText(AppUtils.localize("Pending!"));
            holder.statusView.setTextColor(ContextCompat.getColor(this.context, app.resources2.ColorRes.pending));
        } else {
            holder.statusView.setText(AppUtils.localize("Completed"));
            holder.statusView.setTextColor(ContextCompat.getColor(this.context, app.resources2.ColorRes.defaultText));
        }
    }

    @Override
    public CompletionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context)
                .inflate(app.resources2.LayoutIds2.completionItem, parent, false);
        return new CompletionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CompletionViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

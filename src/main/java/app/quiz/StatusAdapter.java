/*
 * Lists ScheduleEntry items with a title and a status label whose text and color come from the
 * entry's status string. bindItem takes the first matching case in order, so a status containing
 * both Registered and Absent is shown as Registered.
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

public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusViewHolder> {
    private Context context;
    private List<ScheduleEntry> items;



    public class StatusViewHolder extends RecyclerView.ViewHolder {



        private TextView statusView, titleView;

        public StatusViewHolder(View view) {
            super(view);



             titleView = view.findViewById(app.resources2.ViewIds.scheduleTitle);

            statusView = view.findViewById(app.resources2.ViewIds.scheduleStatus);

        }
    }

    public StatusAdapter(Context context, List<ScheduleEntry> items) {
        this.context = context;
        this.items = items;
    }

    public void bindItem(StatusViewHolder holder, int position) {
        ScheduleEntry entry = items.get(position);

        holder.titleView.setText(entry.getTitle());
        // A null status hides the label before any string check, which would otherwise throw on
        // the null.
        if (entry.getStatus() == null) {
            holder.statusView.setVisibility(View.GONE);
        }

        else if (entry.getStatus().contains("Registered")) {
            // Any status containing Registered is replaced by the localized word alone, shown in
            // the success color.
            holder.statusView.setVisibility( View.VISIBLE);
            holder.statusView.setText(AppUtils.localize("Registered"));
            holder.statusView.setTextColor(ContextCompat.getColor(context, app.resources2.ColorRes.success));
        }

       else if (entry.getStatus().contains("Absent")) {
            // Absent statuses keep their full original text but use the failure color.
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(entry.getStatus());
            holder.statusView.setTextColor(ContextCompat.getColor(context, app.resources2.ColorRes.failure));
        }

        // Only an empty or missing status hides the label
        else if (entry.getStatus().isEmpty() && !entry.getStatus().contains("Attended") && !entry.getStatus().contains(
                "As Equivalent")){
            holder.statusView.setVisibility(View.GONE);
        }

       else{
            // Any other non-empty status, such as one containing Attended, is shown as given in
            // the success color.
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(entry.getStatus());
            holder.statusView.setTextColor(
                    ContextCompat.getColor(context, app.resources2.ColorRes.success));
       }





    }

    @Override
    public StatusAdapter.StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(app.resources2.LayoutIds2.scheduleItem, parent, false);
        return new StatusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StatusAdapter.StatusViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}

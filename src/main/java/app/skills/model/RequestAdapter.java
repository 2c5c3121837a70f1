/*
 * Binds a paged list of RequestDates into RecyclerView rows that show the request start date,
 * completion state and timing status, and forwards row taps to RequestListener.
 * BaseRecyclerAdapter receives the same dataset and the load-more listener, while this class keeps
 * its own reference to the list for binding and for replaceRequests.
 */
package app.skills.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseRecyclerAdapter;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.LoadMoreListView;

import java.util.List;

public class RequestAdapter extends BaseRecyclerAdapter {

    /**
     * Source for bindItemViewHolder; the position indexes this list, so it must stay aligned with
     * the base adapter's item list.
     */
    private List requests;
    private RequestListener listener;

    public interface RequestListener {
        void onRequestSelected(RequestDates item);
    }

    public RequestAdapter(RecyclerView rv, List dataset, LoadMoreListView.OnLoadMoreListener onLoadMore, RequestListener listener) {
        super(rv, dataset, onLoadMore);
        this.requests = dataset;
        this.listener = listener;
    }

    @Override
    public RequestViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(app.resources2.LayoutIds2.request_item, parent, false);
        return new RequestViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RequestViewHolder hd = (RequestViewHolder) holder;
        final RequestDates item = (RequestDates) requests.get(position);
        Context ctx = holder.itemView.getContext();

        // The title is Request followed by the start date formatted from milliseconds.
        hd.titleView.setText(String.format("Request %s", DateTimeUtils.formatDefaultDateMillis(item.getStartDateMillis())));

        if (item.isCompleted()) {
            hd.dueView.setText(AppUtils.translate("Complete"));
            hd.dueView.setTextColor(ContextCompat.getColor(ctx, app.resources2.ColorRes.status_positive));
            hd.dueView.setCompoundDrawablesRelativeWithIntrinsicBounds(app.resources2.DrawableRes.ic_complete, 0, 0, 0);
        } else {
            hd.dueView.setText(AppUtils.translate("Incomplete"));
            hd.dueView.setTextColor(ContextCompat.getColor(ctx, app.resources2.ColorRes.status_negative));
            hd.dueView.setCompoundDrawablesRelativeWithIntrinsicBounds(app.resources2.DrawableRes.ic_incomplete, 0, 0, 0);
        }

        // getDueDate acts as a three-way code: -1 gives Out of time, 0 gives On time, and any
        // other value gives Over due. Both late states use the late icon and the negative color.
        if (item.getDueDate() == -1) {
            hd.statusView.setText(AppUtils.translate("Out of time"));
            hd.statusView.setTextColor(ContextCompat.getColor(ctx, app.resources2.ColorRes.status_negative));
            hd.statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(app.resources2.DrawableRes.ic_late, 0, 0, 0);
        } else if (item.getDueDate() == 0) {
            hd.statusView.setText(AppUtils.translate("On time"));
            hd.statusView.setTextColor(ContextCompat.getColor(ctx, app.resources2.ColorRes.status_positive));
            hd.statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(app.resources2.DrawableRes.ic_on_time, 0, 0, 0);
        } else {
            hd.statusView.setText(AppUtils.translate("Over due"));
            hd.statusView.setTextColor(ContextCompat.getColor(ctx, app.resources2.ColorRes.status_negative));
            hd.statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(app.resources2.DrawableRes.ic_late, 0, 0, 0);
        }

        // A new listener is set on each bind so a tap reports the item now at this position, even
        // after the row is recycled.
        hd.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRequestSelected(item);
            }
        });
    }

    public class RequestViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView statusView;
        TextView dueView;

        public RequestViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(app.resources2.ViewIds.request_title);
            statusView = itemView.findViewById(app.resources2.ViewIds.request_due_status);
            dueView = itemView.findViewById(app.resources2.ViewIds.request_completion);
        }
    }

    /**
     * Keeps the new list for binding, clears the base adapter's list and copies the new entries
     * into it, then redraws every row without computing a diff.
     */
    public void replaceRequests(List requests) {
        this.requests = requests;
        getItemList().clear();
        getItemList().addAll(this.requests);
        notifyDataSetChanged();
    }
}

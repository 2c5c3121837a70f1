/*
 * Binds a list of events to RecyclerView rows. Each row shows an image loaded with Picasso, a
 * title, a start–end date range and an optional assessment label. A flag set by the host turns the
 * last position into a loading row, and onCreateViewHolder picks the layout and holder class from
 * the view type. setItems replaces the list and redraws at once. setShowLoadMore only flips the
 * flag, so the caller must notify the adapter afterwards.
 */
package app.dashboard4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.CircleImageView;
import core.schoox.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class EventListAdapter extends RecyclerView.Adapter {

    public interface EventListHost {
    }

    private Context context;
    private EventListHost host;
    /**
     * Starts as an empty list so that getItemCount returns 0 before setItems is first called.
     */
    private List items = new ArrayList();
    private boolean showLoadMore;

    public EventListAdapter(Context context, EventListHost host) {
        this.context = context;
        this.host = host;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 (the loading row) is returned only for the last position, and only while
        // showLoadMore is set; every other position is type 0. The item count does not change. For
        // example, with 5 items and the flag on, position 4 gets type 1.
        return showLoadMore && position == getItemCount() - 1 ? 1 : 0;
    }

    public boolean isShowLoadMore() {
        return showLoadMore;
    }

    public void setItems(List items) {
        // The adapter keeps the given list reference and redraws every row.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setShowLoadMore(boolean showLoadMore) {
        // No notify happens here; callers such as MemberEventsFragment call notifyDataSetChanged
        // themselves after changing this flag.
        this.showLoadMore = showLoadMore;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Loading rows have nothing to bind, so only EventHolder rows are filled.
        if (holder instanceof EventHolder) {
            EventHolder eventHolder = (EventHolder) holder;

            Event currentItem = (Event) items.get(position);

            // The default event image shows while the photo loads and also replaces it when
            // loading fails.
            Picasso.get().load(currentItem.getPhoto()).placeholder(DrawableRes.defaultEventImage).error(DrawableRes.defaultEventImage).into(eventHolder.avatarView);
            eventHolder.titleView.setText(currentItem.getTitle());

            // Event times are treated as seconds and multiplied by 1000L to get the milliseconds
            // that Date expects. For example, 90 becomes 90000. The long literal keeps the
            // multiplication in long arithmetic.
            Date startDate = new Date(((Event) items.get(position)).getStartTime() * 1000L);
            Date endDate = new Date(((Event) items.get(position)).getEndTime() * 1000L);
            String startDateLabel = DateTimeUtils.formatDefaultDate(startDate);
            String startTimeLabel = DateTimeUtils.formatDateTimeValue(startDate);
            String eventDateString = "";

            // For a same-day event the end date is left out and only the end time is appended.
            // Otherwise the end date and end time are both shown.
            if (((Event) items.get(position)).isSameDate()) {
                String endTimeLabel = DateTimeUtils.formatDateTimeValue(endDate);
                eventDateString = startDateLabel + " " + startTimeLabel + " - " + endTimeLabel;
            } else {
                String enddateString = DateTimeUtils.formatDefaultDate(endDate);
                String endTimeLabel = DateTimeUtils.formatDateTimeValue(endDate);
                eventDateString = startDateLabel + " " + startTimeLabel + " - " + enddateString + " " + endTimeLabel;
            }

            eventHolder.dateView.setText(eventDateString);

            // The label is shown only when AppUtils.emptyToNull returns non-null for the
            // assessment text. Otherwise the label is set to GONE, so it takes no space in the
            // row.
            if (AppUtils.emptyToNull(currentItem.getAssessment()) != null) {
                eventHolder.labelView.setVisibility(View.VISIBLE);
                eventHolder.labelView.setText(currentItem.getAssessment());
            } else {
                eventHolder.labelView.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 inflates the event row layout, and any other type inflates the loading row.
        // The holder chosen on the next line follows the same test, so the two choices match.
        int layoutId = viewType == 0 ? LayoutIds2.event_item_member : LayoutIds2.loadingItem;

        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        RecyclerView.ViewHolder viewHolder = viewType == 0 ? new EventListAdapter.EventHolder(view) : new LoadingHolder(view);

        return viewHolder;
    }


    public class EventHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatarView;
        private TextView titleView;
        private TextView dateView;
        private TextView labelView;

        public EventHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(ViewIds.eventImage);
            titleView = itemView.findViewById(ViewIds.eventTitle);
            dateView = itemView.findViewById(ViewIds.eventDate);
            labelView = itemView.findViewById(ViewIds.eventLabel);
        }
    }

    public class LoadingHolder extends RecyclerView.ViewHolder {
        public LoadingHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}

/*
 * Binds a list of events, each row showing the event's photo, title, dates, attendee count,
 * attendance rate, an optional note and a multiple-offer badge. The host calls setData with a
 * Context, the list, a listener and the selection-mode flag, and can turn on a footer view type
 * with setLoadMoreEnabled. Selection state is kept on the items through setLoaded and isLoaded;
 * selectItem clears every flag and sets one, so after a call only that row is highlighted. A row
 * tap goes to onItemClicked, which either reports the event to the listener or starts the members
 * listing activity.
 */
package core.schoox.dashboard.employees.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.List;

import app.team.Employee;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * Binds Employee items, plus an optional trailing footer row when load-more is enabled. In
 * selection mode a tap highlights the row and notifies the listener; otherwise the tap opens the
 * members screen.
 */
public class EventsDashboardAdapter extends RecyclerView.Adapter {
    /**
     * Holds Employee objects. Every position is cast to Employee, including the last
     * one. setData must be called before the list is first measured, because getItemCount reads
     * this field.
     */
    private List items;
    /**
     * Used to resolve colors and to start the members activity; supplied by setData.
     */
    private Context context;
    private EventDashboardFragment.EventSelectListener listener;
    /**
     * When true, the last position reports view type 1 and is bound as a footer instead of an
     * event.
     */
    private boolean loadMoreEnabled;
    /**
     * Chooses what a row tap does in onItemClicked.
     */
    private boolean selectionMode;

    /**
     * Looks up the row's views once per inflated item so that binding does not repeat
     * findViewById.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView multipleOfferBadge;
        private ImageView photo;
        private TextView dates;
        private TextView attendeesCount;
        private RelativeLayout card;
        private TextView attendanceRate;
        private TextView attendanceRateLabel;
        private TextView noteText;
        private LinearLayout noteContainer;

        public EventViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(ViewIds.event_card);
            photo = itemView.findViewById(ViewIds.event_photo);
            title = itemView.findViewById(ViewIds.event_title);
            multipleOfferBadge = itemView.findViewById(ViewIds.event_multiple_offer);
            dates = (TextView) itemView.findViewById(ViewIds.event_dates);
            attendeesCount = itemView.findViewById(ViewIds.event_attendees);
            attendanceRateLabel = itemView.findViewById(ViewIds.event_attendance_label);
            attendanceRate = itemView.findViewById(ViewIds.event_attendance);
            noteText = itemView.findViewById(ViewIds.event_connected_with);
            noteContainer = itemView.findViewById(ViewIds.event_connected_with_container);
        }
    }

    /**
     * Holds the item_load_more row, which binds no data.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 5 items and load-more on, position 4 returns 1 and positions 0 to 3 return
        // 0. Because getItemCount is items.size(), the footer takes the last item's position
        // rather than an extra one.
        if(loadMoreEnabled && position == getItemCount()-1){
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 inflates an event row for an EventViewHolder; any other type inflates the
        // load-more layout for a FooterViewHolder.
        View v = LayoutInflater.from(parent.getContext()).inflate((viewType == 0) ? LayoutIds2.item_events_dashboard : LayoutIds2.item_load_more, parent, false);
        return (viewType == 0) ? new EventViewHolder(v) : new FooterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders skip binding, so the item at the footer position is never read.
        if(holder instanceof EventViewHolder){
            Employee calendarEvent = (Employee) items.get(position);
            EventViewHolder eventViewHolder = (EventViewHolder) holder;
            eventViewHolder.title.setText(calendarEvent.getTitle());
            // Type 1 events use their own placeholder, which is shown both while the photo loads
            // and when loading fails.
            Picasso
                    .get().load(calendarEvent.getPhoto())
                    .placeholder((calendarEvent.getType() == 1) ? DrawableRes.event_placeholder_type_one : DrawableRes.event_placeholder)
                    .error((calendarEvent.getType() == 1) ? DrawableRes.event_placeholder_type_one : DrawableRes.event_placeholder)
                    .into(eventViewHolder.photo);
            // getSlavesNr is a numeric string: "2" shows the getAttendeesUnique total, while null
            // or "0" shows getAttendees. A non-numeric value makes Integer.parseInt throw
            // NumberFormatException.
            if (calendarEvent.getSlavesNr() != null && Integer.parseInt(calendarEvent.getSlavesNr()) > 0) {
                eventViewHolder.attendeesCount.setText(String.format(AppUtils.translate("%s Attendees"), calendarEvent.getAttendeesUnique()));
            } else {
                eventViewHolder.attendeesCount.setText(String.format(AppUtils.translate("%s Attendees"), calendarEvent.getAttendees()));
            }
            eventViewHolder.attendanceRateLabel.setText(AppUtils.translate("Attendance Rate:"));
            eventViewHolder.attendanceRate.setText(calendarEvent.getAttendance() + "%");

            // A bundle shows its own start and end dates.
            if (calendarEvent.isBundle()) {
                String displayDateFormat = "MMM d, yyyy";
                String formattedBundleStart = DateTimeUtils.formatDate(calendarEvent.getBundleStart(), displayDateFormat);
                String formattedBundleEnd = DateTimeUtils.formatDate(calendarEvent.getBundleEnd(), displayDateFormat);
                String dates = DateTimeUtils.localizeDate(formattedBundleStart) + " - " + DateTimeUtils.localizeDate(formattedBundleEnd);
                eventViewHolder.dates.setText(dates);
            } else {
                // Single events pass their start, end and the show-hour and same-date flags to
                // formatDateRange.
                eventViewHolder.dates.setText(DateTimeUtils.formatDateRange(calendarEvent.getStartTime(), calendarEvent.getEndTime(), calendarEvent.isShowHour(), calendarEvent.isSameDate()));
            }
            if (calendarEvent.getSlavesNr() != null && Integer.parseInt(calendarEvent.getSlavesNr()) > 0) {
                eventViewHolder.multipleOfferBadge.setVisibility(View.VISIBLE);
                eventViewHolder.multipleOfferBadge.setText(AppUtils.translate("Multiple Offer"));
            } else {
                // INVISIBLE, unlike the GONE used for the note below, still keeps the badge's
                // space in the row.
                eventViewHolder.multipleOfferBadge.setVisibility(View.INVISIBLE);
            }
            // The note row appears only when emptyToNull returns a non-null value for
            // connectedWith; otherwise GONE removes it from the layout.
            if(AppUtils.emptyToNull(calendarEvent.getConnectedWith()) != null){
                eventViewHolder.noteText.setText(calendarEvent.getConnectedWith());
                eventViewHolder.noteContainer.setVisibility(View.VISIBLE);
            }else{
                eventViewHolder.noteContainer.setVisibility(View.GONE);
            }
            // isLoaded is the selection flag set by selectItem. Rows are recycled, so both
            // branches set a color to clear any highlight left from an earlier binding.
            if(calendarEvent.isLoaded()){
                eventViewHolder.card.setBackgroundColor(ContextCompat.getColor(context, ColorRes.selected_item_background));
            }else{
                eventViewHolder.card.setBackgroundColor(ContextCompat.getColor(context, ColorRes.item_background));
            }
            // onItemClicked reads this tag in its non-selection branch to fill the intent extras.
            holder.itemView.setTag(calendarEvent);
            // The lambda captures the position at bind time, and selectItem uses it as an index
            // into items.
            holder.itemView.setOnClickListener(view -> onItemClicked(position, calendarEvent, view));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Package-private and empty; all state arrives through setData.
     */
    EventsDashboardAdapter(){}

    /**
     * Replaces the list reference, context and listener, then redraws every row; loadMoreEnabled
     * is left unchanged.
     */
    public void setData(Context context, List list, EventDashboardFragment.EventSelectListener listener, boolean selectionMode){
        this.context = context;
        this.items = list;
        this.listener = listener;
        this.selectionMode = selectionMode;
        this.notifyDataSetChanged();
    }

    /**
     * Walks every item, so an earlier highlight is cleared even when its row is off screen.
     */
    private void clearSelection(){
        for(Object c : items){
            ((Employee) c).setLoaded(false);
        }
    }

    private void markSelected(int position){
        ((Employee)this.items.get(position)).setLoaded(true);
    }

    /**
     * In selection mode the row is highlighted before the listener runs, so the list already shows
     * the new choice when the host reacts.
     */
    private void onItemClicked(int position, Employee calendarEvent, View view) {
        if(selectionMode){
            selectItem(position);
            listener.onEventSelected(calendarEvent);
        }else{
            // Otherwise the event is read back from the view tag, and its fields go out as extras
            // under the keys that Activity_EventsDashboardMembersListing reads. eventId is put as
            // an int to match that activity's getInt.
            Employee tag = (Employee) view.getTag();
            Intent intent = new Intent(context, Activity_EventsDashboardMembersListing.class);
            Bundle b = new Bundle();
            b.putInt("eventId", tag.getId());
            b.putString("eventName", tag.getTitle());
            b.putInt("eventType", tag.getType());
            b.putString("eventPhoto", tag.getPhoto());
            b.putBoolean("eventBundle", tag.isBundle());
            intent.putExtras(b);
            context.startActivity(intent);
        }
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    /**
     * Clears every flag, sets the one at position, then notifyDataSetChanged rebinds the visible
     * rows with their new backgrounds.
     */
    public void selectItem(int position){
        clearSelection();
        markSelected(position);
        notifyDataSetChanged();
    }

}

/*
 * Binds a list of calendar events into rows. Each row has a colored bar, the start time with AM/PM
 * or an all-day label, a title, a description and a date range, all tinted with the event's
 * colors. Times are read as seconds and shown in the user's time zone. Tapping a row forwards the
 * event to an optional listener.
 */
package calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.util.Calendar;
import java.util.List;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class EventListAdapter extends RecyclerView.Adapter {

	private Context context;
	private List events;
	/**
	 * May be null; clicks are then ignored.
	 */
	private OnEventClickListener listener;

	public interface OnEventClickListener {
		void onEventClick(CalendarEvent event);
	}

	public EventListAdapter(Context context, List list, OnEventClickListener listener) {
		this.context = context;
		this.events = list;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return events.size();
	}



	public class EventViewHolder extends RecyclerView.ViewHolder {

		View colorBar;
		TextView timeView;
		TextView amPmView;
		View divider;
		TextView dateView;
		TextView titleView;
		TextView cycleView;
		TextView allDayView;
		public EventViewHolder(View v) {
			super(v);
			colorBar = v.findViewById(ViewIds.eventColorBar);
			timeView = v.findViewById( ViewIds.eventTime);
			amPmView = v.findViewById(ViewIds.eventAmPm);
			divider = v.findViewById(ViewIds.eventDivider);
			dateView = v.findViewById(ViewIds.eventDate);
			titleView = v.findViewById(ViewIds.eventTitle);
			cycleView = v.findViewById(ViewIds.eventDescription);
			allDayView = v.findViewById(ViewIds.eventAllDay);
		}
	}

	/**
	 * Each color string must be one Color.parseColor accepts, or binding throws.
	 */
	public void bindEvent(EventViewHolder holder, int position) {
		final CalendarEvent event = (CalendarEvent) events.get(position);
		Calendar startDate = Calendar.getInstance(DateTimeUtils.getUserTimeZone());
		// Event times are in seconds, so they are scaled to milliseconds.
		startDate.setTimeInMillis(event.getStartDate() * 1000L);
		Calendar endDate = Calendar.getInstance(DateTimeUtils.getUserTimeZone());
		endDate.setTimeInMillis(event.getEndDate() * 1000L);
		holder.colorBar.setBackgroundColor(Color.parseColor(event.getColor()));
		holder.timeView.setTextColor(Color.parseColor(event.getTextColor()));
		holder.timeView.setTypeface(AppUtils.appTypeface, Typeface.BOLD);
		holder.timeView.setTypeface(AppUtils.appTypeface, Typeface.BOLD);
		holder.timeView.setText( DateTimeUtils.formatDateTimeValue(startDate.getTime()));
		// For all-day events, the start time just set is replaced by the two-line All / day text.
		// The all-day view is hidden in both branches, because the label goes into timeView.
		if (event.isAllDay()) {
			holder.timeView.setVisibility(View.VISIBLE);
			holder.allDayView.setVisibility(View.GONE);
			holder.amPmView.setVisibility(View.GONE);
			holder.timeView.setText(AppUtils.translate("All")+"\n"+AppUtils.translate("day"));
		} else {
			holder.timeView.setVisibility(View.VISIBLE);
			holder.amPmView.setVisibility(View.VISIBLE );
			holder.allDayView.setVisibility(View.GONE);
			// AM/PM is taken from the start time in the user time zone.
			holder.amPmView.setText((startDate.get(Calendar.AM_PM) == Calendar.AM) ?  "AM" : "PM");
		}
		holder.amPmView.setTypeface(AppUtils.appTypeface );
		holder.amPmView.setTextColor(Color.parseColor(event.getTextColor()));
		holder.titleView.setText(event.getTitle());
		holder.titleView.setTextColor(Color.parseColor(event.getTextColor()));
		holder.titleView.setTypeface(AppUtils.appTypeface, Typeface.BOLD);
		holder.cycleView.setTypeface(AppUtils.appTypeface);
		holder.cycleView.setText(event.getDescription());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Social events are not forwarded to the listener.
				if (listener!=null && !event.getSubType().equals("socialEvent"))  listener.onEventClick(event);
			}
		});
			holder.dateView.setTypeface(AppUtils.appTypeface);
			holder.dateView.setVisibility(View.VISIBLE);
			String periodDate;
			// Only an all-day event that starts and ends on the same date shows a single value.
			// For example, an all-day event on one day shows one time, while a 9:00 to 11:00
			// meeting shows start - end.
			if (event.isAllDay() && endDate.get(Calendar.DATE) == startDate.get(Calendar.DATE) &&
							endDate.get(Calendar.MONTH) == startDate.get(Calendar.MONTH) &&
							endDate.get(Calendar.YEAR) == startDate.get(Calendar.YEAR)) {
					periodDate = String.format(AppUtils.translate("Date: %s"), DateTimeUtils.formatTimeOfDay(startDate.getTime()));
			} else {
					periodDate = String.format(AppUtils.translate("Date: %s"), DateTimeUtils.formatTimeOfDay(startDate.getTime())+" - "+DateTimeUtils.formatTimeOfDay(endDate.getTime()));
			}
			holder.dateView.setText(periodDate);
	}

	@Override
	public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(LayoutIds2.eventItem, parent, false);
		return new EventViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindEvent((EventViewHolder) holder, position);
	}
}

/*
 * Shows a month calendar with a colored dot for each event type on each day, plus a color legend
 * and All Events / My Events tabs. State travels in a serializable CalendarState through the
 * arguments and the saved instance state. onCreate restores that state and gets the view model.
 * onCreateView then calls setupViews, which needs both and sends the first event request.
 * onViewCreated observes the view model's results. Each result replaces state.data, rebuilds the
 * day-to-events map and the day markers, and refreshes the legend. Tapping a day that has events
 * opens its event list, either as a popup dialog or embedded below the calendar.
 */
package calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.threeten.bp.format.TextStyle;

import app.resources2.Academy;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import org.threeten.bp.DayOfWeek;
import app.decoration.SpacingItemDecoration;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;
import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;
import decorators.DayMarkerDecorator;

public class CalendarFragment extends Fragment {
	private MaterialCalendarView calendarView;
	private LinearLayout emptyView;
	private RecyclerView recyclerView;

	private LegendAdapter adapter;
	private TextView titleView;
	private ImageView iconView;
	private CalendarState state;
	private EventsViewModel viewModel;
	private TextView allEventsTab;
	private TextView myEventsTab;
	private FrameLayout goToAllContainer;
	private TextView goToAllText;
	/**
	 * Stays null until the first result arrives. After that it maps each CalendarDay to the list
	 * of CalendarEvent objects on that day. refreshMarkers rebuilds it, and the date listener
	 * reads it.
	 */
	Map eventsByDay;
	private LinearLayout dayEventsContainer;
	private LinearLayout dialogContainer;
	private TextView dayTitleView;
	/**
	 * Set when the inflated layout contains a dialog container. It decides whether tapped days
	 * open a popup or an inline list.
	 */
	private boolean embedded;

	/**
	 * Acts only when switching from all events to my events, so tapping the tab that is already
	 * selected sends no request.
	 */
	private View.OnClickListener myEventsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!state.myEventsOnly) {
				state.myEventsOnly = true;
				// The month and year currently displayed are passed, so the refetch keeps the
				// month the user is viewing instead of resetting it.
				viewModel.requestEvents(state.startMillis, 0,0,0, calendarView.getCurrentDate().getMonth() + 1, calendarView.getCurrentDate().getYear(), state.myEventsOnly, 3, 0);
				styleTabs(state.myEventsOnly);
			}
		}
	};
	/**
	 * The mirror of the handler above. It refetches only when switching back from my events to all
	 * events.
	 */
	private View.OnClickListener allEventsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (state.myEventsOnly) { //currently set to only my events
				state.myEventsOnly = false;
				viewModel.requestEvents(state.startMillis, 0,0,0, calendarView.getCurrentDate().getMonth() + 1, calendarView.getCurrentDate().getYear(), state.myEventsOnly, 3, 0);
				styleTabs(state.myEventsOnly);
			}
		}
	};

	/**
	 * Keys are built from the Calendar fields in the user time zone, so a key equals the
	 * CalendarDay the widget passes to onDateSelected. An event lands under every day it touches.
	 * For example, an event from March 3 evening to March 5 morning is listed under March 3, 4 and
	 * 5.
	 */
	private Map mapEventsByDay(List events) {
			Map eventsByDay = new HashMap();
		for(int i = 0; i < events.size(); i++) {
					 Calendar startDate = Calendar.getInstance(DateTimeUtils.getUserTimeZone());
					 // Event times are in seconds, so they are scaled to milliseconds before being
					 // set on the Calendar.
					 startDate.setTimeInMillis(((CalendarEvent)events.get(i)).getStartDate() * 1000L);
					 Calendar endDate = Calendar.getInstance(DateTimeUtils.getUserTimeZone());
					 endDate.setTimeInMillis(((CalendarEvent) events.get(i)).getEndDate() * 1000L);
					 // Compares date, month and year in the user time zone. An event that ends the
					 // same day gets exactly one entry.
					 if (endDate.get(Calendar.DATE) == startDate.get(Calendar.DATE) &&
									 endDate.get(Calendar.MONTH) == startDate.get(Calendar.MONTH) &&
									 endDate.get(Calendar.YEAR) == startDate.get(Calendar.YEAR)) {
							 CalendarDay sDate = CalendarDay.from(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));
							 if (eventsByDay.containsKey(sDate)) {
									 ((List) eventsByDay.get(sDate)).add(events.get(i));
							 } else {
									 List eventsInDay = new ArrayList();
									 eventsInDay.add(events.get(i));
									 eventsByDay.put(sDate, eventsInDay);
							 }
					 } else {
							 // Multi-day event: add it to every day from start to end
							 CalendarDay sDate = CalendarDay.from(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));
							 CalendarDay eDate = CalendarDay.from(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH));
							 CalendarDay currentDay = CalendarDay.from(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));
							 // The do-while always adds the start day first. Even when the end
							 // falls before the start, the event gets one entry. The loop then
							 // stops because the next day is outside the inclusive range from
							 // sDate to eDate.
							 do {
									 if (eventsByDay.containsKey(currentDay)) {
											 ((List) eventsByDay.get(currentDay)).add(events.get(i));
									 } else {
											 List eventsInDay = new ArrayList();
											 eventsInDay.add(events.get(i));
											 eventsByDay.put(currentDay, eventsInDay);
									 }
									 // increase the currentDay on one
									 startDate.add( Calendar.DATE, 1);
									 currentDay = CalendarDay.from(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));
							 } while(currentDay.isInRange(sDate, eDate));
					 }
			 }
			return eventsByDay;
	}

	private void setupViews(View v) {
		try {
      Context c = getContext();
			calendarView = v.findViewById(ViewIds.calendarView);
			calendarView.setSelectedDate(CalendarDay.today());

			int firstDayOfWeekOption = state.source.getFirstDay();
			// A missing or invalid option of 0 or 8 falls back to Sunday.
			if(firstDayOfWeekOption < 1 || firstDayOfWeekOption > 7) firstDayOfWeekOption = 7; // 7 = SUNDAY
			// The view takes java.util.Calendar day numbers (1 = Sunday); the option is ISO (1 = Monday).
			calendarView.state().edit().setFirstDayOfWeek(firstDayOfWeekOption % 7 + 1).commit();
			emptyView = v.findViewById(ViewIds.legendContainer);
			recyclerView = v.findViewById(ViewIds.legendList);
			adapter = new LegendAdapter();
			int spacing = AppUtils.dpToPx(getContext(), 1);
			SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(2, spacing, true);
			GridLayoutManager mgr = new GridLayoutManager(getContext(),2);
			recyclerView.setLayoutManager(mgr);
			recyclerView.addItemDecoration(spacingItemDecoration);
			recyclerView.setAdapter(adapter);
			// The first request uses today's month, converted to 1-based, together with the
			// current filter.
			viewModel.requestEvents(state.startMillis, 0,0,0,calendarView.getSelectedDate().getMonth() + 1, calendarView.getSelectedDate().getYear(), state.myEventsOnly, 3, 0);
			allEventsTab = v.findViewById(ViewIds.allEventsTab);
			allEventsTab.setTypeface(AppUtils.appTypeface);
			allEventsTab.setText(AppUtils.translate("All Events"));
			myEventsTab = v.findViewById(ViewIds.myEventsTab);
			myEventsTab.setTypeface(AppUtils.appTypeface );
			myEventsTab.setText(AppUtils.translate("My Events"));
			myEventsTab.setOnClickListener(myEventsClickListener);
			allEventsTab.setOnClickListener(allEventsClickListener);
			goToAllText = v.findViewById(ViewIds.goToAllText);
			dayEventsContainer = v.findViewById(ViewIds.dayEventsContainer);
			// Only layouts that contain a dialog container switch the fragment into embedded mode.
			// dayTitleView is set only in that case.
			if (v.findViewById(ViewIds.dialogContainer) != null) {
					dialogContainer = v.findViewById(ViewIds.dialogContainer);
					dayTitleView = v.findViewById(ViewIds.dayTitle);
					embedded = true;
			}
			Academy academy = Application_Schoox.getInstance().getAcademy();
			boolean hasEvents = academy.getHasEvents();
			boolean hasMyTrainingEvents = academy.getHasMyTrainingEvents();
			// Both tabs are shown only when the academy has both events and my-training events.
			// Otherwise both are hidden.
			myEventsTab.setVisibility(hasEvents && hasMyTrainingEvents ? View.VISIBLE : View.GONE);
			allEventsTab.setVisibility(hasEvents && hasMyTrainingEvents ? View.VISIBLE : View.GONE);
			goToAllContainer = v.findViewById(ViewIds.goToAllContainer);

			goToAllContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener comes from newInstance or, after recreation, from the parent
					// fragment.
					listener.onGoToAllEvents();
				}
			});

			// The go-to-all link appears only when the config gives a show-more title.
			if (state.source.getShowMoreTitle() != null) {
				goToAllContainer.setVisibility(View.VISIBLE);
				goToAllText.setText(AppUtils.translate("Go to All Events"));
			} else {
				goToAllContainer.setVisibility(View.GONE);
			}

			if(AppUtils.getThemeType(Application_Schoox.getInstance()) == 6){
				goToAllText.setTextColor( ContextCompat.getColor( getActivity(), ColorRes.selectedText  ));
				goToAllContainer.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.goToAllBackgroundDark ));
			} else {
				goToAllText.setTextColor(ContextCompat.getColor( getActivity(), ColorRes.linkText ));
				goToAllContainer.setBackground( ContextCompat.getDrawable(getActivity(), DrawableRes.goToAllBackground ) );
			}
			styleTabs(state.myEventsOnly);

			calendarView.setOnMonthChangedListener( new OnMonthChangedListener() {
				@Override
				public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
					// Each month swipe refetches that month, 1-based, using the tab filter
					// currently selected.
					viewModel.requestEvents(state.startMillis, 0, 0, 0, date.getMonth() + 1, date.getYear(), state.myEventsOnly, 3, 0);

				}
			});
			calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
				@Override
				public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
					// Taps made before the first result has arrived are ignored.
					if (eventsByDay == null) return;
					// Days without events do nothing.
					if (eventsByDay.containsKey(date)) {
							// getMonthName takes a 0-based month, as CalendarDay keeps it. Example: 2
							// is March.
							String dateDialogTitle = DateTimeUtils.getMonthName(date.getMonth()) +" "+date.getDay();
							//Show dialog
							DialogFragment eventsDialog = EventsDialogFragment.newInstance((List) eventsByDay.get(date), dateDialogTitle, embedded);
							if (!embedded)
									eventsDialog.show(getActivity().getSupportFragmentManager(),"dialog");
							else {
									FragmentManager fm = getActivity().getSupportFragmentManager();
									//Embed popup dialog
									if (dayEventsContainer != null && dayEventsContainer.getChildCount() > 0) {
											// Clears the host frame left by the previous tap, so
											// only one day's list shows at a time.
											dayEventsContainer.removeAllViewsInLayout();
									}
									dayTitleView.setTypeface(AppUtils.appTypeface, Typeface.BOLD);
									dayTitleView.setText(dateDialogTitle);
									FrameLayout frameLayout = new FrameLayout(getContext());
									FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
									params.setMargins(AppUtils.toPixels(0), AppUtils.toPixels(-50), AppUtils.toPixels(0), AppUtils.toPixels(0));
									frameLayout.setLayoutParams(params);
									// The transaction below locates its container by this id.
									frameLayout.setId(61);
									FragmentTransaction ft = fm.beginTransaction();
									Fragment previous = fm.findFragmentByTag("dialog");
									// Removing the earlier fragment tagged dialog keeps a single
									// day-events fragment attached.
									if (previous != null) ft.remove(previous);
									// commit is asynchronous. The frame is added to the layout
									// right after, before the transaction runs, so the container
									// can be found when the fragment attaches.
									ft.add(frameLayout.getId(), eventsDialog, "dialog").commit();
									dayEventsContainer.addView(frameLayout);
							}
					}
				}
			});

			calendarView.setTitleFormatter(new TitleFormatter() {
				@Override
				public CharSequence format(CalendarDay day) {
						Calendar cal = Calendar.getInstance();
						// Builds the first of the displayed month at midnight from CalendarDay's
						// fields. It then formats the month and year in the user's locale.
						cal.set(day.getYear(), day.getMonth(), day.getDay(), 0, 0, 0);
						return DateTimeUtils.formatMonthYearLocale(cal.getTime(), DateTimeUtils.getUserLocale());
				}
			});
			calendarView.setWeekDayFormatter(new WeekDayFormatter() {
				@Override
				public CharSequence format(int dayOfWeek) {
						// dayOfWeek is a java.util.Calendar day (1 = Sunday); DayOfWeek counts from Monday.
						return DayOfWeek.of((dayOfWeek + 5) % 7 + 1).getDisplayName(TextStyle.SHORT, DateTimeUtils.getUserLocale());
				}
			});

			titleView = v.findViewById(ViewIds.calendarTitle);
			titleView.setText(state.source.getTitle());
			iconView = v.findViewById(ViewIds.calendarIcon);
			iconView.setImageDrawable(ContextCompat.getDrawable(c, DrawableRes.calendarIcon));
		} catch (Exception e) {
			// A failure partway through is only logged. Views and listeners after the failing step
			// stay unset, which is why refreshMarkers checks calendarView for null.
			AppUtils.logException(e);
		}
	}

	private CalendarFragment.OnGoToAllListener listener;

	/**
	 * The state goes into the arguments bundle, so it survives recreation.
	 */
	public static CalendarFragment newInstance(CalendarState state, CalendarFragment.OnGoToAllListener callback) {
	CalendarFragment f = new CalendarFragment();
	Bundle args = new Bundle();
	args.putSerializable("state", state);
	f.setArguments(args);
	// The listener lives in a plain field and is not saved in the arguments. After the fragment is
	// recreated, onCreate takes the parent fragment as the listener.
	f.listener = callback;
	return f;
	}

	private void restoreState(Bundle savedInstanceState) {
	// Expects a bundle holding a CalendarState under the key state. That is either the arguments
	// or the saved state.
	state = (CalendarState) savedInstanceState.getSerializable("state");
	}

	private void refreshMarkers() {
	// Results can arrive when setupViews failed before it assigned the calendar view.
	if (calendarView == null) return;
	// Old decorators are cleared first. Without this, dots from an earlier result or month would
	// stay.
	calendarView.removeDecorators();
	eventsByDay = mapEventsByDay(state.data.getEvents());
	Set<CalendarDay> days = eventsByDay.keySet();
	// Each day gets one decorator per distinct event type, numbered k from 0. The color comes from
	// the first event of that type. For example, two red meetings and one blue course give k = 0
	// (red) and k = 1 (blue).
	for (CalendarDay day : days) {
			Set hashSet = new HashSet();
			List events = (List) eventsByDay.get(day);
			int maker;
			int k = 0;
			for( int i = 0; i < events.size(); i++) {
					if ( !hashSet.contains(((CalendarEvent) events.get(i)).getEventType()) ) {
							maker = 15;
							hashSet.add(((CalendarEvent)events.get(i)).getEventType());
							// An event color string that Color.parseColor cannot read throws out
							// of this method.
							DayMarkerDecorator markDecorator = new DayMarkerDecorator(new ArrayList(Arrays.asList(day)),k,maker, Color.parseColor(((CalendarEvent)events.get(i)).getColor()) );
							calendarView.addDecorator(markDecorator);
							k++;
					}

	  }
	}
	}

	private void updateAdapter() {
	  // The legend lists the color entries from the latest result, not the events themselves.
	  adapter.setItems(getActivity(), state.data.getColors());
	}

	private void styleTabs(boolean mine) {
		// mutate gives each tab its own drawable state, so styling one tab does not change the
		// other.
		Drawable selectedTabDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), DrawableRes.tabSelected ).mutate());
		Drawable unselectedTabDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), DrawableRes.tabUnselected).mutate());
		if (mine) {
			myEventsTab.setBackground(selectedTabDrawable);
			myEventsTab.setTextColor(ContextCompat.getColor(getContext(), ColorRes.selectedText));
			allEventsTab.setBackground(unselectedTabDrawable);
			allEventsTab.setTextColor(ContextCompat.getColor(getContext(), ColorRes.unselectedText));
		} else {
			allEventsTab.setBackground(selectedTabDrawable);
			allEventsTab.setTextColor(ContextCompat.getColor(getContext(), ColorRes.selectedText));
			myEventsTab.setBackground(unselectedTabDrawable);
			myEventsTab.setTextColor(ContextCompat.getColor(getContext(), ColorRes.unselectedText));
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Saved state takes priority over the arguments, so the tab choice and loaded data survive
	// recreation.
	restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
	viewModel = new ViewModelProvider(this).get(EventsViewModel.class);
	// A listener passed to newInstance is lost when the fragment is recreated. The parent fragment
	// replaces it, if it implements the interface.
	if (listener == null && getParentFragment() instanceof OnGoToAllListener) {
		listener = (OnGoToAllListener) getParentFragment();
	}
	}

	@Override
	public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
	View view = inflater.inflate(LayoutIds2.calendarFragment, null);
	setupViews(view);
	return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	// Stores the whole state, including data and myEventsOnly, under the same key that
	// restoreState reads.
	outState.putSerializable("state", state);
	super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
	// Tied to the view lifecycle, so no results are delivered to views that have been destroyed.
	viewModel.getEvents().observe(getViewLifecycleOwner(), new Observer() {
			@Override
			public void onChanged(Object o) {
				onEventsLoaded((CalendarResponse) o);
			}

			public void onEventsLoaded(CalendarResponse data) {
				// Null results are skipped and the previous data stays.
				if (data != null) {
						state.data = data;
						refreshMarkers();
						// The legend container is hidden when there are no events. Otherwise it is
						// shown and the legend is refilled.
						if (state.data.getEvents().isEmpty()) {
							emptyView.setVisibility(View.GONE);
						} else {
							emptyView.setVisibility(View.VISIBLE);
							updateAdapter();
						}
				}
			}
	});
	}

	public interface OnGoToAllListener {
	void onGoToAllEvents();
	}

	/**
	 * Holds everything the fragment must keep across recreation. The constructor sets data to an
	 * empty CalendarResponse and myEventsOnly to false, so the All Events tab starts selected.
	 */
	public static class CalendarState implements Serializable {
	final long startMillis;
	final long endMillis;
	final CalendarConfig source;
	CalendarResponse data;
	boolean myEventsOnly;
	public CalendarState(long startMillis, long endMillis, CalendarConfig params) {
			this.startMillis = startMillis;
			this.endMillis = endMillis;
			this.source = params;
			this.data = new CalendarResponse();
			this.myEventsOnly = false;
	}
	}
}

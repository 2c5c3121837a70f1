/*
 * Shows a calendar-driven, paginated list of coaching sessions with status, role and topic
 * filters. Each trigger sets the shared offset, date-range, topic and search fields and then calls
 * loadSessions. These triggers are a month or day change, a date reset, a search, a filter or
 * topic change, a broadcast, and scrolling near the end. loadSessions packs those fields into a
 * parameter map for the view model. Pages come back through the observed sessionPages LiveData to
 * applySessionsResult. It replaces the list when offset is 0 or appends otherwise, marks session
 * days on the calendar and redraws the filter chips.
 */
package api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import app.catalog.Category;
import app.catalog.LibraryFile;
import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;
import app.resources2.ColorRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import core.schoox.coaching.coaching_card.Activity_CoachingCard;
import core.schoox.coaching.coaching_new_session.Activity_CoachingSelectUsers;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.DateTimeUtils;

import decorators.DayMarkerDecorator;

import org.threeten.bp.format.TextStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.threeten.bp.DayOfWeek;

/**
 * Receives row taps from the adapter through openItem, and confirmed filters from SortFilterDialog
 * through onFiltersApplied.
 */
public class CoachingSessionsFragment extends BaseFragment implements CourseHistoryAdapter.ItemOpenListener, SortFilterDialog.ActionListener {

    private RecyclerView sessionsRecycler, filterRecycler;
    private SessionListViewModel viewModel;
    private CourseHistoryAdapter adapter;
    private ImageView imageView;
    private MotionLayout motionLayout;
    private MaterialCalendarView calendarView;
    private Handler handler;
    private long lastSearchTime;
    /**
     * Every page loaded for the current query, in arrival order. It is cleared when a page for
     * offset 0 arrives and extended by later pages, then given whole to the adapter and to the
     * calendar markers.
     */
    private ArrayList sessions;
    private boolean hasMore = false;
    /**
     * Offset of the page being requested. 0 marks a fresh query, so applySessionsResult clears
     * instead of appending; reloadFrom sets it to the current item count.
     */
    private int offset = 0;
    private RelativeLayout loadMoreLayout;
    private ProgressBar progressBar;
    /**
     * startDate and endDate bound the query, covering either a whole month or one day. loadMoreUrl
     * holds the next-page link from the last successful page and is sent only by reloadFrom.
     */
    private String startDate, endDate, loadMoreUrl="";
    private FloatingActionButton addButton;
    private LinearLayout emptyStateLayout;
    private TextView selectedDateLabel, resetDateButton;
    private RelativeLayout contentLayout;
    /**
     * Topic chosen in onCategorySelected and the last debounced search text; both are resent with
     * each fresh query.
     */
    private String topicIds, userSearch = "", topicName ="";
    //manage filter
    private ArrayList filterItems;
    /**
     * Selected filter values keyed by group id, "states" and "coachingUserRole"; its value map is
     * merged into every request.
     */
    private FilterSelection presetValues;
    /**
     * Set when the chosen topic's description is "without_topic"; adds withoutTopic=true to the
     * request and keeps a topic chip shown.
     */
    boolean withoutTopic = false;
    private boolean coachingEnabled;
    private boolean motionCollapsed = false;
    private boolean pendingRefresh = false;

    @Override
    public String getScreenName() {
        return "coaching_topics";
    }

    /**
     * Another screen can post the "update-coaching-listing" local broadcast to reload the first
     * page. The reload keeps the current dates, filters, topic and search. An empty map stands in
     * if presetValues is not yet set.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            offset = 0;
            loadSessions(presetValues != null ? presetValues.getValues() : new HashMap<>(), offset, startDate, endDate, "", topicIds,
                    userSearch, withoutTopic);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Created here so the view model exists before onCreateView makes the first loadSessions
        // call.
        viewModel =  new ViewModelProvider(this).get(SessionListViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered once per fragment instance and removed in onDetach.
        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).registerReceiver(updateReceiver, new IntentFilter("update-coaching-listing"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.fragment_coaching_sessions, null);

        // Read before buildFilters, which adds the role group only for coaches.
        coachingEnabled = Application_Schoox.getInstance().getSession().isCoach();

        handler = new Handler();


        sessions = new ArrayList();
        filterItems = buildFilters();
        // The session's default selection object is reused, but its values are replaced. States
        // become "0" (all active), and the role becomes "1" (as coach) for coaches or "2" (as
        // learner) otherwise.
        presetValues = Application_Schoox.getInstance().getSession().getDefaultFilters();
        HashMap<String, String> filterMap = new HashMap<>();
        filterMap.put("states", "0");
       if(coachingEnabled) {
           filterMap.put("coachingUserRole", "1");
       }else {
           filterMap.put("coachingUserRole", "2");
       }
        presetValues.setValues(filterMap);
        presetValues.setFilter(0);

        // After recreation, the saved filter groups and selection replace the defaults just built.
        if (savedInstanceState != null){

            filterItems = (ArrayList) savedInstanceState.getSerializable("filteringSortingList");
            presetValues = (FilterSelection) savedInstanceState.getSerializable("preSetValuesGoals");
        }


        initViews(v);

        // Current month in the app time zone, from day 1 at 00:00:00 to the last day at 23:59:59.
        // In a 30-day month, for example, the end is day 30 at 23:59:59.
        Calendar gc = Calendar.getInstance(DateTimeUtils.getTimeZone());
        gc.set(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), gc.getActualMinimum(Calendar.DAY_OF_MONTH), gc.getActualMinimum(Calendar.HOUR_OF_DAY), 0,0);
        startDate =  DateTimeUtils.formatApiDate(gc.getTimeInMillis());

        gc.set(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), gc.getActualMaximum(Calendar.DAY_OF_MONTH), gc.getActualMaximum(Calendar.HOUR_OF_DAY), 59,59);
        endDate = DateTimeUtils.formatApiDate(gc.getTimeInMillis());

        offset = 0;
        // The first page is requested before onViewCreated attaches the observer; LiveData hands
        // the latest value to that observer once it is active.
        loadSessions(presetValues.getValues(), offset, startDate,endDate,"", topicIds, "", withoutTopic);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).unregisterReceiver(updateReceiver);
    }

    /**
     * Builds the filter groups shown in the dialog. "states" has five options with ids "0" to "4",
     * and "coachingUserRole" has two options, present only when coachingEnabled is true. Option
     * ids are the strings that end up in the request.
     */
    private ArrayList buildFilters(){
        ArrayList filterItems = new ArrayList<>();

        FilterGroup filterGroup = new FilterGroup();
        filterGroup.setId("states");

        ArrayList<FilterOption> states = new ArrayList<>();
        FilterOption filter = new FilterOption();
        filter.setId("0");
        filter.setName(AppUtils.translate("All Active Sessions"));
        states.add(filter);

        filter = new FilterOption();
        filter.setId("1");
        filter.setName(AppUtils.translate("Incomplete"));
        states.add(filter);

        filter = new FilterOption();
        filter.setId("2");
        filter.setName(AppUtils.translate("Draft"));
        states.add(filter);

        filter = new FilterOption();
        filter.setId("3");
        filter.setName(AppUtils.translate("Completed"));
        states.add(filter);

        filter = new FilterOption();
        filter.setId("4");
        filter.setName(AppUtils.translate("Canceled"));
        states.add(filter);

        filterGroup.setOptions(states);
        filterItems.add(filterGroup);

        if(coachingEnabled) {
            filterGroup = new FilterGroup();
            filterGroup.setId("coachingUserRole");
            states = new ArrayList<>();
            filter = new FilterOption();
            filter.setId("1");
            filter.setName(AppUtils.translate("As Coach"));
            states.add(filter);
            filter = new FilterOption();
            filter.setId("2");
            filter.setName(AppUtils.translate("As Learner"));
            states.add(filter);

            filterGroup.setOptions(states);
            filterItems.add(filterGroup);
        }
        return filterItems;
    }

    private void initViews(View v){
        contentLayout = v.findViewById(ViewIds.content_layout);
        calendarView = v.findViewById(ViewIds.calendar_view);

        // Weeks start on Monday. The week-day formatter below converts day numbers to match.
        calendarView.state().edit().setFirstDayOfWeek(Calendar.MONDAY).commit();

        emptyStateLayout = v.findViewById(ViewIds.empty_state_layout);
        TextView emptyText = v.findViewById(ViewIds.empty_state_text);
        emptyText.setText(AppUtils.translate("No data to show"));

        resetDateButton = v.findViewById(ViewIds.reset_date_button);
        resetDateButton.setText(AppUtils.translate("Reset selected date"));
        // Hidden until a day is selected; setCalendarVisible toggles it.
        resetDateButton.setVisibility(View.GONE);
        resetDateButton.setOnClickListener(this::onResetDateClick);

        selectedDateLabel = v.findViewById(ViewIds.selected_date_label);
        // Header for the default month range, e.g. "My Sessions • " followed by the formatted
        // current month.
        selectedDateLabel.setText(String.format(AppUtils.translate("My Sessions %s"), "• "  + DateTimeUtils.formatMonth(Calendar.getInstance(DateTimeUtils.getTimeZone()).getTime())));

        imageView = v.findViewById(ViewIds.filter_icon);
        AppUtils.tintImage(imageView, Application_Schoox.getInstance().getSession().getBrandColor());

        filterRecycler = v.findViewById(ViewIds.filter_list);

        final EditText searchView = v.findViewById(ViewIds.search_field);
        searchView.setHint(AppUtils.translate("Search"));
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Debounce: only empty text or three or more characters schedule a search. Each
                // keystroke moves lastSearchTime to one second ahead and posts a run for then.
                if (s.length() >= 3 || s.length() == 0) {
                    lastSearchTime = System.currentTimeMillis() + 1000;
                    handler.postDelayed(() -> runSearch(s), 1000);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }

            private void runSearch(CharSequence s) {
                // Only the run posted by the last keystroke passes. Example: keystrokes at 0 ms
                // and 400 ms set the deadline to 1400 ms. The 1000 ms run is then skipped, and the
                // 1400 ms run searches from offset 0.
                if (System.currentTimeMillis() >= lastSearchTime) {
                    offset = 0;
                    userSearch = s.toString();
                    loadSessions(presetValues.getValues(), offset, startDate, endDate, "", topicIds, userSearch, withoutTopic);
                }
            }
        });

        addButton = v.findViewById(ViewIds.add_session_button);
        addButton.setVisibility(View.GONE);
        addButton.setOnClickListener(this::onAddSessionClick);

        progressBar = v.findViewById(ViewIds.progress_bar);

        loadMoreLayout = v.findViewById(ViewIds.load_more_layout);

        // recycler view and adapter init
        adapter = new CourseHistoryAdapter();
        adapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        sessionsRecycler = v.findViewById(ViewIds.sessions_list);
        sessionsRecycler.setLayoutManager(layoutManager);
        sessionsRecycler.setAdapter(adapter);
        sessionsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loading begins when the last visible row is within 5 of the end, for example 20
                // items with row 15 visible.
                int itemCount = layoutManager.getItemCount();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                if (hasMore) {
                    if (itemCount <= lastVisiblePosition + 5) {
                        // Skips while the adapter shows its loading row, which applySessionsResult
                        // turns on for non-zero offsets while a page reports loading, so scroll
                        // events do not request again meanwhile.
                        if (!adapter.isShowingLoader()) {
                            reloadFrom(itemCount);
                        }
                    }
                }
            }
        });

        calendarView.setTitleFormatter(day -> formatTitle(day));

        // Maps Calendar numbering (Sunday 1 to Saturday 7) to ISO DayOfWeek (Monday 1 to Sunday
        // 7). Sunday gives (1+5)%7+1 = 7, and Monday gives (2+5)%7+1 = 1.
        calendarView.setWeekDayFormatter(dayOfWeek -> formatWeekDay(DayOfWeek.of((dayOfWeek + 5) % 7 + 1)));

        calendarView.setOnMonthChangedListener((widget, date) -> onMonthChanged(widget, date));

        calendarView.setOnDateChangedListener((widget, date, selected) -> onDateChanged(widget, date, selected));

        if (imageView != null){
            imageView.setOnClickListener((view) -> openFilterDialog(view));
        }

    }

    /**
     * Returns from a single day to the whole month that contains the selected day. It restores the
     * month header, clears the selection, hides the reset button and reloads from offset 0.
     */
    private void onResetDateClick(View view) {
        CalendarDay calendarDay = calendarView.getSelectedDate();
        Calendar calendar = Calendar.getInstance(DateTimeUtils.getTimeZone());
        calendar.set(calendarDay.getYear(), calendarDay.getMonth(), calendarDay.getDay());
        selectedDateLabel.setText(String.format(AppUtils.translate("My Sessions %s"), "• "  + DateTimeUtils.formatMonth(calendar.getTime())));
        calendarView.clearSelection();
        // Day 1 at 00:00:00 through the month's last day at 23:59:59, the same bounds onCreateView
        // uses.
        calendar.set(calendarDay.getYear(), calendarDay.getMonth(), calendar.getActualMinimum(Calendar.DAY_OF_MONTH), calendar.getActualMinimum(Calendar.HOUR_OF_DAY), 0,0);
        startDate = DateTimeUtils.formatApiDate(calendar.getTimeInMillis());

        calendar.set(calendarDay.getYear(), calendarDay.getMonth(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH), calendar.getActualMaximum(Calendar.HOUR_OF_DAY), 59,59);
        endDate = DateTimeUtils.formatApiDate(calendar.getTimeInMillis());
        offset = 0;
        loadSessions(presetValues.getValues(), offset, startDate, endDate, "", topicIds, userSearch, withoutTopic);

        setCalendarVisible(false);
    }


    private void onAddSessionClick(View view) {
        // Stays 0 only if calendarView is null; otherwise it is the selected day or, with no
        // selection, the current time.
        long selectedDate = 0;
        if(calendarView != null) {
            CalendarDay calendarDay = calendarView.getSelectedDate();
            if (calendarDay != null) {
                Calendar calendar = Calendar.getInstance(DateTimeUtils.getTimeZone());
                calendar.set(calendarDay.getYear(), calendarDay.getMonth(), calendarDay.getDay());
                selectedDate = calendar.getTime().getTime();
            }else
                selectedDate = System.currentTimeMillis();
        }
        Intent intent = new Intent(getContext(), Activity_CoachingSelectUsers.class);
        intent.putExtra("selectedDate", selectedDate);
        startActivity(intent);
    }


    /**
     * Uses the default time zone, unlike the other calendar handlers, which use
     * DateTimeUtils.getTimeZone().
     */
    private static CharSequence formatTitle(CalendarDay day){
        Calendar calendar = Calendar.getInstance();

        calendar.set(day.getYear(), day.getMonth(),
                day.getDay(), 0, 0, 0);

        return DateTimeUtils.formatMonthTitle(calendar.getTime(), DateTimeUtils.getLocale());
    }


    private static CharSequence formatWeekDay(DayOfWeek dayOfWeek){
        return dayOfWeek.getDisplayName(TextStyle.SHORT, DateTimeUtils.getLocale());
    }


    /**
     * Paging the calendar drops any day selection, hides the reset button and queries the newly
     * shown month from offset 0.
     */
    private void onMonthChanged(MaterialCalendarView widget, CalendarDay date){
        calendarView.clearSelection();
        setCalendarVisible(false);
        Calendar calendar = Calendar.getInstance(DateTimeUtils.getTimeZone());
        calendar.set(date.getYear(), date.getMonth(), date.getDay());
        selectedDateLabel.setText(String.format(AppUtils.translate("My Sessions %s"), "• "  + DateTimeUtils.formatMonth(calendar.getTime())));
        calendar.set(date.getYear(), date.getMonth(), calendar.getActualMinimum(Calendar.DAY_OF_MONTH),
                calendar.getActualMinimum(Calendar.HOUR_OF_DAY), 0,0);
        startDate = DateTimeUtils.formatApiDate(calendar.getTimeInMillis());

        calendar.set(date.getYear(), date.getMonth(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH), calendar.getActualMaximum(Calendar.HOUR_OF_DAY), 59,59);
        endDate = DateTimeUtils.formatApiDate(calendar.getTimeInMillis());

        offset = 0;
        loadSessions(presetValues.getValues(), offset, startDate, endDate, "", topicIds, userSearch, withoutTopic);
    }


    /**
     * Narrows the query to one day, from 00:00:00 to 23:59:59, shows the day in the header and
     * shows the reset button when the day is selected.
     */
    private void onDateChanged(MaterialCalendarView widget, CalendarDay date, boolean selected){
        //yyyy, Mm, dd
        Calendar calendar = Calendar.getInstance(DateTimeUtils.getTimeZone());
        calendar.set(date.getYear(), date.getMonth(), date.getDay());
        selectedDateLabel.setText(String.format(AppUtils.translate("My Sessions %s"), "• "  + DateTimeUtils.formatDay(calendar.getTime())));
        setCalendarVisible(selected);
        calendar.set(date.getYear(), date.getMonth(), date.getDay(),
                calendar.getActualMinimum(Calendar.HOUR_OF_DAY), 0,0);
        startDate = DateTimeUtils.formatApiDate(calendar.getTimeInMillis());
        calendar.set(date.getYear(), date.getMonth(), date.getDay(),
                calendar.getActualMaximum(Calendar.HOUR_OF_DAY), 59, 59);
        endDate = DateTimeUtils.formatApiDate(calendar.getTimeInMillis());
        offset = 0;
        loadSessions(presetValues.getValues(), offset, startDate, endDate, "", topicIds, userSearch, withoutTopic);
    }


    /**
     * The dialog works on presetValues.copy() and a new list holding the filter groups. The
     * fragment's own presetValues is replaced only when onFiltersApplied runs.
     */
    private void openFilterDialog(View view) {
        SortFilterDialog dialog = SortFilterDialog.newInstance(
                presetValues.copy(),
                new ArrayList<>(filterItems),
                "",
                "",
                "");
        showDialog(dialog);
    }

    /**
     * Load-more path: passes the next-page link and an empty search string, together with the item
     * count as offset.
     */
    private void reloadFrom(int offset){
     this.offset = offset;
     loadSessions(presetValues.getValues(), offset, startDate, endDate, loadMoreUrl, topicIds, "", withoutTopic);
    }

    public static CoachingSessionsFragment newInstance() {
        CoachingSessionsFragment fragment = new CoachingSessionsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handles each page the view model emits. A null page or an error shows the empty state. A
     * loading page only shows a loader: the full-width layout for offset 0, or the adapter row
     * otherwise. A finished page updates paging state and the create button, then replaces or
     * extends the list.
     */
    private void applySessionsResult(SessionPage result) {
        progressBar.setVisibility(View.GONE);
        if (result == null) {
            emptyStateLayout.setVisibility(View.VISIBLE);
            sessionsRecycler.setVisibility(View.GONE);
            AppUtils.showError(getActivity());
            return;
        }

        // Reads the field offset, so a page is taken as a fresh query when offset is 0 at delivery
        // time, and the old rows are dropped.
        if(offset == 0) {
            sessions.clear();
            sessionsRecycler.setVisibility(View.GONE);
            emptyStateLayout.setVisibility(View.GONE);

            hasMore = false;
            loadMoreUrl = "";
            contentLayout.setVisibility(View.VISIBLE);

            loadMoreLayout.setVisibility(result.isLoading() ? View.VISIBLE : View.GONE);

        }else {
            adapter.setShowLoader(result.isLoading());
            adapter.notifyDataSetChanged();
        }

        // Loading pages stop here, before hasMore or the list is touched, so the final page for
        // the same request is handled in full.
        if(result.isLoading())
            return;

        // Status -1000 is handled as a failed request: paging stops and the empty state is shown.
        if(result.getStatusCode() == -1000) {
            AppUtils.showError(getActivity());
            emptyStateLayout.setVisibility(View.VISIBLE);
            sessionsRecycler.setVisibility(View.GONE);
            hasMore = false;
            loadMoreUrl = "";

            return;
        }

        // A non-empty label on the page is handled as a server error, and paging state is left as
        // it was.
        String err = AppUtils.emptyToNull(result.getLabel());
        if(err != null){
            emptyStateLayout.setVisibility(View.VISIBLE);
            sessionsRecycler.setVisibility(View.GONE);
            AppUtils.showError(getActivity());
            return;
        }

        hasMore = result.isMore();
        loadMoreUrl = result.getNextLink();
        addButton.setVisibility(result.isCanCreate() ? View.VISIBLE : View.GONE);
        // Only a first page with no sessions shows the empty state and clears the calendar marks;
        // an empty later page keeps the rows already shown.
        if((result.getSessions() == null || result.getSessions().isEmpty()) && offset == 0){

            emptyStateLayout.setVisibility(View.VISIBLE);
            sessionsRecycler.setVisibility(View.GONE);
            calendarView.removeDecorators();
        }else {
            emptyStateLayout.setVisibility(View.GONE);
            sessionsRecycler.setVisibility(View.VISIBLE);

            if (result.getSessions() != null)
                sessions.addAll(result.getSessions());
            adapter.setItems(sessions);
            // Markers are rebuilt from all loaded sessions, not only the new page.
            updateCalendarMarkers(sessions);
            adapter.notifyDataSetChanged();
        }

        // Chips are rebuilt after every successful page, so they match the filters used for the
        // query.
        updateFilterList(presetValues, filterItems);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bound to the view lifecycle, so results stop reaching a destroyed view while the view
        // model keeps its state.
        viewModel.sessionPages.observe(getViewLifecycleOwner(), new Observer<SessionPage>() {
            @Override
            public void onChanged(SessionPage sessionPage) {
                applySessionsResult(sessionPage);
            }
        });

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Keys read back in onCreateView when the fragment is recreated.
        outState.putSerializable("filteringSortingList", filterItems);
        outState.putSerializable("preSetValuesGoals", presetValues);
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the filter icon when any filter group exists. The chip row is the selected options of
     * each group, with a topic chip in front when a topic name and id are set or when withoutTopic
     * is true.
     */
    private void updateFilterList(FilterSelection filterSelection, ArrayList filterItems){
        if(filterItems != null && !filterItems.isEmpty()){
            imageView.setVisibility(View.VISIBLE);

        } else {
            imageView.setVisibility(View.GONE);
        }

        List<FilterOption> filterOptions = FilterGroup.collectSelected(filterSelection.getValues(), filterItems);
        if((AppUtils.emptyToNull(topicName) != null && AppUtils.emptyToNull(topicIds) != null) || withoutTopic) {
            FilterOption topic = new FilterOption();
            topic.setName(topicName);
            filterOptions.add(0, topic);
        }

        if(!filterOptions.isEmpty()) {
            filterRecycler.setVisibility(View.VISIBLE);
            // A new adapter is made on each call and given the fresh chip list.
            SortIconAdapter sortIconAdapter = new SortIconAdapter();
            LinearLayoutManager lm = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            filterRecycler.setNestedScrollingEnabled(false);
            filterRecycler.setLayoutManager(lm);
            filterRecycler.setAdapter(sortIconAdapter);
            sortIconAdapter.setItems(filterOptions);
        }else {
            filterRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCategorySelected(LibraryFile item, Category topic, int parentFilterTab) {

        super.onCategorySelected(item, topic, parentFilterTab);
        if(topic != null){
            offset = 0;
            withoutTopic = "without_topic".equalsIgnoreCase(topic.getDescription());
            topicIds = "all_topics".equalsIgnoreCase(topic.getDescription()) || withoutTopic ? "" : String.valueOf(topic.getId());
            topicName = topic.getName();
            updateFilterList(presetValues, filterItems);
            loadSessions(presetValues.getValues(), offset, startDate, endDate, "", topicIds,userSearch,  withoutTopic);
        }
    }

    @Override
    public void openItem(long id) {
        Intent intent = new Intent(getContext(), Activity_CoachingCard.class);
        intent.putExtra("sessionId", id);
        startActivity(intent);
    }

    @Override
    public void onFiltersApplied(FilterSelection values, ArrayList list) {
        offset = 0;
        presetValues = values;

        // Marks the filter icon as active once filters have been applied.
        imageView.setSelected(true);
        updateFilterList(presetValues, filterItems);
        loadSessions(presetValues.getValues(), offset, startDate, endDate, "", topicIds, userSearch, withoutTopic);
    }

    /**
     * Clears all marks and adds one decorator per session on each day, with colorIndex counting up
     * from 0. A day with three sessions therefore gets three markers, with indices 0, 1 and 2.
     */
    private void updateCalendarMarkers(ArrayList sessions){
        if(calendarView != null){
            calendarView.removeDecorators();
            Map<CalendarDay, List<CoachingSession>> map = groupByDay(sessions);
            Set<CalendarDay> calendarDays = map.keySet();
            for (CalendarDay day: calendarDays.toArray(new CalendarDay[]{}) ) {
                List<CoachingSession> list = map.get(day);
                int colorIndex = 0;
                for (int i = 0; i < list.size(); i++) {
                    DayMarkerDecorator decorator = new DayMarkerDecorator(new ArrayList<>(Arrays.asList(day)), colorIndex, 15, ContextCompat.getColor(getContext(), ColorRes.session_marker));
                    /*Small View with the color*/
                    calendarView.addDecorator(decorator);
                    colorIndex++;
                }
            }
        }
    }

    /**
     * Needs an attached activity whose layout contains main_layout, because beginDelayedTransition
     * animates the reset button's change within that root.
     */
    private void setCalendarVisible(boolean visible){
        Activity activity = getActivity();
        ViewGroup root = activity.findViewById(ViewIds.main_layout);

        TransitionManager.beginDelayedTransition(root);
        resetDateButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    private Map<CalendarDay, List<CoachingSession>> groupByDay(List<CoachingSession>sessions){
        Map<CalendarDay, List<CoachingSession>> map = new HashMap<>();
        for (CoachingSession s: sessions) {
            // Sessions are grouped by their start date in the app time zone. The month is
            // kept 0-based, as CalendarDay (material-calendarview 1.4.3) counts months.
            Calendar calendar = Calendar.getInstance(DateTimeUtils.getTimeZone());
            calendar.setTimeInMillis(DateTimeUtils.parseToMillis(s.getStartTime()));

            CalendarDay day = CalendarDay.from(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DATE));

            // CalendarDay is the map key, so sessions on the same day share one list, kept in
            // their input order.
            if(map.containsKey(day)) {
                List<CoachingSession> list = map.get(day);
                list.add(s);
            }
            else {
                List<CoachingSession> list = new ArrayList<>();
                list.add(s);
                map.put(day, list);
            }

        }

        return map;
    }

    /**
     * Sends one request through the view model. Keys are added only when they carry a value:
     * topicIds when non-empty, userSearch when not empty, and withoutTopic when true. userSearch
     * must not be null.
     */
    public void loadSessions(HashMap<String, String> presetValues, int offset, String start, String end, String loadMoreURL, String topicIds, String userSearch, boolean withoutTopic){
        if(offset == 0 && motionLayout != null){
            if(motionLayout.getVisibility() == View.VISIBLE){
                motionLayout.transitionToStart();
                sessionsRecycler.setNestedScrollingEnabled(false);
                motionCollapsed = false;
            } else
                sessionsRecycler.setNestedScrollingEnabled(true);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("start", start);
        params.put("end", end);
        params.put("loadMoreURL", loadMoreURL);
        if(AppUtils.emptyToNull(topicIds) != null)
                params.put("topicIds", topicIds);
        if(!userSearch.isEmpty()) {
            params.put("userSearch", userSearch);
        }
        if(withoutTopic){
            params.put("withoutTopic", "true");
        }
        // Filter values go in last, so a filter key with the same name as an earlier parameter
        // would overwrite it.
        params.putAll(presetValues);

        // The result is not returned. It arrives later through viewModel.sessionPages, which is
        // observed in onViewCreated.
        viewModel.search(params);
    }



}

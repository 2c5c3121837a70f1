/*
 * Shows one selected day's coaching sessions in two lists, the coach's own and the coachee's, and
 * lets the user move a day back or forward or pick a date. Each date change resets paging,
 * recomputes the day's start and end strings, disables the date buttons and asks the shared view
 * model for page 0 of that range. Every result arrives through one observed stream and goes to
 * onSessionsLoaded, then handleSessionsResult, which decides which list takes it. Scrolling near
 * the end of either list asks for a further page with that list's cursor, and the adapter footer
 * marks the request as in flight.
 */
package core.schoox.coaching.coaching_new_session;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.profile.DatePickerFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import api.CoachingSession;
import api.SessionPage;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class Activity_CoachingCheckSchedule extends SchooxActivity implements  DatePickerFragment.OnDateChosenListener {

    private LinearLayout linMain;
    private TextView textOwnAppointments;
    private TextView textCoacheeAppointments;
    private RecyclerView recyclerOwn;
    private RecyclerView recyclerCoachee;
    private TextView noResultsOwn;
    private TextView noResultsCoachee;
    /**
     * Milliseconds of the selected day; with no extra or saved value it stays 0, the Unix epoch,
     * and the first load uses that day.
     */
    private long currentDateTimestamp = 0L;
    /**
     * Kept in step with currentDateTimestamp so shiftSelectedDate can add days to it.
     */
    private Date date;

    private TextView previousDay;
    private TextView setDate;
    private TextView nextDay;
    /**
     * Start and end of the selected day as API strings; set only by updateDayRange and sent with
     * every load, including scroll loads.
     */
    private String dayEndFormatted;
    private String dayStartFormatted;

    private String coacheeName;

    private CoachingSessionsViewModel viewModel;
    /**
     * True while the last result for the own list reported more pages; the own scroll listener
     * requests nothing while it is false.
     */
    private boolean hasMore;

    /**
     * Next link from the last result applied to each list; scroll loads send it, and date changes
     * send an empty string instead.
     */
    private String cursor;
    private String coacheeCursor;
    private SessionRangeAdapter adapterOwn;
    private SessionRangeAdapter adapterCoachee;
    /**
     * Replaced by a page-0 result and appended to by later pages.
     */
    private ArrayList coachingSessions = new ArrayList<>();
    private ArrayList coacheeSessions = new ArrayList<>();

    private long coachId, coacheeId;
    /**
     * Set to the item count when a scroll load starts and reset to 0 on a date change;
     * handleSessionsResult routes a result to a list only while that list's value is non-zero.
     */
    private int page;
    private int coacheePage;
    private boolean coacheeHasMore;
    /**
     * False after a reset, so the next result is applied to both lists.
     */
    private boolean initialLoadDone;


    private void initViews(){
        setActivityTitle(AppUtils.translate("Check Availability"));
        initToolbar();

        linMain = findViewById(ViewIds.linMain);

        // Built before the first shift so shiftSelectedDate has a base date.
        date = new Date(currentDateTimestamp);
        setDate = findViewById(ViewIds.setDate);
        setDate.setText(DateTimeUtils.formatDisplayDate(currentDateTimestamp));
        setDate.setOnClickListener(v -> openDatePicker(v));

        previousDay = findViewById(ViewIds.previousDay);
        previousDay.setText(AppUtils.translate("Previous Day"));
        previousDay.setOnClickListener(v -> onPreviousDayClick(v));

        nextDay = findViewById(ViewIds.nextDay);
        nextDay.setText(AppUtils.translate("Next Day"));
        nextDay.setOnClickListener(v -> onNextDayClick(v));

        noResultsOwn = findViewById(ViewIds.noResultsOwn);
        noResultsOwn.setText(AppUtils.translate("No sessions to show"));

        adapterOwn = new SessionRangeAdapter();

        recyclerOwn = findViewById(ViewIds.recyclerOwn);
        LinearLayoutManager llmPast = new LinearLayoutManager(this);
        recyclerOwn.setAdapter(adapterOwn);
        recyclerOwn.setLayoutManager(llmPast);

        // loads the next page of own sessions when scrolling near the end
        recyclerOwn.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                int itemCount = llmPast.getItemCount();
                int lastVisiblePosition = llmPast.findLastVisibleItemPosition();

                // A further page is requested while itemCount is at most the last visible position
                // plus 5.
                int lastKnownCount = lastVisiblePosition + 5; // 5 = buffer size

                if (hasMore) {
                    if (itemCount <= lastKnownCount) {

                        // The footer stays on until applyCoachSessions turns it off, so further
                        // scroll events during the load send nothing.
                        if (!adapterOwn.isFooterEnabled()) { // avoid duplicate calls
                            // The page number sent is the item count at the moment of the request.
                            page = itemCount;

                            adapterOwn.setFooterEnabled(true);

                            // Call viewmodel
                            viewModel.loadSessionsByDateRange(
                                    dayStartFormatted,
                                    dayEndFormatted,
                                    coachId,           // coach ID
                                    coacheeId,         // coachee ID
                                    cursor,
                                    page
                            );
                        }
                    }
                }
            }
        });

        noResultsCoachee = findViewById(ViewIds.noResultsCoachee);
        noResultsCoachee.setText(AppUtils.translate("No sessions to show"));

        adapterCoachee = new SessionRangeAdapter();

        recyclerCoachee = findViewById(ViewIds.recyclerCoachee);
        LinearLayoutManager llmPending = new LinearLayoutManager(this);
        recyclerCoachee.setAdapter(adapterCoachee);
        recyclerCoachee.setLayoutManager(llmPending);
        // loads the next page of coachee sessions when scrolling near the end
        recyclerCoachee.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                int itemCount = llmPending.getItemCount();
                int lastVisiblePosition = llmPending.findLastVisibleItemPosition();

                int lastKnownCount = lastVisiblePosition + 5; // 5 = buffer size

                if (coacheeHasMore) {
                    if (itemCount <= lastKnownCount) {

                        if (!adapterCoachee.isFooterEnabled()) { // avoid duplicate calls
                            // Same rule as the own list: the item count, e.g. 14, becomes the page
                            // sent.
                            coacheePage = itemCount;

                            adapterCoachee.setFooterEnabled(true);

                            // Call viewmodel
                            viewModel.loadSessionsByDateRange(
                                    dayStartFormatted,
                                    dayEndFormatted,
                                    coachId,           // coach ID
                                    coacheeId,         // coachee ID
                                    coacheeCursor,
                                    coacheePage
                            );
                        }
                    }
                }
            }
        });



        textOwnAppointments = findViewById(ViewIds.textOwnAppointments);
        textOwnAppointments.setText(AppUtils.translate("My coaching sessions"));

        textCoacheeAppointments = findViewById(ViewIds.textCoacheeAppointments);
        // A missing coachee name is formatted as the text "null".
        textCoacheeAppointments.setText(String.format(AppUtils.translate("%s's coaching sessions"), coacheeName));


        // First load for the day computed in onCreate, with an empty cursor and page 0;
        // initialLoadDone is still false, so both lists take its result.
        viewModel.loadSessionsByDateRange(
                dayStartFormatted,
                dayEndFormatted,
                coachId,           // coach ID
                coacheeId,         // coachee ID
                "",
                0
        );

        // Registered after the first request; every emitted page, loading or finished, goes
        // through onSessionsLoaded.
        viewModel.sessionResults.observe(this, result -> onSessionsLoaded(result));

    }

    /**
     * Disabled while a date load runs and enabled again by the first result after the reset.
     */
    private void setButtonsEnabled(boolean enabled) {
        setDate.setEnabled(enabled);
        previousDay.setEnabled(enabled);
        nextDay.setEnabled(enabled);
    }

    private void openDatePicker(View view) {

        TextView etStartDate = (TextView) view;

        String startDateStr = etStartDate.getText().toString();
        // The label is parsed back with this pattern to seed the picker's initial date.
        Date date = DateTimeUtils.parseDate(startDateStr, "MMM d, yyyy");


        // Request code 301 is the value onDateChosen checks before acting on the chosen date.
        DateTimeUtils.showDatePicker(date, -1L, -1L, 301, this, getSupportFragmentManager());
    }


    /**
     * The order matters: the date moves first, paging resets, then the day range is recomputed
     * from the new timestamp before the request uses it.
     */
    private void onPreviousDayClick(View view) {
        shiftSelectedDate(-1);
        resetPaging();
        updateDayRange();
        setButtonsEnabled(false);
        viewModel.loadSessionsByDateRange(
                dayStartFormatted,
                dayEndFormatted,
                coachId,           // coach ID
                coacheeId,         // coachee ID
                "",
                0
        );
    }

    private void onNextDayClick(View view) {
        shiftSelectedDate(1);
        resetPaging();
        updateDayRange();
        setButtonsEnabled(false);

        viewModel.loadSessionsByDateRange(
                dayStartFormatted,
                dayEndFormatted,
                coachId,           // coach ID
                coacheeId,         // coachee ID
                "",
                0
        );
    }

    // Shows the loading state and handles the result once loading has finished
    private void onSessionsLoaded(SessionPage sessionLoadingResults) {
        // The panel follows the loading state except during a scroll load: after a reset both
        // pages are 0, so it is shown while loading and hidden after; with page 12 and hasMore
        // true it is left as is and the footer shows progress.
        if (!((coacheePage != 0 || page != 0 ) && (hasMore || coacheeHasMore))) {
            linMain.setVisibility(sessionLoadingResults.isLoading()? View.VISIBLE : View.GONE);
        }

        if (!sessionLoadingResults.isLoading()) {
            handleSessionsResult(sessionLoadingResults);
        }
    }



    /**
     * A null result shows an error and the empty text and stops own paging; other results update
     * the cursor and the more flag before the list is filled.
     */
    private void applyCoachSessions(SessionPage result) {
        if (result == null) {
            AppUtils.showGenericError(this);
            hasMore = false;
            recyclerOwn.setVisibility(View.GONE);
            noResultsOwn.setVisibility(View.VISIBLE);
            return;
        }

        hasMore = result.isMore();
        cursor = result.getNextLink();

        // An empty page ends paging for this list; the empty text shows when the list has nothing.
        if (result.getSessions() == null || result.getSessions().isEmpty()) {
            hasMore = false;
            // On a later page the empty text shows only when nothing has built up; otherwise the
            // list stays and only the footer is removed.
            if (result.getPage() == 0 || coachingSessions.isEmpty()) {
                recyclerOwn.setVisibility(View.GONE);
                noResultsOwn.setVisibility(View.VISIBLE);
            }
            if (result.getPage() != 0) {
                adapterOwn.setFooterEnabled(false);
                adapterOwn.notifyDataSetChanged();
            }
            return;
        }

        adapterOwn.setFooterEnabled(false);
        ArrayList<CoachingSession> filteredAll = new ArrayList<>();

        for (CoachingSession session : result.getSessions()) {
            // Only sessions where coachId is either the coach or the coachee are kept; e.g. with
            // coachId 7, a session with coach 3 and coachee 7 stays, one between 3 and 9 is
            // dropped.
            if ((session.getCoachId() == coachId) || session.getCoacheeId() == coachId) {
                filteredAll.add(session);
            }
        }

        if (result.getPage() == 0) {
            coachingSessions = filteredAll;
        } else {
            coachingSessions.addAll(filteredAll);
        }

        // The second argument is true for the own list and false in applyCoacheeSessions for the
        // coachee list.
        adapterOwn.setItems(coachingSessions, true);
        if (coachingSessions.isEmpty()) {
            recyclerOwn.setVisibility(View.GONE);
            noResultsOwn.setVisibility(View.VISIBLE);
        } else {
            recyclerOwn.setVisibility(View.VISIBLE);
            noResultsOwn.setVisibility(View.GONE);
        }

    }

    /**
     * Mirrors applyCoachSessions for the coachee list, using its own flag, cursor, footer and
     * list, and filters on coacheeId.
     */
    private void applyCoacheeSessions(SessionPage result) {
        if (result == null) {
            AppUtils.showGenericError(this);
            coacheeHasMore = false;
            recyclerCoachee.setVisibility(View.GONE);
            noResultsCoachee.setVisibility(View.VISIBLE);
            return;
        }

        coacheeHasMore = result.isMore();
        coacheeCursor = result.getNextLink();

        if (result.getSessions() == null || result.getSessions().isEmpty()) {
            coacheeHasMore = false;
            if (result.getPage() == 0 || coacheeSessions.isEmpty()) {
                recyclerCoachee.setVisibility(View.GONE);
                noResultsCoachee.setVisibility(View.VISIBLE);
            }
            if (result.getPage() != 0) {
                adapterCoachee.setFooterEnabled(false);
                adapterCoachee.notifyDataSetChanged();
            }
            return;
        }

        adapterCoachee.setFooterEnabled(false);
        ArrayList<CoachingSession> filteredAll = new ArrayList<>();

        for (CoachingSession session : result.getSessions()) {
            // A session stays when coacheeId is its coach or its coachee, so one page can fill
            // both lists with different subsets.
            if ((session.getCoachId() == coacheeId) || session.getCoacheeId() == coacheeId) {
                filteredAll.add(session);
            }
        }

        if (result.getPage() == 0) {
            coacheeSessions = filteredAll;
        } else {
            coacheeSessions.addAll(filteredAll);
        }

        adapterCoachee.setItems(coacheeSessions, false);
        if (coacheeSessions.isEmpty()) {
            recyclerCoachee.setVisibility(View.GONE);
            noResultsCoachee.setVisibility(View.VISIBLE);
        } else {
            recyclerCoachee.setVisibility(View.VISIBLE);
            noResultsCoachee.setVisibility(View.GONE);
        }

    }


    /**
     * One SessionPage feeds both lists. On the first result after a reset, both lists take it and
     * the date buttons are enabled again. After that, a list takes a result only if its own page
     * is non-zero, it still has more and its footer shows its own load. This keeps a scroll load
     * for one list from overwriting the other.
     */
    private void handleSessionsResult(SessionPage result) {


        if (!initialLoadDone) {
            setButtonsEnabled(true);
            applyCoachSessions(result);
            applyCoacheeSessions(result);
        } else {
            if (page != 0 && hasMore && adapterOwn.isFooterEnabled()) {
                applyCoachSessions(result);
            }

            if (coacheePage != 0 && coacheeHasMore && adapterCoachee.isFooterEnabled()) {
                applyCoacheeSessions(result);
            }
        }

        // Set after either branch, so only the first result after a reset reaches both lists
        // unconditionally.
        initialLoadDone = true;
    }

    /**
     * Moves the selected day by dayShift days, -1 or 1 from the buttons, and refreshes the date
     * label; callers reset paging and the day range afterwards.
     */
    private void shiftSelectedDate(int dayShift) {

        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, dayShift);


        date = c.getTime(); // keep local object in sync
        // Calendar.add rolls across month and year ends, so one day after a month's last day is
        // the next month's first.
        currentDateTimestamp = c.getTime().getTime();


        setDate.setText(DateTimeUtils.formatDisplayDate(currentDateTimestamp));

    }


    private void updateDayRange() {
        // The range uses DateTimeUtils' time zone, so the day's bounds are that zone's midnight
        // and last second.
        Calendar c = Calendar.getInstance(DateTimeUtils.getTimeZone());
        c.setTime(new Date(currentDateTimestamp));

        // The minimum hour is 0, giving 00:00:00 of the selected day.
        int min = c.getActualMinimum(Calendar.HOUR_OF_DAY);
        c.set(Calendar.HOUR_OF_DAY, min);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        dayStartFormatted = DateTimeUtils.formatApiDate(c.getTimeInMillis());

        // The maximum hour is 23, giving 23:59:59 as the end of the range.
        int max = c.getActualMaximum(Calendar.HOUR_OF_DAY);
        c.set(Calendar.HOUR_OF_DAY, max);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        dayEndFormatted = DateTimeUtils.formatApiDate(c.getTimeInMillis());
    }

    /**
     * Clears both lists and flags so the next result is treated as a fresh page 0 for both lists.
     */
    private void resetPaging() {
        page = 0;
        coacheePage = 0;
        hasMore = false;
        coacheeHasMore = false;
        coachingSessions.clear();
        coacheeSessions.clear();
        initialLoadDone = false;
    }

    @Override
    public void onDateChosen(long millis, long requestCode) {

        // Results for other request codes are ignored.
        if ((int) requestCode == 301) {
            // The chosen value is multiplied by 1000 to form the millisecond timestamp used
            // elsewhere.
            currentDateTimestamp = millis * 1000L;
            date = new Date(currentDateTimestamp);
            setDate.setText(DateTimeUtils.formatDisplayDate(currentDateTimestamp));

            resetPaging();
            updateDayRange();
            setButtonsEnabled(false);
            viewModel.loadSessionsByDateRange(
                    dayStartFormatted,
                    dayEndFormatted,
                    coachId,           // coach ID
                    coacheeId,         // coachee ID
                    "",
                    0
            );

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activityCoachingCheckSchedule);

        // Initialize ViewModel ONCE per Activity
        viewModel = new ViewModelProvider(this).get(CoachingSessionsViewModel.class);

        // A fresh start reads the ids, name and date from the intent; a recreation reads them from
        // the saved state, and the lists and paging state are not saved, so they reload.
        if (savedInstanceState == null){
            coachId = getIntent().getLongExtra("coachId", 0l);
            coacheeId = getIntent().getLongExtra("coacheeId", 0l);
            coacheeName = getIntent().getStringExtra("coacheeName");
            currentDateTimestamp = getIntent().getLongExtra("selectedTimestamp", 0l);
        }else {
            coachId = savedInstanceState.getLong("coachId", 0l);
            coacheeId = savedInstanceState.getLong("coacheeId", 0l);
            currentDateTimestamp = savedInstanceState.getLong("selectedTimestamp");
            coacheeName = savedInstanceState.getString("coacheeName");
        }
        // Must come before initViews, which sends the first request with the day's start and end
        // strings.
        updateDayRange();
        initViews();
    }

    /**
     * Stores only what onCreate reads back under the same keys; a changed key here must change
     * there too.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putLong("coachId", coachId);
        savedInstanceState.putLong("coacheeId", coacheeId);
        savedInstanceState.putString("coacheeName", coacheeName);
        savedInstanceState.putLong("selectedTimestamp", currentDateTimestamp);
    }
}

/*
 * Runs a debounced, as-you-type search across courses, learning paths, library content and events,
 * and shows the hits in four sections, with recent searches as a fallback. Each text change sets a
 * one-second deadline and posts a delayed check. Once typing pauses with at least three
 * characters, the four result lists are reset and a SearchTask posts the term to the search
 * endpoint. The task parses the JSON reply into the shared result lists, then
 * updateResultsVisibility or hideResultsShowEmpty toggles each section's grid, empty text and "see
 * all" link. Tapping a result opens its card screen through openResult, while "see all" opens the
 * home screen on the matching tab and finishes this activity.
 */
package core.schoox.globalSearch;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.catalog.Category;
import app.catalog.LibraryItem;
import app.courselist.Course;
import app.library.ListItem;
import app.resources2.Academy;
import app.resources2.LayoutIds2;
import app.resources2.NavigationTarget;
import app.resources2.ViewIds;

import core.schoox.Activity_Home;
import core.schoox.content_library.content_card.Activity_ElementCard;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.curricula.Activity_CurriculumCardNew;
import core.schoox.events.eventBundle.Activity_EventBundle;
import core.schoox.events.eventCard.Activity_EventCard;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.ApiService;
import core.schoox.utils.Analytics;
import core.schoox.utils.AppUtils;
import core.schoox.utils.RecentSearches;
import core.schoox.utils.SchooxActivity;

import curricula.Curriculum;
import events.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.decoration.SpacingItemDecoration;

public class Activity_NewGlobalSearch extends SchooxActivity {
    /**
     * Threshold, in characters, that a query must reach before a search runs; below it the recent
     * searches panel is shown instead.
     */
    private static int minQueryLength = 3;

    /**
     * Wall-clock time in milliseconds before which a pending debounced search must not run; every
     * text change pushes it one second ahead.
     */
    private long debounceUntil;

    /**
     * The most recently started SearchTask. Responses from any other task are ignored.
     */
    private SearchTask currentSearch;
    /**
     * Column count used by the result grids, their spacing decorations and the full-width span of
     * a footer row.
     */
    private int spanCount = 1;

    /**
     * Account object read once in onCreate; its access flags decide which sections and "see all"
     * links are shown.
     */
    private Academy currentUser;

    /**
     * Created on the main thread in onCreate, so the posted debounce runnables run there and may
     * touch views.
     */
    private Handler handler;

    private RelativeLayout recentSearchesLayout;
    private RecyclerView recentSearchesRecycler;
    private ProgressBar progressBar;
    private CoordinatorLayout coordinatorLayout;
    private NestedScrollView resultsScrollView;
    private EditText searchInput;
    private ImageView clearInputButton;

    private TextView recentSearchesTitle;
    private TextView noRecentSearchesText;
    private TextView clearRecentSearchesButton;
    private SuggestionAdapter recentSearchAdapter;

    private LinearLayout coursesLayout;
    private LinearLayout contentSeeAllLayout;
    private LinearLayout coursesSeeAllLayout;
    private LinearLayout learningPathsSeeAllLayout;
    private LinearLayout eventsSeeAllLayout;
    private LinearLayout learningPathsLayout;
    private LinearLayout eventsLayout;
    private LinearLayout libraryLayout;

    private TextView contentSeeAllText;
    private TextView coursesTitle;
    private TextView coursesSeeAllText;
    private TextView noCoursesText;
    private RecyclerView coursesRecycler;
    private TextView learningPathsSeeAllText;
    private TextView libraryTitle;
    private TextView noContentText;
    private TextView noLearningPathsText;
    private TextView learningPathsTitle;
    private RecyclerView learningPathsRecycler;
    private RecyclerView contentRecycler;
    private TextView eventsSeeAllText;
    private TextView eventsTitle;
    private TextView noEventsText;
    private RecyclerView eventsRecycler;
    private SearchResultAdapter coursesAdapter;
    private SearchResultAdapter learningPathsAdapter;
    private SearchResultAdapter contentAdapter;
    private SearchResultAdapter eventsAdapter;

    /**
     * Last query of at least three characters, or empty after the field is cleared; it is saved
     * across recreation and used as both the search term and the analytics term.
     */
    private String searchTerm = "";
    /**
     * When a search starts, the four lists below are replaced by fresh empty lists, and the latest
     * SearchTask then fills them. openResult uses them to find a tapped item's position.
     */
    public List<ListItem> courseResults = new ArrayList<>();
    public List<ListItem> curriculumResults = new ArrayList<>();
    public List<ListItem> contentResults = new ArrayList<>();
    public List<ListItem> eventResults = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        currentUser = Application_Schoox.getInstance().getAcademy();
        // A device type of 6 selects the large layout variant; both layouts must provide every
        // view id looked up below.
        if (AppUtils.getDeviceType(Application_Schoox.getInstance()) == 6) {
            setContentView(LayoutIds2.activity_new_global_search_large);
        } else
            setContentView(LayoutIds2.activity_new_global_search);

        // Restores the last term. It is written into the field before the text watcher is
        // attached, so restoring it does not start a new search.
        if (savedInstanceState != null) {
            searchTerm = savedInstanceState.getString("search_key", "");
        }
        handler = new Handler();
        coordinatorLayout = findViewById(ViewIds.coordinator_layout);
        setToolbarTitle(AppUtils.translate("Search"));
        setupToolbar();

        resultsScrollView = findViewById(ViewIds.results_scroll_view);
        progressBar = findViewById(ViewIds.progress_bar);

        // results
        initCoursesSection();
        initLearningPathsSection();
        initContentSection();
        initEventsSection();

        clearInputButton = findViewById(ViewIds.clear_search_button);
        // Clearing the field fires the text watcher with an empty query, which brings back the
        // recent searches list.
        clearInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        searchInput = findViewById(ViewIds.search_input);
        searchInput.setHint(AppUtils.translate("Type to search (min 3 characters)"));
        searchInput.setText(searchTerm);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence query, int start, int before, int count) {
                // The deadline moves before any length check, so even an edit below three
                // characters stops a search that an earlier keystroke scheduled.
                debounceUntil = System.currentTimeMillis() + 1000; // 1 second
                TransitionManager.beginDelayedTransition(coordinatorLayout);

                // At three or more characters the term is remembered. Shorter input shows recent
                // searches, newest first after the stored order is reversed.
                if (query.length() >= minQueryLength) {
                    searchTerm = query.toString();
                    recentSearchesLayout.setVisibility(View.GONE);
                } else {
                    recentSearchesLayout.setVisibility(View.VISIBLE);
                    resultsScrollView.setVisibility(View.GONE);

                    List<String> recentSearches = RecentSearches.getRecentSearches();
                    Collections.reverse(recentSearches);

                    recentSearchAdapter.setItems(recentSearches);
                    noRecentSearchesText.setVisibility(recentSearches.isEmpty() ? View.VISIBLE : View.GONE);
                    // With one or two characters nothing is scheduled. An empty field clears the
                    // term, and the runnable posted below then finds it too short and does
                    // nothing.
                    if (query.length() == 0) {
                        searchTerm = "";
                    } else return;
                }

                // Each keystroke posts its own check one second later, and only the check that
                // fires at or after the latest deadline goes ahead. Example: keys at 0 ms and 400
                // ms set the deadline to 1400; the first check runs at 1000 and stops, the second
                // runs at 1400 and searches.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (System.currentTimeMillis() >= debounceUntil) {
                            if (searchTerm.length() >= minQueryLength) {
                                TransitionManager.beginDelayedTransition(coordinatorLayout);
                                recentSearchesLayout.setVisibility(View.GONE);
                                resultsScrollView.setVisibility(View.GONE);
                                // Fresh lists are created rather than cleared, so a list that an
                                // older task still holds is left alone. The adapters are emptied
                                // before the new results arrive.
                                courseResults = new ArrayList<>();
                                curriculumResults = new ArrayList<>();
                                contentResults = new ArrayList<>();
                                eventResults = new ArrayList<>();
                                coursesAdapter.setItems(courseResults);
                                learningPathsAdapter.setItems(curriculumResults);
                                contentAdapter.setItems(contentResults);
                                eventsAdapter.setItems(eventResults);
                                // Each debounced term starts its own SearchTask. Only the latest
                                // task fills the lists; onPostExecute ignores an earlier response.
                                currentSearch = new SearchTask(searchTerm);
                                currentSearch.execute();

                                // The progress bar stays visible until the latest task's
                                // onPostExecute hides it.
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, 1000);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // On focus, recent searches appear when the field holds at most three characters;
        // otherwise, or when focus is lost, the panel is hidden.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TransitionManager.beginDelayedTransition(coordinatorLayout);
                if (hasFocus && searchInput.getText().length() <= minQueryLength) {
                    displayRecentSearches();
                } else {
                    recentSearchesLayout.setVisibility(View.GONE);
                }
            }
        });

        recentSearchesLayout = findViewById(ViewIds.recent_searches_layout);
        recentSearchesRecycler = findViewById(ViewIds.recent_searches_recycler);
        recentSearchAdapter = new SuggestionAdapter();

        // Picking a recent search puts it in the field, which runs the normal text-watcher path,
        // and moves the cursor to its end.
        recentSearchAdapter.setListener(new SuggestionAdapter.OnStringClickListener() {
            @Override
            public void onItemClick(String recentSearch) {
                searchInput.setText(recentSearch);
                searchInput.setSelection(recentSearch.length());
            }
        });

        // Hidden at start; the focus and text listeners reveal it when the query is short.
        recentSearchesLayout.setVisibility(View.GONE);
        recentSearchesRecycler.setAdapter(recentSearchAdapter);
        recentSearchesRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        recentSearchesTitle = findViewById(ViewIds.recent_searches_title);
        recentSearchesTitle.setText(AppUtils.translate("Recent Searches"));

        clearRecentSearchesButton = findViewById(ViewIds.clear_recent_searches);
        clearRecentSearchesButton.setText(AppUtils.translate("Clear"));
        clearRecentSearchesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After clearing, the list is read back from storage, so the adapter and the
                // empty-state text reflect what is actually stored.
                RecentSearches.clearRecentSearches();
                List<String> recentSearches = RecentSearches.getRecentSearches();
                Collections.reverse(recentSearches);
                TransitionManager.beginDelayedTransition(coordinatorLayout);
                recentSearchAdapter.setItems(recentSearches);
                noRecentSearchesText.setVisibility(recentSearches.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });

        noRecentSearchesText = findViewById(ViewIds.no_recent_searches);
        noRecentSearchesText.setText(AppUtils.translate("No recent searches"));

        // Requesting focus lets the focus listener show recent searches when the field is empty or
        // holds a short restored term.
        searchInput.requestFocus();

    }

    /**
     * Shows the courses section if the user has any of the four course access flags. It also wires
     * the "see all" link to the home screen and sets up a grid whose footer row spans all columns.
     */
    private void initCoursesSection() {
        coursesLayout = findViewById(ViewIds.courses_layout);
        if (currentUser.hasCoursesAccess() || currentUser.hasAssignedCoursesAccess()
                || currentUser.hasPublicCoursesAccess() || currentUser.hasTeamCoursesAccess()) {
            coursesLayout.setVisibility(View.VISIBLE);
        } else {
            coursesLayout.setVisibility(View.GONE);
        }

        noCoursesText = findViewById(ViewIds.no_courses_text);
        noCoursesText.setText(AppUtils.translate("No courses found"));

        coursesTitle = findViewById(ViewIds.courses_title);
        coursesTitle.setText(AppUtils.translate("Courses"));

        coursesRecycler = findViewById(ViewIds.courses_recycler);
        coursesSeeAllLayout = findViewById(ViewIds.courses_see_all);

        coursesSeeAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Non-corporate users land on a different home tab than the courses tab.
                Bundle bundle = new Bundle();
                if (currentUser.isNonCorporate())
                    bundle.putString("initialScreen", NavigationTarget.NON_CORP.value);
                else
                    bundle.putString("initialScreen", NavigationTarget.COURSES.value);
                openHomeAndFinish(bundle);
            }
        });

        coursesSeeAllText = findViewById(ViewIds.courses_see_all_text);
        coursesSeeAllText.setText(AppUtils.translate("See All Course Results"));

        coursesAdapter = new SearchResultAdapter();
        coursesRecycler.setAdapter(coursesAdapter);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        // When the adapter shows a footer, its last position takes spanCount columns, so the
        // footer fills a whole row; every other cell takes one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (coursesAdapter.isFooterVisible() && position == coursesAdapter.getItemCount() - 1) {
                    return spanCount;
                } else {
                    return 1;
                }
            }
        });
        // Spacing is 1 dp converted to pixels, applied across spanCount columns.
        SpacingItemDecoration decoration = new SpacingItemDecoration(spanCount, AppUtils.dpToPx(this, 1), true);
        coursesRecycler.setLayoutManager(layoutManager);
        coursesRecycler.addItemDecoration(decoration);

        coursesAdapter.setListener(new SearchResultAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ListItem item) {
                openResult(item);
            }
        });
    }

    /**
     * Same wiring as the courses section, shown when the user has curricula or assigned curricula
     * access; "see all" opens the curricula tab.
     */
    private void initLearningPathsSection() {
        learningPathsLayout = findViewById(ViewIds.learning_paths_layout);
        if (currentUser.hasCurriculaAccess() || currentUser.hasAssignedCurriculaAccess()) {
            learningPathsLayout.setVisibility(View.VISIBLE);
        } else {
            learningPathsLayout.setVisibility(View.GONE);
        }

        noLearningPathsText = findViewById(ViewIds.no_learning_paths_text);
        noLearningPathsText.setText(AppUtils.translate("No learning paths found"));

        learningPathsTitle = findViewById(ViewIds.learning_paths_title);
        learningPathsTitle.setText(AppUtils.translate("Learning paths"));

        learningPathsRecycler = findViewById(ViewIds.learning_paths_recycler);
        learningPathsSeeAllLayout = findViewById(ViewIds.learning_paths_see_all);

        learningPathsSeeAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("initialScreen", NavigationTarget.CURRICULA.value);
                openHomeAndFinish(bundle);
            }
        });

        learningPathsSeeAllText = findViewById(ViewIds.learning_paths_see_all_text);
        learningPathsSeeAllText.setText(AppUtils.translate("See All Learning path Results"));

        learningPathsAdapter = new SearchResultAdapter();
        learningPathsRecycler.setAdapter(learningPathsAdapter);

        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (learningPathsAdapter.isFooterVisible() && position == learningPathsAdapter.getItemCount() - 1) {
                    return spanCount;
                } else {
                    return 1;
                }
            }
        });
        SpacingItemDecoration decoration = new SpacingItemDecoration(spanCount, AppUtils.dpToPx(this, 1), true);
        learningPathsRecycler.setLayoutManager(layoutManager);
        learningPathsRecycler.addItemDecoration(decoration);

        learningPathsAdapter.setListener(new SearchResultAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ListItem item) {
                openResult(item);
            }
        });
    }

    /**
     * Same wiring for library content, shown only with library access.
     */
    private void initContentSection() {
        libraryLayout = findViewById(ViewIds.library_layout);
        if (currentUser.hasLibraryAccess()) {
            libraryLayout.setVisibility(View.VISIBLE);
        } else {
            libraryLayout.setVisibility(View.GONE);
        }

        noContentText = findViewById(ViewIds.no_content_text);
        noContentText.setText(AppUtils.translate("No items found"));

        libraryTitle = findViewById(ViewIds.library_title);
        libraryTitle.setText(AppUtils.translate("Library"));

        contentRecycler = findViewById(ViewIds.content_recycler);
        contentSeeAllLayout = findViewById(ViewIds.content_see_all);

        contentSeeAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View V) {

                Bundle bundle = new Bundle();
                bundle.putString("initialScreen", NavigationTarget.CONTENT.value);

                // The "see all" link hands the home screen a category built here with id 0, parent
                // -1 and a translated "All Content" name, passed under the "category" key.
                Category allContent = new Category();
                allContent.setId(0);
                allContent.setParentId(-1);
                allContent.setName(AppUtils.translate("All Content"));

                bundle.putSerializable("category", allContent);

                openHomeAndFinish(bundle);

            }
        });

        contentSeeAllText = findViewById(ViewIds.content_see_all_text);
        contentSeeAllText.setText(AppUtils.translate("See All Content Results"));

        contentAdapter = new SearchResultAdapter();
        contentRecycler.setAdapter(contentAdapter);

        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (contentAdapter.isFooterVisible() && position == contentAdapter.getItemCount() - 1) {
                    return spanCount;
                } else {
                    return 1;
                }
            }
        });
        SpacingItemDecoration decoration = new SpacingItemDecoration(spanCount, AppUtils.dpToPx(this, 1), true);
        contentRecycler.setLayoutManager(layoutManager);
        contentRecycler.addItemDecoration(decoration);

        contentAdapter.setListener(new SearchResultAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ListItem item) {
                openResult(item);
            }
        });
    }

    /**
     * Same wiring for events, shown only with events access; "see all" opens the events tab.
     */
    private void initEventsSection() {
        eventsLayout = findViewById(ViewIds.events_layout);
        if (currentUser.hasEventsAccess()) {
            eventsLayout.setVisibility(View.VISIBLE);
        } else {
            eventsLayout.setVisibility(View.GONE);
        }

        noEventsText = findViewById(ViewIds.no_events_text);
        noEventsText.setText(AppUtils.translate("No events found"));

        eventsTitle = findViewById(ViewIds.events_title);
        eventsTitle.setText(AppUtils.translate("Events"));

        eventsRecycler = findViewById(ViewIds.events_recycler);
        eventsSeeAllLayout = findViewById(ViewIds.events_see_all);

        eventsSeeAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("initialScreen", NavigationTarget.EVENTS.value);
                openHomeAndFinish(bundle);
            }
        });

        eventsSeeAllText = findViewById(ViewIds.events_see_all_text);
        eventsSeeAllText.setText(AppUtils.translate("See All Event Results"));

        eventsAdapter = new SearchResultAdapter();
        eventsRecycler.setAdapter(eventsAdapter);

        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (eventsAdapter.isFooterVisible() && position == eventsAdapter.getItemCount() - 1) {
                    return spanCount;
                } else {
                    return 1;
                }
            }
        });
        SpacingItemDecoration decoration = new SpacingItemDecoration(spanCount, AppUtils.dpToPx(this, 1), true);
        eventsRecycler.setLayoutManager(layoutManager);
        eventsRecycler.addItemDecoration(decoration);

        eventsAdapter.setListener(new SearchResultAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ListItem item) {
                openResult(item);
            }
        });
    }

    /**
     * Used on failed searches: every section shows its empty text, its grid and "see all" link are
     * hidden, and the results area is revealed.
     */
    private void hideResultsShowEmpty() {
        coursesRecycler.setVisibility(View.GONE);
        learningPathsRecycler.setVisibility(View.GONE);
        contentRecycler.setVisibility(View.GONE);
        eventsRecycler.setVisibility(View.GONE);

        noCoursesText.setVisibility(View.VISIBLE);
        noLearningPathsText.setVisibility(View.VISIBLE);
        noContentText.setVisibility(View.VISIBLE);
        noEventsText.setVisibility(View.VISIBLE);

        coursesSeeAllLayout.setVisibility(View.GONE);
        learningPathsSeeAllLayout.setVisibility(View.GONE);
        contentSeeAllLayout.setVisibility(View.GONE);
        eventsSeeAllLayout.setVisibility(View.GONE);

        TransitionManager.beginDelayedTransition(coordinatorLayout);
        resultsScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * In each section the grid shows when its list has items, and the empty text shows otherwise.
     * A "see all" link needs at least three results plus the matching permission: 2 course hits
     * hide it, and 3 show it if any course access flag is set. Learning paths check only curricula
     * access, events check canBrowseAllEvents, and content needs no flag.
     */
    private void updateResultsVisibility() {
        coursesRecycler.setVisibility(courseResults.isEmpty() ? View.GONE : View.VISIBLE);
        learningPathsRecycler.setVisibility(curriculumResults.isEmpty() ? View.GONE : View.VISIBLE);
        contentRecycler.setVisibility(contentResults.isEmpty() ? View.GONE : View.VISIBLE);
        eventsRecycler.setVisibility(eventResults.isEmpty() ? View.GONE : View.VISIBLE);

        noCoursesText.setVisibility(courseResults.isEmpty() ? View.VISIBLE : View.GONE);
        noLearningPathsText.setVisibility(curriculumResults.isEmpty() ? View.VISIBLE : View.GONE);
        noContentText.setVisibility(contentResults.isEmpty() ? View.VISIBLE : View.GONE);
        noEventsText.setVisibility(eventResults.isEmpty() ? View.VISIBLE : View.GONE);

        coursesSeeAllLayout.setVisibility(
                courseResults.size() < 3 || !(currentUser.hasCoursesAccess() || currentUser.hasAssignedCoursesAccess()
                        || currentUser.hasPublicCoursesAccess() || currentUser.hasTeamCoursesAccess())
                        ? View.GONE : View.VISIBLE);
        learningPathsSeeAllLayout.setVisibility(
                curriculumResults.size() < 3 || !currentUser.hasCurriculaAccess()
                        ? View.GONE : View.VISIBLE);
        contentSeeAllLayout.setVisibility(contentResults.size() < 3 ? View.GONE : View.VISIBLE);
        eventsSeeAllLayout.setVisibility(
                eventResults.size() < 3 || !currentUser.canBrowseAllEvents()
                        ? View.GONE : View.VISIBLE);

        TransitionManager.beginDelayedTransition(coordinatorLayout);
        resultsScrollView.setVisibility(View.VISIBLE);
        // The adapters receive the same list objects that the task filled, after the visibility
        // changes are queued for animation.
        coursesAdapter.setItems(courseResults);
        learningPathsAdapter.setItems(curriculumResults);
        contentAdapter.setItems(contentResults);
        eventsAdapter.setItems(eventResults);
    }

    /**
     * Shows the panel with the stored searches reversed, so the stored list's last entry comes
     * first, plus an empty-state text when none exist.
     */
    private void displayRecentSearches() {
        recentSearchesLayout.setVisibility(View.VISIBLE);
        List<String> recentSearches = RecentSearches.getRecentSearches();
        Collections.reverse(recentSearches);
        recentSearchAdapter.setItems(recentSearches);
        noRecentSearchesText.setVisibility(recentSearches.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putString("search_key", searchTerm);
    }

    /**
     * Sends one query to the search endpoint off the main thread. Back on the main thread, it
     * fills the shared result lists only if it is still the latest task.
     */
    private class SearchTask extends AsyncTask<String, Void, String> {

        private String query;

        SearchTask(String query) {
            this.query = query;
        }

        @Override
        protected String doInBackground(String... strings) {
            String results = null;
            try {
                String url = AppUtils.baseUrl + "mobile/search.php?";
                int id = Application_Schoox.getInstance().getAcademy().getId();
                HashMap<String, Object> parameters = new HashMap<String, Object>();
                parameters.put("acadId", String.valueOf(id));
                parameters.put("q", query);
                results = ApiService.INSTANCE.doPostRequest(
                        url,
                        1,
                        parameters,
                        null,
                        true);
                if (results != null && !results.equalsIgnoreCase("")) {
                    return results;
                }
                return null;
            } catch (NullPointerException e) {
                AppUtils.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            // A response from a superseded task is dropped without touching the progress bar,
            // since the newer task still owns it.
            if (this != currentSearch) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            // A reply that AppUtils.validateResponse rejects shows an error and the empty state,
            // and the early return means the term is not added to recent searches.
            if (AppUtils.validateResponse(results) == null) {
                AppUtils.showErrorMessage(Activity_NewGlobalSearch.this);
                hideResultsShowEmpty();
                return;
            } else {
                try {
                    // Expects a top-level "data" object whose four arrays are each optional; a
                    // missing array leaves its section empty. Parsed items are wrapped as
                    // ListItems and appended to the lists that were reset when this task started.
                    JSONObject root = new JSONObject(results);
                    JSONObject data = root.getJSONObject("data");
                    JSONArray coursesArr = data.optJSONArray("courses");
                    List<Course> courses = coursesArr != null ? Course.parseList(coursesArr) : new ArrayList<Course>();
                    courseResults.addAll(ListItem.wrapElements(courses));
                    JSONArray curriculaArr = data.optJSONArray("curricula");
                    List<Curriculum> curricula = new ArrayList<>();
                    if (curriculaArr != null) {
                        for (int i = 0; i < curriculaArr.length(); i++) {
                            curricula.add(Curriculum.fromJson(curriculaArr.optJSONObject(i)));
                        }
                    }
                    curriculumResults.addAll(ListItem.wrapCatalogItems(curricula));
                    JSONArray contentArr = data.optJSONArray("contentItems");
                    List<LibraryItem> items = new ArrayList<>();
                    if (contentArr != null) {
                        for (int i = 0; i < contentArr.length(); i++) {
                            items.add(ApiJsonParser.parseMediaItem(contentArr.optJSONObject(i)));
                        }
                    }
                    contentResults.addAll(ListItem.wrapPosts(items));
                    JSONArray eventsArr = data.optJSONArray("events");
                    List<Event> events = new ArrayList<>();
                    if (eventsArr != null) {
                        for (int i = 0; i < eventsArr.length(); i++) {
                            events.add(Event.fromJson(eventsArr.optJSONObject(i)));
                        }
                    }
                    eventResults.addAll(ListItem.wrapEnrollments(events));
                    updateResultsVisibility();
                } catch (Exception e) {
                    AppUtils.showErrorMessage(Activity_NewGlobalSearch.this);
                    AppUtils.logException(e);
                    hideResultsShowEmpty();
                }
            }
            // The term is saved only when at least one section got results, with "+" characters
            // turned back into spaces.
            if (!courseResults.isEmpty() || !curriculumResults.isEmpty() || !contentResults.isEmpty() || !eventResults.isEmpty())
                RecentSearches.addRecentSearch(query.replace("+", " "));
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            AppUtils.showErrorMessage(Activity_NewGlobalSearch.this);
            hideResultsShowEmpty();
        }
    }


    /**
     * Opens the screen for a tapped result by its type: 0 course, 1 curriculum, 2 or 3 event, 4
     * content; other types do nothing. Each branch first logs the item's position in its section
     * list, which is -1 if the item is not in that list.
     */
    private void openResult(ListItem item) {
        switch (item.type) {
            case 0: { // course
                trackResultClick(searchTerm, courseResults.indexOf(item));
                Intent intent = new Intent(this, Activity_CourseCard.class);
                Bundle b = new Bundle();
                b.putInt("courseId", (int) item.id);
                b.putString("courseTitle", item.description);
                b.putString("imageUrl", item.title);
                b.putInt("progress", ((Course) item.source).getProgress());
                b.putString("coupon", ((Course) item.source).getCouponCode());
                intent.putExtras(b);
                startActivity(intent);
                break;
            }
            case 1: { // curriculum
                trackResultClick(searchTerm, curriculumResults.indexOf(item));
                Intent intent = new Intent(this, Activity_CurriculumCardNew.class);
                Bundle b = new Bundle();
                b.putLong("id", Long.valueOf(((Curriculum) item.source).getId()).intValue());
                intent.putExtras(b);
                startActivity(intent);
                break;
            }
            case 2:
            case 3: { // event
                trackResultClick(searchTerm, eventResults.indexOf(item));
                Event event = (Event) item.source;
                Intent intent;
                Bundle b = new Bundle();
                // An event with a positive bundle id opens the bundle screen at its first entry;
                // other events open the single event card.
                if (event.getBundleId() > 0) { // has bundle
                    intent = new Intent(this, Activity_EventBundle.class);
                    b.putLong("master_id", event.getId());
                    b.putInt("sequential_index", 0);
                    b.putInt("type", event.getEventType());
                } else {
                    intent = new Intent(this, Activity_EventCard.class);
                    b.putLong("eventId", event.getId());
                    b.putInt("eventType", event.getEventType());
                }
                intent.putExtras(b);
                startActivity(intent);
                break;
            }
            case 4: { // content
                trackResultClick(searchTerm, contentResults.indexOf(item));
                LibraryItem libraryItem = (LibraryItem) item.source;
                Intent intent = new Intent(this, Activity_ElementCard.class);
                intent.putExtra("element_id", libraryItem.getResourceId());
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Saves the current term, opens the home screen with the given tab bundle, and finishes this
     * activity so it leaves the back stack.
     */
    private void openHomeAndFinish(Bundle bundle) {
        RecentSearches.saveSearchKeyword(searchTerm);
        Intent intent = new Intent(this, Activity_Home.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Logs the "search_result_click" analytics event with the term and the zero-based position of
     * the tapped result.
     */
    private void trackResultClick(String searchTerm, int position) {
        Bundle bundle = new Bundle();
        bundle.putString("search_term", searchTerm);
        bundle.putInt("search_result_position", position);
        Analytics.logEvent("search_result_click", bundle);
    }
}

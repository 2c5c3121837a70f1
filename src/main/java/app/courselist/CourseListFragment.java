/*
 * Shows a paged, filterable list of an academy's courses, with keyword and tag search, a strip of
 * the active filter options, and live updates to progress and enrollment. onCreate reads a
 * serialized CourseListState from the arguments and starts a filter fetch. When onFiltersLoaded
 * answers, the chosen filters and server items become the related strip, and the first page is
 * requested from CourseListViewModel. LiveData from the view model drives the spinner, the empty
 * button, the footer loading state and the appended results. Category picks, the sort/filter
 * dialog, tag clicks and clear-search all restart at page 0 through requestPage, while a local
 * broadcast receiver patches loaded courses in place.
 */
package app.courselist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.schoox.course_card.Activity_CourseCard;
import core.schoox.course_card.Activity_EditCourse;
import core.schoox.utils.Analytics;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.RecentSearches;
import core.schoox.utils.SpacingItemDecoration;

import app.course.progress2.ExamProgress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.filter.FetchFiltersTask;
import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.FilterState;
import app.filter.FiltersLoadListener;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;

import app.catalog.Category;
import app.catalog.LibraryFile;

import app.discussion2.LectureProgress;
import app.discussion2.SyncResponse;

import app.resources2.Academy;
import app.resources2.DimenIds;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import util.NullChecks;

public class CourseListFragment extends BaseFragment implements FiltersLoadListener, SortFilterDialog.ActionListener {

    /**
     * Holds everything needed to rebuild the list query and is Serializable so newInstance can
     * pass it in the fragment arguments. courses holds the rows loaded so far and is replaced with
     * a new empty list on each page-0 request.
     */
    public static class CourseListState implements Serializable {

        public final Academy academy;
        public final long academyId;
        public final int courseType;
        /**
         * "0" means no skill category is chosen. buildCourseList adds the header option only when
         * this differs from "0" and headerTitle is non-empty.
         */
        public String skillFilter = "0";
        /**
         * Holds the file name of the last library file picked in onCategorySelected and is sent
         * with every course request.
         */
        public String filterType = "";
        public String headerTitle;
        public String keyword;
        /**
         * Raw list of Course rows that view model results are appended to. It must be non-null
         * before the first result arrives, which requestPage(0) ensures.
         */
        public List courses;
        public boolean showResults;
        public int filterId;


        /**
         * Plain list mode, which delegates with results mode off and an empty keyword.
         */
        public CourseListState(Academy academy, long academyId, int courseType) {
            this(academy, academyId, courseType, false, "");
        }


        public CourseListState(Academy academy, long academyId, int courseType, boolean resulstMode, String keyword) {
            this.academy = academy;
            this.academyId = academyId;
            this.courseType = courseType;
            this.keyword = keyword;
            this.showResults = resulstMode;
        }
    }

    private RecyclerView courseList;
    private CourseListViewModel viewModel;
    private CourseListState state;
    private CourseListAdapter adapter;
    private ProgressBar progressBar;
    private LinearLayout searchLayout;
    private TextView searchLabel;
    private TextView searchKeywordText;
    private ImageView clearSearchButton;
    private ImageView shareButton;
    private FloatingActionButton addButton;
    private Button emptyButton;
    private RelativeLayout footerLayout;
    private View rootView;
    private RecyclerView relatedList;
    private SortIconAdapter relatedAdapter;
    /**
     * Null until onFiltersLoaded runs. requestPage reads filters.getValues(), so page requests
     * depend on the filter fetch having finished.
     */
    private FilterSelection filters;
    /**
     * Items returned with the filter payload or from the filter dialog. They are paired with
     * filters to build the related strip, and a copy is handed to the dialog.
     */
    private ArrayList serverCourses = new ArrayList();
    private ArrayList relatedItems = new ArrayList();

    /**
     * Builds the course query from state and the current filters and forwards it to the view
     * model; it does nothing until the view exists. Page 0 starts over with a new empty list shown
     * at once, so later results append to a clean list. For example, courseType 4 sends
     * "external_courses" with share flag "1", type 2 sends "courses" with "1", and other types
     * send "courses" with "".
     */
    private void requestPage(int page) {


        if (rootView != null) {
            // The related strip is rebuilt before every request so it reflects relatedItems from
            // the latest buildCourseList.
            setupRelatedList();
            if (page == 0) {
                state.courses = new ArrayList();
                adapter.updateItems(state.courses, state.keyword);
            }

            Academy academy = state.academy;
            // An academy without an id is sent as 0.
            viewModel.requestCourses(state.academyId, state.showResults, page, state.keyword, state.skillFilter, (academy.isNoId() ? 0 : academy.getId()), state.filterId, isSharable() ? "1" : "", state.courseType == 4 ? "external_courses" : "courses", filters.getValues(), state.filterType);
        }
    }

    /**
     * Scans the loaded rows in order and returns the first row with the id. It returns null when
     * none match or nothing is loaded yet.
     */
    private Course findCourseById(long courseId) {
        if (state.courses != null) {
            Iterator iterator = state.courses.iterator();
            while (iterator.hasNext()) {
                Course course = (Course) iterator.next();
                if (course.getCourseId() == courseId) {
                    return course;
                }
            }
        }
        return null;
    }

    /**
     * Starts the asynchronous filter fetch for the current course type and keyword. Its answer
     * arrives in onFiltersLoaded, which triggers the first page, so the spinner is switched on now
     * because no page request happens before then.
     */
    private void fetchCourses() {
        (new FetchFiltersTask(state.courseType == 4 ? "external_courses" : "courses", this, isSharable() ? "1" : "", state.keyword)).execute(new String[0]);
        viewModel.getFirstPageLoading().postValue(Boolean.TRUE);
    }

    /**
     * Binds the widgets, wires the click and scroll handlers, and attaches the adapter. It is
     * called from onCreateView, so state must already have been read in onCreate.
     */
    private void setupViews(View view) {
        Context context = getContext();
        shareButton = view.findViewById(ViewIds.shareButton);
        AppUtils.applyBranding(shareButton, Application_Schoox.getInstance().getConfig().getBranding());
        addButton = view.findViewById(ViewIds.addButton);
        progressBar = view.findViewById(ViewIds.progressBar);

        emptyButton = view.findViewById(ViewIds.emptyButton);
        emptyButton.setTypeface(AppUtils.appTypeface);
        if (state.showResults) {
            emptyButton.setText(AppUtils.translate("Results will be shown here"));
        } else {
            emptyButton.setText(AppUtils.translate("No courses to show"));
        }

        // Tapping the empty-state button retries from the first page.
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                requestPage(0);
            }
        });
        relatedList = view.findViewById(ViewIds.relatedList);

        footerLayout = view.findViewById(ViewIds.footerLayout);
        ViewCompat.setElevation(footerLayout, getResources().getDimension(DimenIds.sizeXLarge));


        courseList = view.findViewById(ViewIds.courseList);
        adapter = new CourseListAdapter();
        adapter.setAcademyId((state.academy.getId()));


        courseList.setAdapter(adapter);


        searchLayout = view.findViewById(ViewIds.searchLayout);
        searchLabel = view.findViewById(ViewIds.searchLabel);
        searchLabel.setText(AppUtils.translate("Search Keyword:"));
        searchKeywordText = view.findViewById(ViewIds.searchKeywordText);
        searchKeywordText.setText(state.keyword);
        clearSearchButton = view.findViewById(ViewIds.clearSearchButton);
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                String tempKeyword = state.keyword;
                state.keyword = "";
                searchLayout.setVisibility(View.GONE);
                state.courses = new ArrayList();
                adapter.updateItems(state.courses, state.keyword);

                // A keyword starting with "tag:" came from a tag click and filters are already loaded, so
                // a plain reload is enough; any other cleared search fetches the filters again.
                if (tempKeyword.startsWith("tag:")) {
                    requestPage(0);
                } else
                    fetchCourses();

            }
        });

        // The search bar is shown only when a keyword is present, such as one taken over from
        // RecentSearches in onCreate.
        searchLayout.setVisibility(AppUtils.emptyToNull(state.keyword) != null ? View.VISIBLE : View.GONE);

        // A one-column grid whose span lookup returns 1 for every position.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.isFooterVisible()) {
                    adapter.getItemCount();
                }
                return 1;
            }
        });
        courseList.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(context, layoutManager.getOrientation());
        decoration.setDrawable(ContextCompat.getDrawable(context, DrawableRes.listDivider));
        courseList.addItemDecoration(decoration);
        // The spacing decoration is inserted at index 1, after the divider added just before it.
        courseList.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPx(16), 0), 1);
        courseList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // When the last visible position is within five of the item count, another request
                // is issued with the current item count as its argument. With 20 items and
                // position 15 visible, 20 <= 20 triggers requestPage(20). It fires on every scroll
                // event in that zone.
                int j = layoutManager.getItemCount();
                if (j <= layoutManager.findLastVisibleItemPosition() + 5) {
                    requestPage(j);
                }
            }
        });
        if (addButton != null) {
            // Creating courses is offered only for non-external types, only when the academy
            // allows it, and only outside results mode.
            addButton.setVisibility(state.courseType != 4 && (state.academy.getCanCreateCourse()) && !state.showResults ? View.VISIBLE : View.GONE);

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    Intent intent = new Intent(getActivity(), Activity_EditCourse.class);
                    Bundle bundle = new Bundle();
                    // isCreate tells the edit screen to start a new course rather than open an
                    // existing one.
                    bundle.putBoolean("isCreate", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    // The dialog gets a copy of the filters and a new list of server items, and it
                    // reports back through onFiltersApplied.
                    if (filters != null && serverCourses != null)
                        showDialog(SortFilterDialog.newInstance(filters.copy(), new ArrayList(serverCourses), state.courseType == 4 ? "external_courses" : "courses", getLibraryCategory() != null ? String.valueOf(getLibraryCategory().getId()) : "", isSharable() ? "1" : ""));
                }
            });
        }
        // The footer follows the same course-type and results-mode rule as the add button, without
        // the academy permission check.
        footerLayout.setVisibility(state.courseType != 4 && !state.showResults ? View.VISIBLE : View.GONE);

        adapter.setListener(new CourseListAdapter.Listener() {

            @Override
            public void onCourseClick(Course course) {
                openCourseCard(course);
            }

            @Override
            public void onTagClick(String keyword) {
                // A tag click becomes a keyword prefixed with "tag:", the prefix the clear-search
                // handler checks for.
                String streyword = "tag:" + keyword;
                setKeyword(streyword);
            }
        });
    }

    /**
     * The only path for the state into the fragment: it is stored under "state" and read back by
     * readState in onCreate.
     */
    public static CourseListFragment newInstance(CourseListState state) {
        CourseListFragment courseListFragment = new CourseListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("state", state);
        courseListFragment.setArguments(bundle);
        return courseListFragment;
    }

    private void openCourseCard(Course course) {
        Intent intent = new Intent(getActivity(), Activity_CourseCard.class);
        Bundle bundle = new Bundle();
        bundle.putLong("courseAcademyId", course.getAcademy().getId());
        // The course id is narrowed to int for the extras.
        bundle.putInt("courseId", (int) course.getCourseId());
        bundle.putString("courseTitle", course.getTitle());
        bundle.putString("imageUrl", course.getImage());
        bundle.putInt("progress", course.getProgress());
        bundle.putString("coupon", course.getCouponCode());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void readState(Bundle bundle) {
        // Assumes the fragment was built through newInstance; a null argument bundle would throw
        // here.
        state = (CourseListState) bundle.getSerializable("state");
    }

    /**
     * Shows the horizontal strip of selected filter options, with a fresh adapter each time, when
     * there are any, and hides it otherwise.
     */
    private void setupRelatedList() {
        if (relatedItems != null && !relatedItems.isEmpty()) {
            relatedList.setVisibility(View.VISIBLE);
            relatedAdapter = new SortIconAdapter();
            LinearLayoutManager ln = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            relatedList.setNestedScrollingEnabled(false);
            relatedList.setLayoutManager(ln);
            relatedList.setAdapter(relatedAdapter);
            relatedAdapter.setItems(relatedItems);
        } else
            relatedList.setVisibility(View.GONE);
    }


    /**
     * Collects the options that the current filter values select among serverCourses. When a named
     * skill category is active, its name goes first as an extra option. For example, headerTitle
     * "Safety" with skillFilter "12" yields Safety followed by the selected options.
     */
    private void buildCourseList() {
        relatedItems = FilterGroup.collectSelected(filters.getValues(), serverCourses);
        if (AppUtils.emptyToNull(state.headerTitle) != null && !state.skillFilter.equalsIgnoreCase("0")) {
            FilterOption option = new FilterOption();
            option.setName(state.headerTitle);
            relatedItems.add(0, option);
        }
    }


    /**
     * Updates the stored row in place and redraws the whole list. Ids with no loaded row are
     * ignored.
     */
    private void updateProgress(int courseId, int newProgress, String currentTime) {
        AppUtils.log("Updating Progress!!!");
        Course course = findCourseById(courseId);
        if (course != null) {
            AppUtils.log("course:" + course.getCourseId() + " " + course.getTitle() + " previous progress:" + course.getProgress() + " new:" + newProgress);
            course.setProgress(newProgress);
            course.setTotalTime(currentTime);
            // The adapter is still null if this runs before the view was created.
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * Callback of the filter fetch. On a parsed payload it enables the share button, stores the
     * items and filters (an empty selection when none are given), rebuilds the strip and loads
     * page 0. On a failed parse it shows an error, keeps an empty selection, disables sharing, and
     * ends loading in the no-results state.
     */
    @Override
    public void onFiltersLoaded(String json) {
        FilterState filterState = FilterState.parseForSelection(json);
        if (filterState != null) {
            if (shareButton != null) {
                shareButton.setClickable(true);
            }

            serverCourses = filterState.getItems();
            filters = filterState.getValues() != null ? filterState.getValues() : new FilterSelection();
            buildCourseList();
            requestPage(0);
        } else {
            AppUtils.showError(getActivity());
            filters = new FilterSelection();
            if (shareButton != null) {
                shareButton.setClickable(false);
            }
            viewModel.getFirstPageLoading().postValue(Boolean.FALSE);
            viewModel.getNoResults().postValue(Boolean.TRUE);
        }
    }

    /**
     * Handles category picks from the base fragment. Skill files carry the skill key in their
     * note, and other files use the category id. The category name becomes the header option, and
     * the file name and position are sent as filterType and filterId. The list reloads only once
     * filters have loaded, since requestPage needs them.
     */
    @Override
    public void onCategorySelected(LibraryFile libraryFile, Category category, int position) {
        super.onCategorySelected(libraryFile, category, position);
        if (libraryFile.getFileName().equalsIgnoreCase("skills")) {
            state.skillFilter = libraryFile.getNote();
        } else if (libraryFile.getFileName().equalsIgnoreCase("grouped_skills")) {
            state.skillFilter = libraryFile.getNote();
        } else {
            state.skillFilter = String.valueOf(category.getId());
        }

        state.headerTitle = category.getName();
        state.filterId = libraryFile.getPosition();
        state.filterType = libraryFile.getFileName();
        if (filters != null) {
            buildCourseList();
            requestPage(0);
        }
    }

    /**
     * Receives the sort/filter dialog result, replaces the items and selection, then rebuilds the
     * strip and reloads from page 0.
     */
    @Override
    public void onFiltersApplied(FilterSelection filters, ArrayList items) {
        serverCourses = items;
        this.filters = filters;
        buildCourseList();
        requestPage(0);
    }

    /**
     * Needs the view, since it writes to the search widgets before reloading.
     */
    public void setKeyword(String newKeyword) {
        state.keyword = newKeyword;
        searchKeywordText.setText(newKeyword);
        searchLayout.setVisibility(View.VISIBLE);
        requestPage(0);
    }

    public String getCourseType() {
        return (state.courseType == 4 ? "external_courses" : "courses");
    }

    /**
     * Types 2 and 4 are shareable. The answer becomes the "1" or "" flag sent with both filter and
     * course requests.
     */
    public boolean isSharable() {
        return (state.courseType == 2 || state.courseType == 4);
    }


    /**
     * Listens for local broadcasts from other screens and patches the matching loaded course.
     * Progress actions go through updateProgress, enrollment actions set the enrolled and pending
     * flags and then refresh the adapter, and edit-course updates progress with no time. A missing
     * courseId extra defaults to 0.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("update-course-from-server")) {
                app.resources2.Course course = (app.resources2.Course) intent.getSerializableExtra("course");
                if (course != null)
                    updateProgress(course.getParentKey(), (int) course.getProgress(), course.getThumbnailUrl());
            } else if (intent.getAction().equalsIgnoreCase("update-lecture")) {
                LectureProgress progress = (LectureProgress) intent.getSerializableExtra("progressObject");
                if (progress != null)
                    updateProgress(progress.getCourseId(), progress.getCourseProgress(), progress.getTotalTime());
            } else if (intent.getAction().equalsIgnoreCase("update-exam")) {
                ExamProgress progress = (ExamProgress) intent.getSerializableExtra("examProgress");
                if (progress != null)
                    updateProgress(progress.getCourseId(), progress.getCourseProgress(), progress.getCourseTotalTime());
            } else if (intent.getAction().equalsIgnoreCase("update-poll")) {
                LectureProgress progress = (SyncResponse) intent.getSerializableExtra("pollProgressObject");
                if (progress != null)
                    updateProgress(progress.getCourseId(), progress.getCourseProgress(), progress.getTotalTime());
            } else if (intent.getAction().equalsIgnoreCase("dropout-course") || intent.getAction().equalsIgnoreCase("enroll-course") || intent.getAction().equalsIgnoreCase("enroll-course-pending")) {
                // At most one of enrolled and pending is true; dropout clears both.
                boolean enrolled = intent.getAction().equalsIgnoreCase("enroll-course");
                boolean waitingEnrollApproval = intent.getAction().equalsIgnoreCase("enroll-course-pending");
                int courseId = intent.getIntExtra("courseId", 0);
                if (state.courses != null) {

                    Course course = findCourseById(courseId);
                    if (course != null) {
                        course.setEnrolled(enrolled);
                        course.setWaitingEnrollApproval(waitingEnrollApproval);
                    }
                    if (adapter != null) {
                        adapter.updateItems(state.courses, state.keyword);
                    }
                }
            } else if (intent.getAction().equalsIgnoreCase("edit-course")) {
                int courseId = intent.getIntExtra("courseId", 0);
                int progress = intent.getIntExtra("progress", 0);
                updateProgress(courseId, progress, null);
            }
        }
    };

    /**
     * Registering here and unregistering in onDetach ties the receiver to the attached lifetime,
     * so broadcasts can arrive before the view exists. The adapter null check in updateProgress
     * allows for that.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("enroll-course");
        intentFilter.addAction("enroll-course-pending");
        intentFilter.addAction("dropout-course");
        intentFilter.addAction("update-lecture");
        intentFilter.addAction("update-course-from-server");
        intentFilter.addAction("update-exam");
        intentFilter.addAction("update-poll");
        intentFilter.addAction("edit-course");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // state must be set before the fetch below and before onCreateView, since setupViews reads
        // it.
        readState(getArguments());

        viewModel = new ViewModelProvider(CourseListFragment.this).get(CourseListViewModel.class);

        // A keyword left in RecentSearches replaces the one from the arguments. It is cleared
        // right after, so it applies only once.
        String pendingKeyword = RecentSearches.getSearchKeyword();
        if (!TextUtils.isEmpty(pendingKeyword)) {
            state.keyword = pendingKeyword;
        }
        RecentSearches.clearSearchKeyword();
        // If the filter answer arrives before onCreateView, requestPage skips it because rootView
        // is still null.
        fetchCourses();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from the container are not applied.
        rootView = inflater.inflate(LayoutIds2.fragmentCourseList, null);
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observers are bound to the view lifecycle, so they stop when the view is destroyed.
        viewModel.getFirstPageLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                if (loading == null) {
                    return;
                }
                progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);

            }
        });
        viewModel.getLoadingNext().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                if (loading == null) {
                    return;
                }
                adapter.setLoading(loading);
                adapter.notifyDataSetChanged();
            }
        });

        viewModel.getNoResults().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean noResults) {
                if (noResults == null) {
                    return;
                }
                // The results-mode hint is shown only while no keyword is set; otherwise the
                // no-courses text is shown.
                if (state.showResults && TextUtils.isEmpty(state.keyword))
                    emptyButton.setText(AppUtils.translate("Results will be shown here"));
                else
                    emptyButton.setText(AppUtils.translate("No courses to show"));

                emptyButton.setVisibility(noResults ? View.VISIBLE : View.INVISIBLE);
            }
        });

        viewModel.getLoadError().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loadError) {
                if (loadError != null && loadError) {
                    AppUtils.showError(getHostActivity());
                }
            }
        });

        viewModel.getResults().observe(getViewLifecycleOwner(), new Observer<List>() {
            @Override
            public void onChanged(List result) {
                // Each delivery is appended, so pages accumulate until requestPage(0) replaces the
                // list.
                state.courses.addAll(result);
                adapter.updateItems(state.courses, state.keyword);
            }
        });
        // The pair holds a course id (Long) and an enroll status (Integer): 2 means enrolled, 1
        // waiting for approval, 0 failed.
        viewModel.getEnrollResults().observe(getViewLifecycleOwner(), new Observer<Pair>() {
            @Override
            public void onChanged(Pair result) {
                if (result == null) {
                    return;
                }
                List items = state.courses;
                // A subList over the whole range is a view, so set below also writes into
                // state.courses.
                List finalItems = items.subList(0, items.size());
                for (int i = 0; i < finalItems.size(); i++) {

                    Course course = (Course) finalItems.get(i);
                    if (course.getCourseId() == ((Long) result.first).longValue()) {
                        // The matching row is replaced by a deep copy rather than changed in
                        // place, so the list ends up holding a new object for that course.
                        course = (Course) NullChecks.deepCopy(course);
                        course.setEnrolled(((Integer) result.second).intValue() == 2);
                        course.setWaitingEnrollApproval(((Integer) result.second).intValue() == 1);
                        finalItems.set(i, course);
                        if (((Integer) result.second).intValue() == 0) {

                            // The flag is set after the copy is stored, and the list holds that
                            // same object, so the flag still shows.
                            course.setFlagged(true);
                            AppUtils.showMessage(getHostActivity(), AppUtils.translate("Failed to enroll in course"));
                        }

                        if (((Integer) result.second).intValue() == 2) {
                            Bundle bundle = new Bundle();
                            bundle.putString("asset_name", course.getTitle());
                            bundle.putLong("asset_id", course.getCourseId());
                            bundle.putLong("asset_author", course.getInstructor().getId());
                            // An analytics event is logged only on a successful enrollment.
                            Analytics.logEvent("course_enroll", bundle);
                        }

                    }
                }
                adapter.updateItems(finalItems, state.keyword);
            }
        });

        viewModel.reset();
    }
}

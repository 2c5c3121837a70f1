/*
 * Shows one member's courses: a header with avatar, name, totals and a rate, a searchable,
 * sortable and filterable list loaded page by page, and an optional bar for marking courses
 * completed. A full reload goes through loadCourses. Its task fills the header, builds filterState
 * on its first success, fetches mark permissions for admins, and then asks CourseActionViewModel
 * for page 0. Later pages are requested from the scroll listener, with the current item count as
 * the offset. Results arrive through the LiveData observers set up in onViewCreated, and
 * applyCoursesPage either replaces or extends the shared courses list. Sort, category and
 * mark-complete dialogs report back through the listener interfaces this fragment implements,
 * which leads to a new loadCourses call or a view-model update.
 */
package app.course;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.dashboard3.DashboardTasks;
import app.dashboard3.MarkCompleteSheet;
import app.dashboard3.ProgressFilterDialog;
import app.dashboard3.SettingsResponse;
import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;
import app.profile.ProfileLauncher;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import androidx.activity.result.contract.ActivityResultContracts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.picasso.Picasso;

import core.schoox.dashboard.employees.tools.course.Activity_DashboardCourseTools;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.RoundedImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements five listener interfaces so the adapter and dialogs can call back into it: course
 * taps, mark-complete options, confirm-dialog clicks, sort and filter results, and category
 * selection.
 */
public class MemberCoursesFragment extends BaseFragment implements PastCompletionsAdapter.CompletionClickListener, MarkCompleteSheet.OnOptionSelectedListener, AlertDialogFragment.DialogClickListener, SortFilterDialog.ActionListener, ProgressFilterDialog.OnSelectionListener {

    /**
     * Id of the member whose courses are shown, read from the "member" argument. It is sent with
     * the dashboard, settings, page and progress requests, and with the profile and course-tools
     * launches.
     */
    private long memberId;
    /**
     * When true, the first load uses filter 5 and the header shows the compliant rate. The course
     * type filter group is also left out, and mark requests pass 5 instead of 0.
     */
    private boolean complianceMode;
    /**
     * Whether more pages exist. It is set from each page response and cleared on a null or empty
     * page, and it gates both the scroll trigger and requestMoreCourses.
     */
    private boolean hasMore;
    private CourseActionViewModel viewModel;

    /**
     * Backing list handed to the adapter. It is replaced when the view model's result code is 0
     * and appended to otherwise.
     */
    private List courses = new ArrayList();
    private LinearLayoutManager linearLayoutManager;
    private PastCompletionsAdapter courseAdapter;
    private Application_Schoox app;

    /**
     * Runs the delayed search checks posted by the text watcher.
     */
    private Handler handler = new Handler();


    private RoundedImageView avatarImage;
    private TextView nameText;
    private EditText searchInput;
    private ImageView sortButton;
    private ImageView filterButton;
    private LinearLayout filterContainer;
    private RecyclerView filterRecycler;
    private SortIconAdapter filterAdapter;
    private RelativeLayout markCompletedBar;
    private TextView totalCoursesValue;
    private TextView totalCoursesLabel;
    private TextView timeSpentValue;
    private TextView timeSpentLabel;
    private TextView rateValue;
    private TextView rateLabel;

    
    private RecyclerView courseList;
    private RelativeLayout progressLayout;
    private RelativeLayout errorLayout;
    private RelativeLayout emptyLayout;

    /**
     * Selected category, where 0 means none. A value of 0 leaves out the category chip and resets
     * the filter button tint.
     */
    private int categoryId = 0;
    /**
     * Set by prepareFilters so the defaults are built only on the first successful dashboard load.
     * Later loads keep whatever onFiltersApplied stored.
     */
    private boolean filtersApplied = false;
	/**
	 * String map holding the sort, sortBy, requiredFiltering, dueDateFiltering, eventsFiltering
	 * and filtering values. It is null until prepareFilters runs, and loadCoursePage parses its
	 * four numeric keys with Integer.parseInt.
	 */
	private FilterSelection filterState;
    private boolean myDashboard;
    /**
     * Set from the dashboard and page responses. It decides whether buildFilterGroups offers the
     * retired external courses option.
     */
    private boolean hasRetired;
    private String categoryName;
    private String searchText = "";
    /**
     * Deadline in milliseconds. Each accepted keystroke pushes it one second ahead, so only the
     * last pending search check passes.
     */
    private long searchDebounceUntil;

    /**
     * Permissions taken from the settings responses. Either one shows the mark-completed bar, as
     * long as myDashboard is false.
     */
    private boolean canMark;
    private boolean canMarkRequired;


    
    /**
     * Set to this fragment at the end of onCreateView. It is passed to the options sheet and the
     * category dialog as their listener.
     */
    private MemberCoursesFragment activeFragment;



    
    
    /**
     * Packs the three values into the arguments bundle under the keys onCreateView reads back. The
     * Long is unboxed for putLong, so a null id throws NullPointerException.
     */
    public static MemberCoursesFragment newInstance(Long id, boolean compliance, boolean myDashboard) {
        MemberCoursesFragment fragment = new MemberCoursesFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("member", id);
        arguments.putBoolean("isCompliance", compliance);
        arguments.putBoolean("isMyDashboard", myDashboard);
        fragment.setArguments(arguments);
        return fragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds2.h6, container, false);

        // Arguments must have been set through newInstance, because getArguments() is used without
        // a null check.
        memberId = getArguments().getLong("member");
        complianceMode = getArguments().getBoolean("isCompliance");
        myDashboard = getArguments().getBoolean("isMyDashboard");

        courseList = root.findViewById(ViewIds.rA);
        progressLayout = root.findViewById(ViewIds.vs);
        errorLayout = root.findViewById(ViewIds.uD);
        emptyLayout = root.findViewById(ViewIds.ni);
        ((Button) root.findViewById(ViewIds.pu)).setText(AppUtils.translate("No courses to show"));



        avatarImage = root.findViewById(ViewIds.J20);
        nameText = root.findViewById(ViewIds.p00);

        searchInput = root.findViewById(ViewIds.qE);
        searchInput.setHint(AppUtils.translate("Search"));
        sortButton = root.findViewById(ViewIds.uE);
        sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.x8));
        filterButton = root.findViewById(ViewIds.m7);
        filterButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.x8));
        filterContainer = root.findViewById(ViewIds.nk);
        filterRecycler = root.findViewById(ViewIds.pk);


        // Sort and filter taps stay disabled until the dashboard task finishes. Both paths end up
        // reading filterState, which is still null at this point.
        updateFilterButtons(true);

        markCompletedBar = root.findViewById(ViewIds.Ws);
        ((TextView) root.findViewById(ViewIds.Xs)).setText(AppUtils.translate("Mark as completed"));
        totalCoursesValue = root.findViewById(ViewIds.sZ);
        totalCoursesLabel = root.findViewById(ViewIds.tZ);
        timeSpentValue = root.findViewById(ViewIds.iZ);
        timeSpentLabel = root.findViewById(ViewIds.jZ);
        rateValue = root.findViewById(ViewIds.cN);
        rateLabel = root.findViewById(ViewIds.dN);


        // The adapter reports course taps back to onCompletionClicked on this fragment.
        courseAdapter = new PastCompletionsAdapter(getContext(), MemberCoursesFragment.this, myDashboard);
        linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
		courseList.setLayoutManager(linearLayoutManager);
		courseList.setAdapter(courseAdapter);
        courseList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // firstVisible holds the layout manager's total item count, and that count is also
                // the offset passed for the next page.
                int firstVisible = linearLayoutManager.getItemCount();
                int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                // load the next page once the end of the list is within five items
                if (hasMore) {
                    // Example: with 20 items and item 15 last visible, 15 + 5 = 20 and 20 <= 20,
                    // so the page at offset 20 is requested. The footer check stops repeat
                    // requests while it loads.
                    lastVisible += 5;
                    if (firstVisible <= lastVisible && !courseAdapter.hasFooter()) {
                        requestMoreCourses(firstVisible);
                    }
                }
            }
        });

        // The cast requires the host activity's application to be Application_Schoox.
        app = (Application_Schoox) getActivity().getApplication();
        // Keyed to this fragment, so repeated onCreateView calls get the same instance. It must
        // exist before onViewCreated attaches its observers.
        viewModel = new ViewModelProvider(this).get(CourseActionViewModel.class);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
            @Override
            public void onTextChanged(final CharSequence charSequence, int start, int before, int count) {
                if (courseAdapter != null) {
                    // Inputs of one to three characters are ignored. An empty input still goes
                    // through, so clearing the box reloads the list without a search term.
                    if (charSequence.length() <= 3 && charSequence.length() != 0) {
                        return;
                    }
                    // search only once typing has paused for a second
                    searchDebounceUntil = System.currentTimeMillis() + 1000L;
                    courseList.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    // Each keystroke posts its own check. Example: typing at 0 ms and 400 ms sets
                    // the deadline to 1400, so the check at 1000 skips and the one at 1400
                    // searches with the later text.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (System.currentTimeMillis() >= searchDebounceUntil) {
                                // searchText changes only here, after the pause. It is then sent
                                // with every page request, including scroll pages.
                                searchText = charSequence.toString();
                                // Goes straight to a page request without rerunning the dashboard
                                // task, so the header and permissions stay as they are.
                                loadCoursePage(0, categoryId, false);
                            }
                        }
                    }, 1000);
                }
            }
            @Override public void afterTextChanged(Editable editable) {}
        });

        // Compliance mode starts with filter value 5, otherwise 0.
        loadCourses(complianceMode ? 5 : 0);
        activeFragment = this;
        return root;
    }



    
    /**
     * Runs the dashboard task for this member with the given filter value and the current
     * category. onSuccess chains the settings request and the first page request, so one call
     * refreshes the header, permissions and list.
     */
    private void loadCourses(int filter) {

        final DashboardTasks.PersonTask courseCall = new DashboardTasks.PersonTask(Application_Schoox.getInstance().getSession().getToken(), categoryId, filter, myDashboard, memberId, "courses", complianceMode, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String error) {
                AppUtils.showGenericError(getActivity());
            }

            @Override
            public void onStart() {
                // While the task runs the sort and filter buttons ignore taps and the three stats
                // show "-". onFinish turns the buttons back on.
                updateFilterButtons(true);
                resetStats();
            }

            @Override
            public void onFinish() {
                updateFilterButtons(false);
            }

            @Override
            public void onSuccess(JSONObject response) {
                MemberDashboard body = MemberDashboard.fromJson(response);
                if (body == null) return;


                // Stored before any filter groups are built, so the course type group reflects
                // this response.
                hasRetired = body.isEnableRetired();

                bindSummary(body);

                // Order matters here: filterState must exist before loadCourseSettings and
                // loadCoursePage run, because both parse its filtering value.
                if (!filtersApplied) {
                    prepareFilters(body.getStatus());
                }

                if (body.isAdmin()) {
                    loadCourseSettings();
                }

                // force is true here but false for search and scroll requests. Offset 0 makes
                // applyCoursesPage rebuild the list rather than extend it.
                loadCoursePage(0, categoryId, true);
            }
        });
        courseCall.execute();



    }

    /**
     * Fetches the mark-completion permissions for the current category and filtering value. All
     * errors are ignored, which leaves canMark, canMarkRequired and the bar as they were.
     */
    private void loadCourseSettings() {
        final DashboardTasks.UserSettingsTask settingsCall = new DashboardTasks.UserSettingsTask(Application_Schoox.getInstance().getSession().getToken(), categoryId, Integer.parseInt(filterState.getValues().get("filtering")), myDashboard, memberId, "courses", new ApiService.ApiTaskListener() {
            @Override
            public void onError(String error) { }

            @Override
            public void onStart() { }

            @Override
            public void onFinish() { }

            @Override
            public void onSuccess(JSONObject response) {
                // A missing key counts as false.
                canMark = response.optBoolean("canMark", false);
                canMarkRequired = response.optBoolean("canMarkRequired", false);
                updateMarkCompletedBar();
            }
        });
        settingsCall.execute();
    }

    
    /**
     * Builds the default filter map once. It sorts by name ascending, with requiredFiltering 1,
     * dueDateFiltering 0 and eventsFiltering 1.
     */
    private void prepareFilters(int status) {
		HashMap map = new HashMap();
		map.put("sortBy", "name");
		map.put("sort", "ASC");
		map.put("requiredFiltering", "1");
		map.put("dueDateFiltering", "0");
		map.put("eventsFiltering", "1");

        // Users with role 6, 11 or 3 start at filtering 1. Otherwise compliance mode uses 5 and
        // normal mode uses the status from the dashboard response, so for example status 7 becomes
        // "7".
        if (AppUtils.getUserRole(app) == 6 || AppUtils.getUserRole(app) == 11 || AppUtils.getUserRole(app) == 3) {
			map.put("filtering", "1");
		} else {
            if (complianceMode) {
                map.put("filtering", "5");
            } else {
				map.put("filtering", String.valueOf(status));
            }
		}
		filterState = new FilterSelection();
		filterState.setValues(map);
		// Marks the defaults as built, so later loadCourses calls do not overwrite the user's
		// choices.
		filtersApplied = true;
    }

    /**
     * The dialog gets filterState.copy() and a freshly built group list. The values the user picks
     * come back through onFiltersApplied.
     */
    private void showSortDialog(View anchor) {
        SortFilterDialog sortDialog = SortFilterDialog.newInstance(
                filterState.copy(), new ArrayList(buildFilterGroups()), "", "", "");
        showDialog(sortDialog);
    }


    private View.OnClickListener optionsClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// The tag used here is the one onOptionSelected looks up to dismiss this sheet.
			MarkCompleteSheet.newInstance(activeFragment, "courses", canMark, canMarkRequired).show(getActivity().getSupportFragmentManager(), "Dialog_MemberDashboardOptions");
		}
	};

    private View.OnClickListener sortClickListener = v -> showSortDialog(v);
    
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens with the current category preselected. The choice comes back through
            // onSelected.
            ProgressFilterDialog.newInstance("courses", categoryId, activeFragment).show(getActivity().getSupportFragmentManager(), "Dialog_MemberDashboardCategories");
        }
    };
    
	/**
	 * Registered in a field initializer, so it runs while the fragment is constructed and before
	 * it is created, as the activity result API requires.
	 */
	ActivityResultLauncher activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onCourseResult(result));

	private void onCourseResult(ActivityResult result) {
		// Only result code 200 triggers a reload, and that reload uses filter value 0.
		if (result.getResultCode() == 200) {
			loadCourses(0);
		}
	}

    /**
     * Runs for each progressLiveData value: it shows the generic error and hides the empty view.
     */
    private void onCountLoaded(Integer totalCount) {
        AppUtils.showGenericError(getActivity());
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Hiding progress leaves the list and empty views alone, because applyCoursesPage decides
     * which of them to show.
     */
    private void setProgressVisible(Boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            emptyLayout.setVisibility(View.GONE);
            courseList.setVisibility(View.GONE);
        }
    }

    /**
     * The view model's result code decides between replacing and appending the list. The filter
     * chip row is rebuilt after every page.
     */
    private void onCoursesLoaded(CompletionsResponse body) {
        progressLayout.setVisibility(View.GONE);
        applyCoursesPage(body, viewModel.getResultCode());
        refreshFilterBar();
    }

    /**
     * Removing the footer lets the scroll listener and requestMoreCourses try again, since both
     * skip while a footer is shown.
     */
    private void showLoadError(CourseItem response) {
        emptyLayout.setVisibility(View.GONE);
        if (courseAdapter != null) {
            courseAdapter.setHasFooter(false);
            courseAdapter.notifyDataSetChanged();
        }
        AppUtils.showGenericError(getActivity());
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Static and package-visible, so code in the same package that holds a fragment reference can
     * reach the private showLoadError.
     */
    static void forwardLoadError(MemberCoursesFragment target, CourseItem value) {
        target.showLoadError(value);
    }


    /**
     * Null listeners make the buttons ignore taps. true is passed while the dashboard task runs.
     */
    private void updateFilterButtons(boolean disabled) {
        sortButton.setOnClickListener(disabled ? null : sortClickListener);
        filterButton.setOnClickListener(disabled ? null : categoryClickListener);
    }

    private void updateMarkCompletedBar() {
        // Visible only on another member's dashboard when at least one mark permission is granted.
        // The click listener is attached either way.
        boolean show = !myDashboard && (canMark || canMarkRequired);
        markCompletedBar.setVisibility(show ? View.VISIBLE : View.GONE);
        markCompletedBar.setOnClickListener(optionsClickListener);
    }

    private void resetStats() {
        totalCoursesValue.setText("-");
        timeSpentValue.setText("-");
        rateValue.setText("-");
    }

    /**
     * Fills the header. Picasso shows DrawableRes.X6 when the photo fails to load, and a tap on
     * the avatar opens this member's profile.
     */
    private void bindSummary(MemberDashboard body) {
        Picasso.get().load(body.getPhoto()).error(DrawableRes.X6).into(avatarImage);
        avatarImage.setOnClickListener(v -> openMemberProfile(v));
        nameText.setText(body.getName() + " " + body.getSurname());
        totalCoursesValue.setText(String.valueOf(body.getTotalCourses()));
        totalCoursesLabel.setText(AppUtils.translate("Total Courses"));
        timeSpentValue.setText(body.getTotalHours());
        timeSpentLabel.setText(AppUtils.translate("Time Spent"));
        String rate;
        // Compliance mode shows the compliant rate and normal mode the completion rate, each with
        // a % suffix, so for example 75 becomes "75%".
        if (complianceMode) {
            rate = body.getCompliantRate() + "%";
            rateLabel.setText(AppUtils.translate("Average Compliance Rate"));
        } else {
            rate = body.getCompletionRate() + "%";
            rateLabel.setText(AppUtils.translate("Average Completion Rate"));
        }
        rateValue.setText(rate);
    }

    private void openMemberProfile(View view) {
        ProfileLauncher.openProfile(getContext(), memberId);
    }

    /**
     * Sends the category, the current filterState values and searchText to the view model.
     * pageOffset is 0 for a fresh list and the item count for scroll pages. The four numeric
     * filter values must parse as integers, or Integer.parseInt throws NumberFormatException.
     */
    private void loadCoursePage(int pageOffset, int categoryIdValue, boolean force) {
        viewModel.startCourseUpdate(app.getSession().getToken(), categoryIdValue, memberId,
                Integer.parseInt(filterState.getValues().get("filtering")),
                Integer.parseInt(filterState.getValues().get("dueDateFiltering")),
                Integer.parseInt(filterState.getValues().get("requiredFiltering")),
                Integer.parseInt(filterState.getValues().get("eventsFiltering")),
                filterState.getValues().get("sort"),
                filterState.getValues().get("sortBy"),
                searchText, pageOffset, 3, false, myDashboard, force);
    }

    /**
     * Result code 0 is treated as a first page: an empty or null result shows the empty view, and
     * data replaces the list. Any other code appends the data, or only removes the loading footer.
     */
    private void applyCoursesPage(CompletionsResponse body, int resultCode) {
        if (body == null) {
            AppUtils.showGenericError(getActivity());
            // A null body ends paging, so the scroll listener stops requesting pages.
            hasMore = false;
            if (resultCode == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                courseList.setVisibility(View.GONE);
            }
            return;
        }
        hasMore = body.isHasMore();
        hasRetired = body.isIncludeRetired();
        // An empty page also ends paging. For example, a scroll page with no items only drops the
        // footer and keeps the rows already shown.
        if (body.getCompletions() == null || body.getCompletions().isEmpty()) {
            hasMore = false;
            if (resultCode == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                courseList.setVisibility(View.GONE);
            } else {
                courseAdapter.setHasFooter(false);
                courseAdapter.notifyDataSetChanged();
            }
            return;
        }
        emptyLayout.setVisibility(View.GONE);
        courseList.setVisibility(View.VISIBLE);
        courseAdapter.setHasFooter(false);
        if (resultCode == 0) {
            // Adopts the response's list as the backing list, so later pages are appended to that
            // same list.
            courses = body.getCompletions();
        } else {
            courses.addAll(body.getCompletions());
        }
        courseAdapter.setItems(courses);
    }

    /**
     * Status 0 means the update worked. Other screens are told through the "updateSettingsCourse"
     * local broadcast, the permissions and bar are refreshed, and the list reloads with filter
     * value 0. Any other status swaps the progress view for the error view.
     */
    private void onSettingsUpdated(SettingsResponse response) {
        if (response.getStatus() == 0) {
            emptyLayout.setVisibility(View.GONE);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("updateSettingsCourse").putExtra("userSettingsResult", response));
            canMark = response.isCanMark();
            canMarkRequired = response.isCanMarkRequired();
            boolean showBar = !myDashboard && (canMark || canMarkRequired);
            markCompletedBar.setVisibility(showBar ? View.VISIBLE : View.GONE);
            loadCourses(0);
        } else {
            progressLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            AppUtils.showGenericError(getActivity());
        }
    }


    /**
     * Builds the chip row from the filter values currently selected, plus a category chip. The
     * whole row is hidden when there is nothing to show.
     */
    private void refreshFilterBar() {
		ArrayList<FilterOption> entries = FilterGroup.collectSelected(filterState.getValues(), buildFilterGroups());
		// The category chip is added to the list before it is handed to the adapter.
		if (categoryId != 0) {
			FilterOption option = new FilterOption();
			option.setName(categoryName);
			// Inserted at index 0 so the category chip comes before the filter chips.
			entries.add(0, option);
		}

		if (!entries.isEmpty()) {
			// The adapter and horizontal layout manager are created on first use only. After that
			// the adapter just receives new items.
			if (filterAdapter == null) {
                filterAdapter = new SortIconAdapter();
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                filterRecycler.setNestedScrollingEnabled(false);
                filterRecycler.setLayoutManager(layoutManager);
                filterRecycler.setAdapter(filterAdapter);
			}
            filterAdapter.setItems(entries);
            filterContainer.setVisibility(View.VISIBLE);
		} else {
            filterContainer.setVisibility(View.GONE);
		}
    }



    
    /**
     * Builds the groups offered by the sort dialog and passed with filterState to
     * FilterGroup.collectSelected. Option ids are the same strings prepareFilters stores, for
     * example sortBy "name" with sort "ASC".
     */
    private ArrayList buildFilterGroups() {
        ArrayList<FilterGroup> groups = new ArrayList<>();

        // Twelve sort options: six sort fields, each listed with ASC and then DESC.
        FilterGroup sortGroup = new FilterGroup();
        sortGroup.setId("sort");
        sortGroup.setType("sorting");

        FilterOption sortOpt = new FilterOption();
        sortOpt.setId("name");
        sortOpt.setName(AppUtils.translate("Name"));
        sortOpt.setOrder("ASC");
        FilterOption sortOpt1 = new FilterOption();
        sortOpt1.setId("name");
        sortOpt1.setName(AppUtils.translate("Name"));
        sortOpt1.setOrder("DESC");
        FilterOption sortOpt2 = new FilterOption();
        sortOpt2.setId("date_enrollment_timestamp");
        sortOpt2.setName(AppUtils.translate("Enrollment Date"));
        sortOpt2.setOrder("ASC");
        FilterOption sortOpt3 = new FilterOption();
        sortOpt3.setId("date_enrollment_timestamp");
        sortOpt3.setName(AppUtils.translate("Enrollment Date"));
        sortOpt3.setOrder("DESC");
        FilterOption sortOpt4 = new FilterOption();
        sortOpt4.setId("completed_timestamp");
        sortOpt4.setName(AppUtils.translate("Completion Date"));
        sortOpt4.setOrder("ASC");
        FilterOption sortOpt5 = new FilterOption();
        sortOpt5.setId("completed_timestamp");
        sortOpt5.setName(AppUtils.translate("Completion Date"));
        sortOpt5.setOrder("DESC");
        FilterOption sortOpt6 = new FilterOption();
        sortOpt6.setId("date_due_timestamp");
        sortOpt6.setName(AppUtils.translate("Due Date"));
        sortOpt6.setOrder("ASC");
        FilterOption sortOpt7 = new FilterOption();
        sortOpt7.setId("date_due_timestamp");
        sortOpt7.setName(AppUtils.translate("Due Date"));
        sortOpt7.setOrder("DESC");
        FilterOption sortOpt8 = new FilterOption();
        sortOpt8.setId("progress");
        sortOpt8.setName(AppUtils.translate("Progress"));
        sortOpt8.setOrder("ASC");
        FilterOption sortOpt9 = new FilterOption();
        sortOpt9.setId("progress");
        sortOpt9.setName(AppUtils.translate("Progress"));
        sortOpt9.setOrder("DESC");
        FilterOption sortOpt10 = new FilterOption();
        sortOpt10.setId("total_course_time_sec");
        sortOpt10.setName(AppUtils.translate("Time"));
        sortOpt10.setOrder("ASC");
        FilterOption sortOpt11 = new FilterOption();
        sortOpt11.setId("total_course_time_sec");
        sortOpt11.setName(AppUtils.translate("Time"));
        sortOpt11.setOrder("DESC");
        ArrayList<FilterOption> sortOpts = new ArrayList<>();
        sortOpts.add(sortOpt);
        sortOpts.add(sortOpt1);
        sortOpts.add(sortOpt2);
        sortOpts.add(sortOpt3);
        sortOpts.add(sortOpt4);
        sortOpts.add(sortOpt5);
        sortOpts.add(sortOpt6);
        sortOpts.add(sortOpt7);
        sortOpts.add(sortOpt8);
        sortOpts.add(sortOpt9);
        sortOpts.add(sortOpt10);
        sortOpts.add(sortOpt11);
        sortGroup.setOptions(sortOpts);
        groups.add(sortGroup);

        // Ids 1 and 2, and prepareFilters starts at 1.
        FilterGroup requiredGroup = new FilterGroup();
        requiredGroup.setId("requiredFiltering");
        ArrayList<FilterOption> requiredOpts = new ArrayList<>();
        FilterOption requiredOpt = new FilterOption();
        requiredOpt.setId("1");
        requiredOpt.setName(AppUtils.translate("All"));
        requiredOpts.add(requiredOpt);
        FilterOption requiredOpt1 = new FilterOption();
        requiredOpt1.setId("2");
        requiredOpt1.setName(AppUtils.translate("Required Only"));
        requiredOpts.add(requiredOpt1);
        requiredGroup.setOptions(requiredOpts);
        groups.add(requiredGroup);

        // Ids 0 to 2, and prepareFilters starts at 0.
        FilterGroup dueDateGroup = new FilterGroup();
        dueDateGroup.setId("dueDateFiltering");
        ArrayList<FilterOption> dueDateOpts = new ArrayList<>();
        FilterOption dueDateOpt = new FilterOption();
        dueDateOpt.setId("0");
        dueDateOpt.setName(AppUtils.translate("Show All"));
        dueDateOpts.add(dueDateOpt);
        FilterOption dueDateOpt1 = new FilterOption();
        dueDateOpt1.setId("1");
        dueDateOpt1.setName(AppUtils.translate("Show Overdue"));
        dueDateOpts.add(dueDateOpt1);
        FilterOption dueDateOpt2 = new FilterOption();
        dueDateOpt2.setId("2");
        dueDateOpt2.setName(AppUtils.translate("Show In time"));
        dueDateOpts.add(dueDateOpt2);
        dueDateGroup.setOptions(dueDateOpts);
        groups.add(dueDateGroup);

        // Ids 1 and 2, and prepareFilters starts at 1.
        FilterGroup eventsGroup = new FilterGroup();
        eventsGroup.setId("eventsFiltering");
        ArrayList<FilterOption> eventsOpts = new ArrayList<>();
        FilterOption eventsOpt = new FilterOption();
        eventsOpt.setId("1");
        eventsOpt.setName(AppUtils.translate("Events that users are registered in"));
        eventsOpts.add(eventsOpt);
        FilterOption eventsOpt1 = new FilterOption();
        eventsOpt1.setId("2");
        eventsOpt1.setName(AppUtils.translate("All available events"));
        eventsOpts.add(eventsOpt1);
        eventsGroup.setOptions(eventsOpts);
        groups.add(eventsGroup);

        // The course type group is built only outside compliance mode. Its option ids are the
        // values stored under filtering.
        if (!complianceMode) {
            FilterGroup typeGroup = new FilterGroup();
            typeGroup.setId("filtering");
            ArrayList<FilterOption> typeOpts = new ArrayList<>();
            FilterOption typeOpt = new FilterOption();
            typeOpt.setId("0");
            typeOpt.setName(AppUtils.translate("All Courses"));
            typeOpts.add(typeOpt);
            FilterOption typeOpt1 = new FilterOption();
            typeOpt1.setId("1");
            typeOpt1.setName(AppUtils.translate("Active Courses"));
            typeOpts.add(typeOpt1);
            FilterOption typeOpt2 = new FilterOption();
            typeOpt2.setId("2");
            typeOpt2.setName(AppUtils.translate("Archived Courses"));
            typeOpts.add(typeOpt2);
            FilterOption typeOpt3 = new FilterOption();
            typeOpt3.setId("3");
            typeOpt3.setName(AppUtils.translate("External Courses"));
            typeOpts.add(typeOpt3);
            FilterOption typeOpt4 = new FilterOption();
            typeOpt4.setId("4");
            typeOpt4.setName(AppUtils.translate("Dropout Courses"));
            typeOpts.add(typeOpt4);
            // Option 5 appears only when the session has compliance enabled.
            if (Application_Schoox.getInstance().getSession().isComplianceEnabled()) {
                FilterOption typeOpt5 = new FilterOption();
                typeOpt5.setId("5");
                typeOpt5.setName(AppUtils.translate("Compliance Courses"));
                typeOpts.add(typeOpt5);
            }
            FilterOption typeOpt6 = new FilterOption();
            typeOpt6.setId("6");
            typeOpt6.setName(AppUtils.translate("Completed Courses"));
            typeOpts.add(typeOpt6);
            FilterOption typeOpt7 = new FilterOption();
            typeOpt7.setId("7");
            typeOpt7.setName(AppUtils.translate("Not Completed Courses"));
            typeOpts.add(typeOpt7);
            // Option 8 depends on hasRetired from the latest response, so the group can differ
            // between calls.
            if (hasRetired) {
                FilterOption typeOpt8 = new FilterOption();
                typeOpt8.setId("8");
                typeOpt8.setName(AppUtils.translate("Retired External Courses"));
                typeOpts.add(typeOpt8);
            }
            typeGroup.setOptions(typeOpts);
            groups.add(typeGroup);
        }
        return groups;
    }



    
    /**
     * Category dialog result. Stores the category and reloads with the current filtering value.
     * The button gets the brand color when a category is set and ColorRes.v when the category is
     * 0.
     */
    @Override
    public void onSelected(int id, String name) {
        categoryId = id;
        categoryName = name;
        filterButton.setSelected(id != 0);
        loadCourses(Integer.parseInt(filterState.getValues().get("filtering")));
        if (id == 0) {
            filterButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorRes.v)));
        } else {
            AppUtils.tintBackground(filterButton, Application_Schoox.getInstance().getSession().getBrandColor());
        }
    }

    @Override
    public void onOptionSelected(String type, String option) {
        BottomSheetDialogFragment dialog =
                (BottomSheetDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("Dialog_MemberDashboardOptions");
        dialog.dismiss();
        showConfirmDialog(type, null);
    }

    /**
     * The request id serves as both the fragment tag and the id that comes back to onDialogClick.
     */
    private void showConfirmDialog(String requestId, CourseEnrollment enrollment) {
        AlertDialogFragment dialog = new AlertDialogFragment.Builder()
                .setRequestId(requestId)
                .setMessage(AppUtils.translate("This cannot be undone. Continue?"))
                .setOkText(AppUtils.translate("OK"))
                .setCancelText(AppUtils.translate("Cancel"))
                .setData(enrollment)
                .build();
        dialog.show(getChildFragmentManager(), requestId);
    }

    @Override
    public void onDialogClick(String requestId, boolean confirmed, Serializable data) {
        if (!confirmed) {
            return;
        }
        switch (requestId) {
            case "markAll":
                viewModel.startProgressUpdate(app.getSession().getToken(), 3, memberId, "courses", complianceMode ? 5 : 0, true, true, true);
                break;
            case "markRequired":
                viewModel.startProgressUpdate(app.getSession().getToken(), 3, memberId, "courses", complianceMode ? 5 : 0, false, true, true);
                break;
        }
    }

    @Override
    public void onCompletionClicked(CourseEnrollment enrollment) {
        Intent intent = new Intent(getActivity(), Activity_DashboardCourseTools.class);
        Bundle args = new Bundle();
        args.putLong("courseId", Long.parseLong(enrollment.getId()));
        args.putLong("userId", memberId);
        args.putString("preselectedTab", null);
        args.putBoolean("isArchived", enrollment.isArchived());
        intent.putExtras(args);
        activityLauncher.launch(intent);
    }

    @Override
    public void onFiltersApplied(FilterSelection selection, ArrayList groups) {
        filterState.getValues().remove("sort");
        filterState.getValues().put("sort", selection.getValues().get("sort"));
        filterState.getValues().remove("sortBy");
        filterState.getValues().put("sortBy", selection.getValues().get("sortBy"));
        filterState.getValues().remove("requiredFiltering");
        filterState.getValues().put("requiredFiltering", selection.getValues().get("requiredFiltering"));
        filterState.getValues().remove("dueDateFiltering");
        filterState.getValues().put("dueDateFiltering", selection.getValues().get("dueDateFiltering"));
        filterState.getValues().remove("eventsFiltering");
        filterState.getValues().put("eventsFiltering", selection.getValues().get("eventsFiltering"));
        filterState.getValues().remove("filtering");
        filterState.getValues().put("filtering", selection.getValues().get("filtering"));

        loadCourses(Integer.parseInt(filterState.getValues().get("filtering")));
    }

    /**
     * Setting the footer before the request works as an in-flight flag. The scroll listener and
     * this guard skip until applyCoursesPage or showLoadError clears it.
     */
    private void requestMoreCourses(int lastVisiblePosition) {
		if (courseAdapter.hasFooter() || !hasMore) {
			return;
		}
		courseAdapter.setHasFooter(true);
		courseAdapter.notifyDataSetChanged();
        loadCoursePage(lastVisiblePosition, categoryId, false);
	}

    /**
     * Forwards "UpdateCourseProgress" broadcasts to the adapter. A missing courseId arrives as 0,
     * and nothing happens before the adapter exists.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.log("courseLecturesReceiver");
            String progress = intent.getStringExtra("progress");
            int courseId = intent.getIntExtra("courseId", 0);
            AppUtils.log(progress+" "+courseId);
            if (courseAdapter != null) {
				courseAdapter.updateProgress(courseId, progress);
            }
        }
    };

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        AppUtils.log("onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than with the view, so it keeps listening while the view
        // is gone. onDetach unregisters it.
        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).registerReceiver(progressReceiver, new IntentFilter("UpdateCourseProgress"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observers follow the view lifecycle, so they stop with the view and are added again
        // when it is recreated. viewModel already exists because onCreateView runs first.
        viewModel.progressLiveData.observe(getViewLifecycleOwner(), total -> onCountLoaded((Integer) total));
        viewModel.loadingLiveData.observe(getViewLifecycleOwner(), loading -> setProgressVisible((Boolean) loading));
        viewModel.resultLiveData.observe(getViewLifecycleOwner(), body -> onCoursesLoaded((CompletionsResponse) body));
        viewModel.secondaryLiveData.observe(getViewLifecycleOwner(), new ForwardingObserver(this));
        viewModel.extraLiveData.observe(getViewLifecycleOwner(), response -> onSettingsUpdated((SettingsResponse) response));
    }

    @Override
	public void onDetach() {
        super.onDetach();
        // Matches the registration made in onCreate.
        LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).unregisterReceiver(progressReceiver);
	}

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any bottom sheet still open under the "Dialog_MemberDashboardCourseOptions"
        // tag when the fragment pauses.
        if (getActivity().getSupportFragmentManager().findFragmentByTag("Dialog_MemberDashboardCourseOptions") != null) {
            BottomSheetDialogFragment dialog = (BottomSheetDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("Dialog_MemberDashboardCourseOptions");
            dialog.dismiss();
        }
    }
}

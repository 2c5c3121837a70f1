/*
 * Runs a multi-step screen where a manager picks team members or groups and then applies one
 * action to them for the item chosen by the launch extras "action" and "type". Actions include
 * assigning, unassigning, registering, inviting, notifying, announcing, sharing and obliging a
 * retake. onCreate reads those extras, or the saved bundle, and builds a default sort and filter
 * state. It then shows an employees or groups list fragment and starts the first load through
 * AssignmentViewModel, whose live results are observed here. The Next button moves the list step
 * to an AssignmentFormFragment tagged "attachments" on the back stack; that form reports message,
 * due value, schedule, attachments and option flags through listener callbacks that store them in
 * fields. A confirm dialog then calls submitAssignment with those fields, and onDialogClick closes
 * the screen on success or after a failure report.
 */
package core.schoox.assignments;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.activity.result.contract.ActivityResultContracts;

import core.schoox.assignments.metrics.Activity_SelectMetrics;
import core.schoox.organize_filters.Activity_OrganizeFilters;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.UploadManager;

import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.resources2.Academy;
import app.resources2.DimenIds;
import app.resources2.LayoutIds2;
import app.resources2.StyleIds2;
import app.resources2.ViewIds;

import app.academy.tasks.ActionResponse;
import app.academy.tasks.AssignmentOptions;
import app.academy.tasks.AssignmentViewModel;
import app.academy.tasks.ShareRequest;

/**
 * Implements five listener interfaces so the list fragments, the form fragment, the sort dialog
 * and the alert dialogs call straight back into this activity; the fragments receive the activity
 * itself in their newInstance calls.
 */
public class Activity_Assignments extends SchooxActivity implements EmployeesFragment.MemberListener, AssignmentFormFragment.AssignmentFormListener,
        SortFilterDialog.ActionListener, AlertDialogFragment.DialogClickListener, GroupsFragment.GroupListener {

    /**
     * Chosen at launch and kept across re-creation through onSaveInstanceState. Together with type
     * it decides the title, the button labels, which confirm text appears and which request is
     * sent. Values compared against include "assing", "unassign", "notify", "invite",
     * "announcement", "register", "share_advanced", "share_with_group" and "obligeToRetake".
     */
    private String action;
    /**
     * Picks which id field below is the target, e.g. "course" uses courseId and "ojt_retake" uses
     * ojtId with jtType. Many checks use equalsIgnoreCase, but setTitleForAction and several
     * button checks use equals, so letter case matters there.
     */
    private String type;
    /**
     * When true, buildFilters adds the "prerequisites" group, and for "event_unassign" reloadList
     * sends that group's chosen value as the extra order argument.
     */
    private boolean eventCourseConnected;
    /**
     * dueValueId, dueValue and messageText are filled by the form callbacks and read only when the
     * confirm dialog is accepted; the back callback resets them to "", 0 and "" when the form step
     * is left.
     */
    private String dueValueId = "";
    /**
     * Set by setScheduleDate and passed to each viewModel.submitAssignment call; the back callback
     * does not reset it.
     */
    private String scheduleDateTime = "";

    /**
     * Only the id that matches the type group is read from the extras and saved; the other ids
     * stay 0. coupon is read only for course-like types but is passed to every
     * viewModel.submitAssignment call, so for other types it stays null.
     */
    private long courseId;
    private String coupon;
    private long curriculumId;
    private long badgeId;
    private long groupId;
    private long contentId;
    private long ojtId;
    private long jtType;
    private long eventId;
    private String messageText = "";
    private int dueValue = 0;
    /**
     * Read from the "PageParamForDropdown" extra for course-like types; for "inviteEnroll" it
     * becomes the page_type sent to the organize-filters screen.
     */
    private String dropdownParam = "";
    /**
     * Created in onCreate on the main thread, so the delayed search checks run on the UI thread
     * and may touch views.
     */
    private Handler handler;

    private Academy sessionSettings = Application_Schoox.getInstance().getAcademy();
    /**
     * These references are replaced by the lists the fragments pass: onSelectionChanged2 sets
     * selectedEmployees, onSelectionChanged sets selectedGroups and setAttachments sets
     * selectedItems.
     */
    private ArrayList selectedEmployees;
    private ArrayList selectedGroups;
    private ArrayList selectedItems;
    /**
     * showAssignWarnings and prerequisitesIncluded come from setPrerequisitesEnabled: the first
     * enables the detailed warning dialog for course and curriculum assign, the second picks which
     * prerequisite sentence it contains. These two and the four unit and job flags below reach the
     * server only for course and curriculum submissions.
     */
    private boolean showAssignWarnings = false;
    private boolean prerequisitesIncluded = false;
    private boolean includeSubUnits = false;
    private boolean includeSubJobs = false;
    private boolean showAllUnits = false;
    private boolean showAllJobs = false;
    private boolean unitFilterEnabled = false;
    private boolean jobFilterEnabled = false;
    /**
     * Set by setHighPriority and sent only with the "announcements" type.
     */
    private boolean alertEnabled = false;
    private boolean alertDismissable = false;
    private String extraMessage = "";
    private boolean sendCopyVisible = false;
    private boolean sendCopyEnabled = false;
    /**
     * Set by setScheduled. When true, the assign warnings list the existing future rules and end
     * with the scheduled wording instead of the cannot-be-undone wording.
     */
    private boolean scheduled = false;

    private FrameLayout fragmentContainer;
    private RelativeLayout headerLayout;
    private RelativeLayout cardLayout;
    private Button nextButton;
    /**
     * Replaced each time showAttachments runs; the Next handler calls markMessageInvalid on it
     * when an academy announcement has no text.
     */
    private AssignmentFormFragment attachmentsFragment;
    /**
     * Null until the create-result observer parses it. buildFilters checks for null, but the
     * course and curriculum assign confirm path reads it directly, so it must be set before that
     * step.
     */
    private AssignmentOptions scheduleInfo;
    private boolean hasMessageText = false;

    private ImageView searchIcon;
    private ImageView organizeIcon;
    private LinearLayout filterBar;
    private LinearLayout filterListContainer;
    private RecyclerView filterRecycler;
    private EditText searchBox;
    /**
     * Last group list handed to the chip adapter by refreshFilterList; buildFilters uses its own
     * local list of the same name.
     */
    private ArrayList filterGroups;
    private SortIconAdapter filterAdapter;
    /**
     * Current sort and org-filter selection. Its values map holds keys such as "sort", "sortBy",
     * "filter", "registrants" and "prerequisites"; reloadList reads it on every load, and it is
     * saved under "preSetValuesGoals".
     */
    private FilterSelection filterState;
    private AssignmentViewModel viewModel;
    /**
     * Taken from the "showDropdowns" flag of the primary result; it controls the organize icon and
     * whether filterState binds the filter view.
     */
    private boolean showDropdowns = false;
    /**
     * Last query actually searched; loadMore, filter changes and selection resets reuse it, so
     * paging and reloads keep the search.
     */
    private String searchText = "";

    private static String closedTag = "closed";
    /**
     * Deadline in epoch milliseconds that each keystroke pushes forward; a delayed check searches
     * only if it runs at or after the latest deadline.
     */
    private long searchDelayUntil;

    /**
     * Registered in onCreate with this activity as owner; it resets the form step's state before
     * letting the press continue to the other back handlers.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // The "attachments" tag exists only while the form step from showAttachments is on
            // screen; leaving it drops pending uploads, attachments, due value and message, so a
            // new pass through the form starts empty.
            if (getSupportFragmentManager().findFragmentByTag("attachments") != null) {
                UploadManager.getInstance().cancelAllUploads();
                selectedItems.clear();
                dueValue = 0;
                dueValueId = "";
                messageText = "";
                // The group sharing flow never shows the header, so it stays hidden when returning
                // to the groups list.
                if (action.equalsIgnoreCase("share_with_group")) {
                    headerLayout.setVisibility(View.GONE);
                } else {
                    headerLayout.setVisibility(View.VISIBLE);
                }
                filterBar.setVisibility(View.VISIBLE);
                // Passing null puts back the theme's default up indicator.
                getSupportActionBar().setHomeAsUpIndicator(null);
                nextButton.setEnabled(true);
                // The button is re-enabled and relabelled "Next" because the list step being
                // returned to still holds the earlier selection.
                nextButton.setText(AppUtils.translate("Next"));
            }
            // It is disabled only while the press is re-dispatched, so a later return to the
            // attachments step is reset by it too.
            setEnabled(false);
            // With this callback disabled, the re-dispatched press reaches the remaining back
            // handlers, which pop the "attachments" back-stack entry or close the screen.
            getOnBackPressedDispatcher().onBackPressed();
            setEnabled(true);
        }
    };

    /**
     * Setup order matters: the view model and back callback come first, then the filterState
     * defaults, then action, type and the ids, because bindViews and the first load read all of
     * them; the observers are attached last.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.activity_assignments);
        viewModel = new ViewModelProvider(this).get(AssignmentViewModel.class);
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        handler = new Handler();

        selectedEmployees = new ArrayList();
        selectedGroups = new ArrayList();
        selectedItems = new ArrayList();

        // Starts from the academy's default dropdowns, then forces alphabetical ascending order
        // with filter and registrants at "0"; reloadList turns "ASC" into the "1" sort argument.
        filterState = Application_Schoox.getInstance().getAcademy().copyDefaultDropdowns();
        filterState.setSort("ASC");
        filterState.setSortBy("name");
        HashMap<String, String> values = new HashMap<>();
        values.put("sort", "ASC");
        values.put("sortBy", "name");
        values.put("filter", "0");
        values.put("registrants", "0");
        filterState.setValues(values);
        filterState.setFilter(0);

        // A fresh launch reads everything from the intent extras; re-creation reads the same keys
        // from the bundle written by onSaveInstanceState, including the saved filterState instead
        // of the defaults just built.
        if (savedInstanceState == null) {
            action = getIntent().getExtras().getString("action");
            type = getIntent().getExtras().getString("type");
            eventCourseConnected = getIntent().getExtras().getBoolean("event_course_connected", false);
            // Types are grouped by the id they need: course, course announcement and enroll invite
            // share courseId; the event and virtual variants share eventId; the ojt types also
            // need jtType. "announcements" and "skills" read no id.
            if (type.equalsIgnoreCase("course") || type.equalsIgnoreCase("courseAnnouncement") || type.equalsIgnoreCase("inviteEnroll")) {
                courseId = getIntent().getExtras().getLong("courseId");
                coupon = getIntent().getExtras().getString("coupon", "");
                dropdownParam = getIntent().getExtras().getString("PageParamForDropdown", "");
            } else if (type.equalsIgnoreCase("curriculum") || type.equalsIgnoreCase("tpAnnouncement") || type.equalsIgnoreCase("inviteToTp")) {
                curriculumId = getIntent().getExtras().getLong("curriculumId");
            } else if (type.equalsIgnoreCase("event_assign") || type.equalsIgnoreCase("event_unassign") || type.equalsIgnoreCase("event_notify")
                    || type.equalsIgnoreCase("virtual_assign") || type.equalsIgnoreCase("virtual_unassign") || type.equalsIgnoreCase("virtual_notify")
                    || type.equalsIgnoreCase("event") || type.equalsIgnoreCase("virtual")) {
                eventId = getIntent().getExtras().getLong("eventId");
            } else if (type.equalsIgnoreCase("badge")) {
                badgeId = getIntent().getExtras().getLong("badgeId");
            } else if (type.equalsIgnoreCase("group") || type.equalsIgnoreCase("group_register")) {
                groupId = getIntent().getExtras().getLong("groupId");
            } else if (type.equalsIgnoreCase("share")) {
                contentId = getIntent().getExtras().getLong("contentId");
            } else if (type.equalsIgnoreCase("ojt_assign") || type.equalsIgnoreCase("ojt_unassign") || type.equalsIgnoreCase("ojt_retake")) {
                ojtId = getIntent().getExtras().getLong("ojtId");
                jtType = getIntent().getExtras().getLong("jtType");
            }
        } else {
            // The defaults built above are replaced by the saved selection, so org filters and
            // sort survive re-creation.
            filterState = (FilterSelection) savedInstanceState.getSerializable("preSetValuesGoals");
            action = savedInstanceState.getString("action");
            type = savedInstanceState.getString("type");

            eventCourseConnected = savedInstanceState.getBoolean("event_course_connected", false);
            if (type.equalsIgnoreCase("course") || type.equalsIgnoreCase("courseAnnouncement") || type.equalsIgnoreCase("inviteEnroll")) {
                courseId = savedInstanceState.getLong("courseId");
                coupon = savedInstanceState.getString("coupon", "");
                dropdownParam = savedInstanceState.getString("PageParamForDropdown", "");
            } else if (type.equalsIgnoreCase("curriculum") || type.equalsIgnoreCase("tpAnnouncement") || type.equalsIgnoreCase("inviteToTp")) {
                curriculumId = savedInstanceState.getLong("curriculumId");
            } else if (type.equalsIgnoreCase("event_assign") || type.equalsIgnoreCase("event_unassign") || type.equalsIgnoreCase("event_notify")
                    || type.equalsIgnoreCase("virtual_assign") || type.equalsIgnoreCase("virtual_unassign") || type.equalsIgnoreCase("virtual_notify")
                    || type.equalsIgnoreCase("event") || type.equalsIgnoreCase("virtual")) {
                eventId = savedInstanceState.getLong("eventId");
            } else if (type.equalsIgnoreCase("badge")) {
                badgeId = savedInstanceState.getLong("badgeId");
            } else if (type.equalsIgnoreCase("group") || type.equalsIgnoreCase("group_register")) {
                groupId = savedInstanceState.getLong("groupId");
            } else if (type.equalsIgnoreCase("share")) {
                contentId = savedInstanceState.getLong("contentId");
            } else if (type.equalsIgnoreCase("ojt_assign") || type.equalsIgnoreCase("ojt_unassign") || type.equalsIgnoreCase("ojt_retake")) {
                ojtId = savedInstanceState.getLong("ojtId");
                jtType = savedInstanceState.getLong("jtType");
            }
        }

        bindViews();

        // These five type groups request the assignment options instead of loading the list; the
        // only list load for them at start is the reloadList in the create-result observer below,
        // which runs after scheduleInfo is parsed. The fixed arguments ask for the first page (""
        // search, offset 0) sorted by name ascending ("1").
        if (type.equalsIgnoreCase("course") || type.equalsIgnoreCase("courseAnnouncement") || type.equalsIgnoreCase("inviteEnroll")) {
            viewModel.createAssignment(type, String.valueOf(courseId), filterState.getStyleType(), filterState.getAboveUnit(),
                    filterState.getUnit(), filterState.getJob(), "", 0, "name", "1", action);
        } else if (type.equalsIgnoreCase("curriculum") || type.equalsIgnoreCase("tpAnnouncement") || type.equalsIgnoreCase("inviteToTp")) {
            viewModel.createAssignment(type, String.valueOf(curriculumId), filterState.getStyleType(), filterState.getAboveUnit(),
                    filterState.getUnit(), filterState.getJob(), "", 0, "name", "1", action);
        } else if (type.equalsIgnoreCase("announcements")) {
            viewModel.createAssignment(type, "", filterState.getStyleType(), filterState.getAboveUnit(),
                    filterState.getUnit(), filterState.getJob(), "", 0, "name", "1", action);
        } else if (type.equalsIgnoreCase("event_unassign") || type.equalsIgnoreCase("virtual_unassign")) {
            viewModel.createAssignment(type, String.valueOf(eventId), filterState.getStyleType(), filterState.getAboveUnit(),
                    filterState.getUnit(), filterState.getJob(), "", 0, "name", "1", action);
        } else if (type.equalsIgnoreCase("ojt_assign") || type.equalsIgnoreCase("ojt_unassign") || type.equalsIgnoreCase("ojt_retake")) {
            viewModel.createAssignment(type, String.valueOf(ojtId), filterState.getStyleType(), filterState.getAboveUnit(),
                    filterState.getUnit(), filterState.getJob(), "", 0, "name", "1", action);
        } else if (!action.equals("share_with_group")) {
            reloadList("", 0);
        }

        // An empty or null result leaves showDropdowns as it was, and malformed JSON is logged and
        // also keeps the old flag. In every case the organize icon and the filter chips are
        // refreshed.
        viewModel.getPrimaryResult().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String json) {
                if (json != null && !"".equalsIgnoreCase(json)) {
                    try {
                        JSONObject firstObj = new JSONObject(json);
                        showDropdowns = firstObj.optBoolean("showDropdowns", false);
                    } catch (JSONException e) {
                        AppUtils.logError(e);
                    }
                }
                organizeIcon.setVisibility(showDropdowns ? View.VISIBLE : View.GONE);
                refreshFilterList();
            }
        });

        viewModel.getSubmitResult().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String json) {
                // Loading is cleared before anything else so every outcome below ends the progress
                // state.
                viewModel.getLoading().postValue(false);
                if (json != null) {
                    JSONObject data;
                    try {
                        data = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showGenericError(Activity_Assignments.this);
                        return;
                    }
                    JSONArray ruledUsers = data.optJSONArray("ruledUsers");
                    JSONArray tpUsers = data.optJSONArray("tpUsers");
                    String message = data.optString("alert", "");
                    // Success means neither list has entries; a missing array counts as empty.
                    // With an "alert" text the user sees it in a non-cancelable success dialog
                    // whose OK finishes the screen; without one the screen closes at once.
                    if ((ruledUsers == null || ruledUsers.length() == 0) && (tpUsers == null || tpUsers.length() == 0)) {
                        if (!"".equalsIgnoreCase(message)) {
                            DialogFragment dialog = new AlertDialogFragment.Builder()
                                    .setRequestId("success_dialog")
                                    .setMessage(message).setOkText(AppUtils.translate("OK")).build();
                            dialog.show(getSupportFragmentManager(), "SchooxAlertDialogFragment");
                            dialog.setCancelable(false);
                        } else {
                            finish();
                        }
                        return;
                    }
                    // Users that could not be unassigned, listed one per line
                    StringBuilder errorMessage = new StringBuilder();
                    // Learning-path users come first, then rule users; for two tpUsers and one
                    // ruledUser the message has three lines, each ending in a newline, with each
                    // name built as first name, a space and last name.
                    if (tpUsers != null && tpUsers.length() > 0) {
                        final int size = tpUsers.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject val = tpUsers.optJSONObject(i);
                            errorMessage.append(String.format(AppUtils.translate("%s is enrolled in this course as part of a learning path and could not be unassigned"),
                                    val.optString("firstname") + " " + val.optString("lastname")));
                            errorMessage.append("\n");
                        }
                    }
                    if (ruledUsers != null && ruledUsers.length() > 0) {
                        final int size = ruledUsers.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject val = ruledUsers.optJSONObject(i);
                            errorMessage.append(String.format(AppUtils.translate("%s matches the criteria of an automated assignment rule and could not be unassigned"),
                                    val.optString("firstname") + " " + val.optString("lastname")));
                            errorMessage.append("\n");
                        }
                    }
                    // The alert text becomes the title of the failed dialog, and OK on
                    // "failed_dialog" finishes the screen in onDialogClick.
                    nextButton.setEnabled(true);
                    DialogFragment dialog = new AlertDialogFragment.Builder()
                            .setTheme(StyleIds2.SchooxDialogTheme)
                            .setTitle(message).setRequestId("failed_dialog").setMessage(errorMessage.toString())
                            .setOkText(AppUtils.translate("OK")).build();
                    dialog.show(getSupportFragmentManager(), "SchooxAlertDialogFragment");
                    dialog.setCancelable(false);
                } else {
                    // A null result shows the generic error and re-enables the button so the
                    // confirm step can run again.
                    AppUtils.showGenericError(Activity_Assignments.this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nextButton.setEnabled(true);
                        }
                    });
                }
            }
        });

        // A non-null response is acted on only when isDataStatus is true: its message goes into
        // the success dialog, or the screen closes when the message is empty. A non-null response
        // with a false status changes nothing here.
        viewModel.uploadResult.observe(this, new Observer<ActionResponse>() {
            @Override
            public void onChanged(ActionResponse response) {
                if (response != null) {
                    if (response.isDataStatus()) {
                        if (!"".equalsIgnoreCase(response.getMessage())) {
                            DialogFragment dialog = new AlertDialogFragment.Builder()
                                    .setRequestId("success_dialog")
                                    .setMessage(response.getMessage()).setOkText(AppUtils.translate("OK")).build();
                            dialog.show(getSupportFragmentManager(), "SchooxAlertDialogFragment");
                            dialog.setCancelable(false);
                        } else {
                            finish();
                        }
                    }
                } else {
                    AppUtils.showGenericError(Activity_Assignments.this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nextButton.setEnabled(true);
                        }
                    });
                }
            }
        });

        // Stores the options that the warning dialogs, the announcement student filter and the
        // form fragment read, then loads the first page with no search.
        viewModel.getCreateResult().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String json) {
                scheduleInfo = AssignmentOptions.fromJson(json);
                reloadList("", 0);
            }
        });
    }

    /**
     * Must run after action and type are known, because the title, the button setup and the choice
     * between the groups list and the employees list all depend on them.
     */
    private void bindViews() {
        fragmentContainer = findViewById(ViewIds.activity_assignment_fragments_container);
        headerLayout = findViewById(ViewIds.activity_assignment_header);
        cardLayout = findViewById(ViewIds.activity_assignment_card_layout);
        nextButton = findViewById(ViewIds.activity_assignments_next_button);
        searchIcon = findViewById(ViewIds.activity_assignment_search_icon);
        organizeIcon = findViewById(ViewIds.activity_assignment_organize_icon);
        filterListContainer = findViewById(ViewIds.activity_assignment_filter_list_container);
        filterRecycler = findViewById(ViewIds.activity_assignment_filter_item_list_field);
        nextButton = findViewById(ViewIds.activity_assignments_next_button);
        searchBox = findViewById(ViewIds.activity_assignment_search_field);
        filterBar = findViewById(ViewIds.filter_bar);

        setTitleForAction();
        setupNextButton();

        // Group sharing shows a GroupsFragment tagged "groups" and sets up no search box, filter
        // icons or filter bar behaviour; the Next handler tests this tag to decide whether to open
        // the form step.
        if (action.equals("share_with_group")) {
            headerLayout.setVisibility(View.GONE);
            GroupsFragment groupsFragment = GroupsFragment.newInstance(action, type, contentId, this);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(ViewIds.activity_assignment_fragments_container, groupsFragment, "groups");
            transaction.commit();
        } else {
            ViewCompat.setElevation(cardLayout, getResources().getDimension(DimenIds.sizeSmall));
            headerLayout.setVisibility(View.VISIBLE);
            filterBar.setVisibility(View.VISIBLE);

            filterListContainer = findViewById(ViewIds.activity_assignment_filter_list_container);
            filterRecycler = findViewById(ViewIds.activity_assignment_filter_item_list_field);

            // The search box and the two icons are wired only for the employees list; the box
            // starts tagged closed and without focus.
            searchBox.setHint(AppUtils.translate("Search"));
            searchBox.setTypeface(AppUtils.typeface);
            searchBox.setTag(closedTag);
            searchBox.clearFocus();
            searchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(final CharSequence charSequence, int start, int before, int count) {
                    // Search only once typing has paused for a second
                    searchDelayUntil = System.currentTimeMillis() + 1000;
                    // Each keystroke posts its own check. Typing at 0 ms and 400 ms sets the
                    // deadline to 1000 and then 1400; the check posted at 0 runs at 1000, finds
                    // 1000 < 1400 and skips, and the check posted at 400 runs at 1400 and searches
                    // the text it captured.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (System.currentTimeMillis() >= searchDelayUntil) {
                                searchFor(charSequence.toString());
                            }
                        }
                    }, 1000);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            searchIcon.setVisibility(View.VISIBLE);
            AppUtils.setIconTint(searchIcon, Application_Schoox.getInstance().getAcademy().getPrimaryColor());

            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog gets filterState.copy() and a freshly built group list;
                    // filterState itself changes only when onFiltersApplied replaces it.
                    showDialogFragment(SortFilterDialog.newInstance(filterState.copy(), new ArrayList<>(buildFilters()), "", "", ""));
                }
            });

            organizeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Activity_Assignments.this, Activity_OrganizeFilters.class);
                    Bundle b = new Bundle();
                    // Maps type to the page_type the organize-filters screen expects, starting
                    // from "badge". E.g. "event_notify" gives "events_assign", "inviteEnroll"
                    // gives the launch's dropdownParam, and "course" or "curriculum" fall through
                    // to "individual_course".
                    String pageType = "badge";
                    if (type.equalsIgnoreCase("group")) {
                        pageType = "advanced_group";
                    } else if (type.equalsIgnoreCase("group_register")) {
                        pageType = "register_group";
                    } else if (type.equalsIgnoreCase("share")) {
                        pageType = "advanced_share";
                    } else if (type.equalsIgnoreCase("courseAnnouncement") || type.equalsIgnoreCase("tpAnnouncement") || type.equalsIgnoreCase("announcements")) {
                        pageType = "send_announcement";
                    } else if (type.equalsIgnoreCase("event_assign") || type.equalsIgnoreCase("event_unassign") || type.equalsIgnoreCase("event_notify")
                            || type.equalsIgnoreCase("virtual_assign") || type.equalsIgnoreCase("virtual_unassign") || type.equalsIgnoreCase("virtual_notify")
                            || type.equalsIgnoreCase("event") || type.equalsIgnoreCase("virtual")) {
                        pageType = "events_assign";
                    } else if (!type.equalsIgnoreCase("badge")) {
                        if (type.equalsIgnoreCase("inviteEnroll")) {
                            pageType = dropdownParam;
                        } else if (type.equalsIgnoreCase("inviteToTp")) {
                            pageType = "inviteToTp";
                        } else if (type.equalsIgnoreCase("ojt_assign") || type.equalsIgnoreCase("ojt_unassign") || type.equalsIgnoreCase("ojt_retake")) {
                            pageType = "ojt_assessment";
                        } else {
                            pageType = "individual_course";
                        }
                    }

                    // The current org filter ids are sent so that screen opens on them; its result
                    // comes back through filterResultLauncher to onOrgFilterResult.
                    b.putString("page_type", pageType);
                    b.putString("org_filter_type_id", filterState.getStyleType());
                    b.putString("org_filter_above_unit_id", filterState.getAboveUnit());
                    b.putString("org_filter_unit_id", filterState.getUnit());
                    b.putString("org_filter_job_id", filterState.getJob());

                    intent.putExtras(b);
                    filterResultLauncher.launch(intent);
                }
            });

            // The employees list is tagged "employees"; the Next handler tests this tag to move on
            // to the form step.
            EmployeesFragment employeesFragment = EmployeesFragment.newInstance(action, type, this);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(ViewIds.activity_assignment_fragments_container, employeesFragment, "employees");
            transaction.commit();
        }
    }

    /**
     * Picks the action bar title from action and type. Under "unassign" and "assing" the type is
     * compared with exact equals; elsewhere it is compared without case. Combinations with no
     * branch, such as "unassign" with "badge", leave the title unchanged, and any action not
     * listed gets "Request assessment".
     */
    private void setTitleForAction() {
        if ("unassign".equalsIgnoreCase(action)) {
            if (type.equals("curriculum")) {
                setActionBarTitle(AppUtils.translate("Unassign Learning path"));
            } else if (type.equals("course")) {
                setActionBarTitle(AppUtils.translate("Unassign Course"));
            } else if (type.equals("event_unassign") || type.equals("virtual_unassign")) {
                setActionBarTitle(AppUtils.translate("Unregister team members"));
            } else if (type.equals("skills")) {
                setActionBarTitle(AppUtils.translate("Select team members"));
            } else if (type.equals("ojt_unassign")) {
                setActionBarTitle(AppUtils.translate("Individual unassignment"));
            }
        } else if ("assing".equalsIgnoreCase(action)) {
            if (type.equals("curriculum")) {
                setActionBarTitle(AppUtils.translate("Assign Learning path"));
            } else if (type.equals("course")) {
                setActionBarTitle(AppUtils.translate("Assign Course"));
            } else if (type.equals("event_assign") || type.equals("virtual_assign")) {
                setActionBarTitle(AppUtils.translate("Register team members"));
            } else if (type.equals("badge")) {
                setActionBarTitle(AppUtils.translate("Award Badges"));
            } else if (type.equals("skills")) {
                setActionBarTitle(AppUtils.translate("Select team members"));
            } else if (type.equals("ojt_assign")) {
                setActionBarTitle(AppUtils.translate("Individual assignment"));
            }
        } else if ("notify".equalsIgnoreCase(action)) {
            setActionBarTitle(AppUtils.translate("Notify team members"));
        } else if ("invite".equalsIgnoreCase(action)) {
            if ("group".equalsIgnoreCase(type)) {
                setActionBarTitle(AppUtils.translate("Invite team members"));
            } else if ("inviteEnroll".equalsIgnoreCase(type) || "inviteToTp".equalsIgnoreCase(type)) {
                setActionBarTitle(AppUtils.translate("Invite to Enroll"));
            } else {
                setActionBarTitle(AppUtils.translate("Invite team members"));
            }
        } else if ("announcement".equalsIgnoreCase(action)) {
            if ("tpAnnouncement".equalsIgnoreCase(type)) {
                setActionBarTitle(AppUtils.translate("Learning path Announcement"));
            } else if ("courseAnnouncement".equalsIgnoreCase(type)) {
                setActionBarTitle(AppUtils.translate("Course Announcement"));
            } else {
                setActionBarTitle(AppUtils.translate("Academy announcement"));
            }
        } else if ("register".equalsIgnoreCase(action)) {
            if (type.equalsIgnoreCase("group_register")) {
                setActionBarTitle(AppUtils.translate("Register team members"));
            } else {
                setActionBarTitle(AppUtils.translate("Register team members"));
            }
        } else if ("share_advanced".equalsIgnoreCase(action)) {
            setActionBarTitle(AppUtils.translate("Share Item"));
        } else if ("share_with_group".equalsIgnoreCase(action)) {
            setActionBarTitle(AppUtils.translate("Share with Group"));
        } else if ("obligeToRetake".equalsIgnoreCase(action)) {
            if (type.equalsIgnoreCase("ojt_retake")) {
                setActionBarTitle(AppUtils.translate("Individual retake"));
            }
        } else {
            setActionBarTitle(AppUtils.translate("Request assessment"));
        }
    }

    /**
     * The button starts disabled; onSelectionChanged2 or onSelectionChanged enables it once
     * something is picked. Ojt unassign starts with a zero count, badge awarding and group
     * registration ask to select employees, and the remaining listed cases show "Next".
     */
    private void setupNextButton() {
        nextButton.setEnabled(false);
        if ("unassign".equalsIgnoreCase(action)) {
            if (type.equalsIgnoreCase("ojt_unassign")) {
                nextButton.setText(AppUtils.translate("Unassign 0 Employees"));
            } else if (type.equals("course") || type.equals("curriculum") || type.equals("skills") || type.equals("event_unassign") || type.equals("virtual_unassign")) {
                nextButton.setText(AppUtils.translate("Next"));
            }
        } else if ("assing".equalsIgnoreCase(action) && type.equals("badge")) {
            nextButton.setText(AppUtils.translate("Select Employees"));
        } else if ("register".equalsIgnoreCase(action) && "group_register".equals(type)) {
            nextButton.setText(AppUtils.translate("Select Employees"));
        } else {
            nextButton.setText(AppUtils.translate("Next"));
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Group registration has no form step: it confirms straight from the list with a
                // count, e.g. 3 selected gives the "register 3 team members" text and exactly 1
                // gives the singular text.
                if ("register".equalsIgnoreCase(action) && "group_register".equalsIgnoreCase(type)) {
                    if (selectedEmployees.size() != 1) {
                        showConfirmDialog(String.format(AppUtils.translate("This will register %d team members to this group. Continue?"), selectedEmployees.size()));
                    } else {
                        showConfirmDialog(AppUtils.translate("This will register 1 team member to a group. Continue?"));
                    }
                } else if ("unassign".equalsIgnoreCase(action) && (!"course".equals(type) && !"curriculum".equals(type)
                        && !"skills".equalsIgnoreCase(type) && !"event_unassign".equalsIgnoreCase(type) && !"virtual_unassign".equalsIgnoreCase(type))
                        || ("assing".equalsIgnoreCase(action) && "badge".equals(type))
                        || ("unassign".equalsIgnoreCase(action) && "ojt_unassign".equals(type))) {
                    // Since && binds before ||, the condition above reads as three alternatives:
                    // unassign for any type outside course, curriculum, skills and the two event
                    // unassign types; badge awarding; and ojt unassign. All of these confirm
                    // straight from the list without a form step.
                    showConfirmDialog(AppUtils.translate("This action cannot be undone. Continue?"));
                } else {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // Second press, with the form showing: this branch only builds the confirm
                    // text, and the actual submit waits for OK in onDialogClick.
                    if (fragmentManager.findFragmentByTag("attachments") != null) {
                        // The detailed warning with the prerequisite sentence is used only when
                        // the form reported the prerequisite option as visible.
                        if (showAssignWarnings &&
                                "assing".equalsIgnoreCase(action) && ("curriculum".equals(type) || "course".equals(type))) {
                            StringBuilder warningMsg = new StringBuilder();
                            // scheduled is tested first, so scheduleInfo is dereferenced here only
                            // for scheduled assignments. With rules A and B the text starts "There
                            // are already scheduled assignments:", a blank line, A, a newline, B
                            // and a blank line.
                            if (scheduled && scheduleInfo.getFutureRules() != null && !scheduleInfo.getFutureRules().isEmpty()) {
                                warningMsg.append(AppUtils.translate("There are already scheduled assignments:"));
                                warningMsg.append("\n\n");
                                for (int i = 0; i < scheduleInfo.getFutureRules().size(); i++) {
                                    if (i == scheduleInfo.getFutureRules().size() - 1) {
                                        warningMsg.append(scheduleInfo.getFutureRules().get(i));
                                        warningMsg.append("\n\n");
                                    } else {
                                        warningMsg.append(scheduleInfo.getFutureRules().get(i));
                                        warningMsg.append("\n");
                                    }
                                }
                            }
                            if ("course".equalsIgnoreCase(type)) {
                                if (selectedEmployees.size() != 1) {
                                    warningMsg.append(String.format(AppUtils.translate("This will assign the course to %d team members"), selectedEmployees.size()));
                                    warningMsg.append(".");
                                } else {
                                    warningMsg.append(AppUtils.translate("This will assign the course to 1 team member"));
                                    warningMsg.append(".");
                                }
                            } else if ("curriculum".equalsIgnoreCase(type)) {
                                if (selectedEmployees.size() != 1) {
                                    warningMsg.append(String.format(AppUtils.translate("This will assign the learning path to %d team members"), selectedEmployees.size()));
                                    warningMsg.append(".");
                                } else {
                                    warningMsg.append(AppUtils.translate("This will assign the learning path to 1 team member"));
                                    warningMsg.append(".");
                                }
                            }
                            // Sentences are joined with no added spaces: for a course with 3
                            // people, prerequisites included and not scheduled, the text is the
                            // course count sentence and ".", then the prerequisites sentence and
                            // ".", then "This action cannot be undone. Continue?".
                            String message = warningMsg.toString();
                            if (prerequisitesIncluded) {
                                if ("course".equals(type)) {
                                    message += AppUtils.translate("All Prerequisites identified for the course that you have permission to assign are going to be assigned as well");
                                    message += ".";
                                } else {
                                    message += AppUtils.translate("All Prerequisites identified for the learning path that you have permission to assign are going to be assigned as well");
                                    message += ".";
                                }
                            } else {
                                message += AppUtils.translate("Prerequisites are still required, but will not be assigned");
                                message += ".";
                            }
                            if (scheduled) {
                                message += AppUtils.translate("Your assignment will be scheduled too. Continue?");
                            } else {
                                message += AppUtils.translate("This action cannot be undone. Continue?");
                            }
                            showConfirmDialog(message);
                        } else if ("share_advanced".equalsIgnoreCase(action) || "share_with_group".equalsIgnoreCase(action)) {
                            showConfirmDialog(AppUtils.translate("This action cannot be undone. Continue?"));
                        } else if ("announcement".equalsIgnoreCase(action)) {
                            if ("announcements".equals(type)) {
                                if (hasMessageText) {
                                    showConfirmDialog(AppUtils.translate("This action cannot be undone. Continue?"));
                                } else {
                                    attachmentsFragment.markMessageInvalid();
                                }
                            } else {
                                showConfirmDialog(AppUtils.translate("This action cannot be undone. Continue?"));
                            }
                        } else if ("invite".equalsIgnoreCase(action) && "group".equalsIgnoreCase(type)) {
                            if (selectedEmployees.size() != 1) {
                                showConfirmDialog(String.format(AppUtils.translate("This will invite %d team members to the group. Continue?"), selectedEmployees.size()));
                            } else {
                                showConfirmDialog(AppUtils.translate("This will invite 1 team member to the group. Continue?"));
                            }
                        } else if ("unassign".equalsIgnoreCase(action)) {
                            if ("course".equalsIgnoreCase(type)) {
                                if (selectedEmployees.size() != 1) {
                                    showConfirmDialog(String.format(AppUtils.translate("This will unassign %d team members from this course. Continue?"),
                                            selectedEmployees.size()));
                                } else {
                                    showConfirmDialog(AppUtils.translate("This will unassign 1 team member from this course. Continue?"));
                                }
                            } else if ("curriculum".equalsIgnoreCase(type)) {
                                if (selectedEmployees.size() != 1) {
                                    showConfirmDialog(String.format(AppUtils.translate("This will unassign %d team members from this learning path. Continue?"),
                                            selectedEmployees.size()));
                                } else {
                                    showConfirmDialog(AppUtils.translate("This will unassign 1 team member from this learning path. Continue?"));
                                }
                            } else if ("event_unassign".equalsIgnoreCase(type) || "virtual_unassign".equalsIgnoreCase(type)) {
                                showConfirmDialog(AppUtils.translate("This action cannot be undone. Continue?"));
                            }
                        } else if ("assing".equalsIgnoreCase(action) && ("course".equalsIgnoreCase(type) || "curriculum".equalsIgnoreCase(type))) {
                            // Reached for course and curriculum assign when the prerequisite
                            // option was not visible, so the text has no prerequisite sentence;
                            // scheduleInfo must be non-null here because it is read without a
                            // check.
                            StringBuilder warningMsg = new StringBuilder();
                            if (scheduled && scheduleInfo.getFutureRules() != null && !scheduleInfo.getFutureRules().isEmpty()) {
                                warningMsg.append(AppUtils.translate("There are already scheduled assignments:"));
                                warningMsg.append("\n\n");
                                for (int i = 0; i < scheduleInfo.getFutureRules().size(); i++) {
                                    if (i == scheduleInfo.getFutureRules().size() - 1) {
                                        warningMsg.append(scheduleInfo.getFutureRules().get(i));
                                        warningMsg.append("\n\n");
                                    } else {
                                        warningMsg.append(scheduleInfo.getFutureRules().get(i));
                                        warningMsg.append("\n");
                                    }
                                }
                            }
                            if ("course".equalsIgnoreCase(type)) {
                                if (selectedEmployees.size() != 1) {
                                    warningMsg.append(String.format(AppUtils.translate("This will assign the course to %d team members"), selectedEmployees.size()));
                                    warningMsg.append(".");
                                } else {
                                    warningMsg.append(AppUtils.translate("This will assign the course to 1 team member"));
                                    warningMsg.append(".");
                                }
                            } else if ("curriculum".equalsIgnoreCase(type)) {
                                if (selectedEmployees.size() != 1) {
                                    warningMsg.append(String.format(AppUtils.translate("This will assign the learning path to %d team members"), selectedEmployees.size()));
                                    warningMsg.append(".");
                                } else {
                                    warningMsg.append(AppUtils.translate("This will assign the learning path to 1 team member"));
                                    warningMsg.append(".");
                                }
                            }
                            String message = warningMsg.toString();
                            if (scheduled) {
                                message += AppUtils.translate("Your assignment will be scheduled too. Continue?");
                            } else {
                                message += AppUtils.translate("This action cannot be undone. Continue?");
                            }
                            // When scheduleInfo carries a paid-courses message, it replaces the
                            // whole text built above, including the scheduled rules and count.
                            if (scheduleInfo.getPaidCoursesMessage() != null) {
                                message = scheduleInfo.getPaidCoursesMessage();
                            }
                            showConfirmDialog(message);
                        } else if ("assing".equalsIgnoreCase(action) && "ojt_assign".equals(type)) {
                            // Ojt assignment always uses the scheduled wording, whatever the form
                            // reported through setScheduled.
                            showConfirmDialog(AppUtils.translate("Your assignment will be scheduled too. Continue?"));
                        } else if ("obligeToRetake".equalsIgnoreCase(action) && "ojt_retake".equals(type)) {
                            if (selectedEmployees.size() != 1) {
                                showConfirmDialog(String.format(AppUtils.translate("You are about to oblige %d team members to retake this On-the-Job Training. Continue?"),
                                        selectedEmployees.size()));
                            } else {
                                showConfirmDialog(AppUtils.translate("You are about to oblige 1 team member to retake this On-the-Job Training. Continue?"));
                            }
                        } else {
                            showConfirmDialog(AppUtils.translate("This action cannot be undone. Continue?"));
                        }
                    } else {
                        // First press, with the list step showing. Skills have no form here: the
                        // chosen employees and the action go to the metrics screen, and its OK
                        // result clears the selection and reloads the list.
                        if (type.equalsIgnoreCase("skills")) {
                            Intent intent = new Intent(Activity_Assignments.this, Activity_SelectMetrics.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("selectedEmployees", selectedEmployees);
                            bundle.putSerializable("action", action);
                            intent.putExtras(bundle);
                            employeeResultLauncher.launch(intent);
                        } else if (fragmentManager.findFragmentByTag("employees") != null) {
                            showAttachments();
                        } else if (fragmentManager.findFragmentByTag("groups") != null) {
                            showAttachments();
                        } else {
                            showConfirmDialog(AppUtils.translate("This action cannot be undone. Continue?"));
                        }
                    }
                }
            }
        });
    }

    /**
     * Both launchers are registered in field initializers because registerForActivityResult must
     * be called before the activity is started; registering later throws an IllegalStateException.
     */
    ActivityResultLauncher filterResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onOrgFilterResult
    );

    ActivityResultLauncher employeeResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onEmployeeSelectionResult
    );

    /**
     * After the metrics screen reports OK, the icon states are turned off and the selection is
     * emptied through onSelectionChanged2, which disables and relabels the button. The list then
     * reloads from offset 0 with the current search. Other result codes change nothing.
     */
    private void onEmployeeSelectionResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            searchIcon.setSelected(false);
            organizeIcon.setSelected(false);
            selectedEmployees.clear();
            onSelectionChanged2(selectedEmployees);
            reloadList(searchText, 0);
        }
    }

    /**
     * Requires OK plus a non-null extras bundle. Each of the eight keys defaults to "" when
     * absent, so a missing job id clears that filter, and the list then reloads from the first
     * page.
     */
    private void onOrgFilterResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getExtras() != null) {
            BaseBundle resultBundle = result.getData().getExtras();
            filterState.setStyleType(resultBundle.getString("org_filter_type_id", ""));
            filterState.setAboveUnit(resultBundle.getString("org_filter_above_unit_id", ""));
            filterState.setUnit(resultBundle.getString("org_filter_unit_id", ""));
            filterState.setJob(resultBundle.getString("org_filter_job_id", ""));
            filterState.setTypeLabel(resultBundle.getString("org_filter_type_title", ""));
            filterState.setAboveUnitLabel(resultBundle.getString("org_filter_above_unit_title", ""));
            filterState.setUnitLabel(resultBundle.getString("org_filter_unit_title", ""));
            filterState.setJobLabel(resultBundle.getString("org_filter_job_title", ""));
            reloadList(searchText, 0);
        }
    }

    /**
     * Builds the form step for the current selection, stacks it over the list and relabels the
     * Next button with the action and count.
     */
    private void showAttachments() {
        // Id of the item the action applies to, by item type
        String pageId = "0";
        if (type.equalsIgnoreCase("course") || type.equalsIgnoreCase("courseAnnouncement") || type.equalsIgnoreCase("inviteEnroll")) {
            pageId = String.valueOf(courseId);
        } else if (type.equalsIgnoreCase("curriculum") || type.equalsIgnoreCase("tpAnnouncement") || type.equalsIgnoreCase("inviteToTp")) {
            pageId = String.valueOf(curriculumId);
        } else if (type.equalsIgnoreCase("event_assign") || type.equalsIgnoreCase("event_unassign") || type.equalsIgnoreCase("event_notify")
                || type.equalsIgnoreCase("virtual_assign") || type.equalsIgnoreCase("virtual_unassign") || type.equalsIgnoreCase("virtual_notify")
                || type.equalsIgnoreCase("event") || type.equalsIgnoreCase("virtual")) {
            pageId = String.valueOf(eventId);
        } else if (type.equalsIgnoreCase("badge")) {
            pageId = String.valueOf(badgeId);
        } else if (type.equalsIgnoreCase("group")) {
            pageId = String.valueOf(groupId);
        } else if (type.equalsIgnoreCase("share")) {
            pageId = String.valueOf(contentId);
        } else if (type.equalsIgnoreCase("ojt_assign") || type.equalsIgnoreCase("ojt_retake")) {
            pageId = String.valueOf(ojtId);
        }

        // Types with no branch keep "0", which parses to 0L; e.g. "announcements",
        // "group_register" and "ojt_unassign" open the form with page id 0.
        if (action.equalsIgnoreCase("share_with_group")) {
            // Group sharing counts selected groups; every other action counts selected employees
            // and also hides the filter bar.
            attachmentsFragment = AssignmentFormFragment.newInstance(selectedGroups.size(), action, Long.parseLong(pageId), type, scheduleInfo, this);
        } else {
            attachmentsFragment = AssignmentFormFragment.newInstance(selectedEmployees.size(), action, Long.parseLong(pageId), type, scheduleInfo, this);
            filterBar.setVisibility(View.GONE);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Adding to the back stack under "attachments" lets a back press return to the list, and
        // the fragment tag is what the back callback and the Next handler test.
        transaction.addToBackStack("attachments");
        transaction.replace(ViewIds.activity_assignment_fragments_container, attachmentsFragment, "attachments");
        transaction.commit();
        updateHomeIndicator();
        headerLayout.setVisibility(View.GONE);

        // The label carries the count, singular for exactly one: 1 gives "Assign 1 Employee" and 4
        // gives "Assign 4 Employees". Action and type combinations with no branch keep the label
        // they had.
        if ("assing".equalsIgnoreCase(action)) {
            if (type.equals("curriculum") || type.equals("course") || type.equals("ojt_assign")) {
                if (selectedEmployees.size() != 1) {
                    nextButton.setText(String.format(AppUtils.translate("Assign %d Employees"), selectedEmployees.size()));
                } else {
                    nextButton.setText(AppUtils.translate("Assign 1 Employee"));
                }
            } else if (type.equals("event_assign") || type.equals("virtual_assign")) {
                if (selectedEmployees.size() != 1) {
                    nextButton.setText(String.format(AppUtils.translate("Register %d Employees"), selectedEmployees.size()));
                } else {
                    nextButton.setText(AppUtils.translate("Register 1 Employee"));
                }
            } else if (type.equalsIgnoreCase("badge")) {
                if (selectedEmployees.size() != 1) {
                    nextButton.setText(String.format(AppUtils.translate("Award %d Employees"), selectedEmployees.size()));
                } else {
                    nextButton.setText(AppUtils.translate("Award 1 Employee"));
                }
            }
        } else if ("notify".equalsIgnoreCase(action)) {
            if (selectedEmployees.size() != 1) {
                nextButton.setText(String.format(AppUtils.translate("Notify %d Employees"), selectedEmployees.size()));
            } else {
                nextButton.setText(AppUtils.translate("Notify 1 Employee"));
            }
        } else if ("invite".equalsIgnoreCase(action)) {
            if (selectedEmployees.size() != 1) {
                nextButton.setText(String.format(AppUtils.translate("Invite %d Employees"), selectedEmployees.size()));
            } else {
                nextButton.setText(AppUtils.translate("Invite 1 Employee"));
            }
        } else if ("unassign".equalsIgnoreCase(action)) {
            if ("course".equals(type) || "curriculum".equals(type)) {
                if (selectedEmployees.size() != 1) {
                    nextButton.setText(String.format(AppUtils.translate("Unassign %d Employees"), selectedEmployees.size()));
                } else {
                    nextButton.setText(AppUtils.translate("Unassign 1 Employee"));
                }
            }
            if ("event_unassign".equals(type) || "virtual_unassign".equals(type)) {
                if (selectedEmployees.size() != 1) {
                    nextButton.setText(String.format(AppUtils.translate("Unregister %d Employees"), selectedEmployees.size()));
                } else {
                    nextButton.setText(AppUtils.translate("Unregister 1 Employee"));
                }
            }
        } else if ("announcement".equalsIgnoreCase(action)) {
            if (selectedEmployees.size() != 1) {
                nextButton.setText(String.format(AppUtils.translate("Announce it to %d employees"), selectedEmployees.size()));
            } else {
                nextButton.setText(AppUtils.translate("Announce it to 1 employee"));
            }
        } else if ("register".equalsIgnoreCase(action)) {
            if (selectedEmployees.size() != 1) {
                nextButton.setText(String.format(AppUtils.translate("Register %d Employees"), selectedEmployees.size()));
            } else {
                nextButton.setText(AppUtils.translate("Register 1 Employee"));
            }
        } else if ("share_advanced".equalsIgnoreCase(action)) {
            if (selectedEmployees.size() != 1) {
                nextButton.setText(String.format(AppUtils.translate("Share it to %d employees"), selectedEmployees.size()));
            } else {
                nextButton.setText(AppUtils.translate("Share it to 1 employee"));
            }
        } else if ("share_with_group".equalsIgnoreCase(action)) {
            nextButton.setText(AppUtils.translate("Share"));
        } else if ("obligeToRetake".equalsIgnoreCase(action)) {
            if (selectedEmployees.size() != 1) {
                nextButton.setText(String.format(AppUtils.translate("Oblige %d Employees"), selectedEmployees.size()));
            } else {
                nextButton.setText(AppUtils.translate("Oblige 1 Employee"));
            }
        }
    }

    /**
     * Records the query before loading so later pages and filter reloads use the same text; a new
     * search always restarts at offset 0.
     */
    private void searchFor(String query) {
        searchText = query;
        reloadList(query, 0);
    }

    /**
     * Turns filterState into the view model's list request for the current type. Offset 0 asks for
     * the first page, and loadMore passes the last position for the next one.
     */
    private void reloadList(String search, int offset) {
        // Only "ASC", in any case, gives "1"; "DESC" or a null sort gives "-1".
        String sort = "ASC".equalsIgnoreCase(filterState.getSort()) ? "1" : "-1";
        String registrants = filterState.getValues().get("registrants");
        // The completion filter is sent only for course and learning path announcements; other
        // types send "0". The ojt types send filterState.getFilter() in that slot instead.
        String filter = type.equalsIgnoreCase("courseAnnouncement") || type.equalsIgnoreCase("tpAnnouncement") ? filterState.getValues().get("filter") : "0";
        if (type.equalsIgnoreCase("course") || type.equalsIgnoreCase("courseAnnouncement") || type.equalsIgnoreCase("inviteEnroll")) {
            viewModel.saveItem(type, String.valueOf(courseId), filterState.getStyleType(), filterState.getAboveUnit(),
                    filterState.getUnit(), filterState.getJob(), search, offset, "name", sort, action, filter, registrants);
        } else if (type.equalsIgnoreCase("curriculum") || type.equalsIgnoreCase("tpAnnouncement") || type.equalsIgnoreCase("inviteToTp")) {
            viewModel.saveItem(type, String.valueOf(curriculumId), filterState.getStyleType(), filterState.getAboveUnit(),
                    filterState.getUnit(), filterState.getJob(), search, offset, "name", sort, action, filter, registrants);
        } else if (type.equalsIgnoreCase("event_assign") || type.equalsIgnoreCase("event_unassign") || type.equalsIgnoreCase("event_notify")
                || type.equalsIgnoreCase("virtual_assign") || type.equalsIgnoreCase("virtual_unassign") || type.equalsIgnoreCase("virtual_notify")
                || type.equalsIgnoreCase("event") || type.equalsIgnoreCase("virtual")) {
            // -1 is sent unless this is an event unassign for an event tied to a course and a
            // "prerequisites" value is set; then that value must be numeric text, such as the ids
            // "0", "1" or "2" from buildFilters, and is parsed and sent.
            int registrantsValue = -1;
            if (type.equalsIgnoreCase("event_unassign") && eventCourseConnected) {
                if (filterState.getValues().get("prerequisites") != null) {
                    registrantsValue = Integer.parseInt(filterState.getValues().get("prerequisites"));
                }
            }
            viewModel.saveItemWithOrder(type, String.valueOf(eventId), filterState.getStyleType(), filterState.getAboveUnit(),
                    filterState.getUnit(), filterState.getJob(), search, offset, "name", sort, action, filter, registrants, registrantsValue);
        } else if (type.equalsIgnoreCase("badge")) {
            viewModel.saveItem(type, String.valueOf(badgeId), filterState.getStyleType(), filterState.getAboveUnit(),
                    filterState.getUnit(), filterState.getJob(), search, offset, "name", sort, action, filter, registrants);
        } else if (type.equalsIgnoreCase("announcements")) {
            viewModel.saveItem(type, "", filterState.getStyleType(), filterState.getAboveUnit(),
                    filterState.getUnit(), filterState.getJob(), search, offset, "name", sort, action, filter, registrants);
        } else if (type.equalsIgnoreCase("group") || type.equalsIgnoreCase("group_register")) {
            viewModel.saveItem(type, String.valueOf(groupId), filterState.getStyleType(), filterState.getAboveUnit(),
                    filterState.getUnit(), filterState.getJob(), search, offset, "name", sort, action, filter, registrants);
        } else if (type.equalsIgnoreCase("share")) {
            viewModel.saveItem(type, String.valueOf(contentId), filterState.getStyleType(), filterState.getAboveUnit(),
                    filterState.getUnit(), filterState.getJob(), search, offset, "name", sort, action, filter, registrants);
        } else if (type.equalsIgnoreCase("skills")) {
            // Skills unassign uses its own request type name, "unassign_skills", and no item id.
            if (action.equalsIgnoreCase("unassign")) {
                viewModel.saveItem("unassign_skills", "", filterState.getStyleType(), filterState.getAboveUnit(), filterState.getUnit(),
                        filterState.getJob(), search, offset, "name", sort, action, filter, registrants);
            } else {
                viewModel.saveItem(type, "", filterState.getStyleType(), filterState.getAboveUnit(), filterState.getUnit(),
                        filterState.getJob(), search, offset, "name", sort, action, filter, registrants);
            }
        } else if (type.equalsIgnoreCase("ojt_assign") || type.equalsIgnoreCase("ojt_unassign") || type.equalsIgnoreCase("ojt_retake")) {
            viewModel.saveItem(type, String.valueOf(ojtId), filterState.getStyleType(), filterState.getAboveUnit(), filterState.getUnit(), filterState.getJob(),
                    search, offset, "name", sort, action, String.valueOf(filterState.getFilter()), registrants);
        }
    }

    /**
     * Disables the button first so a second tap cannot submit again while the request runs; the
     * error paths re-enable it.
     */
    private void submitAssignment(String message, int due, String dueId) {
        nextButton.setEnabled(false);
        // The trailing arguments after selectedItems are positional: eight course and curriculum
        // flags (warnings, prerequisites, two sub-unit and sub-job flags, two show-all flags and
        // two filter flags), then the three high-priority values and the two send-copy flags. Only
        // course and curriculum fill the first eight, only "announcements" fills the last five,
        // and the other types pass false and "".
        if (type.equalsIgnoreCase("course")) {
            viewModel.submitAssignment(type, String.valueOf(courseId), action, coupon, selectedEmployees, message, due, dueId, scheduleDateTime, selectedItems,
                    showAssignWarnings, prerequisitesIncluded, includeSubUnits, includeSubJobs, showAllUnits, showAllJobs,
                    unitFilterEnabled, jobFilterEnabled, false, false, "", false, false);
        } else if (type.equalsIgnoreCase("curriculum")) {
            viewModel.submitAssignment(type, String.valueOf(curriculumId), action, coupon, selectedEmployees, message, due, dueId, scheduleDateTime, selectedItems,
                    showAssignWarnings, prerequisitesIncluded, includeSubUnits, includeSubJobs, showAllUnits, showAllJobs,
                    unitFilterEnabled, jobFilterEnabled, false, false, "", false, false);
        } else if (type.equalsIgnoreCase("event_assign") || type.equalsIgnoreCase("event_unassign") || type.equalsIgnoreCase("event_notify")
                || type.equalsIgnoreCase("virtual_assign") || type.equalsIgnoreCase("virtual_unassign") || type.equalsIgnoreCase("virtual_notify")
                || type.equalsIgnoreCase("event") || type.equalsIgnoreCase("virtual")) {
            viewModel.submitAssignment(type, String.valueOf(eventId), action, coupon, selectedEmployees, message, due, dueId, scheduleDateTime, selectedItems,
                    false, false, false, false, false, false, false, false, false, false, "", false, false);
        } else if (type.equalsIgnoreCase("badge")) {
            viewModel.submitAssignment(type, String.valueOf(badgeId), action, coupon, selectedEmployees, message, due, dueId, scheduleDateTime, selectedItems,
                    false, false, false, false, false, false, false, false, false, false, "", false, false);
        } else if (type.equalsIgnoreCase("announcements")) {
            viewModel.submitAssignment(type, "", action, coupon, selectedEmployees, message, due, dueId, scheduleDateTime, selectedItems,
                    false, false, false, false, false, false, false, false, alertEnabled, alertDismissable, extraMessage,
                    sendCopyVisible, sendCopyEnabled);
        } else if (type.equalsIgnoreCase("courseAnnouncement") || type.equalsIgnoreCase("inviteEnroll")) {
            viewModel.submitAssignment(type, String.valueOf(courseId), action, coupon, selectedEmployees, message, due, dueId, scheduleDateTime, selectedItems,
                    false, false, false, false, false, false, false, false, false, false, "", false, false);
        } else if (type.equalsIgnoreCase("tpAnnouncement") || type.equalsIgnoreCase("inviteToTp")) {
            viewModel.submitAssignment(type, String.valueOf(curriculumId), action, coupon, selectedEmployees, message, due, dueId, scheduleDateTime, selectedItems,
                    false, false, false, false, false, false, false, false, false, false, "", false, false);
        } else if (type.equalsIgnoreCase("group") || type.equalsIgnoreCase("group_register")) {
            viewModel.submitAssignment(type, String.valueOf(groupId), action, coupon, selectedEmployees, message, due, dueId, scheduleDateTime, selectedItems,
                    false, false, false, false, false, false, false, false, false, false, "", false, false);
        } else if (type.equalsIgnoreCase("share")) {
            // Group sharing skips the view model and sends selectedGroups through ShareRequest,
            // with no due value, coupon or schedule.
            if (action.equalsIgnoreCase("share_with_group")) {
                new ShareRequest(type, String.valueOf(contentId), selectedGroups,
                        message, selectedItems, new ApiService.ApiTaskListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(String message) {
                        // Any error shows the generic error and enables the button again.
                        AppUtils.showGenericError(Activity_Assignments.this);
                        nextButton.setEnabled(true);
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        if (json != null) {
                            String message = json.optString("message", "");
                            // Success needs a non-empty message and status 0; a missing status
                            // reads as -1 and is treated as a failure.
                            Integer status = json.optInt("status", -1);
                            if (!"".equalsIgnoreCase(message) && status == 0) {
                                DialogFragment dialog = new AlertDialogFragment.Builder()
                                        .setRequestId("success_dialog")
                                        .setMessage(message).setOkText(AppUtils.translate("OK")).build();
                                dialog.show(getSupportFragmentManager(), "SchooxAlertDialogFragment");
                                dialog.setCancelable(false);
                            } else {
                                AppUtils.showGenericError(Activity_Assignments.this);
                                nextButton.setEnabled(true);
                            }
                        }
                    }
                }).execute();
            } else {
                viewModel.submitAssignment(type, String.valueOf(contentId), action, coupon, selectedEmployees, message, due, dueId, scheduleDateTime, selectedItems,
                        false, false, false, false, false, false, false, false, false, false, "", false, false);
            }
        } else if (type.equalsIgnoreCase("ojt_assign") || type.equalsIgnoreCase("ojt_unassign")) {
            viewModel.submitAssignment(type, String.valueOf(ojtId), action, coupon, selectedEmployees, message, due, dueId, scheduleDateTime, selectedItems,
                    false, false, false, false, false, false, false, false, false, false, "", false, false);
        } else if (type.equalsIgnoreCase("ojt_retake")) {
            // Retakes use submitForm with jtType and without due value, schedule or coupon.
            viewModel.submitForm(type, String.valueOf(ojtId), action, selectedEmployees, message, selectedItems, jtType);
        }
    }

    /**
     * Rebuilt on each call, so translations and the scheduleInfo check are current. Group ids
     * match the keys read from filterState's values: "sort", "registrants", "filter" and
     * "prerequisites".
     */
    private ArrayList buildFilters() {
        ArrayList filterGroups = new ArrayList<>();

        FilterGroup orderBy = new FilterGroup();
        orderBy.setId("sort");
        orderBy.setType("sorting");
        ArrayList orderByOptions = new ArrayList<FilterOption>();
        FilterOption asc = new FilterOption();
        // Both sort options share the id "name" and the same label; only the order differs, and
        // onFiltersApplied copies the chosen order into the sort field.
        asc.setId("name");
        asc.setName(AppUtils.translate("Alphabetical"));
        asc.setOrder("ASC");
        FilterOption desc = new FilterOption();
        desc.setId("name");
        desc.setName(AppUtils.translate("Alphabetical"));
        desc.setOrder("DESC");
        orderByOptions.add(asc);
        orderByOptions.add(desc);
        orderBy.setOptions(orderByOptions);
        filterGroups.add(orderBy);
        // Notify adds registrant filters with ids "0", "1" and "2", which reloadList sends as the
        // registrants argument.
        if (action.equalsIgnoreCase("notify")) {
            FilterGroup notifyOptions = new FilterGroup();
            notifyOptions.setId("registrants");
            notifyOptions.setType("filter");
            ArrayList<FilterOption> notifyFilters = new ArrayList<FilterOption>();
            FilterOption allOption = new FilterOption();
            allOption.setId("0");
            allOption.setName(AppUtils.translate("All"));
            notifyFilters.add(allOption);
            FilterOption allParticipants = new FilterOption();
            allParticipants.setId("1");
            allParticipants.setName(AppUtils.translate("All registrants"));
            notifyFilters.add(allParticipants);
            FilterOption pendingParticipants = new FilterOption();
            pendingParticipants.setId("2");
            pendingParticipants.setName(AppUtils.translate("Pending registrants"));
            notifyFilters.add(pendingParticipants);
            notifyOptions.setOptions(notifyFilters);
            filterGroups.add(notifyOptions);
        }
        // The student completion filter appears only once scheduleInfo has arrived and allows it;
        // before that, announcement types show no such group.
        if (type.equalsIgnoreCase("courseAnnouncement") || type.equalsIgnoreCase("tpAnnouncement")) {
            if (scheduleInfo != null && scheduleInfo.isShowStudentsFilter()) {
                FilterGroup notifyOptions = new FilterGroup();
                notifyOptions.setId("filter");
                ArrayList<FilterOption> notifyFilters = new ArrayList<FilterOption>();
                FilterOption allOption = new FilterOption();
                allOption.setId("0");
                allOption.setName(AppUtils.translate("All students"));
                notifyFilters.add(allOption);
                FilterOption allParticipants = new FilterOption();
                allParticipants.setId("1");
                allParticipants.setName(AppUtils.translate("Completed"));
                notifyFilters.add(allParticipants);
                FilterOption pendingParticipants = new FilterOption();
                pendingParticipants.setId("2");
                pendingParticipants.setName(AppUtils.translate("Not completed"));
                notifyFilters.add(pendingParticipants);
                notifyOptions.setOptions(notifyFilters);
                filterGroups.add(notifyOptions);
            }
        }
        // Events tied to a course get a prerequisite status group whose chosen id reloadList
        // parses for event unassign.
        if (eventCourseConnected) {
            ArrayList<FilterOption> statusFilters = new ArrayList<FilterOption>();
            FilterGroup eventFilters = new FilterGroup();
            eventFilters.setId("prerequisites");
            eventFilters.setType("filter");
            FilterOption allRegistrants = new FilterOption();
            allRegistrants.setId("0");
            allRegistrants.setName(AppUtils.translate("All Registrants"));
            FilterOption notCompleted = new FilterOption();
            notCompleted.setId("1");
            notCompleted.setName(AppUtils.translate("Registrants that haven't completed the prerequisites"));
            FilterOption completed = new FilterOption();
            completed.setId("2");
            completed.setName(AppUtils.translate("Registrants that have completed the prerequisites"));
            statusFilters.add(allRegistrants);
            statusFilters.add(notCompleted);
            statusFilters.add(completed);
            eventFilters.setOptions(statusFilters);
            filterGroups.add(eventFilters);
        }
        return filterGroups;
    }

    /**
     * Called from the primary-result observer. It builds the chip list from the current values
     * and, when dropdowns are allowed, lets filterState bind it to the organize icon. An empty or
     * null result hides the row; the adapter and horizontal layout are created once, and later
     * calls only swap items.
     */
    private void refreshFilterList() {
        filterGroups = FilterGroup.collectSelected(filterState.getValues(), buildFilters());
        if (filterState != null && showDropdowns) {
            filterState.bindFilterView(filterGroups, organizeIcon);
        }
        if (filterGroups == null || filterGroups.isEmpty()) {
            filterListContainer.setVisibility(View.GONE);
            return;
        }
        if (filterAdapter == null) {
            filterAdapter = new SortIconAdapter();
            LinearLayoutManager filterLayoutManager = new LinearLayoutManager(Activity_Assignments.this, LinearLayoutManager.HORIZONTAL, false);
            filterRecycler.setNestedScrollingEnabled(false);
            filterRecycler.setLayoutManager(filterLayoutManager);
            filterRecycler.setAdapter(filterAdapter);
        }
        filterAdapter.setItems(filterGroups);

        filterListContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Every confirm text goes through one request id, so OK always leads to submitAssignment in
     * onDialogClick; since the dialog is not cancelable, back and outside touches do not dismiss
     * it, only its buttons.
     */
    private void showConfirmDialog(String msg) {
        DialogFragment dialog = new AlertDialogFragment.Builder()
                .setTheme(StyleIds2.SchooxDialogTheme)
                .setRequestId("general_share_alert_dialog")
                .setMessage(msg)
                .setOkText(AppUtils.translate("OK"))
                .setCancelText(AppUtils.translate("Cancel"))
                .build();
        dialog.show(getSupportFragmentManager(), "SchooxAlertDialogFragment");
        dialog.setCancelable(false);
    }

    @Override
    public void setSubmitEnabled(boolean value) {
        nextButton.setEnabled(value);
    }

    /**
     * Replaces the list reference, so the back callback's clear empties the list the form passed
     * in.
     */
    @Override
    public void setAttachments(ArrayList items) {
        selectedItems = items;
    }

    /**
     * visible is stored in unitFilterEnabled and enabled in jobFilterEnabled; both are sent only
     * with course and curriculum submissions.
     */
    @Override
    public void setUnassignOnDueMissed(boolean visible, boolean enabled) {
        unitFilterEnabled = visible;
        jobFilterEnabled = enabled;
    }

    /**
     * Paging keeps the last searched text and the current filters; lastPosition becomes the
     * request offset.
     */
    @Override
    public void loadMore(int lastPosition) {
        reloadList(searchText, lastPosition);
    }

    /**
     * Sets the Next button's text, not the action bar title.
     */
    @Override
    public void setTitle(String title) {
        nextButton.setText(title);
    }

    @Override
    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    /**
     * Only positive clicks are handled, so Cancel just closes the dialog; the request id tells
     * which dialog was answered.
     */
    @Override
    public void onDialogClick(String requestId, boolean positive, Serializable data) {
        if (positive) {
            switch (requestId) {
                case "failed_dialog":
                    finish();
                    break;
                case "general_share_alert_dialog":
                    // Confirmed submissions reuse the fields the form callbacks filled: setMessage
                    // fills messageText, setDueValue fills dueValue (the int) and dueValueId
                    // (the string id). Changing what those callbacks store changes what is
                    // submitted.
                    submitAssignment(messageText, dueValue, dueValueId);
                    break;
                case "success_dialog":
                    // Before closing, group registration and academy announcements send a local
                    // broadcast so receivers of "refreshMemberList" or "refreshAnnouncements" can
                    // reload.
                    if (type.equalsIgnoreCase("group_register")) {
                        Intent intent = new Intent("refreshMemberList");
                        intent.putExtra("refresh", true);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    } else if (type.equalsIgnoreCase("announcements")) {
                        Intent intent = new Intent("refreshAnnouncements");
                        intent.putExtra("refresh", true);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    }
                    finish();
                    break;
            }
        }
    }

    /**
     * The sort chosen in the dialog lives in the values map and is copied into the sort field
     * because reloadList reads getSort; e.g. a values sort of "DESC" gives the sort argument "-1".
     * The new selection then replaces filterState and the list restarts at offset 0.
     */
    @Override
    public void onFiltersApplied(FilterSelection selection, ArrayList selected) {
        if (selection.getValues().containsKey("sort")) {
            selection.setSort(selection.getValues().get("sort"));
        }
        filterState = selection;
        reloadList(searchText, 0);
    }

    @Override
    public void setPrerequisitesEnabled(boolean visible, boolean enabled) {
        showAssignWarnings = visible;
        prerequisitesIncluded = enabled;
    }

    /**
     * loadMore and search use their own index, so these two fields only feed submitAssignment
     * through the confirm dialog.
     */
    @Override
    public void setDueValue(int date, String dateId) {
        dueValueId = dateId;
        dueValue = date;
    }

    /**
     * The first argument is stored in includeSubUnits and the second in includeSubJobs; both are
     * sent only with course and curriculum submissions.
     */
    @Override
    public void setExcludeTeamMembers(boolean excludeUnits, boolean excludeJobs) {
        includeSubUnits = excludeUnits;
        includeSubJobs = excludeJobs;
    }

    @Override
    public void setScheduleDate(String datetime) {
        scheduleDateTime = datetime;
    }

    @Override
    public void setMessage(String message) {
        // For the "announcements" type, hasMessageText gates the confirm dialog: an empty message
        // marks the form invalid instead of asking to confirm.
        messageText = message;
        // message must be non-null; "" counts as no text.
        hasMessageText = !message.isEmpty();
    }

    @Override
    public void setSendCopyToInbox(boolean visible, boolean enabled) {
        // The send-copy-to-inbox pair is sent only with the "announcements" type.
        sendCopyVisible = visible;
        sendCopyEnabled = enabled;
    }

    /**
     * Writes the same keys onCreate reads on re-creation, with only the id fields of the current
     * type group; a key renamed on one side only would lose that value after re-creation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("preSetValuesGoals", filterState);
        outState.putString("action", action);
        outState.putString("type", type);
        outState.putBoolean("event_course_connected", eventCourseConnected);
        if (type.equalsIgnoreCase("course") || type.equalsIgnoreCase("courseAnnouncement") || type.equalsIgnoreCase("inviteEnroll")) {
            outState.putLong("courseId", courseId);
            outState.putString("coupon", coupon);
            outState.putString("PageParamForDropdown", dropdownParam);
        } else if (type.equalsIgnoreCase("curriculum") || type.equalsIgnoreCase("tpAnnouncement") || type.equalsIgnoreCase("inviteToTp")) {
            outState.putLong("curriculumId", curriculumId);
        } else if (type.equalsIgnoreCase("event_assign") || type.equalsIgnoreCase("event_unassign") || type.equalsIgnoreCase("event_notify")
                || type.equalsIgnoreCase("virtual_assign") || type.equalsIgnoreCase("virtual_unassign") || type.equalsIgnoreCase("virtual_notify")
                || type.equalsIgnoreCase("event") || type.equalsIgnoreCase("virtual")) {
            outState.putLong("eventId", eventId);
        } else if (type.equalsIgnoreCase("badge")) {
            outState.putLong("badgeId", badgeId);
        } else if (type.equalsIgnoreCase("group") || type.equalsIgnoreCase("group_register")) {
            outState.putLong("groupId", groupId);
        } else if (type.equalsIgnoreCase("share")) {
            outState.putLong("contentId", contentId);
        } else if (type.equalsIgnoreCase("ojt_assign") || type.equalsIgnoreCase("ojt_unassign") || type.equalsIgnoreCase("ojt_retake")) {
            outState.putLong("ojtId", ojtId);
            outState.putLong("jtType", jtType);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Called with the employees list's current selection. It keeps the reference and enables Next
     * only when at least one is picked. It relabels only ojt unassign, badge awarding and group
     * registration, whose list step goes straight to confirm; e.g. 2 selected for a badge gives
     * "Award 2 Employees".
     */
    @Override
    public void onSelectionChanged2(ArrayList selected) {
        selectedEmployees = selected;
        nextButton.setEnabled(selected.size() > 0);
        if ("unassign".equalsIgnoreCase(action)) {
            if ("ojt_unassign".equals(type)) {
                if (selected.size() != 1) {
                    nextButton.setText(String.format(AppUtils.translate("Unassign %d Employees"), selected.size()));
                } else {
                    nextButton.setText(AppUtils.translate("Unassign 1 Employee"));
                }
            }
        } else if ("assing".equalsIgnoreCase(action) && "badge".equals(type)) {
            if (selected.size() != 1) {
                nextButton.setText(String.format(AppUtils.translate("Award %d Employees"), selected.size()));
            } else {
                nextButton.setText(AppUtils.translate("Award 1 Employee"));
            }
        } else if ("register".equalsIgnoreCase(action) && "group_register".equals(type)) {
            if (selected.size() != 1) {
                nextButton.setText(String.format(AppUtils.translate("Register %d Employees"), selected.size()));
            } else {
                nextButton.setText(AppUtils.translate("Register 1 Employee"));
            }
        }
    }

    /**
     * Group counterpart: keeps the reference that showAttachments and ShareRequest read, and
     * enables Next for one or more groups.
     */
    @Override
    public void onSelectionChanged(ArrayList selected) {
        selectedGroups = selected;
        nextButton.setEnabled(selected.size() > 0);
    }

    /**
     * Stored in showAllUnits and showAllJobs, which are sent only with course and curriculum
     * submissions.
     */
    @Override
    public void setExcludeFromRules(boolean excludeUnits, boolean excludeJobs) {
        showAllUnits = excludeUnits;
        showAllJobs = excludeJobs;
    }

    /**
     * redirectUrl is kept in extraMessage; all three values are sent only with the "announcements"
     * type.
     */
    @Override
    public void setHighPriority(boolean highPriorityEnabled, boolean canDimiss, String redirectUrl) {
        alertEnabled = highPriorityEnabled;
        alertDismissable = canDimiss;
        extraMessage = redirectUrl;
    }
}

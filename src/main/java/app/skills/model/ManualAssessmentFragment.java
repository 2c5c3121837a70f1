/*
 * Shows one member's skill assessments and opens an editor for a chosen skill, job or request
 * item. When the view is created, a background task fetches the member's profile; showData then
 * builds a spinner of menu entries, and each selection runs showMenu to fill the details list or
 * the request list. Choosing an active request loads its skills with a second task and shows them
 * expanded. Tapping a row builds an AssessmentReport from the cached profile and launches
 * Activity_ManualAssessment, and a RESULT_OK return reloads either the profile or the current
 * request's skills.
 */
package app.skills.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.squareup.picasso.Picasso;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.skillsManualAssessment.Activity_ManualAssessment;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManualAssessmentFragment extends BaseFragment implements AssessmentAdapter.ActionListener, RequestAdapter.RequestListener, LoadMoreListView.OnLoadMoreListener {

    /**
     * Registered during construction, because the result API must be set up before the fragment
     * starts. Results are passed to onLauncherResult.
     */
    ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLauncherResult);
    /**
     * Shared selection state: the member, the loaded profile, the filter key, an optional preset
     * request, and an index that is -1 outside a request and otherwise holds the request's
     * datesId.
     */
    private SelectionState viewModel;
    private ImageView iconView;
    private TextView titleView;
    private TextView dateText;
    private TextView assessViaView;
    private ProgressBar progressBar;
    private ViewGroup container;
    private LinearLayout menuLayout;
    private LinearLayout emptyLayout;
    private LinearLayout listLayout;
    private AppCompatSpinner skillSpinner;
    private RecyclerView skillsList;
    private RecyclerView detailsList;

    public ManualAssessmentFragment() {
    }

    /**
     * The selection goes into the arguments so that onCreateView can read it again after the
     * fragment is recreated.
     */
    public static ManualAssessmentFragment newInstance(SelectionState selection) {
        ManualAssessmentFragment fragment = new ManualAssessmentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("viewModel", selection);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void openAssessment(AssessmentReport viewModel) {

        Intent intent = new Intent(getHostActivity(), Activity_ManualAssessment.class);
        intent.putExtra("viewModel", viewModel);
        activityLauncher.launch(intent);

    }

    /**
     * Builds the editor model for a skill inside a job. findJob returns the job as first and its
     * existing assessment, if any, as second; first must be non-null because its name is read.
     * With an assessment, the items and scores come from it. Without one, the job's own skills are
     * listed at score 0 and the timestamp is now.
     */
    private AssessmentReport buildSkillViewModel(int itemId, int skillId) {

        UserProfile user = viewModel.getUser();
        Pair<JobRecord, Assessment> pair = user.findJob(skillId, itemId);

        AssessmentReport viewModel = new AssessmentReport();
        viewModel.setProgress(skillId);
        viewModel.setAttempts(2);
        viewModel.setMember(this.viewModel.getMember());
        viewModel.setTitle(pair.first.getName());
        viewModel.setId(this.viewModel.getUser().getRatingType());
        viewModel.setRank(this.viewModel.getUser().getRating().getStars());
        viewModel.setDetails(this.viewModel.getUser().getRating().getLevels());

        if (pair.second != null) {

            viewModel.setCompanyId(itemId);
            // the job assessment date is in seconds
            viewModel.setTimestamp(pair.second.getDate() * 1000);
            viewModel.setPercent(pair.second.getValue());
            viewModel.setFeedback(pair.second.getNotes());
            viewModel.setArchived(pair.second.isLocked());

        } else {

            // Now in milliseconds, the same unit as the scaled date in the other branch.
            viewModel.setTimestamp(System.currentTimeMillis());
            viewModel.setPercent(0);

        }

        List<SkillInfo> skillRecords = pair.second != null ? pair.second.getSkills() : pair.first.getSkills();
        List<AssessmentReport.AssessmentItem> items = new ArrayList<>();

        for (SkillInfo record : skillRecords) {

            AssessmentReport.AssessmentItem item = new AssessmentReport.AssessmentItem();
            item.setId(record.getSkillId());
            item.setName(record.getName());

            if (pair.second != null)
                item.setScore(record.getValue());
            else item.setScore(0);

            item.setAttempts(record.getWeight());
            item.setPassed(true);
            item.setRequired(record.hasLevelInfo());

            items.add(item);

        }

        viewModel.setItems(items);

        return viewModel;

    }

    /**
     * Builds the editor model for one skill of a request, where jobId is the request's datesId.
     * SkillsDataTask must already have loaded the request's items, and the skill must be among
     * them because its name is read. groupId picks which of the skill's assessments to show;
     * onItemAssessed passes 0.
     */
    private AssessmentReport buildJobSkillViewModel(int jobId, int skillId, int groupId) {

        AssessmentReport viewModel = new AssessmentReport();
        viewModel.setMember(this.viewModel.getMember());
        viewModel.setAttempts(1);
        viewModel.setSelectedIndex(jobId);
        viewModel.setId(this.viewModel.getUser().getRatingType());
        viewModel.setRank(this.viewModel.getUser().getRating().getStars());
        viewModel.setDetails(this.viewModel.getUser().getRating().getLevels());

        UserSkill skill = this.viewModel.getUser().findRequest(jobId).findItem(skillId);
        Assessment record = skill.findAssessment(groupId);

        viewModel.setTitle(skill.getName());
        AssessmentReport.AssessmentItem item = new AssessmentReport.AssessmentItem();
        item.setName(skill.getName());
        item.setId(skillId);

        if (record != null) {

            viewModel.setFeedback(record.getNotes());
            viewModel.setCompanyId(groupId);
            viewModel.setTimestamp(record.getDate());
            viewModel.setArchived(record.isLocked());

            item.setScore(record.getValue());

        } else {

            // Seconds, the same unit as the record date passed in the other branch.
            viewModel.setTimestamp(System.currentTimeMillis() / 1000);
            item.setScore(0);

        }

        // The report's percent mirrors the single item's score. For example, a stored value of 3.5
        // gives 3.5 for both.
        viewModel.setPercent(item.getScore());
        viewModel.getItems().add(item);

        return viewModel;

    }

    /**
     * Builds the editor model for a skill outside any request. completed selects the
     * assigned-skill lookup instead of the general one, and the flag is also passed on to the
     * report.
     */
    private AssessmentReport buildItemViewModel(int companyId, int skillId, boolean completed) {

        Pair<UserSkill, Assessment> pair;

        if (completed)
            pair = viewModel.getUser().findAssignedSkill(skillId, companyId);
        else pair = viewModel.getUser().findSkill(skillId, companyId);

        AssessmentReport viewModel = new AssessmentReport();
        viewModel.setAttempts(1);
        viewModel.setId(this.viewModel.getUser().getRatingType());
        viewModel.setRank(this.viewModel.getUser().getRating().getStars());
        viewModel.setDetails(this.viewModel.getUser().getRating().getLevels());
        viewModel.setMember(this.viewModel.getMember());
        viewModel.setCompleted(completed);
        viewModel.setTitle(pair.first.getName());

        AssessmentReport.AssessmentItem item = new AssessmentReport.AssessmentItem();
        item.setName(pair.first.getName());
        item.setId(pair.first.getSkillId());

        if (pair.second != null) {

            viewModel.setCompanyId(companyId);
            viewModel.setFeedback(pair.second.getNotes());
            viewModel.setTimestamp(pair.second.getDate());
            viewModel.setDate(pair.second.getByName());
            viewModel.setArchived(pair.second.isLocked());

            // The comment becomes "label: item" when both are present, just the label when only
            // the label is present, and stays unset otherwise.
            if (AppUtils.nullIfEmpty(pair.second.getLabel()) != null && AppUtils.nullIfEmpty(pair.second.getItem()) != null) {

                viewModel.setComment(pair.second.getLabel() + ": " + pair.second.getItem());

            } else if (AppUtils.nullIfEmpty(pair.second.getLabel()) != null) {

                viewModel.setComment(pair.second.getLabel());

            }

            // When a name exists, the plain name set above is replaced with the translated "by %s"
            // text, e.g. "by" followed by the name.
            if (AppUtils.nullIfEmpty(pair.second.getByName()) != null)
                viewModel.setDate(String.format(AppUtils.translate("by %s"), pair.second.getByName()));

            item.setScore(pair.second.getValue());

        } else {

            item.setScore(0);
            viewModel.setTimestamp(System.currentTimeMillis() / 1000);

        }

        viewModel.setPercent(item.getScore());
        viewModel.getItems().add(item);

        return viewModel;

    }

    /**
     * Any other result code, such as a cancelled editor, leaves the shown data unchanged. Outside
     * a request the whole profile is reloaded; otherwise only the current request's skills are
     * reloaded.
     */
    private void onLauncherResult(ActivityResult result) {

        if (result.getResultCode() == Activity.RESULT_OK) {

            if (viewModel.getIndex() == -1 && viewModel.getRequest() == null) {

                loadUserData(false);

            } else {

                loadSkillsData(false);

            }

        }

    }

    /**
     * The task is handed to the host activity through addTask. The progress bar stays hidden when
     * showProgressBar is false, as on reloads after editing.
     */
    private void loadUserData(boolean showProgressBar) {

        int acadId = ((Application_Schoox) getHostActivity().getApplication()).getCurrentUser().getAcademyId();
        long userId = viewModel.getMember().getId();

        getHostActivity().addTask(new UserDataTask(acadId, userId).execute());
        progressBar.setVisibility(showProgressBar ? View.VISIBLE : View.GONE);

    }

    private void loadSkillsData(boolean showProgressBar) {

        int acadId = ((Application_Schoox) getHostActivity().getApplication()).getCurrentUser().getAcademyId();
        long userId = viewModel.getMember().getId();

        RequestDates date = viewModel.getRequest();

        // Without a preset request, this fetches the skills of the request chosen from the list,
        // whose id is held in the index. With a preset request, its datesId is sent with the
        // "getUser_v2" action, whose reply SkillsDataTask reads from the nested user object.
        if (date == null) {

            getHostActivity().addTask(new SkillsDataTask(acadId, userId, viewModel.getIndex(), "getRequestSkills_v2").execute());

        } else {

            getHostActivity().addTask(new SkillsDataTask(acadId, userId, viewModel.getRequest().getDatesId(), "getUser_v2").execute());

        }

        progressBar.setVisibility(showProgressBar ? View.VISIBLE : View.GONE);

    }

    /**
     * With a preset request, this builds the menu and opens that request at once. On the first
     * load without one, it only builds the menu. On a reload after editing, it reuses the current
     * filter so the same view is redrawn with the new profile.
     */
    private void showData(UserProfile user) {

        RequestDates request = viewModel.getRequest();

        if (request != null) {

            setupMenu(user);
            onRequestSelected(request);

        } else if (viewModel.getUser() == null) {

            setupMenu(user);

        } else showMenu(viewModel.getFilter(), user);

    }

    private void showMenu(String key, UserProfile user) {

        // The previous filter is read before setFilter replaces it. It must be non-null here,
        // because concat is called on it.
        String filter = viewModel.getFilter().concat("");

        // "menuSkills" is only a header entry, so the previous selection is restored
        if ("menuSkills".equals(key)) {

            SpinnerAdapter adapter = skillSpinner.getAdapter();
            OptionSpinnerAdapter optionAdapter = (OptionSpinnerAdapter) adapter;
            int position = optionAdapter.findPosition(filter);
            skillSpinner.setSelection(position);

            return;

        }

        // An index of -1 marks that no request is open, so rows tapped in this view are built by
        // buildItemViewModel.
        viewModel.setFilter(key);
        viewModel.setUser(user);
        viewModel.setIndex(-1);

        RequestAdapter requestAdapter = (RequestAdapter) skillsList.getAdapter();
        AssessmentAdapter adapter = (AssessmentAdapter) detailsList.getAdapter();

        TransitionManager.beginDelayedTransition(container);
        menuLayout.setVisibility(View.GONE);

        switch (key) {

            case "menuJob":
                adapter.setExpanded(false);
                adapter.setGroups(user.getJobs());
                listLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                break;

            case "menuAllSkills":
                adapter.setExpanded(false);
                adapter.setAssessments(user.getSkills());
                listLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);

                if (filter.equals("requestDetails"))
                    detailsList.scrollToPosition(0);

                break;

            case "menuRequiredSkills":
                // With a preset request, other viewers see its loaded skills expanded under the
                // request header. When the member has requests, the request list is shown instead
                // of the details. Otherwise the assigned skills are listed directly.
                if (viewModel.getRequest() != null && !viewModel.isMine()) {

                    adapter.setExpanded(true);
                    viewModel.setIndex(viewModel.getRequest().getDatesId());
                    menuLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);

                } else if (user.getRequests().size() > 0 && !viewModel.isMine()) {

                    adapter.setExpanded(false);
                    requestAdapter.replaceRequests(user.getRequests());
                    listLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    menuLayout.setVisibility(View.GONE);

                } else {

                    adapter.setAssessments(user.getAssignedSkills());
                    listLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);

                }

                break;

        }

    }

    /**
     * "requestDetails" is not a menu key. showMenu checks for it to scroll the all-skills list
     * back to the top.
     */
    private void showRequestDetails(List<UserSkill> skills) {

        viewModel.setFilter("requestDetails");

        AssessmentAdapter adapter = (AssessmentAdapter) detailsList.getAdapter();
        adapter.setExpanded(true);
        adapter.setAssessments(skills);

    }

    /**
     * Entries are added in a fixed order and the last one is selected, so the spinner's listener
     * opens it through showMenu. For example, another member with jobs, skills and requests gets
     * Jobs, Skills, All Skills, Required Skills and lands on Required Skills. A member with only
     * skills lands on All Skills.
     */
    private void setupMenu(UserProfile user) {

        viewModel.setUser(user);

        Context context = getContext();
        OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(context);

        List<OptionSpinnerAdapter.SpinnerItem> items = new ArrayList<>();

        // The jobs entry is offered only when viewing someone else.
        if (!viewModel.isMine()) {

            items.add(new OptionSpinnerAdapter.SpinnerItem("menuJob", AppUtils.translate("Jobs"), true, user.getJobs().isEmpty()));

        }

        items.add(new OptionSpinnerAdapter.SpinnerItem("menuSkills", AppUtils.translate("Skills"), true));

        if (!user.getSkills().isEmpty()) {

            items.add(new OptionSpinnerAdapter.SpinnerItem("menuAllSkills", AppUtils.translate("All Skills"), false));

        }

        if (!user.getAssignedSkills().isEmpty() || !user.getRequests().isEmpty()) {

            items.add(new OptionSpinnerAdapter.SpinnerItem("menuRequiredSkills", AppUtils.translate("Required Skills"), false));

        }

        adapter.setItems(items);
        skillSpinner.setAdapter(adapter);
        skillSpinner.setSelection(items.size() - 1);

    }

    @Override
    public void onSkillSelected(int skillId) {

        AssessmentReport viewModel = buildSkillViewModel(0, skillId);
        openAssessment(viewModel);

    }

    @Override
    public void onRequestSelected(RequestDates date) {

        // Inactive requests are ignored, and the view does not change.
        if (!date.isActive())
            return;

        TransitionManager.beginDelayedTransition(container);

        // The start date is stored in seconds, so the millisecond value is divided back before
        // formatting.
        dateText.setText(String.format(AppUtils.translate("Request: %s"), DateTimeUtils.formatDate(date.getStartDateMillis() / 1000)));
        menuLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

        // Storing the datesId as the index makes later taps use buildJobSkillViewModel. It also
        // makes loadSkillsData fetch this request when no request is preset.
        viewModel.setIndex(date.getDatesId());
        loadSkillsData(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(LayoutIds2.fragmentManualAssessment, container, false);

        // Saved state takes precedence over the arguments, so a rebuilt view keeps the profile and
        // filter chosen before.
        if (savedInstanceState != null) {

            viewModel = (SelectionState) savedInstanceState.getSerializable("viewModel");

        } else {

            viewModel = (SelectionState) getArguments().getSerializable("viewModel");

        }

        progressBar = view.findViewById(ViewIds.progressBar);

        titleView = view.findViewById(ViewIds.userName);
        titleView.setText(viewModel.getMember().getName());

        iconView = view.findViewById(ViewIds.userImage);

        Context context = getContext();

        Picasso.get().load(viewModel.getMember().getCode())
                .placeholder(DrawableRes.userPlaceholder).error(DrawableRes.userPlaceholder).into(iconView);

        this.container = view.findViewById(ViewIds.container);
        emptyLayout = view.findViewById(ViewIds.emptyLayout);
        listLayout = view.findViewById(ViewIds.detailsLayout);
        detailsList = view.findViewById(ViewIds.detailsList);
        detailsList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        AssessmentAdapter detailsAdapter = new AssessmentAdapter();
        detailsAdapter.setListener(this);
        detailsAdapter.setInstructorView(viewModel.isMine());

        detailsList.setAdapter(detailsAdapter);

        skillsList = view.findViewById(ViewIds.skillsList);
        // This manager is used only for its orientation when making the divider; the list gets its
        // own manager.
        LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        skillsList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        RequestAdapter skillsAdapter = new RequestAdapter(skillsList, new ArrayList<>(), this, this);
        skillsAdapter.disableLoadMore();

        skillsList.setAdapter(skillsAdapter);

        DividerItemDecoration decoration = new DividerItemDecoration(context, manager.getOrientation());
        Drawable divider = ContextCompat.getDrawable(context, DrawableRes.divider);
        DrawableCompat.setTint(divider, ContextCompat.getColor(context, ColorRes.dividerTint));
        decoration.setDrawable(divider);
        skillsList.addItemDecoration(decoration);

        menuLayout = view.findViewById(ViewIds.menuLayout);
        dateText = view.findViewById(ViewIds.dateText);

        skillSpinner = view.findViewById(ViewIds.menuSpinner);
        skillSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                SpinnerAdapter adapter = skillSpinner.getAdapter();
                OptionSpinnerAdapter.SpinnerItem item = (OptionSpinnerAdapter.SpinnerItem) adapter.getItem(position);
                showMenu(item.value, viewModel.getUser());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        assessViaView = view.findViewById(ViewIds.assessViaView);

        // Without a preset request, tapping the request header returns to the request list. With
        // one, the header's separator and image are hidden and the label gets an 8dp bottom
        // margin.
        if(viewModel.getRequest() == null) {
            menuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu("menuRequiredSkills", viewModel.getUser());
                }
            });

            assessViaView.setText(AppUtils.translate("Assess via"));
        }
        else {
            view.findViewById(ViewIds.separator).setVisibility(View.GONE);
            view.findViewById(ViewIds.imageView).setVisibility(View.GONE);

            assessViaView.setText(AppUtils.translate("Assess via required skills"));

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) assessViaView.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, AppUtils.dpToPx(getHostActivity(), 8));
            assessViaView.setLayoutParams(params);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("viewModel", viewModel);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts here with the progress bar shown, and the result is passed to showData.
        loadUserData(true);

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Outside a request, the item is looked up by skill with company 0. Inside a request, it is
     * looked up by request index and skill with group 0.
     */
    @Override
    public void onItemAssessed(int itemId, boolean completed) {

        AssessmentReport viewModel = this.viewModel.getIndex() == -1 ?
                buildItemViewModel(0, itemId, completed) :
                buildJobSkillViewModel(this.viewModel.getIndex(), itemId, 0);

        openAssessment(viewModel);

    }

    @Override
    public void onSkillClicked(int itemId, int skillId) {

        AssessmentReport viewModel = buildSkillViewModel(itemId, skillId);
        openAssessment(viewModel);

    }

    /**
     * Here itemId is the company or group whose assessment should open, alongside skillId.
     */
    @Override
    public void onItemClicked(int itemId, int skillId, boolean completed) {

        AssessmentReport viewModel = this.viewModel.getIndex() == -1 ?
                buildItemViewModel(itemId, skillId, completed) :
                buildJobSkillViewModel(this.viewModel.getIndex(), skillId, itemId);

        openAssessment(viewModel);

    }

    /**
     * Fetches the skills of one request and stores them on the matching request in the loaded
     * profile. datesId is sent in the URL and also used afterwards to find that request, so it
     * must belong to a request of the current profile.
     */
    private class SkillsDataTask extends AsyncTask<String, Void, String> {

        private final int acadId;
        private final long userId;
        private final int datesId;
        private String action;

        SkillsDataTask(int acadId, long userId, int datesId,
                                    String action) {

            this.acadId = acadId;
            this.userId = userId;
            this.datesId = datesId;
            this.action = action;

        }

        @Override
        protected String doInBackground(String... args) {

            String url = AppUtils.serverUrl + "talentManagement/ajax/manual.php?action=" + action + "&acadId="
                    + acadId + "&userId=" + userId + "&datesId=" + datesId;

            // Only self views add a flag here; other views send none.
            if (viewModel.isMine()) {

                url += "&self=1";

            }

            if (action.equalsIgnoreCase("getUser_v2"))
                url = url + "&page=individual";

            String response = ApiService.INSTANCE.doGetRequest(url, true);

            AppUtils.log(response);

            return response;

        }

        @Override
        protected void onPostExecute(String response) {

            try {

                JSONObject json = new JSONObject(response);
                JSONArray skillsArray;

                if (action.equalsIgnoreCase("getUser_v2")) {
                    JSONObject userJson = json.getJSONObject("user");
                    skillsArray = userJson.optJSONArray("skills");
                }
                else skillsArray = json.optJSONArray("skills");

                // An empty skills array means there is nothing to assess, so a message is shown
                // and the list is left unchanged.
                if (skillsArray == null || skillsArray.length() == 0) {

                    AppUtils.showMessage(getHostActivity(), "Associate with metrics to continue");
                    progressBar.setVisibility(View.GONE);

                    return;

                }

                List<UserSkill> skills = new ArrayList<>();

                // Each skill is parsed with the profile's rating type and levels, so the profile
                // must already be loaded.
                for (int i = 0; i < skillsArray.length(); i++)
                    skills.add(UserSkill.fromJson(skillsArray.getJSONObject(i), viewModel.getUser().getRatingType(), viewModel.getUser().getRating().getLevels()));

                viewModel.getUser().findRequest(datesId).setItems(skills);
                showRequestDetails(skills);

            } catch (JSONException e) {

                AppUtils.showError(getHostActivity());

            }

            progressBar.setVisibility(View.GONE);

        }
    }

    /**
     * Fetches the member's whole profile. self is sent as 1 or 0 depending on whose profile is
     * shown.
     */
    private class UserDataTask extends AsyncTask<String, Void, String> {

        private final int acadId;
        private final long userId;

        UserDataTask(int acadId, long userId) {

            this.acadId = acadId;
            this.userId = userId;

        }

        @Override
        protected String doInBackground(String... args) {

            String url = AppUtils.serverUrl + "talentManagement/ajax/manual.php?action=getUser_v2&acadId="
                    + acadId + "&userId=" + userId;

            if (viewModel.isMine()) {

                url += "&self=1";

            } else {

                url += "&self=0";

            }

            String response = ApiService.INSTANCE.doGetRequest(url, true);

            AppUtils.log(response);

            return response;

        }

        @Override
        protected void onPostExecute(String response) {

            try {

                JSONObject json = new JSONObject(response);
                UserProfile user = UserProfile.fromJson(json);

                // A preset request is appended to the fetched profile's requests, so later lookups
                // by its datesId can find it there.
                if (viewModel.getRequest() != null)
                    user.getRequests().add(viewModel.getRequest());

                showData(user);

            } catch (JSONException e) {

                AppUtils.showError(getHostActivity());

            }

            progressBar.setVisibility(View.GONE);

        }
    }

}

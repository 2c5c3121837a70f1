/*
 * Shows a skill performance page with filters. onCreateView wires the views and starts
 * FetchFiltersTask. onFiltersLoaded stores the filter items and selection, then calls
 * fetchPerformance, whose success fills the data list and the current-jobs list through
 * applyPerformance. Choices made in the filter dialog arrive in onFiltersApplied, and the two
 * activity launchers reload from offset 0 after a successful details or assessment screen. The
 * selection, filter items and the last response's type, tab, rating type, star count and levels
 * are shared state that the click handlers read when they open other screens.
 */
package app.performance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filter.FetchFiltersTask;
import app.filter.FilterGroup;
import app.filter.FilterSelection;
import app.filter.FilterState;
import app.filter.FiltersLoadListener;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;

import core.schoox.skillsManualAssessment.Activity_PerformAssessment;
import core.schoox.skillsManualAssessment.metricsAssessments.Activity_MetricsAssessmentsDetails;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;

import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class SkillsPerformanceFragment  extends BaseFragment implements SkillsAdapter.ActionListener, FiltersLoadListener, SortFilterDialog.ActionListener {
    /**
     * noDataLayout is the progress view. It is shown when a fetch starts and hidden when it
     * finishes.
     */
    private RelativeLayout noDataLayout, emptyLayout;

    /**
     * The filter items from filter loading or from the dialog. Together with performanceModel,
     * they must be set before the filter dialog can open.
     */
    private ArrayList items;
    private ArrayList selectedFilters;
    /**
     * The levels from the last applied response, passed on to the assessment screen.
     */
    private ArrayList customLevelValues;

    private TextView emptyText;

    private RecyclerView performanceList;
    private SkillsAdapter performanceAdapter;
    /**
     * These flags make each adapter get created once. Later responses only call setData on it.
     */
    private boolean performanceAdapterInitialized = false;

    private LinearLayout currentJobsLayout;
    private TextView jobsTitleText;
    private TextView jobsSubtitleText;

    private RecyclerView jobsList;
    private SkillsAdapter jobsAdapter;
    private boolean jobsAdapterInitialized = false;

    private RecyclerView selectedFiltersList;
    private LinearLayout selectedFiltersLayout;
    private SortIconAdapter selectedFiltersAdapter;

    private LinearLayout combinedNoteLayout;
    private TextView combinedNoteText;

    private FilterSelection performanceModel;

    private ImageView filterIcon;

    /**
     * Each fetch increments this number. A response whose captured number no longer matches is
     * dropped: if fetches 1 and 2 run and 1 answers last, its 1 is not equal to 2, so it is
     * ignored.
     */
    private int fetchGeneration = 0;

    private int ratingTypeValue;
    private String filterTypeValue;
    private String filterTabValue;
    private int maxStars;

    /**
     * Both launchers are registered as field initializers because registerForActivityResult must
     * be called while the fragment is being initialized, before it starts.
     */
    ActivityResultLauncher metricLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onMetricResult
    );

    ActivityResultLauncher assessLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onAssessResult
    );

    /**
     * Every call runs a new task. Nothing cancels an earlier fetch, so responses can arrive out of
     * order; only the response of the latest fetch is applied.
     */
    private void fetchPerformance(int offset, HashMap filters) {
        final int generation = ++fetchGeneration;
        PerformanceMainTask task = new PerformanceMainTask(Application_Schoox.getInstance().getAcademy().getId(), filters, offset,new ApiService.ApiTaskListener() {
            @Override
            public void onError(String err) {
                AppUtils.showErrorMessage(err);
            }

            @Override
            public void onStart() {
                noDataLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                noDataLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(JSONObject object) {
                if (generation != fetchGeneration) {
                    return;
                }
                try {
                    // The response's "data" object is parsed. If the key is missing, the
                    // JSONException is handled below with the empty view and a generic error.
                    PerformanceDetail performanceDetail = PerformanceDetail.fromJson(object.getJSONObject("data"));
                    // The page counts as non-empty when either the current-jobs list or the data
                    // list has entries. For example, with only current jobs, the list is shown and
                    // applyPerformance receives null data.
                    if ((performanceDetail.getCurrent() != null && !performanceDetail.getCurrent().isEmpty()) || (performanceDetail.getData() != null && !performanceDetail.getData().isEmpty())) {
                        performanceList.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);

                        // The selected-filter chips are refreshed before the response is applied.
                        refreshSelectedFilters();
                        applyPerformance(performanceDetail);
                    } else {
                        performanceList.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    performanceList.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    AppUtils.logException(e);
                    AppUtils.showGenericError(getActivity());
                }
            }
        });

        task.execute();
    }
    private void onMetricResult(ActivityResult result) {
        // Only a successful result triggers a reload from offset 0.
        if (result.getResultCode() == Activity.RESULT_OK) {
            fetchPerformance(0, performanceModel.getValues());
        }
    }

    private void onAssessResult(ActivityResult result) {
        // This mirrors onMetricResult for the assessment screen. Only RESULT_OK reloads the first
        // page with the current selection.
        if (result.getResultCode() == Activity.RESULT_OK) {
            fetchPerformance(0, performanceModel.getValues());
        }
    }


    public static SkillsPerformanceFragment newInstance() {
        // The arguments bundle starts empty, so getSelectedUser returns null and isTeamView
        // returns false unless a caller adds those keys.
        SkillsPerformanceFragment fragment = new SkillsPerformanceFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /** The member whose skills are shown ("selectedUser" argument); null for the signed-in user. */
    private training.TrainingRecord getSelectedUser() {
        return (training.TrainingRecord) getArguments().getSerializable("selectedUser");
    }

    /** Whether the page shows the team's skills ("teamView" argument) rather than the user's own. */
    private boolean isTeamView() {
        return getArguments().getBoolean("teamView", false);
    }

    private void refreshSelectedFilters() {
        // The chips are rebuilt from the current selection values and the filter items.
        selectedFilters = FilterGroup.collectSelected(performanceModel.getValues(), this.items);

        if (!selectedFilters.isEmpty()) {
            // The adapter and its horizontal layout manager are created at the first non-empty
            // selection. Later calls only replace the adapter's items.
            if (selectedFiltersAdapter == null) {
                selectedFiltersAdapter = new SortIconAdapter();
                LinearLayoutManager llmHorizontal = new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false);

                // Nested scrolling is turned off for the horizontal chip row.
                selectedFiltersList.setNestedScrollingEnabled(false);
                selectedFiltersList.setLayoutManager(llmHorizontal);
                selectedFiltersList.setAdapter(selectedFiltersAdapter);

            }
            selectedFiltersAdapter.setItems(selectedFilters);
            selectedFiltersLayout.setVisibility(View.VISIBLE);
        } else {
            selectedFiltersLayout.setVisibility(View.GONE);
        }

    }

    private void applyPerformance(PerformanceDetail performanceDetail) {

        // These values are kept for onMetricClick and onAssessClick, which forward them to the
        // next screen.
        filterTypeValue = performanceDetail.getType();
        filterTabValue = performanceDetail.getTab();
        ratingTypeValue = performanceDetail.getRatingType();
        maxStars = performanceDetail.getNrOfStars();
        customLevelValues =  performanceDetail.getLevels();

        //performance
        if (AssessmentSource.findBy(performanceDetail.getTab()) == AssessmentSource.COMBINED) {
            this.combinedNoteLayout.setVisibility(View.VISIBLE);
            this.combinedNoteText.setText(AppUtils.translate("The weighted average resulting from online training and managers assessments"));
        } else {
            this.combinedNoteLayout.setVisibility(View.GONE);
        }
        // The adapter is created and attached once. Later responses reuse it through setData.
        if(!performanceAdapterInitialized){
            performanceAdapter = new SkillsAdapter(this);
            performanceList.setAdapter(performanceAdapter);
            performanceAdapterInitialized = true;
        }
        // The data list may be null here when only current jobs came back. In that case an
        // empty list is passed instead.
        performanceAdapter.setData(performanceDetail.getData() != null ? performanceDetail.getData() : new ArrayList(), ratingTypeValue, performanceDetail.getType(), performanceDetail.getTab());

        //jobs
        if (GroupMode.findBy(performanceDetail.getType()) == GroupMode.JOB && performanceDetail.getData() != null && !performanceDetail.getData().isEmpty()) {
            // The subtitle appears only for JOB grouping when the data list has entries.
            jobsSubtitleText.setText(AppUtils.translate("Skills strength for different jobs"));
            this.jobsSubtitleText.setVisibility(View.VISIBLE);
        } else {
            this.jobsSubtitleText.setVisibility(View.GONE);
        }
        // The current-jobs section shows only for JOB grouping with a non-empty current list.
        // Otherwise it is hidden, so changing the grouping away from JOB removes jobs shown
        // earlier.
        if(GroupMode.findBy(performanceDetail.getType()) == GroupMode.JOB && performanceDetail.getCurrent() != null && !performanceDetail.getCurrent().isEmpty()){
            currentJobsLayout.setVisibility(View.VISIBLE);
            if(!jobsAdapterInitialized){
                jobsAdapter = new SkillsAdapter(this);
                jobsList.setAdapter(jobsAdapter);
                jobsAdapterInitialized = true;
            }
            jobsAdapter.setData(performanceDetail.getCurrent(), ratingTypeValue, performanceDetail.getType(), performanceDetail.getTab());
            jobsTitleText.setText(AppUtils.translate("Current Jobs"));
        }else {
            currentJobsLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onFiltersLoaded(String json) {
        // A null state means the filter JSON could not be used, which leads to the failure branch
        // below.
        FilterState state = FilterState.parseForSelection(json);
        if (state != null) {
            // The filter icon becomes clickable only once filters have been parsed.
            filterIcon.setClickable(true);

            this.items = state.getItems();
            // Missing values are replaced by an empty FilterSelection, so later getValues calls
            // have an object to work on.
            this.performanceModel = state.getValues() != null ? state.getValues() : new FilterSelection();

            refreshSelectedFilters();
            fetchPerformance(0, this.performanceModel.getValues());
        } else {
            // On failure no performance fetch is started. The progress view is hidden and the
            // empty view is shown instead.
            filterIcon.setClickable(false);
            AppUtils.showGenericError(getActivity());
            this.performanceModel = new FilterSelection();
            noDataLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFiltersApplied(FilterSelection model, ArrayList updatedItems) {

        this.items = updatedItems;
        this.performanceModel = model;
        // The filter icon is marked as selected whenever a filter selection is applied.
        this.filterIcon.setSelected(true);

        refreshSelectedFilters();
        // A new selection always reloads from the first page, at offset 0.
        fetchPerformance(0, this.performanceModel.getValues());
    }

    @Override
    public void onMetricClick(long metricId, String metricName) {
        Bundle bundle = new Bundle();
        // metricName is the row's date-view text passed in by SkillsAdapter, which is either a
        // formatted date or the rank.
        bundle.putString("metricName", metricName);
        bundle.putLong("metricId", metricId);
        bundle.putString("filterType", filterTypeValue);
        bundle.putString("filterTab", filterTabValue);
        Intent I = new Intent(getActivity(), Activity_MetricsAssessmentsDetails.class);
        I.putExtras(bundle);
        metricLauncher.launch(I);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(LayoutIds2.skillsPerformanceFragment, container, false);

        noDataLayout = v.findViewById(ViewIds.progressLayout);
        emptyLayout = v.findViewById(ViewIds.emptyLayout);
        emptyText = v.findViewById(ViewIds.emptyText);
        emptyText.setText(AppUtils.translate("No assessments to show"));

        // Performance Recycler View
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        performanceList = v.findViewById(ViewIds.performanceList);
        performanceList.setLayoutManager(llm);

        //Jobs
        currentJobsLayout = (LinearLayout) v.findViewById(ViewIds.currentJobsLayout);
        jobsTitleText = v.findViewById(ViewIds.currentJobsTitle);
        jobsSubtitleText = v.findViewById(ViewIds.jobsSubtitle);

        LinearLayoutManager llm2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        jobsList = v.findViewById(ViewIds.currentJobsList);
        jobsList.setLayoutManager(llm2);


        this.combinedNoteLayout = v.findViewById(ViewIds.combinedNoteLayout);
        this.combinedNoteText = v.findViewById(ViewIds.combinedNoteText);

        this.selectedFiltersLayout = v.findViewById(ViewIds.selectedFiltersLayout);
        this.selectedFiltersList = v.findViewById(ViewIds.selectedFiltersList);

        this.filterIcon = v.findViewById(ViewIds.filterIcon);

        // The filter icon is tinted with the academy's main color.
        AppUtils.tintImage(filterIcon, Application_Schoox.getInstance().getAcademy().getMainColor());

        if (this.filterIcon != null) {
            this.filterIcon.setSelected(true);
            this.filterIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The dialog opens only after the filters have loaded and both
                    // performanceModel and items are set. Earlier taps do nothing.
                    if (SkillsPerformanceFragment.this.performanceModel != null && SkillsPerformanceFragment.this.items != null) {


                        // The items are handed over as a new ArrayList, so changes the dialog
                        // makes to that list don't reach this fragment until onFiltersApplied
                        // replaces items. The selected user's id, or "", and "1" for team view are
                        // passed as strings.
                        SortFilterDialog sfd = SortFilterDialog.newInstance(
                                SkillsPerformanceFragment.this.performanceModel.copy(),
                                new ArrayList(SkillsPerformanceFragment.this.items),
                                "skills",

                                getSelectedUser() != null ? String.valueOf(getSelectedUser().getId()) :"",
                                isTeamView()? "1" : ""
                        );


                        showDialog(sfd);
                    }
                }
            });
        }

        // Filters load each time the view is created. Their result arrives in onFiltersLoaded,
        // which starts the first performance fetch.
        FetchFiltersTask fetchFiltersTask = new FetchFiltersTask("skills", this, isTeamView()? "1" : "", "");
        fetchFiltersTask.execute();

        return v;
    }

    @Override
    public void onAssessClick(long metricId, String metricName) {
        Bundle bundle = new Bundle();
        bundle.putLong("metricId", metricId);
        bundle.putString("metricName", metricName);
        bundle.putInt("ratingType", this.ratingTypeValue);
        // customLevelValues and the other fields stay unset until a response has been applied, so
        // the assessment screen receives whatever the last applied response provided.
        bundle.putSerializable("customLevelValues", this.customLevelValues);
        bundle.putString("filterType", this.filterTypeValue);
        bundle.putString("filterTab", this.filterTabValue);
        bundle.putInt("maxStars", this.maxStars);

        Intent I = new Intent(getActivity(), Activity_PerformAssessment.class);
        I.putExtras(bundle);
        assessLauncher.launch(I);

    }
}

/*
 * Lists a user's on-the-job training courses page by page, with debounced search, a name sort, a
 * category filter and report downloads. onCreateView builds the views, the default filter and a
 * scroll listener, and onViewCreated subscribes to four static LiveData fields of ExportViewModel
 * before requesting the first page. Each delivered page goes through onReportLoaded into
 * showReportItems, which replaces or appends rows and controls the empty view and the paging
 * footer. Sort results arrive in onFiltersApplied and category picks arrive in onSelected, and
 * both reload from offset 0. A download either goes straight to email or a local export, or goes
 * through an action sheet and a confirm dialog.
 */
package core.schoox.dashboard.employees.job_training;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.ActionSheetFragment;
import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.OptionItem;
import core.schoox.utils.PermissionHelper;
import core.schoox.utils.SchooxActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;

import app.dashboard2.ExportViewModel;
import app.dashboard2.SyraLorDetailFragment;
import app.dashboard2.TrainingCourse;
import app.dashboard2.TrainingPage;

import app.dashboard3.ProgressFilterDialog;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.MenuRes;
import app.resources2.ViewIds;

/**
 * Serves as its own listener for the sort dialog, the category dialog, the action sheet and the
 * confirm dialog, so each result comes back through a callback method here.
 */
public class SyraLorFragment extends BaseFragment implements SortFilterDialog.ActionListener, ProgressFilterDialog.OnSelectionListener, ActionSheetFragment.ActionCallback, AlertDialogFragment.DialogClickListener {
    /**
     * Latest page delivered by pageState; its background-report flag decides between emailing the
     * report and exporting it locally.
     */
    private TrainingPage data;
    private RecyclerView list;
    private ExportViewModel viewModel;
    private Callback cb;
    private boolean isDboard;
    /**
     * Set from each page's load-more flag and cleared on a null or empty page; loadMore does
     * nothing while it is false.
     */
    private boolean hasMore;
    /**
     * Category id chosen in ProgressFilterDialog; 0 means no category, and any other value adds a
     * category chip and brand-tints the filter button.
     */
    private int tFilter = 0;
    /**
     * Seeds the "filtering" value of the default selection and is passed to the adapter on every
     * setData call.
     */
    private int filterType = 0;
    private String categoryName;
    private Application_Schoox app;
    private EditText searchText;
    private Handler handler;
    private ProgressBar spinner;
    private RelativeLayout emptyContainer;
    /**
     * Debounce deadline in epoch milliseconds, moved 2000 ms ahead by each qualifying keystroke.
     */
    private long lastUpdate = 0;
    /**
     * Set in onCreateView and handed to ProgressFilterDialog as its selection listener.
     */
    private SyraLorFragment self;
    private SyraLorDetailFragment detailFragment;
    private ImageView sort;
    private ImageView filter;
    private SortIconAdapter gridAdapter;
    private RecyclerView gridView;
    private LinearLayout gridContainer;
    private SyraLorAdapter adapter;
    private FilterSelection filterParams;
    /**
     * "1" for name ascending and "2" for name descending; createDefaultFilter sets it to "1"
     * before the first load.
     */
    private String sorting = "";
    /**
     * Rows handed to the adapter; the first page replaces it and later pages are appended to it.
     */
    private List<TrainingCourse> items = new ArrayList<>();
    /**
     * Makes the adapter get created and attached only on the first pageState delivery; later pages
     * reuse it.
     */
    private boolean isAdapterConfigured = false;

    /**
     * Registered while the fields are initialized, because a fragment must register result
     * launchers before it is created; a denied permission ends in onStoragePermissionResult doing
     * nothing.
     */
    private ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> {
                onStoragePermissionResult(result);
            });
    /**
     * Starts true from newInstance; each download path acts only while it is true and then clears
     * it, so later requests through those paths skip the download step.
     */
    private boolean isFirstTimeClick;

    /**
     * Only type and acId go into the arguments bundle; isDboard, cb, filterType and the click flag
     * are written straight into fields and are not in the arguments. filterType should be one of
     * the filtering ids 0 to 4 built in getFiltersList.
     */
    public static SyraLorFragment newInstance(String type, int acId, boolean isDboard, int filterType, Callback cb) {
        SyraLorFragment courseTrainingFragment = new SyraLorFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("acadId", acId);
        courseTrainingFragment.setArguments(args);
        courseTrainingFragment.isDboard = isDboard;
        courseTrainingFragment.cb = cb;
        courseTrainingFragment.isFirstTimeClick = true;
        courseTrainingFragment.filterType = filterType;
        return courseTrainingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the download item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Removes any items already in the menu before inflating, so only this fragment's download
        // item is shown.
        menu.clear();

        inflater.inflate(MenuRes.syraLorMenu, menu);

        MenuItem downloadReport = menu.findItem(ViewIds.downloadItem);
        downloadReport.setIcon(AppUtils.getTintedDrawable(Application_Schoox.getInstance(), DrawableRes.downloadIcon, AppUtils.getMenuIconColor()));

        super.onCreateOptionsMenu(menu, inflater);


    }

    private void downloadReport() {
        // Sends export code 3 with the user id, academy name, current sorting and trimmed search
        // text; the toast is shown at once, not when the export finishes.
        viewModel.exportTrainings(3, app.getCurrentUser().getUserId(), app.getCurrentUser().getAcademyName(), sorting, searchText.getText().toString().trim());
        AppUtils.showToast(getActivity(), AppUtils.translate("The report is on the way! Please check your downloads"));
    }

    private void sortDialog(View view) {
        // Passes filterParams.copy() instead of the live object; the live selection changes only
        // when onFiltersApplied copies the chosen values back.
        showDialog(SortFilterDialog.newInstance(filterParams.copy(), new ArrayList<>(getFiltersList()), "", "", ""));
    }

    private void filterDialog(View view) {
        // Passes the current tFilter so the dialog opens on the active category; the pick comes
        // back through onSelected.
        ProgressFilterDialog dialog = ProgressFilterDialog.newInstance("courses", tFilter, self);
        dialog.show(getActivity().getSupportFragmentManager(), "dialogSyraLorDashboardCategories");
    }

    private void importResults(int start, boolean showProgress) {

        // start is the row offset: 0 for a fresh list, or the current item count when loadMore
        // asks for the next page. The category, sorting, "filtering" value and search text are
        // read fresh on each call.
        viewModel.loadTrainings(app.getCurrentUser().getUserId(), tFilter, sorting, filterParams.getValues().get("filtering"), start, searchText.getText().toString().trim(), showProgress);


    }

    private ArrayList<FilterGroup> getFiltersList() {

        // Built anew on each call; the sort dialog shows it, and refreshSelection uses it to turn
        // stored values back into chip labels.
        ArrayList<FilterGroup> groups = new ArrayList<>();

        FilterGroup groupSort = new FilterGroup();
        groupSort.setId("sort");
        groupSort.setType("sorting");
        FilterOption nameAsc = new FilterOption();
        nameAsc.setId("name");
        nameAsc.setName(AppUtils.translate("Name"));
        nameAsc.setOrder("ASC");

        // Both sort options share the id "name" and differ only in order, so "sortBy" plus "sort"
        // pick one of them.
        FilterOption nameDesc = new FilterOption();
        nameDesc.setId("name");
        nameDesc.setName(AppUtils.translate("Name"));
        nameDesc.setOrder("DESC");


        ArrayList<FilterOption> options = new ArrayList<FilterOption>();
        options.add(nameAsc);
        options.add(nameDesc);
        groupSort.setOptions(options);
        groups.add(groupSort);

        FilterGroup groupFilter = new FilterGroup();
        groupFilter.setId("filtering");
        ArrayList<FilterOption> filterOptions = new ArrayList<FilterOption>();

        FilterOption allActiveCourses = new FilterOption();
        allActiveCourses.setId(String.valueOf(0));
        allActiveCourses.setName(AppUtils.translate("All Active Courses"));
        filterOptions.add(allActiveCourses);
        // The compliance option is added only for users with compliance enabled; ids are fixed
        // values, not list positions, so without it the ids are 0, 2, 3 and 4.
        if (Application_Schoox.getInstance().getCurrentUser().isComplianceEnabled()) {
            FilterOption complianceCourses = new FilterOption();
            complianceCourses.setId(String.valueOf(1));
            complianceCourses.setName(AppUtils.translate("Compliance Courses"));
            filterOptions.add(complianceCourses);
        }
        FilterOption archivedCourses = new FilterOption();
        archivedCourses.setId(String.valueOf(2));
        archivedCourses.setName(AppUtils.translate("Archived Courses"));
        filterOptions.add(archivedCourses);
        FilterOption allOnTheJobTraining = new FilterOption();
        allOnTheJobTraining.setId(String.valueOf(3));
        allOnTheJobTraining.setName(AppUtils.translate("All On-the-Job Training"));
        filterOptions.add(allOnTheJobTraining);
        FilterOption standaloneOnTheJobTraining = new FilterOption();
        standaloneOnTheJobTraining.setId(String.valueOf(4));
        standaloneOnTheJobTraining.setName(AppUtils.translate("Standalone On-the-Job Training"));
        filterOptions.add(standaloneOnTheJobTraining);
        groupFilter.setOptions(filterOptions);
        groups.add(groupFilter);


        return groups;

    }

    private void createDefaultFilter() {


        // Default selection is name ascending, with "filtering" set to the filterType given to
        // newInstance.
        HashMap<String, String> values = new HashMap<>();

        values.put("sortBy", "name");
        values.put("sort", "ASC");
        values.put("filtering", String.valueOf(filterType));

        filterParams = new FilterSelection();
        filterParams.setValues(values);

        String sortingBy = filterParams.getValues().get("sortBy");

        // sorting is derived here and again in onFiltersApplied from the applied selection.
        if (sortingBy != null && sortingBy.equalsIgnoreCase("name")) {

            String order = filterParams.getValues().get("sort");

            // For example "DESC" gives "2", while "ASC" or a missing order gives "1".
            if (order != null && order.equalsIgnoreCase("DESC")) {
                sorting = "2";
            } else {
                sorting = "1";

            }

        }

    }

    private void onStoragePermissionResult(boolean granted) {
        // A denied permission is ignored without any message.
        if (!granted) return;

        downloadReport();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.log("onCreateView");

        self = this;
        View rootView = inflater.inflate(LayoutIds2.syra_lor_fragment_dashboard, container, false);
        // Created in onCreateView, so it posts the debounced searches to the main thread's looper.
        handler = new Handler();
        sort = rootView.findViewById(ViewIds.sortButton);
        sort.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.roundButtonBackground));
        // The sort button is always brand-tinted; the filter button keeps its plain background
        // until onSelected tints it.
        AppUtils.tintBackground(sort, Application_Schoox.getInstance().getCurrentUser().getBrandColor());

        sort.setOnClickListener(sortClickListener);

        filter = rootView.findViewById(ViewIds.filterButton);
        filter.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.roundButtonBackground));

        filter.setOnClickListener(filterClickListener);

        list = rootView.findViewById(ViewIds.recyclerView);
        spinner = rootView.findViewById(ViewIds.progressBar);
        emptyContainer = rootView.findViewById(ViewIds.emptyContainer);
        Button messageView = rootView.findViewById(ViewIds.emptyMessage);
        messageView.setText(AppUtils.translate("No On-the-Job Training to show"));
        searchText = rootView.findViewById(ViewIds.searchText);
        searchText.setHint(AppUtils.translate("Search"));

        // app and viewModel must be set before any importResults; both are set here, and the first
        // import only happens in onViewCreated.
        app = (Application_Schoox) getActivity().getApplication();
        // Scoped to this fragment, so the instance survives configuration changes along with the
        // fragment.
        viewModel = new ViewModelProvider(this).get(ExportViewModel.class);

        final LinearLayoutManager llm = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        list.setLayoutManager(llm);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // load the next page once the last visible row is within 5 of the end
                int end = llm.getItemCount();
                // For example, with 40 items and the last visible row at 35, 40 <= 40 holds and
                // the next page is requested from offset 40.
                if (end <= llm.findLastVisibleItemPosition() + 5) {
                    // A shown footer marks a page request in flight, which keeps fast scrolling
                    // from starting overlapping requests.
                    if (!adapter.isFooterShown()) {
                        loadMore(end);
                    }
                }
            }

        });

        // Must run before any importResults, because importResults reads filterParams and sorting.
        createDefaultFilter();

        gridContainer = rootView.findViewById(ViewIds.selectedFiltersContainer);
        gridView = rootView.findViewById(ViewIds.selectedFiltersList);


        searchText.addTextChangedListener(new TextWatcher() {
            // runs only if no newer keystroke pushed the deadline further
            private void runNewSearch() {
                if (System.currentTimeMillis() >= lastUpdate)
                    importResults(0, true);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The adapter is null until the first page arrives, so typing before then
                // schedules no search.
                if (adapter != null) {
                    // Lengths 1 to 3 are ignored; clearing the field to empty reloads the
                    // unfiltered list.
                    if (s.length() > 3 || s.length() == 0) {
                        lastUpdate = System.currentTimeMillis() + 2000;
                        // Each qualifying keystroke posts its own runnable. With keystrokes at t=0
                        // and t=500, the deadline becomes 2500, so the runnable firing at 2000 is
                        // skipped and the one at 2500 runs the search.
                        handler.postDelayed(() -> runNewSearch(), 2000);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return rootView;
    }

    private void loadMore(int last) {
        // The footer flag stays set until showReportItems clears it for the returned page.
        if (!adapter.isFooterShown() && hasMore) {
            adapter.setFooterShown(true);
            adapter.notifyDataSetChanged();
            // Passes false for the progress flag, unlike the fresh loads triggered by search, sort
            // or category changes.
            importResults(last, false);
        }
    }

    /**
     * The category option is added before the chips are set, so it appears in the grid. The grid
     * adapter is created lazily on the first non-empty selection.
     */
    private void refreshSelection() {

        // Maps the stored "sortBy", "sort" and "filtering" values onto matching options so they
        // can be shown as chips.
        ArrayList<FilterOption> filters = FilterGroup.collectSelected(filterParams.getValues(), getFiltersList());

        // The category chip is put at index 0 and carries only a name.
        if (tFilter != 0) {
            FilterOption option = new FilterOption();
            option.setName(categoryName);
            filters.add(0, option);
        }

        if (!filters.isEmpty()) {

            if (gridAdapter == null) {

                gridAdapter = new SortIconAdapter();

                LinearLayoutManager llm = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);

                gridView.setNestedScrollingEnabled(false);
                gridView.setLayoutManager(llm);
                gridView.setAdapter(gridAdapter);
            }

            gridAdapter.setItems(filters);

            gridContainer.setVisibility(View.VISIBLE);
        } else {
            gridContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == ViewIds.downloadItem) {

            // On the dashboard with a detail fragment set, three download choices are offered; in
            // every other case the report is handled directly.
            if (isDboard) {

                if (detailFragment != null) {

                    ArrayList<OptionItem> options = new ArrayList<>();
                    options.add(new OptionItem(DrawableRes.homeAssignmentsIcon, AppUtils.translate("Download all Home Assignments"), "downloadHomeAssignments"));
                    options.add(new OptionItem(DrawableRes.signaturesIcon, AppUtils.translate("Download all Signatures"), "downloadSignatures"));
                    options.add(new OptionItem(DrawableRes.reportIcon, AppUtils.translate("Download On-the-Job Training report"), "downloadReport"));

                    showDialog(ActionSheetFragment.newInstance(options));
                } else {

                    if (isFirstTimeClick) {

                        // A background report is emailed through emailReport; otherwise storage
                        // permission is checked and the report is exported locally.
                        if (data != null && data.isBackgroundReport()) {
                            emailReport();
                        } else {
                            requestStoragePermission();
                        }
                        isFirstTimeClick = false;
                        // Consumes the tap; once the flag is false, the tap falls through to the
                        // superclass.
                        return true;
                    }
                }

            } else {

                if (isFirstTimeClick) {

                    if (data != null && data.isBackgroundReport()) {
                        emailReport();
                    } else {
                        requestStoragePermission();
                    }
                    isFirstTimeClick = false;
                    return true;
                }

            }
        }
        return super.onOptionsItemSelected(item);
    }

    private View.OnClickListener sortClickListener = view -> onSortClicked(view);

    private void onSortClicked(View view) {
        sortDialog(view);
    }

    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            filterDialog(view);

        }
    };

    @Override
    public void onDialogClick(String tag, boolean positive, Serializable data) {
        // Cancel is ignored; tag is the request id that showDownloadConfirm set, so it names the
        // chosen action.
        if (!positive) return;
        switch (tag) {
            case "downloadHomeAssignments":
                // detailFragment was non-null when the action sheet was offered, since only that
                // branch builds the sheet.
                detailFragment.downloadHomeAssignments();
                break;
            case "downloadSignatures":
                detailFragment.downloadSignatures();
                break;
            case "downloadReport":
                if (isFirstTimeClick) {
                    if (this.data != null && this.data.isBackgroundReport()) {

                        emailReport();
                    } else {
                        requestStoragePermission();
                    }
                    isFirstTimeClick = false;
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The LiveData fields are static on ExportViewModel; observing with the view lifecycle
        // owner stops delivery when this view is destroyed.
        ExportViewModel.pageState.observe(this.getViewLifecycleOwner(), this::onReportLoaded);

        ExportViewModel.loadingState.observe(this.getViewLifecycleOwner(), this::onLoadFailed);

        ExportViewModel.exportState.observe(this.getViewLifecycleOwner(), this::onEmailReportSent);

        ExportViewModel.busyState.observe(this.getViewLifecycleOwner(), this::onLoadingChanged);

        // The first page is requested once all four observers are in place.
        importResults(0, true);

    }

    private void onReportLoaded(TrainingPage payload) {
        data = payload;

        if (!isAdapterConfigured) {

            adapter = new SyraLorAdapter();

            list.setAdapter(adapter);

            isAdapterConfigured = true;
        }

        spinner.setVisibility(View.GONE);

        // The view model's current page decides whether showReportItems replaces the rows or
        // appends them.
        showReportItems(data, viewModel.getCurrentPage());

        refreshSelection();

        // On the dashboard the list's margins are zeroed.
        if (isDboard) {

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) list.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            list.setLayoutParams(params);

        }
    }

    private void onLoadFailed(Integer error) {

        AppUtils.showErrorToast(getActivity());
    }

    private void onEmailReportSent(String message) {
        if (message != null) {
            AppUtils.showToast(getActivity(), AppUtils.translate("The report is on the way! Please check your email"));
            // Reset to null because LiveData sends its last value again to a new observer, which
            // would repeat the toast after the view is recreated.
            ExportViewModel.exportState.postValue(null);
        }
    }

    private void onLoadingChanged(Boolean busy) {

        // While busy the list and the empty view are hidden; when loading ends only the spinner is
        // hidden, and showReportItems decides which of the other two to show.
        if (busy) {
            spinner.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.GONE);

        } else {
            spinner.setVisibility(View.GONE);
        }


    }

    @Override
    public void onSelected(int fId, String categoryName) {

        // Stored before importResults, which reads tFilter, and before refreshSelection later uses
        // categoryName for the chip.
        this.categoryName = categoryName;
        this.tFilter = fId;
        filter.setSelected(fId!=0);
        importResults(0, true);

        // Category 0 restores the idle tint; any other category uses the user's brand color.
        if(fId==0){
            filter.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorRes.filterIdleTint)));

        }else
            AppUtils.tintBackground(filter, Application_Schoox.getInstance().getCurrentUser().getBrandColor());

    }

    public interface Callback {
        void onTrainingSelected(TrainingCourse course);
    }

    public void requestStoragePermission() {

        // A true return starts the export at once; otherwise the export waits for a grant reported
        // through onStoragePermissionResult.
        if(PermissionHelper.requestPermission((SchooxActivity) getActivity(), permissionLauncher, 1)) {

            downloadReport();
        }

    }

    public void emailReport() {
        // Sends the user id, trimmed search text and current sorting, without the category or
        // filtering value.
        viewModel.requestData(app.getCurrentUser().getUserId(), searchText.getText().toString().trim(), sorting, false);
    }

    @Override
    public void onActionSelected(String tag, String title, Serializable data) {

        // Every action-sheet choice goes through a confirm dialog whose request id is the tag, so
        // onDialogClick can tell the actions apart.
        showDownloadConfirm(tag);
    }

    private void showDownloadConfirm(String tag) {
        // A tag outside the three cases leaves the message empty.
        String message = "";

        switch (tag) {
            case "downloadHomeAssignments":
                message = AppUtils.translate("All Home Assignments will be downloaded. Continue?");
                break;
            case "downloadSignatures":
                message = AppUtils.translate("All Signatures will be downloaded. Continue?");
                break;
            case "downloadReport":
                message = AppUtils.translate("A report for all On-the-Job Trainings will be prepared. Continue?");
                break;

        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder()
                .setRequestId(tag)
                .setMessage(AppUtils.translate(message))
                .setOkText(AppUtils.translate("OK"))
                .setCancelText(AppUtils.translate("Cancel"));

        AlertDialogFragment dialog = builder.build();
        dialog.show(getChildFragmentManager(), tag);
    }

    /**
     * start comes from viewModel.getCurrentPage(). A value of 0 means a fresh list: the items are
     * replaced and an empty result shows the empty view. Any other value appends to the list, and
     * an empty page only hides the footer.
     */
    private void showReportItems(TrainingPage result, int start) {

        // A null payload shows an error and stops paging; only a fresh list switches to the empty
        // view.
        if (result == null) {
            AppUtils.showErrorToast(getActivity());
            hasMore = false;
            if (start == 0) {
                emptyContainer.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
            return;
        }

        this.hasMore = result.isLoadMore();


        // An empty page ends paging; on a fresh list it shows the empty view, and on a later page
        // it only hides the footer.
        if (result.getTrainings() == null || result.getTrainings().isEmpty()) {

            hasMore = false;

            if (start == 0) {
                emptyContainer.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            } else {
                adapter.setFooterShown(false);
                adapter.notifyDataSetChanged();
            }
        } else {
            emptyContainer.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            adapter.setFooterShown(false);
            if (start == 0) {
                // The field takes the page's own list, so later pages are appended to that list.
                items = result.getTrainings();

            } else {
                this.items.addAll(result.getTrainings());

            }

            // The adapter always receives the whole accumulated list, not just the new page.
            adapter.setData(getActivity(), items, cb, isDboard, filterType);
        }
    }


    @Override
    public void onFiltersApplied(FilterSelection f, ArrayList groups) {

        // The three keys are copied from the dialog's selection into the live filterParams; any
        // other keys already stored are kept.
        filterParams.getValues().remove("sort");
        filterParams.getValues().put("sort", f.getValues().get("sort"));

        filterParams.getValues().remove("sortBy");
        filterParams.getValues().put("sortBy", f.getValues().get("sortBy"));

        filterParams.getValues().remove("filtering");
        filterParams.getValues().put("filtering", f.getValues().get("filtering"));

        // sorting is recomputed only when "sortBy" is "name"; for example "name" with "DESC" gives
        // "2", and any other sortBy keeps the previous value.
        if ("name".equalsIgnoreCase(filterParams.getValues().get("sortBy"))) {
            sorting = "DESC".equalsIgnoreCase(filterParams.getValues().get("sort")) ? "2" : "1";
        }

        // Any applied change reloads from offset 0 with the spinner.
        importResults(0, true);
    }

    /**
     * A non-null detail fragment makes the dashboard download item open the three-choice action
     * sheet instead of downloading directly.
     */
    public void setDetailFragment(SyraLorDetailFragment detailFragment) {
        this.detailFragment = detailFragment;
    }


}

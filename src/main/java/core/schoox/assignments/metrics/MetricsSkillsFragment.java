/*
 * Shows a paged, searchable list of skills the user can tick, and reports each change in the
 * selection to a SkillSelectionHolder. Loading starts with a request for filter options. Whether
 * that request succeeds or fails, the sort and filter buttons are wired and the first skill page
 * is requested. Sort changes arrive from SortFilterDialog through onFiltersApplied, and category
 * and type changes from a filters activity through onFilterResult. Either one restarts the list at
 * offset 0, and skillsRequestId ties each reply to the load that started it, so results of a
 * superseded search or filter are dropped.
 */
package core.schoox.assignments.metrics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import model.MetricsSkillsRequest;
import model.MetricsSkillsResponse;
import model.ItemSummary;
import model.SkillFiltersRequest;
import model.SkillSelectionHolder;

import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterState;
import app.filter.FilterSelection;
import app.filter.SortFilterDialog;

import java.util.Objects;

import resources.LayoutIds;
import resources.StyleIds;
import app.resources2.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MetricsSkillsFragment extends BaseFragment implements SkillSelectAdapter.SelectionListener, SortFilterDialog.ActionListener {
    /**
     * Skills chosen so far, shared with the adapter and the SkillSelectionHolder. Each entry is
     * flagged when added, and entries are matched by id.
     */
    private ArrayList selectedSkills = new ArrayList();
    private RecyclerView recyclerView;
    private SkillSelectAdapter adapter;
    private RelativeLayout loadingLayout;
    private RelativeLayout emptyLayout;
    /**
     * Sort and filter values sent with every skill request. loadSkills creates an empty one if
     * none exists, and parseFilters or onFiltersApplied replaces it.
     */
    private FilterSelection filterModel;
    /**
     * Sort groups shown by SortFilterDialog; onFiltersApplied refills this same list in place.
     */
    private ArrayList filterOptions = new ArrayList();
    private SkillSelectionHolder selectionListener;
    private ImageView sortButton, filterButton;

    private ArrayList skills;
    private boolean hasMoreSkills;
    private Handler handler;
    private String searchText = "";
    /**
     * Category and type picked in the filters activity. categoryId is sent with each request,
     * while typeId reaches the server only as the "filter" value; the names are passed back to
     * that activity when it opens.
     */
    private long categoryId = 0;
    private long typeId = 0;
    private String categoryName = "Choose Category";
    private String typeName = "Choose Type";
    private long lastSearchTime;
    /**
     * Incremented by every first-page load, while later pages reuse the current value. A search
     * starts load 3, and scrolling fetches offset 20 under id 3. A new search then starts load 4,
     * so when the offset-20 reply arrives its id 3 no longer matches and it is ignored.
     */
    private int skillsRequestId;

    /**
     * Registered as a field initializer so the launcher exists before the fragment is created, as
     * the Activity Result API requires; results go to onFilterResult.
     */
    ActivityResultLauncher<Intent> filterLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            onFilterResult(result);
        }
    });

    public static MetricsSkillsFragment newInstance() {
        MetricsSkillsFragment frag = new MetricsSkillsFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.fragmentMetricsSkills, null);
        initViews(view);
        // The skill list is not requested here; loadFilterOptions starts it from its callbacks
        // once the filters have loaded or failed.
        loadFilterOptions();

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initViews(View v) {
        loadingLayout = v.findViewById(ViewIds.loadingView);
        emptyLayout = v.findViewById(ViewIds.emptyView);

        TextView txtInfo = v.findViewById(ViewIds.emptyText);
        txtInfo.setText(AppUtils.translate("No skills to show"));

        adapter = new SkillSelectAdapter( this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = v.findViewById(ViewIds.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Load the next page once the list is scrolled close to its end
                int pos = layoutManager.getItemCount();
                // Fires when the last visible row is within five rows of the end; the item count
                // becomes the offset of the next page.
                if (pos <= layoutManager.findLastVisibleItemPosition() + 5 && !adapter.isFooterVisible()) {

                    loadMore(pos);
                }
            }
        });
        sortButton = v.findViewById(ViewIds.sortButton);
        filterButton = v.findViewById(ViewIds.filterButton);

        handler = new Handler();
        EditText etSearch = v.findViewById(ViewIds.searchInput);

        etSearch.setHint(AppUtils.translate("Search"));
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
               // Lengths 1 to 3 are ignored, and an empty box reloads with an empty search. Each
               // qualifying keystroke moves the deadline one second ahead.
               if (adapter != null && (s.length() > 3 || s.length() == 0) ) {
                    lastSearchTime = System.currentTimeMillis() + 1000;

                    // Search only when no further typing happened within the delay
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Only the runnable of the last keystroke in a one-second window gets
                            // through. With keys at 0 and 700 ms the deadline is 1700, so the run
                            // at 1000 ms does nothing.
                            if (System.currentTimeMillis() >= lastSearchTime) {
                                searchText = s.toString();
                                searchSkills(searchText);
                            }
                        }
                    }, 1000);
                }
            }
        });
    }

    private void loadMore(int pos) {
        // The visible footer marks a page load in flight, so repeated scroll events cannot start
        // duplicate requests.
        if (!adapter.isFooterVisible() && hasMoreSkills) {
            adapter.setFooterVisible(true);
            adapter.notifyDataSetChanged();
            loadSkills(pos, searchText, false);
        }
    }

    /**
     * Pushes the current selection to the adapter, for example after setSelectedSkills has
     * replaced the list; it does nothing before the view exists.
     */
    public void refreshAdapter() {
        RecyclerView rv = recyclerView;
        if (rv != null && rv.getAdapter() != null) {
            SkillSelectAdapter adapter = (SkillSelectAdapter) rv.getAdapter();
            adapter.setSelectedItems(selectedSkills);
        }
    }
    private void loadFilterOptions() {

        SkillFiltersRequest request = new SkillFiltersRequest(Application_Schoox.getInstance().getSettings().getBaseUrl(), "", "", new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                setLoading(true);
            }

            @Override
            public void onSuccess(JSONObject response) {
                sortButton.setVisibility(View.VISIBLE);
                parseFilters(response);
                // parseFilters has already started a first-page load. The call below increments
                // skillsRequestId again, so only the later reply is applied.
                setupButtons();
                loadSkills(0, searchText, true);
            }

            @Override
            public void onError(String error) {
                // On filter failure the sort button is hidden and the skills load with the
                // default filter values.
                sortButton.setVisibility(View.GONE);
                // Buttons are still wired, and the skills load with whatever filterModel
                // loadSkills finds or creates.
                setupButtons();
                loadSkills(0, searchText, true);
            }

            @Override
            public void onFinish() {
                setLoading(false);
            }
        });
        request.execute();
    }

    private void loadSkills(final int pos, String search, final boolean loading) {
        // When the filter request failed, no model exists yet, so an empty selection is created
        // for getValues.
        if (filterModel == null) {
            filterModel = new FilterSelection();
        }
        final int requestId = pos == 0 ? ++skillsRequestId : skillsRequestId;
        MetricsSkillsRequest request = new MetricsSkillsRequest(Application_Schoox.getInstance().getSettings().getBaseUrl(),  search, pos, categoryId, filterModel.getValues(), new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                if (loading) {
                    setLoading(true);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                // A reply from a load that a newer first-page load has superseded is dropped
                // without touching the list.
                if (requestId != skillsRequestId) {
                    return;
                }
                MetricsSkillsResponse skillsResponse = MetricsSkillsResponse.fromJson(response);
                handleSkillsResponse(skillsResponse, pos);
            }

            @Override
            public void onError(String error) {
                if (requestId != skillsRequestId) {
                    return;
                }
                AppUtils.showErrorMessage(getActivity());
                // A failed first page keeps the current list. On a later page, hiding the footer
                // lets loadMore retry on the next scroll.
                if (pos != 0) {
                    adapter.setFooterVisible(false);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                if (loading) {
                    setLoading(false);
                }
            }
        });

        request.execute();
    }

    private void parseFilters(JSONObject response) {
        // Builds one sort group with two options on name, ascending and descending. The default
        // values sort ascending by name and filter by the current typeId.
        try {
            FilterState state = new FilterState();
            ArrayList items = new ArrayList<>();

            FilterGroup sort = new FilterGroup();

            sort.setId("sort");
            sort.setType("sorting");

            ArrayList options = new ArrayList<>();

            FilterOption option = new FilterOption();
            option.setId("name");
            option.setName(AppUtils.translate("Alphabetical"));
            option.setOrder("ASC");

            FilterOption option1 = new FilterOption();
            option1.setId("name");
            option1.setName(AppUtils.translate("Alphabetical"));
            option1.setOrder("DESC");


            options.add(option);
            options.add(option1);
            sort.setOptions(options);

            items.add(sort);

            state.setItems(items);

            FilterSelection selection = new FilterSelection();
            HashMap values = new HashMap<>();
            values.put("sort", "ASC");
            values.put("sortBy", "name");
            values.put("filter", String.valueOf(typeId));
            selection.setValues(values);
            state.setValues(selection);
            filterOptions = state.getItems();
            filterModel = state.getValues();

            // Starts the first page with the new model; the caller in onSuccess starts another one
            // right after.
            loadSkills(0, searchText, true);
        } catch (Exception e) {
            // If building the state throws, filterModel stays as it was and the empty view is
            // shown.
            AppUtils.logException(e);
            AppUtils.showErrorMessage(getActivity());
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
    /**
     * A skill counts as selected only if a stored entry with the same id is still flagged; an
     * unflagged entry with that id does not block adding it again.
     */
    private boolean isAlreadySelected(ItemSummary skill) {
        for (ItemSummary m : (ArrayList<ItemSummary>) selectedSkills) {
            if (skill.getId() == m.getId() && m.isFlagged()) {
                return true;
            }
        }
        return false;
    }
    private void searchSkills(String txt) {
        loadSkills(0, txt, true);
    }
    /**
     * Both icons take the theme colour. The sort sheet still checks for a model and options before
     * opening.
     */
    private void setupButtons() {
        AppUtils.tintIcon(sortButton, Application_Schoox.getInstance().getSettings().getThemeColor());
        sortButton.setOnClickListener(v -> openSortSheet(v));
        AppUtils.tintIcon(filterButton, Application_Schoox.getInstance().getSettings().getThemeColor());
        filterButton.setOnClickListener(v -> openFilters(v));
    }

    @Override
    public void onAllSelectionChanged(boolean checked) {

    }

    @Override
    public void onItemSelected(ItemSummary metric) {
        // Duplicate taps are ignored. The holder gets the whole list after each change, so
        // setSelectionListener must be called before the user can tick a skill.
        if (!isAlreadySelected(metric)) {
            metric.setFlagged(true);
            selectedSkills.add(metric);
            selectionListener.onItemsUpdated(selectedSkills);
        }
    }

    @Override
    public void onItemDeselected(ItemSummary metric) {
        // Removes only the first entry with a matching id and clears the flag on the passed item,
        // which may be a different object from the stored entry.
        for (int i = 0; i < selectedSkills.size(); i++) {
            if (((ItemSummary) selectedSkills.get(i)).getId() == metric.getId()) {
                metric.setFlagged(false);
                selectedSkills.remove(i);
                selectionListener.onItemsUpdated(selectedSkills);
                break;
            }
        }
    }

    @Override
    public void onInfoClicked(ItemSummary item) {
        showDescription(item);
    }

    private void showDescription(ItemSummary item) {
      // The description passes through the translator before display, in a dialog on the child
      // fragment manager tagged "description".
      new AlertDialogFragment.Builder()
              .setTheme(StyleIds.alertDialogTheme)
              .setTitle(AppUtils.translate("Description"))
              .setMessage(AppUtils.translate(item.getDescription()))
              .setOkText(AppUtils.translate("OK"))
              .build()
              .show(getChildFragmentManager(), "description");
    }
    public void setSelectionListener(SkillSelectionHolder listener) {
        this.selectionListener = listener;
    }

    /**
     * Keeps the caller's list itself, so later selections and deselections change that list
     * directly.
     */
    public void setSelectedSkills(ArrayList l) {
        selectedSkills = l;
    }
    private void setLoading(boolean load) {
        loadingLayout.setVisibility(load ? View.VISIBLE : View.GONE);
    }

    /**
     * Offset 0 replaces the stored skills, and any other offset appends. The adapter also gets the
     * selection so that chosen rows stay marked.
     */
    private void handleSkillsResponse(MetricsSkillsResponse skillsResponse, int pos) {
        setLoading(false);
        // A null reply ends paging, and on the first page it switches to the empty view.
        if (skillsResponse == null) {
            AppUtils.showErrorMessage(getActivity());
            hasMoreSkills = false;
            if (pos == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            hasMoreSkills = skillsResponse.isHasMore();
            // An empty page ends paging; on a later page only the footer is hidden.
            if (skillsResponse.getSkills() == null || skillsResponse.getSkills().isEmpty()) {
                hasMoreSkills = false;
                if (pos == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    adapter.setFooterVisible(false);
                    adapter.notifyDataSetChanged();
                }
            } else {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setFooterVisible(false);
                if (pos == 0) {
                    skills = skillsResponse.getSkills();
                } else {
                    skills.addAll(skillsResponse.getSkills());
                }
                adapter.setItems(skills, selectedSkills);
            }
        }
    }

    private void onFilterResult(ActivityResult result) {
        // Only an OK result with extras changes anything, so cancelling leaves the filters as they
        // were. Missing keys fall back to 0 and empty names.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            if (result.getData().getExtras() != null) {
                Bundle b = result.getData().getExtras();
                categoryId = b.getLong("categoryId", 0);
                categoryName = b.getString("categoryName", "");
                typeId = b.getLong("type", 0);
                typeName = b.getString("typeName", "");
                filterButton.setSelected(true);

                // The values are rebuilt with sort reset to ascending by name, so a sort picked
                // earlier in the sort sheet is replaced here.
                HashMap values = new HashMap<>();
                values.put("sort", "ASC");
                values.put("sortBy", "name");
                values.put("filter", String.valueOf(typeId));
                filterModel.setValues(values);

                loadSkills(0, searchText, true);
            }
        }
    }

    private void openSortSheet(View v) {
        // Opens the sheet only when both the model and the options exist.
        if (filterModel != null && filterOptions != null) {
            SortFilterDialog sheet = SortFilterDialog.newInstance(
                    Objects.requireNonNull(filterModel),
                    Objects.requireNonNull(filterOptions), "", "", "");
            showDialog(sheet);
        }
    }

    private void openFilters(View v) {
        // The current ids and names go to the filters activity, whose result returns through
        // filterLauncher to onFilterResult.
        Intent intent = new Intent(getActivity(), Activity_FiltersSelection.class);
        Bundle b = new Bundle();
        b.putLong("categoryId", categoryId);
        b.putString("categoryName", categoryName);
        b.putLong("type", typeId);
        b.putString("typeName", typeName);
        intent.putExtras(b);
        filterLauncher.launch(intent);
    }

    @Override
    public void onFiltersApplied(FilterSelection updated, ArrayList filters) {
        // Adopts the dialog's selection and refills the existing options list, so the next sheet
        // shows the updated groups.
        filterModel = updated;
        filterOptions.clear();
        filterOptions.addAll(filters);

        // The empty view is hidden before the reload; handleSkillsResponse shows it again if the
        // new first page is empty.
        emptyLayout.setVisibility(View.GONE);
        loadSkills(0, searchText, true);
    }

}

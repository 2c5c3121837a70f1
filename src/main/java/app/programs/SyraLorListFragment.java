/*
 * Displays a paged, searchable and filterable list of on-the-job training programs and opens the
 * matching screen when one is tapped. Its ListParams holds the query settings and the items loaded
 * so far; it comes from the arguments or the saved state and is written back on save. After the
 * view is created, it observes the view model's LiveData to toggle the progress, footer, empty and
 * error views and to append each page of results, then starts the filter load. onFiltersLoaded
 * builds the chip rows and requests the first page. Search, filter changes, category picks, the
 * empty button and a local broadcast all reload from offset 0 through fetchPage, while scrolling
 * near the end requests the next offset.
 */
package app.programs;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.job_training_new.Activity_SyraLorMembers;
import core.schoox.job_training_new.job_training_card.Activity_SyraLor;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.catalog.Category;
import app.catalog.LibraryFile;
import app.filter.FetchFiltersTask;
import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.FilterState;
import app.filter.FiltersLoadListener;
import app.filter.SortFilterDialog;
import app.filter.SortIconAdapter;

import app.resources2.Academy;
import app.resources2.DimenIds;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SyraLorListFragment extends BaseFragment
        implements FiltersLoadListener, SortFilterDialog.ActionListener {

    /**
     * Filter groups from the last filter load or dialog result; both the filter dialog and
     * buildRows need them.
     */
    private ArrayList filterGroups;
    /**
     * Restored in onCreate and saved in onSaveInstanceState, so the search text, the category and
     * the items already loaded survive recreation.
     */
    private ListParams state;

    private EditText searchBox;
    private ImageView actionButton;
    /**
     * Current filter selection; it stays null until filters load, and the filter button ignores
     * clicks until then.
     */
    private FilterSelection result;
    private Button emptyButton;

    private SortIconAdapter chipAdapter;
    private ProgramListViewModel viewModel;
    /**
     * Chip rows built by buildRows from the selected filter options, with the category header
     * first when one applies.
     */
    private ArrayList rows;

    private SyraLorAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private RelativeLayout emptyContainer;
    private RecyclerView chipList;

    /**
     * Debounces the search box by holding the pending search runnable.
     */
    private Handler handler;

    /**
     * Team mode is sent to the server as the flag "1", and any other mode as an empty string.
     */
    public boolean isTeamMode() {

        return state.mode == JT_CONTEXT_TEAM;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered on attach and removed on detach, so the receiver lives across view
        // recreation; any broadcast with this action reloads from the first item.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver,
                new IntentFilter("update-ojt-members-list"));
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchPage(0);
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Saved state takes precedence over the arguments so that a recreated fragment keeps its
        // loaded items and query; either bundle must carry a ListParams under "state".
        restoreState(bundle != null ? bundle : getArguments());
        viewModel = new ViewModelProvider(this).get(ProgramListViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds2.syraLorList, null);
        setupViews(v);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // The whole ListParams is serialized, including the items already loaded.
        out.putSerializable("state", state);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // These observers follow the view lifecycle, so they stop with the view; each of them
        // ignores null values.
        viewModel.getLoadingVisible().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visible) {
                if (visible == null) return;

                progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });

        viewModel.getPagingVisible().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visible) {
                if (visible == null) return;

                // setShowFooter does not refresh the list, so the adapter is notified right after.
                adapter.setShowFooter(visible);
                adapter.notifyDataSetChanged();
            }
        });

        viewModel.getEmptyVisible().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visible) {
                if (visible == null) return;

                emptyButton.setText(AppUtils.translate("No On-the-Job Training to show"));
                emptyButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });

        viewModel.getErrorVisible().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visible) {
                if (visible == null) return;
                if (visible) AppUtils.showError(getHostActivity());
            }
        });

        // Each delivered page is appended to the accumulated list, and the same list is handed
        // back to the adapter; fetchPage(0) clears it before a fresh load.
        viewModel.getResults().observe(getViewLifecycleOwner(), new Observer<List>() {
            @Override
            public void onChanged(List elements) {
                state.items.addAll(elements);
                adapter.setItems(state.items);
            }
        });

        // Loading stays visible from here until the filter callback either fetches the first page
        // or shows the empty state.
        viewModel.hideStates();
        new FetchFiltersTask("ojt", this, isTeamMode() ? "1" : "", "").execute();
        viewModel.getLoadingVisible().postValue(true);

    }

    public String getModuleType() {
        return "ojt";
    }

    /**
     * Travels in the fragment's Bundle, so every field value, including items and acad, must be
     * serializable for putSerializable to succeed.
     */
    public static class ListParams implements Serializable {
        public List items;

        public final int mode;
        public String headerTitle;
        public String searchText;
        public int level;
        /**
         * "0" means no category is selected; buildRows skips the header chip while the field holds
         * that value.
         */
        public String selectedId = "0";
        public Academy acad;
        public boolean mineOnly;
        public long ownerId;
        public String filterType = "";

        /**
         * Starts without the mine-only restriction and with an empty search.
         */
        public ListParams(Academy acad, long ownerId, int mode) {
            this(acad, ownerId, mode, false, "");
        }

        public ListParams(Academy acad, long ownerId, int mode,
                          boolean mineOnly, String searchText) {
            this.acad = acad;
            this.ownerId = ownerId;
            this.mode = mode;
            this.searchText = searchText;
            this.mineOnly = mineOnly;
        }
    }

    private static final int JT_CONTEXT_TEAM = 2;

    /**
     * start is an item offset, not a page number. Offset 0 first swaps in a new empty list and
     * clears the adapter, so a reload never mixes old rows with new ones. A missing filter
     * selection is sent as an empty map.
     */
    private void fetchPage(int start) {
        updateChips();
        if (start == 0) {
            state.items = new ArrayList();
            adapter.setItems(state.items);
        }
        viewModel.loadPrograms(
                state.ownerId,
                state.mineOnly,
                start,
                state.searchText,
                state.selectedId,
                state.acad.getId(),
                state.level,
                isTeamMode() ? "1" : "",
                result != null ? result.getValues() : new HashMap<>(),
                state.filterType
        );
    }

    private void setupViews(View view) {
        final Context context = getContext();

        // Created while the view is set up, so its callbacks run on the main thread.
        handler = new Handler();

        searchBox = view.findViewById(ViewIds.searchBox);
        if (searchBox != null) {
            searchBox.setHint(AppUtils.translate("Search"));
            searchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    // Every keystroke cancels the pending search, so only the last change within a
                    // second is searched.
                    handler.removeCallbacksAndMessages(null);
                    // One or two characters start nothing because the pending search is already
                    // cancelled, an empty box clears the search, and three or more characters are
                    // trimmed before use. The length is checked before trimming, so "  a" searches
                    // for "a".
                    if (charSequence.length() < 3) {
                        if (charSequence.length() != 0) {
                            return;
                        } else {
                            state.searchText = "";
                        }
                    } else {
                        state.searchText = charSequence.toString();
                        state.searchText = state.searchText.trim();
                    }

                    // Runs the search one second after the last qualifying change; for example,
                    // typing "abc" searches for "abc" once the user pauses.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setSearchTerm(state.searchText);
                        }
                    }, 1000);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }

        actionButton = view.findViewById(ViewIds.filterButton);
        final boolean highlighted = Application_Schoox.getInstance().getSettings().isIconHighlighted();
        AppUtils.applyIconStyle(actionButton, highlighted);

        progressBar = view.findViewById(ViewIds.loadingProgress);

        emptyButton = view.findViewById(ViewIds.emptyButton);
        emptyButton.setText(AppUtils.translate("No On-the-Job Training to show"));
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchPage(0);
            }
        });

        chipList = view.findViewById(ViewIds.chipList);

        emptyContainer = view.findViewById(ViewIds.headerContainer);
        ViewCompat.setElevation(emptyContainer, getResources().getDimension(DimenIds.containerElevation));

        recyclerView = view.findViewById(ViewIds.syraLorRecycler);
        recyclerView.setAdapter(adapter = new SyraLorAdapter());
        // One span per row, since getSpanSize returns 1 for every position, footer included.
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.hasFooter()) {
                    adapter.getItemCount();
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(context,
                layoutManager.getOrientation());
        divider.setDrawable(
                ContextCompat.getDrawable(context, DrawableRes.listDivider));
        recyclerView.addItemDecoration(divider);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int horizontalDelta, int verticalDelta) {
                super.onScrolled(recyclerView, horizontalDelta, verticalDelta);

                // The item count, less the paging footer row, is used as the start offset of the
                // next page, so a list of 20 rows asks for items from 20 on.
                int scrollPosition = layoutManager.getItemCount() - (adapter.hasFooter() ? 1 : 0);
                // Loads when the offset is within five rows of the last visible row: with 21 rows
                // including the footer the offset is 20, so a last visible position of 15 or more
                // triggers fetchPage(20).
                int preload = 5;
                if (scrollPosition <= layoutManager.findLastVisibleItemPosition() + preload) {
                    fetchPage(scrollPosition);
                }
            }
        });

        if (actionButton != null) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Filters have not loaded yet, so there is nothing to edit.
                    if (result == null || filterGroups == null) {
                        return;
                    }

                    String packageId = getLibraryCategory() != null ? String.valueOf(getLibraryCategory().getId()) : "";
                    // The dialog gets a new list of the filter groups, and its changes come back
                    // only through onFiltersApplied.
                    SortFilterDialog dialog = SortFilterDialog.newInstance(
                            result.copy(), new ArrayList<>(filterGroups), "ojt", packageId,
                            isTeamMode() ? "1" : "");
                    showDialog(dialog);
                }
            });
        }

        emptyContainer.setVisibility(state.mineOnly ? View.GONE : View.VISIBLE);

        // Trainers open the members screen keyed by program id and title, while everyone else
        // opens the training card with the current user as trainee; both branches cast the id to
        // int before storing it.
        adapter.setListener(new SyraLorAdapter.OnJobSelectedListener() {
            @Override
            public void onJobSelected(long id, String title, int jtType, boolean isTrainer) {

                Bundle b = new Bundle();
                Intent i;

                if (isTrainer) {
                    b.putString("actionBarTitle", title);
                    b.putString("jtTitle", title);
                    b.putInt("jtId", (int) id);
                    b.putInt("jtType", jtType);
                    i = new Intent(getActivity(), Activity_SyraLorMembers.class);
                } else {
                    b.putLong("id", (int) id);
                    b.putLong("trainee_id",
                            Application_Schoox.getInstance().getUserId());
                    b.putLong("jt_type", jtType);
                    i = new Intent(getActivity(), Activity_SyraLor.class);
                }
                i.putExtras(b);
                SyraLorListFragment.this.startActivity(i);
            }
        });

    }

    /**
     * Hides the chip list when there are no rows; otherwise it builds a new horizontal adapter and
     * layout manager on every call, since fetchPage calls this before each load.
     */
    private void updateChips() {
        if (rows == null || rows.isEmpty()) {
            chipList.setVisibility(View.GONE);
            return;
        }

        chipList.setVisibility(View.VISIBLE);
        //build the initial adapter here
        chipAdapter = new SortIconAdapter();
        final LinearLayoutManager chipLayoutManager = new LinearLayoutManager(
                getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        chipList.setNestedScrollingEnabled(false);
        chipList.setLayoutManager(chipLayoutManager);
        chipList.setAdapter(chipAdapter);
        chipAdapter.setItems(rows);
    }

    /**
     * Puts the params under "state", the key that restoreState reads.
     */
    public static SyraLorListFragment newInstance(ListParams state) {
        final SyraLorListFragment fragment = new SyraLorListFragment();

        final Bundle args = new Bundle();
        args.putSerializable("state", state);
        fragment.setArguments(args);

        return fragment;
    }

    private void restoreState(Bundle from) {
        this.state = (ListParams) from.getSerializable("state");
    }

    /**
     * A dialog result replaces both the selection and the groups, then rebuilds the chips and
     * reloads from offset 0.
     */
    @Override
    public void onFiltersApplied(FilterSelection result, final ArrayList filterGroups) {
        this.filterGroups = filterGroups;
        this.result = result;
        buildRows();
        fetchPage(0);
    }

    @Override
    public void onFiltersLoaded(String response) {
        // An empty response leaves an empty selection, disables the filter button and shows the
        // empty state without fetching any programs.
        if (response == null || "".equalsIgnoreCase(response)) {
            this.result = new FilterSelection();
            actionButton.setClickable(false);
            viewModel.getLoadingVisible().postValue(false);
            viewModel.getEmptyVisible().postValue(true);
        } else {
            // This local FilterState hides the ListParams field of the same name inside this
            // branch.
            final FilterState state = FilterState.parseForSelection(response);
            actionButton.setClickable(true);
            this.filterGroups = state.getItems();
            // A response without values still gets an empty selection, so the filter button and
            // buildRows have one to work with.
            this.result = state.getValues() != null ? state.getValues() : new FilterSelection();
            buildRows();
            fetchPage(0);
        }
    }

    @Override
    public void onCategorySelected(LibraryFile libraryFile, Category category, int position) {
        super.onCategorySelected(libraryFile, category, position);

        // Skill and grouped-skill files take their id from the file's note; other files use the
        // category id.
        if (libraryFile.getFileName().equalsIgnoreCase("skills")) {
            state.selectedId = libraryFile.getNote();
        } else if (libraryFile.getFileName().equalsIgnoreCase("grouped_skills")){
            state.selectedId = libraryFile.getNote();
        } else {
            state.selectedId = String.valueOf(category.getId());
        }

        state.headerTitle = category.getName();
        state.level = libraryFile.getPosition();
        // filterType goes to the view model with each load.
        state.filterType = libraryFile.getFileName();

        // buildRows reads the selection, so it runs only once filters have loaded.
        if (result != null) {
            buildRows();
        }
        this.fetchPage(0);
    }

    /**
     * Needs result and filterGroups to be set. With headerTitle "Safety" and selectedId "12", a
     * chip named "Safety" is put before the selected filter options.
     */
    private void buildRows() {
        rows = FilterGroup.collectSelected(result.getValues(), filterGroups);
        if (AppUtils.emptyToNull(state.headerTitle) != null
                && !state.selectedId.equalsIgnoreCase("0")) {
            FilterOption headerItem = new FilterOption();
            headerItem.setName(state.headerTitle);
            rows.add(0, headerItem);
        }
    }

    /**
     * Replaces the search text and reloads from offset 0; the search box calls this after its
     * delay.
     */
    public void setSearchTerm(String query) {
        state.searchText = query;
        this.fetchPage(0);
    }
}

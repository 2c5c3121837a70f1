/*
 * Shows a searchable, sortable list of careers that a MembersViewModel loads, either on its own
 * screen or embedded in a host. onCreateView binds the views and sets the default sort.
 * onViewCreated starts the load and observes the view model, and each non-empty result builds a
 * fresh EvleDorAdapter from the careers sorted by the active sort. The fragment is the listener
 * for both the filter dialog and the adapter, so sort changes, item clicks and result callbacks
 * all come back to it, while search text reaches the adapter through a text watcher. The sortings
 * list is shared state: its first entry gives the load key, the initial sort and later re-sorts.
 */
package core.schoox.dashboard.employees.career_path;

import android.content.Intent;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.garrania.MembersViewModel;
import app.dashboard3.EvleDorAdapter;
import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.stats.Career;

import core.schoox.dashboard.employees.member.S_Sorting;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EvleDorDashboardFragment extends Fragment implements EvleDorFilterDialog.FilterListener, EvleDorAdapter.Listener {

    public interface EvleDorClickListener {
        void onCareerClicked(Career career);
    }

    /**
     * Set to this instance in onCreateView, so the anonymous listeners and observers can hand the
     * fragment itself to the filter dialog and the adapter.
     */
    private EvleDorDashboardFragment fragment;
    private RecyclerView recyclerView;
    private int acadId;
    private Button noCareersButton;
    private ImageView sortButton;
    private EditText searchEditText;
    private View rootView;
    private ProgressBar progressBar;
    private RelativeLayout emptyLayout;
    private Handler handler;
    private MembersViewModel viewModel;
    private Application_Schoox app;
    private EvleDorAdapter adapter;
    private boolean embedded;
    private EvleDorClickListener listener;


    /**
     * Holds the sorts the filter dialog edits; only the first entry is read, as the key sent with
     * the load and the sort applied to results.
     */
    private List<S_Sorting> sortings;

    /**
     * The embedded flag is kept in the arguments too, so a fragment the system recreates reads it
     * back and takes its listener again from the host that shows it.
     */
    public static EvleDorDashboardFragment newInstance(String type, int acadId, boolean embedded, EvleDorClickListener listener) {
        EvleDorDashboardFragment myFragment = new EvleDorDashboardFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("acadId", acadId);
        args.putBoolean("embedded", embedded);
        myFragment.setArguments(args);
        myFragment.embedded = embedded;
        myFragment.listener = listener;
        return myFragment;
    }

    /**
     * Opens the sort dialog with the current sortings, and its choice comes back through
     * onFiltersApplied. The button is made unclickable in onCreateView and is enabled only when a
     * non-empty result arrives.
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EvleDorFilterDialog.newInstance(sortings, fragment).show(getChildFragmentManager(), "dialogGarraNiaSorting");
        }
    };

    /**
     * Slot 0 always holds the active sort, and every reader uses sortings.get(0), so this list must
     * never be left empty. The default sort is by name with order 0, which sortCareers treats as
     * ascending.
     */
    private void initDefaultSort() {
        sortings = new ArrayList<>();
        sortings.add(0, new S_Sorting(2, "name", 0));
    }

    /**
     * Sends the active sort key and the search text, trimmed of surrounding whitespace, so the
     * load matches what is already typed in the search box.
     */
    private void loadCareers() {
        viewModel.loadMembers(app.getUser().getAcademyId(), 3, sortings.get(0).getKey(), 0, 0, searchEditText.getText().toString().trim());
    }

    /**
     * Sorts the list in place and returns the same list. Only the "name" key is handled: order 1
     * sorts descending by name and any other order ascending, so the default sort (order 0) gives
     * A to Z. An unknown key leaves the order as received.
     */
    public List<Career> sortCareers(List<Career> careers, S_Sorting sorting) {
        switch (sorting.getKey()) {
            case "name": //NAME

                if (sorting.getOrder() == 1)
                    Collections.sort(careers, Career.descByName);
                else
                    Collections.sort(careers, Career.ascByName);
                break;

        }
        return careers;
    }

    @Override
    public void onFiltersApplied(List<S_Sorting> sorting, boolean reset) {
        // The button shows as selected only while a custom sort is active, that is when reset is
        // false.
        sortButton.setSelected(!reset);
        // Takes a copy of the list, so the dialog's list and this field are separate lists, though
        // the S_Sorting objects in them are shared.
        this.sortings = new ArrayList<>(sorting);

        // Re-sorts the existing adapter with the new first sort. Before the first result there is
        // no adapter, and the new sort is applied through sortCareers when results arrive.
        if (adapter != null)
            adapter.sort(sorting.get(0));

        sortButton.setSelected(!reset);
        // A reset shows the neutral tint; otherwise the button takes the user's theme colour,
        // marking a custom sort as active.
        if (reset) {
            sortButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), ColorRes.sort_reset_tint)));
        } else  {
            AppUtils.tintBackground(sortButton, Application_Schoox.getInstance().getUser().getThemeColor());
        }
    }

    @Override
    public void onResultsFound() {
        // Hides the empty view when results are reported as found; onResultsEmpty shows it again.
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * When embedded, the listener must be non-null; a recreated fragment takes it back in onCreate.
     */
    @Override
    public void onItemClick(Career career) {
        if (embedded) {
            listener.onCareerClicked(career);
        } else {
            // When not embedded, opens the members listing for this career, passing its id and
            // name as extras.
            Intent intent = new Intent(getActivity(), Activity_CareerPathsDashboardMembersListing.class);
            Bundle bundle = new Bundle();
            bundle.putInt("careerId", career.getId());
            bundle.putString("careerName", career.getName());

            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onResultsEmpty() {
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system: the flag comes back from the arguments and the listener from
        // the host that shows this fragment
        embedded = getArguments().getBoolean("embedded");
        // Checks the parent fragment first and falls back to the activity, so a fragment nested in
        // another fragment takes its listener from that parent. The null check keeps a listener
        // already given to newInstance.
        Object host = getParentFragment() != null ? getParentFragment() : getActivity();
        if (listener == null && host instanceof EvleDorClickListener)
            listener = (EvleDorClickListener) host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppUtils.log("onCreateView");
        fragment = this;
        rootView = inflater.inflate(LayoutIds2.fragment_career_path_dashboard, container, false);
        handler = new Handler();

        acadId = getArguments().getInt("acadId");

        sortButton = rootView.findViewById(ViewIds.sort_button);
        sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.sort_button_background));

        recyclerView = rootView.findViewById(ViewIds.recycler_view);
        // Vertical list with a divider drawable between rows.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                getActivity(),
                llm.getOrientation());
        dividerItemDecoration.setDrawable(
                ContextCompat.getDrawable(getActivity(), DrawableRes.list_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);

        progressBar = rootView.findViewById(ViewIds.progress_bar);
        emptyLayout = rootView.findViewById(ViewIds.empty_layout);

        searchEditText = rootView.findViewById(ViewIds.search_edit_text);
        searchEditText.setHint(AppUtils.translate("Search"));
        searchEditText.setTypeface(AppUtils.typeface);
        noCareersButton = rootView.findViewById(ViewIds.no_items_button);
        noCareersButton.setText(AppUtils.translate("No careers to show"));
        noCareersButton.setTypeface(AppUtils.typeface);
        sortButton.setOnClickListener(sortClickListener);

        app = (Application_Schoox) getActivity().getApplication();

        // Comes after setOnClickListener, which makes a view clickable, so the button stays
        // disabled until data arrives.
        sortButton.setClickable(false);

        // Scoped to this fragment, so the view model and its loaded data outlive a configuration
        // change.
        viewModel = new ViewModelProvider(this).get(MembersViewModel.class);

        // This must run before onViewCreated calls loadCareers, which reads sortings.get(0).
        initDefaultSort();

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters the adapter's current items on each keystroke without reloading. Before
                // an adapter exists, the typed text is applied when results arrive.
                if (adapter != null)
                    adapter.filter(searchEditText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts the load before the observers attach. LiveData hands its latest value to an
        // observer when it attaches, so a result posted in between is still delivered.
        loadCareers();

        viewModel.members.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<List<Career>>() {
            @Override
            public void onChanged(List<Career> careers) {
                // An empty result shows the empty view, hides the list and leaves any earlier
                // adapter in place.
                if (careers.isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    // Each result replaces the adapter rather than updating it, with the careers
                    // sorted by the active sort. The fragment is passed as the adapter's listener.
                    adapter = new EvleDorAdapter(getActivity(), sortCareers(careers, sortings.get(0)), true, fragment);

                    recyclerView.setAdapter(adapter);
                    sortButton.setClickable(true);
                    // Reapplies the current search text, so text typed before this result arrived
                    // still filters the new list.
                    if (searchEditText != null && searchEditText.getText() != null)
                        adapter.filter(searchEditText.getText().toString());

                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);

                    //embedded
                    if (embedded) {
                        // Embedded lists have all their margins set to zero.
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                        params.setMargins(0, 0, 0, 0);
                        recyclerView.setLayoutParams(params);
                    }
                }
            }
        });

        viewModel.resultCode.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Any value posted to resultCode shows an error; the code itself is not read.
                AppUtils.showError(getActivity());
            }
        });

        viewModel.loading.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                // Toggles the progress bar against both the list and the empty view: while loading
                // only the bar shows, and otherwise the bar hides and the other two are made
                // visible.
                progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(!loading ? View.VISIBLE : View.GONE);
                emptyLayout.setVisibility(!loading ? View.VISIBLE : View.GONE);
            }
        });
    }
}

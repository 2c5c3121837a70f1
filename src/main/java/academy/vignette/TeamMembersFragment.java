/*
 * Fragment that shows a paged list of team members in a vertical RecyclerView, with an optional
 * unit header, a full-screen progress bar and an empty-state button. Fetching is delegated to a
 * TeamMembersCallback, which comes from newInstance or from a parent fragment that implements it.
 * Results are delivered through the public setLoadingState and showEmployees. The first request is
 * made in onActivityCreated, after onCreateView has created the views that showEmployees needs.
 * Scrolling near the end calls loadMore, which uses the adapter's loading flag as an in-flight
 * marker until showEmployees clears it. The list and hasMore are saved in onSaveInstanceState and
 * read back in onCreate.
 */
package academy.vignette;

import training.NamedOption;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeamMembersFragment extends Fragment implements TeamMembersAdapter.EmployeeSelectListener {

    /**
     * Bundle key whose value onCreate copies into columnCount.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private int columnCount = 1;
    private TeamMembersCallback listener;
    private Context context;
    /**
     * The list currently shown; later pages are appended into this same object, which the adapter
     * also holds.
     */
    private List employees;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TeamMembersAdapter adapter;
    private Button emptyButton;
    private RelativeLayout headerLayout;
    private ImageView typeIcon;
    private TextView titleView;
    private ImageButton backButton;
    private boolean singleSelection;
    /**
     * Whether another page may exist; loadMore asks only while it is true, and showEmployees
     * clears it on a null or empty result.
     */
    private boolean hasMore;
    /**
     * Setting the adapter's loading flag and notifying adds the progress row and blocks further
     * calls until showEmployees resets the flag; firstVisible is passed to the callback as
     * received.
     */
    private void loadMore(int firstVisible) {
        if (!adapter.isLoading() && hasMore) {
            adapter.setLoading(true);
            adapter.notifyDataSetChanged();
            listener.fetchEmployees(this, (NamedOption) getArguments().getSerializable("unit"), getArguments().getInt("type", -1), firstVisible);
        }
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TeamMembersFragment() {
    }

    /**
     * The list and callback are stored directly on the instance, not in the arguments, so a
     * recreated fragment gets them back only through saved state and onAttach; the other options
     * go into the arguments bundle, which the framework keeps across recreation.
     */
    public static TeamMembersFragment newInstance(int columnCount, boolean showHeader, NamedOption unitOption, int type, List employees, boolean singleSelection, TeamMembersCallback listener) {
        TeamMembersFragment fragment = new TeamMembersFragment();
        fragment.employees = employees;
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putInt("type", type);
        args.putBoolean("showHeader", showHeader);
        args.putSerializable("unit", unitOption);
        args.putBoolean("singleSelection", singleSelection);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passes a row selection from the adapter on to the callback.
     */
    @Override
    public void onEmployeeSelected(Employee employee) {
        listener.onEmployeeSelected(employee);
    }


    /**
     * Each time the hint is queried, the adapter is refreshed as a side effect; any exception is
     * logged and the hint is still returned.
     */
    @Override
    public boolean getUserVisibleHint() {
        try {
            if (recyclerView != null && recyclerView.getAdapter() != null) {
                ((TeamMembersAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return super.getUserVisibleHint();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first fetch runs on a fresh start or when no list was restored; otherwise the
        // restored list is shown.
        if (savedInstanceState == null || employees == null || employees.isEmpty()) {
            // showHeader chooses the fetch; only the header variant receives the unit and type.
            if (getArguments().getBoolean("showHeader")) {
                listener.fetchEmployeesWithHeader(this, (NamedOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));

            } else {
                listener.fetchEmployeesNoHeader(this);
            }

        } else {
            // Restored path: hides the progress bar and shows the saved list with offset 0, so it
            // replaces rather than appends.
            setLoadingState(false);
            showEmployees(employees, hasMore, false, 0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppUtils.log("onAttach");
        this.context = context;
        // A parent fragment that implements the callback replaces any listener set by newInstance.
        if (getParentFragment() instanceof TeamMembersCallback) {
            listener = (TeamMembersCallback) getParentFragment();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.log("onCreate");
        if (savedInstanceState != null) {
            // Reads the list and flag written by onSaveInstanceState; the list is cast to
            // ArrayList.
            employees = (ArrayList) savedInstanceState.getSerializable("selected");
            hasMore = savedInstanceState.getBoolean("hasMore", false);
        }

        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            singleSelection = getArguments().getBoolean("singleSelection", false);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppUtils.log("onCreateView");
        View view = inflater.inflate(app.resources2.LayoutIds2.teamMembersFragment, container, false);
        headerLayout = view.findViewById(app.resources2.ViewIds.headerLayout);

        // Without the header, backButton, titleView and typeIcon stay null, which onStart checks
        // before attaching listeners.
        if (getArguments().getBoolean("showHeader")) {
            headerLayout.setVisibility(View.VISIBLE);

            backButton = view.findViewById(app.resources2.ViewIds.backButton);
            titleView = view.findViewById(app.resources2.ViewIds.titleText);
            titleView.setText(((NamedOption) getArguments().getSerializable("unit")).getName());
            typeIcon = view.findViewById(app.resources2.ViewIds.typeIcon);


            // Type 2 gets its own icon; every other value gets the default one.
            if (getArguments().getInt("type") == 2) {
                typeIcon.setImageResource(app.resources2.DrawableRes.type2Icon);
            } else {
                typeIcon.setImageResource(app.resources2.DrawableRes.defaultTypeIcon);
            }

        } else {
            headerLayout.setVisibility(View.GONE);
        }

        progressBar = view.findViewById(app.resources2.ViewIds.progressBar);
        emptyButton = view.findViewById(app.resources2.ViewIds.emptyButton);
        emptyButton.setVisibility(View.GONE);
        // The view starts in the loading state until setLoadingState or showEmployees changes it.
        progressBar.setVisibility(View.VISIBLE);

        recyclerView = view.findViewById(app.resources2.ViewIds.recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);


        // Request the next page when the list is scrolled near its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Uses the total item count. For example, with 30 items a last visible position of
                // 25 gives 30 <= 30 and triggers loadMore, while 24 gives 30 <= 29 and does not.
                int firstVisible = layoutManager.getItemCount();

                if (firstVisible <= layoutManager.findLastVisibleItemPosition() + 5) {
                    if (!adapter.isLoading()) {
                        loadMore(firstVisible);
                    }
                }
            }
        });


        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // After detaching, the listener is only set again in onAttach if the parent fragment
        // implements the callback.
        listener = null;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is cast to Serializable, so the list implementation held must be serializable.
        outState.putSerializable("selected", (Serializable) employees);
        outState.putBoolean("hasMore", hasMore);
    }

    @Override
    public void onStart() {
        super.onStart();



        // Both the header and the back button report onHeaderClicked with the type argument; the
        // listeners are attached again on every start.
        if (headerLayout != null) {
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.log("pressed");
                    listener.onHeaderClicked(TeamMembersFragment.this, getArguments().getInt("type"));
                }
            });
        }

        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.log("pressed");
                    listener.onHeaderClicked(TeamMembersFragment.this, getArguments().getInt("type"));
                }
            });
        }
    }

    /**
     * Does nothing until showEmployees has created and attached the adapter.
     */
    public void refresh() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            ((TeamMembersAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Exceptions from the transaction, such as committing after state has been saved, are logged
     * instead of thrown.
     */
    public void dismiss() {
        try {
            getFragmentManager().beginTransaction().remove(this).commit();

        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * true hides the list and the empty button behind the progress bar; false only hides the bar
     * and leaves the list and empty-button visibility to showEmployees.
     */
    public void setLoadingState(boolean loadingState) {
        if (loadingState) {
            recyclerView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A null list means failure. It shows an error and stops paging; at offset 0 the empty button
     * replaces the list, otherwise only the progress row is removed. A non-empty list replaces the
     * current one at offset 0 and is appended otherwise. For example, 20 rows plus a page of 20 at
     * offset 20 gives 40 rows with the progress row gone. An empty page stops paging in the same
     * way.
     */
    public void showEmployees(List employees, boolean hasMore, boolean filtered, int offset) {

        if (employees == null) {
            AppUtils.showError(getActivity());
            this.hasMore = false;

            if (offset == 0) {
                emptyButton.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                adapter.setLoading(false);
                adapter.notifyDataSetChanged();
            }

        } else {
            this.hasMore = hasMore;
            // The adapter is created on the first non-null result and reused for later pages.
            if (adapter == null) {
                adapter = new TeamMembersAdapter();
                recyclerView.setAdapter(adapter);
            }


            if (!employees.isEmpty()) {
                emptyButton.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setLoading(false);
                if (offset == 0) {
                    this.employees = employees;
                } else {
                    // Appends into the list kept from the first page, so that list object is
                    // changed in place.
                    this.employees.addAll(employees);
                }
                adapter.setData(getActivity(), this.employees, this);
            } else {
                this.hasMore = false;
                if (offset == 0) {
                    emptyButton.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);

                    // The filtered flag only selects which empty-state message is shown.
                    if (!filtered) {
                        String emptyString = AppUtils.translate("No employees found");
                        emptyButton.setText(emptyString);
                    } else {
                        emptyButton.setText(AppUtils.translate("Please use search or filters to find team members"));
                    }

                } else {
                    adapter.setLoading(false);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Contract for the host that loads data; each fetch method receives this fragment so results
     * can be passed back to it.
     */
    public interface TeamMembersCallback extends Serializable {


        void fetchEmployeesWithHeader(TeamMembersFragment teamMembersFragment, NamedOption namedOption, int type);

        void fetchEmployeesNoHeader(TeamMembersFragment teamMembersFragment);

        /**
         * Receives the value loadMore was called with, which the scroll listener takes from the
         * layout manager's item count.
         */
        void fetchEmployees(TeamMembersFragment teamMembersFragment, NamedOption namedOption, int type, int firstVisible);

        void onEmployeeSelected(Employee employee);

        void onHeaderClicked(TeamMembersFragment teamMembersFragment, int type);
    }
}

/*
 * Shows a paged list of employees and their results for one exam, either for a single unit with a
 * header or for all employees. Loading is delegated to DashboardCallbacks, taken from newInstance
 * or a parent fragment, which answers by calling showEmployees with a page and its offset. The
 * first page is requested in onActivityCreated and again whenever an "update_exam_attempt" local
 * broadcast arrives. Later pages come from scrolling near the end, through requestPage, guarded by
 * the adapter's loading flag and hasMore. Tapping an employee opens Activity_DashboardExamTools
 * for that exam and user.
 */
package app.dashboard.exam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import core.schoox.dashboard.employees.tools.exam.Activity_DashboardExamTools;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import training.NamedOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class ExamEmployeesFragment extends Fragment implements EmployeeExamAdapter.EmployeeSelectListener {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private ProgressBar progressBar;
    private int columnCount = 1;
    private EmployeeExamAdapter adapter;
    private Button emptyButton;
    private RecyclerView recyclerView;
    private TextView unitTitle;
    private ImageView typeIcon;
    private ImageButton closeButton;
    private RelativeLayout headerLayout;

    /**
     * Page list shared with the adapter. The first page replaces it and later pages are appended
     * to it in place.
     */
    private List<Member> selected;

    private Context context;

    private boolean singleSelection;

    private int examId;

    /**
     * Set from each showEmployees result and cleared on a failed or empty page. requestPage does
     * nothing while it is false.
     */
    private boolean hasMore;
    /**
     * Comes from newInstance, or from onAttach when the parent fragment implements the interface.
     */
    private DashboardCallbacks callbacks;

    /**
     * Reloads from the start exactly as onActivityCreated does, using the unit and type from the
     * arguments in header mode.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            if(getArguments().getBoolean("showHeader"))
                callbacks.showUnitEmployees(ExamEmployeesFragment.this, (NamedOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));
            else
                callbacks.showAllEmployees(ExamEmployeesFragment.this);
        }
    };

    /**
     * selected and callbacks are stored as fields, not arguments. After recreation, callbacks
     * exist only if onAttach finds a parent fragment implementing the interface, and selected
     * comes back only through saved state.
     */
    public static ExamEmployeesFragment newInstance(int examId, int columnCount, boolean showHeader, NamedOption unit, int type, List<Member> selected, boolean singleSelection, DashboardCallbacks callbacks) {

        ExamEmployeesFragment fragment = new ExamEmployeesFragment();

        fragment.selected = selected;
        fragment.callbacks = callbacks;

        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putInt("type", type);
        args.putBoolean("showHeader", showHeader);
        args.putSerializable("unit", unit);
        args.putBoolean("singleSelection", singleSelection);
        args.putInt("examId", examId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onEmployeeSelected(Member employee) {


        // Both ids are put in as longs, and preselectedTab is explicitly null.
        Bundle bundle = new Bundle();
        bundle.putLong("examId", examId);
        bundle.putLong("userId", employee.getId());
        bundle.putBoolean("myDashboard", false);
        bundle.putString("preselectedTab", null);

        Intent i = new Intent(getActivity(), Activity_DashboardExamTools.class);
        i.putExtras(bundle);
        startActivity(i);

    }


    /**
     * The adapter is fully rebound every time the framework queries the visibility hint. Any
     * exception from that refresh is logged and the hint is still returned.
     */
    @Override
    public boolean getUserVisibleHint() {
        try {
            if (recyclerView != null && recyclerView.getAdapter() != null) {
                ((EmployeeExamAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
            }
        } catch (Exception e) {
            AppUtils.logError(e);
        }
        return super.getUserVisibleHint();
    }

    /*
     * Called when the Activity has been created.
     * This gives the Fragment an opportunity to do one-time initialization.
     */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load is requested on a fresh start and on a restore alike.
        if (callbacks != null) {

            // Header mode loads one unit's employees with its type, and otherwise all employees
            // are loaded.
            if(getArguments().getBoolean("showHeader"))
                callbacks.showUnitEmployees(this, (NamedOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));
            else
                callbacks.showAllEmployees(this);
        }
    }

    /*
     * Perform initializations that require a Context.
     * This is where you retrieve resources that are used in various methods in the Fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        AppUtils.log("onAttach");

        this.context = context;


        // Only a parent fragment implementing the interface replaces callbacks. Otherwise the
        // value set by newInstance stays.
        if (getParentFragment() instanceof DashboardCallbacks) {
            callbacks = (DashboardCallbacks) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.log("onCreate");

        //Retrieve data when app opens again
        if (savedInstanceState != null) {

            // Saved values are read first, so when arguments exist the examId from them below
            // overrides the saved one.
            selected = (ArrayList<Member>) savedInstanceState.getSerializable("selected");
            examId = savedInstanceState.getInt("examId");
        }

        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            singleSelection = getArguments().getBoolean("singleSelection", false);
            examId = getArguments().getInt("examId");
        }

        // Registered with the activity here and unregistered in onDetach with the application
        // context. LocalBroadcastManager.getInstance keys on the application context, so both
        // calls reach the same manager.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter("update_exam_attempt"));
    }

    /*
     * Initializes the Fragment's UI, and returns the View to be displayed
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        AppUtils.log("onCreateView");


        View view = inflater.inflate(LayoutIds2.examEmployeesFragment, container, false);

        headerLayout = view.findViewById(ViewIds.headerLayout);

        // The header, with its unit name and type icon, is built only in header mode. closeButton
        // therefore stays null otherwise, which onStart checks.
        if (getArguments().getBoolean("showHeader")) {

            headerLayout.setVisibility(View.VISIBLE);

            closeButton = view.findViewById(ViewIds.closeButton);

            unitTitle = view.findViewById(ViewIds.unitTitle);
            unitTitle.setText(((NamedOption) getArguments().getSerializable("unit")).getName());

            typeIcon = view.findViewById(ViewIds.typeIcon);

            // Type 2 gets its own icon, and every other type gets the default one.
            if (getArguments().getInt("type") == 2)
                typeIcon.setImageResource(DrawableRes.typeTwoIcon);
            else
                typeIcon.setImageResource(DrawableRes.defaultTypeIcon);

        } else
            headerLayout.setVisibility(View.GONE);

        progressBar = view.findViewById(ViewIds.progressBar);

        emptyButton = view.findViewById(ViewIds.emptyButton);
        emptyButton.setVisibility(View.GONE);
        // The spinner stays visible and the empty button hidden until the first showEmployees call
        // decides which to show.
        progressBar.setVisibility(View.VISIBLE);

        recyclerView = view.findViewById(ViewIds.employeesList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // This is the adapter's total count, not just the visible rows. With 20 items and
                // last visible position 15, 20 <= 20 holds and the next page is requested at
                // offset 20.
                int visibleItemCount = layoutManager.getItemCount();

                if (visibleItemCount <= layoutManager.findLastVisibleItemPosition() + 5) {
                    if (!adapter.isLoading()) {

                        requestPage(visibleItemCount);
                    }
                }
            }
        });

        return view;
    }

    /**
     * offset is the number of rows already held. The loading flag set here blocks further requests
     * until showEmployees clears it, and the notify lets the adapter turn the last position into
     * the loading row. The type defaults to -1 when the argument is absent.
     */
    private void requestPage(int offset) {

        if (!adapter.isLoading() && hasMore) {
            adapter.setLoading(true);
            adapter.notifyDataSetChanged();

            callbacks.loadEmployees(this, (NamedOption) getArguments().getSerializable("unit"), getArguments().getInt("type", -1), offset);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(Application_Schoox.getAppContext()).unregisterReceiver(updateReceiver);
    }

    /*
     * Saves the current state of the fragment.
     */

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The cast needs a Serializable list, and onCreate reads it back as an ArrayList.
        savedInstanceState.putSerializable("selected", (Serializable) selected);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The header and the close button both call openTypeDetails with the type from the
        // arguments. closeButton is only non-null in header mode.
        if (headerLayout != null) {

            headerLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    AppUtils.log("pressed");

                    callbacks.openTypeDetails(ExamEmployeesFragment.this, getArguments().getInt("type"));
                }
            });
        }

        if (closeButton != null) {

            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    AppUtils.log("pressed");

                    callbacks.openTypeDetails(ExamEmployeesFragment.this, getArguments().getInt("type"));
                }
            });
        }
    }

    public void refresh() {
        if (recyclerView != null && recyclerView.getAdapter() != null)
            ((EmployeeExamAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
    }

    public interface DashboardCallbacks extends Serializable {

        void showUnitEmployees(ExamEmployeesFragment fragment, NamedOption selected, int teamType);

        void loadEmployees(ExamEmployeesFragment fragment, NamedOption selected, int teamType, int offset);

        void showAllEmployees(ExamEmployeesFragment fragment);

        void openTypeDetails(ExamEmployeesFragment examEmployeesFragment, int type);

    }

    public void dismiss() {

        // Any exception from the transaction, such as committing after the host saved its state,
        // is logged instead of propagating.
        try {

            getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {

            AppUtils.logError(e);

        }
    }

    public void setLoading(boolean loading) {

        // On true this hides the list and the empty button, but on false it hides only the
        // spinner. showEmployees is left to make the list or the empty button visible again.
        if (loading) {

            recyclerView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

        } else {

            progressBar.setVisibility(View.GONE);
        }
    }

    public void showEmployees(List<Member> members, boolean hasMore, boolean filtered, int offset) {

        // Null members means the load failed: an error is shown and paging stops. A failed first
        // page shows the empty button, while a failed later page only removes the loading row.
        if (members == null) {

            AppUtils.showError(getActivity());

            this.hasMore = false;

            if (offset == 0) {

                emptyButton.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

            } else if (adapter != null) {

                adapter.setLoading(false);
                adapter.notifyDataSetChanged();
            }

        } else {

            this.hasMore = hasMore;

            // The adapter is created on the first non-null result and reused for all later pages.
            if (adapter == null) {

                adapter = new EmployeeExamAdapter();
                recyclerView.setAdapter(adapter);
            }

            if (!members.isEmpty()) {

                emptyButton.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                adapter.setLoading(false);

                // Offset 0 makes selected the members list itself, and later pages are appended to
                // it. Since setData receives that same list, the adapter sees every page so far.
                if(offset == 0)
                    selected = members;
                else
                    selected.addAll(members);

                adapter.setData(getActivity(), selected, this);

            } else {

                // An empty page ends paging. On the first page the empty button explains why:
                // filtered chooses a prompt to search or filter, otherwise a no-employees message
                // is shown.
                this.hasMore = false;

                if (offset == 0) {

                    emptyButton.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);

                    String s;

                    if (!filtered) {

                        s = AppUtils.translate("No employees found");
                        emptyButton.setText(s);

                    } else {

                        s = AppUtils.translate("Please use search or filters to find team members");
                        emptyButton.setText(s);
                    }

                } else {

                    // An empty later page leaves the shown rows alone and only removes the loading
                    // row.
                    adapter.setLoading(false);

                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}

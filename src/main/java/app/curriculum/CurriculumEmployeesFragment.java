/*
 * Shows one unit's employees for a curriculum as a paged list and hands all loading to a
 * CurriculumHost, which answers by calling showEmployees. When the activity is created, openList
 * asks the host to open the unit or refresh the employees. Scrolling near the end calls
 * requestPage with the current item count as the offset. The adapter's loading flag and hasMore
 * stop further requests while one is pending or after the last page. Tapping an employee launches
 * a tools activity, and a result code of 200 makes the host refresh and sends a listing-update
 * broadcast. The host and the displayed list live in fields, not arguments, so onAttach and the
 * saved state put them back after recreation.
 */
package app.curriculum;

import android.content.Context;
import android.content.Intent;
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.courses2.EnrolmentRecord;
import app.member.dashboard.AbstractRecord;
import app.member.dashboard.ReportViewModel;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import training.NamedOption;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.dashboard.employees.tools.curriculum.Activity_DashboardCurriculumTools;
import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CurriculumEmployeesFragment extends Fragment implements EmployeeAdapter.EmployeeSelectListener {
    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the fragment starts; every result is routed to onActivityResult below.
     */
    ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onActivityResult(result));
    private EmployeeAdapter adapter;
    private Context attachedContext;
    private int columnCount = 1;
    private int curriculumId;
    private String curriculumName;
    private Button emptyButton;
    private CurriculumHost host;
    private ImageButton headerButton;
    private ImageView headerIcon;
    private RelativeLayout headerLayout;
    private TextView headerTitle;
    /**
     * Stays false until showEmployees first sets it, so requestPage does nothing before a page has
     * arrived. It is also forced to false after a failed or empty page.
     */
    private boolean hasMore;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * The list the adapter displays. The first page (offset 0) replaces it, and later pages are
     * appended to the same object. It is saved under "selected" so it survives recreation.
     */
    private List selectedItems;
    private ReportViewModel viewModel;

    /**
     * The fragment loads nothing itself: it only calls these methods and displays whatever is
     * later passed to showEmployees.
     */
    public interface CurriculumHost extends Serializable {
        void onEmployeesUpdated(CurriculumEmployeesFragment fragment);

        void onHeaderClicked(CurriculumEmployeesFragment fragment, int type);

        void onUnitOpened(CurriculumEmployeesFragment fragment, NamedOption unit, int type);

        void requestEmployees(CurriculumEmployeesFragment fragment, NamedOption unit, int type, int offset);
    }

    @Override
    public void onEmployeeSelected(EnrolmentRecord empl) {
        // Passes the tapped record's id as "userId" and the curriculum id, widened to long, to the
        // tools activity; the outcome comes back through activityLauncher.
        Intent intent = new Intent(getActivity(), Activity_DashboardCurriculumTools.class);
        Bundle bundle = new Bundle();
        bundle.putLong("userId", empl.getId());
        bundle.putLong("curriculumId", (long) this.curriculumId);
        intent.putExtras(bundle);
        this.activityLauncher.launch(intent);
    }

    private void onActivityResult(ActivityResult result) {
        // Only code 200 counts as a change. Any other code, including a cancelled launch, leaves
        // the host and the listing untouched.
        if (result.getResultCode() == 200) {
            this.host.onEmployeesUpdated(this);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("updateCurriculumListing"));
        }
    }

    /**
     * Showing the spinner also hides the list and the empty button. Hiding it restores neither,
     * because showEmployees decides which of the two becomes visible.
     */
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            this.recyclerView.setVisibility(View.GONE);
            this.emptyButton.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.VISIBLE);
            return;
        }
        this.progressBar.setVisibility(View.GONE);
    }

    private void requestPage(int pageOffset) {
        // While the adapter's loading flag is set, scroll events that arrive before the answer do
        // not request the same offset again; hasMore stops requests after the last page.
        if (!this.adapter.isLoading() && this.hasMore) {
            // The flag is set before the host is called, so the guard above is already closed for
            // any scroll event during the request.
            this.adapter.setLoadingVisible(true);
            this.adapter.notifyDataSetChanged();
            // Unit and type are read back from the arguments, with -1 if no type was stored.
            this.host.requestEmployees(this, (NamedOption) getArguments().getSerializable("unit"), getArguments().getInt("type", -1), pageOffset);
        }
    }

    /**
     * Plain values go into the arguments so Android can restore them. The host and the initial
     * list are set directly on fields, so after recreation they come only from onAttach (parent
     * host) and onCreate (saved "selected").
     */
    public static CurriculumEmployeesFragment newInstance(int columnCount, boolean showHeader, NamedOption unit, int unitType, List selectedItems, boolean singleSelection, CurriculumHost host, int curriculumId, String curriculumName, boolean tabletMode, int acadId) {
        CurriculumEmployeesFragment fragment = new CurriculumEmployeesFragment();
        fragment.selectedItems = selectedItems;
        fragment.host = host;
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("type", unitType);
        args.putBoolean("showHeader", showHeader);
        args.putSerializable("unit", unit);
        args.putBoolean("singleSelection", singleSelection);
        args.putInt("curriculumId", curriculumId);
        args.putString("curriculumName", curriculumName);
        args.putBoolean("tabletMode", tabletMode);
        args.putInt("acadId", acadId);
        fragment.setArguments(args);
        return fragment;
    }

    private void openList() {
        // With a header, the host is told which unit was opened; without one, it is asked to
        // refresh the employees.
        if (getArguments().getBoolean("showHeader")) {
            this.host.onUnitOpened(this, (NamedOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));
        } else {
            this.host.onEmployeesUpdated(this);
        }
    }

    public void refreshAdapter() {
        // Both checks are needed because this can run before onCreateView or before the first page
        // has set an adapter.
        if (this.recyclerView != null && this.recyclerView.getAdapter() != null) {
            ((EmployeeAdapter) this.recyclerView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Receives a page from the host. A null list means failure, an empty list means nothing more
     * to show, and itemOffset 0 marks the first page.
     */
    public void showEmployees(List items, boolean hasMoreResults, boolean addToExistingItems, int itemOffset) {
        // A failure stops paging. A failed first page shows the empty button; a failed later page
        // only removes the loading row.
        if (items == null) {
            AppUtils.showErrorMessage(getActivity());
            this.hasMore = false;
            if (itemOffset == 0) {
                this.emptyButton.setVisibility(View.VISIBLE);
                this.recyclerView.setVisibility(View.GONE);
                return;
            }
            this.adapter.setLoadingVisible(false);
            this.adapter.notifyDataSetChanged();
            return;
        }
        this.hasMore = hasMoreResults;
        // Created on the first answer and reused for every later page.
        if (this.adapter == null) {
            this.adapter = new EmployeeAdapter();
            this.recyclerView.setAdapter(this.adapter);
        }
        if (!items.isEmpty()) {
            this.emptyButton.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
            this.adapter.setLoadingVisible(false);
            // Example: a first page of 20 becomes the list; a next page of 20 at offset 20 is
            // appended to that same list, giving 40 rows.
            if (itemOffset == 0) {
                this.selectedItems = items;
            } else {
                this.selectedItems.addAll(items);
            }
            this.adapter.setItems(getActivity(), this.selectedItems, this);
        } else {
            // An empty page ends paging even if hasMoreResults was true.
            this.hasMore = false;
            if (itemOffset == 0) {
                this.emptyButton.setVisibility(View.VISIBLE);
                this.recyclerView.setVisibility(View.GONE);
                // Here addToExistingItems only chooses the message: false reports that nothing was
                // found, true asks the user to search or filter.
                if (!addToExistingItems) {
                    this.emptyButton.setText(AppUtils.translate("No employees found"));
                } else {
                    this.emptyButton.setText(AppUtils.translate("Please use search or filters to find team members"));
                }
            } else {
                this.adapter.setLoadingVisible(false);
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppUtils.logDebug("onCreate");
        // Saved state is read first, restoring the list written by onSaveInstanceState. When
        // absent, curriculumId defaults to 0 and the name to an empty string.
        if (bundle != null) {
            this.selectedItems = (ArrayList) bundle.getSerializable("selected");
        }
        if (getArguments() != null) {
            this.columnCount = getArguments().getInt("column-count");
            this.curriculumId = getArguments().getInt("curriculumId", 0);
            this.curriculumName = getArguments().getString("curriculumName", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.logDebug("onCreateView");
        View view = inflater.inflate(LayoutIds2.fragment_curriculum_employees, container, false);
        this.viewModel = new ViewModelProvider(this).get(ReportViewModel.class);
        this.headerLayout = view.findViewById(ViewIds.header_layout);
        // Header views are looked up only when the header is shown. Otherwise headerButton stays
        // null, which onStart checks.
        if (getArguments().getBoolean("showHeader")) {
            this.headerLayout.setVisibility(View.VISIBLE);
            this.headerButton = view.findViewById(ViewIds.header_button);
            this.headerTitle = view.findViewById(ViewIds.header_title);
            this.headerTitle.setTypeface(AppUtils.typeface);
            this.headerTitle.setText(((NamedOption) getArguments().getSerializable("unit")).getName());
            this.headerIcon = view.findViewById(ViewIds.header_icon);
            // Type 2 gets its own icon; every other type gets the default one.
            if (getArguments().getInt("type") == 2) {
                this.headerIcon.setImageResource(DrawableRes.ic_unit_type_2);
            } else {
                this.headerIcon.setImageResource(DrawableRes.ic_unit_default);
            }
        } else {
            this.headerLayout.setVisibility(View.GONE);
        }
        this.progressBar = view.findViewById(ViewIds.progress_bar);
        this.emptyButton = view.findViewById(ViewIds.empty_button);
        // The view starts in the loading state until setLoading or showEmployees changes it.
        this.emptyButton.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.recyclerView = view.findViewById(ViewIds.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        // Requests the next page once the list is scrolled close to its end.
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // getItemCount() and findLastVisibleItemPosition() give the item count and the last visible
                // position. The next page is requested within 5 rows of the end, and the current count is
                // used as the offset. For example, with 20 items, scrolling to position 15 requests offset 20.
                int lastItem = layoutManager.getItemCount();
                if (lastItem <= layoutManager.findLastVisibleItemPosition() + 5 && !CurriculumEmployeesFragment.this.adapter.isLoading()) {
                    CurriculumEmployeesFragment.this.requestPage(lastItem);
                }
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast needs the list to be Serializable; onCreate reads it back as an ArrayList.
        outState.putSerializable("selected", (Serializable) this.selectedItems);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppUtils.logDebug("onAttach");
        this.attachedContext = context;
        // A parent fragment that implements CurriculumHost replaces any host set in newInstance;
        // otherwise the earlier host is kept.
        if (getParentFragment() instanceof CurriculumHost) {
            this.host = (CurriculumHost) getParentFragment();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is opened on every start, including after recreation.
        openList();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment stops referring to its host once detached; onAttach sets it
        // again on the next attach.
        this.host = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners are reattached on every start. The header row and its button report the same
        // click to the host, with the unit type from the arguments.
        if (this.headerLayout != null) {
            this.headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.logDebug("pressed");
                    CurriculumEmployeesFragment.this.host.onHeaderClicked(CurriculumEmployeesFragment.this, CurriculumEmployeesFragment.this.getArguments().getInt("type"));
                }
            });
        }
        if (this.headerButton != null) {
            this.headerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.logDebug("pressed");
                    CurriculumEmployeesFragment.this.host.onHeaderClicked(CurriculumEmployeesFragment.this, CurriculumEmployeesFragment.this.getArguments().getInt("type"));
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both observers are bound to the view lifecycle, so they are removed with the view and
        // added again for a new one. Any change of the result code shows the error message,
        // whatever its value.
        this.viewModel.resultCode.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer resultCode) {
                AppUtils.showErrorMessage(CurriculumEmployeesFragment.this.getActivity());
            }
        });
        this.viewModel.extras.observe(getViewLifecycleOwner(), new Observer<AbstractRecord>() {
            @Override
            public void onChanged(AbstractRecord record) {
                // A non-null adapter ignores the update. An error message is shown only while
                // no adapter exists yet.
                if (CurriculumEmployeesFragment.this.adapter != null) {
                    return;
                }
                AppUtils.showErrorMessage(CurriculumEmployeesFragment.this.getActivity());
            }
        });
    }

    @Override
    public boolean getUserVisibleHint() {
        // Reading the hint also refreshes the list as a side effect. Any exception from the
        // refresh is logged, and the inherited value is still returned.
        try {
            if (this.recyclerView != null && this.recyclerView.getAdapter() != null) {
                ((EmployeeAdapter) this.recyclerView.getAdapter()).notifyDataSetChanged();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return super.getUserVisibleHint();
    }

    @Override
    public void onPause() {
        super.onPause();
        // On pause, any fragment found under this tag in the activity's manager is dismissed; the
        // cast assumes that tag belongs to a BottomSheetDialogFragment.
        if (getActivity().getSupportFragmentManager().findFragmentByTag("Dialog_MemberDashboardCurriculumOptions") != null) {
            ((BottomSheetDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("Dialog_MemberDashboardCurriculumOptions")).dismiss();
        }
    }

    public void removeSelf() {
        try {
            // A commit after the state is saved throws IllegalStateException; that and any other
            // failure are logged, not rethrown.
            getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
}

/*
 * Shows one course's enrolled employees as a paged list whose data comes from an EmployeeCallbacks
 * host rather than from the fragment itself. On first creation onActivityCreated asks the host to
 * start a load, with or without the header unit, and the host answers through setLoading and
 * showEmployees, which either replaces or appends to selectedEmployees. Scrolling near the end
 * calls loadPage, which sets the adapter's selectable flag to draw a loading footer and to block
 * repeat requests until the next showEmployees clears it. A local "UpdateCourseProgress" broadcast
 * patches one member's progress, and tapping a row opens the course tools screen, whose result
 * code 200 triggers a full reload.
 */
package app.courses2;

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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.dashboard.employees.tools.course.Activity_DashboardCourseTools;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.course.CourseActionViewModel;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import training.NamedOption;

public class EmployeeCourseFragment extends Fragment implements EmployeeListAdapter.EmployeeListener {

    private View rootView;
    private RelativeLayout headerLayout;
    private EmployeeListAdapter adapter;
    /**
     * The same list instance is handed to the adapter by setData, so appending to it in
     * showEmployees also changes the adapter's rows; it is saved and restored through the instance
     * state Bundle.
     */
    private List selectedEmployees;
    private Context appContext;
    private ImageButton headerButton;
    private TextView headerTitle;
    private ImageView typeIcon;
    private ProgressBar loadingBar;
    private Button emptyView;
    /**
     * Set directly by newInstance and not stored in the arguments, so after the system recreates
     * the fragment it is non-null only if onAttach finds a parent fragment implementing
     * EmployeeCallbacks.
     */
    private EmployeeCallbacks callbacks;
    private RecyclerView employeeList;
    private int columnCount;
    private CourseActionViewModel viewModel;
	/**
	 * True while the host reports further pages; loadPage requests nothing when it is false, and
	 * any null or empty page forces it to false.
	 */
	private boolean hasMore;
	private int courseId;
	private boolean tabletMode;
	private int acadId;
	private BroadcastReceiver progressReceiver;
	
	{
		this.columnCount = 1;
		// Reads the "memberId" extra (0 when absent) and the "progress" extra and lets the adapter
		// update the matching row; it does nothing until the first page has created the adapter.
		this.progressReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String newProgress;
				AppUtils.log("courseLecturesReceiver");
				newProgress = intent.getStringExtra("progress");
				long memberId = intent.getLongExtra("memberId", 0);
				AppUtils.log(newProgress+" "+courseId);
				if ( adapter!= null){
					adapter.updateProgress(memberId, newProgress);
				}
			}
		};
	}

    /**
     * Host contract the fragment drives: openWithHeader or loadEmployees start a load,
     * requestEmployees fetches a later page, and openOptions is called from header taps; the host
     * answers through setLoading and showEmployees.
     */
    public interface EmployeeCallbacks extends Serializable {
        void openOptions(EmployeeCourseFragment client, int unitType);

        void openWithHeader(EmployeeCourseFragment client, NamedOption unit, int unitType);

        void loadEmployees(EmployeeCourseFragment client);

        void requestEmployees(EmployeeCourseFragment client, NamedOption namedOption, int type, int page);
    }


    /**
     * Every setting except the employee list and the callbacks goes into the arguments Bundle so
     * it survives recreation; the parameter named couseId is stored under "courseId".
     */
    public static EmployeeCourseFragment newInstance(int columnCount, boolean showHeader, NamedOption unit, int unitType, List employees, boolean selection, EmployeeCallbacks callbacks,
													 int couseId, boolean tabletMode, int acadId) {
        EmployeeCourseFragment fragment = new EmployeeCourseFragment();
        fragment.selectedEmployees = employees;
        fragment.callbacks = callbacks;
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("type", unitType);
        args.putBoolean("showHeader", showHeader);
        args.putSerializable("unit", unit);
        args.putBoolean("singleSelection", selection);
		args.putInt("courseId", couseId);
		args.putBoolean("tabletMode", tabletMode);
		args.putInt("acadId", acadId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null list means a failed load: it shows an error, stops paging, removes the footer and, on
     * page 0 only, shows the empty view. An empty list stops paging; on page 0 the empty view says
     * "No employees found" when empty is false and asks the user to search or filter when it is
     * true. Otherwise page 0 replaces selectedEmployees, any other page appends to it, and setData
     * redraws the whole list.
     */
    public void showEmployees(List employees, boolean hasMore, boolean empty, int page) {
        if (employees == null) {
            AppUtils.showError(getActivity());
            this.hasMore = false;
            if (this.adapter != null) {
                this.adapter.setSelectable(false);
                this.adapter.notifyDataSetChanged();
            }
			if (page ==0) {
				emptyView.setVisibility(View.VISIBLE);
				employeeList.setVisibility(View.GONE);
			}
            return;
        }
        this.hasMore = hasMore;
        // The adapter is created lazily on the first non-null page, so the scroll listener and the
        // broadcast receiver see null until then.
        if (this.adapter == null) {
            this.adapter = new EmployeeListAdapter();
            this.employeeList.setAdapter(this.adapter);
        }
        if (employees.isEmpty()) {
            this.hasMore = false;
			if ( page ==0) {
				this.emptyView.setVisibility(View.VISIBLE);
				this.employeeList.setVisibility(View.GONE);

				if (!empty) {
					this.emptyView.setText(AppUtils.translate("No employees found"));
				} else {
					this.emptyView.setText(AppUtils.translate("Please use search or filters to find team members"));
				}
			}else{
				adapter.setSelectable(false);
				adapter.notifyDataSetChanged();
			}
        } else {
            this.emptyView.setVisibility(View.GONE);
            this.employeeList.setVisibility(View.VISIBLE);
            this.adapter.setSelectable(false);
            if (page == 0) {
                this.selectedEmployees = employees;
            } else {
                this.selectedEmployees.addAll(employees);
            }
            this.adapter.setData(getActivity(), this.selectedEmployees, this);
        }
    }

    /**
     * Each query of the visibility hint also redraws the list, with any error only logged.
     */
    public boolean getUserVisibleHint() {
        try {
            if (!(this.employeeList == null || this.employeeList.getAdapter() == null)) {
                ((EmployeeListAdapter) this.employeeList.getAdapter()).notifyDataSetChanged();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return super.getUserVisibleHint();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null state means a fresh fragment, so the host is asked for the first page; after
        // recreation the saved list is shown directly as page 0 with the saved hasMore and no new
        // request.
        if (savedInstanceState == null) {
            if (getArguments().getBoolean("showHeader")) {
                this.callbacks.openWithHeader(this, (NamedOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));
            } else {
                this.callbacks.loadEmployees(this);
            }
        } else if (this.selectedEmployees != null) {
            setLoading(false);
            showEmployees(this.selectedEmployees, this.hasMore, false, 0);
        }
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        AppUtils.log("onAttach");
        this.appContext = context;
        // A parent fragment that implements the interface takes precedence over the callbacks
        // passed to newInstance.
        if (getParentFragment() instanceof EmployeeCallbacks) {
            this.callbacks = (EmployeeCallbacks) getParentFragment();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.log("onCreate");
        if (savedInstanceState != null) {
            // The cast assumes the list saved in onSaveInstanceState was an ArrayList.
            this.selectedEmployees = (ArrayList) savedInstanceState.getSerializable("selected");
            this.hasMore = savedInstanceState.getBoolean("hasMore", false);
        }
        if (getArguments() != null) {
            this.columnCount = getArguments().getInt("column-count");
			this.courseId = getArguments().getInt("courseId", 0);
			this.tabletMode = getArguments().getBoolean("tabletMode", false);
			this.acadId = getArguments().getInt("acadId", 0);
		}
		// Registered here and unregistered in onDetach, so progress updates arrive for as long as
		// the fragment is attached.
		LocalBroadcastManager.getInstance(Application_Schoox.getAppContext()).registerReceiver(this.progressReceiver, new IntentFilter("UpdateCourseProgress"));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.log("onCreateView");

        this.rootView = inflater.inflate(LayoutIds2.employeeCourseFragment, container, false);

        this.viewModel = new ViewModelProvider(this).get(CourseActionViewModel.class);

        this.headerLayout = this.rootView.findViewById(ViewIds.headerLayout);
        // The header row, its title from the unit's name and the type icon are set up only when
        // showHeader is true; type 2 gets its own icon and every other type the default one.
        if (getArguments().getBoolean("showHeader")) {
            this.headerLayout.setVisibility(View.VISIBLE);
            this.headerButton = this.rootView.findViewById(ViewIds.headerButton);
            this.headerTitle = this.rootView.findViewById(ViewIds.headerTitle);
            this.headerTitle.setText(((NamedOption) getArguments().getSerializable("unit")).getName());
            this.typeIcon = this.rootView.findViewById(ViewIds.typeIcon);
            if (getArguments().getInt("type") == 2) {
                this.typeIcon.setImageResource(DrawableRes.unitTypeTwoIcon);
            } else {
                this.typeIcon.setImageResource(DrawableRes.unitDefaultIcon);
            }
        } else {
            this.headerLayout.setVisibility(View.GONE);
        }
        this.loadingBar = this.rootView.findViewById(ViewIds.loadingProgress);
        this.emptyView = this.rootView.findViewById(ViewIds.emptyButton);
        // The view starts in the loading state; setLoading(false) and showEmployees decide what
        // becomes visible afterwards.
        this.emptyView.setVisibility(View.GONE);
        this.loadingBar.setVisibility(View.VISIBLE);
        this.employeeList = this.rootView.findViewById(ViewIds.employeesList);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        this.employeeList.setLayoutManager(layoutManager);
        this.employeeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The item count doubles as the page argument. Example: with 20 rows and row 15
                // the last visible one, 20 <= 15 + 5, so loadPage(20) runs; the selectable check
                // stops later scroll events from asking again while that page is pending.
                int position = layoutManager.getItemCount();
				// Request the next page when close to the end of the list
				if (position <= layoutManager.findLastVisibleItemPosition() + 5 && !adapter.isSelectable()) {
					loadPage(position);
				}
            }
        });
        return this.rootView;
    }

    public void onDetach() {
        super.onDetach();
        // Dropped on detach; onAttach sets it again from the parent fragment when there is one.
        this.callbacks = null;
		LocalBroadcastManager.getInstance(Application_Schoox.getAppContext()).unregisterReceiver(this.progressReceiver);
    }

    public void onPause() {
        super.onPause();
        // Dismisses the options bottom sheet with this tag when the activity has one showing.
        if (getActivity().getSupportFragmentManager().findFragmentByTag("Dialog_MemberDashboardCourseOptions") != null) {
            ((BottomSheetDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("Dialog_MemberDashboardCourseOptions")).dismiss();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast requires the list to implement Serializable, as ArrayList does, or saving state
        // throws.
        outState.putSerializable("selected", (Serializable) this.selectedEmployees);
        outState.putBoolean("hasMore", this.hasMore);
    }

    public void onStart() {
        super.onStart();
        // headerLayout exists whenever the view was created, but headerButton is only looked up
        // when showHeader is true, so the second listener is attached only with a visible header;
        // both taps pass the stored unit type to openOptions.
        if (this.headerLayout != null) {
            this.headerLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppUtils.log("pressed");
                    EmployeeCourseFragment.this.callbacks.openOptions(EmployeeCourseFragment.this, EmployeeCourseFragment.this.getArguments().getInt("type"));
                }
            });
        }
        if (this.headerButton != null) {
            this.headerButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppUtils.log("pressed");
                    EmployeeCourseFragment.this.callbacks.openOptions(EmployeeCourseFragment.this, EmployeeCourseFragment.this.getArguments().getInt("type"));
                }
            });
        }
    }

	private void loadPage(int page){
		// The selectable flag marks a request in flight: it is set before the request and cleared
		// only by showEmployees, so at most one page request is outstanding, and while it is set
		// the adapter draws its last row as the footer.
		if (!adapter.isSelectable() && hasMore){
			adapter.setSelectable(true);
			adapter.notifyDataSetChanged();
			callbacks.requestEmployees(EmployeeCourseFragment.this, (NamedOption) getArguments().getSerializable("unit"), getArguments().getInt("type", -1), page);
		}
	}

    @Override
    public void onEmployeePressed(EnrolmentRecord member) {
		Bundle args = new Bundle();
		// Extras for the course tools screen: the course id widened to long, the member's id and
		// archived state, and no preselected tab.
		args.putLong("courseId", (long) courseId);
		args.putLong("userId", member.getId());
		args.putBoolean("isArchived", member.isArchived());
		args.putString("preselectedTab", null);
		Intent intent = new Intent(getActivity(), Activity_DashboardCourseTools.class);
		intent.putExtras(args);
		toolsLauncher.launch(intent);
    }

    public void refreshList() {
        if (this.employeeList != null && this.employeeList.getAdapter() != null) {
            ((EmployeeListAdapter) this.employeeList.getAdapter()).notifyDataSetChanged();
        }
    }
    /**
     * Registered as a field initializer, that is while the fragment is constructed, which meets
     * the Activity Result API rule that registration happen before the fragment is created.
     */
    ActivityResultLauncher<Intent> toolsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
        result -> onToolsResult(result));

	private void onToolsResult(ActivityResult result) {
		// Only result code 200 reloads the whole list through the host; any other result,
		// including a cancelled screen, leaves the list as it is.
		if (result.getResultCode() == 200) {
			this.callbacks.loadEmployees(this);
		}
	}

    public void removeSelf() {
        try {
            // A failing removal transaction, for example one committed after state was saved, is
            // logged rather than thrown.
            getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public void setLoading(boolean loading) {
        // Showing the loader hides both the list and the empty view; hiding it only removes the
        // bar and leaves the list's visibility to showEmployees.
        if (loading) {
            this.employeeList.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.GONE);
            this.loadingBar.setVisibility(View.VISIBLE);
            return;
        }
        this.loadingBar.setVisibility(View.GONE);
    }
}

/*
 * Shows a paged list of employees for one unit or job, or for all members, and keeps a shared list
 * of picked employees in step with the host activity. Data comes from the host through
 * MemberListCallbacks: onActivityCreated asks it to load unit members or all members. setMembers
 * installs a fresh adapter for a result set, and appendMembers adds a page that the list's
 * load-more listener requested, with the current member count as the offset. The selected list
 * arrives from newInstance, is passed to each EmployeeAdapter, and is changed here whenever the
 * adapter reports a pick or unpick. setMembers, appendMembers and showLoading touch views
 * directly, so they need onCreateView to have run first.
 */
package core.schoox.skillsRequestAssessment.selectMember;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.LoadMoreListView;

import java.util.ArrayList;

import training.NamedOption;

import models.Employee;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * A fragment representing a list of Items.
 */
public class MemberListFragment extends BaseFragment implements EmployeeAdapter.SelectionListener {

    /**
     * Bundle key under which newInstance stores the column count that onCreate reads back into
     * columnCount.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private int columnCount = 1;
    private MemberListCallbacks host;
    /**
     * Employees currently picked. It is set by newInstance as a field rather than through the
     * bundle, so after recreation it comes only from the copy saved in onSaveInstanceState.
     */
    private ArrayList selected;
    private LoadMoreListView listView;
    /**
     * Backing list for the adapter. A non-empty setMembers call replaces it and appendMembers
     * grows it in place. Its size is the offset sent with the next loadMore request.
     */
    private ArrayList members;
    private EmployeeAdapter adapter;
    /**
     * Whether the host reported more pages; the load-more listener asks for another page only
     * while this is true.
     */
    private boolean hasMore;
    private TextView headerTitle;
    private ImageView typeIcon;
    private ProgressBar progressBar;
    private Button emptyButton;
    private RelativeLayout headerLayout;
    private ImageButton backButton;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MemberListFragment() {
    }

    /**
     * The bundle carries the column count, type, header flag, unit and selection mode; the unit is
     * read back by onCreateView, onActivityCreated and the load-more listener. The selected list
     * is kept only as a field and is not stored in the bundle.
     */
    public static MemberListFragment newInstance(int columnCount, boolean showHeader, NamedOption unit, int type, ArrayList selected,boolean singleSelection) {
        MemberListFragment fragment = new MemberListFragment();
        fragment.selected = selected;
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        //job or unit
        args.putInt("type", type);
        /*
        if we show header we need also unit obj
         */
        args.putBoolean("showHeader", showHeader);
        args.putSerializable("unit", unit);

        args.putBoolean("singleSelection",singleSelection);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The list's adapter may be the EmployeeAdapter itself or wrapped in a HeaderViewListAdapter,
     * so when the direct cast throws, the wrapped adapter is notified instead.
     */
    public void refreshAdapter() {
        if (listView != null) {
            if (listView.getAdapter() != null) {
                try {
                    ((EmployeeAdapter) listView.getAdapter()).notifyDataSetChanged();
                } catch (Exception e) {
                    ((EmployeeAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();

                }
            }
        }
    }

    public void close() {
        // Any failure to remove this fragment is logged rather than thrown.
        try {
            getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Receives the next page from the host and shows the list. It adds the page to members and
     * ends the list's loading state so a later load-more can fire. The adapter is then refreshed
     * with the same wrapper fallback as refreshAdapter.
     */
    public void appendMembers(ArrayList members, boolean hasMore) {
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        emptyButton.setVisibility(View.GONE);
        this.hasMore = hasMore;
        this.members.addAll(members);
        if (listView != null) {
            listView.onLoadMoreComplete();
        }
        try {
            ((EmployeeAdapter) listView.getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {
            ((EmployeeAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();

        }
    }

    /**
     * A non-empty result replaces members and gets a new EmployeeAdapter. An empty result keeps
     * the old members and shows the empty button instead. With forSearch false its text is "No
     * Team Members found"; with true it is the hint to select a unit or search.
     */
    public void setMembers(ArrayList members, boolean hasMore, boolean forSearch) {
        progressBar.setVisibility(View.GONE);
        this.hasMore = hasMore;
        if (members.size() > 0) {
            this.members = members;
            if (listView != null) {
                adapter = new EmployeeAdapter(getContext(), this.members, selected, this);
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
            }
            emptyButton.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
            if (!forSearch)
                emptyButton.setText(AppUtils.translate("No Team Members found"));
            else
                emptyButton.setText(AppUtils.translate("Select unit or use search to find team members"));
        }

    }

    /**
     * Leaves only the progress bar visible while a new result set is fetched.
     */
    public void showLoading() {
        listView.setVisibility(View.GONE);
        emptyButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEmployeeSelected(Employee employee) {

        // Disabled employees are ignored, so they never enter selected and the host gets no
        // callback for them.
        if(employee.disabled){
            return;
        }

        // The employee is appended without a duplicate check. The host then receives the new count
        // first and the employee second.
        selected.add(employee);
        host.onSelectedCountChanged(selected.size());
        host.onMemberAdded(employee);

    }

    @Override
    public boolean getUserVisibleHint() {
        // On every visibility query the adapter is refreshed first. The adapter is not unwrapped
        // here, so a wrapped adapter makes the cast throw, and that exception is only logged.
        try{
            if (listView != null) {
                if (listView.getAdapter() != null)
                    ((EmployeeAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        }catch(Exception e){

            AppUtils.logException(e);
        }

        return super.getUserVisibleHint();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the first load once the activity exists. With a header it loads members of the
        // given unit or job; without one it loads all members.
        if(getArguments().getBoolean("showHeader")){
            host.loadUnitMembers(this, (NamedOption)getArguments().getSerializable("unit"), getArguments().getInt("type"));
        }else{
            host.loadAllMembers(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement MemberListCallbacks; otherwise attaching fails at
        // once with a RuntimeException.
        if (context instanceof MemberListCallbacks) {
            host = (MemberListCallbacks) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the list saved in onSaveInstanceState, replacing whatever newInstance assigned.
        if (savedInstanceState != null) {
            selected = (ArrayList) savedInstanceState.getSerializable("selected");
        }
        if (getArguments() != null) {

            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.memberListFragment, container, false);
        headerLayout = view.findViewById(ViewIds.header);

       // The header appears only for a unit or job list and shows that item's name and icon. Its
       // click handlers are wired in onStart.
       if(getArguments().getBoolean("showHeader")){
           headerLayout.setVisibility(View.VISIBLE);
           backButton = view.findViewById(ViewIds.backButton);
           headerTitle = view.findViewById(ViewIds.title);
           headerTitle.setTypeface(AppUtils.typeface);
           headerTitle.setText(((NamedOption)getArguments().getSerializable("unit")).getName());
           typeIcon = view.findViewById(ViewIds.icon);
           // Type 2 selects the job icon; any other type selects the unit icon.
           if (getArguments().getInt("type") == 2) {
               typeIcon.setImageResource(DrawableRes.jobIcon);
           } else {
               typeIcon.setImageResource(DrawableRes.unitIcon);
           }
       }else{
           headerLayout.setVisibility(View.GONE);
       }

        progressBar = view.findViewById(ViewIds.progressBar);
        emptyButton = view.findViewById(ViewIds.emptyButton);
        emptyButton.setTypeface(AppUtils.typeface);
        emptyButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        listView = ((LoadMoreListView) view.findViewById(ViewIds.list));
        listView.setVisibility(View.GONE);
        // When the list reaches its end, another page is requested only if hasMore is set, with
        // members.size() as the offset. For example, after 20 members the host is asked for
        // entries from offset 20. Otherwise the loading state is closed at once.
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    host.loadMore(MemberListFragment.this, (NamedOption)getArguments().getSerializable("unit"), getArguments().getInt("type", -1), members.size());
                } else {

                    listView.onLoadMoreComplete();
                }
            }
        });
        // If members were set before this view existed, such as when the view is recreated, the
        // list or empty state is rebuilt from them instead of leaving the progress bar up.
        if(members != null){
            if(members.size() > 0){
                adapter = new EmployeeAdapter(getContext(), this.members, selected, this);
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                emptyButton.setVisibility(View.GONE);
            }else if(members.size() == 0){
                progressBar.setVisibility(View.GONE);
                emptyButton.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so that later callbacks cannot reach a detached activity.
        host = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole selected list is written with putSerializable, so its entries must be
        // serializable for onCreate to restore them.
        outState.putSerializable("selected", selected);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Click handlers are set in onStart, after onCreateView. The back button exists only when
        // the header is shown. Both the header and the back button send this fragment's type to
        // the host.
        if(headerLayout != null)
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.logDebug("pressed");
               host.onHeaderClicked(MemberListFragment.this,getArguments().getInt("type"));
            }
        });

        if(backButton != null){
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.logDebug("pressed");
                   host.onHeaderClicked(MemberListFragment.this,getArguments().getInt("type"));
                }
            });
        }
    }

    @Override
    public void onEmployeeDeselected(Employee employee) {
        // Entries are matched by id, not by reference, and only the first match is removed. The
        // host hears the new count only when an entry was actually removed.
        for(int i=0;i<selected.size();i++){
            Employee emp = (Employee)selected.get(i);
            if(emp.id == employee.id){
                selected.remove(i);
                host.onSelectedCountChanged(selected.size());
                break;
            }
        }
    }


    /**
     * Host contract. loadMore receives the current member count as its offset, and
     * onSelectedCountChanged receives the size after each add or remove.
     */
    public interface MemberListCallbacks {
        void loadAllMembers(MemberListFragment fragment);
        void loadUnitMembers(MemberListFragment fragment, NamedOption unit, int type);
        void loadMore(MemberListFragment fragment, NamedOption unit, int type, int offset);
        void onHeaderClicked(MemberListFragment fragment, int type);
        void onSelectedCountChanged(int size);
        void onMemberAdded(Employee employee);
    }
}

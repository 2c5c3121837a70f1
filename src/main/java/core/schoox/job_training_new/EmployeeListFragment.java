/*
 * Shows a paged list of team members, with an optional header naming a unit, and a loading spinner
 * or an empty-state button in place of the list. A host, passed to newInstance or taken from the
 * parent fragment in onAttach, fetches the data. onActivityCreated and the local update broadcast
 * ask it for the first page, and the list's load-more callback asks for later pages, using the
 * current member count as the offset. The host answers through setResults, which replaces the
 * member list and builds a new adapter, and through appendResults, which adds to that same list.
 * Row taps travel from the adapter back through this fragment to the host.
 */
package core.schoox.job_training_new;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.task.ProgramSummary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import androidx.fragment.app.Fragment;

import core.schoox.utils.AppUtils;
import core.schoox.utils.LoadMoreListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import training.NamedOption;

public class EmployeeListFragment extends Fragment implements MemberListAdapter.OnMemberSelectedListener {

    /**
     * Callbacks the fragment uses to fetch members and to report taps. Each load method is handed
     * this fragment, whose setResults and appendResults take the answer.
     */
    public interface EmployeeListHost extends Serializable {
        void onHeaderPressed(EmployeeListFragment fragment, int type);
        void loadUnitMembers(EmployeeListFragment callback, NamedOption unit, int type);
        /**
         * The offset is the number of members already held, e.g. 20 after a first page of 20.
         */
        void loadMoreMembers(EmployeeListFragment callback, NamedOption unit, int type, int offset);
        void onMemberSelected(ProgramSummary selected);
        void loadMembers(EmployeeListFragment callback);
    }

    private Context context;
    private RelativeLayout headerLayout;
    private ImageButton actionButton;
    private TextView titleText;
    private ImageView typeIcon;
    private LoadMoreListView listView;
    private Button emptyButton;
    private ProgressBar loadingBar;

    /**
     * Comes from newInstance or from a parent fragment that implements the host; it is cleared in
     * onDetach.
     */
    private EmployeeListHost listener;
    /**
     * members stays null until setResults is first called, and appendResults adds into that same
     * list.
     */
    private List members, selectedItems;
    private MemberListAdapter adapter;

    /**
     * Read from the arguments in onCreate; the value 1 applies only when no arguments were set.
     */
    private int columnCount = 1;

    /**
     * hasMore is the host's last more-pages flag and gates load-more requests; singleSelection
     * comes from the arguments and defaults to false.
     */
    private boolean hasMore, singleSelection;

    public EmployeeListFragment() {
    }

    /**
     * selectedItems and listener go into fields, not the bundle. A fragment recreated by the
     * system gets the selection back from saved state in onCreate, and the listener in onAttach
     * when its parent implements the host.
     */
    @SuppressWarnings("unchecked")
    public static EmployeeListFragment newInstance(int columnCount, boolean showHeader, NamedOption unit,
                                                   int type, List selectedItems, boolean singleSelection,
                                                   EmployeeListHost listener) {
        EmployeeListFragment fragment = new EmployeeListFragment();

        fragment.selectedItems = selectedItems;
        fragment.listener = listener;

        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("type", type);
        args.putBoolean("showHeader", showHeader);
        args.putSerializable("unit", unit);
        args.putBoolean("singleSelection", singleSelection);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every query of the visibility hint also tells the list's adapter to redraw, once a list and
     * adapter exist. A failed cast or any other exception is only logged, and the hint is still
     * returned.
     */
    @Override
    public boolean getUserVisibleHint() {
        try {
            if (listView != null && listView.getAdapter() != null)
                ((MemberListAdapter) listView.getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return super.getUserVisibleHint();
    }

    @Override
    public void onMemberSelected(ProgramSummary selected) {
        listener.onMemberSelected(selected);

    }

    /**
     * Starts the first load once the activity exists. A header fragment asks for one unit's
     * members of the given type; otherwise the host loads its own list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments().getBoolean("showHeader")) {
            listener.loadUnitMembers(this, (NamedOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));
        } else {
            listener.loadMembers(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        AppUtils.log("onAttach");

        this.context = context;

        // A parent that implements the host replaces any listener passed to newInstance.
        if (getParentFragment() instanceof EmployeeListHost) {
            listener = (EmployeeListHost) getParentFragment();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.log("onCreate");

        // After recreation, the list saved in onSaveInstanceState overwrites the selection field.
        if (savedInstanceState != null)
            selectedItems = (ArrayList) savedInstanceState.getSerializable("selected");

        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            singleSelection = getArguments().getBoolean("singleSelection", false);
        }

        // Registered here and unregistered in onDestroy, so the receiver outlives view recreation.
        // Each update-ojt-tasks broadcast reloads the first page.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter("update-ojt-tasks"));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppUtils.log("onCreateView");
        View view = inflater.inflate(LayoutIds2.employeeListFragment, container, false);

        headerLayout = view.findViewById(ViewIds.headerLayout);

        if (getArguments().getBoolean("showHeader")) {
            headerLayout.setVisibility(View.VISIBLE);
            actionButton = view.findViewById(ViewIds.headerButton);
            titleText = view.findViewById(ViewIds.title);
            titleText.setTypeface(AppUtils.typeface);
            titleText.setText(((NamedOption) getArguments().getSerializable("unit")).getName());
            typeIcon = view.findViewById(ViewIds.typeIcon);
            // Type 2 gets its own icon; every other type gets the default one.
            if (getArguments().getInt("type") == 2) {
                typeIcon.setImageResource(DrawableRes.iconTypeTwo);
            } else {
                typeIcon.setImageResource(DrawableRes.iconTypeDefault);
            }
        } else {
            headerLayout.setVisibility(View.GONE);
        }

        loadingBar = view.findViewById(ViewIds.loadingProgress);
        emptyButton = view.findViewById(ViewIds.emptyButton);
        emptyButton.setVisibility(View.GONE);
        // The view starts in the loading state, with the spinner shown and the list and empty
        // button hidden, until results arrive or are found already held.
        loadingBar.setVisibility(View.VISIBLE);
        listView = view.findViewById(ViewIds.memberList);
        listView.setVisibility(View.GONE);

        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // With no further pages, no request is made, so the list's load-more state is
                // ended at once.
                if (hasMore) {
                    listener.loadMoreMembers(EmployeeListFragment.this, (NamedOption) getArguments().getSerializable("unit"), getArguments().getInt("type", -1), members.size());
                } else {
                    listView.onLoadMoreComplete();
                }
            }

        });
        // When the view is recreated after results arrived, the held members are shown again
        // through a fresh adapter. Null members means no answer yet, so the loading state stays.
        if (members != null && members.size() > 0) {
            adapter = new MemberListAdapter(context, members, EmployeeListFragment.this);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
        } else if (members != null && members.size() == 0) {

            loadingBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key onCreate reads back; the cast needs selectedItems to be
        // Serializable, e.g. an ArrayList.
        outState.putSerializable("selected", (Serializable) selectedItems);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners are set here because the views exist only after onCreateView. headerLayout is
        // found for every view, but actionButton only when the header is shown, and both report a
        // header press with the type.
        if (headerLayout != null)
            headerLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.log("pressed");
                            listener.onHeaderPressed(EmployeeListFragment.this, getArguments().getInt("type"));
                        }
                    });
        if (actionButton != null)
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.log("pressed");
                    listener.onHeaderPressed(EmployeeListFragment.this, getArguments().getInt("type"));
                }
            });

    }

    /**
     * Redraws the rows after outside changes. ListView wraps its adapter in a
     * HeaderViewListAdapter when it has header or footer views; then the direct cast throws, and
     * the wrapped MemberListAdapter is notified instead.
     */
    public void refreshList() {

        if (listView != null && listView.getAdapter() != null) {

            try {
                ((MemberListAdapter) listView.getAdapter()).notifyDataSetChanged();
            } catch (Exception e) {
                ((MemberListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();

            }
        }

    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.log("updateMemberStatusReceiver");
            if (getArguments().getBoolean("showHeader"))
                listener.loadUnitMembers(EmployeeListFragment.this, (NamedOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));
            else
                listener.loadMembers(EmployeeListFragment.this);

        }
    };

    public void removeFragment() {
        try {
            // Failures, such as having no fragment manager when detached, are logged rather than
            // thrown.
            getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            AppUtils.logException(e);
        }

    }

    /**
     * Adds a later page to the list set by setResults, so setResults must have run first. The
     * adapter holds that same list object, so a notify is enough to show the new rows. E.g. 20
     * held plus 20 appended gives 40, and the next load-more offset is 40.
     */
    public void appendResults(List results, boolean morePages) {
        listView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        emptyButton.setVisibility(View.GONE);
        hasMore = morePages;
        members.addAll(results);

        if (listView != null) {
            // Ends the load-more state so another load can start.
            listView.onLoadMoreComplete();
        }
        try {
            ((MemberListAdapter) listView.getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {
            ((MemberListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        }

    }

    public void setResults(List results, boolean morePages, boolean isFiltered) {
        AppUtils.log("setResults");
        loadingBar.setVisibility(View.GONE);

        hasMore = morePages;
        // From here appendResults adds into results itself, so the caller's list object is the one
        // that grows.
        members = results;

        // An empty result replaces the members list and only hides the list. The
        // message depends on whether the result was filtered.
        if (!results.isEmpty()) {
            if (listView != null) {
                // A new adapter is built instead of notifying the old one, because the list object
                // has changed.
                adapter = new MemberListAdapter(context, members, this);
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
            }

            emptyButton.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
            if(!isFiltered) {
                String text = AppUtils.translate("No Employees to show");
                emptyButton.setText(text);
            }else{
                emptyButton.setText(AppUtils.translate("Please use search or filters to find team members"));
            }
        }
    }

    /**
     * Returns to the loading state, e.g. before a search or filter reload.
     */
    public void showLoading() {
        listView.setVisibility(View.GONE);
        emptyButton.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

}

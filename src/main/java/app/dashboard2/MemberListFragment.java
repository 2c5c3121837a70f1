/*
 * Shows a paged vertical list of training items, either for one unit under a header or for all
 * members, and leaves all loading to its Listener host. The host comes from newInstance, or from a
 * parent fragment that implements Listener. The fragment asks the host for the first data set on
 * fresh creation and on each "update-ojt-tasks" local broadcast. The host pushes pages back
 * through showMembers, which creates the adapter on the first data, replaces or extends the
 * selected list and sets hasMore. Scrolling near the end calls requestPage, which asks the host
 * for the next offset. The broadcast receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package app.dashboard2;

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

import core.schoox.utils.AppUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import training.NamedOption;

public class MemberListFragment extends Fragment implements TrainingListAdapter.OnTrainingSelectedListener {

    /**
     * Becomes null in onDetach. onAttach or the broadcast receiver sets it again from the parent
     * fragment.
     */
    private Listener host;
    private Context context;
    private int columnCount = 1;
    private RecyclerView recyclerView;
    /**
     * The accumulated list the adapter shows. A start of 0 replaces it; later pages are appended.
     * It is saved and restored across state loss.
     */
    private List selected;
    private RelativeLayout headerLayout;
    private ImageButton headerButton;
    private TextView headerTitle;
    private Button emptyButton;
    private ImageView headerIcon;
    private ProgressBar progressBar;
    private boolean singleSelection;
    /**
     * False until the first page arrives; it is set from showMembers' single flag and cleared by a
     * null or empty page. While it is false, requestPage does nothing.
     */
    private boolean hasMore;

    /**
     * Created on the first non-null showMembers call and null before that.
     */
    private TrainingListAdapter adapter;

    /**
     * selected and host are kept on fields, not in the arguments Bundle, so a recreated fragment
     * loses them. selected comes back from the saved state, and host from the parent fragment in
     * onAttach.
     */
    public static MemberListFragment newInstance(int columnCount, boolean showHeader, NamedOption unit, int type, List selected, boolean singleSelection, Listener host) {
        MemberListFragment fragment = new MemberListFragment();
        fragment.selected = selected;
        fragment.host = host;
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("type", type);
        args.putBoolean("showHeader", showHeader);
        args.putSerializable("unit", unit);
        args.putBoolean("singleSelection", singleSelection);
        fragment.setArguments(args);
        return fragment;
    }

    public MemberListFragment() {
        // Required empty public constructor
    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.log("updateMemberStatusReceiver");
            if (host == null) {
                if (getParentFragment() instanceof Listener == false)
                    return;
                host = (Listener) getParentFragment();
            }
            // Uses the same header-or-all choice as the first load in onActivityCreated.
            if (getArguments().getBoolean("showHeader")) {
                host.onUnitHeaderRequested(MemberListFragment.this, (NamedOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));
            } else {
                host.onAllMembersRequested(MemberListFragment.this);
            }
        }
    };

    @Override
    public void onTrainingSelected(TrainingItem item) {
        host.onItemSelected(item);
    }

    @Override
    public boolean getUserVisibleHint() {
        try {
            if (recyclerView != null && recyclerView.getAdapter() != null) {
                ((TrainingListAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return super.getUserVisibleHint();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh fragment requests its data exactly once here; a fragment restored from saved
        // state makes no request at this point.
        if (savedInstanceState == null) {
            if (getArguments().getBoolean("showHeader")) {
                host.onUnitHeaderRequested(MemberListFragment.this, (NamedOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));
            } else {
                host.onAllMembersRequested(MemberListFragment.this);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppUtils.log("onAttach");
        this.context = context;
        // A parent that implements Listener replaces any host given to newInstance.
        if (getParentFragment() instanceof Listener) {
            this.host = (Listener) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.log("onCreate");
        if (savedInstanceState != null) {
            // Restores the list saved in onSaveInstanceState, so selected survives recreation even
            // though newInstance only set a field.
            selected = (ArrayList) savedInstanceState.getSerializable("selected");
        }
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            singleSelection = getArguments().getBoolean("singleSelection", false);
        }

        // Registered with the activity here and unregistered in onDestroy with the context stored
        // in onAttach.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver,
                new IntentFilter("update-ojt-tasks"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.log("onCreateView");
        View view = inflater.inflate(LayoutIds2.fragment_member_list, container, false);
        headerLayout = view.findViewById(ViewIds.header_layout);
        if (getArguments().getBoolean("showHeader")) {
            headerLayout.setVisibility(View.VISIBLE);
            headerButton = view.findViewById(ViewIds.header_button);
            headerTitle = view.findViewById(ViewIds.header_title);
            headerTitle.setText(((NamedOption) getArguments().getSerializable("unit")).getName());
            headerIcon = view.findViewById(ViewIds.header_icon);
            // Type 2 gets its own header icon; every other type uses the default.
            if (getArguments().getInt("type") == 2) {
                headerIcon.setImageResource(DrawableRes.ic_header_type_two);
            } else {
                headerIcon.setImageResource(DrawableRes.ic_header_default);
            }
        } else {
            headerLayout.setVisibility(View.GONE);
        }
        progressBar = view.findViewById(ViewIds.progress_bar);
        emptyButton = view.findViewById(ViewIds.empty_button);
        // The list starts in its loading state, with the spinner shown and the empty button
        // hidden, until showMembers reports.
        emptyButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView = view.findViewById(ViewIds.member_list);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItems = layoutManager.getItemCount();
                // Load the next page when the list is within five items of its end
                if (totalItems <= layoutManager.findLastVisibleItemPosition() + 5 && !adapter.isLoading()) {
                    requestPage(totalItems);
                }

            }
        });

        return view;
    }

    /**
     * start is the current item count, used as the offset of the next page. The loading flag is
     * set before the host is called, so further scroll events cannot request the same offset again
     * until showMembers clears it.
     */
    private void requestPage(int start) {
        if (adapter.isLoading())
            return;
        if (!hasMore)
            return;
        adapter.setLoading(true);
        // Redraws so the adapter reflects its loading flag at once.
        adapter.notifyDataSetChanged();
        // A missing type argument is sent as -1.
        host.onPageRequested(this, (NamedOption) getArguments().getSerializable("unit"),
                getArguments().getInt("type", -1), start);
    }

    @Override
    public void onDestroy() {
        // Must match the registration in onCreate, or the receiver keeps firing after the fragment
        // is gone.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the receiver knows to look for a parent host again.
        host = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the accumulated items after recreation.
        outState.putSerializable("selected", (Serializable) selected);
    }

    @Override
    public void onStart() {
        // Listeners are attached on each start. headerButton is only found when showHeader is set,
        // so a fragment without a header gets only the layout's handler, on a view that is hidden.
        super.onStart();
        if (headerLayout != null) {
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.log("pressed");
                    host.onHeaderPressed(MemberListFragment.this, getArguments().getInt("type"));
                }
            });
        }
        if (headerButton != null) {
            headerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.log("pressed");
                    host.onHeaderPressed(MemberListFragment.this, getArguments().getInt("type"));
                }
            });
        }
    }

    /**
     * Redraws the existing items without fetching anything.
     */
    public void refresh() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            ((TrainingListAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
        }
    }

    public void close() {
        try {
            // Removal failures, such as committing after state is saved, are logged rather than
            // thrown.
            getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Hiding the spinner does not bring the list back; showMembers sets the list's visibility.
     */
    public void showLoading(boolean show) {
        if (show) {
            recyclerView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * users null means the load failed. The error is shown, paging stops, and on the first page
     * the empty button replaces the list. For a non-empty page, single becomes hasMore: a first
     * page of 10 with single true sets selected to that list, and a later scroll requests start
     * 10, whose items are appended.
     */
    public void showMembers(List users, boolean single, boolean filterUsed, int start) {
        if (users == null) {
            AppUtils.showError(getActivity());
            hasMore = false;
            if (start == 0) {
                emptyButton.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            return;
        }
        hasMore = single;
        if (adapter == null) {
            adapter = new TrainingListAdapter();
            recyclerView.setAdapter(adapter);
        }
        if (!users.isEmpty()) {
            emptyButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setLoading(false);
            if (start == 0) {
                // The first page's list is kept by reference, so later pages are added into the
                // caller's list.
                selected = users;
            } else {
                selected.addAll(users);
            }
            adapter.bind(getActivity(), selected, this);
        } else {
            // An empty page ends paging. On the first page, the empty button shows a message
            // chosen by filterUsed; on later pages, only the loading state is cleared.
            hasMore = false;
            if (start == 0) {
                emptyButton.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                if (!filterUsed) {
                    String message = AppUtils.localize("No employees found");
                    emptyButton.setText(message);
                } else {
                    String message = "Please use search or filters to find team members";
                    emptyButton.setText(AppUtils.localize(message));
                }
            } else {
                adapter.setLoading(false);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Contract the host implements; the fragment calls it for every data request and every user
     * action.
     */
    public interface Listener extends Serializable {
        void onUnitHeaderRequested(MemberListFragment fragment, NamedOption unit, int type);

        void onItemSelected(TrainingItem item);

        void onAllMembersRequested(MemberListFragment fragment);

        /**
         * start is the number of items already shown, used as the page offset.
         */
        void onPageRequested(MemberListFragment fragment, NamedOption unit, int type, int start);
        void onHeaderPressed(MemberListFragment fragment, int type);
    }
}

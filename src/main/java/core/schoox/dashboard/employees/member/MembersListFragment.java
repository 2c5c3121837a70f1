/*
 * Shows a paged list of members for one unit (a NamedOption) and type, with an optional clickable
 * header, and leaves all data loading to a MembersListListener. When the activity is created, it
 * asks the listener for the first page if the header is shown and otherwise reports itself ready.
 * The listener then calls showLoading and showMembers. Scrolling near the end calls requestPage,
 * which turns on the adapter's loading footer as an in-flight marker until showMembers clears it.
 * showMembers replaces the list on page 0, appends on later pages, and handles null results as
 * errors and empty ones as the end of the data. The listener comes from newInstance or from a
 * parent fragment that implements the interface, and it is cleared on detach.
 */
package core.schoox.dashboard.employees.member;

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

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import app.stats.Member;
import training.NamedOption;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MembersListFragment extends Fragment implements MemberListAdapter.MemberClickListener {

    private Context context;
    /**
     * After page 0 this is the list passed in by the listener; later pages are appended to that
     * same list in place.
     */
    private List members;
    private MembersListListener listener;
    /**
     * hasMore gates requestPage and is cleared on an error or an empty page.
     */
    private boolean hasMore, singleSelection, complianceDashboard, hideStats;
    private RecyclerView recyclerView;
    private MemberListAdapter adapter;
    private int columnCount=1;
    private Button emptyButton;
    private ProgressBar loadingBar;
    private RelativeLayout headerLayout;
    private TextView headerTitle;
    private ImageButton headerButton;
    private ImageView headerIcon;

    /**
     * Serializable so it can be held with the fragment's other state; onFirstPageRequested and
     * onNextPageRequested receive the unit and type stored in the arguments.
     */
    public interface MembersListListener extends Serializable {
        void onListReady(MembersListFragment fragment);
        void onFirstPageRequested(MembersListFragment fragment, NamedOption option, int type);
        void onNextPageRequested(MembersListFragment fragment, NamedOption option, int type, int page);
        void onHeaderClicked(MembersListFragment fragment, int type);
        void onMemberSelected(Member member);
    }

    /**
     * Does nothing while a footer is showing or no more pages exist. The page value is the current
     * item count, so after a first page of 20 rows it is 20 and works as an offset.
     */
    private void requestPage(int page) {

        if (!adapter.isLoadingFooter() && hasMore) {

            adapter.setLoadingFooter(true);
            adapter.notifyDataSetChanged();
            // The type is read here with a default of -1, while the other reads use the Bundle
            // default of 0.
            listener.onNextPageRequested(this, (NamedOption) getArguments().getSerializable("unit"), getArguments().getInt("type",-1), page);

        }

    }

    public MembersListFragment() {
        //required empty constructor
    }

    /**
     * The members list and listener are kept as fields, not arguments; after recreation the list
     * comes back from saved state and the listener from a parent fragment in onAttach.
     */
    public static MembersListFragment newInstance(int columnCount, boolean showHeader,
                                                  NamedOption option, int type,
                                                  List members, boolean singleSelection,
                                                  boolean complianceDashboard, boolean hideStats,
                                                  MembersListListener listener) {

        MembersListFragment fragment = new MembersListFragment();
        fragment.members = members;
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("type", type);
        args.putBoolean("showHeader", showHeader);
        args.putSerializable("unit", option);
        args.putBoolean("singleSelection", singleSelection);
        args.putBoolean("complianceDashboard",complianceDashboard);
        args.putBoolean("hideStats", hideStats);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onMemberSelected(Member member) {
        listener.onMemberSelected(member);
    }


    /**
     * Each query of the hint also refreshes the adapter; any exception is logged and the value
     * from super is still returned.
     */
    @Override
    public boolean getUserVisibleHint() {
        try {
            if (recyclerView != null && recyclerView.getAdapter() != null) {
                MemberListAdapter adapter = (MemberListAdapter) recyclerView.getAdapter();
                adapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            AppUtils.logException(e);
        }
        return super.getUserVisibleHint();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener must be set by this point, because the first-page request or the ready call
        // goes through it right away.
        if(getArguments().getBoolean("showHeader")) {
            listener.onFirstPageRequested(this, (NamedOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));
        } else {
            listener.onListReady(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        AppUtils.log("onAttach");
        this.context = context;

        // A parent fragment that implements the interface takes precedence over the listener given
        // to newInstance.
        if (getParentFragment() instanceof MembersListListener) {
            listener = (MembersListListener) getParentFragment();
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.log("onCreate");

        // Saved hideStats is overwritten just below whenever arguments exist, so arguments win.
        if (savedInstanceState != null) {
            members = (ArrayList) savedInstanceState.getSerializable("selected");
            hideStats = savedInstanceState.getBoolean("hideStats");
        }

        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            singleSelection = getArguments().getBoolean("singleSelection", false);
            complianceDashboard = getArguments().getBoolean("complianceDashboard");
            hideStats = getArguments().getBoolean("hideStats", false);

        }



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppUtils.log("onCreateView");

        View view = inflater.inflate(LayoutIds2.fragmentMembersList, container, false);

        headerLayout = view.findViewById(ViewIds.headerLayout);

        if(getArguments().getBoolean("showHeader")) {
            headerLayout.setVisibility(View.VISIBLE);
            headerButton = view.findViewById(ViewIds.headerButton);
            headerTitle = view.findViewById(ViewIds.headerTitle);
            headerTitle.setTypeface(AppUtils.defaultTypeface);
            headerTitle.setText(((NamedOption) getArguments().getSerializable("unit")).getName());
            headerIcon = view.findViewById(ViewIds.headerIcon);
            // Type 2 gets its own header icon; every other type uses the default.
            if(getArguments().getInt("type")==2) {
                headerIcon.setImageResource(DrawableRes.headerIconTypeTwo);
            } else {
                headerIcon.setImageResource(DrawableRes.headerIconDefault);
            }
        } else {
            headerLayout.setVisibility(View.GONE);
        }

        loadingBar = view.findViewById(ViewIds.loadingProgress);
        emptyButton = view.findViewById(ViewIds.emptyButton);
        emptyButton.setTypeface(AppUtils.defaultTypeface);
        // The view starts in loading state: spinner visible, empty button hidden, until
        // showMembers or showLoading changes it.
        emptyButton.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);

        // Set up the list
        recyclerView = view.findViewById(ViewIds.membersRecycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        /** Listen for when the user hits the bottom of the recycle view */
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                // Counts every adapter item, including a footer if one is showing.
                int current = layoutManager.getItemCount();

                // Triggers when the last visible row is within five rows of the end; for example,
                // with 20 items and row 15 visible, 20 <= 20 requests more.
                if (current <= layoutManager.findLastVisibleItemPosition() + 5 && !adapter.isLoadingFooter()) {

                    requestPage(current);

                }

            }

        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks stop reaching a host the fragment has left.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the current, possibly appended, list so onCreate can restore it.
        outState.putSerializable("selected", (Serializable) members);
        outState.putBoolean("hideStats", hideStats);
    }

    @Override
    public void onStart() {
        super.onStart();

        /** Header listener */
        if (headerLayout != null) {
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.log("pressed");
                    listener.onHeaderClicked(MembersListFragment.this, getArguments().getInt("type"));
                }
            });
        }

        /** Header listener */
        if (headerButton != null) {
            headerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.log("pressed");
                    listener.onHeaderClicked(MembersListFragment.this, getArguments().getInt("type"));
                }
            });
        }

    }

    public void refresh() {

        if (recyclerView != null && recyclerView.getAdapter() != null) {
            MemberListAdapter adapter = (MemberListAdapter) recyclerView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    public void removeFromParent() {
        try {
            // commit is asynchronous, so removal happens later; failures are logged, not thrown.
            getFragmentManager().beginTransaction().remove(this).commit();
        }catch (Exception e){
            AppUtils.logException(e);
        }
    }

    public void showLoading( boolean isLoading ) {


        // Loading hides the list and empty button; turning it off only hides the spinner and
        // leaves showMembers to decide what appears.
        if(isLoading) {

            recyclerView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);

        } else {

            loadingBar.setVisibility(View.GONE);

        }
    }

    public void showMembers(List members, boolean hasMore, boolean showGuide, int page) {

        // A null list is treated as a failed load: an error is shown and paging stops.
        if (members == null) {

            AppUtils.showError(getActivity());
            this.hasMore = false;

            // A failed first page shows the empty button; a failed later page only removes the
            // footer and keeps the existing rows.
            if (page == 0) {

                emptyButton.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

            } else {
                adapter.setLoadingFooter(false);
                adapter.notifyDataSetChanged();
            }

        } else {

            this.hasMore = hasMore;
            // The adapter is created on the first non-null result, so it stays null until then.
            if(adapter==null){
                adapter=new MemberListAdapter();
                recyclerView.setAdapter(adapter);
            }

            if(!members.isEmpty()){


                emptyButton.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                adapter.setLoadingFooter(false);
                // Page 0 replaces the list; any other page appends to the list already shown.
                if(page==0){
                    this.members=members;
                }else{
                    this.members.addAll(members);
                }
                adapter.setData(getActivity(),this.members, complianceDashboard, hideStats,MembersListFragment.this);


            }else{

                // An empty page ends paging; on page 0 the empty button explains why, otherwise
                // the footer is simply removed.
                this.hasMore=false;

                if(page==0){



                    emptyButton.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);

                    // showGuide swaps the plain "none found" text for a prompt to use search or
                    // filters.
                    if(!showGuide){
                        String zeroText = AppUtils.translate("No employees found");
                        emptyButton.setText(zeroText);
                    }else{
                        emptyButton.setText(AppUtils.translate("Please use search or filters to find team members"));
                    }

                }else{
                    adapter.setLoadingFooter(false);
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

}

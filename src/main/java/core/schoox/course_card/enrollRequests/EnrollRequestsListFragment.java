/*
 * Shows a paged list of pending enrollment requests (Member objects) and records the members the
 * user selects. The fragment never loads data itself. In onActivityCreated it asks the host, an
 * EnrollRequestsListener, to load either one unit's or job's requests or all requests, and the
 * host pushes results back through showRequests, appendRequests, removeRequest and
 * updateEmptyState. The views switch between three states: progress bar, list, and an empty button
 * carrying a hint. Scrolling to the end calls loadMoreRequests with the current count as the
 * offset, but only while hasMore is true. Each selection is appended to selectedRequests, a list
 * handed in by newInstance and kept across recreation through the saved state.
 */
package core.schoox.course_card.enrollRequests;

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

import members.Member;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link EnrollRequestsListener}
 * interface.
 */
public class EnrollRequestsListFragment extends BaseFragment implements MemberAdapter.ItemSelectedListener {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    private EnrollRequestsListener listener;
    private RelativeLayout headerLayout;
    private TextView unitTitle;
    private LoadMoreListView listView;
    private ProgressBar progressBar;
    private Button emptyButton;
    /**
     * The list the adapter shows. It is null until showRequests receives a non-empty result, and
     * after that it is the same object the host passed in.
     */
    private ArrayList requests;
    /**
     * Set directly by newInstance, so it shares the caller's list; a field set this way is not
     * restored on recreation, which is why onCreate reads it back from saved state.
     */
    private ArrayList selectedRequests;
    /**
     * Latest flag from the host; onLoadMore reads it to decide whether to ask for another page.
     */
    private boolean hasMore;
    private MemberAdapter adapter;
    private ImageView typeIcon;
    private ImageButton headerButton;

    public EnrollRequestsListFragment() {

    }

    public static EnrollRequestsListFragment newInstance(int columnCount,boolean withHeader, NamedOption unit, int type, ArrayList selectedItems, boolean singleSelection) {
        EnrollRequestsListFragment fragment = new EnrollRequestsListFragment();
        // Assigned to the field rather than put in the arguments Bundle, so the fragment adds
        // selections to the very list the caller holds.
        fragment.selectedRequests = selectedItems;
        Bundle args = new Bundle();
        args.putInt( ARG_COLUMN_COUNT, columnCount );
        args.putInt( "type", type );
        args.putBoolean( "showHeader", withHeader );
        args.putSerializable( "unit",unit  );
        args.putBoolean( "singleSelection", singleSelection );
        fragment.setArguments( args );

        return fragment;
    }

    /**
     * Call after changing requests from outside. It refreshes the adapter and shows either the
     * list or the empty button, depending on whether requests is now empty. It does nothing if the
     * list has no adapter yet.
     */
    public void updateEmptyState(){
        if(listView!=null && listView.getAdapter()!=null){
            // the list may wrap the adapter in a HeaderViewListAdapter
            try{((MemberAdapter)listView.getAdapter()).notifyDataSetChanged();}catch(Exception e){((MemberAdapter)((HeaderViewListAdapter)listView.getAdapter() ).getWrappedAdapter()).notifyDataSetChanged();}
            emptyButton.setVisibility(requests.isEmpty()?View.VISIBLE:View.INVISIBLE);
            listView.setVisibility(requests.isEmpty()? View.INVISIBLE:View.VISIBLE);
            emptyButton.setText(AppUtils.localize("No Pending Enrollment Requests"));
        }
    }

    public void closeFragment(){
        try {
           getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }
    /**
     * Removes the Member whose id equals uid. If several match, the last one found is removed; if
     * none match, the list is unchanged, but the empty state is still refreshed.
     */
    public void removeRequest(long uid){
        Member toDelete = null;
        for(Member m:(ArrayList<Member>) requests){
            if(m.id==uid)toDelete = m;
        }
        if(toDelete!=null)requests.remove(toDelete);
        updateEmptyState();
    }
    /**
     * Adds a further page to the existing requests list. It expects requests to be set already by
     * a non-empty showRequests. The load-more footer is marked complete before the notify call, so
     * the list can request the next page again.
     */
    public void appendRequests(ArrayList requests, boolean hasMore) {
        listView.setVisibility( View.VISIBLE );
        progressBar.setVisibility( View.GONE );
        emptyButton.setVisibility( View.GONE );
        this.hasMore = hasMore;
        this.requests.addAll( requests );
        if(listView!=null)listView.onLoadMoreComplete();
        try{((MemberAdapter)listView.getAdapter()).notifyDataSetChanged();}catch(Exception e){((MemberAdapter)((HeaderViewListAdapter)listView.getAdapter() ).getWrappedAdapter()).notifyDataSetChanged();}
    }

    /**
     * Replaces the list only when newRequests is non-empty. An empty result keeps the old list and
     * shows a hint, whose text depends on whether a search or unit choice is still pending.
     */
    public void showRequests(ArrayList newRequests, boolean hasMore, boolean searchHint) {
        progressBar.setVisibility( View.GONE );
        this.hasMore = hasMore;
        if (newRequests.size() > 0) {
            // Takes the new list by reference, and a fresh MemberAdapter wraps it; later append
            // and remove calls change this same list.
            requests = newRequests;
            if (null != listView) {
                adapter = new MemberAdapter( getContext(), requests, this );
                listView.setAdapter( adapter );
                listView.setVisibility( View.VISIBLE );
            }
            emptyButton.setVisibility( View.GONE );
        } else {
            listView.setVisibility( View.GONE );
            emptyButton.setVisibility( View.VISIBLE );
            if(!searchHint)
                emptyButton.setText( AppUtils.localize("No Pending Enrollment Requests") );
            else
                emptyButton.setText( AppUtils.localize("Select unit or use search to find employees") );

        }
    }

    /**
     * Hides both the list and the empty button so that only the progress bar shows while the host
     * fetches.
     */
    public void showLoading() {
        listView.setVisibility( View.GONE );
        emptyButton.setVisibility( View.GONE );
        progressBar.setVisibility( View.VISIBLE );
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#getUserVisibleHint()
     */
    @Override
    public boolean getUserVisibleHint() {

        try{
            // Refreshes the adapter each time the framework queries visibility. When the adapter
            // is wrapped, the cast fails and the exception is only logged.
            if(null!=listView && listView.getAdapter()!=null)
                ((MemberAdapter)listView.getAdapter()).notifyDataSetChanged();

        }
        catch(Exception e){
            AppUtils.logException( e );
        }
        return super.getUserVisibleHint();
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated( savedInstanceState );
        // The unit and type arguments from newInstance decide which loading call the host
        // receives. The fragment passes itself so the host can call showRequests or appendRequests
        // on it.
        if(getArguments().getBoolean( "showHeader" )){
            listener.showUnitHeader(this,(NamedOption)getArguments().getSerializable( "unit" ),getArguments().getInt( "type" ));
        }else{
            listener.showAllRequests(this);
        }

    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onAttach(android.content.Context)
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach( context );
        // The host Activity must implement EnrollRequestsListener; otherwise attaching fails at
        // once with a RuntimeException.
        if (context instanceof EnrollRequestsListener) {
            listener = (EnrollRequestsListener) context;
        } else {
            throw new RuntimeException( context.toString()
                    + " must implement OnListFragmentInteractionListener" );
        }
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        if(savedInstanceState!=null) {

            // Restores the selection saved under "selected" in onSaveInstanceState, replacing the
            // reference newInstance set.
            selectedRequests = (ArrayList) savedInstanceState.getSerializable( "selected" );
        }
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt( ARG_COLUMN_COUNT );
        }
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate( LayoutIds2.enrollRequestsFragment, container, false );
        headerLayout = view.findViewById( ViewIds.header );
        // The header row appears only for a unit or job view. Type 2 gets the job icon and any
        // other type gets the unit icon.
        if(getArguments().getBoolean( "showHeader" )){
            headerLayout.setVisibility( View.VISIBLE );
            headerButton = view.findViewById( ViewIds.headerButton );
            unitTitle = view.findViewById( ViewIds.title );
            unitTitle.setTypeface( AppUtils.typeface );
            unitTitle.setText( ((NamedOption)getArguments().getSerializable( "unit" )).getName() );
            typeIcon = view.findViewById( ViewIds.typeIcon );
            if(getArguments().getInt( "type" )==2)
                typeIcon.setImageResource( DrawableRes.jobIcon );
            else
                typeIcon.setImageResource( DrawableRes.unitIcon );
        }else{
            headerLayout.setVisibility( View.GONE );
        }

        progressBar = view.findViewById( ViewIds.progressBar );
        emptyButton = view.findViewById( ViewIds.emptyButton );
        emptyButton.setCompoundDrawablesRelativeWithIntrinsicBounds( 0, DrawableRes.emptyIcon, 0, 0 );
        emptyButton.setTypeface( AppUtils.typeface );
        // Starts in the loading state: progress visible, list and empty button hidden, until data
        // arrives.
        emptyButton.setVisibility( View.GONE );
        progressBar.setVisibility( View.VISIBLE );

        listView = view.findViewById( ViewIds.listView );
        listView.setVisibility( View.GONE );

        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // When hasMore is true, the host gets the unit, the type (-1 if absent) and
                // requests.size() as the offset of the next page; for example, after 20 loaded it
                // passes 20. Otherwise the footer is closed at once so no spinner stays visible.
                if(hasMore)listener.loadMoreRequests(EnrollRequestsListFragment.this,(NamedOption)getArguments().getSerializable( "unit" ),getArguments().getInt( "type", -1 ),requests.size());
                else listView.onLoadMoreComplete();
            }


        });

        // Handles a view recreated after requests were already received: a non-empty list is shown
        // again at once, and an empty one shows the empty button. A null list keeps the progress
        // bar up.
        if (requests != null && requests.size() > 0) {
            adapter = new MemberAdapter( getContext(), requests ,this);
            listView.setAdapter( adapter);
            listView.setVisibility( View.VISIBLE );
            progressBar.setVisibility( View.GONE );
            emptyButton.setVisibility( View.GONE );
        } else if (requests != null && requests.size() == 0) {
            progressBar.setVisibility( View.GONE );
            emptyButton.setVisibility( View.VISIBLE );
            listView.setVisibility( View.GONE );
        }
        return view;
    }

	/* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onDetach()
	 */
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment holds no reference to a detached Activity; callbacks after this
        // point would fail on null.
        listener = null;
    }

	/* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState( outState );
        // Keeps the selected members across recreation; onCreate reads them back under the same
        // key.
        outState.putSerializable( "selected",selectedRequests );
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        // Both the header row and its button send the user back to the unit or job selector,
        // passing this fragment's type. Listeners are set in onStart because the header views
        // exist only after onCreateView.
        if(headerLayout!=null)headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.log( "pressed" );
                listener.onBackToSelector( EnrollRequestsListFragment.this,getArguments().getInt( "type" ) );
            }
        });
        if(headerButton!=null)headerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.log( "pressed" );
                listener.onBackToSelector( EnrollRequestsListFragment.this,getArguments().getInt( "type" ) );
            }
        });
    }

    @Override
    public void onItemSelected(Member member) {
        // Appends without a duplicate check, so a member selected twice appears twice and counts
        // twice. The host then gets the new total, followed by the added member.
        selectedRequests.add( member );
        listener.onSelectedCountChanged(selectedRequests.size());
        listener.onRequestAdded(member);
    }

    /**
     * Callbacks the host Activity provides. The load calls carry this fragment so results can be
     * delivered back to it.
     */
    public interface EnrollRequestsListener {
        void showUnitHeader(EnrollRequestsListFragment requestsListFragment,NamedOption unit, int type);
        void showAllRequests(EnrollRequestsListFragment requestsListFragment);
        void loadMoreRequests(EnrollRequestsListFragment requestsListFragment,NamedOption unit,int type,int loaded);
        void onSelectedCountChanged(int requestCount);
        void onBackToSelector(EnrollRequestsListFragment requestsListFragment,int type);
        void onRequestAdded(Member member);
    }
}

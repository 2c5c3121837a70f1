/*
 * Shows a paged list of members for one unit or job, optionally under a header naming it, and
 * reports taps, paging requests and lifecycle changes to the hosting Listener. The host fills the
 * list through setMembers for the first page and appendMembers for later pages. Each load-more
 * request passes the number of members already loaded as the offset, and requests stop once
 * hasMore is false. A tapped member is added to selectedMembers, the list handed in by newInstance
 * and shared with the caller. That selection is saved with the instance state, and members and the
 * adapter live in fields so a recreated view reuses data already loaded.
 */
package core.schoox.skillsTrackRequest.selectMember;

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

import androidx.fragment.app.Fragment;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.LoadMoreListView;

import java.util.ArrayList;

import participants.Participant;

import training.NamedOption;

public class MemberListFragment extends Fragment implements MemberArrayAdapter.OnPersonSelectedListener {

    private int columnCount = 1;
    private Listener listener;
    private Button emptyButton;
    private LoadMoreListView listView;
    /**
     * Stays null until setMembers receives a non-empty list, so a view created before that keeps
     * showing the progress bar.
     */
    private ArrayList members;
    private ProgressBar progressBar;
    /**
     * Set by setMembers and appendMembers; load-more calls reach the listener only while this is
     * true.
     */
    private boolean hasMore;
    /**
     * The same list object the caller passed in, mutated in place, so picks made here are visible
     * to the caller without copying.
     */
    private ArrayList selectedMembers;
    private MemberArrayAdapter adapter;
    private RelativeLayout header;
    private ImageButton closeButton ;
    private TextView titleText ;
    private ImageView icon ;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MemberListFragment() {
    }

    @SuppressWarnings("unused")
    public static MemberListFragment newInstance(int columnCount, boolean showHeader, NamedOption unit, int memberType,ArrayList selectedPeople, boolean singleSelection) {
        MemberListFragment fragment = new MemberListFragment();
        fragment.selectedMembers  = selectedPeople;
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("type", memberType);
        args.putBoolean("showHeader", showHeader);
        args.putSerializable("unit", unit);
        args.putBoolean("singleSelection", singleSelection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPersonSelected(Participant selectedPerson) {
        selectedMembers.add(selectedPerson);
        listener.onCountChanged(selectedMembers.size());
        listener.onMemberSelected(selectedPerson);

    }

    @Override
    public boolean getUserVisibleHint() {
        try {
            if(listView!=null&&listView.getAdapter()!=null) {
                ((MemberArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        }catch (Exception e){
            AppUtils.logException(e);
        }
        return super.getUserVisibleHint();
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Listener, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof Listener) {
            listener = (Listener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the selection saved by onSaveInstanceState, replacing the list reference that
        // newInstance set.
        if (savedInstanceState!=null){
            selectedMembers = (ArrayList)savedInstanceState.getSerializable("selected");
        }

        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.memberListFragment, container, false);
        header = view.findViewById(ViewIds.unitHeader);

        // Relies on the arguments from newInstance being present; the header views are looked up
        // only when the header is shown, so closeButton stays null otherwise.
        if (getArguments().getBoolean("showHeader")) {
            header.setVisibility(View.VISIBLE);
            closeButton = view.findViewById(ViewIds.closeButton);
            titleText = view.findViewById(ViewIds.unitName);
            titleText.setTypeface(AppUtils.typeface);
            titleText.setText(((NamedOption)getArguments().getSerializable("unit")).getName());
            icon = view.findViewById(ViewIds.icon);
            // Type 2 gets the job icon; any other type gets the unit icon.
            if (getArguments().getInt("type")==2){
                icon.setImageResource(DrawableRes.icJob);
            }else{
                icon.setImageResource(DrawableRes.icUnit);
            }
        }else{
            header.setVisibility(View.GONE);
        }

        progressBar = view.findViewById(ViewIds.progressBar);
        emptyButton = view.findViewById(ViewIds.emptyButton);
        emptyButton.setTypeface(AppUtils.typeface);
        emptyButton.setVisibility(View.GONE);
        // Every new view starts in the loading state until data is present, either kept from
        // before or delivered later.
        progressBar.setVisibility(View.VISIBLE);
        listView = view.findViewById(ViewIds.list);
        listView.setVisibility(View.GONE);

        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    // The offset is the count already loaded, e.g. 20 members shown asks the host
                    // for items starting at 20.
                    listener.onLoadMoreMembers(MemberListFragment.this,(NamedOption)getArguments().getSerializable("unit"),getArguments().getInt("type",-1),members.size());
                } else {
                    // Nothing more to fetch, so the footer loading state is ended at once.
                    listView.onLoadMoreComplete();
                }
            }
        });

        // When the view is recreated after data arrived, the adapter is rebuilt from the kept list
        // instead of waiting for a new load.
        if (members!=null&&members.size()>0){
            adapter = new MemberArrayAdapter(getContext(),members,MemberListFragment.this);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
        }else if (members!=null&&members.size()==0){
            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }



        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;

    }

    @Override
    public void onResume() {
        super.onResume();
        if (getArguments().getBoolean("showHeader")) {
            // Tells the host which level is on screen: a headed list reports its unit and type, a
            // plain list reports itself as returned to.
            listener.onShowUnit(this,(NamedOption)getArguments().getSerializable("unit"),getArguments().getInt("type"));
        }else{
            listener.onMemberBack(MemberListFragment.this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selected",selectedMembers);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both the header and the close button send the same onAddMembers call with this list's
        // type.
        if (header!=null) {
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.logDebug("pressed");
                    listener.onAddMembers(MemberListFragment.this,getArguments().getInt("type"));
                }
            });
        }

        if (closeButton!=null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.logDebug("pressed");
                    listener.onAddMembers(MemberListFragment.this,getArguments().getInt("type"));
                }
            });
        }
    }

    /**
     * Clears the shared selection and empties the adapter, which a list that only ever got an
     * empty answer never built.
     */
    public void clearSelection(){

        selectedMembers.clear();
        if (adapter != null) adapter.clear();

    }

    /**
     * If the ListView has wrapped its adapter in a HeaderViewListAdapter, the direct cast throws
     * and the inner MemberArrayAdapter is notified instead.
     */
    public void refreshAdapter(){
        if(listView!=null&&listView.getAdapter()!=null) {
            try {
                ((MemberArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
            }catch (Exception e){
                ((MemberArrayAdapter) ((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
            }
        }
    }


    public void dismiss(){
        try {
            getFragmentManager().beginTransaction().remove(MemberListFragment.this).commit();
        }catch (Exception e){
            AppUtils.logException(e);
        }

    }

    /**
     * Needs setMembers to have stored a non-empty list first, because new items are added to the
     * same list object the adapter holds, which is why notifying the adapter is enough to show
     * them.
     */
    public void appendMembers(ArrayList units,boolean hasMore) {

        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        emptyButton.setVisibility(View.GONE);
        this.hasMore = hasMore;
        this.members.addAll(units);
        if (listView!=null) {
            listView.onLoadMoreComplete();
        }
        try {
            ((MemberArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
        }catch (Exception e){
            ((MemberArrayAdapter) ((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();

        }


    }

    /**
     * If the view is not built yet, only the list and hasMore are stored and onCreateView builds
     * the adapter later; an empty page leaves any earlier members untouched and shows the empty
     * button instead.
     */
    public void setMembers(ArrayList units,boolean hasMore, boolean general) {

        if (progressBar!=null) progressBar.setVisibility(View.GONE);

        this.hasMore = hasMore;

        if (units.size() > 0) {
            this.members = units;
            if (listView!=null) {
                adapter = new MemberArrayAdapter(getContext(),this.members,MemberListFragment.this);
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
            }
            if (emptyButton!=null) emptyButton.setVisibility(View.GONE);


        } else if (listView!=null) {
            listView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
            // general picks the hint text: true asks the user to choose a unit or search, false
            // says no members were found.
            if (!general) {
                emptyButton.setText(AppUtils.translate("No Team Members found"));
            }else{
                emptyButton.setText(AppUtils.translate("Select unit or use search to find team members"));
            }
        }


    }

    public void showLoading() {
        listView.setVisibility(View.GONE);
        emptyButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }




    /**
     * Implemented by the hosting activity; the level passed to onAddMembers is this list's type
     * argument.
     */
    public interface Listener {
        void onAddMembers(MemberListFragment fragment, int level);
        void onLoadMoreMembers(MemberListFragment fragment,NamedOption unit,int type,int offset);
        void onShowUnit(MemberListFragment fragment, NamedOption unit, int type);
        void onMemberBack(MemberListFragment fragment);
        void onMemberSelected(Participant person);
        void onCountChanged(int count);
    }

}

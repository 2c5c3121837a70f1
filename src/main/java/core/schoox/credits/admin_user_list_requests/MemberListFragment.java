/*
 * Shows a paged, selectable list of team members whose data comes from the host activity, which
 * must implement MemberListListener. The fragment never loads data itself: it asks the host
 * through listener callbacks and gets results back through setMembers, addMembers and showLoading.
 * onAttach binds the listener, onCreateView builds the optional unit header, progress bar, empty
 * button and load-more list, and onActivityCreated then asks for either one unit's members or all
 * members. Tapped members are appended to the selectedMembers list handed in by newInstance, which
 * is saved in instance state under "selected".
 */
package core.schoox.credits.admin_user_list_requests;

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

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;
import training.NamedOption;
import model.TeamMember;

public class MemberListFragment extends BaseFragment implements MemberListAdapter.MemberAdapterListener {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private int columnCount = 1;
    /**
     * Bound in onAttach and cleared in onDetach; every data request and selection event goes
     * through it.
     */
    private MemberListFragment.MemberListListener listener;
    private ProgressBar progressBar;
    private Button emptyButton;
    /**
     * Set by setMembers and addMembers from the host's answer; the load-more handler only asks the
     * host for another page while it is true.
     */
    private boolean hasMore;
    /**
     * Stays null until setMembers gets a non-empty list; from then on it is both the adapter's
     * backing list and the list addMembers appends to, and its size is the next load-more offset.
     */
    private ArrayList members;
    private LoadMoreListView listView;
    private MemberListAdapter adapter;
    private ImageButton headerButton;
    private RelativeLayout headerLayout;
    private TextView unitNameView;
    private ImageView typeIcon;
    /**
     * Shared by reference with whoever called newInstance, so members added here are visible to
     * that caller; after recreation it is replaced by the copy restored in onCreate.
     */
    private ArrayList selectedMembers;



    /**
     * selectedMembers goes into a field rather than the argument bundle, so it survives recreation
     * only through onSaveInstanceState; the other values are read back from the arguments in later
     * lifecycle calls.
     */
    public static MemberListFragment newInstance(int columnCount,boolean showHeader,NamedOption unit, int type,ArrayList selectedMembers,boolean singleSelection) {
        MemberListFragment fragment = new MemberListFragment();

        fragment.selectedMembers=selectedMembers;

        Bundle bundle=new Bundle();

        bundle.putInt(ARG_COLUMN_COUNT, columnCount);
        bundle.putInt("type",type);
        bundle.putBoolean("showHeader",showHeader);
        bundle.putSerializable("unit",unit);
        bundle.putBoolean("singleSelection",singleSelection);
        fragment.setArguments(bundle);
        return fragment;
    }

    public MemberListFragment() {
    }




    /**
     * When the list has header or footer views, getAdapter returns a HeaderViewListAdapter, so the
     * direct cast throws and the catch unwraps it to reach the MemberListAdapter.
     */
    public void refreshAdapter() {
        if(listView!=null&&listView.getAdapter()!=null){
            try{
                ((MemberListAdapter) listView.getAdapter()).notifyDataSetChanged();
            }catch (Exception e){
                ((MemberListAdapter)((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
            }
        }
    }

    public void close() {

        try {
            // A commit after the host's state is saved throws, which the catch only logs, leaving
            // the fragment in place.
            getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Appends one further page to the existing list and ends the list's loading state. The same
     * cast-and-unwrap fallback as in refreshAdapter reaches the adapter when it is wrapped.
     */
    public void addMembers(ArrayList members, boolean hasMore) {

        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        emptyButton.setVisibility(View.GONE);

        this.hasMore=hasMore;

        this.members.addAll(members);
        if(listView!=null) {
            listView.onLoadMoreComplete();
        }

        try {
            ((MemberListAdapter) listView.getAdapter()).notifyDataSetChanged();
        }catch (Exception e){
            ((MemberListAdapter)((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        }



    }

    /**
     * A non-empty result replaces the backing list and builds a fresh adapter; an empty one keeps
     * the previous list and only swaps to the empty button, whose text depends on hasSearch (false
     * gives "No Team Members found", true gives the prompt to pick a unit or search).
     */
    public void setMembers(ArrayList members,boolean hasMore,boolean hasSearch) {

        progressBar.setVisibility(View.GONE);
        this.hasMore=hasMore;

        if(members.size()>0) {
            this.members = members;
            if (listView != null) {
                this.adapter = new MemberListAdapter(getContext(),this.members,this);
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
            }
            emptyButton.setVisibility(View.GONE);
        }else{
            listView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);

            if(!hasSearch){
                emptyButton.setText(AppUtils.translate("No Team Members found"));
            }else{
                emptyButton.setText(AppUtils.translate("Select unit or use search to find team members"));
            }
        }
    }

    /**
     * Hides both the list and the empty button so that only the spinner shows until setMembers or
     * addMembers arrives.
     */
    public void showLoading() {
        listView.setVisibility(View.GONE);
        emptyButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }



    /**
     * Redraws the adapter each time the visibility hint is read, so changes made to the shared
     * lists show up when the page is queried; errors are logged and the normal hint is still
     * returned.
     */
    @Override
    public boolean getUserVisibleHint() {
        try{
            refreshAdapter();
        }catch (Exception e){
            AppUtils.logException(e);
        }
        return super.getUserVisibleHint();
    }

    /**
     * No duplicate check is made: tapping the same member twice adds it twice, so the reported
     * count rises from, say, 3 to 5. The count is reported before the member itself.
     */
    @Override
    public void onRequestClick(TeamMember member) {
        selectedMembers.add(member);
        listener.onMemberCountChanged(selectedMembers.size());
        listener.onMemberAdded(member);
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // With a header the host loads one unit's members, using the "unit" and "type" arguments
        // set in newInstance; without one it loads every member.
        if(getArguments().getBoolean("showHeader"))
            listener.onLoadUnitMembers(this,(NamedOption) getArguments().getSerializable("unit"),getArguments().getInt("type"));
        else{
            listener.loadAllMembers(this);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement MemberListListener makes attaching fail with a
        // RuntimeException.
        if (context instanceof MemberListFragment.MemberListListener) {
            listener = (MemberListFragment.MemberListListener) context;

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation this replaces the reference given to newInstance with the list saved under
        // "selected".
        if(savedInstanceState!=null){
            selectedMembers=(ArrayList)savedInstanceState.getSerializable("selected");
        }
        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // The header is shown only when "showHeader" is set; type 2 gets the job icon and any
        // other type the unit icon. Until data arrives the spinner is visible and the list hidden.
        View view=inflater.inflate(LayoutIds2.fragment_member_list_credits,container,false);

        headerLayout=view.findViewById(ViewIds.header);
        if(getArguments().getBoolean("showHeader")) {
            headerLayout.setVisibility(View.VISIBLE);
            headerButton = view.findViewById(ViewIds.back_button);

            unitNameView = view.findViewById(ViewIds.name);
            unitNameView.setTypeface(AppUtils.typeface);
            unitNameView.setText(((NamedOption) getArguments().getSerializable("unit")).getName());

            typeIcon = view.findViewById(ViewIds.type_icon);
            if (getArguments().getInt("type") == 2) {
                typeIcon.setImageResource(DrawableRes.ic_job);
            } else {
                typeIcon.setImageResource(DrawableRes.ic_unit);
            }

        }else{
            headerLayout.setVisibility(View.GONE);
        }

        progressBar=view.findViewById(ViewIds.progress);
        emptyButton=view.findViewById(ViewIds.empty_button);
        emptyButton.setTypeface(AppUtils.typeface);
        emptyButton.setVisibility(View.GONE);


        progressBar.setVisibility(View.VISIBLE);

        listView=view.findViewById(ViewIds.list);

        listView.setVisibility(View.GONE);
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The offset is the number of members already loaded, for example 20 after one
                // page of 20; when hasMore is false the loading footer is closed at once without
                // calling the host.
                if(hasMore){

                    // A missing "type" argument reaches the host as -1.
                    listener.onLoadMore(MemberListFragment.this,(NamedOption) getArguments().getSerializable("unit"),getArguments().getInt("type",-1), members.size());
                }else{
                    listView.onLoadMoreComplete();
                }

            }
        });


        // When the view is rebuilt after data has already arrived, the existing list is rendered
        // again at once instead of waiting for the host; an empty list goes straight to the empty
        // button.
        if(members!=null&&members.size()>0){
            this.adapter = new MemberListAdapter(getContext(),this.members,this);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);

            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
        }else if(members!=null&&members.size()==0){
            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }


        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped here so that the fragment keeps no reference to the activity once it is
        // detached.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so selections survive recreation of the fragment.
        outState.putSerializable("selected",selectedMembers);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both the header area and its back button ask the host to pick a unit of the same type;
        // headerButton is only looked up when the header is shown, so it stays null otherwise.
        if(headerLayout!=null){
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.log("pressed");
                    listener.onSelectUnit(MemberListFragment.this,getArguments().getInt("type"));
                }
            });
        }

        if(headerButton!=null){
            headerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.log("pressed");
                    listener.onSelectUnit(MemberListFragment.this,getArguments().getInt("type"));
                }
            });
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface MemberListListener {
        public void onMemberCountChanged(int count);
        public void onMemberAdded(TeamMember m);
        /**
         * offset is the count of members already shown, which the host uses to fetch the next
         * page.
         */
        public void onLoadMore(MemberListFragment f,NamedOption unit, int type, int offset);
        public void onSelectUnit(MemberListFragment f, int type);
        public void onLoadUnitMembers(MemberListFragment f, NamedOption unit, int type);
        public void loadAllMembers(MemberListFragment f);

    }



}

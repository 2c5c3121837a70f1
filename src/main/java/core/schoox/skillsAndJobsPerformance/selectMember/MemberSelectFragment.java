/*
 * Shows the members of one unit or job, or a list without a header, and lets the user pick them,
 * while the host activity does all loading through OnMemberSelectListener. onActivityCreated asks
 * the host either to open the unit named in the arguments or to show units. The host answers with
 * showLoading, showMembers and later appendMembers, and the list's load-more callback asks for the
 * next page starting at the current member count. Each tapped member goes into the selected list
 * given to newInstance, which is the caller's own object, and the new count is reported to the
 * host.
 */
package core.schoox.skillsAndJobsPerformance.selectMember;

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

import academy.AcademyMember;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.PagingCursor;
import app.resources2.ViewIds;

import training.NamedOption;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnMemberSelectListener}
 * interface.
 */
public class MemberSelectFragment extends BaseFragment implements MemberListAdapter.MemberClickListener
{

    /**
     * The host activity, set in onAttach and cleared in onDetach; every callback needs an attached
     * host.
     */
    private OnMemberSelectListener listener;
    /**
     * Must be set before showMembers or onCreateView builds the adapter, because the adapter reads
     * the mode only when it is created.
     */
    private PagingCursor displayMode;

    private int columnCount = 1;


    private LoadMoreListView listView;
    private Button emptyButton;

    private ProgressBar progressBar;
    /**
     * The list the adapter shows; showMembers replaces it and appendMembers adds to it in place.
     */
    private ArrayList members;

    private RelativeLayout headerLayout;
    private MemberListAdapter adapter;
    /**
     * The host's flag for further pages; when it is false, a load-more request ends at once
     * without asking the host.
     */
    private boolean hasMore;

    private TextView unitTitle;
    private ImageButton backButton;
    /**
     * The selection list, shared by reference with the caller; onMemberClick adds to it.
     */
    private ArrayList selected;
    private ImageView typeIcon;


    @SuppressWarnings("unused")
    public static MemberSelectFragment newInstance(int columnCount, boolean showHeader, NamedOption o, int type, ArrayList selected, boolean singleSelection)
    {
        MemberSelectFragment fragment = new MemberSelectFragment();
        // Kept as a field and not in the arguments, so the caller's list and this fragment's
        // selection are the same object.
        fragment.selected = selected;

        // These keys are read back in onCreate, onCreateView, onActivityCreated, onStart and
        // onMemberClick; a type of 2 shows the job icon.
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("type", type);
        args.putBoolean("showHeader", showHeader);

        args.putSerializable("unit", o);
        args.putBoolean("singleSelection", singleSelection);

        fragment.setArguments(args);
        return fragment;
    }

    public void refreshAdapter()
    {
        // When the list has header or footer views, its adapter is a HeaderViewListAdapter, so the
        // direct cast throws and the catch unwraps the MemberListAdapter instead.
        if (listView != null && listView.getAdapter() != null)
            try
            {
                ((MemberListAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
            catch (Exception e)
            {

                ((MemberListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();

            }

    }

    public void dismissFragment()
    {
        try
        {
            // Failures, such as committing after the state was saved, are logged and not rethrown.
            getFragmentManager().beginTransaction().remove(this).commit();
        }
        catch (Exception e)
        {
            AppUtils.logException(e);
        }

    }

    public void setDisplayMode(PagingCursor mode)
    {
        displayMode = mode;
    }

    public void appendMembers(ArrayList l, boolean hasMore)
    {
        // Needs onCreateView and an earlier showMembers, because the views are used directly and
        // the new items are added to the list the adapter already holds.
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        emptyButton.setVisibility(View.GONE);

        this.hasMore = hasMore;
        members.addAll(l);
        if (listView != null)
        {
            // Ends the pending load-more that onLoadMore started.
            listView.onLoadMoreComplete();
        }

        try
        {

            ((MemberListAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
        catch (Exception e)
        {
            ((MemberListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        }

    }

    public void showMembers(ArrayList l, boolean hasMore, boolean isQuery)
    {
        progressBar.setVisibility(View.GONE);
        this.hasMore = hasMore;

        // An empty result leaves the previous members list untouched and shows the empty button
        // instead.
        if (l.size() > 0)
        {
            members = l;
            // With no view yet, the members are only stored, and onCreateView builds the adapter
            // from them later.
            if (listView != null)
            {
                // A new adapter is built for each non-empty result, using the current displayMode.
                adapter = new MemberListAdapter(getContext(), members, this, displayMode);
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
            }
            emptyButton.setVisibility(View.GONE);
        }
        else
        {
            listView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
            // When isQuery is false the unit has no members; when it is true, a prompt to pick a
            // unit or search is shown.
            if (!isQuery)
                emptyButton.setText(AppUtils.translate("No Team Members found"));
            else
                emptyButton.setText(AppUtils.translate("Select unit or use search to find team members"));

        }


    }

    public void showLoading()
    {
        listView.setVisibility(View.GONE);

        emptyButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MemberSelectFragment()
    {
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            // Restores the selection list saved in onSaveInstanceState.
            selected = (ArrayList) savedInstanceState.getSerializable("selected");
        }
        if (getArguments() != null)
        {
            columnCount = getArguments().getInt("column-count");
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutIds2.fragment_member_select, container, false);


        headerLayout = view.findViewById(ViewIds.header);
        // The header shows the unit's name, with a job icon for type 2 and a unit icon otherwise;
        // without a header, backButton stays null.
        if (getArguments().getBoolean("showHeader"))
        {
            headerLayout.setVisibility(View.VISIBLE);
            backButton = view.findViewById(ViewIds.back_button);
            unitTitle = view.findViewById(ViewIds.title);

            unitTitle.setTypeface(AppUtils.defaultTypeface);
            unitTitle.setText(((NamedOption) getArguments().getSerializable("unit")).getName());

            typeIcon = view.findViewById(ViewIds.type_icon);
            if (getArguments().getInt("type") == 2)
            {
                typeIcon.setImageResource(DrawableRes.job_icon);
            }
            else
            {
                typeIcon.setImageResource(DrawableRes.unit_icon);

            }
        }
        else
        {
            headerLayout.setVisibility(View.GONE);

        }

        View v = view;


        progressBar = v.findViewById(ViewIds.progress_bar);
        emptyButton = v.findViewById(ViewIds.empty_button);

        emptyButton.setTypeface(AppUtils.defaultTypeface);

        emptyButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);


        listView = v.findViewById(ViewIds.list);
        listView.setVisibility(View.GONE);
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                // Asks the host for the next page, using the number of members already shown as
                // the offset; for example, after 20 rows it asks from 20.
                if (hasMore)
                {

                    listener.loadMoreMembers(MemberSelectFragment.this, (NamedOption) getArguments().getSerializable("unit"), getArguments().getInt("type", -1), members.size());
                }
                else
                {
                    listView.onLoadMoreComplete();
                }
            }
        });

        // Rebuilds the list when members arrived before the view existed or when the view is
        // recreated; if members is null, the progress bar stays visible.
        if (members != null && members.size() > 0)
        {
            adapter = new MemberListAdapter(getContext(), members, this, displayMode);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);


            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
        }
        else if (members != null && members.size() == 0)
        {
            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }


        return view;
    }

    @Override
    public void onMemberClick(AcademyMember m)
    {
        // A click adds the member once; with single selection it replaces any earlier choice.
        if (getArguments().getBoolean("singleSelection"))
            selected.clear();
        if (!selected.contains(m))
            selected.add(m);

        // The count is sent before the tap is forwarded, so the host already has the new total
        // when it handles onMemberClick.
        listener.onMembersCountChanged(selected.size());
        listener.onMemberClick(m);


    }

    @Override
    public boolean getUserVisibleHint()
    {
        try
        {
            // Every visibility query also refreshes the rows; if the adapter is wrapped the cast
            // fails, the failure is only logged, and the inherited value is still returned.
            if (listView != null && listView.getAdapter() != null)
                ((MemberListAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
        catch (Exception e)
        {
            AppUtils.logException(e);
        }
        return super.getUserVisibleHint();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // With a header, the host is asked to load this unit's members; without one, it is asked
        // to show the units.
        if (getArguments().getBoolean("showHeader"))
        {
            listener.openUnit(this, (NamedOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));
        }
        else
        {
            listener.onShowUnits(this);
        }

    }

    @Override
    public void onAttach(Context context)
    {

        super.onAttach(context);
        // The host must implement the interface; any other context fails here with a
        // RuntimeException.
        if (context instanceof OnMemberSelectListener)
        {
            listener = (OnMemberSelectListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the selection so that onCreate can restore it after the fragment is recreated.
        outState.putSerializable("selected", selected);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The header and the back button both report onHeaderClick with the type argument;
        // backButton exists only when the header was shown.
        if (headerLayout != null)
        {
            headerLayout.setOnClickListener(new View.OnClickListener()
            {


                @Override
                public void onClick(View v)
                {
                    AppUtils.log("pressed");
                    listener.onHeaderClick(MemberSelectFragment.this, getArguments()
                            .getInt("type"));
                }
            });
        }
        if (backButton != null)
            backButton.setOnClickListener(new View.OnClickListener()
            {


                @Override
                public void onClick(View v)
                {
                    AppUtils.log("pressed");
                    listener.onHeaderClick(MemberSelectFragment.this, getArguments()
                            .getInt("type"));
                }
            });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */

    public interface OnMemberSelectListener
    {

        void onShowUnits(MemberSelectFragment memberSelectFragment);
        void onMemberClick(AcademyMember m);

        void onHeaderClick(MemberSelectFragment memberSelectFragment, int groupId);

        void openUnit(MemberSelectFragment memberSelectFragment, NamedOption o, int type);

        /**
         * from is the number of members already loaded, used as the start offset.
         */
        void loadMoreMembers(MemberSelectFragment memberSelectFragment, NamedOption unit, int type, int from);

        /**
         * Receives the selection size after each member tap.
         */
        void onMembersCountChanged(int count);
    }
}

/*
 * Hosts a paged, selectable list of TrainingRecord team members in a LoadMoreListView, with an
 * optional header showing a unit's name and icon. Tapping the header or its button asks the host
 * to add members. The host activity implements TeamMembersListener: it sets the fragment up once
 * the activity exists, loads pages on request, and hears about selections and count changes.
 * Members arrive through setMembers (first page, new adapter) and appendMembers (later pages,
 * added to the same list). selectedMembers is the list passed to newInstance, shared with
 * TeamMemberAdapter and saved in the instance state.
 */
package core.schoox.content_library;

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

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import training.NamedOption;
import training.TrainingRecord;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link TeamMembersListener}
 * interface.
 */
public class TeamMembersFragment extends Fragment implements TeamMemberAdapter.MemberSelectionListener {

    private int columnCount = 1;
    /**
     * The list bound to the adapter; null until setMembers gets a non-empty page, and extended in
     * place by appendMembers.
     */
    private ArrayList members;
    private ArrayList selectedMembers;
    private TeamMemberAdapter adapter;
    private TeamMembersListener listener;
    private TextView titleView;
    private ImageView typeIcon;
    private RelativeLayout headerLayout;
    private ProgressBar progressBar;
    private Button emptyButton;
    private LoadMoreListView listView;
    private ImageButton searchButton;
    /**
     * Set by setMembers and appendMembers; decides whether a load-more event asks the host for
     * another page.
     */
    private boolean hasMore;
    /**
     * Read from arguments and handed to TeamMemberAdapter as its read-only flag, so true hides the
     * checkboxes.
     */
    private boolean singleSelection;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TeamMembersFragment() {
    }

    /**
     * selectedMembers is kept in a field rather than in the arguments; after recreation it comes
     * back only from the saved state read in onCreate. The unit must be Serializable to go into
     * the bundle.
     */
    public static TeamMembersFragment newInstance(int columnCount, boolean showHeader, NamedOption unit, int type, ArrayList members, boolean singleSelection) {
        TeamMembersFragment fragment = new TeamMembersFragment();

        fragment.selectedMembers = members;
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("type", type);
        args.putBoolean("showHeader", showHeader);
        args.putSerializable("unit", unit);
        args.putBoolean("singleSelection", singleSelection);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onMemberAdded(TrainingRecord member) {

        // Enabled members are not added to the selection, yet the host still gets the count and
        // the member.
        if (!member.isEnabled()) {
            selectedMembers.add(member);
        }

        // listener is cleared in onDetach, so these callbacks are only valid while attached.
        listener.onCountChanged(selectedMembers.size());

        listener.onMemberSelected(member);
    }

    @Override
    public void onMemberRemoved(TrainingRecord member) {

        // Removes only the first entry with a matching id; the count is reported only when one is
        // found, and onMemberSelected is not called for removals.
        for (int i = 0; i < selectedMembers.size(); i++) {
            if (((TrainingRecord)selectedMembers.get(i)).getId() == member.getId()) {
                selectedMembers.remove(i);

                listener.onCountChanged(selectedMembers.size());
                break;
            }
        }
    }

    /**
     * Used as a hook to refresh the list whenever visibility is queried. A wrapped adapter is
     * unwrapped first; other errors are only logged.
     */
    @Override
    public boolean getUserVisibleHint() {

        try {
            if (listView != null) {
                // A ListView with header or footer views returns a HeaderViewListAdapter from
                // getAdapter, so the TeamMemberAdapter is taken from inside it.
                if (listView.getAdapter() instanceof HeaderViewListAdapter) {
                    ((TeamMemberAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                } else if (listView.getAdapter() != null) {
                    ((TeamMemberAdapter) listView.getAdapter()).notifyDataSetChanged();
                }
            }
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
        return super.getUserVisibleHint();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // showHeader picks which setup callback the host receives; the unit and type are only sent
        // with a header.
        if (getArguments().getBoolean("showHeader")) {
            listener.onSetupHeader(this, (NamedOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));
        } else {
            listener.onSetupWithoutHeader(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement TeamMembersListener fails with a RuntimeException during
        // attach.
        if (context instanceof TeamMembersListener) {
            listener = (TeamMembersListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved selection replaces the list given to newInstance, so after recreation the
        // fragment no longer shares that list with its creator.
        if (savedInstanceState != null) {
            selectedMembers = (ArrayList)savedInstanceState.getSerializable("selected");
        }

        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            singleSelection = getArguments().getBoolean("singleSelection", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds2.fragment_team_members, container, false);

        headerLayout = view.findViewById(ViewIds.header);

        // Without a header, searchButton, titleView and typeIcon stay null; onStart checks
        // searchButton before using it.
        if (getArguments().getBoolean("showHeader")) {
            headerLayout.setVisibility(View.VISIBLE);
            searchButton = view.findViewById(ViewIds.header_button);

            titleView = view.findViewById(ViewIds.title);
            titleView.setTypeface(AppUtils.typeface);
            titleView.setText(((NamedOption)getArguments().getSerializable("unit")).getName());

            typeIcon = view.findViewById(ViewIds.type_icon);

            // A type of 2 gets the alternate icon; every other value gets the default.
            if (getArguments().getInt("type") == 2) {
                typeIcon.setImageResource(DrawableRes.unit_icon_alternate);
            } else {
                typeIcon.setImageResource(DrawableRes.unit_icon_default);
            }
        } else {
            headerLayout.setVisibility(View.GONE);
        }

        progressBar = view.findViewById(ViewIds.progress_bar);
        emptyButton = view.findViewById(ViewIds.no_results_button);
        emptyButton.setTypeface(AppUtils.typeface);

        emptyButton.setVisibility(View.GONE);
        // Starts in the loading state: only the progress bar is visible until members are set.
        progressBar.setVisibility(View.VISIBLE);

        listView = view.findViewById(ViewIds.list);
        listView.setVisibility(View.GONE);
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The current member count goes to the host as listSize, e.g. 20 after a first
                // page of 20; without more pages the load-more cycle is ended at once.
                if (hasMore) {
                    listener.onLoadMore(TeamMembersFragment.this, (NamedOption) getArguments().getSerializable("unit"), getArguments().getInt("type", -1), members.size());
                } else {
                    listView.onLoadMoreComplete();
                }
            }
        });
        ViewCompat.setNestedScrollingEnabled(listView, true);

        // Set the adapter
        if (members != null && members.size() > 0) {

                adapter = new TeamMemberAdapter(getContext(), members, selectedMembers,this, singleSelection);
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                emptyButton.setVisibility(View.GONE);


        } else if (members != null && members.size() == 0) {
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so the selection survives recreation; onCreate reads it back under the same key.
        outState.putSerializable("selected", selectedMembers);
    }

    @Override
    public void onStart() {
        super.onStart();

        // headerLayout exists whenever the view has been created, so it gets a click handler even
        // when it is hidden; both handlers make the same onAddPressed call.
        if (headerLayout != null) {
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AppUtils.log("pressed");


                    listener.onAddPressed(TeamMembersFragment.this, getArguments().getInt("type"));
                }
            });
        }

        if (searchButton != null) {
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.log("pressed");
                    listener.onAddPressed(TeamMembersFragment.this, getArguments().getInt("type"));
                }
            });
        }
    }

    /**
     * Tries the adapter directly first; when a ClassCastException shows it is wrapped, the inner
     * TeamMemberAdapter is refreshed instead.
     */
    public void refreshAdapter() {

        if (listView != null) {
            if (listView.getAdapter() != null) {
                try {
                    ((TeamMemberAdapter) listView.getAdapter()).notifyDataSetChanged();
                } catch (Exception ex) {
                    ((TeamMemberAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();

                }
            }
        }
    }

    /**
     * Failures, such as the IllegalStateException from committing after state was saved, are
     * logged rather than thrown.
     */
    public void close() {
        try {
            getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    /**
     * Needs an earlier non-empty setMembers so that this.members exists; the page is added to that
     * same list, which the adapter holds, so the notify below shows the new rows.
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
            ((TeamMemberAdapter) listView.getAdapter()).notifyDataSetChanged();
        } catch (Exception ex) {
            ((TeamMemberAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * An empty page leaves this.members as it was and shows the empty button; a non-empty page
     * replaces the list and builds a fresh adapter over it.
     */
    public void setMembers(ArrayList members, boolean hasMore, boolean showSearchPrompt) {

        progressBar.setVisibility(View.GONE);
        this.hasMore = hasMore;

        if (members.size() > 0) {
            this.members = members;

            if (listView != null) {
                adapter = new TeamMemberAdapter(getContext(), this.members, selectedMembers,this, singleSelection);
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
            }

            emptyButton.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);
            // showSearchPrompt picks the hint text: false gives "No Team Members found" and true
            // gives the prompt to select or search.
            if (!showSearchPrompt) {
                emptyButton.setText(AppUtils.localize("No Team Members found"));
            } else {
                emptyButton.setText(AppUtils.localize("Select unit or use search to find team members"));
            }
        }


    }

    /**
     * Touches the views directly, so it must be called only after onCreateView.
     */
    public void showLoading() {
        listView.setVisibility(View.GONE);
        emptyButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Implemented by the host activity; every call that passes self gives it this fragment so it
     * can answer through setMembers or appendMembers.
     */
    public interface TeamMembersListener {
        void onSetupHeader(TeamMembersFragment self, NamedOption unit, int type);
        void onSetupWithoutHeader(TeamMembersFragment self);
        void onLoadMore(TeamMembersFragment self, NamedOption unit, int type, int listSize);
        void onAddPressed(TeamMembersFragment self, int type);
        void onCountChanged(int count);
        void onMemberSelected(TrainingRecord member);
    }
}

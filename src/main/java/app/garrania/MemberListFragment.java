/*
 * Shows a paged list of members, with an optional header for a named unit, and talks to its host
 * through Listener. The host is told when the list or header is ready, then pushes each page in
 * through showMembers. Scrolling near the end shows a footer and asks the host for the next page
 * through onLoadMore, and a failed or empty page clears hasMore so paging stops. The shown list
 * lives in selectedMembers: the first page replaces it, later pages extend it, and it is saved
 * across recreation. Header taps, back taps and item clicks are forwarded to the listener.
 */
package app.garrania;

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

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import training.NamedOption;

public class MemberListFragment extends Fragment implements EmployeeAdapter.OnItemClickListener {
    /**
     * Comes from newInstance or, when the parent fragment implements it, from the parent in
     * onAttach.
     */
    public interface Listener extends Serializable {
        void onListReady(MemberListFragment me);
        void onHeaderReady(MemberListFragment me, NamedOption unit, int type);

        void onMemberSelectionChanged(Member item);
        void onMemberClicked(MemberListFragment me, int type);
        void onLoadMore(MemberListFragment me, NamedOption unit, int type, int page);
    }

    private int columnCount = 1;
    private Listener listener;

    private EmployeeAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * hasMore gates requestPage; showMembers sets it from morePages and clears it on a failed or
     * empty page.
     */
    private boolean hasMore, singleSelection;
    private RelativeLayout headerLayout;
    private ImageButton backButton;
    private TextView titleText;
    private ImageView headerIcon;
    private Context context;
    private ProgressBar progressBar;
    private Button emptyButton;
    /**
     * Starts as the caller's list, taken by reference. The first page's list replaces it and later
     * pages are appended, and it is restored from the bundle on recreation.
     */
    private List selectedMembers;

    /**
     * Only selected and listener are set as fields; the rest goes into arguments so it survives
     * recreation. After recreation the listener comes only from a parent fragment that implements
     * Listener.
     */
    public static MemberListFragment newInstance(int columnCount, boolean showHeader, NamedOption unit, int type, List selected, boolean singleSelection, Listener listener) {
        MemberListFragment fragment = new MemberListFragment();
        fragment.selectedMembers = selected;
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

    @Override
    public void onItemClick(Member item) {
        listener.onMemberSelectionChanged(item);
    }

    /**
     * Each read of the hint also refreshes the adapter, and any failure is logged rather than
     * thrown.
     */
    @Override
    public boolean getUserVisibleHint() {
        try { if (recyclerView != null && recyclerView.getAdapter() != null) ((EmployeeAdapter) recyclerView.getAdapter()).notifyDataSetChanged(); } catch (Exception e) { AppUtils.logException(e); }
        return super.getUserVisibleHint();
    }

    /**
     * Notifies the listener only on first creation, not after recreation. With a header it passes
     * the unit and type from arguments; otherwise it passes just this fragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            if (getArguments().getBoolean("showHeader")) listener.onHeaderReady(this, (NamedOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));
            else listener.onListReady(this);
        }
    }

    /**
     * onAttach runs before onActivityCreated, so a parent listener is in place before it is called
     * there.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppUtils.log("onAttach");
        this.context = context;
        if (getParentFragment() instanceof Listener) listener = (Listener) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) { // initializing important variables
        super.onCreate(savedInstanceState);
        AppUtils.log("onCreate");
        // Restores the list saved in onSaveInstanceState; the cast expects an ArrayList of Member.
        if (savedInstanceState != null) {
            selectedMembers = (ArrayList<Member>) savedInstanceState.getSerializable("selected");
        }
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            singleSelection = getArguments().getBoolean("singleSelection", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.log("onCreateView");
        final LinearLayoutManager layoutManager;
        // The view starts with the progress bar showing and the empty button hidden, and
        // showMembers or setLoading switches them later.
        View view = inflater.inflate(LayoutIds2.fragmentMemberList, container, false);
        headerLayout = view.findViewById(ViewIds.headerLayout);
        if (getArguments().getBoolean("showHeader")) {
            headerLayout.setVisibility(View.VISIBLE);
            backButton = view.findViewById(ViewIds.backButton);
            titleText = view.findViewById(ViewIds.titleText);
            titleText.setText(((NamedOption)getArguments().getSerializable("unit")).getName());
            headerIcon = view.findViewById(ViewIds.headerIcon);
            // Type 2 gets its own header icon; every other type uses the default icon.
            if (getArguments().getInt("type") == 2) headerIcon.setImageResource(DrawableRes.headerIconType2);
            else headerIcon.setImageResource(DrawableRes.headerIconDefault);
        } else headerLayout.setVisibility(View.GONE);
        progressBar = view.findViewById(ViewIds.progressBar);
        emptyButton = view.findViewById(ViewIds.emptyButton);
        emptyButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView = view.findViewById(ViewIds.memberList);
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: with 40 items and the last visible item at 35, 40 > 40 is false, so a
                // page is requested with 40 as its value; with the last visible item at 34,
                // nothing happens.
                int position = layoutManager.getItemCount();
                // request the next page when close to the end of the list
                if (position > (layoutManager.findLastVisibleItemPosition() + 5) || adapter.getShowFooter()); else requestPage(position);
            }
        });
        return view;
    }

    /**
     * Skips while the footer shows or when no more pages exist. Otherwise it shows the footer
     * first, so further scroll events make no second request before showMembers clears it. The
     * type falls back to -1 when absent.
     */
    private void requestPage(int pos) {
        if (adapter.getShowFooter() || !hasMore); else {
            adapter.setShowFooter(true);
            adapter.notifyDataSetChanged();
            listener.onLoadMore(this, (NamedOption) getArguments().getSerializable("unit"), getArguments().getInt("type", -1), pos);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle oldInstanceState) {
        super.onSaveInstanceState(oldInstanceState);
        oldInstanceState.putSerializable("selected", (Serializable) selectedMembers);
    }

    @Override
    public void onStart() {
        super.onStart();
        // backButton is null when there is no header, so only the header layout gets a listener in
        // that case.
        if (headerLayout == null); else
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.log("pressed");
                    listener.onMemberClicked(MemberListFragment.this, getArguments().getInt("type"));
                }
            });
        if (backButton == null); else
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.log("pressed");
                    listener.onMemberClicked(MemberListFragment.this, getArguments().getInt("type"));
                }
            });
    }

    public void refreshAdapter() {
        if (recyclerView == null || recyclerView.getAdapter() == null); else ((EmployeeAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Any failure of the remove transaction is logged and swallowed.
     */
    public void removeFragment() {
        try {
            getFragmentManager().beginTransaction()
                    .remove(this)
                    .commit();
        } catch (Exception e) { AppUtils.logException(e); }
    }

    /**
     * Hiding the progress bar does not bring the list back; showMembers makes it visible again
     * when data arrives.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            recyclerView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else progressBar.setVisibility(View.GONE);
    }

    /**
     * members null means the load failed, morePages says whether more pages exist, and pos 0
     * marks the first page.
     */
    public void showMembers(List members, boolean morePages, boolean hasSearch, int pos) {
        String member;
        // A failed first page shows the empty button in place of the list. A failed later page
        // only removes the footer, so rows already loaded stay.
        if (members == null) {
            AppUtils.showErrorMessage(getActivity());
            hasMore = false;
            if (pos == 0) {
                emptyButton.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                adapter.setShowFooter(false);
                adapter.notifyDataSetChanged();
            }
        } else {
            hasMore = morePages;
            // The adapter is created on the first successful call, and the scroll listener and
            // requestPage use it from then on.
            if (adapter == null) {
                adapter = new EmployeeAdapter();
                recyclerView.setAdapter(adapter);
            }
            if (!members.isEmpty()) {
                emptyButton.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setShowFooter(false);
                // The first page takes the caller's list by reference and later pages append to
                // it; for example, pages of 20 and 20 give 40 rows.
                if (pos == 0) selectedMembers = members;
                else selectedMembers.addAll(members);
                adapter.setData(getActivity(), selectedMembers, this);
            } else {
                hasMore = false;
                if (pos == 0) {
                    emptyButton.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    // An empty first page shows one message when no search is active and another
                    // when one is.
                    if (!hasSearch) {
                        member = AppUtils.translate("No employees found");
                        emptyButton.setText(member);
                    }
                    else emptyButton.setText(AppUtils.translate("Please use search or filters to find team members"));
                } else {
                    adapter.setShowFooter(false);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}

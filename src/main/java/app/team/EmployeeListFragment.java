/*
 * Shows a list of team members for a unit, loaded page by page, with an optional header, and hands
 * all data loading to an EmployeeListCallbacks owner. On first creation the fragment asks the
 * owner for the first page through onLoadInitial, or asks to be closed when no header is shown.
 * The owner answers through showEmployees, which creates the adapter on first use and either
 * replaces the shown list (pos 0) or appends to it. Scrolling near the end calls requestMore,
 * which marks the adapter as loading and asks the owner for the next batch through onLoadMore. The
 * hasMore flag from the last response and the adapter's loading flag gate further requests.
 */
package app.team;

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

import core.schoox.utils.AppUtils;
import training.NamedOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EmployeeListFragment extends Fragment implements EmployeeAdapter.OnEmployeeSelectedListener {

    private Context context;
    private int columnCount = 1;
    private RelativeLayout headerLayout;
    private ImageButton backButton;
    private TextView titleText;
    private ImageView typeIcon;
    /**
     * Set by newInstance, replaced in onAttach when the parent fragment implements the callbacks,
     * and cleared in onDetach.
     */
    private EmployeeListCallbacks listener;
    /**
     * Backs the adapter: the first page replaces it, later pages are appended to it, and it is
     * saved across recreation in onSaveInstanceState.
     */
    private List selectedItems;
    private RecyclerView recyclerView;
    private Button emptyButton;
    private EmployeeAdapter adapter;
    private ProgressBar progressBar;
    private boolean singleSelection;
    /**
     * Stays false until showEmployees reports more pages, so no extra page is requested before the
     * first response.
     */
    private boolean hasMore;

    /**
     * The selected list and the listener go into fields, not into the arguments Bundle, so after
     * the system recreates the fragment they come only from saved state and onAttach.
     */
    public static EmployeeListFragment newInstance(int columnCount, boolean showHeader, NamedOption unit, int type, List selected, boolean singleSelection, EmployeeListCallbacks listener) {
        EmployeeListFragment fragment = new EmployeeListFragment();
        fragment.selectedItems = selected;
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

    public EmployeeListFragment() {
    }

    /**
     * Each call also refreshes the adapter so rows rebind whenever the hint is read; a failure is
     * only logged, and the inherited hint is still returned.
     */
    @Override
    public boolean getUserVisibleHint() {
        try {
            if (recyclerView != null && recyclerView.getAdapter() != null) {
                ((EmployeeAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return super.getUserVisibleHint();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only on first creation; after recreation the owner is not asked to load or close
        // again.
        if (savedInstanceState == null) {
            // With the header shown the owner loads the first page; without it the owner is asked
            // to close this fragment instead.
            if (getArguments().getBoolean("showHeader")) {
                listener.onLoadInitial(this, (NamedOption) getArguments().getSerializable("unit"), getArguments().getInt("type"));
            } else
                listener.onCloseRequested(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppUtils.logDebug("onAttach");
        this.context = context;
        // A parent fragment that implements the callbacks takes precedence over the listener
        // passed to newInstance.
        if (getParentFragment() instanceof EmployeeListCallbacks) {
            listener = (EmployeeListCallbacks) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.logDebug("onCreate");
        if (savedInstanceState != null) {
            // Restores the list saved in onSaveInstanceState; it was stored as a Serializable and
            // is read back as an ArrayList.
            selectedItems = (ArrayList) savedInstanceState.getSerializable("selected");
        }
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            singleSelection = getArguments().getBoolean("singleSelection", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        AppUtils.logDebug("onCreateView");
        View view = inflater.inflate(resources.LayoutIds.employeeListFragment, container, false);
        headerLayout = view.findViewById(app.resources2.ViewIds.headerLayout);
        if (getArguments().getBoolean("showHeader")) {
            headerLayout.setVisibility(View.VISIBLE);
            backButton = view.findViewById(app.resources2.ViewIds.backButton);
            titleText = view.findViewById(app.resources2.ViewIds.titleText);
            titleText.setText(((NamedOption) getArguments().getSerializable("unit")).getName());
            typeIcon = view.findViewById(app.resources2.ViewIds.typeIcon);
            // Type 2 gets its own icon, and every other type uses the default one.
            if (getArguments().getInt("type") == 2) {
                typeIcon.setImageResource(app.resources2.DrawableRes.typeTwoIcon);
            } else {
                typeIcon.setImageResource(app.resources2.DrawableRes.defaultTypeIcon);
            }
        } else {
            headerLayout.setVisibility(View.GONE);
        }
        progressBar = view.findViewById(app.resources2.ViewIds.progressBar);
        emptyButton = view.findViewById(app.resources2.ViewIds.emptyButton);
        // Starts in the loading state: the spinner stays visible until showLoading(false) hides
        // it.
        emptyButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView = view.findViewById(app.resources2.ViewIds.recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // currentItem holds the total item count, and totalItem holds the last visible
                // position.
                int currentItem = layoutManager.getItemCount();
                int totalItem = layoutManager.findLastVisibleItemPosition();
                // Request more items when close to the end of the list
                if (currentItem <= totalItem + 5 && !adapter.isLoading()) {
                    // For example, with 20 items and position 15 last visible, 20 <= 15 + 5 holds
                    // and requestMore(20) runs, passing the item count as the page value.
                    requestMore(currentItem);
                }
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the owner once the fragment is detached.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is cast to Serializable, so whatever list is held here must be serializable for
        // saving to succeed.
        outState.putSerializable("selected", (Serializable) selectedItems);
    }

    @Override
    public void onStart() {
        super.onStart();
        // headerLayout and backButton are null until onCreateView has run, and backButton stays
        // null when the header is hidden.
        if (headerLayout != null)
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.logDebug("pressed");
                    // The header and its back button both report the same event, with the list
                    // type from the arguments.
                    listener.onHeaderButtonClicked(EmployeeListFragment.this, getArguments().getInt("type"));
                }
            });
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.logDebug("pressed");
                    listener.onHeaderButtonClicked(EmployeeListFragment.this, getArguments().getInt("type"));
                }
            });
        }
    }

    private void requestMore(int page) {
        // A new request needs both guards to pass: a request already in flight, or a last response
        // without more items, stops it.
        if (!adapter.isLoading() && hasMore) {
            adapter.setLoading(true);
            // Refreshing right after setting the flag redraws the last position as the loading
            // row.
            adapter.notifyDataSetChanged();
            // The type falls back to -1 when the arguments lack it; the page value is the item
            // count passed in by the scroll listener.
            listener.onLoadMore(this, (NamedOption) getArguments().getSerializable("unit"), getArguments().getInt("type", -1), page);
        }
    }

    public void refreshList() {
        if (recyclerView != null && recyclerView.getAdapter() != null)
            ((EmployeeAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
    }

    public void closeFragment() {
        try {
            // Removes this fragment in its own transaction; any exception, such as one from
            // committing after state is saved, is logged rather than thrown.
            getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public void showLoading(boolean loading) {
        // Turning loading off only hides the spinner; the list or the empty button is revealed by
        // showEmployees.
        if (loading) {
            recyclerView.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A pos of 0 means the first page: a failure or an empty result there shows the empty button,
     * while on later pages it only clears the loading row.
     */
    public void showEmployees(List list, boolean hasMore, boolean filtered, int pos) {
        // A null list means the request failed, so an error message is shown and paging stops.
        if (list == null) {
            AppUtils.showErrorMessage(getActivity());
            this.hasMore = false;
            if (pos == 0) {
                emptyButton.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else if (adapter != null) {
                adapter.setLoading(false);
                adapter.notifyDataSetChanged();
            }
        } else {
            this.hasMore = hasMore;
            if (adapter == null) {
                // The adapter is created on the first response and attached only once.
                adapter = new EmployeeAdapter();
                recyclerView.setAdapter(adapter);
            }
            if (!list.isEmpty()) {
                emptyButton.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setLoading(false);
                if (pos == 0) {
                    // The first page's list becomes the backing list itself, so the adapter and
                    // later appends work on that same object.
                    selectedItems = list;
                } else {
                    selectedItems.addAll(list);
                }
                // setData also notifies the adapter, which removes the loading row cleared just
                // above.
                adapter.setData(getActivity(), selectedItems, this);
            } else {
                // An empty page ends paging even if the owner reported that more items exist.
                this.hasMore = false;
                if (pos == 0) {
                    emptyButton.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    // The filtered flag picks the message: a plain no-results text, or a hint to
                    // use search or filters.
                    if (!filtered) {
                        String text = AppUtils.localize("No employees found");
                        emptyButton.setText(text);
                    } else {
                        emptyButton.setText(AppUtils.localize("Please use search or filters to find team members"));
                    }
                } else {
                    adapter.setLoading(false);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onEmployeeSelected(Member employee) {
        // Row selections from the adapter are forwarded unchanged to the owner.
        listener.onEmployeeSelected(employee);
    }

    /**
     * The owner loads pages and answers through showEmployees; it also handles close requests,
     * header taps and member selection.
     */
    public interface EmployeeListCallbacks extends Serializable {
        void onCloseRequested(EmployeeListFragment fragment);

        void onLoadMore(EmployeeListFragment fragment, NamedOption unit, int type, int page);

        void onLoadInitial(EmployeeListFragment fragment, NamedOption unit, int type);

        void onHeaderButtonClicked(EmployeeListFragment fragment, int type);

        void onEmployeeSelected(Member member);
    }
}

/*
 * Shows one paged list of selectable options, picking which of three view-model streams to observe
 * from typeList (0, 1 or 2). The view model is shared with the host activity, which runs the
 * actual loads: scrolling near the end asks the SessionListener for the next page, and each
 * result, loading or finished, comes back through the observed stream into handleSessionsResult.
 * That method either replaces the item list (first page) or appends to it, then switches between
 * the progress, empty and list views. typeList has to be read in onCreateView before onViewCreated
 * calls setupViews, because setupViews uses it to choose the stream.
 */
package core.schoox.coaching.coaching_new_session;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.coaching.PagedResult;
import app.coaching.TitledItem;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

import java.util.ArrayList;

/**
 * Implements the adapter's select callback so a tapped row goes straight to the hosting
 * SessionListener.
 */
public class CoachingSessionListFragment extends BaseFragment implements OptionAdapter.OptionSelectListener {
    private LinearLayout progressLayout, emptyLayout;
    private RecyclerView recyclerView;
    private CoachingSessionsViewModel viewModel;
    private OptionAdapter adapter;
    private SessionListener listener;

    /**
     * Chooses the observed stream: 0 topicResults, 1 searchResults, 2 coacheeResults; any other
     * value observes nothing. It is saved in onSaveInstanceState and restored in onCreateView.
     */
    private int typeList;
    /**
     * Set to the item count when a load-more fires, then overwritten by the offset each finished
     * page reports; zero marks a first page.
     */
    private int offset;
    /**
     * Holds the currently displayed options; on a first page it is replaced by a copy of the page's
     * item list, and later pages are appended to it.
     */
    private ArrayList items = new ArrayList<TitledItem>();
    /**
     * Href from the last finished page, passed back to onLoadMore so the host can request the
     * following page.
     */
    private String nextKey;
    /**
     * Cleared on a null result or an empty page, which stops further load-more requests from the
     * scroll listener.
     */
    private boolean hasMore;

    @Override
    public void onOptionSelected(TitledItem option) {
        listener.onItemSelected(option);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Scoped to the activity, so this fragment observes the same instance the activity posts
        // its load requests to.
        viewModel = new ViewModelProvider(requireActivity()).get(CoachingSessionsViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.fragmentSessionList, null);
        // Saved state is checked first so a recreated fragment keeps its list type even if the
        // arguments were not set.
        if (savedInstanceState != null) {
            typeList = savedInstanceState.getInt("typeList");
        } else if (getArguments() != null) {
            typeList = getArguments().getInt("typeList");
        }
        // A listener passed to newInstance is kept; otherwise the host activity is cast, which
        // throws ClassCastException if it does not implement SessionListener.
        if (listener == null) {
            listener = (SessionListener)getActivity();
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("typeList", typeList);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);

    }

    private void setupViews(View view) {
        progressLayout = view.findViewById(ViewIds.progressLayout);
        emptyLayout = view.findViewById(ViewIds.emptyLayout);
        ((TextView) view.findViewById(ViewIds.emptyText)).setText(AppUtils.translate("No data to show"));

        adapter = new OptionAdapter();
        adapter.setListener(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView = view.findViewById((ViewIds.recyclerView));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // load the next page when the end of the list comes within five items
                if (hasMore && totalItemCount <= lastVisibleItem + 5 && !adapter.isFooterEnabled()) {
                    // Example: 20 items with item 15 last visible gives 20 <= 20, so offset
                    // becomes 20 and page two is requested. The enabled footer blocks repeat
                    // requests until a result turns it off again.
                    offset = totalItemCount;
                    adapter.setFooterEnabled(true);
                    listener.onLoadMore(nextKey, totalItemCount);
                }
            }
        });

        // Only the chosen stream is observed, tied to the view lifecycle so observers are removed
        // when the view is destroyed.
        switch (typeList) {
            case 0:
                viewModel.topicResults.observe(getViewLifecycleOwner(), pagedResult -> handleSessionsResult((PagedResult) pagedResult));
                break;
            case 1:
                viewModel.searchResults.observe(getViewLifecycleOwner(), pagedResult -> handleSessionsResult((PagedResult) pagedResult));
                break;
            case 2:
                viewModel.coacheeResults.observe(getViewLifecycleOwner(), pagedResult -> handleSessionsResult((PagedResult) pagedResult));
                break;
        }
    }

    public static CoachingSessionListFragment newInstance(int typeList, SessionListener listener) {
        CoachingSessionListFragment fragment = new CoachingSessionListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        args.putInt("typeList", typeList);
        fragment.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    private void handleSessionsResult(PagedResult pagedResult) {
        if (pagedResult == null) {
            AppUtils.hideProgress(getActivity());
            hasMore = false;
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
        } else {
            // The full-screen progress shows only for a first page or when nothing more is
            // expected; during load-more the footer row stands in for it.
            if (offset == 0 || !hasMore) {
                progressLayout.setVisibility(pagedResult.isLoading() ? View.VISIBLE : View.GONE);
            }
            // Loading emissions carry no items, so paging state and the list change only once a
            // page has finished.
            if (!pagedResult.isLoading()) {
                offset = pagedResult.getOffset();
                hasMore = pagedResult.isMore();
                nextKey = pagedResult.getNextHref();
                String query = pagedResult.getSearch();
                if (pagedResult.getItems() == null || pagedResult.getItems().isEmpty()) {
                    hasMore = false;
                    // On the search list, an empty first page still shows the single "Without Topic"
                    // entry when the query matches its translated label, case-insensitively.
                    if (typeList == 1 && pagedResult.getOffset() == 0 && (AppUtils.matchTopic(query) != null &&
                            AppUtils.translate("Without Topic").toLowerCase().contains(query.toLowerCase()))) {
                        clearItems();
                        addWithoutTopicItem(AppUtils.translate("Without Topic"));
                        adapter.setItems(items);
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else if (pagedResult.getOffset() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        adapter.setFooterEnabled(false);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.setFooterEnabled(false);

                    // A first page replaces the list with a copy, so later appends never change
                    // the result's own list. On the search list, "Without Topic" is put first when
                    // the query is empty or when matchTopic is non-null and the translated label
                    // contains the query, ignoring case.
                    if (pagedResult.getOffset() == 0) {
                        items = new ArrayList(pagedResult.getItems());
                        if (typeList == 1 && (query.isEmpty() ||
                                (AppUtils.matchTopic(query) != null &&
                                        AppUtils.translate("Without Topic").toLowerCase().contains(query.toLowerCase())))) {
                            addWithoutTopicItem(AppUtils.translate("Without Topic"));
                        }
                    } else {
                        items.addAll(pagedResult.getItems());
                    }
                    adapter.setItems(items);
                }
            }
        }
    }

    /**
     * Puts the entry at position 0 with id -1, the value loadTopicSessions and createSession treat
     * as having no topic.
     */
    private void addWithoutTopicItem(String withoutTopic) {
        TitledItem option = new TitledItem();
        option.setId(-1L);
        option.setTitle(withoutTopic);
        items.add(0, option);
    }

    /**
     * The size is read before clearing so the removal notice covers every old row.
     */
    private void clearItems() {
        final int size = items.size();
        items.clear();
        adapter.notifyItemRangeRemoved(0, size);
        adapter.setFooterEnabled(false);
    }

    /**
     * Implemented by the host unless one is given to newInstance; onLoadMore gets the next href
     * and the current item count.
     */
    public interface SessionListener {
        void onItemSelected(TitledItem option);
        void onLoadMore(String searchUrl, int offset);
    }
}

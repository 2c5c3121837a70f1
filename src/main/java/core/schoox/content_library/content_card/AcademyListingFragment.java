/*
 * Shows a paged, single-column list of academies and hands the one the user taps to a Callback.
 * The fragment-scoped ContentViewModel is created in onAttach, views and a new adapter are built
 * in onCreateView, and onViewCreated subscribes render to feedbackData before asking for the first
 * page. Scrolling near the end asks for the next page, using the current item count as offset.
 * render appends each finished page to items, which outlives the view, so a recreated view refills
 * its adapter without reloading.
 */
package core.schoox.content_library.content_card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.ArrayList;

public class AcademyListingFragment extends BaseFragment implements ContentListAdapter.Listener {

    public interface Callback {
        void onItemPicked(ContentCategory category);
    }

    /**
     * Set through newInstance; a fragment recreated by the system takes its host activity.
     */
    private Callback listener;
    private RelativeLayout emptyView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyText;
    private ImageView emptyIcon;
    private ContentViewModel viewModel;
    private ContentListAdapter adapter;

    /**
     * Offset of the latest page request; zero means the first page, which is the only one that
     * drives the progress bar.
     */
    private int offset = 0;
    /**
     * Taken from each completed response; no further page is requested while it is false.
     */
    private boolean hasMore = false;
    /**
     * Every destination loaded so far, in arrival order; the adapter is given this whole list on
     * each update.
     */
    private ArrayList items = new ArrayList();
    /** Last response whose destinations were appended to items. */
    private DestinationsResponse lastAppended;

    public static AcademyListingFragment newInstance(Callback listener) {
        AcademyListingFragment fragment = new AcademyListingFragment();
        fragment.listener = listener;
        return fragment;
    }

    private void initViews(View view) {
        progressBar = view.findViewById(ViewIds.academiesProgress);
        emptyView = view.findViewById(ViewIds.academiesEmptyLayout);
        emptyText = view.findViewById(ViewIds.academiesEmptyText);
        emptyText.setText(AppUtils.translate("No Academies to show"));
        emptyIcon = view.findViewById(ViewIds.academiesEmptyIcon);
        emptyIcon.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.academiesEmpty));
        recyclerView = view.findViewById(ViewIds.academiesRecycler);

        adapter = new ContentListAdapter(this, "acad_listing");
        recyclerView.setAdapter(adapter);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.isFooterShown() && position == adapter.getItemCount() - 1) return 1;
                else return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItem = layoutManager.getItemCount();
                int visibleItemCount = layoutManager.findLastVisibleItemPosition();
                // Request the next page once the list is scrolled close to its end
                if (hasMore) {
                    // The test compares the total item count with the last visible position plus
                    // five. With 20 items and position 15 last visible, 20 <= 20 holds, so a page
                    // is requested at offset 20. While the footer is shown, no second request goes
                    // out.
                    int totalLoading = visibleItemCount + 5;
                    if (firstVisibleItem <= totalLoading) {
                        if (!adapter.isFooterShown()) {
                            adapter.setFooterShown(true);
                            // The count was read before the footer row was added, so the offset
                            // equals the number of loaded items.
                            offset = firstVisibleItem;
                            viewModel.requestDestinations(offset, "academies");
                        }
                    }
                }
            }
        });

    }

    private void render(DestinationsResponse response) {
        if (response == null) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            if (offset == 0) {
                // Later pages show loading through the footer row, so only the first request
                // toggles the progress bar.
                progressBar.setVisibility(response.isLoading() ? View.VISIBLE : View.GONE);
            }
            // A loading state changes nothing else; the list waits for the finished response.
            if (response.isLoading()) {
                return;
            }
            // Both error branches keep already loaded items on screen and fall back to the empty
            // view only when there are none.
            if (response.getErrorCode() == -1000) {
                showEmptyIfNothingLoaded();
                AppUtils.showErrorMessage(getActivity(), response.getErrorMessage());
            } else if (AppUtils.findError(response.getErrorMessage()) != null) {
                showEmptyIfNothingLoaded();
                AppUtils.showGenericError(getActivity());
            } else {
                if (response.getDestinations() != null && !response.getDestinations().isEmpty()) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    // LiveData hands its current value to each new observer when the view is
                    // recreated, so without this check the same response would be appended twice.
                    if (response != lastAppended) {
                        items.addAll(response.getDestinations());
                        lastAppended = response;
                    }
                    adapter.setFooterShown(false);
                    adapter.setItems(items);
                    hasMore = response.hasMore();
                } else {
                    // An empty page still updates hasMore, so paging stops when the response
                    // reports no more.
                    hasMore = response.hasMore();
                    showEmptyIfNothingLoaded();
                }
            }
        }
    }

    private void showEmptyIfNothingLoaded() {
        adapter.setFooterShown(false);
        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(ContentCategory item) {
        listener.onItemPicked(item);
    }

    @Override
    public void onUnselect(int position) {
    }

    @Override
    public void onSelect(int position) {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (listener == null && context instanceof Callback) {
            listener = (Callback) context;
        }
        // Scoping the ViewModel to this fragment lets its LiveData outlive the fragment's views,
        // which is why render guards against re-delivered responses.
        viewModel = new ViewModelProvider(this).get(ContentViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds2.academyListing, null);
        initViews(root);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        viewModel.feedbackData.observe(getViewLifecycleOwner(), new Observer<DestinationsResponse>() {
            @Override
            public void onChanged(@Nullable DestinationsResponse response) {
                render(response);
            }
        });

        // A fresh adapter is built with every view. When items already exist from an earlier view,
        // the adapter is refilled from them instead of fetching the first page again.
        if (items.isEmpty()) {
            viewModel.requestDestinations(offset, "academies");
        } else {
            adapter.setItems(items);
        }
    }
}

/*
 * Lets the user search destinations for an item, page through them and tick up to ten, then adds
 * the item to the ticked ones. The work goes through a ContentViewModel scoped to this fragment.
 * searchDestinations results arrive through summaryData and are appended to allItems at the
 * current offset. The outcome of addElementToDestinations arrives through ratingData. Typing
 * restarts the search at offset 0 after a one-second pause, and scrolling near the end requests
 * the next page while hasMore holds. The listener hears when a search starts and when a save
 * succeeds.
 */
package core.schoox.content_library.content_card;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.BaseFragment;

import java.util.ArrayList;

public class SelectDestinationsFragment extends BaseFragment implements SelectableItemAdapter.SelectionListener {

    private ContentViewModel viewModel;
    private RecyclerView recyclerView;
    private SelectableItemAdapter adapter;
    private Handler handler;
    private Button doneButton;
    private EditText searchInput;
    private RelativeLayout emptyLayout, headerLayout;
    private TextView emptyTitle, emptySubtitle, headerText;
    private ImageView emptyIcon, headerIcon;
    private ProgressBar progressBar;
    /**
     * The application academy's id, read when the fragment is constructed and sent with every
     * search and save.
     */
    private long currentUserId = Application_Schoox.getInstance().getAcademy().getId();
    /**
     * Every page received since the last reset, in arrival order; the whole list is handed to the
     * adapter after each page.
     */
    private ArrayList allItems = new ArrayList();
    /**
     * Ids of ticked items, stored as boxed Integers; Done is enabled only while its size is
     * between 1 and 10.
     */
    private ArrayList selectedIds = new ArrayList();
    /**
     * offset is where the next page starts: 0 after a reset, then the list's item count when
     * scrolling asks for more.
     */
    private int itemId, offset = 0, destinationType;
    private boolean hasMore;
    private String itemType, itemName;
    private String searchQuery = "";
    /**
     * Not the time of the last search but the earliest moment a pending delayed search may run.
     */
    private long lastSearchTime;
    private DestinationPickerListener listener;
    private LinearLayout footerLayout;

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Search only once typing has paused for a second
            lastSearchTime = System.currentTimeMillis() + 1000;
            // Each keystroke moves lastSearchTime a second ahead and posts its own check, so only
            // the check from the last keystroke passes. For example, keys at 0 ms and 400 ms set
            // it to 1400; the check at 1000 ms skips and the one at 1400 ms searches.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (System.currentTimeMillis() >= lastSearchTime) {
                        search(s.toString());
                    }
                }
            }, 1000);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Handles the save outcome observed through ratingData; a null response re-enables Done and
     * shows a generic error.
     */
    private void handleActionResult(ShareSaveResponse response) {
        if (response == null) {
            progressBar.setVisibility(View.GONE);
            doneButton.setEnabled(true);
            AppUtils.showGenericError(getActivity());
            return;
        }

        // A response with its selected flag set counts as pending: only the spinner changes.
        progressBar.setVisibility(response.isSelected() ? View.VISIBLE : View.GONE);

        if (response.isSelected()) {
            return;
        }

        // Status -1000 shows the response label and re-enables Done so the user can try again.
        if (response.getPosition() == -1000) {
            doneButton.setEnabled(true);
            AppUtils.showErrorMessage(getActivity(), response.getLabel());
        } else {
            if (!response.isSaved()) {
                doneButton.setEnabled(true);
                AppUtils.showGenericError(getActivity());
            }
            // On success only the listener is told; Done stays disabled from the click.
            if (response.isSaved()) {
                listener.onSearchFinished();
            }
        }
    }

    /**
     * Runs before a new search so the next request starts at offset 0; ticked ids are cleared as
     * well, so Done goes back to disabled.
     */
    private void resetList() {
        emptyLayout.setVisibility(View.GONE);
        offset = 0;
        allItems.clear();
        selectedIds.clear();
        doneButton.setEnabled(false);
    }

    private void initViews(View v) {
        searchInput = v.findViewById(ViewIds.destinations_search);
        searchInput.setHint(AppUtils.translate("Search"));
        searchInput.addTextChangedListener(searchWatcher);
        handler = new Handler();

        headerLayout = v.findViewById(ViewIds.destinations_header);
        headerIcon = v.findViewById(ViewIds.destinations_header_icon);
        headerIcon.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.ic_info_notice));
        headerText = v.findViewById(ViewIds.destinations_header_text);
        headerText.setText(AppUtils.translate("The new Lecture created will be set as “Private”"));

        emptyLayout = v.findViewById(ViewIds.destinations_empty);
        emptyLayout.setVisibility(View.GONE);
        emptyIcon = v.findViewById(ViewIds.destinations_empty_icon);
        emptyIcon.setBackground(ContextCompat.getDrawable(v.getContext(), DrawableRes.ic_empty_courses));
        emptyTitle = v.findViewById(ViewIds.destinations_empty_title);
        progressBar = v.findViewById(ViewIds.destinations_progress);
        footerLayout = v.findViewById(ViewIds.destinations_footer);
        emptySubtitle = v.findViewById(ViewIds.destinations_limit_text);
        doneButton = v.findViewById(ViewIds.destinations_done);
        doneButton.setText(AppUtils.translate("Done"));
        // newInstance has already set destinationType, so the empty-state texts match the kind
        // being picked from the start.
        updateEmptyState(destinationType);
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before the call so the same save is not sent twice while it runs;
                // handleActionResult re-enables it on failure.
                doneButton.setEnabled(false);
                viewModel.addElementToDestinations(currentUserId, selectedIds, itemName, itemId);
            }
        });

        recyclerView = v.findViewById(ViewIds.destinations_list);
        adapter = new SelectableItemAdapter(this);
        recyclerView.setAdapter(adapter);

        // A one-column grid: the span lookup gives every row, footer included, a span of 1, which
        // is the full width.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.isFooterShown() && position == adapter.getItemCount() - 1) {
                    return 1; // footer takes full width
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                if (hasMore) {
                    // Load more items when the end of the list is near
                    if (totalItemCount > lastVisibleItemPosition + 5 || adapter.isFooterShown()) return;

                    adapter.setFooterShown(true);
                    adapter.notifyDataSetChanged();
                    // For example, with 20 rows and the last visible at position 15, 20 > 20 is
                    // false, so the next page is requested from offset 20. With the last visible
                    // at 14, 20 > 19 and nothing happens. The footer flag blocks repeat requests
                    // until showList clears it.
                    offset = totalItemCount;
                    viewModel.searchDestinations(searchQuery, totalItemCount, itemType, currentUserId);

                }
            }
        });
    }

    public static SelectDestinationsFragment newInstance(int itemId, int destinationType, String itemType, String itemName, DestinationPickerListener listener) {
        SelectDestinationsFragment fragment = new SelectDestinationsFragment();
        fragment.itemId = itemId;
        fragment.destinationType = destinationType;
        fragment.itemType = itemType;
        fragment.itemName = itemName;
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Tells the listener first, then resets state and loads the first page for the new query.
     */
    private void search(String query) {
        if (listener != null) {
            listener.onSearchStarted();
        }
        resetList();
        searchQuery = query;
        viewModel.searchDestinations(query, offset, itemType, currentUserId);
    }

    private void handleListResult(DestinationsResponse response) {
        if (response == null) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            return;
        }

        // Only the first page drives the main spinner; later pages show their loading state
        // through the adapter footer.
        if (offset == 0) {
            progressBar.setVisibility(response.isSelected() ? View.VISIBLE : View.GONE);
        }

        if (response.isSelected()) {
            return;
        }

        if (response.getPosition() == -1000) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            AppUtils.showErrorMessage(getActivity(), response.getLabel());
        } else if (AppUtils.checkError(response.getLabel()) != null) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            AppUtils.showGenericError(getActivity());
        } else {
            // && binds tighter than ||, so the list stays shown when this page has items or when
            // earlier pages exist (offset != 0). An empty later page just clears the footer and
            // redraws what is already there.
            if (response.getDestinations() != null && !response.getDestinations().isEmpty() || offset != 0) {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                if (response.getDestinations() != null) {
                    allItems.addAll(response.getDestinations());
                }
                hasMore = response.hasMore();
                // The notice about the new lecture being private is shown only for type 0.
                headerLayout.setVisibility(destinationType == 0 ? View.VISIBLE : View.GONE);

                showList();
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Types 0 and 1 share the course texts, and 4 and 5 share the event texts; any other value
     * leaves the layout's texts as they are. The limit of 10 in these texts matches the count
     * checked in onItemSelected and onItemDeselected.
     */
    private void updateEmptyState(int type) {
        switch (type) {
            case 0:
            case 1:
                emptyIcon.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.ic_empty_courses));
                emptyTitle.setText(AppUtils.translate("No Courses to show"));
                emptySubtitle.setText(AppUtils.translate("You can select up to 10 Courses"));
                break;
            case 2:
                emptyIcon.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.ic_empty_learning_paths));
                emptyTitle.setText(AppUtils.translate("No Learning paths to show"));
                emptySubtitle.setText(AppUtils.translate("You can select up to 10 Learning paths"));
                break;
            case 3:
                emptyIcon.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.ic_empty_groups));
                emptyTitle.setText(AppUtils.translate("No Groups to show"));
                emptySubtitle.setText(AppUtils.translate("You can select up to 10 Groups"));
                break;
            case 4:
            case 5:
                emptyIcon.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.ic_empty_events));
                emptyTitle.setText(AppUtils.translate("No Events to show"));
                emptySubtitle.setText(AppUtils.translate("You can select up to 10 Events"));
                break;

        }
    }

    /**
     * Clears the loading footer and hands the adapter the full item list together with the live
     * list of ticked ids.
     */
    private void showList() {
        adapter.setFooterShown(false);
        adapter.setItems(allItems, selectedIds);
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Scoped to this fragment, unlike in CategoriesFragment, so its data is not shared with
        // sibling fragments.
        viewModel = new ViewModelProvider(this).get(ContentViewModel.class);
    }

    /**
     * Removes the id; the adapter calls it when an item is unticked.
     */
    @Override
    public void onItemDeselected(ContentCategory chosenItem) {
        // Removes only the first matching id; the cast unboxes the stored Integer for the
        // comparison.
        for (int i = 0; i < selectedIds.size(); i++) {
            if ((int) selectedIds.get(i) == chosenItem.getId()) {
                selectedIds.remove(i);
                break;
            }
        }

        // Rechecks the 1-to-10 range, so unticking an eleventh item enables Done again.
        if (selectedIds.isEmpty() || selectedIds.size() > 10) {
            doneButton.setEnabled(false);
        } else {
            doneButton.setEnabled(true);
        }
    }

    /**
     * Adds the id; an eleventh selection disables Done instead of rejecting the item.
     */
    @Override
    public void onItemSelected(ContentCategory chosenItem) {
        selectedIds.add(chosenItem.getId());
        doneButton.setEnabled(true);
        if (selectedIds.size() > 10) {
            doneButton.setEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View v = layoutInflater.inflate(LayoutIds2.fragment_select_destinations, null);
        initViews(v);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener = null;
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        viewModel.summaryData.observe(getViewLifecycleOwner(), new Observer<DestinationsResponse>() {
                    @Override
                    public void onChanged(DestinationsResponse response) {
                        handleListResult(response);
                    }
                }
        );

        viewModel.ratingData.observe(getViewLifecycleOwner(), new Observer<ShareSaveResponse>() {
                    @Override
                    public void onChanged(ShareSaveResponse response) {
                        handleActionResult(response);
                    }
                }
        );
        // Loads with the current query and offset each time the view is created, after both
        // observers are in place.
        viewModel.searchDestinations(searchQuery, offset, itemType, currentUserId);
    }

    /**
     * Told when a new search begins and after a save succeeds.
     */
    public interface DestinationPickerListener {
        void onSearchStarted();

        void onSearchFinished();
    }
}

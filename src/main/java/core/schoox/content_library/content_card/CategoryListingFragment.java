/*
 * Lists the categories of one academy, lets the user pick up to ten, and asks the ViewModel to
 * copy to the picked ones, passing academyId and shareType. The fragment-scoped ContentViewModel
 * feeds two LiveData streams: reviewData pages go to render and courseData share results go to
 * handleShare. The adapter's selection callbacks keep selectedIds and the Done button in step.
 * Done sends the selection, a saved result shows a non-cancelable alert, and confirming that alert
 * sends a local "successful-academy-share" broadcast.
 */
package core.schoox.content_library.content_card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.schoox.utils.AlertDialogFragment;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryListingFragment extends BaseFragment implements ContentListAdapter.Listener,
        AlertDialogFragment.DialogClickListener {

    private RelativeLayout emptyView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyText;
    private ImageView emptyIcon;
    private ContentViewModel viewModel;
    private ContentListAdapter adapter;
    private TextView infoText;
    private Button doneButton;
    private CardView card;

    /**
     * Passed through unchanged to copyElementToDestinations.
     */
    private int shareType;
    private long academyId;
    private int offset = 0;
    private boolean hasMore = false;
    private ArrayList items = new ArrayList();
    /**
     * Holds the adapter positions reported by onSelect, boxed as Integer, and is sent as-is with
     * the copy request.
     */
    private ArrayList selectedIds = new ArrayList();

    public static CategoryListingFragment newInstance(int courseId, int shareType) {
        CategoryListingFragment fragment = new CategoryListingFragment();
        // The int argument is widened to long and stored both in the field and in the bundle.
        // onAttach reads the bundle back, so a fragment the system recreates without this factory
        // keeps its values.
        fragment.academyId = courseId;
        fragment.shareType = shareType;
        Bundle args = new Bundle();
        args.putLong("academyId", courseId);
        args.putInt("shareType", shareType);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {
        card = view.findViewById(ViewIds.shareCard);
        infoText = view.findViewById(ViewIds.shareInfoText);
        infoText.setText(AppUtils.translate("You can select up to 10 Categories"));
        doneButton = view.findViewById(ViewIds.shareDoneButton);
        doneButton.setText(AppUtils.translate("Done"));
        // Done starts disabled and is enabled only by the selection callbacks, once one to ten
        // categories are picked.
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling Done before the request stops repeated taps from sending the copy
                // twice; handleShare re-enables it on each failure path.
                doneButton.setEnabled(false);
                viewModel.copyElementToDestinations(academyId, selectedIds, shareType);
            }
        });
        progressBar = view.findViewById(ViewIds.categoriesProgress);
        emptyView = view.findViewById(ViewIds.categoriesEmptyLayout);
        emptyText = view.findViewById(ViewIds.categoriesEmptyText);
        emptyText.setText(AppUtils.translate("No Categories to show"));
        emptyIcon = view.findViewById(ViewIds.categoriesEmptyIcon);
        emptyIcon.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.categoriesEmpty));
        recyclerView = view.findViewById(ViewIds.categoriesRecycler);

        adapter = new ContentListAdapter(this, "cat_listing");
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
                    // With 20 items and position 15 last visible, 20 <= 15 + 5 triggers a request
                    // at offset 20 for the same academy. The footer check blocks another request
                    // until render hides the footer.
                    int totalLoading = visibleItemCount + 5;
                    if (firstVisibleItem <= totalLoading) {
                        if (!adapter.isFooterShown()) {
                            adapter.setFooterShown(true);
                            offset = firstVisibleItem;
                            viewModel.requestAcademyDestinations(offset, "academy", academyId);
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
            // Only the first page drives the progress bar; later pages show the footer row.
            if (offset == 0) {
                progressBar.setVisibility(response.isLoading() ? View.VISIBLE : View.GONE);
            }
            if (response.isLoading()) {
                return;
            }
            // Error responses hide the footer and keep whatever is loaded, showing the empty view
            // only when no category has arrived yet.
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
                    items.addAll(response.getDestinations());
                    adapter.setFooterShown(false);
                    // Passing selectedIds with the whole list lets the adapter redraw earlier
                    // picks each time a page is appended.
                    adapter.setItemsWithSelection(items, selectedIds);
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

    private void broadcastShareSuccess() {
        // The action string is the only link to receivers, which must register for exactly this
        // value; LocalBroadcastManager keeps the intent inside the app process.
        Intent intent = new Intent("successful-academy-share");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    private void showShareAlert() {
        DialogFragment fragment = new AlertDialogFragment.Builder()
                .setRequestId("general_share_alert_dialog")
                .setMessage(AppUtils.translate("We're sharing your content. This may take a few minutes."))
                .setOkText(AppUtils.translate("OK"))
                .build();
        fragment.show(getChildFragmentManager(), "SchooxAlertDialogFragment");
        // Non-cancelable, so back presses and outside taps cannot dismiss it; it closes only
        // through its own buttons.
        fragment.setCancelable(false);
    }

    private void handleShare(ShareSaveResponse response) {
        if (response == null) {
            progressBar.setVisibility(View.GONE);
            doneButton.setEnabled(true);
            AppUtils.showGenericError(getActivity());
        } else {
            // Unlike render, the progress bar follows every share response, since sharing has no
            // footer to show progress.
            progressBar.setVisibility(response.isLoading() ? View.VISIBLE : View.GONE);

            if (response.isLoading()) {
                return;
            }

            // The -1000 code carries a message that is shown as it is; any other unsaved result
            // gets the generic error. Both re-enable Done so the user can retry.
            if (response.getErrorCode() == -1000) {
                doneButton.setEnabled(true);
                AppUtils.showErrorMessage(getActivity(), response.getErrorMessage());
            } else if (!response.isSaved()) {
                doneButton.setEnabled(true);
                AppUtils.showGenericError(getActivity());
            } else if (response.isSaved()) {
                showShareAlert();
            }
        }
    }

    @Override
    public void onItemClick(ContentCategory item) {
    }

    @Override
    public void onUnselect(int position) {
        // Removes only the first entry equal to the position; the int cast unboxes the stored
        // Integer.
        for (int i = 0; i < selectedIds.size(); i++) {
            if ((int) selectedIds.get(i) == position) {
                selectedIds.remove(i);
                break;
            }
        }
        // Done is enabled only for one to ten picks: dropping from 11 to 10 re-enables it, and
        // dropping to 0 disables it.
        if (selectedIds.isEmpty() || selectedIds.size() > 10) doneButton.setEnabled(false);
        else doneButton.setEnabled(true);
    }

    @Override
    public void onSelect(int position) {
        // An eleventh pick stays in the list but disables Done until one is removed.
        selectedIds.add(position);
        doneButton.setEnabled(true);
        if (selectedIds.size() > 10) doneButton.setEnabled(false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Arguments are read here, before any view exists, so the requests made in onViewCreated
        // use the restored values.
        if (getArguments() != null) {
            academyId = getArguments().getLong("academyId");
            shareType = getArguments().getInt("shareType");
        }
        viewModel = new ViewModelProvider(this).get(ContentViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds2.categoryListing, null);
        initViews(root);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        viewModel.reviewData.observe(getViewLifecycleOwner(), new Observer<DestinationsResponse>() {
            @Override
            public void onChanged(@Nullable DestinationsResponse response) {
                render(response);
            }
        });

        viewModel.courseData.observe(getViewLifecycleOwner(), new Observer<ShareSaveResponse>() {
            @Override
            public void onChanged(@Nullable ShareSaveResponse result) {
                handleShare(result);
            }
        });

        // Each new view asks for the page of this academy at the current offset.
        viewModel.requestAcademyDestinations(offset, "academy", academyId);
    }

    @Override
    public void onDialogClick(String requestId, boolean isPositive, Serializable data) {
        // Only the positive button of the share alert triggers the broadcast; other dialogs and
        // negative clicks are ignored.
        if (isPositive) {
            switch (requestId) {
                case "general_share_alert_dialog":
                    broadcastShareSuccess();
                    break;
            }
        }
    }
}

/*
 * Shows one library section as a titled row: a header with the section's title and a type-based
 * icon, above a horizontal RecyclerView fed by LibraryAdapter. The section travels in a
 * serializable LibraryState, first through the fragment arguments and then through saved state
 * after recreation, and onCreate must restore it before onCreateView reads it. The fragment is its
 * own LibraryListener. Play opens the WebsiteViewLollipop activity, details opens
 * Activity_ElementCard, and more is handed to ItemActions. Favorite toggles go to BlocksViewModel,
 * and any non-null result it posts triggers a home-page refresh broadcast.
 */
package feed.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.content_library.content_card.Activity_ElementCard;
import core.schoox.home_page.HomePageFragment;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.utils.AnalyticsHelper;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

import java.io.Serializable;
import java.util.List;

import app.library2.BlocksViewModel;
import app.library2.FavoriteResponse;

import app.resources2.DrawableRes;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

public class LibraryFragment extends BaseFragment implements LibraryAdapter.LibraryListener {

    /**
     * Everything the fragment needs to rebuild itself; it is the only value written to and read
     * from the "state" key.
     */
    public static class LibraryState implements Serializable {
        final long userId;
        final long recordId;
        final ItemFeed section;

        public LibraryState(long userId, long recordId, ItemFeed section) {
            this.userId = userId;
            this.recordId = recordId;
            this.section = section;
        }
    }

    public interface ItemActions {
        void onMoreRequested(ItemFeed section);
    }

    /**
     * Holds this fragment; onCreateView assigns it before setupViews, so the adapter is built with
     * a non-null listener.
     */
    private LibraryFragment listener;
    private RecyclerView recyclerView;
    private LibraryAdapter adapter;
    private LinearLayoutManager layoutManager;
    private TextView titleView;
    private ImageView iconView;
    private LibraryState state;
    private BlocksViewModel viewModel;
    private ItemActions itemActions;

    /**
     * Needs state and listener already set; any exception while building the views is logged and
     * swallowed, so a failure leaves the remaining views unbound instead of crashing.
     */
    private void setupViews(View root) {
        try {
            Context context = getContext();
            recyclerView = root.findViewById(ViewIds.recycler_view);
            // The adapter receives the section's own item list, which is the same list
            // onFavoriteChanged edits and passes back.
            adapter = new LibraryAdapter(context, state.section.getItems(), state.section, listener);
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
            // 8 dp converted to pixels, applied by SpacingDecoration as right-hand space after
            // each card.
            recyclerView.addItemDecoration(new SpacingDecoration(AppUtils.dpToPx(context, 8)));
            recyclerView.setLayoutManager(layoutManager);
            
            titleView = root.findViewById(ViewIds.section_title);
            iconView = root.findViewById(ViewIds.section_icon);

            bindHeader(context);
        } catch(Exception e) {
            AppUtils.logException(e);
        }
    }

    public static LibraryFragment newInstance(LibraryState state, ItemActions actions) {
        Bundle args = new Bundle();
        args.putSerializable("state", state);
        LibraryFragment fragment = new LibraryFragment();
        fragment.setArguments(args);
        // Set directly on the instance; only the state goes into the arguments Bundle.
        fragment.itemActions = actions;
        return fragment;
    }

    private void restoreState(Bundle savedInstanceState) {
        // The Bundle must carry a LibraryState under "state"; a missing key gives a null state.
        state = (LibraryState) savedInstanceState.getSerializable("state");
    }

    private void sendRefreshBroadcast() {
        Intent broadcastIntent = new Intent(HomePageFragment.updateHomePageAction);
        broadcastIntent.putExtra("refresh", true);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);
    }

    private void bindHeader(Context context) {
        int icon = DrawableRes.ic_category_default;
        // Each known type number picks its category icon; any other type keeps the default icon.
        int sectionType = state.section.getType();
        if(sectionType == 15)
            icon = DrawableRes.ic_category_videos;
        else if (sectionType == 16)
            icon = DrawableRes.ic_category_courses;
        else if (sectionType == 17)
            icon = DrawableRes.ic_category_pdf;
        else if (sectionType == 27)
            icon = DrawableRes.ic_category_playlists;
        else if (sectionType == 4)
            icon = DrawableRes.ic_category_content;

        titleView.setText(state.section.getTitle());
        titleView.setTypeface(AppUtils.appTypeface, Typeface.BOLD);
        iconView.setImageDrawable(ContextCompat.getDrawable(context, icon));
    }

    @Override
    public void onPlayClicked(LibraryItem item) {
        Activity act = getActivity();
        // Non-playable items only get a translated message; nothing is logged or opened.
        if(item.isPlayable()) {
            AnalyticsHelper.logResourceEvent("resource_view", item, "Home");
            String url = item.getUrl();
            Activity activity = act;
            Intent intent = new Intent(activity, WebsiteViewLollipop.class);
            Bundle bundle= new Bundle();
            boolean fullBrightness = false;

            // Full brightness is requested for image view classes, or for providers whose name
            // contains both "procedure" and "image"; both tests ignore case.
            if(item.getViewClass() != null && item.getViewClass().toLowerCase().contains("image")) fullBrightness = true;
            if(item.getProviderName() != null && item.getProviderName().toLowerCase().contains("procedure")) {
                if(item.getProviderName().toLowerCase().contains("image")) {
                    fullBrightness = true;
                }
            }

            bundle.putBoolean("fullBrightness", fullBrightness);
            bundle.putBoolean("wall", true);
            bundle.putString("nolecture", AppUtils.translate("Library"));
            bundle.putString("sendGA", "content");
            bundle.putString("url", url);

            intent.putExtras(bundle);
            activity.startActivity(intent);

        } else {
            AppUtils.showMessage(act, AppUtils.translate("Cannot view this item"));
        }
    }

    @Override
    public void onFavoriteChanged(boolean favorite, long id) {
        // Sends the change to the view model first, then updates the local item so the card
        // redraws at once without waiting for the response.
        viewModel.toggleFavorite(state.userId, id, favorite);
        // Every item with a matching id is updated, and only marking an item as favorite logs an
        // analytics event; unmarking logs nothing.
        for (LibraryItem item : (List<LibraryItem>) state.section.getItems()) {
            if (item.getId() == id) {
                item.setFavorite(favorite);
                if(favorite) {
                    AnalyticsHelper.logResourceEvent("resource_favorite", item, "Home Page");
                }
            }
        }
        // Passes back the same list so the adapter redraws every row with the edited flags.
        adapter.setItems(state.section.getItems());
    }

    @Override
    public void onMoreClicked(ItemFeed feed) {
        if (itemActions != null) {
            itemActions.onMoreRequested(feed);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments, so a recreated fragment uses the state
        // last written by onSaveInstanceState.
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
        // The actions passed to newInstance are not saved; after recreation a host implementing them is used.
        if (itemActions == null && getParentFragment() instanceof ItemActions) {
            itemActions = (ItemActions) getParentFragment();
        } else if (itemActions == null && getActivity() instanceof ItemActions) {
            itemActions = (ItemActions) getActivity();
        }
        // Scoped to this fragment, so only this instance observes its favorite results.
        viewModel = new ViewModelProvider(this).get(BlocksViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds2.fragment_library_section, null);
        listener = this;

        setupViews(root);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable("state", state);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bound to the view lifecycle, so the observer goes away when the view is destroyed; a
        // null response sends nothing, and any other response asks the home page to refresh.
        viewModel.getFavoriteResult().observe(getViewLifecycleOwner(), new Observer<FavoriteResponse>() {
            @Override
            public void onChanged(FavoriteResponse response) {
                if(response == null) {
                    return;
                }
                sendRefreshBroadcast();
            }
        });
    }

    @Override
    public void onDetailsClicked(int id) {
        Intent intent = new Intent(getActivity(), Activity_ElementCard.class);
        // The int id from the card is passed unchanged under "element_id".
        intent.putExtra("element_id", id);
        intent.putExtra("current_category", "Home Page");
        startActivity(intent);
    }

    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        private SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Only the right edge gets spacing, so cards in the horizontal row are separated and
            // the last card also has trailing space.
            outRect.right = spacing;
        }
    }
}
